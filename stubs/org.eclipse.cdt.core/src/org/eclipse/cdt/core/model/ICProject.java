// Stand-in for Eclipse CDT (not served by any registry here): a C project element.
package org.eclipse.cdt.core.model;

public interface ICProject extends ICElement {
}
