/*
 * Eclipse editor that shows a project's linting compliance report. init prepares the OVMProject,
 * regenerates prewaivers and runs or imports the checks under a modal progress dialog before any
 * widget exists. createPartControl then builds a top status bar and four tabs from that state. The
 * top-bar buttons drive doReapply and doReRun, which save project editors, may demand a full build
 * first, run the builder and refresh every view. Reparse, waiver, architecture and preference
 * callbacks only rewrite the status bar to flag stale results. dispose undoes the listener
 * registrations made in init and cleans the project state.
 */
package ro.evvono.vlogdt.linter.ui;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveableFilter;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.IDVTReparseListener;
import ro.evvono.dvt.model.encrypted.EncryptedUtils;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.OVMComplianceBuilder;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.OVMReportInfoProvider;
import ro.evvono.vlogdt.linter.ReportManager;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManager;
import ro.evvono.vlogdt.linter.generate.AbstractGenerateHandler;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.report.VerissimoReportConverterCommon;
import ro.evvono.vlogdt.linter.report.VerissimoReportReader;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverType;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Acts as its own selection provider and as the listener for architecture, reparse, preference,
 * waiver and workspace events. Most of these callbacks only change fStatusBar. The report itself
 * is rebuilt only through init, doReapply and doReRun.
 */
public class OVMComplianceReport extends EditorPart implements IArchitectureChangedListener, IDVTReparseListener, IPreferencesChangedListener, IWaiversChangeListener, IResourceChangeListener, ISelectionProvider {
    public static final String ID = "ro.evvono.vlogdt.linter.ui.OVMComplianceReport";

    /**
     * Project the report covers, taken from OVMComplianceReportInput in init. It stays null for
     * any other input, and resourceChanged then ignores every event.
     */
    private IProject fProject;

    /**
     * Source of the OVMProject, the check categories and the default output path used by the tabs
     * and by export. It is created once per editor in init.
     */
    private OVMReportInfoProvider fOVMInfoProvider;

    /**
     * Null when the input is not an OVMComplianceReportInput. createPartControl relies on that
     * null to show only an error label and skip every other widget.
     */
    private ArchitectureModel fArchitectureModel;

    /**
     * Components told after each reapply, rerun or waiver edit. createChecksTab registers its
     * listener before createWaiversTab does, so the tree browser is notified before the waivers
     * editor.
     */
    private ArrayList<IReportUpdateListener> fReportUpdateListeners;

    /**
     * Notified at the start of doReapply and doReRun, before the builder runs. This class never
     * registers one itself; others do so through addBeforeUpdateListener.
     */
    private ArrayList<IBeforeReportUpdateListener> fBeforeReportUpdateListeners;

    /**
     * Owns the fonts of the main tab's section titles; dispose frees them.
     */
    private FontFactory fFontFactory;

    // Top bar
    private Label fDate;

    /**
     * Read-only text whose message and background show whether the report is current.
     * checkIfSourceCodeChanged compares its text against one message, so the messages also act as
     * state.
     */
    private StyledText fStatusBar;

    /**
     * Parent of the status bar, date and buttons. It is laid out again after a rebuild because the
     * new date text can change width.
     */
    private Group fTopBar;

    /**
     * Tab order from createTabs is main at 0, architecture at 1, checks at 2 and waivers at 3. The
     * big buttons and showCheck select tabs by these indices.
     */
    private TabFolder fTabFolder;

    /**
     * Normal background for every widget, read from the background color preference.
     */
    private Color fBackgroundColor;

    /**
     * Highlight used while the status bar shows a stale or problem message. Only
     * updateTopBar(true) puts the normal background back.
     */
    private Color fInfoBackgroundColor;

    /**
     * Set by architectureChanged and passed to every updateOVMProject call. This class only ever
     * assigns it true, so after the first architecture edit it stays set for the editor's
     * lifetime.
     */
    private boolean fArchitectureChanged;

    private WaiversEditor fWaiversEditor;

    private ChecksTreeBrowser fChecksTreeBrowser;

    private ArchitectureDoublePanel fArchitecturePanel;

    /**
     * Created in init and handed out through getDocumentManager.
     */
    private DocumentManager fDocumentManager;

    /**
     * True after importing a report that was not launched from the command line. While it is set,
     * doReapply and doReRun demand a full build first, and a successful build clears it.
     */
    private boolean fRequiresFullBuild;

    /**
     * Runs before createPartControl, so all model work and the first lint run happen here. The
     * widgets built later read the state this method leaves, such as the canceled flag on the
     * input.
     */
    @Override
    public void init(IEditorSite site, final IEditorInput input) throws PartInitException {
        // Site and input are set first because getSite and getEditorInput are read later,
        // including by the selection provider registered at the end.
        setSite(site);
        setInput(input);
        fDocumentManager = new DocumentManager(true);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        // The workspace is null-checked. The listener lets resourceChanged close this editor when
        // its project is deleted or closed.
        if (workspace != null) {
            workspace.addResourceChangeListener(this);
        }
        // Only this input type carries a project. Any other input skips all of the setup, leaving
        // fArchitectureModel and both listener lists null.
        if (input instanceof OVMComplianceReportInput) {
            setTitleImage(DVTImages.imageCache.getImage(((OVMComplianceReportInput) input).getImageDescriptor()));
            fBackgroundColor = DVTColorUtil.INSTANCE.getColor(PrefConst.getBackgroundColor());
            fInfoBackgroundColor = JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.backgroundColor");
            fReportUpdateListeners = new ArrayList<>();
            fBeforeReportUpdateListeners = new ArrayList<>();
            fProject = ((OVMComplianceReportInput) input).getProject();
            // Registered so that reparseDone can mark the report stale after source edits; dispose
            // removes it.
            VlogModelManager.getInstance().addReparseListener(this);

            // The builder's OVMProject for this project is shared with the architecture model. The
            // reapply and rerun paths look it up again later.
            final OVMProject ovmProject = OVMComplianceBuilder.getInstance().initializeOVMProject(fProject);
            fArchitectureModel = new ArchitectureModel(ovmProject, fProject);

            fOVMInfoProvider = new OVMReportInfoProvider(fProject);
            // fArchitectureChanged still has its default false here, so the first update never
            // treats the architecture as edited.
            fArchitectureModel.updateOVMProject(false, fArchitectureChanged);
            // The ruleset name falls back to the input name. For example, ruleset "R" on project
            // "P" gives the tab title "R on P".
            String title = ovmProject.getRulesetName();

            if (title == null) {
                title = ((OVMComplianceReportInput) input).getName();
            }
            title += (" on " + fProject.getName());
            setPartName(title);
            // Imported HTML reports skip the baseline prewaivers. A failure while creating them
            // aborts opening the editor, because it is rethrown as PartInitException.
            if (!ovmProject.isImportHTML()) {
                try {
                    createBaselineReportPreWaivers(ovmProject);
                } catch (Exception e) {
                    throw new PartInitException(e.getMessage(), e);
                }
            }
            // Prewaivers for precompiled and encrypted code are created again on every open,
            // reapply and rerun, each time just before the build runs.
            if (PrecompiledDBUtils.isPrecompileEnabled(fProject)) {
                LintUtils.createPrewaiverForPrecompiledCode(ovmProject);
            }

            if (EncryptedUtils.INSTANCE.hasEncryptedCodeSupport()) {
                LintUtils.createPrewaiverForEncryptedCode(ovmProject);
            }

            // Both fork and cancelable are true, so the operation runs off the UI thread with a
            // Cancel button. run returns only when the operation ends, so the lines after it see
            // the final state.
            ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            try {
                progressDialog.run(true, true, new WorkspaceModifyOperation(null) {
                    @Override
                    protected void execute(IProgressMonitor monitor) {
                        try {
                            // Normal path: every check runs through the builder, with the monitor
                            // total set to the check count. A null check list skips the build
                            // entirely.
                            if (!ovmProject.isImportHTML()) {
                                List<OVMComplianceCheck> checks = OVMComplianceBuilder.getInstance().getChecks(fProject);

                                if (checks != null) {
                                    monitor.beginTask("Running: ", checks.size());
                                    OVMComplianceBuilder.getInstance().build(fProject, monitor, false, null);
                                }

                            } else {
                                // Import path: nothing is linted here. A report that was not
                                // produced from the command line needs a full build before any
                                // reapply, and fRequiresFullBuild records that.
                                fRequiresFullBuild = !ovmProject.getConfiguration().isLaunchedFromCLI();
                                monitor.setTaskName("Importing failures");
                                // Hit files are updated from the import before the post-build
                                // notification, so anything notified sees the imported hits.
                                ovmProject.updateHitFilesAfterImport();
                                OVMComplianceBuilder.getInstance().notifyPostBuild(ovmProject);
                            }
                        } finally {
                            // The monitor is finished in a finally block, so it completes even
                            // when the build throws.
                            monitor.done();
                        }
                    }
                });
                ((OVMComplianceReportInput) input).setLintingCanceled(progressDialog.getProgressMonitor().isCanceled());
            } catch (Exception e) {
                // Failures of the run are only logged; the editor still opens with whatever
                // results exist.
                DVTLogger.INSTANCE.logError(e);
            }
        }
        // Registered for every input, so the workbench selection taken from this editor is the
        // project (see getSelection).
        site.setSelectionProvider(this);
    }

