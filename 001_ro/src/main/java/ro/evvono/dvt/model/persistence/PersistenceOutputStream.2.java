package ro.evvono.dvt.model.persistence;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;

/**
 * Object output stream that carries the persistence base and mode to the objects being written;
 * the base must not be null.
 */
public class PersistenceOutputStream extends ObjectOutputStream {
	private String name;
	private PersistenceBase base;
	private BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper;
	
	public PersistenceOutputStream(String name, OutputStream out, PersistenceBase base, BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) throws IOException {
		super(out);
		// Checked after super(out), which has already written the stream header to out.
		Assert.isNotNull(base, "Persistence field is null");
		
		this.name = name;
		this.base = base;
		this.modeWrapper = modeWrapper;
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
	
	public void setModeWrapper(BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) {
		this.modeWrapper = modeWrapper;
	}
	
	@Override
	protected Object replaceObject(Object obj) throws IOException {
		return super.replaceObject(obj);
	}
}
