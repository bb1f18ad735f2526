// Stand-in for Eclipse CDT (not served by any registry here): a build definition object known by id and name.
package org.eclipse.cdt.managedbuilder.core;

public interface IBuildObject {
	String getId();

	String getName();
}
