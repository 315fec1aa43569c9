/*
 * Provides a lazily created singleton for managing the M-SDL model. Here every lifecycle, build
 * and listener method has an empty body, and getModel returns null.
 */
package ro.evvono.msdldt.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTReparseListener;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.msdldt.parser.MSDLCompiler;

public class MSDLModelManager {
	
	/**
	 * Being volatile lets the double-checked lock in getInstance publish one fully built instance.
	 */
	private static volatile MSDLModelManager instance;		
	private static final Object lock = new Object();

	public MSDLModelManager() {};
		
	public static MSDLModelManager getInstance() {
		if ((instance == null)) {
			synchronized(lock) {
				if (instance == null) {
					instance = new MSDLModelManager();
				}
			}
		}		
		
		return instance;
	}
	
	public void projectOpened(final IProject project) {}
	public void projectClosed(final IProject project) {}
	public void setName(final String name) {}
	public void registerTopFile(final String canonicalPath) {}
	public void saveUnfinishedJobs(IProject project) {}
	public void cbClean(IProject project) {}
	public void addReparseListener(IDVTReparseListener listener) {}
	public void removeReparseListener(IDVTReparseListener listener) {}
	public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo fileInfo, IDocument document, boolean saveRFDM) {}
	public void cbInstanceIncrementalBuild(IMSDLModule module, IDVTFileInstance instance, MSDLCompiler parser) {}
	/**
	 * Always returns null here, so callers must check for null before using the result.
	 */
	public IMSDLModel getModel() {
		return null;
	}
	
}
