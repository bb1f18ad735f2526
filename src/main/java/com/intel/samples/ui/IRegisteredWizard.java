package com.intel.samples.ui;

/**
 * Implemented by wizards that report the id they are registered under.
 */
public interface IRegisteredWizard {
  /**
   * @return Wizard id
   */
  String getWizardId();
}
