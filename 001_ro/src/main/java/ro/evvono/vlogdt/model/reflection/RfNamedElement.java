package ro.evvono.vlogdt.model.reflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public abstract class RfNamedElement extends RfElement 
	implements IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope 
{
	
	/**
	 * Changing this version makes previously persisted instances unreadable.
	 */
	private static final long serialVersionUID = 8;
	
	// numeric constants for different "select" options
	protected static final int SELECT_FIELD = 0;
	protected static final int SELECT_TYPE = 1;
	protected static final int SELECT_CLASS = 2;
	protected static final int SELECT_FUNCTION = 3;
	protected static final int SELECT_TASK = 4;
	protected static final int SELECT_PARAMETER = 5;
	protected static final int SELECT_STRUCT = 6;
	protected static final int SELECT_ENUM = 7;
	protected static final int SELECT_ENUM_ELEMENTS = 8;
	protected static final int SELECT_FIELD_ENUMS = 9;
	private	   String  	fName;
	private	   boolean  fEscaped;
	/**
	 * Transient, so definitions are not persisted and are null after deserialization until
	 * rebuilt.
	 */
	protected  transient ListContainer<RfDefElement> fDefs; // direct definitions for this element
	private    RfNamedElement  fEnclosingScope;
	
	public static final class ImportsExports implements Serializable {
		private static final long serialVersionUID = 1L;
		private List<ImportInfo> fWildcardImports;
		private List<ImportInfo> fWildcardExports;
		
		private List<ExplicitImportInfo> fExplicitImports;
		private List<ExplicitImportInfo> fExplicitExports;
		
		/**
		 * Writes nothing unless the stream is a PersistenceOutputStream; readObject applies the
		 * same check, so both sides stay in step.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			if (!(out instanceof PersistenceOutputStream) ) {
				return;
			}
			// A write cancelled by the persistence layer aborts with PersistenceCancelException
			// instead of producing a partial record.
			if (((PersistenceOutputStream)out).getPersistence().isWriteCancelled()) {
				throw new PersistenceCancelException();
			}
	        out.writeObject(fWildcardImports);
	        out.writeObject(fWildcardExports);
	        out.writeObject(fExplicitImports);	
	        // explicitly computed exports are not persisted
	        List list = null;
	        if (fExplicitExports != null) {
	        	list = new ArrayList (fExplicitExports);
	        	Iterator it = list.iterator();
	        	while (it.hasNext()) {
	        		ExplicitImportInfo element = (ExplicitImportInfo) it.next();
	        		if (element.isExplictlyComputed()) {
	        			it.remove();
	        		}
	        	}
	        
	        }
	        // A null list is written when there are no explicit exports, so readObject always
	        // finds four objects in the same order.
	        out.writeObject(list);	
	    }
		/**
		 * On any other kind of stream nothing is read and all four lists stay null.
		 */
		private void readObject(ObjectInputStream in)
	    throws IOException, ClassNotFoundException{
			if (!(in instanceof PersistenceInputStream) ) {
				return;
			}
			if (((PersistenceInputStream)in).getPersistence().isReadCancelled()) {
				throw new PersistenceCancelException();
			}
	        // Reads must follow the write order: wildcard imports, wildcard exports, explicit
	        // imports, explicit exports.
	        fWildcardImports = (List<ImportInfo>) in.readObject();
	        fWildcardExports = (List<ImportInfo>) in.readObject();
	        fExplicitImports = (List<ExplicitImportInfo>) in.readObject();
	        fExplicitExports = (List<ExplicitImportInfo>) in.readObject();
	        
	    }
		
		/**
		 * Empties the lists in place and keeps the list objects; lists that are null stay null.
		 */
		public void clear() {
			if (fWildcardImports != null) {fWildcardImports.clear();}
			if (fWildcardExports != null) {fWildcardExports.clear();}
			if (fExplicitImports != null) {fExplicitImports.clear();}
			if (fExplicitExports != null) {fExplicitExports.clear();}
		}
		public void setfWildcardImports(List<ImportInfo> fWildcardImports) {
			this.fWildcardImports = fWildcardImports;
		}
		public void setfWildcardExports(List<ImportInfo> fWildcardExports) {
			this.fWildcardExports = fWildcardExports;
		}
		public void setfExplicitImports(List<ExplicitImportInfo> fExplicitImports) {
			this.fExplicitImports = fExplicitImports;
		}
		public void setfExplicitExports(List<ExplicitImportInfo> fExplicitExports) {
			this.fExplicitExports = fExplicitExports;
		}
	}
	
	protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS_OR_EXPECTS =
		new HashSet<Class<? extends IRfNamedElement>>();
	protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS =
		new HashSet<Class<? extends IRfNamedElement>>();
	protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS =
		new HashSet<Class<? extends IRfNamedElement>>();

	private static final Set<Class<? extends IRfNamedElement>> namedElementClasses =
		new HashSet<Class<? extends IRfNamedElement>>();
	
	/**
	 * Immutable pair holding a named element and the import info it came with.
	 */
	public static final class NamedElementWithImportInfo{
            
		public final IRfNamedElement element;
		public final ImportInfo importInfo;
		public NamedElementWithImportInfo(IRfNamedElement element,
				ImportInfo importInfo) {
			super();
			this.element = element;
			this.importInfo = importInfo;
		}
		
	}
	

	
	/**
	 * Transient as well, so it is absent after deserialization.
	 */
	protected transient Set<String> fReferencedIdentifierNames;
	private VlogMacroZone fMacroZone;

}
