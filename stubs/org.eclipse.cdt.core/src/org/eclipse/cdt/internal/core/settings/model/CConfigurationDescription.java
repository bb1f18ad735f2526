// Stand-in for Eclipse CDT (not served by any registry here): a configuration description over a managed-build configuration, with its language settings providers and root-folder language settings.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.List;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;

public class CConfigurationDescription implements ICConfigurationDescription, ILanguageSettingsProvidersKeeper {
	private final IConfiguration configuration;
	/** C and C++ */
	private final ICLanguageSetting[] languageSettings = { new CLanguageSetting(), new CLanguageSetting() };
	/**
	 * The root folder always offers exactly these two language settings, while in CDT the language
	 * settings follow the languages of the configuration's tools.
	 */
	private final ICFolderDescription rootFolderDescription = () -> languageSettings.clone();
	private List<ILanguageSettingsProvider> providers = List.of();
	/** null until set: the toolchain's defaults apply */
	private String[] defaultProviderIds;

	public CConfigurationDescription(IConfiguration configuration) {
		this.configuration = configuration;
	}

	public IConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public String getId() {
		return configuration.getId();
	}

	@Override
	public String getName() {
		return configuration.getName();
	}

	@Override
	public ICFolderDescription getRootFolderDescription() {
		return rootFolderDescription;
	}

	@Override
	public String[] getDefaultLanguageSettingsProvidersIds() {
		return defaultProviderIds != null ? defaultProviderIds.clone() : ((ToolChain) configuration.getToolChain()).getLanguageSettingsProviderIds();
	}

	@Override
	public void setDefaultLanguageSettingsProvidersIds(String[] ids) {
		defaultProviderIds = ids.clone();
	}

	@Override
	public List<ILanguageSettingsProvider> getLanguageSettingProviders() {
		return providers;
	}

	@Override
	public void setLanguageSettingProviders(List<? extends ILanguageSettingsProvider> providers) {
		this.providers = List.copyOf(providers);
	}

	@Override
	public String toString() {
		return getName();
	}
}
