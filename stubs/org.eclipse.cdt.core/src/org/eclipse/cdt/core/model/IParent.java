// Stand-in for Eclipse CDT (not served by any registry here): marker of C model elements that have children.
package org.eclipse.cdt.core.model;

public interface IParent {
}
