/*
 * A filterable single-selection tree for one category of samples, built over a
 * DefaultMutableTreeNode tree whose nodes hold either a Sample or a String category name. The
 * nested content provider lets the JFace viewer walk the Swing nodes directly. The pattern filter
 * and the label provider both call nodeName, so search matches the same text the user sees.
 * getSelectedSample turns the selected node back into a Sample.
 */
package com.intel.samples.ui;

import com.intel.samples.core.Sample;
import com.intel.samples.utils.TreeHelper;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class SampleSelector extends AbstractSelector {

	private final TreeViewer treeViewer;

	public SampleSelector(final Composite parent, final DefaultMutableTreeNode tree, final String name) {

		super(parent, 0);

		this.setLayout(new GridLayout(1, true));
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		PatternFilter filter = makePatternFilter();
		// SWT.SINGLE allows at most one selected node, which getSelectedSample relies on; the
		// final true asks FilteredTree for its newer look.
		FilteredTree filteredTree = new FilteredTree(this, SWT.SINGLE | SWT.FULL_SELECTION, filter, true);
		filteredTree.setInitialText("Search " + name);
		this.treeViewer = filteredTree.getViewer();

		setupTreeViewer(treeViewer, tree);

	}

	@Override
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Returns null both when nothing is selected and when the selected node is a category, whose
	 * user object is not a Sample.
	 */
	public Sample getSelectedSample() {
		Object selection = getSelection();
		if( selection != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)selection;
			Object value = node.getUserObject();
			return ((value instanceof Sample) ? ((Sample)value) : null);
		}
		return null;
	}

	protected void setupTreeViewer(final TreeViewer treeViewer, final DefaultMutableTreeNode tree) {

		treeViewer.setContentProvider(new sampleTreeContentProvider());
		treeViewer.setLabelProvider(new sampleLabelProvider());
		treeViewer.setInput(tree);

	}

	protected String nodeName(DefaultMutableTreeNode node) {
		Object value = node.getUserObject();
		// Any node that is not a sample must hold a String, or this cast throws ClassCastException
		// while filtering or labelling.
		return ((value instanceof Sample) ? ((Sample)value).getName() : (String)value);
	}

	protected PatternFilter makePatternFilter() {
		PatternFilter filter = new PatternFilter() {
			@Override
			protected boolean isLeafMatch(Viewer viewer, Object element) {
				if( element != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)element;
					String elementString = nodeName(node);
					return wordMatches(elementString);
				} else {
					return false;
				}
			}
		};
		filter.setIncludeLeadingWildcard(true);

		return filter;
	}

	protected class sampleTreeContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getChildren(Object parentElement) {
			final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)parentElement;
			return TreeHelper.getNodeChildren(parentNode);
		}

		@Override
		public Object[] getElements(Object parentElement) {
			// The input node's children become the top-level rows, so the category node passed to
			// the constructor is itself not shown.
			return getChildren(parentElement);
		}

		@Override
		public Object getParent(Object childElement) {
			final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)childElement;
			return childNode.getParent();
		}

		@Override
		public boolean hasChildren(Object parentElement) {
			final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)parentElement;
			// Answers from the child count alone, without building the child array that
			// getChildren returns.
			if (parentNode.getChildCount() > 0) {
				return true;
			} else {
				return false;
			}
		}

	}

	protected class sampleLabelProvider extends CellLabelProvider {

		/**
		 * Each label provider instance creates one image and shares it across all sample rows; SWT
		 * images hold native resources, so dispose must free it.
		 */
		protected final Image SAMPLE_IMAGE = ImageDescriptors.getFileImage().createImage();

		@Override
		public void update(ViewerCell cell) {
			final Object element = cell.getElement();
			final DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) element;

			cell.setText(nodeName(dmtn));

			Object value = dmtn.getUserObject();
			if( value instanceof Sample) {
				cell.setImage(SAMPLE_IMAGE);
			} else {
				cell.setImage(null);
			}
		}

		@Override
		public void dispose() {
			// Frees the image before the base class disposes, so it is not leaked when the viewer
			// drops this provider.
			SAMPLE_IMAGE.dispose();
			super.dispose();
		}

	}

}
