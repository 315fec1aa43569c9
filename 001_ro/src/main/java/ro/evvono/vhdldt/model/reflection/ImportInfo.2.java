/*
 * Records one VHDL LIBRARY, USE or CONTEXT clause as a list of name chunks plus its source
 * position, and resolves it against a project on demand. resolve first walks the chunks through
 * resolveUseClauses (library, then package via findPackageInLibrary, then nested members), then,
 * if an explicit name is set, looks that name up inside the element found. Failed lookups come
 * back as an ErrorPackage carrying a message pattern, the missing name and its chunk index, not as
 * null. The element and packageInstance fields are transient caches: resolveUseClauses and
 * findPackageInLibrary may set packageInstance as a side effect, and setDirty clears both.
 * StdImportInfo is a fixed USE clause whose setDirty does nothing.
 */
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
 * Structure used to keep information about LIBRARY and USE clauses.
 *
 */
public class ImportInfo implements Serializable {

	public static enum ImportInfoKind {
		LIBRARY_CLAUSE, CONTEXT_CLAUSE, USE_CLAUSE
	};

	private static final long serialVersionUID = 1L;

	/**
	 * Dotted name split into chunks: index 0 is the library, index 1 the package, and later
	 * indices are members looked up one after another.
	 */
	private List<DataTypeChunk> fUseClauseList;

	/**
	 * Name looked up by resolve inside whatever the chunks resolve to; when null, the chunk result
	 * is returned unchanged.
	 */
	private String fExplicitName;
	private int fLine;
	private int fOffset;
	private ParserPath fParserPath;
	private boolean fDirty;
	private ImportInfoKind fImportInfoKind;

	/**
	 * not serialized
	 */
	private transient IRfNamedElement element;

	/**
	 * used only if it is formal package instantiation
	 */
	private transient RfAlias packageInstance;

	/**
	 * Serialized with the import, unlike element and packageInstance; the constructor leaves it
	 * null.
	 */
	private VhdlCompileInfo compileInfo;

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
	 * Returned in place of a failed lookup so callers get an element, not null. index is the chunk
	 * position of the missing name: 0 for the library, 1 for the package, higher for members, and
	 * the chunk count for the explicit name.
	 */
	public static class ErrorPackage extends RfPackage {
		private static final long serialVersionUID = 1L;
		private String errorMessage;
		private String nameOfMissingItem;
		private int index;

		public ErrorPackage(String errorMessage, String nameOfMissingItem, int index) {
			super("[dummy error package]");
			this.errorMessage = errorMessage;
			this.nameOfMissingItem = nameOfMissingItem;
			this.index = index;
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

		/**
		 * Deliberately empty, since an error package has no constants to elaborate.
		 */
		@Override
		public void elaborateConstants(ELManager manager) {
		}
	}

	/**
	 * Fixed USE clause with line and offset -1 and path "<STD STANDARD>"; its overridden setDirty
	 * never clears the cached element.
	 */
	public static class StdImportInfo extends ImportInfo {

		private static final long serialVersionUID = 1L;

		private StdImportInfo(List<DataTypeChunk> useClauseList, String explicitName, ImportInfoKind importInfoKind,
				int line, int offset, ParserPath parserPath) {
			super(useClauseList, explicitName, importInfoKind, line, offset, parserPath);
		}

		/**
		 * The only way to build one, because the constructor is private.
		 */
		public static StdImportInfo of(List<DataTypeChunk> useClauseList) {
			return new StdImportInfo(useClauseList, null, ImportInfoKind.USE_CLAUSE, -1, -1, new ParserPath("<STD STANDARD>"));
		}

		@Override
		public void setDirty(boolean dirty) {
			//no dirty for std lib
		}
	}

	public ImportInfo(List<DataTypeChunk> useClauseList, String explicitName, ImportInfoKind importInfoKind, int line,
			int offset, ParserPath parserPath) {
		this.fUseClauseList = useClauseList;
		fExplicitName = DVTStringUtil.intern(explicitName);
		fImportInfoKind = importInfoKind;
		fLine = line;
		fOffset = offset;
		fParserPath = parserPath;
		fDirty = false;
		this.compileInfo = null;
	}

	public List<DataTypeChunk> getUseClauseList() {
		return fUseClauseList;
	}

	public String getExplicitName() {
		return fExplicitName;
	}

