// Stand-in for Eclipse CDT (not served by any registry here): an editable set of build variables.
package org.eclipse.cdt.core.cdtvariables;

public interface IStorableCdtVariables {
	/** @return the variable, or null if there is none with this name */
	ICdtVariable getMacro(String name);

	ICdtVariable createMacro(String name, int type, String value);
}
