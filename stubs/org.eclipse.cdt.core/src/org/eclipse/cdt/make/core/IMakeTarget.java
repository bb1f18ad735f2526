// Stand-in for Eclipse CDT (not served by any registry here): a make target.
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IMakeTarget {
	String BUILD_TARGET = "org.eclipse.cdt.make.core.build.target";

	String getName();

	IProject getProject();

	/** @return the container the target was added to, or null */
	IContainer getContainer();

	String getBuildAttribute(String name);

	void setBuildAttribute(String name, String value) throws CoreException;
}
