/*
 * Tracks what an incremental reparse of a file changed in the reflection model and turns it into
 * the elements and files to refresh. addDefinition snapshots the named elements of old
 * definitions, and computeDelta snapshots the new ones after the parse. computeDelta then diffs
 * the two identity sets, drops added/removed pairs whose scope-qualified keys match, and expands
 * the rest through library reference tables into deltaByPath. Callers read the result through the
 * collect methods, needsRebuild and getDeltaFilesParserPath, and call reset before reuse. Recorded
 * macro invocation changes drive reparseAffectedFiles, and restoreDefinitions puts saved
 * definitions back after a canceled build.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyMacro;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DeltaFileKind;
import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.model.reflection.IIncrementalDeltaContainer;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.IVlogModel;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;

/**
 * Every collection field is created non-null by the constructor and emptied by reset, so most
 * methods may iterate fields without a null check; currentFileScopes is the exception, being
 * created lazily and left untouched by reset.
 */
public final class IncrementalDeltaContainer implements IIncrementalDeltaContainer {

	/** Maximum number of macro-driven reparse passes. */
	private static final int maxReparsePasses = 5;

	/**
	 * Keys of macroChanges; the reparse logic treats all three buckets alike and only the
	 * per-bucket sets of invocation pairs matter.
	 */
	static enum MacroChangeType {
		CHANGED, ADDED, REMOVED;
	};
	
	/**
	 * Scope kinds at which buildElementKey stops climbing and up to which collectReferences looks
	 * for a root scope. Lookup uses the exact runtime class via getClass(), so a subclass that is
	 * not listed here does not count as a scope.
	 */
	public static final Set<Class<? extends IRfScopeElement>> scopeElementClasses = new HashSet<Class<? extends IRfScopeElement>>();
	
	static {
		scopeElementClasses.add(RfPredefinedScalarType.class);
		scopeElementClasses.add(RfPredefinedEventType.class);
		scopeElementClasses.add(RfScalarType.class);
		scopeElementClasses.add(RfPrimitive.class);
		scopeElementClasses.add(RfInterface.class);
		scopeElementClasses.add(RfInstance.class);
		scopeElementClasses.add(RfInstance.RfBindInstance.class);
		scopeElementClasses.add(RfModule.class);
		scopeElementClasses.add(RfProgram.class);
		scopeElementClasses.add(RfChecker.class);
		scopeElementClasses.add(RfStruct.class);
		scopeElementClasses.add(RfCovergroup.class);
		scopeElementClasses.add(RfConfiguration.class);
		scopeElementClasses.add(RfTypeAlias.class);
		scopeElementClasses.add(RfNetTypeAlias.class);
		scopeElementClasses.add(RfClass.class);
		scopeElementClasses.add(RfSpecializedClass.class);
		scopeElementClasses.add(RfPredefinedClass.class);
		scopeElementClasses.add(RfDiscipline.class);
		scopeElementClasses.add(RfPackage.class);
		scopeElementClasses.add(RfCuname.class);
		scopeElementClasses.add(RfLibrary.class);
		scopeElementClasses.add(RfFragment.class);
		scopeElementClasses.add(RfForwardTypedef.class);
	}
	
	/** Declarations before file save. */
	private Set<RfNamedElement> elementsBeforeIncremental;
	/** Def elements saved before file save, used to restore them. */
	private List<RfDefElement> addedDefinitions;
	
	/** Generate blocks (and their members) before file save, by name. */	
	private Map<String, RfNamedElement> generateBlocksBefore;
	
	/** Changed type names. */
	protected HashSet<String> changedTypeNames;
	
	/** Changed elements by incremental. */
	protected Set<RfNamedElement> changedElements;
	/** Dirty elements by incremental. */
	protected Set<IRfNamedElement> dirtyElements;
	/** Referenced elements by incremental. */
	protected Set<RfNamedElement> referencedElements;
	/** Related elements by incremental. */
	protected Set<RfNamedElement> relatedElements;
	/** Changed macros. */
	private Map<MacroChangeType, Set<MacroInvocationPair>> macroChanges;
	/** Added ImportInfos. */
	protected Set<ImportInfo> addedImportInfos;
	/** Changed ImportInfos. */
	protected HashMap<String, List<RfNamedElement>> changedImportElements;
	/** Changed parents. */
	protected Set<RfClass> classesWithChangedParent;
	/** Parser paths of the parsed (changed) files, each with a dirty flag. */
	private Set<ParserPathWrapper> parserPaths;
	/** First level elements (declarations) of changed file(s). */
	protected Map<ParserPath, Collection<RfNamedElement>> firstLevelElements;
	/** Elements in the first level scopes of the current file */
	protected Collection<RfNamedElement> currentFileScopes;
	/** Delta elements (first affected element level). */
	protected Map<ParserPath, Set<IRfNamedElement>> deltaByPath;
	/** Changed classes. */
	protected Set<RfClass> changedClasses;
	/** Declarations after file save. */
	private Set<RfNamedElement> elementsAfterIncremental;
	
	/** Generate blocks (and their members) after file save, by name. */	
	private Map<String, RfNamedElement> generateBlocksAfter;
	
	/** Changed and added bind instances. */
	protected Set<RfInstance> bindInstances;
	
	/** Dirty flag. */
	protected boolean dirty;
	
	/** Depending on incremental delta, classes that need to be refreshed on Lazy View. */	
	public Set<String> viewClassNames;
	
	public Map<String, String> stringAttributes;
	/**
	 * fieldDataTypes and fieldSizes are keyed by field identity, not field equality.
	 */
	public Map<RfField, DataType> fieldDataTypes;
	public Map<RfField, Integer> fieldSizes;

	/**
	 * Pairs a parsed file path with whether it is dirty; computeDelta rescans only dirty entries,
	 * while paths of other files that merely declare a collected element are added clean.
	 */
	private static class ParserPathWrapper {
		private ParserPath path;
		private boolean dirtyFlag;
		
		public ParserPathWrapper(ParserPath path, boolean dirtyFlag) {
			super();
			this.path = path;
			this.dirtyFlag = dirtyFlag;
		}
		
		public ParserPath getPath() {
			return path;
		}
		
		public boolean getDirtyFlag() {
			return dirtyFlag;
		}

		/**
		 * Hash and equality use both the flag and the path, so dirty and clean entries for one
		 * file are distinct set members.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(dirtyFlag, path);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ParserPathWrapper other = (ParserPathWrapper) obj;
			return dirtyFlag == other.dirtyFlag && Objects.equals(path, other.path);
		}
	}

	/**
	 * One invocation of a macro; equality by name and invocation number lets the remove methods
	 * delete a pair by building a new one.
	 */
	static class MacroInvocationPair {
		private String macroName;
		private int invocationNumber;
		
		public MacroInvocationPair(String macroName, int invocationNumber) {
			super();
			this.macroName = macroName;
			this.invocationNumber = invocationNumber;
		}

		@Override
		public int hashCode() {
			return Objects.hash(invocationNumber, macroName);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MacroInvocationPair other = (MacroInvocationPair) obj;
			return invocationNumber == other.invocationNumber && Objects.equals(macroName, other.macroName);
		}
	}

