// Stand-in for Eclipse CDT (not served by any registry here): build environment manager.
package org.eclipse.cdt.core.envvar;

public interface IEnvironmentVariableManager {
	IContributedEnvironment getContributedEnvironment();
}
