/*
 * Supplies the PSS-specific settings to the shared persistence base: the names for the database,
 * the compiled-files list and the dirty flag, and the identifier indexer class. Writing project
 * content does nothing here, and reading it yields no project. Deserialization looks up only class
 * names that contain the package prefix. Object reads and writes pass through wrappers that call
 * the inherited throttle before delegating to the stream.
 */
package ro.evvono.pssdt.model.persistence;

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
import ro.evvono.pssdt.model.indexer.IdentifierIndexer;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfNamedElementVisitor2Adapter;
import ro.evvono.pssdt.model.reflection.RfProject;

public class Persistence extends PersistenceBase {
	/**
	 * Returned by getDbPath, getCompiledFilesPath and getDirtyFlagPath respectively.
	 */
	private static final transient String RFDM_FILE = "pss_rfdm";
	private static final transient String RFDM_FILE_COMP_FILES = "pss_rfdm_comp_files";
	private static final transient String DIRTY_FILE = "pss_dirty";

	public Persistence(IProject project) {
		super(project);
	}

	protected String getDirtyFlagPath() {
		return DIRTY_FILE;
	}

	protected String getCompiledFilesPath() {
		return RFDM_FILE_COMP_FILES;
	}

	protected String getDbPath() {
		return RFDM_FILE;
	}

	/**
	 * Supplies IdentifierIndexer as the indexer class for this project type.
	 */
	protected Class<? extends AbstractIdentifierIndexer> getIdentifierIndexerClass() {
		return IdentifierIndexer.class;
	}

	/**
	 * Writes nothing, so a project is never saved through this path.
	 */
	protected void writeProjectContent(IRfSingleLangProject rfSingleLangProject, PersistenceOutputStream stream)
			throws Exception {
	}

	/**
	 * Always returns null, so restore never yields a project.
	 */
	@Override
	protected RfProject readProjectContent(PersistenceInputStream stream) throws ClassNotFoundException, IOException,
			RestoreOutdatedException {
		return null;
	}

	/**
	 * Visitor that prints a section title once, when it is constructed. It then prints the path of
	 * each element as it is entered, one per line, in the form toNiceString gives. postVisit
	 * prints nothing.
	 */
	protected static class NamedElemntsTreePrinter extends RfNamedElementVisitor2Adapter {
		private PrintStream out;

		public NamedElemntsTreePrinter(String section, PrintStream out) {
			this.out = out;
			out.println(section);
		}

		@Override
		public boolean preVisit(RfNamedElement namedElement) throws Exception {
			out.println(RfElementPath.path(namedElement).toNiceString());
			return true;
		}

		@Override
		public boolean postVisit(RfNamedElement namedElement) throws Exception {
			return true;
		}
	}

	/**
	 * Calls throttle before every write; the read wrapper below passes 300 instead of 100.
	 */
	public void writeObjectWrapper(PersistenceOutputStream s, Object o) throws IOException {
		throttle(100);
		s.writeObject(o);
	}

	public Object readObjectWrapper(PersistenceInputStream s) throws IOException, ClassNotFoundException {
		throttle(300);
		return s.readObject();
	}

	/**
	 * Resolves only class names containing the "ro.evvono.pssdt." prefix; any other class, or one
	 * that cannot be loaded, gives null.
	 */
	protected Class<?> resolveClass(ObjectStreamClass desc) {
		try {
			String className = desc.getName();
			if (className.indexOf("ro.evvono.pssdt.") == -1) {
				return null;
			}
			// The one-argument Class.forName loads through the class loader of Persistence itself.
			return Class.forName(desc.getName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
