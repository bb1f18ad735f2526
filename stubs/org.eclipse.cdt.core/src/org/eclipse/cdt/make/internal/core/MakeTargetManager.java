// Stand-in for Eclipse CDT (not served by any registry here): keeps make targets per container, in their project's .cproject.
package org.eclipse.cdt.make.internal.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.internal.core.settings.model.ProjectSettingsFile;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MakeTargetManager implements IMakeTargetManager {
	private final Map<IContainer, Map<String, IMakeTarget>> targets = new HashMap<>();

	@Override
	public IMakeTarget createTarget(IProject project, String name, String targetBuilderId) {
		// The targetBuilderId is ignored here, while CDT's target keeps it as the builder the
		// target runs with.
		return new MakeTarget(project, name);
	}

	@Override
	public synchronized boolean targetExists(IMakeTarget target) {
		return targets.getOrDefault(target.getContainer(), Map.of()).get(target.getName()) == target;
	}

	@Override
	public void addTarget(IContainer container, IMakeTarget target) throws CoreException {
		CoreModel.getDefault().getProjectDescription(container.getProject(), false);
		synchronized (this) {
			Map<String, IMakeTarget> inContainer = targets.computeIfAbsent(container, c -> new LinkedHashMap<>());
			if (inContainer.containsKey(target.getName())) {
				throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Make target " + target.getName() + " already exists in " + container.getFullPath()));
			}
			inContainer.put(target.getName(), target);
			((MakeTarget) target).container = container;
		}
		ProjectSettingsFile.save(container.getProject());
	}

	@Override
	public IMakeTarget[] getTargets(IContainer container) {
		CoreModel.getDefault().getProjectDescription(container.getProject(), false);
		synchronized (this) {
			return targets.getOrDefault(container, Map.of()).values().toArray(new IMakeTarget[0]);
		}
	}

	/** @return the project's targets, by container */
	public synchronized Map<IContainer, List<IMakeTarget>> getProjectTargets(IProject project) {
		Map<IContainer, List<IMakeTarget>> found = new LinkedHashMap<>();
		targets.forEach((container, inContainer) -> {
			if (container.getProject().equals(project)) {
				found.put(container, List.copyOf(inContainer.values()));
			}
		});
		return found;
	}

	public synchronized void removeTargets(IProject project) {
		targets.keySet().removeIf(container -> container.getProject().equals(project));
	}
}
