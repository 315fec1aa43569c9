package ro.evvono.vlogdt.model.reflection;
import it.unimi.dsi.fastutil.ints.IntSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigUtils;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.UnelaboratedChecksKind;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IXvmFactoryInitListener;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationFixer;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfGUIUtils;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.builders.VlogBuildContributor;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintExprFactory;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.parser.VlogProblem;
import ro.evvono.vlogdt.test.TestHelper;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private static final long serialVersionUID = 21135L;

	private static final String NON_TOP_FILES =  "non-top-files"; 

	private static final Map<String, DataType> dataTypeCache = new HashMap<String, DataType>();

	/**
	 * Parameters pass only when the element has the requested property; access scope is not
	 * checked.
	 */
	protected static IElementValidator fParameterValidator = new IElementValidator() {

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return element.hasProperty(property);
		}

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			return true;
		}
	};

	protected static IElementValidator fClassValidator = new IElementValidator() {

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return true;
		}

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			return true;
		}
	};

	protected static IElementValidator fTypeAliasValidator = new IElementValidator() {

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			// SHOW_PRIVATE shows everything, SHOW_PUBLIC hides private and protected members, and
			// any other scope hides only private ones.
			if (scope != IRfNamedElement.AccessModifier.SHOW_PRIVATE && element.isPrivate())
				return false;
			if (scope == IRfNamedElement.AccessModifier.SHOW_PUBLIC && element.isProtected())
				return false;
			return true;
		}

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return true;
		}
	};

	protected static IElementValidator fFunctionValidator = new IElementValidator() {

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			// Constructors and tasks never pass this filter, whatever the scope.
			if (((RfFunction) element).isConstructor() || ((RfFunction) element).isTask())
				return false;
			if (scope != IRfNamedElement.AccessModifier.SHOW_PRIVATE && element.isPrivate())
				return false;
			if (scope == IRfNamedElement.AccessModifier.SHOW_PUBLIC && element.isProtected())
				return false;
			return true;
		}

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return true;
		}
	};

	protected static IElementValidator fTaskValidator = new IElementValidator() {

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			if (!((RfFunction) element).isTask())
				return false;
			if (scope != IRfNamedElement.AccessModifier.SHOW_PRIVATE && element.isPrivate())
				return false;
			if (scope == IRfNamedElement.AccessModifier.SHOW_PUBLIC && element.isProtected())
				return false;
			return true;
		}

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return true;
		}
	};
	protected static IElementValidator fFieldValidator = new IElementValidator() {

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			if (scope != IRfNamedElement.AccessModifier.SHOW_PRIVATE && element.isPrivate())
				return false;
			if (scope == IRfNamedElement.AccessModifier.SHOW_PUBLIC && element.isProtected())
				return false;
			// Only fields pass, and events are excluded; the event validator below applies the
			// reverse event test.
			if (!((RfField) element).isField())
				return false;
			if (((RfField) element).isEvent())
				return false;
			return true;
		}

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return true;
		}
	};
	protected static IElementValidator fEventValidator = new IElementValidator() {

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			if (scope != IRfNamedElement.AccessModifier.SHOW_PRIVATE && element.isPrivate())
				return false;
			if (scope == IRfNamedElement.AccessModifier.SHOW_PUBLIC && element.isProtected())
				return false;
			if (!((RfField) element).isField())
				return false;
			if (!((RfField) element).isEvent())
				return false;
			return true;
		}

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return true;
		}
	};
	protected static IElementValidator fConstructorValidator = new IElementValidator() {

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			if (scope != IRfNamedElement.AccessModifier.SHOW_PRIVATE && element.isPrivate())
				return false;
			if (scope == IRfNamedElement.AccessModifier.SHOW_PUBLIC && element.isProtected())
				return false;
			if (!((RfFunction) element).isConstructor())
				return false;
			return true;
		}

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return true;
		}
	};
	protected static IElementValidator fEnumElementValidator = new IElementValidator() {

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			// Enum elements pass regardless of access scope, but anything that is also an event,
			// parameter, type parameter or argument is rejected.
			if (((RfField) element).isEvent() || ((RfField) element).isParameter()
					|| ((RfField) element).isTypeParameter() || ((RfField) element).isArgument())
				return false;
			if (!((RfField) element).isEnumElement())
				return false;
			return true;
		}

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return true;
		}
	};
	protected static IElementValidator fVariableValidator = new IElementValidator() {

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			// Variables and genvars pass with no access check.
			if (!(((RfField) element).isVariable() || ((RfField) element).isGenvar()))
				return false;
			return true;
		}

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return true;
		}
	};

	protected static IElementValidator fArgumentValidator = new IElementValidator() {

		@Override
		public boolean validateAccess(RfNamedElement element, IRfNamedElement.AccessModifier scope) {
			if (!((RfField) element).isArgument())
				return false;
			return true;
		}

		@Override
		public boolean validateProperty(RfNamedElement element, int property) {
			return true;
		}
	};

	private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;

	/**
	 * The counters are static, so their values are shared by every project in the process.
	 */
	private transient static AtomicInteger sequenceCounter = new AtomicInteger(0);

	private transient static AtomicInteger fileCounter = new AtomicInteger(0);

	private transient static AtomicInteger scopeCounter = new AtomicInteger(0);

	private transient static AtomicInteger elementCounter = new AtomicInteger(0);

	private transient Set<RfNamedElement> trackedElements;

	private transient EncryptedCodeAutoFilter encryptedCodeAutoFilter;

	private transient ChangedFilesManager changedFilesManager;

	public static final String PREDEFINED_STD_PACKAGE_NAME = "std";

	public static final String PREDEFINED_STD_LIBRARY_NAME = "<std>";

	public static final String PREDEFINED_NATIVE_LIBRARY_NAME = "<native>";

	private RfProjectContent fRfProjectContent = new RfProjectContent();

	public static transient RfVerilog PREDEFINED_GLOBAL;

	private transient IProject project;

	private transient boolean active;

	private transient String currentName;

	private transient RfFileDef currentFileDef;

	private transient VlogMacroZone currentMacroZone;

	private transient String currentScopeName;

	private transient String currentFileName;

	private transient String currentLibraryName;

	private transient RfMixedLangProject mixedLangProject;

	private transient BuildScope buildScope;

	private transient IncrementalDeltaContainer incrementalDeltaContainer;

	private transient Map<ParserPath, DVTEditor> openEditors;

	private transient long lastFullBuildStart;

	private transient long lastFullBuildEnd;

	private transient long lastIncrementalBuildStart;

	private transient long lastIncrementalBuildEnd;

	private transient Map<ParserPath, Set<VlogProblem>> problemsByPath;

	private transient Map<ParserPath, Set<VlogProblem>> previousProblemsByPath;

	private transient long problemsTimestamp;

	private transient boolean problemsDirty;

	private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();

	private transient Deque<RfNamedElement> scopeStack;

	private transient Deque<IHidHolder> hidHolderStack = new ArrayDeque<IHidHolder>();

	private transient List<RfPort> pendingPorts = new ArrayList<RfPort>();

	private transient List<RfImplicitSignalRequest> implicitSignalRequests = new ArrayList<RfImplicitSignalRequest>();

	private transient FullChecksAndLibs fullChecksAndLibs;

	private transient boolean fullChecksEnabled;

	private transient boolean semanticChecksEnabled;

	private transient boolean lintingEnabled;

	private transient UnelaboratedChecksKind unelaboratedChecksKind;

	private transient boolean elaborationEnabled;

	private transient Set<ElaborationExpressionControl> elaborationExpressionControls;

	private transient Set<String> excludedNames;

	private transient boolean filterEnabled;

	private transient RfGUIUtils guiUtils;

	private transient IProgressMonitor progressMonitor;

	private transient int checkCounter;

	private transient boolean cancelRequested;

	private transient RfXvmFactory xvmFactory;

	private transient RfProjectState state = RfProjectState.NEW;

	private transient IRfSwitchLibraryListener switchLibraryListener;

	private transient Object stateLock = new Object();

	private transient IRfSingleLangProject.SemanticErrorsCategory semanticErrorsCategory;

	private transient SemanticErrorsTable semanticErrorsTable;

	private transient Object semanticErrorsLock = new Object();

	private transient Job xvmFactoryJob;

	private transient boolean semanticErrorsDirty;

	private transient int reportLimit;

	private transient Map<ParserPath, List<IRfFileListener>> fileListeners;

	public static final Set<Class<? extends IRfNamedElement>> CLASS_CONTAINERS;

	private transient LintExprFactory lintExprFactory;

	private transient boolean lintEnabled;

	private transient IntSet changedFileIndices;

	private transient IIdleListener idleListener;

	private transient DVTPFModel powerFormatModel;

	protected transient OVMProject ovmProject;

	static {
		PREDEFINED_GLOBAL = new RfVerilog();
		PREDEFINED_GLOBAL.init();
		// Element kinds listed here are treated as class containers.
		CLASS_CONTAINERS = new HashSet<Class<? extends IRfNamedElement>>();
		CLASS_CONTAINERS.add(RfLibrary.class);
		CLASS_CONTAINERS.add(RfPackage.class);
		CLASS_CONTAINERS.add(RfCuname.class);
		CLASS_CONTAINERS.add(RfClass.class);
		CLASS_CONTAINERS.add(RfModule.class);
		CLASS_CONTAINERS.add(RfInterface.class);
		CLASS_CONTAINERS.add(RfProgram.class);
		CLASS_CONTAINERS.add(RfGenerateBlock.class);
	}

	// No limit while running tests in that mode
	private int getReportLimit() {
		return TestHelper.isRunningTests() && TestHelper.isLimitDisabled() ? Integer.MAX_VALUE : reportLimit;
	}

	/**
	 * Interns DataType objects by type string so equal strings share one instance; the cache is a
	 * static plain HashMap shared by all projects.
	 */
	public static DataType getSimpleDataType(String type) {
		DataType dataType = dataTypeCache.get(type);
		if (dataType != null)
			return dataType;

		dataType = new DataType(type);
		dataTypeCache.put(type, dataType);
		return dataType;
	}

	/**
	 * Maps a declared type onto a predefined scalar or bit-vector type; selects, expressions,
	 * references and unpacked arrays never map and give null.
	 */
	public static RfNamedElement getSimpleType(DataType simpleType) {
		if (simpleType == null)
			return null;
		if (simpleType instanceof DataSelectType || simpleType instanceof DataExpressionType
				|| simpleType instanceof DataReferenceType)
			return null;
		if (simpleType.hasUnpackedDimension())
			return null;
		String type = simpleType.getType();
		// An implicit type with a net type or a packed range defaults to "logic", e.g. "wire
		// [7:0]" is looked up as logic.
		if (type == null && (simpleType.getNetType() != null || simpleType.hasPackedDimension()))
			type = "logic";
		if (type == null)
			return null;

		List<IndexType> packedDim = simpleType.getPackedDimension();
		// Without packed dimensions the name is resolved as a width-1 scalar, and bit-vector
		// scalars take the declared sign; "bitvector" maps to the any-bit-vector type.
		if (packedDim == null || packedDim.isEmpty()) {
			RfScalarType scalarType = PREDEFINED_GLOBAL.getScalarTypeWithPrefix(type, 1);
			if (scalarType != null) {
				return (scalarType instanceof RfBitVectorScalarType)
						? ((RfBitVectorScalarType) scalarType).getScalarWithSign(simpleType.getSign()) : scalarType;
			}
			return "bitvector".equals(type) ? RfAnyBitVectorType.INSTANCE : null;
		}

		// Only a single packed dimension written exactly "31:0" or "63:0" maps; "[0:31]",
		// "[32-1:0]" or any other width returns null.
		if (packedDim.size() != 1)
			return null;

		String range = packedDim.get(0).fType;
		// bit [31:0] and bit [63:0] map to the int and longint vector types; logic [31:0] and
		// logic [63:0] map to the integer and time vector types, each with the declared sign.
		if ("bit".equals(type)) {
			switch (range) {
			case "31:0":
				return RfBitVectorScalarType.INT_UNSIGNED.getScalarWithSign(simpleType.getSign()).getSimpleBitVectorType();
			case "63:0":
				return RfBitVectorScalarType.LONGINT_UNSIGNED.getScalarWithSign(simpleType.getSign())
						.getSimpleBitVectorType();
			}
		} else if ("logic".equals(type)) {
			switch (range) {
			case "31:0":
				return RfBitVectorScalarType.INTEGER_UNSIGNED.getScalarWithSign(simpleType.getSign())
						.getSimpleBitVectorType();
			case "63:0":
				return RfBitVectorScalarType.TIME.getScalarWithSign(simpleType.getSign()).getSimpleBitVectorType();
			}
		}
		return null;
	}


	@Override
	public IRfProjectContent getRfProjectContent() {
		return fRfProjectContent;
	}

	@Override
	public void setRfProjectContent(IRfProjectContent rfProjectContent) {
		// Content set from outside does not point back to this project, so every file def and
		// every define reachable from the top file instance is re-attached to this instance.
		fRfProjectContent = (RfProjectContent) rfProjectContent;

		if (fRfProjectContent.fParserPath2FileDefMap != null)
			for (RfFileDef fileDef : fRfProjectContent.fParserPath2FileDefMap.values())
				fileDef.setRfProject(this);

		if (fRfProjectContent.fPreprocessingTable != null) {
			VlogFileInstance topFileInstance = fRfProjectContent.fPreprocessingTable.getTopFileInstance();
			if (topFileInstance != null) {
				topFileInstance.setRfProject(this);
				NullProtectedList<VlogMacroInfo> allDefines = new NullProtectedList<VlogMacroInfo>();
				topFileInstance.getAllDefines(allDefines);
				for (VlogMacroInfo mi : allDefines)
					mi.setEnclosingScope(this);
			}
		}
	}
	
	@Override
	public void restoreInvocationsInfo(IRfProjectContent oldContent, RfCompiledFiles compiledFiles, Map<String, BCFileInstance> bc) {
		// A missing preprocessing table or top file instance leaves the invocation info untouched.
		VlogPreprocessingInfo preprocInfo = getPreprocessingTable();
		if (preprocInfo == null)
			return;
		VlogFileInstance topFile = preprocInfo.getTopFileInstance();
		if (topFile == null)
			return;

		// Only included instances flagged by containsChangedImport get their VLOG kind range
		// updated; a null result means nothing to update.
		List<VlogFileInstance> updateIndices = containsChangedImport(topFile.getIncludedInstances());
		if (updateIndices == null)
			return;

		for (VlogFileInstance vfi : updateIndices)
			BuildConfigUtils.updateKindRange(vfi.getIndex(), LanguageKind.VLOG, vfi.getInvocNumber(), bc);
	}

	@Override
	public RfCompiledFiles getRfCompiledFiles() {
		// The snapshot is refreshed from the current file-def map on every call, so the returned
		// object reflects the latest parsed files.
		compiledFiles.fCompiledFiles = new HashSet<String>(fRfProjectContent.fParserPath2FileDefMap.keySet());
		return compiledFiles;
	}

	@Override
	public void setRfCompiledFiles(RfCompiledFiles compiledFiles) {
		this.compiledFiles = compiledFiles;
	}

	@Override
	public void setLastFullBuildStartTime() {
		lastFullBuildStart = System.currentTimeMillis();
	}

	/**
	 * Setting a monitor starts a new build's cancel bookkeeping: the counter restarts at 0 so the
	 * very next check polls, and a stale cancel flag is cleared.
	 */
	@Override
	public void setBuildProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
		this.checkCounter = 0;
		this.cancelRequested = false;
	}

	/**
	 * The file def lookup runs first in all cases; the included file is registered with the build
	 * contributor only when force is true, and a failure there is logged, not rethrown.
	 */
	public void setScopeForNewIncludedFile(VlogFileInstance vlf, boolean force){
		getFileDefForInstance((IDVTFileInstance) vlf);
		if (!force)
			return;
		try {
			VlogBuildContributor.registerIncludedFile(project, vlf.getParserPath(), vlf.getLanguageSyntax(), vlf.getIndex());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e); 
		}
	}

	@Override
	public boolean isCompiled(ParserPath path) {
		// Before file defs exist, or once the map is empty, the compiled-files snapshot answers;
		// when the map has entries it is the only source. Both lookups use the canonical path.
		if (fRfProjectContent.fParserPath2FileDefMap == null || fRfProjectContent.fParserPath2FileDefMap.isEmpty()) {
			if (compiledFiles.fCompiledFiles != null)
				return compiledFiles.fCompiledFiles.contains(path.toCanonical());
		} else
			return fRfProjectContent.fParserPath2FileDefMap.containsKey(path.toCanonical());
		return false;
	}

	public boolean updateParserPath(ParserPath oldParserPath, ParserPath newParserPath) {
		if (fRfProjectContent.fParserPath2FileDefMap == null)
			return false;

		RfFileDef fileDef = fRfProjectContent.fParserPath2FileDefMap.get(oldParserPath.toCanonical());
		if (fileDef == null)
			return false;

		// The old entry is left under its old key; the copy with the new path and file name is
		// added as a second entry.
		RfFileDef newFileDef = new RfFileDef(fileDef);
		newFileDef.setParserPath(newParserPath);
		// The file name is the last segment of the new canonical path, e.g. "a/b/top.sv" gives
		// "top.sv".
		newFileDef.setFileName(Path.fromOSString(newParserPath.getCanonicalPath()).lastSegment());
		fRfProjectContent.fParserPath2FileDefMap.put(newParserPath.toCanonical(), newFileDef);

		return true;
	}

	private boolean isBuildCanceled() {
		// While an incremental notification update runs for this project, only the fixer's cancel
		// flag counts; the GUI and progress monitor are not consulted.
		if (FIncrementalNotificationTracker.INSTANCE.isUpdating(project))
			return FIncrementalNotificationFixer.INSTANCE.isCanceled();
		// A GUI cancel confirms the transient semantic dirty candidate; any other outcome resets
		// the candidates before the progress monitor is checked.
		if (guiUtils != null && guiUtils.isCancelChecking()) {
			FIncrementalNotificationTracker.INSTANCE.confirmTransientSemanticDirtyCandidate(getProject());
			return true;
		}
		FIncrementalNotificationTracker.INSTANCE.resetTransientSemanticDirtyCandidates(getProject());
		// With no progress monitor set, the build counts as not canceled unless the GUI requested
		// it.
		if (progressMonitor == null)
			return false;
		return progressMonitor.isCanceled();
	}

	public void checkBuildCanceled() throws BuildCancelException {
		checkBuildCanceled(false);
	}

	public void checkBuildCanceled(boolean force) throws BuildCancelException {
		// The cancel state is polled only every 5000 checks unless forced
		if (force || checkCounter % 5000 == 0)
			cancelRequested = isBuildCanceled();
		checkCounter++;

		// Memory pressure and a lint timeout abort the build on every call, independent of the
		// polling interval, and also latch cancelRequested so later calls keep throwing.
		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
			cancelRequested = true;
			throw new BuildCancelException();
		}
		
		if (hasLintingTimedOut()) {
			cancelRequested = true;
			throw new BuildCancelException();
		}		
		
		if (cancelRequested) {
			DVTLogger.INSTANCE.logDebug("### VLOG SEMANTIC CANCELED BY USER ###");
			throw new BuildCancelException();
		}
	}

	public RfXvmFactory getXvmFactory() {
		// A new Job is built on every call, even when the factory already exists; only a call that
		// creates the factory schedules it, and the job then initializes the factory and notifies
		// listeners.
		xvmFactoryJob = new Job("Compute XVM Factory") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (xvmFactory != null && !xvmFactory.isInit())
						xvmFactory.init();
					
					// Listeners hear "not initialized" when the factory is missing or init() left
					// it uninitialized; any Throwable is logged and yields CANCEL_STATUS without
					// notifying anyone.
					if (xvmFactory == null || (xvmFactory != null && !xvmFactory.isInit())) {
						notifyNotInitialized();
						return Status.CANCEL_STATUS;
					} else {
						notifyInitialized();
						return Status.OK_STATUS;
					}
				} catch (Throwable e) {
					DVTLogger.INSTANCE.logError(e);
					return Status.CANCEL_STATUS;
				}
			}

			private void notifyInitialized() {
				for (Object listener : DVTMixedLangModelManager.getInstance().getXvmFactoryInitListeners().getListeners())
					((IXvmFactoryInitListener)listener).xvmFactoryInitialized();
			}

			private void notifyNotInitialized() {
				for (Object listener : DVTMixedLangModelManager.getInstance().getXvmFactoryInitListeners().getListeners())
					((IXvmFactoryInitListener)listener).xvmFactoryNotInitialized();
			}
		};

		// Double-checked creation: the unsynchronized read is a fast path, and the second check
		// under the lock keeps two racing callers from each creating a factory.
		if (xvmFactory != null)
			return xvmFactory;
		
		synchronized (this) {
			if (xvmFactory != null)
				return xvmFactory;

			xvmFactory = new RfXvmFactory(this);
		}
		
		// Scheduling happens outside the lock, so the caller gets the factory back before
		// initialization has finished and must not assume isInit() is true.
		if (xvmFactoryJob.getState() != Job.RUNNING)
			xvmFactoryJob.schedule();
		
		return xvmFactory;
	}

}
