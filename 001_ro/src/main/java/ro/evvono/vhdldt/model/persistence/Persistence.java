/*
 * Saves a VHDL project model to a stream and rebuilds it, reading objects back in the exact order
 * they were written. The write order is every definition element, every named element, the project
 * itself with its post-write data, one named-element array per compiled file, and finally one hid
 * holder per named element. The reader consumes definition elements until the first named element,
 * then named elements until the project, restores per-file elements and enclosing scopes, and only
 * then reads the hid holders. Every object passes through a throttled writeObject or readObject
 * wrapper.
 */
package ro.evvono.vhdldt.model.persistence;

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
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfDefElementVisitorAdapter;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfNamedElementVisitor2Adapter;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;

public class Persistence extends PersistenceBase {

	/**
	 * Keys under which the base class stores the model, the compiled-files data and the dirty
	 * flag.
	 */
	private static final transient String RFDM_KEY = "vhdl_rfdm";
	private static final transient String COMP_FILES_KEY = "vhdl_rfdm_comp_files";
	private static final transient String DIRTY_KEY = "vhdl_dirty";

	/**
	 * Constructor
	 * 
	 * @param project
	 */
	public Persistence(IProject project) {
		super(project);
	}

	/**
	 * Get the path used by this implementation to store dirty flag data.
	 * 
	 * @return file path.
	 */
    @Override
    protected String getDirtyFlagPath() {
		return DIRTY_KEY;
	}
	
	/**
	 * Get the path used by this implementation to store compile files data.
	 * 
	 * @return file path.
	 */
    @Override
    protected String getCompiledFilesPath() {
		return COMP_FILES_KEY;
	}

	/**
	 * Get the path used by this implementation to store RFDM contents.
	 * 
	 * @return file path.
	 */
    @Override
    protected String getDbPath() {
		return RFDM_KEY;
	}

	@Override
	protected Class<? extends AbstractIdentifierIndexer> getIdentifierIndexerClass() {
		// No identifier indexer class is supplied for VHDL projects.
		return null;
	}

	@Override
	protected void writeProjectContent(final IRfSingleLangProject project, final PersistenceOutputStream stream) throws Exception {
		((RfProject) project).accept(new RfDefElementVisitorAdapter() {
			@Override
			public boolean visitLeaving(RfDefElement object) throws Exception {
				writeObject(stream, object);
				return true;
			}
		});

		((RfProject) project).visitNamedElements((RfProject) project, new RfNamedElementVisitor2Adapter() {
			@Override
			public boolean postVisit(RfNamedElement object) throws Exception {
				writeObject(stream, object);
				return true;
			}
		});

		writeObject(stream, (RfProject) project);
		((RfProject) project).postWriteObject(stream);

		// One object is written per compiled file; the reader reads back the same count by walking
		// the restored project's compiled-file set.
		for (ParserPath path : ((RfProject) project).getCompiledFilesSet()) {
			RfFileDef fileDef = ((RfProject) project).getFileDefUsingParserPath(path);
			writeObject(stream, fileDef.getNamedElements());
		}

		((RfProject) project).visitNamedElements((RfProject) project, new RfNamedElementVisitor2Adapter() {
			@Override
			public boolean postVisit(RfNamedElement object) throws Exception {
				writeObject(stream, object.getHidHolder());
				return true;
			}
		});
	}

