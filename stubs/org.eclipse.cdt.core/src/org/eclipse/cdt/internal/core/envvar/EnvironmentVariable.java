// Stand-in for Eclipse CDT (not served by any registry here): one build environment variable.
package org.eclipse.cdt.internal.core.envvar;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;

public record EnvironmentVariable(String getName, String getValue, int getOperation, String getDelimiter) implements IEnvironmentVariable {
}
