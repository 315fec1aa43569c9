package ro.evvono.dvt.ai.tools.emulation.ui;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IXvmFactoryInitListener;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.SelectTopMenu;

/**
 * Select-top menu variant that shows no menu and exposes the reflection project and a blocking
 * wait for its XVM factory initialization.
 */
public class EmulatedSelectTopMenu extends SelectTopMenu {

	/**
	 * Constructor.
	 * 
	 * @param project Target {@link IProject}.
	 */
	public EmulatedSelectTopMenu(IProject project) {
		super(project);

		// rfProject is computed after super(project) so that the superclass has already stored the
		// project it is derived from.
		rfProject = computeRfProject();
	}

	/**
     * Overridden version that provides no menu.
     */
    @Override
	public Menu getMenu(Control parent) {
        return null;
    }

	/**
	 * Registers a listener to receive notifications when the {@link RfMixedLangProject}
	 * associated with target project is XvmFactory ready.
	 * 
	 * @return the initialization status of the XVM factory.
	 * @throws ExecutionException   if the computation threw an exception
	 * @throws InterruptedException if interrupted while waiting
	 */
	public XvmFactoryInitStatus ensureXVMFactoryInitDone() throws InterruptedException, ExecutionException {
		// Returns right away when initialization already finished, so no listener is registered
		// that would never fire.
		if (this.rfProject.getSingleLangProject(LanguageKind.VLOG.NATURE_ID).isXVMFactoryInitDone()) {
			return XvmFactoryInitStatus.DONE;
		}

		final CompletableFuture<XvmFactoryInitStatus> xvmFactoryInitDone = new CompletableFuture<>();

		// The listener is registered before initXvmFactory is called, so a notification raised
		// during that call is not missed.
		DVTMixedLangModelManager.getInstance().addXvmFactoryInitListener(new IXvmFactoryInitListener() {
			@Override
			public void onFactoryInit() {
				xvmFactoryInitDone.complete(XvmFactoryInitStatus.DONE);
				// Each listener removes itself after completing, so repeated calls do not pile up
				// listeners on the shared manager.
				DVTMixedLangModelManager.getInstance().removeXvmFactoryInitListener(this);
			}

			@Override
			public void onFactoryReady() {
				xvmFactoryInitDone.complete(XvmFactoryInitStatus.CANCEL);
				DVTMixedLangModelManager.getInstance().removeXvmFactoryInitListener(this);
			}
		});

		this.rfProject.getSingleLangProject(LanguageKind.VLOG.NATURE_ID).initXvmFactory();

		// Blocks the calling thread until either a ready or a cancel notification arrives; neither
		// one means waiting with no time limit.
		return xvmFactoryInitDone.get();
	}

	public enum XvmFactoryInitStatus {
		CANCEL, DONE;
	}

	public RfMixedLangProject getRfProject() {
		return this.rfProject;
	}

}
