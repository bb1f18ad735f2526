// Stand-in for Eclipse CDT (not served by any registry here): runtime class of the C and C++ natures, and adding the C++ nature to a project.
package org.eclipse.cdt.core;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CCProjectNature implements IProjectNature {
	private static final String CC_NATURE_ID = CCorePlugin.PLUGIN_ID + ".ccnature";

	private IProject project;

	public static void addCCNature(IProject project, IProgressMonitor monitor) throws CoreException {
		addNature(project, CC_NATURE_ID, monitor);
	}

	static void addNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		if (description.hasNature(natureId)) {
			return;
		}
		String[] ids = Arrays.copyOf(description.getNatureIds(), description.getNatureIds().length + 1);
		ids[ids.length - 1] = natureId;
		description.setNatureIds(ids);
		project.setDescription(description, monitor);
	}

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
