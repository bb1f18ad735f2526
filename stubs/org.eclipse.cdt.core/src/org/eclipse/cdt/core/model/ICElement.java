// Stand-in for Eclipse CDT (not served by any registry here): an element of the C model.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

public interface ICElement {
	IResource getUnderlyingResource();

	ICElement getParent();
}
