// Stand-in for Eclipse CDT (not served by any registry here): kinds and flags of setting entries.
package org.eclipse.cdt.core.settings.model;

public interface ICSettingEntry {
	int INCLUDE_PATH = 1;
	int LOCAL = 1 << 2;
}
