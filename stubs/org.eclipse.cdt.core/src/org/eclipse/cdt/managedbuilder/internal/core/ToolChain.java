// Stand-in for Eclipse CDT (not served by any registry here): a buildDefinitions <toolChain>: its extension configurations and default language settings provider ids.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IConfigurationElement;

public class ToolChain implements IToolChain {
	private final String id;
	private final String name;
	private final String[] languageSettingsProviderIds;
	/** extension configuration -> its artifact type */
	private final Map<Configuration, String> configurations = new LinkedHashMap<>();

	public ToolChain(IConfigurationElement definition) {
		id = definition.getAttribute("id");
		name = definition.getAttribute("name");
		String providers = definition.getAttribute("languageSettingsProviders");
		languageSettingsProviderIds = providers == null ? new String[0] : providers.split(";");
		for (IConfigurationElement child : definition.getChildren("configuration")) {
			String configurationName = child.getAttribute("name");
			// Extension configurations are read here from <configuration> children of a
			// <toolChain>; in CDT's buildDefinitions schema, a <configuration> sits under a
			// <projectType> and holds its own toolchain.
			configurations.put(new Configuration(null, this, id + "." + configurationName, configurationName), child.getAttribute("artifactType"));
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public String[] getLanguageSettingsProviderIds() {
		return languageSettingsProviderIds.clone();
	}

	public Configuration[] getExtensionConfigurations(String artifactType) {
		return configurations.entrySet().stream().filter(e -> artifactType.equals(e.getValue())).map(Map.Entry::getKey).toArray(Configuration[]::new);
	}

	@Override
	public String toString() {
		return id;
	}
}
