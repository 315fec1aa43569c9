package ro.evvono.vlogdt.ui.encrypted;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.IVlogReparseListener;
import ro.evvono.vlogdt.model.VlogModelManager;

/**
 * A reparse listener that marks files as encrypted and refreshes their decorations after each
 * reparse.
 */
public abstract class EncryptedLabelManagerCommon implements IVlogReparseListener {
	
	private static EncryptedLabelManager _instance;
	private static final Object lock = new Object();

	/**
	 * Returns a instance of {@link ro.evvono.vlogdt.ui.encrypted.EncryptedLabelManager} singleton.
	 * @return
	 * 		The instance associated to this singleton.
	 */
	public static EncryptedLabelManager getInstance() {
		// Lazy creation is under a lock, so concurrent callers never create two instances.
		synchronized (lock){
			if (_instance == null) {
				_instance = new EncryptedLabelManager();
			}
		}
		return _instance;
	}

	/**
	 * Registers this instance as a module reparse listener in {@link VlogModelManager}.
	 */
	public void register() {
		VlogModelManager.getInstance().addReparseListener(this);
	}

	/**
	 * Remove the listener.
	 */
	public void unregister() {
		VlogModelManager.getInstance().removeReparseListener(this);
	}

	/**
	 * Updates the "encrypted" state of the reparsed file.
	 * 
	 * @see ro.evvono.dvt.model.IDVTReparseListener#reparseDone(int,
	 *      int, org.eclipse.core.resources.IResource, java.util.List, java.util.List,
	 *      java.util.List) {@inheritDoc}
	 * 
	 */
	@Override
	public void reparseDone(int type, int status, IResource res, List modules, List defines, List syntaxErrors) {
		if (res == null) {
			return;
		}
		
		// Only accessible files are handled; folders and projects are ignored.
		if (res.isAccessible() && res instanceof IFile) {
			IFile iFile = (IFile) res;
			
			final IVlogModule mod = VlogModelManager.getInstance().getModel().getOrCreateVlogModule(iFile);
			
			// A file with no registered module keeps its previous property.
			if (mod == null) {
				return;
			}
			
			setEncryptedProperty(iFile, isEncrypted(modules, mod));
		}
	}

	/**
	 * Check if the input vlog module / file is encrypted.
	 * 
	 * @param modules modules
	 * @param mod vlog module instance
	 * @return true if file is encrypted
	 */
	public abstract boolean isEncrypted(List modules, IVlogModule mod);
	
	/**
	 * Updates the file property
	 * 
	 * @param iFile
	 *            the file resource to update
	 * @param isEncrypted
	 *            true if the file is encrypted
	 */
	private void setEncryptedProperty(IFile iFile, boolean isEncrypted){
		List<IFile> files = new ArrayList<>();
		files.add(iFile);
		if (!isEncrypted) {
			// Setting the value to null clears the session property, so a file that is no longer
			// encrypted loses the "*" mark.
			PropertiesManager.setSessionProperty(iFile, PropertyTypes.ENCRYPTED_FILE_KEY, null);
		} else {
			PropertiesManager.setSessionProperty(iFile, PropertyTypes.ENCRYPTED_FILE_KEY, "*");
		}
		// Decorations are refreshed after the property changes, so they reflect the new state.
		updateDecorations(files);
	}
	
	/**
	 * Updates decorations for encrypted files
	 * 
	 * @param files
	 *            list of IFile resources to update decorations for
	 */
	public abstract void updateDecorations(List<IFile> files);
}
