package ro.evvono.dvt.model.reflection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Interface for hyperlinks that are opened from a separate job and, in test mode, tracked with the 'HYPERLINK' objection.
 *
 */
public interface IDVTHyperlink extends IHyperlink {

	/**
	 * Runs 'updateNonGuiPart', then 'updateGuiPart' on the GUI thread, then 'postUpdateNonGuiPart(IEditorPart)' with the active editor, all from a separate job. The 'HYPERLINK' objection is used to track the execution.
	 */
	@Override
	default void open() {
		// The work runs in a job so resolving the target does not block the GUI thread.
		Job builder = new Job("Opening hyperlink [" + getHyperlinkText() + "] ...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Returning early skips the GUI part, so the objection is never dropped here on
				// this path.
				if (!updateNonGuiPart()) {
					return Status.OK_STATUS;
				}
				final IEditorPart[] editor = new IEditorPart[1];
				// The objection is dropped inside the GUI runnable, so in test mode waiters resume
				// only once the editor has been updated.
				Utils.syncExec(() -> {
					updateGuiPart();
					editor[0] = DVTFileUtils.getDefault().getActiveEditor();
					ObjectionManager.getInstance().dropObjection(Objection.HYPERLINK);
				});
				postUpdateNonGuiPart(editor[0]);
				return Status.OK_STATUS;
			}
		};
		builder.setUser(true);
		builder.schedule();
		// The objection is raised after scheduling; a fast job could drop it before it has been
		// raised.
		if (TestHelper.isTestMode()) {
			ObjectionManager.getInstance().raiseObjections(new Objection[] { Objection.HYPERLINK });
		}
	}

	/**
	 * Performs the part of the hyperlink's 'open' that runs on the GUI thread.
	 */
	public void updateGuiPart();

	/**
	 * Performs the part of the hyperlink's 'open' that runs outside the GUI thread, before the GUI part.
	 * 
	 * @return true to continue; if the method returns false, then the hyperlink will immediately be aborted.
	 */
	public boolean updateNonGuiPart();

	/**
	 * Runs on the job thread after the GUI part; the editor may be null if none is active.
	 */
	default public void postUpdateNonGuiPart(IEditorPart editor) {
	};

}