    /**
     * Regenerates the read-only prewaiver that covers files unchanged since the baseline report.
     * Every run path calls it before building, so the prewaiver follows the current baseline
     * settings.
     */
    private void createBaselineReportPreWaivers(OVMProject ovmProject)
            throws Exception {
        LintConfigurationContainer config = ovmProject.getConfiguration();

        // removes the prewaiver generated by prewaive_unchanged_files if it exists
        // in order to regenerate it

        for (PreWaiver preWaiver : ovmProject.getProjectWaivers().getPreWaivers()) {
            // At most one prewaiver is removed, matched by read-only type and exact name. Leaving
            // the loop right after the removal keeps the for-each iterator from failing on the
            // modified list.
            if (preWaiver.getType() == WaiverType.READ_ONLY && preWaiver.getName().equals("Prewaiver generated by prewaive_unchanged_files")) {
                ovmProject.getProjectWaivers().getPreWaivers().remove(preWaiver);
                break;
            }
        }
        // Both the prewaive-unchanged option and a non-empty baseline location are required.
        // Otherwise only the removal above happens, so turning the option off drops the old
        // prewaiver.
        if (config.isPrewaivedUnchanged() && config.getBaselineReportLocation() != null && !config.getBaselineReportLocation().isEmpty()) {
            // A readable js/data0.js under the baseline location takes priority. For example,
            // location /base gives /base/js/data0.js. When that file is absent, the report
            // manager's base report is used instead.
            File data0File = new File(config.getBaselineReportLocation(), "js/data0.js");
            RReport baseLineReportInfo = ovmProject.getReportManager().getBaseReport();

            if (data0File.exists() && data0File.canRead()) {
                baseLineReportInfo = VerissimoReportReader.readReportFile(data0File);
            }

            ReportManager.preWaiveUnchangedFiles(baseLineReportInfo, ovmProject);
        }
    }

    /**
     * The top bar is created before the tab folder, so the one-column grid stacks them in that
     * order. Only the tab folder takes the extra height.
     */
    @Override
    public void createPartControl(Composite parent) {
        parent.setLayout(new GridLayout(1, false));
        DVTColorUtil.INSTANCE.setBackground(parent, fBackgroundColor, true);

        // Reached for any input other than OVMComplianceReportInput. The early return leaves every
        // widget field null, and the null checks in dispose cover that case.
        if (fArchitectureModel == null) {
            Label fErrorLabel = new Label(parent, SWT.NONE);

            DVTColorUtil.INSTANCE.setForeground(fErrorLabel, PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED), true);
            fErrorLabel.setText("OVM Compliance Review editor view can only be invoked by the OVM Compliance Review process!");

            return;
        }
        fFontFactory = new FontFactory(parent.getDisplay());

        fTopBar = new Group(parent, SWT.NONE);
        fTopBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        DVTColorUtil.INSTANCE.setBackground(fTopBar, fBackgroundColor, true);

        createTopBar(fTopBar);

        fTabFolder = new TabFolder(parent, SWT.BOTTOM);
        fTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        DVTColorUtil.INSTANCE.setBackground(fTabFolder, fBackgroundColor, true);

        createTabs();

        OVMProject ovmProject = fOVMInfoProvider.getOVMProject();

