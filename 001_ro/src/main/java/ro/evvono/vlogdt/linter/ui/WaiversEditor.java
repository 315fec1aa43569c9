package ro.evvono.vlogdt.linter.ui;

import java.io.File;
import java.util.LinkedList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.vlogdt.linter.waivers.IWaiver;
import ro.evvono.vlogdt.linter.waivers.LineRange;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverStatus;
import ro.evvono.vlogdt.linter.waivers.WaiverType;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;
import ro.evvono.vlogdt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * The waivers editor. A widget designed to display the waivers applied to a design and allow management (add, edit,
 * remove, duplicate).
 */
public class WaiversEditor extends Composite implements IReportUpdateListener {

	/**
	 * A utility to create {@link Font fonts}.
	 */
	private FontFactory fFontFactory;

	/**
	 * The {@link Color} to be used as background for the UI elements.
	 */
	private Color fBackgroundColor;

	/**
	 * The tree collapse all button.
	 */
	private Button fCollapseAllButton;

	/**
	 * The tree expand all button.
	 */
	private Button fExpandAllButton;
	/**
	 * The new action button.
	 */
	private Button fNewButton;

	/**
	 * The duplicate action button.
	 */
	private Button fDuplicateButton;

	/**
	 * The edit action button.
	 */
	private Button fEditButton;

	/**
	 * The remove action button.
	 */
	private Button fRemoveButton;
	/**
	 * The project for which the waivers are modified.
	 */
	private IProject fProject;

	private OVMComplianceReport fComplianceReport;

	/**
	 * Flag that identifies if the waived failures are out of sync in the OVMComplianceReport. This flag affects the display name of the Post-Waivers in
	 * the tree; If this flag is true, the post-waiver names shall not contain the number of waived failures.
	 */
	private boolean fWaivedFailuresOutOfSync;

	/**
	 * The {@link WaiversModel} owned by the current waivers editor.
	 */
	private WaiversModel fWaiversModel;

	/**
	 * The list of change listeners that are notified whenever the user saves the changes made in the waiver editor.
	 */
	private final LinkedList<IWaiversChangeListener> fWaiversChangeListeners;

	/**
	 * The tree.
	 */
	private TreeViewer fTree;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            parent
	 * @param style
	 *            style
	 * 
	 * @param project The project for which the waivers are modified
	 * 
	 * @param complianceReport
	 *            The compliance report
	 */
	public WaiversEditor(Composite parent, int style, IProject project, OVMComplianceReport complianceReport) {
		super(parent, style);
		fProject = project;
		fComplianceReport = complianceReport;
		fWaiversChangeListeners = new LinkedList<IWaiversChangeListener>();
		fBackgroundColor = DVTColorUtil.INSTANCE.getColor(PrefConst.getBackgroundColor());
		fFontFactory = new FontFactory(parent.getDisplay());

		GridLayout gl;
		gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		setLayout(gl);

		// The placeholder for the title.
		Composite titleComposite = new Composite(this, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		titleComposite.setLayout(new GridLayout(1, true));
		DVTColorUtil.INSTANCE.setBackground(titleComposite, fBackgroundColor, true);

		// The child composite holding the title label.
		Composite subTitleComposite = new Composite(titleComposite, SWT.NONE);
		subTitleComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		subTitleComposite.setLayout(new GridLayout(2, true));
		DVTColorUtil.INSTANCE.setBackground(subTitleComposite, fBackgroundColor, true);

		Label titleLabel = new Label(subTitleComposite, SWT.WRAP);
		titleLabel.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1));
		titleLabel.setFont(fFontFactory.createFont("title", 18, SWT.BOLD));
		titleLabel.setText("Waivers");
		DVTColorUtil.INSTANCE.setBackground(titleLabel, fBackgroundColor, true);

