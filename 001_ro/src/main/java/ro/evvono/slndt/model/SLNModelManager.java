package ro.evvono.slndt.model;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.IEModel;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.slndt.model.reflection.RfManager;
import ro.evvono.slndt.ui.syntaxerrors.SyntaxErrorsManager;

/**
 * Model manager singleton for SLN, created lazily by getInstance.
 */
public class SLNModelManager extends AbstractEModelManager {

	private static volatile SLNModelManager instance = null;

	/**
	 * The SLN model.
	 */
	private final SLNModel model = new SLNModel();

	private SLNModelManager() {
		// The build listener is registered once, when the singleton is created, so the reflection
		// manager gets build events from the start.
		addBuildListener(RfManager.getInstance());
	}

	private static final Object LOCK = new Object();

	/**
	 * The instance is checked again under the lock, so concurrent first calls create only one
	 * instance.
	 */
	public static SLNModelManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new SLNModelManager();
				}
			}
		}
		return instance;
	}

	@Override
	public IEModel getModel() {
		return model;
	}

	@Override
	public String getModelId() {
		// Must match SLNModel.getNature so both report the same project nature.
		return "ro.evvono.slndt.slnnature";
	}

	@Override
	public AbstractRfManager getRfManager() {
		// Returns the same RfManager singleton that was registered as the build listener.
		return RfManager.getInstance();
	}

	@Override
	protected void reportErrors(IProject project, List<EToolsException> errors) {
		// Problems are passed to the syntax errors UI for the given project.
		SyntaxErrorsManager.getInstance().updateProblemsUI(project, errors);
	}

}
