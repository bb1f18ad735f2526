/*
 * Builder choice whose enablement and selection can also depend on the builder currently chosen.
 */
package com.intel.samples.ui;

import com.intel.samples.core.Sample;

public interface IBuildOption extends IBuilderChoice {
  boolean getEnabledForBuilder(String eclipseOs, final Sample s, final String builder);
  boolean getStateForBuilder(String eclipseOs, final Sample s, final String builder);
}
