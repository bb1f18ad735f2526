/*
 * Offers CMake as one builder choice. It is enabled when the sample has a project option of type
 * "cmake". It starts selected when the sample's builder list contains "cmake" or the OS default
 * builder is "cmake". It produces a native CMake project creator paired with the generic platform.
 */
package com.intel.samples.ui;

import com.intel.samples.core.Sample;
import com.intel.samples.platform.IPlatform;
import com.intel.samples.platform.PlatformManager;
import com.intel.samples.project.IProjectCreator;
import com.intel.samples.project.NativeCmakeProjectCreator;
import com.intel.samples.project.ProjectStrategy;
import com.intel.samples.utils.CollectionsHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class CmakeBuildChoice implements IBuilderChoice {
  public CmakeBuildChoice() {}

  @Override
  public String getName() {
    return "CMake Build";
  }

  @Override
  public int getOrder() {
    // Sort index for this choice among the other builder choices.
    return 10;
  }

  @Override
  public String getConfigKey() {
    return IBuilderChoice.BUILDER_KEY;
  }

  @Override
  public String getConfigValue() {
    return "cmake";
  }

  public boolean getInitialEnabled(String os, com.intel.samples.core.Sample s) {
    // available only if the sample offers a cmake project option
    String cmakeString = getConfigValue();
    // Enabled only if at least one project option's type equals the config value "cmake". A sample
    // whose options are all other types leaves this choice disabled.
    return CollectionsHelper.contains(s.getProjectOptions(), 
        o -> o.getProjectType().equals(cmakeString));
  }

  @Override
  public boolean getInitialState(String os, Sample s) {
    List<String> builder = s.getBuilder();
    String defaultBuilder = ProjectStrategy.getDefaultBuilder(os, s);
    // A null builder list gives false before the default builder is looked at. Otherwise either
    // test is enough: builder ["make"] with default "cmake" gives true.
    return builder != null ? builder.contains("cmake") || "cmake".equals(defaultBuilder) : false;
  }

  @Override
  public Pair<IProjectCreator, IPlatform> getProjectCreator(Map<String, Object> config) {
    // The config map is not read here. Each call builds a new creator and looks up the platform by
    // its fixed id.
    NativeCmakeProjectCreator nativeCmakeCreator = new NativeCmakeProjectCreator();
    IPlatform preferredPlatform =
        PlatformManager.INSTANCE.getPlatformById("com.intel.samples.core.generic_platform");
    return new ImmutablePair<IProjectCreator, IPlatform>(nativeCmakeCreator, preferredPlatform);
  }
}
