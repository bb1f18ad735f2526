// Stand-in for Eclipse CDT (not served by any registry here): core plug-in entry points the plug-in calls.
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.envvar.IEnvironmentVariableManager;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.internal.core.cdtvariables.UserDefinedVariableSupplier;
import org.eclipse.cdt.internal.core.envvar.ContributedEnvironment;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CCorePlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.core";
	public static final String C_NATURE_ID = PLUGIN_ID + ".cnature";

	private static final CCorePlugin DEFAULT = new CCorePlugin();
	private final ContributedEnvironment contributedEnvironment = new ContributedEnvironment();
	private final IEnvironmentVariableManager buildEnvironmentManager = () -> contributedEnvironment;

	public static CCorePlugin getDefault() {
		return DEFAULT;
	}

	/** Creates and opens the project, then adds the C nature. */
	public IProject createCDTProject(IProjectDescription description, IProject project, IProgressMonitor monitor) throws CoreException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 3);
		project.create(description, subMonitor.split(1));
		project.open(subMonitor.split(1));
		CCProjectNature.addNature(project, C_NATURE_ID, subMonitor.split(1));
		return project;
	}

	public IEnvironmentVariableManager getBuildEnvironmentManager() {
		return buildEnvironmentManager;
	}

	public static IUserVarSupplier getUserVarSupplier() {
		return UserDefinedVariableSupplier.getInstance();
	}

	/** There is no index here, so updates do nothing. */
	public static IIndexManager getIndexManager() {
		// Updates are dropped in this stub, unlike CDT, whose index manager reindexes the given
		// elements.
		return (elements, options) -> {};
	}
}
