// Stand-in for Eclipse CDT (not served by any registry here): a toolchain change of a configuration's root folder, made on apply().
package org.eclipse.cdt.managedbuilder.internal.tcmodification;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.FolderInfo;
import org.eclipse.cdt.managedbuilder.tcmodification.IFolderInfoModification;

public class FolderInfoModification implements IFolderInfoModification {
	private final FolderInfo folderInfo;
	private IToolChain toolChain;

	public FolderInfoModification(FolderInfo folderInfo) {
		this.folderInfo = folderInfo;
	}

	@Override
	public void setToolChain(IToolChain toolChain) {
		this.toolChain = toolChain;
	}

	@Override
	public void apply() {
		folderInfo.configuration().setToolChain(toolChain);
	}
}
