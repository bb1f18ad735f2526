// Stand-in for Eclipse CDT (not served by any registry here): the contributed build environment; the workspace level is kept in the instance preferences of org.eclipse.cdt.core, a configuration's in its project's .cproject.
package org.eclipse.cdt.internal.core.envvar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.ProjectSettingsFile;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ContributedEnvironment implements IContributedEnvironment {
	private static final String VALUE = "value", OPERATION = "operation", DELIMITER = "delimiter";

	private final Map<ICConfigurationDescription, Map<String, IEnvironmentVariable>> configurations = new HashMap<>();
	/** read from the preferences on first use */
	private Map<String, IEnvironmentVariable> workspace;

	@Override
	public IEnvironmentVariable addVariable(String name, String value, int op, String delimiter, ICConfigurationDescription cfg) {
		IEnvironmentVariable variable = new EnvironmentVariable(name, value, op, delimiter);
		synchronized (this) {
			variables(cfg).put(name, variable);
		}
		// A change to a configuration's variables is written to its project's .cproject at once
		// here, while in CDT it stays in the configuration description until that project
		// description is set through the description manager.
		store(cfg);
		return variable;
	}

	@Override
	public IEnvironmentVariable removeVariable(String name, ICConfigurationDescription cfg) {
		IEnvironmentVariable variable;
		synchronized (this) {
			variable = variables(cfg).remove(name);
		}
		store(cfg);
		return variable;
	}

	@Override
	public synchronized IEnvironmentVariable getVariable(String name, ICConfigurationDescription cfg) {
		return variables(cfg).get(name);
	}

	@Override
	public synchronized IEnvironmentVariable[] getVariables(ICConfigurationDescription cfg) {
		return variables(cfg).values().toArray(new IEnvironmentVariable[0]);
	}

	private Map<String, IEnvironmentVariable> variables(ICConfigurationDescription cfg) {
		if (cfg != null) {
			return configurations.computeIfAbsent(cfg, c -> new LinkedHashMap<>());
		}
		if (workspace == null) {
			workspace = new LinkedHashMap<>();
			try {
				for (String name : node().childrenNames()) {
					Preferences variable = node().node(name);
					workspace.put(name, new EnvironmentVariable(name, variable.get(VALUE, ""), variable.getInt(OPERATION, 0), variable.get(DELIMITER, null)));
				}
			} catch (BackingStoreException e) {
				throw new IllegalStateException(e);
			}
		}
		return workspace;
	}

	/** Writes a configuration's project, outside this lock, or the workspace level. */
	private void store(ICConfigurationDescription cfg) {
		if (cfg != null) {
			ProjectSettingsFile.save(cfg);
		} else {
			synchronized (this) {
				store();
			}
		}
	}

	/** Writes the workspace level back: one child node per variable. */
	private void store() {
		try {
			Preferences node = node();
			for (String name : node.childrenNames()) {
				if (!workspace.containsKey(name)) {
					node.node(name).removeNode();
				}
			}
			for (IEnvironmentVariable v : workspace.values()) {
				Preferences variable = node.node(v.getName());
				variable.put(VALUE, v.getValue());
				variable.putInt(OPERATION, v.getOperation());
				if (v.getDelimiter() == null) {
					variable.remove(DELIMITER);
				} else {
					variable.put(DELIMITER, v.getDelimiter());
				}
			}
			node.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Preferences node() {
		return InstanceScope.INSTANCE.getNode(CCorePlugin.PLUGIN_ID).node("environment");
	}
}
