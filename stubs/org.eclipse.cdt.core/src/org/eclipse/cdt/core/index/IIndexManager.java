// Stand-in for Eclipse CDT (not served by any registry here): indexer entry point.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.runtime.CoreException;

public interface IIndexManager {
	void update(ICElement[] elements, int options) throws CoreException;
}
