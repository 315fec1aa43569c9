package ro.evvono.dvt.cdt.model.persistence;

import java.io.IOException;
import java.io.ObjectStreamClass;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.cdt.model.reflection.RfProject;
import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.persistence.RestoreOutdatedException;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The Persistence is responsible with storing/restoring data associated with a
 * project(rfdm/ident. indexer) - this class handles the caching for C/C++
 * project
 */
public class Persistence extends PersistenceBase {

    /**
     * File names are relative to the base class's storage; all three carry a "c_" prefix, which
     * keeps them apart from the files other language persistences write for the same project.
     */
    private static final String RFDM_FILE = "c_rfdm"; //$NON-NLS-1$
    private static final String RFDM_FILE_COMP_FILES = "c_comp_files"; // Save compile order //$NON-NLS-1$
    private static final String DIRTY_FILE = "c_dirty"; //$NON-NLS-1$

    public Persistence(IProject project) {
        super(project);
    }

    /**
     * @see PersistenceBase#getDirtyFlagPath()
     */
	protected String getDirtyFlagPath() {
        return DIRTY_FILE;
    }

    /**
     * @see PersistenceBase#getCompiledFilesPath()
     */
	protected String getCompiledFilesPath() {
        return RFDM_FILE_COMP_FILES;
    }

    /**
     * @see PersistenceBase#getDbPath()
     */
	protected String getDbPath() {
        return RFDM_FILE;
    }

    /**
     * There is no identifier indexer for C/C++, so no indexer class is returned
     * 
     * @see PersistenceBase#getIdentifierIndexerClass()
     */
	protected Class<? extends AbstractIdentifierIndexer> getIdentifierIndexerClass() {
        // Returning null tells the base class there is no identifier index to save or restore for
        // this language.
        return null;
    }

    /**
     * Simply serializes the object; no patches on the structure
     */
	protected void writeProjectContent(IRfSingleLangProject rfSingleLangProject, PersistenceOutputStream stream)
            throws Exception {
        stream.writeObject(rfSingleLangProject);
    }

    /**
     * Simply deserializes the object; no patches on the structure
     */
    @Override
	protected RfProject readProjectContent(PersistenceInputStream stream) throws ClassNotFoundException, IOException,
            RestoreOutdatedException {

        try {

            // Any failure, including a cast failure, is logged and turns into a null result
            // instead of an exception, so callers must treat null as "no cached model".
            return (RfProject) stream.readObject();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);

            return null;
        }
    }

    /**
     * Yields the current thread before writing the object
     */
    public void writeObjectWrapper(PersistenceOutputStream stream, Object obj) throws IOException {
        // Writes yield at most every 100 ms and reads every 300 ms, so other threads get room while
        // a large model is written or restored.
        throttle(100L);
        stream.writeObject(obj);
    }

    /**
     * Yields the current thread before reading the object
     */
    public Object readObjectWrapper(PersistenceInputStream stream) throws IOException, ClassNotFoundException {
        throttle(300L);
        return stream.readObject();
    }

	protected Class<?> resolveClass(ObjectStreamClass desc) {

        try {
            String className = desc.getName();
            // Only classes whose name contains the C/C++ package prefix are resolved here; every
            // other class, and any class that cannot be loaded, yields null.
            if (className.indexOf("ro.evvono.dvt.cdt.") == -1)
                return null;
            return Class.forName(desc.getName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
