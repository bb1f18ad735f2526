/*
 * Holds the project, platform and entry map shared by a stored configuration and its working copy,
 * and answers reads, equality and OS lookup from those three fields. A working copy is built by
 * copying all three into a new PlatformConfigurationWorkingCopy, and the OS is resolved through
 * the OSManager singleton from the "os" entry.
 */
package com.intel.samples.platform;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * AbstractPlatformConfiguration contains basic class implementations
 * shared amongst {@link PlatformConfiguration} and
 * {@link PlatformConfigurationWorkingCopy}
 *
 */
abstract class AbstractPlatformConfiguration implements IPlatformConfiguration {
	protected IProject project;
	protected IPlatform platform;
	protected Map<String, String> configuration;

	@Override
	public IPlatform getPlatform() {
		return this.platform;
	}

	@Override
	public IProject getProject() {
		return this.project;
	}

	@Override
	public Map<String, String> getConfiguration() {
		// A null map gives an empty read-only map; otherwise callers get a read-only view of the
		// live map, so later changes show through it.
		return Collections.unmodifiableMap(this.configuration != null ? this.configuration : new HashMap<>());
	}

	@Override
	public IPlatformConfigurationWorkingCopy getWorkingCopy() {
		PlatformConfigurationWorkingCopy copy = new PlatformConfigurationWorkingCopy();
		copy.setProject(this.getProject());
		copy.setPlatform(this.getPlatform());
		copy.setConfiguration(this.getConfiguration());
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		// If any field is null or obj is not a configuration, equality falls back to identity.
		if(!(obj instanceof IPlatformConfiguration) || this.project == null || this.platform == null || this.configuration == null) {
			return super.equals(obj);
		}
		// Equal when project, platform and configuration match
		IPlatformConfiguration other = (IPlatformConfiguration)obj;
		// Compares against the other's getters, so a stored configuration and a working copy with
		// the same project, platform and entries are equal.
		if(this.project.equals(other.getProject()) && this.platform.equals(other.getPlatform()) && this.configuration.equals(other.getConfiguration())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] {this.project, this.platform, this.configuration});
	}

	@Override
	public String get(String key, String defaultValue) {
		if(key == null || this.configuration == null) {
			return defaultValue;
		}
		return this.configuration.getOrDefault(key, defaultValue);
	}

	@Override
	public String get(String key) {
		return this.get(key, null);
	}

	@Override
	public IOS getOS() {
		// The first call builds the OSManager and loads every factory's OS; an id with no
		// registered OS yields null.
		return OSManager.getInstance().getOSById(this.get(IPlatformConfiguration.KEY_OS_ID, ""));
	}

}
