// Stand-in for Eclipse CDT (not served by any registry here): keeps make targets in memory, per container.
package org.eclipse.cdt.make.internal.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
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
		return new MakeTarget(project, name);
	}

	@Override
	public synchronized boolean targetExists(IMakeTarget target) {
		return targets.getOrDefault(target.getContainer(), Map.of()).get(target.getName()) == target;
	}

	@Override
	public synchronized void addTarget(IContainer container, IMakeTarget target) throws CoreException {
		Map<String, IMakeTarget> inContainer = targets.computeIfAbsent(container, c -> new LinkedHashMap<>());
		if (inContainer.containsKey(target.getName())) {
			throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Make target " + target.getName() + " already exists in " + container.getFullPath()));
		}
		inContainer.put(target.getName(), target);
		((MakeTarget) target).container = container;
	}

	@Override
	public synchronized IMakeTarget[] getTargets(IContainer container) {
		return targets.getOrDefault(container, Map.of()).values().toArray(new IMakeTarget[0]);
	}
}
