package com.intel.samples.project;

import com.intel.samples.core.Sample;
import com.intel.samples.platform.IPlatform;
import com.intel.samples.platform.PlatformConfigurationWorkingCopy;
import com.intel.samples.ui.IBuilderChoice;
import com.intel.samples.utils.Check;
import com.intel.samples.utils.CollectionsHelper;
import com.intel.samples.utils.ExtensionRegistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * Helper class that can be used to create a project for a sample.
 *
 */
public class ProjectStrategy {

	protected static final Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

	public static final String CMAKE_PROJECT_TYPE = "cmake";
	public static final String CDT_PROJECT_TYPE = "cdt";
	public static final String MAKEFILE_PROJECT_TYPE = "make";
	public static final String PYTHON_PROJECT_TYPE = "python";

	public static final String OS_KEY = "os";
	public static final String LOCATION_KEY = "location";
	public static final String PROJECT_NAME_KEY = "projectName";
	public static final String SAMPLE_KEY = "sample";
	public static final String PLATFORM_CONFIGURATION_KEY = "platformConfiguration";
	public static final String PLATFORM_ID_KEY = "platformId";
	public static final String TOOLCHAIN_ID_KEY = "toolchainId";

	private static final String DISALLOWED_CHARS = "[^a-zA-Z0-9_-]"; // non-alphanumeric characters
	private static final String REPLACEMENT_CHAR = "_"; // replacement for disallowed characters

	/**
	 * Creates a new project using the default configuration based on the sample.
	 *
	 * @param sample The {@link Sample} with which a project will be created
	 * @param monitor An {@link IProgressMonitor} which may be used for progress indication. May be null
	 * @return The new project which corresponds to the given 'Sample'
	 * @throws CoreException If we fail to create the project from the config
	 * @throws IOException If there are errors in io operations
	 *
	 */
	public static IProject createProject(Sample sample, IProgressMonitor monitor) throws CoreException, IOException {
		// Uses the defaults from defaultConfigFromSample.
		Check.notNull(sample, "Sample cannot be null.", new IllegalArgumentException());
		// case 1: if user does not provide any config properties, use default config
		Map<String, Object> configOptions = ProjectStrategy.defaultConfigFromSample(sample);
		return createProject(sample, monitor, configOptions);
	}

	/**
	 * Creates a new project according to the given configOptions.
	 *
	 * @param sample The {@link Sample} with which a project will be created
	 * @param monitor An {@link IProgressMonitor} which may be used for progress indication. May be null
	 * @param configOptions The config options will determine values for the properties of the resulting project.
	 *
	 * @return The new project which corresponds to the given 'Sample', or {@code null} if no project creator was found
	 * @throws CoreException If we fail to create the project from the config
	 * @throws IOException If there are errors in io operations
	 *
	 */
	public static IProject createProject(Sample sample, IProgressMonitor monitor, Map<String, Object> configOptions)
			throws CoreException, IOException {
		Check.notNull(sample, "Sample cannot be null.", new IllegalArgumentException());

		// case 2: if user does provide some, or all properties, use them in place of defaults
		// NOTE: check to be sure that we are able to create a matching project for this config
		IProjectCreator projectCreator = null;
		IPlatform platform = null;
		// find the ProjectCreator and Platform from the configOptions
		var pair = findProjectCreatorFromConfigOptions(configOptions);
		if (pair != null) {
			projectCreator = pair.getLeft();
			platform = pair.getRight();
		}
		// Options are built before checking for a creator, so a config without a platform
		// configuration fails here even when no creator matches.
		var options = ProjectStrategy.configOptionsToUserProjectOptions(configOptions, platform);
		IProject project = null;
		// With no matching creator the method returns null instead of throwing.
		if (projectCreator != null) {
			// NOTE: config is correct, and we should have a matching creator here
			project = createProject(sample, monitor, options, projectCreator);
		}
		return project;
	}

