/*
 * Describes the makefile builder option for the sample wizard. A sample can use it when one of its
 * project options has type "make", and it starts selected when the sample's builder list contains
 * "make". Its creator is a native makefile project creator paired with the platform looked up by
 * id.
 */
package com.intel.samples.ui;

import com.intel.samples.core.Sample;
import com.intel.samples.platform.IPlatform;
import com.intel.samples.platform.PlatformManager;
import com.intel.samples.project.IProjectCreator;
import com.intel.samples.project.NativeMakefileProjectCreator;
import com.intel.samples.utils.CollectionsHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class MakefileBuildChoice implements IBuilderChoice {

	@Override
	public String getName() {
			return "Makefile";
	}

	@Override
	public int getOrder() {
		return 20;
	}

	@Override
	public String getConfigKey() {
		return IBuilderChoice.BUILDER_KEY;
	}

	@Override
	public String getConfigValue() {
		return "make";
	}

	@Override
	public boolean getInitialEnabled(String os, Sample s) {
		final String makefileStr = getConfigValue();
		// Enabled only if at least one project option's type equals the config value "make", so a
		// sample with no matching option leaves this radio disabled.
		return CollectionsHelper.contains(s.getProjectOptions(), o -> o.getProjectType().equals(makefileStr));
	}

	@Override
	public boolean getInitialState(String os, Sample s) {
		List<String> builder = s.getBuilder();
		// A null builder list counts as not selected rather than failing.
		return builder != null ? builder.contains("make") : false;
	}

	@Override
	public Pair<IProjectCreator, IPlatform> getProjectCreator(Map<String,Object> config) {
		NativeMakefileProjectCreator nativeMakefileCreator = new NativeMakefileProjectCreator();
		IPlatform preferredPlatform = PlatformManager.INSTANCE.getPlatformById("org.eclipse.cdt.platform");
		return new ImmutablePair(nativeMakefileCreator, preferredPlatform);
	}

}
