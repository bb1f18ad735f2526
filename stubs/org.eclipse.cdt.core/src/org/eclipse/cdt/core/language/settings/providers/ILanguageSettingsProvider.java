// Stand-in for Eclipse CDT (not served by any registry here): a language settings provider, known by its id.
package org.eclipse.cdt.core.language.settings.providers;

public interface ILanguageSettingsProvider {
	String getId();
}