	/**
	 * Falls back to the clause offset when there are no chunks, the index is past the end, or the
	 * chunk offset is negative; for example, index 3 with two chunks gives fOffset.
	 */
	public int getExplicitOffset(int index) {
		if (fUseClauseList == null) {
			return fOffset;
		}
		if (index >= fUseClauseList.size()) {
			return fOffset;
		}

		DataTypeChunk chunk = fUseClauseList.get(index);
		return chunk.offset < 0 ? fOffset : chunk.offset;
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
	 * Clears both cached lookups so the next resolution recomputes them, whatever flag is passed.
	 */
	public void setDirty(boolean fDirty) {
		element = null;
		packageInstance = null;
		this.fDirty = fDirty;
	}

	public void setElement(IRfNamedElement element) {
		this.element = element;
	}

	public IRfNamedElement getElement() {
		return element;
	}

	/**
	 * Package elements, aliases and contexts are returned as they are; anything else maps to its
	 * enclosing package, then its enclosing package body, or null if it has neither.
	 */
	public IRfNamedElement getImportedElement() {
		IRfNamedElement element = getElement();
		if (element instanceof IRfPackageElement || element instanceof RfAlias || element instanceof RfContext) {
			return element;
		}
		IRfPackageElement enclosingScope = element.getEnclosingScope(RfPackage.class);
		if (enclosingScope != null) {
			return enclosingScope;
		}
		enclosingScope = element.getEnclosingScope(RfPackageBody.class);
		if (enclosingScope != null) {
			return enclosingScope;
		}
		return null;
	}

	public RfAlias getPackageInstance() {
		return packageInstance;
	}

	/**
	 * Do the actual resolution based on chunks.
	 */
	public IRfNamedElement resolve(RfProject project, RfNamedElement scope, boolean useVhdl2008Lib) {
		IRfNamedElement foundNamedElement = resolveUseClauses(project, scope, useVhdl2008Lib);

		if (foundNamedElement == null) {
			return null;
		}

		// An error from the chunks is passed through unchanged, so the explicit-name lookup never
		// hides it.
		if (foundNamedElement instanceof ErrorPackage) {
			return foundNamedElement;
		}

		if (this.fExplicitName == null) {
			return foundNamedElement;
		}

		String explicitName = this.fExplicitName;

		// A quoted operator symbol has its surrounding quotes removed before lookup unless it is
		// one of the predefined operators, which keep them.
		if (explicitName.startsWith("\"") && !RfFunction.PREDEFINED_OPERATORS.contains(explicitName)) {
			explicitName = explicitName.substring(1, explicitName.length() - 1);
		}

		IRfNamedElement possibleSubprogram = foundNamedElement.getVisibleMemberInScope(explicitName, null, null,
				new HashSet<>(), null, false, true, false, false);

		// A package body found by name is replaced by its package, so callers see the declaring
		// package.
		if (possibleSubprogram instanceof RfPackageBody) {
			possibleSubprogram = ((RfPackageBody) possibleSubprogram).getPackage();
		} else if (possibleSubprogram == null) {
			// The index is the chunk count because the explicit name sits after the last chunk;
			// the list is non-empty here because resolveUseClauses returned non-null.
			return new ErrorPackage("UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", this.fExplicitName,
					fUseClauseList.size());
		} else if (foundNamedElement instanceof RfType && possibleSubprogram instanceof RfEnum) {
			/*
			 * constants inside enums (at type declaration level) are not visible by import use clause
			 */
			return new ErrorPackage("UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", this.fExplicitName,
					fUseClauseList.size());
		}
		return possibleSubprogram;
	}

	/**
	 * Returns null only when there are no chunks; every other failure becomes an ErrorPackage.
	 */
	private IRfNamedElement resolveUseClauses(RfProject project, RfNamedElement scope, boolean useVhdl2008Lib) {
		if (fUseClauseList == null || fUseClauseList.isEmpty()) {
			return null;
		}
		RfMixedLangProject mixedLangProjectParent = project.getMixedLangProjectParent();

		IRfNamedElement foundNamedElement;

		/* return for a single chunk (useClause with only library) */
		if (fUseClauseList.size() == 1) {
			String libraryName = fUseClauseList.get(0).name;
			IRfLibraryElement library = scope.getLibraryAndWork(libraryName);
			// The local library is looked up first, but when VHDL-2008 libraries are used, a
			// mixed-language library with the same name takes priority over it.
			if (useVhdl2008Lib && mixedLangProjectParent != null) {
				IRfLibraryElement mixedLangLibrary = mixedLangProjectParent.getLibraryWithPrefix(project, libraryName, 9);
				if (mixedLangLibrary != null) {
					return mixedLangLibrary;
				}
			}
			if (library != null) {
				return library;
			}

			// With no library of that name, an identifier of that name is tried; a package
			// instantiation alias resolves to its instantiated package and is remembered in
			// packageInstance.
			foundNamedElement = scope.getSignalWithPrefix(libraryName, 1);
			if (foundNamedElement instanceof RfAlias && ((RfAlias) foundNamedElement).isPackageInstatiation()) {
				packageInstance = (RfAlias) foundNamedElement;
				foundNamedElement = packageInstance.internalComputeInstantiatedPackage();
				if (foundNamedElement instanceof RfPackage) {
					return foundNamedElement;
				}
			}

			return new ErrorPackage("UNDECLARED_LIBRARY: Library ''{0}'' is not declared", libraryName, 0);
		}

		String library = fUseClauseList.get(0).name;
		String packageName = fUseClauseList.get(1).name;
		// index 1 means "library not found"; it is cleared to 0 when either the local or the
		// mixed-language library lookup succeeds.
		int index = 1;

		IRfLibraryElement la = scope.getLibraryAndWork(library);
		IRfPackageElement pack = null;

		if (la != null) {
			// The resolved library's own name replaces the chunk text and is what the
			// mixed-language lookup and the error message use.
			library = la.getName();
			index = 0;
			pack = findPackageInLibrary(la);
			/*
			 * fall back to the library named work when the package is not found in the resolved one
			 */
			if (pack == null && "work".equalsIgnoreCase(fUseClauseList.get(0).name)) {
				RfLibrary lastResortLib = scope.getLibraryWithPrefix("work", 9);
				if (lastResortLib != null) {
					pack = findPackageInLibrary(lastResortLib);
				}
			}
		}
		IRfPackageElement pack3 = pack;
		// The mixed-language library is tried only when no package was found locally.
		if (pack3 == null && useVhdl2008Lib && mixedLangProjectParent != null) {
			IRfLibraryElement mixedLangLibrary = mixedLangProjectParent.getLibraryWithPrefix(project, library, 9);
			if (mixedLangLibrary != null) {
				index = 0;// library is found
				pack3 = mixedLangLibrary.getPackageWithPrefix(packageName, 9);
			}
		}
		// The library error wins over the package error; for foo.bar with foo unknown everywhere,
		// the result is UNDECLARED_LIBRARY for foo with index 0.
		if (index != 0) {
			return new ErrorPackage("UNDECLARED_LIBRARY: Library ''{0}'' is not declared", library, 0);
		} else if (pack3 == null) {
			return new ErrorPackage("UNDECLARED_PACKAGE: Package ''{0}'' is not declared", packageName, 1);
		}

		foundNamedElement = pack3;
		int i = 2;
		String errorName = null;
		// Members are resolved from chunk 2 on. For lib.pkg.a.b with a missing, the lookup at i=2
		// yields null, the loop still increments i to 3, and then it stops.
		for (; i < fUseClauseList.size() && foundNamedElement != null; i++) {
			DataTypeChunk fUseClause = fUseClauseList.get(i);
			errorName = fUseClause.name;
			foundNamedElement = foundNamedElement.getVisibleMemberInScope(errorName, null, null, new HashSet<>(), null,
					false, false, false, false);
		}
		// The walk stops at the first failed lookup, so errorName and i name the chunk that was
		// not found.
		if (foundNamedElement == null) {
			return new ErrorPackage("UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", errorName, i);
		}

		return foundNamedElement;
	}

	/**
	 * Finds the package named by chunk 1. If none exists, it accepts a same-named local alias that
	 * is a package instantiation, records that alias in packageInstance even when its instantiated
	 * package turns out not to be an RfPackage, and returns null in that case.
	 */
	private IRfPackageElement findPackageInLibrary(IRfLibraryElement library) {
		String packageName = fUseClauseList.get(1).name;
		IRfPackageElement pkg = library.getPackageWithPrefix(packageName, 9);
		if (pkg != null) {
			return pkg;
		}
		IRfNamedElement sameNamedPkgInstance = library.getLocalMember(Collections.singleton(RfAlias.class), packageName,
				null);
		if (sameNamedPkgInstance instanceof RfAlias && ((RfAlias) sameNamedPkgInstance).isPackageInstatiation()) {
			packageInstance = (RfAlias) sameNamedPkgInstance;

			IRfPackageElement packageInstantiation = packageInstance.internalComputeInstantiatedPackage();
			if (packageInstantiation instanceof RfPackage) {
				return (RfPackage) packageInstantiation;
			}
		}
		return null;
	}

}