	/**
	 * This lower-level API method might be called from the UI, after user has provided full or partial config information.
	 *
	 * @param sample The {@link Sample} with which a project will be created
	 * @param monitor An {@link IProgressMonitor} which may be used for progress indication. May be null
	 * @param options Values for the properties of the resulting project. Any required properties must be provided
	 * @param projectCreator An IProjectCreator object used to create project
	 *
	 * @return The new project which corresponds to the given 'Sample'
	 * @throws CoreException If we fail to create the project from the config
	 * @throws IOException If there are errors in io operations
	 */
	public static IProject createProject(Sample sample, IProgressMonitor monitor, UserProjectOptions options,
			IProjectCreator projectCreator) throws CoreException, IOException {
		Check.notNull(projectCreator, "Project creator cannot be null.", new IllegalStateException());
		Check.notNull(sample, "Sample cannot be null.", new IllegalArgumentException());
		Check.notNull(options, "Project creation options cannot be null.", new IllegalArgumentException());
		// A null monitor is replaced so creators never need their own null check.
		return projectCreator.create(sample, options, (monitor != null) ? (monitor) : (new NullProgressMonitor()));
	}

	/**
	 * Generate a configOptions map using default property values, with the workspace root as the proposed project location.
	 * More detailed properties such as toolchain id and platform id must be assigned by the user at a later time
	 *
	 * @param sample The {@link Sample} from which the default configOptions will be created
	 * @return A {@code Map<String, Object>} filled with default configuration options based on the {@link Sample}
	 */
	public static Map<String, Object> defaultConfigFromSample(Sample sample) {
		HashMap<String, Object> configOptions = new HashMap<>();

		String os = Platform.getOS();
		configOptions.put(OS_KEY, os);
		configOptions.put(PROJECT_NAME_KEY, sample.getName());
		// A File, as configOptionsToUserProjectOptions reads LOCATION_KEY.
		configOptions.put(LOCATION_KEY, getDefaultLocation());
		configOptions.put(SAMPLE_KEY, sample);
		// An empty platform configuration, which configOptionsToUserProjectOptions gives the
		// creator's platform.
		configOptions.put(PLATFORM_CONFIGURATION_KEY, new PlatformConfigurationWorkingCopy());
		configOptions.put(IBuilderChoice.BUILDER_KEY, getDefaultBuilder(os, sample));
		return configOptions;
	}

