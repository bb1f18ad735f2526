// Stand-in for Eclipse CDT (not served by any registry here): opaque data a build system hands to ICProjectDescription.createConfiguration.
package org.eclipse.cdt.core.settings.model.extension;

public abstract class CConfigurationData {
}
