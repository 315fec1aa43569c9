package ro.evvono.vlogdt.linter.ui;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.waivers.IWaiver;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;

/**
 * Manager for adding new waivers.
 *
 */
public class WaiversManager {
	/** Used for synchronization. */
	private static final Object fSyncInstance = new Object();

	/** The instance. */
	private static WaiversManager fInstance;

	/**
	 * 
	 * @return a unique instance of the class
	 */
	public static WaiversManager getInstance() {
		// The instance is created lazily on the first call and reused by every later call.
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				fInstance = new WaiversManager();
			}
		}
		return fInstance;
	}

	/**
	 * Adds the waiver described by data in the hit. The new waiver is initially
	 * configured for a specific instance of this compo, but user is free to
	 * edit values from the dialog.
	 * 
	 * @param hit
	 */
	public void addWaiver(OVMComplianceCheckHit hit) {
		// A null hit opens no dialog and changes nothing.
		if (hit == null) {
			return;
		}

		OVMProject ovmProject = hit.getCheck().getProject();
		// When every waiver file is read-only, a warning is shown and no dialog opens, because the
		// new waiver would have nowhere to be saved.
		if (!checkReadOnlyWaiverFiles(ovmProject)) {
			return;
		}

		WaiverDialog dialog = createWaiverDialog(hit, ovmProject);
		IProject project = ovmProject.getProject();

		// The dialog blocks until closed, so the waiver is read only after the user has confirmed
		// or edited it.
		final int result = dialog.open();
		if (result == WaiverDialog.OK) {
			// Saving, reapplying and relinting run synchronously on the UI thread, and addWaiver
			// returns only after they finish.
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				IWaiver waiverResult = dialog.getWaiver();
				// A waiver whose target file fails validation is dropped without being added or
				// saved.
				if (WaiverFileValidator.INSTANCE.validate(project, waiverResult.getFilePath())) {
					ovmProject.getProjectWaivers().addWaiver(waiverResult);
					ovmProject.getProjectWaivers().saveModifiedFiles();

					// The waivers are reloaded right after saving, so the in-memory set matches
					// what was written to the file.
					ovmProject.getProjectWaivers().load();

					// If this call returns false, the waiver stays saved but is not reapplied,
					// relinted or shown in the markers.
					if (DVTSplashMLT.INSTANCE.checkOutFeatures(true, new String[] { "F73765F6C696E74" }) == false) {
						return;
					}
					try {

						// reapply post waivers
						if (waiverResult instanceof PostWaiver) {
							// A post waiver can name several checks or none, so it is reapplied
							// through the project. A pre waiver is reapplied only on the check of
							// this hit.
							reapplyWaivers((PostWaiver) waiverResult, ovmProject);
						} else if (waiverResult instanceof PreWaiver) {
							hit.getCheck().applyWaivers();
						}

						// Open compliance reports for the same project are told only when
						// relinting returns true.
						if (ovmProject.lintProject()) {
							IWorkbench workbench = PlatformUI.getWorkbench();
							for (IEditorReference reference : workbench.getActiveWorkbenchWindow().getActivePage()
									.getEditorReferences()) {
								// Passing false keeps editors that were never restored from being
								// opened just to be notified.
								IEditorPart editor = reference.getEditor(false);
								if (editor != null) {
									if (editor instanceof OVMComplianceReport
											&& project.equals(((OVMComplianceReport) editor).getProject())) {
										((OVMComplianceReport) editor)
												.notifyWaiversChangedListeners(waiverResult instanceof PostWaiver);
									}
								}
							}
						}
						// Markers are refreshed even when relinting returns false.
						LintingProblemsManager.getInstance().updateMarkersAfterWaivers(project);
					} finally {
						// Runs even if reapplying or relinting throws, and pairs with the call
						// guarded above.
						DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
					}
				}
			});
		}
	}

	/**
	 * Creates a dialog for a new waver which disables the check for the the
	 * given hit
	 * 
	 * @param hit
	 * @param ovmProject
	 * @return the new dialog
	 */
	public WaiverDialog createWaiverDialog(OVMComplianceCheckHit hit, OVMProject ovmProject) {
		// The dialog starts from a disable waiver for exactly this check, file and line.
		PostWaiver waiver = WaiversUtils.INSTANCE.createHitPostWaiver(hit.getCheck().getName(), hit.getPath().path,
				hit.getLine(), hit.getDetails());
		WaiverDialog dialog = new WaiverDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				ovmProject, false, false, hit.getPath().path, hit.getDetails(), null);
		dialog.setInput(waiver);
		return dialog;
	}

	/**
	 * Applies/reapplies the waiver on the checks indicated by the post-waiver.
	 * 
	 * @param waiver
	 * @param ovmProject
	 */
	public void reapplyWaivers(PostWaiver waiver, OVMProject ovmProject) {
		List<String> checkNames = waiver.getRuleNames();

		// A null or empty check list makes the waiver cover every check in the project, so all of
		// them are reapplied.
		if (checkNames == null || checkNames.isEmpty()) {
			for (OVMComplianceCheck check : ovmProject.getChecks()) {
				check.applyWaivers();
			}
		} else {
			for (String waiverCheckName : checkNames) {
				OVMComplianceCheck check = ovmProject.getCheck(waiverCheckName);
				// Names that match no check in the project are skipped.
				if (check != null) {
					check.applyWaivers();
				}
			}
		}
	}

	/**
	 * Check if all the waiver files inside the current projects are read-only. If so,
	 * the user shouldn't be able to add an new waiver and relative waiver file.
	 * 
	 * @param ovmProject - current selected project
	 * @return true if at least one waiver path is writable
	 */
	public boolean checkReadOnlyWaiverFiles(OVMProject ovmProject) {
		// Returns true only when no waiver file is writable. The result is inverted below to mean
		// that adding may go ahead.
		boolean isRead = ovmProject.getProjectWaivers().isReadOnly();
		if (isRead) {
			openReadOnlyWarningDialog();
			return false;
		}
		return true;
		
	}
	
	private void openReadOnlyWarningDialog() {
		MessageDialog.openWarning(Utils.getActiveShell(), "All waiver files are read-only", 
				"The existing waiver files are all read-only. You cannot add new waivers.");
	}

}