	/**
	 * Get the default location directory for a new project, which is the workspace root
	 *
	 * @return The default location directory for a new project
	 */
	public static File getDefaultLocation() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		return workspace.getRoot().getLocation().toFile();
	}

	/**
	 * Proposes a default builder based on the Sample itself. For some Samples, only a Cmake build approach is supported. For others, only Makefile.
	 *
	 * @param os The OS for which the default builder will be selected
	 * @param sample The {@link Sample} from which the default builder will be selected
	 * @return The default builder. This may change in the UI if user selects a different builder.
	 */
	public static String getDefaultBuilder(String os, Sample sample) {
		// CMake is the fallback when the sample lists neither "cmake" nor "make"; other builder
		// names are skipped.
		String defaultBuilder = CMAKE_PROJECT_TYPE;
		// use the first of the sample's builders that is either cmake or make
		List<String> sampleBuilders = sample.getBuilder();
		for (int i = 0; i < sampleBuilders.size(); i++) {
			if (sampleBuilders.get(i) != null
					&& (sampleBuilders.get(i).equals(CMAKE_PROJECT_TYPE)
							|| sampleBuilders.get(i).equals(MAKEFILE_PROJECT_TYPE))) {
				defaultBuilder = sampleBuilders.get(i);
				break;
			}
		}
		return defaultBuilder;
	}

	/**
	 * Iterates through configOptions and copies the necessary values for UserProjectOptions
	 *
	 * @param configOptions A map containing user-provided configuration options for the creation of the project
	 * @param platform The {@link IPlatform} which will be used to create the project
	 * @return User project options compiled from the configOptions
	 */
	public static UserProjectOptions configOptionsToUserProjectOptions(Map<String, Object> configOptions,
			IPlatform platform) {
		UserProjectOptions userProjectOptions = new UserProjectOptions();
		// default: project name is sampleName
		String projectName = (String) configOptions.get(PROJECT_NAME_KEY);
		// A missing or empty name falls back to the sample name, which requires SAMPLE_KEY to be
		// present.
		if (projectName == null || (projectName.isEmpty())) {
			// default this to sampleName if none was provided
			Sample sample = (Sample) configOptions.get(SAMPLE_KEY);
			projectName = sample.getName();
		}
		// Sanitizing comes before the collision check so the check is done on the final name.
		// Example: " my demo! " becomes "my_demo_".
		projectName = sanitizedProjectName(projectName);
		projectName = nonCollidingProjectName(projectName);
		userProjectOptions.setProjectName(projectName);

		// default: project location is locationRoot/projectName
		File parent = (File) configOptions.get(LOCATION_KEY);
		File finalLocation = new File(parent, projectName);
		userProjectOptions.setProjectPath(finalLocation.getAbsolutePath());

		// use platform configuration provided in configOptions
		PlatformConfigurationWorkingCopy platformConfiguration = (PlatformConfigurationWorkingCopy) configOptions
				.get(PLATFORM_CONFIGURATION_KEY);
		platformConfiguration.setPlatform(platform);
		userProjectOptions.setPlatformConfiguration(platformConfiguration);

		// default: toolchain id is null if it is not specified
		userProjectOptions.setToolchainId((String) configOptions.get(TOOLCHAIN_ID_KEY));
		return userProjectOptions;
	}

	/**
	 * Returns a sanitized version of the given {@code projectName} in which all disallowed characters have been replaced with an {@link ProjectStrategy#REPLACEMENT_CHAR}.
	 * It will otherwise remain unchanged.
	 *
	 * @param projectName The name to be sanitized
	 * @return The sanitized project name
	 */
	public static String sanitizedProjectName(String projectName) {
		return projectName.trim().replaceAll(DISALLOWED_CHARS, REPLACEMENT_CHAR);
	}

	/**
	 * Returns the given {@code sampleName} if that name can be used without colliding with an existing project name.
	 * Otherwise, it returns a variation of the {@code sampleName} that will not collide with an existing project name.
	 *
	 * @param sampleName The name of the chosen sample
	 * @return The non-colliding project name
	 */
	public static String nonCollidingProjectName(String sampleName) {
		String newName = sampleName;
		List<IProject> projectList = Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects());

		// if newName is already taken, change name
		if (nameCollides(projectList, newName)) {
			// iterate, increment int
			String formatString = sampleName + "_%02d";
			int x = 0;
			do {
				x++;
				newName = String.format(formatString, x);
			} while (nameCollides(projectList, newName));
		}

		return newName;
	}

	/**
	 * Checks if a given name collides with an existing project name.
	 *
	 * @param projectList List of all existing projects
	 * @param name The name to check for collisions
	 * @return True, if the given name collides, otherwise false
	 */
	private static boolean nameCollides(List<IProject> projectList, String name) {
		// Case-insensitive, so "Foo" collides with an existing "foo".
		return CollectionsHelper.contains(projectList, p -> name.equalsIgnoreCase(p.getName()));
	}

	/**
	 * Returns the {@code IProjectCreator} and platform of the builder choice matching the configured builder.
	 *
	 * @param configOptions User Configuration options provided in the UI
	 * @return Pair representing the first appropriate IProjectCreator {@link IProjectCreator} and {@link IPlatform}
	 * combination that can build the sample which meets the user's configuration requirements
	 */
	private static Pair<IProjectCreator, IPlatform> findProjectCreatorFromBuilderChoices(
			Map<String, Object> configOptions) {
		// get an ordered list of all builder choices
		ArrayList<IBuilderChoice> buildChoices = enumerateBuilderChoices();

		String builderValue = (String) configOptions.get(IBuilderChoice.BUILDER_KEY);
		// Matches the "builder" entry against each choice's config value; the result is
		// dereferenced directly, so an unknown builder value has no fallback choice.
		IBuilderChoice matchingBuilder = CollectionsHelper.findAny(buildChoices, b -> b.getConfigValue().equals(builderValue));
		return matchingBuilder.getProjectCreator(configOptions);
	}

	public static Pair<IProjectCreator, IPlatform> findProjectCreatorFromConfigOptions(Map<String, Object> configOptions) {
		return findProjectCreatorFromBuilderChoices(configOptions);
	}

	public static ArrayList<IBuilderChoice> enumerateBuilderChoices() {
		ArrayList<IBuilderChoice> buildChoices = new ArrayList<>();
		Set<Object> objects = ExtensionRegistry.getExtensionsOf("com.intel.samples.core.builderChoice");
		// keep only the registered builder choices
		for (var object : objects) {
			if (object instanceof IBuilderChoice) {
				var builder = (IBuilderChoice) object;
				buildChoices.add(builder);
			}
		}

		// Sorted by getOrder so the builder choices have a fixed order no matter how the registry
		// set iterates.
		buildChoices.sort(Comparator.comparing(b -> b.getOrder()));
		return buildChoices;
	}
}
