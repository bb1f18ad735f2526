// Stand-in for Eclipse CDT (not served by any registry here): writes what the plug-in sets on a project (configurations, their toolchain, builder, artifact, language settings providers and build environment, and the make targets) into the project's .cproject, and reads it back.
package org.eclipse.cdt.internal.core.settings.model;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.internal.core.MakeTarget;
import org.eclipse.cdt.make.internal.core.MakeTargetManager;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.language.settings.providers.AbstractBuiltinSpecsDetector;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

public class ProjectSettingsFile {
	private static final String FILE = ".cproject";
	/** projects being read: nothing is written for them, and asking for them again finds nothing */
	private static final Set<IProject> LOADING = ConcurrentHashMap.newKeySet();

	/** Writes the project's whole state, if it has a description and is not being read. */
	public static void save(IProject project) {
		ICProjectDescription description = LOADING.contains(project) ? null : CProjectDescriptionManager.getInstance().getProjectDescription(project);
		if (description == null) {
			return;
		}
		XMLMemento root = XMLMemento.createWriteRoot("cproject");
		root.putBoolean("buildInfo", ManagedBuildManager.getBuildInfo(project) != null);
		root.putString("active", description.getActiveConfiguration().getId());
		IContributedEnvironment environment = CCorePlugin.getDefault().getBuildEnvironmentManager().getContributedEnvironment();
		for (ICConfigurationDescription c : description.getConfigurations()) {
			CConfigurationDescription cfg = (CConfigurationDescription) c;
			Configuration configuration = (Configuration) cfg.getConfiguration();
			IMemento child = root.createChild("configuration");
			child.putString("id", configuration.getId());
			child.putString("name", configuration.getName());
			child.putString("toolChain", configuration.getToolChain() == null ? null : configuration.getToolChain().getId());
			child.putString("artifactName", configuration.getArtifactName());
			child.putString("defaultProviders", String.join(";", cfg.getDefaultLanguageSettingsProvidersIds()));
			Builder builder = (Builder) configuration.getEditableBuilder();
			IMemento builderChild = child.createChild("builder");
			builderChild.putString("id", builder.getId());
			builderChild.putString("name", builder.getName());
			builderChild.putString("superClass", builder.getSuperClassId());
			builderChild.putBoolean("managedBuildOn", builder.isManagedBuildOn());
			putAttributes(builderChild, builder.getBuildAttributes());
			for (ILanguageSettingsProvider provider : cfg.getLanguageSettingProviders()) {
				IMemento providerChild = child.createChild("provider");
				providerChild.putString("id", provider.getId());
				if (provider instanceof AbstractBuiltinSpecsDetector detector) {
					providerChild.putString("command", detector.getCommand());
				}
			}
			for (IEnvironmentVariable variable : environment.getVariables(cfg)) {
				IMemento variableChild = child.createChild("variable");
				variableChild.putString("name", variable.getName());
				variableChild.putString("value", variable.getValue());
				variableChild.putInteger("operation", variable.getOperation());
				variableChild.putString("delimiter", variable.getDelimiter());
			}
		}
		((MakeTargetManager) MakeCorePlugin.getDefault().getTargetManager()).getProjectTargets(project).forEach((container, targets) -> {
			for (IMakeTarget target : targets) {
				IMemento targetChild = root.createChild("target");
				targetChild.putString("folder", container.getProjectRelativePath().toString());
				targetChild.putString("name", target.getName());
				putAttributes(targetChild, ((MakeTarget) target).getBuildAttributes());
			}
		});
		try {
			StringWriter out = new StringWriter();
			root.save(out);
			project.getFile(FILE).write(out.toString().getBytes(StandardCharsets.UTF_8), true, false, false, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the project whose stored description holds the configuration, if any. */
	public static void save(ICConfigurationDescription configuration) {
		CProjectDescriptionManager.getInstance().projectOf(configuration).ifPresent(ProjectSettingsFile::save);
	}

	/** Reads the project's .cproject into the description, build info, environment and make targets. @return the description, or null */
	static ICProjectDescription load(IProject project) {
		IFile file = project.getFile(FILE);
		if (!project.isOpen() || !file.exists() || !LOADING.add(project)) {
			return null;
		}
		try (Reader in = new InputStreamReader(file.getContents(true), StandardCharsets.UTF_8)) {
			IMemento root = XMLMemento.createReadRoot(in);
			CProjectDescription description = new CProjectDescription();
			IContributedEnvironment environment = CCorePlugin.getDefault().getBuildEnvironmentManager().getContributedEnvironment();
			for (IMemento child : root.getChildren("configuration")) {
				Configuration configuration = new Configuration(null, null, child.getString("id"), child.getString("name"));
				configuration.setToolChain(Arrays.stream(ManagedBuildManager.getRealToolChains())
						.filter(t -> t.getId().equals(child.getString("toolChain"))).findFirst().orElse(null));
				configuration.setArtifactName(child.getString("artifactName"));
				IMemento builderChild = child.getChild("builder");
				IBuilder base = Arrays.stream(ManagedBuildManager.getRealBuilders()).filter(b -> b.getId().equals(builderChild.getString("superClass")))
						.findFirst().orElse(configuration.getEditableBuilder());
				configuration.changeBuilder(base, builderChild.getString("id"), builderChild.getString("name"));
				IBuilder builder = configuration.getEditableBuilder();
				builder.setManagedBuildOn(builderChild.getBoolean("managedBuildOn"));
				for (IMemento attribute : builderChild.getChildren("attribute")) {
					builder.setBuildAttribute(attribute.getString("name"), attribute.getString("value"));
				}
				CConfigurationDescription cfg = (CConfigurationDescription) description.createConfiguration(null, configuration.getConfigurationData());
				if (!child.getString("defaultProviders").isEmpty()) {
					cfg.setDefaultLanguageSettingsProvidersIds(child.getString("defaultProviders").split(";"));
				}
				IMemento[] providerChildren = child.getChildren("provider");
				List<ILanguageSettingsProvider> providers = LanguageSettingsManager.createLanguageSettingsProviders(
						Arrays.stream(providerChildren).map(p -> p.getString("id")).toArray(String[]::new));
				for (int i = 0; i < providerChildren.length; i++) {
					if (providers.get(i) instanceof AbstractBuiltinSpecsDetector detector && providerChildren[i].getString("command") != null) {
						detector.setCommand(providerChildren[i].getString("command"));
					}
				}
				cfg.setLanguageSettingProviders(providers);
				for (IMemento variable : child.getChildren("variable")) {
					environment.addVariable(variable.getString("name"), variable.getString("value"), variable.getInteger("operation"),
							variable.getString("delimiter"), cfg);
				}
				if (cfg.getId().equals(root.getString("active"))) {
					description.setActiveConfiguration(cfg);
				}
			}
			if (root.getBoolean("buildInfo")) {
				ManagedBuildManager.createBuildInfo(project).setManagedProject(new ManagedProject(description));
			}
			MakeTargetManager targets = (MakeTargetManager) MakeCorePlugin.getDefault().getTargetManager();
			targets.removeTargets(project);
			for (IMemento targetChild : root.getChildren("target")) {
				IContainer folder = targetChild.getString("folder").isEmpty() ? project : project.getFolder(targetChild.getString("folder"));
				IMakeTarget target = targets.createTarget(project, targetChild.getString("name"), null);
				for (IMemento attribute : targetChild.getChildren("attribute")) {
					target.setBuildAttribute(attribute.getString("name"), attribute.getString("value"));
				}
				targets.addTarget(folder, target);
			}
			CProjectDescriptionManager.getInstance().setProjectDescription(project, description);
			return description;
		} catch (Exception e) {
			throw new IllegalStateException("Could not read " + file.getFullPath(), e);
		} finally {
			LOADING.remove(project);
		}
	}

	private static void putAttributes(IMemento parent, Map<String, String> attributes) {
		attributes.forEach((name, value) -> {
			IMemento attribute = parent.createChild("attribute");
			attribute.putString("name", name);
			attribute.putString("value", value);
		});
	}
}
