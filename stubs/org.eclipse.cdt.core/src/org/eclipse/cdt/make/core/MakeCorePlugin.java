// Stand-in for Eclipse CDT (not served by any registry here): make plug-in entry point.
package org.eclipse.cdt.make.core;

import org.eclipse.cdt.make.internal.core.MakeTargetManager;

public class MakeCorePlugin {
	private static final MakeCorePlugin DEFAULT = new MakeCorePlugin();
	private final IMakeTargetManager targetManager = new MakeTargetManager();

	public static MakeCorePlugin getDefault() {
		return DEFAULT;
	}

	public IMakeTargetManager getTargetManager() {
		return targetManager;
	}
}
