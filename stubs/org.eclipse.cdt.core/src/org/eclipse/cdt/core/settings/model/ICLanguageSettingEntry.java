// Stand-in for Eclipse CDT (not served by any registry here): a language setting entry such as an include path.
package org.eclipse.cdt.core.settings.model;

public interface ICLanguageSettingEntry extends ICSettingEntry {
	String getName();

	int getFlags();
}
