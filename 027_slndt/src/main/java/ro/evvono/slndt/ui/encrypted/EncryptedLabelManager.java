package ro.evvono.slndt.ui.encrypted;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IDecoratorManager;

import ro.evvono.edt.base.model.IEReparseListener;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.model.SLNModelManager;

/**
 * Refreshes the encrypted-file decoration each time a file is reparsed.
 */
public class EncryptedLabelManager implements IEReparseListener {

	/**
	 * Singleton instance of {@link EncryptedLabelManager}
	 */
	private static volatile EncryptedLabelManager fInstance = null;

	/**
	 * Constructs the singleton instance.
	 */
	private EncryptedLabelManager() {
	}

	/**
	 * Object used for synchronization during singleton creation
	 */
	private static final Object fSyncInstance = new Object();

	/**
	 * Returns the single instance of
	 * {@link EncryptedLabelManager}
	 * 
	 * @return {@link EncryptedLabelManager} object
	 */
	public static EncryptedLabelManager getInstance() {
		// There is no second null check inside the lock, so concurrent first calls can each create
		// an instance.
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				fInstance = new EncryptedLabelManager();
			}
		}
		return fInstance;
	}

	/**
	 * Registers this manager as a reparse listener.
	 */
	public void startup() {
		// Registration is not guarded against repeats. Pair each startup with one shutdown.
		SLNModelManager.getInstance().addReparseListener(this);
	}

	/**
	 * Unregisters this manager as a reparse listener.
	 */
	public void shutdown() {
		SLNModelManager.getInstance().removeReparseListener(this);
	}

	public void reparseDone(int kind, int duration, IResource resource, List errors, List warnings, List tasks) {
		if (resource == null) { return; }
		// Resources that are deleted, closed or not files are ignored.
		if (resource.isAccessible() && (resource instanceof IFile)) {
			updateProperties((IFile) resource);
		} else {
			return;
		}
	}

	/**
	 * Update decorations
	 * 
	 * @param resource decorated resource.
	 */
	private void updateProperties(IFile resource) {
		ArrayList<IFile> refreshList = new ArrayList<IFile>();
		refreshList.add(resource);
		IDecoratorManager manager = SLNDTPlugin.getInstance().getWorkbench().getDecoratorManager();
		// The lookup returns null while the decorator is disabled; in that case nothing is
		// refreshed.
		EncryptedLabelDecorator decorator = ((EncryptedLabelDecorator) manager.getBaseLabelProvider(EncryptedLabelDecorator.ID));
		if (decorator != null) {
			decorator.refresh(refreshList.toArray());
		}
	}
}
