/*
 * Offers the "cdt" value for the builder key. The choice is available when any of the sample's
 * project options has project type "cdt", and is selected at the start only when the first option
 * does. Projects are created with NativeCdtProjectCreator, paired with the platform registered
 * under the id "org.eclipse.cdt.platform".
 */
package com.intel.samples.ui;

import com.intel.samples.core.Sample;
import com.intel.samples.platform.IPlatform;
import com.intel.samples.platform.PlatformManager;
import com.intel.samples.project.IProjectCreator;
import com.intel.samples.project.NativeCdtProjectCreator;
import com.intel.samples.utils.CollectionsHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class CDTBuildChoice implements IBuilderChoice{

	

	public String getName() {
		return "Managed Build";
	}

	
	public int getOrder() {
		return 10;
	}


	public String getConfigKey() {
		return IBuilderChoice.BUILDER_KEY;
	}


	public String getConfigValue() {
		return "cdt";
	}


	@Override
	public boolean getInitialEnabled(String os, Sample s) {
		String cdtString = getConfigValue();
		// For example, option types [x, cdt] make the choice enabled but not initially selected.
		return CollectionsHelper.contains(s.getProjectOptions(), o->o.getProjectType().equals(cdtString));
	}


	@Override
	public boolean getInitialState(String os, Sample s) {
		List<Sample.Example.ProjectOptions> optionsList = s.getProjectOptions();
        // An empty options list gives null here, and so false.
        Sample.Example.ProjectOptions firstOption = (!optionsList.isEmpty()) ? optionsList.get(0) : null; 

        return ((firstOption!=null) && firstOption.getProjectType().equals(getConfigValue()));
	}


	@Override
	public Pair<IProjectCreator, IPlatform> getProjectCreator(Map<String, Object> config) {
		NativeCdtProjectCreator nativeCDTCreator = new NativeCdtProjectCreator();
		IPlatform preferredPlatform = PlatformManager.INSTANCE.getPlatformById("org.eclipse.cdt.platform");
		return new ImmutablePair<IProjectCreator,IPlatform>(nativeCDTCreator, preferredPlatform);
	}

}
