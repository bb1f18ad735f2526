// Stand-in for Eclipse CDT (not served by any registry here): the make targets of the workspace, per container.
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IMakeTargetManager {
	IMakeTarget createTarget(IProject project, String name, String targetBuilderId) throws CoreException;

	/** @return whether this very target was added */
	boolean targetExists(IMakeTarget target);

	/** @throws CoreException if the container already has a target of that name */
	void addTarget(IContainer container, IMakeTarget target) throws CoreException;

	IMakeTarget[] getTargets(IContainer container);
}
