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
 * Extension for standard hyperlink class. Opening the hyperlink runs in a <code>Job</code>, which calls
 * the non GUI part first and then the mandatory <code>updateGuiPart</code> method.
 */
public interface IDVTHyperlink extends IHyperlink {

	@Override
	default void open() {
		// Create a job that will be responsible for opening the hyperlink.
		Job job = new Job("Opening hyperlink [" + getHyperlinkText() + "] ...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				//As every hyperlink has a non Gui part and a GUI part, we can solve them separately.
				//Calling the non gui part.
				if(updateNonGuiPart() == false)
				{
					//If the job realizes that there is no hyperlink, it will not call the gui part.
					return Status.OK_STATUS;
				}

				// A one-slot array lets the UI lambda pass the editor back to the job thread.
				IEditorPart[] editorPartReference = new IEditorPart[1];

				// Runs the GUI part on the UI thread. postUpdateNonGuiPart reads the slot filled
				// here after this call returns.
				Utils.runNow(() -> {

					//Calling the gui part.
					updateGuiPart();

					IEditorPart newEditor = DVTFileUtils.getInstance().getActiveEditor2();
					editorPartReference[0] = newEditor;

					ObjectionManager.getInstance().raise(Objection.HYPERLINK);
				});

				postUpdateNonGuiPart(editorPartReference[0]);

				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();

		// Only when the plugin path is set, an objection is also raised from the calling thread
		// right after scheduling.
		if (TestHelper.isPluginPathSet()) {
			ObjectionManager.getInstance().raise(new Objection[]{Objection.HYPERLINK});
		}
	}

	/**
	 * GUI part of the hyperlink invocation.
	 */
	void updateGuiPart();

	/**
	 * Non gui part of the hyperlink invocation.
	 *
	 * @return false if the gui part should not be called
	 */
	boolean updateNonGuiPart();

	/**
	 * Called by the opening job after {@link #updateGuiPart()}, with the editor that is active at that moment.
	 *
	 * @param editorPart the active editor after the gui part
	 */
	default void postUpdateNonGuiPart(IEditorPart editorPart) {

	}
}
