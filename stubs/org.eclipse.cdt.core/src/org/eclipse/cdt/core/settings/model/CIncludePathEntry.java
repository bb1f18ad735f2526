// Stand-in for Eclipse CDT (not served by any registry here): an include path entry.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/**
 * Identity equality, unlike CDT's.
 */
public final class CIncludePathEntry implements ICLanguageSettingEntry {
	private final String name;
	private final int flags;

	public CIncludePathEntry(IPath location, int flags) {
		this.name = location.toString();
		this.flags = flags;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getFlags() {
		return flags;
	}
}
