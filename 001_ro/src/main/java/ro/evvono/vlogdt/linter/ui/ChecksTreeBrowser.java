/*
 * Builds and drives a two-pane SWT browser over a linter compliance report. The left pane is a
 * tree holding a summary entry, categories and their checks, with status, kind and label filters.
 * The right pane shows a stacked page chosen from the tree selection. The selection is kept in
 * fSelectedItem, and updateLeftPart dispatches on its type to fill the details header and raise
 * the summary table, category table, hit table, manual-check page or an empty page. Filter toggles
 * and the two combos write into filters and labelFilter, and updateTree then rebuilds each check's
 * visible-hit cache, refreshes every viewer and recomputes the score line, in that order. Context
 * menus start plain and AI autofixes, waivers and reapplies; after a waiver change the right pane,
 * report listeners, waiver listeners and editor markers are updated.
 */
package ro.evvono.vlogdt.linter.ui;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMComplianceChecksUtil;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.OVMReportInfoProvider;
import ro.evvono.vlogdt.linter.annotations.Annotation;
import ro.evvono.vlogdt.linter.annotations.AnnotationLocation;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAIAutofixManager;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManager;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.generate.AbstractGenerateHandler;
import ro.evvono.vlogdt.linter.generate.doc.AbstractGenerateRulePoolDocHandler;
import ro.evvono.vlogdt.linter.generate.doc.LinterDocGenerator;
import ro.evvono.vlogdt.linter.ruleset.ErrorCheck;
import ro.evvono.vlogdt.linter.ruleset.RulesetConfiguration;
import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;
import ro.evvono.vlogdt.linter.utils.HTMLUtils;
import ro.evvono.vlogdt.linter.waivers.IWaiver;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverStatus;
import ro.evvono.vlogdt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public class ChecksTreeBrowser implements IReportUpdateListener {

	/**
	 * MessageFormat pattern for one copied hit, filled in order with status, check name, line,
	 * file path and details. The line is an int, so MessageFormat prints it with locale digit
	 * grouping, e.g. 1234 becomes 1,234 under an English locale.
	 */
	private static final String FAILURE_FORMAT = "LINT {0} {1} at line {2} in file {3}: {4}";

	/**
	 * Point size of the bold font used both to draw tag and label widgets and to measure their
	 * longest text in processTags and processLabels. The truncation math only fits if both uses
	 * share this size.
	 */
	private static final int TAG_LABEL_FONT_SIZE = 10;

	/**
	 * Creates the named fonts used by the title, description, score and tag widgets; it is
	 * disposed in dispose().
	 */
	private FontFactory fFontFactory;
	private Composite fRightPartComposite;
	private Composite fLeftPartComposite;
	private TreeViewer fTree;
	private Button fMarkAsPassedButton;
	private Button fMarkAsFailedButton;
	private Combo fFiltersList;
	private Button fHidePassedButton;
	private Button fHideErrorButton;
	private Button fHideWarningButton;
	private Button fHideInfoButton;
	private Button fHideDisabledButton;
	private Button fHideAutomaticButton;
	private Button fHideManualButton;
	private Button fHideNonAutofixableButton;
	private Text fDetailsTitle;
	private Text fDetailsDescription;
	private Link fLinkDescription;
	private Composite fTagComposite;
	private Composite fTagAndLabelComposite;
	private Composite fLabelComposite;
	/**
	 * Left cell of the details group, holding the title, the status row and the description. On
	 * resize its GridData minimumWidth is raised to twice the combined tag and label widths, and
	 * truncateTagText subtracts that minimum when sizing tags.
	 */
	Composite fTitleAndDescription;
	/**
	 * Pixel width, in the bold label font, of the tag string with the most characters; set by
	 * processTags and used to split the free width between the tag and label columns.
	 */
	private int fMaxTagCompositeWitdh;
	/**
	 * Pixel width, in the bold label font, of the label value with the most characters; set by
	 * processLabels and used with the tag width for the column split.
	 */
	private int fMaxLabelCompositeWitdh;
	/**
	 * Resize listeners of the current tag widgets, kept so clearTagsAndLabels can detach them from
	 * the details group before the widgets are disposed.
	 */
	private List<ResizeListener> fTagResizeListenerList = new ArrayList<>();
	/**
	 * Resize listeners of the current label widgets, kept for the same removal as the tag list.
	 */
	private List<ResizeListener> fLabelResizeListenerList = new ArrayList<>();
	/**
	 * Row with the status icon and text. It starts excluded from layout and is shown only while a
	 * check is displayed.
	 */
	private Composite fCheckStatusDetailsContainer;
	private Label fCheckStatusIcon;
	private Label fCheckStatusText;
	/**
	 * Switches the right pane among the summary, categories, checks, manual-check and empty pages
	 * by setting topControl; the caller must re-layout for the change to show.
	 */
	private StackLayout fContentsStack;
	private Composite fSummaryComposite;
	private TableViewer fSummaryTable;
	private Text fSummaryTableDetails;
	private Composite fStatusComposite;
	private Label fChecksScoreValueLabel;
	private Label fPassedScoreValueLabel;
	private Label fFailuresScoreValueLabel;
	private Label fWarningsScoreValueLabel;
	private Label fInfosScoreValueLabel;
	private Label fDisabledScoreValueLabel;
	private Label fChecksHitsValueLabel;
	private Composite fCategoriesComposite;
	private TableViewer fCategoriesTable;
	private Text fCategoriesTableDetails;
	private Combo fLabelFiltersList;
	private Composite fChecksComposite;
	private TableViewer fChecksTable;
	private Composite fManualChecksComposite;
	/**
	 * Empty page raised for ErrorCheck items, so only the details header is shown for them.
	 */
	private Composite fNonExistentRuleComposite;

	/**
	 * First element of the tree selection: the summary String, an OVMComplianceCategory, a check,
	 * or null. The tree menu actions, the manual-check radios and updateLeftPart all read it.
	 */
	private Object fSelectedItem;
	private final IProject fProject;
	/**
	 * Source of the OVM project, categories, document manager and the reapply and update calls. It
	 * must be set before the left part is built, because the label combo is filled from its
	 * categories.
	 */
	private OVMComplianceReport fComplianceReport;
	private Color fBackgroundColor;
	private Color fInfoBackgroundColor;
	private Color fButtonBackgroundColor;
	private FiltersListSelectionListener fFiltersListSelectionListener;
	private FilterButtonSelectionListener fFilterButtonSelectionListener;

	/**
	 * Label a check must carry to stay visible. It is reset to null whenever the label combo is
	 * repopulated, and otherwise parsed from the chosen combo entry by loadLabelsFilters.
	 */
	public RuleLabel labelFilter;
	private SelectionListener fLabelFiltersListSelectionListener;
	/**
	 * Notified with true after a post-waiver is reapplied and with false after a pre-waiver is
	 * applied.
	 */
	private LinkedList<IWaiversChangeListener> fWaiversChangeListeners = new LinkedList<>();
	private MenuItem fAIAutocorrectCheckMenuItem;
	private MenuItem fTreeWaiveCheckMenuItem;
	private MenuItem fTreeReapplyCheckMenuItem;
	private MenuItem fTreeAutofixHitsCheckMenuItem;

	/**
	 * Per-status hide flags copied from the five status toggles, where true means the toggle is
	 * pressed. The map is passed to refreshCache and to isStatusAllowed.
	 */
	public EnumMap<CheckStatus, Boolean> filters = new EnumMap<CheckStatus, Boolean>(CheckStatus.class);

	/**
	 * Copies the five status toggles into filters. The automatic, manual and non-autofixable
	 * toggles are not copied; ComplianceCheckFilter reads them straight from the buttons. It needs
	 * the buttons to exist, so it runs at the end of createFilterBar and before every hit refresh.
	 */
	private void loadFilterPreferences() {
		// read the state of the hide filter buttons
		filters.put(CheckStatus.DISABLED, fHideDisabledButton.getSelection());
		filters.put(CheckStatus.PASSED, fHidePassedButton.getSelection());
		filters.put(CheckStatus.ERROR, fHideErrorButton.getSelection());
		filters.put(CheckStatus.WARNING, fHideWarningButton.getSelection());
		filters.put(CheckStatus.INFO, fHideInfoButton.getSelection());
	}

	/**
	 * Turns the chosen label combo entry into labelFilter through RuleLabel.valueOfString. Callers
	 * refresh the tree afterwards so the new label takes effect.
	 */
	private void loadLabelsFilters() {
		int index = fLabelFiltersList.getSelectionIndex();
		String selection = fLabelFiltersList.getItem(index);
		labelFilter = RuleLabel.valueOfString(selection);
	}

	public ChecksTreeBrowser(Composite parent, Object layoutData, IProject project,
			OVMComplianceReport complianceReport) {

		// The three colors are fetched once here and reused for every widget built below.
		fBackgroundColor = DVTColorUtil.INSTANCE.getColor(PrefConst.getBackgroundColor());
		fInfoBackgroundColor = JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.backgroundColor");
		fButtonBackgroundColor = DVTColorUtil.INSTANCE.getColor(PrefConst.getButtonBackgroundColor());
		// Project and report are stored before any widget is created, because createFilterBar
		// reads the report's categories and the tree menu actions read both.
		fProject = project;
		fComplianceReport = complianceReport;

		// A single FillLayout composite wraps the sash, so the optional layoutData applies to the
		// whole browser.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		if (layoutData != null) {
			composite.setLayoutData(layoutData);
		}
		DVTColorUtil.INSTANCE.setBackground(composite, fBackgroundColor, true);

		// Fonts are created from the parent's display; the factory must exist before
		// createLeftPart, which sets the title font.
		fFontFactory = new FontFactory(parent.getDisplay());

		SashForm sashForm = new SashForm(composite, SWT.HORIZONTAL);
		DVTColorUtil.INSTANCE.setBackground(sashForm, fBackgroundColor, true);

		createLeftPart(sashForm);
		createRightPart(sashForm);

		// Weights 3 and 7 give the tree pane 30% and the details pane 70% of the width.
		int[] componentWeight = new int[] { 3, 7 };
		sashForm.setWeights(componentWeight);
	}

	/**
	 * Stacks the title row, the filter bar and the tree in one column, with the tree taking all
	 * leftover height. The tree's menu items are kept in fields because
	 * ChecksTreeSelectionChangedListener enables and relabels them on each selection.
	 */
	private void createLeftPart(Composite parent) {
		fLeftPartComposite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		fLeftPartComposite.setLayout(gl);
		DVTColorUtil.INSTANCE.setBackground(fLeftPartComposite, fBackgroundColor, true);

		Composite titleComposite = new Composite(fLeftPartComposite, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		titleComposite.setLayout(new GridLayout(2, false));
		DVTColorUtil.INSTANCE.setBackground(titleComposite, fBackgroundColor, true);
		createTitle(titleComposite);

		Composite filterBarComposite = new Composite(fLeftPartComposite, SWT.NONE);
		filterBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		DVTColorUtil.INSTANCE.setBackground(filterBarComposite, fBackgroundColor, true);
		createFilterBar(filterBarComposite);

		fTree = new TreeViewer(fLeftPartComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		fTree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The content provider lists the summary entry and the categories with at least one
		// accepted check. ComplianceCheckFilter then hides individual checks according to the
		// toggles and the label.
		fTree.setContentProvider(new ChecksTreeContentProvider());
		fTree.setLabelProvider(new ChecksTreeLabelProvider());
		fTree.addSelectionChangedListener(new ChecksTreeSelectionChangedListener());
		fTree.addFilter(new ComplianceCheckFilter());
		DVTColorUtil.INSTANCE.setBackground(fTree.getControl(), fBackgroundColor, true);

		// create context menu
		Menu treeMenu = new Menu(fTree.getTree());
		// Fixes every failure of the selected check with the non-AI autofix manager. The selection
		// listener enables this item only for checks without a config error that support autofix
		// and have visible hits.
		fTreeAutofixHitsCheckMenuItem = new MenuItem(treeMenu, SWT.NONE);
		fTreeAutofixHitsCheckMenuItem.setText("Fix Failures for Check");
		fTreeAutofixHitsCheckMenuItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fSelectedItem instanceof OVMComplianceCheck) {
					VerissimoAutofixManager.getInstance().fixCheck((OVMComplianceCheck) fSelectedItem, false,
							getCurrentOVMProject());
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		// Created right after the plain fix item, so the AI fix item sits second in the tree menu.
		fAIAutocorrectCheckMenuItem = getAndAddAIAutofixForCheckMenuItems(treeMenu);
		fTreeWaiveCheckMenuItem = new MenuItem(treeMenu, SWT.NONE);
		fTreeWaiveCheckMenuItem.setText("Add Waiver for Check");
		fTreeWaiveCheckMenuItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Builds a check-wide post-waiver and lets the user edit it in the dialog. Nothing
				// happens if any waiver file is read-only.
				if (fSelectedItem instanceof OVMComplianceCheck) {
					OVMProject ovmProject = fComplianceReport.getOVMInfoProvider().getOVMProject();
					if (!WaiversManager.getInstance().checkReadOnlyWaiverFiles(ovmProject)) {
						return;
					}
					String checkName = ((OVMComplianceCheck) fSelectedItem).getName();
					PostWaiver waiver = WaiversUtils.INSTANCE.createCheckPostWaiver(checkName);
					WaiverDialog dialog = new WaiverDialog(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ovmProject);
					dialog.setInput(waiver);
					if (dialog.open() == Window.OK) {
						IWaiver waiverResult = dialog.getWaiver();
						// The waiver is added only when its target file passes validation. It is
						// then saved and the project's waiver set is reloaded from disk.
						if (WaiverFileValidator.INSTANCE.validate(fProject, waiverResult.getFilePath())) {
							ovmProject.getProjectWaivers().addWaiver(waiverResult);
							ovmProject.getProjectWaivers().saveModifiedFiles();
							ovmProject.getProjectWaivers().load();

							// A feature is checked out before reapplying. If the check-out fails,
							// the waiver stays saved but is not applied to the results. The
							// finally block releases the same feature id.
							if (!DVTSplashMLT.INSTANCE.checkOutFeatures(true, new String[] { "F73765F6C696E74" })) {
								return;
							}

							try {
								// Post-waivers are re-run over the existing results for the whole
								// project. Pre-waivers are applied to the selected check only. The
								// boolean tells listeners which kind changed.
								if (waiverResult instanceof PostWaiver) {
									WaiversManager.getInstance().reapplyWaivers((PostWaiver) waiverResult, ovmProject);
									notifyChangeListeners(true);
								} else if (waiverResult instanceof PreWaiver) {
									((OVMComplianceCheck) fSelectedItem).applyWaivers();
									notifyChangeListeners(false);
								}
								// The right pane is refreshed first, then the report listeners,
								// then the editor markers are rebuilt from the new waiver state.
								updateLeftPart();
								fComplianceReport.updateListeners();

								/*
								 * Update markers in the editor
								 */
								LintingProblemsManager.getInstance().updateMarkersAfterWaivers(fProject);
							} finally {
								DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
							}
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		fTreeReapplyCheckMenuItem = new MenuItem(treeMenu, SWT.NONE);
		fTreeReapplyCheckMenuItem.setText("Reapply Check");
		fTreeReapplyCheckMenuItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reapplies the selected check, or every check of the selected category. The
				// selection listener disables this item for the summary, manual checks,
				// ErrorChecks and disabled checks.
				if (fSelectedItem instanceof OVMComplianceCheck || fSelectedItem instanceof OVMComplianceCategory) {

					fComplianceReport.doReapply(false, fSelectedItem);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		fTree.getTree().setMenu(treeMenu);
	}

	/**
	 * Fills the two-column title row: a bold 18 pt title on the left, the doc button on the right,
	 * and a description spanning both columns below.
	 */
	private void createTitle(Composite parent) {
		Label titleLabel = new Label(parent, SWT.WRAP);
		titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		titleLabel.setFont(fFontFactory.createFont("title", 18, SWT.BOLD));
		titleLabel.setText(Messages.ChecksTreeBrowser_Page_Title);
		DVTColorUtil.INSTANCE.setBackground(titleLabel, fBackgroundColor, true);

		createGenerateRulesDocButton(parent);

		Label descriptionLabel = new Label(parent, SWT.WRAP);
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		descriptionLabel.setFont(fFontFactory.createFont("description", SWT.NONE));
		descriptionLabel.setText(Messages.ChecksTreeBrowser_Page_Description);
		DVTColorUtil.INSTANCE.setBackground(descriptionLabel, fBackgroundColor, true);
	}

	/**
	 * Adds the button that writes the ruleset HTML document into a chosen folder and then opens
	 * it.
	 */
	private void createGenerateRulesDocButton(Composite parent) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(Messages.ChecksTreeBrowser_Page_Generate_Rules_Doc_Button);
		button.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1));
		DVTColorUtil.INSTANCE.setBackground(button, fBackgroundColor, true);
		button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The target folder defaults to the configured HTML report location. It falls back
				// to the provider's output path when that location is null or empty.
				OVMProject ovmProject = new OVMReportInfoProvider(fProject).getOVMProject();
				String htmlReportLocation = ovmProject.getConfiguration().getHTMLReportLocation();
				if (htmlReportLocation == null || htmlReportLocation.equals("")) {
					htmlReportLocation = new OVMReportInfoProvider(fProject).getOutputPath();
				}

				final Shell currentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				final AbstractGenerateHandler.SavingDialog dialog = new AbstractGenerateHandler.SavingDialog(
						currentShell, "Generate Rules Doc", "Rules Doc Location:", "Choose generating location",
						"Generate", false, false);
				dialog.setLocation(htmlReportLocation);
				// Cancel aborts. Any other way of closing the dialog proceeds with the location it
				// holds.
				if (dialog.open() == Window.CANCEL) {
					return;
				}
				// Generation runs in a user-visible long-priority job, so the UI thread is not
				// blocked. The location is read inside run from the already closed dialog.
				Job job = new Job("Generating Rules Doc") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							final String location = dialog.getLocation();
							monitor.beginTask("Generating Rules Doc", 100);
							try {
								// A failed feature check-out ends the job as canceled. This path
								// passes false, where the waiver actions pass true.
								if (!DVTSplashMLT.INSTANCE.checkOutFeatures(false, new String[] { "F73765F6C696E74" })) {
									return Status.CANCEL_STATUS;
								}
								// The document is written under the location plus a slash, then
								// opened by its fixed file name in that same folder.
								LinterDocGenerator.generateRulesetDoc(getCurrentOVMProject(), location + "/", null);
								AbstractGenerateRulePoolDocHandler
										.openDoc(location + "/" + "Verissimo_Linter_Ruleset_Doc.html");
							} catch (IOException | TemplateException e) {
								DVTLogger.INSTANCE.logError(e);
							}
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}
							return Status.OK_STATUS;
						} finally {
							// monitor.done and the feature release run on every exit path,
							// including the early cancel return.
							monitor.done();
							DVTSplashMLT.INSTANCE.releaseFeature(false, "F73765F6C696E74");
						}
					}
				};
				job.setUser(true);
				job.setPriority(Job.LONG);
				job.schedule();
			}
		});
	}

	/**
	 * Lays out, in a two-column grid, the label combo, the preset combo (both spanning two
	 * columns), a caption, and the row of eight toggle buttons.
	 */
	private void createFilterBar(Composite parent) {
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		parent.setLayout(gl);

		// Read-only combo listing "show all" first and then every label found in the categories.
		fLabelFiltersList = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		fLabelFiltersList.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fLabelFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Label_Show_All);
		fLabelFiltersListSelectionListener = new LabelFiltersListSelectionListener();
		fLabelFiltersList.addSelectionListener(fLabelFiltersListSelectionListener);
		DVTColorUtil.INSTANCE.setBackground(fLabelFiltersList, fBackgroundColor, true);
		// Runs along with LabelFiltersListSelectionListener, which also reloads the label filter
		// and refreshes. This listener also shows entry 0 in grey italic as a prompt and every
		// other entry in the default font with the parent's foreground.
		fLabelFiltersList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				loadLabelsFilters();
				updateTree(true);
				if (fLabelFiltersList.getSelectionIndex() == 0) {
					fLabelFiltersList.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
					DVTColorUtil.INSTANCE.setForeground(fLabelFiltersList, DVTColorUtil.INSTANCE.getColor(130, 130, 130));
				} else {
					fLabelFiltersList.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));
					DVTColorUtil.INSTANCE.setForeground(fLabelFiltersList, DVTColorUtil.INSTANCE.getForeground(parent));
				}
			}
		});

		// Fills the label combo from the report's current categories before the preset combo is
		// created.
		updateLabelFiltersList(fComplianceReport.getOVMInfoProvider().getCategories());

		fFiltersList = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		fFiltersList.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Entry 0 is a prompt. Choosing it matches none of the preset branches, so every toggle
		// ends up released, the same as the show-all-and-disabled preset.
		fFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Label);
		fFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Show_All);
		fFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Show_All_And_Disabled);
		fFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Show_Only_Errors);
		fFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Show_Only_Disabled);
		fFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Hide_Automatic);
		fFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Hide_Manual);
		fFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Hide_NonAutofixable);
		fFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Hide_Passed);
		fFiltersListSelectionListener = new FiltersListSelectionListener();
		fFiltersList.addSelectionListener(fFiltersListSelectionListener);
		DVTColorUtil.INSTANCE.setBackground(fFiltersList, fBackgroundColor, true);
		fFiltersList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fFiltersList.getSelectionIndex() == 0) {
					fFiltersList.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
					DVTColorUtil.INSTANCE.setForeground(fFiltersList, DVTColorUtil.INSTANCE.getColor(130, 130, 130));
				} else {
					fFiltersList.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));
					DVTColorUtil.INSTANCE.setForeground(fFiltersList, DVTColorUtil.INSTANCE.getForeground(parent));
				}
			}
		});

		// Starts the preset combo on its prompt entry.
		resetFiltersList();

		Label buttonsText = new Label(parent, SWT.CENTER | SWT.WRAP);
		buttonsText.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		buttonsText.setText(Messages.ChecksTreeBrowser_Filter_Hide_Label);
		DVTColorUtil.INSTANCE.setBackground(buttonsText, fBackgroundColor, true);

		// A filled, margin-free horizontal row, so the eight toggles line up right beside the
		// caption.
		RowLayout rl = new RowLayout();
		rl.fill = true;
		rl.type = SWT.HORIZONTAL;
		rl.marginBottom = 0;
		rl.marginLeft = 0;
		rl.marginRight = 0;
		rl.marginTop = 0;

		Composite buttonsComposite = new Composite(parent, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		buttonsComposite.setLayout(rl);
		DVTColorUtil.INSTANCE.setBackground(buttonsComposite, fBackgroundColor, true);
		fFilterButtonSelectionListener = new FilterButtonSelectionListener();
		// Passed and Disabled start pressed, so a fresh browser hides passed and disabled checks.
		// A pressed toggle gets the button background color. Each button's data string becomes
		// part of its tooltip.
		fHidePassedButton = new Button(buttonsComposite, SWT.TOGGLE);
		fHidePassedButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_STATUS_PASSED));
		fHidePassedButton.setData("Passed");
		fHidePassedButton.addSelectionListener(fFilterButtonSelectionListener);
		DVTColorUtil.INSTANCE.setBackground(fHidePassedButton, fButtonBackgroundColor, true);
		fHidePassedButton.setSelection(true);

		fHideErrorButton = new Button(buttonsComposite, SWT.TOGGLE);
		fHideErrorButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_STATUS_ERROR));
		fHideErrorButton.setData("Errors");
		fHideErrorButton.addSelectionListener(fFilterButtonSelectionListener);
		DVTColorUtil.INSTANCE.setBackground(fHideErrorButton, fBackgroundColor, true);

		fHideWarningButton = new Button(buttonsComposite, SWT.TOGGLE);
		fHideWarningButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_STATUS_WARNING));
		fHideWarningButton.setData("Warnings");
		fHideWarningButton.addSelectionListener(fFilterButtonSelectionListener);
		DVTColorUtil.INSTANCE.setBackground(fHideWarningButton, fBackgroundColor, true);

		fHideInfoButton = new Button(buttonsComposite, SWT.TOGGLE);
		fHideInfoButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_STATUS_INFO));
		fHideInfoButton.setData("Info");
		fHideInfoButton.addSelectionListener(fFilterButtonSelectionListener);
		DVTColorUtil.INSTANCE.setBackground(fHideInfoButton, fBackgroundColor, true);

		fHideDisabledButton = new Button(buttonsComposite, SWT.TOGGLE);
		fHideDisabledButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_STATUS_DISABLED));
		fHideDisabledButton.setData("Disabled");
		fHideDisabledButton.addSelectionListener(fFilterButtonSelectionListener);
		DVTColorUtil.INSTANCE.setBackground(fHideDisabledButton, fButtonBackgroundColor, true);
		fHideDisabledButton.setSelection(true);

		fHideAutomaticButton = new Button(buttonsComposite, SWT.TOGGLE);
		fHideAutomaticButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_AUTOMATIC));
		fHideAutomaticButton.setData("Automatic");
		fHideAutomaticButton.addSelectionListener(fFilterButtonSelectionListener);
		DVTColorUtil.INSTANCE.setBackground(fHideAutomaticButton, fBackgroundColor, true);

		fHideManualButton = new Button(buttonsComposite, SWT.TOGGLE);
		fHideManualButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_MANUAL));
		fHideManualButton.setData("Manual");
		fHideManualButton.addSelectionListener(fFilterButtonSelectionListener);
		DVTColorUtil.INSTANCE.setBackground(fHideManualButton, fBackgroundColor, true);

		fHideNonAutofixableButton = new Button(buttonsComposite, SWT.TOGGLE);
		fHideNonAutofixableButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_AUTOFIX));
		fHideNonAutofixableButton.setData("Non-Autofixable");
		fHideNonAutofixableButton.addSelectionListener(fFilterButtonSelectionListener);
		DVTColorUtil.INSTANCE.setBackground(fHideNonAutofixableButton, fBackgroundColor, true);

		// Tooltips and the filters map are set only after all eight toggles exist, because both
		// read every button.
		updateAllFilterButtonsTooltTips();
		loadFilterPreferences();
	}

	/**
	 * Rebuilds the label combo from the labels of the given categories, with the show-all entry
	 * first. It clears labelFilter, so no label from earlier input stays active.
	 */
	private void updateLabelFiltersList(ArrayList<OVMComplianceCategory> input) {
		Set<RuleLabel> labels = RuleLabel.getLabelsFromCategories(input);
		List<String> values = RuleLabel.getValues(labels);
		labelFilter = null;

		fLabelFiltersList.removeAll();
		fLabelFiltersList.add(Messages.ChecksTreeBrowser_Predefined_Filter_Label_Show_All);
		for (String value : values) {
			fLabelFiltersList.add(value);
		}

		resetLabelFiltersList();
	}

	/**
	 * Moves the label combo back to its first entry with prompt styling. The reload listener is
	 * detached around the select call and reattached after it.
	 */
	private void resetLabelFiltersList() {
		fLabelFiltersList.removeSelectionListener(fLabelFiltersListSelectionListener);
		fLabelFiltersList.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
		DVTColorUtil.INSTANCE.setForeground(fLabelFiltersList, DVTColorUtil.INSTANCE.getColor(130, 130, 130));
		fLabelFiltersList.select(0);
		fLabelFiltersList.addSelectionListener(fLabelFiltersListSelectionListener);
	}

	/**
	 * Moves the preset combo back to its prompt entry with grey italic styling. The preset
	 * listener is detached around the select call and reattached after it.
	 */
	private void resetFiltersList() {
		fFiltersList.removeSelectionListener(fFiltersListSelectionListener);
		fFiltersList.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
		DVTColorUtil.INSTANCE.setForeground(fFiltersList, DVTColorUtil.INSTANCE.getColor(130, 130, 130));
		fFiltersList.select(0);
		fFiltersList.addSelectionListener(fFiltersListSelectionListener);
	}

	/**
	 * The top group holds the details header and does not grow vertically. The contents composite
	 * below takes the remaining space and hosts the stacked pages.
	 */
	private void createRightPart(Composite parent) {
		fRightPartComposite = new Composite(parent, SWT.NONE);
		fRightPartComposite.setLayout(new GridLayout(1, false));
		DVTColorUtil.INSTANCE.setBackground(fRightPartComposite, fBackgroundColor, true);

		Group detailsComposite = new Group(fRightPartComposite, SWT.NONE);
		detailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		DVTColorUtil.INSTANCE.setBackground(detailsComposite, fBackgroundColor, true);
		createDetails(detailsComposite);

		Composite contentsComposite = new Composite(fRightPartComposite, SWT.NONE);
		contentsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		DVTColorUtil.INSTANCE.setBackground(contentsComposite, fBackgroundColor, true);
		createContents(contentsComposite);
	}

	/**
	 * Uses two columns: title, status row and description on the left, and the tag and label
	 * columns side by side on the right.
	 */
	private void createDetails(Group parent) {
		parent.setLayout(new GridLayout(2, false));

		fTitleAndDescription = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		fTitleAndDescription.setLayoutData(layoutData);
		fTitleAndDescription.setLayout(new GridLayout(1, false));
		fDetailsTitle = new Text(fTitleAndDescription, SWT.WRAP | SWT.READ_ONLY);
		fDetailsTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fDetailsTitle.setFont(fFontFactory.createFont("title", 14, SWT.BOLD));
		DVTColorUtil.INSTANCE.setBackground(fDetailsTitle, fBackgroundColor, true);

		// On each resize the left cell's minimum width becomes twice the summed tag and label
		// widths; e.g. tags of 120 px and labels of 80 px give 400 px.
		parent.addListener(SWT.Resize, event -> {
			((GridData) fTitleAndDescription.getLayoutData()).minimumWidth = (fMaxTagCompositeWitdh
					+ fMaxLabelCompositeWitdh) * 2;
		});

		fTagAndLabelComposite = new Composite(parent, SWT.NONE);
		// Not grabbing extra space keeps the tag and label columns at their text width, so the
		// title cell gets the rest.
		fTagAndLabelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fTagAndLabelComposite.setLayout(new GridLayout(2, false));

		fTagComposite = new Composite(fTagAndLabelComposite, SWT.NONE);
		fTagComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fTagComposite.setLayout(new GridLayout(1, false));

		fLabelComposite = new Composite(fTagAndLabelComposite, SWT.NONE);
		fLabelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fLabelComposite.setLayout(new GridLayout(1, false));

		fCheckStatusDetailsContainer = new Composite(fTitleAndDescription, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		// Excluded from layout until updateCheckStatusAndPropertiesControls shows it for a check.
		gd.exclude = true;
		fCheckStatusDetailsContainer.setLayoutData(gd);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		fCheckStatusDetailsContainer.setLayout(gl);
		DVTColorUtil.INSTANCE.setBackground(fCheckStatusDetailsContainer, fBackgroundColor, true);
		fCheckStatusIcon = new Label(fCheckStatusDetailsContainer, SWT.NONE);
		fCheckStatusIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		DVTColorUtil.INSTANCE.setBackground(fCheckStatusIcon, fBackgroundColor, true);
		fCheckStatusText = new Label(fCheckStatusDetailsContainer, SWT.LEFT | SWT.WRAP);
		fCheckStatusText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		DVTColorUtil.INSTANCE.setBackground(fCheckStatusText, fBackgroundColor, true);

		fDetailsDescription = new Text(fTitleAndDescription, SWT.WRAP | SWT.READ_ONLY);
		fDetailsDescription.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		fDetailsDescription.setFont(JFaceResources.getTextFont());
		DVTColorUtil.INSTANCE.setBackground(fDetailsDescription, fBackgroundColor, true);
		// The Link placed under the description is passed, together with the description Text, to
		// setTextWithMore in updateTitleAndDescriptionAndTagsAndLabels.
		fLinkDescription = new Link(fTitleAndDescription, SWT.WRAP);
		fLinkDescription.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		fLinkDescription.setFont(JFaceResources.getTextFont());
		DVTColorUtil.INSTANCE.setBackground(fLinkDescription, fBackgroundColor, true);
		DVTUiUtils.setPlatformLinkColor(fLinkDescription);
	}

	/**
	 * Creates one right-aligned tag widget with the full text as its tooltip and shortens it to
	 * fit. A resize listener then re-shortens it from the full text.
	 */
	private void createTag(String tag) {
		TagWidget label = new TagWidget(fTagComposite, SWT.SINGLE);
		label.setFont(fFontFactory.createFont("label", TAG_LABEL_FONT_SIZE, SWT.BOLD));
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.RIGHT;
		gridData.verticalAlignment = SWT.BEGINNING;
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData(gridData);
		label.setToolTipText(tag);

		label.setText(tag);
		truncateTagText(label, tag, false);

		ResizeListener resizeListener = new ResizeListener(label, tag, false);
		// The listener is attached to the details group, the composite that changes size. It is
		// stored so clearTagsAndLabels can remove it.
		fTagAndLabelComposite.getParent().addListener(SWT.Resize, resizeListener);
		fTagResizeListenerList.add(resizeListener);
	}

	/**
	 * Same as createTag, but for the label column, with the label width share and the label
	 * listener list.
	 */
	private void createLabel(String labelText) {
		TagWidget label = new TagWidget(fLabelComposite, SWT.SINGLE);
		label.setFont(fFontFactory.createFont("label", TAG_LABEL_FONT_SIZE, SWT.BOLD));

		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.RIGHT;
		gridData.verticalAlignment = SWT.BEGINNING;
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData(gridData);
		label.setToolTipText(labelText);

		label.setText(labelText);
		truncateTagText(label, labelText, true);

		ResizeListener resizeListener = new ResizeListener(label, labelText, true);
		fTagAndLabelComposite.getParent().addListener(SWT.Resize, resizeListener);
		fLabelResizeListenerList.add(resizeListener);
	}

	/**
	 * Sets the widget text to tagText, or to a prefix plus "..." when tagText is wider than this
	 * column's share of the free width.
	 */
	private void truncateTagText(TagWidget label, String tagText, boolean isLabel) {
		// A resize listener can fire for a widget that is already disposed; such a widget is
		// skipped.
		if (label.isDisposed()) {
			return;
		}
		GC gc = new GC(label);
		try {
			gc.setFont(label.getFont());

			// Extra room taken from the free width: 45 px when either measured width is still 0,
			// and 85 px once both tags and labels have been measured.
			int paddingOffset = 45;
			if (fMaxLabelCompositeWitdh != 0 && fMaxTagCompositeWitdh != 0) {
				paddingOffset = 85;
			}
			
			// Free width is the group width minus the title cell's minimum width minus the
			// padding; e.g. 600 - 400 - 85 = 115 px.
			int parentWidth = fTagAndLabelComposite.getParent().getSize().x
					- ((GridData) fTitleAndDescription.getLayoutData()).minimumWidth - paddingOffset;

			// The free width is split in proportion to the two measured widths. With tags at 120
			// and labels at 80, a label gets 115 * 80 / 200 = 46 px. The compound assignment
			// converts the float product back to int, dropping the fraction.
			if (isLabel) {
				parentWidth *= ((float) fMaxLabelCompositeWitdh / (fMaxLabelCompositeWitdh + fMaxTagCompositeWitdh));
			} else {
				parentWidth *= ((float) fMaxTagCompositeWitdh / (fMaxLabelCompositeWitdh + fMaxTagCompositeWitdh));
			}

			int labelTextWidth = gc.stringExtent(tagText).x;
			String finalString = tagText;
			if (labelTextWidth > parentWidth) {
				// The loop starts one character short, then drops one more character at a time
				// until the prefix plus "..." fits or the prefix is empty. So the result can be
				// "..." alone.
				String tempText = tagText.substring(0, tagText.length() - 1);
				while (gc.stringExtent(tempText + "...").x > parentWidth && tempText.length() > 0) {
					tempText = tempText.substring(0, tempText.length() - 1);
				}
				finalString = tempText + "...";
			}
			label.setText(finalString);
			// Lays out two levels up so the new text width reflows the whole details group.
			fTitleAndDescription.getParent().getParent().layout();
		} finally {
			// The GC holds a native resource, so it is disposed in finally even if measuring
			// throws.
			gc.dispose();
		}
	}

	/**
	 * All five pages share the parent through a StackLayout; only topControl is visible, and
	 * updateLeftPart chooses it.
	 */
	private void createContents(Composite parent) {
		fContentsStack = new StackLayout();
		parent.setLayout(fContentsStack);

		fSummaryComposite = new Composite(parent, SWT.NONE);
		createSummaryTable(fSummaryComposite);

		fCategoriesComposite = new Composite(parent, SWT.NONE);
		DVTColorUtil.INSTANCE.setBackground(fCategoriesComposite, fBackgroundColor, true);
		createCategoriesTable(fCategoriesComposite);

		fChecksComposite = new Composite(parent, SWT.NONE);
		DVTColorUtil.INSTANCE.setBackground(fChecksComposite, fBackgroundColor, true);
		createChecksTable(fChecksComposite);

		fManualChecksComposite = new Composite(parent, SWT.NONE);
		DVTColorUtil.INSTANCE.setBackground(fManualChecksComposite, fBackgroundColor, true);
		createManualChecksPage(fManualChecksComposite);

		fNonExistentRuleComposite = new Composite(parent, SWT.NONE);
		DVTColorUtil.INSTANCE.setBackground(fNonExistentRuleComposite, fBackgroundColor, true);
	}

	/**
	 * Puts the score group above a vertical sash that holds the category table and a read-only
	 * description box.
	 */
	private void createSummaryTable(Composite parent) {
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		parent.setLayout(gl);
		DVTColorUtil.INSTANCE.setBackground(parent, fBackgroundColor, true);

		Group scoreGroup = new Group(parent, SWT.NONE);
		scoreGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		DVTColorUtil.INSTANCE.setBackground(scoreGroup, fBackgroundColor, true);
		scoreGroup.setLayout(new GridLayout(2, false));

		Label scoreLabel = new Label(scoreGroup, SWT.NONE);
		scoreLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		scoreLabel.setFont(fFontFactory.createFont("score", 12, SWT.BOLD));
		DVTColorUtil.INSTANCE.setBackground(scoreLabel, fBackgroundColor, true);
		scoreLabel.setText(Messages.ChecksTreeBrowser_Summary_Score);

		fStatusComposite = new Composite(scoreGroup, SWT.NONE);
		fStatusComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		DVTColorUtil.INSTANCE.setBackground(fStatusComposite, fBackgroundColor, true);

		// Twelve columns fit the six caption and value pairs on a single row.
		GridLayout layout = new GridLayout(12, false);
		layout.marginWidth = 0;
		fStatusComposite.setLayout(layout);
		// Each key passed here must match a case in createScoreValuePair, or its value label field
		// is never created.
		createScoreValuePair(Messages.ChecksTreeBrowser_Summary_Checks_Score_Label, "checks");
		createScoreValuePair(Messages.ChecksTreeBrowser_Summary_Passed_Score_Label, "passed");
		createScoreValuePair(Messages.ChecksTreeBrowser_Summary_Failures_Score_Label, "failures");
		createScoreValuePair(Messages.ChecksTreeBrowser_Summary_Warnings_Score_Label, "warnings");
		createScoreValuePair(Messages.ChecksTreeBrowser_Summary_Infos_Score_Label, "infos");
		createScoreValuePair(Messages.ChecksTreeBrowser_Summary_Disabled_Score_Label, "disabled");

		Label checksHitsLabel = new Label(scoreGroup, SWT.NONE);
		checksHitsLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		DVTColorUtil.INSTANCE.setBackground(checksHitsLabel, fBackgroundColor, true);
		checksHitsLabel.setText(Messages.ChecksTreeBrowser_Summary_Hits);
		fChecksHitsValueLabel = new Label(scoreGroup, SWT.NONE);
		fChecksHitsValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		DVTColorUtil.INSTANCE.setBackground(fChecksHitsValueLabel, fBackgroundColor, true);
		// Initial text; updateScore overwrites it once the tree has list input.
		fChecksHitsValueLabel.setText("2");

		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		DVTColorUtil.INSTANCE.setBackground(sashForm, fBackgroundColor, true);

		// Single-selection category table. Selecting a row shows the category description below,
		// and a double-click selects that category in the tree.
		fSummaryTable = new TableViewer(sashForm,
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		fSummaryTable.setContentProvider(new SummaryTableContentProvider());
		fSummaryTable.setLabelProvider(new SummaryTableLabelProvider());
		fSummaryTable.addSelectionChangedListener(new SummaryTableSelectionChangedListener());
		fSummaryTable.addDoubleClickListener(new SummaryTableDubleClickListener());
		DVTColorUtil.INSTANCE.setBackground(fSummaryTable.getControl(), fBackgroundColor, true);
		Table table = fSummaryTable.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		DVTColorUtil.INSTANCE.setBackground(table, fBackgroundColor, true);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Summary_Table_Column_1);
		column.setWidth(200);

		column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Summary_Table_Column_2);
		column.setWidth(75);

		column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Summary_Table_Column_3);
		column.setAlignment(SWT.CENTER);
		column.setWidth(90);

		column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Summary_Table_Column_4);
		column.setWidth(85);

		fSummaryTableDetails = new Text(sashForm, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL
				| SWT.READ_ONLY);
		DVTColorUtil.INSTANCE.setBackground(fSummaryTableDetails, fBackgroundColor, true);

		// Weights 4 and 1 give the table 80% of the sash height and the description 20%.
		int[] componentWeight = new int[] { 4, 1 };
		sashForm.setWeights(componentWeight);
	}

	/**
	 * Adds a caption label, then creates the value label field chosen by the key. An unknown key
	 * creates no value label, which leaves the twelve-column grid one cell short.
	 */
	private void createScoreValuePair(String message, String value) {
		Label label = new Label(fStatusComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		DVTColorUtil.INSTANCE.setBackground(label, fBackgroundColor, true);
		label.setText(message);

		switch (value) {
		case "checks":
			fChecksScoreValueLabel = new Label(fStatusComposite, SWT.NONE);
			fChecksScoreValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			DVTColorUtil.INSTANCE.setBackground(fChecksScoreValueLabel, fBackgroundColor, true);
			fChecksScoreValueLabel.setText("2");
			break;
		case "passed":
			fPassedScoreValueLabel = new Label(fStatusComposite, SWT.NONE);
			fPassedScoreValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			DVTColorUtil.INSTANCE.setBackground(fPassedScoreValueLabel, fBackgroundColor, true);
			fPassedScoreValueLabel.setText("2");
			break;
		case "failures":
			fFailuresScoreValueLabel = new Label(fStatusComposite, SWT.NONE);
			fFailuresScoreValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			DVTColorUtil.INSTANCE.setBackground(fFailuresScoreValueLabel, fBackgroundColor, true);
			fFailuresScoreValueLabel.setText("2");
			break;
		case "warnings":
			fWarningsScoreValueLabel = new Label(fStatusComposite, SWT.NONE);
			fWarningsScoreValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			DVTColorUtil.INSTANCE.setBackground(fWarningsScoreValueLabel, fBackgroundColor, true);
			fWarningsScoreValueLabel.setText("2");
			break;
		case "infos":
			fInfosScoreValueLabel = new Label(fStatusComposite, SWT.NONE);
			fInfosScoreValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			DVTColorUtil.INSTANCE.setBackground(fInfosScoreValueLabel, fBackgroundColor, true);
			fInfosScoreValueLabel.setText("2");
			break;
		case "disabled":
			fDisabledScoreValueLabel = new Label(fStatusComposite, SWT.NONE);
			fDisabledScoreValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			DVTColorUtil.INSTANCE.setBackground(fDisabledScoreValueLabel, fBackgroundColor, true);
			fDisabledScoreValueLabel.setText("2");
			break;
		}
	}

	/**
	 * Builds the checks-of-category page: a filtered check table above a read-only documentation
	 * box, with its own context menu.
	 */
	private void createCategoriesTable(Composite parent) {
		parent.setLayout(new FillLayout());

		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		DVTColorUtil.INSTANCE.setBackground(sashForm, fBackgroundColor, true);

		fCategoriesTable = new TableViewer(sashForm,
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		fCategoriesTable.setContentProvider(new CategoriesTableContentProvider());
		fCategoriesTable.setLabelProvider(new CategoriesTableLabelProvider());
		fCategoriesTable.addSelectionChangedListener(new CategoriesTableSelectionChangedListener());
		fCategoriesTable.addDoubleClickListener(new CategoriesTableDubleClickListener());
		// Uses the same filter as the tree, so this table hides exactly the checks the tree hides.
		fCategoriesTable.addFilter(new ComplianceCheckFilter());
		DVTColorUtil.INSTANCE.setBackground(fCategoriesTable.getControl(), fBackgroundColor, true);

		// create context menu
		Menu tableMenu = new Menu(fCategoriesTable.getTable());
		// This menu item is local to this table and acts on the table's own selection, not on
		// fSelectedItem.
		MenuItem fTreeAutofixHitsCheckMenuItem = new MenuItem(tableMenu, SWT.NONE);
		fTreeAutofixHitsCheckMenuItem.setText("Fix Failures for Check");
		fTreeAutofixHitsCheckMenuItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) fCategoriesTable.getSelection();
				Object element = selection.getFirstElement();
				if (element instanceof OVMComplianceCheck) {
					VerissimoAutofixManager.getInstance().fixCheck((OVMComplianceCheck) element, false,
							getCurrentOVMProject());
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// The fix item is enabled only for a check that has no config error, supports autofix and
		// has at least one visible hit.
		fCategoriesTable.addSelectionChangedListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if (selection.getFirstElement() instanceof OVMComplianceCheck) {
				OVMComplianceCheck check = (OVMComplianceCheck) selection.getFirstElement();
				fTreeAutofixHitsCheckMenuItem.setEnabled(
						!check.hasConfigError() && check.supportsAutofix()
								&& check.getVisibleHitCount() != 0);
			} else {
				fTreeAutofixHitsCheckMenuItem.setEnabled(false);
			}
		});

		fCategoriesTable.getTable().setMenu(tableMenu);

		Table table = fCategoriesTable.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Categories_Table_Column_1);
		column.setWidth(200);

		column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Categories_Table_Column_2);
		column.setWidth(75);

		column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Categories_Table_Column_3);
		column.setAlignment(SWT.CENTER);
		column.setWidth(75);

		column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Categories_Table_Column_4);
		column.setWidth(100);

		fCategoriesTableDetails = new Text(sashForm, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL
				| SWT.READ_ONLY);
		// The documentation box uses the notification background color rather than the page
		// background.
		DVTColorUtil.INSTANCE.setBackground(fCategoriesTableDetails, fInfoBackgroundColor, true);

		// Weights 4 and 1 give the check table 80% of the height.
		int[] componentWeight = new int[] { 4, 1 };
		sashForm.setWeights(componentWeight);
	}

	/**
	 * Builds the multi-selection hit table for the selected check. Its menu items act on the table
	 * selection and are enabled by the selection listener added further down.
	 */
	private void createChecksTable(Composite parent) {
		parent.setLayout(new FillLayout());

		fChecksTable = new TableViewer(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		fChecksTable.setContentProvider(new ChecksTableContentProvider());
		fChecksTable.setLabelProvider(new ChecksTableLabelProvider());
		fChecksTable.addDoubleClickListener(new ChecksTableDubleClickListener());
		DVTColorUtil.INSTANCE.setBackground(fChecksTable.getControl(), fBackgroundColor, true);

		// create context menu
		Menu tableMenu = new Menu(fChecksTable.getTable());

		MenuItem tableExplainSelectedHitsMenuItem = new MenuItem(tableMenu, SWT.NONE);
		tableExplainSelectedHitsMenuItem.setText("Explain Failure using AI Assistant");
		// Asks the AI autofix manager to explain the first selected hit, passing the canonical
		// path of that hit's file.
		tableExplainSelectedHitsMenuItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) fChecksTable.getSelection();
				if (selection != null) {
					Object element = selection.getFirstElement();
					if (element instanceof OVMComplianceCheckHit) {
						VerissimoAIAutofixManager.getInstance4().explainHitsUsingAIAssistant(element,
								((OVMComplianceCheckHit) element).getPath().getCanonicalPath());
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		MenuItem tableAutoFixSelectedHitsMenuItem = new MenuItem(tableMenu, SWT.NONE);
		tableAutoFixSelectedHitsMenuItem.setText("Fix Failures");
		// Runs the non-AI autofix on every selected hit, taking the check from the first one.
		tableAutoFixSelectedHitsMenuItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) fChecksTable.getSelection();
				if (selection != null) {
					List<OVMComplianceCheckHit> hits = selection.toList();
					VerissimoAutofixManager.getInstance().fixCheckHits(hits.get(0).getCheck(), hits,
							false, getCurrentOVMProject(), false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// AI fix item for the selected hits, placed between the plain fix item and the waiver
		// items. Its text and enablement are set on each selection.
		MenuItem autocorrectHitMenuItems = getAndAddAIAutofixForHitMenuItem(tableMenu);
		MenuItem tableWaiveHitMenuItem = new MenuItem(tableMenu, SWT.NONE);
		tableWaiveHitMenuItem.setText("Add Waiver for Failure");
		tableWaiveHitMenuItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same waiver flow as the check-level action, but the dialog is prefilled for a
				// single hit by the waivers manager.
				IStructuredSelection selection = (IStructuredSelection) fChecksTable.getSelection();
				if (selection != null) {
					Object element = selection.getFirstElement();
					if (element instanceof OVMComplianceCheckHit) {
						OVMProject ovmProject = fComplianceReport.getOVMInfoProvider().getOVMProject();
						if (!WaiversManager.getInstance().checkReadOnlyWaiverFiles(ovmProject)) {
							return;
						}
						OVMComplianceCheckHit hit = (OVMComplianceCheckHit) element;
						WaiverDialog dialog = WaiversManager.getInstance().createWaiverDialog(hit, ovmProject);
						if (dialog.open() == Window.OK) {
							IWaiver waiverResult = dialog.getWaiver();
							if (WaiverFileValidator.INSTANCE.validate(fProject, waiverResult.getFilePath())) {
								ovmProject.getProjectWaivers().addWaiver(waiverResult);
								ovmProject.getProjectWaivers().saveModifiedFiles();
								ovmProject.getProjectWaivers().load();

								// As in the tree action, the waiver is already saved here; a
								// failed feature check-out only skips reapplying it.
								if (!DVTSplashMLT.INSTANCE.checkOutFeatures(true, new String[] { "F73765F6C696E74" })) {
									return;
								}

								try {
									if (waiverResult instanceof PostWaiver) {
										WaiversManager.getInstance().reapplyWaivers((PostWaiver) waiverResult,
												ovmProject);
										notifyChangeListeners(true);
									} else if (waiverResult instanceof PreWaiver) {
										((OVMComplianceCheck) fSelectedItem).applyWaivers();
										notifyChangeListeners(false);
									}
									updateLeftPart();
									fComplianceReport.updateListeners();

									/*
									 * Update markers in the editor
									 */
									LintingProblemsManager.getInstance().updateMarkersAfterWaivers(fProject);
								} finally {
									DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
								}
							}
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		/*
		 * CODE WAIVER ADD LISTENER
		 */
		MenuItem tableAddInlineWaiverMenuItem = new MenuItem(tableMenu, SWT.NONE);
		tableAddInlineWaiverMenuItem.setText("Add Code Waiver for Failure");
		tableAddInlineWaiverMenuItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) fChecksTable.getSelection();
				if (selection != null) {
					Object element = selection.getFirstElement();
					if (element instanceof OVMComplianceCheckHit) {
						OVMComplianceCheckHit hit = (OVMComplianceCheckHit) element;
						String path = DVTStringUtil.intern(hit.getPath().path);
						PostWaiver waiver = WaiversUtils.INSTANCE.createPragmaPostWaiver("Generated Code Waiver", "",
								"MULTI LINE", WaiverStatus.DISABLE.toString(),
								hit.getCheck().getName(), path, hit.getLine(), hit.getLine());

						OVMProject ovmProject = fComplianceReport.getOVMInfoProvider().getOVMProject();
						DocumentManager documentManager = fComplianceReport.getDocumentManager();
						// Computed before opening, so the dialog can warn when an inline waiver
						// for this hit would have no effect.
						boolean uselessWaiverWarning = WaiversUtils.INSTANCE.isUselessInlineWaiverForHit(hit,
								ovmProject);

						WaiverDialog dialog = new WaiverDialog(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ovmProject, true,
								uselessWaiverWarning, null, documentManager);
						dialog.setInput(waiver);
						if (dialog.open() == Window.OK) {
							// Only on OK is the waiver written into the source file, at the start
							// and/or end line chosen in the dialog.
							WaiversUtils.INSTANCE.addInlineWaiver(path, fProject, waiver, dialog.isDefineOnStartLine(),
									dialog.isDefineOnEndLine());
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		/*
		 * CONTEXT MENU ADD LISTENERS
		 */

		MenuItem tableCopy = new MenuItem(tableMenu, SWT.NONE);
		tableCopy.setText("Copy Failure");
		tableCopy.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies every selected hit as one FAILURE_FORMAT line. Non-hit elements are
				// skipped.
				IStructuredSelection selection = (IStructuredSelection) fChecksTable.getSelection();
				if (selection != null) {
					Object[] elements = selection.toArray();
					StringBuilder sb = new StringBuilder();
					for (Object element : elements) {
						if (element instanceof OVMComplianceCheckHit) {
							OVMComplianceCheckHit hit = (OVMComplianceCheckHit) element;

							// A newline goes before every element that is not equal to the first
							// selected one, so n hits give n-1 separators.
							if (!element.equals(selection.getFirstElement())) {
								sb.append("\n");
							}
							sb.append(MessageFormat.format(FAILURE_FORMAT, hit.getStatus(),
									hit.getCheck().getName(), hit.getLine(), hit.getPath(), hit.getDetails()));
						}
					}
					// The text is placed on both the clipboard and the primary selection.
					Utils.copyToClipboard(sb.toString(), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		MenuItem tableCopyDetails = new MenuItem(tableMenu, SWT.NONE);
		tableCopyDetails.setText("Copy Details");
		tableCopyDetails.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies only the details text of each selected hit, one per line, joined like
				// Copy Failure.
				IStructuredSelection selection = (IStructuredSelection) fChecksTable.getSelection();
				if (selection != null) {
					Object[] elements = selection.toArray();
					StringBuilder sb = new StringBuilder();
					for (Object element : elements) {
						if (element instanceof OVMComplianceCheckHit) {
							OVMComplianceCheckHit hit = (OVMComplianceCheckHit) element;

							if (!element.equals(selection.getFirstElement())) {
								sb.append("\n");
							}
							sb.append(hit.getDetails());
						}
					}
					Utils.copyToClipboard(sb.toString(), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		fChecksTable.getTable().setMenu(tableMenu);

		// Recomputes the enablement and text of each menu item on every selection change of the
		// hit table.
		fChecksTable.addSelectionChangedListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			Object element = selection.getFirstElement();

			if (selection.size() == 1 && element instanceof OVMComplianceCheckHit
					&& ((OVMComplianceCheckHit) element).getStatus() != CheckStatus.DISABLED) {
				tableWaiveHitMenuItem
						.setEnabled(!((OVMComplianceCheckHit) element).getPath().path.equals("none"));
				tableAddInlineWaiverMenuItem.setEnabled(
						!((OVMComplianceCheckHit) element).getPath().path.equals("none") 
						&& ((OVMComplianceCheckHit) element).getLine() != 0);
			} else {
				tableWaiveHitMenuItem.setEnabled(false);
				tableAddInlineWaiverMenuItem.setEnabled(false);
			}

			// The plain and AI fix items follow the first selected hit's check. The AI item is
			// enabled only when that hit's file is AI-available; it then shows the check's
			// blueprint name, or the default name, in its text.
			if (selection.getFirstElement() instanceof OVMComplianceCheckHit) {
				OVMComplianceCheckHit selectedHit = (OVMComplianceCheckHit) selection.getFirstElement();
				OVMComplianceCheck check = selectedHit.getCheck();
				tableAutoFixSelectedHitsMenuItem.setEnabled(!check.hasConfigError()
						&& check.supportsAutofix());
				autocorrectHitMenuItems.setEnabled(false);
				if (VerissimoAIAutofixManager.getInstance4()
						.isFileAIAvailable(selectedHit.getPath().getCanonicalPath())) {
					String blueprintName = check.getAIBlueprintName();
					if (blueprintName == null || blueprintName.isEmpty()) {
						blueprintName = "Verissimo Auto-correct";
					}
					autocorrectHitMenuItems
							.setText("Fix Failures using AI Assistant" + VerissimoAutofixUtils.getInstance()
									.formatLabelSuffix(blueprintName));
					autocorrectHitMenuItems.setEnabled(true);
				}
			} else {
				tableAutoFixSelectedHitsMenuItem.setEnabled(false);
				autocorrectHitMenuItems.setEnabled(false);
			}

			// Explain is enabled only for a single selected hit whose file is AI-available.
			if (!(selection.size() == 1 && element instanceof OVMComplianceCheckHit)) {
				tableExplainSelectedHitsMenuItem.setEnabled(false);
			} else if (VerissimoAIAutofixManager.getInstance4()
					.isFileAIAvailable(((OVMComplianceCheckHit) element).getPath().getCanonicalPath())) {
				// I got here so the item is a hit
				tableExplainSelectedHitsMenuItem.setEnabled(true);
			} else {
				tableExplainSelectedHitsMenuItem.setEnabled(false);
			}
		});

		Table table = fChecksTable.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setFont(JFaceResources.getTextFont());

		// Unlabeled 25 px status-icon column that cannot be resized.
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setResizable(false);
		column.setWidth(25);

		column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Checks_Table_Column_2);
		column.setWidth(50);

		column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Checks_Table_Column_3);
		column.setWidth(280);

		column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.ChecksTreeBrowser_Checks_Table_Column_4);
		// A 2000 px details column keeps long messages on one line, so the table scrolls
		// horizontally.
		column.setWidth(2000);
	}

	/**
	 * Creates the check-level AI fix item in the tree menu and returns it, so the tree selection
	 * listener can enable and relabel it.
	 */
	private MenuItem getAndAddAIAutofixForCheckMenuItems(Menu treeMenu) {
		MenuItem fTreeAIAutofixHitsCheckMenuItem = new MenuItem(treeMenu, SWT.NONE);
		fTreeAIAutofixHitsCheckMenuItem.setText("Fix Failures for Check using AI Assistant");
		fTreeAIAutofixHitsCheckMenuItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fSelectedItem instanceof OVMComplianceCheck) {
					OVMComplianceCheck check = (OVMComplianceCheck) fSelectedItem;
					if (check == null || check.hasConfigError()) {
						return;
					}
					// A missing or empty blueprint name falls back to the built-in default name,
					// as in the other AI actions.
					String blueprintName = check.getAIBlueprintName();
					if (blueprintName == null || blueprintName.isEmpty()) {
						blueprintName = "Verissimo Auto-correct";
					}
					// The check's visible hits are sent to the AI fix, as the language server's
					// fix-check code action sends them.
					List<OVMComplianceCheckHit> hits = check.getVisibleHits();
					VerissimoAIAutofixManager.getInstance4().fixFailuresUsingAI(hits, blueprintName, true);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		return fTreeAIAutofixHitsCheckMenuItem;
	}

	/**
	 * Creates the hit-level AI fix item in the hit table menu. It sends the whole selection and
	 * takes the check and blueprint from the first hit.
	 */
	private MenuItem getAndAddAIAutofixForHitMenuItem(Menu tableMenu) {
		MenuItem tableAutoFixSelectedHitsMenuItem = new MenuItem(tableMenu, SWT.NONE);
		tableAutoFixSelectedHitsMenuItem.setText("Fix Failures using AI Assistant");
		tableAutoFixSelectedHitsMenuItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) fChecksTable.getSelection();
				if (selection != null) {
					List<OVMComplianceCheckHit> hits = selection.toList();
					OVMComplianceCheck check = hits.get(0).getCheck();
					if (check == null || check.hasConfigError()) {
						return;
					}
					String blueprintName = check.getAIBlueprintName();
					if (blueprintName == null || blueprintName.isEmpty()) {
						blueprintName = "Verissimo Auto-correct";
					}
					// Unlike the check-level action, this passes false as the last argument.
					VerissimoAIAutofixManager.getInstance4().fixFailuresUsingAI(hits, blueprintName, false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		return tableAutoFixSelectedHitsMenuItem;
	}

	/**
	 * Builds the manual-check page: a description and two radio buttons whose widget data is the
	 * CheckStatus each one sets, PASSED or ERROR.
	 */
	private void createManualChecksPage(Composite parent) {
		GridLayout gl = new GridLayout(1, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		parent.setLayout(gl);

		Group buttonsComposite = new Group(parent, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		buttonsComposite.setLayout(new GridLayout(2, false));
		DVTColorUtil.INSTANCE.setBackground(buttonsComposite, fBackgroundColor, true);
		Label description = new Label(buttonsComposite, SWT.LEFT | SWT.WRAP);
		description.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 2, 1));
		description.setText(Messages.ChecksTreeBrowser_Manual_Checks_Description_Label);
		DVTColorUtil.INSTANCE.setBackground(description, fBackgroundColor, true);

		fMarkAsPassedButton = new Button(buttonsComposite, SWT.RADIO);
		fMarkAsPassedButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		fMarkAsPassedButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_MARK_AS_PASSED));
		fMarkAsPassedButton.setData(CheckStatus.PASSED);
		fMarkAsPassedButton.addSelectionListener(new MarkAsButtonSelectionListener());

		Label markAsPassedDescription = new Label(buttonsComposite, SWT.LEFT | SWT.WRAP);
		markAsPassedDescription.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		markAsPassedDescription.setText(Messages.ChecksTreeBrowser_Manual_Checks_Radio_Passed);
		DVTColorUtil.INSTANCE.setBackground(markAsPassedDescription, fBackgroundColor, true);

		fMarkAsFailedButton = new Button(buttonsComposite, SWT.RADIO);
		fMarkAsFailedButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		fMarkAsFailedButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_MARK_AS_FAILED));
		fMarkAsFailedButton.setData(CheckStatus.ERROR);
		fMarkAsFailedButton.addSelectionListener(new MarkAsButtonSelectionListener());

		Label markAsFailedDescription = new Label(buttonsComposite, SWT.LEFT | SWT.WRAP);
		markAsFailedDescription.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		markAsFailedDescription.setText(Messages.ChecksTreeBrowser_Manual_Checks_Radio_Failed);
		DVTColorUtil.INSTANCE.setBackground(markAsFailedDescription, fBackgroundColor, true);
	}

	/**
	 * Keeps the widget, its full text and its column, so each resize re-truncates from the full
	 * text rather than from an already shortened one.
	 */
	private class ResizeListener implements Listener {

		TagWidget label;
		String text;
		boolean isLabel;

		public ResizeListener(TagWidget label, String text, boolean isLabel) {
			this.label = label;
			this.text = text;
			this.isLabel = isLabel;
		}

		@Override
		public void handleEvent(Event event) {
			truncateTagText(label, text, isLabel); 
		}
	}

	/**
	 * Applies a radio choice to the selected manual check, saves all manual statuses, then redraws
	 * the page and the tree.
	 */
	private final class MarkAsButtonSelectionListener implements SelectionListener {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// SWT sends a selection event to the radio being released as well as to the one being
			// pressed; only the now-selected button acts.
			if (e.widget instanceof Button && ((Button) e.widget).getSelection()) {
				if (fSelectedItem != null && fSelectedItem instanceof OVMComplianceManualCheck) {
					CheckStatus status = (CheckStatus) e.widget.getData();
					if (status != null) {
						((OVMComplianceManualCheck) fSelectedItem).setStatus(status);
						// The new status is saved before the page and tree are redrawn.
						fComplianceReport.getOVMInfoProvider().getOVMProject().saveManualChecksStatus();

						updateManualChecksComposite((OVMComplianceManualCheck) fSelectedItem);
						fRightPartComposite.layout(true, true);
						// A full refresh with hit recomputation, since the manual check's status
						// can change which filters hide it.
						updateTree(true);
					}
				}
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
	}

	/**
	 * Reloads labelFilter from the label combo and refreshes the tree with hit recomputation.
	 */
	private final class LabelFiltersListSelectionListener implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			loadLabelsFilters();
			updateTree(true);
		}
	}

	/**
	 * Applies a preset from the second combo by resetting all eight toggles and pressing the ones
	 * the preset names.
	 */
	private final class FiltersListSelectionListener implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The entry is matched by its text against the message strings, so the entry order in
			// the combo does not matter but the texts must differ.
			int index = fFiltersList.getSelectionIndex();
			String selection = fFiltersList.getItem(index);

			// Each toggle's handler is detached during the bulk reset and reattached at the end.
			// The tree is then refreshed once instead of once per button.
			fHidePassedButton.removeSelectionListener(fFilterButtonSelectionListener);
			fHideErrorButton.removeSelectionListener(fFilterButtonSelectionListener);
			fHideWarningButton.removeSelectionListener(fFilterButtonSelectionListener);
			fHideInfoButton.removeSelectionListener(fFilterButtonSelectionListener);
			fHideDisabledButton.removeSelectionListener(fFilterButtonSelectionListener);
			fHideAutomaticButton.removeSelectionListener(fFilterButtonSelectionListener);
			fHideManualButton.removeSelectionListener(fFilterButtonSelectionListener);
			fHideNonAutofixableButton.removeSelectionListener(fFilterButtonSelectionListener);

			// Every toggle is first released and given the page background; the branch below then
			// presses the preset's buttons and colors them.
			fHidePassedButton.setSelection(false);
			fHideErrorButton.setSelection(false);
			fHideWarningButton.setSelection(false);
			fHideInfoButton.setSelection(false);
			fHideDisabledButton.setSelection(false);
			fHideAutomaticButton.setSelection(false);
			fHideManualButton.setSelection(false);
			fHideNonAutofixableButton.setSelection(false);

			DVTColorUtil.INSTANCE.setBackground(fHidePassedButton, fBackgroundColor, true);
			DVTColorUtil.INSTANCE.setBackground(fHideErrorButton, fBackgroundColor, true);
			DVTColorUtil.INSTANCE.setBackground(fHideWarningButton, fBackgroundColor, true);
			DVTColorUtil.INSTANCE.setBackground(fHideInfoButton, fBackgroundColor, true);
			DVTColorUtil.INSTANCE.setBackground(fHideDisabledButton, fBackgroundColor, true);
			DVTColorUtil.INSTANCE.setBackground(fHideAutomaticButton, fBackgroundColor, true);
			DVTColorUtil.INSTANCE.setBackground(fHideManualButton, fBackgroundColor, true);
			DVTColorUtil.INSTANCE.setBackground(fHideNonAutofixableButton, fBackgroundColor, true);

			if (selection.equals(Messages.ChecksTreeBrowser_Predefined_Filter_Show_All_And_Disabled)) {
				// every filter button stays deselected
			} else if (selection.equals(Messages.ChecksTreeBrowser_Predefined_Filter_Show_All)) {
				fHideDisabledButton.setSelection(true);
				DVTColorUtil.INSTANCE.setBackground(fHideDisabledButton, fButtonBackgroundColor, true);
			} else if (selection.equals(Messages.ChecksTreeBrowser_Predefined_Filter_Show_Only_Errors)) {
				fHidePassedButton.setSelection(true);
				fHideWarningButton.setSelection(true);
				fHideInfoButton.setSelection(true);
				fHideDisabledButton.setSelection(true);

				DVTColorUtil.INSTANCE.setBackground(fHidePassedButton, fButtonBackgroundColor, true);
				DVTColorUtil.INSTANCE.setBackground(fHideWarningButton, fButtonBackgroundColor, true);
				DVTColorUtil.INSTANCE.setBackground(fHideInfoButton, fButtonBackgroundColor, true);
				DVTColorUtil.INSTANCE.setBackground(fHideDisabledButton, fButtonBackgroundColor, true);
			} else if (selection.equals(Messages.ChecksTreeBrowser_Predefined_Filter_Show_Only_Disabled)) {
				fHidePassedButton.setSelection(true);
				fHideErrorButton.setSelection(true);
				fHideWarningButton.setSelection(true);
				fHideInfoButton.setSelection(true);

				DVTColorUtil.INSTANCE.setBackground(fHidePassedButton, fButtonBackgroundColor, true);
				DVTColorUtil.INSTANCE.setBackground(fHideErrorButton, fButtonBackgroundColor, true);
				DVTColorUtil.INSTANCE.setBackground(fHideWarningButton, fButtonBackgroundColor, true);
				DVTColorUtil.INSTANCE.setBackground(fHideInfoButton, fButtonBackgroundColor, true);

			} else if (selection.equals(Messages.ChecksTreeBrowser_Predefined_Filter_Hide_Manual)) {
				fHideManualButton.setSelection(true);
				DVTColorUtil.INSTANCE.setBackground(fHideManualButton, fButtonBackgroundColor, true);
			} else if (selection.equals(Messages.ChecksTreeBrowser_Predefined_Filter_Hide_Automatic)) {
				fHideAutomaticButton.setSelection(true);
				DVTColorUtil.INSTANCE.setBackground(fHideAutomaticButton, fButtonBackgroundColor, true);
			} else if (selection.equals(Messages.ChecksTreeBrowser_Predefined_Filter_Hide_Passed)) {
				fHidePassedButton.setSelection(true);
				DVTColorUtil.INSTANCE.setBackground(fHidePassedButton, fButtonBackgroundColor, true);
			} else if (selection.equals(Messages.ChecksTreeBrowser_Predefined_Filter_Hide_NonAutofixable)) {
				fHideNonAutofixableButton.setSelection(true);
				DVTColorUtil.INSTANCE.setBackground(fHideNonAutofixableButton, fButtonBackgroundColor, true);
			}
			fHidePassedButton.addSelectionListener(fFilterButtonSelectionListener);
			fHideErrorButton.addSelectionListener(fFilterButtonSelectionListener);
			fHideWarningButton.addSelectionListener(fFilterButtonSelectionListener);
			fHideInfoButton.addSelectionListener(fFilterButtonSelectionListener);
			fHideDisabledButton.addSelectionListener(fFilterButtonSelectionListener);
			fHideAutomaticButton.addSelectionListener(fFilterButtonSelectionListener);
			fHideManualButton.addSelectionListener(fFilterButtonSelectionListener);
			fHideNonAutofixableButton.addSelectionListener(fFilterButtonSelectionListener);

			// Tooltips are updated from the new button states before the single refresh.
			updateAllFilterButtonsTooltTips();
			updateTree(true);
		}
	}

	/**
	 * A manual toggle recolors its button, flips its tooltip and returns the preset combo to its
	 * prompt, then refreshes the tree.
	 */
	private final class FilterButtonSelectionListener implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if (e.widget != null && e.widget instanceof Button) {
				Button button = (Button) e.widget;
				Color color = button.getSelection() ? fButtonBackgroundColor : fBackgroundColor;
				DVTColorUtil.INSTANCE.setBackground(button, color, true);
				updateFilterButtonsTooltTips(button);
				resetFiltersList();
				updateTree(true);
			}
		}
	}

	/**
	 * Serves as the viewer filter of the tree and the categories table. Called with a null viewer,
	 * it also decides which checks are counted by the content providers and the score methods.
	 */
	public final class ComplianceCheckFilter extends ViewerFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// When nothing is selected, the summary entry is selected, which moves the right pane
			// to the summary page as a side effect of filtering.
			if (fSelectedItem == null || ((IStructuredSelection) fTree.getSelection()).getFirstElement() == null) {
				StructuredSelection selection = new StructuredSelection(Messages.ChecksTreeBrowser_Summary_Item);
				fTree.setSelection(selection, true);
			}
			if (element instanceof OVMComplianceCheck) { // check
				// An automatic check is any check that is not an OVMComplianceManualCheck.
				if (element instanceof OVMComplianceCheck && !(element instanceof OVMComplianceManualCheck)
						&& fHideAutomaticButton.getSelection()) {
					return false;
				}
				
				if (element instanceof OVMComplianceManualCheck && fHideManualButton.getSelection()) {
					return false;
				}

				// The non-autofixable toggle hides every check whose supportsAutofix is false,
				// manual or automatic.
				if (!((OVMComplianceCheck) element).supportsAutofix()
						&& fHideNonAutofixableButton.getSelection()) {
					return false;
				}

				OVMComplianceCheck check = (OVMComplianceCheck) element;
				
				// Checks without the chosen label are dropped before status is considered.
				if(!OVMComplianceChecksUtil.matchesLabel(labelFilter, check)) {
					return false;
				}
				
				CheckStatus checkStatus = check.getStatus();
				// A check whose status the toggles hide is still kept when its visible-hit list,
				// rebuilt by refreshCache with the same filters, is not empty.
				if (!OVMComplianceChecksUtil.isStatusAllowed(filters, checkStatus)) {
					return !check.getVisibleHits().isEmpty();
				}
				return true;
			} else if (element instanceof String || element instanceof OVMComplianceCategory) { // summary or category
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Stores the new tree selection, sets the tree menu items for its type, and redraws the right
	 * pane.
	 */
	private final class ChecksTreeSelectionChangedListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			fSelectedItem = element;

			if (fSelectedItem instanceof OVMComplianceCheck) {
				// Manual checks can be waived but not reapplied, ErrorChecks can be neither, and
				// other checks can be both.
				if (fSelectedItem instanceof OVMComplianceManualCheck) {
					fTreeWaiveCheckMenuItem.setEnabled(true);
					fTreeReapplyCheckMenuItem.setEnabled(false);
				} else if (fSelectedItem instanceof ErrorCheck) {
					fTreeWaiveCheckMenuItem.setEnabled(false);
					fTreeReapplyCheckMenuItem.setEnabled(false);
				} else {
					fTreeWaiveCheckMenuItem.setEnabled(true);
					fTreeReapplyCheckMenuItem.setEnabled(true);
				}
				fTreeReapplyCheckMenuItem.setText("Reapply Check");

				/*
				 * Fixing
				 */
				fTreeAutofixHitsCheckMenuItem.setEnabled(
						!((OVMComplianceCheck) fSelectedItem).hasConfigError()
								&& ((OVMComplianceCheck) fSelectedItem).supportsAutofix()
								&& ((OVMComplianceCheck) fSelectedItem).getVisibleHitCount() != 0);

				/*
				 * AI Autofixing
				 */
				fAIAutocorrectCheckMenuItem.setEnabled(VerissimoAIAutofixManager.getInstance4().isAIModelsAvailable());
				// The AI item label shows the check's blueprint name, or the built-in default when
				// the check has none.
				String blueprintName = ((OVMComplianceCheck) fSelectedItem).getAIBlueprintName();
				if (blueprintName == null || blueprintName.isEmpty()) {
					blueprintName = "Verissimo Auto-correct";
				}
				fAIAutocorrectCheckMenuItem.setText("Fix Failures for Check using AI Assistant"
						+ VerissimoAutofixUtils.getInstance().formatLabelSuffix(blueprintName));

			} else if (fSelectedItem instanceof OVMComplianceCategory) {
				fTreeWaiveCheckMenuItem.setEnabled(false);
				fTreeReapplyCheckMenuItem.setEnabled(true);

				fTreeAutofixHitsCheckMenuItem.setEnabled(false);
				fAIAutocorrectCheckMenuItem.setEnabled(false);

				// For a category the reapply item is relabeled and covers every check in it.
				fTreeReapplyCheckMenuItem.setText("Reapply Category");
			} else {
				fTreeWaiveCheckMenuItem.setEnabled(false);
				fTreeReapplyCheckMenuItem.setEnabled(false);
				fTreeReapplyCheckMenuItem.setText("Reapply Check");
				fTreeAutofixHitsCheckMenuItem.setEnabled(false);
				fAIAutocorrectCheckMenuItem.setEnabled(false);
			}
			// Waiving is allowed for any check except an ErrorCheck; a disabled check then turns
			// off both waive and reapply below.
			fTreeWaiveCheckMenuItem.setEnabled(fSelectedItem instanceof OVMComplianceCheck
					&& !(fSelectedItem instanceof ErrorCheck));

			if (fSelectedItem instanceof OVMComplianceCheck) {
				if (!((OVMComplianceCheck) fSelectedItem).isEnabled()) {
					fTreeWaiveCheckMenuItem.setEnabled(false);
					fTreeReapplyCheckMenuItem.setEnabled(false);
				}
			}
			updateLeftPart();
		}
	}

	/**
	 * Redraws everything that depends on filters or results; pass true when filters or hits
	 * changed so the hit caches are rebuilt first.
	 */
	private void updateTree(boolean clearHits) {
		if (fSelectedItem == null || ((IStructuredSelection) fTree.getSelection()).getFirstElement() == null) {
			StructuredSelection selection = new StructuredSelection(Messages.ChecksTreeBrowser_Summary_Item);
			fTree.setSelection(selection, true);
		}

		// With clearHits, each check's visible-hit cache is rebuilt from the current filters
		// first, so the filter, tables and counts below see the new hits.
		if (clearHits) {
			updateVisibleHits();
		}

		// Expanding before refresh leaves every category open after filtering.
		fTree.expandAll();
		fTree.refresh();
		fCategoriesTable.refresh();
		fChecksTable.refresh();
		fSummaryTable.refresh();
		updateLeftPart();
		updateScore();
		// Re-laid out because the score value texts can change width.
		fStatusComposite.layout();
	}

	/**
	 * Chooses the right-pane page and fills the details header from fSelectedItem, then syncs the
	 * categories description box and re-lays out the pane.
	 */
	private void updateLeftPart() {
		if (fSelectedItem == null) {
			return;
		} else if (fSelectedItem instanceof String
				&& ((String) fSelectedItem).equals(Messages.ChecksTreeBrowser_Summary_Item)) {
			updateSummaryComposite();
		} else if (fSelectedItem instanceof OVMComplianceCategory) {
			updateCategoriesComposite((OVMComplianceCategory) fSelectedItem);
		} else if (fSelectedItem instanceof OVMComplianceManualCheck) {
			updateManualChecksComposite((OVMComplianceManualCheck) fSelectedItem);
		} else if (fSelectedItem instanceof ErrorCheck) {
			updateErrorCheckComposite((ErrorCheck) fSelectedItem);
		} else if (fSelectedItem instanceof OVMComplianceCheck) {
			updateChecksComposite((OVMComplianceCheck) fSelectedItem);
		}

		// The categories description box is cleared when that table has no selection; a non-check
		// selection leaves it unchanged.
		Object element = ((IStructuredSelection) fCategoriesTable.getSelection()).getFirstElement();
		if (element == null) {
			fCategoriesTableDetails.setText("");
		} else if (element instanceof OVMComplianceCheck) {
			fCategoriesTableDetails.setText(HTMLUtils.stripHtml(((OVMComplianceCheck) element).getDocumentation()));
		}

		fRightPartComposite.layout(true, true);
	}

	/**
	 * Shows the summary page; its table input is the tree's category list, and the details header
	 * has no status row, tags or labels.
	 */
	private void updateSummaryComposite() {
		fSummaryTable.setInput(fTree.getInput());
		updateCheckStatusAndPropertiesControls(null);
		updateTitleAndDescriptionAndTagsAndLabels(Messages.ChecksTreeBrowser_Summary_Table_Title,
				Messages.ChecksTreeBrowser_Summary_Table_Description, null, null);
		updateScore();
		fContentsStack.topControl = fSummaryComposite;
	}

	/**
	 * A fresh list of the category's checks becomes the table input; the table's own filter then
	 * hides checks the same way the tree does.
	 */
	private void updateCategoriesComposite(OVMComplianceCategory category) {
		ArrayList<Object> checks = new ArrayList<>();
		checks.addAll(category.getChecks());
		fCategoriesTable.setInput(checks);
		updateCheckStatusAndPropertiesControls(null);
		updateTitleAndDescriptionAndTagsAndLabels(category.getName(),
				HTMLUtils.stripHtml(category.getDescription()), null, null);
		fContentsStack.topControl = fCategoriesComposite;
	}

	private void updateChecksComposite(OVMComplianceCheck check) {
		List<OVMComplianceCheckHit> visibleHits = check.getVisibleHits();
		fChecksTable.setInput(visibleHits);
		updateCheckStatusAndPropertiesControls(check);
		// Appends " [Fix]" to the title when the check supports autofix; e.g. name R1 and title
		// "No tabs" give "R1: No tabs [Fix]".
		String fix = check.supportsAutofix() ? " [Fix]" : "";
		
		Map<String, List<String>> annotationTagsMap = new LinkedHashMap<>();
		Set<RuleLabel> labels = getLabelsAndTags(check, annotationTagsMap);

		updateTitleAndDescriptionAndTagsAndLabels(check.getName() + ": " + check.getTitle() + fix,
				check.getDescription(), annotationTagsMap, labels);
		fContentsStack.topControl = fChecksComposite;
	}

	/**
	 * ErrorChecks get the same header as other checks, built from their documentation, but an
	 * empty page below it.
	 */
	private void updateErrorCheckComposite(OVMComplianceCheck check) {
		updateCheckStatusAndPropertiesControls(check);
		
		Map<String, List<String>> annotationTagsMap = new LinkedHashMap<>();
		Set<RuleLabel> labels = getLabelsAndTags(check, annotationTagsMap);
		
		updateTitleAndDescriptionAndTagsAndLabels(check.getName() + ": " + check.getTitle(),
				HTMLUtils.stripHtml(check.getDocumentation()), annotationTagsMap, labels);
		fContentsStack.topControl = fNonExistentRuleComposite;
	}

	/**
	 * Fills the manual-check page. For an enabled check the radios reflect its status; for a
	 * disabled one they are disabled and keep their previous state.
	 */
	private void updateManualChecksComposite(OVMComplianceManualCheck check) {
		if (check.isEnabled()) {
			updateManualChecksButtons(true);
			CheckStatus status = ((OVMComplianceManualCheck) fSelectedItem).getStatus();
			fMarkAsPassedButton.setSelection(status == CheckStatus.PASSED);
			fMarkAsFailedButton.setSelection(status == CheckStatus.ERROR);
		} else {
			updateManualChecksButtons(false);
		}
		updateCheckStatusAndPropertiesControls(check);
		
		Map<String, List<String>> annotationTagsMap = new LinkedHashMap<>();
		Set<RuleLabel> labels = getLabelsAndTags(check, annotationTagsMap);

		updateTitleAndDescriptionAndTagsAndLabels(check.getName() + ": " + check.getTitle(),
				HTMLUtils.stripHtml(check.getDocumentation()), annotationTagsMap, labels);
		fContentsStack.topControl = fManualChecksComposite;
	}

	/**
	 * Returns the check's labels when the ruleset has any LABEL annotation for the IDE location,
	 * and null otherwise. It fills annotationTagsMap with the check's file groups that match a TAG
	 * annotation. If the configuration, its annotations, the TAG annotations or the check's file
	 * groups are missing, the map stays empty.
	 */
	private Set<RuleLabel> getLabelsAndTags(OVMComplianceCheck check, Map<String, List<String>> annotationTagsMap) {
		Set<RuleLabel> labels = null;
		RulesetConfiguration rulesetConfiguration = check.getProject().getRulesetConfiguration();
		if (rulesetConfiguration == null || rulesetConfiguration.getAnnotations() == null ) {
			return labels;
		}
		
		Set<Annotation> annotationLabels = rulesetConfiguration.getAnnotations().findByTypeAndLocation(AnnotationType.LABEL, AnnotationLocation.DVT_IDE);
		if (annotationLabels != null && !annotationLabels.isEmpty()) {
			labels = check.getLabels();
		}
		
		Set<Annotation> annotationTags = rulesetConfiguration.getAnnotations().findByTypeAndLocation(AnnotationType.TAG, AnnotationLocation.DVT_IDE);
		if (annotationTags == null || annotationTags.isEmpty() || check.getFileGroups() == null) {
			return labels;
		}
		
		// The first TAG annotation alone decides the mode. With values, a file group matches an
		// annotation by value and is shown under that annotation's text; without values, it
		// matches by text and keeps its own key.
		boolean argsPresent = annotationTags.iterator().next().getValue() != null;
		
		for (Map.Entry<String,  List<String>> annotation : check.getFileGroups().entrySet()) {
			if (argsPresent) {
				// E.g. file group "grp" with files [a.sv, b.sv] and a TAG annotation whose value
				// is "grp" and text "Owner" give the entry Owner -> [a.sv, b.sv].
				Optional<Annotation> annotationInfo = annotationTags.stream().filter(x -> x.getValue() != null && x.getValue().equals(annotation.getKey())).findFirst();
				if (annotationInfo.isPresent()) {
					annotationTagsMap.put(annotationInfo.get().getText(), annotation.getValue());
				}
			} else {
				if (annotationTags.stream().anyMatch(x -> x.getText().equals(annotation.getKey()))) {
					annotationTagsMap.put(annotation.getKey(), annotation.getValue());
				}
			}
		}
		
		return labels;
	}

	private void updateManualChecksButtons(boolean enabled) {
		fMarkAsPassedButton.setEnabled(enabled);
		fMarkAsFailedButton.setEnabled(enabled);
	}

	/**
	 * Sets the title and description, then replaces all tag and label widgets. A null map or set,
	 * or an empty one, hides the matching column.
	 */
	private void updateTitleAndDescriptionAndTagsAndLabels(String title, String description,
			Map<String, List<String>> annotationsByTagIdMap, Set<RuleLabel> labels) {
		fDetailsTitle.setText(title == null ? "" : title);

		ro.evvono.dvt.ui.Utils.setTextWithMore(fDetailsDescription, fLinkDescription, title,
				description == null ? "" : description, 100, 800, 500);

		// Old widgets and their resize listeners are removed before new ones are created.
		clearTagsAndLabels();

		List<String> processTags = null;
		List<String> processedLabels = null;

		// The process step must run before the update step, because it sets the maximum widths
		// that truncating the new widgets relies on.
		if (annotationsByTagIdMap != null && !annotationsByTagIdMap.isEmpty()) {
			processTags = processTags(annotationsByTagIdMap);
			setCompositeVisibility(fTagComposite, true);
		} else {
			setCompositeVisibility(fTagComposite, false);
		}

		if (labels != null && !labels.isEmpty()) {
			processedLabels = processLabels(labels);
			setCompositeVisibility(fLabelComposite, true);
		} else {
			setCompositeVisibility(fLabelComposite, false);
		}

		updateTags(processTags);
		updateLabels(processedLabels);
	}

	/**
	 * Hides or shows a composite together with its layout slot, so a hidden column takes no space,
	 * then re-lays out its parent.
	 */
	private void setCompositeVisibility(final Composite composite, final boolean visibility) {
		final GridData data = (GridData) composite.getLayoutData();
		data.exclude = !visibility;
		composite.setVisible(visibility);
		composite.getParent().layout(true, true);
	}

	/**
	 * Disposes every tag and label widget and detaches their resize listeners, so no listener is
	 * left pointing at a disposed widget.
	 */
	private void clearTagsAndLabels() {
		for (final Control control : fTagComposite.getChildren()) {
			control.dispose();
		}

		for (final Control control : fLabelComposite.getChildren()) {
			control.dispose();
		}

		for (ResizeListener listener : fTagResizeListenerList) {
			fTagAndLabelComposite.getParent().removeListener(SWT.Resize, listener);
		}
		fTagResizeListenerList.clear();

		for (ResizeListener listener : fLabelResizeListenerList) {
			fTagAndLabelComposite.getParent().removeListener(SWT.Resize, listener);
		}
		fLabelResizeListenerList.clear();
	}

	private void updateLabels(List<String> processedLabels) {
		if (processedLabels == null || processedLabels.isEmpty()) {
			return;
		}

		for (String label : processedLabels) {
			createLabel(label);
		}

	}

	/**
	 * Collects the label values in set iteration order and measures the one with the most
	 * characters into fMaxLabelCompositeWitdh.
	 */
	private List<String> processLabels(Set<RuleLabel> labels) {
		List<String> processedLabels = new ArrayList<>();

		String maxLabelLengthString = "";
		for (RuleLabel label : labels) {
			processedLabels.add(label.getValue());

			// The longest string is chosen by character count, not by pixel width; ties keep the
			// first one seen.
			if (label.getValue().length() > maxLabelLengthString.length()) {
				maxLabelLengthString = label.getValue();
			}
		}

		// A GC on an existing label is used only for measuring, with the same bold font the label
		// widgets use.
		GC gc = new GC(fCheckStatusText);
		try {
			gc.setFont(fFontFactory.createFont("label", TAG_LABEL_FONT_SIZE, SWT.BOLD));
			fMaxLabelCompositeWitdh = gc.stringExtent(maxLabelLengthString).x;
		} finally {
			gc.dispose();
		}

		return processedLabels;
	}

	private void updateTags(List<String> processTags) {
		if (processTags == null || processTags.isEmpty()) {
			return;
		}

		for (String tag : processTags) {
			createTag(tag);
		}
	}

	/**
	 * Turns each map entry into "key : v1, v2"; e.g. Owner -> [a.sv, b.sv] gives "Owner : a.sv,
	 * b.sv". It stores the pixel width of the longest such string in fMaxTagCompositeWitdh.
	 */
	private List<String> processTags(Map<String, List<String>> tags) {
		List<String> processedTags = new ArrayList<>();
		String maxTagLengthString = "";

		for (Map.Entry<String, List<String>> tag : tags.entrySet()) {
			StringBuilder textValueSB = new StringBuilder();
			textValueSB.append(tag.getKey() + " : ");
			textValueSB.append(DVTStringUtil.join(tag.getValue(), ", "));
			String tagString = textValueSB.toString();
			processedTags.add(tagString);
			if (tagString.length() > maxTagLengthString.length()) {
				maxTagLengthString = tagString;
			}
		}

		GC gc = new GC(fCheckStatusText);
		try {
			gc.setFont(fFontFactory.createFont("label", TAG_LABEL_FONT_SIZE, SWT.BOLD));
			fMaxTagCompositeWitdh = gc.stringExtent(maxTagLengthString).x;
		} finally {
			gc.dispose();
		}

		return processedTags;
	}

	/**
	 * With a check, shows the status icon for its computed status and the status text; with null,
	 * hides the row and removes it from layout.
	 */
	private void updateCheckStatusAndPropertiesControls(OVMComplianceCheck check) {
		boolean visible = false;
		if (check != null) {
			fCheckStatusIcon.setImage(
					OVMComplianceChecksUtilUI.getImage(check, OVMComplianceChecksUtil.computeStatus(check)));
			fCheckStatusText.setText(Messages.ChecksTreeBrowser_Checks_Status + " "
					+ OVMComplianceChecksUtilUI.getDetailsText(check));
			visible = true;
		}
		fCheckStatusDetailsContainer.setVisible(visible);
		((GridData) fCheckStatusDetailsContainer.getLayoutData()).exclude = !visible;
	}

	/**
	 * Recomputes the six score labels and the hits line. It does nothing unless the tree input is
	 * a List of categories.
	 */
	private void updateScore() {
		Object input = fTree.getInput();
		if (fTree.getInput() instanceof List<?>) {
			ComplianceCheckFilter filter = new ComplianceCheckFilter();

			final Map<String, String> results = getScoreStats((List<OVMComplianceCategory>) input, filter);

			fChecksScoreValueLabel.setText(results.get("CHECKS"));
			fPassedScoreValueLabel.setText(results.get(CheckStatus.PASSED.toString()));
			fFailuresScoreValueLabel.setText(results.get(CheckStatus.ERROR.toString()));
			fWarningsScoreValueLabel.setText(results.get(CheckStatus.WARNING.toString()));
			fInfosScoreValueLabel.setText(results.get(CheckStatus.INFO.toString()));
			fDisabledScoreValueLabel.setText(results.get(CheckStatus.DISABLED.toString()));

			final String result = getHits((List<OVMComplianceCategory>) input, filter);

			fChecksHitsValueLabel.setText(result);
		}
	}

	/**
	 * Loads the status toggles into filters, then has every check of the project rebuild its
	 * visible hits for those filters and the current label.
	 */
	private void updateVisibleHits() {
		loadFilterPreferences();
		for (OVMComplianceCheck check : getCurrentOVMProject().getChecks()) {
			check.refreshCache(filters, labelFilter);
		}
	}

	/**
	 * The method makes the stats for the checks accepted by the filter.
	 *
	 * @return a Map from each status (and "CHECKS") to its formatted score
	 */
	public static Map<String, String> getScoreStats(List<OVMComplianceCategory> categories,
			ComplianceCheckFilter filter) {

		// Counts each filter-accepted check once under "CHECKS" and once under its computed
		// status. A status outside the five listed is counted only under "CHECKS".
		Map<String, Integer> scores = new HashMap<>();

		for (OVMComplianceCategory category : categories) {
			ArrayList<OVMComplianceCheck> checks = category.getChecks();

			for (OVMComplianceCheck check : checks) {

				if (!filter.select(null, category, check)) {
					continue;
				}

				scores.put("CHECKS", scores.getOrDefault("CHECKS", 0) + 1);

				if (OVMComplianceChecksUtil.computeStatus(check) == CheckStatus.PASSED) {
					scores.put(CheckStatus.PASSED.toString(),
							scores.getOrDefault(CheckStatus.PASSED.toString(), 0) + 1);
				} else if (OVMComplianceChecksUtil.computeStatus(check) == CheckStatus.ERROR) {
					scores.put(CheckStatus.ERROR.toString(), scores.getOrDefault(CheckStatus.ERROR.toString(), 0) + 1);
				} else if (OVMComplianceChecksUtil.computeStatus(check) == CheckStatus.WARNING) {
					scores.put(CheckStatus.WARNING.toString(),
							scores.getOrDefault(CheckStatus.WARNING.toString(), 0) + 1);
				} else if (OVMComplianceChecksUtil.computeStatus(check) == CheckStatus.INFO) {
					scores.put(CheckStatus.INFO.toString(), scores.getOrDefault(CheckStatus.INFO.toString(), 0) + 1);
				} else if (OVMComplianceChecksUtil.computeStatus(check) == CheckStatus.DISABLED) {
					scores.put(CheckStatus.DISABLED.toString(),
							scores.getOrDefault(CheckStatus.DISABLED.toString(), 0) + 1);
				}
			}
		}

		int nofChecks = scores.getOrDefault("CHECKS", 0);
		int nofPassedChecks = scores.getOrDefault(CheckStatus.PASSED.toString(), 0);
		int nofFailures = scores.getOrDefault(CheckStatus.ERROR.toString(), 0);
		int nofWarnings = scores.getOrDefault(CheckStatus.WARNING.toString(), 0);
		int nofInfos = scores.getOrDefault(CheckStatus.INFO.toString(), 0);
		int nofDisabledChecks = scores.getOrDefault(CheckStatus.DISABLED.toString(), 0);

		Map<String, String> scoreStats = new HashMap<>();

		// The total is formatted as "(n),"; e.g. 7 checks give "(7),".
		scoreStats.put("CHECKS", "(" + nofChecks + "),");

		computeScore(nofChecks, CheckStatus.PASSED.toString(), nofPassedChecks, scoreStats);
		computeScore(nofChecks, CheckStatus.ERROR.toString(), nofFailures, scoreStats);
		computeScore(nofChecks, CheckStatus.WARNING.toString(), nofWarnings, scoreStats);
		computeScore(nofChecks, CheckStatus.INFO.toString(), nofInfos, scoreStats);
		computeScore(nofChecks, CheckStatus.DISABLED.toString(), nofDisabledChecks, scoreStats);

		return scoreStats;
	}

	/**
	 * Formats one status as "percent% (count)" into scoreStats, with a trailing comma for every
	 * status except DISABLED, the last one shown.
	 */
	private static void computeScore(int nofChecks, String status, int nofChecksForStatus,
			Map<String, String> scoreStats) {
		StringBuilder score = new StringBuilder();

		if (nofChecks != 0) {
			// The product is truncated, not rounded: 3 of 7 gives 42.857 and so "42% (3),", and 2
			// of 3 gives 66%. The shown percentages can therefore sum to less than 100.
			int percent = (int) (nofChecksForStatus * 100f / nofChecks);
			score.append(percent + "%" + " (" + nofChecksForStatus + ")");
		} else {
			// With no counted checks, the percentage would divide by zero, so "0% (0)" is written
			// instead.
			score.append("0%" + " (" + 0 + ")");
		}

		if (!status.equals(CheckStatus.DISABLED.toString())) {
			score.append(",");
		}
		scoreStats.put(status, score.toString());
	}

	/**
	 * @return String formatted string containing the hits
	 */
	public static String getHits(List<OVMComplianceCategory> categories, ComplianceCheckFilter filter) {
		// Sums the visible hits of the enabled, filter-accepted checks by hit status.
		int nofErrors = 0;
		int nofWarnings = 0;
		int nofInfos = 0;
		int nofDisabled = 0;

		for (OVMComplianceCategory category : categories) {
			ArrayList<OVMComplianceCheck> checks = category.getChecks();

			for (OVMComplianceCheck check : checks) {
				// Disabled checks are skipped here, whereas getScoreStats still counts them.
				if (!check.isEnabled()) {
					continue;
				}

				if (!filter.select(null, category, check)) {
					continue;
				}

				ArrayList<OVMComplianceCheckHit> hits = check.getVisibleHits();

				for (OVMComplianceCheckHit hit : hits) {
					// PASSED hits and any other status fall into default and are not counted.
					switch (hit.getStatus()) {
					case ERROR:
						nofErrors++;
						break;
					case WARNING:
						nofWarnings++;
						break;
					case INFO:
						nofInfos++;
						break;
					case DISABLED:
						nofDisabled++;
						break;
					default:
						break;
					}
				}
			}
		}

		// E.g. "3 errors, 0 warnings, 1 infos, 0 disabled".
		return nofErrors + " errors, " + nofWarnings + " warnings, " + nofInfos + " infos, "
				+ nofDisabled + " disabled";
	}

	/**
	 * A pressed toggle reads "Show <data> Checks" and a released one "Hide <data> Checks"; a null
	 * data string leaves the name out.
	 */
	private void updateFilterButtonsTooltTips(Button button) {
		String buttonToolTip = (String) button.getData();
		button.setToolTipText(
				(button.getSelection() ? "Show " : "Hide ") + (buttonToolTip == null ? "" : buttonToolTip) + " Checks");
	}

	private void updateAllFilterButtonsTooltTips() {
		updateFilterButtonsTooltTips(fHidePassedButton);
		updateFilterButtonsTooltTips(fHideErrorButton);
		updateFilterButtonsTooltTips(fHideWarningButton);
		updateFilterButtonsTooltTips(fHideInfoButton);
		updateFilterButtonsTooltTips(fHideDisabledButton);
		updateFilterButtonsTooltTips(fHideAutomaticButton);
		updateFilterButtonsTooltTips(fHideManualButton);
		updateFilterButtonsTooltTips(fHideNonAutofixableButton);
	}

	/**
	 * Rebuilds the label combo (which resets labelFilter), sets the tree input and refreshes. Pass
	 * clearHits true when the hit caches need rebuilding.
	 */
	public void setInput(ArrayList<OVMComplianceCategory> input, boolean clearHits) {
		updateLabelFiltersList(input);
		fTree.setInput(input);
		updateTree(clearHits);
	}

	@Override
	public void reportUpdate() {
		// updateTree already redraws the right pane; the extra updateLeftPart redraws it again
		// after the full refresh.
		updateTree(true);
		updateLeftPart();
	}

	/**
	 * Selects the named check in the tree, which fires the tree selection listener and shows its
	 * page. An unknown name changes nothing.
	 */
	public void showCheck(String checkName) {
		@SuppressWarnings("unchecked")
		ArrayList<OVMComplianceCategory> input = (ArrayList<OVMComplianceCategory>) fTree.getInput();
		OVMComplianceCheck check = null;
		for (OVMComplianceCategory cat : input) {
			for (OVMComplianceCheck candidate : cat.getChecks()) {
				// The loop does not stop at a match, so with duplicate names the last matching
				// check is selected.
				if (candidate.getName().equals(checkName)) {
					check = candidate;
				}
			}
		}
		if (check == null) {
			return;
		}
		fTree.setSelection(new StructuredSelection(check));
	}

	/**
	 * Selects the given hit in the hit table, revealing it, and focuses the table. A null hit is
	 * ignored.
	 */
	public void showHit(OVMComplianceCheckHit checkHit) {
		if (checkHit == null) {
			return;
		}
		fChecksTable.setSelection(new StructuredSelection(checkHit), true);
		fChecksTable.getTable().setFocus();
	}

	private OVMProject getCurrentOVMProject() {
		return fComplianceReport.getOVMInfoProvider().getOVMProject();
	}

	/**
	 * Calls each registered listener in registration order with the waiver kind.
	 */
	public void notifyChangeListeners(boolean isPostWaiver) {
		for (IWaiversChangeListener listener : fWaiversChangeListeners) {
			listener.waiversChanged(isPostWaiver);
		}
	}

	public void addWaiversChangeListener(IWaiversChangeListener listener) {
		// Null listeners are ignored; the same listener added twice is called twice.
		if (listener != null) {
			fWaiversChangeListeners.add(listener);
		}
	}

	/**
	 * Deactivates the report's document manager and releases the fonts this browser created.
	 */
	public void dispose() {
		fComplianceReport.getDocumentManager().deactivate();

		if (fFontFactory != null) {
			fFontFactory.dispose();
		}
	}

	/**
	 * Summary Table
	 */
	private static final class SummaryTableLabelProvider implements ITableLabelProvider {
		/**
		 * Shows the computed-status image of a category in column 1 only.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 1 && element != null && element instanceof OVMComplianceCategory) {
				return OVMComplianceChecksUtilUI.getImage(element, OVMComplianceChecksUtil.computeStatus(element));
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element != null && element instanceof OVMComplianceCategory) {
				OVMComplianceCategory category = (OVMComplianceCategory) element;
				if (columnIndex == 0) {
					return category.getName();
				} else if (columnIndex == 2) {
					// Column 2 shows enabled over total checks, e.g. "4 / 6".
					return Integer.toString(category.getNofEnabledChecks()) + " / "
							+ Integer.toString(category.getNofChecks());
				} else if (columnIndex == 3) {
					return HTMLUtils.stripHtml(category.getDescription());
				}
			}
			return "";
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
			// nothing to do
		}

		@Override
		public void dispose() {
			// nothing to do
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			// nothing to do
		}
	}

	private final class SummaryTableDubleClickListener implements IDoubleClickListener {
		@Override
		public void doubleClick(DoubleClickEvent event) {
			// A double-click on a category row selects it in the tree, moving the right pane to
			// that category's page.
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if (selection != null) {
				Object element = selection.getFirstElement();
				if (element instanceof OVMComplianceCategory) {
					fTree.setSelection(selection);
				}
			}
		}
	}

	private final class SummaryTableSelectionChangedListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof OVMComplianceCategory) {
				// Shows the selected category's description with HTML removed; a non-category
				// selection leaves the text unchanged.
				fSummaryTableDetails.setText(HTMLUtils.stripHtml(((OVMComplianceCategory) element).getDescription()));
			}
		}
	}

	private final class SummaryTableContentProvider implements IStructuredContentProvider {
		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			// Lists the categories that have at least one filter-accepted check and more than zero
			// checks; any input other than an ArrayList yields null.
			if (inputElement != null && inputElement instanceof ArrayList) {
				ArrayList<OVMComplianceCategory> inputElementTmp = (ArrayList<OVMComplianceCategory>) inputElement;

				ArrayList<Object> children = new ArrayList<>();

				for (OVMComplianceCategory category : inputElementTmp) {
					if (!hasEnabledChecks(category)) {
						continue;
					}
					if (category.getNofChecks() <= 0) {
						continue;
					}
					children.add(category);
				}
				return children.toArray();
			} else {
				return null;
			}
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nothing to do
		}

		@Override
		public void dispose() {
			// nothing to do
		}

		/**
		 * Returns true when at least one of the category's checks passes ComplianceCheckFilter,
		 * and false for a null check list.
		 */
		public boolean hasEnabledChecks(OVMComplianceCategory category) {
			ArrayList<OVMComplianceCheck> checks = category.getChecks();

			if (checks == null) {
				return false;
			}

			ComplianceCheckFilter filter = new ComplianceCheckFilter();
			for (OVMComplianceCheck check : checks) {
				if (filter.select(null, category, check)) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Categories Table
	 */

	private static final class CategoriesTableLabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// Shows the computed-status image of a check in column 1 only.
			if (columnIndex == 1 && element != null && element instanceof OVMComplianceCheck) {
				return OVMComplianceChecksUtilUI.getImage(element, OVMComplianceChecksUtil.computeStatus(element));
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element != null && element instanceof OVMComplianceCheck) {
				OVMComplianceCheck check = (OVMComplianceCheck) element;
				if (columnIndex == 0) {
					return check.getName();
				} else if (columnIndex == 2) {
					// Column 2 shows "Manual" for manual checks and the visible hit count for all
					// others.
					if (check instanceof OVMComplianceManualCheck) {
						return "Manual";
					} else {
						return Integer.toString(check.getVisibleHitCount());
					}
				} else if (columnIndex == 3) {
					// Column 3 joins the title and the documentation with HTML removed.
					return check.getTitle() + ": " + HTMLUtils.stripHtml(check.getDocumentation());
				}
			}
			return "";
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
			// nothing to do
		}

		@Override
		public void dispose() {
			// nothing to do
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			// nothing to do
		}
	}

	private final class CategoriesTableDubleClickListener implements IDoubleClickListener {
		@Override
		public void doubleClick(DoubleClickEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if (selection != null) {
				Object element = selection.getFirstElement();
				// A double-click on a check row selects it in the tree, which moves the right pane
				// to that check's page.
				if (element instanceof OVMComplianceCheck) {
					fTree.setSelection(selection);
				}
			}
		}
	}

	private final class CategoriesTableSelectionChangedListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof OVMComplianceCheck) {
				fCategoriesTableDetails
						.setText(HTMLUtils.stripHtml(((OVMComplianceCheck) element).getDocumentation()));
			}
		}
	}

	private static final class CategoriesTableContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// Returns the ArrayList input as an array; any other input yields null.
			if (inputElement != null && inputElement instanceof ArrayList<?>) {
				ArrayList<?> inputList = (ArrayList<?>) inputElement;
				return inputList.toArray();
			} else {
				return null;
			}
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nothing to do
		}

		@Override
		public void dispose() {
			// nothing to do
		}
	}

	/**
	 * Checks Table
	 */
	private static final class ChecksTableContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// Returns the hit list as an array; any other input yields null.
			if (inputElement != null && inputElement instanceof ArrayList<?>) {
				ArrayList<?> inputList = (ArrayList<?>) inputElement;
				return inputList.toArray();
			} else {
				return null;
			}
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nothing to do
		}

		@Override
		public void dispose() {
			// nothing to do
		}
	}

	private final class ChecksTableDubleClickListener implements IDoubleClickListener {
		@Override
		public void doubleClick(DoubleClickEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if (selection != null) {
				Object element = selection.getFirstElement();
				if (element instanceof OVMComplianceCheckHit) {
					// Opens the hit's file at its line, but only when the path names an existing,
					// readable regular file.
					ParserPath fileName = ((OVMComplianceCheckHit) element).getPath();
					if (fileName != null) {
						File file = new File(fileName.path);
						if (file.isFile() && file.canRead()) {
							VlogFileUtils.getInstance().openFile(file, ((OVMComplianceCheckHit) element).getLine());
						}
					}
				}
			}
		}
	}

	private static final class ChecksTableLabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// Column 0 holds the hit's status image; columns 1 to 3 give line, short file and
			// macro path, and details.
			if (columnIndex == 0 && element != null && element instanceof OVMComplianceCheckHit) {
				return OVMComplianceChecksUtilUI.getImage(element, OVMComplianceChecksUtil.computeStatus(element));
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element != null && element instanceof OVMComplianceCheckHit) {
				OVMComplianceCheckHit hit = (OVMComplianceCheckHit) element;
				if (columnIndex == 1) {
					return Integer.toString(hit.getLine());
				} else if (columnIndex == 2) {
					return hit.getShortFileNameAndMacroPath();
				} else if (columnIndex == 3) {
					return hit.getDetails();
				}
			}
			return "";
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
			// nothing to do
		}

		@Override
		public void dispose() {
			// nothing to do
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			// nothing to do
		}
	}

	/**
	 * Checks Tree
	 */
	private final class ChecksTreeContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getChildren(Object parentElement) {
			// Returns every check of a category; ComplianceCheckFilter hides some afterwards.
			// Other elements have no children.
			if (parentElement instanceof OVMComplianceCategory) {
				ArrayList<Object> children = new ArrayList<>();
				children.addAll(((OVMComplianceCategory) parentElement).getChecks());
				return children.toArray();
			} else {
				return null;
			}
		}

		@Override
		public Object getParent(Object element) {
			if (element instanceof OVMComplianceCheck) {
				return ((OVMComplianceCheck) element).getCategory();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Reports children for any list or category, even an empty one, without consulting the
			// filter.
			if (element instanceof ArrayList<?> || element instanceof OVMComplianceCategory) {
				return true;
			} else {
				return false;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement != null && inputElement instanceof ArrayList<?>) {
				ArrayList<OVMComplianceCategory> inputElementTmp = (ArrayList<OVMComplianceCategory>) inputElement;

				ArrayList<Object> children = new ArrayList<>();
				// The summary String is always the first root, ahead of the categories.
				children.add(Messages.ChecksTreeBrowser_Summary_Item);

				for (OVMComplianceCategory category : inputElementTmp) {
					// A category appears only while at least one of its checks passes the filter,
					// so a fully filtered category disappears from the tree.
					if (getNoOfFilteredChecks(category) > 0) {
						children.add(category);
					}
				}
				return children.toArray();
			} else
				return null;
		}

		/**
		 * Counts the category's checks accepted by a fresh ComplianceCheckFilter; a null or empty
		 * list gives 0.
		 */
		private int getNoOfFilteredChecks(OVMComplianceCategory category) {
			ArrayList<OVMComplianceCheck> checks = category.getChecks();

			if ((checks == null) || checks.isEmpty()) {
				return 0;
			}

			int filteredCheckNo = 0;

			ComplianceCheckFilter filter = new ComplianceCheckFilter();

			for (OVMComplianceCheck check : checks) {
				if (filter.select(null, category, check)) {
					filteredCheckNo++;
				}
			}

			return filteredCheckNo;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nothing to do
		}

		@Override
		public void dispose() {
			// nothing to do
		}
	}

	private static final class ChecksTreeLabelProvider implements ILabelProvider {
		@Override
		public Image getImage(Object element) {
			// Image and text for every node come from the shared UI helper, using the computed
			// status of the element.
			return OVMComplianceChecksUtilUI.getImage(element, OVMComplianceChecksUtil.computeStatus(element));
		}

		@Override
		public String getText(Object element) {
			return OVMComplianceChecksUtilUI.getTreeText(element);
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
			// nothing to do
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			// nothing to do
		}

		@Override
		public void dispose() {
			// nothing to do
		}
	}
}
