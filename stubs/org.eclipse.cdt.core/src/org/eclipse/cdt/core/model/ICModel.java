// Stand-in for Eclipse CDT (not served by any registry here): the C model root.
package org.eclipse.cdt.core.model;

public interface ICModel {
	/** @return the C project of this name, or null */
	ICProject getCProject(String name);
}
