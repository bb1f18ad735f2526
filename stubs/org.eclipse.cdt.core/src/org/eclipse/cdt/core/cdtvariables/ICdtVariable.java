// Stand-in for Eclipse CDT (not served by any registry here): a build variable.
package org.eclipse.cdt.core.cdtvariables;

public interface ICdtVariable {
	int VALUE_TEXT = 1;

	String getStringValue() throws CdtVariableException;
}