	/**
	 * Sets of model elements are identity-based so that distinct objects with equal names are kept
	 * apart; insertion-ordered structures are used where iteration order feeds later steps.
	 */
	protected IncrementalDeltaContainer() {		
		elementsBeforeIncremental =  Collections.newSetFromMap(new IdentityHashMap<RfNamedElement,Boolean>());
		addedDefinitions = new ArrayList<RfDefElement>();		
		generateBlocksBefore = new HashMap<>();
		changedTypeNames = new HashSet<String>();
		changedElements = new LinkedHashSet<RfNamedElement>();
		dirtyElements = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
		referencedElements = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement,Boolean>());
		relatedElements = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>());
		macroChanges = new LinkedHashMap<MacroChangeType, Set<MacroInvocationPair>>();
		addedImportInfos = Collections.newSetFromMap(new IdentityHashMap<ImportInfo, Boolean>());
		changedImportElements = new HashMap<String, List<RfNamedElement>>();
		parserPaths = new LinkedHashSet<ParserPathWrapper>();
		classesWithChangedParent = Collections.newSetFromMap(new IdentityHashMap<RfClass, Boolean>());
		firstLevelElements = new LinkedHashMap<ParserPath, Collection<RfNamedElement>>();
		dirty = false;
		deltaByPath = new LinkedHashMap<ParserPath, Set<IRfNamedElement>>();
		changedClasses = new LinkedHashSet<RfClass>();
		elementsAfterIncremental = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement,Boolean>());
		
		generateBlocksAfter = new HashMap<>();
		
		bindInstances = Collections.newSetFromMap(new IdentityHashMap<RfInstance,Boolean>());
		viewClassNames = new HashSet<String>();
		stringAttributes = new HashMap<String, String>();
		fieldDataTypes = new IdentityHashMap<>();
		fieldSizes = new IdentityHashMap<>();
		
		// Same seeding as reset, so a fresh and a reset container start with identical view names.
		if (TestHelper.isTestMode()) {
			viewClassNames.addAll(ViewsUtils.allViewClassNames);
			
		} else {
			viewClassNames.addAll(ViewsUtils.treeViewClassNames);
		}
	}
		
	/**
	 * Copies collections into the new instance's own structures, but for maps only the outer
	 * entries are copied: the value lists and sets (for example the macroChanges buckets) are
	 * shared with the source, so computeIfAbsent in the add methods returns and mutates the shared
	 * set. dirtyElements and currentFileScopes are not copied.
	 */
	public IncrementalDeltaContainer(IncrementalDeltaContainer copy) {
		this();
		if (copy.elementsBeforeIncremental != null) {
			this.elementsBeforeIncremental.addAll(copy.elementsBeforeIncremental);
		}
		if (copy.addedDefinitions != null) {
			this.addedDefinitions.addAll(copy.addedDefinitions);
		}
		if (copy.generateBlocksBefore != null) {
			this.generateBlocksBefore.putAll(copy.generateBlocksBefore);
		}
		if (copy.changedTypeNames != null) {
			this.changedTypeNames.addAll(copy.changedTypeNames);
		}
		if (copy.addedImportInfos != null) {
			this.addedImportInfos.addAll(copy.addedImportInfos);
		}
		if (copy.changedImportElements != null) {
			this.changedImportElements.putAll(copy.changedImportElements);
		}
		if (copy.parserPaths != null) {
			this.parserPaths.addAll(copy.parserPaths);
		}
		if (copy.changedElements != null) {
			this.changedElements.addAll(copy.changedElements);
		}
		if (copy.referencedElements != null) {
			this.referencedElements.addAll(copy.referencedElements);
		}
		if (copy.relatedElements != null) {
			this.relatedElements.addAll(copy.relatedElements);
		}
		if (copy.macroChanges != null) {
			this.macroChanges.putAll(copy.macroChanges);
		}
		if (copy.classesWithChangedParent != null) {
			this.classesWithChangedParent.addAll(copy.classesWithChangedParent);
		}
		if (copy.firstLevelElements != null) {
			this.firstLevelElements.putAll(copy.firstLevelElements);
		}
		if (copy.bindInstances != null) {
			this.bindInstances.addAll(copy.bindInstances);
		}
		if (copy.deltaByPath != null) {
			this.deltaByPath.putAll(copy.deltaByPath);
		}
		if (copy.changedClasses != null) {
			this.changedClasses.addAll(copy.changedClasses);
		}
		if (copy.elementsAfterIncremental != null) {
			this.elementsAfterIncremental.addAll(copy.elementsAfterIncremental);
		}
		if (copy.stringAttributes != null) {
			this.stringAttributes.putAll(copy.stringAttributes);
		}
		if (copy.fieldDataTypes != null) {
			this.fieldDataTypes.putAll(copy.fieldDataTypes);
		}
		if (copy.fieldSizes != null) {
			this.fieldSizes.putAll(copy.fieldSizes);
		}
		
		if (copy.generateBlocksAfter != null) {
			this.generateBlocksAfter.putAll(copy.generateBlocksAfter);
		}
		
		// The constructor already seeded default view names, so this yields the union of those and
		// the source's names.
		if (copy.viewClassNames != null) {
			// add only new items
			this.viewClassNames.addAll(copy.viewClassNames);
		}
		this.dirty = copy.dirty;
	}
	
	/**
	 * Removing an element from the before-snapshot keeps it out of the removed set in every later
	 * diff.
	 */
	public void forgetElement(RfNamedElement element) {
		elementsBeforeIncremental.remove(element);
	}
	
	/**
	 * Returns the container to its constructed state, including the default view names, but leaves
	 * currentFileScopes as it is.
	 */
	public void reset() {
		elementsBeforeIncremental.clear();
		addedDefinitions.clear();
		generateBlocksBefore.clear();
		changedTypeNames.clear();
		addedImportInfos.clear();
		changedImportElements.clear();
		parserPaths.clear();
		classesWithChangedParent.clear();
		stringAttributes.clear();
		fieldDataTypes.clear();
		fieldSizes.clear();
		firstLevelElements.clear();
		dirty = false;
		deltaByPath.clear();
		changedClasses.clear();
		elementsAfterIncremental.clear();		
		generateBlocksAfter.clear();
		viewClassNames.clear();
		
		// added, dirty, referenced, related, macroChanges
		changedElements.clear();
		dirtyElements.clear();
		referencedElements.clear();
		relatedElements.clear();
		macroChanges.clear();
		bindInstances.clear();

		if (TestHelper.isTestMode()) {
			viewClassNames.addAll(ViewsUtils.allViewClassNames);

		} else {
			viewClassNames.addAll(ViewsUtils.treeViewClassNames);
		}
	}
		
	public Map<ParserPath, Set<IRfNamedElement>> getDeltaByPath() {
		return deltaByPath;
	}
	
	public Map<ParserPath, Collection<RfNamedElement>> getFirstLevelElements() {
		return firstLevelElements;
	}

	@Override
	public String logDelta(LogOption option) {
		StringBuilder sb = new StringBuilder();
		if (option.hasOption(LogOption.BEFORE_INCREMENTAL_NAMED_ELEMENTS)) {
			sb.append("elementsBeforeIncremental:\n");
			if (elementsBeforeIncremental != null) {
				for (RfNamedElement element : elementsBeforeIncremental) {
					if (element == null) {
						continue;
					}
					sb.append("    element before incremental name: " + element.getName() + " kind: " + element.getClass().toString() + "\n" );
				}
			}
		}
		if (option.hasOption(LogOption.AFTER_INCREMENTAL_NAMED_ELEMENTS)) {
			sb.append("elementsAfterIncremental:\n");
			if (elementsAfterIncremental != null) {
				for (RfNamedElement element : elementsAfterIncremental) {
					if (element == null) {
						continue;
					}
					sb.append("    element after incremental name: " + element.getName() + " kind: " + element.getClass().toString() + "\n" );
				}
			}
		}
		if (option.hasOption(LogOption.REMOVED_NAMED_ELEMENTS)) {
			// Removed elements: the before-snapshot minus the after-snapshot, by identity and
			// without the name pairing of removeMatchingNames.
			Set<RfNamedElement> elementsDiffIncremental = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
				OptimizedUtils.initialCapacity(elementsBeforeIncremental.size())));
			elementsDiffIncremental.addAll(elementsBeforeIncremental);
			elementsDiffIncremental.removeAll(elementsAfterIncremental); /* TODO Optimize removeAll */
			sb.append("elementsDiffIncremental (before - after):\n");
			if (elementsDiffIncremental != null) {
				for (RfNamedElement element : elementsDiffIncremental) {
					if (element == null) {
						continue;
					}
					sb.append("    element diff incremental name: " + element.getName()
							+ " kind: " + element.getClass().toString() + "\n");
				}
			}
		}
		if (option.hasOption(LogOption.ADDED_NAME_ELEMENTS)) {
			// Added elements: the after-snapshot minus the before-snapshot, by identity.
			Set<RfNamedElement> elementsDiffIncremental = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
				OptimizedUtils.initialCapacity(elementsBeforeIncremental.size())));
			elementsDiffIncremental.addAll(elementsAfterIncremental);
			elementsDiffIncremental.removeAll(elementsBeforeIncremental); /* TODO Optimize removeAll */
			sb.append("elementsDiffIncremental (after - before):\n");
			if (elementsDiffIncremental != null) {
				for (RfNamedElement element : elementsDiffIncremental) {
					if (element == null) {
						continue;
					}
					sb.append("    element diff incremental name: " + element.getName()
							+ " kind: " + element.getClass().toString() + "\n");
				}
			}
		}
		if (option.hasOption(LogOption.CHANGED_TYPE_NAMES)) {
			sb.append("changedTypeNames:\n");
			if (changedTypeNames != null) {
				for (String element : changedTypeNames) {
					sb.append("    changed type name " + element + "\n");
				}
			}
		}
		if (option.hasOption(LogOption.ADDED_IMPORT_INFOS)) {
			sb.append("addedImportInfos:\n");
			if (addedImportInfos != null) {
				for (ImportInfo element : addedImportInfos) {
					if (element == null) {
						continue;
					}
					sb.append("    added import info: " + element.getPackageName() + " kind: " + element.getClass().toString() + "\n");
				}
			}
		}
		if (option.hasOption(LogOption.CHANGED_IMPORT_PACKAGE_NAMES)) {
			sb.append("changedImportPackageNames:\n");
			if (changedImportElements != null) {
				for (Entry<String, List<RfNamedElement>> mapEntry : changedImportElements.entrySet()) {
					String packageName = mapEntry.getKey();
					sb.append("    package name " + packageName + "\n");
					List<RfNamedElement> secondKeyList = mapEntry.getValue();
					if (secondKeyList != null) {
						for (RfNamedElement element : secondKeyList) {
							if (element == null) {
								continue;
							}
							sb.append("        changed import element: " + element.getName() + " kind: " + element.getClass().toString() + "\n");
						}
					}
				}
			}
		}
		if (option.hasOption(LogOption.PARSER_PATHS)) {
			sb.append("parserPaths:\n");
			if (parserPaths != null) {
				for (ParserPathWrapper parserPathWrapper : parserPaths) {
					sb.append("    parser path: " + parserPathWrapper.getPath().path + "\n");
				}
			}
		}
		if (option.hasOption(LogOption.CLASSES_WITH_CHANGED_PARENT)) {
			sb.append("classesWithChangedParent:\n");
			if (classesWithChangedParent != null) {
				for (RfNamedElement element : classesWithChangedParent) {
					sb.append("    changed parent of name: " + element.getName() + " kind: " + element.getClass().toString() + "\n");
				}
			}
		}
		if (option.hasOption(LogOption.FIRST_LEVEL_ELEMENTS)) {
			sb.append("firstLevelElements:\n");
			if (firstLevelElements != null) {
				for (Entry<ParserPath, Collection<RfNamedElement>> mapEntry : firstLevelElements.entrySet()) {
					ParserPath parserPath = mapEntry.getKey();
					sb.append("    parser path " + parserPath.path + "\n");
					Collection<RfNamedElement> secondKeyList = mapEntry.getValue();
					if (secondKeyList != null) {
						for (RfNamedElement element : secondKeyList) {
							if (element == null) {
								continue;
							}
							sb.append("        first level element: " + element.getName() + " kind: " + element.getClass().toString() + "\n");
						}
					}
				}
			}
		}
		if (option.hasOption(LogOption.DELTA)) {
			sb.append("delta:\n");
			if (deltaByPath != null) {
				for (Entry<ParserPath, Set<IRfNamedElement>> mapEntry : deltaByPath.entrySet()) {
					ParserPath parserPath = mapEntry.getKey();
					if (parserPath == null) {
						continue;
					}
					sb.append("    parser path: " + parserPath.path + "\n");
					Set<IRfNamedElement> secondKeyList = mapEntry.getValue();
					if (secondKeyList != null && !secondKeyList.isEmpty()) {
						for (IRfNamedElement element : secondKeyList) {
							if (element == null) {
								continue;
							}
							sb.append(
									"        delta element: " + element.getName() + " kind: " + element.getClass().toString() + "\n");
						}
					} else {
						sb.append("        delta element: " + "<empty>" + "\n");
					}
				}
			}
		}
		if (option.hasOption(LogOption.CURRENT_FILES_SCOPE)) {
			sb.append("currentFileScopes:\n");
			if (currentFileScopes != null) {
				for (RfNamedElement element : currentFileScopes) {
					if (element == null) {
						continue;
					}
					sb.append("    currentFileScope: " + element.getName() + " kind: " + element.getClass().toString() + "\n");
				}
			}
		}
		if (option.hasOption(LogOption.CHANGED_MACROS)) {
			sb.append("changedMacros:\n");
			if ((macroChanges != null) && !macroChanges.isEmpty()) {
				for (Entry<MacroChangeType, Set<MacroInvocationPair>> outerEntry : macroChanges.entrySet()) {
					sb.append("    macro " + outerEntry.getKey() + ":\n");
					Set<MacroInvocationPair> values = outerEntry.getValue();
					if ((values != null) && !values.isEmpty()) {
						for (MacroInvocationPair macroInvocationPair : values) {
							// Printed as name[invocation number].
							sb.append("        " + macroInvocationPair.macroName + "[" + macroInvocationPair.invocationNumber + "]" + "\n");
						}
					}
				}
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return logDelta(LogOption.ALL);
	}

	/**
	 * Must run after the file was reparsed and after addDefinition recorded the old definitions;
	 * any exception is logged and swallowed, so fields may be left partly filled.
	 */
	protected void computeDelta(ParserPath currentFileParserPath, RfProject rfProject) {
		try {
			Map<ParserPath, Collection<RfNamedElement>> firstLevelEls = new HashMap<ParserPath, Collection<RfNamedElement>>();
			// modified named elements
			if ((elementsBeforeIncremental != null) && !elementsBeforeIncremental.isEmpty()) {
				// Each distinct enclosing scope of a previously declared element is asked once to
				// drop its elements for this path, receiving firstLevelEls as the map it works on.
				Set<RfNamedElement> visitedScopes = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>());
				for (RfNamedElement namedElementBefore : elementsBeforeIncremental) {
					RfNamedElement enclosingScope = namedElementBefore.getEnclosingScope();
					if (enclosingScope == null || visitedScopes.contains(enclosingScope)) {
						continue;
					}
					visitedScopes.add(enclosingScope);
					
					enclosingScope.removeDirtyElements(currentFileParserPath, rfProject, firstLevelEls);
				}
			}
			
			// new named elements
			RfFileDef fileDef = findFileDef(currentFileParserPath, rfProject);
			if (fileDef != null) {
				List<RfNamedElement> currentFileElements = fileDef.getNamedElements();
				if ((currentFileElements != null) && !currentFileElements.isEmpty()) {
					// save current file scope named elements for later use
					if (currentFileScopes == null) {
						currentFileScopes =  new LinkedHashSet<RfNamedElement>();
					}
					for (RfNamedElement element : currentFileElements) {
						currentFileScopes.add(element);
					}
				}

				// recursively get all modified first level elements
				Set<RfNamedElement> visitedElements = new OptimizedIdentityHashSet<RfNamedElement>();
				// Top-level call: first-level elements go under the current path, and clean paths
				// of other declaring files are registered.
				collectNamedElements(currentFileParserPath, fileDef.fChildrenDefs, visitedElements,
						/* collectFirstLevels */ true, /* include instances */ false, /* parserPathToAddToDeletable */ currentFileParserPath);

				// recursively get renamed / added entities
				for (ParserPathWrapper parserPathWrapper : parserPaths) {
					// only dirty parser paths
					if (!parserPathWrapper.getDirtyFlag()) {
						continue;
					}
					
					ParserPath parserPathParam = parserPathWrapper.getPath();
					if (parserPathParam == null) {
						continue;
					}
					fileDef = rfProject.getFileDefUsingParserPath(parserPathParam);
					if (fileDef == null) {
						fileDef = rfProject.getFileDefIgnoringCanonicalPath(parserPathParam);
					}
					if (fileDef != null) {
						collectNamedElements(parserPathParam, fileDef.fChildrenDefs,
								visitedElements, /* collectFirstLevels */ true, /* include instances */ false
								, /* parserPathToAddToDeletable */ currentFileParserPath);
					}
				}
			}
			
			// Merges what removeDirtyElements put into firstLevelEls into the field, appending to
			// any list already there.
			for (Iterator<Entry<ParserPath, Collection<RfNamedElement>>> iterator = firstLevelEls.entrySet().iterator(); iterator
					.hasNext();) {
				Entry<ParserPath, Collection<RfNamedElement>> entry = iterator.next();
				firstLevelElements.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).addAll(entry.getValue());
			}

			// compute delta
			Set<IRfNamedElement> delta = computeDeltaElements(currentFileParserPath);
			deltaByPath.put(currentFileParserPath, delta);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/** 
	 * Returns File Def by parser path. If the current canonical parser path is not found 
	 * use the parser path ignoring canonical tag to get the File Definition (Returns null if no one exist) 
	 */
	private RfFileDef findFileDef(ParserPath currentFileParserPath, RfProject rfProject) {
		RfFileDef r = null;
		
		r = rfProject.getFileDefUsingParserPath(currentFileParserPath);
		if (r == null)
			r = rfProject.getFileDefIgnoringCanonicalPath(currentFileParserPath);
		
		return r;
	}

	/**
	 * Same added/removed computation as computeDeltaElements but without pruning generate blocks;
	 * for example before {A, B} and after {B', C}, where B' has B's key, yields added {C} and
	 * removed {A}. Listeners get an empty changed list and the parser paths without dirty flags.
	 */
	public void notifyListeners(RfMixedLangProject rfProject) {
		// changed elements
		Set<RfNamedElement> addedElements = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
				OptimizedUtils.initialCapacity(elementsAfterIncremental.size())));
		addedElements.addAll(elementsAfterIncremental);
		// configurations are kept as added even if they existed before
		for (RfNamedElement m : elementsBeforeIncremental) {
			if (!(m instanceof RfConfiguration)) {
				addedElements.remove(m);
			}
		}

		// removed elements
		Set<RfNamedElement> removedElements = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
				OptimizedUtils.initialCapacity(elementsBeforeIncremental.size())));
		removedElements.addAll(elementsBeforeIncremental);
		removedElements.removeAll(elementsAfterIncremental); /* TODO Optimize removeAll */

		
		removeMatchingNames(addedElements, removedElements);
		
		rfProject.notifyIncrementalDeltaListeners(addedElements, removedElements, Collections.emptyList(), getParserPaths());
	}

	/**
	 * Builds the referencing elements for this file from changed, removed, added and referenced
	 * elements in that order, updating the view flag for each group. Exceptions are logged and the
	 * elements collected so far are returned.
	 */
	public Set<IRfNamedElement> computeDeltaElements(ParserPath currentFileParserPath) {
		Set<IRfNamedElement> deltaElements = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
		try {
			// Runs first and removes unchanged generate blocks from both snapshot fields
			// permanently, not just for this computation.
			pruneUnchangedGenerateBlocks();
			
			// compute added elements (names)
			Set<RfNamedElement> addedElements = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
					OptimizedUtils.initialCapacity(elementsAfterIncremental.size())));
			addedElements.addAll(elementsAfterIncremental);
			for (RfNamedElement m : elementsBeforeIncremental) {
				if (!(m instanceof RfConfiguration)) {
				    addedElements.remove(m);
				}
			}

			// compute removed elements (named)
			Set<RfNamedElement> removedElements = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
					OptimizedUtils.initialCapacity(elementsBeforeIncremental.size())));
			removedElements.addAll(elementsBeforeIncremental);
			removedElements.removeAll(elementsAfterIncremental); /* TODO Optimize removeAll */

			// drop added/removed pairs that denote the same element
			removeMatchingNames(addedElements, removedElements);
			
			DVTLogger.INSTANCE.logInfo("DEBUG VLOG: Incremental added elements: " + addedElements);
			DVTLogger.INSTANCE.logInfo("DEBUG VLOG: Incremental removed elements: " + removedElements);

			// take into account modified imports (added and removed)
			if (changedImportElements != null && !changedImportElements.isEmpty()) {
				Collection<RfNamedElement> fileLocalElements = null;
				if (firstLevelElements != null) {
				    fileLocalElements = firstLevelElements.get(currentFileParserPath);
				}
				for (List<RfNamedElement> changedImports : changedImportElements.values()) {
					if (changedImports == null) {
						continue;
					}
					for (RfNamedElement importedRfElement : changedImports) {
						// packages and elements not local to the current file
						if (importedRfElement instanceof RfPackage ||
								(fileLocalElements != null && !fileLocalElements.contains(importedRfElement))) {
							addedElements.add(importedRfElement);
						}
					}
				}
			}

			// notify about changed elements
			collectReferences(this.changedElements, deltaElements, /* follow implicit references */ true);
			updateLazyViewFlag(this.changedElements);
			
			// notify about removed elements
			collectReferences(removedElements, deltaElements,/* follow implicit references */ true);
			updateLazyViewFlag(removedElements);

			// notify about added elements
			collectReferences(addedElements, deltaElements, /* follow implicit references */ true);
			updateLazyViewFlag(addedElements);
			
			// notify about referenced elements
			collectReferences(this.referencedElements, deltaElements, /* follow implicit references */ true);
			updateLazyViewFlag(this.referencedElements);

			// add bind instances (changed, removed, added)
			collectBindInstances();

			// notify about changed class parent
			collectReferences(this.classesWithChangedParent, deltaElements, /* follow implicit references */ false);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return deltaElements;
	}

	/**
	 * Takes bind instances from the after-snapshot and from changedElements, covering new and
	 * changed binds.
	 */
	private void collectBindInstances() {
		for (RfNamedElement sourceM : elementsAfterIncremental) {
			if (sourceM instanceof RfInstance.RfBindInstance) {
				bindInstances.add((RfInstance.RfBindInstance) sourceM);
			}
		}
		for (RfNamedElement changedElement : changedElements) {
			if (changedElement instanceof RfInstance.RfBindInstance) {
				bindInstances.add((RfInstance.RfBindInstance) changedElement);
			}
		}
	}

	/** If the incremental compilation detected macro changes, reparse the files with hits of those macros. */
	public void reparseAffectedFiles(RfProject rfProject, Set<FileCompileInfo> changedFiles, IProgressMonitor monitor) {
		if ((changedFiles == null) || changedFiles.isEmpty()) {
			return;
		}

		// from the changed files obtained by the incremental, gain only the canonical parser paths
		Set<ParserPath> changedFilesParserPaths = new HashSet<ParserPath>();
		for (FileCompileInfo changedFile : changedFiles) {
			ParserPath changedFilePath = DVTFileUtils.getInstance().toParserPath(changedFile.getFile());
			if (changedFilePath == null) {
				continue;
			}
			changedFilesParserPaths.add(changedFilePath.toCanonical());
		}

		// At most maxReparsePasses passes run. Each pass reparses the affected files and then
		// removes the changes it handled from macroChanges, so a further pass runs only if that
		// reparse recorded new macro changes. An empty set left by a remove method still counts
		// as a change and costs one pass that finds no files.
		for (int count = 0; !macroChanges.isEmpty() && count < maxReparsePasses; count++) {
			if (monitor.isCanceled()) {
				return;
			}
			Set<IDVTFile> affectedFiles = findFilesWithMacroHits(rfProject, changedFilesParserPaths);
			// Above 50 affected files nothing is reparsed: the project is flagged out of sync with
			// the macro names and the method returns with macroChanges left as they are.
			if (affectedFiles.size() > 50) {
				// too many files to reparse: only mark the project as out of sync
				Set<String> macroNames = new LinkedHashSet<String>();
				for (Map.Entry<MacroChangeType, Set<MacroInvocationPair>> entry : macroChanges.entrySet()) {
					Set<MacroInvocationPair> value = entry.getValue();
					if ((value == null) || value.isEmpty()) {
						continue;
					}
					for (MacroInvocationPair macroInvocationPair : value) {
						macroNames.add(macroInvocationPair.macroName);
					}
				}
				FIncrementalDirtyMacro msginc = new FIncrementalDirtyMacro(FNotificationDirtyReason.MACROS_CHANGED, affectedFiles.size(), macroNames);
				FIncrementalNotificationTracker.INSTANCE.addDirtyResource(rfProject.getProject(), msginc);
				FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);
				return;
			}
			Set<FileCompileInfo> changedFilesCopy = new LinkedHashSet<FileCompileInfo>();
			for (IDVTFile affectedFile : affectedFiles) {
				changedFiles.add(new FileCompileInfo(affectedFile.getFile()));
				changedFilesCopy.add(new FileCompileInfo(affectedFile.getFile()));
			}
			rfProject.getChangedFilesManager().addFiles(changedFilesCopy);
			
			// Snapshot of the changes known before this pass compiles anything; compiling may
			// record new changes, and only those survive the subtraction below.
			Map<MacroChangeType, Set<MacroInvocationPair>> handledChanges = new LinkedHashMap<MacroChangeType, Set<MacroInvocationPair>>();
			for (Entry<MacroChangeType, Set<MacroInvocationPair>> entry : macroChanges.entrySet()) {
				if (entry.getValue() != null) {
					handledChanges.put(entry.getKey(), new LinkedHashSet<MacroInvocationPair>(entry.getValue()));
				}
			}
			
			// The document manager is deactivated in finally, so cancelation inside the loop still
			// releases it.
			DocumentManager documentManager = new DocumentManager();
			try {
				documentManager.activate();
				for (IDVTFile dvtFile : affectedFiles) {
					if (monitor.isCanceled()) {
						return;
					}
	
					IFile file = dvtFile.getFile();
					IDocument document = documentManager.getDocument(dvtFile.getParserPath(), rfProject.getProject());
					FileCompileInfo compileInfo = new FileCompileInfo(file);
					VlogModelManager model = VlogModelManager.getInstance();
					model.compileFile(monitor, compileInfo, document, true);
					DVTLogger.INSTANCE.logDebug("Reparsed file '" + dvtFile.getParserPath() + "' due to macros changes '" + macroChanges);
				}
			}
			finally {
				documentManager.deactivate();
			}
			// Keeps per bucket only the pairs recorded during this pass; buckets that end up empty
			// are dropped, which is what ends the loop when nothing new appears.
			Map<MacroChangeType, Set<MacroInvocationPair>> remainingChanges = new LinkedHashMap<MacroChangeType, Set<MacroInvocationPair>>();
			for (Entry<MacroChangeType, Set<MacroInvocationPair>> entry : macroChanges.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				Set<MacroInvocationPair> left = new LinkedHashSet<MacroInvocationPair>(entry.getValue());
				Set<MacroInvocationPair> handled = handledChanges.get(entry.getKey());
				if (handled != null) {
					left.removeAll(handled);
				}
				if (!left.isEmpty()) {
					remainingChanges.put(entry.getKey(), left);
				}
			}
			macroChanges = remainingChanges;
		}
	}

	/** Scans each compiled file of the project and collects the modules of those with hits of the changed macro invocations. */
	private Set<IDVTFile> findFilesWithMacroHits(RfProject project, Set<ParserPath> changedFiles) {
		Set<IDVTFile> l = new LinkedHashSet<IDVTFile>();

		if (macroChanges.isEmpty() || (changedFiles == null) || changedFiles.isEmpty()) {
			return l;
		}

		VlogModelManager dvtModel = VlogModelManager.getInstance();
		IVlogModel model = dvtModel.getModel();
		if (model == null) {
			return l;
		}

		Set<ParserPath> reparsedFiles = new HashSet<ParserPath>();
		Set<ParserPath> files = project.getCompiledFilesSet();
		List<String> macroNames = new ArrayList<String>();
		Set<MacroInvocationPair> macrosToSearch = new LinkedHashSet<MacroInvocationPair>();
		// Names are gathered only for the text hit test; the final match below compares invocation
		// numbers alone, against pairs of every bucket.
		for (Entry<MacroChangeType, Set<MacroInvocationPair>> entry : macroChanges.entrySet()) {
			Set<MacroInvocationPair> values = entry.getValue();
			if ((values == null) || values.isEmpty()) {
				continue;
			}
			for (MacroInvocationPair macroInvocationPair : values) {
				macroNames.add(macroInvocationPair.macroName);
			}
			macrosToSearch.addAll(values);
		}
		if (macroNames.isEmpty()) {
			return l;
		}

		for (ParserPath absFile : files) {
			// skip files that are already changed
			if (changedFiles.contains(absFile)) {
				continue;
			}
			if (reparsedFiles.contains(absFile)) {
				continue;
			}
			// only project source files are allowed
			if ((! (project.getFile(absFile) instanceof RfFileDef))  &&  (! (project.getMixedLangProjectParent().getFile(project, absFile) instanceof RfFileDef))) {
				continue;
			}
			if (! RfMixedLangManager.getInstance().hasHits(absFile, project.getProject(), macroNames.toArray(new String[macroNames.size()]), null, false)) {
				continue;
			}
			IVlogModule ms = model.getOrCreateVlogModule(DVTFileUtils.getInstance().resolveRelativeFile(project.getProject(), absFile.path));
			if (ms == null) {
				continue;
			}
			 
	        List<? extends IDVTFileInstance>  invocations = RfMixedLangManager.getInstance().getFileInstances(project.getProject(), absFile);
	        if (invocations == null || invocations.isEmpty()) {
	        	continue;
	        }
	        
			// Matching ignores the macro name: any instance with a recorded invocation number
			// selects the file, and repeated matches only re-add to the ordered set.
			for (IDVTFileInstance invocation : invocations) {
				for (MacroInvocationPair mi : macrosToSearch) {
					if (invocation.getInvocNumber() == mi.invocationNumber) {
						reparsedFiles.add(absFile);
						l.add(ms);
					}
				}
			}
		}

		return l;
	}

	/**
	 * True only when both snapshots hold generate blocks; pruning does not empty these maps, so
	 * the result stays true until reset.
	 */
	private boolean hasGenerateBlocks() {
		if (generateBlocksBefore != null && !generateBlocksBefore.isEmpty()
				&& generateBlocksAfter != null && !generateBlocksAfter.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Pairs each added element with at most one removed element of equal key and drops both,
	 * treating them as the same element reparsed; for example added {C1} and removed {C0}, both
	 * keyed "#C", become empty.
	 */
	private void removeMatchingNames(Set<RfNamedElement> addedElements, Set<RfNamedElement> removedElements) {
		// The long cast keeps the product from overflowing; 100 by 100 is still paired, while 101
		// by 100 (10100) skips pairing entirely.
		if ((long) removedElements.size() * (long) addedElements.size() > 10000L) {
			// In really extreme cases, the loop might take too long. Just don't do the removeAll, and this will
			// cause some useless UI refreshes
			return;
		}

		for (Iterator<RfNamedElement> addedIter = addedElements.iterator(); addedIter.hasNext();) {
			RfNamedElement addedM = addedIter.next();
			String addedKey = buildElementKey(addedM);
			// Keys of removed elements are rebuilt on every outer iteration, so the cost grows
			// with the product of the two sizes.
			for (Iterator<RfNamedElement> removedIter = removedElements.iterator(); removedIter.hasNext();) {
				RfNamedElement removedM = removedIter.next();
				String removedKey = buildElementKey(removedM);
				if (addedKey.equals(removedKey)) {
					addedIter.remove();
					removedIter.remove();
					break;
				}
			}
		}
	}

	/**
	 * Concatenates "#"-prefixed segments from the element outward, stopping after the first named
	 * element whose exact class is a scope class. For a field x in class C the key is "#x#C".
	 * Anonymous, struct, union and enum elements contribute their kind and Java class name instead
	 * of their name and never stop the climb, so two such elements of one class in the same chain
	 * get equal keys.
	 */
	private final String buildElementKey(RfNamedElement element) {
		StringBuilder sb = new StringBuilder();
		do {
			boolean isStruct = element instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement) element).isStruct();
			boolean isUnion = element instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement) element).isUnion();
			boolean isEnum = element instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement) element).isEnum();
			sb.append('#');
			if (element.isAnonymous() || isStruct || isUnion || isEnum) {
				// anonymous and composite type elements are keyed by their kind and class name
				if (element.isAnonymous()) {
					sb.append("anonymous//");
				} else if (isStruct) {
					sb.append("struct//");
				} else if (isUnion) {
					sb.append("union//");
				} else {
					sb.append("enum//");
				}
				sb.append(element.getClass().getName());
			} else {
				sb.append(element.getName());
				if (scopeElementClasses.contains(element.getClass())) {
					return sb.toString();
				}
			}
		} while ((element = element.getEnclosingScope()) != null);
		return sb.toString();
	}

	/** Remove generate block elements from both lists if generate blocks had not been changed. */
	private void pruneUnchangedGenerateBlocks() {
		// Compare added/removed generate blocks. Ideally should compare using similar criteria to {@link #removeMatchingNames},
		// but for now be rough and simple, just compare the structures
		if (generateBlocksBefore.size() != generateBlocksAfter.size()) {
			return;
		}
		if (!generateBlocksBefore.keySet().equals(generateBlocksAfter.keySet())) {
			return;
		}
		
		elementsBeforeIncremental.removeAll(generateBlocksBefore.values());
		elementsAfterIncremental.removeAll(generateBlocksAfter.values());
	}
	
	/**
	 * Flattens the whole member tree under parent into target by simple name, depth first.
	 */
	private void putLocalMembers(Map<String, RfNamedElement> target, RfNamedElement parent) {
		Iterator<?> cif = parent.getLocalMembersIterator(true);
		if (cif == null) {
			return;
		}
		while (cif.hasNext()) {
			RfNamedElement child = (RfNamedElement) cif.next();
			target.put(child.getName(), child);
			putLocalMembers(target, child);
		}
	}
	
	/** If the affected element is located in a hierarchy element, then use the 'heavy' Hierarchy view. */
	private void updateLazyViewFlag(Set<RfNamedElement> elements) {
		if (hasGenerateBlocks() || TestHelper.isTestMode()) {
			viewClassNames.addAll(ViewsUtils.allViewClassNames);
		} else {
			viewClassNames.addAll(ViewsUtils.treeViewClassNames);
		}
			
		// Once the hierarchy view is present no scan is needed, which also makes later calls
		// cheap.
		if (viewClassNames.contains("ro.evvono.dvt.ui.views.LazyDesignHierarchyView")) {
			return;
		}
		
		for (RfNamedElement element : elements) {
			if (element instanceof IRfDesignElement || element instanceof RfInstance ||
					element instanceof RfConfiguration || element instanceof RfGenerateBlock && ((RfGenerateBlock) element).hasInstances()) {
				viewClassNames.add("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
				
				return;
			}
		}
	}

	/**
	 * For each element, finds its root scope, looks up the references to that scope's name in the
	 * relevant libraries, and adds to delta those references that actually mention the element's
	 * name, with extra cases for configurations, pure functions and argument-like fields. Errors
	 * are logged and end the collection.
	 */
	private void collectReferences(Collection<? extends RfNamedElement> elements, Set<IRfNamedElement> delta,
			boolean followImplicitRef) {
		try {
			if (elements.isEmpty()) {
				return;
			}
			
			Set<RfNamedElement> added = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>());
			for (RfNamedElement element : elements) {
				if (element == null) {
					continue;
				}
				// optimize when editing functions and methods
				if (element instanceof RfField && element.getEnclosingScope(RfFunction.class) != null && !((RfField) element).isArgument()
						&& !element.isStorageStatic()) {
					continue;
				}
				// don't collect references for implicit internal signal changes
				if (element instanceof RfField && element.isImplicitSignal()) {
					continue;
				}
				// Guards against processing the same element twice, including through the package
				// recursion, which uses its own guard set.
				if (added.contains(element)) {
					continue;
				}
				added.add(element);

				RfNamedElement rootScope = element.getEnclosingScope(scopeElementClasses);
				// take alias into account
				if (rootScope instanceof RfTypeAlias && !(rootScope instanceof RfForwardTypedef)
						&& rootScope.getEnclosingScope() != null) {
					rootScope = rootScope.getEnclosingScope().getEnclosingScope(scopeElementClasses);
				}
				// Elements without a root scope or outside any library have no reference table to
				// consult.
				if (rootScope == null || rootScope.getEnclosingLibrary() == null) {
					continue;
				}
				if (element instanceof RfPackage) {
					// collect all references in the package
					Collection<RfNamedElement> packageMembers = element.getMembers(true, false);
					if ((packageMembers != null) && !packageMembers.isEmpty()) {
						collectReferences(packageMembers, delta, followImplicitRef);
					}
				}
				RfNamedElement targetElement = rootScope;
				String elementName = null;
				// structs are looked up by their alias name, if any
				elementName = targetElement instanceof RfStruct ? ((RfStruct) targetElement).getAliasName() : null;
				if (elementName == null) {
					elementName = targetElement.getName();
				}
				List<RfLibrary> libraries = getLibrariesFor(rootScope);
				for (RfLibrary l : libraries) {
					if (l == null) {
						continue;
					}
					Collection<IRfNamedElement> references = l.getReferences(elementName);
					if (references == null) {
						continue;
					}

					for (IRfNamedElement ref : references) {
						if (ref == null || delta.contains(ref)) {
							continue;
						}
						String name = element.getName();
						boolean insideScopeElement = (element.getEnclosingScope() instanceof RfPackage)
								|| ((element.getEnclosingScope() instanceof RfStruct)
										&& (element.getEnclosingScope().getEnclosingScope() instanceof RfPackage));
						// Fields declared directly in a package, or in a struct inside a package,
						// are added only on a direct name reference; the fallback cases below do
						// not apply to them.
						boolean isExternalElement = (element instanceof IRfFieldElement) && insideScopeElement;
						boolean isClassMemberForGlobalSearch = ELUtils.isClassMember(element) && (rootScope instanceof RfClass);

						if (isClassMemberForGlobalSearch) {
							changedClasses.add((RfClass) rootScope);
						}
						if (isExternalElement) {
							if (ref.hasReferenceToIdentifierName(name)) {
								delta.add(ref);
							}
						} else if (ref.hasReferenceToIdentifierName(name)) {
							// A predefined-free class reference with no defs is swapped for the
							// class, or failing that the fragment, of the same name declared in
							// its enclosing scope, when one exists.
							if ((ref instanceof RfClass) && ref.hasNoDefs(false) && !ref.isPredefined()) {
								RfClass cls = (RfClass) ref;
								// a class with no defs found by the global search (e.g. "myPkg::myClass c;"):
								// replace it with the class declared in its scope, if it exists
								RfNamedElement enclosingScope = cls.getEnclosingScope();
								if (enclosingScope != null) {
									IRfNamedElement el = (RfNamedElement) enclosingScope.getLocalMember(RfClass.class, cls.getName(), true);
									if (el == null) {
										el = (RfNamedElement) enclosingScope.getLocalMember(RfFragment.class, cls.getName(), true);
									}
									if (el != null) {
										ref = el;
									}
								}
							}
							delta.add(ref);
							if (ref instanceof RfClass) {
								changedClasses.add((RfClass) ref);
							}
						} else {
							// Without a direct name reference, configurations are always
							// refreshed, every reference of a pure function is refreshed, and
							// argument-like fields refresh references that mention their enclosing
							// scope's name.
							if ((ref instanceof RfConfiguration) || isPureFunction(element)) {
								delta.add(ref);
							} else if (element instanceof RfField && isArgumentLike((RfField) element)
									&& ref.hasReferenceToIdentifierName(element.getEnclosingScope().getName())) {
								delta.add(ref);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private List<RfLibrary> getLibrariesFor(RfNamedElement element) {
		List<RfLibrary> libList = new ArrayList<RfLibrary>();
		RfLibrary l = element.getEnclosingLibrary();
		if (l == null) {
			return libList;
		}

		if (l.isNonTopFilesLibrary()) {
			Collection<?> libraries = element.getRfProject().getLibraries();
			if (libraries != null) {
				libList.addAll((Collection<? extends RfLibrary>) libraries);
			}
		} else {
			libList.add(l);
		}
		return libList;
	}

	/**
	 * Counts as argument-like: parameters and type parameters of a design element that is not a
	 * library element, any argument, and any port.
	 */
	public static boolean isArgumentLike(RfField field) {
		if ((field.isTypeParameter() || field.isParameter()) 
				&& field.getEnclosingScope() instanceof IRfDesignElement
				&& !(field.getEnclosingScope() instanceof IRfLibraryElement)) {
			return true;
		}
		if (field.isArgument()) {
			return true;
		}
		if (field instanceof RfPort) {
			return true;
		}
		return false;
	}

	private boolean isPureFunction(RfNamedElement element) {
		if ((element instanceof RfFunction) && ((RfFunction) element).isPure()) {
			return true;
		}
		return false;
	}

	/**
	 * Every call in this class passes includeInstances as false, so the instance branch below does
	 * not run here and each element goes through the after-snapshot path.
	 */
	@SuppressWarnings("unchecked")
	private void collectNamedElements(ParserPath currentFileParserPath, DVTLinkedHashMap<RfDefElement,RfDefElement> defs, Set<RfNamedElement> collectedFirstLevels,
			boolean collectFirstLevels, boolean includeInstances, ParserPath parserPathToAddToDeletable) {
		try {
			if ((defs == null) || defs.isEmpty()) {
				return;
			}
			for (RfDefElement de : defs.values()) {
				List<RfNamedElement> namedElements = de.getNamedElements();
				if ((namedElements == null) || namedElements.isEmpty()) {
					// An element-less def is skipped; the scan goes on with its siblings.
					continue;
				}
				for (RfNamedElement namedElement : namedElements) {
					if (namedElement == null) {
						continue;
					}

					// In a def with several elements, an element is skipped when its scope is
					// declared in a file other than parserPathToAddToDeletable.
					if (includeInstances && (namedElements.size() > 1) && (parserPathToAddToDeletable != null)) {
						RfNamedElement enclosingScope = namedElement.getEnclosingScope();
						if (enclosingScope == null) {
							continue;
						}
						RfDefElement declaration = enclosingScope.getDeclaration();
						if ((declaration != null) && !parserPathToAddToDeletable.equals(declaration.getParserPath())) {
							continue;
						}
					}

					if (!includeInstances) {
						// Same filter as addDefinition, so both snapshots contain comparable
						// elements.
						if (!namedElement.isAnonymous() && !(namedElement instanceof RfFunctionCall)) {
							elementsAfterIncremental.add(namedElement);
						}
						
						if (namedElement instanceof RfGenerateBlock) {
							generateBlocksAfter.put(namedElement.getName(), namedElement);
							putLocalMembers(generateBlocksAfter, namedElement);
						}
					}
					// register the other files that declare this element
					for (Object declaration : namedElement.getDeclarations()) {
						RfDefElement decl = (RfDefElement) declaration;
						if (decl == null) {
							continue;
						}
						ParserPath path = decl.getParserPath();
						if ((path != null) && !path.equals(currentFileParserPath)) {
							addParserPath(path, false);
						}
					}
					if (collectFirstLevels) {
						if (firstLevelElements == null) {
							firstLevelElements = new LinkedHashMap<ParserPath, Collection<RfNamedElement>>();
						}
						
						RfNamedElement enclosingScopeElement = namedElement.getEnclosingScope();
						// An element is skipped as first level when it has no scope, when its
						// scope was already taken, or when it is an out-of-class function or
						// constraint definition whose class's scope was already taken.
						if ( /* no scope */ (enclosingScopeElement == null) ||
							 /* the scope is already there: */ collectedFirstLevels.contains(enclosingScopeElement) || 
							 /* out of class definitions whose class scope is already there */
							(
								 ((de instanceof RfFunctionDef) && ((RfFunctionDef) de).isOutOfClassDefinition()
								 || ((de instanceof RfConstraintDef) && ((RfConstraintDef) de).isOutOfClassDefinition()))
								 && (enclosingScopeElement != null)
								 && collectedFirstLevels.contains(enclosingScopeElement.getEnclosingScope())
							 )
						 ) {
							continue;
						}
						
						firstLevelElements.computeIfAbsent(currentFileParserPath, k -> new ArrayList<>()).
							add(namedElement);
						collectedFirstLevels.add(namedElement);
					}
				}
				// Children are scanned for the snapshots only; first levels are never collected
				// below the top call. The identity check stops a def from recursing into its own
				// map.
				if (de.fChildrenDefs != null && !de.fChildrenDefs.isEmpty() && de.fChildrenDefs != defs) {
					collectNamedElements(currentFileParserPath, de.fChildrenDefs, collectedFirstLevels,
							/* only first level elements for current file */ false, includeInstances, parserPathToAddToDeletable);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/** Saves a backup copy of the def element and records its named elements before they are removed. */
	public void addDefinition(RfDefElement definition) {
		// Must be called before the definition's elements are removed from the model; defs with no
		// named elements are ignored and not kept for restoring.
		try {
			if (definition == null) {
				return;
			}
			List<RfNamedElement> namedElements = definition.getNamedElements();
			if ((namedElements == null) || namedElements.isEmpty()) {
				return;
			}
			addedDefinitions.add(definition);
			for (RfNamedElement namedElement : namedElements) {
				if (namedElement == null) {
					continue;
				}
				if (!namedElement.isAnonymous() && !(namedElement instanceof RfFunctionCall)) {
					elementsBeforeIncremental.add(namedElement);
				}
				
				if (namedElement instanceof RfGenerateBlock) {
					generateBlocksBefore.put(namedElement.getName(), namedElement);
					putLocalMembers(generateBlocksBefore, namedElement);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Null paths are ignored; the same path added with both flags is stored twice.
	 */
	public void addParserPath(ParserPath parserPath, boolean dirtyFlag) {
		if (parserPath == null) {
			return;
		}
		parserPaths.add(new ParserPathWrapper(parserPath, dirtyFlag));
	}

	/** Sums the delta element count for each parser path. */
	public int countDeltaElements() {
		if (deltaByPath == null) {
			return 0;
		}
		int r = 0;
		for (Set<IRfNamedElement> s : deltaByPath.values()) {
			r += s.size();
		}
		return r;
	}
	
	/** Registers a class whose parent class has changed. */
	public void addChangedParentClass(RfClass rc) {
		if ((classesWithChangedParent == null) || (rc == null)) {
			return;
		}
		classesWithChangedParent.add(rc);
	}

	/** Analyze whether any element in the first level is a configuration. */
	public boolean hasConfigurationDelta() {
		if ((firstLevelElements == null) || firstLevelElements.isEmpty()) {
			return false;
		}
		for (Collection<RfNamedElement> fle : firstLevelElements.values()) {
			if ((fle == null) || fle.isEmpty()) {
				continue;
			}
			for (RfNamedElement element : fle) {
				if (element instanceof RfConfiguration) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Collects the instances in the delta computed by the incremental compiler.
	 */
	public void collectInstances(List<IRfInstanceElement> instances) {
		if (instances == null) {
			return;
		}
		
		Set<IRfInstanceElement> result = Collections.newSetFromMap(new IdentityHashMap<IRfInstanceElement, Boolean>());
		
		if (deltaByPath != null) {
			for (Set<IRfNamedElement> set : deltaByPath.values()) {
				if ((set == null) || set.isEmpty()) {
					continue;
				}
				for (IRfNamedElement e : set) {
					
					if (e instanceof IRfInstanceElement) {
						result.add((IRfInstanceElement) e);
					}
				}
			}
		}
		
		if (bindInstances != null) {
			for (RfInstance bind : bindInstances) {
				result.add(bind);
			}
		}
		
		if (!result.isEmpty()) {
			instances.addAll(result);
		}
	}
	

	/**
	 * Collects the packages in the delta computed by the incremental compiler.
	 */
	public void collectPackages(List<IRfPackageElement> packageAddList) {
		if (packageAddList == null) {
			return;
		}
		
		Set<IRfPackageElement> result = Collections.newSetFromMap(new IdentityHashMap<IRfPackageElement, Boolean>());
		
		boolean addElementsToo = false;
		
		if ((addedImportInfos != null && !addedImportInfos.isEmpty())) {
			for (ImportInfo pkg : addedImportInfos) {
				if (pkg.getPackage() != null) {
					result.add(pkg.getPackage());
				}
			}
		}
		if ((firstLevelElements != null) && !firstLevelElements.isEmpty()) {
			for (Map.Entry<ParserPath, Collection<RfNamedElement>> mapEntry : firstLevelElements.entrySet()) {
				Collection<RfNamedElement> value2 = mapEntry.getValue();
				if ((value2 == null) || value2.isEmpty()) {
					continue;
				}
				for (RfNamedElement el : value2) {
					if (el instanceof IRfPackageElement) {
						result.add((IRfPackageElement) el);
					} else if (el instanceof RfStruct && ((RfStruct) el).isEnum() || ELUtils.isClassMember(el)) {
						addElementsToo = true;
					}
				}
			}
		}
		
		if ((addElementsToo) && (currentFileScopes != null && !currentFileScopes.isEmpty())) {
			// also add the packages of the current file
			for (RfNamedElement el : currentFileScopes) {
				if (el instanceof IRfPackageElement) {
					result.add((IRfPackageElement) el);
				}
			}
		}
		
		if (deltaByPath != null) {
			for (Set<IRfNamedElement> set : deltaByPath.values()) {
				if ((set == null) || set.isEmpty() ) {
					continue;
				}
				for (IRfNamedElement e : set) {
					
					if (e instanceof IRfPackageElement) {
						result.add((IRfPackageElement) e);
					}
				}
			}
		}
		
		if (!result.isEmpty()) {
			packageAddList.addAll(result);
		}
	}
	
	/**
	 * Collects the first level elements that are neither design elements nor packages.
	 */
	public void collectNonDesignElements(Set<IRfNamedElement> modules) {
		if (modules == null) {
			return;
		}
		Set<IRfNamedElement> result = Collections.newSetFromMap(new IdentityHashMap<>());
		
		if (firstLevelElements == null || firstLevelElements.isEmpty()) {
			return;
		}
		
		for (Map.Entry<ParserPath, Collection<RfNamedElement>> mapEntry : firstLevelElements.entrySet()) {
			Collection<RfNamedElement> value = mapEntry.getValue();
			if ((value == null) || value.isEmpty()) {
				continue;
			}
			for (RfNamedElement m : value) {
				
				if (m instanceof IRfDesignElement || m instanceof IRfPackageElement) {
					continue;
				}
				
				result.add(m);
			}
		}		
		
		if (!result.isEmpty()) {
			modules.addAll(result);
		}
	}

	/**
	 * Collects the design elements in the delta computed by the incremental compiler.
	 */
	public void collectDesignElements(List<IRfDesignElement> modules) {
		if (modules == null) {
			return;
		}

		Set<IRfDesignElement> result = Collections.newSetFromMap(new IdentityHashMap<IRfDesignElement, Boolean>());
				
		if (firstLevelElements != null) {
			for (Map.Entry<ParserPath, Collection<RfNamedElement>> mapEntry : firstLevelElements.entrySet()) {
				Collection<RfNamedElement> value = mapEntry.getValue();
				if (value == null) {
					continue;
				}
				for (RfNamedElement el : value) {
					if (el instanceof IRfDesignElement) {
						result.add((IRfDesignElement) el);
					} else if (el instanceof IRfInstanceElement) {
						// get the first design element up in the hierarchy
						RfNamedElement enclosingScope = el.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN);
						if (enclosingScope instanceof IRfDesignElement) {
							result.add((IRfDesignElement) enclosingScope);
						}
					}
				}
			}
		}
		
		if (deltaByPath != null) {
			for (Set<IRfNamedElement> set : deltaByPath.values()) {
				if ((set == null) || set.isEmpty() ) {
					continue;
				}
				for (IRfNamedElement e : set) {
					if (e instanceof IRfDesignElement) {
						result.add((IRfDesignElement) e);
					}
				}
			}
		}
		
		if (!result.isEmpty()) {
			modules.addAll(result);
		}
	}
	
	/**
	 * @return true if any instance element was removed.
	 */
	public boolean hasInstanceChanges() {
		Set<RfNamedElement> removedElements = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
				OptimizedUtils.initialCapacity(elementsBeforeIncremental.size())));
		removedElements.addAll(elementsBeforeIncremental);
		removedElements.removeAll(elementsAfterIncremental); /* TODO Optimize removeAll */
		for (RfNamedElement m : removedElements ) {
			if (m instanceof IRfInstanceElement) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks in order: generate blocks in both snapshots, a first-level configuration, a changed
	 * instance, any earlier instance to bind, and finally any added or removed instance, design or
	 * configuration element.
	 */
	public boolean needsRebuild() {
		if (hasGenerateBlocks()) {
				return true;
		}
		
		if (hasConfigurationDelta()) {
			return true;
		}
		
		for (RfNamedElement element : changedElements) {
			if (element instanceof RfInstance) {
				return true;
			}
		}
		
		// As in computeDeltaElements, a configuration present before stays counted as added, so
		// any surviving configuration triggers a rebuild.
		Set<RfNamedElement> addedElements = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
				OptimizedUtils.initialCapacity(elementsAfterIncremental.size())));
		addedElements.addAll(elementsAfterIncremental);
		for (RfNamedElement m : elementsBeforeIncremental ) {
			// any previous instance to bind requires a rebuild
			if (m instanceof IRfInstanceElement && ((IRfInstanceElement) m).isInstanceToBind()) {
				return true;
			}	
			if ( ! (m instanceof RfConfiguration)) {
				addedElements.remove(m);
			}
		}
		
		Set<RfNamedElement> removedElements = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
				OptimizedUtils.initialCapacity(elementsBeforeIncremental.size())));
		removedElements.addAll(elementsBeforeIncremental);
		removedElements.removeAll(elementsAfterIncremental); /* TODO Optimize removeAll */

		for (RfNamedElement m : addedElements) {
			if( m instanceof IRfInstanceElement 
					|| m instanceof IRfDesignElement 
					|| m instanceof IRfConfiguration) {
				return true;
			}
		}
		for (RfNamedElement m : removedElements) {
			if( m instanceof IRfInstanceElement 
					|| m instanceof IRfDesignElement 
					|| m instanceof IRfConfiguration) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Each add and remove creates the bucket if missing, so a remove on an empty container still
	 * leaves an empty bucket behind.
	 */
	public void addChangedMacro(String macroName, int invocNumber) {
		Set<MacroInvocationPair> set = this.macroChanges.computeIfAbsent(MacroChangeType.CHANGED, k -> new LinkedHashSet<>());
		set.add(new MacroInvocationPair(macroName, invocNumber));
	}
	
	public void removeChangedMacro(String macroName, int invocNumber) {
		Set<MacroInvocationPair> set = this.macroChanges.computeIfAbsent(MacroChangeType.CHANGED, k -> new LinkedHashSet<>());
		set.remove(new MacroInvocationPair(macroName, invocNumber));
	}
	
	public void addAddedMacro(String macroName, int invocNumber) {
		Set<MacroInvocationPair> set = this.macroChanges.computeIfAbsent(MacroChangeType.ADDED, k -> new LinkedHashSet<>());
		set.add(new MacroInvocationPair(macroName, invocNumber));
	}
	
	public void addRemovedMacro(String macroName, int invocNumber) {
		Set<MacroInvocationPair> set = this.macroChanges.computeIfAbsent(MacroChangeType.REMOVED, k -> new LinkedHashSet<>());
		set.add(new MacroInvocationPair(macroName, invocNumber));
	}
	
	public void removeRemovedMacro(String macroName, int invocNumber) {
		Set<MacroInvocationPair> set = this.macroChanges.computeIfAbsent(MacroChangeType.REMOVED, k -> new LinkedHashSet<>());
		set.remove(new MacroInvocationPair(macroName, invocNumber));
	}

	@NotNull
	public Set<ParserPath> getParserPaths() {
		Set<ParserPath> paths = new HashSet<>();
		for (ParserPathWrapper wrapper : parserPaths) {
			paths.add(wrapper.getPath());
		}
		return paths;
	}
	
	@Override
	public Set<DeltaFileWrapper> getDeltaFilesParserPath(boolean includeCurrentFileScopes) {
		Set<DeltaFileWrapper> r = getParserPaths().stream()
				.map(p -> new DeltaFileWrapper(p, DeltaFileKind.CHANGED)).collect(Collectors.toSet());
		
		Set<IRfNamedElement> inputElements = new HashSet<IRfNamedElement>();
		
		if ((deltaByPath != null) && !deltaByPath.isEmpty()) {
			for (Set<IRfNamedElement> set : deltaByPath.values()) {
				if ((set != null) && !set.isEmpty() ) {
					inputElements.addAll(set);
				}
			}
		}
		
		if (includeCurrentFileScopes && currentFileScopes != null) {
			inputElements.addAll(currentFileScopes);
		}
		
		for (IRfNamedElement el : inputElements) {
			if (el == null || el.hasNoDefs(false)) {
				continue;
			}

			// the files declaring the delta elements are part of the delta too
			IRfDefElement def = el.getDeclaration();
			if (def == null) {
				continue;
			}
			
			ParserPath path = def.getParserPath();
			if (path == null) {
				continue;
			}
			r.add(new DeltaFileWrapper(path, DeltaFileKind.DELTA));	
		}
		
		return r;
	}

	/**
	 * Clears the current file's children and re-attaches every saved definition with a named
	 * element, re-registering it as a declaration. changedTypeNames is cleared even when no file
	 * definition is found. The saved list is kept afterwards; clearDefinitions empties it.
	 */
	public void restoreDefinitions(RfProject rfProject, ParserPath currentFileParserPath) {
		changedTypeNames.clear();
		
		RfFileDef fileDef = findFileDef(currentFileParserPath, rfProject);
		if (fileDef == null) {
			return;
		}
		
		try {
			fileDef.cleanChildren(null, currentFileParserPath);
		} catch (Exception e2) {			
			DVTLogger.INSTANCE.logError(e2);
		}

		// Runs even if cleaning failed, since each step logs its own exception.
		try {
			for (RfDefElement def : addedDefinitions) {
				RfNamedElement namedElement = def.getNamedElement();
				if (namedElement == null) {
					continue;
				}
				fileDef.addChildDef(def);
				namedElement.addDeclaration(def);
			}
		} catch (Exception e2) {			
			DVTLogger.INSTANCE.logError(e2);
		}
		DVTLogger.INSTANCE.logDebug("DEBUG VLOG: Restored defs on incremental canceled/interrupted build!");
	}

	/** Clear the backup copy of definitions. */
	public void clearDefinitions() {
		addedDefinitions.clear();
	}

	public Set<ImportInfo> getAddedImportInfos() {
		return addedImportInfos;
	}

	/**
	 * Counts pairs across all buckets; empty buckets add zero, although they still make
	 * macroChanges non-empty for the reparse loop.
	 */
	public int countMacroChanges() {
		int count = 0;
		for (Entry<MacroChangeType, Set<MacroInvocationPair>> entry : macroChanges.entrySet()) {
			Set<MacroInvocationPair> set = entry.getValue();
			if (set == null || set.isEmpty()) {
				continue;
			}
			count += set.size();
		}
		
		return count;
	}
}
