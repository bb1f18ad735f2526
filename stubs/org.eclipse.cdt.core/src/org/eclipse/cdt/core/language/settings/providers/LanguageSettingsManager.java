// Stand-in for Eclipse CDT (not served by any registry here): creates language settings providers from the org.eclipse.cdt.core.LanguageSettingsProvider extensions.
package org.eclipse.cdt.core.language.settings.providers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.language.settings.providers.AbstractBuiltinSpecsDetector;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class LanguageSettingsManager {
	private static final String EXTENSION_POINT = "org.eclipse.cdt.core.LanguageSettingsProvider";

	/** One fresh provider per id, in order; ids without a contribution get a plain provider. */
	public static List<ILanguageSettingsProvider> createLanguageSettingsProviders(String[] ids) {
		Map<String, IConfigurationElement> contributions = new HashMap<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if (element.getName().equals("provider")) {
				contributions.put(element.getAttribute("id"), element);
			}
		}
		return Arrays.stream(ids).map(id -> create(id, contributions.get(id))).toList();
	}

	private static ILanguageSettingsProvider create(String id, IConfigurationElement contribution) {
		String command = contribution == null ? null : contribution.getAttribute("command");
		if (command == null) {
			return () -> id;
		}
		return new AbstractBuiltinSpecsDetector(id, command) {};
	}
}
