// Stand-in for Eclipse CDT (not served by any registry here): a toolchain.
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain extends IBuildObject {
}
