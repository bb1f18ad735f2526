// Stand-in for Eclipse CDT (not served by any registry here): stores the CDT description of each project.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICProjectDescriptionManager {
	ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException;

	void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException;

	void setProjectDescription(IProject project, ICProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException;

	/** @return the stored description, or null */
	ICProjectDescription getProjectDescription(IProject project);

	/** @return the stored description, or null */
	ICProjectDescription getProjectDescription(IProject project, boolean write);
}
