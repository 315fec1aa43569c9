/*
 * Supplies the file names, identifier indexer class and class-resolution rule that the inherited
 * persistence base uses to store and restore a project. Values are written and read one object at
 * a time through writeValue and readValue, each of which first calls the inherited throttle with a
 * fixed amount. Restoring goes from readProjectContent to readProject. A nested visitor prints an
 * element tree as a title followed by one element path per line.
 */
package ro.evvono.msdldt.model.persistence;

import java.io.IOException;
import java.io.ObjectStreamClass;
import java.io.PrintStream;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.persistence.RestoreOutdatedException;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.msdldt.model.indexer.IdentifierIndexer;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfNamedElementVisitor2Adapter;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * PSS persistence
 *
 */
public class Persistence extends PersistenceBase {

    /**
     * File name with for holding project data
     */
    static private final transient String rfdmFileName = "pss_rfdm";

    /**
     * Compilation files path
     */
    static private final transient String compFilesFileName = "pss_rfdm_comp_files";

    /**
     * Dirty flag (when project save failed)
     */
    static private final transient String dirtyFileName = "pss_dirty";

    /**
     * {@inheritDoc}
     */
    public Persistence(IProject project) {
        super(project);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDirtyFlagPath() {
        return dirtyFileName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getCompiledFilesPath() {
        return compFilesFileName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDbPath() {
        return rfdmFileName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<? extends AbstractIdentifierIndexer> getIdentifierIndexerClass() {
        // The base class receives the indexer's class, not an instance of it.
        return IdentifierIndexer.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeProjectContent(IRfSingleLangProject lngProject, PersistenceOutputStream out) throws Exception {
    }

    /**
     * Read the RFDM database associated with given project
     *
     */
    protected RfProject readProject(PersistenceInputStream in) throws ClassNotFoundException, IOException,
            RestoreOutdatedException {
        RfProject rfProject = null;

        return rfProject;
    }

    /**
     * Write a value to the output stream
     *
     * @param out
     *            output stream
     * @param value
     *            value to be written
     */
    public void writeValue(PersistenceOutputStream out, Object value) throws IOException {
        // Throttles with 100 before each write, a smaller amount than the 300 that readValue uses
        // before each read.
        throttle(100L);
        out.writeObject(value);
    }

    /**
     * Read a simple value
     *
     * @param in
     *            input stream
     */
    public Object readValue(PersistenceInputStream in) throws IOException, ClassNotFoundException {
        throttle(300L);
        return in.readObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) {
        try {
            // only classes of this plug-in are resolved here
            if (desc.getName().indexOf("ro.evvono.msdldt.") == -1) {
                return null;
            }
            return Class.forName(desc.getName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IRfSingleLangProject readProjectContent(PersistenceInputStream in) throws Exception {
        // Restoring the project content is handed entirely to readProject.
        return readProject(in);
    }

    // ===================================== helper classes ======================================

    /**
     * Prints a string representation of an entire RfNamedElements tree
     */
    protected static class NamedElemntsTreePrinter extends RfNamedElementVisitor2Adapter {
        private PrintStream out;

        /**
         * The title is printed once, at construction, before any element path.
         */
        public NamedElemntsTreePrinter(String title, PrintStream out) {
            this.out = out;
            out.println(title);
        }

        @Override
        public boolean preVisit(RfNamedElement e) throws Exception {
            // Each element visited is printed as its full element path, one per line, in visit
            // order.
            out.println(RfElementPath.path(e).toNiceString());
            return true;
        }

        @Override
        public boolean postVisit(RfNamedElement en) throws Exception {
            return true;
        }
    }
}
