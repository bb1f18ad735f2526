package com.intel.samples.ui;

import com.intel.samples.core.Sample;
import com.intel.samples.platform.IPlatform;
import com.intel.samples.project.IProjectCreator;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * One selectable build system. Each choice writes its config value under its config key.
 */
public interface IBuilderChoice {


  String getName();

  /**
   * Index to sort by
   */
  int getOrder();

  /**
   * The key that will be set to this config value
   */
  String getConfigKey();

  /**
   * The config value to set to
   */
  String getConfigValue();

  /**
   * @return boolean indicating default enabled state for this builder
   */
  boolean getInitialEnabled(String eclipseOs, final Sample s);
  /**
   * @return boolean indicating default selection state for this builder
   */
  boolean getInitialState(String eclipseOs, final Sample s);

  /**
   * Returns the project creator and the target platform for the collected configuration.
   */
  Pair<IProjectCreator, IPlatform> getProjectCreator(Map<String, Object> config);

  static final String BUILDER_KEY = "builder";
}
