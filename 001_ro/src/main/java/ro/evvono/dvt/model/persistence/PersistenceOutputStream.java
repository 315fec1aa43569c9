/*
 * Writes objects to a wrapped stream and carries the source name, the owning PersistenceBase and
 * the persistence mode. Objects being written can reach that context through the getters.
 */
package ro.evvono.dvt.model.persistence;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;

public class PersistenceOutputStream extends ObjectOutputStream {

	private PersistenceBase persistence;
	private String sourceName;
	private BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper;

	public PersistenceOutputStream(String sourceName, OutputStream out, PersistenceBase persistence,
			BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) throws IOException {
		super(out);
		// Assert.isNotNull throws when persistence is null, so every constructed stream returns a
		// non-null getPersistence result.
		Assert.isNotNull(persistence, "Persistence field is null");
		this.sourceName = sourceName;
		this.persistence = persistence;
		this.modeWrapper = modeWrapper;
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

	public void setModeWrapper(BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) {
		this.modeWrapper = modeWrapper;
	}

	@Override
	protected Object replaceObject(Object obj) throws IOException {
		// The default ObjectOutputStream implementation returns obj itself, so objects are written
		// unchanged.
		obj = super.replaceObject(obj);

		return obj;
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