		Composite container = new Composite(this, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// This is a two-column grid, with the tree on the left and the buttons stacked on the
		// right.
		container.setLayout(new GridLayout(2, false));
		DVTColorUtil.INSTANCE.setBackground(container, fBackgroundColor, true);

		/*
		 * Add the Waivers tree control and associated buttons.
		 */
		fTree = new TreeViewer(container, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		// The tree spans 7 rows of the right-hand column: Expand All, Collapse All, the separator,
		// New, Duplicate, Edit and Remove.
		fTree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 7));
		fTree.setContentProvider(new WaiverTreeContentProvider());
		fTree.getTree().setHeaderVisible(true);
		fTree.getTree().setLinesVisible(true);

		ColumnViewerToolTipSupport.enableFor(fTree, 2);

		TreeViewerColumn column;
		column = new TreeViewerColumn(fTree, SWT.LEFT);
		column.getColumn().setWidth(300);
		column.getColumn().setText("Name");
		column.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				Object element = cell.getElement();
				if (element instanceof PostWaiver) {
					PostWaiver waiver = (PostWaiver) element;
					// If the current waivers are out of sync with the latest run of linting, do not display the number of affected failures.
					if (fWaivedFailuresOutOfSync)
						cell.setText(new StringBuilder(String.valueOf(waiver.getName())).append(" [?]").toString());
					else
						cell.setText(new StringBuilder(String.valueOf(waiver.getName())).append(" [").append(waiver.getHits().size()).append("]").toString());
					cell.setImage(OVMComplianceChecksUtilUI.getImage(((PostWaiver) element).getStatus()));
				} else if (element instanceof PreWaiver) {
					PreWaiver preWaiver = (PreWaiver) element;
					cell.setText(preWaiver.getName());
					cell.setImage(DVTImages.imageCache.getImage(DVTImages.PREWAIVER));
				} else if (element instanceof WaiverItem) {
					WaiverItem waiverItem = (WaiverItem) element;
					cell.setText(waiverItem.columnText0);
				}
			}

			@Override
			public String getToolTipText(Object element) {

				if (element instanceof PostWaiver) {
					PostWaiver waiver = (PostWaiver) element;
					// This tooltip appears only for a post-waiver that has check names but no
					// paths, no line ranges and no message patterns, and whose status is DISABLE.
					if (waiver.getPaths().isEmpty() && waiver.getLineRanges().isEmpty() && waiver.getMessagePatterns().isEmpty()
							&& !waiver.getRuleNames().isEmpty() && waiver.getStatus() == WaiverStatus.DISABLE) {
						return "There are no waived failures because the check is disabled!";
					}
				}

				return null;
			}
		});
		column = new TreeViewerColumn(fTree, SWT.LEFT);
		column.getColumn().setWidth(300);
		column.getColumn().setText("Description");
		column.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				Object element = cell.getElement();
				if (element instanceof IWaiver) {
					IWaiver waiver = (IWaiver) element;
					cell.setText(waiver.getDescription());

					// The warning icon marks waivers that name rules missing from the current
					// ruleset. The tooltip below explains it.
					if (!waiver.getInexistentRuleNames().isEmpty())
						cell.setImage(OVMComplianceChecksUtilUI.getImage(WaiverStatus.WARNING));
				} else if (element instanceof WaiverItem) {
					WaiverItem waiverItem = (WaiverItem) element;
					cell.setText(waiverItem.columnText1);

					if (waiverItem.isInexistentCheck)
						cell.setImage(OVMComplianceChecksUtilUI.getImage(WaiverStatus.WARNING));
				}

			}

			@Override
			public String getToolTipText(Object element) {
				if (element instanceof IWaiver) {
					IWaiver waiver = (IWaiver) element;

					if (!waiver.getInexistentRuleNames().isEmpty())
						return
								"Warning: Not all specified rules are part of the current ruleset.\nPlease expand 'Check Names' section to see further information.";
				} else if (element instanceof WaiverItem) {
					WaiverItem waiverItem = (WaiverItem) element;

					// A detail row gets this tooltip when its isInexistentCheck flag is set.
					if (waiverItem.isInexistentCheck)
						return "This check is not included in the selected ruleset.\n";
				}

				return null;
			}

			@Override
			public boolean useNativeToolTip(Object object) {
				return false;
			}

			@Override
			public Color getToolTipBackgroundColor(Object object) {
				return JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.backgroundColor");
			}

			@Override
			public Color getToolTipForegroundColor(Object object) {
				return JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.foregroundColor");
			}

			@Override
			public Font getToolTipFont(Object object) {
				// The tooltip font comes from fFontFactory, which is disposed together with this
				// editor.
				return fFontFactory.createFont("tooltip", 11, SWT.BOLD);
			}
		});

		fExpandAllButton = new Button(container, SWT.PUSH);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, false, false);
		fExpandAllButton.setLayoutData(gd);
		fExpandAllButton.setText("Expand All");

		fCollapseAllButton = new Button(container, SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.TOP, false, false);
		fCollapseAllButton.setLayoutData(gd);
		fCollapseAllButton.setText("Collapse All");

		Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.verticalIndent = 20;
		separator.setLayoutData(gd);

		fNewButton = new Button(container, SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.TOP, false, false);
		gd.verticalIndent = 20;
		fNewButton.setLayoutData(gd);
		fNewButton.setText("New...");

		fDuplicateButton = new Button(container, SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.TOP, false, false);
		fDuplicateButton.setLayoutData(gd);
		fDuplicateButton.setText("Duplicate...");

		fEditButton = new Button(container, SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.TOP, false, false);
		fEditButton.setLayoutData(gd);
		fEditButton.setText("Edit...");

		fRemoveButton = new Button(container, SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.TOP, false, false);
		fRemoveButton.setLayoutData(gd);
		fRemoveButton.setText("Remove");

		addWidgetListeners();

		// The buttons start disabled because nothing is selected yet.
		setButtonsEnable(false);
	}

	/**
	 * Add listeners to the widgets from the parent window.
	 */
	private void addWidgetListeners() {
		fTree.getTree().addSelectionListener(new SelectionListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				IWaiver selection = getSelection();
				setButtonsEnable(selection != null && selection.getType() == WaiverType.FILE);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		fTree.getTree().addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				// Do nothing.
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Do nothing.
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click bypasses the button enable state, so editAction does its own null
				// and type checks.
				editAction();
			}
		});

		fExpandAllButton.addSelectionListener(new SelectionListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				fTree.expandAll();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		fCollapseAllButton.addSelectionListener(new SelectionListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				fTree.collapseAll();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		fNewButton.addSelectionListener(new SelectionListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				newAction();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		fDuplicateButton.addSelectionListener(new SelectionListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				duplicateAction();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		fEditButton.addSelectionListener(new SelectionListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				editAction();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		fRemoveButton.addSelectionListener(new SelectionListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeAction();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

	}

	/**
	 * Set the input for the editor.
	 * 
	 * @param waiversModel
	 *            The object that contains that waivers currently associated with a design.
	 */
	public void setInput(WaiversModel waiversModel) {
		// A null model is rejected here. The action methods dereference fWaiversModel without
		// checking it.
		Assert.isNotNull(waiversModel);
		fWaiversModel = waiversModel;
		fTree.setInput(fWaiversModel);
	}

	/**
	 * Sets a flag that identifies that current waivers are out of sync with the current report from the OVMComplianceReport.
	 * 
	 * @param waivedFailuresOutOfSync
	 *            The flag value. If true, the Post-Waivers names shall not contain the number of waived failures.
	 */
	public void setWaivedFailuresOutOfSync(boolean waivedFailuresOutOfSync) {
		// This only sets the flag. Labels change the next time the tree updates its cells.
		fWaivedFailuresOutOfSync = waivedFailuresOutOfSync;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// The listeners are cleared and the fonts disposed before the widget itself is disposed.
		fWaiversChangeListeners.clear();
		if (fFontFactory != null)
			fFontFactory.dispose();

		super.dispose();
	}

	/**
	 * Action for New button.
	 */
	private void newAction() {
		// If every waiver file is read-only, there is nowhere to store a new waiver, so the dialog
		// is never opened.
		if (fWaiversModel.isBlockedFilesWritable()) {
			MessageDialog.openWarning(Utils.getActiveShell(), "All waiver files are read-only.", "The existing waiver files are all read-only. You cannot add new waivers");
			return;
		}
		WaiverDialog dialog = new WaiverDialog(getShell(), fWaiversModel.getProject());
		// get the new waiver
		if (dialog.open() == Window.OK) {
			IWaiver waiver = dialog.getWaiver();
			// If the target file fails validation, the dialog result is discarded and the model is
			// left unchanged.
			if (WaiverFileValidator.INSTANCE.validate(fWaiversModel.getProject().getProject(), waiver.getFilePath())) {
				// Add waiver, select it and save the changes.
				fWaiversModel.addWaiver(waiver);
				// The tree's root data is used as the parent, so the new waiver appears as a
				// top-level node.
				fTree.add(fTree.getTree().getData(), waiver);
				fTree.setSelection(new StructuredSelection(waiver));
				setButtonsEnable(true);
				// The model is saved and then reloaded, so the in-memory model reflects what was
				// written to the waiver files.
				fWaiversModel.saveModifiedFiles();
				// Load the model from file then apply it on dataset.
				fWaiversModel.load();

				// The boolean tells listeners whether post-waivers (true) or pre-waivers (false)
				// changed.
				if (waiver instanceof PostWaiver)
					notifyChangeListeners(true);
				else if (waiver instanceof PreWaiver)
					notifyChangeListeners(false);

				// If this check fails, the waiver has already been saved, reloaded and reported to
				// listeners. Only the reapply, report update and marker recompute steps are
				// skipped.
				if (!DVTSplashMLT.INSTANCE.checkOutFeatures(true, "F73765F6C696E74"))
					return;
				try {
					fWaiversModel.refreshChecks(waiver);
					// reapply waivers for Compliance report
					fComplianceReport.updateListeners();

					// Recompute the markers after the waiver is applied
					LintingProblemsManager.getInstance().updateMarkersAfterWaivers(fProject);
				} finally  {
					// This sits in finally so that it pairs with the successful check above even
					// if the reapply or the marker update throws.
					DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");					
				}
			}
		}
	}

	/**
	 * Action for Duplicate button.
	 */
	private void duplicateAction() {
		// get the selected waiver
		IWaiver selectedWaiver = getSelection();
		if (selectedWaiver == null)
			return;

		if (fWaiversModel.isBlockedFilesWritable()) {
			MessageDialog.openWarning(Utils.getActiveShell(), "All waiver files are read-only", "The existing waiver files are all read-only. You cannot duplicate any waiver");
			return;
		}

		IWaiver waiver = null;
		if (selectedWaiver instanceof PreWaiver) {
			// The clone is made by concrete type. A waiver that is neither PreWaiver nor
			// PostWaiver gives null, and the duplicate is abandoned.
			waiver = ((PreWaiver) selectedWaiver).clone();
		} else if (selectedWaiver instanceof PostWaiver) {
			waiver = ((PostWaiver) selectedWaiver).copy();
		}

		if (waiver == null)
			return;
		
		// rename waiver, because it has the same name as the original
		waiver.setName(new StringBuilder("Copy of ").append(waiver.getName()).toString());

		WaiverDialog dialog = new WaiverDialog(getShell(), fWaiversModel.getProject());
		dialog.setInput(waiver);
		// get the new and/or modified waiver
		if (dialog.open() == Window.OK) {
			IWaiver waiverResult = dialog.getWaiver();
			// set not defined line number, so the destination file will be inserted at the end after it is saved.
			waiverResult.setLineNoInXMLFile(-1);

			if (WaiverFileValidator.INSTANCE.validate(fWaiversModel.getProject().getProject(), waiverResult.getFilePath())) {
				// Add waiver, select it and save the changes.
				fWaiversModel.addWaiver(waiverResult);
				fTree.add(fTree.getTree().getData(), waiverResult);
				fTree.setSelection(new StructuredSelection(waiverResult));
				fWaiversModel.saveModifiedFiles();
				// Load the model from file then apply it on dataset.
				fWaiversModel.load();

				// The kind is taken from the clone, which matches the original's class.
				if (waiver instanceof PostWaiver)
					notifyChangeListeners(true);
				else if (waiver instanceof PreWaiver)
					notifyChangeListeners(false);

				if (!DVTSplashMLT.INSTANCE.checkOutFeatures(true, "F73765F6C696E74"))
					return;
				try {
					fWaiversModel.refreshChecks(waiver);
					// reapply waivers for Compliance report
					fComplianceReport.updateListeners();

					// Recompute the markers after the waiver is applied
					LintingProblemsManager.getInstance().updateMarkersAfterWaivers(fProject);
				} finally  {
					DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");					
				}
			}
		}
	}

	/**
	 * Action for Edit button.
	 */
	private void editAction() {
		// get the selected waiver
		IWaiver waiver = getSelection();
		if (waiver == null)
			return;

		String filePath = waiver.getFilePath();

		// A waiver with no file path skips the write check and goes straight to editing.
		if (filePath != null) {
			File file = new File(filePath);
			if (!file.canWrite()) {
				MessageDialog.openWarning(Utils.getActiveShell(), "The waiver file cannot be edited",
						"The waiver you are trying to edit is in a read-only file. You cannot edit it.");
				return;
			}
		}

		if (waiver.getType() == WaiverType.FILE) {
			WaiverDialog dialog = new WaiverDialog(getShell(), fWaiversModel.getProject(), false, false, null, null, waiver);
			dialog.setInput(waiver);

			if (dialog.open() == Window.OK) {
				IWaiver newWaiver = dialog.getWaiver();
				// store the new waiver file path, in order to keep the changes operated from the dialog now
				String newFilePath = newWaiver.getFilePath();

				if (WaiverFileValidator.INSTANCE.validate(fWaiversModel.getProject().getProject(), newWaiver.getFilePath())) {
					// The reapply, notify and marker steps run only if this check passes. The
					// matching call in the finally block is reached only after it has passed.
					if (!DVTSplashMLT.INSTANCE.checkOutFeatures(true, "F73765F6C696E74"))
						return;
					try {
						// before anything is done, un-apply the waiver: reapply all waivers on the design except this one
						fWaiversModel.refreshChecks(waiver);

						// change waiver inside the waivers model
						fWaiversModel.markFileChanged(newWaiver);

						// check if file path or waiver type (Pre- or Post-) has changed
						if ((filePath != null && !filePath.equals(newWaiver.getFilePath()))
								|| waiver.getClass() != newWaiver.getClass()) {
							// set, back the old file path to remove it from waivers model
							waiver.setFilePath(filePath);

							// conditions to move the new waiver in specified file path under the tree
							fWaiversModel.removeWaiver(waiver);

							// set back again the path (now, the new file path)
							newWaiver.setFilePath(newFilePath);
							// This runs only when the file or the Pre/Post kind changed. Otherwise
							// changedWaiver has already updated the entry in place, and no tree
							// item is added.
							fWaiversModel.addWaiver(newWaiver);
							fTree.add(fTree.getTree().getData(), newWaiver);
							fTree.setSelection(new StructuredSelection(newWaiver));
						}

						// save changes back to files
						fWaiversModel.saveModifiedFiles();
						// Load the new model from file (to consume new waiver id) then apply it on dataset.
						fWaiversModel.load();
						// don't forget to refresh the tree, because the new list object inside model has the children settings
						fTree.refresh();

						// after the changes are done, reapply the waiver
						fWaiversModel.refreshChecks(newWaiver);

						// If either the old or the new waiver is a pre-waiver, listeners get false
						// (a pre-waiver change). Only a change from post to post reports true.
						if (newWaiver instanceof PreWaiver || waiver instanceof PreWaiver) {
							// notify listeners of prewaiver change effect
							notifyChangeListeners(false);
						} else {
							// notify listeners of postwaiver change effect
							notifyChangeListeners(true);
						}

						// Recompute the markers after the waiver is applied
						LintingProblemsManager.getInstance().updateMarkersAfterWaivers(fProject);

					} finally {
						DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");					
					}
				}

			}
		} else if (waiver.getType() == WaiverType.PRAGMA || waiver.getType() == WaiverType.UVMF_CUSTOM_PRAGMA) {
			if (waiver instanceof PostWaiver) {
				String fileName = ((PostWaiver) waiver).getPaths().get(0);
				int line = ((PostWaiver) waiver).getLineRanges().get(0).getStart();
				File file = new File(fileName);
				if (file.isFile() && file.canRead()) {
					VlogFileUtils.getInstance().openFile(file, line);
				}
			}
		}
	}

	/**
	 * Action for the Remove button.
	 */
	private void removeAction() {
		// get the selected waiver
		IWaiver waiver = getSelection();
		if (waiver == null)
			return;

		String filePath = waiver.getFilePath();
		// A waiver with no file path skips the write check. It still has to pass the validator
		// below.
		if (filePath != null) {
			File file = new File(filePath);
			if (!file.canWrite()) {
				MessageDialog.openWarning(Utils.getActiveShell(), "The waiver file cannot be removed",
						"The waiver you are trying to remove is in a read-only file.");
				return;
			}
		}

		// When validation fails, nothing is removed from either the model or the tree.
		if (!WaiverFileValidator.INSTANCE.validate(fWaiversModel.getProject().getProject(), waiver.getFilePath())) {
			return;
		}

		// remove the waiver from the model
		fWaiversModel.removeWaiver(waiver);

		// This must run before fTree.remove, because it looks up the waiver among the tree's
		// current top-level items. Once the item is removed it can no longer be found and the
		// method returns null.
		IWaiver next = getNextSelected(waiver);
		// remove the waiver from the tree
		fTree.remove(waiver);

		// select next item
		if (next == null) {
			setButtonsEnable(false);
		} else {
			fTree.setSelection(new StructuredSelection(next));
			// The enable state here follows the removed waiver's type, not the type of the newly
			// selected neighbour.
			setButtonsEnable(waiver != null && waiver.getType() == WaiverType.FILE);
		}

		// save the changes to model files
		fWaiversModel.saveModifiedFiles();
		// Load the new model from file (to consume new waiver id) then apply it on dataset.
		fWaiversModel.load();

		// Listeners are notified before the waivers are reapplied and the markers recomputed.
		if (waiver instanceof PostWaiver)
			notifyChangeListeners(true);
		else if (waiver instanceof PreWaiver)
			notifyChangeListeners(false);

		fWaiversModel.refreshChecks(waiver);

		// Recompute the markers after the waiver is applied
		LintingProblemsManager.getInstance().updateMarkersAfterWaivers(fProject);
	}

	/**
	 * Get the selected waiver from the tree. To correctly identify the selection, we need to navigate its parents till we find the first node in the tree.
	 * 
	 * @return The first parent waiver node selected, or null if there is no selection.
	 */
	private IWaiver getSelection() {
		TreeItem[] selection = fTree.getTree().getSelection();
		if (selection.length > 0) {
			TreeItem element = selection[0];
			TreeItem prevElement = null;
			// Climbs from the selected item to its top-level ancestor, so selecting a child row (a
			// WaiverItem detail) still resolves to the waiver that owns it. When the loop ends,
			// element is null and prevElement holds the root-level item.
			for (; element != null; prevElement = element, element = element.getParentItem())
				;
			// prevElement stays null only if the loop body never ran, which means the selected
			// item was null.
			if (prevElement == null)
				return null;

			// Only PostWaiver or PreWaiver top-level data counts as a selection. Any other data
			// yields null, which leaves the Edit, Remove and Duplicate actions with nothing to act
			// on.
			Object data = prevElement.getData();
			if (data instanceof PostWaiver)
				return (PostWaiver) data;
			else if (data instanceof PreWaiver)
				return (PreWaiver) data;
			else
				return null;
		} else {
			return null;
		}
	}

	/**
	 * Get the next item that has to be selected after the one passed as param is removed. Method to be used only in consecution with remove(waiver).
	 * 
	 * @param selection
	 *            The item that is planned to be removed.
	 * @return The proposed item to be selected after removal.
	 */
	private IWaiver getNextSelected(IWaiver selection) {
		TreeItem[] items = fTree.getTree().getItems();

		for (int i = 0; i < items.length; ++i) {
			// This is an identity comparison, so the element passed in must be the same object the
			// tree holds, not an equal copy.
			if (items[i].getData() == selection) {
				Object waiver = null;
				// The next sibling is preferred, then the previous one. For example, with 3
				// top-level items, removing index 2 selects index 1 and removing index 0 selects
				// index 1. With a single item there is nothing left, so the result is null.
				if (i + 1 < items.length)
					waiver = items[i + 1].getData();
				else if (i - 1 < 0)
					return null; // there's no other waiver left
				else
					waiver = items[i - 1].getData();
				// A neighbour that is neither a PostWaiver nor a PreWaiver ends the match without
				// a result, and the method falls through to return null.
				if (waiver instanceof PostWaiver)
					return (PostWaiver) waiver;
				else if (waiver instanceof PreWaiver)
					return (PreWaiver) waiver;
			}
		}
		return null;
	}

	/**
	 * Enable/disable Edit, Remove, and Duplicate buttons
	 * 
	 * @param enable
	 *            the status of the three buttons.
	 */
	private void setButtonsEnable(boolean enable) {
		fRemoveButton.setEnabled(enable);
		fDuplicateButton.setEnabled(enable);
		fEditButton.setEnabled(enable);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reportUpdate() {
		// Setting the input again rebuilds the tree from the current model, which also clears the
		// selection in the viewer.
		fTree.setInput(fWaiversModel);
	}

	/**
	 * Notify all listening {@link IWaiversChangeListener listener} of the fact that waivers have been changed.
	 * 
	 * @param isPostWaiver
	 *            <code>true</code> if the Post-Waivers have been modified otherwise false and only Pre-Waivers have been changed.
	 */
	private void notifyChangeListeners(boolean isPostWaiver) {
		for (IWaiversChangeListener listener : fWaiversChangeListeners) {
			listener.waiversChanged(isPostWaiver);
		}
	}

	/**
	 * Adds a listener to the list of waiver changes listeners.
	 * 
	 * @param listener
	 *            The listener to be notified when the waivers are changed.
	 */
	public void addChangeListener(IWaiversChangeListener listener) {
		// A null listener is ignored. The same listener added twice is notified twice, and each
		// removal takes out only one occurrence.
		if (listener != null)
			fWaiversChangeListeners.add(listener);
	}

	/**
	 * Removes a listener to the list of waiver changes listeners.
	 * 
	 * @param listener
	 *            The listener to be removed from the list.
	 */
	public void removeChangeListener(IWaiversChangeListener listener) {
		if (listener != null)
			fWaiversChangeListeners.remove(listener);
	}
}
