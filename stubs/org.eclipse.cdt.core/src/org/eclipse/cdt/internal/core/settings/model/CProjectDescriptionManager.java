// Stand-in for Eclipse CDT (not served by any registry here): keeps the project descriptions by project, written to and read back from the project's .cproject; a project's is dropped when it closes.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CProjectDescriptionManager implements ICProjectDescriptionManager {
	private static final CProjectDescriptionManager INSTANCE = new CProjectDescriptionManager();
	private final Map<IProject, ICProjectDescription> descriptions = new ConcurrentHashMap<>();

	private CProjectDescriptionManager() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> descriptions.remove(event.getResource()),
				IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
	}

	public static CProjectDescriptionManager getInstance() {
		return INSTANCE;
	}

	@Override
	public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException {
		ICProjectDescription stored = loadIfExists ? getProjectDescription(project) : null;
		return stored != null ? stored : new CProjectDescription();
	}

	@Override
	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		descriptions.put(project, description);
		ProjectSettingsFile.save(project);
	}

	@Override
	public void setProjectDescription(IProject project, ICProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException {
		// The force flag and the monitor are ignored here, while CDT uses them to force the write
		// and report progress.
		setProjectDescription(project, description);
	}

	@Override
	public ICProjectDescription getProjectDescription(IProject project) {
		// The stored description itself is returned, so edits take effect without
		// setProjectDescription, while CDT hands out a writable copy whose changes apply only when
		// set.
		ICProjectDescription description = descriptions.get(project);
		return description != null ? description : ProjectSettingsFile.load(project);
	}

	@Override
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return getProjectDescription(project);
	}

	/** @return the project whose stored description holds the configuration */
	Optional<IProject> projectOf(ICConfigurationDescription configuration) {
		return descriptions.entrySet().stream().filter(e -> List.of(e.getValue().getConfigurations()).contains(configuration))
				.map(Map.Entry::getKey).findFirst();
	}
}
