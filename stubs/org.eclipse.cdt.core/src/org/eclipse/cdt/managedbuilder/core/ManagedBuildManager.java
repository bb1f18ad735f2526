// Stand-in for Eclipse CDT (not served by any registry here): managed build: build infos per project, and the toolchains and builders of the org.eclipse.cdt.managedbuilder.core.buildDefinitions extensions.
package org.eclipse.cdt.managedbuilder.core;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.ProjectSettingsFile;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.cdt.managedbuilder.internal.core.FolderInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.internal.tcmodification.FolderInfoModification;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.cdt.managedbuilder.tcmodification.IToolChainModificationManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ManagedBuildManager {
	private static final String ARTIFACT_TYPE = "org.eclipse.cdt.build.core.buildArtefactType";
	private static final Map<IProject, ManagedBuildInfo> BUILD_INFOS = new ConcurrentHashMap<>();
	private static final IToolChainModificationManager TOOL_CHAIN_MODIFICATIONS = folderInfo -> new FolderInfoModification((FolderInfo) folderInfo);

	/** The registry, read on first use. */
	private static final class Definitions {
		static final ToolChain[] TOOL_CHAINS = elements("toolChain").map(ToolChain::new).toArray(ToolChain[]::new);
		static final Builder[] BUILDERS = elements("builder").map(Builder::new).toArray(Builder[]::new);

		private static Stream<IConfigurationElement> elements(String name) {
			return Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.managedbuilder.core.buildDefinitions")).filter(e -> e.getName().equals(name));
		}
	}

	public static ManagedBuildInfo createBuildInfo(IResource resource) {
		ManagedBuildInfo info = new ManagedBuildInfo(resource.getProject());
		BUILD_INFOS.put(resource.getProject(), info);
		return info;
	}

	/** @return the info made by createBuildInfo, or read back with the project's description, or null */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		CoreModel.getDefault().getProjectDescription(resource.getProject(), false);
		return BUILD_INFOS.get(resource.getProject());
	}

	/** Writes the project's .cproject. */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		ProjectSettingsFile.save(project);
		return BUILD_INFOS.containsKey(project);
	}

	/** @return a new generator of the builder the configuration's builder derives from, or null if it has none */
	public static IManagedBuilderMakefileGenerator getBuildfileGenerator(IConfiguration configuration) {
		// A builder with no buildfileGenerator gives null in this stub, while CDT falls back to
		// its default GNU makefile generator.
		return ((Builder) configuration.getEditableBuilder()).createBuildfileGenerator();
	}

	/**
	 * Any property type other than the artifact type gives an empty array in this stub, while CDT
	 * matches extension configurations on any build property type and value.
	 */
	public static IConfiguration[] getExtensionConfigurations(IToolChain toolChain, String propType, String propValue) {
		return ARTIFACT_TYPE.equals(propType) ? ((ToolChain) toolChain).getExtensionConfigurations(propValue) : new IConfiguration[0];
	}

	public static String calculateChildId(String superId, String suffix) {
		String id = CDataUtil.genId(superId);
		return suffix == null ? id : id + "." + suffix;
	}

	public static IToolChain[] getRealToolChains() {
		return Definitions.TOOL_CHAINS.clone();
	}

	public static IBuilder[] getRealBuilders() {
		return Definitions.BUILDERS.clone();
	}

	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		return description instanceof CConfigurationDescription d ? d.getConfiguration() : null;
	}

	public static IToolChainModificationManager getToolChainModificationManager() {
		return TOOL_CHAIN_MODIFICATIONS;
	}
}
