/*
 * Check-box action that either registers its wave editor as the input of a project or removes it.
 * run first needs an active canvas and an existing project. isPinned then picks the branch. When
 * pinned, run registers the editor in the wave-view factory. If the editor has a file, it
 * schedules a background job that compares VCD signal paths with the project's design hierarchy,
 * then refreshes the signal table and canvas. When unpinned, run removes the editor and settles
 * its cursor listeners. Subclasses supply the project, the pinned state and the after-run hook.
 */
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
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Canvas;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * Action for setting the current wave viewer as input for the selected
 * project.
 * <p>
 * Check-box action that pins the editor's wave as the input for a project, or unpins it.
 */
public abstract class WaveViewerFactoryInputCommon
        extends
        Action
{

    protected WaveDiagramEditor editor;
    /**
     * Read by run and by the job when it executes; set in the constructor and may be reassigned by
     * subclasses.
     */
    protected IProject project;

    protected WaveViewerFactoryInputCommon(WaveDiagramEditor editor)
    {
        super("Open Design Panel", IAction.AS_CHECK_BOX);
        this.setDescription("Set current wave as input for selected project");
        setImageDescriptor(DVTImages.WAVE_FILE_PIN);
        this.editor = editor;
        // getProject runs during construction, before subclass fields are initialised, so
        // overrides must not rely on their own fields.
        this.project = getProject();
    }

    @Override
    public void run()
    {
        Canvas c = editor.getCanvas();
        // An inactive canvas makes the action a silent no-op, and afterRun is not called.
        if (!DVTVCDUtils.getInstance().isCanvasActive(c))
        {
            return;
        }

        // A missing project is logged and reported to the user, then run returns before either
        // branch and before afterRun.
        if (project == null || !project.exists())
        {
            String msg = "Current wave is not under any project!";
            DVTLogger.INSTANCE.logError(msg);
            msg = "Could not set current waveform viewer as input!"
                    + "\nSelected project is null or doesn't exist!";
            DVTVCDUtils.getInstance().removeSignalSource(
                    "Waveform Viewer", msg);
            return;
        }

        if (isPinned())
        {
            DVTWaveViewIDEFactory.getInstance().setEditor(project, editor);

            // Viewers with no file skip the hierarchy check, since they have no signal paths to
            // compare.
            if (!EmptyWaveformViewerUtils.hasNoFile(editor))
            {
                // check in a background job that the VCD signal paths are
                // found in the project design hierarchy
                new CheckDHValidityJob("Running DH match check for "
                        + editor.getDstFileName() + " in project "
                        + project.getName() + "...").schedule();
            }

            // Assumes the editor's canvas is a WCanvas; any other type throws ClassCastException
            // here.
            WCanvas waveCanvas = (WCanvas) editor.getCanvas();
            WaveViewerSignalTableView signalTable = waveCanvas.getSignalTable();
            // Without a signal table nothing is refreshed, and afterRun is skipped.
            if (signalTable == null)
            {
                return;
            }
            DVTVCDUtils.refreshViewAndCanvas(signalTable, waveCanvas);
            editor.onDataUnloaded();
            editor.notifyCursorPositionListeners();
        }
        else
        {
            DVTWaveViewIDEFactory.getInstance().removeEditor(editor);
            // Listeners are notified of the removal first and then cleared; reversing the order
            // would leave no one to notify.
            editor.notifyCursorPositionListeners();
            editor.clearCursorPositionListeners();
        }
        // Reached only when neither branch returned early.
        afterRun();

    }

    protected abstract void afterRun();

    protected abstract IProject getProject();

    public abstract boolean isPinned();

    protected abstract void showMessage(String msg);

    public abstract boolean activate();

    /**
     * A non-static inner job, so it reads the outer project and editor when it runs rather than
     * when it was created.
     */
    class CheckDHValidityJob extends Job
    {

        public CheckDHValidityJob(String name)
        {
            super(name);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {

            // Null means the check cannot be done, an empty set means every path was found,
            // otherwise the set holds missing paths up to the cap.
            Set<ElementPath> ret = DVTWaveViewIDEFactory.getInstance()
                    .collectPaths(project, MAX_REPORTED_PATHS);

            String projectName = project.getName();
            String fName = editor.getDstFileName();
            if (ret == null)
            {
                // here we warn the user that we cannot check for
                // consistency
                String msg = MessageFormat
                        .format("Could not verify if the VCD signal paths from "
                                + "{0} can be found in the design hierarchy elaborated by DVT for "
                                + "project {1}.\n\n"
                                + "Reason: build is not finished or project not restored.",
                                fName, projectName);
                DVTVCDUtils.getInstance().removeSignalSource(
                        "Waveform Viewer", msg);
            }
            else if (!ret.isEmpty())
            {
                // here we warn that the DHs are not equal
                DVTLogger.INSTANCE
                        .logDebug("VCD Design Hierarchy differ from project Design Hierarchy");

                String message = ret.stream()
                        .map(path -> path.toString())
                        .collect(Collectors.joining("\n"));

                // A full set may be truncated, so an ellipsis is added; for example, 10 returned
                // paths print all 10 followed by "...".
                if (ret.size() == MAX_REPORTED_PATHS)
                {
                    message += "\n...";
                }

                String msg = MessageFormat
                        .format("The following VCD signal paths from {0} have not been found in "
                                + "the design hierarchy elaborated by DVT for project {1}:\n\n"
                                + "{2}\n\n"
                                + "Some functionalities might not work as intended.",
                                fName, projectName, message);
                DVTVCDUtils.getInstance().removeSignalSource(
                        "Design Hierarchy Mismatch", msg);
            }

            // Returns OK on every outcome; problems reach the user through removeSignalSource
            // rather than through the job status.
            return Status.OK_STATUS;

        }
    }

    /**
     * Cap on missing paths requested from collectPaths and listed in the mismatch message.
     */
    private static final int MAX_REPORTED_PATHS = 10;

	
	private static final int maxReportedPaths = 10;
	
	public abstract boolean isInputChecked();

	public abstract boolean setAsInput();

	protected abstract void afterToggle();

}
