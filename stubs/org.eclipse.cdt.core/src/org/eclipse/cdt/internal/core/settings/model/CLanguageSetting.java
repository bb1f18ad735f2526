// Stand-in for Eclipse CDT (not served by any registry here): the setting entries of one language, kept per kind.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;

public class CLanguageSetting implements ICLanguageSetting {
	private final Map<Integer, List<ICLanguageSettingEntry>> entries = new HashMap<>();

	@Override
	public List<ICLanguageSettingEntry> getSettingEntriesList(int kind) {
		return entries.getOrDefault(kind, List.of());
	}

	@Override
	public void setSettingEntries(int kind, List<ICLanguageSettingEntry> entries) {
		this.entries.put(kind, List.copyOf(entries));
	}
}
