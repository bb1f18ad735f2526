/*
 * Passes "CPP", which gives the wizard id com.intel.samples.ui.CPPNewSampleWizard.
 */
package com.intel.samples.ui;

public class CPPNewSampleWizard  extends AbstractNewSampleWizard {

	public CPPNewSampleWizard() {
		super("CPP");
	}
	
	

}
