package ro.evvono.pssdt.model.reflection;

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
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigUtils;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyFile;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.problems.PSSProblemCategories;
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
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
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
import ro.evvono.pssdt.builders.PSSBuilderUtils;
import ro.evvono.pssdt.model.IPSSModule;
import ro.evvono.pssdt.model.PSSFileInfo;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.floatingwidgets.PSSFNotificationProvider;
import ro.evvono.pssdt.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.pssdt.model.reflection.semantic.RfSemanticError;
import ro.evvono.pssdt.model.reflection.semantic.SemanticErrorsManager;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.model.reflection.util.NullProtectedList;
import ro.evvono.pssdt.model.reflection.views.PSSQuickViewersUtil;
import ro.evvono.pssdt.parser.ArgInfo;
import ro.evvono.pssdt.parser.EAST;
import ro.evvono.pssdt.parser.PSSFileInstance;
import ro.evvono.pssdt.parser.PSSFileInstancesMap;
import ro.evvono.pssdt.parser.PSSParser;
import ro.evvono.pssdt.parser.RfWalker;
import ro.evvono.pssdt.parser.SemanticWalker;
import ro.evvono.pssdt.parser.TypesWalker;
import ro.evvono.pssdt.r2lparser.R2LUtils;
import ro.evvono.pssdt.ui.namechecker.NameCheckerWarningsManager;
import ro.evvono.pssdt.ui.syntaxerrors.SyntaxErrorsManager;
import ro.evvono.pssdt.utils.Utils;

public class RfProject extends RfNamedElement implements IRfSingleLangProject {
	/**
	 * Library that holds files compiled as non-top files. startModule puts such files here, and
	 * internalRemoveNonTopFile acts only on files whose def names this library.
	 */
	private static final String TEMP_LIBRARY_NAME = "non-top-files"; 
	
	/**
	 * Inserted between the project name and the extension when getExtensionsPath builds a file
	 * name under the plugin state location.
	 */
	public static final String EXTENSIONS_PREFIX = "__extensions__";
	/**
	 * Prefix for the names of the predefined base parent structs that startModule creates, keeping
	 * them apart from names declared in PSS sources.
	 */
	public static final String INTERNAL_PREFIX = "___internal_";
	/**
	 * Prefix for the timing lines that build writes to the debug log for each of its phases.
	 */
	public static final String DEBUG_PREFIX = "DEBUG PSS: ";
	/**
	 * Resource path for which addSemanticError drops the problem without recording it.
	 */
	public static final String DEBUG_EXPRESSION_PATH = "<expression>";
	
	/**
	 * Class filter startParameter uses to find an existing template parameter; its extra filter
	 * then accepts a type or value parameter depending on whether a data type is given.
	 */
	public static final Set<Class<? extends IRfNamedElement>> PARAMETER_CLASSES = new HashSet<Class<? extends IRfNamedElement>> (Arrays.asList(
			RfTemplateParam.RfTemplateTypeParam.class,
			RfTemplateParam.RfTemplateValueParam.class));

	/**
	 * Class filter startField uses to find an existing field by name. A match of the wrong
	 * subclass for an iterator or index modifier is replaced by a new field of the right kind.
	 */
	public static final Set<Class<? extends IRfNamedElement>> FIELD_CLASSES = new HashSet<Class<? extends IRfNamedElement>> (Arrays.asList(
			RfField.class, 
			RfField.RfIteratorField.class,
			RfField.RfIndexField.class,
			RfPredefinedField.class
			));
	
	/**
	 * Class filter startMethod uses to reuse an existing method of the same name instead of
	 * creating a second one.
	 */
	public static final Set<Class<? extends IRfNamedElement>> METHOD_CLASSES = new HashSet<Class<? extends IRfNamedElement>> (Arrays.asList(
			RfMethod.class, 
			RfPredefinedMethod.class));
	
	/**
	 * Class set matching plain and template struct declarations.
	 */
	public static final Set<Class<? extends IRfNamedElement>> STRUCT_CLASSES = new HashSet<Class<? extends IRfNamedElement>> (Arrays.asList(
			RfStruct.class, 
			RfTemplateStruct.class));

	/**
	 * Same as STRUCT_CLASSES but also matching packages, for lookups that may land on either a
	 * package or a struct.
	 */
	public static final Set<Class<? extends IRfNamedElement>> PACKAGE_STRUCT_CLASSES = new HashSet<Class<? extends IRfNamedElement>> (Arrays.asList(
			RfPackage.class, 
			RfStruct.class, 
			RfTemplateStruct.class));

	/**
	 * Union of the parameter, field, method, struct and package class sets above.
	 */
	public static final Set<Class<? extends IRfNamedElement>> LABELED_CLASSES = new HashSet<Class<? extends IRfNamedElement>> (Arrays.asList(
			RfField.class, 
			RfField.RfIteratorField.class,
			RfField.RfIndexField.class,
			RfPredefinedField.class, 
			RfMethod.class,
			RfPredefinedMethod.class,
			RfStruct.class,
			RfTemplateStruct.class, 
			RfTemplateParam.RfTemplateTypeParam.class,
			RfTemplateParam.RfTemplateValueParam.class,
			RfPackage.class, 
			RfStruct.class,
			RfTemplateStruct.class));
	
	/**
	 * Scope kinds for import resolution; IMPORT_MODE below fixes the one in effect for every
	 * project.
	 */
	public static enum ImportMode {
		SEMANTIC_SCOPE,
		LEXICAL_SCOPE
	}
	
    public static final ImportMode IMPORT_MODE = ImportMode.SEMANTIC_SCOPE;
	
	/**
	 * Libraries, file defs keyed by parser path, and the file instances map. Not transient, so it
	 * survives Java serialization, unlike most fields of this class.
	 */
	private RfProjectContent fRfProjectContent = new RfProjectContent();
	/**
	 * Set of compiled parser paths. getRfCompiledFiles rebuilds it from the file-def map, and
	 * isCompiled falls back on it while that map is null or empty. Being transient, it is null
	 * after deserialization until init or preRestore recreates it.
	 */
	private transient RfCompiledFiles fRfCompiledFiles = new RfCompiledFiles();
	
	/**
	 * File def of the file being walked. startModule and build set it, every start method attaches
	 * its layers to it, and postFullBuild clears it.
	 */
	private transient RfFileDef fCurrentFileDef;

	/**
	 * Information regarding inactive code.
	 */
	private transient Map<ParserPath, RfInactiveCodeFileInfo> fInactiveCodeInfos;

	/**
	 * Start time in milliseconds; updateDuration turns the difference into whole seconds.
	 */
	private transient long fLastFullBuildStartTime;
	private transient long fLastFullBuildDuration;
	/**
	 * Used memory at full build start, in bytes; updateMemoryAllocation stores the growth since
	 * then.
	 */
	private transient long fLastFullBuildStartMemory;
	private transient long fLastFullBuildMemoryAllocation;
	
	/**
	 * The "main" package of the "work" library. The first startModule after a clean fills it with
	 * predefined types, functions and base structs, and enclosingScope maps a library on the scope
	 * stack to it.
	 */
	private transient RfPackage fPackageMain = new RfPackage("main");
	
	/**
	 * Package name stamped on new layers. startPackage sets it, while endPackage and startModule
	 * reset it to "main".
	 */
	private transient String fEnclosingPackageName;
	/**
	 * Component name stamped on new layers. startStruct sets it only for components, and
	 * startExtend saves the previous value in fPrevEnclosingComponentName so endExtend can restore
	 * it.
	 */
	private transient String fEnclosingComponentName;
	private transient String fPrevEnclosingComponentName;
	/**
	 * Lookup key passed to getLocalMember by the start methods. startPackage makes one per
	 * package, startExtend extends it and keeps the prior value in fBeforeExtendDeterminant.
	 */
	private transient Determinant fCurrentDeterminant;
	private transient Determinant fBeforeExtendDeterminant;
	/**
	 * True between startExtend and endExtend; passed to every addMember call made during that
	 * span.
	 */
	private transient boolean fIsExtendLayer;
	/**
	 * Set by startMethod when the method layer is not an IS layer; startField then marks method
	 * and variadic parameters as non-IS layers too.
	 */
	private transient boolean fIsMethodImplLayer;
	/**
	 * Action chosen by computeRootAction from the last -top directive; clean resets it.
	 */
	private transient RfStruct fRootAction;
	private transient IProject fProject;
	
	/**
	 * Paths built incrementally since the last listener notification.
	 * postMixedLangIncrementalBuild sends them to listeners and clears them when a build is
	 * pending.
	 */
	private transient Set<ParserPath> fIncrementalParserPaths;
	/**
	 * Set at the end of an incremental build call and cleared by postIncrementalBuild. While it is
	 * set, startModule gives a new def for an uncompiled file the index -1.
	 */
	private transient boolean fIncrementalBuild;
	/**
	 * Open editor per file, filled by connectFileToDocument and emptied by
	 * disconnectFileFromDocument; the post-build methods walk it to reconnect positions.
	 */
	private transient Map<ParserPath, DVTEditor> fParserPathToEditorMap;
	/**
	 * Bottom entry is the project after init or clean, and startModule pushes the current library
	 * as the first entry for each walk.
	 */
	private transient Deque<RfNamedElement> fScopeStack; // to know the current library,type,field,method,etc
	/**
	 * Frames pushed by pushReparse. While any is present, addSemanticError moves each problem to
	 * the first frame and appends the others to its message.
	 */
	private transient List<ReparseInfo> fReparseStack;
	/**
	 * Active build configuration name, read in init and again at the end of each mixed-language
	 * full build.
	 */
	private transient String fBuildConfig;
	/**
	 * Read from the build configuration in init and again at the start of every full-build call to
	 * build.
	 */
	private transient boolean fIsAllowNonStandardEnumInExpr;
	
	private transient RfMixedLangProject fMixedLangProjectParent;
	
	/**
	 * Library receiving members during a walk, either "work" or the non-top library; addMember is
	 * a no-op while it is null.
	 */
	private transient RfLibrary fCurrentLibrary;

	/**
	 * Set when the project is cleaned or a file is cleaned incrementally, reset when the following build ends.
	 */
	private transient boolean fBuildPending;
	
	/**
	 * Supplies the GUI cancel check read by isBuildCanceled and the timer reset after builds.
	 */
	private transient RfGUIUtils fGUIUtils;
	/**
	 * Monitor polled by isBuildCanceled. setBuildProgressMonitor also resets the two fields below,
	 * which throttle and cache that poll.
	 */
	private transient IProgressMonitor fBuildProgressMonitor;
	private transient int fNofBuildCanceledQueries;
	private transient boolean fCachedBuildCanceled;
	/**
	 * NEW on creation and again after removeMixedLangProject.
	 */
	private transient RfProjectState fProjectState = RfProjectState.NEW;
	/**
	 * Guards fSemanticErrors in addSemanticError; init replaces it with a new lock object.
	 */
	private transient Object fSemanticErrorsLock = new Object();
	/**
	 * Problems keyed by resource path as returned by parser2resource. Values are insertion-ordered
	 * sets that triggerSemanticMarkers turns into markers.
	 */
	private transient Map<String, Collection<RfSemanticError>> fSemanticErrors;
	/**
	 * File references in the order the full build compiled them; restore replays this list and
	 * build appends to it again.
	 */
	private transient List<FileReference> fFullBuildFileReferences;
	/**
	 * Snapshot that restore takes under fRestoreModulesLock and sets to null when done.
	 */
	private transient List<FileReference> fRestoreFileReferences;
	private transient Object fRestoreModulesLock = new Object();
	/**
	 * Parse info per file reference. Because FileReference equality ignores the index, each parser
	 * path holds one entry, and a later put replaces the info while keeping the first key.
	 */
	private transient Map<FileReference, PSSFileInfo> fFileReferenceToPSSFileInfoMap;
	/**
	 * AST of static const overrides, evaluated by staticOverrides against the top file; init
	 * clears it.
	 */
	private transient EAST fStaticConstOverrideAST;
	
	/**
	 * Predefined parents that startStruct assigns by struct kind. State, stream, buffer and
	 * resource bases have the struct base as their own parent.
	 */
	private transient RfPredefinedStruct fStructBaseParent;
	private transient RfPredefinedStruct fComponentBaseParent;
	private transient RfPredefinedStruct fActionBaseParent;
	private transient RfPredefinedStruct fStateBaseParent;
	private transient RfPredefinedStruct fStreamBaseParent;
	private transient RfPredefinedStruct fBufferBaseParent;
	private transient RfPredefinedStruct fResourceBaseParent;
			
	/**
	 * Created lazily by getChangedFilesManager; clean empties it and drops the reference.
	 */
	private transient ChangedFilesManager fChangedFilesManager;
	
	/**
	 * Cap on semantic problems recorded per file, read from the build configuration in init and
	 * clean.
	 */
	private transient int fMaxNofSemanticProblemsPerFile;
	
	/**
	 * Listeners per file, created lazily on first registration and notified after incremental
	 * parsing.
	 */
	private transient Map<ParserPath, List<IRfFileListener>> fParserPathToListenerMap;
	
    /**
     * Paths compared by exact string equality in isPredefinedLibraryFile; not transient, so they
     * are serialized with the project.
     */
    private String[] fPredefinedLibrariesFiles;
    /**
     * Static counters that the debugIncrement and incrementTime1 methods change only when debug
     * logging is on.
     */
    private static transient AtomicInteger fCount1 = new AtomicInteger(0); 
    private static transient AtomicInteger fCount2 = new AtomicInteger(0); 
    private static transient AtomicInteger fCount3 = new AtomicInteger(0);
    private static transient AtomicInteger fCount4 = new AtomicInteger(0); 
	
	/**
	 * The build-config cap normally applies; test mode with the max-int option lifts it to
	 * Integer.MAX_VALUE so tests see every problem.
	 */
	private int getMaxSemanticIssuesPerFile() {
		if (TestHelper.isTestMode() && TestHelper.isUsingMaxIntSemanticIssuesPerFile()) {
			return Integer.MAX_VALUE;
		} else {
			return fMaxNofSemanticProblemsPerFile;
		}
	}
	
	public IRfProjectContent getRfProjectContent() {
		return fRfProjectContent;
	}
	
	public void setRfProjectContent(IRfProjectContent rfProjectContent) {
		// The cast requires the concrete RfProjectContent type; any other implementation fails
		// with ClassCastException.
		fRfProjectContent = (RfProjectContent) rfProjectContent;
	}
	
	/**
	 * For each compiled path, each of its file instances re-records its PSS invocation range in
	 * the build-config files, using the zero-based slot index minus one; an instance with index 3
	 * updates slot 2. It stops quietly when either the compiled set or the file-instances map is
	 * missing.
	 */
	public void restoreInvocationsInfo(IRfProjectContent rfProjectContent, RfCompiledFiles compiledFiles,
			Map<String, BCFileInstance> buildConfigFiles) {
		
		if (compiledFiles == null) {
			return;
		}
		
		PSSFileInstancesMap fileInstancesMap= fRfProjectContent.fFileInstancesMap;
		
		if (fileInstancesMap == null) {
			return;
		}
		
		for (ParserPath parserPath : compiledFiles.fCompiledFiles) {
			List<PSSFileInstance> fileInstances = fileInstancesMap.getFileInstances(parserPath);
			
			if (fileInstances == null) {
				continue;
			}
			
			for (PSSFileInstance fileInstance : fileInstances) {
				BuildConfigUtils.updateKindRange(fileInstance.getIndex() - 1, LanguageKind.PSS, 
						fileInstance.getInvocNumber(), buildConfigFiles);
			}
		}
	}
	
	public RfCompiledFiles getRfCompiledFiles() {
		// Rebuilt from the current file-def keys on every call, so the set follows the map's
		// iteration order and the stored set is replaced, not merged.
		fRfCompiledFiles.fCompiledFiles = new LinkedHashSet<ParserPath>(fRfProjectContent.fParserPath2FileDefMap.keySet());
		return fRfCompiledFiles;
	}
	
	public void setRfCompiledFiles(RfCompiledFiles rfCompiledFiles) {
		fRfCompiledFiles = rfCompiledFiles;
	}
	
	/**
	 * Resetting the counter to 0 makes the next checkBuildCanceled read the monitor at once
	 * instead of trusting a stale cached flag.
	 */
	public void setBuildProgressMonitor(IProgressMonitor buildProgressMonitor) {
		fBuildProgressMonitor = buildProgressMonitor;
		fNofBuildCanceledQueries = 0;
		fCachedBuildCanceled = false;
	}
	
	/**
	 * Test the processed state of a file.
	 * @param parserPath file path in the underlying file system.
	 * @return true if the file was processed.
	 */
	public boolean isCompiled(ParserPath parserPath) {
		// With no file defs yet, the compiled set is the only record, which is the case right
		// after restore from persisted data before any file is rebuilt.
		if (fRfProjectContent.fParserPath2FileDefMap == null || fRfProjectContent.fParserPath2FileDefMap.isEmpty()) {
			if (fRfCompiledFiles.fCompiledFiles != null) {
				return fRfCompiledFiles.fCompiledFiles.contains(parserPath);
			} else {
				return false;
			}
		}

		return fRfProjectContent.fParserPath2FileDefMap.containsKey(parserPath);
	}

	private boolean isBuildCanceled() {
		// A GUI-side cancel request wins even when no monitor is attached.
		if (fGUIUtils.isCancelChecking()) {
			return true;
		}
		
		if (fBuildProgressMonitor == null) {
			return false;
		}
		
		return fBuildProgressMonitor.isCanceled();
	}
	
