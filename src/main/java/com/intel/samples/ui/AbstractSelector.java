/*
 * A base SWT composite around a TreeViewer that each subclass supplies through getTreeViewer,
 * adding filter handling and single-element selection helpers. Filter calls, getSelection and
 * setEnabled skip the viewer when it is missing or its control is disposed. Adding a filter
 * reselects the first top-level item when nothing is left selected.
 */
package com.intel.samples.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract  class AbstractSelector extends Composite implements ISelectorFilter {
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	
	public AbstractSelector(Composite parent, int style) {
		// SWT.BORDER is always OR'd into the caller's style.
		super(parent, style | SWT.BORDER);
	}
	
	@Override
	public  void addFilter(ViewerFilter viewerFilter) {
		TreeViewer viewer = getTreeViewer();
		if (viewerFilter != null && viewer != null && !viewer.getControl().isDisposed())
		{
			getTreeViewer().addFilter(viewerFilter);
			// If nothing is selected after filtering, the first remaining top-level item is
			// selected; removeFilter does no such reselection.
			selectFirstIfNotSet();
		}
	}
	
	@Override
	public void removeFilter(ViewerFilter viewerFilter) {
		TreeViewer viewer = getTreeViewer();
		if (viewerFilter != null && viewer != null && !viewer.getControl().isDisposed())
		{
			getTreeViewer().removeFilter(viewerFilter);
		}
	}
	
	/**
	 * Get the tree viewer to store in selection panel.
	 * @return Returns the tree viewer.
	 */
	public abstract TreeViewer getTreeViewer();


	public Object getSelection() {

		Object selected=null;
		TreeViewer viewer = getTreeViewer();

		if (viewer != null && !viewer.getControl().isDisposed())
		{
			ISelection selection = viewer.getSelection();
			// A non-structured selection yields null, as does a missing or disposed viewer; with
			// several elements selected, only the first is returned.
			if (selection instanceof IStructuredSelection)
			{
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				selected = structuredSelection.getFirstElement();
			}
		}

		return selected;
	}

	

	public void selectFirst() {
		final TreeViewer viewer = getTreeViewer();
		Tree tree = viewer.getTree();
		TreeItem items[] = tree.getItems();
		if (items != null  &&  items.length>0) {
			// TreeItem data holds the element the viewer placed there, so this selects by model
			// object; an empty tree selects nothing.
			select(items[0].getData());
		}
	}
	public void selectFirstIfNotSet() {
		if (this.getSelection() ==null ) {
			selectFirst();
		}
	}

	public void select(Object selection) {
		TreeViewer viewer = getTreeViewer();
		viewer.setSelection((selection == null) ? null : new StructuredSelection(selection));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		TreeViewer viewer = getTreeViewer();
		if (viewer != null && !viewer.getControl().isDisposed())
		{
			// The inner tree control is enabled or disabled separately, after the composite
			// itself.
			viewer.getControl().setEnabled(enabled);
		}
	}
	
	public boolean isEmpty() {
		TreeViewer viewer = getTreeViewer();

		if (viewer != null) {
			Tree tree = viewer.getTree();
			// A missing or disposed tree counts as not empty; only top-level items are counted.
			if (tree != null && !tree.isDisposed() && tree.getItemCount()==0 ) {
				return true;
			}
		}
		return false;
	}
}
