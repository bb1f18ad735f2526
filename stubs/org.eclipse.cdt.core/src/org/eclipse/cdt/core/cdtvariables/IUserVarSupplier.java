// Stand-in for Eclipse CDT (not served by any registry here): supplier of the user-defined build variables.
package org.eclipse.cdt.core.cdtvariables;

public interface IUserVarSupplier {
	IStorableCdtVariables getWorkspaceVariablesCopy();
}