	/**
	 * Read the entities from stream
	 * 
	 * @param stream
	 * @return the restored project
	 * @throws ClassNotFoundException
	 * @throws IOException
	 * @throws RestoreOutdatedException
	 */
	protected RfProject readProject(PersistenceInputStream stream) throws ClassNotFoundException, IOException, RestoreOutdatedException {
		Object obj = null;

		// read rfdefelements
		getBenchmark(stream.getModeWrapper()).start("[PHASE] RfDefElements");
		// The loop keeps no value and only moves the stream past definition elements; it stops
		// holding the first named element.
		while (!((obj = readObject(stream)) instanceof RfNamedElement)) {
		}
		getBenchmark(stream.getModeWrapper()).stop("[PHASE] RfDefElements");

		// read rfnamedelements
		getBenchmark(stream.getModeWrapper()).start("[PHASE] RfNamedElements");
		// Continues from the named element already read, so a stream whose first named object is
		// the project skips this loop.
		while (!(obj instanceof RfProject)) {
			obj = readObject(stream);
		}
		getBenchmark(stream.getModeWrapper()).stop("[PHASE] RfNamedElements");

		// read rfproject
		RfProject project = (RfProject) obj;

		getBenchmark(stream.getModeWrapper()).start("[PHASE] postReadObject");
		project.postReadObject(stream);
		getBenchmark(stream.getModeWrapper()).stop("[PHASE] postReadObject");

		// read compiled files
		for (ParserPath path : project.getCompiledFilesSet()) {
			RfFileDef fileDef = project.getFileDefUsingParserPath(path);
			obj = readObject(stream);
			// An object that is not a named-element array, for example a written null, adds
			// nothing to that file.
			if (obj instanceof RfNamedElement[]) {
				for (RfNamedElement elem : (RfNamedElement[]) obj) {
					fileDef.addNamedElement(elem);
				}
			}
		}

		// restore enclosing scopes
		getBenchmark(stream.getModeWrapper()).start("[PHASE] setEnclosingScopeOfChildrenForRestore");
		// Scopes must be set before the hid holders are read below, and this traversal also visits
		// function calls.
		project.accept(new RfNamedElementVisitor2Adapter() {
			@Override
			public boolean postVisit(RfNamedElement obj) {
				obj.setEnclosingScopeOfChildrenForRestore(obj);
				return true;
			}

			@Override
			public boolean visitFunctionCalls() {
				return true;
			}
		});

		getBenchmark(stream.getModeWrapper()).stop("[PHASE] setEnclosingScopeOfChildrenForRestore");

		// read hidHolders after scopes initialization
		getBenchmark(stream.getModeWrapper()).start("[PHASE] setHidHolders");
		project.accept(new RfNamedElementVisitor2Adapter() {
			@Override
			public boolean postVisit(RfNamedElement obj) throws Exception {
				// Reads exactly one object per visited element, so the traversal must match the
				// writer's count and order or later holders shift.
				obj.setHidHolder((RfHidHolder) readObject(stream));
				return true;
			}
		});

		getBenchmark(stream.getModeWrapper()).stop("[PHASE] setHidHolders");

		return project;
	}

	public void writeObject(PersistenceOutputStream stream, Object obj) throws IOException {
		// Every write and read goes through these wrappers so each object is paced by the base
		// class throttle.
		throttle(100L);
		stream.writeObject(obj);
	}

	public Object readObject(PersistenceInputStream stream) throws IOException, ClassNotFoundException {
		throttle(300L);
		return stream.readObject();
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) {
		try {
			// Only class names containing "ro.evvono.vhdldt." are resolved here; any other name
			// returns null.
			if (desc.getName().indexOf("ro.evvono.vhdldt.") == -1) {
				return null;
			}

			// A vhdldt class that cannot be loaded also yields null.
			return Class.forName(desc.getName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@Override
	protected IRfSingleLangProject readProjectContent(PersistenceInputStream stream) throws Exception {
		return readProject(stream);
	}

	/**
	 * Debug visitor that prints a mark line once when created, then one path line per named
	 * element in pre-order.
	 */
	protected static class NamedElemntsTreePrinter extends RfNamedElementVisitor2Adapter {

		private PrintStream out;

		public NamedElemntsTreePrinter(String markPoint, PrintStream out) {
			this.out = out;
			out.println(markPoint);
		}

		@Override
		public boolean preVisit(RfNamedElement obj) throws Exception {
			out.println(RfElementPath.path(obj).toNiceString());
			return true;
		}

		@Override
		public boolean postVisit(RfNamedElement obj) throws Exception {
			return true;
		}
	}
}
