// Stand-in for Eclipse CDT (not served by any registry here): a configuration of a project description.
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription {
	String getId();

	String getName();

	ICFolderDescription getRootFolderDescription();
}
