// Stand-in for Eclipse CDT (not served by any registry here): the language settings providers of a configuration description.
package org.eclipse.cdt.core.language.settings.providers;

import java.util.List;

public interface ILanguageSettingsProvidersKeeper {
	String[] getDefaultLanguageSettingsProvidersIds();

	void setDefaultLanguageSettingsProvidersIds(String[] ids);

	List<ILanguageSettingsProvider> getLanguageSettingProviders();

	void setLanguageSettingProviders(List<? extends ILanguageSettingsProvider> providers);
}
