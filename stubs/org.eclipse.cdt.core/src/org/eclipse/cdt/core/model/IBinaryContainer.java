// Stand-in for Eclipse CDT (not served by any registry here): the binaries node of a C project.
package org.eclipse.cdt.core.model;

public interface IBinaryContainer extends ICElement, IParent {
}
