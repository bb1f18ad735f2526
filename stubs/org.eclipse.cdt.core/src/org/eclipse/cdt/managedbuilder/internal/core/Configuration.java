// Stand-in for Eclipse CDT (not served by any registry here): a managed-build configuration: toolchain, its own builder copy and artifact name.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class Configuration implements IConfiguration {
	private final String id;
	private final String name;
	private final IFolderInfo rootFolderInfo = new FolderInfo(this);
	private final CConfigurationData configurationData = new BuildConfigurationData(this);
	private IToolChain toolChain;
	private Builder builder;
	private String artifactName;

	/** With a null toolchain, the registered toolchain whose id is the configuration id, if any. */
	public Configuration(ManagedProject managedProject, IToolChain toolChain, String id, String name) {
		this.id = id;
		this.name = name;
		this.toolChain = toolChain != null ? toolChain
				: Arrays.stream(ManagedBuildManager.getRealToolChains()).filter(t -> t.getId().equals(id)).findFirst().orElse(null);
		this.builder = new Builder(id + ".builder", name, null);
	}

	public Configuration(ManagedProject managedProject, Configuration clone, String id, boolean cloneChildren, boolean temporary) {
		// The managedProject, cloneChildren and temporary arguments are ignored here; CDT adds a
		// clone that is not temporary to its managed project.
		this.id = id;
		this.name = clone.name;
		this.toolChain = clone.toolChain;
		this.builder = new Builder(clone.builder, clone.builder.getId(), clone.builder.getName());
		this.artifactName = clone.artifactName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/** There are no system (abstract) configurations here. */
	@Override
	public boolean isSystemObject() {
		return false;
	}

	/** Every registered toolchain is supported here. */
	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public IFolderInfo getRootFolderInfo() {
		return rootFolderInfo;
	}

	@Override
	public IToolChain getToolChain() {
		return toolChain;
	}

	public void setToolChain(IToolChain toolChain) {
		this.toolChain = toolChain;
	}

	@Override
	public IBuilder getEditableBuilder() {
		return builder;
	}

	/** Makes the builder a copy of the given one, with a new id (and name, unless null). */
	public void changeBuilder(IBuilder base, String id, String name) {
		builder = new Builder((Builder) base, id, name != null ? name : base.getName());
	}

	public CConfigurationData getConfigurationData() {
		return configurationData;
	}

	@Override
	public String getArtifactName() {
		return artifactName;
	}

	public void setArtifactName(String artifactName) {
		this.artifactName = artifactName;
	}

	/** The artifact name is read from this configuration directly: there is nothing to export. */
	public void exportArtifactInfo() {
	}
}
