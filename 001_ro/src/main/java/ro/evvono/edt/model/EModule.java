/*
 * Binds an e source file to the e-specific services. It reports the E language kind and the e
 * nature id, and returns the shared model, reflection and persistent-task manager singletons. Code
 * holding the module through the base type therefore reaches the e implementations.
 */
package ro.evvono.edt.model;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.AbstractEModule;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.ui.persistenttask.AbstractPersistentTaskManager;
import ro.evvono.edt.model.reflection.RfManager;
import ro.evvono.edt.ui.persistenttask.PersistentTaskManager;

public class EModule extends AbstractEModule {
	public EModule(IFile file) {
		super(file);
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	@Override
	public String getLanguageId() {
		// Matches the id returned by EModelManager.getModelId() and by the reflection
		// contributor's getNature().
		return "ro.evvono.edt.enature";
	}

	@Override
	public AbstractEModelManager getModelManager() {
		return EModelManager.getInstance();
	}

	@Override
	public AbstractRfManager getRfManager() {
		return RfManager.getInstance();
	}

	@Override
	public AbstractPersistentTaskManager getPersistentTaskManager() {
		return PersistentTaskManager.getInstance();
	}
}
