// Stand-in for Eclipse CDT (not served by any registry here): the C model element of an open C project.
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public record CProject(IProject project) implements ICProject {
	@Override
	public IResource getUnderlyingResource() {
		return project;
	}

	/** Projects are the top of this model. */
	@Override
	public ICElement getParent() {
		// Null here, not CDT's model.
		return null;
	}
}
