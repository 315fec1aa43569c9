/*
 * Keeps the single e-language model manager, which owns one EModel, hands back the e reflection
 * manager, and routes a project's parse errors to the syntax-error manager. On creation it
 * registers the reflection manager as a build listener, so that manager receives build events for
 * as long as this instance lives.
 */
package ro.evvono.edt.model;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.IEModel;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.model.reflection.RfManager;
import ro.evvono.edt.ui.syntaxerrors.SyntaxErrorsManager;
import ro.evvono.etools.eparser.EToolsException;

/**
 * Model manager specific to the "e" language
 */
public class EModelManager extends AbstractEModelManager {
	private static volatile EModelManager instance;

	private final EModel model;
	private RfManager rfManager;

	private EModelManager() {
		model = new EModel();

		rfManager = RfManager.getInstance();
		addBuildListener(rfManager);
	}
	
	private static final Object lock = new Object();

	/**
	 * Double-checked locking: the volatile field and the second null check inside the lock ensure
	 * that concurrent first calls still build only one instance.
	 */
	public static EModelManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new EModelManager();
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
		return "ro.evvono.edt.enature";
	}

	@Override
	public AbstractRfManager getRfManager() {
		return RfManager.getInstance();
	}

	@Override
	protected void reportErrors(IProject project, List<EToolsException> errors) {
		SyntaxErrorsManager.getInstance().updateSyntaxErrors(project, errors);
	}
}
