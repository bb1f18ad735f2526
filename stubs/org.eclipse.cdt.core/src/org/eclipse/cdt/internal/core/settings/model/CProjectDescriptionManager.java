// Stand-in for Eclipse CDT (not served by any registry here): keeps the project descriptions in memory, by project.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CProjectDescriptionManager implements ICProjectDescriptionManager {
	private static final CProjectDescriptionManager INSTANCE = new CProjectDescriptionManager();
	private final Map<IProject, ICProjectDescription> descriptions = new ConcurrentHashMap<>();

	public static CProjectDescriptionManager getInstance() {
		return INSTANCE;
	}

	@Override
	public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException {
		ICProjectDescription stored = descriptions.get(project);
		return loadIfExists && stored != null ? stored : new CProjectDescription();
	}

	@Override
	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		descriptions.put(project, description);
	}

	@Override
	public void setProjectDescription(IProject project, ICProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException {
		setProjectDescription(project, description);
	}

	@Override
	public ICProjectDescription getProjectDescription(IProject project) {
		return descriptions.get(project);
	}

	@Override
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return descriptions.get(project);
	}
}
