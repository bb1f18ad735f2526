/*
 * Arranges samples into a tab folder with one SampleSelector per top-level category, then selects
 * a requested start sample. setupSampleTabs first regroups the input tree through expandTree, so
 * each sample sits under every path listed in its categories, or under a default group when it has
 * none. setupTabs then creates the folder and the tabs and schedules selectInitialSample. The
 * folder field is set only by setupTabs, so getCurrentSampleSelector works only after
 * setupSampleTabs has run.
 */
package com.intel.samples.ui;

import com.intel.samples.core.Sample;
import com.intel.samples.utils.CollectionsHelper;
import com.intel.samples.utils.TreeHelper;
import com.intel.samples.utils.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class TabbedSelector {

	private TabFolder folder;

	public TabbedSelector() {
	}

	public ArrayList<SampleSelector> setupSampleTabs(final Composite container,
			final DefaultMutableTreeNode tree, final ImmutablePair<String, String> startWithSamplePair) {

		DefaultMutableTreeNode expandedTree = expandTree(tree, "Other Samples");
		return setupTabs(container, expandedTree, startWithSamplePair);

	}

	/**
	 * Every tab made by addTabs holds a SampleSelector, so the cast holds for those tabs.
	 */
	public SampleSelector getCurrentSampleSelector() {
		TabItem[] tabs = folder.getSelection();
		if ((tabs != null) && (tabs.length > 0)) {
			return (SampleSelector) tabs[0].getControl();
		} else {
			return null;
		}
	}

	private void outputSampleTree(final DefaultMutableTreeNode tree) {
		ArrayList<String> output = new ArrayList<String>();

		Enumeration<?> e = tree.depthFirstEnumeration();

		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();

			Object value = node.getUserObject();
			String indentation = "";
			if( node.getLevel() > 0) {
				// Builds one "- " per level; at level 3 the format "%03d" gives "000", which
				// becomes "- - - ".
				indentation = String.format("%0"+ node.getLevel() + "d", 0).replace("0", "- ");
			}
			if( value instanceof Sample) {
				output.add(indentation + ((Sample)value).getName());
			} else if( value instanceof String) {
				output.add(indentation + (String)value);
			}

		}

		// depthFirstEnumeration is postorder, children before parents, so reversing puts the root
		// first and each parent above its children, with siblings in reverse order.
		Collections.reverse(output);

		output.forEach(v -> System.out.println( v));
	}

	protected DefaultMutableTreeNode expandTree(final DefaultMutableTreeNode tree, final String defaultCategory) {

		// DefaultMutableTreeNode.clone is shallow: the copy has no parent and no children and
		// shares the root's user object, so the result holds only what is added below.
		final DefaultMutableTreeNode clone = (DefaultMutableTreeNode) tree.clone();
		ArrayList<Sample> done = new ArrayList<>();

		Enumeration<?> e = tree.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();

			Object sample = node.getUserObject();
			// A sample reached several times in the input is placed only once; contains compares
			// with equals.
			if ( (sample instanceof Sample) && (!done.contains((Sample) sample)) ) {
				done.add((Sample) sample);

				List<String> categories = ((Sample)sample).getCategories();
				if( !categories.isEmpty()) {
					for (String path : categories) {
						try {
							// A category "Graphics/Ray" gives the path ["Graphics", "Ray",
							// sample]; if one category path fails, the message is printed and the
							// remaining categories are still added.
							String[] pathArr = path.split("/");
							List<Object> pathList = new ArrayList<>();
							for (String part : pathArr) {
								pathList.add(part);
							}
							pathList.add(sample);

							TreeHelper.addNodesByPath(clone, pathList);
						} catch (Exception exception) {
							System.out.println("WTF: " + exception.getMessage());
						}
					}
				} else {
					List<Object> pathList = new ArrayList<>();

					// With the default "Other Samples" and category "Compute", the path is ["Other
					// Samples", "Compute", sample]; an empty category drops the middle level.
					if (defaultCategory != null)
						pathList.add(defaultCategory);

					String category = ((Sample) sample).getCategory();
					if (!category.isEmpty()) {
						pathList.add(category);
					}

					pathList.add(sample);

					TreeHelper.addNodesByPath(clone, pathList);
				}
			}
		}

		return clone;
	}

	private ArrayList<SampleSelector> setupTabs(final Composite container, final DefaultMutableTreeNode tree,
			final ImmutablePair<String, String> startWithSamplePair) {

		folder = new TabFolder(container, SWT.NULL);
		folder.setLayout(new GridLayout(1, true));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = SWT.DEFAULT;
		// A fixed height hint of 250 pixels, while the width follows the layout.
		data.heightHint = 250;
		folder.setLayoutData(data);

		ArrayList<SampleSelector> selectionOfSampleSelectors = addTabs(folder, tree);

		// The initial selection runs later through UIHelper.asyncExec rather than during tab
		// construction.
		SampleSelector sampleSelector = getCurrentSampleSelector();
		UIHelper.asyncExec(sampleSelector, new Runnable() {
			@Override
			public void run() {
				selectInitialSample(tree, startWithSamplePair);
			}
		});

		return selectionOfSampleSelectors;
	}

	private ArrayList<SampleSelector> addTabs(final TabFolder tabFolder, final DefaultMutableTreeNode tree) {
		ArrayList<SampleSelector> selectionOfSampleSelectors = new ArrayList<>();

		Enumeration<?> e = tree.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();

			Object value = node.getUserObject();
			// Only String-valued top-level nodes become tabs; a Sample directly under the root
			// gets no tab.
			if (value instanceof String) {
				String categoryName = (String) value;

				TabItem ti = new TabItem(tabFolder, SWT.NULL);
				ti.setText(categoryName);

				SampleSelector selector = new SampleSelector(folder, node, categoryName);
				ti.setControl(selector);

				selectionOfSampleSelectors.add(selector);
			}
		}

		tabFolder.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// On a tab switch, the newly shown selector is handed its own current selection
				// back through select.
				SampleSelector sampleSelector = (SampleSelector)tabFolder.getSelection()[0].getControl();
				sampleSelector.select(sampleSelector.getSelection());
			}
		});

		return selectionOfSampleSelectors;
	}

	private void selectInitialSample(final DefaultMutableTreeNode tree, final ImmutablePair<String, String> samplePair) {

		String startWithSampleName = samplePair.getLeft();
		String startWithSamplePath = samplePair.getRight();

		// A null name skips the initial selection; a null path lets a sample at any path match the
		// name, compared without regard to case.
		if (startWithSampleName == null)
			return;

		DefaultMutableTreeNode matchingNode = TreeHelper.findNode(tree, v -> {
			if ((v instanceof Sample) && (startWithSampleName.equalsIgnoreCase(((Sample) v).getName()))
					&& ((startWithSamplePath == null) || ((startWithSamplePath.equals(((Sample) v).getPath()))))) {
				return true;
			} else {
				return false;
			}
		});

		if (matchingNode != null) {

			TreeNode[] path = matchingNode.getPath();

			// path[0] is the root and path[1] the top-level category that names a tab; for root,
			// "Graphics", "Ray", sample, the tab labelled "Graphics" is chosen.
			if (path.length < 2)
				return;

			DefaultMutableTreeNode second = (DefaultMutableTreeNode) path[1];

			final Object category = second.getUserObject();
			if (category instanceof String) {
				// Tabs are matched by label text, which addTabs set to the category name.
				TabItem parentTab = CollectionsHelper.findAny(Arrays.asList(folder.getItems()),
						ti -> (ti.getText().equals(category)));
				if (parentTab != null) {
					folder.setSelection(parentTab);

					SampleSelector sampleSelector = (SampleSelector) parentTab.getControl();
					sampleSelector.select(matchingNode);
				}
			}

		}

	}

}
