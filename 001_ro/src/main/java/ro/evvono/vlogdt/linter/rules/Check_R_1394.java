/*
 * Reports source files passed to compilation that no elaborated design element needs. runCheck
 * picks top elements either from the moduleValue parameter, resolved through the elaboration
 * memory, or from automatic top detection. It then walks each top and its instances with
 * scanHierarchy, which fills shared sets with the named elements that hierarchical references
 * reach, the packages they import, and the macro file paths found in reparse info. Next it
 * repeatedly pulls in every element declared in the files of the collected elements until no new
 * ones appear. Finally it subtracts the declaration files from all project files and classifies
 * the remaining files by how the preprocessor included them. The visitedElements set is shared
 * across every scanHierarchy call, so each element is scanned at most once.
 */
package ro.evvono.vlogdt.linter.rules;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintDHUtils;
import ro.evvono.vlogdt.model.reflection.ExplicitImportInfo;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;

/**
 * 
 * Do not use files irrelevant for design elaboration
 *
 */
@CheckVersion("25.1.8")
@CheckID("R.1394")
@CheckName("R.1394")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.FILE })
@CheckTitle("Do not use files irrelevant for design elaboration")
@CheckDescription("Do not use as compiler arguments source code files that are not required in order to perform the design elaboration.\n" +
		"By default the rule will report the source code files that are used as compilation arguments, but are not necessary for the design elaboration.")
public class Check_R_1394 extends OVMComplianceCheck {

