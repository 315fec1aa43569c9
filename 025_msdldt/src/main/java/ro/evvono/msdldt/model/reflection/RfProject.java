package ro.evvono.msdldt.model.reflection;

import antlr.collections.AST;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigUtils;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IDVTRfManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfGUIUtils;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUtils;
import ro.evvono.dvt.ui.custompragma.TranslatePragma;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtilsCommon;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MemUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.IMSDLModule;
import ro.evvono.msdldt.model.MSDLFileInfo;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.reflection.semantic.RfSemanticError;
import ro.evvono.msdldt.model.reflection.semantic.SemanticErrorsManager;
import ro.evvono.msdldt.model.reflection.util.NullProtectedList;
import ro.evvono.msdldt.model.reflection.views.MSDLQuickViewersUtil;
import ro.evvono.msdldt.parser.EAST;
import ro.evvono.msdldt.parser.MSDLFileInstance;
import ro.evvono.msdldt.parser.MSDLFileInstancesMap;
import ro.evvono.msdldt.parser.MSDLParser;
import ro.evvono.msdldt.parser.RfWalker;
import ro.evvono.msdldt.parser.SemanticWalker;
import ro.evvono.msdldt.parser.TypesWalker;
import ro.evvono.msdldt.r2lparser.R2LUtils;
import ro.evvono.msdldt.ui.namechecker.NameCheckerWarningsManager;
import ro.evvono.msdldt.ui.syntaxerrors.SyntaxErrorsManager;
import ro.evvono.msdldt.utils.Utils;

/**
 * Root named element of the MSDL model; at project level its only members are libraries, which
 * getLocalMember and getVisibleMemberInScope look up by name. Only the project content and the
 * debug maps at the bottom are non-transient, so init has to rebuild every transient field before
 * the object is used again.
 */
@SuppressWarnings("deprecation")
public class RfProject extends RfNamedElement implements IRfSingleLangProject {

	/**
	 * Prefix and suffix that getAnonymousScenarioName wraps around dotted invocation names, so an
	 * invocation ".a" becomes the field "label(a)".
	 */
	public static final String LABEL_PREFIX = "label(";
	public static final String LABEL_SUFFIX = ")";
	
    /**
     * Library that startModule uses for files built as non-top; internalRemoveNonTopFile only acts
     * on files whose library has this name.
     */
    private static final String TEMP_LIBRARY_NAME = "non-top-files";
    
	/**
	 * Inserted between project name and extension by getExtensionsPath, e.g. project "p" and ext
	 * ".x" give "p__extensions__.x" under the temp dir.
	 */
	public static final String EXTENSIONS_PREFIX = "__extensions__";

	/**
	 * Prefix of the debug timing lines written while building and walking files.
	 */
	public static final String DEBUG_PREFIX = "DEBUG MSDL: ";

	/**
	 * Identifies one built file by parser path plus its position in the build order. Equality and
	 * hashCode use only the path, so a HashSet or map key holds one reference per path whatever
	 * the index, while compareTo uses only the index, so sorting puts files in build order.
	 */
	public static class FileReference implements Comparable<FileReference>, Serializable {
		private static final long serialVersionUID = 1914L;
		public ParserPath parserPath;
		public int fileIndex;

		public FileReference(ParserPath parserPath, int fileIndex) {
			this.parserPath = parserPath;
			this.fileIndex = fileIndex;
		}

		/**
		 * Hash from the parser path alone, matching equals; the fileIndex plays no part.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((parserPath == null) ? 0 : parserPath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			FileReference other = (FileReference) obj;
			if (parserPath == null) {
				if (other.parserPath != null) return false;
			} else if (!parserPath.equals(other.parserPath)) return false;
			return true;
		}

		/**
		 * Difference of indexes: comparing index 3 with index 7 gives -4, so the earlier file
		 * sorts first; equal indexes compare as 0 even for different paths.
		 */
		public int compareTo(FileReference o) {
			return this.fileIndex - o.fileIndex;
		}
		
		@Override
		public String toString() {
			return this.parserPath.toString();
		}
	}

	/**
	 * Returned by each startX callback and handed back to the matching endX call; def is the
	 * declaration layer that endX uses to pop scopes.
	 */
	public static class ElementContainer {
		public RfNamedElement element;

		public RfDefElement def;

		public ElementContainer(RfNamedElement element) {
			this.element = element;
		}

		/**
		 * The element is taken from the def's scope owner, so a null def yields a container with
		 * both fields null.
		 */
		public ElementContainer(RfDefElement def) {
			this.element = def == null ? null : def.getScopeOwner();
			this.def = def;
		}
		
		/**
		 * Prefers the def's scope owner and falls back to the given element only when def is null.
		 */
		public ElementContainer(RfDefElement def, RfNamedElement element) {
			this.element = def == null ? element : def.getScopeOwner();
			this.def = def;
		}
	}

