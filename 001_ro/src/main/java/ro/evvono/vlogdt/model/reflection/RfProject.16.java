package ro.evvono.vlogdt.model.reflection;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.OperationCanceledException;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.ElementFromCursorDetectionException;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfMixedNamedElementVisitorProxy;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.SingleFileLintingBuilder;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.linter.utils.LintExprFactory;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.r2lparser.R2LUtils;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
	private static final String NON_TOP_FILES = "non-top-files";

	private RfProjectContent fRfProjectContent = new RfProjectContent();

	public transient static RfVerilog PREDEFINED_GLOBAL;

	private transient boolean building;
	private transient IProject project;

	private transient String pendingKey;
	private transient RfFileDef currentFileDef;
	private transient String buildConfigPath;
	private transient RfMixedLangProject mixedLangProject;
	private transient IncrementalDeltaContainer deltaContainer;
	private transient Map<ParserPath, DVTEditor> editorsByPath; // keeps track of currently open editors

	private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();
	private transient List<RfPort> pendingPorts = new ArrayList<RfPort>();

	private transient List<RfImplicitSignalRequest> implicitSignalRequests = new ArrayList<RfImplicitSignalRequest>();

	private transient Object scopeLock = new Object();
	private transient LintExprFactory lintExprFactory;
	private transient boolean checksEnabled2;
	private transient IntSet lintedIds;
	protected transient OVMProject ovmProject;

	// check if elem1 is a forward typedef redundant with elem2
	private boolean matchesForwardTypedef(IRfNamedElement elem1, IRfNamedElement elem2) {

		// A forward typedef is only redundant with a definition in the same enclosing scope.
		if(elem1.getEnclosingScope() != elem2.getEnclosingScope()) {
			return false;
		}

		if (elem1 instanceof RfForwardTypedef) {
			IRfNamedElement resolvedType = elem2;


			// shortcut if the definition is also fwd
			int counter = 0;
			// Walks the alias chain until it reaches a non-alias type or a forward typedef; the
			// limit of 20 steps stops a cyclic alias chain from looping forever.
			while ((resolvedType instanceof RfTypeAlias)
					&& !(resolvedType instanceof RfForwardTypedef)
					&& counter < 20) {
				resolvedType = ((RfTypeAlias) resolvedType).getResolvedType(true);
				counter++;
			}

			// Interface classes are tested first because an interface is also an RfClass and would
			// otherwise match the plain class branch.
			if ((resolvedType instanceof RfClass)
					&& ((RfClass) resolvedType).isInterfaceClass()
					&& ((RfForwardTypedef) elem1).isInterfaceTypedef()) {
				return true;
			} else if ((resolvedType instanceof RfClass)
					&& ((RfForwardTypedef) elem1).isClassTypedef()) {
				// interfaces are already handled and they are classes too
				return true;
			} else if ((resolvedType instanceof RfStruct)
					&& ((RfStruct) resolvedType).isStruct()
					&& ((RfForwardTypedef) elem1).isStructTypedef()) {
				return true;
			} else if ((resolvedType instanceof RfStruct)
					&& ((RfStruct) resolvedType).isUnion()
					&& ((RfForwardTypedef) elem1).isUnionTypedef()) {
				return true;
			} else if ((resolvedType instanceof RfStruct)
					&& ((RfStruct) resolvedType).isEnum()
					&& ((RfForwardTypedef) elem1).isEnumTypedef()) {
				return true;
			}
			return false;
		} else if (elem2 instanceof RfForwardTypedef) {
			return matchesForwardTypedef(elem2, elem1);
		}
		return false;
	}

	/**
	 * Follows typedef targets until a non-alias element is reached; returns null when a target
	 * cannot be resolved or when a data type repeats, which is how cyclic typedefs end.
	 */
	private static IRfNamedElement resolveAliasChain(RfFunction context, IRfNamedElement aliasElem, Set<DataType> visitedDataTypes) {
		while (aliasElem instanceof RfTypeAlias) {
			DataType typedefType = ((RfTypeAlias) aliasElem).getDataType();
			if(typedefType == null) {
				break;
			}
			IRfNamedElement previousAlias = (IRfNamedElement) aliasElem.getEnclosingScope();
			IRfNamedElement tmp = resolveDataTypeMember(context, previousAlias, typedefType, visitedDataTypes);
			// When the lookup fails but the alias has an enclosing scope, aliasElem keeps its
			// value and the next check ends the walk with null.
			if(tmp != null || previousAlias == null) {
				aliasElem = tmp;
			}
			// stop on unresolved types and on cyclic typedefs
			if(aliasElem == null || visitedDataTypes.contains(typedefType)) {
				return null;
			}
			// Recorded only after the check above, so the first visit of a type is let through and
			// only a repeat stops the walk.
			visitedDataTypes.add(typedefType);
		}
		return aliasElem;
	}

	/**
	 * Resolves a possibly package-qualified and nested type name against parent: the package
	 * prefix first, then the type itself, then each inner class in order, so a::b::c resolves a,
	 * then b inside a, then c inside b. Any unresolved step returns null.
	 */
	private static IRfNamedElement resolveDataTypeMember(RfFunction context, IRfNamedElement parent, DataType dataType, Set<DataType> visitedDataTypes) {
		if(dataType == null || parent == null) {
			return null;
		}
		DataType leadingPackageDataType = dataType.getPackageScope();
		if(leadingPackageDataType != null) {
			parent = resolveDataTypeMember(context, parent, leadingPackageDataType, visitedDataTypes);
			if(parent == null) {
				return null;
			}
		}
		// The scope may itself be an alias, so it is reduced to its target before member lookup.
		if(parent instanceof RfTypeAlias) {
			parent = resolveAliasChain(context, parent, visitedDataTypes);
		}
		IRfNamedElement namedElem = parent.semanticGetMember(dataType.getType(), null, null, context, null, true, true, false);
		if(namedElem instanceof RfTypeAlias) {
			namedElem = resolveAliasChain(context, namedElem, visitedDataTypes);
		}
		if(namedElem == null) {
			return null;
		}
		List<DataType> innerClassesInfo = dataType.getInnerClassesInfo();
		if(innerClassesInfo != null && !innerClassesInfo.isEmpty()) {
			for(DataType innerDataType : innerClassesInfo) {
				namedElem = resolveDataTypeMember(context, namedElem, innerDataType, visitedDataTypes);
				if(namedElem == null) {
					return null;
				}
			}
		}

		return namedElem;
	}

	/**
	 * Two types with no name are equal; a named type never equals an unnamed one. Built-in scalars
	 * are looked up before the user scope, and aliases are compared by their translated type.
	 */
	private boolean areTypesEquivalent(RfFunction function, RfNamedElement parentScope, DataType type1, DataType type2) {
		String type1Name = type1.getType();
		String type2Name = type2.getType();
		if(type1Name == null || type2Name == null) {
			if(type1Name == null  &&  type2Name == null) {
				return  true;
			} else {
				return false;
			}
		}
		IRfNamedElement t1 = PREDEFINED_GLOBAL.getScalarTypeWithPrefix(type1Name, 1);
		if(t1 == null) {
			t1 = resolveDataTypeMember(function, parentScope, type1, new HashSet<DataType>());
		}
		if(t1 instanceof RfTypeAlias) {
			t1 = ((RfTypeAlias)t1).getTranslatedType();
		}
		IRfNamedElement t2 = PREDEFINED_GLOBAL.getScalarTypeWithPrefix(type2Name, 1);
		if(t2 == null) {
			t2 = resolveDataTypeMember(function, parentScope, type2, new HashSet<DataType>());
		}
		if(t2 instanceof RfTypeAlias) {
			t2 = ((RfTypeAlias)t2).getTranslatedType();
		}
		// Two types that both fail to resolve (null) are not equivalent.
		if(t1 != null  &&  t1.equals(t2)) {
			return true;
		}
		return false;
	}

	private boolean isDifferentInnermostType(DataType type1, DataType type2) {
		type1 = getInnermostType(type1);
		type2 = getInnermostType(type2);
		return !type1.equalsDataTypeTypeName(type2);
	}
	/**
	 * For a nested type such as a::b::c the last inner class entry is returned, so only the final
	 * component is compared.
	 */
	private DataType getInnermostType(DataType type) {
		List<DataType> classesInfo = type.getInnerClassesInfo();
		if(classesInfo != null  &&  !classesInfo.isEmpty()) {
			return classesInfo.get(classesInfo.size()-1);
		}
		return type;
	}

	private boolean isListOfFunctionScope(IRfNamedElement returnType, RfFunction function) {
		int count = 0;
		// Unwraps nested list types, limited to 50 levels, to reach the element type.
		while(returnType instanceof RfListType  &&  count < 50) {
			returnType = ((RfListType)returnType).getAssociatedType();
			count++;
		}
		if(returnType == null) {
			return false;
		}
		return returnType.getEnclosingScope() == function.getEnclosingScope();
	}

	/**
	 * Reports an error at each non-encrypted declaration of a class member whose name is a
	 * reserved built-in method, and returns true so the caller treats the duplicate as handled.
	 * Returns true even when there are no declarations to report.
	 */
	private boolean checkIllegalOverride(RfNamedElement duplicate) {
		// check for illegal override for built-in class methods
		if(duplicate.getEnclosingScope() instanceof RfClass  &&  RfClass.ILLEGAL_OVERRIDDEN_PREDEFINED_METHODS.contains(duplicate.getName())) {
			//this is a built-in class method overriding attempt
			String duplicateName = duplicate.getName();

			Collection<RfDefElement> duplicateEntries = duplicate.getDeclarations();
			if(duplicateEntries == null) {
				return true;
			}

			Map<String, Object> issueProperties = new HashMap<String, Object>(4);
			issueProperties.put("QUICKFIX_ELEMENT_NAME", duplicateName);
			issueProperties.put("QUICKFIX_KIND", 11);
			for(RfDefElement declaration : duplicateEntries) {
				if(declaration.isInsideEncrypted()) {
					continue;
				}
				int line = declaration.getStartLine();
				ParserPath declarationPath = declaration.getParserPath();

				int start = declaration.getStartOffset();
				// The marker spans only the name, starting at the declaration offset; a name of 6
				// characters at offset 100 covers 100 to 106.
				int end = start + duplicateName.length();
				if(duplicate instanceof RfFunction) {
					addSemanticError(
							1, 
							"ILLEGAL_OVERRIDE: Illegal override of built-in method ''{0}''",
							duplicate.getLibPkgScope(),
							start,
							end,
							issueProperties,									
							line,
							declarationPath,
							duplicateName
							);
				} else {
					addSemanticError(
							1, 
							"DUPLICATE_NAME: Duplicate name ''{0}'', already built-in method",
							duplicate.getLibPkgScope(),
							start,
							end,
							issueProperties,									
							line,
							declarationPath,
							duplicateName
							);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Splits the element, or each member of a duplicate group, into design elements and packages
	 * (key true) and other elements (key false). The LinkedHashMap keeps the groups in the order
	 * first met.
	 */
	private Map<Boolean, List<RfNamedElement>> groupByDesignMembers(RfNamedElement duplicate) {
		Map<Boolean, List<RfNamedElement>> ret = new LinkedHashMap<Boolean, List<RfNamedElement>>();
		// group the non-pack vs packs
		if(duplicate instanceof RfDuplicate) {
			Collection<RfNamedElement> duplicateMembers = duplicate.getMembers();
			if(duplicateMembers != null  &&  !duplicateMembers.isEmpty()) {
				for(RfNamedElement elem : duplicateMembers) {
					boolean isDesign = DVTRfUtils.MEMBERS_DESIGN.contains(elem.getClass())  ||  RfPackage.class == elem.getClass();
					List<RfNamedElement> sameDesignMembers = ret.get(isDesign);
					if(sameDesignMembers == null) {
						sameDesignMembers = new ArrayList<RfNamedElement>();
						ret.put(isDesign, sameDesignMembers);
					}
					sameDesignMembers.add(elem);
				}
			}
		} else {
			boolean isDesign = DVTRfUtils.MEMBERS_DESIGN.contains(duplicate.getClass())  ||  RfPackage.class == duplicate.getClass();
			List<RfNamedElement> sameDesignMembers = ret.get(isDesign);
			if(sameDesignMembers == null) {
				sameDesignMembers = new ArrayList<RfNamedElement>();
				ret.put(isDesign, sameDesignMembers);
			}
			sameDesignMembers.add(duplicate);
		}
		return ret;
	}

	/**
	 * Two declarations are in the same layer when their first enclosing declaration among the
	 * duplicate's declarations is the same, including when neither has one. A null duplicate or a
	 * single declaration is always the same layer.
	 */
	public static boolean areInTheSameParentLayer(RfDefElement decl1, RfDefElement decl2, RfNamedElement duplicate) {
		if(duplicate == null) {
			return true;
		}
		Collection<RfDefElement> declarations = duplicate.getDeclarations();
		if(declarations.size() <= 1) {
			return true;
		}
		RfDefElement def1Parent = null;
		RfDefElement def2Parent = null;
		for(RfDefElement declaration : declarations) {
			if(def1Parent == null  &&  decl1.isInsideOtherDef(declaration)) {
				def1Parent = declaration;
			}
			if(def2Parent == null  &&  decl2.isInsideOtherDef(declaration)) {
				def2Parent = declaration;
			}
		}
		if(def1Parent == def2Parent) {
			// means the same layer
			return true;
		}
		return false;
	}

	/**
	 * Predefined libraries are skipped here, unlike getPackages, which includes every library.
	 */
	public List<RfPackage> getAllPackages(boolean isPredefinedAdded) {
		List<RfPackage> packages = new NullProtectedList<RfPackage>();
		if (fRfProjectContent.fLibraries != null)
			for (RfLibrary lib : fRfProjectContent.fLibraries.values())
				if (!lib.isPredefined()) {
					List<RfPackage> result = lib.getAllPackages(isPredefinedAdded);

					packages.addAll(result);
				}
		return packages;
	}

	@Override
	public List<RfPackage> getPackages() {
		List<RfPackage> packages = new NullProtectedList<RfPackage>();

		if (fRfProjectContent.fLibraries != null)
			for (RfLibrary lib : fRfProjectContent.fLibraries.values()) {
				packages.addAll(lib.getLocalMembers(RfPackage.class));
			}

		return packages;
	}

	@Override
	public Collection<RfNamedElement> getMembers() {
		return getMembers(false, false);
	}

	@Override
	public Collection<RfNamedElement> getMembers(boolean echoMessages, boolean simulation) {
		if (fRfProjectContent.fLibraries != null)
			return new ArrayList<RfNamedElement>(fRfProjectContent.fLibraries.values());
		else
			return null;
	}

	@Override
	public Collection<RfLibrary> getLibraries() {
		return fRfProjectContent.fLibraries != null ? fRfProjectContent.fLibraries.values() : null;
	}

	public Collection<RfLibrary> getAllLibraries() {
		if (fRfProjectContent.fLibraries == null) {
			return null;
		}
		List<RfLibrary> toReturn = new ArrayList<RfLibrary>(fRfProjectContent.fLibraries.size());
		for (RfLibrary library : fRfProjectContent.fLibraries.values()) {
			if (!library.isPredefined()) {
				toReturn.add(library);
			}
		}
		return toReturn;
	}

	public Collection<RfLibrary> getLibrariesByNames(Collection<String> libNames) {
		if (libNames == null) {
			// A null name list means every library, predefined ones included.
			return fRfProjectContent.fLibraries.values();
		}

		Collection<RfLibrary> result = new ArrayList<RfLibrary>();
		for (String libName : libNames) {
			RfLibrary elem = getLocalLibrary(libName);
			boolean iusCompat = IBuildConfigParserConstants.iusToolCompat.contains(fRfProjectContent.fToolCompat);
			// Under the listed tool compatibility modes a missing "worklib" falls back to the
			// library named "work".
			if (elem == null && iusCompat && "worklib".equals(libName)) {
				elem = getLocalLibrary("work");
			}
			if (elem != null) {
				result.add(elem);
			}
		}

		return result;
	}

	public void accept(IRfNamedElementVisitor visitor) {
		try {
			super.accept(this, visitor);
		} catch (Exception e) {
			// Visitor exceptions pass through unchanged; any other exception is wrapped so callers
			// see only RfNamedElementVisitorException.
			if (e instanceof RfNamedElementVisitorException) {
				throw (RfNamedElementVisitorException) e;
			} else {
				throw new RfNamedElementVisitorException(e);
			}
		}
	}

	public void visitDirectMembersOfLibraries(IRfNamedElementVisitor visitor) {
		try {
			Collection<RfLibrary> libs = getLibraries();
			if (libs == null || libs.isEmpty()) {
				return;
			}
			for (RfLibrary lib : libs) {
				Collection<RfNamedElement> members = lib.getMembers();
				if (members == null || members.isEmpty()) {
					continue;
				}
				for (RfNamedElement member : members) {
					// Duplicate groups are flattened so the visitor sees each member rather than
					// the group.
					if (member instanceof RfDuplicate) {
						Collection<RfNamedElement> duplicateMembers = member.getMembers();
						if (duplicateMembers == null || member.isEmpty()) {
							continue;
						}
						for (RfNamedElement duplicateMember : duplicateMembers) {
							visitor.visit(duplicateMember);
						}
					} else {
						visitor.visit(member);
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof RfNamedElementVisitorException) {
				throw (RfNamedElementVisitorException) e;
			} else {
				throw new RfNamedElementVisitorException(e);
			}
		}
	}

	@Override
	public void acceptMixedProxy(final IRfMixedNamedElementVisitorProxy mixedVisitor) {
		IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {
			@Override
			public boolean visit(RfNamedElement element) {
				return mixedVisitor.visit(element);
			}
		};

		accept(visitor);
	}

	public void accept(IRfDefElementVisitor visitor) throws Exception {
		if (compiledFiles == null)
			return;

		for (RfFileDef fileDef : fRfProjectContent.fParserPath2FileDefMap.values()) {
			fileDef.visit(visitor);
		}
	}

	@Override
	protected void visitNamedElements(RfProject rfProject, IRfNamedElementVisitor visitor) throws Exception {
		if (fRfProjectContent.fLibraries == null) {
			return;
		}
		visitNamedElement(rfProject, visitor, fRfProjectContent.fLibraries);
	}

	public Map<ParserPath, DVTEditor> getFileEditors() {
		return editorsByPath;
	}



	public Map<String, Set<RfFunction>> getDPICMethodsMap(boolean allFiles, boolean export) {
		Map<String, Set<RfFunction>> method2Elem = export ? fRfProjectContent.fExportDPICMethodsMap : fRfProjectContent.fImportDPICMethodsMap;

		// remove non-top files
		Map<String, Set<RfFunction>> retMap = new LinkedHashMap<String, Set<RfFunction>>();
		// Builds a name-keyed copy holding only the functions that have a top macro caller, or,
		// with allFiles and a delta container, only those whose top macro caller changed. Names
		// left with no functions are dropped.
		for (Map.Entry<String, Set<RfFunction>> lastValue : method2Elem.entrySet()) {
			String dpicName = lastValue.getKey();
			Set<RfFunction> elems = lastValue.getValue();
			// Orders functions by declaration position. The comparator never returns 0, so every
			// function is kept even if two compare as equal.
			Set<RfFunction> newElems = new TreeSet<RfFunction>(new Comparator<RfFunction>() {
				@Override
				public int compare(RfFunction o1, RfFunction o2) {
					return o1.isDeclaredBefore(getRfProject(), o2) ? -1 : 1;
				}});

			for (RfFunction elem : elems) {
				if (allFiles  &&  deltaContainer != null) {
					IRfScopeElement topMacroCallerInfoElem = ELUtils.getTopMacroCaller((IRfScopeElement) elem);
					if(deltaContainer.changedElements.contains(topMacroCallerInfoElem)) {
						newElems.add(elem);
					}
					continue;
				}

				IRfScopeElement topMacroCallerElem = ELUtils.getTopMacroCaller((IRfScopeElement) elem);
				if (topMacroCallerElem != null) {
					newElems.add(elem);
				}
			}
			if (!newElems.isEmpty()) {
				retMap.put(dpicName, newElems);
			}
		}
		return retMap;

	}

	/**
	 * Rebuilds the whole path map, resetting the cached canonical form of every entry whose raw
	 * path matches, so a file whose canonical path changed can be found again. Replaces the map as
	 * a side effect.
	 */
	public RfFileDef getFileDefIgnoringCanonicalPath(ParserPath parserPath) {
		if(fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}

		Map<ParserPath, RfFileDef> tmp = new LinkedHashMap<ParserPath, RfFileDef>();
		for(RfFileDef fileDef : fRfProjectContent.fParserPath2FileDefMap.values()) {
			ParserPath ppath = fileDef.getParserPath();
			if(ppath.path.equals(parserPath.path)) {
				ppath.resetCanonical();
			}
			tmp.put(ppath.toCanonical(), fileDef);
		}
		fRfProjectContent.fParserPath2FileDefMap = tmp;

		return fRfProjectContent.fParserPath2FileDefMap.get(parserPath.toCanonical());
	}

	public List<RfPort> getAmbiguousInterfaceStructPorts() {
		return pendingPorts;
	}

	public void addAmbiguousInterfaceStructPorts(List<RfPort> ambiguousPorts) {
		if(ambiguousPorts == null  ||  ambiguousPorts.isEmpty()) {
			return;
		}
		pendingPorts.addAll(ambiguousPorts);
	}

	public List<RfImplicitSignalRequest> getImplicitSignalsRequests() {
		return implicitSignalRequests;
	}

	public void addImplicitSignalRequest(RfImplicitSignalRequest req) {
		implicitSignalRequests.add(req);
	}

	@Override
	public RfMixedLangProject getMixedLangProjectParent() {
		return mixedLangProject;
	}

	@Override
	public String getNature() {
		return "ro.evvono.vlogdt.VlogNature";
	}

	@Override
	public String getBuildConfig() {
		return buildConfigPath;
	}

	@Override
	public void getSortCandidatesForContentAssist(IRfNamedElement[] resultElems, String prefix) {
		Arrays.sort(resultElems, R2LUtils.getContentAssistComparator(prefix));
	}

	// Linting

	public LintExprFactory getfLintExprFactory() {
		return lintExprFactory;
	}

	public void setfLintExprFactory(LintExprFactory fLintExprFactory) {
		this.lintExprFactory = fLintExprFactory;
	}

	public boolean isfLintingEnabled() {
		return checksEnabled2;
	}

	public void setfLintingEnabled(boolean fLintingEnabled) {
		this.checksEnabled2 = fLintingEnabled;
	}

	public IntSet getfLintTrackP2LInfo() {
		return lintedIds;
	}

	public void setfLintTrackP2LInfo(IntSet fLintP2LInfo) {
		this.lintedIds = fLintP2LInfo;
	}

	public void lintInit() {
		SingleFileLintingBuilder.onProjectChanged(this.project);
	}
	
	/** Clears the lint state kept for this project. **/
	private void cleanupLintState() {
		// clear the lint info from the preprocessing table
		getPreprocessingTable().lintClean();

		// clear OVM hits
		clearOvmHits();

		// The post-compilation launcher is notified only while linting is still on;
		// stopLintTracking turns it off before calling this.
		if (this.checksEnabled2) {
			VerissimoAfterCompilationLauncher.getInstance().onProjectClosed(this.project);
		}
	}


	private void clearOvmHits() {
		if (this.ovmProject != null) {
			this.ovmProject.clearSemanticHits();
		}
	}

	/** Remove OVM hits for specific file paths. **/
	private void removeOvmHits(Set<ParserPath> filePaths) {
		if (this.ovmProject != null) {
			this.ovmProject.removeSemanticHitsFor(filePaths);
		}
	}

	@Override
	public boolean isLintingEnabled() {
		return checksEnabled2;
	}

	public void startLintTracking() {
		checksEnabled2 = true;
		configureFromBuildConfig(checksEnabled2);

		// a new int set to keep track of the p2l info
		lintedIds = new IntOpenHashSet();
		// keep track always of these p2l pragmas
		lintedIds.add(77);
		lintedIds.add(33);

	}

	/**
	 * Disabling drops the tracked ids, clears the lint state while the OVM project is still set,
	 * then releases it; clearing after the null assignment would skip the OVM hits.
	 */
	@Override
	public void stopLintTracking() {
		checksEnabled2 = false;
		configureFromBuildConfig(checksEnabled2);

		lintedIds = null;

		cleanupLintState();
		ovmProject = null;

	}

	public void lintTrackP2LInfo(int id) {
		// The set is created lazily, so an id can be tracked before startLintTracking has run.
		if (lintedIds == null) {
			lintedIds = new IntOpenHashSet();
		}
		lintedIds.add(id);
	}

	public boolean lintIsTrackedP2LInfo(int id) {
		if (lintedIds == null) {
			return false;
		}
		return lintedIds.contains(id);
	}

	/**
	 * The PT and LT entry points share one body; both serialize on scopeLock so issues from
	 * parallel callers do not interleave in the preprocessing table.
	 */
	public final void lintAddSVTBIssuePT(ParserPath ppath, int id, int tokenKind, int startOffset, int startLine, int startCol, String severity, String categ, String message, Map<String, Object> categoryMap, ReparseInfo reparseInfo) {
		if(!this.isLintingEnabled()) {
			return;
		}
		synchronized (scopeLock) {
			lintAddSVTBIssue(ppath, id, tokenKind, startOffset, startLine, startCol, severity, categ, message,
					categoryMap, reparseInfo);
		}
	}	

	public final void lintAddSVTBIssueLT(ParserPath ppath, int id, int tokenKind, int startOffset, int startLine, int startCol, String severity, String categ, String message, Map<String, Object> categoryMap, ReparseInfo reparseInfo) {
		if(!this.isLintingEnabled()) {
			return;
		}
		synchronized (scopeLock) {
			lintAddSVTBIssue(ppath, id, tokenKind, startOffset, startLine, startCol, severity, categ, message,
					categoryMap, reparseInfo);
		}
	}

	private final void lintAddSVTBIssue(ParserPath ppath, int id, int tokenKind, int startOffset, int startLine, int startCol, String severity, String categ,
			String message, Map<String, Object> qfDataParams, ReparseInfo reparseInfo) {
		// Only ids registered through lintTrackP2LInfo or startLintTracking are stored; all others
		// are silently dropped.
		if(!lintIsTrackedP2LInfo(id)) {
			return;
		}		

		if (fRfProjectContent.fPreprocessingTable != null) {
			// keeps a preprocessing table on a per project basis
			fRfProjectContent.fPreprocessingTable.addSVTBIssue(ppath, id, tokenKind, startOffset, startLine, startCol, severity, categ,
					message, qfDataParams, reparseInfo);
		}
	}

	public LintExprFactory getLintExprFactory() {
		return lintExprFactory;
	}

	public void initLintExprFactory() {
		lintExprFactory = new LintExprFactory(this);
	}

	public String parser2resource(ParserPath ppath) {
		return DVTFileUtils.getInstance().getPathString(this.project, ppath);
	}

	public ParserPath resource2parser(IResource resource) {
		return DVTFileUtils.getInstance().toParserPath(resource);
	}

	private Set<ParserPath> toParserPaths(Set<FileCompileInfo> sourceFiles) {
		return DVTFileUtils.getInstance().toParserPaths(sourceFiles);
	}


	/*----------------------- HID support -------------------*/

	@Override
	public boolean visitHidObject(IRfSingleLangProject proj, IHidVisitor<?> visitor) {

		try {
			final Collection<RfLibrary> libs = this.getLibraries();
			// With no libraries there is nothing to visit, which counts as success.
			if ( libs == null ) return true;	// nothing to visit

			boolean cont = true;
			for (RfLibrary lib : libs) {
				// The first library whose visit returns false ends the walk, and false is passed
				// back to the caller.
				if ( ! lib.visitHidObject(proj, visitor) )	
					return false;	// stop visiting
			}

			return cont;

		} catch (OperationCanceledException | ElementFromCursorDetectionException e) {
			// don't log these exceptions, pass them on
			throw e;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return true;
	}

}
