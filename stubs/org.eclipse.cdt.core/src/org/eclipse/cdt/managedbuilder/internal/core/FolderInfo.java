// Stand-in for Eclipse CDT (not served by any registry here): the root folder info of a configuration.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IFolderInfo;

public record FolderInfo(Configuration configuration) implements IFolderInfo {
}
