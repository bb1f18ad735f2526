// Stand-in for Eclipse CDT (not served by any registry here): the managed-build side of a project.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;

public class ManagedProject implements IManagedProject {
	public ManagedProject(ICProjectDescription description) {
	}

	/** The artifact is named after the project. */
	public String getDefaultArtifactName() {
		return "${ProjName}";
	}
}
