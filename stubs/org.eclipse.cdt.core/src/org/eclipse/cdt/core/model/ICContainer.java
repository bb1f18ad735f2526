// Stand-in for Eclipse CDT (not served by any registry here): a source folder element.
package org.eclipse.cdt.core.model;

public interface ICContainer extends ICElement, IParent {
}
