package com.intel.samples.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One sample of the sample index. Jackson reads a JSON array of them from the index file, so the
 * JSON keys are the property names of the getters; the language is set by SampleProvider for the
 * index that was read. Lists and maps absent from the index stay empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Sample {

	/**
	 * Strings absent from the index stay null, except category. Callers have to check for null.
	 */
	private String name;
	private String path;
	private String tag;
	private String language;
	/**
	 * This starts as "", so a sample without a category reads as empty rather than null.
	 */
	private String category = "";
	private String description;
	private String sampleReadmeUri;
	/**
	 * This is false when the index omits the key.
	 */
	private boolean altIndex;
	private List<String> os = new ArrayList<>();
	private List<String> builder = new ArrayList<>();
	private List<String> categories = new ArrayList<>();
	private List<String> toolchains = new ArrayList<>();
	private List<String> dependencies = new ArrayList<>();
	/**
	 * Each entry is read from an object in the JSON list. Unknown keys in it are ignored.
	 */
	private List<Example.ProjectOptions> projectOptions = new ArrayList<>();
	private Map<String, String> makeVariables = new HashMap<>();
	private Map<String, String> environmentVariables = new HashMap<>();
	private Map<String, String> indexerVariables = new HashMap<>();

	/**
	 * Types nested in the sample description.
	 */
	public static class Example {

		/**
		 * A way of building the sample, such as "cmake", "make" or "cdt".
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class ProjectOptions {
			/**
			 * Jackson fills this private field through the property that the getter below exposes,
			 * since there is no setter.
			 */
			private String projectType;

			public String getProjectType() {
				return projectType;
			}
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * The sample folder on the sample server and in the sample cache, such as "Foo/Bar".
	 */
	public String getPath() {
		return path;
	}

	/**
	 * "installed", "system", "cloud" or none.
	 */
	public String getTag() {
		return tag;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * The provider calls this after reading. It overwrites any "language" key that came from the
	 * index itself.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * The operating systems the sample runs on, in lower case; empty for all.
	 */
	public List<String> getOS() {
		// The JSON key is "os", because Jackson lowercases the leading capitals of getOS. The
		// returned list is the sample's own, so changes to it change the sample.
		return os;
	}

	public List<String> getBuilder() {
		return builder;
	}

	/**
	 * Categories of the form "A/B/C".
	 */
	public List<String> getCategories() {
		return categories;
	}

	/**
	 * The single category used when there is no category list.
	 */
	public String getCategory() {
		return category;
	}

	public List<String> getToolchains() {
		return toolchains;
	}

	/**
	 * Whether the indexer takes the GCC built-in settings instead of the DPC++ ones.
	 */
	public boolean getAltIndex() {
		// The JSON key is "altIndex", as the getter name gives it.
		return altIndex;
	}

	public List<Example.ProjectOptions> getProjectOptions() {
		return projectOptions;
	}

	public Map<String, String> getMakeVariables() {
		return makeVariables;
	}

	public Map<String, String> getEnvironmentVariables() {
		return environmentVariables;
	}

	/**
	 * The COMMAND and FLAGS of the indexer's built-in settings detector.
	 */
	public Map<String, String> getIndexerVariables() {
		return indexerVariables;
	}

	public String getDescription() {
		return description;
	}

	public String getSampleReadmeUri() {
		return sampleReadmeUri;
	}

	public List<String> getDependencies() {
		return dependencies;
	}
}
