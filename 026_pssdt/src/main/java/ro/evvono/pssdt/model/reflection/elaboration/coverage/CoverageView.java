/*
 * Shows a project's coverage instances in a virtual, checkable tree that has a painted fill bar on
 * each row, and rebuilds the tree in the background. update shows an "Updating..." row and
 * reschedules an UpdateJob that has this view as its IUpdateJobImpl. updateNonGuiPart asks the
 * contributor for elements that match the default text filter and totals the cover group and item
 * counts into fields. updateGuiPart reads those fields to fill the tree or show a one-row message,
 * and writes the counts into the info label. Each row's check box mirrors its element's enableFill
 * flag, in both directions.
 */
package ro.evvono.pssdt.model.reflection.elaboration.coverage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageModel;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Implements the abstract hooks of CoverageViewCommon for the tree identified as "default-tree"
 * and the filter identified as "default-filter", and serves as the job's worker for both the
 * non-GUI and GUI phases.
 */
public class CoverageView extends CoverageViewCommon implements IUpdateJobImpl {
	/**
	 * The UpdateJob created for updating this view
	 */
	private final UpdateJob fUpdateJob;

	static final Color COLOR_ERRORS = new Color(Display.getDefault(), new RGB(0x9F, 0x3F, 0x3F));
	static final Color COLOR_FAILURES = new Color(Display.getDefault(), new RGB(0x36, 0x6C, 0x9A));
	/**
	 * COLOR_PASSED and COLOR_WAITING fill the covered and uncovered parts of the bar painted into
	 * column 3.
	 */
	static final Color COLOR_PASSED = new Color(Display.getDefault(), new RGB(0x5F, 0xBF, 0x5F));
	static final Color COLOR_WAITING = new Color(Display.getDefault(), new RGB(0xEE, 0xEE, 0xEE));

	private Label fInfo;
	private Tree fTree;
	private TreeViewContentProvider lazyContentProvider;
	private SortByTypeAction fSortByTypeAction;
	private AbstractFilteredView.CollapseAllAction fCollapseAllAction;
	private AbstractFilteredView.ExpandAllAction fExpandAllAction;
	/**
	 * The four counters are reset at the start of each non-GUI run and filled from that run's
	 * input. Each is shown as "n" when all are shown, or as "shown/total" otherwise.
	 */
	private int fNrTotalCoverGroups;
	private int fNrNotFilteredCoverGroups;
	private int fNrTotalCoverItems;
	private int fNrNotFilteredCoverItems;
	/**
	 * Elements from the last non-GUI run; while this is still null, updateGuiPart returns without
	 * touching the tree.
	 */
	private List<IDVTElementWrapper> fElements;
	private CoverageViewContributor coverageViewContributor = new CoverageViewContributor();
	private Label fContentFiltersLabel;
	/**
	 * True when the contributor reported elements hidden by GUI content filters. It picks the
	 * filter icon, enables the filter label, and selects the "all filtered" message; update resets
	 * it to false.
	 */
	private boolean fHasGUIFilteredElements;

