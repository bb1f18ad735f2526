// Stand-in for Eclipse CDT (not served by any registry here): the setting entries of one language, by kind.
package org.eclipse.cdt.core.settings.model;

import java.util.List;

public interface ICLanguageSetting {
	List<ICLanguageSettingEntry> getSettingEntriesList(int kind);

	void setSettingEntries(int kind, List<ICLanguageSettingEntry> entries);
}
