// Stand-in for Eclipse CDT (not served by any registry here): generator of a configuration's build files.
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;

public interface IManagedBuilderMakefileGenerator {
	void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor);

	MultiStatus regenerateMakefiles() throws CoreException;
}
