// Stand-in for Eclipse CDT (not served by any registry here): the managed-build side of a project.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {
}
