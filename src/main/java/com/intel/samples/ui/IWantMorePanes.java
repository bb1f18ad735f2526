/*
 * Contributes extra wizard pages built from the config map and ordered by getOrder. The
 * initAtWizardOpen hook does nothing by default.
 */
package com.intel.samples.ui;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;

public interface IWantMorePanes {
  public ArrayList<WizardPage> wantMorePanes(Map<String, Object> config);
  public int getOrder();
  default public void initAtWizardOpen() {}
}
