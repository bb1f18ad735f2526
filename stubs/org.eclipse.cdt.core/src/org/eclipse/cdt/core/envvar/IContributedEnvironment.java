// Stand-in for Eclipse CDT (not served by any registry here): user-contributed build environment; a null configuration means the workspace level.
package org.eclipse.cdt.core.envvar;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

public interface IContributedEnvironment {
	IEnvironmentVariable addVariable(String name, String value, int op, String delimiter, ICConfigurationDescription cfg);

	IEnvironmentVariable removeVariable(String name, ICConfigurationDescription cfg);

	IEnvironmentVariable getVariable(String name, ICConfigurationDescription cfg);

	IEnvironmentVariable[] getVariables(ICConfigurationDescription cfg);
}
