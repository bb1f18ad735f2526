// Stand-in for Eclipse CDT (not served by any registry here): a managed-build configuration.
package org.eclipse.cdt.managedbuilder.core;

public interface IConfiguration extends IBuildObject {
	boolean isSystemObject();

	boolean isSupported();

	IFolderInfo getRootFolderInfo();

	IToolChain getToolChain();

	IBuilder getEditableBuilder();

	String getArtifactName();
}