        // If compiled files changed since the imported report, the report is flagged stale
        // straight away.
        if (ovmProject.compiledFilesChangedOnImport(ovmProject.getImportedReport())) {
            setStatusBarDirty();
        }
    }

    /**
     * Lays the top bar out as one row of at most seven columns. With a compare report there are
     * six children (the mode group plus five controls); without one there are five.
     */
    void createTopBar(Composite parent) {
        parent.setLayout(new GridLayout(7, false));

        // A compare report always opens in changes mode, which matches the changes radio button
        // selected by default below.
        if (isCompareReport()) {
            OVMProject ovmProject = fOVMInfoProvider.getOVMProject();

            if (!ovmProject.isInChangesMode()) {
                ovmProject.switchModes();
            }
            Group reportModeGroup = new Group(parent, SWT.NONE);
            RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
            reportModeGroup.setLayout(rowLayout);
            DVTColorUtil.INSTANCE.setBackground(reportModeGroup, fBackgroundColor, true);

            Button changesModeButton = new Button(reportModeGroup, SWT.RADIO);
            changesModeButton.setSelection(true);
            Button currentModeButton = new Button(reportModeGroup, SWT.RADIO);

            changesModeButton.setText(Messages.OVMComplianceReport_Top_Bar_Changes_Mode_Button + " ");
            currentModeButton.setText(Messages.OVMComplianceReport_Top_Bar_Current_Mode_Button + "   ");

            changesModeButton.setToolTipText(Messages.OVMComplianceReport_Top_Bar_Show_Changes_Button_TT);
            currentModeButton.setToolTipText(Messages.OVMComplianceReport_Top_Bar_Show_Current_Button_TT);

            changesModeButton.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // switchModes is called only when the project is not already in the requested
                    // mode. The checks tree and the project's linting markers are then refreshed
                    // for that mode.
                    if (!ovmProject.isInChangesMode()) {
                        ovmProject.switchModes();
                    }
                    fChecksTreeBrowser.reportUpdate();
                    LintingProblemsManager.getInstance().updateMarkersAfterWaivers(fProject);
                }
            });

            currentModeButton.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (ovmProject.isInChangesMode()) {
                        ovmProject.switchModes();
                    }
                    fChecksTreeBrowser.reportUpdate();
                    LintingProblemsManager.getInstance().updateMarkersAfterWaivers(fProject);
                }
            });
        }

        // Read-only and disabled, so it acts as a label. The margins are 7 pixels on the left and
        // top and none on the right and bottom.
        fStatusBar = new StyledText(parent, SWT.BORDER | SWT.READ_ONLY);
        fStatusBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        DVTColorUtil.INSTANCE.setBackground(fStatusBar, fBackgroundColor, true);
        fStatusBar.setMargins(7, 7, 0, 0);
        fStatusBar.setEnabled(false);

        fDate = new Label(parent, SWT.WRAP | SWT.CENTER);
        fDate.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
        // Shows when the top bar was built; updateTopBar(true) refreshes it after each rebuild.
        SimpleDateFormat dateFormat = new SimpleDateFormat(Messages.OVMComplianceReport_Top_Bar_Date_Format);

        fDate.setText(dateFormat.format(new Date()));
        DVTColorUtil.INSTANCE.setBackground(fDate, fBackgroundColor, true);

        // Conditions are tried in this order, and only the first match sets a message. For
        // example, a canceled run that also had errors shows only the canceled message. If nothing
        // matches, the status bar stays empty.
        if (((OVMComplianceReportInput) getEditorInput()).isLintingCanceled()) {
            lintingCanceled();
        } else if (OVMComplianceBuilder.getInstance().checkErrors(fProject)) {
            lintingErrors();
        } else if (OVMComplianceBuilder.getInstance().checkTimedoutProcess(fProject)) {
            timedOutProcess();
        } else if (OVMComplianceBuilder.getInstance().checkTimedoutSession(fProject)) {
            timedOutSession();
        } else if (OVMComplianceBuilder.getInstance().checkTimedoutChecks(fProject)) {
            timedOutChecks();
        } else if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
            memoryChecks(Messages.OVMComplianceReport_Top_Bar_Memory_Error);
        } else if (MemoryMonitorState.WARNING.equals(MemoryMonitor.getInstance().getState())) {
            memoryChecks(Messages.OVMComplianceReport_Top_Bar_Memory_Warning);
        }

        // Refresh Failed reapplies only the failed checks, with onlyFailed true and no target.
        Button applyFailedButton = new Button(parent, SWT.PUSH);
        applyFailedButton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
        applyFailedButton.setText(Messages.OVMComplianceReport_Top_Bar_Refresh_Failed_Button);
        applyFailedButton.setToolTipText(Messages.OVMComplianceReport_Top_Bar_Refresh_Failed_Button_TT);
        applyFailedButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_REPORT_REFRESH_FAILED));
        DVTColorUtil.INSTANCE.setBackground(applyFailedButton, fBackgroundColor, true);

        applyFailedButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // asyncExec defers the work until the click handler has returned. doReapply then
                // opens its own modal dialogs on the UI thread.
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        doReapply(true, null);
                    }
                });
            }
        });

        // Refresh reapplies every check without reloading the ruleset.
        Button applyButton = new Button(parent, SWT.PUSH);
        applyButton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
        applyButton.setText(Messages.OVMComplianceReport_Top_Bar_Refresh_Button);
        applyButton.setToolTipText(Messages.OVMComplianceReport_Top_Bar_Refresh_Button_TT);
        applyButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_REPORT_REFRESH));
        DVTColorUtil.INSTANCE.setBackground(applyButton, fBackgroundColor, true);

        applyButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        doReapply(false, null);
                    }
                });
            }
        });

        // Rerun All reloads the ruleset before running, unlike the two refresh buttons.
        Button reRunButton = new Button(parent, SWT.PUSH);
        reRunButton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
        reRunButton.setText("Rerun All");
        reRunButton.setToolTipText("Reload the ruleset and rerun the rules");
        reRunButton.setImage(DVTImages.imageCache.getImage(DVTImages.OVM_REPORT_RERUN));
        DVTColorUtil.INSTANCE.setBackground(reRunButton, fBackgroundColor, true);

        reRunButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        doReRun();
                    }
                });
            }
        });
    }

    /**
     * Saves, after asking, dirty editors on files of this project and DVTEditor instances opened
     * on external files. It returns false when no window is active or the save is canceled, and
     * the run then stops.
     */
    private boolean saveDirtyResources() {
        IWorkbenchWindow w = Utils.getActiveWindow();

        if (w == null) {
            return false;
        }
        // A saveable is picked when any part holding it qualifies. Editors on files of other
        // projects are left unsaved.
        ISaveableFilter filter = (saveable, containingParts) -> {
            for (IWorkbenchPart containingPart : containingParts) {
                if (containingPart instanceof IEditorPart) {
                    IEditorInput editorInput = ((IEditorPart) containingPart).getEditorInput();

                    if (editorInput instanceof FileEditorInput) {
                        IFile file = ((FileEditorInput) editorInput).getFile();

                        if (file != null && file.getProject() == fProject) {
                            return true;
                        }
                    } else if (editorInput instanceof FileStoreEditorInput //
                            && containingPart instanceof DVTEditor) {
                        return true;
                    }
                }
            }
            return false;
        };
        // With confirm set to true the user is asked first, and a canceled save gives false.
        boolean saveAll = PlatformUI.getWorkbench().saveAll(w, w, filter, true);

        if (!saveAll) {
            return false;
        }
        return true;
    }

    /**
     * Reloads the ruleset, reinitializes the project model, recreates the prewaivers and runs all
     * checks, then refreshes every view. It returns early, changing nothing, when a required full
     * build is refused or fails, or when saving is canceled.
     */
    public void doReRun() {
        if (fRequiresFullBuild) {
            if (!triggerFullBuildAfterImport(fProject, false)) {
                return;
            }
        }
        boolean saved = saveDirtyResources();

        if (!saved) {
            return;
        }
        // The flag is set before the before-update listeners and the build run.
        fOVMInfoProvider.getOVMProject().setReapplyOrRerun(true);
        DVTBuildConsoleRegistry.getConsole(getProject()).printStartSection("Starting rerun all linting checks"); //$NON-NLS-1$
        // Before-update listeners run while the previous results are still in place.
        updateBeforeReportListeners();
        final OVMProject ovmProject = OVMComplianceBuilder.getInstance().getOVMProject(fProject);

        // A project opened from an imported HTML report goes back to its kept ruleset kind, when
        // one was kept, so loadRuleset reads that kind instead of the import kind.
        if (ovmProject.getConfiguration().getRulesetKind() == RulesetKind.IMPORT_FROM_HTML) {
            if (ovmProject.getTempRulesetkind() != null) {
                ovmProject.getConfiguration().setRulesetKind(ovmProject.getTempRulesetkind());
            }
        }
        // A ruleset XML error is reported through configError, and the rerun carries on with
        // whatever was loaded.
        try {
            ovmProject.loadRuleset();
        } catch (XMLException e) {
            OVMUtils.configError(e);
        }
        RfProject rfProject = RfManager.getInstance().getRfProject(fProject);

        // The reflection project and the OVMProject are reinitialized, then linked, before the
        // prewaivers are created again.
        ovmProject.initialize(rfProject, true, true);
        rfProject.setOvmProject(ovmProject);

        try {
            createBaselineReportPreWaivers(fOVMInfoProvider.getOVMProject());
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        if (PrecompiledDBUtils.isPrecompileEnabled(fProject)) {
            LintUtils.createPrewaiverForPrecompiledCode(ovmProject);
        }

        if (EncryptedUtils.INSTANCE.hasEncryptedCodeSupport()) {
            LintUtils.createPrewaiverForEncryptedCode(ovmProject);
        }

        ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

        try {
            progressDialog.run(true, true, new WorkspaceModifyOperation(null) {
                @Override
                protected void execute(IProgressMonitor monitor) {
                    try {
                        // The feature string is checked out for the run. If the check-out is
                        // refused, the operation returns without building. The finally block
                        // releases the string on every exit path, including that early return.
                        if (!DVTSplashMLT.INSTANCE.checkOutFeatures(true, new String[] {"F73765F6C696E74"})) {
                            return;
                        }
                        ovmProject.initializeProcessEndTime();
                        List<OVMComplianceCheck> checks = OVMComplianceBuilder.getInstance().getChecks(fProject);

                        if (checks != null) {
                            monitor.beginTask("Running: ", checks.size());
                            OVMComplianceBuilder.getInstance().build(fProject, monitor, false, null);
                        }
                    } finally {
                        monitor.done();
                        DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
                    }
                }
            });
        } catch (InvocationTargetException ex) {
            DVTLogger.INSTANCE.logError(ex);
        } catch (InterruptedException ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        // After the dialog returns, the views refresh in this order: architecture model, checks
        // tree with the newly loaded categories, top bar, waiver sync flag, then the update
        // listeners.
        fArchitectureModel.updateOVMProject(true, fArchitectureChanged);
        fChecksTreeBrowser.setInput(ovmProject.getComplianceCategories(), false);
        updateTopBar(true);
        // Clearing the flag marks waived failures as matching the fresh run; waiversChanged sets
        // it again.
        fWaiversEditor.setWaivedFailuresOutOfSync(false);
        updateListeners();
        // Uses the same first-match order as createTopBar but has no process-timeout check. A
        // match replaces the "updated" text that updateTopBar has just written.
        if (progressDialog.getProgressMonitor().isCanceled()) {
            lintingCanceled();
        } else if (OVMComplianceBuilder.getInstance().checkErrors(fProject)) {
            lintingErrors();
        } else if (OVMComplianceBuilder.getInstance().checkTimedoutSession(fProject)) {
            timedOutSession();
        } else if (OVMComplianceBuilder.getInstance().checkTimedoutChecks(fProject)) {
            timedOutChecks();
        } else if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
            memoryChecks(Messages.OVMComplianceReport_Top_Bar_Memory_Error);
        } else if (MemoryMonitorState.WARNING.equals(MemoryMonitor.getInstance().getState())) {
            memoryChecks(Messages.OVMComplianceReport_Top_Bar_Memory_Warning);
        }
    }

    /**
     * Shorthand that shows the full-build dialog when needed and prints no autofix summary.
     */
    public void doReapply(final boolean onlyFailed, final Object target) {
        doReapply(onlyFailed, target, false, false);
    }

    /**
     * Shorthand that prints no autofix summary.
     */
    public void doReapply(final boolean onlyFailed, final Object target, boolean ignoreImportDialog) {
        doReapply(onlyFailed, target, ignoreImportDialog, false);
    }

    /**
     * Reruns the checks on the existing ruleset. onlyFailed limits the build to failed checks, and
     * target and printAutofixSummary go to the builder unchanged. It returns early, changing
     * nothing, when a required full build is refused or fails or saving is canceled.
     */
    public void doReapply(final boolean onlyFailed, final Object target, boolean ignoreImportDialog, boolean printAutofixSummary) {
        if (fRequiresFullBuild) {
            if (!triggerFullBuildAfterImport(fProject, ignoreImportDialog)) {
                return;
            }
        }
        boolean saved = saveDirtyResources();

        if (!saved) {
            return;
        }
        fOVMInfoProvider.getOVMProject().setReapplyOrRerun(true);
        if (onlyFailed) {
            DVTBuildConsoleRegistry.getConsole(getProject()).printStartSection("Starting reapply failed linting checks"); //$NON-NLS-1$
        } else {
            DVTBuildConsoleRegistry.getConsole(getProject()).printStartSection("Starting reapply all linting checks"); //$NON-NLS-1$
        }
        updateBeforeReportListeners();
        // Unlike doReRun, the project is only reinitialized through the builder; the ruleset is
        // not reloaded.
        OVMComplianceBuilder.getInstance().initializeOVMProject(fProject);

        try {
            createBaselineReportPreWaivers(fOVMInfoProvider.getOVMProject());
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        if (PrecompiledDBUtils.isPrecompileEnabled(fProject)) {
            LintUtils.createPrewaiverForPrecompiledCode(fOVMInfoProvider.getOVMProject());
        }

        if (EncryptedUtils.INSTANCE.hasEncryptedCodeSupport()) {
            LintUtils.createPrewaiverForEncryptedCode(fOVMInfoProvider.getOVMProject());
        }

        ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

        try {
            progressDialog.run(true, true, new WorkspaceModifyOperation(null) {
                @Override
                protected void execute(IProgressMonitor monitor) {
                    try {
                        if (!DVTSplashMLT.INSTANCE.checkOutFeatures(true, new String[] {"F73765F6C696E74"})) {
                            return;
                        }
                        fOVMInfoProvider.getOVMProject().initializeProcessEndTime();
                        List<OVMComplianceCheck> checks = OVMComplianceBuilder.getInstance().getChecks(fProject);

                        if (checks != null) {
                            monitor.beginTask("Running: ", checks.size());
                            OVMComplianceBuilder.getInstance().build(fProject, monitor, onlyFailed, target, printAutofixSummary);
                        }
                    } finally {
                        monitor.done();
                        DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
                    }
                }
            });
        } catch (InvocationTargetException ex) {
            DVTLogger.INSTANCE.logError(ex);
        } catch (InterruptedException ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        // Same refresh order as doReRun except that no new tree input is set. The checks tree is
        // refreshed through its update listener instead.
        fArchitectureModel.updateOVMProject(true, fArchitectureChanged);
        updateTopBar(true);
        fWaiversEditor.setWaivedFailuresOutOfSync(false);
        updateListeners();

        // The status message is chosen in the same first-match order as in doReRun.
        if (progressDialog.getProgressMonitor().isCanceled()) {
            lintingCanceled();
        } else if (OVMComplianceBuilder.getInstance().checkErrors(fProject)) {
            lintingErrors();
        } else if (OVMComplianceBuilder.getInstance().checkTimedoutSession(fProject)) {
            timedOutSession();
        } else if (OVMComplianceBuilder.getInstance().checkTimedoutChecks(fProject)) {
            timedOutChecks();
        } else if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
            memoryChecks(Messages.OVMComplianceReport_Top_Bar_Memory_Error);
        } else if (MemoryMonitorState.WARNING.equals(MemoryMonitor.getInstance().getState())) {
            memoryChecks(Messages.OVMComplianceReport_Top_Bar_Memory_Warning);
        }
    }

    /**
     * Runs a full project build and waits for it while still pumping UI events. It returns true
     * only when the build-done listener sees an uncanceled build without a timeout. If
     * buildWithProgressDialog itself returns false, the result is whatever the listener has
     * recorded by then: true unless it already reported a failure.
     */
    private boolean triggerFullBuildAfterImport(IProject project, boolean ignoreImportDialog) {
        if (!ignoreImportDialog) {
            // One-element array so the syncExec lambda can write the answer. It starts at 0, the
            // index of Yes.
            int[] messageDialogExitCode = new int[1];

            messageDialogExitCode[0] = 0;
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                @SuppressWarnings("deprecation")
                MessageDialog dialog = new MessageDialog(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        "Full build required",
                        null, // accept the default window icon
                        "A full build of the project is required before reapplying the rules.\nDo you want to start it now?",
                        MessageDialog.INFORMATION,
                        new String[] {"Yes", "No"},
                        0) {};
                // open returns the index of the pressed button, 0 for Yes and 1 for No. Any
                // non-zero result aborts below.
                messageDialogExitCode[0] = dialog.open();
            });

            if (messageDialogExitCode[0] != 0) {
                return false;
            }
        }
        // waitForBuildDone ends the wait loop on success and buildSuccessful ends it on failure.
        // The atomic holders give the lambda flags it can change and the loop can reread.
        final AtomicBoolean waitForBuildDone = new AtomicBoolean(true);
        final AtomicBoolean buildSuccessful = new AtomicBoolean(true);

        // Checked out before the build starts; the failure branch of the listener releases it.
        if (!DVTSplashMLT.INSTANCE.checkOutFeatures(true, new String[] {"F73765F6C696E74"})) {
            return false;
        }
        // An array holder lets the listener lambda remove itself, because a lambda cannot refer to
        // the variable it is being assigned to.
        final IBuildDoneListener[] buildDoneListener = new IBuildDoneListener[1];

        buildDoneListener[0] = (buildFinishReason, projectName) -> {
            DVTMixedLangModelManager.getInstance().removeBuildDoneListener(buildDoneListener[0]);

            // Success needs a build that was neither canceled nor timed out for the OVMProject.
            // Success also clears fRequiresFullBuild, so later reapplies skip this build.
            if (!IBuildDoneListener.BuildFinishReason.isCanceled(buildFinishReason) && !OVMComplianceBuilder.getInstance().getOVMProject(project).hasTimedOutDuringBuild()) {
                DVTMixedLangModelManager.getInstance().removeBuildDoneListener(buildDoneListener[0]);
                fRequiresFullBuild = false;
                waitForBuildDone.set(false);
            } else {
                DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
                buildSuccessful.set(false);
            }
        };
        DVTMixedLangModelManager.getInstance().addBuildDoneListener(buildDoneListener[0]);

        // If the build call reports false, the listener is removed here and the loop below is
        // skipped.
        if (!DVTBuildUtils.buildWithProgressDialog(project)) {
            DVTMixedLangModelManager.getInstance().removeBuildDoneListener(buildDoneListener[0]);
            return buildSuccessful.get();
        }

        // Nested event loop that keeps the UI responsive while this call waits, so the method must
        // run on the display thread.
        while (waitForBuildDone.get() && buildSuccessful.get()) {
            if (!Display.getDefault().readAndDispatch()) {
                Display.getDefault().sleep();
            }
        }
        return buildSuccessful.get();
    }

    /**
     * Creation order fixes the tab indices. Reordering these calls would require changing the
     * indices in createMainTab and showCheck as well.
     */
    private void createTabs() {
        createMainTab(fTabFolder);
        createArchitectureTab(fTabFolder);
        createChecksTab(fTabFolder);
        createWaiversTab(fTabFolder);
    }

    /**
     * Builds a scrollable two-column page of large image buttons, each next to a title and a
     * description. The buttons switch to the other tabs or start an HTML export.
     */
    private void createMainTab(TabFolder tabFolder) {
        Composite tabComposite = new Composite(tabFolder, SWT.NONE);

        tabComposite.setLayout(new FillLayout());
        DVTColorUtil.INSTANCE.setBackground(tabComposite, fBackgroundColor, true);

        // Only vertical scrolling is used. Horizontal expansion makes the content take the full
        // width of the viewport.
        final ScrolledComposite scrolledComposite = new ScrolledComposite(tabComposite, SWT.V_SCROLL);

        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        DVTColorUtil.INSTANCE.setBackground(scrolledComposite, fBackgroundColor, true);

        final Composite centerComposite = new Composite(scrolledComposite, SWT.NONE);
        DVTColorUtil.INSTANCE.setBackground(centerComposite, fBackgroundColor, true);

        // Column one holds the image buttons and column two their text containers, filled row by
        // row.
        GridLayout gl = new GridLayout(2, false);

        gl.horizontalSpacing = 20;
        gl.verticalSpacing = 30;
        gl.marginHeight = 40;
        gl.marginWidth = 40;
        centerComposite.setLayout(gl);

        Button architectureButton = new Button(centerComposite, SWT.PUSH);

        architectureButton.setToolTipText(Messages.OVMComplianceReport_Main_Page_Architecture_Big_Button_TT);
        GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        Image image = DVTImages.imageCache.getImage(DVTImages.OVM_ARCHITECTURE_BUTTON);

        // The size hints pin the button to its image size; a 64 by 64 image, for instance, gives a
        // 64 by 64 button whatever the layout offers.
        gd.widthHint = image.getBounds().width;
        gd.heightHint = image.getBounds().height;
        architectureButton.setLayoutData(gd);
        architectureButton.setImage(image);
        DVTColorUtil.INSTANCE.setBackground(architectureButton, fBackgroundColor, true);
        architectureButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Index 1 is the architecture tab, given the order in createTabs.
                fTabFolder.setSelection(1);
            }
        });

        Composite architectureTextContainer = new Composite(centerComposite, SWT.NONE);

        architectureTextContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        gl = new GridLayout(1, false);
        gl.horizontalSpacing = 20;
        gl.verticalSpacing = 20;
        architectureTextContainer.setLayout(gl);
        DVTColorUtil.INSTANCE.setBackground(architectureTextContainer, fBackgroundColor, true);

        Label architectureTitle = new Label(architectureTextContainer, SWT.WRAP);

        architectureTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The font comes from fFontFactory so that dispose frees it. Every section title uses the
        // same 16-point bold style.
        architectureTitle.setFont(fFontFactory.createFont("default", 16, SWT.BOLD)); //$NON-NLS-1$
        architectureTitle.setText(Messages.OVMComplianceReport_Main_Page_Architecture_Title);
        DVTColorUtil.INSTANCE.setBackground(architectureTitle, fBackgroundColor, true);

        Label architectureDescription = new Label(architectureTextContainer, SWT.WRAP);

        architectureDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        architectureDescription.setText(Messages.OVMComplianceReport_Main_Page_Architecture_Description);
        DVTColorUtil.INSTANCE.setBackground(architectureDescription, fBackgroundColor, true);

        Button checksButton = new Button(centerComposite, SWT.PUSH);

        checksButton.setToolTipText(Messages.OVMComplianceReport_Main_Page_Checks_Big_Button_TT);
        gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        image = DVTImages.imageCache.getImage(DVTImages.OVM_CHECKS_BUTTON);
        gd.widthHint = image.getBounds().width;
        gd.heightHint = image.getBounds().height;
        checksButton.setLayoutData(gd);
        checksButton.setImage(image);
        DVTColorUtil.INSTANCE.setBackground(checksButton, fBackgroundColor, true);
        checksButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Index 2 is the checks tab.
                fTabFolder.setSelection(2);
            }
        });

        Composite checksTextContainer = new Composite(centerComposite, SWT.NONE);

        checksTextContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        gl = new GridLayout(1, false);
        gl.horizontalSpacing = 20;
        gl.verticalSpacing = 20;
        checksTextContainer.setLayout(gl);
        DVTColorUtil.INSTANCE.setBackground(checksTextContainer, fBackgroundColor, true);

        Label checksTitle = new Label(checksTextContainer, SWT.WRAP);

        checksTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        checksTitle.setFont(fFontFactory.createFont("default", 16, SWT.BOLD)); //$NON-NLS-1$
        checksTitle.setText(Messages.OVMComplianceReport_Main_Page_Checks_Title);
        DVTColorUtil.INSTANCE.setBackground(checksTitle, fBackgroundColor, true);

        Label checksDescription = new Label(checksTextContainer, SWT.WRAP);

        checksDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        checksDescription.setText(Messages.OVMComplianceReport_Main_Page_Checks_Description);
        DVTColorUtil.INSTANCE.setBackground(checksDescription, fBackgroundColor, true);

        Button waiversButton = new Button(centerComposite, SWT.PUSH);
        waiversButton.setToolTipText(Messages.OVMComplianceReport_Main_Page_Waivers_Big_Button_TT);
        gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        image = DVTImages.imageCache.getImage(DVTImages.OVM_WAIVERS_BUTTON);
        gd.widthHint = image.getBounds().width;
        gd.heightHint = image.getBounds().height;
        waiversButton.setLayoutData(gd);
        waiversButton.setImage(image);
        DVTColorUtil.INSTANCE.setBackground(waiversButton, fBackgroundColor, true);
        waiversButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Index 3 is the waivers tab.
                fTabFolder.setSelection(3);
            }
        });

        Composite waiversTextContainer = new Composite(centerComposite, SWT.NONE);

        waiversTextContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        gl = new GridLayout(1, false);
        gl.horizontalSpacing = 20;
        gl.verticalSpacing = 20;
        waiversTextContainer.setLayout(gl);
        DVTColorUtil.INSTANCE.setBackground(waiversTextContainer, fBackgroundColor, true);

        Label waiversTitle = new Label(waiversTextContainer, SWT.WRAP);
        waiversTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        waiversTitle.setFont(fFontFactory.createFont("default", 16, SWT.BOLD)); //$NON-NLS-1$
        waiversTitle.setText(Messages.OVMComplianceReport_Main_Page_Waivers_Title);
        DVTColorUtil.INSTANCE.setBackground(waiversTitle, fBackgroundColor, true);

        Label waiversDescription = new Label(waiversTextContainer, SWT.WRAP);
        waiversDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        waiversDescription.setText(Messages.OVMComplianceReport_Main_Page_Waivers_Description);
        DVTColorUtil.INSTANCE.setBackground(waiversDescription, fBackgroundColor, true);

        Button exportButton = new Button(centerComposite, SWT.PUSH);
        exportButton.setToolTipText(Messages.OVMComplianceReport_Main_Page_Export_Big_Button_TT);
        gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        image = DVTImages.imageCache.getImage(DVTImages.OVM_EXPORT_HTML_BUTTON);
        gd.widthHint = image.getBounds().width;
        gd.heightHint = image.getBounds().height;
        exportButton.setLayoutData(gd);
        exportButton.setImage(image);
        DVTColorUtil.INSTANCE.setBackground(exportButton, fBackgroundColor, true);
        exportButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }

            // Returns the import location cut just before the report folder name, or unchanged
            // when that name is absent, and null when no import location is set. For example, a
            // path of the form dir/run/ + folder name + /index.html becomes dir/run/.
            public String getImportHTMLLocation(OVMProject ovmProject) {
                String importLocation = ovmProject.getConfiguration().getHTMLImportLocation();

                if (importLocation != null && !importLocation.isEmpty()) {
                    int index = importLocation.indexOf("verissimo_html_report");

                    if (index == -1) {
                        return importLocation;
                    }
                    importLocation = importLocation.substring(0, index);
                    return importLocation;
                }
                return null;
            }

            @Override
            public void widgetSelected(SelectionEvent event) {
                OVMProject ovmProject = fOVMInfoProvider.getOVMProject();
                // Export location precedence: the trimmed import location first, then the
                // configured HTML report location, then the provider's output path.
                String htmlReportLocation = ovmProject.getConfiguration().getHTMLReportLocation();

                if (htmlReportLocation == null || htmlReportLocation.equals("")) {
                    htmlReportLocation = fOVMInfoProvider.getOutputPath();
                }

                final String importLocation = getImportHTMLLocation(ovmProject);

                if (importLocation != null && !importLocation.isEmpty()) {
                    htmlReportLocation = importLocation;
                }
                Shell currentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                // In compare mode the button reads "Export Current" and the dialog offers compare
                // options. The include-sources box starts checked when the ruleset is strict or
                // HTML code inclusion is on.
                String exportButtonLabel = "Export" + (isCompareReport() ? " Current" : "");

                final AbstractGenerateHandler.SavingDialog dialog = new AbstractGenerateHandler.SavingDialog(currentShell,
                        "Export HTML", "HTML Report Location:", "Choose exporting location", exportButtonLabel, false, isCompareReport(),
                        (ovmProject.getRulesetConfiguration().isStrict() || ovmProject.getIncludeHTMLCode()));

                dialog.setLocation(htmlReportLocation);
                final int selection = dialog.open();

                // Only Cancel stops here; any other return code is kept to choose which report to
                // write.
                if (selection == Window.CANCEL) {
                    return;
                }

                // The export runs as a Job, so report generation stays off the UI thread.
                if (getEditorInput() instanceof OVMComplianceReportInput) {
                    Job job = new Job("Generating Verissimo HTML Report") {

                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            try {
                                final String location = dialog.getLocation();
                                final Boolean includeSources = dialog.getIncludeSources();

                                // When the include-sources choice differs from the current
                                // effective setting, it is stored. It is also mirrored into the
                                // warnings info of the cached current and changes reports: ["0"]
                                // when sources are included, ["undefined"] when they are not.
                                if (includeSources != (ovmProject.getRulesetConfiguration().isStrict() || ovmProject.getIncludeHTMLCode())) {
                                    ovmProject.setIncludeHTMLCode(includeSources);

                                    if (ovmProject.getReportManager().getCurrentReport() != null) {
                                        ovmProject.getReportManager().getCurrentReport().getInfo().setWarnings((includeSources) ? Arrays.asList("0") : Arrays.asList("undefined"));
                                    }

                                    if (ovmProject.getReportManager().getChangesReport() != null) {
                                        ovmProject.getReportManager().getChangesReport().getInfo().setWarnings((includeSources) ? Arrays.asList("0") : Arrays.asList("undefined"));
                                    }
                                }
                                monitor.beginTask("Generating Verissimo HTML Report", 100);
                                // The job returns CANCEL_STATUS when the feature cannot be checked
                                // out; the finally block still releases it.
                                if (!DVTSplashMLT.INSTANCE.checkOutFeatures(true, new String[] {"F73765F6C696E74"})) {
                                    return Status.CANCEL_STATUS;
                                }
                                // A compilation error is any non-waived problem of ERROR severity
                                // in the project. The flag is stored on the project before the
                                // report is generated.
                                boolean hasCompilationErrors = DVTProblemManager.getInstance().getAllProblems(ovmProject.getProject(), DVTProblemMatcher.all(), null)
                                        .stream().anyMatch(problem -> !problem.isWaived() && problem.getSeverity() == Severity.ERROR);

                                ovmProject.setCompilationErrors(hasCompilationErrors);
                                // dialog return codes: 0 exports the current report, 1025 the compare report
                                if (selection == 0) {
                                    exportCurrent(ovmProject, monitor, location);
                                } else if (selection == 1025) {
                                    exportCompare(ovmProject, monitor, location);
                                } else {
                                    exportChanges(ovmProject, monitor, location);
                                }

                                // A canceled monitor turns the result into CANCEL_STATUS, even if
                                // generation ran to its end.
                                if (monitor.isCanceled()) {
                                    return Status.CANCEL_STATUS;
                                }

                                return Status.OK_STATUS;
                            } finally {
                                monitor.done();
                                DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
                            }
                        }
                    };

                    // setUser makes the job's progress visible to the user, and LONG priority lets
                    // shorter jobs go first.
                    job.setUser(true);
                    job.setPriority(Job.LONG);
                    job.schedule();
                }
            }
        });

        Composite exportTextContainer = new Composite(centerComposite, SWT.NONE);

        exportTextContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        gl = new GridLayout(1, false);
        gl.horizontalSpacing = 20;
        gl.verticalSpacing = 20;
        exportTextContainer.setLayout(gl);
        DVTColorUtil.INSTANCE.setBackground(exportTextContainer, fBackgroundColor, true);

        Label exportTitle = new Label(exportTextContainer, SWT.WRAP);
        exportTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        exportTitle.setFont(fFontFactory.createFont("default", 16, SWT.BOLD)); //$NON-NLS-1$
        exportTitle.setText(Messages.OVMComplianceReport_Main_Page_Export_Title);
        DVTColorUtil.INSTANCE.setBackground(exportTitle, fBackgroundColor, true);

        Label exportDescription = new Label(exportTextContainer, SWT.WRAP);
        exportDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        exportDescription.setText(Messages.OVMComplianceReport_Main_Page_Export_Description);
        DVTColorUtil.INSTANCE.setBackground(exportDescription, fBackgroundColor, true);

        // Only projects opened from an imported HTML report get a fifth row, which opens the
        // imported report.
        if (fOVMInfoProvider.getOVMProject().isImportHTML()) {
            Button openButton = new Button(centerComposite, SWT.PUSH);
            openButton.setToolTipText(Messages.OVMComplianceReport_Main_Page_Open_Big_Button_TT);
            gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
            image = DVTImages.imageCache.getImage(DVTImages.OVM_OPEN_HTML_BUTTON);
            gd.widthHint = image.getBounds().width;
            gd.heightHint = image.getBounds().height;
            openButton.setLayoutData(gd);
            openButton.setImage(image);
            DVTColorUtil.INSTANCE.setBackground(openButton, fBackgroundColor, true);
            openButton.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    // nothing
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    String importLocation = fOVMInfoProvider.getOVMProject().getConfiguration().getHTMLImportLocation();

                    if (importLocation != null && !importLocation.isEmpty()) {
                        // Nothing happens when no import location is configured.
                        AbstractGenerateHandler.openDoc(importLocation);
                    }
                }
            });

            Composite openTextContainer = new Composite(centerComposite, SWT.NONE);
            openTextContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            gl = new GridLayout(1, false);
            gl.horizontalSpacing = 20;
            gl.verticalSpacing = 20;
            openTextContainer.setLayout(gl);
            DVTColorUtil.INSTANCE.setBackground(openTextContainer, fBackgroundColor, true);

            Label openTitle = new Label(openTextContainer, SWT.WRAP);
            openTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            openTitle.setFont(fFontFactory.createFont("default", 16, SWT.BOLD)); //$NON-NLS-1$
            openTitle.setText(Messages.OVMComplianceReport_Main_Page_Open_Title);
            DVTColorUtil.INSTANCE.setBackground(openTitle, fBackgroundColor, true);

            Label openDescription = new Label(openTextContainer, SWT.WRAP);
            openDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            openDescription.setText(Messages.OVMComplianceReport_Main_Page_Open_Description);
            DVTColorUtil.INSTANCE.setBackground(openDescription, fBackgroundColor, true);
        }
        scrolledComposite.setContent(centerComposite);
        // On each resize the minimum size is recomputed for the current width. Wrapped labels then
        // grow in height, and the vertical scrollbar appears only when the content no longer fits.
        scrolledComposite.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                Rectangle r = scrolledComposite.getClientArea();

                scrolledComposite.setMinSize(centerComposite.computeSize(r.width, SWT.DEFAULT));
            }
        });
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);

        tabItem.setText(Messages.OVMComplianceReport_Main_Tab);
        tabItem.setImage(DVTImages.imageCache.getImage(DVTImages.IMG_LINTER));
        tabItem.setControl(tabComposite);
        DVTColorUtil.INSTANCE.setBackground(tabItem.getControl(), fBackgroundColor, true);
    }

    /**
     * Writes the changes report. It uses the cached one when present and the baseline flag is off.
     * Otherwise it builds a fresh one, which takes the base report's description when a base
     * report exists.
     */
    public void exportChanges(OVMProject ovmProject, IProgressMonitor monitor, final String location) {
        RReport changesReport = ovmProject.getReportManager().getChangesReport();

        if (changesReport == null || ReportManager.isBaselineFlag()) {
            changesReport = VerissimoReportConverterCommon.createReportWithOptions(
                    ovmProject,
                    HTML5ReportGenerator.getVersionInfo(ovmProject),
                    null,
                    monitor,
                    HTML5ReportGenerator::limitMonitor, true);

            if (ovmProject.getReportManager().getBaseReport() != null) {
                changesReport.setDescription(ovmProject.getReportManager().getBaseReport().getDescription());
            }
        }
        HTML5ReportGenerator.generate(changesReport, location, ovmProject, monitor, ReportManager.ReportType.CHANGES);
    }

    /**
     * Builds the current report if it is missing. Then, unless a usable compare report is cached,
     * it compares a copy of the current report, with its warnings info set to ["0"], against a
     * copy of the base report. The written file is opened when writing returns one.
     */
    public void exportCompare(OVMProject ovmProject, IProgressMonitor monitor, final String location) {
        RReport compareReport = ovmProject.getReportManager().getCompareReport();
        RReport currentReport = ovmProject.getReportManager().getCurrentReport();

        if (currentReport == null || ReportManager.isBaselineFlag()) {
            currentReport = VerissimoReportConverterCommon.buildReport(
                    ovmProject,
                    HTML5ReportGenerator.getVersionInfo(ovmProject),
                    null,
                    monitor,
                    HTML5ReportGenerator::limitMonitor,
                    false, true);
        }

        if (compareReport == null || ReportManager.isBaselineFlag()) {
            RReport currentReportWithCodeFlag = new RReport(currentReport);
            List<String> commonSegmentsInfo = new ArrayList<>(Arrays.asList("0"));
            currentReportWithCodeFlag.getInfo().setWarnings(commonSegmentsInfo);
            compareReport = HTML5ReportMerger.compareReports(currentReportWithCodeFlag,
                    new RReport(ovmProject.getReportManager().getBaseReport()), null);
        }
        File file = ReportManager.writeCompareReport(location, compareReport, monitor, true);

        if (file != null) {
            AbstractGenerateHandler.openDoc(file.getAbsolutePath());
        }
    }

    /**
     * Picks the first matching case. First, a cached current report when the baseline flag and
     * forced simple report are both off. Next, a fresh report for compare projects, then a changes
     * report when a baseline is configured. Otherwise it writes a plain fresh report with no
     * report type.
     */
    public void exportCurrent(OVMProject ovmProject, IProgressMonitor monitor, final String location) {
        if (ovmProject.getReportManager().getCurrentReport() != null && !ReportManager.isBaselineFlag() && !ovmProject.isForceSimpleGUIReport()) {
            // keep the annotations
            HTML5ReportGenerator.generate(ovmProject.getReportManager().getCurrentReport(), location, ovmProject, monitor, ReportManager.ReportType.CURRENT);
        } else if (ovmProject.isCompare() && !ovmProject.isForceSimpleGUIReport()) {
            // keep no annotations
            RReport currentReport = VerissimoReportConverterCommon.createReport(
                    ovmProject,
                    HTML5ReportGenerator.getVersionInfo(ovmProject),
                    null,
                    monitor,
                    HTML5ReportGenerator::limitMonitor);

            // Each hit gets its own new, empty tag set, and the description is emptied.
            currentReport.setDescription("");
            currentReport.getHits().forEach(x -> x.setTags(new LinkedHashSet<>()));
            HTML5ReportGenerator.generate(currentReport, location, ovmProject, monitor, ReportManager.ReportType.CURRENT);
        } else if (ovmProject.getConfiguration().getBaselineReportLocation() != null && !ovmProject.getConfiguration().getBaselineReportLocation().isEmpty()) {
            // a baseline report is configured
            // create changes report
            RReport changesReport = VerissimoReportConverterCommon.createReportWithOptions(
                    ovmProject,
                    HTML5ReportGenerator.getVersionInfo(ovmProject),
                    null,
                    monitor,
                    HTML5ReportGenerator::limitMonitor, true);

            HTML5ReportGenerator.generate(changesReport, location, ovmProject, monitor, ReportManager.ReportType.CHANGES);
        } else {
            // only the current report exists
            HTML5ReportGenerator.generate(VerissimoReportConverterCommon.createReport(ovmProject,
                    HTML5ReportGenerator.getVersionInfo(ovmProject), null, monitor, HTML5ReportGenerator::limitMonitor),
                    location, ovmProject, monitor, null);
        }
    }

    /**
     * Registers this editor as the panel's listener, so edits made there reach architectureChanged
     * and mark the report stale.
     */
    private void createArchitectureTab(TabFolder tabFolder) {
        Composite tabComposite = new Composite(tabFolder, SWT.NONE);

        tabComposite.setLayout(new FillLayout());
        DVTColorUtil.INSTANCE.setBackground(tabComposite, fBackgroundColor, true);

        fArchitecturePanel = new ArchitectureDoublePanel(tabComposite, SWT.NONE);
        fArchitecturePanel.setInput(fArchitectureModel);
        fArchitecturePanel.addArchitectureChangedListener(this);
        DVTColorUtil.INSTANCE.setBackground(fArchitecturePanel, fBackgroundColor, true);

        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);

        tabItem.setText(Messages.OVMComplianceReport_Architecture_Tab);
        tabItem.setImage(DVTImages.imageCache.getImage(DVTImages.IMG_TAB_OVM_ARCH));
        tabItem.setControl(tabComposite);
        DVTColorUtil.INSTANCE.setBackground(tabItem.getControl(), fBackgroundColor, true);
    }

    /**
     * The initial categories come from the info provider; doReRun later replaces them with the
     * reloaded project's categories. The browser both receives report updates and reports waiver
     * changes to waiversChanged.
     */
    private void createChecksTab(TabFolder tabFolder) {
        Composite tabComposite = new Composite(tabFolder, SWT.NONE);

        tabComposite.setLayout(new FillLayout());
        DVTColorUtil.INSTANCE.setBackground(tabComposite, fBackgroundColor, true);

        fChecksTreeBrowser = new ChecksTreeBrowser(tabComposite, null, fProject, this);
        fChecksTreeBrowser.setInput(fOVMInfoProvider.getCategories(), true);
        addUpdateListener(fChecksTreeBrowser);
        fChecksTreeBrowser.addWaiversChangeListener(this);

        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);

        tabItem.setText(Messages.OVMComplianceReport_Checks_Tab);
        tabItem.setImage(DVTImages.imageCache.getImage(DVTImages.IMG_TAB_OVM_CHECKS));
        tabItem.setControl(tabComposite);
        DVTColorUtil.INSTANCE.setBackground(tabItem.getControl(), fBackgroundColor, true);
    }

    /**
     * The waivers editor shows the project's waivers, reports edits to waiversChanged, and is
     * refreshed after each run as the second update listener.
     */
    private void createWaiversTab(TabFolder tabFolder) {
        Composite tabComposite = new Composite(tabFolder, SWT.NONE);

        tabComposite.setLayout(new FillLayout());
        DVTColorUtil.INSTANCE.setBackground(tabComposite, fBackgroundColor, true);

        fWaiversEditor = new WaiversEditor(tabComposite, SWT.NONE, fProject, this);
        fWaiversEditor.setInput(fOVMInfoProvider.getOVMProject().getProjectWaivers());
        DVTColorUtil.INSTANCE.setBackground(fWaiversEditor, fBackgroundColor, true);
        fWaiversEditor.addChangeListener(this);

        addUpdateListener(fWaiversEditor);

        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);

        tabItem.setText(Messages.OVMComplianceReport_Waivers_Tab);
        tabItem.setImage(DVTImages.imageCache.getImage(DVTImages.WAIVERS));
        tabItem.setControl(tabComposite);
        DVTColorUtil.INSTANCE.setBackground(tabItem.getControl(), fBackgroundColor, true);
    }

    /**
     * With true, called after a rebuild, it sets a new date, the "updated" message and the normal
     * background, then lays out the whole top bar again. With false it shows the stale message on
     * the highlight background.
     */
    private void updateTopBar(boolean reportBuilt) {
        if (reportBuilt) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(Messages.OVMComplianceReport_Top_Bar_Date_Format);

            fDate.setText(dateFormat.format(new Date()));
            fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_Status_Updated);
            DVTColorUtil.INSTANCE.setBackground(fStatusBar, fBackgroundColor);
            fTopBar.layout(true, true);
        } else {
            fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_status_Dirty_1);
            DVTColorUtil.INSTANCE.setBackground(fStatusBar, fInfoBackgroundColor);
        }
    }

    /**
     * Lets callers outside the reapply paths refresh the architecture model while keeping the
     * edited-architecture flag.
     */
    public void updateArchitecturePostBuild() {
        fArchitectureModel.updateOVMProject(true, fArchitectureChanged);
    }

    // listener for architecture editor panel
    @Override
    public void architectureChanged() {
        // Marks the report stale and records the edit. The flag takes effect on the next
        // updateOVMProject call.
        updateTopBar(false);
        fArchitectureChanged = true;
    }

    // listener for waivers editor panel, when a waiver is edited
    @Override
    public void waiversChanged(boolean isPostWaiver) {
        // Post-waivers and other waivers get different stale messages. Both highlight the status
        // bar, mark waived failures out of sync until the next run, and notify the update
        // listeners at once.
        if (isPostWaiver) {
            fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_status_Dirty_6);
        } else {
            fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_status_Dirty_5);
        }
        DVTColorUtil.INSTANCE.setBackground(fStatusBar, fInfoBackgroundColor);
        fWaiversEditor.setWaivedFailuresOutOfSync(true);
        updateListeners();
    }

    /**
     * Only the status bar changes; the report waits for an explicit reapply or rerun.
     */
    @Override
    public void preferencesChanged() {
        fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_status_Dirty_3);
        DVTColorUtil.INSTANCE.setBackground(fStatusBar, fInfoBackgroundColor);
    }

    /**
     * This method and the status methods below each set one message on the highlight background
     * and touch nothing else. The next updateTopBar(true) replaces the message.
     */
    public void lintingCanceled() {
        fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_status_Dirty_4);
        DVTColorUtil.INSTANCE.setBackground(fStatusBar, fInfoBackgroundColor);
    }

    public void lintingErrors() {
        fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_Errors);
        DVTColorUtil.INSTANCE.setBackground(fStatusBar, fInfoBackgroundColor);
    }

    public void timedOutProcess() {
        fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_Timedout_Process);
        DVTColorUtil.INSTANCE.setBackground(fStatusBar, fInfoBackgroundColor);
    }

    public void timedOutSession() {
        fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_Timedout_Session);
        DVTColorUtil.INSTANCE.setBackground(fStatusBar, fInfoBackgroundColor);
    }

    public void timedOutChecks() {
        fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_Timedout_Checks);
        DVTColorUtil.INSTANCE.setBackground(fStatusBar, fInfoBackgroundColor);
    }

    /**
     * Shared by the memory error and warning cases; the caller supplies the message.
     */
    private void memoryChecks(String message) {
        fStatusBar.setText(message);
        DVTColorUtil.INSTANCE.setBackground(fStatusBar, fInfoBackgroundColor);
    }

    /**
     * Needs an editor opened on an OVMComplianceReportInput, because only init for that input
     * creates the list.
     */
    public void addUpdateListener(IReportUpdateListener listener) {
        fReportUpdateListeners.add(listener);
    }

    /**
     * Listeners are called in registration order.
     */
    protected void updateListeners() {
        for (IReportUpdateListener listener : fReportUpdateListeners) {
            listener.reportUpdate();
        }
    }

    public void addBeforeUpdateListener(IBeforeReportUpdateListener listener) {
        fBeforeReportUpdateListeners.add(listener);
    }

    protected void updateBeforeReportListeners() {
        for (IBeforeReportUpdateListener listener : fBeforeReportUpdateListeners) {
            listener.beforeReportUpdate();
        }
    }

    /**
     * The report is never dirty, so the save hooks have nothing to do.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        // no saving involved
    }

    @Override
    public void doSaveAs() {
        // no saving involved
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Tears down in order. It releases the feature, removes the workspace listener, clears the
     * update listeners and frees the fonts. Then it stops lint tracking, cleans the OVMProject,
     * removes the reparse listener and clears markers. Last come the tab components and the path
     * cache, and the project is removed from the builder before the superclass dispose. The null
     * checks cover editors that never got past the error label.
     */
    @Override
    public void dispose() {
        DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        if (workspace != null) {
            workspace.removeResourceChangeListener(this);
        }

        if (fReportUpdateListeners != null) {
            fReportUpdateListeners.clear();
        }

        if (fFontFactory != null) {
            fFontFactory.dispose();
        }

        RfProject rfProject = RfManager.getInstance().getRfProject(fProject);

        if (rfProject != null) {
            rfProject.stopLintTracking();
        }

        // The OVMProject is cleaned while the builder still holds it; the builder drops it at the
        // end.
        final OVMReportInfoProvider ovmInfoProvider = getOVMInfoProvider();

        if (ovmInfoProvider != null) {
            final OVMProject ovmProject = ovmInfoProvider.getOVMProject();

            if (ovmProject != null) {
                ovmProject.clean(true, true);
            }
        }
        VlogModelManager.getInstance().removeReparseListener(this);

        // remove the linting markers of the project
        LintingProblemsManager.getInstance().clearMarkers(fProject);

        if (fChecksTreeBrowser != null) {
            fChecksTreeBrowser.dispose();
        }
        if (fWaiversEditor != null) {
            fWaiversEditor.dispose();
        }
        if (fArchitecturePanel != null) {
            fArchitecturePanel.dispose();
        }
        VerissimoAutofixManager.getInstance().clearCanonicalPathCache();
        OVMComplianceBuilder.getInstance().removeOVMProject(fProject);
        super.dispose();
    }

    protected OVMReportInfoProvider getOVMInfoProvider() {
        return fOVMInfoProvider;
    }

    public IProject getProject() {
        return fProject;
    }

    /**
     * Reparses of other projects are ignored. A reparse with no resource, or one arriving while
     * fProject is null, still marks the report stale.
     */
    @Override
    public void reparseDone(int buildKind, int type, IResource resource, List errors, List warnings, List tasks) {
        if (resource != null && fProject != null && !fProject.equals(resource.getProject())) {
            return;
        }
        setStatusBarDirty();
    }

    /**
     * Posted with asyncExec, so the widget is touched on the UI thread whichever thread calls
     * this. The disposed check covers a callback that arrives after the editor has closed. This is
     * the only place that writes the message checkIfSourceCodeChanged looks for.
     */
    private void setStatusBarDirty() {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (fStatusBar != null && !fStatusBar.isDisposed()) {
                    fStatusBar.setText(Messages.OVMComplianceReport_Top_Bar_status_Dirty_2);
                    DVTColorUtil.INSTANCE.setBackground(fStatusBar, fInfoBackgroundColor, true);
                }
            }
        });
    }

    /**
     * Selects the checks tab (index 2) and activates this editor, then reveals the check and after
     * it the hit in the tree.
     */
    public void showCheck(String checkName, OVMComplianceCheckHit checkHit) {
        fTabFolder.setSelection(2);
        getEditorSite().getWorkbenchWindow().getActivePage().activate(this);
        fChecksTreeBrowser.showCheck(checkName);
        fChecksTreeBrowser.showHit(checkHit);

    }

    /**
     * IResource maps to the project. IFile maps to the project's .project file when it is
     * accessible, and to the project itself otherwise. Every other type, and every request while
     * there is no project, goes to the platform adapter manager.
     */
    @Override
    public Object getAdapter(Class adapter) {
        IProject project = getProject();

        if (project != null) {
            if (IResource.class.equals(adapter)) {
                return project;
            }
            if (IFile.class.equals(adapter)) {
                IFile file = project.getFile(".project"); //$NON-NLS-1$

                if (file.isAccessible()) {
                    return file;
                }

                return project;
            }
        }
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    @Override
    public void setFocus() {
    }

    /**
     * Only pre-delete and pre-close events whose resource is this project close the editor. Other
     * events, including changes to files inside the project, are ignored.
     */
    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        if (fProject == null) {
            return;
        }
        int type = event.getType();

        if (fProject.equals(event.getResource()) && (type == IResourceChangeEvent.PRE_DELETE || type == IResourceChangeEvent.PRE_CLOSE)) {
            doClose();
        }
    }

    /**
     * closeEditor is posted to the UI thread because resource-change notifications can arrive on
     * other threads. The true argument asks to save first, which never applies since isDirty is
     * always false.
     */
    public void doClose() {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                getSite().getPage().closeEditor(OVMComplianceReport.this, true);
            }
        });
    }

    public DocumentManager getDocumentManager() {
        return fDocumentManager;
    }

    /**
     * Kept for the ISelectionProvider contract; null listeners are ignored on add and remove.
     */
    List<ISelectionChangedListener> fSelectionListeners = new ArrayList<>();

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if (listener != null) {
            fSelectionListeners.add(listener);
        }
    }

    /**
     * Always the project, whatever setSelection receives.
     */
    @Override
    public ISelection getSelection() {
        return new StructuredSelection(getProject());
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (listener != null) {
            fSelectionListeners.remove(listener);
        }
    }

    @Override
    public void setSelection(ISelection selection) {
        // do nothing
    }

    /**
     * Returns true if the status bar shows that source files may have changed
     */
    public boolean checkIfSourceCodeChanged() {
        // Before createTopBar runs the status bar is null and the answer is false. After any other
        // status message it is false again until the next stale-source event.
        if (fStatusBar == null) {
            return false;
        }
        return Messages.OVMComplianceReport_Top_Bar_status_Dirty_2.equals(fStatusBar.getText());
    }

    /**
     * Forwards the post-waiver flag to the checks tree browser's change listeners.
     */
    public void notifyWaiversChangedListeners(boolean isPostWaiver) {

        // notifies the checks tree browser
        fChecksTreeBrowser.notifyChangeListeners(isPostWaiver);

    }

    /**
     * Reads the compare flag from the builder's current OVMProject for this project on every call,
     * not from a cached value.
     */
    private boolean isCompareReport() {
        return isCompareReport(OVMComplianceBuilder.getInstance().getOVMProject(fProject));
    }

    private boolean isCompareReport(OVMProject ovmProject) {
        return ovmProject.isCompare();
    }
}
