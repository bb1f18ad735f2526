// Stand-in for Eclipse CDT (not served by any registry here): creates toolchain modifications.
package org.eclipse.cdt.managedbuilder.tcmodification;

import org.eclipse.cdt.managedbuilder.core.IFolderInfo;

public interface IToolChainModificationManager {
	IFolderInfoModification createModification(IFolderInfo folderInfo);
}
