/*
 * Saves and restores the VHDL reflection model of a project as one stream of serialized objects.
 * writeProject writes, in order, every definition element, every named element, the project itself
 * with its post-write data, the named-element array of each compiled file, and then one HID holder
 * per named element. readProject reads the stream back in that same order and uses the type of
 * each object read to find where one section ends. It then sets enclosing scopes and attaches HID
 * holders. The sections carry no counts or markers, so any change to the write order has to be
 * matched in the read order.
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
	// keys under which information is stored persistently from the referece model
	private static final transient String RFDM_KEY = "vhdl_rfdm";
	private static final transient String COMP_FILES_KEY = "vhdl_rfdm_comp_files";
	private static final transient String DIRTY_KEY = "vhdl_dirty";

	
	public Persistence(IProject project) {
		super(project);
	}

	@Override
	protected String getDirtyKey() {
		return DIRTY_KEY;
	}

	@Override
	protected String getCompFilesKey() {
		return COMP_FILES_KEY;
	}

	@Override
	protected String getRfdmKey() {
		return RFDM_KEY;
	}

	@Override
	protected Class<? extends AbstractIdentifierIndexer> getIndexerClass() {
		return null;
	}

	@Override
	protected void writeProject(IRfSingleLangProject project, PersistenceOutputStream stream) throws Exception {
		// The cast assumes the project passed in is the VHDL RfProject; any other implementation
		// fails with a ClassCastException.
		RfProject rfProject = (RfProject) project;
		
		// persist defs
		rfProject.accept(new RfDefElementVisitorAdapter() {
			@Override
			public boolean visitLeaving(RfDefElement element) throws Exception {
				// Every definition is written before any named element; the reader finds the end
				// of this section when it reads the first named element.
				writeObject(stream, element);
				return true;
			}
		});
		
		// persist named elements
		rfProject.visitNamedElements(rfProject, new RfNamedElementVisitor2Adapter() {
			@Override
			public boolean postVisit(RfNamedElement namedElement) throws Exception {
				writeObject(stream, namedElement);
				return true;
			}
		});
		
		// The project object ends the named-element section for the reader, which stops at the
		// first RfProject it reads.
		writeObject(stream, rfProject);
		rfProject.postWriteObject(stream);

		// persist the named elements of each compiled file
		for (ParserPath path : rfProject.getCompiledFilesSet()) {
			// One array is written per compiled file, in the iteration order of the compiled-files
			// set; the reader walks the same set after restoring the project to pair each array
			// with its file.
			RfFileDef fileDef = rfProject.getFileDefUsingParserPath(path);
			writeObject(stream, fileDef.getNamedElements());
		}
		
		// persist all HIDs holders  
		rfProject.visitNamedElements(rfProject, new RfNamedElementVisitor2Adapter() {
			@Override
			public boolean postVisit(RfNamedElement namedElement) throws Exception {
				// One holder is written per named element and may be null; reading assigns them
				// back by visiting the named elements again, so both visits have to meet the
				// elements in the same order.
				writeObject(stream, namedElement.getHidHolder());
				return true;
			}
		});
	}
	
	protected RfProject readProject(final PersistenceInputStream stream) throws ClassNotFoundException, IOException, RestoreOutdatedException {
		Object restored = null;
		RfProject project;
		
		// restored all RF defs
		getPhaseLogger(stream.getModeWrapper()).beginPhase("[PHASE] RfDefElements");
		while(!((restored= readObject(stream)) instanceof RfNamedElement));
		getPhaseLogger(stream.getModeWrapper()).endPhase("[PHASE] RfDefElements");

		// restore all RF named elements
		getPhaseLogger(stream.getModeWrapper()).beginPhase("[PHASE] RfNamedElements");
		// After the definition loop, restored already holds the first named element; this loop
		// keeps reading until the project object appears and keeps only the last object read.
		while(!(restored instanceof RfProject))
			restored = readObject(stream);
		getPhaseLogger(stream.getModeWrapper()).endPhase("[PHASE] RfNamedElements");
		
		project = (RfProject) restored;
		
		
		getPhaseLogger(stream.getModeWrapper()).beginPhase("[PHASE] postReadObject");
		// Runs after the project object is restored and before the per-file arrays are read,
		// matching where postWriteObject sits in the write.
		project.postReadObject(stream);
		getPhaseLogger(stream.getModeWrapper()).endPhase("[PHASE] postReadObject");
		
		// read the named elements of each compiled file
		for (ParserPath path : project.getCompiledFilesSet()) {
			RfFileDef fileDef = project.getFileDefUsingParserPath(path);
			Object daref = readObject(stream);
			// Anything other than a named-element array leaves that file's list unchanged, but the
			// object is still consumed so the stream stays in step.
			if(daref instanceof RfNamedElement[]) {
				for(RfNamedElement mix : (RfNamedElement[]) daref) {
					fileDef.addNamedElement(mix);
				}
			}
		}
		
		getPhaseLogger(stream.getModeWrapper()).beginPhase("[PHASE] setEnclosingScopeOfChildrenForRestore");
		// Each named element is passed itself as the enclosing scope for its own children during
		// restore; this visitor also answers true to visitFunctionCalls.
		project.accept(new RfNamedElementVisitor2Adapter() {
			@Override
			public boolean postVisit(RfNamedElement namedElement) {
				namedElement.setEnclosingScopeOfChildrenForRestore(namedElement);
				return true;
			}

			@Override
			public boolean visitFunctionCalls() {
				return true;
			}
		});
		getPhaseLogger(stream.getModeWrapper()).endPhase("[PHASE] setEnclosingScopeOfChildrenForRestore");

		// read everything that has been saved from the HID holders
		getPhaseLogger(stream.getModeWrapper()).beginPhase("[PHASE] setHidHolders");
		project.accept(new RfNamedElementVisitor2Adapter() {
			@Override
			public boolean postVisit(RfNamedElement namedElement) throws Exception {
				// The cast fails if the stream is out of step and the next object is not an
				// RfHidHolder; null holders written for elements without one pass through
				// unchanged.
				namedElement.setHidHolder((RfHidHolder)readObject(stream));
				return true;
			}
		});
		getPhaseLogger(stream.getModeWrapper()).endPhase("[PHASE] setHidHolders");
			
		return project;
	}
	
	public void writeObject(PersistenceOutputStream stream, Object obj) throws IOException {
		// Progress is advanced by a fixed step before each object is written; readObject advances
		// by its own step.
		reportProgress(100L);
		stream.writeObject(obj);
	}

	public Object readObject(PersistenceInputStream stream) throws IOException, ClassNotFoundException {
		reportProgress(300L);
		return stream.readObject();
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) {
		try {
			// Only class names containing "ro.evvono.vhdldt." are resolved here; any other name
			// yields null.
			if (desc.getName().indexOf("ro.evvono.vhdldt.")==-1)
				return null;
			return Class.forName(desc.getName());
		} catch (ClassNotFoundException e) {
			// A failed class lookup also gives null instead of propagating the exception.
			return null;
		}
	}

	@Override
	protected IRfSingleLangProject readSingleLangProject(PersistenceInputStream stream) throws Exception {
		return readProject(stream);
	}
	
	/**
	 * Debug visitor that prints the header when constructed and then the nice path of each named
	 * element in preVisit; postVisit only returns true so the traversal continues.
	 */
	protected static class NamedElemntsTreePrinter extends RfNamedElementVisitor2Adapter {
		private PrintStream out;
	
		public NamedElemntsTreePrinter(String header, PrintStream out) {
			this.out = out;
			out.println(header);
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

}
