/*
 * Builds the wizard page where the user names the project, picks a sample from tabbed category
 * trees and reads its description. Selecting a sample runs a shared list of listeners. They set
 * the project name, the "sample" entry, the description text and each builder choice's config key
 * in the page's data map. Every write to that map goes through updateData. Once both a builder and
 * a sample are present, updateData asks each registered pane provider for extra wizard pages and
 * resets the wizard's page list. The page can finish only when both entries are set.
 */
package com.intel.samples.ui;

import com.intel.samples.core.Sample;
import com.intel.samples.core.SampleProvider;
import com.intel.samples.platform.IPlatformConfigurationWorkingCopy;
import com.intel.samples.platform.PlatformConfigurationWorkingCopy;
import com.intel.samples.project.ProjectStrategy;
import com.intel.samples.utils.Commands;
import com.intel.samples.utils.DescriptionText;
import com.intel.samples.utils.ExtensionRegistry;
import com.intel.samples.utils.TreeHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ProjectFromSamplePage extends AbstractSamplePage {

	private static final String DESCRIPTION_PLACEHOLDER = "No sample is selected. Expand a category and select a sample.";

	public static final String WANTMOREPANES_EXTENSION_ID = "com.intel.samples.ui.wantMorePanes";
	public static final String BUILDERCHOICE_EXTENSION_ID = "com.intel.samples.core.builderChoice";
	public static final String BUILDOPTION_EXTENSION_ID = "com.intel.samples.ui.buildOption";


	/**
	 * Callback run once per selected sample; the page keeps a list of these and calls each in turn
	 * from the tree selection listener.
	 */
	public interface ISampleSelected {
		void lambda(Sample newSample);
	}

	protected Composite sampleContainer;
	protected Composite sampleDescriptionContainer = null;
	/**
	 * Forwarded to the tab setup when the sample trees are built.
	 */
	private final ImmutablePair<String,String> startWithSamplePair;
	private static final String DEFAULT_MESSAGE = "Specify a name and location for your project. Then select an appropriate sample to start your project.";

	public ProjectFromSamplePage(String pageName, ImmutablePair<String,String> startWithSample) {
		super(pageName);
		startWithSamplePair = startWithSample;
	}

	@Override
	public Composite createControl2(Composite parent) {

		initializeDialogUnits(parent);
		// Runs before any control exists, so the data map already holds a fresh platform
		// configuration working copy when the first selection triggers updateData.
		initPlatformConfiguration();

		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setFont(parent.getFont());

		// Top level
		final ProjectNameAndLocation pnal = new ProjectNameAndLocation(container,
				location -> { updateData("location", location); },
				projectName -> { updateData("projectName", projectName); },
				errMsg -> { setErrorMessage(errMsg); }
		);

		setTitle("Create a New " + SampleProvider.getLanguageDisplayName(getName()) + " Project");
		setDescription(DEFAULT_MESSAGE);

		// Sample tabs on the left, description on the right
		Composite lowerContainer = new Composite(container, SWT.NONE);
		// Two equal-width columns: the sample tabs fill the left cell and the description group
		// fills the right.
		lowerContainer.setLayout(new GridLayout(2, true));
		lowerContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Only the subtree for this page's category is shown; see calculateSampleTree.
		DefaultMutableTreeNode tree = calculateSampleTree();
		TabbedSelector ts = new TabbedSelector();
		ArrayList<SampleSelector> sampleSelectors = ts.setupSampleTabs(lowerContainer, tree, startWithSamplePair);

		Composite rightLowerContainer = new Composite(lowerContainer, SWT.NONE);
		rightLowerContainer.setLayout(new GridLayout());
		rightLowerContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Description Group
		final DescriptionText description = addDescription(rightLowerContainer);

		//TODO this needs to be determined by the selected target
		final String os = Platform.getOS();

		// Wiring is done last because the listeners capture the description widget, the name
		// control and the OS string created above.
		hookUpSampleSelectedListeners(sampleSelectors, description, pnal, os);

		return container;
	}

	/**
	 * Finds the node whose value is a String equal to the lowercased page name; for example, a
	 * page named "Cpp" matches a node "cpp". Non-String nodes never match. When no node matches, a
	 * new single-node tree carrying just that category label is returned, so the selectors still
	 * get a root.
	 */
	protected DefaultMutableTreeNode calculateSampleTree() {
		DefaultMutableTreeNode baseTree = SampleProvider.INSTANCE.getSampleTree();
		String myNameAsCategory = getName().toLowerCase();
		DefaultMutableTreeNode topBranch = TreeHelper.findNode(baseTree, v -> {
			return (v instanceof String) ? v.equals(myNameAsCategory) : false;
		});

		return (topBranch != null) ? topBranch : new DefaultMutableTreeNode(myNameAsCategory);
	}

	private DescriptionText addDescription(final Composite parent) {
		// Description Group
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setText("Description");
		GridData descriptionGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		DescriptionText text = new DescriptionText(group);
		text.setLayoutData(descriptionGridData);
		text.setBackground(parent.getBackground());
		// The placeholder stays until the first sample is selected and the description listener
		// replaces it.
		text.setText(DESCRIPTION_PLACEHOLDER);
		return text;
	}

	/**
	 *  Creates a disabled radio button for each available builder choice
	 */
	protected ArrayList<Pair<Button,IBuilderChoice>> addBuildChoices(final Composite parent) {
		// One radio per choice, in the order enumerateBuilderChoices returns. Each radio stays
		// disabled until a listener from pushChoiceListeners enables it for a selected sample.
		ArrayList<IBuilderChoice> buildChoices = ProjectStrategy.enumerateBuilderChoices();
		ArrayList<Pair<Button,IBuilderChoice>> buildChoiceControls = new ArrayList<Pair<Button,IBuilderChoice>>();

		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setText("Builder");
		for (IBuilderChoice buildChoice : buildChoices) {
			Button radio = new Button(group, SWT.RADIO);
			radio.setText(buildChoice.getName());
			radio.setEnabled(false);
			ImmutablePair<Button,IBuilderChoice> pair = new ImmutablePair<Button,IBuilderChoice>(radio, buildChoice);
			buildChoiceControls.add(pair);
		}
		return buildChoiceControls;
	}

	protected ArrayList<Pair<Button,IBuildOption>> addBuildOptions(final Composite parent) {
		ArrayList<Pair<Button,IBuildOption>> buildOptionControls = new ArrayList<Pair<Button,IBuildOption>>();
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setText("Build Options");
		return buildOptionControls;
	}

	protected void hookUpSampleSelectedListeners(
			ArrayList<SampleSelector> sampleSelectors,
			final DescriptionText description,
			final ProjectNameAndLocation pnal,
			final String os)
	{
		// default name and options from the selected sample
		LinkedList<ISampleSelected> lambdas = new LinkedList<>();
		// push inserts at the head, so the lambdas run in reverse push order. The builder lambdas
		// added by updateDataWithBuilder run first, then the description, and this one last. With
		// builder choices A then B, the run order is B, A, description, name and sample.
		lambdas.push(sample -> {
			// Setting the name goes through ProjectNameAndLocation, which sanitizes it and reports
			// it back as "projectName". The "sample" key is written after that, so any builder
			// value chosen for this sample is already in the map when this update reaches
			// notifyMorePanes.
			pnal.setProjectName(sample.getName());
			updateData("sample", sample);
		});

		// get description from the selected sample
		lambdas.push(sample -> {
			// The text is the README link markup, then the sample's own description, then any
			// dependency or missing-cmake warnings, all joined as markup for DescriptionText.
			String msg = linkMarkupFromSample(sample) + sample.getDescription() + warnIfNoCMakeOrDeps(os, sample);
			description.setText(msg);
		});

		// Adds one lambda per builder choice to the head of the same list, so they run before the
		// two above.
		updateDataWithBuilder(lambdas, os);

		for (SampleSelector sampleSelector : sampleSelectors) {
			attachSampleListeners(sampleSelector, lambdas);
		}
	}

	/**
	 * Builds one paragraph that links the sample's readme URI, using the sample name followed by "
	 * -- README" as the link text.
	 */
	protected String linkMarkupFromSample(Sample sample) {
		final String uri = sample.getSampleReadmeUri();
		final String markupFormat = "<p><a href=\"%s\">%s  -- README</a></p>";
		return String.format(markupFormat, uri, sample.getName());
	}


	/**
	 * Only writes data; unlike pushChoiceListeners, these lambdas touch no radio buttons. The list
	 * passed in is changed in place and is also returned.
	 */
	protected LinkedList<ISampleSelected> updateDataWithBuilder(
			LinkedList<ISampleSelected> lambdas,
			final String os)
	{
		ArrayList<IBuilderChoice> buildChoices = ProjectStrategy.enumerateBuilderChoices();
		for (IBuilderChoice buildChoice : buildChoices) {
			lambdas.push(sample -> {
				// When several choices share the builder key and more than one reports true, the
				// choice run last wins. Later-enumerated choices run first, so the
				// earliest-enumerated selected choice sets the final value.
				boolean state = buildChoice.getInitialState(os, sample);
				final String dataKey = buildChoice.getConfigKey();
				if (state) {							// set the default builder config options
					updateData(dataKey, buildChoice.getConfigValue());
				} else {
					// A builder choice that is not initially selected never clears the builder,
					// since a null builder blocks finishing.
					if (!IBuilderChoice.BUILDER_KEY.equals(dataKey)) {			// but builder can't be nulled, NOTE that builder null triggers disabled buttons below
						// Keys other than the builder key are cleared, so such an option left over
						// from a previously selected sample does not persist.
						updateData(dataKey, null);
					}
				}
			});
		}
		return lambdas;
	}

	/**
	 * Returns "" when there is nothing to warn about. Otherwise it returns red markup for a failed
	 * dependency check and, only for samples whose default builder is "cmake", a notice when cmake
	 * cannot be found.
	 */
	protected String warnIfNoCMakeOrDeps(String os, Sample sample) {

		final String builder = ProjectStrategy.getDefaultBuilder(os, sample);
		final List<String> deps = sample.getDependencies();

		// check CLI if deps present
		String dependencyString = getDependencyString(os, deps);
		String output = dependencyString;

		// check cmake if it is the default builder
		if ("cmake".equals(builder)) {
			// Runs a synchronous external command each time a cmake-based sample is selected.
			boolean hasCMake = hasCMake(os);
			if (!hasCMake) {
				output = output
					+ "<p><span color=\"red\">CMake Required\n" + "This is a CMake based sample, but CMake is not present." + "To build this project, please install CMake using the instructions below."
					+ "</span></p>"
					+ "<p><a href=\"https://software.intel.com/content/www/us/en/develop/documentation/get-started-with-intel-oneapi-iot-linux/top/before-you-begin.html\">"
					+ "CMake Instructions"
					+ "</a></p>";
			}
		}
		return output;
	}

	/**
	 * Reports cmake as present when "which cmake" exits with 0. On "win32", or when the command
	 * result is null, it reports absent, so a cmake sample on that OS always gets the warning.
	 */
	protected boolean hasCMake(String os) {
		boolean hasCMake = false;
		if (!os.equals("win32")) {							// TODO : add cmake support for windows
			Commands.Result res = Commands.runProcessSyncAndGrabOutput("which cmake");
			if (res != null) {
				hasCMake = res.exitValue == 0;
			}
		}
		return hasCMake;
	}

	// example deps = 		["cpp-essentials", "intel-openmp"]
	// example command = 	"--deps=cpp-essentials --deps=intel-openmp"
	protected String getDependencyString(String os, List<String> deps) {
		String dependencies = null;
		boolean hasDeps = false;
		// On "win32" no check runs and the result is always empty.
		if (!os.equals("win32")) {							// TODO : add DPCT support for windows
			StringBuilder sb = new StringBuilder();
			for (String s : deps) {
				sb.append("--deps=" + s);
				sb.append(" ");
			}
			dependencies = sb.toString().trim();	// the CLI (oneapi-cli) commands consumes these
			// An empty dependency list returns an empty string without running the CLI.
			if (dependencies.isEmpty()) {
				return "";
			} 

			// check CLI if deps present
			Commands.Result resCLI = Commands.runProcessSyncAndGrabOutput("oneapi-cli check " + dependencies);
			String msg = null;
			if (resCLI != null) {
				hasDeps = resCLI.exitValue == 0;
				msg = resCLI.stdOutput;
			}
			// A null result or null output produces no warning, even though hasDeps is false.
			if (!hasDeps && msg!= null){
				return "<p><span color=\"red\">" + msg + "</span></p>";
			}
		}
		return "";
	}

	/**
	 * Every tab's viewer gets a listener over the same list object, so later changes to that list
	 * affect all tabs.
	 */
	protected void attachSampleListeners(SampleSelector sampleSelector, final LinkedList<ISampleSelected> arr) {
		sampleSelector.getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				final Sample sample = sampleSelector.getSelectedSample();
				// A selection that is not a sample, such as a category node, runs no lambdas and
				// leaves the data map unchanged.
				if (sample != null) {
					for (ISampleSelected ss : arr) {
						ss.lambda(sample);
					}
				} else {	// if no sample is selected, expand the selected category one level
					TreeViewer tv = (TreeViewer)event.getSource();
					IStructuredSelection sel = (IStructuredSelection)event.getSelection();
					tv.expandToLevel(sel.getFirstElement(), 1);
				}
			}
		});
	}


	/**
	 * Like updateDataWithBuilder, but each choice's hooks also set its radio's enabled and checked
	 * state for the selected sample. Elements must be Pairs of a Button and an IBuilderChoice, as
	 * addBuildChoices produces. The casts on their contents run only when a sample is selected.
	 */
	protected LinkedList<ISampleSelected> pushChoiceListeners(LinkedList<ISampleSelected> lambdas, ArrayList choicePairs, final String os) {
		for (Object obj : choicePairs) {
			final Pair pair = (Pair<Button,IBuilderChoice>)obj;

			lambdas.push(sample -> {
				// enable or disable from the choice hook
				Button radio = (Button)pair.getLeft();
				IBuilderChoice buildChoice = (IBuilderChoice)pair.getRight();

				boolean enableIt = buildChoice.getInitialEnabled(os, sample);
				radio.setEnabled(enableIt);

				// default state of each choice from the choice hook
				boolean state = buildChoice.getInitialState(os, sample);
				radio.setSelection(state);

				final String dataKey = buildChoice.getConfigKey();
				if (state) {														// set the default builder config options
					updateData(dataKey, buildChoice.getConfigValue());
				} else {
					if (!IBuilderChoice.BUILDER_KEY.equals(dataKey)) {										// but builder can't be nulled, NOTE that builder null triggers disabled buttons below
						updateData(dataKey, null);
					}
				}
			});
		}
		return lambdas;
	}

	/**
	 * Unlike builder choices, an option that is not selected always has its key set to null, so
	 * every option key is written on each call.
	 */
	protected void informBuildOptions(ArrayList<Pair<Button,IBuildOption>> optionPairs, Sample s, String builderName, String os) {
		for (Pair pair : optionPairs) {
			Button checkbox = (Button)pair.getLeft();
			IBuildOption buildOption = (IBuildOption)pair.getRight();

			// enable or disable from the choice hook
			boolean	enableIt = buildOption.getEnabledForBuilder(os, s, builderName);
			checkbox.setEnabled(enableIt);

			// default state of this option from the buildOption hook
			boolean state = buildOption.getStateForBuilder(os, s, builderName);
			checkbox.setSelection(state);

			// set or clear the corresponding config option
			if (state) {											// set the default builder config options
				updateData(buildOption.getConfigKey(), buildOption.getConfigValue());
			} else {
				updateData(buildOption.getConfigKey(), null);
			}
		}
	}

	@Override
	public boolean canFinish() {
		// Finishing needs only a builder value and a sample; the project name and location are not
		// checked here.
		boolean builderSet = myData.get(IBuilderChoice.BUILDER_KEY) != null;
		boolean sampleSet = myData.get("sample") != null;

		if (builderSet && sampleSet) {
			return true;
		}
		return false;
	}

	/**
	 * Stores a new working copy under "platformConfiguration"; createControl2 calls this, so each
	 * control creation replaces any earlier copy.
	 */
	private void initPlatformConfiguration() {
		IPlatformConfigurationWorkingCopy platformConfiguration = new PlatformConfigurationWorkingCopy();
		updateData("platformConfiguration", platformConfiguration);
	}

	@Override
	protected void updateData(String key, Object value) {
		super.updateData(key, value);

		// tell my wizard to update itself based on configurations changes, such as adding or removing pages
		AbstractNewSampleWizard parentWiz = (AbstractNewSampleWizard) getWizard();
		// Every data change, including clearing a key to null, triggers a pane recompute. The cast
		// means this page expects to sit inside an AbstractNewSampleWizard.
		notifyMorePanes(parentWiz, myData);
	}

	private void notifyMorePanes(AbstractNewSampleWizard parentWiz,
			Map<String, Object> configOptions)
	{
		Object builder = configOptions.get(IBuilderChoice.BUILDER_KEY);
		Object sample = configOptions.get("sample");

		if (builder == null || sample == null) {	// only when builder and sample are chosen
			return;
		}

		// get all page wanters
		ArrayList<IWantMorePanes> wantMorePanes = enumeratePaneWanters();

		// start with this page
		ArrayList<WizardPage> pagesToShow = new ArrayList<WizardPage>();
		// This page always comes first. Extra pages follow in the ascending getOrder order from
		// enumeratePaneWanters, with each wanter's pages kept together.
		pagesToShow.add(this);
		for (IWantMorePanes wantMore : wantMorePanes) {
			// ask each wanter if it wants to inject more panes
			ArrayList<WizardPage> pages = wantMore.wantMorePanes(configOptions);
			pagesToShow.addAll(pages);
		}

		// inform the wizard, it will decide how to display the pages
		parentWiz.resetPages(pagesToShow);
		// Refreshes the container's buttons after the page list changes.
		parentWiz.getContainer().updateButtons();
	}

	public static ArrayList<IWantMorePanes> enumeratePaneWanters() {
		ArrayList<IWantMorePanes> paneWanters = new ArrayList<IWantMorePanes>();
		Set<Object> objects = ExtensionRegistry.getExtensionsOf(WANTMOREPANES_EXTENSION_ID);
		for (Object object : objects) {
			// Registry entries of other types are skipped.
			if (object instanceof IWantMorePanes) {
				IWantMorePanes wanter = (IWantMorePanes)object;
				paneWanters.add(wanter);
			}
		}
		// Sorted ascending by getOrder; List.sort is stable, so equal orders keep the registry's
		// iteration order.
		paneWanters.sort(Comparator.comparing(b -> b.getOrder()));
		return paneWanters;
	}

}
