// Stand-in for Eclipse CDT (not served by any registry here): a make target and its build attributes.
package org.eclipse.cdt.make.internal.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;

public class MakeTarget implements IMakeTarget {
	private final IProject project;
	private final String name;
	private final Map<String, String> attributes = new HashMap<>();
	/** set when added to a container */
	IContainer container;

	MakeTarget(IProject project, String name) {
		this.project = project;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public IContainer getContainer() {
		return container;
	}

	@Override
	public String getBuildAttribute(String name) {
		return attributes.get(name);
	}

	public Map<String, String> getBuildAttributes() {
		return new HashMap<>(attributes);
	}

	@Override
	public void setBuildAttribute(String name, String value) {
		attributes.put(name, value);
	}
}
