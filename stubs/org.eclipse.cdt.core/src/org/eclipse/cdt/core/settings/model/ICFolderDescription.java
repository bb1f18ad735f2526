// Stand-in for Eclipse CDT (not served by any registry here): the settings of a folder in a configuration.
package org.eclipse.cdt.core.settings.model;

public interface ICFolderDescription {
	ICLanguageSetting[] getLanguageSettings();
}
