// Stand-in for Eclipse CDT (not served by any registry here): a pending toolchain change of a folder.
package org.eclipse.cdt.managedbuilder.tcmodification;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.CoreException;

public interface IFolderInfoModification {
	void setToolChain(IToolChain toolChain);

	void apply() throws CoreException;
}
