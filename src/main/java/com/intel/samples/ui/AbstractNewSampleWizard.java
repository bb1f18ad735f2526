/*
 * Runs the sample-browsing wizard. It opens with one ProjectFromSamplePage, exposes resetPages to
 * swap the rest of the page list, and on Finish builds a project from a merged settings map. The
 * settings are kept in configureChain, a stack of maps: the bottom entry holds the host OS, and
 * pages and the navigation listener push their data onto it. Stepping forward pushes and stepping
 * back pops. performFinish runs createProject through NewProjectUIHelpers; createProject flattens
 * the stack so newer entries win, then hands the result and its "sample" value to ProjectStrategy.
 * The listener is registered only when resetPages runs, and it needs the container to be a
 * WizardDialog.
 */
package com.intel.samples.ui;

import com.intel.samples.core.Sample;
import com.intel.samples.project.ProjectStrategy;
import com.intel.samples.utils.Check;
import com.intel.samples.utils.CollectionsHelper;
import com.intel.samples.utils.NewProjectUIHelpers;
import com.intel.samples.utils.Settings;
import com.intel.samples.utils.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;

public class AbstractNewSampleWizard extends AbstractWizard {

	private static final String WIZARD_WINDOW_TITLE = "Browse Intel oneAPI Samples";
	private static final String WIZARD_ID_FORMAT = "com.intel.samples.ui.%sNewSampleWizard";
	private final String whichProjects;
	private String startWithSampleName = null;
	private String startWithSamplePath = null;
	private boolean navListenerAdded = false; //flag for whether it's added the nav listener yet. 
	/**
	 * The newest entry is at the head, where push and pop work, and the constructor's OS entry is
	 * at the tail. Entries are the maps themselves, so a page that later changes its own map
	 * changes what the chain holds.
	 */
	public LinkedList<Map<String,Object>> configureChain;

	public AbstractNewSampleWizard(String langString) {
		super();
		whichProjects = langString;
		configureChain = new LinkedList<>();
		// Runs before any page exists, so the OS entry sits below anything pushed later and is the
		// first to be overridden when keys clash.
		pushInitialEntry();
	}
	
	/**
	 * Either value may be null; both are passed on as the pair the first page opens with.
	 */
	public AbstractNewSampleWizard(String langString, String sampleName, String samplePath) {
		this(langString);
		startWithSampleName = sampleName;
		startWithSamplePath = samplePath;
	}
	
	@Override
	public boolean performFinish() {
		// Starts true and is handed to NewProjectUIHelpers with the creation step and the error
		// handler; whatever it holds when that call returns is what Finish reports.
		AtomicBoolean result = new AtomicBoolean(true);

		NewProjectUIHelpers.runCreationOperation(this, result,
				monitor -> createProject(monitor),
				er -> NewProjectUIHelpers.informUserOfErrorCreatingProject(er));

		return result.get();
	}

	@Override
	public void addPages() {
		// Each pane-wanting page gets its wizard-open hook before the first page is built.
		initializeControls();
		showConnectionDialog();
	
		// With the one-argument constructor both halves of the pair are null.
		ImmutablePair<String, String> startWithSample = new
				ImmutablePair<String, String> (startWithSampleName,
						startWithSamplePath);

		// This is the only page added here; further pages come through resetPages.
		addPage(new ProjectFromSamplePage(whichProjects,startWithSample));
	}

	protected void initializeControls() {
		setWindowTitle(WIZARD_WINDOW_TITLE);

		var wantMorePanes = ProjectFromSamplePage.enumeratePaneWanters();
		wantMorePanes.forEach(w-> w.initAtWizardOpen());
	}
	
	
	/*
	 * Change out the list of wizard pages. Do this rather than delete the list
	 * because a button to go back might rely on this list to change pages.  
	 */
	
	public void resetPages(ArrayList<WizardPage> pagesToShow) {
		//pages in the old list but not in the new list
		ArrayList<IWizardPage> pagesToRemove = new ArrayList<>();
		// Pages are matched by getName rather than identity, so a new page object whose name is
		// already listed leaves the old instance in place.
		pages.forEach(p->{
			String name = p.getName();
			boolean match = CollectionsHelper.contains(pagesToShow,prev->prev.getName().equals(name));
			if (!match) {
				pagesToRemove.add(p);				
			}
		});

		IWizardPage[] arr = new IWizardPage[pagesToRemove.size()];
		removePages(pagesToRemove.toArray(arr));
	
		// New pages are appended after the kept ones in pagesToShow order, and kept pages hold
		// their position. For example, pages [A,B,C] with pagesToShow [D,A] end up as [A,D].
		pagesToShow.forEach(p->{
			String name = p.getName();
			boolean match = CollectionsHelper.contains(pages,prev->prev.getName().equals(name));
			if (!match) {
				addPage(p);
			}
		});
		
		// Registers the listener on the first call only; the cast inside requires the container to
		// already be a WizardDialog.
		hookUpNavigationListeners();
	}
	
