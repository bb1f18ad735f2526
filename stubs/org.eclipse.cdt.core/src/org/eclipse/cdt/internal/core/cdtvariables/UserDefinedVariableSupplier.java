// Stand-in for Eclipse CDT (not served by any registry here): the workspace's user-defined variables, stored in the instance preferences of org.eclipse.cdt.core.
package org.eclipse.cdt.internal.core.cdtvariables;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class UserDefinedVariableSupplier implements IUserVarSupplier {
	private static final UserDefinedVariableSupplier INSTANCE = new UserDefinedVariableSupplier();
	/** read from the preferences on first use */
	private Map<String, String> workspace;

	public static UserDefinedVariableSupplier getInstance() {
		return INSTANCE;
	}

	@Override
	public synchronized IStorableCdtVariables getWorkspaceVariablesCopy() {
		return new StorableCdtVariables(workspace());
	}

	/** @return whether the variables changed */
	public synchronized boolean setWorkspaceVariables(StorableCdtVariables variables) throws CoreException {
		boolean changed = !workspace().equals(variables.values);
		workspace = new LinkedHashMap<>(variables.values);
		return changed;
	}

	/**
	 * The force flag is ignored: every call clears the node and rewrites each variable, whereas
	 * CDT's supplier skips the write when force is false and nothing changed.
	 */
	public synchronized void storeWorkspaceVariables(boolean force) {
		try {
			Preferences node = node();
			node.clear();
			workspace().forEach(node::put);
			node.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	private Map<String, String> workspace() {
		if (workspace == null) {
			workspace = new LinkedHashMap<>();
			try {
				for (String name : node().keys()) {
					workspace.put(name, node().get(name, ""));
				}
			} catch (BackingStoreException e) {
				throw new IllegalStateException(e);
			}
		}
		return workspace;
	}

	private static Preferences node() {
		return InstanceScope.INSTANCE.getNode(CCorePlugin.PLUGIN_ID).node("workspaceVariables");
	}
}
