// Stand-in for Eclipse CDT (not served by any registry here): one build environment variable.
package org.eclipse.cdt.core.envvar;

public interface IEnvironmentVariable {
	int ENVVAR_APPEND = 4;

	String getName();

	String getValue();

	int getOperation();

	String getDelimiter();
}