	public boolean isLastPage(IWizardPage page) {
		// Compares with equals; an empty page list makes getLast throw NoSuchElementException.
		return page.equals(pages.getLast());
	}
	
	@Override
	public boolean canFinish() {

		// Replaces the base rule that every page must be complete. Finish depends only on being on
		// the last page and, for sample pages, on that page's canFinish; isPageComplete is not
		// consulted.
		IWizardPage page = getContainer().getCurrentPage();
		boolean lastPage = isLastPage(page);
		if (AbstractSamplePage.class.isInstance(page)) {
			AbstractSamplePage currentPage = AbstractSamplePage.class.cast(page);
			boolean samplePageCanFinish = currentPage.canFinish();
			boolean doneWizard = (lastPage && samplePageCanFinish);
			return doneWizard ? true : false;
		} else {
			return lastPage;
		}
	}
	@Override
	public String getWizardId() {
		// For example, "CPP" gives com.intel.samples.ui.CPPNewSampleWizard.
		return String.format(WIZARD_ID_FORMAT, this.whichProjects);
	}
	
	/**
	 * Iteration runs from the initial entry up to the most recently pushed one. For a key found
	 * in several entries, the most recently pushed value is kept.
	 */
	protected Map<String,Object> flattenConfigChain(LinkedList<Map<String,Object>> cChain) {
		Map<String,Object> result = new HashMap<>();
		for (Map<String,Object> m : cChain.reversed()) {
			m.forEach((k,v)->{
				result.put(k,v);
			});
		}
		return result;
	}
	
	public  void pushConfigEntry(Map<String,Object> data) {
		Check.notNull(data,"Null  not allowed as config entry");
		// push inserts at the head, which is where the listener's pop removes from.
		configureChain.push(data);
	}
	
	protected void pushInitialEntry() {
		HashMap<String,Object> entry = new HashMap<>();
		String hostOS = Platform.getOS();
		
		entry.put("os", hostOS);
		
		pushConfigEntry(entry);
	}
	
	//figure out where in the pages list the user is trying to go and backtrack config chain accordingly. 
	protected  void hookUpNavigationListeners() {
		if (!navListenerAdded) {
			WizardDialog wizardDlg = (WizardDialog) getContainer();
			wizardDlg.addPageChangingListener(new IPageChangingListener() {		
				@Override
				public void handlePageChanging(PageChangingEvent event) {
					Object curPage = event.getCurrentPage();
					Object targetPage = event.getTargetPage();
					
					int curPageIndex = pages.indexOf(curPage);
		            int targetPageIndex = pages.indexOf(targetPage);
		            
		            // Only moves between adjacent pages change the chain, and the target must be
		            // an AbstractSamplePage when moving forward. With pages [P0,P1,P2], going
		            // P1→P2 pushes P2's data and going P2→P1 pops the top entry; equal indices
		            // change nothing.
		            if ((targetPageIndex + 1) == curPageIndex) {
		            	//moving back
		                configureChain.pop();
		                
		            } else if ((curPageIndex + 1) == targetPageIndex) {
		               //moving foward
		            	Map<String,Object> data = ((AbstractSamplePage)targetPage).getData();
		                // An empty map stands in for null so each forward step still pushes
		                // exactly one entry for the matching back step to pop.
		                if (data == null) {
		                	data  = new HashMap<>();
		                }
		                pushConfigEntry(data);
		                
		            } else if (Math.abs(curPageIndex - targetPageIndex) >= 2) {
		                // Thrown from inside the dialog's page-change handling for any jump of two
		                // or more pages.
		                throw new UnsupportedOperationException("New Sample Project Wizard only supports forward/backward navigation between pages. Not jumping");
		            }
		            // Refreshes Next and Finish after the chain may have changed.
		            getContainer().updateButtons();
				}
			});
			navListenerAdded = true;
		}
	}
	
	protected void createProject(IProgressMonitor monitor) throws CoreException, IOException {
		Map<String, Object> configOptions = flattenConfigChain(this.configureChain);			
		// The cast throws ClassCastException if the merged "sample" value is not a Sample, and
		// yields null when no entry set it.
		Sample aSample = (Sample) configOptions.get("sample");
		ProjectStrategy.createProject(aSample, monitor, configOptions);		
	}
	
	private void showConnectionDialog() {
		UIHelper.asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Uses the shared Settings instance; the dialog opens from the queued Runnable,
				// not inline in addPages.
				CheckConnectionDialog check = new CheckConnectionDialog(UIHelper.getShell(),Settings.getInstance());
				check.open();
			}
		});
	}
}