	// When this set is empty, automatic top detection is used instead. A value without a dot, such
	// as "top", is looked up as a module name. A value with a dot, such as "top.u_sub", is parsed
	// as an instance path.
	@CheckParameter(name = "moduleValue", description = "Comma separated list of top module names or instance paths.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private HashSet<String> topModules;
	
	// Gates reports for unused files that land in neither classification set built in runCheck.
	@CheckParameter(name = "unusedTopFiles", description = "When true, the unused top files are reported.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true")
	private boolean reportUnusedTopFiles;
	
	// Gates reports for files in unusedFilesIncludedByUnusedFiles, which reportUnusedFiles checks
	// only after the other included-file set.
	@CheckParameter(name = "unusedIncludedByUnusedTopFiles", description = "When true, the unused files included by unused top files are reported.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean reportUnusedIncludedByUnusedTopFiles;
	
	// Gates reports for files in usedFilesIncludedByUnusedFiles; that set takes priority in
	// reportUnusedFiles.
	@CheckParameter(name = "unusedIncludedByUsedTopFiles", description = "When true, the unused files included by used top files are reported.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean reportUnusedIncludedByUsedTopFiles;
	
	// When false, the visitor in scanHierarchy ignores everything inside generate blocks nested in
	// the element being scanned.
	@CheckParameter(name = "analyzeAllGenerateBranches", description = "When true, enables the analysis of every possible combination of parameter values, ensuring all branches within conditional generate blocks are explored.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", isVisible = false)
	private boolean analyzeAllGenerateBranches;
	
	public Check_R_1394(final OVMProject project, final OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject rootElement) {
		super.onProjectLoaded(rootElement);
	}
	
	@Override
	public void runCheck() {
		// An empty file list means there is nothing to report, so the check ends before any
		// hierarchy work.
		List<ParserPath> includedFiles = project.getAllFilesInOrder();
		if(includedFiles.isEmpty()) {
			return;
		}
		
		// Every file starts out as unused; the files found to be used are removed at the
		// subtraction below.
		Set<ParserPath> unusedFiles = new HashSet<>(includedFiles);
		RfProject rootElement = project.getRfProject();
		
		List<IRfNamedElement> tops = null;
		
		if(!topModules.isEmpty()) {
			// Top modules were specified
			
			tops = new ArrayList<>();
			for(String moduleValue : topModules) {
				checkTimeout();
				
				ElementPath path = null;
				if(!moduleValue.contains(".")) {
					// Try to find the module as a top module
					path = LintDHUtils.getModulePath(rootElement, moduleValue);
				} else {
					path = LintDHUtils.parsePath(moduleValue);
				}
				
				if(path == null) {
					addHit(new ParserPath("none"), 0, "The specified module path '" + moduleValue + "' is not in the design hierarchy!", null);
					continue;
				}
				
				ELInstance modInstance = findInstance(rootElement, path);
				if(modInstance == null) {
					addHit(new ParserPath("none"), 0, "The specified module path '" + moduleValue + "' is not in the design hierarchy!", null);
					continue;
				}
				
				// If the instance has no named element, this value silently contributes no top.
				IRfNamedElement topElement = modInstance.getNamedElement(false);
				if(topElement != null) {
					tops.add(topElement);
				}
			}
		} else {
			// Find the automatic tops
			
			LintDHUtils.GetTopsResult topsResult = LintDHUtils.getTops(project.getProject(), true);
			// A null or empty result leaves tops empty, so nothing is scanned and every project
			// file stays unused.
			if(topsResult == null || topsResult.isEmpty()) {
				// No tops
				tops = Collections.emptyList();
			} else {
				tops = topsResult.getElements();
			}
		}
		
		// Start from each top and go into all accessed modules
		
		Set<IRfNamedElement> visitedElements = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
		Set<IRfNamedElement> namedElements = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
		// Receives macro file paths from reparse info; declaration files are added to it after the
		// fixpoint loop.
		Set<ParserPath> parserPaths = new HashSet<>();
		for(IRfNamedElement top : tops) {
			checkTimeout();
			
			// addElement may reject the top (for example a predefined element), but its hierarchy
			// is still scanned.
			addElement(namedElements, top);
			scanHierarchy(visitedElements, namedElements, parserPaths, analyzeAllGenerateBranches, this, top);
			
			// Also go into the instances of this top
			Map<ElementPath, ELInstance> instances = LintDHUtils.getInstances(rootElement, top);
			if(instances == null) {
				continue;
			}
			
			// Each elaborated instance below the top is added and scanned like a top, so modules
			// reached only through instantiation are covered.
			collectInstanceElements(visitedElements, parserPaths, namedElements, instances);
		}
		
		// Go into the used definitions of the visited named elements iteratively until there are no new named elements to visit
		while(true) {
			checkTimeout();
			
			Set<IRfFileDef> elementDefFiles = collectDefFiles(namedElements);
			
			Set<IRfNamedElement> featureNamedElements = collectNamedElements(elementDefFiles);
			featureNamedElements.removeAll(namedElements);
			// The new elements are the ones declared in the files of the previous namedElements
			
			if(!featureNamedElements.isEmpty()) {
				for(IRfNamedElement featureNamedElem : featureNamedElements) {
					checkTimeout();
					
					addElement(namedElements, featureNamedElem);
					scanHierarchy(visitedElements, namedElements, parserPaths, analyzeAllGenerateBranches, this, featureNamedElem);
				}
				
				continue;
			}
			
			break;
		}
		
		// Get the files that are used
		for(IRfNamedElement namedElement : namedElements) {
			checkTimeout();
			
			ParserPath filePath = pathOf(namedElement);
			
			if(filePath == null) {
				continue;
			}
			
			parserPaths.add(filePath);
		}
		
		unusedFiles.removeAll(parserPaths);
		
		// Collect the unused files that are included by used files
		Set<ParserPath> usedFilesIncludedByUnusedFiles = new HashSet<>();
		
		// Also collect the unused files that are not included by the top macro file or by an internal file
		Set<ParserPath> unusedFilesIncludedByUnusedFiles = new HashSet<>();
		
		// Without a preprocessing table, no file is classified, so every unused file falls through
		// to the unused top file report.
		VlogPreprocessingInfo vlogPreproccessor = rootElement.getPreprocessingTable();
		VlogFileInstance topMacroFileInstance = (vlogPreproccessor == null ? null : vlogPreproccessor.getTopFileInstance());
		if(topMacroFileInstance != null) {
			for(ParserPath unusedFilePath : unusedFiles) {
				checkTimeout();
				
				boolean isUnusedFile = true;
				
				// A file with no instances under the top macro file lands in neither set and is
				// reported as an unused top file.
				List<VlogFileInstance> fileInstances = topMacroFileInstance.getFileInstances(unusedFilePath);
				if(fileInstances == null) {
					continue;
				}
				
				for(VlogFileInstance fileInstance : fileInstances) {
					checkTimeout();
					
					IDVTFileInstance includingInstance = fileInstance.getIncludingInstance();
					// An instance without an including instance does not change the
					// classification.
					if(includingInstance == null) {
						continue;
					}
					
					// A direct include by the top macro file keeps the file out of
					// unusedFilesIncludedByUnusedFiles.
					if(includingInstance == topMacroFileInstance) {
						// The file is included directly by the top file
						isUnusedFile = false;
						break;
					}
					
					// This might be the case for internal files (__vlog__1.libfile)
					String filename = ((VlogFileInstance)includingInstance).getShortFileName();
					if(filename.startsWith("__vlog__") && filename.endsWith(".libfile")) {
						// The file is included by an internal file
						isUnusedFile = false;
						break;
					}
					
					// The file is included by a used file
					final boolean isHierUsed = !unusedFiles.contains(includingInstance.getParserPath());
					if(isHierUsed) {
						usedFilesIncludedByUnusedFiles.add(unusedFilePath);
					}
				}
				
				// Still true only when no instance of the file was included by the top macro file
				// or by an internal file.
				if(isUnusedFile) {
					unusedFilesIncludedByUnusedFiles.add(unusedFilePath);
				}
			}
		}
		
		// Report unused files
		reportUnusedFiles(unusedFiles, usedFilesIncludedByUnusedFiles, unusedFilesIncludedByUnusedFiles);
	}

	/**
	 * Collects all definition files of the provided named elements.
	 */
	private Set<IRfFileDef> collectDefFiles(Set<IRfNamedElement> namedElements) {
		// File definitions are deduplicated by reference, so each file's children are scanned once
		// per round.
		Set<IRfFileDef> defFiles = Collections.newSetFromMap(new IdentityHashMap<IRfFileDef, Boolean>());
		
		for(final IRfNamedElement namedElem : namedElements) {
			checkTimeout();
			
			if(namedElem == null) {
				continue;
			}
			IRfDefElement def = namedElem.getDeclaration();
			if (def == null) {
				continue;
			}
			
			IRfFileDef fileDef = def.getDefFile();
			if (fileDef == null) {
				continue;
			}
			
			defFiles.add(fileDef);
		}
		
		return defFiles;
	}
	
	/**
	 * Collects all named elements declared inside the provided file definitions.
	 */
	private Set<IRfNamedElement> collectNamedElements(Set<IRfFileDef> defFiles) {
		// A null or empty input returns an immutable empty set; the caller's removeAll on it
		// changes nothing.
		if(defFiles == null || defFiles.isEmpty()) {
			return Collections.emptySet();
		}
		
		Set<IRfNamedElement> ret = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
		
		for(IRfFileDef defFile : defFiles) {
			// Only RfFileDef instances expose children; any other implementation contributes no
			// elements.
			if(!(defFile instanceof RfFileDef)) {
				continue;
			}
			
			Collection<RfDefElement> children = ((RfFileDef)defFile).getChildren();
			if (children == null) {
				continue;
			}

			for(RfDefElement child : children) {
				// addElement filters out null, project, predefined and undeclared children, so the
				// caller only sees elements it can add.
				addElement(ret, child.getNamedElement());
			}
		}
		
		return ret;
	}

	/**
	 * Finds the {@link ELInstance} by using the provided element path, in the design hierarchy of the provided project.
	 */
	private static ELInstance findInstance(RfProject rootElement, ElementPath path) {
		// Returns null when the project, its elaboration manager or its memory is missing, or when
		// the memory has no instance at the path.
		ELInstance instance = null;
		// Find the instance at the specified path
		
		if(rootElement == null) {
			return null;
		}
		
		ELManager elManager = rootElement.getELManager();
		if(elManager == null) {
			return null;
		}
		
		IELMemory mem = elManager.getMemory();
		if(mem == null) {
			return null;
		}
		
		instance = mem.getInstance(path);
		return instance;
	}

	/**
	 * Returns the parser path of the declaration of the provided named element.
	 */
	public static ParserPath pathOf(IRfNamedElement namedElement) {
		// Returns null when the element or its declaration is missing; runCheck then skips the
		// element.
		if (namedElement == null)
			return null;

		IRfDefElement defElement = namedElement.getDeclaration();
        if(defElement == null)
            return null;
		
		return defElement.getParserPath();
	}

	/**
	 * Returns the file of the last reparse macro.
	 */
	public static ParserPath lastReparseMacroPath(final IReparseInfo reparseInfo) {
		// Returns null for a null reparse info; otherwise returns the file of the last reparse
		// macro it reports.
		if(reparseInfo == null) {
			return null;
		}
		
		return reparseInfo.getLastReparseMacroFile();
	}

	// Adds and scans the named element of each non-null instance in the map; instances without a
	// named element are skipped.
	private void collectInstanceElements(Set<IRfNamedElement> visitedElements, Set<ParserPath> parserPaths, Set<IRfNamedElement> namedElements, Map<ElementPath, ELInstance> instances) {
		for(ELInstance inst : instances.values()) {
			checkTimeout();
			
			if(inst == null) {
				continue;
			}
			
			IRfNamedElement instanceNamedElem = inst.getNamedElement(false);
			if(instanceNamedElem == null) {
				continue;
			}
			
			addElement(namedElements, instanceNamedElem);
			scanHierarchy(visitedElements, namedElements, parserPaths, analyzeAllGenerateBranches, this, instanceNamedElem);
		}
	}

	/**
	 * Collect the files used inside macros definitions
	 * 
	 * @param files the set that receives the paths
	 * @param reparseInfo the reparse info to collect from
	 */
	private static void addReparsePaths(final Set<ParserPath> files, final IReparseInfo reparseInfo) {
		// Lets the reparse info add its own parser paths into the shared set; a null info adds
		// nothing.
		if(reparseInfo == null) {
			return;
		}
		
		reparseInfo.collectParserPaths(files);
	}
	
	// Walks from this Hid through each parent Hid until none is left. For each one it adds the
	// element and, when there is a parent access, that access's associated type, so every prefix
	// of a reference is marked used.
	private static void addHidElements(Set<IRfNamedElement> namedElements, Hid hid) {
		if(hid == null)
			return;
		
		Hid currentHid = hid;
		
		do {
			addElement(namedElements, currentHid.getElement());
			HidAccess parentAccess = currentHid.getParentAccess();
			if(parentAccess != null) {
				addElement(namedElements, parentAccess.getAssociatedType());
			}
		} while((currentHid = currentHid.getParentHid()) != null);
	}

	// Returns true only when the element passes every filter and was not already present in the
	// set.
	private static boolean addElement(Set<IRfNamedElement> set, IRfNamedElement elem) {
		if(elem == null)
			return false;
		
		if(elem instanceof RfProject)
			return false;
		
		if(elem.isPredefined())
			return false;
		
		if(elem.getDeclaration() == null)
			return false;
		
		return set.add(elem);
	}
	
	// Every wildcard and explicit import adds its package and scans it recursively, so packages
	// reached only through imports count as used. The scan runs even when addElement rejects the
	// package.
	private static void collectImports(Set<IRfNamedElement> visitedElements, Set<IRfNamedElement> namedElements, Set<ParserPath> parserPaths, IRfNamedElement namedElement, boolean analyzeAllGenerateBranches, OVMComplianceCheck check) {
		if(!(namedElement instanceof RfNamedElement))
			return;
		
		RfNamedElement elem = (RfNamedElement)namedElement;
		
		List<ImportInfo> wildcardImports = elem.getWildcardImports();
		if(wildcardImports != null && !wildcardImports.isEmpty()) {
			for(ImportInfo wcImport : wildcardImports) {
				IRfPackageElement pkgElement = wcImport.getPackage();
				addElement(namedElements, pkgElement);
				
				scanHierarchy(visitedElements, namedElements, parserPaths, analyzeAllGenerateBranches, check, pkgElement);
			}
		}
		
		List<ExplicitImportInfo> explicitImports = elem.getExplicitImports();
		if(explicitImports == null || explicitImports.isEmpty())
			return;
		
		for(ExplicitImportInfo expImport : explicitImports) {
			IRfPackageElement pkgElement = expImport.getPackage();
			addElement(namedElements, pkgElement);
			
			scanHierarchy(visitedElements, namedElements, parserPaths, analyzeAllGenerateBranches, check, pkgElement);
		}
	}

	private static void scanHierarchy(Set<IRfNamedElement> visitedElements, Set<IRfNamedElement> namedElements, Set<ParserPath> parserPaths, final boolean analyzeAllGenerateBranches, final OVMComplianceCheck check, IRfNamedElement namedElement) {
		// The visited guard stops repeat scans and endless recursion, for example when packages
		// import each other.
		if(visitedElements.contains(namedElement)) {
			return;
		}
		
		visitedElements.add(namedElement);

		// One visitor per scanned element; insideSkippedGenerate is local to this walk.
		IHidVisitor<IHidObject> visitor = new IHidVisitor<IHidObject>() {
			
			private boolean insideSkippedGenerate;
			
			{
				// Runs when the visitor is created, before visitHidObject, so the root element's
				// own imports are collected even if no scope callback reports it.
				collectImports(visitedElements, namedElements, parserPaths, namedElement, analyzeAllGenerateBranches, check);
			}
			
			@Override
			public boolean enterDataTypes() {
				return true;
			}
			
			@Override
			public boolean enterBindInstances() {
				// Bind instances are not entered, so files reached only through bind statements
				// are not marked used by this walk.
				return false;
			}
			
			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
			
			@Override
			public void setScope(IRfNamedElement scope) {
				// The root element itself is never skipped, even when it is a generate block. For
				// other generate blocks, with analysis of all branches off, this sets the flag and
				// returns before collecting imports and associated types.
				if(!analyzeAllGenerateBranches && scope instanceof RfGenerateBlock && scope != namedElement) {
					insideSkippedGenerate = true;
					return;
				}
				
				collectImports(visitedElements, namedElements, parserPaths, scope, analyzeAllGenerateBranches, check);
				
				collectAssociatedTypes(scope);
			}

			/**
			 * Collects the associated types of this scope
			 */
			private void collectAssociatedTypes(IRfNamedElement scope) {
				if(!(scope instanceof RfNamedElement))
					return;
				
				Iterator<RfNamedElement> membersIt = ((RfNamedElement)scope).getLocalMembersIterator(true);
				if(membersIt == null) {
					return;
				}
				
				if(!membersIt.hasNext()) {
					return;
				}
				
				while(membersIt.hasNext()) {
					RfNamedElement member = membersIt.next();
					
					if(member instanceof RfAssociatedType) {
						IRfNamedElement associatedType = ((RfAssociatedType)member).getAssociatedType();
						addElement(namedElements, associatedType);
					}
				}
			}
			
			@Override
			public void endScope(IRfNamedElement scope) {
				// The flag is cleared at the end of any generate block other than the root,
				// whatever the parameter value.
				if(scope instanceof RfGenerateBlock && scope != namedElement) {
					insideSkippedGenerate = false;
				}
			}
			
			@Override
			public boolean visit(IHidObject hidObject) {
				check.checkTimeout();
				
				// While the flag is set, objects are accepted without collecting anything, and the
				// walk continues.
				if(insideSkippedGenerate) {
					// No need to analyze
					return true;
				}
				
				// A plain Hid is handled directly; its reparse info contributes the macro files
				// used to produce it.
				if(hidObject instanceof Hid) {
					addHidElements(namedElements, (Hid)hidObject);
					IReparseInfo rpInfo = ((IHid) hidObject).getReparseInfo();
					addReparsePaths(parserPaths, rpInfo);
					return true;
				}
				
				// Any other object is flattened into its Hids with no flattening options. Each Hid
				// then contributes its elements and reparse paths.
				Collection<IHid> flatten = HidUtils.flattenToHids(hidObject, Collections.<HidFlatteningOption>emptySet());
				
				for(Object obj : flatten) {
					if(obj instanceof Hid) {
						addHidElements(namedElements, (Hid)obj);
					}
					
					IReparseInfo rpInfo = ((IHid)obj).getReparseInfo();
					addReparsePaths(parserPaths, rpInfo);
				}
				
				return true;
			}
		};
		// The walk starts from the element itself with a null first argument.
		namedElement.visitHidObject(null, visitor);
	}
	
	/**
	 * Reports the unused files according to the check parameters.
	 */
	private void reportUnusedFiles(final Set<ParserPath> iteratedFiles, final Set<ParserPath> usedFilesIncludedByUnusedFiles, Set<ParserPath> unusedFilesIncludedByUnusedFiles) {
		// Only files in iteratedFiles are reported, and each one gets at most one hit. The checks
		// run in order: internal files, then the used-includer set, then the unused-includer set,
		// then top files.
		for(final ParserPath filePath : iteratedFiles) {
			// Takes the text after the last platform separator. For "/a/b/__vlog__1.libfile" this
			// gives "__vlog__1.libfile", which is skipped as an internal file.
			String filename = filePath.path.substring(filePath.path.lastIndexOf(File.separator) + 1);
			if(filename.startsWith("__vlog__")) {
				// An internal file
				continue;
			}
			
			if(usedFilesIncludedByUnusedFiles.contains(filePath)) {
				if(reportUnusedIncludedByUsedTopFiles) {
					addHit(filePath, 1, "Unused file '" + filePath.path + "' included by a used top file!", null);
				}
				
				continue;
			}
			
			if(unusedFilesIncludedByUnusedFiles.contains(filePath)) {
				if(reportUnusedIncludedByUnusedTopFiles) {
					addHit(filePath, 1, "Unused file '" + filePath.path + "' included by an unused top file!", null);
				}
				
				continue;
			}
			
			if(reportUnusedTopFiles) {
				addHit(filePath, 1, "Unused top file '" + filePath.path + "'!", null);
			}
		}
	}
}
