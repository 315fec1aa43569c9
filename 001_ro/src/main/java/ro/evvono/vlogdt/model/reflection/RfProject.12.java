package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.model.reflection.views.VlogQuickViewersUtil;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.ui.syntaxerrors.SyntaxErrorsManager;
import ro.evvono.vlogdt.utils.Utils;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private static final String NON_TOP_FILES = "non-top-files"; //$NON-NLS-1$

	private transient ChangedFilesManager changedFilesManager;

	private RfProjectContent fRfProjectContent = new RfProjectContent();

	public static transient RfVerilog PREDEFINED_GLOBAL;

	private transient IProject project;

	private transient String pendingKey;

	private transient Map<ParserPath, DVTEditor> editorsByPath;

	private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();

	/**
	 * Cache for semantic errors
	 */
	private transient SemanticErrorsTable semanticErrorsTable;

	public static final Set<Class<? extends IRfNamedElement>> CLASS_CONTAINERS;

	/**
	 * Removes a file mapped to the non-top-files library from the project model.
	 */
	private void removeNonTopFile(ParserPath path, IResource resource, boolean notifyViews) {
		try {
			if (fRfProjectContent.fFileToLibraryExplicitMapping == null) {
				return;
			}
			// Only files explicitly mapped to the non-top-files library are handled here; any
			// other mapping, or no mapping at all, leaves the model untouched.
			if (!NON_TOP_FILES.equals(fRfProjectContent.fFileToLibraryExplicitMapping.get(path.path))) {
				return;
			}
			VlogQuickViewersUtil.getInstance().removeWaitEditorJob((IFile) resource);
			RfLibrary localLibrary = getLocalLibrary(NON_TOP_FILES);
			if (localLibrary == null) {
				return;
			}
			// The file's contents are cleaned and its dirty elements dropped from the library
			// before the semantic error tables are cleared and the project is reset, so the
			// following refresh no longer sees the removed file.
			cleanFile(path, null);
			localLibrary.removeDirtyElements(path, this, new LinkedHashMap());
			IRfSingleLangProject.SemanticErrorsCategory[] categories = IRfSingleLangProject.SemanticErrorsCategory.values();
			for (IRfSingleLangProject.SemanticErrorsCategory category : categories) {
				// Errors are cleared for this single path in every category, so that no stale
				// semantic marker survives for a file that is no longer part of the project.
				semanticErrorsTable.clearForFiles(category, this, Collections.singletonList(path));
			}
			Utils.resetProject(this);
			refreshSemanticState();
			Utils.getInstance().refreshProject(project);
			// Errors are recomputed for all categories after the refresh, so problems in other
			// files that depended on the removed file are reported again.
			updateSemanticErrors(categories, false, false);
			List emptyList = Collections.emptyList();
			// Passing empty lists leaves the resource with no syntax errors reported for it.
			SyntaxErrorsManager.getInstance().updateErrors(0, 2, resource, emptyList, emptyList, emptyList);
			// The explicit mapping is removed only after the cleanup above, because the checks at
			// the top of this method read it to decide whether the file belongs to non-top-files.
			if (fRfProjectContent.fFileToLibraryExplicitMapping != null) {
				fRfProjectContent.fFileToLibraryExplicitMapping.remove(path.path);
			}
			if (fRfProjectContent.fParserPath2FileDefMap != null) {
				// The file definition map and the compiled files set are keyed by the canonical
				// form of the path, not the raw path string used by the explicit mapping.
				fRfProjectContent.fParserPath2FileDefMap.remove(path.toCanonical());
			}
			if (compiledFiles.fCompiledFiles != null) {
				compiledFiles.fCompiledFiles.remove(path.toCanonical());
			}
			VlogPreprocessingInfo preprocessingTable = getPreprocessingTable();
			if (preprocessingTable != null) {
				preprocessingTable.clear(path);
				VlogFileInstance topFileInstance = preprocessingTable.getTopFileInstance();
				List<VlogFileInstance> fileInstances = topFileInstance.getFileInstances(path);
				if (fileInstances != null && !fileInstances.isEmpty()) {
					for (VlogFileInstance instance : fileInstances) {
						// Only instances scoped to the non-top-files library are detached, so an
						// inclusion of the same file under another scope stays intact.
						if (instance.getSemanticScope() == localLibrary) {
							topFileInstance.removeIncludedFile(instance);
							instance.setSemanticScope(null);
						}
					}
				}
			}
			if (notifyViews) {
				DVTViewManager.getInstance().fireBuildEvent(BuildEvents.INCREMENTAL_BUILD, project, ViewsUtils.VIEWS_TO_REFRESH);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public DVTEditor getEditor(ParserPath path) {
		if (editorsByPath == null) {
			return null;
		}
		return editorsByPath.get(path);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public String getSignature(RfTypesResolver resolver) {
		return "project"; //$NON-NLS-1$
	}

	public void connectMacrosForFilenameToDocument(ParserPath fPath, IDocument document, Map<Position, Position> offsetToPositionCache, 
			List<Position> availableCachedPositions) {
		// Macros are gathered from every instance of the file, including ones it includes; only
		// those whose owning instance is this exact path get their positions attached.
		List<VlogMacroInfo> macros = getAllMacros(fPath);
		// Unlike the disconnect method, this loop does not guard against a null file instance or a
		// null owner path.
		for(VlogMacroInfo ma : macros) {
			// get the macros from the given file (not from the includes)
			VlogFileInstance fi = ma.getFileInstance();
			ParserPath fileOwner = fi.getParserPath();
			if (fileOwner.equals(fPath)) {
				ma.connectPositionToDocument(document, offsetToPositionCache, availableCachedPositions);
			}
		}
	}

	/**
	 * This mirrors the connect method and detaches positions only for macros defined directly in
	 * the given file, skipping entries whose file instance or path is null.
	 */
	public void disconectMacrosForFilenameToDocument(ParserPath fPath) {
		List<VlogMacroInfo> macros = getAllMacros(fPath);
		for(VlogMacroInfo ma : macros) {
			// get the macros from the given file (not from the includes)
			VlogFileInstance fi = ma.getFileInstance();
			if (fi == null) 
				continue;
			ParserPath fileOwner = fi.getParserPath();
			if (fileOwner == null)
				continue;
			if (!fileOwner.equals(fPath))
				continue;
			ma.removePosition();
		}
	}

	/**
	 * The preprocessing table and its top file instance must exist; neither is checked for null
	 * here.
	 */
	public boolean visitMacros(IRfMacroVisitor iRfMacroVisitor) {
		VlogPreprocessingInfo preproccessingTable = getPreprocessingTable();
		VlogFileInstance topFileInstance = preproccessingTable.getTopFileInstance();
		boolean continueVisiting = topFileInstance.visitMacros(iRfMacroVisitor);
		return continueVisiting;
	}

	public List<VlogMacroInfo> getAllMacros() {
		// A NullProtectedList is used so that the defines walk can add entries without a null
		// check at each call site.
		NullProtectedList<VlogMacroInfo> macros = new NullProtectedList<>();
		VlogPreprocessingInfo preproccessingTable = getPreprocessingTable();
		preproccessingTable.getTopFileInstance().getAllDefines(macros);
		return macros;
	}

	public List<VlogMacroInfo> getAllMacros(ParserPath fPath) {
		NullProtectedList<VlogMacroInfo> macros = new NullProtectedList<>();
		VlogPreprocessingInfo preproccessingTable = getPreprocessingTable();

		VlogFileInstance topFileInstance = preproccessingTable.getTopFileInstance();
		List<VlogFileInstance> fileInstances = topFileInstance.getFileInstances(fPath);
		// A file that has no preprocessed instance yields an empty list rather than null.
		if (fileInstances == null || fileInstances.isEmpty())
			return macros;

		for(VlogFileInstance fi : fileInstances) {
			fi.getDefinesInFile(macros);
		}
		return macros;
	}

	public VlogMacroInfo getMacroBeforeLineInFile(String macroName, ParserPath fPath, int lineNumber) {
		// When there is no file context, the first macro found anywhere in the project is returned
		// regardless of line number; match flag 1 is passed on to the prefix search.
		if (fPath == null) {
			VlogMacroInfo info = null;
			List<RfNamedElement> list = getMacrosWithPrefix(macroName, 1);
			if (list != null && !list.isEmpty())
				info = (VlogMacroInfo)list.get(0);
			return info;
		}

		// A path that resolves to no file definition makes the overload below return null.
		RfFileDef file = getFile(fPath);
		return getMacroBeforeLineInFile(macroName, file, lineNumber);
	}

	public VlogMacroInfo getMacroBeforeLineInFile(String macroName, RfFileDef macroFileOwner, int lineNumber) {
		if (macroFileOwner == null)
			return null;
		ParserPath fPath = macroFileOwner.getParserPath();
		if (fPath == null)
			return null;

		VlogPreprocessingInfo preproccessingTable = getPreprocessingTable();
		VlogFileInstance topFileInstance = preproccessingTable.getTopFileInstance();

		// The search is depth-first from the top instance and stops at the first instance whose
		// path matches, so a file included several times resolves to its first inclusion.
		VlogFileInstance fInst = findIncludedInstance(fPath, topFileInstance);
		if (fInst == null)
			return null;
		VlogMacroInfo macroInfo = fInst.getMacroBeforeLine(macroName, lineNumber);
		return macroInfo;

	}

	public void visitMacrosBeforeLineInFile(ParserPath fPath, int lineNumber, IRfMacroVisitor iRfMacroVisitor) {
		RfFileDef file = getFile(fPath);
		visitMacrosBeforeLineInFile(file, lineNumber, iRfMacroVisitor);
	}
	
	public void visitMacrosBeforeLineInFile(RfFileDef macroFileOwner, int line, IRfMacroVisitor iRfMacroVisitor) {
		// With no owning file, every macro in the project is visited and the line limit is
		// ignored.
		if (macroFileOwner == null) {
			visitMacros(iRfMacroVisitor);
			return;
		}
		ParserPath fPath = macroFileOwner.getParserPath();
		if (fPath == null)
			return;

		VlogPreprocessingInfo preproccessingTable = getPreprocessingTable();
		VlogFileInstance topFileInstance = preproccessingTable.getTopFileInstance();

		VlogFileInstance fi = findIncludedInstance(fPath, topFileInstance);
		if (fi == null)
			return;
		fi.visitMacrosBeforeLine(line, iRfMacroVisitor);
	}

	/**
	 * Recursive depth-first search through the include tree; the recursion depth equals the
	 * include nesting depth.
	 */
	private VlogFileInstance findIncludedInstance(ParserPath fPath, VlogFileInstance topFileInstance) {
		VlogFileInstance fi = topFileInstance;
		if (fPath.equals(fi.getParserPath())) 
			return fi;
		List<VlogFileInstance> auxFileList = fi.getIncludedInstances();
		if (auxFileList == null)
			return null;
		for(VlogFileInstance auxFi : auxFileList) {
			VlogFileInstance found = findIncludedInstance(fPath,auxFi);
			if (found != null)
				return found;
		}
		return null;
	}

	public List<RfNamedElement> getMacrosWithPrefix(String prefix, int matchFlag) {
		// A null file with line -1 makes the search cover every macro in the project.
		return getMacrosWithPrefix(prefix, matchFlag, null, -1);
	}

	public List<RfNamedElement> getMacrosWithPrefix(final String prefix, final int matchFlag, RfFileDef file, int lineNumber) {
		// bit 0x20 limits the number of collected macros
		final boolean usePrefixLimit = (matchFlag & 0x20) != 0;

		final ArrayList<RfNamedElement> results = new ArrayList<RfNamedElement>();

		visitMacrosBeforeLineInFile(file, lineNumber, new IRfMacroVisitor() {
			@Override
			public boolean visitMacro(VlogMacroInfo iRfMacro) {
				String name = iRfMacro.getName();
				boolean isMatch = DVTStringUtil.matchesWithFlags(name, prefix, matchFlag);
				if (isMatch) {
					results.add((VlogMacroInfo) iRfMacro);
					// Returning false stops the visit at exactly 100 results.
					if (usePrefixLimit && results.size() >= 100)
						return false;
				}
				return true;
			}

			@Override
			public boolean continueVisiting() {
				// Returning true lets the visit continue past the scope that holds the line.
				return true;
			}
		});
		return results;
	}

	public Map<String, VlogMacroInfo> getMacrosBeforeLineInFile(ParserPath fPath, int lineNumber) {
		// The LinkedHashMap keeps the first definition seen for each name, in visit order; later
		// redefinitions with the same name are ignored.
		final LinkedHashMap<String, VlogMacroInfo> usedMacros = new LinkedHashMap<String, VlogMacroInfo>();
		visitMacrosBeforeLineInFile(fPath, lineNumber, new IRfMacroVisitor() {
			@Override
			public boolean visitMacro(VlogMacroInfo iRfMacro) {
				String name = iRfMacro.getName();
				if (!usedMacros.containsKey(name)) {
					usedMacros.put(name, iRfMacro);
				}
				return true;
			}

			@Override
			public boolean continueVisiting() {
				// Returning false limits the visit to the macros reachable before the given line
				// and does not go past that scope.
				return false;
			}
		});
		return usedMacros;
	}

	/**
	 * Unlike cleanInstance, this passes true to the comment cleanup.
	 */
	private void cleanPreprocessingComments() {
		VlogPreprocessingInfo preprocessingTable = getPreprocessingTable();
		preprocessingTable.cleanAllComments(true);
	}

	
	private void cleanInstance(VlogFileInstance rootInstance) {
		rootInstance.cleanAllComments(false);
		rootInstance.cleanCustomPragmas();
	}

	public RfClass[] getAllClasses(){
		final List<RfClass> lst = new ArrayList<RfClass>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				// Predefined classes are left out of the result.
				if (iRfNamedElement instanceof RfClass && (!iRfNamedElement.isPredefined()))
					lst.add((RfClass)iRfNamedElement);

				// Duplicate nodes are always descended into so that every copy is examined.
				if (iRfNamedElement instanceof RfDuplicate)
					return true;

				//--visit only class containers
				if (!CLASS_CONTAINERS.contains(iRfNamedElement.getClass()))
					return false;

				return true;
			}
		});
		return lst.toArray(new RfClass[lst.size()]);
	}

	/**
	 * Collects all the instances of the given design element
	 * 
	 * @param designToSearch
	 * @return
	 */
	public List<IRfInstanceElement> collectInstances(IRfDesignElement designToSearch) {
		// Only modules are collected here; interfaces, checkers and programs are excluded, and no
		// file filter is applied.
		List<RfInstanceHolder> listHolders = getAllInstanceHolders(fRfProjectContent.fLibraries.values(), null, false, false, false);
		List<IRfInstanceElement> foundInstances = new ArrayList<IRfInstanceElement>();
		for (RfInstanceHolder jed2 : listHolders) {
			Collection<IRfInstanceElement> instancesInScope = new ArrayList<IRfInstanceElement>();
			DesignUtils.getInstancesIncludingGenerate(instancesInScope, jed2, false);

			for(IRfInstanceElement iie : instancesInScope) {
				IRfNamedElement targets = iie.getGenericDesign(null);
				// An instance array points to a list wrapper, so its base type is compared
				// instead; the comparison is by identity, not by equality.
				if (targets instanceof RfInstance.RfInstanceList) {
					// get the base type
					targets = ((RfInstance.RfInstanceList) targets).getAssociatedBaseType();
				}
				if (targets == designToSearch) 
					foundInstances.add(iie);
			}
		}
		
		String prefix = ""; //$NON-NLS-1$
		int flags = 2;
		// An empty prefix with flag 2 is passed to fetch the designs known to the mixed-language
		// parent, whose local instances are checked as well.
		List<IRfDesignElement> listOfElementsWithPrefix = getMixedLangProjectParent().getDesignsWithPrefix(this, prefix, flags);
		boolean flagNull = listOfElementsWithPrefix == null || listOfElementsWithPrefix.isEmpty();
		if (flagNull)
			return foundInstances;
		for (IRfDesignElement jmid : listOfElementsWithPrefix) {
			Collection<IRfInstanceElement> localInstances = jmid.getLocalInstances();
			if (localInstances == null || localInstances.isEmpty()) {
				continue; // no local instances
			}
			for (IRfInstanceElement iie : localInstances) {
				IRfNamedElement targets = iie.getGenericDesign(null);
				if (targets instanceof RfInstance.RfInstanceList) {
					// get the base type
					targets = ((RfInstance.RfInstanceList) targets).getAssociatedBaseType();
				}
				if (targets == designToSearch) {
					foundInstances.add(iie);
				}
			}
		}
		return foundInstances;
	}

	public RfModule[] getAllModules() {
		// A project with no libraries yields an empty array instead of failing.
		if (fRfProjectContent.fLibraries == null) {
			return new RfModule[0];
		}
		List<RfInstanceHolder> allInstanceHolders = getAllInstanceHolders(fRfProjectContent.fLibraries.values(), null, false, false, false);
		// The cast into an RfModule array holds because no interface, checker or program flag is
		// set in the call above.
		return allInstanceHolders.toArray(new RfModule[allInstanceHolders.size()]);
	}
	
	/**
	 * Get all the holders (modules, interfaces, checkers, programs)
	 *
	 * @param elements The elements in which to search
	 * @param filesToSearch The files where to look for the elements
	 * @param getInterfaces If true, interfaces will be included
	 * @param getCheckers If true, checkers will be included
	 * @param getPrograms If true, programs will be included
	 * @return
	 */
	public List<RfInstanceHolder> getAllInstanceHolders(Collection<? extends IRfNamedElement> elements, 
			Set<ParserPath> filesToSearch, final boolean getInterfaces, final boolean getCheckers, final boolean getPrograms) {
		final ArrayList<RfInstanceHolder> lst = new ArrayList<RfInstanceHolder>();
		
		IRfNamedElementVisitor iRfNamedElementVisitor = new IRfNamedElementVisitor() {
			@Override 
			public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfModule ||
					(getInterfaces && iRfNamedElement instanceof RfInterface) ||
					(getCheckers && iRfNamedElement instanceof RfChecker) ||
					(getPrograms && iRfNamedElement instanceof RfProgram)) {

					// A null or empty file set means no file filtering; a matching element whose
					// declaration or file is unknown is left out when filtering is on.
					if (filesToSearch != null && !filesToSearch.isEmpty()) {
						RfDefElement declaration = iRfNamedElement.getDeclaration();
						if (declaration == null) {
							// Returning true here still lets the visitor descend into this
							// element's children.
							return true;
						}
						RfFileDef declarationFileDef = declaration.getDefFile();
						if (declarationFileDef == null) {
							return true;
						}
						if (!filesToSearch.contains(declarationFileDef.getParserPath())) {
							return true;
						}
					}
					
					lst.add((RfInstanceHolder) iRfNamedElement);
				}
				if (iRfNamedElement instanceof RfDuplicate)
					return true;
				
				// Holders are descended into only when they contain nested holders; every other
				// element stops the descent.
				if (iRfNamedElement instanceof RfInstanceHolder && ((RfInstanceHolder) iRfNamedElement).hasInnerInstanceHolders()) {
					return true;
				}
				
				return false;
			}
		};
		if (elements == null || elements.isEmpty()) {
			return lst;
		}
				
		for(IRfNamedElement eachDesign : elements) {
			if (!(eachDesign instanceof RfNamedElement)) {
				continue;
			}
			((RfNamedElement) eachDesign).accept(this, iRfNamedElementVisitor);
		}
		return lst;
	}

	/**
	 * It recursively searches all the design elements which have the name with a certain prefix
	 * @param elements
	 * @param prefix
	 * @param matchFlag
	 * @param limit
	 * @return
	 */
	public List<IRfDesignElement> getInstanceHoldersWithPrefix(Collection<? extends RfNamedElement> elements, final String prefix, final int matchFlag, final int limit) {
		final ArrayList<IRfDesignElement> lst = new ArrayList<IRfDesignElement>();
		IRfNamedElementVisitor iRfNamedElementVisitor = new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				// Once the limit is reached the visitor stops descending, so the result never
				// holds more than limit entries; a limit of 0 or less returns an empty list.
				if (lst.size() >= limit)
					return false;
				if (iRfNamedElement instanceof RfModule ||
						iRfNamedElement instanceof RfInterface ||
						iRfNamedElement instanceof RfChecker ||
						iRfNamedElement instanceof RfProgram) {

					if (DVTStringUtil.matchesWithFlags(iRfNamedElement.getName(), prefix, matchFlag)) {
						lst.add((IRfDesignElement) iRfNamedElement);
					}
				}
				if (iRfNamedElement instanceof RfDuplicate)
					return true;
				if (iRfNamedElement instanceof RfInstanceHolder && ((RfInstanceHolder) iRfNamedElement).hasInnerInstanceHolders()) {
					return true;
				}
				return false;
			}
		};
		if (elements == null || elements.isEmpty()) {
			return lst;
		}

		for(RfNamedElement eachDesign : elements) {
			eachDesign.accept(this, iRfNamedElementVisitor);
		}
		return lst;
	}

	
	/**
	 * Collects the names of the elements that can be instantiated from the given library
	 * @param fRfLibrary
	 * @return
	 */
	public Set<String> getAvailableElementsToInstantiate(RfLibrary fRfLibrary) {
		// Names are kept in a set, so designs that share a name across scopes appear once;
		// primitives count as instantiable here, unlike in the holder searches.
		final HashSet<String> setRes = new HashSet<String>();

		IRfNamedElementVisitor iRfNamedElementVisitor = new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				//--instantiable elements
				if (iRfNamedElement instanceof RfModule ||
						iRfNamedElement instanceof RfInterface ||
						iRfNamedElement instanceof RfChecker ||
						iRfNamedElement instanceof RfProgram || 
						iRfNamedElement instanceof RfPrimitive) {					
					setRes.add(iRfNamedElement.getName());
				}
					
				if (iRfNamedElement instanceof RfDuplicate)
					return true;
				if (iRfNamedElement instanceof RfInstanceHolder && ((RfInstanceHolder) iRfNamedElement).hasInnerInstanceHolders()) {
					return true;
				}
				return false;
			}
		};
				
		fRfLibrary.accept(this, iRfNamedElementVisitor);

		return setRes;
	}
	
	public RfConstraint[] getAllConstraints(){
		final List<RfConstraint> lst = new ArrayList<RfConstraint>();
		accept(new IRfNamedElementVisitor() {
			public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfConstraint)
					lst.add((RfConstraint)iRfNamedElement);
				return true;
			}
		});
		return lst.toArray(new RfConstraint[lst.size()]);
	}
	
	public RfClockingBlock[] getAllClockingBlocks(){
		final List<RfClockingBlock> lst = new ArrayList<RfClockingBlock>();
		accept(new IRfNamedElementVisitor() {
			public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfClockingBlock)
					lst.add((RfClockingBlock)iRfNamedElement);
				return true;
			}
		});
		return lst.toArray(new RfClockingBlock[lst.size()]);
	}
	
	public RfModport[] getAllModports(){
		final List<RfModport> lst = new ArrayList<RfModport>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfModport)
					lst.add((RfModport)iRfNamedElement);
				return true;
			}
		});
		return lst.toArray(new RfModport[lst.size()]);
	}	
	
	public List<RfInstanceHolder> getAllModulesAndInterfaces(String libraryName) {
		List<RfInstanceHolder> modIntList = new ArrayList<RfInstanceHolder>();
		
		List<RfNamedElement> scopes = new ArrayList<RfNamedElement>();
		// The library is looked up or created by name; the project itself is used as the scope
		// only when that yields null.
		RfLibrary lib = getOrCreateLibrary(libraryName);
		if (lib != null)
			scopes.add(lib);
		else
			scopes.add(this);
			
		// collect all modules and interfaces from given scopes
		collectModulesAndInterfaces(modIntList, scopes);
		return modIntList;
	}
		
	/**
	 * Recursion descends into nested modules and interfaces, parents coming before their children;
	 * there is no cycle guard.
	 */
	private void collectModulesAndInterfaces(List<RfInstanceHolder> modIntList, Collection<? extends RfNamedElement> scopes) {		
		for (RfNamedElement scope : scopes) {		
			Collection<RfModule> modules = scope.getLocalMembers(RfModule.class);
			Collection<RfInterface> interfaces = scope.getLocalMembers(RfInterface.class);
			
			if (modules != null && !modules.isEmpty()) {
				modIntList.addAll(modules);
				collectModulesAndInterfaces(modIntList, modules);
			}
			
			if (interfaces != null && !interfaces.isEmpty()) {				
				modIntList.addAll(interfaces);
				collectModulesAndInterfaces(modIntList, interfaces);
			}			
		}
	}

	/**
	 * @param includePredefined
	 *            - if true also include the predefined ones
	 * @return
	 */
	public RfFunction[] getAllFunctionsAndTasks(boolean includePredefined) {
		final List<RfFunction> lst = new ArrayList<RfFunction>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				// functions from modport should not be shown
				if (iRfNamedElement instanceof RfFunction && !(iRfNamedElement.getEnclosingScope() instanceof RfModport)) {
					lst.add((RfFunction) iRfNamedElement);
				}
				return true;
			}
		});
		if (includePredefined)
			lst.addAll(PREDEFINED_GLOBAL.getAllFunctionsAndTasks());
		return lst.toArray(new RfFunction[lst.size()]);
	}

	public RfFunction[] getAllFunctionsAndTasks() {
		return getAllFunctionsAndTasks(false);
	}
	
	/**
	 * Returns a list with all the action blocks
	 * @return
	 */
	public List<RfActionBlock> getAllActionBlocks() {
		final ArrayList<RfActionBlock> lst = new ArrayList<RfActionBlock>();	
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfActionBlock) {		
					lst.add((RfActionBlock)iRfNamedElement);
				}
				return true;
			}
		});
		return lst;
	}
	
	public RfField[] getAllEvents() {
		final List<RfField> lst = new ArrayList<RfField>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfField && ((RfField)iRfNamedElement).isEvent()) {		
					lst.add((RfField)iRfNamedElement);
				}
				return true;
			}
		});
		return lst.toArray(new RfField[lst.size()]);
	}
	
	public RfCovergroup[] getAllCovergroups(){
		final List<RfCovergroup> lst = new ArrayList<RfCovergroup>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfCovergroup) {
					lst.add((RfCovergroup)iRfNamedElement);
				}
				return true;
			}
		});
		return lst.toArray(new RfCovergroup[lst.size()]);
	}
	
	public RfChecker[] getAllCheckers(){
		final List<RfChecker> lst = new ArrayList<RfChecker>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfChecker) {
					lst.add((RfChecker)iRfNamedElement);
				}
				return true;
			}
		});
		return lst.toArray(new RfChecker[lst.size()]);
	}
	
	public RfConfiguration[] getAllConfigurations(){
		final List<RfConfiguration> lst = new ArrayList<RfConfiguration>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfConfiguration) {
					lst.add((RfConfiguration)iRfNamedElement);
				}
				return true;
			}
		});
		return lst.toArray(new RfConfiguration[lst.size()]);
	}
	
	public RfAssertExpect[] getAllAssertExpects(){
		final List<RfAssertExpect> lst = new ArrayList<RfAssertExpect>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfAssertExpect) {		
					lst.add((RfAssertExpect)iRfNamedElement);
				}
				return true;
			}
		});
		return lst.toArray(new RfAssertExpect[lst.size()]);
	}
	
	public RfWait[] getAllWaits() {
		final List<RfWait> lst = new ArrayList<RfWait>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfWait) {		
					lst.add((RfWait)iRfNamedElement);
				}
				return true;
			}
		});
		return lst.toArray(new RfWait[lst.size()]);
	}
	
	public RfStruct[] getAllStructsUnions() {
		final List<RfStruct> lst = new ArrayList<RfStruct>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				// Enums are stored as RfStruct and are filtered out here.
				if (iRfNamedElement instanceof RfStruct && !((RfStruct) iRfNamedElement).isEnum()) {		
					lst.add((RfStruct)iRfNamedElement);
				}
				return true;
			}
		});
		return lst.toArray(new RfStruct[lst.size()]);
	}
	
	public List<RfStruct> getAllStructsUnionsEnums() {
		final ArrayList<RfStruct> lst = new ArrayList<RfStruct>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				if (iRfNamedElement instanceof RfStruct) {		
					lst.add((RfStruct)iRfNamedElement);
				}
				return true;
			}
		});
		return lst;
	}	
	
	public RfField[] getAllFields() {
		final List<RfField> lst = new ArrayList<RfField>();
		accept(new IRfNamedElementVisitor() {
			@Override public boolean visit(IRfNamedElement iRfNamedElement) {
				// Fields are taken from the local fields of each container scope; the visitor
				// keeps descending, so nested containers add their own fields.
				if (iRfNamedElement instanceof RfLibrary || 
					iRfNamedElement instanceof RfPackage || 
					iRfNamedElement instanceof RfClass || 
					iRfNamedElement instanceof RfInterface || 
					iRfNamedElement instanceof RfGenerateBlock ||
					iRfNamedElement instanceof RfModule ||
					iRfNamedElement instanceof RfProgram ||
					iRfNamedElement instanceof RfChecker) {		
					List<RfField> localFields = iRfNamedElement.getLocalFields();
					if (localFields != null && !localFields.isEmpty())					
						lst.addAll(localFields);
				}
				// Enum members are not collected as fields.
				if (iRfNamedElement instanceof RfStruct && !((RfStruct) iRfNamedElement).isEnum()) {		
					List<RfField> localFields = iRfNamedElement.getLocalFields();
					if (localFields != null && !localFields.isEmpty()) {					
						lst.addAll(localFields);
					}					
				}
				return true;
			}
		});
		return lst.toArray(new RfField[lst.size()]);
	}
}
