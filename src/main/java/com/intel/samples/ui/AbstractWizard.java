/*
 * Implements IWizard directly over a LinkedList of pages whose order is the navigation order, so
 * the next, previous and starting pages are list neighbours and the first entry. Pages are added
 * or inserted with their wizard set to this one, and are removed without further changes to them.
 * The container arrives through setContainer and is used for the shell, title updates and
 * resizing; dialog settings come from the plug-in Activator. Subclasses provide performFinish.
 */
package com.intel.samples.ui;

import com.intel.samples.core.Activator;
import com.intel.samples.utils.UIHelper;

import java.util.LinkedList;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public abstract class AbstractWizard implements IWizard, IImportWizard, INewWizard, IRegisteredWizard {

	protected String windowTitle = "";
	protected IWizardContainer container = null;
	/**
	 * Shared with subclasses; equals-based contains, indexOf and remove decide duplicates and
	 * positions.
	 */
	protected LinkedList<IWizardPage> pages = new LinkedList<>();
	protected Image defaultImage = null;
	protected RGB titleBarColor = null;
	protected boolean isHelpAvailable = false;
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Intentionally left blank
	}

	
	public void setHelpAvailable(boolean isHelpAvailable) {
		this.isHelpAvailable = isHelpAvailable;
	}
	
	@Override
	public boolean canFinish() {
		boolean result = true;
		// True only when every page is complete; an empty list gives true.
		for (IWizardPage page : pages) {
			if (!page.isPageComplete()) {
				result = false;
				break;
			}
		}
		return result;
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		for (IWizardPage page : pages) {
			// Controls are created for all pages up front, in list order.
			page.createControl(pageContainer);
		}
	}

	
	
	@Override
	public void dispose() {
		for (IWizardPage page : pages) {
			page.dispose();
		}
		if (defaultImage != null) {
			// The default image is disposed together with the pages.
			defaultImage.dispose();
		}
	}
	
	
	@Override
	public IWizardContainer getContainer() {
		return container;
	}
	

	@Override
	public Image getDefaultPageImage() {
		return defaultImage;
	}

	@Override
	public IDialogSettings getDialogSettings() {
		return Activator.getDefault().getDialogSettings();
	}

	public void addPage(IWizardPage page) {
		// Null and already-listed pages are ignored, so a page is never added twice.
		if (page != null && !pages.contains(page)) {
			pages.add(page);
			page.setWizard(this);
		}
	}

	public void addPagesAfter(IWizardPage previousPage, IWizardPage[] pages) {
		// Does nothing if previousPage is null or not listed, or if the array is null or empty.
		if ((previousPage == null) || (pages == null) || (pages.length == 0) || !this.pages.contains(previousPage)) {
			return;
		}
		int index = this.pages.indexOf(previousPage);
		for (IWizardPage page : pages) {
			if (!this.pages.contains(page)) {
				page.setWizard(this);
				// Pre-increment keeps inserted pages in array order: [A,B,C] with X and Y inserted
				// after A gives [A,X,Y,B,C]. Pages already listed are skipped without moving the
				// index.
				this.pages.add(++index, page);
			}
		}
	}
	
	public void addPageAfter(IWizardPage previousPage, IWizardPage page) {
		addPagesAfter(previousPage, new IWizardPage[] {page});
	}
	
	public void removePages(IWizardPage[] pages) {
		if (pages != null) {
			for (IWizardPage page : pages) {
				if (page != null) {
					// Null entries and unlisted pages are ignored; only the first equal entry is
					// removed, and setWizard is not called on it.
					this.pages.remove(page);
				}
			}
		}
	}

	public void removePage(IWizardPage page) {
		removePages(new IWizardPage[] {page});
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage next = null;

		// A null page, an unknown page or the last page all give null.
		int index = (page != null) ? pages.indexOf(page) : -1;
		if (index >= 0 && index < pages.size() - 1) {
			next = pages.get(++index);
		}

		return next;
	}

	
	@Override
	public IWizardPage getPage(String pageName) {
		for (IWizardPage page : pages) {
			if (page.getName().equals(pageName)) {
				return page;
			}
		}

		return null;
	}

	
	@Override
	public int getPageCount() {
		return pages.size();
	}


	@Override
	public IWizardPage[] getPages() {
		return pages.toArray(new IWizardPage[] {});
	}

	
	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		int index = pages.indexOf(page);
		// Index 0 (the first page) and -1 (an unknown page) both give null.
		if (index > 0) {
			return pages.get(--index);
		}

		return null;
	}

	
	@Override
	public IWizardPage getStartingPage() {
		if (pages.size() > 0) {
			return pages.getFirst();
		}

		return null;
	}
	
	public RGB getTitleBarColor() {
		// Reads the system title background colour each time it is called.
		return UIHelper.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND).getRGB();
	}
	

	public String getWindowTitle() {
		return windowTitle;
	}


	public Shell getShell() {
		Shell shell = null;

		// Without a container yet, falls back to UIHelper's shell.
		if (container != null) {
			shell = container.getShell();
		} else {
			shell = UIHelper.getShell();
		}

		return shell;
	}
	
	
	public void setWindowTitle(String windowTitle) {
		// A null title is ignored; once a container is attached, it is told to refresh its title.
		if (windowTitle != null) {
			this.windowTitle = windowTitle;
			if (container != null) {
				container.updateWindowTitle();
			}
		}
	}
	public boolean isHelpAvailable() {
		return isHelpAvailable;
	}
	
	
	@Override
	public boolean needsPreviousAndNextButtons() {
		return true;
	}
	

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}
	

	@Override
	public boolean performCancel() {
		return true;
	}
	
	
	@Override
	public abstract boolean performFinish();
	

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		// Help availability is copied into a TrayDialog only here, so setHelpAvailable must be
		// called before the container is set to take effect.
		if (wizardContainer instanceof TrayDialog) {
			((TrayDialog)wizardContainer).setHelpAvailable(isHelpAvailable());
		}
		container = wizardContainer;
	}
	
	
	public void updatePageSize() {
		IWizardContainer container = this.getContainer();
		// Only an IWizardContainer2 can resize to fit the pages; other containers are left
		// unchanged.
		if(container instanceof IWizardContainer2) {
			((IWizardContainer2)container).updateSize();
		}
	}
}
