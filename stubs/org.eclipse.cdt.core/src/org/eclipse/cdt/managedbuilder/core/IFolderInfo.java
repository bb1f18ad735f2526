// Stand-in for Eclipse CDT (not served by any registry here): the build settings of a folder.
package org.eclipse.cdt.managedbuilder.core;

public interface IFolderInfo {
}