	/**
	 * Class filters passed to getLocalMember lookups; each set pairs the user-declared class with
	 * its predefined counterpart.
	 */
	public static final Set<Class<? extends IRfNamedElement>> FIELD_CLASSES =
			new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(RfField.class, RfPredefinedField.class));

	public static final Set<Class<? extends IRfNamedElement>> METHOD_CLASSES =
			new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(RfMethod.class, RfPredefinedMethod.class));

	public static final Set<Class<? extends IRfNamedElement>> STRUCT_CLASSES =
			new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(RfStruct.class, RfPredefinedStruct.class));

	/**
	 * Same kind of filter, also admitting packages; declared here for lookups that accept either a
	 * package or a struct.
	 */
	public static final Set<Class<? extends IRfNamedElement>> PACKAGE_STRUCT_CLASSES =
			new HashSet<Class<? extends IRfNamedElement>>(
					Arrays.asList(RfPackage.class, RfStruct.class, RfPredefinedStruct.class));

	/**
	 * startScenario strips this suffix, or the one below, from names declared inside a scope named
	 * "builtin", e.g. "serial__operator" becomes "serial".
	 */
	public static final String BUILTIN_SCENARIONS_SUFFIX_1 = "__operator";

	public static final String BUILTIN_SCENARIONS_SUFFIX_2 = "__builtin_scenario";

	public static final String BUILTIN_SCENARIONS_SCOPE_NAME = "builtin";

	/**
	 * Names accepted after stripping; "foo__operator" keeps its full name because "foo" is not in
	 * this set.
	 */
	public static final Set<String> BUILTIN_SCENARIONS =
			new HashSet<String>(
					Arrays.asList(
						"serial",
						"parallel",
						"first_of",
						"one_of",
						"mix",
						"if",
						"repeat",
						"match",
						"multi_match",
						"try",
						"end",
						"fail",
						"until",
						"wait",
						"wait_time",
						"call",
						"plan",
						"emit"
					));
	
	/**
	 * Per-file cap used by addSemanticError; in test mode with the max-int flag set there is no
	 * cap, otherwise the value read from the build config in init and clean is used.
	 */
	private int getMaxSemanticIssuesPerFile() {
		return TestHelper.isTestMode() && TestHelper.isUsingMaxIntSemanticIssuesPerFile() ?
				Integer.MAX_VALUE : fMaxNofSemanticProblemsPerFile; 
	}

	/**
	 * Persisted part of the model: file defs by path, libraries and file instances; every other
	 * field is transient and rebuilt by init.
	 */
	private RfProjectContent fRfProjectContent = new RfProjectContent();

	/**
	 * Set of compiled paths; getRfCompiledFiles rebuilds it from the file def map, and isCompiled
	 * falls back on it when that map is empty.
	 */
	private transient RfCompiledFiles fRfCompiledFiles = new RfCompiledFiles();

	/**
	 * File def of the file being walked; startModule and the build loops set it, and the startX
	 * callbacks add their layers to it.
	 */
	private transient RfFileDef fCurrentFileDef;

	/**
	 * Inactive line ranges per file collected by addInactiveCode and applied to open documents by
	 * addInactiveCodeInfos.
	 */
	private transient Map<ParserPath, RfInactiveCodeFileInfo> fInactiveCodeInfos;

	/**
	 * Cached result of castMethod, built on first use.
	 */
	private transient RfMethod fCastMethod;

	/**
	 * Start time in ms set by setLastFullBuildStartTime; updateDuration turns the elapsed time
	 * into whole seconds.
	 */
	private transient long fLastFullBuildStartTime;
	private transient long fLastFullBuildDuration;

	/**
	 * Used-memory reading at full build start; updateMemoryAllocation stores the growth in bytes.
	 */
	private transient long fLastFullBuildStartMemory;
	private transient long fLastFullBuildMemoryAllocation;

	/**
	 * The "main" package; startModule seeds it with predefined types the first time the "work"
	 * library is created, and clean replaces it with an empty one.
	 */
	private transient RfPackage fPackageMain = new RfPackage("main");

	/**
	 * Stack of struct and when layers being walked; its top becomes the parent layer of every new
	 * RfDefElement, or null when empty.
	 */
	private transient Deque<RfDefElement> fEnclosingStructLayer;

	/**
	 * Package name recorded in each new layer; startModule and endPackage reset it to "main".
	 */
	private transient String fEnclosingPackageName;

	/**
	 * Stack of determinants for nested packages, structs and when blocks; when empty,
	 * getCurrentDeterminant returns RfPackage.TOP_DETERMINANT.
	 */
	private transient Deque<Determinant> fCurrentDeterminant;

	/**
	 * True between startWhenStruct and endWhenStruct.
	 */
	private transient boolean fIsExtendLayer;

	/**
	 * Only reset to null in this class; exposed through testGetRootAction.
	 */
	private transient RfStruct fRootAction;

	private transient IProject fProject;

	/**
	 * Paths rebuilt in the current incremental build; postMixedLangIncrementalBuild notifies their
	 * listeners and clears the set.
	 */
	private transient Set<ParserPath> fIncrementalParserPaths;

	/**
	 * True from build(...,true) until postIncrementalBuild; while set, startModule gives a new
	 * file def for an uncompiled path the index -1.
	 */
	private transient boolean fIncrementalBuild;

	/**
	 * Open editors by path, filled by connectFileToDocument and used to refresh editors after
	 * builds.
	 */
	private transient Map<ParserPath, DVTEditor> fParserPathToEditorMap;

	// stack of the named scopes currently being walked
	private transient Deque<RfNamedElement> fScopeStack;

	/**
	 * Name of the active build config, read in init and again at the end of each full build.
	 */
	private transient String fBuildConfig;

	/**
	 * Mixed-language project that owns this single-language project.
	 */
	private transient RfMixedLangProject fMixedLangProjectParent;

	/**
	 * Library that new file defs join and that startModule pushes at the bottom of the scope
	 * stack: "work", the non-top library, or the library of an existing file def.
	 */
	private transient RfLibrary fCurrentLibrary;

	/**
	 * Set by clean and cleanIncremental and cleared when either postMixedLang step ends;
	 * incremental listeners are notified only while it is set.
	 */
	private transient boolean fBuildPending;

	/**
	 * Supplies the GUI cancel flag checked by isBuildCanceled and the timer reset before semantic
	 * passes.
	 */
	private transient RfGUIUtils fGUIUtils;

	/**
	 * Progress monitor of the running build; null outside builds, and then only the GUI flag can
	 * cancel.
	 */
	private transient IProgressMonitor fBuildProgressMonitor;

	/**
	 * Number of checkBuildCanceled calls since the monitor was last set; cancellation is really
	 * queried once per 5000 calls.
	 */
	private transient int fNofBuildCanceledQueries;

	/**
	 * Cancel state cached between those queries.
	 */
	private transient boolean fCachedBuildCanceled;

	private transient RfProjectState fProjectState = RfProjectState.NEW;

	/**
	 * Guards fSemanticErrors while addSemanticError reads and fills it.
	 */
	private transient Object fSemanticErrorsLock = new Object();

	/**
	 * Semantic errors keyed by resource path string from parser2resource, each value keeping
	 * insertion order.
	 */
	private transient Map<String, Collection<RfSemanticError>> fSemanticErrors;

	/**
	 * References added in order by each full-build call of build; restore replays them in that
	 * order.
	 */
	private transient List<FileReference> fFullBuildFileReferences;

	/**
	 * Snapshot being replayed by restore; reset to null once restore completes.
	 */
	private transient List<FileReference> fRestoreFileReferences;

	/**
	 * Guards the swap between the full-build list and the restore snapshot.
	 */
	private transient Object fRestoreModulesLock = new Object();

	// keeps the most recent file info built for each ParserPath
	private transient Map<FileReference, MSDLFileInfo> fFileReferenceToMSDLFileInfoMap;

	/**
	 * AST set from outside through setStaticConstOverride and handed back by
	 * getStaticConstOverrideAST; cleared by init.
	 */
	private transient EAST fStaticConstOverrideAST;

	private transient ChangedFilesManager fChangedFilesManager;

	/**
	 * Per-file cap on semantic problems, read from the build config in init and clean.
	 */
	private transient int fMaxNofSemanticProblemsPerFile;

	/**
	 * Created on first request and kept for the life of the object.
	 */
	public ChangedFilesManager getChangedFilesManager() {
		if (fChangedFilesManager == null) {
			fChangedFilesManager = new ChangedFilesManager();
		}
		return fChangedFilesManager;
	}

	/**
	 * A null path is not predefined; otherwise the test is made on its path string.
	 */
	public static boolean isPredefined(ParserPath path) {
		if (path == null) {
			return false;
		}
		return isPredefined(path.path);
	}

	/**
	 * True when the marker "__msdl__" occurs anywhere in the name, e.g. "lib/__msdl__/types" is
	 * predefined, "lib/types" is not.
	 */
	public static boolean isPredefined(String name) {
		if (name == null) {
			return false;
		}
		if (name.indexOf("__msdl__") != -1) {
			return true;
		}

		return false;
	}

	public IRfProjectContent getRfProjectContent() {
		return fRfProjectContent;
	}

	/**
	 * The given content must be an RfProjectContent, or the cast throws.
	 */
	public void setRfProjectContent(IRfProjectContent rfProjectContent) {
		fRfProjectContent = (RfProjectContent) rfProjectContent;
	}

	/**
	 * Replays the invocation ranges of every compiled file into the build config files: for each
	 * instance of each compiled path, its index and invocation number go to
	 * BuildConfigUtils.updateKindRange as MSDL. Instances are read from this project's own
	 * content, and nothing happens when no compiled set or instance map exists.
	 */
	public void restoreInvocationsInfo(
			IRfProjectContent rfProjectContent,
			RfCompiledFiles compiledFiles,
			Map<String, BCFileInstance> buildConfigFiles) {
		if (compiledFiles == null) {
			return;
		}

		MSDLFileInstancesMap fileInstancesMap = fRfProjectContent.fFileInstancesMap;
		if (fileInstancesMap == null) {
			return;
		}

		for (ParserPath parserPath : compiledFiles.fCompiledFiles) {
			List<MSDLFileInstance> fileInstances = fileInstancesMap
					.getFileInstances(parserPath);
			if (fileInstances == null) {
				continue;
			}
			for (MSDLFileInstance fileInstance : fileInstances) {
				BuildConfigUtils.updateKindRange(
						fileInstance.getIndex(),
						LanguageKind.MSDL,
						fileInstance.getInvocNumber(),
						buildConfigFiles);
			}
		}
	}

	/**
	 * Rebuilds the compiled set from the current file def keys on every call, keeping their
	 * insertion order, so the returned object matches the model at call time.
	 */
	public RfCompiledFiles getRfCompiledFiles() {
		fRfCompiledFiles.fCompiledFiles = new LinkedHashSet<ParserPath>(
				fRfProjectContent.fParserPath2FileDefMap.keySet());
		return fRfCompiledFiles;
	}

	public void setRfCompiledFiles(RfCompiledFiles rfCompiledFiles) {
		fRfCompiledFiles = rfCompiledFiles;
	}

	/**
	 * Resetting the counter to 0 makes the next checkBuildCanceled query the monitor at once
	 * instead of reusing a stale cached answer.
	 */
	public void setBuildProgressMonitor(IProgressMonitor buildProgressMonitor) {
		this.fBuildProgressMonitor = buildProgressMonitor;
		fNofBuildCanceledQueries = 0;
		fCachedBuildCanceled = false;
	}

	/**
	 * The file def map decides when it has entries; only when it is null or empty does the
	 * separately kept compiled set answer, and with neither the path counts as not compiled.
	 */
	public boolean isCompiled(ParserPath parserPath) {
        if (fRfProjectContent.fParserPath2FileDefMap != null && !fRfProjectContent.fParserPath2FileDefMap.isEmpty()) {
            return fRfProjectContent.fParserPath2FileDefMap.containsKey(parserPath);
        }
        if (fRfCompiledFiles.fCompiledFiles != null) {
            return fRfCompiledFiles.fCompiledFiles.contains(parserPath);
        }
        return false;
	}

	/**
	 * The GUI cancel flag wins; with no progress monitor the build counts as running.
	 */
	private boolean isBuildCanceled() {
		if (fGUIUtils.isCancelChecking()) {
			return true;
		}

		if (this.fBuildProgressMonitor == null) {
			return false;
		}
		return this.fBuildProgressMonitor.isCanceled();
	}

	/**
	 * Polls the real cancel state only when the call counter is a multiple of 5000 (calls 0, 5000,
	 * 10000...) and reuses the cached answer in between. A memory monitor in ERROR state cancels
	 * on every call regardless of the counter and also sets the cache, so later calls throw until
	 * setBuildProgressMonitor resets it.
	 */
	public void checkBuildCanceled() throws BuildCancelException {
		if (fNofBuildCanceledQueries % 5000 == 0) {
			fCachedBuildCanceled = isBuildCanceled();
		}
		fNofBuildCanceledQueries++;

		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
			fCachedBuildCanceled = true;
			throw new BuildCancelException();
		}

		if (this.fCachedBuildCanceled) {
			DVTLogger.INSTANCE.logDebug("### MSDL SEMANTIC CANCELED BY USER ###"); // NON-NLS
			throw new BuildCancelException();
		}

	}

	public void setLastFullBuildStartTime() {
		fLastFullBuildStartTime = System.currentTimeMillis();
	}

	public long getLastFullBuildDuration() {
		return fLastFullBuildDuration;
	}

	/**
	 * Whole seconds by integer division, e.g. 12500 ms gives 12.
	 */
	private void updateDuration() {
		long tmp = System.currentTimeMillis();
		fLastFullBuildDuration = (tmp - fLastFullBuildStartTime) / 1000;
	}

	public void setLastFullBuildStartMemory() {
		fLastFullBuildStartMemory = MemUtils.getUsedMemory(false);
	}

	/**
	 * Bytes to MiB, rounded to nearest: 1572864 bytes is 1.5 and rounds to 2.
	 */
	public long getLastFullBuildMemoryAllocation() {
		return Math.round(fLastFullBuildMemoryAllocation / 1048576.0d);
	}

	/**
	 * Difference of used memory since setLastFullBuildStartMemory; it can be negative if memory
	 * was freed meanwhile.
	 */
	private void updateMemoryAllocation() {
		long tmp = MemUtils.getUsedMemory(false);
		fLastFullBuildMemoryAllocation = tmp - fLastFullBuildStartMemory;
	}

	/**
	 * Creates the project with an empty name, runs init with no manager, then records the
	 * mixed-language parent.
	 */
	public RfProject(IProject project, RfMixedLangProject rfMixedLangProject) {
		super("");

		init(project, null, true);
		compilePredefinedLibraries();
		setMixedLangProjectParent(rfMixedLangProject);
	}

	/**
	 * Returns a new copy, so callers may change it without touching the model; with no map, an
	 * empty immutable set.
	 */
	public Set<ParserPath> getCompiledFilesSet() {
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return Collections.emptySet();
		}
		return new LinkedHashSet<ParserPath>(fRfProjectContent.fParserPath2FileDefMap.keySet());
	}

	/**
	 * Gets a set of IResources for all the compiled files in this project
	 * @return a set of compiled files or an empty set if there is no compile information
	 */
	public Set<IResource> getCompiledFileResourcesSet() {
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return Collections.emptySet();
		}
		Collection<RfFileDef> fileDefs = fRfProjectContent.fParserPath2FileDefMap.values();
		if (fileDefs == null || fileDefs.isEmpty()) {
			return Collections.emptySet();
		}
		Set<IResource> result = new LinkedHashSet<IResource>();
		for (RfFileDef fileDef : fileDefs) {
			IResource adapter = fileDef.getFileAdapter();
			if (adapter == null) {
				continue;
			}
			result.add(adapter);
		}
		return result;
	}

	/**
	 * True only when the file def map exists and holds at least one path.
	 */
	public boolean hasSomethingToCompile() {
		if (fRfProjectContent.fParserPath2FileDefMap == null || fRfProjectContent.fParserPath2FileDefMap.keySet().isEmpty()) {
			return false;
		}
		return true;
	}

	public void setMixedLangProjectParent(RfMixedLangProject rfMixedLangProject) {
		this.fMixedLangProjectParent = rfMixedLangProject;
	}

	/**
	 * Resets all transient walking state and rebuilds per-build collections, creates the content
	 * and compiled set when absent and binds the content to this project. It also reads the active
	 * build config name and the problem cap from the build config and clears the semantic errors
	 * manager for the project, so any shown errors vanish until the next report.
	 */
	public void init(IProject project, IDVTRfManager rfManager, boolean shouldRunSemanticChecks) {
		EAST.setStringConversion(0, MSDLParser._tokenNames);

		this.fProject = project;
		this.fGUIUtils = new RfGUIUtils();

		this.fIncrementalBuild = false;

		this.fEnclosingStructLayer = new ArrayDeque<RfDefElement>();
		this.fEnclosingPackageName = null;
		this.fCurrentDeterminant = new ArrayDeque<Determinant>();
		this.fIsExtendLayer = false;
		this.fRootAction = null;

		this.fSemanticErrorsLock = new Object();
		this.fSemanticErrors = new HashMap<String, Collection<RfSemanticError>>();

		this.fFullBuildFileReferences = new ArrayList<FileReference>();
		this.fFileReferenceToMSDLFileInfoMap = new LinkedHashMap<FileReference, MSDLFileInfo>();

		if (fRfProjectContent == null) {
			fRfProjectContent = new RfProjectContent();
		}
		if (fRfCompiledFiles == null) {
			fRfCompiledFiles = new RfCompiledFiles();
		}
		fRfProjectContent.init(this);

		// The scope stack is created and seeded with the project only when absent; a second init
		// keeps the existing stack and its entries.
		if (this.fScopeStack == null) {
			this.fScopeStack = new ArrayDeque<RfNamedElement>();
			this.fScopeStack.push(this);
		}

		this.fStaticConstOverrideAST = null;
		this.fBuildConfig = BuildConfigManager
				.getActiveBuildConfigName(this.fProject);
		this.fMaxNofSemanticProblemsPerFile =
				BuildConfigManager.getMaxNofSemanticProblemsPerFile(this.fProject);

		this.fInactiveCodeInfos = new HashMap<ParserPath, RfInactiveCodeFileInfo>();

		SemanticErrorsManager.getInstance().clear(this.fProject);
	}

	/**
	 * Creates the instances map on first use, bound to this project.
	 */
	public MSDLFileInstancesMap getFileInstancesMap() {
		if (this.fRfProjectContent.fFileInstancesMap == null) {
			this.fRfProjectContent.fFileInstancesMap = new MSDLFileInstancesMap(this);
		}
		return this.fRfProjectContent.fFileInstancesMap;
	}

	public void restoreMixedLangProjectPreElab(IProgressMonitor monitor) {
		setBuildProgressMonitor(monitor);

		try {
			// refresh markers
			Utils.resetProject(this);

			if (this.fRfCompiledFiles.fCompiledFiles != null) {
				for (ParserPath parserPath : this.fRfCompiledFiles.fCompiledFiles) {
					checkCustomPragmas(parserPath);
				}
			}

			// show semantic markers
			Utils.reportSemanticErrors(this, this.fSemanticErrors, false);

			// start name checking
			startNameChecking(this.fRfCompiledFiles.fCompiledFiles, 1);

			// start highlighting in the open editors
			if (this.fParserPathToEditorMap == null ||
				this.fParserPathToEditorMap.isEmpty()) {
				// no open editors to update
			} else {
				for (Map.Entry<ParserPath, DVTEditor> entry : this.fParserPathToEditorMap
						.entrySet()) {
					Utils.updateEditorDefinitions(
							getFileDefUsingParserPath(entry.getKey()),
							entry.getValue());
				}
			}
			updateBreadcrumbs();
			
		} catch (BuildCancelException e) {
			// ignore
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		setBuildProgressMonitor(null);
	}

	/**
	 * Schedules a system job, so it runs later and off the caller's thread, that refreshes every
	 * open DVTEditor; other editors are skipped.
	 */
	private void updateBreadcrumbs() {
		Job updateBCJob = new Job("Updating Breadcrumbs...") {

		    @Override
            protected IStatus run(IProgressMonitor monitor) {
		        for (IEditorReference edReference : ro.evvono.dvt.ui.Utils.getEditorReferences()) {
                    IEditorPart editor = edReference.getEditor(false);
                    if (editor instanceof DVTEditor) {
                        Utils.refreshEditor((DVTEditor) editor);
                    }
                }
		        return Status.OK_STATUS;
            }
        };
        updateBCJob.setSystem(true);
        updateBCJob.schedule();
    }

	/**
	 * Unfinished jobs are saved before clean discards the model; the state then goes back to NEW
	 * before the model manager's cleanup callback runs.
	 */
	public void removeMixedLangProject() {
		IProject project = this.fProject;

		// save unfinished jobs from job manager
		MSDLModelManager.getInstance().saveUnfinishedJobs(project);

		this.clean();

		this.fProjectState = RfProjectState.NEW;

		MSDLModelManager.getInstance().cbClean(project);
	}

	@Override
	public IProject getProject() {
		return this.fProject;
	}

	@Override
	public String getSignature() {
		return "";
	}

	@Override
	protected void pruneElements(ParserPath parserPath, RfProject project) {
		if (this.fRfProjectContent.fLibraries == null) {
			return;
		}
		pruneEmptyElements(this.fRfProjectContent.fLibraries.values().iterator(), parserPath, project);
	}

	/**
	 * Identifiers are kept only when a file is being walked and that file is not external.
	 */
	public void addIdentifier(AST id) {
		if (this.fCurrentFileDef == null || this.fCurrentFileDef.isExternal2()) {
			return;
		}

		this.fCurrentFileDef.addIdentifier(id);
	}

	// holds all the listeners that need to be notified when specific files are reparsed
	private transient HashMap<ParserPath, List<IRfFileListener>> fParserPathToListenerMap;

	/**
	 * The resource is turned into a parser path first; unresolvable resources are ignored. The
	 * same listener can be added twice and is then notified twice; errors are logged, not thrown.
	 */
	public void addListenerUsingResourcePath(IResource resource, IRfFileListener listener) {
		try {
			if (this.fParserPathToListenerMap == null) {
				this.fParserPathToListenerMap = new HashMap<ParserPath, List<IRfFileListener>>();
			}

			ParserPath parserPath = resource2parser(resource);
			if (parserPath == null) {
				return;
			}

			List<IRfFileListener> listeners = this.fParserPathToListenerMap.get(parserPath);
			if (listeners == null) {
				listeners = new ArrayList<IRfFileListener>();
				this.fParserPathToListenerMap.put(parserPath, listeners);
			}
			listeners.add(listener);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Removes one occurrence of the listener; unknown paths or listeners are ignored.
	 */
	public void removeListenerUsingResourcePath(IResource resource, IRfFileListener listener) {
		try {
			if (this.fParserPathToListenerMap == null) {
				return;
			}

			ParserPath parserPath = resource2parser(resource);
			if (parserPath == null) {
				return;
			}

			List<IRfFileListener> listeners = this.fParserPathToListenerMap.get(parserPath);
			if (listeners == null) {
				return;
			}

			listeners.remove(listener);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * For each rebuilt path, each of its listeners gets the current file def, which is null when
	 * the path has no def.
	 */
	public void notifyParsingEndUsingParserPath(Set<ParserPath> incrementalParserPaths) {
		try {
			if (this.fParserPathToListenerMap == null) {
				return;
			}

			for (ParserPath incrementalParserPath : incrementalParserPaths) {
				List<IRfFileListener> listeners = this.fParserPathToListenerMap.get(incrementalParserPath);
				if (listeners == null) {
					continue;
				}

				for (IRfFileListener listener : listeners) {
					listener.notifyFileReparse(getFileDefUsingParserPath(incrementalParserPath));
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The editor is recorded for the path before the file def check, so an editor opened on a file
	 * with no def still receives later refreshes. With a def, its annotations, folding and
	 * reflection positions are gathered, inactive code is marked, annotations are sent only when
	 * the document passes the line count check, folding only below the default line count, and
	 * reflection positions only when they are not deferred to editor focus.
	 */
	public void connectFileToDocument(ParserPath parserPath, DVTEditor editor, boolean connectPositionsAfterEditorFocus) {
		try {
			if (parserPath == null || editor == null) {
				return;
			}

			if (this.fParserPathToEditorMap == null) {
				this.fParserPathToEditorMap = new HashMap<ParserPath, DVTEditor>();
			}
			this.fParserPathToEditorMap.put(parserPath, editor);

			RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
			if (fileDef == null) {
				return;
			}

			// connect model to document
			Map<Annotation, Position> aditions = new HashMap<Annotation, Position>();
			Set<DVTSemanticFoldingPosition> foldingPositions = new HashSet<DVTSemanticFoldingPosition>();
			List<Position> reflectionPositions = new ArrayList<Position>();

			fileDef.refreshPositions(aditions, connectPositionsAfterEditorFocus, foldingPositions, reflectionPositions);

			IDocument document = editor.getDocument();

			// connect positions for inactive code
			connectInactiveCodeInfos(parserPath, document);

			if (DVTFileUtils.getInstance().checkLineCount(document, null, getProject())) {
				DVTEditor.sendAnnotations(aditions, editor);
			} else {
				// When the line count check fails, annotations are not sent and pending
				// override-indication objections are cleared instead.
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
			}

			if (document != null && document.getNumberOfLines() < Utils.getDefaultCount()) {
				DVTEditor.updateSemanticFolding(foldingPositions, editor);
			}

			if (!connectPositionsAfterEditorFocus && document != null) {
				DVTDocumentUtils.addPositions(document, "REFLECTION", reflectionPositions);
			}

			CustomPragmaUtils.notifyListeners(fProject);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	@SuppressWarnings("deprecation")
	private void connectInactiveCodeInfos(ParserPath parserPath, IDocument document) {
		addInactiveCodeInfos(parserPath, document);
		DVTHlUtilsCommon.fireHighlightChanged(document, getFileDefUsingParserPath(parserPath));
	}

	/**
	 * The inactive-code position category is removed first, so repeated calls do not pile up
	 * positions. When there are no infos, or none for this file, a highlight change is still fired
	 * and the method stops; otherwise the category is added again and the file's ranges are marked
	 * in the document.
	 */
	public void addInactiveCodeInfos(ParserPath parserPath, IDocument document) {
		if (document == null) {
			return;
		}

		if (document.containsPositionCategory("__dvt_inactive_code_position")) {
			try {
				document.removePositionCategory("__dvt_inactive_code_position");
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		if (this.fInactiveCodeInfos == null) {
			DVTHlUtilsCommon.fireHighlightChanged(document, getFileDefUsingParserPath(parserPath));
			return;
		}

		RfInactiveCodeFileInfo infoForFile = this.fInactiveCodeInfos.get(parserPath);
		if (infoForFile == null) {
			DVTHlUtilsCommon.fireHighlightChanged(document, getFileDefUsingParserPath(parserPath));
			return;
		}

		// add category to document
		document.addPositionCategory("__dvt_inactive_code_position");

		// connect positions
		infoForFile.markInactiveCode(document);
	}

	/**
	 * Drops the editor mapping in every case; when a def exists its document is refreshed first,
	 * and a file built as non-top is then removed from the model entirely.
	 */
	public void disconnectFileFromDocument(ParserPath parserPath) {
		try {
			RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
			if (fileDef == null) {
				if (this.fParserPathToEditorMap != null) {
					this.fParserPathToEditorMap.remove(parserPath);
				}
				return;
			}

			fileDef.refreshDocument();

			if (this.fParserPathToEditorMap != null) {
				this.fParserPathToEditorMap.remove(parserPath);
			}

			internalRemoveNonTopFile(parserPath, fileDef);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Acts only on files in the non-top library. It resets the file, prunes its elements from that
	 * library and the main package, drops its semantic errors, resets markers and reports the
	 * remaining errors, clears the file's syntax errors by reporting empty lists, removes the path
	 * from both compiled structures and notifies tree views of an incremental build.
	 */
	private void internalRemoveNonTopFile(ParserPath parserPath, RfFileDef fileDef) {
		try {
            String libraryName = fileDef.getLibraryName();
            if (!TEMP_LIBRARY_NAME.equals(libraryName)) {
                return;
            }

            MSDLQuickViewersUtil.getInstance().removeWaitEditorJob((IFile) fileDef.getFileAdapter());

            RfLibrary library = getLocalLibrary(TEMP_LIBRARY_NAME);
            if (library == null) {
                return;
            }

            cleanFile(parserPath);
            library.pruneElements(parserPath, this);

            RfPackage mainPackage = getMainPackage();
            if (mainPackage != null) {
                mainPackage.pruneElements(parserPath, this);
            }

            cleanSemanticProblems(Collections.singletonList(fileDef.getFileReference()), null);

            // refresh all markers
            Utils.resetProject(this);
            SemanticErrorsManager.getInstance().clear(this.fProject);
            // show semantic markers
            Utils.reportSemanticErrors(this, this.fSemanticErrors, false);

            List<Object> emptyList = Collections.emptyList();
            SyntaxErrorsManager.getInstance().reportErrors(0, 2,
                    fileDef.getFileAdapter(), emptyList, emptyList, emptyList);

            if (fRfProjectContent.fParserPath2FileDefMap != null) {
                fRfProjectContent.fParserPath2FileDefMap.remove(parserPath);
            }
            if (fRfCompiledFiles.fCompiledFiles != null) {
                fRfCompiledFiles.fCompiledFiles.remove(parserPath);
            }

            // The scope stack is emptied here; the next startModule clears it again and pushes the
            // current library.
            fScopeStack.clear();

            DVTViewManager viewManager =
                    DVTViewManager.getInstance();
            viewManager.notifyBuildEvent(
                    BuildEvents.INCREMENTAL_BUILD,
                    this.fProject,
                    ViewsUtils.treeViewClassNames);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
	}

	/**
	 * Resolves the resource to a parser path; null when there is no map or the resource has no
	 * path.
	 */
	@Override
	public RfFileDef getFile(IResource file) {
		if (this.fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}

		ParserPath parserPath = resource2parser(file);
		if (parserPath == null) {
			return null;
		}

		return getFile(parserPath);
	}

	@Override
	public RfFileDef getFile(ParserPath parserPath) {
		if (this.fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}

		if (parserPath == null) {
			return null;
		}

		return this.fRfProjectContent.fParserPath2FileDefMap.get(parserPath);
	}

	/**
	 * Copies the defs into an array and sorts by index, so files come back in build order; defs
	 * created with index -1 come first. Null, not empty, when there is no map.
	 */
	public Collection<RfFileDef> getFiles() {
		if (this.fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}

		RfFileDef[] result = new RfFileDef[this.fRfProjectContent.fParserPath2FileDefMap.size()];
		this.fRfProjectContent.fParserPath2FileDefMap.values().toArray(result);

		Arrays.sort(result, new Comparator<RfFileDef>() {
			public int compare(RfFileDef o1, RfFileDef o2) {
				return o1.getIndex() - o2.getIndex();
			}
		});

		return Arrays.asList(result);
	}

	public final void postBuildConfigChecks() {
	}

	public RfStruct testGetRootAction() {
		return fRootAction;
	}

	public void postMixedLangFullBuild(FullChecksAndLibs fullChecksAndLibs, boolean reportToConsole) {
		try {
			boolean shouldReportCustomPragmas = false;
			long timeToCheckCustomPragmas = System.currentTimeMillis();

			// getRfCompiledFiles is called for its side effect of rebuilding the compiled set from
			// the file defs before the loop reads that same set.
			if (getRfCompiledFiles().fCompiledFiles != null) {
				for (ParserPath parserPath : this.fRfCompiledFiles.fCompiledFiles) {
					if (checkCustomPragmas(parserPath)) {
						shouldReportCustomPragmas = true;
					}
				}
			}
			timeToCheckCustomPragmas = System.currentTimeMillis() - timeToCheckCustomPragmas;
			if (reportToConsole && shouldReportCustomPragmas) {
				consolePrint("Full build step 1 (CP) [" + timeToCheckCustomPragmas + " ms] ..."); //NON-NLS
			}

			Utils.reportSemanticErrors(this, this.fSemanticErrors, reportToConsole);

			startNameChecking(this.fRfCompiledFiles.fCompiledFiles, 1);

			// start highlighting after full build
			if (this.fParserPathToEditorMap == null || this.fParserPathToEditorMap.isEmpty()) {
				// no open editors to update
			} else {
				for (Map.Entry<ParserPath, DVTEditor> entry : this.fParserPathToEditorMap.entrySet()) {
					Utils.updateEditorDefinitions(getFileDefUsingParserPath(entry.getKey()), entry.getValue());
				}
			}

			updateBreadcrumbs();
			
			@SuppressWarnings("deprecation")
			DVTProblemsUiUpdater dvtProblemsUiUpdater =
					DVTProblemsUiUpdaterRegistry.getUpdater(MSDLProblemCategories.msdlNameCheckingCategory.getId());
			dvtProblemsUiUpdater.updateProject(this.fProject);
			dvtProblemsUiUpdater.resetProject(this.fProject);
		} catch (BuildCancelException e) {
			// ignore canceled build
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			this.fBuildPending = false;

			Utils.scheduleReparse(this);
			setBuildProgressMonitor(null);
			this.fBuildConfig = BuildConfigManager
					.getActiveBuildConfigName(this.fProject);
		}
	}

	/**
	 * Finishes an incremental build for the changed files: widens the view ids to refresh (all
	 * views in test mode, tree views otherwise), name-checks the changed paths with kind 0, then
	 * refreshes each changed file that is tracked in the editor map. Listeners of rebuilt paths
	 * are notified in finally only when a build was pending.
	 */
	public void postMixedLangIncrementalBuild(Set<FileCompileInfo> changedFiles, Set<String> updateViewsIds) {
		try {
			if (updateViewsIds != null) {
				if (TestHelper.isTestMode()) {
					updateViewsIds.addAll(ViewsUtils.allViewClassNames);
				} else {
					updateViewsIds.addAll(ViewsUtils.treeViewClassNames);
				}
			}

			Set<ParserPath> changedParserPaths = resource2parser(changedFiles);

			startNameChecking(changedParserPaths, 0);

			if (changedParserPaths != null && !changedParserPaths.isEmpty() && this.fParserPathToEditorMap != null) {
				for (ParserPath parserPath : changedParserPaths) {
					checkCustomPragmas(parserPath);
					DVTEditor editor = this.fParserPathToEditorMap.get(parserPath);
					connectFileToDocument(parserPath, editor, false);
					Utils.updateEditorDefinitions(
							getFileDefUsingParserPath(parserPath),
							this.fParserPathToEditorMap.get(parserPath));
				}
			}
			
			updateBreadcrumbs();

			Utils.reportSemanticErrors(this, this.fSemanticErrors, false);

		} catch (BuildCancelException e) {
			// ignore canceled build
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			if (this.fBuildPending && this.fIncrementalParserPaths != null) {
				notifyParsingEndUsingParserPath(this.fIncrementalParserPaths);
				this.fIncrementalParserPaths.clear();
			}

			this.fBuildPending = false;
			setBuildProgressMonitor(null);
		}
	}

	/**
	 * Lookup is by path only, because FileReference equality ignores the index; null when the map
	 * is absent or has no entry.
	 */
	public MSDLFileInfo getFileInfo(FileReference fileReference) {
		if (this.fFileReferenceToMSDLFileInfoMap == null) {
			return null;
		}

		if (!this.fFileReferenceToMSDLFileInfoMap.containsKey(fileReference)) {
			return null;
		}

		return this.fFileReferenceToMSDLFileInfoMap.get(fileReference);
	}

	public Collection<MSDLFileInfo> getFileInfos() {
		if (fFileReferenceToMSDLFileInfoMap == null) {
			return null;
		}

		return fFileReferenceToMSDLFileInfoMap.values();
	}

	private void consolePrint(String message) {
		DVTBuildConsoleRegistry.getConsole(getProject()).print(message);
	}

	@Deprecated
	protected boolean isSemanticErrorCheck() {
		return true;
	}

	@Deprecated
	protected boolean isSemanticWarningCheck() {
		return true;
	}

	/**
	 * Marks a build as pending, records the path for listener notification and resets the file's
	 * def; errors are logged.
	 */
	public void cleanIncremental(ParserPath parserPath) {
		try {
			this.fBuildPending = true;
			if (this.fIncrementalParserPaths == null) {
				this.fIncrementalParserPaths = new HashSet<ParserPath>();
			}

			this.fIncrementalParserPaths.add(parserPath);

			cleanFile(parserPath);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public List<FileReference> getFullBuildFileInfos() {
		return fFullBuildFileReferences;
	}

	public void setFullBuildFileInfos(List<FileReference> fullBuildFileInfos) {
		this.fFullBuildFileReferences = fullBuildFileInfos;
	}

	/**
	 * Drops every collected semantic error and clears the errors manager for the whole project.
	 */
	private void cleanSemanticProblems() {
		try {
			if (this.fSemanticErrors == null) {
				fSemanticErrors = new HashMap<String, Collection<RfSemanticError>>();
			} else {
				fSemanticErrors.clear();
			}

			SemanticErrorsManager.getInstance().clear(this.fProject);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Removes collected errors of each distinct path in the list, except skipParserPath, then
	 * clears the whole project in the errors manager, so the remaining errors must be reported
	 * again to be shown.
	 */
	private void cleanSemanticProblems(Collection<FileReference> fileReferences, ParserPath skipParserPath) {
		try {
			if (this.fSemanticErrors == null) {
				return;
			}

			Set<ParserPath> alreadyDeleted = new HashSet<ParserPath>();
			if (fileReferences != null) {
				for (FileReference fileReference : fileReferences) {
					if (skipParserPath != null && skipParserPath.equals(fileReference.parserPath)
							|| alreadyDeleted.contains(fileReference.parserPath)) {
						continue;
					}
					alreadyDeleted.add(fileReference.parserPath);
					String resourcePath = parser2resource(fileReference.parserPath);
					fSemanticErrors.remove(resourcePath);
				}
			}

			SemanticErrorsManager.getInstance().clear(this.fProject);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * First build pass for one file: records its info, then walks its AST once per file instance
	 * with an RfWalker after startModule resets the walking state. In a full build every file is
	 * top; in an incremental build a file is top only when already compiled, so a file not yet
	 * part of the compiled set is walked into the non-top library.
	 */
	public void build(MSDLFileInfo info,
			boolean incrementalBuild) {
		try {
			long time = 0;

			ParserPath parserPath = info.getParserPath();
			FileReference fileReference = new FileReference(parserPath, info.getFileIndex());

			boolean isTopFile = !incrementalBuild || isCompiled(parserPath);

			AST ast = info.getAST();
			// Put with a key equal to an existing one (same path) replaces the info, while the map
			// keeps the key object first inserted and so its old index.
			this.fFileReferenceToMSDLFileInfoMap.put(new FileReference(parserPath, info.getFileIndex()), info);

			// For an incremental build, tracking of newly defined names is switched on so
			// dependent files can be found later, and this file's previous errors are dropped.
			if (incrementalBuild) {
				initNewDefinedElementsInCurrentFile(true);
				cleanSemanticProblems(Collections.singletonList(fileReference), null);
			}
			
			List<MSDLFileInstance> fileInstances = 
					getFileInstancesMap().getFileInstances(parserPath);
			if (fileInstances != null && !fileInstances.isEmpty()) {
				time = System.currentTimeMillis();
				for (MSDLFileInstance fileInstance : fileInstances) {
					startModule(parserPath, IBuildConfigParserConstants.LanguageSyntax.MSDL, !isTopFile);
					fCurrentFileDef = getFileDefUsingParserPath(parserPath);
					RfWalker rfWalker = new RfWalker(this, fileInstance, fCurrentFileDef);
					rfWalker.statements(ast);
				}
				DVTLogger.INSTANCE.logDebug(DEBUG_PREFIX + "Register Elements [" + (System.currentTimeMillis() - time) + " ms]");
			}

			time = System.currentTimeMillis();
			pruneElements(parserPath, this);
			DVTLogger.INSTANCE.logDebug(DEBUG_PREFIX + "Remove Dirty Elements [" + (System.currentTimeMillis() - time) + " ms]");

			// An incremental build remembers the path for listener notification; a full build
			// appends a reference so restore can replay files in the same order.
			if (incrementalBuild) {
				this.fIncrementalBuild = true;
				if (this.fIncrementalParserPaths == null) {
					this.fIncrementalParserPaths = new HashSet<ParserPath>();
				}
				this.fIncrementalParserPaths.add(parserPath);
			} else {
				if (this.fFullBuildFileReferences == null) {
					this.fFullBuildFileReferences = new ArrayList<FileReference>();
				}
				this.fFullBuildFileReferences.add(new FileReference(info.getParserPath(), info.getFileIndex()));
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("RfProject.build()", e);
		}
	}

	/**
	 * Second pass after an incremental build: the incremental flag is cleared first, so
	 * startModule from here on indexes new defs by map size. The file is walked for types and
	 * semantics, then every file that depends on it is found, its errors cleared (keeping this
	 * file's new ones) and it is walked the same way in index order. Dependents are started with
	 * the changed file's top status.
	 */
	public void postIncrementalBuild(MSDLFileInfo info) {
		try {
			this.fIncrementalBuild = false;
			this.fGUIUtils.resetTimer();

			ParserPath parserPath = info.getParserPath();
			List<MSDLFileInstance> fileInstances = 
					getFileInstancesMap().getFileInstances(parserPath);
			boolean isTopFile = isCompiled(parserPath);
			if (fileInstances != null && !fileInstances.isEmpty()) {
				AST ast = info.getAST();
				long time = System.currentTimeMillis();
				for (MSDLFileInstance fileInstance : fileInstances) {
					startModule(parserPath, IBuildConfigParserConstants.LanguageSyntax.MSDL, !isTopFile);
					fCurrentFileDef = getFileDefUsingParserPath(parserPath);
					TypesWalker typesWalker = new TypesWalker(this, info, fileInstance, fCurrentFileDef);
					typesWalker.statements(ast);

					SemanticWalker semanticWalker = new SemanticWalker(this, info, fileInstance, fCurrentFileDef);
					semanticWalker.statements(ast);
				}
				DVTLogger.INSTANCE.logDebug(DEBUG_PREFIX + "Types and Semantic Incremental [" + (System.currentTimeMillis() - time) + " ms]");
			}

			List<FileReference> dependentFileReferences = null;
			FileReference fileReference = new FileReference(parserPath, info.getFileIndex());
			long time = System.currentTimeMillis();
			// Merges files referencing names this file newly defined with files explicitly
			// recorded as depending on it; the list comes back sorted by index.
			dependentFileReferences = getSemanticDependentFileReferences(fileReference);
			cleanSemanticProblems(dependentFileReferences, parserPath);
			Collections.sort(dependentFileReferences);
			DVTLogger.INSTANCE.logDebug(DEBUG_PREFIX + "Collect Dependencies [" + (System.currentTimeMillis() - time) + " ms]");

			if (dependentFileReferences == null || dependentFileReferences.isEmpty()) {
				return;
			}

			for (FileReference dependentFileReference : dependentFileReferences) {
				ParserPath dependentParserPath = dependentFileReference.parserPath;
				List<MSDLFileInstance> dependentFileInstances = 
						getFileInstancesMap().getFileInstances(dependentParserPath);
				if (dependentFileInstances == null || dependentFileInstances.isEmpty()) {
					continue;
				}
				
				// The info of a dependent is fetched by path; getFileInfo returns null when none
				// is stored for that path.
				MSDLFileInfo info2 = getFileInfo(dependentFileReference);

				AST ast = info2.getAST();
				long time1 = System.currentTimeMillis();
				for (MSDLFileInstance dependentFileInstance : dependentFileInstances) {
					startModule(
							dependentParserPath,
							IBuildConfigParserConstants.LanguageSyntax.MSDL, !isTopFile);
					fCurrentFileDef = getFileDefUsingParserPath(dependentParserPath);
					TypesWalker typesWalker = new TypesWalker(
							this, info2, dependentFileInstance, fCurrentFileDef);
					typesWalker.statements(ast);
					SemanticWalker semanticWalker = new SemanticWalker(
							this, info2, dependentFileInstance, fCurrentFileDef);
					semanticWalker.statements(ast);
				}
				DVTLogger.INSTANCE.logDebug(DEBUG_PREFIX + "Types and Semantic for Dependencies [" + (System.currentTimeMillis() - time1) + " ms]");
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Second pass of a full build: every stored info that has file instances is walked by
	 * TypesWalker and then SemanticWalker, in the map's insertion order. Only when saveRFDM is set
	 * does the finally block record duration and memory growth and write the model; restore passes
	 * false so a replay does not count as a build.
	 */
	public void postFullBuild(boolean reportToConsole, boolean saveRFDM) {
		try {
			this.fCurrentFileDef = null;
			this.fGUIUtils.resetTimer();

			if (this.fFileReferenceToMSDLFileInfoMap == null) {
				return;
			}

			for (MSDLFileInfo info : this.fFileReferenceToMSDLFileInfoMap.values()) {
				ParserPath parserPath = info.getParserPath();
				List<MSDLFileInstance> fileInstances = 
						getFileInstancesMap().getFileInstances(parserPath);
				if (fileInstances == null || fileInstances.isEmpty()) {
					continue;
				}

				boolean isTopFile = isCompiled(parserPath);
				AST ast = info.getAST();
				long time = System.currentTimeMillis();
				for (MSDLFileInstance fileInstance : fileInstances) {
					startModule(parserPath,
							IBuildConfigParserConstants.LanguageSyntax.MSDL, !isTopFile);
					fCurrentFileDef = getFileDefUsingParserPath(parserPath);
					TypesWalker typesWalker = new TypesWalker(this, info,
							fileInstance, fCurrentFileDef);
					typesWalker.statements(ast);
					SemanticWalker semanticWalker = new SemanticWalker(this,
							info, fileInstance, fCurrentFileDef);
					semanticWalker.statements(ast);
				}
				DVTLogger.INSTANCE.logDebug("DEBUG MSDL: Types and Semantic Full Build [" + (System.currentTimeMillis() - time) + " ms]");
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
		    if (saveRFDM) {
		        // a full build (not a restore) ends here: record its duration and memory
		        updateDuration();
		        updateMemoryAllocation();
		        // saving the RFDM
		        RfManager.getInstance().writeRFDM(this);
		    }
		}
	}

	/**
	 * Drops the whole model: walking state, file defs (after clearing their references),
	 * libraries, instances, semantic errors and inactive code. deepClean runs while the old info
	 * map is still in place, so the ASTs of the old infos are released before the map is replaced.
	 */
	public void clean() {
		this.fBuildPending = true;
		this.fIncrementalBuild = false;

		this.fEnclosingStructLayer = new ArrayDeque<RfDefElement>();
		this.fEnclosingPackageName = null;
		this.fCurrentDeterminant = new ArrayDeque<Determinant>();
		this.fIsExtendLayer = false;
		this.fRootAction = null;
		this.fCurrentLibrary = null;
		this.fPackageMain = new RfPackage("main");

		if (this.fRfProjectContent.fParserPath2FileDefMap != null) {
			for (RfFileDef fileDef : this.fRfProjectContent.fParserPath2FileDefMap.values()) {
				fileDef.clearReferences();
			}
			this.fRfProjectContent.fParserPath2FileDefMap.clear();
		}

		this.fScopeStack.clear();
		this.fScopeStack.push(this);

		deepClean();

		this.fFileReferenceToMSDLFileInfoMap = new LinkedHashMap<FileReference, MSDLFileInfo>();

		if (this.fRfProjectContent.fLibraries == null) {
			this.fRfProjectContent.fLibraries = new DVTLinkedHashMap();
		} else {
			this.fRfProjectContent.fLibraries.clear();
		}

		if (this.fRfProjectContent.fFileInstancesMap == null) {
			this.fRfProjectContent.fFileInstancesMap = new MSDLFileInstancesMap(this);
		} else {
			this.fRfProjectContent.fFileInstancesMap.clear();
		}

		cleanSemanticProblems();

		this.fFullBuildFileReferences = new ArrayList<FileReference>();

		if (this.fInactiveCodeInfos != null) {
			this.fInactiveCodeInfos.clear();
		}

		compilePredefinedLibraries();
		// The cap is reread on every clean, so a changed build config setting applies to the next
		// build.
		this.fMaxNofSemanticProblemsPerFile =
			BuildConfigManager.getMaxNofSemanticProblemsPerFile(this.fProject);
	}

	private static String[] fPredefinedLibrariesFiles = null;

	private void compilePredefinedLibraries() {
	}

	/**
	 * A null path counts as predefined; otherwise the path string must equal an entry of the
	 * predefined library file list, and with no list it is not predefined.
	 */
	public boolean isPredefinedLibraryFile(ParserPath parserPath) {
		if (parserPath == null) {
			return true;
		}

		if (fPredefinedLibrariesFiles == null) {
			return false;
		}

		String path = parserPath.path;
		for (String libraryPath : fPredefinedLibrariesFiles) {
			if (libraryPath != null && libraryPath.equals(path)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes the module's file from the model when it has a parser path.
	 */
	public void remove(IMSDLModule pssFile) {
		ParserPath parserPath = pssFile.getParserPath();
		if (parserPath != null) {
			removeFile(parserPath);
		}
	}

	/**
	 * Unlike cleanFile, the def leaves the file map and the compiled set, so the path is no longer
	 * compiled; the def is reset afterwards.
	 */
	public void removeFile(ParserPath parserPath) {
		if (parserPath == null) {
			return;
		}

		RfFileDef file = this.fRfProjectContent.fParserPath2FileDefMap.remove(parserPath);
		if (this.fRfCompiledFiles.fCompiledFiles != null) {
			this.fRfCompiledFiles.fCompiledFiles.remove(parserPath);
		}
		if (file == null) {
			return;
		}

		file.reset();
	}

	/**
	 * Keeps the def in the map, and so the path compiled, while resetting it and dropping its
	 * inactive code ranges.
	 */
	public void cleanFile(ParserPath parserPath) {
		if (parserPath == null) {
			return;
		}

		RfFileDef file = this.fRfProjectContent.fParserPath2FileDefMap.get(parserPath);
		if (file == null) {
			return;
		}

		if (this.fInactiveCodeInfos != null) {
			this.fInactiveCodeInfos.remove(parserPath);
		}

		file.reset();
	}

	/**
	 * Elements attached to the project are handed to the current library; with none set they are
	 * not attached.
	 */
	@Override
	protected void onAttached(Determinant determinant, RfNamedElement element) {
		if (this.fCurrentLibrary == null) {
			return;
		}

		this.fCurrentLibrary.onAttached(determinant, element);
	}

	public void setStaticConstOverride(EAST staticConstOverrideAST) {
		this.fStaticConstOverrideAST = staticConstOverrideAST;
	}

	public EAST getStaticConstOverrideAST() {
		return this.fStaticConstOverrideAST;
	}

	/**
	 * Prepares the walking state for one file instance: clears scopes, determinants and struct
	 * layers and sets the package to "main". The first call after a clean creates the "work"
	 * library and seeds the main package with the predefined top actor, a "top" field bound to it
	 * and the predefined types. A non-top file then switches to the non-top library, a missing def
	 * is created, and the chosen library is pushed as the bottom of the scope stack.
	 */
	public void startModule(ParserPath parserPath, IBuildConfigParserConstants.LanguageSyntax languageSyntax,
			boolean isNonTopFile) {
		try {
			this.fCurrentFileDef = getFileDefUsingParserPath(parserPath);

			this.fScopeStack.clear();
			this.fEnclosingStructLayer = new ArrayDeque<RfDefElement>();
			this.fEnclosingPackageName = "main";
			this.fCurrentDeterminant = new ArrayDeque<Determinant>();
			this.fIsExtendLayer = false;

			// Evaluated before a def is created, so it reflects whether the path was compiled
			// before this call.
			boolean isNotCompiled = this.fIncrementalBuild && !isCompiled(parserPath);

			if (fRfProjectContent.fLibraries.containsKey("work")) {
				this.fCurrentLibrary = fRfProjectContent.fLibraries.get("work");
			} else {
				this.fCurrentLibrary = new RfLibrary("work", this);
				fRfProjectContent.fLibraries.put("work", this.fCurrentLibrary);

				Determinant currentDeterminant = getCurrentDeterminant();
				this.fCurrentLibrary.onAttached(currentDeterminant, this.fPackageMain);

				// insert the predefined top actor, its instance and the predefined types
				RfPredefinedStruct topActor = new RfPredefinedStruct("top", StructKind.ACTOR, "The top-level actor");
				this.fPackageMain.onAttached(currentDeterminant, topActor);

				RfPredefinedField topActorInstance = new RfPredefinedField("top", new DataType("top"), "");
				topActorInstance.setAssociatedElement(topActor);
				this.fPackageMain.onAttached(currentDeterminant, topActorInstance);

				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("null"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("number"));
				RfPredefinedType intType = new RfPredefinedType("int");
				this.fPackageMain.onAttached(currentDeterminant, intType);
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("int64"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("uint"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("uint64"));
				RfPredefinedType boolType = new RfPredefinedType("bool");
				this.fPackageMain.onAttached(currentDeterminant, boolType);
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("real"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("string"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("external_data"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("acceleration"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("angle"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("angular_speed"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("distance"));
				RfPredefinedType speedType = new RfPredefinedType("speed");
				this.fPackageMain.onAttached(currentDeterminant, speedType);
				RfTypeAlias speedRangeAlias = new RfPredefinedTypeAlias("speed_range", new DataType("speed_range"), speedType);
				this.fPackageMain.onAttached(currentDeterminant, speedRangeAlias);
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("temperature"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("jerk"));
				RfPredefinedType timeType = new RfPredefinedType("time");
				this.fPackageMain.onAttached(currentDeterminant, timeType);
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("weight"));
				this.fPackageMain.onAttached(currentDeterminant, new RfPredefinedType("index"));
				
				
			}

			if (isNonTopFile) {
				if (fRfProjectContent.fLibraries.containsKey(TEMP_LIBRARY_NAME)) {
					this.fCurrentLibrary = fRfProjectContent.fLibraries.get(TEMP_LIBRARY_NAME);
				} else {
					this.fCurrentLibrary = new RfLibrary(TEMP_LIBRARY_NAME, this);
					fRfProjectContent.fLibraries.put(TEMP_LIBRARY_NAME, this.fCurrentLibrary);
				}

				// Attaching main to the non-top library would change its enclosing scope, so the
				// scope it had before is put back after the attach.
				RfNamedElement enclosingScope = this.fPackageMain.getEnclosingScope();
				this.fCurrentLibrary.onAttached(getCurrentDeterminant(), this.fPackageMain);
				this.fPackageMain.setEnclosingScope2(enclosingScope);
			}

			if (this.fCurrentFileDef == null) {
				// A file not compiled during an incremental build gets index -1; otherwise the
				// next free index, e.g. with 3 defs in the map the new def gets 3.
				int index = (isNotCompiled ? -1 : this.fRfProjectContent.fParserPath2FileDefMap.size());
				this.fCurrentFileDef = new RfFileDef(Path.fromOSString(parserPath.path).lastSegment(),
						index, parserPath, this.fCurrentLibrary, languageSyntax);

				this.fRfProjectContent.fParserPath2FileDefMap.put(parserPath, this.fCurrentFileDef);
			} else {
				// An existing def keeps its library, even if the file's top status differs from
				// when the def was made.
				String libraryName = this.fCurrentFileDef.getLibraryName();
				this.fCurrentLibrary = fRfProjectContent.fLibraries.get(libraryName);
			}

			this.fScopeStack.push(this.fCurrentLibrary);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Built once and cached: a predefined method "as" returning type "type" with one parameter
	 * field named "type".
	 */
	public RfMethod castMethod() {
		if (this.fCastMethod != null) {
			return this.fCastMethod;
		}

		this.fCastMethod = new RfPredefinedMethod("as", new DataType("type"), true, "");
		RfPredefinedField arg = new RfPredefinedField("type", new DataType("type"), "");
		arg.setModifier(FieldModifier.PARAMETER);

		this.fCastMethod.onAttached(this.fCastMethod.getDeterminant(), arg);
		return this.fCastMethod;
	}

	/**
	 * Looks a predefined type up by name in the main package; null when none has that name.
	 */
	public RfPredefinedType getPredefinedType(String name) {
		return (RfPredefinedType) this.fPackageMain
				.getLocalMember(null, Collections.singleton(RfPredefinedType.class), name, null);
	}

	/**
	 * Looks a struct up by name among the top actor's local members; getPredefinedScenario below
	 * does the same lookup.
	 */
	public RfStruct getPredefinedModifier(String name) {
		RfStruct topActor = getTopActor();
		return (RfStruct) topActor.getLocalMember(null, STRUCT_CLASSES, name, null);
	}

	public RfStruct getPredefinedScenario(String name) {
		RfStruct topActor = getTopActor();
		return (RfStruct) topActor.getLocalMember(null, STRUCT_CLASSES, name, null);
	}

	/**
	 * A library on top of the stack means top-level code, so declarations there go into the main
	 * package instead of the library itself.
	 */
	private RfNamedElement enclosingScope() {
		RfNamedElement enclosing = this.fScopeStack.peek();
		if (enclosing instanceof RfLibrary) {
			enclosing = this.fPackageMain;
		}
		return enclosing;
	}

	/**
	 * Pushes the element on the project scope stack and the layer on the file def's scope; a layer
	 * not yet in the file def is added as a child first, and the value returned by that add is
	 * what gets pushed.
	 */
	private void pushScope(RfDefElement layer, RfNamedElement element) {
		RfDefElement addedElem = layer;
		this.fScopeStack.push(element);
		if (!this.fCurrentFileDef.containsScope(layer)) {
			addedElem = this.fCurrentFileDef.addChildToScope(layer);
		}
		this.fCurrentFileDef.pushScope(addedElem);
	}

	/**
	 * Pops both stacks only when the top of the project stack is the layer's last named owner;
	 * otherwise both are left as they are.
	 */
	private void popScope(RfDefElement defElement) {
		if (defElement == null) {
			return;
		}

		RfNamedElement namedElement = defElement.getLastNamedOwner();
		if (!this.fScopeStack.isEmpty() && this.fScopeStack.peek() == namedElement) {
			this.fScopeStack.pop();
			this.fCurrentFileDef.popScope();
		}
	}

	public DVTEditor getEditor(ParserPath parserPath) {
		if (this.fParserPathToEditorMap == null) {
			return null;
		}

		return this.fParserPathToEditorMap.get(parserPath);
	}

	/**
	 * At project level the types are the libraries; for any other element its packages, structs,
	 * type aliases, covergroups and enum types are collected in that order.
	 */
	public Collection<? extends RfNamedElement> getLocalTypes(RfNamedElement element,
			boolean includePredefined, boolean hideDuplicates) {
		if (element instanceof RfProject) {
			if (this.fRfProjectContent.fLibraries == null) {
				return Collections.emptyList();
			}
			return this.fRfProjectContent.fLibraries.values();
		}

		NullProtectedList<RfNamedElement> elements = new NullProtectedList<RfNamedElement>();

		elements.addAll(element.getChildMembers(null,
				Collections.singleton(RfPackage.class)));
		elements.addAll(element.getChildMembers(null,
				Collections.singleton(RfStruct.class)));
		elements.addAll(element.getChildMembers(null,
				Collections.singleton(RfTypeAlias.class)));
		elements.addAll(element.getChildMembers(null,
				Collections.singleton(RfCovergroup.class)));
		elements.addAll(element.getChildMembers(null,
				Collections.singleton(RfEnumType.class)));

		return elements;
	}

	public Collection<RfLibrary> getLibraries() {
		if (this.fRfProjectContent.fLibraries == null) {
			return null;
		}

		return this.fRfProjectContent.fLibraries.values();
	}

	/**
	 * A null name set means all libraries; names with no library are skipped.
	 */
	public Collection<RfLibrary> getLibrariesByNames(Set<String> libraryNames) {
		if (libraryNames == null) {
			return this.fRfProjectContent.fLibraries.values();
		}

		List<RfLibrary> result = new ArrayList<RfLibrary>();

		for (String libraryName : libraryNames) {
			RfLibrary library = getLocalLibrary(libraryName);
			if (library != null) {
				result.add(library);
			}
		}
		return result;
	}

	/**
	 * The "top" actor that startModule attaches to the main package under the top determinant;
	 * null before it has been seeded.
	 */
	public RfStruct getTopActor() {
		return (RfStruct) this.getMainPackage().getLocalMember(RfPackage.TOP_DETERMINANT, STRUCT_CLASSES, "top", null);
	}

	/**
	 * fPackageMain is normally set by its initializer and by clean; only when null is main looked
	 * up in the "work" library and cached.
	 */
	public RfPackage getMainPackage() {
		if (this.fPackageMain != null) {
			return this.fPackageMain;
		}

		RfLibrary library = getLocalLibrary("work");
		if (library == null) {
			return null;
		}

		this.fPackageMain =
				(RfPackage) library.getLocalMember(RfPackage.TOP_DETERMINANT, Collections.singleton(RfPackage.class),
						"main", null);

		return this.fPackageMain;
	}

	public RfLibrary getLocalLibrary(String name) {
		if (this.fRfProjectContent.fLibraries == null) {
			return null;
		}

		return this.fRfProjectContent.fLibraries.get(name);
	}

	public List<RfLibrary> getLibrariesWithPrefix(String prefix, int matchType) {
		Map<String, RfLibrary> resultMap = new LinkedHashMap<String, RfLibrary>();

		return new NullProtectedList<RfLibrary>(resultMap.values());
	}

	@Override
	public RfLibrary getLibraryWithPrefix(String prefix, int matchType) {
		Map<String, RfLibrary> resultMap = new HashMap<String, RfLibrary>();

		return resultMap.isEmpty() ? null : resultMap.values().iterator().next();
	}

	/**
	 * The project's members are its libraries: one is returned only when the class filter includes
	 * RfLibrary, and the determinant and filter are not consulted. The classes set must not be
	 * null here.
	 */
	@Override
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> classes,
			String name, IRfElementFilter filter) {
		if (this.fRfProjectContent.fLibraries == null) {
			return null;
		}
		RfLibrary member = this.fRfProjectContent.fLibraries.get(name);
		if(classes.contains(RfLibrary.class)){
		return (RfNamedElement) member;
		}
		return null;
	}

	/**
	 * A null class set accepts a library; a set without RfLibrary rejects every name.
	 */
	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classes,
			IRfNamedElement exclude, Set<IRfNamedElement> visited, List<String> enumParentTypeName, boolean isFirst, boolean isLast,
			boolean isOnlyType, boolean skipParents) {

		if (this.fRfProjectContent.fLibraries == null) {
			return null;
		}
		if(classes != null && !classes.contains(RfLibrary.class)){
			return null;
		}
		RfNamedElement candidate = (RfNamedElement) this.fRfProjectContent.fLibraries.get(name);

		return candidate;
	}

	@Override
	public String getScopeName() {
		return "ro.evvono.msdldt.templates.contextType.component";
	}

	public Map<ParserPath, DVTEditor> getFileEditors() {
		return this.fParserPathToEditorMap;
	}

	/**
	 * Temp dir plus project name, prefix and extension, as in the example on EXTENSIONS_PREFIX.
	 */
	public static IPath getExtensionsPath(IProject project, String ext) {
		IPath stateLocation = Utils.getTempDir();
		IPath topLocation =
				stateLocation.addTrailingSeparator().append(
						project.getName() + EXTENSIONS_PREFIX + ext);

		return topLocation;
	}

	/**
	 * Records one semantic error for a file unless its cap is reached, and returns true in every
	 * case, also when there is no project. The cap counts all errors until they reach it, then, up
	 * to twice the cap, only errors of the same severity. With cap 100 and 110 errors plus 40
	 * warnings, a new warning is kept (40 < 100) and a new error dropped (110 >= 100); past 200
	 * stored, nothing more is added.
	 */
	public boolean addSemanticError(int messageType, String pattern,
			LibraryPackageScope libraryPackageScope, int offsetStart, int offsetEnd,
			Map<String, Object> attributes, int line, ParserPath parserPath, Object... arguments) {

		if (this.fProject == null) {
			return true;
		}

		String resourcePath = parser2resource(parserPath);

		synchronized (this.fSemanticErrorsLock) {
			Collection<RfSemanticError> errors = this.fSemanticErrors.get(resourcePath);

			if (errors == null) {
				errors = new LinkedHashSet<RfSemanticError>();
				this.fSemanticErrors.put(resourcePath, errors);
			}

			int nofProblems = errors.size();

			int maxSemanticIssuesPerFile = getMaxSemanticIssuesPerFile();
			boolean maxSizeReached = nofProblems >= maxSemanticIssuesPerFile;
			if (maxSizeReached && nofProblems <= 2 * maxSemanticIssuesPerFile) {
				nofProblems = 0;
				for (RfSemanticError problem : errors) {
					if (messageType == problem.getSeverity()) {
						++nofProblems;
					}
				}
				maxSizeReached = nofProblems >= maxSemanticIssuesPerFile;
			}

			if (!maxSizeReached) {
				// MessageFormat fills {0}, {1} from the arguments and turns a doubled quote in the
				// pattern into one quote.
				String message = MessageFormat.format(pattern, arguments);
				RfSemanticError error = new RfSemanticError(
						messageType, message, getFileIndex(parserPath), line, resourcePath);

				// An offset of -1 on either side means no range is set on the error.
				if (offsetStart == -1 || offsetEnd == -1) {
					// no offset given for the error
				} else {
					error.setOffsetStart(offsetStart);
					error.setOffsetEnd(offsetEnd);
				}

				error.setAttributes(attributes);

				errors.add(error);
			}
		}

		return true;
	}

	/**
	 * Index of the file's def, or -1 when the path has no def.
	 */
	public final int getFileIndex(ParserPath parserPath) {
		RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
		if (fileDef == null) {
			return -1;
		}

		return fileDef.getIndex();
	}

	@Override
	public RfFileDef getFileDefUsingParserPath(ParserPath parserPath) {
		if (this.fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}

		return this.fRfProjectContent.fParserPath2FileDefMap.get(parserPath);
	}

	@Override
	public RfMixedLangProject getMixedLangProjectParent() {
		return this.fMixedLangProjectParent;
	}

	public String getNature() {
		return "ro.evvono.msdldt.msdlnature";
	}

	public String getBuildConfig() {
		return this.fBuildConfig;
	}

	public RfProjectState getProjectState() {
		return fProjectState;
	}

	public void setProjectState(RfProjectState state) {
		fProjectState = state;
	}

	/**
	 * Converts between parser paths and the resource path strings used as semantic error keys.
	 */
	public String parser2resource(ParserPath parserPath) {
		return DVTFileUtils.getInstance().getPathString(this.fProject, parserPath);
	}

	public ParserPath resource2parser(IResource file) {
		return DVTFileUtils.getInstance().toParserPath(file);
	}

	private Set<ParserPath> resource2parser(Set<FileCompileInfo> changedFiles) {
		return DVTFileUtils.getInstance().toParserPaths(changedFiles);
	}

	/**
	 * Innermost scope being walked, or null when no scope stack exists.
	 */
	public RfNamedElement getSemanticScope() {
		return this.fScopeStack != null ? this.fScopeStack.peek() : null;
	}

	public boolean isUndeclaredIdentifierChecks() {
		return false;
	}

	/**
	 * Visits libraries in order and stops at the first one returning false; an exception is logged
	 * and reported as true, as if the visit had completed.
	 */
	@Override
	public boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor<?> visitor) {
		try {
			Collection<RfLibrary> libraries = getLibraries();
			if (libraries != null) {
				for (RfLibrary library : libraries) {
					if (!library.visitHidObject(rfProject, visitor)) {
						return false;
					}
				}
			}

			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return true;
		}
	}

	public static void debugDelay() {
	}

	/**
	 * Adds each compiled path to the set of every matcher that matches it, so one path can land in
	 * several sets.
	 */
	public void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> expanded) {
		for (ParserPath parserPath : getCompiledFilesSet()) {
			for (Map.Entry<StringMatcher, Set<String>> entry : expanded.entrySet()) {
				StringMatcher matcher = entry.getKey();
				if (matcher.match(parserPath.path)) {
					entry.getValue().add(parserPath.path);
				}
			}
		}
	}

	public Set<String> computeFilesInMacroReparseStack(IRfDefElement declaration) {
		return null;
	}

	/**
	 * Checks run from specific to general: struct kinds before plain struct, covercross before
	 * coverpoint before plain field, activity before plain exec block, constraint before plain
	 * block. RfEnumItem is an RfField (see startEnumItem), so enum items map to FIELD; anything
	 * unmatched yields null.
	 */
	public ElementType computeElementType(IRfNamedElement namedElement, ElementPath instancePath) {
		if (namedElement instanceof RfPackage) {
			return new ElementType(ElementType.ElementTypeName.PACKAGE, ElementType.ElementTypeLanguage.MSDL);
		}

		if (namedElement instanceof RfStruct && ((RfStruct)namedElement).getStructKind() == StructKind.ACTOR) {        	
			return new ElementType(ElementType.ElementTypeName.MSDL_ACTOR, ElementType.ElementTypeLanguage.MSDL);
		}
		
		if (namedElement instanceof RfStruct && ((RfStruct)namedElement).getStructKind() == StructKind.SCENARIO) {        	
			return new ElementType(ElementType.ElementTypeName.MSDL_SCENARIO, ElementType.ElementTypeLanguage.MSDL);
		}
		
		if (namedElement instanceof RfStruct && ((RfStruct)namedElement).getStructKind() == StructKind.MODIFIER) {        	
			return new ElementType(ElementType.ElementTypeName.MSDL_MODIFIER, ElementType.ElementTypeLanguage.MSDL);
		}
		
		if (namedElement instanceof RfStruct) {        	
			return new ElementType(ElementType.ElementTypeName.STRUCT, ElementType.ElementTypeLanguage.MSDL);
		}
		
		if (namedElement instanceof RfEnumType || namedElement instanceof RfTypeAlias) {
			return new ElementType(ElementType.ElementTypeName.TYPE, ElementType.ElementTypeLanguage.MSDL);
		}

		if (namedElement instanceof RfField) {
			if (((RfField) namedElement).isCovercross()) {
				return new ElementType(ElementType.ElementTypeName.COVER_CROSS, ElementType.ElementTypeLanguage.MSDL);
			}
			
			if (((RfField) namedElement).isCoverpoint()) {
					return new ElementType(ElementType.ElementTypeName.COVER_POINT, ElementType.ElementTypeLanguage.MSDL);
			}
			
			return new ElementType(ElementType.ElementTypeName.FIELD, ElementType.ElementTypeLanguage.MSDL);
		}

		if (namedElement instanceof RfEvent) {
			return new ElementType(ElementType.ElementTypeName.EVENT, ElementType.ElementTypeLanguage.MSDL);
		}

		if (namedElement instanceof RfMethod) {
			return new ElementType(ElementType.ElementTypeName.FUNCTION, ElementType.ElementTypeLanguage.MSDL);
		}

		if (namedElement instanceof RfCovergroup) {
			return new ElementType(ElementType.ElementTypeName.COVER_GROUP, ElementType.ElementTypeLanguage.MSDL);
		}

		if (namedElement instanceof RfExecBlock && ((RfExecBlock)namedElement).isActivity()) {
			return new ElementType(ElementType.ElementTypeName.ACTIVITY, ElementType.ElementTypeLanguage.MSDL);
		}
		
		if (namedElement instanceof RfExecBlock) {
			return new ElementType(ElementType.ElementTypeName.EXEC_BLOCK, ElementType.ElementTypeLanguage.MSDL);
		}
		
		if (namedElement instanceof RfBlock) {
			if (((RfBlock)namedElement).getKind() == BlockKind.CONSTRAINT) {
				return new ElementType(ElementType.ElementTypeName.CONSTRAINT, ElementType.ElementTypeLanguage.MSDL);
			}
			return new ElementType(ElementType.ElementTypeName.BLOCK, ElementType.ElementTypeLanguage.MSDL);
		}
		
		return null;
	}

	/**
	 * The def's own named element wins; the given element is used only when the def has none.
	 */
	public ElementType computeElementType(IRfDefElement defElement, IRfNamedElement namedElement,
			ElementPath instancePath) {
		IRfNamedElement rfNamedElement = defElement.getNamedElement();
		if (rfNamedElement == null) {
			return computeElementType(namedElement, instancePath);
		}

		return computeElementType(rfNamedElement, instancePath);
	}

	public IIdleListener getIdleListener() {
		return null;
	}

	/**
	 * Releases the AST of every stored info, deep-cleans the content, recreates the instances map
	 * if missing and then runs the inherited clean.
	 */
	@Override
	public void deepClean() {
		if (this.fFileReferenceToMSDLFileInfoMap != null && !this.fFileReferenceToMSDLFileInfoMap.isEmpty()) {
			for (MSDLFileInfo info : this.fFileReferenceToMSDLFileInfoMap.values()) {
				info.setAST(null);
			}
		}

		if (this.fRfProjectContent != null) {
			this.fRfProjectContent.deepClean();
		}

		getFileInstancesMap();
		super.deepClean();
	}

	/**
	 * Cleans the model, asks the manager to prepare the restore and returns its answer; content
	 * and compiled set are then created if null, and the content is bound to this project again.
	 */
	public boolean preRestore() {
		clean();
		boolean result = RfManager.getInstance().preRestoreRfProject(this);
		if (fRfProjectContent == null) {
			fRfProjectContent = new RfProjectContent();
		}
		fRfProjectContent.init(this);
		if (fRfCompiledFiles == null) {
			fRfCompiledFiles = new RfCompiledFiles();
		}

		return result;
	}

	/**
	 * Replays saved files into a fresh model. The reference list is copied and cleared under the
	 * lock, and build(info, false) refills it in the same order. Cancel cleans the model and
	 * leaves the loop, still going on to the post-build steps; a file whose info cannot be loaded
	 * ends restore at once, skipping them. The post steps run without writing the model, and a
	 * reparse is scheduled in every case.
	 */
	public void restore(IProgressMonitor monitor) {
		try {
			synchronized (this.fRestoreModulesLock) {
				if (fFullBuildFileReferences == null) {
					return;
				}
				this.fRestoreFileReferences = new ArrayList<FileReference>(fFullBuildFileReferences);
				fFullBuildFileReferences.clear();
			}

			monitor.beginTask("", this.fRestoreFileReferences.size());

			int index = 0;
			for (FileReference fileReference : this.fRestoreFileReferences) {
				++index;
				if (monitor.isCanceled()) {
					this.clean();
					break;
				}

				monitor.subTask("Load from dictionary (" + index + "/" + this.fRestoreFileReferences.size() + ") module: " + fileReference);

				MSDLFileInfo info = loadFileInfo(this.fProject, fileReference.parserPath, fileReference.fileIndex);
				if (info == null) {
					return;
				}

				info.setProject(this.fProject);
				build(info, false);

				monitor.worked(1);
			} // for(FileReference fileReference : this.fRestoreFileReferences)

			monitor.beginTask("", 1);
			monitor.subTask("Resolve types");

			postFullBuild(false, false);
			postMixedLangFullBuild(null, false);

			monitor.worked(1);

			BuildEventManager.getInstance().fireFullBuild(getProject());

			synchronized (this.fRestoreModulesLock) {
				this.fRestoreFileReferences = null;
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			Utils.scheduleReparse(this);

			monitor.done();
		}
	}

	/**
	 * Loads a saved info from the persistence file named by the path's hash in hex, "_" and the
	 * index, e.g. hash 255 and index 3 give "ff_3". A missing name or file, or any read error,
	 * gives null; errors are only logged at debug level.
	 */
	private final MSDLFileInfo loadFileInfo(IProject project, ParserPath parserPath, int fileIndex) {
		try {
			String fileName =
					BuildConfigManager.resolvePersistencePath(
							project,
							Integer.toHexString(parserPath.hashCode()) + "_" + fileIndex,
							true,
							BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
			if (fileName == null) {
				return null;
			}

			File file = new File(fileName);
			if (!file.exists()) {
				return null;
			}

			try (
					BufferedInputStream bif = new BufferedInputStream(new FileInputStream(fileName), 32768);
					ObjectInputStream ois = new ObjectInputStream(bif);) {
				return (MSDLFileInfo) ois.readObject();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logDebug("Error loading module '" + parserPath + "' info (" + e.getMessage() + ").");
		}

		return null;
	}

	// debug counters
	private static transient AtomicInteger fCount1 = new AtomicInteger(0);

	/**
	 * Debug counters bumped by the static helpers below only while the logger is in debug mode.
	 */
	private static transient AtomicInteger fCount2 = new AtomicInteger(0);

	private static transient AtomicInteger fCount3 = new AtomicInteger(0);

	private static transient AtomicInteger fCount4 = new AtomicInteger(0);

	public static void debugIncrement1() {
		if (DVTLogger.INSTANCE.isDebugMode()) {
			fCount1.incrementAndGet();
		}
	}

	public static void debugIncrement2() {
		if (DVTLogger.INSTANCE.isDebugMode()) {
			fCount2.incrementAndGet();
		}
	}

	public static void debugIncrement3() {
		if (DVTLogger.INSTANCE.isDebugMode()) {
			fCount3.incrementAndGet();
		}
	}

	/**
	 * Adds a time amount to the fourth counter, again only in debug mode.
	 */
	public static void incrementTime1(int time) {
		if (DVTLogger.INSTANCE.isDebugMode()) {
			fCount4.addAndGet(time);
		}
	}

	/**
	 * Name to files that used it while it was undeclared; used to find files to recheck when a
	 * later file defines that name.
	 */
	private Map<String, Set<FileReference>> fUndeclaredVarNameReferences;

	private Map<String, Set<FileReference>> fUndeclaredTypeNameReferences;

	/**
	 * Elements defined while walking an incremental file; non-null only while
	 * initNewDefinedElementsInCurrentFile(true) is in effect, so full builds record nothing.
	 */
	private List<RfNamedElement> fAddedVarsInCurrentFile;

	private List<RfNamedElement> fAddedTypesInCurrentFile;

	public void accept(IRfNamedElementVisitor visitor) {
	}

	/**
	 * Visits every file def until one returns false; returns false without visiting when there is
	 * no compiled set.
	 */
	public boolean accept(RfDefElementVisitorAdapter visitor) throws Exception {
		if (this.fRfCompiledFiles == null) {
			return false;
		}

		for (RfFileDef fileDef : this.fRfProjectContent.fParserPath2FileDefMap.values()) {

			if (!fileDef.accept(visitor)) {
				return false;
			}
		}

		return true;
	}

	public void syncCancelSave() {
		// not used here
	}

	/**
	 * Sorts the array in place by the name comparator built for the given prefix.
	 */
	public void getSortCandidatesForContentAssist(IRfNamedElement[] sortedCandidates, String contextPrefix) {
		Arrays.sort(sortedCandidates, R2LUtils.createNameComparator(contextPrefix));
	}

	public boolean isLintingEnabled() {
		return false;
	}

	public DVTPFModel getPFModel() {
		return null;
	}

	/**
	 * Records that a file used a variable name before it was declared; the map is created on first
	 * use.
	 */
	public void addUndeclaredVarNameReference(
			FileReference moduleFileReference, String name) {
		if (fUndeclaredVarNameReferences == null) {
			fUndeclaredVarNameReferences = new HashMap<String, Set<FileReference>>();
		}

		addUndeclaredNameReference(fUndeclaredVarNameReferences, moduleFileReference, name);
	}

	public void addUndeclaredTypeNameReference(
			FileReference moduleFileReference, String name) {
		if (fUndeclaredTypeNameReferences == null) {
			fUndeclaredTypeNameReferences = new HashMap<String, Set<FileReference>>();
		}

		addUndeclaredNameReference(fUndeclaredTypeNameReferences, moduleFileReference, name);
	}

	/**
	 * References go in a set per name, and FileReference equality is by path, so one file is
	 * stored once per name.
	 */
	private final void addUndeclaredNameReference(
			Map<String, Set<FileReference>> undeclaredNameReferences,
			FileReference moduleFileReference, String name) {
		Set<FileReference> references = undeclaredNameReferences.get(name);
		if (references == null) {
			references = new HashSet<FileReference>();
			undeclaredNameReferences.put(name, references);
		}
		references.add(moduleFileReference);
	}

	/**
	 * Removes the file from both undeclared-name maps.
	 */
	private void cleanUndeclaredReferences(FileReference moduleFileReference) {
		cleanUndeclaredNameReference(fUndeclaredVarNameReferences, moduleFileReference);
		cleanUndeclaredNameReference(fUndeclaredTypeNameReferences, moduleFileReference);
	}

	private final void cleanUndeclaredNameReference(
			Map<String, Set<FileReference>> undeclaredNameReferences,
			FileReference moduleFileReference) {
		if (undeclaredNameReferences == null) {
			return;
		}

		// Keys are copied first because entries whose set becomes empty are removed from the map
		// during the loop.
		List<String> names = new ArrayList<String>(undeclaredNameReferences.keySet());
		for (String name : names) {
			Set<FileReference> references = undeclaredNameReferences.get(name);
			if (references == null) {
				continue;
			}

			references.remove(moduleFileReference);
			if (references.isEmpty()) {
				undeclaredNameReferences.remove(name);
			}
		}
	}

	/**
	 * Ignored unless name tracking was switched on for an incremental file; addNewDefinedTypeName
	 * below works the same way.
	 */
	public void addNewDefinedVarName(RfNamedElement element) {
		if (fAddedVarsInCurrentFile == null) {
			return;
		}

		fAddedVarsInCurrentFile.add(element);
	}

	public void addNewDefinedTypeName(RfNamedElement type) {
		if (fAddedTypesInCurrentFile == null) {
			return;
		}

		fAddedTypesInCurrentFile.add(type);
	}

	/**
	 * true starts fresh tracking lists; false turns tracking off by setting them to null.
	 */
	private void initNewDefinedElementsInCurrentFile(boolean incremental) {
		if (incremental) {
			this.fAddedVarsInCurrentFile = new ArrayList<RfNamedElement>();
			this.fAddedTypesInCurrentFile = new ArrayList<RfNamedElement>();
		} else {
			this.fAddedVarsInCurrentFile = null;
			this.fAddedTypesInCurrentFile = null;
		}
	}

	/**
	 * Collects files that used, while undeclared, a var or type name the current incremental file
	 * now defines, limited to files at or after the given index.
	 */
	public Set<FileReference> getPotentialyDependentModuleReferences(int fileIndex) {
		Set<FileReference> result = new HashSet<FileReference>();

		getNewDefinedNamesReferences(result, this.fAddedVarsInCurrentFile, fUndeclaredVarNameReferences, fileIndex);
		getNewDefinedNamesReferences(result, this.fAddedTypesInCurrentFile, fUndeclaredTypeNameReferences, fileIndex);

		return result;
	}

	/**
	 * For each newly defined element, files with a reference to its name are added, skipping any
	 * with a smaller index: with fileIndex 4 and references from files 2, 4 and 7, only 4 and 7
	 * are kept. Enum types, and fields whose type is an enum, also have their items checked
	 * against the var map, while enum items themselves are not expanded.
	 */
	private final void getNewDefinedNamesReferences(Set<FileReference> result,
			Collection<? extends RfNamedElement> addedElementsInCurrentFile,
			Map<String, Set<FileReference>> undeclaredNameReferences,
			int fileIndex) {
		if (addedElementsInCurrentFile == null || undeclaredNameReferences == null) {
			return;
		}

		for (RfNamedElement namedElement : addedElementsInCurrentFile) {
			if (namedElement instanceof RfEnumType) {
				getNewDefinedNamesReferences(result,
						((RfEnumType)namedElement).getChildMembers(),
						fUndeclaredVarNameReferences,
						fileIndex);
			}

			if (namedElement instanceof RfField
					&& !(namedElement instanceof RfEnumItem)) {
				if (((RfField)namedElement).getAssociatedType() instanceof RfEnumType) {
					getNewDefinedNamesReferences(result,
							((RfEnumType)((RfField)namedElement).getAssociatedType()).getChildMembers(),
							fUndeclaredVarNameReferences,
							fileIndex);
				}
			}

			Set<FileReference> references = undeclaredNameReferences.get(namedElement.getName());
			if (references == null) {
				continue;
			}

			for (FileReference reference : references) {
				if (reference.fileIndex < fileIndex) {
					continue;
				}
				result.add(reference);
			}
		}
	}

	/**
	 * File to files recorded as depending on it through addDependentFileReference.
	 */
	private Map<FileReference, Set<FileReference>> fDependentFileReferences;

	public void addDependentFileReference(FileReference current,
			FileReference reference) {
		if (fDependentFileReferences == null) {
			fDependentFileReferences =
					new HashMap<FileReference, Set<FileReference>>();
		}

		Set<FileReference> references = fDependentFileReferences.get(current);
		if (references == null) {
			references = new HashSet<FileReference>();
			fDependentFileReferences.put(current, references);
		}
		references.add(reference);
	}

	/**
	 * Union of files referencing newly defined names and recorded dependents; a recorded dependent
	 * is kept only while its path is still compiled. The result is sorted by index.
	 */
	public List<FileReference> getSemanticDependentFileReferences(
			FileReference current) {
		Set<FileReference> result = getPotentialyDependentModuleReferences(current.fileIndex);
		if (fDependentFileReferences != null) {
			Set<FileReference> dependencies = fDependentFileReferences.get(current);
			Set<ParserPath> compiledFilesSet = getCompiledFilesSet();
			if (dependencies != null
					&& !dependencies.isEmpty()
					&& compiledFilesSet != null) {
				for (FileReference dependency : dependencies) {
					if (!compiledFilesSet.contains(dependency.parserPath)) {
						continue;
					}
					result.add(dependency);
				}
			}
		}
		List<FileReference> sorted = new ArrayList<FileReference>(result);
		Collections.sort(sorted);
		return sorted;
	}

	public boolean testIsPredefinedLibraryFile(ParserPath parserPath) {
		return isPredefinedLibraryFile(parserPath);
	}

	public void setPFModel(DVTPFModel powerFormatModel) {
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}

	@Override
	public String getDuplicateMessage() {
		return null;
	}

    /**
     * Records one inactive line range for the current file. Nothing is recorded under a
     * limitation, without start or end, for a branch without a valid else line, or with no current
     * file. A branch covers else to end, a non-branch with an else covers start to else, otherwise
     * start to end: with start 10, else 20 and end 30, a branch gives 20-30 and a non-branch
     * 10-20.
     */
    public void addInactiveCode(
            boolean limitation,
            boolean branch,
            LineInfo startLine,
            LineInfo elseLine,
            LineInfo endLine) {
        if (limitation || endLine == null || startLine == null) {
            return;
        }

        if (branch && (elseLine == null || elseLine.line == -1)) {
            return;
        }

        if (this.fCurrentFileDef == null) {
            return;
        }

        if (this.fInactiveCodeInfos == null) {
            this.fInactiveCodeInfos = new HashMap<ParserPath, RfInactiveCodeFileInfo>();
        }

        ParserPath parserPath = this.fCurrentFileDef.getParserPath();
        RfInactiveCodeFileInfo infosForFile = this.fInactiveCodeInfos.get(parserPath);
        if (infosForFile == null) {
            infosForFile = new RfInactiveCodeFileInfo();
            this.fInactiveCodeInfos.put(parserPath, infosForFile);
        }

        if (branch) {
            infosForFile.addLine(
                    new RfInactiveCodeFileInfo.RfInactiveCodeLineInfo(
                            elseLine.line,
                            endLine.line));
        } else if (elseLine != null && elseLine.line != -1) {
            infosForFile.addLine(
                    new RfInactiveCodeFileInfo.RfInactiveCodeLineInfo(
                            startLine.line,
                            elseLine.line));
        } else {
            infosForFile.addLine(
                    new RfInactiveCodeFileInfo.RfInactiveCodeLineInfo(
                            startLine.line,
                            endLine.line));
        }
    }

    /**
     * 
     * Checks if a file has custom pragmas
     * 
     * @param parserPath
     *            which file to check for custom pragmas
     * @return <b>TRUE</b> if pragmas were found or <b>FALSE</b> otherwise
     */
    private boolean checkCustomPragmas(ParserPath parserPath) {
        if (parserPath == null) {
            return false;
        }

        // Every error below is reported against this one scope with a fixed name and an unknown
        // element path, placed by line number only.
        LibraryPackageScope libPkgScope = new LibraryPackageScope("[dummy]",
                null, RfElementPath.UNKNOWN_ELEMENT_PATH);
        List<CustomPragmaUsage> customPragmas = Utils.getCustomPragmaUsages(this, 
        		parserPath);
        if (customPragmas == null || customPragmas.isEmpty()) {
            return false;
        }

        Deque<CustomPragmaUsage> workingPragmas = new ArrayDeque<CustomPragmaUsage>();
        List<CustomPragmaUsage> sortedPragmas = new ArrayList<CustomPragmaUsage>();
        for (CustomPragmaUsage pragma : customPragmas) {
            int errorType = pragma.getPragma() instanceof TranslatePragma
                    ? 1
                    : 2;

            // Starts nest at most 3 deep; a fourth nested start is reported and neither pushed nor
            // added to the sorted list.
            if (pragma.getKind() == CustomPragmaUsage.Kind.START) {
                if (workingPragmas.size() < 3) {
                    workingPragmas.push(pragma);
                } else {
                    addSemanticError(errorType,
                            "CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found", //$NON-NLS-1$
                            libPkgScope, -1, -1, null, pragma.getLine(), parserPath);
                }
            } else if (workingPragmas.isEmpty()) {
                addSemanticError(
                        errorType,
                        "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found", //$NON-NLS-1$
                        libPkgScope, -1, -1, null, pragma.getLine(),
                        parserPath, pragma.getPragma().getStartPragma());
                sortedPragmas.add(pragma);
            } else {
                // On a name mismatch the start is pushed back, so a later end can still close it.
                // With START a, START b, END a: b is popped, does not match, and goes back; both a
                // and b are later reported as having no end.
                CustomPragmaUsage stackPragma = workingPragmas.pop();

                if (!stackPragma.getPragmaName().equals(pragma.getPragmaName())) {
                    addSemanticError(errorType,
                            "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''", //$NON-NLS-1$
                            libPkgScope, -1, -1, null, pragma.getLine(),
                            parserPath, stackPragma.getPragma().getEndPragma(),
                            pragma.getPragma().getEndPragma());
                    workingPragmas.push(stackPragma);
                    sortedPragmas.add(pragma);
                    continue;
                }

                // Only a matched pair is marked valid; the start goes in before its end.
                stackPragma.setValid();
                pragma.setValid();
                sortedPragmas.add(stackPragma);
                sortedPragmas.add(pragma);
            }
        }
        // Starts still open at the end are each reported as missing their end.
        while (!workingPragmas.isEmpty()) {
            CustomPragmaUsage pragma = workingPragmas.pop();
            sortedPragmas.add(pragma);
            int errorType = pragma.getPragma() instanceof TranslatePragma
                    ? 1
                    : 2;
            addSemanticError(errorType,
                    "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found", //$NON-NLS-1$
                    libPkgScope, -1, -1, null, pragma.getLine(), parserPath,
                    pragma.getPragma().getEndPragma());
        }

        // Applies the ordered usages and returns true whenever the file had usages, even if errors
        // were reported.
        Utils.applyCustomPragmaUsages(this, parserPath, sortedPragmas);
        return true;
    }

    /**
     * 
     * Starts name checking for the given files
     * 
     * @param buildKind
     *            0 for an incremental build, 1 for a full build
     */
    private void startNameChecking(Set<ParserPath> parserPaths, int buildKind) {
        NameCheckerWarningsManager.getInstance().clean();
        
        if (parserPaths != null && !parserPaths.isEmpty()) {
            for (ParserPath parserPath : parserPaths) {
                RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
                if (fileDef == null) {
                    continue;
                }

                NameCheckerWarningsManager.getInstance().build(buildKind, fileDef, this.fProject);
            }
        }
    }

	/**
	 * Import paths are recorded the same way as identifiers.
	 */
	public void addImportPath(AST filePath) {
		addIdentifier(filePath);
	}

	public void stopLintTracking() {
		// not used
	}

	/**
	 * Current struct or when layer, or null outside any struct.
	 */
	private RfDefElement getEnclosingStructLayer() {
		if (this.fEnclosingStructLayer.isEmpty()) {
			return null;
		}

		return this.fEnclosingStructLayer.peek();
	}

	private Determinant getCurrentDeterminant() {
		if (this.fCurrentDeterminant.isEmpty()) {
			return RfPackage.TOP_DETERMINANT;
		}

		return this.fCurrentDeterminant.peek();
	}

	/**
	 * Uses the raw top of the scope stack, not enclosingScope, so a top-level package attaches to
	 * the library rather than to main. It pushes a determinant named after the package, reuses an
	 * existing package of that name and adds a new declaration layer each time.
	 */
	public ElementContainer startPackage(String name, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = this.fScopeStack.peek();

			this.fEnclosingPackageName = name;

			Determinant currentDeterminant = new Determinant(this.fEnclosingPackageName);
			this.fCurrentDeterminant.push(currentDeterminant);
			RfPackage member = (RfPackage) enclosing.getLocalMember(currentDeterminant, Collections.singleton(RfPackage.class), name, null);
			if (member == null) {
				member = new RfPackage(name);
				enclosing.onAttached(currentDeterminant, member);
				addNewDefinedTypeName(member);
			}

			RfDefElement layer = new RfDefElement(this.fCurrentFileDef, currentDeterminant, getEnclosingStructLayer(), this.fEnclosingPackageName, startLine, endLine, true, comment);
			member.addDeclaration(layer);

			pushScope(layer, member);
			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Resets the package name to "main" and pops the determinant even for a null container,
	 * matching the push in startPackage.
	 */
	public void endPackage(ElementContainer container) {
		try {
			this.fEnclosingPackageName = "main";
			this.fCurrentDeterminant.pop();
			if (container == null) {
				return;
			}

			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Reuses an enum type of the same name under the current determinant or creates one, then
	 * opens a declaration layer and scope for it; endEnumType pops the scope.
	 */
	public ElementContainer startEnumType(String name, boolean isExtend, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();

			Determinant currentDeterminant = getCurrentDeterminant();
			RfEnumType member = (RfEnumType) enclosing.getLocalMember(currentDeterminant,
					Collections.singleton(RfEnumType.class), name, null);
			if (member == null) {
				member = new RfEnumType(name);
				enclosing.onAttached(currentDeterminant, member);
				addNewDefinedTypeName(member);
			}

			RfDefElement layer = new RfDefElement(this.fCurrentFileDef, currentDeterminant, getEnclosingStructLayer(),
					this.fEnclosingPackageName, startLine, endLine, !isExtend, comment);
			member.addDeclaration(layer);
			pushScope(layer, member);
			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public void endEnumType(ElementContainer container) {
		try {
			if (container == null) {
				return;
			}

			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Inside a scope named "builtin", a name ending in one of the builtin suffixes loses it when
	 * the rest is a known builtin scenario, so "serial__builtin_scenario" is declared as "serial".
	 */
	public ElementContainer startScenario(RfNamedElement enclosing, String name, StructKind structKind, boolean isExtend, LineInfo startLine,
			LineInfo endLine, CommentBlock comment) {

		// when we create a builtin scenario we remove the operator sufix
		String builtinOpteratorName;
		if (enclosing != null && BUILTIN_SCENARIONS_SCOPE_NAME.equals(enclosing.getName()) && name.endsWith(BUILTIN_SCENARIONS_SUFFIX_1)) {
			builtinOpteratorName = name.substring(0, (name.length() - BUILTIN_SCENARIONS_SUFFIX_1.length()));
			if (BUILTIN_SCENARIONS.contains(builtinOpteratorName)) {
				name = builtinOpteratorName;
			}
		} else if (enclosing != null && BUILTIN_SCENARIONS_SCOPE_NAME.equals(enclosing.getName()) && name.endsWith(BUILTIN_SCENARIONS_SUFFIX_2)) {
			builtinOpteratorName = name.substring(0, (name.length() - BUILTIN_SCENARIONS_SUFFIX_2.length()));
			if (BUILTIN_SCENARIONS.contains(builtinOpteratorName)) {
				name = builtinOpteratorName;
			}
		}

		return startStruct(enclosing, name, structKind, isExtend, startLine, endLine, comment);
	}

	public ElementContainer startStruct(String name, StructKind structKind, boolean isExtend, LineInfo startLine,
			LineInfo endLine, CommentBlock comment) {
		// Top-level structs go into the main package through enclosingScope.
		RfNamedElement enclosing = enclosingScope();
		return startStruct(enclosing, name, structKind, isExtend, startLine, endLine, comment);
	}

	/**
	 * Looks the struct up in the enclosing struct and then up its parent class chain, merging each
	 * visited parent's determinant into the current one, and pushes the result. A new struct is
	 * attached to the enclosing scope. A non-extend declaration sets the kind and a base from the
	 * main package: any_normal_scenario for scenarios and modifiers, any_agent for actors,
	 * sdl_struct for the rest. The layer goes on both the struct layer stack and the scope stacks,
	 * and endStruct pops them.
	 */
	private ElementContainer startStruct(RfNamedElement enclosing, String name, StructKind structKind, boolean isExtend, LineInfo startLine,
			LineInfo endLine, CommentBlock comment) {
		try {

			if (enclosing == null) {
				return null;
			}

			Determinant currentDeterminant = getCurrentDeterminant();

			// look the struct up in the enclosing struct and its parents
			RfStruct member = null;
			RfStruct parent = null;
			if (enclosing instanceof RfStruct) {
				parent = (RfStruct) enclosing;
				// The loop ends at the first match or at the top of the parent chain.
				while (member == null && parent != null) {
					member = (RfStruct) parent.getLocalMember(currentDeterminant, STRUCT_CLASSES, name, null);
					currentDeterminant =
							Determinant.merge(
									parent.getDeterminant(),
									currentDeterminant);
					parent = (RfStruct) parent.getParentClass();
				}
			} else {
				member = (RfStruct) enclosing.getLocalMember(currentDeterminant, STRUCT_CLASSES, name, null);
			}

			this.fCurrentDeterminant.push(currentDeterminant);

			if (member == null) {
				member = new RfStruct(name);
				enclosing.onAttached(currentDeterminant, member);
				addNewDefinedTypeName(member);
			}

			RfDefElement layer = new RfDefElement(this.fCurrentFileDef, currentDeterminant, getEnclosingStructLayer(),
					this.fEnclosingPackageName, startLine, endLine, !isExtend, comment);

			this.fEnclosingStructLayer.push(layer);
			member.addDeclaration(layer);

			if (!isExtend) {
				member.setKind(structKind);

				if (structKind == StructKind.SCENARIO || structKind == StructKind.MODIFIER) {
					RfNamedElement parent1 = this.fPackageMain.getLocalMember(null, Collections.singleton(RfStruct.class), "any_normal_scenario", null);
					member.setParent((RfClassType) parent1);
				} else if (structKind == StructKind.ACTOR) {
					RfNamedElement parent1 = this.fPackageMain.getLocalMember(null, Collections.singleton(RfStruct.class), "any_agent", null);
					member.setParent((RfClassType) parent1);
				} else if (!"sdl_struct".equals(name)) {
					RfNamedElement parent1 = this.fPackageMain.getLocalMember(null, Collections.singleton(RfStruct.class), "sdl_struct", null);
					member.setParent((RfClassType) parent1);
				}
			}
			pushScope(layer, member);
			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Pops the determinant and struct layer unconditionally, then the scopes only when a container
	 * is given.
	 */
	public void endStruct(ElementContainer container) {
		try {
			this.fCurrentDeterminant.pop();
			this.fEnclosingStructLayer.pop();

			if (container == null) {
				return;
			}

			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void endScenario(ElementContainer container) {
		endStruct(container);
	}

	/**
	 * Opens a when layer on the enclosing struct: the struct gets one more declaration under a
	 * determinant built from the qualified name, and the layer goes on both stacks. Without an
	 * enclosing struct layer, null is returned and nothing is pushed.
	 */
	public ElementContainer startWhenStruct(String qualifiedName, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			this.fIsExtendLayer = true;

			RfDefElement enclosingStructLayer = getEnclosingStructLayer();
			if (enclosingStructLayer == null) {
				return null;
			}

			RfNamedElement member = enclosingStructLayer.getScopeOwner();

			Determinant currentDeterminant = new Determinant(qualifiedName);
			this.fCurrentDeterminant.push(currentDeterminant);

			RfDefElement layer = new RfDefElement(this.fCurrentFileDef, currentDeterminant, enclosingStructLayer, this.fEnclosingPackageName,
					startLine, endLine, false, comment);
			this.fEnclosingStructLayer.push(layer);
			member.addDeclaration(layer);
			pushScope(layer, member);
			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Clears the extend flag and pops the when layer and its determinant before popping scopes.
	 */
	public void endWhenStruct(ElementContainer container) {
		try {
			this.fIsExtendLayer = false;

			this.fEnclosingStructLayer.pop();
			this.fCurrentDeterminant.pop();
			if (container == null) {
				return;
			}

			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Reuses an existing item under the current determinant, moving it with swapMember, or creates
	 * one. The layer spans the start line only and is added to the file def as a child without
	 * opening a scope, so there is no matching end call.
	 */
	public ElementContainer startEnumItem(String name, LineInfo startLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();

			Determinant currentDeterminant = getCurrentDeterminant();
			RfField member = (RfEnumItem) enclosing.getLocalMember(currentDeterminant,
					Collections.singleton(RfEnumItem.class), name, null);
			if (member == null) {
				member = new RfEnumItem(name, null);
				enclosing.onAttached(currentDeterminant, member);
				addNewDefinedVarName(member);
			} else {
				((RfMembersContainer) enclosing).swapMember(member);
			}

			RfDefElement layer = new RfDefElement(this.fCurrentFileDef, currentDeterminant, getEnclosingStructLayer(),
					this.fEnclosingPackageName, startLine, startLine, false, comment);
			member.addDeclaration(layer);
			this.fCurrentFileDef.addChild(layer);
			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * An ITERATOR always gets a new field, even when one with the name exists. Otherwise an
	 * existing field is reused: PARAMETER moves it with swapMember, COVERPOINT keeps its modifier
	 * and any other modifier overwrites it. The data type is set on each declaration, and the
	 * one-line layer is added as a child without opening a scope.
	 */
	public ElementContainer startField(String name, FieldModifier modifier, DataType dataType, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();

			Determinant currentDeterminant = getCurrentDeterminant();
			RfField member = (RfField) enclosing.getLocalMember(currentDeterminant, FIELD_CLASSES, name, null);
			if (member != null && modifier != FieldModifier.ITERATOR) {
				if (modifier == FieldModifier.PARAMETER) {
					((RfMembersContainer) enclosing).swapMember(member);
				} else if (modifier != FieldModifier.COVERPOINT) {
					member.setModifier(modifier);
				}
			} else {
				member = new RfField(name, null);
				enclosing.onAttached(currentDeterminant, member);
				member.setModifier(modifier);
				addNewDefinedVarName(member);
			}

			RfDefElement layer = new RfDefElement(this.fCurrentFileDef, currentDeterminant, getEnclosingStructLayer(),
					this.fEnclosingPackageName, startLine, startLine, true, comment);

			member.addDeclaration(layer);
			member.setDataType(dataType);

			this.fCurrentFileDef.addChild(layer);
			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Reuses or creates an event and opens a scope for its body; endEvent pops it.
	 */
	public ElementContainer startEvent(String name, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();

			Determinant currentDeterminant = getCurrentDeterminant();
			RfEvent member = (RfEvent) enclosing.getLocalMember(currentDeterminant,
					Collections.singleton(RfEvent.class), name, null);
			if (member == null) {
				member = new RfEvent(name);
				enclosing.onAttached(currentDeterminant, member);
				addNewDefinedVarName(member);
			}

			RfDefElement layer = new RfDefElement(this.fCurrentFileDef, currentDeterminant, getEnclosingStructLayer(),
					this.fEnclosingPackageName, startLine, endLine, true, comment);
			member.addDeclaration(layer);
			pushScope(layer, member);
			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public void endEvent(ElementContainer container) {
		try {
			if (container == null) {
				return;
			}

			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Same as events, but the declaration layer is an RfDefMethod.
	 */
	public ElementContainer startMethod(String name, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();

			Determinant currentDeterminant = getCurrentDeterminant();
			RfMethod member = (RfMethod) enclosing.getLocalMember(currentDeterminant,
					Collections.singleton(RfMethod.class), name, null);
			if (member == null) {
				member = new RfMethod(name, null);
				enclosing.onAttached(currentDeterminant, member);
				addNewDefinedVarName(member);
			}

			RfDefElement layer = new RfDefMethod(this.fCurrentFileDef, currentDeterminant, getEnclosingStructLayer(),
					this.fEnclosingPackageName, startLine, endLine, comment);
			member.addDeclaration(layer);
			pushScope(layer, member);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public void endMethod(ElementContainer container) {
		try {
			if (container == null) {
				return;
			}

			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * A block is named by its identifier or, without one, by the kind's string, so unnamed blocks
	 * of one kind in a scope share one element. Only named blocks are tracked as new names, and
	 * the kind is set again on every declaration.
	 */
	public ElementContainer startBlock(BlockKind blockKind, AST id, boolean isBlockArray, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			Determinant currentDeterminant = getCurrentDeterminant();
			RfNamedElement scope = enclosing;
			String name = id == null ? blockKind.toString() : id.getText();
			RfBlock member = (RfBlock) scope.getLocalMember(currentDeterminant,
					Collections.singleton(RfBlock.class), name, null);
			if (member == null) {
				member = new RfBlock(name);
				scope.onAttached(currentDeterminant, member);
				member.setEnclosingScope2(enclosing);

				if (id != null) {
					addNewDefinedVarName(member);
				}
			}

			RfDefElement layer = new RfDefElement(this.fCurrentFileDef, currentDeterminant, getEnclosingStructLayer(),
					this.fEnclosingPackageName, startLine, endLine, true, comment);
			member.addDeclaration(layer);
			member.setKind(blockKind);

			pushScope(layer, member);
			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public void endBlock(ElementContainer container) {
		try {
			if (container == null) {
				return;
			}

			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The name may be rewritten into a label name first; the invocation becomes a field marked
	 * SCENARIO_INVOCATION, added as a child without a scope, so endScenarioInvocation has nothing
	 * to pop.
	 */
	public ElementContainer startScenarioInvocation(String name, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			Determinant currentDeterminant = getCurrentDeterminant();
			name = getAnonymousScenarioName(enclosing, name);
			RfField member = (RfField) enclosing.getLocalMember(currentDeterminant,
					Collections.singleton(RfField.class), name, null);
			if (member == null) {
				member = new RfField(name, null);
				enclosing.onAttached(currentDeterminant, member);
				member.setEnclosingScope2(enclosing);
				addNewDefinedVarName(member);
			}

			RfDefElement layer = new RfDefElement(this.fCurrentFileDef, currentDeterminant, getEnclosingStructLayer(),
					this.fEnclosingPackageName, startLine, endLine, true, comment);
			member.addDeclaration(layer);
			member.setModifier(FieldModifier.SCENARIO_INVOCATION);

			this.fCurrentFileDef.addChild(layer);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Names without a dot are returned unchanged. Otherwise a leading dot is dropped and the name
	 * wrapped as a label: ".a" gives "label(a)". If that field exists and still has definitions,
	 * "label(a(2))", "label(a(3))" and so on are tried until one is missing or has lost its
	 * definitions. Only a leading dot is stripped, so "x.y" gives "label(x.y)".
	 */
	private String getAnonymousScenarioName(RfNamedElement enclosing, String scenarioName) {
		Determinant currentDeterminant = getCurrentDeterminant();

		int indexOf = scenarioName.indexOf('.');
		if (indexOf >= 0) {
			if (indexOf == 0) {
				scenarioName = scenarioName.substring(1);
			}

			String labelName = DVTStringUtil.concat(new Object[] { LABEL_PREFIX, scenarioName, LABEL_SUFFIX });
			RfField member = (RfField) enclosing.getLocalMember(currentDeterminant,
					Collections.singleton(RfField.class), labelName, null);
			if (member == null || member.hasNoDefs(false)) {
				// first invocation of this label
			} else {
				// second or later invocation of this label
				int index = 2;
				while (true) {
					// check if labeled scenario field already exists
					labelName = DVTStringUtil.concat(new Object[] { LABEL_PREFIX, scenarioName, "(", index, ")", LABEL_SUFFIX }); // NON-NLS
					member = (RfField) enclosing.getLocalMember(currentDeterminant,
							Collections.singleton(RfField.class), labelName, null);
					if (member == null || member.hasNoDefs(false)) {
						break;
					}
					++index;
				}
			}

			return labelName;
		}

		return scenarioName;
	}

	public void endScenarioInvocation(ElementContainer container) {
		// nothing to do
	}

	/**
	 * Same as startScenarioInvocation, but the field is marked MODIFIER_INVOCATION.
	 */
	public ElementContainer startModifierInvocation(String name, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			Determinant currentDeterminant = getCurrentDeterminant();
			name = getAnonymousScenarioName(enclosing, name);
			RfField member = (RfField) enclosing.getLocalMember(currentDeterminant,
					Collections.singleton(RfField.class), name, null);
			if (member == null) {
				member = new RfField(name, null);
				enclosing.onAttached(currentDeterminant, member);
				member.setEnclosingScope2(enclosing);
				addNewDefinedVarName(member);
			}

			RfDefElement layer = new RfDefElement(this.fCurrentFileDef, currentDeterminant, getEnclosingStructLayer(),
					this.fEnclosingPackageName, startLine, endLine, true, comment);
			member.addDeclaration(layer);
			member.setModifier(FieldModifier.MODIFIER_INVOCATION);

			this.fCurrentFileDef.addChild(layer);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public void endModifierInvocation(ElementContainer container) {
		// nothing to do
	}

	/**
	 * Unlike getRfCompiledFiles, this returns the stored set as is, without rebuilding it from the
	 * file defs.
	 */
	public Set<ParserPath> getRawCompiledFilesSet() {
		if (fRfCompiledFiles == null) {
			return null;
		}

		return fRfCompiledFiles.fCompiledFiles;
	}

	public IProgressMonitor getBuildProgressMonitor() {
		return fBuildProgressMonitor;
	}

	/**
	 * Returns the shared default HID builders.
	 */
	public IHidBuilders getHidBuilders() {
		return HidUtils.DEFAULT_BUILDERS;
	}
}
