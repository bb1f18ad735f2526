// Stand-in for Eclipse CDT (not served by any registry here): an editable copy of the user-defined text variables.
package org.eclipse.cdt.internal.core.cdtvariables;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;

public class StorableCdtVariables implements IStorableCdtVariables {
	final Map<String, String> values;

	StorableCdtVariables(Map<String, String> values) {
		this.values = new LinkedHashMap<>(values);
	}

	@Override
	public ICdtVariable getMacro(String name) {
		String value = values.get(name);
		return value == null ? null : () -> value;
	}

	/** Only text variables exist here. */
	@Override
	public ICdtVariable createMacro(String name, int type, String value) {
		values.put(name, value);
		return () -> value;
	}
}