	private Image fContentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);
	private Image fContentFiltersDisabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);

	public CoverageView() {
		super();
		fUpdateJob = new UpdateJob("Update Scenario Coverage View", this);
	}

	@Override
	public void createPartControl(final Composite parent) {
		super.createPartControl(parent);
		// Set after super.createPartControl, which already ran customCreatePartControl, so only
		// inputs set later use this expand level.
		fExpandLevel = -2;
	}

	@Override
	public void customCreatePartControl(final Composite parent) {
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gridData);

		final GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		final Composite labelComposite = new Composite(parent, SWT.NONE);
		final GridLayout labelLayout = new GridLayout(2, false);
		labelComposite.setLayout(labelLayout);
		labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		fContentFiltersLabel = new Label(labelComposite, SWT.NONE);
		// From Eclipse 4.19 on, the icon follows the filter flag; on earlier versions the enabled
		// icon stays and only setEnabled greys it.
		if (EclipseUtils.isAtLeastEclipse419()) {
			fContentFiltersLabel.setImage(fHasGUIFilteredElements ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
		} else {
			fContentFiltersLabel.setImage(fContentFiltersEnabledIcon);
		}
		fContentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fContentFiltersLabel.setToolTipText("Content Filters matched!");
		fContentFiltersLabel.setEnabled(fHasGUIFilteredElements);

		fInfo = new Label(labelComposite, SWT.LEFT);
		fInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The identifiers "default-filter" and "default-tree" are the keys that getStringMatcher,
		// getSearchSegments and getSelectedWrapper look up later.
		createTextFilter("default-filter", parent, "default-tree", false);
		setTextFilterMessage("default-filter", "Filter by: hierarchical name");

		final Composite composite = new Composite(parent, SWT.NONE);
		final GridData compositeGridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(compositeGridData);
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));

		createToolbar(parent);

		// SWT.VIRTUAL lets the content provider create items on demand; SWT.CHECK puts the Fill
		// check box in column index 0.
		fTree = new Tree(composite, SWT.VIRTUAL | SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		fTree.setHeaderVisible(true);

		TreeColumn fill = new TreeColumn(fTree, SWT.LEFT);
		fill.setText("Fill");
		fill.setWidth(35);

		TreeColumn covergroups = new TreeColumn(fTree, SWT.LEFT);
		covergroups.setText("Coverpoint");
		covergroups.setWidth(300);

		TreeColumn percentage = new TreeColumn(fTree, SWT.LEFT);
		percentage.setText("Coverage");
		percentage.setWidth(150);

		TreeColumn coverage = new TreeColumn(fTree, SWT.LEFT);
		// Column 3 has no title; the PaintItem listener draws the coverage bar there, 200 pixels
		// wide to match graphSize.
		coverage.setWidth(200);

		TreeColumn comments = new TreeColumn(fTree, SWT.LEFT);
		comments.setText("Comment");
		comments.setWidth(300);

		lazyContentProvider = new TreeViewContentProvider(fTree, coverageViewContributor.getLabelProvider(null));

		Menu coverageMenu = new Menu(fTree);
		fTree.setMenu(coverageMenu);

		// Display order becomes Coverpoint, Coverage, bar, Fill, Comment, while listeners still
		// see creation indices, so event.index 0 is Fill and 3 is the bar.
		fTree.setColumnOrder(new int[] { 1, 2, 3, 0, 4 });

		fTree.addKeyListener(getKeyListener("default-filter", "default-tree"));
		fTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				gotoSelectedElement("default-tree");
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}
		});

		installContextMenuAndSelectionListener(fTree);

		fTree.addListener(SWT.Selection, event -> {
			// A root's toggle is copied to its children's check boxes and to its own fill flag. A
			// child's toggle updates its own flag, then the parent's check box is reset from the
			// parent's isEnableFill.
			if (event.detail == SWT.CHECK) {
				TreeItem treeItem = (TreeItem) event.item;
				TreeItem parentItem = treeItem.getParentItem();
				if (parentItem == null) {
					// A collapsed root's children get no check box change here; the column 0 paint
					// handler syncs them from the model once they are shown.
					TreeItem[] items = !treeItem.getExpanded() ? new TreeItem[0] : treeItem.getItems();
					boolean isChecked = treeItem.getChecked();
					for (TreeItem childItem : items) {
						childItem.setChecked(isChecked);
					}
					unwrapCoverageInstanceElement(treeItem).enableFill(isChecked);
					return;
				}

				unwrapCoverageInstanceElement(treeItem).enableFill(treeItem.getChecked());
				// The parent's state is read back from the model after the child changes, so the
				// model decides the parent's checked state.
				boolean isParentChecked = unwrapCoverageInstanceElement(parentItem).isEnableFill();
				parentItem.setChecked(isParentChecked);
			}
		});

		fTree.addListener(SWT.PaintItem, event -> {

			if (event.index == 3 && event.item.getData() instanceof DVTTreeElementWrapper) {
				// The percent is truncated to int and multiplied before dividing. For example,
				// 37.9 becomes 37, which gives 200*37/100 = 74 pixels covered and 126 waiting.
				int percent = (int) unwrapCoverageInstanceElement(event.item).coverInfo().getPercent();
				final int graphSize = 200;
				int passedWidth = graphSize * percent / 100;
				int waitingWidth = graphSize - passedWidth;

				GC gc = event.gc;
				gc.setBackground(COLOR_PASSED);
				gc.fillRectangle(event.x, event.y, passedWidth, event.height);
				gc.setBackground(COLOR_WAITING);
				gc.fillRectangle(event.x + passedWidth, event.y, waitingWidth, event.height);
				Rectangle rect = new Rectangle(event.x, event.y, graphSize, event.height);
				gc.drawRectangle(rect);
			}

			// Each paint of column 0 resets the check box from the model, which keeps virtual
			// items that appear after a root toggle consistent with their flags.
			if (event.index == 0 && event.item.getData() instanceof DVTTreeElementWrapper) {
				boolean isEnableFill = unwrapCoverageInstanceElement(event.item).isEnableFill();
				((TreeItem) event.item).setChecked(isEnableFill);
			}
		});
	}

	/**
	 * Expects the item's data to be a DVTTreeElementWrapper whose element is an
	 * ICoverageInstanceElement; otherwise the casts throw ClassCastException.
	 */
	private CoverageModel.ICoverageInstanceElement unwrapCoverageInstanceElement(Widget treeItem) {
		return (CoverageModel.ICoverageInstanceElement) ((DVTTreeElementWrapper) treeItem.getData()).getRfElement();
	}

	private void createToolbar(final Composite parent) {
		// Toolbar order is Category Sort, a separator, Expand All, then Collapse All.
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager tbm = actionBars.getToolBarManager();

		fCollapseAllAction = new AbstractFilteredView.CollapseAllAction(this);
		fExpandAllAction = new AbstractFilteredView.ExpandAllAction(this);

		fSortByTypeAction = new SortByTypeAction();

		tbm.add(fSortByTypeAction);
		tbm.add(new Separator());
		tbm.add(fExpandAllAction);
		tbm.add(fCollapseAllAction);
	}

	/**
	 * A checkbox action that stores its state as the sort-by-type preference; updateNonGuiPart
	 * reads that preference into the input configurator, and run then rebuilds the tree.
	 */
	class SortByTypeAction extends Action {
		public SortByTypeAction() {
			super("Category Sort", IAction.AS_CHECK_BOX);

			setDescription("Sort by Category");
			setToolTipText("Sort Elements by Category");
			setImageDescriptor(DVTImages.CATEGORY_SORT);
			setChecked(PrefConst.getCoverageViewSortByType());
		}

		@Override
		public void run() {
			PrefConst.setCoverageViewSortByType(isChecked());
			update(null);
		}
	}

	@Override
	public void update(final BuildEvents updateEvent) {
		try {
			// fTree is null before the part control is created and after dispose, so calls in
			// those periods do nothing.
			if (fTree == null) {
				return;
			}

			IProject project = getProject();
			// A missing, closed or non-DVT project makes clean show its message instead of
			// starting a job.
			if (project == null || (project != null && !project.isAccessible()) || !DVTNature.hasNature(project, DVTNature.dvtNatureId)) {
				clean();
				return;
			}

			// If the feature check fails, the method returns and the current tree contents stay as
			// they are.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F636F7265")) {
				return;
			}

			// The "Updating..." row is shown at once, and the filter flag is cleared so that the
			// next non-GUI run recomputes it.
			lazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(UPDATE_JOB_MESSAGE_INPUT), fExpandLevel);
			fHasGUIFilteredElements = false;

			// Cancelling before scheduling means repeated calls, such as one per keystroke in the
			// filter, restart one run rather than queueing several.
			fUpdateJob.cancel();
			fUpdateJob.schedule();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void updateNonGuiPart(final UpdateJob updateJob) {
		try {
			// The counters start at zero on each run, so the += steps below hold only this run's
			// input. A run cancelled here leaves an empty element list with zero counts.
			resetElementCount();
			fElements = new ArrayList<IDVTElementWrapper>();
			boolean firstElemSelected = false;

			if (ViewsUtils.isCanceled(updateJob)) {
				return;
			}

			IProject project = getProject();
			// The configurator carries the filter's segment matchers and strictness flags, whether
			// the project has several natures, the sort preference, and the job.
			CoverageViewInput input = coverageViewContributor.getInput(
					new CoverageViewInputConfigurator(project, getSearchSegments("default-filter"), getSearchStrictness("default-filter"), ViewsUtils.hasMultipleNatures(project),
							PrefConst.getCoverageViewSortByType(), updateJob));

			List<IDVTElementWrapper> origElems = input.getElements();
			if (!firstElemSelected && !origElems.isEmpty()) {
				// Selection of the first element uses the light matcher, which keeps only the
				// pattern's last path segment.
				firstElemSelected = ViewsUtils.selectFirstElement(coverageViewContributor, getLightStringMatcher(), origElems);
			}
			fElements.addAll(origElems);

			fNrTotalCoverGroups += input.getTotalCoverGroups();
			fNrNotFilteredCoverGroups += input.getNotFilteredCoverGroups();
			fNrTotalCoverItems += input.getTotalCoverItems();
			fNrNotFilteredCoverItems += input.getNotFilteredCoverItems();
			fHasGUIFilteredElements = fHasGUIFilteredElements || input.hasGUIFilteredElements();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void updateGuiPart(final UpdateJob updateJob) {
		try {
			IProject project = getProject();
			if (lazyContentProvider == null || fElements == null || fInfo == null || project == null) {
				return;
			}

			StringMatcher sm = getStringMatcher("default-filter");

			if (fElements.isEmpty()) {
				// With no filter text, the message is the "all filtered" one if GUI filters hid
				// elements, and "no data" otherwise; with filter text, "no matches found" is shown
				// instead.
				if (sm == null || sm.getPattern().isEmpty()) {
					if (fHasGUIFilteredElements) {
						lazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(GUI_FILTERED_EMPTY_CONTENT), fExpandLevel);
					} else {
						lazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), fExpandLevel);
					}
				} else {
					// no matches found for this filter text
					lazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_MATCHES_FOUND), fExpandLevel);
				}
			} else {
				lazyContentProvider.setInput(fElements, fExpandLevel);
			}

			StringBuilder infoText = new StringBuilder();
			// For project p with 3 of 5 groups and all 12 items shown, the text is "[p][3/5", the
			// group label, "][12", the item label, then "]". The labels come from formatCountLabel
			// applied to the totals.
			infoText.append("[").append(project.getName()).append("][");
			if (fNrTotalCoverGroups == fNrNotFilteredCoverGroups) {
				infoText.append(fNrTotalCoverGroups);
			} else {
				infoText.append(fNrNotFilteredCoverGroups).append("/").append(fNrTotalCoverGroups);
			}
			infoText.append(ViewsUtilsCommon.formatCountLabel("cover group", fNrTotalCoverGroups, " ", "")).append("][");
			if (fNrTotalCoverItems == fNrNotFilteredCoverItems) {
				infoText.append(fNrTotalCoverItems);
			} else {
				infoText.append(fNrNotFilteredCoverItems).append("/").append(fNrTotalCoverItems);
			}
			infoText.append(ViewsUtilsCommon.formatCountLabel("cover item", fNrTotalCoverItems, " ", "")).append("]");
			fInfo.setText(infoText.toString());

			ProjectColorUtils.setFgBg(this, project.getName());

			if (EclipseUtils.isAtLeastEclipse419()) {
				fContentFiltersLabel.setImage(fHasGUIFilteredElements ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
			}
			fContentFiltersLabel.setEnabled(fHasGUIFilteredElements);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns null when no default filter exists. For the pattern "top/env//", removing "//" gives
	 * "top/env", and the last segment "env" becomes "*env"; a pattern with no slash, such as "cg",
	 * is used as it is.
	 */
	private StringMatcher getLightStringMatcher() {
		StringMatcher currentStringMatcher = getStringMatcher("default-filter");
		if (currentStringMatcher == null) {
			return null;
		}

		String currentPattern = currentStringMatcher.getPattern().replace("//", "");

		if (!currentPattern.contains("/")) {
			return new StringMatcher(currentPattern, true, false);
		}

		String[] parts = currentPattern.split("/");
		// String.split drops trailing empty strings, so "top/" yields ["top"] and the last segment
		// is "top".
		String newPattern = parts[parts.length - 1];

		if (!newPattern.startsWith("*")) {
			newPattern = "*" + newPattern;
		}

		return new StringMatcher(newPattern, true, false);
	}

	@Override
	public void dispose() {
		// Only widgets not yet disposed are disposed. The fields are then nulled so that update
		// and updateGuiPart return early afterwards.
		if (fTree != null && !fTree.isDisposed()) {
			fTree.dispose();
		}
		if (fInfo != null && !fInfo.isDisposed()) {
			fInfo.dispose();
		}
		if (fContentFiltersLabel != null && !fContentFiltersLabel.isDisposed()) {
			fContentFiltersLabel.dispose();
		}

		fTree = null;
		fInfo = null;
		lazyContentProvider = null;
		fContentFiltersLabel = null;

		super.dispose();
	}

	@Override
	public void setFocus() {
		// Needs the part control to exist, since fTree is null before creation and after dispose.
		fTree.setFocus();
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
	}

	@Override
	public void gotoSelectedElement(final String treeId) {
		IDVTElementWrapper wrapper = getSelectedWrapper(treeId);
		if (wrapper == null) {
			return;
		}
		if (!(wrapper instanceof DVTTreeElementWrapper)) {
			return;
		}
		CoverageModel.ICoverageInstanceElement element = (CoverageModel.ICoverageInstanceElement) ((DVTTreeElementWrapper) wrapper).getRfElement();
		if (element == null) {
			return;
		}
		IProject project = getProject();
		RfNamedElementActionHyperlink actionHyperlink = RfUtils.createOpenAction(element.getRfElement(), project, null, null);
		if (actionHyperlink == null) {
			return;
		}
		actionHyperlink.open();
	}

	@Override
	public void stringMatcherUpdated(final String textFilterId) {
		try {
			// Redraw is paused only while update swaps in the "Updating..." row; the job fills the
			// tree later. update catches its own exceptions, so redraw is always turned back on.
			fTree.setRedraw(false);
			update(null);
			fTree.setRedraw(true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public Tree getTree(final String treeId) {
		return fTree;
	}

	@Override
	public Object getTreeRootElement(final String treeId) {
		return fTree.getData();
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider() {
		return coverageViewContributor.getLabelProvider(null);
	}

	@Override
	public String prepareText(final String textFilterId, String text) {
		// Non-blank text gets "//" appended, so "env" becomes "env//" and "env//" stays as it is;
		// blank text is returned unchanged. getLightStringMatcher removes the "//" again.
		if (text.trim().length() != 0 && (!text.endsWith("//") || !text.endsWith("/"))) {
			text += "//";
		}
		return text;
	}

	@Override
	public void refreshSelection(IResource resource) {
	}

	private void resetElementCount() {
		fNrTotalCoverGroups = 0;
		fNrNotFilteredCoverGroups = 0;
		fNrTotalCoverItems = 0;
		fNrNotFilteredCoverItems = 0;
	}

	/** If no project or file is selected, all data should be erased. */
	@Override
	public void clean() {
		// Cancelling first stops a pending run from later overwriting the message rows set below.
		fUpdateJob.cancel();

		resetElementCount();

		IProject project = getProject();
		// For a usable DVT project, the info label shows "0 cover groups" because the counts were
		// just reset, and the tree shows the "no data" row.
		if (project != null && project.isAccessible() && DVTNature.hasNature(project, DVTNature.dvtNatureId)) {
			fInfo.setText("[" + project.getName() + "][" + fNrTotalCoverGroups + " cover groups]");
			ProjectColorUtils.setFgBg(this, project.getName());

			lazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), fExpandLevel);
			if (EclipseUtils.isAtLeastEclipse419()) {
				fContentFiltersLabel.setImage(fHasGUIFilteredElements ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
			}
			fContentFiltersLabel.setEnabled(fHasGUIFilteredElements);
		} else {
			fInfo.setText("[no DVT Project or file selected]");
			ProjectColorUtils.setFgBg(this, null);

			lazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(INPUT_SELECT_PROJECT_OR_FILE), fExpandLevel);
			// Without a project there is nothing to filter, so the filter label is greyed whatever
			// the flag says.
			fContentFiltersLabel.setEnabled(false);
		}
	}

	@Override
	public TreeViewContentProvider getExpandableContentProvider() {
		return lazyContentProvider;
	}

	@Override
	public Control getControlToColorBg() {
		return fInfo.getParent();
	}

	@Override
	public Control getControlToColorFg() {
		return fInfo;
	}
}
