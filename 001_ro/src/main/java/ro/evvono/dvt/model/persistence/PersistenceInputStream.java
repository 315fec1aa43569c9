/*
 * Reads persisted objects from a wrapped stream while carrying the context they need: a source
 * name, the owning PersistenceBase, the persistence mode and a progress monitor, all reachable
 * through getters. For each class descriptor in the stream, class lookup goes first to the
 * PersistenceBase and falls back to the standard ObjectInputStream lookup.
 */
package ro.evvono.dvt.model.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;

public class PersistenceInputStream extends ObjectInputStream {

	private PersistenceBase persistence;
	private String sourceName;
	private BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper;
	private IProgressMonitor progressMonitor;

	public PersistenceInputStream(String sourceName, InputStream in, PersistenceBase persistence,
			BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper, IProgressMonitor progressMonitor) throws IOException {
		// The superclass constructor reads the serialization stream header from in, so a missing
		// or malformed header raises IOException here.
		super(in);
		this.sourceName = sourceName;
		this.persistence = persistence;
		this.modeWrapper = modeWrapper;
		this.progressMonitor = progressMonitor;
	}

	public PersistenceBase getPersistence() {
		return persistence;
	}

	public String getSourceName() {
		return sourceName;
	}

	public BuildConfigManagerCommon.PersistenceModeWrapper getModeWrapper() {
		return modeWrapper;
	}

	/**
	 * The mode can be replaced while reading, and later getModeWrapper calls return the new value.
	 */
	public void setModeWrapper(BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) {
		this.modeWrapper = modeWrapper;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		// A null result means the persistence has no class for this descriptor. Only then does the
		// default resolution through the class loader apply.
		Class<?> classRef = persistence.resolveClass(desc);

		if (classRef != null) {
			return classRef;
		} else {
			return super.resolveClass(desc);
		}
	}

	public IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	private String name;
	private PersistenceBase base;
	
	public PersistenceBase getBase() {
		return base;
	}
	
	public String getName() {
		return name;
	}
}
