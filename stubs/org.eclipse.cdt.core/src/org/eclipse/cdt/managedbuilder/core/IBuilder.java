// Stand-in for Eclipse CDT (not served by any registry here): a builder and the build settings a configuration keeps on it.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.CoreException;

public interface IBuilder extends IBuildObject {
	boolean isManagedBuildOn();

	void setManagedBuildOn(boolean on) throws CoreException;

	boolean isAutoBuildEnable();

	void setAutoBuildEnable(boolean enabled) throws CoreException;

	String getBuildAttribute(String name);

	void setBuildAttribute(String name, String value) throws CoreException;
}
