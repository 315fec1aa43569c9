package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.parser.VhdlCompileInfo;

/**
 * Container for information related to use clauses / context clauses / library clauses 
 */
public class ImportInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Says whether this info came from a library, context or use clause.
	 */
	public enum ImportInfoKind {LIBRARY_CLAUSE, CONTEXT_CLAUSE, USE_CLAUSE}

	/**
	 * The chunks of the use clause (component strings separated by dots). 
	 * 
	 * Example 1: use foo.pkg.some;
	 * If we import the explicit name "some" from package foo.pkg, the list will contain three elements:
	 * "foo", "pkg" and "some".
	 * 
	 * Example 2: use foo.pkg.all; 
	 * If we import the package foo.pkg, the list will contain two elements: "foo" and "pkg".
	 * 
	 * The field may be null.
	 */
	private List<DataTypeChunk> fUseClauseList;
	
	/**
	 * If the FUseClauseList[fUseClause.size() - 1] is a directly named element, this 
	 * field contains the corresponding String value. Otherwise, the value is null.
	 */
	private String fExplicitName;
	
	/**
	 * Line of the use clause in the file.
	 */
	private int fLine;
	
	/**
	 * Offset of the use clause.
	 */
	private int fOffset;
	
	private ParserPath fParserPath;
	
	private boolean fDirty;
	
	private ImportInfoKind fImportInfoKind;
	
	/**
	 * The resolved import. It can be a package / a single element. In case of errors it can return and ErrorPackage instance 
	 * (with all required info) 
	 */
	private transient IRfNamedElement fElement;
	
	/**
	 * Extra information that might be required when compiling the document under which this info is. 
	 */
	private VhdlCompileInfo compileInfo;

	/**
	 * This field is populated only when the import turns out to be hidden behind a package instance.
	 * Example:
	 * <code>use work.prefix_foo.all</code>
	 * In this case, WORK library contains a package instance named prefix_foo.
	 */
	private transient RfAlias packageInstance;
	public RfAlias getPackageInstance() {return packageInstance;}
	
	/**
	 * Placeholder named element with an empty name.
	 */
	public static class DummyElement extends RfNamedElement {
		private static final long serialVersionUID = 1L;

		public DummyElement() {
			super("");
		}
		
		@Override
		public String getContextType() {
			return null;
		}

		@Override
		public String getSignature() {
			return null;
		}
	}
	
	/**
	 * A package used to signal that an import could not be resolved
	 */
	public static class ErrorPackage extends RfPackage {
		private static final long serialVersionUID = 1L;
		
		/**
		 * The error message to signal the problem
		 */
		private String errorMessage;
		
		/**
		 * The name of the item that couldn't be resolved
		 */
		private String nameOfMissingItem;
		
		/**
		 * The index that was reached in the resolution 
		 */
		private int index;

		public ErrorPackage(String errorMessage, String nameOfMissingItem, int index) {
			super("[dummy error package]");
			this.errorMessage = errorMessage;
			this.nameOfMissingItem = nameOfMissingItem;
			this.index = index;
		}
		
		@Override
		public void elaborateConstants(ELManager elmanager) {
		}
		
		public String getErrorMessage() {
			return errorMessage;
		}
		
		public String getNameOfMissingItem() {
			return nameOfMissingItem;
		}
		
		public int getIndex() {
			return index;
		}
		
	}
	
	public static class StdImportInfo extends ImportInfo {
		private static final long serialVersionUID = 1L;

		/**
		 * Private so instances are made only through of, which fixes USE_CLAUSE kind, no explicit
		 * name, and -1 line and offset.
		 */
		private StdImportInfo(List<DataTypeChunk> fUseClauseList,
				String fExplicitName, ImportInfoKind fImportInfoKind, int fLine,
				int fOffset, ParserPath fParserPath) {
			super(fUseClauseList, fExplicitName, fImportInfoKind, fLine, fOffset, fParserPath);
		}
		
		public static StdImportInfo of(List<DataTypeChunk> fUseClauseList) {
			return new StdImportInfo(fUseClauseList, 
					null, ImportInfoKind.USE_CLAUSE, -1, -1, 
					new ParserPath("<STD STANDARD>"));
		}
		
		/**
		 * Standard package cannot be made dirty
		 */
		@Override
		public void setDirty(boolean d) {}
		
	}
	
	
	public ImportInfo(List<DataTypeChunk> fUseClauseList,
			String fExplicitName, ImportInfoKind fImportInfoKind, int fLine,
			int fOffset, ParserPath fParserPath) {
		this.fUseClauseList = fUseClauseList;
		this.fExplicitName = DVTStringUtil.intern(fExplicitName);
		this.fImportInfoKind = fImportInfoKind;
		this.fLine = fLine;
		this.fOffset = fOffset;
		this.fParserPath = fParserPath;
		this.fDirty = false;
		compileInfo = null;
	}
	
	
	public List<DataTypeChunk> getUseClauseList() {
		return fUseClauseList;
	}
	public String getExplicitName() {
		return fExplicitName;
	}
	
	/**
	 * @param index index of a chunk. 
	 * @return If exists a chunk at the input index, return its offset if not negative or
	 * the offset of the whole ImportInfo otherwise.
	 * If such a chunk does not exist, return the offset of the whole ImportInfo.
	 */
	public int getExplicitOffset(int index) {
		// A null or too short chunk list, or a chunk with a negative offset, falls back to the
		// offset of the whole clause, so callers always get a usable position.
		if (fUseClauseList == null) return fOffset;
		if (index >= fUseClauseList.size()) return fOffset;
		int recordedOffset = fUseClauseList.get(index).offset;
		return recordedOffset < 0 ? fOffset : recordedOffset;
	}
	public ImportInfoKind getImportInfoKind() {
		return fImportInfoKind;
	}
	
	public VhdlCompileInfo getCompileInfo() {
		return compileInfo;
	}
	
	public void setCompileInfo(VhdlCompileInfo compileInfo) {
		this.compileInfo = compileInfo;
	}
	
	public int getLine() {
		return fLine;
	}
	public int getOffset() {
		return fOffset;
	}
	
	public ParserPath getParserPath() {
		return fParserPath;
	}
	
	public boolean isDirty() {
		return fDirty;
	}
	
	/**
	 * Also sets the resolved element to null.
	 * The packageInstance is set to null too.
	 */
	public void setDirty(boolean fDirty) {
		// The resolved element and package instance are cleared on every call, even with false, so
		// the next resolve starts from scratch.
		fElement = null;
		packageInstance = null;
		this.fDirty = fDirty;
	}
	
	public void setElement(IRfNamedElement element) {
		this.fElement = element;
	}
	
	public IRfNamedElement getElement() {
		return fElement;
	}
	
	/**
	 * In case of elements declared in packages this method will return those packages, not the specific elements.
	 * 
	 * @return The directly imported IRfNamedElement, that may be a package, a package body or an alias of a package or a sub-element
	 *
	 */
	public IRfNamedElement getImportedElement() {
		// Raises NullPointerException when no element has been resolved, since getEnclosingScope
		// is called on it.
		IRfNamedElement element = getElement();
		if (element instanceof IRfPackageElement || element instanceof RfAlias || element instanceof RfContext) {
			return element;
		}
		// A sub-element is mapped to its enclosing package, then to an enclosing package body;
		// null if neither exists.
		IRfPackageElement pack = element.getEnclosingScope(RfPackage.class);
		if (pack != null) {
			return pack;
		}
		pack = element.getEnclosingScope(RfPackageBody.class);
		if (pack != null) {
			return pack;
		}
		return null;
	}

	
	/**
	 * Resolve an ImportInfo.
	 * 
	 * @param rfProject a RfProject
	 * @param contextElement context in which the import appears
	 * 
	 * @param findInPrefixedLibraries If true, include libraries with VHDL_LIBRARY_PREFIX
	 *  
	 * @return either the imported element or
	 *  - null if the use clause list is null or empty
	 *  - ErrorPackage instance if there are errors - the ErrorPackage has a String describing the error
	 */
	public IRfNamedElement resolve(RfProject project, RfNamedElement contextElement, boolean findInPrefixedLibraries) {
		
		IRfNamedElement root = resolveUseClauses(project, contextElement, findInPrefixedLibraries);
		if(root==null || root instanceof ErrorPackage || fExplicitName==null) {
			return root;
		}
		String nameToUse = fExplicitName;
		// Quoted names are stripped of their quotes unless they name a predefined operator, which
		// is looked up with the quotes kept.
		if (nameToUse.startsWith("\"") && !RfFunction.PREDEFINED_OPERATORS.contains(nameToUse)) {
			nameToUse = nameToUse.substring(1, nameToUse.length()-1);//strip quotes
		}
		IRfNamedElement member = root.getVisibleMemberInScope(nameToUse, null, null, new HashSet<>(), null, false, true, false, false);
		// A package body found by name is replaced by its package, so callers see the declaring
		// package.
		if (member instanceof RfPackageBody) {
			member = ((RfPackageBody)member).getPackage(); //unwrap package body
		} else if (member==null ||
			root instanceof RfType && member instanceof RfEnum) {// an enumeration literal imported through a type is rejected
			// The error index is the chunk count, pointing one past the last chunk, at the
			// explicit name itself.
			return new ErrorPackage("UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", fExplicitName, fUseClauseList.size());
		}
		return member;
	}
	
	/**
	 * @return An {@link IRfNamedElement} resolved (intermediate) from the use clauses or an {@link ErrorPackage} if incorrect clauses 
	 */
	private IRfNamedElement resolveUseClauses(RfProject rfProject, RfNamedElement contextElement, boolean findInPrefixedLibraries) {
		// An empty or null chunk list yields null rather than an ErrorPackage, and resolve passes
		// that null on.
		if(fUseClauseList == null || fUseClauseList.isEmpty())
			return null;
		
		RfMixedLangProject mlp = rfProject.getMixedLangProjectParent();
		
		String firstElement = null;
		IRfLibraryElement lib = null;
		// A single chunk is taken as a library name first, then as a package instance alias; only
		// if both fail is an UNDECLARED_LIBRARY error returned.
		if(fUseClauseList.size()==1) { // Supposing library
			firstElement = fUseClauseList.get(0).name;
			lib = contextElement.getLibraryAndWork(firstElement);
			// With prefixed lookup requested, a plain library match is not returned yet; the
			// prefixed library in the multi-language project takes precedence.
			if(findInPrefixedLibraries && mlp!=null) {
				/* Check if the library is 
				 * compiled in this multi-language project.
				*/
				IRfLibraryElement prefixedLib = mlp.getLibraryWithPrefix(rfProject, firstElement, 9);
				if(prefixedLib != null ) {
					return prefixedLib;
				} 
			}
			if(lib != null) {
				return lib;
			}
			/* 
			 * Check if the name refers to a package instance alias.
			 */
			IRfNamedElement alias = contextElement.getSignalWithPrefix(firstElement, 1);
			if(alias instanceof RfAlias && ((RfAlias) alias).isPackageInstatiation()) {
				// The alias is recorded even when it does not yield an RfPackage; setDirty clears
				// it again.
				packageInstance = (RfAlias) alias;
				RfNamedElement pack = packageInstance.internalComputeInstantiatedPackage();
				if(pack instanceof RfPackage)
					return pack;
			}
			return new ErrorPackage("UNDECLARED_LIBRARY: Library ''{0}'' is not declared", firstElement, 0);
		}
		
		// stays true until a library is found
		boolean error = true;
		IRfPackageElement pkg = null;
		String libraryName  = fUseClauseList.get(0).name;
		String packageName  = fUseClauseList.get(1).name;
		
		// Try to find the library (including work)
		lib = contextElement.getLibraryAndWork(libraryName);
		if(lib != null) {
			libraryName = lib.getName();
			error = false;
			pkg = findUsedPackage(lib);
			// The original first chunk is tested, because libraryName may already hold the
			// resolved library name.
			if (pkg == null && "work".equalsIgnoreCase(fUseClauseList.get(0).name)) {
				lib = contextElement.getLibraryWithPrefix("work", 9);
				if (lib != null) {
					pkg = findUsedPackage(lib);
				}
			}
		}
		
		// Try to find the library with the VHDL_LIBRARY_PREFIX
		
		if(pkg==null && findInPrefixedLibraries && mlp!=null) {
			// Here libraryName is the resolved name when a library was found above, otherwise the
			// name as written.
			firstElement = libraryName;
			lib = mlp.getLibraryWithPrefix(rfProject, firstElement, 9);
			if(lib != null ) {
				error=false;
				pkg = lib.getPackageWithPrefix(packageName, 9);
			}
		}
		 
		
		if(error) { // Error couldn't find library
			return new ErrorPackage("UNDECLARED_LIBRARY: Library ''{0}'' is not declared", libraryName, 0);
		}
		
		if(pkg == null ) {
			return new ErrorPackage("UNDECLARED_PACKAGE: Package ''{0}'' is not declared", packageName, 1);
		}

		IRfNamedElement root = pkg;
		String nameToFind = null;
		int idx;
		// Each chunk past the package is looked up inside the previous result; the loop stops on
		// the first miss, so idx is one past the failing chunk.
		for(idx = 2; idx < fUseClauseList.size() && root != null; idx ++) {
			nameToFind = fUseClauseList.get(idx).name;
			root = root.getVisibleMemberInScope(nameToFind, null, null, new HashSet<>(), null, false, false, false, false);
		}
		if(root == null) {
			return new ErrorPackage("UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", nameToFind, idx);
		}
		return root;
		
	}

	/**
	 * Find the used package inside library lib. The library cannot be null.
	 */
	
	private IRfPackageElement findUsedPackage(IRfLibraryElement lib) {
		String packageName = fUseClauseList.get(1).name;
		IRfPackageElement pkg = lib.getPackageWithPrefix(packageName, 9);
		if(pkg != null) 
			return pkg;
		
		// Look for a package instance alias inside the library.
		
		IRfNamedElement alias = lib.getLocalMember(Collections.singleton(RfAlias.class), packageName, null);
		
		// Found the alias. Now compute the package
		if(alias instanceof RfAlias && ((RfAlias) alias).isPackageInstatiation()) {
			packageInstance = (RfAlias) alias;
			RfNamedElement pack = packageInstance.internalComputeInstantiatedPackage();
			if(pack instanceof RfPackage)
				return (RfPackage) pack;
		}
		return null;
	}

	
}
