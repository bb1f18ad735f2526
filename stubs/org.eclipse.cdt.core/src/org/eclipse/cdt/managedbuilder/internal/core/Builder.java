// Stand-in for Eclipse CDT (not served by any registry here): a builder: a buildDefinitions <builder>, or a configuration's copy of one with its own settings.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class Builder implements IBuilder {
	private static final String GENERATOR = "buildfileGenerator";

	private final String id;
	private final String name;
	/** the <builder> this builder is or was copied from; null for a configuration's own plain builder */
	private final IConfigurationElement definition;
	private final Map<String, String> attributes = new HashMap<>();
	private boolean managedBuildOn;
	private boolean autoBuildEnable;

	public Builder(IConfigurationElement definition) {
		this(definition.getAttribute("id"), definition.getAttribute("name"), definition);
	}

	Builder(String id, String name, IConfigurationElement definition) {
		this.id = id;
		this.name = name;
		this.definition = definition;
	}

	Builder(Builder base, String id, String name) {
		this(id, name, base.definition);
		attributes.putAll(base.attributes);
		managedBuildOn = base.managedBuildOn;
		autoBuildEnable = base.autoBuildEnable;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isManagedBuildOn() {
		return managedBuildOn;
	}

	@Override
	public void setManagedBuildOn(boolean on) {
		managedBuildOn = on;
	}

	@Override
	public boolean isAutoBuildEnable() {
		return autoBuildEnable;
	}

	@Override
	public void setAutoBuildEnable(boolean enabled) {
		autoBuildEnable = enabled;
	}

	@Override
	public String getBuildAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public void setBuildAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public Map<String, String> getBuildAttributes() {
		return new HashMap<>(attributes);
	}

	/** @return the id of the <builder> this builder is or was copied from, or null */
	public String getSuperClassId() {
		return definition == null ? null : definition.getAttribute("id");
	}

	/** @return a new instance of the definition's buildfileGenerator class, or null if there is none */
	public IManagedBuilderMakefileGenerator createBuildfileGenerator() {
		if (definition == null || definition.getAttribute(GENERATOR) == null) {
			return null;
		}
		try {
			return (IManagedBuilderMakefileGenerator) definition.createExecutableExtension(GENERATOR);
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
