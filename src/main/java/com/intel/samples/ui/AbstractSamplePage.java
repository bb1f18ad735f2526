package com.intel.samples.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/* Common superclass for pages that involve sample configure chain actions, 
 * particularly user choices that affect the creation of a project from a sample.
 *  
 */
public abstract class AbstractSamplePage extends WizardPage {
	
	protected HashMap<String,Object> myData; 
	
	public AbstractSamplePage(String pageName) {
		super(pageName);
		myData = new HashMap<String,Object>();
	}
	
	public abstract Composite createControl2(final Composite parent);
	
	@Override
	public final void createControl(final Composite parent) {
		initializeData();
		Composite container =  createControl2(parent);
		// If createControl2 returns null, no control is set.
		if (container != null) {
			setControl(container);
		}
	}
	
	private void initializeData() {
		Object parentWiz = getWizard();	
		// Each call creates a fresh map and pushes it onto the wizard's chain. Requires the page
		// to have a wizard already.
		myData = new HashMap<String,Object>();
		
		if(AbstractNewSampleWizard.class.isAssignableFrom(parentWiz.getClass())) {
			((AbstractNewSampleWizard) parentWiz).pushConfigEntry(myData);
		}
	}
	
	protected void updateData(String key, Object value) {
		myData.put(key,value);
	}
	
	public Map<String,Object> getData(){
		return this.myData;
	}
	
	/**
	 * Disables Finishing in SampleWizard even if The last Config page Reports Completion.
	 * @return Once Returing false will prevent Finishing.
	 */
	public boolean canFinish() {
		// By default this never blocks finishing.
		return true;
	}
	
	
	@Override
	public boolean canFlipToNextPage() {
		Object parentWiz = getWizard();	
		
		if(AbstractNewSampleWizard.class.isAssignableFrom(parentWiz.getClass())) {
			// Next is disabled only on the last page, whether or not the page is complete.
			return !((AbstractNewSampleWizard) parentWiz).isLastPage(this);

		}else {
			return super.canFlipToNextPage();
		}
	}
	
}
