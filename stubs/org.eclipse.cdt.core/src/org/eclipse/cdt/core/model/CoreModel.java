// Stand-in for Eclipse CDT (not served by any registry here): entry point to the C model and the project descriptions.
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();

	/** Open projects with the C nature are C projects. */
	private final ICModel cModel = name -> {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		try {
			return project.isOpen() && project.hasNature(CCorePlugin.C_NATURE_ID) ? new CProject(project) : null;
		} catch (CoreException e) {
			return null;
		}
	};

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return CProjectDescriptionManager.getInstance();
	}

	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return getProjectDescriptionManager().getProjectDescription(project, write);
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		getProjectDescriptionManager().setProjectDescription(project, description);
	}

	public ICModel getCModel() {
		return cModel;
	}
}
