package ro.evvono.dvt.diagrams.wave;

import java.text.MessageFormat;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * Check-box action that pins the editor's wave as the input for a project, or unpins it.
 */
public abstract class WaveViewerFactoryInputCommon extends Action {
	
	/**
	 * Upper limit on how many missing paths are listed in the mismatch message.
	 */
	private static final int maxReportedPaths = 10;
	protected WaveDiagramEditor editor;
	protected IProject project;
	
	protected WaveViewerFactoryInputCommon(WaveDiagramEditor editor) {
		super("Open Design Panel", Action.AS_CHECK_BOX);
		setDescription("Set current wave as input for selected project");
		setImageDescriptor(DVTImages.WAVE_FILE_PIN);
		this.editor = editor;
		// The project is resolved once, at construction, so later changes in selection are not
		// seen by run().
		project = getProject();
	}
	
	@Override
	public void run() {
		if (!DVTVCDUtils.getInstance().isCanvasReady(editor.getCanvas())) {
			return;
		}
	
		if (project == null || !project.exists()) {
			DVTLogger.INSTANCE.logError("Current wave is not under any project!");
			DVTVCDUtils.getInstance().showMessage("Waveform Viewer","Could not set current waveform viewer as input!\nSelected project is null or doesn't exist!");
			return;
		}
	
		// Checked means pin: set the input, check the design hierarchy in the background, and open
		// the panel. Unchecked means remove the input and close the panel.
		if (isInputChecked()) {
			DVTWaveViewIDEFactory.getInstance().setInput(project,editor);
			// An empty viewer has no signal paths to check, so no check job is scheduled.
			if (!EmptyWaveformViewerUtils.isEmptyViewer(editor)) {
				Job dhMatchCheck = new CheckDHValidityJob("Running DH match check for "+editor.getFileName()+" in project "+project.getName()+"...");
				dhMatchCheck.schedule();
			}
			WCanvas canvas = (WCanvas) editor.getCanvas();
			WaveViewerSignalTableView tableView = canvas.getSignalTableView();
			// Without a table view, the panel is not opened and afterToggle is skipped.
			if (tableView == null) {
				return;
			}
			DVTVCDUtils.refreshSignalTable(tableView, canvas);
			editor.openDesignPanel();
			editor.refreshActions();
		} else {
			DVTWaveViewIDEFactory.getInstance().removeInput(editor);
			editor.refreshActions();
			editor.closeDesignPanel();
		}
		afterToggle();
	}
	
	protected abstract IProject getProject();
	
	public abstract boolean isInputChecked();

	/**
	 * Background job that reports wave signal paths missing from the project's design hierarchy.
	 */
	class CheckDHValidityJob extends Job {
		
		public CheckDHValidityJob(String name) {
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			Set<ElementPath> dhMatchDifferences = DVTWaveViewIDEFactory.getInstance().findMissingPaths(project,maxReportedPaths);
			String projectName = project.getName();
			String destinationName = editor.getFileName();
			// A null result means the check could not run, which is different from an empty result
			// meaning every path matched.
			if (dhMatchDifferences == null) {
				String message = MessageFormat.format("Could not verify if the VCD signal paths from {0} can be found in the design hierarchy elaborated by DVT for project {1}.\n\nReason: build is not finished or project not restored.",destinationName,projectName);
				DVTVCDUtils.getInstance().showMessage("Waveform Viewer", message);
			} else {
				if (!dhMatchDifferences.isEmpty()) {
					DVTLogger.INSTANCE.logDebug("VCD Design Hierarchy differ from project Design Hierarchy");
					String stringPathDifferences = dhMatchDifferences.stream().map(path -> path.toString())
							.collect(Collectors.joining("\n"));
					// Reaching the limit exactly means more paths may exist, so "..." is appended.
					// This is also shown when exactly the limit were missing.
					if (dhMatchDifferences.size() == maxReportedPaths) {
						stringPathDifferences += "\n...";
					}
					String message = MessageFormat.format("The following VCD signal paths from {0} have not been found in the design hierarchy elaborated by DVT for project {1}:\n\n{2}\n\nSome functionalities might not work as intended.",destinationName,projectName, stringPathDifferences);
					DVTVCDUtils.getInstance().showMessage("Design Hierarchy Mismatch", message);
				}
			}
			return Status.OK_STATUS;
		}
	}

	protected abstract void showMessage(String message);

	public abstract boolean setAsInput();

	protected abstract void afterToggle();

}