	/**
	 * Throws BuildCancelException when the memory monitor is in ERROR state, which is checked on
	 * every call, or when the cached cancel flag is set. After a reset, the first call and then
	 * every 5000th call re-read isBuildCanceled. For example, calls 2 to 5000 reuse the first
	 * answer and call 5001 reads it again.
	 */
	public void checkBuildCanceled() throws BuildCancelException {
		/*
		 * Checking for canceled is expensive. So we first check just the no of queries and then
		 * only call isCanceled() once in a while.
		 */
		if (fNofBuildCanceledQueries % 5000 == 0) {
			fCachedBuildCanceled = isBuildCanceled();
		}
		
		fNofBuildCanceledQueries ++;
		
		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
			// Caching the cancel here makes later calls throw too, even if memory use drops back
			// below the error level.
			fCachedBuildCanceled = true;
			throw new BuildCancelException();
		}
		
		if (fCachedBuildCanceled) {
			DVTLogger.INSTANCE.logDebug("### PSS SEMANTIC CANCELED BY USER ###");
			throw new BuildCancelException();
		}
	}
		
	public void setLastFullBuildStartTime(){
		fLastFullBuildStartTime = System.currentTimeMillis();
	}
	
	public long getLastFullBuildDuration(){
		return fLastFullBuildDuration;
	}
	
	private void updateDuration(){
		long tmp = System.currentTimeMillis();
		// Integer division truncates: 2500 ms becomes 2 seconds.
		fLastFullBuildDuration = (tmp-fLastFullBuildStartTime)/1000;
	}
	
	public void setLastFullBuildStartMemory(){
		fLastFullBuildStartMemory = MemUtils.getUsedMemory(MemUtils.collectMemoryStatistics);
	}
	
	public long getLastFullBuildMemoryAllocation(){
		// Bytes to MiB rounded to the nearest whole: 1,572,864 bytes is 1.5 MiB and becomes 2.
		return Math.round(fLastFullBuildMemoryAllocation/(1024.0*1024.0));
	}
	
	private void updateMemoryAllocation(){
		long tmp = MemUtils.getUsedMemory(MemUtils.collectMemoryStatistics);
		fLastFullBuildMemoryAllocation = tmp-fLastFullBuildStartMemory;
	}
	
	public RfProject(IProject project, RfMixedLangProject rfMixedLangProject) {
		// Runs init before the parent is set, so a fresh project starts with its scope stack
		// holding only itself.
		super("");
		init(project, null, true);
		compilePredefinedLibraries();
		setMixedLangProjectParent(rfMixedLangProject);
	}
	
	public Set<ParserPath> getCompiledFilesSet() {
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return Collections.emptySet();
		}
		// A copy, so callers may change it without touching the file-def map.
		return new LinkedHashSet<ParserPath>(
				fRfProjectContent.fParserPath2FileDefMap.keySet());
	}

	public Set<IResource> getCompiledFileResourcesSet() {
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return Collections.emptySet();
		}
		Collection<RfFileDef> fileDefs = fRfProjectContent.fParserPath2FileDefMap.values();
		
		if (fileDefs == null || fileDefs.isEmpty()) {
			return Collections.emptySet();
		}
		
		Set<IResource> result = new LinkedHashSet<IResource>();
		
		// Defs without a resource adapter are skipped, so the result can be smaller than the
		// number of compiled files.
		for (RfFileDef fileDef : fileDefs) {
			IResource adapter = fileDef.getFileAdapter();
			if (adapter == null) {
				continue;
			}
			result.add(adapter);
		}
		
		return result;
	}
	
	public boolean hasSomethingToCompile() {
		if (fRfProjectContent.fParserPath2FileDefMap == null || fRfProjectContent.fParserPath2FileDefMap.keySet().isEmpty()) {
			return false;
		}
		return true;
	}
	
	public void setMixedLangProjectParent(RfMixedLangProject rfMixedLangProject) {
		fMixedLangProjectParent = rfMixedLangProject;
	}
	
	/**
	 * Resets per-build state and creates fresh error, file-reference and file-info collections,
	 * but keeps any existing project content and compiled set. Transient fields are null after
	 * deserialization, which is why each one is null-checked before it is reused. The scope stack
	 * is created with the project at its bottom only if it is missing. The method ends by removing
	 * the project's semantic markers.
	 */
	public void init(IProject project, IDVTRfManager rfManager, boolean shouldRunSemanticChecks) {
		// Installs the parser's token name table for EAST string conversion before any AST is
		// walked.
		EAST.setStringConversion(0, PSSParser._tokenNames);
		fProject = project;
		fGUIUtils = new RfGUIUtils();

		fIncrementalBuild = false;
		fEnclosingPackageName = null;
		fEnclosingComponentName = null;
		fPrevEnclosingComponentName = null;
		fCurrentDeterminant = null;
		fIsExtendLayer = false;
		fIsMethodImplLayer = false;
		fRootAction = null;

		fSemanticErrorsLock = new Object();
		fSemanticErrors = new HashMap<String, Collection<RfSemanticError>>();
		fFullBuildFileReferences = new ArrayList<FileReference>();
		fFileReferenceToPSSFileInfoMap = new LinkedHashMap<FileReference, PSSFileInfo>();

		// Kept when present so content loaded from persistence survives init; init on the content
		// then links it back to this project.
		if (fRfProjectContent == null) {
			fRfProjectContent = new RfProjectContent();
		}

		if(fRfCompiledFiles==null){
			fRfCompiledFiles = new RfCompiledFiles();
		}
		
		fRfProjectContent.init(this);

		if (fScopeStack == null) {
			fScopeStack = new ArrayDeque<RfNamedElement>();
			fScopeStack.push(this);
		}

		fReparseStack = new ArrayList<ReparseInfo>();

		fStaticConstOverrideAST = null;

		// Build-config values are captured here; clean rereads only the problem cap, and full
		// builds reread the enum option.
		fBuildConfig = BuildConfigManager.getActiveBuildConfigName(fProject);
		
		fIsAllowNonStandardEnumInExpr = BuildConfigManager.getPssUseEnumInExpressions(fProject);
		
		fMaxNofSemanticProblemsPerFile = BuildConfigManager.getMaxNofSemanticProblemsPerFile(fProject);
		fInactiveCodeInfos = new HashMap<ParserPath, RfInactiveCodeFileInfo>();

		Utils.cleanSemanticMarkers(fProject);
	}

	
	public PSSFileInstancesMap getFileInstancesMap() {
		// Created on first use, so callers never get a null map.
		if (fRfProjectContent.fFileInstancesMap == null) {
			fRfProjectContent.fFileInstancesMap = new PSSFileInstancesMap(this);
		}
		return fRfProjectContent.fFileInstancesMap;
	}
	
	/*
	 * True if the build configuration allows the non-standard use of enums in expressions.
	 */
	public boolean isAllowNonStandardEnumInExpr() {
		return fIsAllowNonStandardEnumInExpr;
	}
	
	public void restoreMixedLangProjectPreElab(IProgressMonitor monitor) {
		setBuildProgressMonitor(monitor);
		try {
			Utils.refreshMarkers(this);
			for (ParserPath parserPath : fRfCompiledFiles.fCompiledFiles) {
				checkCustomPragmas(parserPath);
			}
			Utils.triggerSemanticMarkers(this, fSemanticErrors, false);
			startNameChecking(fRfCompiledFiles.fCompiledFiles, 1);
			
			if (fParserPathToEditorMap != null && !fParserPathToEditorMap.isEmpty()) {
				for (Map.Entry<ParserPath, DVTEditor> parserPathToEditorEntry : fParserPathToEditorMap.entrySet()) {
					ParserPath parserPath = parserPathToEditorEntry.getKey();
					DVTEditor editor = parserPathToEditorEntry.getValue();
					
					checkCustomPragmas(parserPath);
					connectFileToDocument(parserPath, editor, false);
					Utils.startHighlight(this.getFileDefUsingParserPath(parserPath), editor);
				}
	
			}
			
              //update scope breadcrumb
			  updateBreadcrumbs();
            
		} catch (BuildCancelException e) { // NOSONAR
			//Nothing happens
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		setBuildProgressMonitor(null);
	}

	/**
	 * Runs as a system job off the calling thread and refreshes the scope breadcrumb of every open
	 * editor that is a DVTEditor.
	 */
	private void updateBreadcrumbs() {
		final Job updateBCJob = new Job("Updating Breadcrumbs...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (IEditorReference edReference : ro.evvono.dvt.ui.Utils.getEditorReferences()) {
					IEditorPart editor = edReference.getEditor(false);
					if(!(editor instanceof DVTEditor)) {
						continue;
					}
					Utils.startUpdateScopeBreadcrumb((DVTEditor) editor);
				}
				return Status.OK_STATUS;
			}
		};
		updateBCJob.setSystem(true);
		updateBCJob.schedule();
	}
	
	/**
	 * The project handle is captured first because clean resets much of the state. The model
	 * manager then drops its data, the state returns to NEW, and a full reparse is requested.
	 */
	public void removeMixedLangProject() {
		// remove all info about this project
		IProject project = fProject;
		PSSModelManager.getInstance().cleanProject(project);
		clean();
		fProjectState = RfProjectState.NEW;
		PSSModelManager.getInstance().reparseProject(project);
	}
	
	@Override
	public IProject getProject() {
		return fProject;
	}

	@Override
	public String getSignature() {
		return "";
	}
	
	@Override
	protected void removeDirtyElements(ParserPath parserPath, boolean isRemoveImports, RfProject project) {
		if (fRfProjectContent.fLibraries == null) {
			return;
		}

		removeDirtyElements(fRfProjectContent.fLibraries.values().iterator(),
					isRemoveImports, parserPath, project);
	}

	public void addIdentifier(AST id) {
		// Identifiers are kept only for non-internal modules and only while a file is being
		// walked.
		if (fCurrentFileDef == null || fCurrentFileDef.isInternalModule()) {
			return;
		}

		fCurrentFileDef.addIdentifier(id);
	}

	/**
	 * Listeners are kept per parser path in a list, so registering the same listener twice makes
	 * it be notified twice. Errors are logged, not thrown.
	 */
	public void addListenerUsingResourcePath(IResource resource, IRfFileListener listener) {
		try {
			if (fParserPathToListenerMap == null) {
				fParserPathToListenerMap = new HashMap<ParserPath, List<IRfFileListener>>();
			}

			ParserPath parserPath = resource2parser(resource);
			if (parserPath == null) {
				return;
			}

			List<IRfFileListener> listeners = fParserPathToListenerMap.get(parserPath);
			if (listeners == null) {
				listeners = new ArrayList<IRfFileListener>();
				fParserPathToListenerMap.put(parserPath, listeners);
			}

			listeners.add(listener);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void removeListenerUsingResourcePath(IResource resource, IRfFileListener listener) {
		try {
			if (fParserPathToListenerMap == null) {
				return;
			}

			ParserPath parserPath = resource2parser(resource);
			if (parserPath == null) {
				return;
			}

			List<IRfFileListener> listeners = fParserPathToListenerMap.get(parserPath);
			if (listeners == null) {
				return;
			}
			
			listeners.remove(listener);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Each listener gets the file def current at notification time, which is null if the file left
	 * the model.
	 */
	public void notifyParsingEndUsingParserPath(Set<ParserPath> incrementalParserPaths) {
		try {
			if (fParserPathToListenerMap == null) {
				return;
			}
            
			for (ParserPath incrementalParserPath : incrementalParserPaths) {
				
				List<IRfFileListener> listeners = fParserPathToListenerMap.get(incrementalParserPath);
				
				if (listeners == null) {
					continue;
				}
				
				for (IRfFileListener listener : listeners) {
					listener.notifyFileReparse(this.getFileDefUsingParserPath(incrementalParserPath));
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Records the editor even when the file has no def yet, so the next build can connect it. The
	 * def then yields annotations, folding and reflection positions. Annotations are sent only
	 * when the document passes the line-count check; otherwise override indications are cleared.
	 * Folding is applied only below the configured line count, and reflection positions are added
	 * now unless they wait for editor focus.
	 */
	public void connectFileToDocument(ParserPath parserPath, DVTEditor editor, boolean connectPositionsAfterEditorFocus) {
		try {
			if (parserPath == null || editor == null) {
				return;
			}

			if (fParserPathToEditorMap == null) {
				fParserPathToEditorMap = new HashMap<ParserPath, DVTEditor>();
			}
			
			fParserPathToEditorMap.put(parserPath, editor);

			RfFileDef fileDef = this.getFileDefUsingParserPath(parserPath);
			if (fileDef == null) {
				return;
			}

			Map<Annotation, Position> additions = new HashMap<Annotation, Position>();
			Set<DVTSemanticFoldingPosition> foldingPositions = new HashSet<DVTSemanticFoldingPosition>();
			List<Position> reflectionPositions = new ArrayList<Position>();
			fileDef.connectPositionToDocument(additions, connectPositionsAfterEditorFocus, foldingPositions, reflectionPositions);

			final IDocument document = editor.getDocument();
			connectInactiveCodeInfos(parserPath, document);
			
			if (DVTFileUtils.getInstance().checkLineCount(document, null, getProject())) {
				DVTEditor.sendAnnotations(additions, editor);
			} else {
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
			}
			
			if (document != null && document.getNumberOfLines() < Utils.getCodeFoldingNofLines()) {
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

	/**
	 * Inactive-code positions must be in place before the highlight change event so the repaint
	 * sees them.
	 */
	private void connectInactiveCodeInfos(ParserPath parserPath, final IDocument document) {
		addInactiveCodeInfos(parserPath, document);
        ro.evvono.dvt.ui.editor.highlight.DVTHlUtilsCommon.fireHighlightChanged(document, getFileDefUsingParserPath(parserPath));
	}

	/**
	 * The inactive-code position category is removed and re-added on each call, so positions from
	 * an earlier build never pile up. When there is no info for the file, a highlight change is
	 * still fired so old inactive shading is redrawn without it.
	 */
	public void addInactiveCodeInfos(ParserPath parserPath, final IDocument document) {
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

		if (fInactiveCodeInfos == null) {
			ro.evvono.dvt.ui.editor.highlight.DVTHlUtilsCommon.fireHighlightChanged(document, getFileDefUsingParserPath(parserPath));
			return;
		}

		RfInactiveCodeFileInfo infoForFile = fInactiveCodeInfos.get(parserPath);
		if (infoForFile == null) {
			ro.evvono.dvt.ui.editor.highlight.DVTHlUtilsCommon.fireHighlightChanged(document, getFileDefUsingParserPath(parserPath));
			return;
		}

		document.addPositionCategory("__dvt_inactive_code_position");
		infoForFile.connectToDocument(document);
	}

	/**
	 * Drops the editor mapping in both branches. A file that lives in the non-top library is also
	 * removed from the model, since it exists only while its editor is open.
	 */
	public void disconnectFileFromDocument(ParserPath parserPath) {
		try {
			RfFileDef fileDef = this.getFileDefUsingParserPath(parserPath);
			if (fileDef == null) {
				if (fParserPathToEditorMap != null) {
					fParserPathToEditorMap.remove(parserPath);
				}
				return;
			}

			fileDef.disconnectPositionFromDocument();
            if (fParserPathToEditorMap != null) {
                fParserPathToEditorMap.remove(parserPath);
            }
            
			internalRemoveNonTopFile(parserPath, fileDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Acts only on files compiled into the non-top library. It cleans the file, removes its
	 * elements from that library and from the main package, and clears its semantic problems and
	 * markers. It then reports an empty syntax error set, drops the file from both compiled
	 * records, empties the scope and reparse stacks, and tells tree views an incremental build
	 * happened.
	 */
	private void internalRemoveNonTopFile(ParserPath parserPath, RfFileDef fileDef) {
		try {
			String libraryName = fileDef.getLibraryName();
			
			if (!TEMP_LIBRARY_NAME.equals(libraryName)) {
				return;
			}
			
			PSSQuickViewersUtil.getInstance().removeWaitEditorJob((IFile)fileDef.getFileAdapter());
			
			RfLibrary library = getLocalLibrary(TEMP_LIBRARY_NAME);
			
			if (library == null) {
				return;
			}
			
			cleanFile(parserPath, true);
			library.removeDirtyElements(parserPath, true, this);
			
			RfPackage mainPackage = getMainPackage();
			
			if (mainPackage != null) {
				// Imports stay on the main package because it is shared with the "work" library.
				mainPackage.removeDirtyElements(parserPath, /*isRemoveImports*/ false, this);
			}
			
			cleanSemanticProblems(Collections.singletonList(fileDef.getFileReference()), /* skipParserPath */ null);
			Utils.refreshMarkers(this);
			Utils.cleanSemanticMarkers(fProject);
			Utils.triggerSemanticMarkers(this, fSemanticErrors, false);
			
			List<Object> emptyList = Collections.emptyList();
			SyntaxErrorsManager.getInstance().reparseDone(0, 2, 
					fileDef.getFileAdapter(), emptyList, emptyList, emptyList);
			
			if (fRfProjectContent.fParserPath2FileDefMap != null) {
				fRfProjectContent.fParserPath2FileDefMap.remove(parserPath);
			}
			
			if (fRfCompiledFiles.fCompiledFiles != null) {
				fRfCompiledFiles.fCompiledFiles.remove(parserPath);
			}
			
			fScopeStack.clear();
			fReparseStack.clear();
			
			DVTViewManager.getInstance().notifyBuildEvent(
					BuildEvents.INCREMENTAL_BUILD, fProject, ViewsUtils.treeViewClassNames);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public RfFileDef getFile(IResource file) {
		// Resolves the resource to a parser path first; a resource with no parser path yields
		// null.
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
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
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}

		if (parserPath == null) {
			return null;
		}

		return fRfProjectContent.fParserPath2FileDefMap.get(parserPath);
	}

	/**
	 * Returns defs sorted by ascending file index, so indices 2, 0, 1 come back as 0, 1, 2. The
	 * list is fixed-size because it wraps the array.
	 */
	public Collection<RfFileDef> getFiles() {
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}

		RfFileDef[] result = new RfFileDef[fRfProjectContent.fParserPath2FileDefMap.size()];
		fRfProjectContent.fParserPath2FileDefMap.values().toArray(result);
		Arrays.sort(result, (o1, o2) -> o1.getIndex() - o2.getIndex());
		return Arrays.asList(result);
	}

	/**
	 * Ends a full build. It clears the current file and resets the timer. When saving, it records
	 * duration and memory growth and has RfManager write the RFDM. It then evaluates static const
	 * overrides with error reporting and resolves the root action.
	 */
	public void postFullBuild(boolean reportToConsole, boolean saveRFDM) {
		try {
			fCurrentFileDef = null;

			fGUIUtils.resetTimer();

			if (saveRFDM) {
				updateDuration();
				updateMemoryAllocation();
				RfManager.getInstance().writeRFDM(this);
			}

			staticOverrides(true);
			computeRootAction(reportToConsole);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Reruns override evaluation and root-action resolution after a build-config check, without
	 * console reporting.
	 */
	public final void postBuildConfigChecks() {
		staticOverrides(true);
		computeRootAction(false);
	}

	/**
	 * Does nothing until an override AST is set. Its info is looked up with index 0, which still
	 * finds the stored entry because FileReference equality uses only the parser path. The walker
	 * runs on the first instance of the top file.
	 */
	public void staticOverrides(boolean reportError) {
		if (fStaticConstOverrideAST != null) {
			IPath bcTopPath = PSSBuilderUtils.getPSSTopPath(fProject);

			ParserPath parserPath = new ParserPath(bcTopPath.toOSString());
			FileReference fileReference = new FileReference(parserPath, 0);

			PSSFileInfo info = fFileReferenceToPSSFileInfoMap.get(fileReference);
			if (info == null) {
				return;
			}

			List<PSSFileInstance> fileInstances = getFileInstancesMap().getFileInstances(parserPath);

			if (fileInstances == null || fileInstances.isEmpty()) {
				return;
			}

			RfFileDef fileDef = this.getFileDefUsingParserPath(parserPath);
			if (fileDef == null) {
				return;
			}

			RfWalker rfWalker = new RfWalker(this, fileInstances.get(0), false, fileDef);
			rfWalker.staticConstOverrideEval(reportError);
		}
	}

	/**
	 * Every -top property except the last produces an ignored-directive warning; only the last one
	 * is resolved. Its value splits at the first dot: "comp.act" gives component comp and action
	 * act, "act" gives pss_top and act, and ".act" has the dot at 0, so it keeps pss_top with
	 * action ".act". Failures are reported at the property's file and line.
	 */
	private void computeRootAction(boolean reportToConsole) {
		List<BuildConfigProperty> topConfigProperties = BuildConfigManager.getKind15Properties(fProject);

		if (topConfigProperties == null || topConfigProperties.isEmpty()) {
			return;
		}

		for (int i = 0; i < topConfigProperties.size(); i++) {
			BuildConfigProperty topConfigProperty = topConfigProperties.get(i);
			int line = (Integer) topConfigProperty.getAttribute("ATTRIBUTE_LINE");
			String file = (String) topConfigProperty.getAttribute("ATTRIBUTE_FILE");
			
			if (i == topConfigProperties.size() - 1) {
				String rootActionName = topConfigProperty.getValue();
				int index = rootActionName.indexOf('.');
				String rootComponentName = "pss_top";
				
				if (index > 0) {
					rootComponentName = rootActionName.substring(0, index);
					rootActionName = rootActionName.substring(index + 1);
				}

				// Only the "work" library is searched; with no such library the root action stays
				// unset and nothing is reported.
				RfLibrary library = fRfProjectContent.fLibraries.get("work");
				
				if (library != null) {
					RfMembersContainer rootComponent = (RfMembersContainer)library.getLocalType(this, 
							new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(RfStruct.class)), rootComponentName, null);
					
					if (rootComponent == null) {
						String message = "BUILD_CONFIG: " + "Cannot find root component '" 
								+ rootComponentName + "' specified by -top directive";
						DVTProblem problem = new DVTProblem(fProject, DVTProblemKinds.BUILD_CONFIG_ERROR, 
								file, reportToConsole, line, new String[]{message});
						DVTProblemManager.getInstance().reportProblem(problem);
					} else {
						RfNamedElement rootAction = rootComponent.getLocalMember(/*determinant*/ null, 
								Collections.singleton(RfStruct.class), 
								rootActionName, /*isAmbiguousCheck*/ false, /*filter*/ null);
						
						if (rootAction == null) {
							String message = "BUILD_CONFIG: " + "Cannot find root action '" 
									+ rootActionName + "' specified by -top directive";
							DVTProblem problem = new DVTProblem(fProject, DVTProblemKinds.BUILD_CONFIG_ERROR,
									file, reportToConsole, line, new String[]{message});
							DVTProblemManager.getInstance().reportProblem(problem);
						} else {
							fRootAction = (RfStruct) rootAction;
							consolePrint("*** Root action set to '" + rootComponentName + "." + rootActionName + "'");
						}
					}
				}
			} else {
				String message = "BUILD_CONFIG: Ignored -top specification '" + topConfigProperty.getValue() + "'";
				DVTProblem problem = new DVTProblem(fProject, DVTProblemKinds.BUILD_CONFIG_WARNING,
						file, reportToConsole, line, new String[]{message});
				DVTProblemManager.getInstance().reportProblem(problem);
			}
		}
	}
	
	public RfStruct testGetRootAction() {
	    return fRootAction;
	}
	
	public void postMixedLangFullBuild(FullChecksAndLibs fullChecksAndLibs, boolean reportToConsole) {
		try {
			boolean shouldReportCustomPragmas = false;
			long timeToCheckCustomPragmas = System.currentTimeMillis();
			for (ParserPath parserPath : getRfCompiledFiles().fCompiledFiles) {
				if (checkCustomPragmas(parserPath)) {
					shouldReportCustomPragmas = true;
				}
			}
			timeToCheckCustomPragmas = System.currentTimeMillis() - timeToCheckCustomPragmas;
			
			if (reportToConsole && shouldReportCustomPragmas) {
				consolePrint("Full build step 1 (CP) [" + timeToCheckCustomPragmas + " ms] ...");
			}

			Utils.triggerSemanticMarkers(this, fSemanticErrors, reportToConsole);
			startNameChecking(fRfCompiledFiles.fCompiledFiles, 1);
			
			if (fParserPathToEditorMap != null && !fParserPathToEditorMap.isEmpty()) {
				for (Map.Entry<ParserPath, DVTEditor> entry: fParserPathToEditorMap.entrySet()) {
					ParserPath parserPath = entry.getKey();
					DVTEditor editor = entry.getValue();
					
					checkCustomPragmas(parserPath);
					connectFileToDocument(parserPath, editor, false);
					Utils.startHighlight(this.getFileDefUsingParserPath(parserPath), editor);
				}
			}
			
            //update scope breadcrumb
			updateBreadcrumbs();
			
			DVTProblemsUiUpdater dvtProblemsUiUpdater = DVTProblemsUiUpdaterRegistry.getUpdater(PSSProblemCategories.pssNameCheckingCategory.getId());
			dvtProblemsUiUpdater.updateProject(fProject);
			dvtProblemsUiUpdater.resetProject(fProject);
		} catch (BuildCancelException e) { // NOSONAR
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			fBuildPending = false;
			Utils.connectActiveOpenEditor(this);
			setBuildProgressMonitor(null);
			fBuildConfig = BuildConfigManager.getActiveBuildConfigName(fProject);
		}
	}

	/**
	 * Ends a mixed-language incremental build. It adds the views to refresh (all views in test
	 * mode, tree views otherwise), reevaluates static overrides, name-checks changed files with
	 * build kind 0 and reconnects the changed files. An unexpected error marks the changed files
	 * dirty in the floating notification tracker. The finally block repaints the out-of-sync
	 * widget on the display thread and notifies file listeners when a build was pending.
	 */
	public void postMixedLangIncrementalBuild(Set<FileCompileInfo> changedFiles, Set<String> updateViewsIds) {
		try {
			Set<ParserPath> changedParserPaths;

			if (updateViewsIds != null) {
				if (TestHelper.isTestMode()) {
					updateViewsIds.addAll(ViewsUtils.allViewClassNames);
				} else {
					updateViewsIds.addAll(ViewsUtils.treeViewClassNames);
				}
			}
			
			staticOverrides(true);

			changedParserPaths = resource2parser(changedFiles);
			
			startNameChecking(changedParserPaths, 0);
			if (changedParserPaths != null && !changedParserPaths.isEmpty() && fParserPathToEditorMap != null) {
				for (ParserPath parserPath: changedParserPaths) {
					// Changed files with no open editor get a null editor, and
					// connectFileToDocument returns at once for them.
					DVTEditor editor = fParserPathToEditorMap.get(parserPath);
					
					checkCustomPragmas(parserPath);
					connectFileToDocument(parserPath, editor, false);
					Utils.startHighlight(this.getFileDefUsingParserPath(parserPath), fParserPathToEditorMap.get(parserPath));
				}
			}

             //update scope breadcrumb
			updateBreadcrumbs();
            
			Utils.triggerSemanticMarkers(this, fSemanticErrors, false);
		} catch (BuildCancelException e) { // NOSONAR
		} catch (Exception e) {
			this.updateFNotificationTracker(changedFiles);
			DVTLogger.INSTANCE.logError(e);
		} finally {
			org.eclipse.swt.widgets.Display.getDefault().asyncExec(()-> FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC));
			
			if (fBuildPending && fIncrementalParserPaths != null) {	
				notifyParsingEndUsingParserPath(fIncrementalParserPaths);
				fIncrementalParserPaths.clear();
			}
			
			fBuildPending = false;
			setBuildProgressMonitor(null);
		}
	}
	
	/**
	 * Each non-null changed file is recorded as dirty for an unexpected exception, so the floating
	 * notification can offer a rebuild.
	 */
	private void updateFNotificationTracker(Set<FileCompileInfo> changedFiles) {
		if(changedFiles == null){
			return;
		}
		for (FileCompileInfo changedFile : changedFiles) {
			if(changedFile == null){
				continue;
			}
			FIncrementalNotificationTracker.INSTANCE.addDirtyResource(fProject,
					new FIncrementalDirtyFile(changedFile.getFile(), FNotificationDirtyReason.UNEXPECTED_EXCEPTION, PSSFNotificationProvider.getInstance()));
		}
	}
	
	public PSSFileInfo getFileInfo(FileReference fileReference) {
		// Lookup matches by parser path only, whatever the index in the given reference.
		if (fFileReferenceToPSSFileInfoMap != null && fFileReferenceToPSSFileInfoMap.containsKey(fileReference)) {
			return fFileReferenceToPSSFileInfoMap.get(fileReference);
		} else {
			return null;
		}
	}
	
	public Collection<PSSFileInfo> getFileInfos() {
		if (fFileReferenceToPSSFileInfoMap == null) {
			return null;
		} else {
			return fFileReferenceToPSSFileInfoMap.values();
		}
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
	 * Marks a build pending, queues the path for listener notification, and fully cleans the file,
	 * including its C-style inactive-code info.
	 */
	public void cleanIncremental(ParserPath parserPath) {
		try {
			fBuildPending = true;
			if (fIncrementalParserPaths == null) {
				fIncrementalParserPaths = new HashSet<ParserPath>();
			}

			fIncrementalParserPaths.add(parserPath);
			cleanFile(parserPath, true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public List<FileReference> getFullBuildFileInfos() {
		return fFullBuildFileReferences;
	}

	public void setFullBuildFileInfos(List<FileReference> fullBuildFileInfos) {
		fFullBuildFileReferences = fullBuildFileInfos;
	}
	
	
	/**
	 * Drops every recorded problem and lets the errors manager clean the project.
	 */
	private void cleanSemanticProblems() {
		try {
			if (fSemanticErrors == null) {
				fSemanticErrors = new HashMap<String, Collection<RfSemanticError>>();
			} else {
				fSemanticErrors.clear();
			}

			SemanticErrorsManager.getInstance().clean(fProject);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Removes the recorded problems of the given files, each path once, skipping skipParserPath so
	 * the file just rebuilt keeps its new problems. The manager clean still runs when the list is
	 * null.
	 */
	private void cleanSemanticProblems(Collection<FileReference> fileReferences, /* optional */ ParserPath skipParserPath) {
		try {
			if (fSemanticErrors == null) {
				return;
			}

			Set<ParserPath> alreadyDeleted = new HashSet<ParserPath>();
    			
			if (fileReferences != null) {
				for (FileReference fileReference: fileReferences) {
					if (skipParserPath != null && skipParserPath.equals(fileReference.parserPath) || alreadyDeleted.contains(fileReference.parserPath)) {
						continue;
					}
					
					alreadyDeleted.add(fileReference.parserPath);
					
					String resourcePath = parser2resource(fileReference.parserPath);
					fSemanticErrors.remove(resourcePath);
				}
			}
			
			SemanticErrorsManager.getInstance().clean(fProject);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Builds one parsed file. A full build registers elements with two RfWalker passes, the first
	 * forcing compile and the second after cleaning the file, and then runs types and semantic
	 * walkers per instance. An incremental build makes one RfWalker pass plus a types registration
	 * pass, collects newly defined names, and reruns types and semantic passes on dependent files
	 * after clearing their problems. Errors are logged, not thrown.
	 */
	public void build(PSSFileInfo info, boolean incrementalBuild) {
		try {
			if (!incrementalBuild){
				fIsAllowNonStandardEnumInExpr = BuildConfigManager.getPssUseEnumInExpressions(fProject);
			}
			
			long time = 0;

			ParserPath parserPath = info.getParserPath();

			FileReference fileReference = new FileReference(parserPath, info.getFileIndex());
			
			// Full builds treat every file as top. Incrementally, a file not yet compiled is
			// treated as non-top and startModule places it in the non-top library.
			boolean isTopFile = !incrementalBuild || isCompiled(parserPath);
			
			AST ast = info.getAST();

			// Registered before walking so staticOverrides and the dependent-file pass can later
			// find the file's AST.
			fFileReferenceToPSSFileInfoMap.put(new FileReference(parserPath, info.getFileIndex()), info);

			if (incrementalBuild) {
				// Starts collecting names this file defines;
				// getPotentialyDependentModuleReferences matches them against undeclared
				// references from other files.
				initNewDefinedElementsInCurrentFile(true);
				cleanSemanticProblems(Collections.singletonList(fileReference), /*skipParserPath*/ null);
			}

			List<PSSFileInstance> fileInstances = getFileInstancesMap().getFileInstances(parserPath);

			if (fileInstances != null && !fileInstances.isEmpty()) {
				time = System.currentTimeMillis();

				// Pass count is 2 for a full build (reparseCount 0 and 1) and 1 for an incremental
				// build.
				for (int reparseCount = 0; reparseCount < (incrementalBuild ? 1 : 2); reparseCount++) {
					if (reparseCount > 0) {
						// The second pass starts from an empty file def and no problems, keeping
						// C-style inactive-code lines, so it rebuilds against elements the first
						// pass registered.
						cleanFile(parserPath, /*cleanCStylePreprocCodeInfo*/ false);
						cleanSemanticProblems(Collections.singletonList(fileReference), /*skipParserPath*/ null);
					}

					for (PSSFileInstance fileInstance : fileInstances) {
						startModule(parserPath, IBuildConfigParserConstants.LanguageSyntax.PSS, !isTopFile);
						fCurrentFileDef =this.getFileDefUsingParserPath(parserPath);
						
						// Only the first pass of a full build forces compile; it is also the only
						// pass that skips the types registration pass below.
						boolean isCompileForceTrue = (reparseCount == 0 && !incrementalBuild);
						
						RfWalker rfWalker = new RfWalker(this, fileInstance, isCompileForceTrue, fCurrentFileDef);
						rfWalker.model(ast);

						// on an incremental build the types walker also runs in the registration pass
						if (reparseCount == 0 && !isCompileForceTrue) { 
							TypesWalker typesWalker = new TypesWalker(this, fileInstance, /*isRegisterElements*/ isCompileForceTrue, /* current file def */ fCurrentFileDef);
							typesWalker.model(ast);
						}
					}
				}

				DVTLogger.INSTANCE.logDebug(DEBUG_PREFIX + "Register Elements [" + (System.currentTimeMillis() - time) + " ms]");
			}
			
			time = System.currentTimeMillis();
			// Elements of this file that the walks did not re-add are dropped before types are
			// resolved.
			removeDirtyElements(parserPath, true, this);
			DVTLogger.INSTANCE.logDebug(DEBUG_PREFIX + "Remove Dirty Elements [" + (System.currentTimeMillis() - time) + " ms]");
				
			if (fileInstances != null && !fileInstances.isEmpty()) {	
				time = System.currentTimeMillis();
				// Types then semantic analysis run per instance with registration off, after every
				// instance has been registered.
				for (PSSFileInstance fileInstance : fileInstances) {
					startModule(parserPath, IBuildConfigParserConstants.LanguageSyntax.PSS, !isTopFile);
					fCurrentFileDef = this.getFileDefUsingParserPath(parserPath);
					TypesWalker typesWalker = new TypesWalker(this, fileInstance, /*isRegisterElements*/ false, /* current file def */ fCurrentFileDef);
					typesWalker.model(ast);

					SemanticWalker semanticWalker = new SemanticWalker(this, fileInstance, fCurrentFileDef);
					semanticWalker.model(ast);
				}

				DVTLogger.INSTANCE.logDebug(DEBUG_PREFIX + "Types and Semantic [" + (System.currentTimeMillis() - time) + " ms]");
			}

			if (incrementalBuild) {
				List<FileReference> dependentFileReferences = null;

				time = System.currentTimeMillis();
					
				// Problems of dependent files are cleared, except this file's new ones, before
				// they are reanalysed.
				dependentFileReferences = getSemanticDependentFileReferences(fileReference);
				cleanSemanticProblems(dependentFileReferences, parserPath);
					
				// Sorting by file index makes dependents reanalyse in compile order.
				Collections.sort(dependentFileReferences);

				DVTLogger.INSTANCE.logDebug(DEBUG_PREFIX + "Collect Dependencies [" + (System.currentTimeMillis() - time) + " ms]");
					
				if (dependentFileReferences != null && !dependentFileReferences.isEmpty()) {
					for (FileReference dependentFileReference : dependentFileReferences) {
						ParserPath dependentParserPath = dependentFileReference.parserPath;
							
						List<PSSFileInstance> dependentFileInstances = getFileInstancesMap().getFileInstances(dependentParserPath);
						if (dependentFileInstances == null ||  dependentFileInstances.isEmpty()) {
							continue;
						}
							
						// Each dependent's AST comes from its stored parse info; dependents with
						// no file instances are skipped.
						PSSFileInfo info2 = getFileInfo(dependentFileReference);
						AST ast1 = info2.getAST();
							
						time = System.currentTimeMillis();

						for (PSSFileInstance fileInstance : dependentFileInstances) {
							startModule(dependentParserPath, IBuildConfigParserConstants.LanguageSyntax.PSS, !isTopFile);
							
							fCurrentFileDef = this.getFileDefUsingParserPath(dependentParserPath);
							TypesWalker typesWalker = new TypesWalker(this, fileInstance, /*isRegisterElements*/ false, /* current file def */ fCurrentFileDef);
							typesWalker.model(ast1);
							
							SemanticWalker semanticWalker = new SemanticWalker(this, fileInstance, fCurrentFileDef);
							semanticWalker.model(ast1);
						}
							
						DVTLogger.INSTANCE.logDebug(DEBUG_PREFIX + "Types and Semantic for Dependencies [" + (System.currentTimeMillis() - time)
							+ " ms]");
					}
				}
			}

			if (incrementalBuild) {
				// Left set until postIncrementalBuild; the path is queued for listener
				// notification.
				fIncrementalBuild = true;
				
				if (fIncrementalParserPaths == null) {
					fIncrementalParserPaths = new HashSet<ParserPath>();
				}

				fIncrementalParserPaths.add(parserPath);
			} else {
				if (fFullBuildFileReferences == null) {
					fFullBuildFileReferences = new ArrayList<FileReference>();
				}

				// Appended in compile order; restore later replays this list.
				fFullBuildFileReferences.add(new FileReference(info.getParserPath(), info.getFileIndex()));
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("RfProject.build()", e);
		}
	}

	/**
	 * Clears the incremental flag set by build and resets the GUI timer.
	 */
	public void postIncrementalBuild(PSSFileInfo info) {
		try {
			fIncrementalBuild = false;

			fGUIUtils.resetTimer();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Empties the model: resets walk state, deep-cleans every file def and the project, empties
	 * libraries, file instances, problems and inactive code, and recreates the main package.
	 * Because "work" is now absent, the next startModule re-adds the predefined elements. The
	 * scope stack is left holding only the project, a build is marked pending, and the problem cap
	 * is reread.
	 */
	public void clean() {
		fBuildPending = true;
		fIncrementalBuild = false;
		fEnclosingPackageName = null;
		fEnclosingComponentName = null;
		fCurrentDeterminant = RfPackage.MAIN_DETERMINANT;
		fIsExtendLayer = false;
		fIsMethodImplLayer = false;
		fRootAction = null;
		fDependentFileReferences = null;
		if (fChangedFilesManager != null) {
			fChangedFilesManager.clearFiles();
		}
		fChangedFilesManager = null;
		fCurrentLibrary = null;
		fPackageMain = new RfPackage("main");

		if (fRfProjectContent.fParserPath2FileDefMap != null) {
			for (RfFileDef rfProjectFile : fRfProjectContent.fParserPath2FileDefMap.values()) {
				rfProjectFile.deepClean();
			}

			fRfProjectContent.fParserPath2FileDefMap.clear();
		}

		fScopeStack.clear();
		fScopeStack.push(this);

		fReparseStack.clear();

		this.deepClean();
		
		fFileReferenceToPSSFileInfoMap = new LinkedHashMap<FileReference, PSSFileInfo>();
		
		if (fRfProjectContent.fLibraries == null) {
			fRfProjectContent.fLibraries = new DVTLinkedHashMap<String, RfLibrary>();
		} else {
			fRfProjectContent.fLibraries.clear();
		}
		
		if (fRfProjectContent.fFileInstancesMap == null) {
			fRfProjectContent.fFileInstancesMap = new PSSFileInstancesMap(this);
		} else {
			fRfProjectContent.fFileInstancesMap.clear();
		}

		cleanSemanticProblems();

		fFullBuildFileReferences = new ArrayList<FileReference>();

		if (fInactiveCodeInfos != null) {
			fInactiveCodeInfos.clear();
		}
		
		compilePredefinedLibraries();
		
		fMaxNofSemanticProblemsPerFile = BuildConfigManager.getMaxNofSemanticProblemsPerFile(fProject);
	}
	
	private void compilePredefinedLibraries() {}
	
	/**
	 * A null path counts as predefined. Otherwise the path string must equal one configured entry
	 * exactly, and with no configured list nothing matches.
	 */
	public boolean isPredefinedLibraryFile(ParserPath filePath) {
		if(filePath == null) {
			return true;
		}
		if(this.fPredefinedLibrariesFiles == null) {
			return false;
		}
		String path = filePath.path;
		for (String libraryPath : fPredefinedLibrariesFiles) {
			if(libraryPath == null){
				continue;
			}
			if(libraryPath.equals(path)){
				return true;
			}
		}
		return false;

	}
	
	public void remove(IPSSModule pssFile) {
		ParserPath parserPath = pssFile.getParserPath();
		
		if (parserPath != null) {
			removeFile(parserPath);
		}
	}

	/**
	 * Drops the file def and its compiled-set entry, then cleans the removed def if there was one.
	 */
	public void removeFile(ParserPath parserPath) {
		if (parserPath != null) {
			RfFileDef file = fRfProjectContent.fParserPath2FileDefMap.remove(parserPath);
			
			if(fRfCompiledFiles.fCompiledFiles != null){
				fRfCompiledFiles.fCompiledFiles.remove(parserPath);
			}
			
			if (file == null) {
				return;
			}
			
			file.cleanUpFile();
		}
	}

	/**
	 * Does nothing for a file without a def. With the flag true, all inactive-code info of the
	 * file goes. With false, only non-C-style line infos are removed, so preprocessor ranges
	 * survive the second pass of a full build.
	 */
	public void cleanFile(ParserPath parserPath, boolean cleanCStylePreprocCodeInfo) {
		if (parserPath != null) {
			RfFileDef file = fRfProjectContent.fParserPath2FileDefMap.get(parserPath);
			if (file == null) {
				return;
			}
			
			if (fInactiveCodeInfos != null) {
				if (cleanCStylePreprocCodeInfo == false) {
					RfInactiveCodeFileInfo inactiveCodeInfos = fInactiveCodeInfos.get(parserPath);
					if (inactiveCodeInfos != null) {
						List<RfInactiveCodeFileInfo.RfInactiveCodeLineInfo> lineInfos = inactiveCodeInfos.getLineInfos();
						if (lineInfos != null && !lineInfos.isEmpty()) {
							for (Iterator<RfInactiveCodeFileInfo.RfInactiveCodeLineInfo> iterator = lineInfos.iterator();
									iterator.hasNext();) {
								RfInactiveCodeFileInfo.RfInactiveCodeLineInfo lineInfo = iterator.next(); 
								if (lineInfo.isCStyle() == false) {
									iterator.remove();
								}
							}
						}
					}
				} else {
					fInactiveCodeInfos.remove(parserPath);
				}
			}
			file.cleanUpFile();
		}
	}
	
	@Override
	protected void addMember(String packageName, boolean isExtendLayer, RfNamedElement element) {
		if (fCurrentLibrary == null) {
			return;
		}

		fCurrentLibrary.addMember("main", isExtendLayer, element);
	}
	
	/**
	 * Set static const overriding EAST
	 * 
	 * @param staticConstOverrideAST static const overriding ast
	 */
	public void setStaticConstOverride(EAST staticConstOverrideAST) {
		fStaticConstOverrideAST = staticConstOverrideAST;
	}
	
	
	public EAST getStaticConstOverrideAST() {
		return fStaticConstOverrideAST;
	}
	
	/**
	 * Prepares state before each walker pass over a file. It sets the current file, clears the
	 * scope and reparse stacks, and resets package, component, determinant and layer flags to main
	 * defaults. It then ensures the "work" library exists, picks the library, creates the file def
	 * if needed, and pushes the library on the scope stack.
	 */
	public void startModule(ParserPath parserPath, IBuildConfigParserConstants.LanguageSyntax languageSyntax, boolean isNonTopFile) {
		try {
			fCurrentFileDef = this.getFileDefUsingParserPath(parserPath);

			fScopeStack.clear();

			fReparseStack.clear();

			fEnclosingPackageName = "main";
			fEnclosingComponentName = null;
			fCurrentDeterminant = RfPackage.MAIN_DETERMINANT;
			fIsExtendLayer = false;
			fIsMethodImplLayer = false;
			
			// Read before the def is created: an incremental build of an uncompiled file gives its
			// new def index -1.
			boolean isNotCompiled = (fIncrementalBuild && !isCompiled(parserPath));

			// The first call after clean creates "work" with its main package, predefined types,
			// functions and base parent structs; later calls reuse it.
			if (fRfProjectContent.fLibraries.containsKey("work")) {
				fCurrentLibrary = fRfProjectContent.fLibraries.get("work");
			} else {
				fCurrentLibrary = new RfLibrary("work", this);
				fRfProjectContent.fLibraries.put("work", fCurrentLibrary);

				fCurrentLibrary.addMember("main", fIsExtendLayer, fPackageMain);
				
				// system predefined elements
				fPackageMain.addMember("main", fIsExtendLayer, new RfPredefinedType(
						"chandle", "The chandle data type represents storage for pointers passed using the PI"));

				RfPredefinedType intType = new RfPredefinedType(
						"int", "2-state signed integer type (32-bit default or user-defined bit size)");
				fPackageMain.addMember("main", fIsExtendLayer, intType);
				
				fPackageMain.addMember("main", fIsExtendLayer, 
						new RfPredefinedType("bit", "2-state unsigned integer type (user-defined bit size)"));
				
				RfPredefinedType boolType = new RfPredefinedType("bool", "boolean type");
				fPackageMain.addMember("main", fIsExtendLayer, boolType);
				
				RfPredefinedType float32Type = new RfPredefinedType("float32", "float 32-bit type");
				fPackageMain.addMember("main", fIsExtendLayer, float32Type);
				
				RfPredefinedType float64Type = new RfPredefinedType("float64", "float 64-bit type");
				fPackageMain.addMember("main", fIsExtendLayer, float64Type);

				fPackageMain.addMember("main", fIsExtendLayer, new RfPredefinedType("void", ""));

				RfPredefinedType stringType = new RfPredefinedType("string", "string type");
				fPackageMain.addMember("main", fIsExtendLayer, stringType);

				
				// The generic type is not added to the package; it only types variadic args and
				// the is_before and is_parallel parameters.
				RfPredefinedType genericType = new RfPredefinedType(StructKind.GENERIC, "Generic type");

				RfPredefinedMethod method = new RfPredefinedMethod("get_symbol", DataType.STRING, false, 
						"Returns the value of the specified environment variable");
				fPackageMain.addMember("main", fIsExtendLayer, method);
				
				RfPredefinedField arg = new RfPredefinedField("name", DataType.STRING, /*defaultValue*/ null);
				arg.setFieldModifier(FieldModifier.METHOD_PARAM);
				arg.setAssociatedType(stringType);
				method.addMember("main", fIsExtendLayer, arg);

				RfPredefinedMethod method1 = new RfPredefinedMethod("getenv", DataType.STRING, false, 
						"Returns the value of the specified environment variable");
				fPackageMain.addMember("main", fIsExtendLayer, method1);
				
				RfPredefinedField arg1 = new RfPredefinedField("name", DataType.STRING, /*defaultValue*/ null);
				arg1.setFieldModifier(FieldModifier.METHOD_PARAM);
				arg1.setAssociatedType(stringType);
				method1.addMember("main", fIsExtendLayer, arg1);
				
				RfPredefinedMethod method2 = new RfPredefinedMethod("random", DataType.INT, false, "Console print formatted message");
				method2.setAssociatedType(intType);
				fPackageMain.addMember("main", fIsExtendLayer, method2);
				
				RfPredefinedField arg2 = new RfPredefinedField("min", DataType.INT, /*defaultValue*/ null);
				arg2.setFieldModifier(FieldModifier.METHOD_PARAM);
				arg2.setAssociatedType(intType);
				method2.addMember("main", fIsExtendLayer, arg2);
				
				arg2 = new RfPredefinedField("max", DataType.INT, /*defaultValue*/ null);
				arg2.setFieldModifier(FieldModifier.METHOD_PARAM);
				arg2.setAssociatedType(intType);
				method2.addMember("main", fIsExtendLayer, arg2);
				
				RfPredefinedMethod method3 = new RfPredefinedMethod("print", DataType.VOID, false, "Console print formatted message");
				fPackageMain.addMember("main", fIsExtendLayer, method3);
				
				RfPredefinedField arg3 = new RfPredefinedField("message", DataType.STRING, /*defaultValue*/ null);
				arg3.setFieldModifier(FieldModifier.METHOD_PARAM);
				arg3.setAssociatedType(stringType);
				method3.addMember("main", fIsExtendLayer, arg3);
				
				// Variadic "args" are typed as a list of generic items; appendf and message repeat
				// the same pattern with their own DataType instances.
				DataType dataType = new DataType("list<generic>");
				dataType.setItemDataType(null, new DataType("generic"), DataType.CollectionKind.LIST);
				
				arg3 = new RfPredefinedField("args", dataType, /*defaultValue*/ null);
				arg3.setFieldModifier(FieldModifier.VARIADIC_PARAM);
				arg3.setAssociatedType(RfCollectionType.createList(this, genericType, dataType));
				method3.addMember("main", fIsExtendLayer, arg3);
				
				RfPredefinedMethod method4 = new RfPredefinedMethod("appendf", DataType.STRING, false, "Append formatted strings");
				method4.setAssociatedType(stringType);
				fPackageMain.addMember("main", fIsExtendLayer, method4);
				
				RfPredefinedField arg4 = new RfPredefinedField("text", DataType.STRING, /*defaultValue*/ null);
				arg4.setFieldModifier(FieldModifier.METHOD_PARAM);
				arg4.setAssociatedType(stringType);
				method4.addMember("main", fIsExtendLayer, arg4);
				
				DataType dataType1 = new DataType("list<generic>");
				dataType1.setItemDataType(null, new DataType("generic"), DataType.CollectionKind.LIST);
				
				arg4 = new RfPredefinedField("args", dataType1, /*defaultValue*/ null);
				arg4.setFieldModifier(FieldModifier.VARIADIC_PARAM);
				arg4.setAssociatedType(RfCollectionType.createList(this, genericType, dataType1));
				method4.addMember("main", fIsExtendLayer, arg4);
				
				RfPredefinedEnumType messageVerbosityType = new RfPredefinedEnumType("message_verbosity_e", "Message verbosity");
				fPackageMain.addMember("main", fIsExtendLayer, messageVerbosityType);
				// All four verbosity items share this one int data type and use the int predefined
				// type as item type.
				DataType intDataType = new DataType("int").set(31, 0, true);
				messageVerbosityType.setItemDataType(intDataType);
				messageVerbosityType.setItemAssociatedType(intType);
				
				RfPredefinedEnumItem enumItem = new RfPredefinedEnumItem("NONE", intDataType, "");
				enumItem.setAssociatedType(messageVerbosityType);
				messageVerbosityType.addMember("main", fIsExtendLayer, enumItem);
				
				enumItem = new RfPredefinedEnumItem("LOW", intDataType, "");
				enumItem.setAssociatedType(messageVerbosityType);
				messageVerbosityType.addMember("main", fIsExtendLayer, enumItem);
				
				enumItem = new RfPredefinedEnumItem("MEDIUM", intDataType, "");
				enumItem.setAssociatedType(messageVerbosityType);
				messageVerbosityType.addMember("main", fIsExtendLayer, enumItem);
				
				enumItem = new RfPredefinedEnumItem("HIGH", intDataType, "");
				enumItem.setAssociatedType(messageVerbosityType);
				messageVerbosityType.addMember("main", fIsExtendLayer, enumItem);
				
				RfPredefinedMethod method5 = new RfPredefinedMethod("message", DataType.VOID, false, "Console print formatted message");
				fPackageMain.addMember("main", fIsExtendLayer, method5);
				
				RfPredefinedField arg5 = new RfPredefinedField("verbosity", new DataType("message_verbosity_e"), /*defaultValue*/ null);
				arg5.setFieldModifier(FieldModifier.METHOD_PARAM);
				arg5.setAssociatedType(messageVerbosityType);
				method5.addMember("main", fIsExtendLayer, arg5);
				
				arg5 = new RfPredefinedField("message", DataType.STRING, /*defaultValue*/ null);
				arg5.setFieldModifier(FieldModifier.METHOD_PARAM);
				arg5.setAssociatedType(stringType);
				method5.addMember("main", fIsExtendLayer, arg5);
				
				DataType dataType2 = new DataType("list<generic>");
				dataType2.setItemDataType(null, new DataType("generic"), DataType.CollectionKind.LIST);
				
				arg5 = new RfPredefinedField("args", dataType2, /*defaultValue*/ null);
				arg5.setFieldModifier(FieldModifier.VARIADIC_PARAM);
				arg5.setAssociatedType(RfCollectionType.createList(this, genericType, dataType2));
				method5.addMember("main", fIsExtendLayer, arg5);
							
				RfMethod method6 = new RfPredefinedMethod("is_before", DataType.BOOL, /*isStatic*/ true, "Returns true if the " 
						+ "first argument action is scheduled before the second argument action, false otherwise");
				method6.setAssociatedType(boolType);
				fPackageMain.addMember("main", fIsExtendLayer, method6);
				
				RfPredefinedField argument = new RfPredefinedField("a1", new DataType("struct"), "");
				argument.setFieldModifier(FieldModifier.METHOD_PARAM);
				argument.setAssociatedType(genericType);
				method6.addMember("main", fIsExtendLayer, argument);
				
				argument = new RfPredefinedField("a2", new DataType("struct"), "");
				argument.setFieldModifier(FieldModifier.METHOD_PARAM);
				argument.setAssociatedType(genericType);
				method6.addMember("main", fIsExtendLayer, argument);
				
				RfMethod method7 = new RfPredefinedMethod("is_parallel", DataType.BOOL, /*isStatic*/ true, "Returns true if the " 
						+ "first argument action is scheduled before the second argument action, false otherwise");
				method7.setAssociatedType(boolType);
				fPackageMain.addMember("main", fIsExtendLayer, method7);
				
				RfPredefinedField argument1 = new RfPredefinedField("a1", new DataType("struct"), "");
				argument1.setFieldModifier(FieldModifier.METHOD_PARAM);
				argument1.setAssociatedType(genericType);
				method7.addMember("main", fIsExtendLayer, argument1);
				
				argument1 = new RfPredefinedField("a2", new DataType("struct"), "");
				argument1.setFieldModifier(FieldModifier.METHOD_PARAM);
				argument1.setAssociatedType(genericType);
				method7.addMember("main", fIsExtendLayer, argument1);
				
				// Base parent types
				
				fStructBaseParent = new RfPredefinedStruct(INTERNAL_PREFIX + "base_struct", 
						"The parent of struct type (including buffer, state, stream, and resource)");
				fPackageMain.addMember("main", fIsExtendLayer, fStructBaseParent);
				
				fComponentBaseParent = new RfPredefinedStruct(INTERNAL_PREFIX + "base_component", "The parent of component type");
				fPackageMain.addMember("main", fIsExtendLayer, fComponentBaseParent);
				
				fActionBaseParent = new RfPredefinedStruct(INTERNAL_PREFIX + "base_action", "The parent of action type"); 
				fPackageMain.addMember("main", fIsExtendLayer, fActionBaseParent);
				
				fStateBaseParent = new RfPredefinedStruct(INTERNAL_PREFIX + "base_state", "The parent of state type");
				fStateBaseParent.setParent(fStructBaseParent);
				fPackageMain.addMember("main", fIsExtendLayer, fStateBaseParent);
				
				fStreamBaseParent = new RfPredefinedStruct(INTERNAL_PREFIX + "base_stream", "The parent of stream type");
				fStreamBaseParent.setParent(fStructBaseParent);
				fPackageMain.addMember("main", fIsExtendLayer, fStreamBaseParent);
				
				fBufferBaseParent = new RfPredefinedStruct(INTERNAL_PREFIX + "base_buffer", "The parent of buffer type");
				fBufferBaseParent.setParent(fStructBaseParent);
				fPackageMain.addMember("main", fIsExtendLayer, fBufferBaseParent);
				
				fResourceBaseParent = new RfPredefinedStruct(INTERNAL_PREFIX + "base_resource", "The parent of resource type");
				fResourceBaseParent.setParent(fStructBaseParent);
				fPackageMain.addMember("main", fIsExtendLayer, fResourceBaseParent);
			}

			if (isNonTopFile) {
				if (fRfProjectContent.fLibraries.containsKey(TEMP_LIBRARY_NAME)) {
					fCurrentLibrary = fRfProjectContent.fLibraries.get(TEMP_LIBRARY_NAME);
				} else {
					fCurrentLibrary = new RfLibrary(TEMP_LIBRARY_NAME, this);
					fRfProjectContent.fLibraries.put(TEMP_LIBRARY_NAME, fCurrentLibrary);
				}
				
				// Saved so it can be put back after addMember, keeping the main package scoped
				// under its original library while also listed in the non-top library.
				RfNamedElement enclosingScope = fPackageMain.getEnclosingScope();
				fCurrentLibrary.addMember("main", fIsExtendLayer, fPackageMain); // add predefined package

				fPackageMain.setEnclosingScope(enclosingScope); // be careful to set enclosing scope after the addMember
			}

			// A new def takes the current map size as its index, so with 3 files the next one gets
			// 3; the -1 case is for an uncompiled file in an incremental build.
			if (fCurrentFileDef == null) {
				int index = isNotCompiled ? -1 : fRfProjectContent.fParserPath2FileDefMap.size();
				fCurrentFileDef = new RfFileDef(Path.fromOSString(parserPath.path).lastSegment(), index, parserPath, fCurrentLibrary, languageSyntax);
				fRfProjectContent.fParserPath2FileDefMap.put(parserPath, fCurrentFileDef);
			} else {
				// An existing def keeps the library it was first compiled into, overriding the
				// choice made above.
				String libraryName = fCurrentFileDef.getLibraryName();
				fCurrentLibrary = fRfProjectContent.fLibraries.get(libraryName);
			}

			fScopeStack.push(fCurrentLibrary);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Kinds without a case return null, so startStruct sets a null parent for them.
	 */
	public RfPredefinedStruct getBaseParent(StructKind structKind) {
		switch (structKind) {
			case COMPONENT:
				return fComponentBaseParent;
			case ACTION:
			case ACTION_ABSTRACT:
				return fActionBaseParent;
			case STRUCT:
				return fStructBaseParent;
			case RESOURCE:
				return fResourceBaseParent;
			case BUFFER:
				return fBufferBaseParent;
			case STREAM:
				return fStreamBaseParent;
			case STATE:
				return fStateBaseParent;
			default:
		}
		
		return null;
	}
	
	/**
	 * Looks in the main package only; a name that is not a predefined type yields null.
	 */
	public RfPredefinedType getPredefinedType(String name) {
		return (RfPredefinedType)fPackageMain.getLocalMember(/*determinant*/ null, Collections.singleton(RfPredefinedType.class), name, 
				/*isAmbiguousCheck*/ false, /*filter*/ null);
	}
	
	/**
	 * Sets the package name and a new determinant for it, reuses a same-named package in the
	 * enclosing scope or creates one and records it as a new type, then adds a scope layer and
	 * pushes it. Returns null on error, which endPackage accepts.
	 */
	public ElementContainer startPackage(AST id, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = fScopeStack.peek();
			String name = id.getText();

			this.fEnclosingPackageName = name;
			this.fCurrentDeterminant = new Determinant(fEnclosingPackageName);

			RfPackage member = (RfPackage)enclosing.getLocalMember(this.fCurrentDeterminant, Collections.singleton(RfPackage.class), 
					name, /*isAmbiguousCheck*/ false, /*filter*/ null);
			if (member == null) {
				member = new RfPackage(name);
				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
				addNewDefinedTypeName(member);
			}

			RfDefElement layer = new RfScopeDefElement(fCurrentFileDef, fEnclosingPackageName, fEnclosingComponentName, 
					startLine, endLine, /*isIsLayer*/ true, comment);
			member.addLayer(this, layer);
			pushScope(layer, member);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	/**
	 * Package name and determinant return to main even when the container is null, so later
	 * declarations do not stay inside the package.
	 */
	public void endPackage(ElementContainer container) {
		try {
			fEnclosingPackageName = "main";
			fCurrentDeterminant = RfPackage.MAIN_DETERMINANT;

			if (container == null) {
				return;
			}

			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * At file level the current scope is the main package. If either side is not a members
	 * container, only the determinant is updated. Otherwise an import element is added to the
	 * scope layer with a one-point layer at the identifier's line and offset, and the determinant
	 * is recomputed for the layer.
	 */
	public Determinant startImportPackage(RfNamedElement importedType, boolean isWhildcard,
			RfMembersContainer currentPackageOrComponent, RfDefElement currentScopeLayer, AST tid, ParserPath parserPath) {

		RfNamedElement currentScope = ((currentScopeLayer instanceof RfFileDef) ? 
				fPackageMain : 
					currentScopeLayer.getNamedElement_2());
		
		if (!((currentScope instanceof RfMembersContainer) && 
				(importedType instanceof RfMembersContainer))) {
			fCurrentDeterminant = currentPackageOrComponent.getDeterminant((RfScopeDefElement)currentScopeLayer);
			return fCurrentDeterminant;
		}
		
		RfImportElement importElement = new RfImportElement(isWhildcard, (RfMembersContainer)importedType);
		currentScopeLayer.addImportedElement(importElement);
		
		LineInfo lineInfo = new LineInfo(tid.getLine(), tid.getOffset(), -1);
		
		RfDefElement layer = new RfDefElement(fCurrentFileDef, fEnclosingPackageName, fEnclosingComponentName,
				lineInfo, lineInfo, /*isIsLayer*/ true, /*comment*/ null);
		
		importElement.addLayer(this, layer);
		fCurrentFileDef.addChildDef(layer);

		fCurrentDeterminant = currentPackageOrComponent.getDeterminant((RfScopeDefElement)currentScopeLayer);

		return fCurrentDeterminant;
	}

	/**
	 * Adds the import like startImportPackage but returns the imported type's determinant without
	 * changing fCurrentDeterminant.
	 */
	public Determinant startImportElement(RfMembersContainer importedType, boolean isWhildcard,
			RfDefElement currentScopeLayer, LineInfo lineInfo) {

		RfImportElement importElement = new RfImportElement(isWhildcard, importedType);
		currentScopeLayer.addImportedElement(importElement);
		
		RfDefElement layer = new RfDefElement(fCurrentFileDef, fEnclosingPackageName, fEnclosingComponentName,
				lineInfo, lineInfo, /*isIsLayer*/ true, /*comment*/ null);
		
		importElement.addLayer(this, layer);
		fCurrentFileDef.addChildDef(layer);

		return importedType.getDeterminant((RfScopeDefElement)currentScopeLayer);
	}
	
	/**
	 * Inside an exec block any block becomes an activity block. A named block starts at its
	 * identifier and an unnamed one gets a generated name. A labeled block inside anonymous scopes
	 * is also added to the nearest named scope, then its enclosing scope is set back to the direct
	 * parent.
	 */
	public ElementContainer startBlock(BlockKind blockKind, BlockInfo blockInfo, 
			AST id, boolean isBlockArray, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			
			blockKind = enclosing instanceof RfExecBlock ? BlockKind.ACTIVITY : blockKind;
			
			if (id != null) {
				startLine = new LineInfo(id.getLine(), id.getOffset(), -1);
			}
			
			String name = (id == null ? getAnonymousName(RfBlock.class, enclosing) : id.getText());
			
			RfBlock member = (RfBlock) enclosing.getLocalMember(/*determinant*/ null, Collections.singleton(RfBlock.class), 
					name, /*isAmbiguousCheck*/ false, /*filter*/ null);
			
			if (member == null) {
				member = new RfBlock(name);
				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);

				if (id != null) {
					addNewDefinedVarName(member);
				}
				
				if (id != null && isAnonymousBlock(enclosing)) {
					// a labeled block inside an anonymous block is also added to the nearest non-anonymous scope
					RfNamedElement namedEnclosingScope;
					
					// Climbs past anonymous blocks and activity exec blocks to the first scope
					// that is neither.
					for (namedEnclosingScope = enclosing; isAnonymousBlock(namedEnclosingScope); 
							namedEnclosingScope = namedEnclosingScope.getEnclosingScope()){ /* empty */ }
					
					namedEnclosingScope.addMember(fEnclosingPackageName, fIsExtendLayer, member);
					member.setEnclosingScope(enclosing);
				}
			}
			
			RfDefElement layer = new RfDefElement(fCurrentFileDef, fEnclosingPackageName, fEnclosingComponentName, 
					startLine, endLine, /*isIsLayer*/ true, comment);
			member.addLayer(this, layer);
			member.setBlockInfo(blockInfo);
			member.setBlockArray(isBlockArray);
			member.setBlockKind(blockKind);
			pushScope(layer, member);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	
	/**
	 * Anonymous means an unnamed RfBlock or an exec block marked as activity.
	 */
	private boolean isAnonymousBlock(RfNamedElement namedEnclosingScope) {
		if ((namedEnclosingScope instanceof RfBlock && namedEnclosingScope.isAnonymous()) ||
			(namedEnclosingScope instanceof RfExecBlock && ((RfExecBlock)namedEnclosingScope).isActivity())) {
			return true;
		}
		
		return false;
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
	 * Builds "[anonymous:" plus the enclosing scope names, outermost first and stopping below any
	 * library or project, each followed by a dot, then the count of same-class anonymous members
	 * that still have defs, then "]". A third anonymous block directly in b inside a becomes
	 * "[anonymous:a.b.2]".
	 */
	private String getAnonymousName(Class<? extends RfNamedElement> blockClass, RfNamedElement enclosing) {
		StringBuilder result = new StringBuilder("[anonymous:");

		List<RfNamedElement> enclosingElements = new ArrayList<RfNamedElement>();

		for (RfNamedElement enclosingTmp = enclosing; 
			enclosingTmp != null &&
					!(enclosingTmp instanceof RfLibrary) && !(enclosingTmp instanceof RfProject); 
					enclosingTmp = enclosingTmp.getEnclosingScope()) {
			enclosingElements.add(enclosingTmp);
		}

		Collections.reverse(enclosingElements);

		for (RfNamedElement element: enclosingElements) {
			result.append(element.getName()).append('.');
		}

		int elementIndex = 0;
		Collection<RfNamedElement> members = enclosing.getLocalMembers();
		if (members != null && !members.isEmpty()) {
			for (RfNamedElement member: members) {
				if (member.getClass() == blockClass && member.isAnonymous() 
						&& !member.hasNoDefs(/*excludeInvalidPartial*/ false)) {
					elementIndex ++;
				}
			}
		}
		result.append(elementIndex).append("]");

		return result.toString();
	}
	
	/**
	 * Sets the component name only for components, looks up a template or member struct, and
	 * creates one if missing. Parent and qualifiers are reset on every definition, and a forward
	 * declaration is removed before the scope layer with its node AST is pushed.
	 */
	public ElementContainer startStruct(AST id, AST node, StructKind structKind, boolean isTemplateType, int qualifiers,
			LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			String name = id.getText();
			
			fEnclosingComponentName = (structKind == StructKind.COMPONENT) ? name : null;

			RfStruct member = (RfStruct)enclosing.getLocalMember(fCurrentDeterminant, 
					isTemplateType ? Collections.singleton(RfTemplateStruct.class) : SemanticUtils.MEMBER_STRUCTS, 
					name, /* isAmbiguousCheck */ false, /*filter*/ null);
						
			if (member == null) {
				member = isTemplateType ? 
						new RfTemplateStruct(name) : 
						new RfStruct(name);

				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
				addNewDefinedTypeName(member);
			}

			// The parent is reapplied on each call, so a kind change between passes moves the
			// struct to the matching base.
			member.setParent(getBaseParent(structKind));
			member.setQualifiers(qualifiers);
			
			// Remove forward definition if any
			RfDefElement declaration = member.getDeclaration();
			if (declaration instanceof RfDefElement.RfForwardDefElement) {
				member.removeLayer(declaration);
			}
			
			RfDefElement layer = new RfScopeDefElement(fCurrentFileDef, fEnclosingPackageName, fEnclosingComponentName, 
					startLine, endLine, /*isIsLayer*/ true, comment);
			
			layer.setNodeAST(node);
			
			member.addLayer(this, layer);
			member.setStructKind(structKind);
			pushScope(layer, member);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Clears the component name only for a non-null container.
	 */
	public void endStruct(ElementContainer container) {
		try {
			if (container == null) {
				return;
			}

			fEnclosingComponentName = null;
			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Create a forward def in the current scope.
	 * @param lineInfo the line info to be recorded in the forward def. 
	 * @return a new forward definition.
	 */
	public RfDefElement.RfForwardDefElement createForwardDefInCurrentScope(LineInfo lineInfo) {
		return new RfDefElement.RfForwardDefElement(fCurrentFileDef, fEnclosingPackageName, fEnclosingComponentName, 
			lineInfo, lineInfo, /*isIsLayer*/ false, /* comment */ null);
	}
	
	/**
	 * A package alias resolves to its target type and name. An extended type with no defs counts
	 * as missing, so a new enum type or struct of the given kind is created in the enclosing
	 * scope. The prior determinant is saved and extended with the member's package, and the scope
	 * layer is not an IS layer.
	 */
	public ElementContainer startExtend(AST id, AST node, RfNamedElement extendedType, StructKind structKind, 
			LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			this.fIsExtendLayer = true;
			this.fPrevEnclosingComponentName = fEnclosingComponentName;
			RfNamedElement enclosing = enclosingScope();
			
			String name = id.getText();

			if (extendedType instanceof RfPackageAlias) {
				RfPackageAlias rfExtendedType = (RfPackageAlias) extendedType;
				extendedType = rfExtendedType.getAssociatedType();
				name = extendedType.getName();
			}
			
			fEnclosingComponentName = (structKind == StructKind.COMPONENT) ? name : null;
			
			RfNamedElement member = extendedType;

			member = (member == null || member.hasNoDefs(/* excludeInvalidPartial */ false) ? null : member);

			if (member == null && (structKind) == StructKind.ENUM_TYPE) {
				member = new RfEnumType(name);
				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
			} else if (member == null) {
				member = new RfStruct(name);
				((RfStruct)member).setStructKind(structKind);
				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
			}
			
			fBeforeExtendDeterminant = fCurrentDeterminant;
			fCurrentDeterminant = Determinant.extend(fCurrentDeterminant, member.getPackageName());
			
			RfDefElement layer = new RfScopeDefElement(fCurrentFileDef, fEnclosingPackageName, fEnclosingComponentName, 
					startLine, endLine, /*isIsLayer*/ false, comment);
			layer.setNodeAST(node);

			member.addLayer(this, layer);
			pushScope(layer, member);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	
	/**
	 * Restores extend flag, component name and determinant from single saved values; a null
	 * container leaves them set.
	 */
	public void endExtend(ElementContainer container) {
		try {
			if (container == null) {
				return;
			}

			this.fIsExtendLayer = false;
			this.fEnclosingComponentName = fPrevEnclosingComponentName;

			//restore the determinant
			this.fCurrentDeterminant = fBeforeExtendDeterminant;

			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The alias lives on the scope layer, not among the enclosing members, and its layer is added
	 * as a child def without being pushed.
	 */
	public ElementContainer startPackageAlias(RfDefElement currentScopeLayer, AST id, DataType dataType, 
			LineInfo startLine, CommentBlock comment) {
		try {
			String name = id.getText();

			RfPackageAlias member = currentScopeLayer.getPackageAlias(name);

			if (member == null) {
				member = new RfPackageAlias(name, dataType);

				currentScopeLayer.addPackageAlias(member);
			}

			RfDefElement layer = new RfDefElement(fCurrentFileDef, 
					fEnclosingPackageName, 
					fEnclosingComponentName, 
					startLine, 
					startLine, 
					/*isIsLayer*/ true, 
					comment);
			
			member.addLayer(this, layer);
			member.setDataType(dataType);
			
			fCurrentFileDef.addChildDef(layer);
			
			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * An existing alias is reused and its data type is overwritten with the latest declaration's.
	 */
	public ElementContainer startTypeAlias(AST id, DataType dataType, LineInfo startLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			String name = id.getText();

			RfTypeAlias member = (RfTypeAlias)enclosing.getLocalMember(fCurrentDeterminant, Collections.singleton(RfTypeAlias.class), 
					name, /* isAmbiguousCheck */ false, /*filter*/ null);

			if (member == null) {
				member = new RfTypeAlias(name, dataType);

				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
				addNewDefinedTypeName(member);
			}

			RfDefElement layer = new RfDefElement(fCurrentFileDef, 
					fEnclosingPackageName, 
					fEnclosingComponentName, 
					startLine, 
					startLine, 
					/*isIsLayer*/ true, 
					comment);

			member.addLayer(this, layer);
			member.setDataType(dataType);

			fCurrentFileDef.addChildDef(layer);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	
	/**
	 * Item data type is set on each definition, a forward declaration is removed, and the enum is
	 * pushed so startEnumItem adds items to it.
	 */
	public ElementContainer startEnumType(AST id, DataType dataType, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			String name = id.getText();

			RfEnumType member = (RfEnumType)enclosing.getLocalMember(fCurrentDeterminant, SemanticUtils.MEMBER_ENUM_TYPES, 
					name, /* isAmbiguousCheck */ false, /*filter*/ null);
						
			if (member == null) {
				member = new RfEnumType(name);

				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
				addNewDefinedTypeName(member);
			}

			member.setItemDataType(dataType);

			// Remove forward definition if any
			RfDefElement declaration = member.getDeclaration();
			if (declaration instanceof RfDefElement.RfForwardDefElement) {
				member.removeLayer(declaration);
			}

			RfDefElement layer = new RfDefElement(fCurrentFileDef, 
					fEnclosingPackageName, 
					fEnclosingComponentName, 
					startLine, 
					endLine, /*isIsLayer*/ true, 
					comment);

			member.addLayer(this, layer);
			pushScope(layer, member);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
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
	 * Unnamed covergroups get a generated name from getAnonymousName; the inline flag is rewritten
	 * on each definition.
	 */
	public ElementContainer startCovergroup(AST id, boolean isInline, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			String name = id == null ? getAnonymousName(RfCovergroup.class, enclosing) : id.getText();

			RfCovergroup member = (RfCovergroup)enclosing.getLocalMember(fCurrentDeterminant, 
					Collections.singleton(RfCovergroup.class), name, 
					/*isAmbiguousCheck*/ false, /*filter*/ null);
						
			if (member == null) {
				member = new RfCovergroup(name);

				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
				addNewDefinedTypeName(member);
			}

			member.setInline(isInline);

			RfDefElement layer = new RfDefElement(fCurrentFileDef, 
					fEnclosingPackageName, 
					fEnclosingComponentName, 
					startLine, 
					endLine, /*isIsLayer*/ true, 
					comment);

			member.addLayer(this, layer);
			pushScope(layer, member);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	public void endCovergroup(ElementContainer container) {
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
	 * The item's associated type is the enclosing scope, which is the enum type startEnumType
	 * pushed.
	 */
	public ElementContainer startEnumItem(AST id, DataType dataType, LineInfo startLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			String name = id.getText();

			RfEnumItem member = (RfEnumItem) enclosing.getLocalMember(/*determinant*/ fCurrentDeterminant, SemanticUtils.MEMBER_ENUM_ITEMS, 
					name, /*isAmbiguousCheck*/ false, /*filter*/ null);
			
			if (member == null) {
				member = new RfEnumItem(name, dataType);

				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);

				addNewDefinedVarName(member);
			}

			RfDefElement layer = new RfDefElement(fCurrentFileDef, 
					fEnclosingPackageName, 
					fEnclosingComponentName, 
					startLine, 
					startLine, 
					/*isIsLayer*/ true,
					comment);

			member.addLayer(this, layer);
			member.setAssociatedType(enclosing);

			member.setDataType(dataType);

			fCurrentFileDef.addChildDef(layer);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * The member name is a prefix for instance or type overrides followed by the hierarchical id
	 * text; lookup passes no class filter.
	 */
	public ElementContainer startOverride(AST hid, boolean isInstanceOverride, LineInfo startLine, LineInfo endLine) {
		try {
			RfNamedElement enclosing = enclosingScope();
						
			String name = (isInstanceOverride ? "__override__inst__" : "__override__type__") 
					+ SemanticUtils.getTextMeta(hid).replace("\\s+", "");			
			
			RfNamedElement member = enclosing.getLocalMember(fCurrentDeterminant, null, name, /*isAmbiguousCheck*/ false, /*filter*/ null);

			if (member == null) {
				member = new RfPropTypeOverride(name);
				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
			}

			RfDefElement layer = new RfDefElement(fCurrentFileDef, 
					fEnclosingPackageName, 
					fEnclosingComponentName, 
					startLine, 
					startLine, /*isIsLayer*/ true, 
					/*comment*/ null);
			member.addLayer(this, layer);

			fCurrentFileDef.addChildDef(layer);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	
	public ElementContainer startField(AST id, FieldModifier modifier, LineInfo startLine, CommentBlock comment) {
		// Defaults to public access and no data type.
		return startField(id, AccessKind.PUBLIC, modifier, /*dataType*/ null, startLine, comment);
	}

	/**
	 * Creates a field when none exists or when an iterator or index modifier finds a field of
	 * another subclass. For existing parameters and covergroup ports the enclosing container's
	 * swapElement is applied. The layer is non-IS only for method or variadic parameters inside a
	 * method implementation.
	 */
	public ElementContainer startField(AST id, AccessKind access, FieldModifier modifier, 
			DataType dataType, LineInfo startLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			String name = id.getText();

			RfField member = (RfField) enclosing.getLocalMember(fCurrentDeterminant, FIELD_CLASSES, 
					name, /*isAmbiguousCheck*/ false, /*filter*/ null);
			
			if (member == null 
					|| (modifier == FieldModifier.ITERATOR && !(member instanceof RfField.RfIteratorField)) 
					|| (modifier == FieldModifier.INDEX && !(member instanceof RfField.RfIndexField))) {
				member = (modifier == FieldModifier.ITERATOR ? new RfField.RfIteratorField(name, null) 
				: modifier == FieldModifier.INDEX ? new RfField.RfIndexField(name, null)
						: new RfField(name, null));
				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
				addNewDefinedVarName(member);
			}  else if (modifier == FieldModifier.METHOD_PARAM || modifier == FieldModifier.VARIADIC_PARAM || 
					modifier == FieldModifier.SYMBOL_PARAM || modifier == FieldModifier.COVERGROUP_PORT) {
				((RfMembersContainer)enclosing).swapElement(member);
			}

			boolean isIsLayer = (modifier != FieldModifier.METHOD_PARAM && modifier != FieldModifier.VARIADIC_PARAM 
					|| !fIsMethodImplLayer);

			RfDefElement layer = new RfDefElement(fCurrentFileDef, 
					fEnclosingPackageName, 
					fEnclosingComponentName, 
					startLine, 
					startLine, 
					isIsLayer, 
					comment);

			member.addLayer(this, layer);
			member.setFieldModifier(modifier);
			member.setAccessKind(access);
			member.setDataType(dataType);
			fCurrentFileDef.addChildDef(layer);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	
	/**
	 * The filter accepts a type parameter only when no data type is given and a value parameter
	 * only when one is, returning at most one match. A new parameter is added through a cast to
	 * RfTemplateStruct, so the enclosing scope must be one; otherwise the error is logged and null
	 * returned.
	 */
	public ElementContainer startParameter(AST id, StructKind structKind, DataType dataType, int index, 
			boolean isTypeParameter, LineInfo startLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();
			String name = id.getText();
			
			RfTemplateParam parameter = (RfTemplateParam) enclosing.getLocalMember(fCurrentDeterminant, 
					PARAMETER_CLASSES, 
					name, /*isAmbiguousCheck*/ false, /*filter*/ new IRfElementFilter() {				
						
						@Override
						public boolean validElement(IRfNamedElement candidate) {
							if (candidate instanceof RfTemplateParam.RfTemplateTypeParam && dataType == null ||
									candidate instanceof RfTemplateParam.RfTemplateValueParam && dataType != null) {
								return true;
							}
							return false;
						}
						
						@Override
						public boolean allowEnumElement() {
							return false;
						}
						
						@Override
						public int resultMaxSize() {
							return 1;
						}
					});

			if (parameter == null) {
				parameter = RfTemplateParam.create(index, name, isTypeParameter, dataType, structKind);
				((RfTemplateStruct)enclosing).addMember(fEnclosingPackageName, fIsExtendLayer, parameter);
			
				addNewDefinedVarName(parameter);
			}
			
			RfDefElement layer = new RfDefElement(fCurrentFileDef, 
					fEnclosingPackageName, 
					fEnclosingComponentName, 
					startLine, 
					startLine, 
					/*isIsLayer*/ true,
					comment);

			parameter.addLayer(this, layer);
			parameter.setDataType(dataType);

			fCurrentFileDef.addChildDef(layer);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Records whether this is an implementation layer, reuses or creates the method, and stores
	 * node AST, return type and argument info on a method-def layer that is pushed for the
	 * parameters and body.
	 */
	public ElementContainer startMethod(AST id, AST node, MethodKind methodKind, boolean isIsLayer, DataType dataType, List<ArgInfo> argInfos, 
			int qualifiers, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();

			this.fIsMethodImplLayer = !isIsLayer;
			
			String name = id.getText();

			RfMethod member = (RfMethod) enclosing.getLocalMember(fCurrentDeterminant, METHOD_CLASSES, 
					name, /*isAmbiguousCheck*/ false, /*filter*/ null);
						
			if (member == null) {
				member = new RfMethod(name, dataType);
				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
				addNewDefinedVarName(member);
			}

			RfMethodDef layer = new RfMethodDef(fCurrentFileDef, 
					fEnclosingPackageName, 
					fEnclosingComponentName, 
					startLine, 
					endLine, 
					isIsLayer, 
					comment);

			member.addLayer(this, layer);
			member.setMethodKind(methodKind);
			member.setDataType(dataType);
			member.setQualifiers(qualifiers);
			
			layer.setNodeAST(node);
			layer.setDataType(dataType);
			layer.setArgInfos(argInfos);

			pushScope(layer, member);

			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	
	/**
	 * The implementation flag is cleared before the null check, so a failed startMethod cannot
	 * leave it set.
	 */
	public void endMethod(ElementContainer container) {
		try {
			this.fIsMethodImplLayer = false;

			if (container == null) {
				return;
			}

			popScope(container.def);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Reuses an exec block of the same name, sets its kind, stores the node AST on the layer and
	 * pushes it.
	 */
	public ElementContainer startExecBlock(AST node, ExecBlockKind execBlockKind, LineInfo startLine, LineInfo endLine, CommentBlock comment) {
		try {
			RfNamedElement enclosing = enclosingScope();

			// nodes of types 159, 160 and 161 are named after their exec block kind
			String name = node.getType() != 159 && 
					node.getType() != 160 && 
					node.getType() != 161 ? 
							node.getText() : 
								execBlockKind.toString();

			RfExecBlock member = (RfExecBlock)enclosing.getLocalMember(fCurrentDeterminant, Collections.singleton(RfExecBlock.class), 
					name, /* isAmbiguousCheck */ false, /*filter*/ null);
	
			if (member == null) {
				member = new RfExecBlock(name);
				enclosing.addMember(fEnclosingPackageName, fIsExtendLayer, member);
			}
			
			RfDefElement layer = new RfDefElement(fCurrentFileDef, 
					fEnclosingPackageName, 
					fEnclosingComponentName, 
					startLine, 
					endLine, 
					/*isIsLayer*/ true, 
					comment);
			member.addLayer(this, layer);
			member.setExecBlockKind(execBlockKind);
			
			layer.setNodeAST(node);
			pushScope(layer, member);
			
			return new ElementContainer(layer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	public void endExecBlock(ElementContainer container) {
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
	 * Line and file of one reparse frame, reported by addSemanticError.
	 */
	static class ReparseInfo {
		private LineInfo lineInfo;
		private ParserPath parserPath;
		
		public ReparseInfo(LineInfo lineInfo, ParserPath parserPath) {
			this.lineInfo = lineInfo;
			this.parserPath = parserPath;
		}
	}
		
	/**
	 * A library on top means file level, where declarations belong to the main package.
	 */
	private RfNamedElement enclosingScope() {
		RfNamedElement enclosing = fScopeStack.peek();
		if (enclosing instanceof RfLibrary) {
			enclosing = fPackageMain;
		}

		return enclosing;
	}
	
	/**
	 * Pairs with popReparse; the frame is recorded after the scope push.
	 */
	protected void pushReparse(RfDefElement layer, RfNamedElement element) {
		pushScope(layer, element);
		
		fReparseStack.add(new ReparseInfo(layer.getStartInfo(), layer.getParserPath()));
	}
	
	/**
	 * Removes the most recent frame, so pushes and pops must nest.
	 */
	protected void popReparse(RfDefElement layer) {
		popScope(layer);

		fReparseStack.remove(fReparseStack.size()-1);
	}
	
	/**
	 * The layer is added as a child of the current file def unless it is already on its stack, and
	 * the def returned by addChildDef is what enters the physical scope.
	 */
	protected void pushScope(RfDefElement layer, RfNamedElement element) {
		RfDefElement addedElem = layer;
		fScopeStack.push(element);
		
		if (!fCurrentFileDef.stackContains(layer)) {
			addedElem = fCurrentFileDef.addChildDef(layer);
		}
		fCurrentFileDef.pushPhysicalScope(addedElem);
	}

	/**
	 * Pops only when the top element belongs to the layer, so an unmatched pop leaves both stacks
	 * unchanged and in step.
	 */
	protected void popScope(RfDefElement defElement) {
		if (defElement == null) {
			return;
		}
		RfNamedElement namedElement = defElement.getLastNamedElement();
		
		if (!fScopeStack.isEmpty() && fScopeStack.peek() == namedElement) {
			fScopeStack.pop();
			fCurrentFileDef.popPhysicalScope();
		}
	}

	public DVTEditor getEditor(ParserPath parserPath) {
		if (fParserPathToEditorMap == null) {
			return null;
		}
		
		return fParserPathToEditorMap.get(parserPath);
	}
	
	/**
	 * For the project the libraries are returned. Otherwise packages, structs, template structs,
	 * aliases, covergroups, enum types and predefined enum types are gathered from the element's
	 * members.
	 */
	public Collection<? extends RfNamedElement> getLocalTypes(RfNamedElement element, boolean includePredefined, 
			boolean hideDuplicates) {
		if (element instanceof RfProject) {
			if (fRfProjectContent.fLibraries == null) {
				return Collections.emptyList();
			}

			return fRfProjectContent.fLibraries.values();
		}

		NullProtectedList<RfNamedElement> elements = new NullProtectedList<RfNamedElement>();

		elements.addAll(element.getLocalMembers(/*determinant*/ null, Collections.singleton(RfPackage.class)));
		elements.addAll(element.getLocalMembers(/*determinant*/ null, Collections.singleton(RfStruct.class)));
		elements.addAll(element.getLocalMembers(/*determinant*/ null, Collections.singleton(RfTemplateStruct.class)));
		elements.addAll(element.getLocalMembers(/*determinant*/ null, Collections.singleton(RfTypeAlias.class)));
		elements.addAll(element.getLocalMembers(/*determinant*/ null, Collections.singleton(RfCovergroup.class)));
		elements.addAll(element.getLocalMembers(/*determinant*/ null, Collections.singleton(RfEnumType.class)));
		elements.addAll(element.getLocalMembers(/*determinant*/ null, Collections.singleton(RfPredefinedEnumType.class)));
		
		
		return elements;
	}
	
	public Collection<RfLibrary> getLibraries() {
		if (fRfProjectContent.fLibraries == null) {
			return null;
		}
		return fRfProjectContent.fLibraries.values();
	}	
	
	/**
	 * A null name set returns all libraries; unknown names are skipped.
	 */
	public Collection<RfLibrary> getLibrariesByNames(Set<String> libraryNames) {
		if (libraryNames == null) {
			return fRfProjectContent.fLibraries.values();			
		}
		
		List<RfLibrary> result = new ArrayList<RfLibrary>();
		
		for (String libraryName: libraryNames) {
			RfLibrary library = getLocalLibrary(libraryName);
			if (library != null) {
				result.add(library);
			}
		}
		
		return result;
	}

	/**
	 * Returns the cached package, or else looks up "main" in "work" with any determinant and
	 * caches it.
	 */
	public RfPackage getMainPackage() {
		if (fPackageMain != null) {
			return fPackageMain;
		} else {
			RfLibrary library = getLocalLibrary("work");
			if (library == null) {
				return null;
			}
			
			fPackageMain = (RfPackage)library.getLocalMember(
					RfPackage.ANY_DETERMINANT, Collections.singleton(RfPackage.class), 
					"main", /*isAmbiguousCheck*/ false, /*filter*/ null);
			
			return fPackageMain;
		}
		
	}

	/**
	 * Searches only the "work" library, with any determinant.
	 */
	@Override
	public RfPackage getPackage(String name) {
		RfLibrary library = getLocalLibrary("work");
		if (library == null) {
			return null;
		}
		
		return (RfPackage)library.getLocalMember(
				RfPackage.ANY_DETERMINANT, Collections.singleton(RfPackage.class), 
				name, /*isAmbiguousCheck*/ false, /*filter*/ null);
	}

	public RfLibrary getLocalLibrary(String name) {
		if (fRfProjectContent.fLibraries == null) {
			return null;
		}

		return fRfProjectContent.fLibraries.get(name);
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
	 * Libraries are the project's only members: the name is looked up among them, a class filter
	 * must be null or include RfLibrary, and the determinant is not used.
	 */
	@Override
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> classes, 
			String name, boolean isAmbiguousCheck, IRfElementFilter filter) {
		if (fRfProjectContent.fLibraries == null) {
			return null;
		}
		
		RfLibrary member = fRfProjectContent.fLibraries.get(name);
		
		if (classes != null && !classes.contains(RfLibrary.class)) {
			return null;
		}
		
		return member;
	}

	/**
	 * Same library-only resolution as getLocalMember; the other parameters do not affect the
	 * result.
	 */
	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classes, 
			IRfNamedElement exclude, Set<IRfNamedElement> visited, List<String> enumParentTypeName, 
			boolean isFirst, boolean isLast, boolean isOnlyType, boolean skipParents) {
		RfNamedElement candidate;
		
		if (fRfProjectContent.fLibraries != null && (classes == null || classes.contains(RfLibrary.class))) {
			candidate = fRfProjectContent.fLibraries.get(name);
			if (candidate != null) {  
				return candidate;
			}
		}

		return null;
	}
	
	@Override
	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.component"; //NOSONAR
	}
	
	public Map<ParserPath, DVTEditor> getFileEditors() {
		return fParserPathToEditorMap;
	}
	
	/**
	 * Appends the project name, the prefix and the extension under the state location: project "p"
	 * and ".x" give "p__extensions__.x".
	 */
	public static IPath getExtensionsPath(IProject project, String ext) {
		IPath stateLocation = Utils.getStateLocation();
		
		return stateLocation.addTrailingSeparator().append(project.getName() + EXTENSIONS_PREFIX + ext);
	}

	
	/**
	 * Records a problem per resource path and returns true in every case. With no project or on
	 * the expression path nothing is stored. Past the cap, only problems of the same severity
	 * count, up to twice the cap; beyond that nothing is added. With cap 100 and 150 stored, 40 of
	 * them warnings, a warning is still accepted, but at 250 stored it is not.
	 */
	public boolean addSemanticError(int messageType, String pattern, LibraryPackageScope libraryPackageScope, 
			int offsetStart, int offsetEnd, Map<String, Object> attributes, int line, ParserPath parserPath, Object ... arguments) {
		if (fProject == null) {
			return true;
		}
		
		String resourcePath = parser2resource(parserPath);
	    if (resourcePath != null && DEBUG_EXPRESSION_PATH.equals(resourcePath)) {
			return true;
		}
	
		synchronized (fSemanticErrorsLock) {
			Collection<RfSemanticError> errors = fSemanticErrors.get(resourcePath);

			if (errors == null) {
				errors = new LinkedHashSet<RfSemanticError>();
				fSemanticErrors.put(resourcePath, errors);
			}

			int maxSemanticIssuesPerFile = getMaxSemanticIssuesPerFile();
			int nofProblems = errors.size();
			boolean maxSizeReached = nofProblems >= maxSemanticIssuesPerFile;
			if (maxSizeReached && nofProblems <= 2 * maxSemanticIssuesPerFile) {
				nofProblems = 0;
				for (RfSemanticError problem: errors) {
					if (messageType == problem.getSeverity()) {
						nofProblems ++;
					}
				}
				maxSizeReached = nofProblems >= maxSemanticIssuesPerFile;
			}
			if (!maxSizeReached) {
				String message = MessageFormat.format(pattern, arguments);
				
				if (!fReparseStack.isEmpty()) {
					message = DVTStringUtil.concat(message,"\n    at line ", line, " in ", parserPath);
					
					ReparseInfo rinf = fReparseStack.get(0);
					line = rinf.lineInfo.line;
					parserPath = rinf.parserPath;
					
					int prevLine = line;
					ParserPath prevParserPath = parserPath;
					for (int i = 1; i < fReparseStack.size(); i++) {
						rinf = fReparseStack.get(i);
						
						if (prevLine != rinf.lineInfo.line || !prevParserPath.equals(rinf.parserPath)) {
							message = DVTStringUtil.concat(message,"\n    at line ", rinf.lineInfo.line, " in ", rinf.parserPath);
							
							prevLine = rinf.lineInfo.line;
							prevParserPath = rinf.parserPath;
						}
					}
	                
	                offsetStart = offsetEnd = -1;
	                resourcePath = parser2resource(parserPath);
				}
				
				// File index comes from the current file def, -1 when the path has none.
				RfSemanticError error = new RfSemanticError(messageType, message, getFileIndex(parserPath), line, resourcePath);
				
				if (offsetStart != -1 && offsetEnd != -1) {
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
	 * -1 means the path has no file def.
	 */
	final public int getFileIndex(ParserPath parserPath) {
		RfFileDef fileDef = this.getFileDefUsingParserPath(parserPath);
		if (fileDef == null) {
			return -1;
		}
		return fileDef.getIndex();
	}

	@Override
	public RfFileDef getFileDefUsingParserPath(ParserPath parserPath) {
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}

		return fRfProjectContent.fParserPath2FileDefMap.get(parserPath);

	}

	public RfMixedLangProject getMixedLangProjectParent() {
		return fMixedLangProjectParent;
	}
	
	public String getNature() {
		return "ro.evvono.pssdt.pssnature";
	}
	
	public String getBuildConfig() {
		return fBuildConfig;
	}
	
	public RfProjectState getProjectState() {
		return fProjectState;
	}
	
	public void setProjectState(RfProjectState state) {
		fProjectState = state;
	}
	
	public String parser2resource(ParserPath parserPath) {
		return DVTFileUtils.getInstance().getPathString(fProject, parserPath);
	}
	
	public ParserPath resource2parser(IResource file) {
		return DVTFileUtils.getInstance().toParserPath(file);
	}

	private Set<ParserPath> resource2parser(Set<FileCompileInfo> changedFiles) {
		return DVTFileUtils.getInstance().toParserPaths(changedFiles);
	}

	/**
	 * The element currently receiving members, or null before init.
	 */
	public RfNamedElement getSemanticScope() {
		return fScopeStack != null ? fScopeStack.peek() : null;
	}
	
	public boolean isUndeclaredIdentifierChecks() {
		return false;
	}

	/**
	 * Visits libraries in order and returns false once one does. An exception is logged and the
	 * method returns true.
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
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}
	
	public static void debugDelay() {
    }

	/**
	 * Every compiled path is added to the set of every pattern that matches it, so one path can
	 * land in several sets.
	 */
	public void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> expanded) {
		for (ParserPath parserPath : getCompiledFilesSet()) {
			for (Map.Entry<StringMatcher, Set<String>> entry : expanded.entrySet()) {
				if (entry.getKey().match(parserPath.path)) {
					entry.getValue().add(parserPath.path);
				}
			}
        }
    }
	
	/**
	 * Collects the named element of each visited def that matches the search code: 0 for structs
	 * and enum types, 1 for fields, 2 for methods, 3 for pool fields, any other code for nothing.
	 * An element with several defs is added once per def.
	 */
	static public class RfElementVisitor extends RfDefElementVisitorAdapter {
		private List<RfNamedElement> result = new ArrayList<RfNamedElement>();
		private int search;
		
		public RfElementVisitor(int search) {
			this.search = search;
		}
		public boolean isSearchedElement(IRfNamedElement element) {
			switch (search) {
			case 0:
				if (element instanceof RfStruct || element instanceof RfEnumType) {
					return true;
				}
				return false;			
			case 1:
				return element instanceof RfField;
			case 2:
				return element instanceof RfMethod;
			case 3:
				if (element instanceof RfField && ((RfField)element).isPool()) {
					return true;
				}
				return false;
			default:
				return false;
			}			
		}

		@Override
		public boolean visit(RfDefElement defElement) {			
			RfNamedElement namedElement = defElement.getNamedElement_2();
			if (namedElement == null) {
				return true;
			}

			if (isSearchedElement(namedElement)) {
				result.add(namedElement);
			}
			
			return true;
		}
		
		public List<RfNamedElement> getResult() {
			return result;
		}
	}

	public Set<String> computeFilesInMacroReparseStack(IRfDefElement declaration) {
		return null;
	}
	
	/**
	 * @return the element type for the [namedElement] found in [instancePath]
	 */
	public ElementType computeElementType(IRfNamedElement namedElement, ElementPath instancePath){
    	if (namedElement instanceof RfPackage) {
    		return new ElementType(ElementType.ElementTypeName.PACKAGE, ElementType.ElementTypeLanguage.PSS);
    	} else if (namedElement instanceof RfStruct && ((RfStruct) namedElement).getStructKind() == StructKind.COMPONENT) {
    		return new ElementType(ElementType.ElementTypeName.COMPONENT, ElementType.ElementTypeLanguage.PSS);
    	} else if (namedElement instanceof RfStruct && ((RfStruct) namedElement).getStructKind() == StructKind.ACTION) {
    		return new ElementType(ElementType.ElementTypeName.ACTION, ElementType.ElementTypeLanguage.PSS);
    	} else if (namedElement instanceof RfStruct) {
    		return new ElementType(ElementType.ElementTypeName.STRUCT, ElementType.ElementTypeLanguage.PSS);
    	} else if (namedElement instanceof RfEnumType || namedElement instanceof RfTypeAlias) {
    		return new ElementType(ElementType.ElementTypeName.TYPE, ElementType.ElementTypeLanguage.PSS);
    	} else if (namedElement instanceof RfCovergroup) {
    		return new ElementType(ElementType.ElementTypeName.COVER_GROUP, ElementType.ElementTypeLanguage.PSS);
    	} else if (namedElement instanceof RfField) {
    		if(((RfField) namedElement).isCovercross()){
    			return new ElementType(ElementType.ElementTypeName.COVER_CROSS, ElementType.ElementTypeLanguage.PSS);
    		}else if(((RfField) namedElement).isCoverpoint()){
    			return new ElementType(ElementType.ElementTypeName.COVER_POINT, ElementType.ElementTypeLanguage.PSS);
    		}
    		return new ElementType(ElementType.ElementTypeName.FIELD, ElementType.ElementTypeLanguage.PSS);
    	} else if (namedElement instanceof RfMethod) {
    		return new ElementType(ElementType.ElementTypeName.FUNCTION, ElementType.ElementTypeLanguage.PSS);
    	} else if (namedElement instanceof RfExecBlock && ((RfExecBlock)namedElement).isActivity()) {
    		return new ElementType(ElementType.ElementTypeName.ACTIVITY, ElementType.ElementTypeLanguage.PSS);
    	} else if (namedElement instanceof RfExecBlock) {
    		return new ElementType(ElementType.ElementTypeName.EXEC_BLOCK, ElementType.ElementTypeLanguage.PSS);
    	} else if (namedElement instanceof RfBlock) {
    		if (((RfBlock) namedElement).isConstraint()) {
    			return new ElementType(ElementType.ElementTypeName.CONSTRAINT, ElementType.ElementTypeLanguage.PSS);
    		}
    		return new ElementType(ElementType.ElementTypeName.BLOCK, ElementType.ElementTypeLanguage.PSS);
    	} else {
    		return null;
    	}
	}
	
	/**
	 * @return the element type for the [namedElement] found in [instancePath]
	 */
	public ElementType computeElementType(IRfDefElement defElement, IRfNamedElement namedElement, ElementPath instancePath) {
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
	 * Drops the ASTs of stored parse infos, deep-cleans the content, recreates the file-instances
	 * map if it was dropped, then cleans inherited state.
	 */
	@Override
	public void deepClean() {
		if (fFileReferenceToPSSFileInfoMap != null && !fFileReferenceToPSSFileInfoMap.isEmpty()) {
			for (PSSFileInfo info: fFileReferenceToPSSFileInfoMap.values()) {
				info.setAST(null);
			}
		}
		
		if (fRfProjectContent != null) {
			fRfProjectContent.deepClean();
		}
		
		getFileInstancesMap();
		
		super.deepClean();
	}

	/**
	 * Empties the model, lets RfManager prepare the restore, then relinks content and makes sure a
	 * compiled set exists.
	 */
	public boolean preRestore() {
		clean();
		
		boolean result = RfManager.getInstance().preRestoreRfProject(this);
		
		if (fRfProjectContent == null) {
			fRfProjectContent = new RfProjectContent();
		}
		
		fRfProjectContent.init(this);

		if(fRfCompiledFiles==null){
			fRfCompiledFiles = new RfCompiledFiles();
		}

		return result;
	}
	
	/**
	 * Copies and empties the full-build list under the lock, because each build call appends its
	 * file back. Each file's parse info is loaded and rebuilt as a full build. A cancel cleans the
	 * model and leaves the loop, after which the post-build steps still run. A missing info ends
	 * the restore, and the finally block always connects the active editor.
	 */
	public void restore(IProgressMonitor monitor) {
		try {
			synchronized (fRestoreModulesLock) {
				if (fFullBuildFileReferences == null) {
					return;
				}
				
				fRestoreFileReferences = new ArrayList<FileReference>(fFullBuildFileReferences);
				fFullBuildFileReferences.clear();
			}
			
			monitor.beginTask("", fRestoreFileReferences.size());
			int index = 0;
			for (FileReference fileReference : fRestoreFileReferences) {
				index ++;
				
				if (monitor.isCanceled()) {
					clean();
					break;
				}
				
				monitor.subTask("Load from dictionary (" + index + "/" + fRestoreFileReferences.size() + ") module: " + fileReference);
				
				PSSFileInfo info = loadFileInfo(fProject, fileReference.parserPath, fileReference.fileIndex);

				if (info == null) {
						return;
				}
					
				info.setProject(fProject);
					
				build(info, /*incrementalBuild*/ false);
				monitor.worked(1);
			}

			monitor.beginTask("", 1);
			monitor.subTask("Resolve types");
			postFullBuild(false, false);
			postMixedLangFullBuild(null, false);
			monitor.worked(1);

			BuildEventManager.getInstance().fireFullBuild(getProject());
			
			synchronized (fRestoreModulesLock) {
				fRestoreFileReferences = null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			Utils.connectActiveOpenEditor(this);
			monitor.done();
		}
	}

    /**
     * The persistence name is the hex hash of the path, an underscore and the file index, so hash
     * 255 with index 2 gives "ff_2". Returns null when the path cannot be resolved, the file is
     * missing, or reading fails; failures are only logged at debug level.
     */
    private final PSSFileInfo loadFileInfo(final IProject project, final ParserPath parserPath, final int fileIndex) {
        PSSFileInfo result = null;
        
        try {
            String fileName = BuildConfigManager.resolvePersistencePath(project, Integer.toHexString(parserPath.hashCode()) + "_" + fileIndex, true,
                    BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());

            if (fileName == null) {
                return null;
            }

            File file = new File(fileName);
            if (file.exists() == false) {
                return null; // NOSONAR
            }

            try (FileInputStream fis = new FileInputStream(fileName);
                    BufferedInputStream bif = new BufferedInputStream(fis, 32 * 1024);) {

                try (ObjectInputStream ois = new ObjectInputStream(bif)) {
                    result = (PSSFileInfo) ois.readObject();
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logDebug("Error loading module '" + parserPath + "' info (" + e.getMessage() + ").");
        }

        return result; // NOSONAR
    }
	
    /**
     * Changes the shared static counter only in debug mode.
     */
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
    
    public static void incrementTime1(int time) {
    	if (DVTLogger.INSTANCE.isDebugMode()) {
            fCount4.addAndGet(time);
        }
    }

    public void accept(IRfNamedElementVisitor visitor) {}
    
    /**
     * Visits each file def and stops at the first that returns false.
     */
    public boolean accept(RfDefElementVisitorAdapter visitor) throws Exception {
        if(fRfCompiledFiles == null){
            return false;
        }
        for (RfFileDef fileDef : fRfProjectContent.fParserPath2FileDefMap.values()) {
            if (!fileDef.visit(visitor)) {
                return false;
            }
        }
        return true;
    }

    public void syncCancelSave() { }

	public void getSortCandidatesForContentAssist(IRfNamedElement[] sortedCandidates, String prefix) {
		// Sorts the array in place with the prefix-aware sorter.
		Arrays.sort(sortedCandidates, R2LUtils.getContextSorter(prefix));
	}

	public boolean isLintingEnabled() {
		return false;
	}

	public void stopLintTracking() { }

	public DVTPFModel getPFModel() {
		return null;
	}

	/**
     * Variables referenced in files where they are not declared. 
     * Map of variable name to set of FileReference(s) of the [ParserPath, FileIndex] of module name in which the
     * variable is referenced. 
     */
	private Map<String, Set<FileReference>> fUndeclaredVarNameReferences;
    
	/**
     * Types referenced in files where they are not declared. 
     * Map of type name to set of FileReference(s) of the [ParserPath, FileIndex] of module name in which the
     * type is referenced. 
     */
	private Map<String, Set<FileReference>> fUndeclaredTypeNameReferences;

    /**
     * List of new variables defined in the current incrementally parsed file.
     */
	private List<RfNamedElement> fAddedVarsInCurrentFile;

    /**
     * List of new types defined in the current incrementally parsed file.
     */
	private List<RfNamedElement> fAddedTypesInCurrentFile;

	/**
	 * Records that this file referenced a variable name it does not declare; the map is created on
	 * first use.
	 */
	public void addUndeclaredVarNameReference(FileReference reference, String name) {
		if (fUndeclaredVarNameReferences == null) {
			fUndeclaredVarNameReferences = new HashMap<String, Set<FileReference>>();
		}
		
		addUndeclaredNameReference(fUndeclaredVarNameReferences, reference, name);
	}

	/**
	 * Same as addUndeclaredVarNameReference but for type names.
	 */
	public void addUndeclaredTypeNameReference(FileReference reference, String name) {
		if (fUndeclaredTypeNameReferences == null) {
			fUndeclaredTypeNameReferences = new HashMap<String, Set<FileReference>>();
		}
		
		addUndeclaredNameReference(fUndeclaredTypeNameReferences, reference, name);
	}
	
	/**
	 * Each name keeps a set of referencing files; since FileReference equality uses the path only,
	 * one file appears once per name.
	 */
	private final void addUndeclaredNameReference(Map<String, Set<FileReference>> undeclaredNameReferences, 
			FileReference reference, String name) {
		Set<FileReference> references = undeclaredNameReferences.get(name);
		
		if (references == null) {
			references = new HashSet<FileReference>();
			
			undeclaredNameReferences.put(name, references);
		}
		
		references.add(reference);
	}
	
	/**
	 * Removes the file from both undeclared-name maps.
	 */
	private void cleanUndeclaredReferences(FileReference reference) {
		cleanUndeclaredNameReference(fUndeclaredVarNameReferences, reference);
		cleanUndeclaredNameReference(fUndeclaredTypeNameReferences, reference);
	}

	/**
	 * Iterates over a copy of the keys so names whose sets become empty can be removed during the
	 * loop.
	 */
	private final void cleanUndeclaredNameReference(Map<String, Set<FileReference>> undeclaredNameReferences, FileReference reference) {
		if (undeclaredNameReferences == null) {
			return;
		}
		
		List<String> names = new ArrayList<String>(undeclaredNameReferences.keySet());
		
		for (String name: names) {
			Set<FileReference> references = undeclaredNameReferences.get(name);
			
			if (references == null) {
				continue;
			}
			
			references.remove(reference);
			
			if (references.isEmpty()) {
				undeclaredNameReferences.remove(name);
			}
		}
	}
	
	/**
	 * Records only while collection is active, which build turns on at the start of incremental
	 * builds.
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
	 * true starts fresh collection lists, false turns collection off.
	 */
	private void initNewDefinedElementsInCurrentFile(boolean incremental) {
		if (incremental) {
			fAddedVarsInCurrentFile = new ArrayList<RfNamedElement>();
			fAddedTypesInCurrentFile = new ArrayList<RfNamedElement>();
		} else {
			fAddedVarsInCurrentFile = null;
			fAddedTypesInCurrentFile = null;
		}
	}

	/**
	 * Files that referenced names now defined in the current file, limited to files at or after
	 * the given index.
	 */
	public Set<FileReference> getPotentialyDependentModuleReferences(int fileIndex) {
		Set<FileReference> result = new HashSet<FileReference>();

		getNewDefinedNamesReferences(result, fAddedVarsInCurrentFile, fUndeclaredVarNameReferences, fileIndex);
		getNewDefinedNamesReferences(result, fAddedTypesInCurrentFile, fUndeclaredTypeNameReferences, fileIndex);
		
		return result;
	}
	
	/**
	 * Enum types and fields of an enum type also contribute their items' names, matched against
	 * the variable map. Only references whose file index is at least the current one are kept: if
	 * file 3 defines X and files 2 and 5 reference it, only file 5 is added.
	 */
	private final void getNewDefinedNamesReferences(Set<FileReference> result, 
			Collection<? extends RfNamedElement> addedElementsInCurrentFile, 
			Map<String, Set<FileReference>> undeclaredNameReferences, int fileIndex) {
		if (addedElementsInCurrentFile == null || undeclaredNameReferences == null) {
			return;
		}
		
		for (RfNamedElement namedElement: addedElementsInCurrentFile) {
			if (namedElement instanceof RfEnumType) {
				// includes the enum items!
				getNewDefinedNamesReferences(result, ((RfEnumType)namedElement).getLocalMembers(), fUndeclaredVarNameReferences, fileIndex);
			}
			
			if (namedElement instanceof RfField && ! (namedElement instanceof RfEnumItem)) {
				// fields of enum types also bring in the items of their enum type
				if (((RfField)namedElement).getAssociatedType() instanceof RfEnumType) {
					getNewDefinedNamesReferences(result, ((RfEnumType)((RfField)namedElement).getAssociatedType()).getLocalMembers(), fUndeclaredVarNameReferences, fileIndex);
				}
			}
			
			Set<FileReference> references = undeclaredNameReferences.get(namedElement.getName());
			
			if (references == null) {
				continue;
			}
			
			for (FileReference reference: references) {
				if (reference.fileIndex >= fileIndex) {
					result.add(reference);
				}
			}
		}
	}

	/**
     * Set of dependent file references. Map of FileReference of the [ParserPath, FileIndex] to the set of FileReference(s) needed to be re-parsed when
     * the file is changed incrementatally.
     */
	private Map<FileReference, Set<FileReference>> fDependentFileReferences;
	
	/**
	 * Records that reference must be reanalysed when current changes.
	 */
	public void addDependentFileReference(FileReference current, FileReference reference) {
		if (fDependentFileReferences == null) {
			fDependentFileReferences = new HashMap<FileReference, Set<FileReference>>();
		}
		
		Set<FileReference> references = fDependentFileReferences.get(current);
		
		if (references == null) {
			references = new HashSet<FileReference>();
			fDependentFileReferences.put(current, references);
		}
		
		references.add(reference);
	}
	
	/**
	 * Merges the potential dependents with recorded dependencies that are still compiled, then
	 * sorts by file index; a path appears at most once.
	 */
	public List<FileReference> getSemanticDependentFileReferences(FileReference current) {
		Set<FileReference> result = getPotentialyDependentModuleReferences(current.fileIndex);
		
		if (fDependentFileReferences != null) {
			Set<FileReference> dependencies = fDependentFileReferences.get(current);
			Set<ParserPath> compiledFilesSet = getCompiledFilesSet();
			
			if (dependencies != null && !dependencies.isEmpty() && compiledFilesSet != null) {
				for (FileReference dependency: dependencies) {
					if (compiledFilesSet.contains(dependency.parserPath)) {
						result.add(dependency);
					}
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

	public void setPFModel(DVTPFModel powerFormatModel) { }

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return null;
	}

	/**
	 * Uses the file being walked; with none, the info is dropped.
	 */
	public void addInactiveCode(boolean isCStyle, boolean ifBranch, 
			LineInfo ifLine, LineInfo elseLine, LineInfo endLine) {
		if (fCurrentFileDef == null) {
			return;
		}
		ParserPath parserPath = fCurrentFileDef.getParserPath();
		addInactiveCode(isCStyle, ifBranch, ifLine, elseLine, endLine, parserPath);
	}

	/**
	 * Line -1 marks an absent else. With ifBranch set, the inactive range runs from else to end
	 * and requires an else. Otherwise it runs from if to else, or to end without an else. With if
	 * 10, else 14 and end 18, ifBranch gives 14 to 18 and the other case 10 to 14.
	 */
	public void addInactiveCode(boolean isCStyle, boolean ifBranch, 
			LineInfo ifLine, LineInfo elseLine, LineInfo endLine, ParserPath parserPath) {
		if ((endLine == null) || (ifLine == null)) {
			return;
		}
			
		if (ifBranch) {
			if ((elseLine == null) || elseLine.line == -1) {
				return;
			}
		}

		if (fInactiveCodeInfos == null) {
			fInactiveCodeInfos = new HashMap<ParserPath, RfInactiveCodeFileInfo>();
		}
		

		RfInactiveCodeFileInfo infosForFile = fInactiveCodeInfos.get(parserPath);
		if (infosForFile == null) {
			infosForFile = new RfInactiveCodeFileInfo();
			fInactiveCodeInfos.put(parserPath, infosForFile);
		}
		
		if (ifBranch) {
			/*
			   `ifdef M_TLM
				M_TLM
			   `else
				A
			   `endif
			 */
			infosForFile.addLineInfo(new RfInactiveCodeFileInfo.RfInactiveCodeLineInfo(elseLine.line, endLine.line, isCStyle));
		} else {
			if (elseLine != null && (elseLine.line != -1)) {
				/*
				   `ifdef M_TLM
				   A
				   `else
				   M_TLM
				   `endif
				 */
				infosForFile.addLineInfo(new RfInactiveCodeFileInfo.RfInactiveCodeLineInfo(ifLine.line, elseLine.line, isCStyle));
			} else {
				/*
				   `ifdef M_TLM
				   A
				   `endif
				 */
				infosForFile.addLineInfo(new RfInactiveCodeFileInfo.RfInactiveCodeLineInfo(ifLine.line, endLine.line, isCStyle));
			}
		}
	}
	
	
	/**
	 * Main method that checks custom pragmas and detects errors.
	 *
	 * @param parserPath the parser path of the file
	 * @return true if there are any custom pragmas in the file.
	 */
	private boolean checkCustomPragmas(ParserPath parserPath) {
		if (parserPath == null) {
			return false;
		}

		// Placeholder scope passed to every problem reported here.
		LibraryPackageScope libPkgScope = new LibraryPackageScope("[dummy]", null, RfElementPath.UNKNOWN_ELEMENT_PATH);
		List<CustomPragmaUsage> customPragmas = Utils.getCustomPragmas(this, parserPath);
		
		if (customPragmas == null || customPragmas.isEmpty()) {
			return false;
		}

		Deque<CustomPragmaUsage> workingPragmas = new ArrayDeque<CustomPragmaUsage>();
		List<CustomPragmaUsage> sortedPragmas = new ArrayList<CustomPragmaUsage>();
		
		for (CustomPragmaUsage pragma: customPragmas) {
			int errorType = pragma.getPragma() instanceof TranslatePragma ? 1 : 2;
			
			if (pragma.getKind() == CustomPragmaUsage.Kind.START) {
				// A fourth nested start is reported and never pushed, so its end later counts as
				// unexpected or mismatched.
				if (workingPragmas.size() >= 3) {
					addSemanticError(errorType, 
							"CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found", libPkgScope, 
							-1, -1, /*attributes*/ null, pragma.getLine(), parserPath);
				} else {
					workingPragmas.push(pragma);
				}
			} else {
				if (workingPragmas.isEmpty()) {
					addSemanticError(errorType, "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found", libPkgScope, 
							-1, -1, /*attributes*/ null, pragma.getLine(), parserPath, pragma.getPragma().getStartPragma());
					sortedPragmas.add(pragma);
					continue;
				}
				
				CustomPragmaUsage stackPragma = workingPragmas.pop();
				
				if (!stackPragma.getPragmaName().equals(pragma.getPragmaName())) {
					addSemanticError(errorType, "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''", libPkgScope, 
							-1, -1, /*attributes*/ null, pragma.getLine(), parserPath, 
							stackPragma.getPragma().getEndPragma(), 
							pragma.getPragma().getEndPragma());
					workingPragmas.push(stackPragma);
					sortedPragmas.add(pragma);
				} else {
					stackPragma.setValid();
					pragma.setValid();
					sortedPragmas.add(stackPragma);
					sortedPragmas.add(pragma);
				}
			}
		}
		
		while (!workingPragmas.isEmpty()) {
			CustomPragmaUsage pragma = workingPragmas.pop();
			
			sortedPragmas.add(pragma);
			
			int errorType = pragma.getPragma() instanceof TranslatePragma ? 1 : 2;
			addSemanticError(errorType, "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found", libPkgScope, 
					-1, -1, /*attributes*/ null, pragma.getLine(), parserPath, pragma.getPragma().getEndPragma());
		}
		
		Utils.setCustomPragmas(this, parserPath, sortedPragmas);

		return true;
	}
		
	/**
	 * Visits every file def; errors are logged and the partial result is returned.
	 */
	public List<RfNamedElement> getAllElements(int searchFor) {
		RfElementVisitor visitor = new RfElementVisitor(searchFor);
		try {
            accept(visitor);
        } catch (Exception e1) {
            DVTLogger.INSTANCE.logError(e1);
        }
		return visitor.getResult(); 
	}
	
	/**
	 * Clears all name-check warnings first, even when there are no paths; build kind is 1 after
	 * full builds and restore, 0 after incremental ones.
	 */
	private void startNameChecking(Set<ParserPath> parserPaths, int buildKind) {
		NameCheckerWarningsManager.getInstance().clean();
		
		if (parserPaths == null || parserPaths.isEmpty()) {
			return;
		}
		
		for (ParserPath parserPath : parserPaths) {
			RfFileDef fileDef = this.getFileDefUsingParserPath(parserPath);
			
			if (fileDef == null) {
				continue;
			}

			NameCheckerWarningsManager.getInstance().build(buildKind, fileDef, fProject);
		}
	}
	
	/**
	 * The stored set without refreshing, null when the compiled record is missing.
	 */
	public Set<ParserPath> getRawCompiledFilesSet() {
		if (fRfCompiledFiles == null) {
			return null;
		}
		return fRfCompiledFiles.fCompiledFiles;
	}
	
	/**
	 * Returns all packages in the project.
	 * @return all packages
	 */
	public List<RfNamedElement> getAllPackages() {
		NullProtectedList<RfNamedElement> result = new NullProtectedList<RfNamedElement>();
		
		if (fRfProjectContent.fLibraries != null) {
			for (RfLibrary library : fRfProjectContent.fLibraries.values()) {
				result.addAll(library.getLocalMembers());
			}
			return result;
		} else {
			return result;
		}
	}

	@Override
	public void getQualifiedName(StringBuilder result) {
	}
	
	public IProgressMonitor getBuildProgressMonitor() {
		return fBuildProgressMonitor;
	}
	
	/**
	 * Created on first use and dropped again by clean.
	 */
	public ChangedFilesManager getChangedFilesManager() {
		if (fChangedFilesManager == null) {
			fChangedFilesManager = new ChangedFilesManager();
		}
		
		return fChangedFilesManager;
	}

	/**
	 * A compiled file and its index. Equality and hash code use only the parser path, ordering uses only the index.
	 */
	public static class FileReference implements Comparable<FileReference>, Serializable {
		private static final long serialVersionUID = 21101L;
		public ParserPath parserPath;
		public int fileIndex;

		public FileReference(ParserPath parserPath, int fileIndex) {
			this.parserPath = parserPath;
			this.fileIndex = fileIndex;
		}

		@Override
		public int hashCode() {
			// Uses the path only, matching equals, so references to the same file with different
			// indexes share a hash bucket.
			int result = 1;
			result = 31 * result + ((parserPath == null) ? 0 : parserPath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			FileReference other = (FileReference) obj;
			if (parserPath == null) {
				if (other.parserPath != null) {
					return false;
				}
			} else if (!parserPath.equals(other.parserPath)) {
				return false;
			}
			return true;
		}

		@Override
		public int compareTo(FileReference o) {
			// Ascending by index: 2 compared with 5 gives -3.
			return fileIndex - o.fileIndex;
		}

		@Override
		public String toString() {
			return parserPath.toString();
		}
	}

	/**
	 * Returned by the start methods. The matching end method pops the scope through def, and
	 * element is taken from def whenever def is not null.
	 */
	public static class ElementContainer {
		public RfNamedElement element;
		public RfDefElement def;

		public ElementContainer(RfNamedElement element) {
			this.element = element;
		}

		public ElementContainer(RfDefElement def) {
			this.element = (def == null) ? null : def.getNamedElement_2();
			this.def = def;
		}

		public ElementContainer(RfDefElement def, RfNamedElement element) {
			this.element = (def == null) ? element : def.getNamedElement_2();
			this.def = def;
		}
	}
}
