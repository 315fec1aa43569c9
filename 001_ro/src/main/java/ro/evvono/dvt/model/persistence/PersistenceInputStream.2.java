package ro.evvono.dvt.model.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;

/**
 * Object input stream that carries the persistence context (base, mode, progress monitor) to the
 * objects being read.
 */
public class PersistenceInputStream extends ObjectInputStream {
	private String name;
	private PersistenceBase base;
	private BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper;
	private IProgressMonitor progressMonitor;
	
	public PersistenceInputStream(String name, InputStream in, PersistenceBase base, BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper, IProgressMonitor progressMonitor) throws IOException {
		super(in);
		
		this.name = name;
		this.base = base;
		this.modeWrapper = modeWrapper;
		this.progressMonitor = progressMonitor;
	}
	
	public PersistenceBase getBase() {
		return base;
	}
	
	public String getName() {
		return name;
	}
	
	public BuildConfigManagerCommon.PersistenceModeWrapper getModeWrapper() {
		return modeWrapper;
	}
	
	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		// The base is asked first; a null result falls back to the standard class lookup.
		Class<?> clazz = base.resolveClass(desc);
		if(clazz != null) {
			return clazz;
		}
		return super.resolveClass(desc);
	}
	
	/**
	 * The mode can change in the middle of a stream, so readers should fetch it when they need it
	 * rather than cache it.
	 */
	public void setModeWrapper(BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) {
		this.modeWrapper = modeWrapper;
	}
	
	public IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}
}
