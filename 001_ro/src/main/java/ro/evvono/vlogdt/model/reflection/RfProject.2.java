package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.buildconfig.UnelaboratedChecksKind;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IDVTRfManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfGUIUtils;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.MemUtils;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Project-level reflection model for one language. The constructor builds a fresh model, while
 * init() rebuilds the transient state on an existing instance.
 */
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
	/**
	 * Static, so one counter is shared by all project instances.
	 */
	private static transient AtomicInteger debugCounter = new AtomicInteger(0);

	private static final String NON_TOP_FILES = "non-top-files";

	/**
	 * Static, so one cache is shared by all projects. The map is a plain HashMap with no
	 * synchronization of its own.
	 */
	private static final Map<String, DataType> dataTypeCache = new HashMap<String, DataType>();

	private RfProjectContent fRfProjectContent = new RfProjectContent();
	private transient IProject project;

	public RfXvmFactory getRawXvmFactory() {
		return xvmFactory;
	}

	@Override
	public boolean isXVMFactoryInitDone() {
		return xvmFactory != null && xvmFactory.isInitDone();
	}

	@Override
	public void initXvmFactory() {
		getXvmFactory();
	}

	@Override
	public long getLastFullBuildDuration() {
		return lastFullBuildDuration;
	}

	private void updateLastFullBuildDuration() {
		// Duration is kept in whole seconds, and integer division truncates. For example, 2999 ms
		// gives 2.
		lastFullBuildDuration = (System.currentTimeMillis() - lastFullBuildStart) / 1000;
	}

	@Override
	public void setLastFullBuildStartMemory() {
		lastFullBuildStartMemory = MemUtils.getUsedMemory(MemUtils.HEAP);
	}

	@Override
	public long getLastFullBuildMemoryAllocation() {
		// Converts bytes to MiB (1024 * 1024) and rounds. For example, 3,670,016 bytes is 3.5 MiB
		// and is reported as 4.
		return Math.round(lastFullBuildMemory / 1048576f);
	}

	private void updateLastFullBuildMemory() {
		// This is a difference of two heap readings, so it can be negative if garbage collection
		// freed memory during the build.
		lastFullBuildMemory = MemUtils.getUsedMemory(MemUtils.HEAP) - lastFullBuildStartMemory;
	}

	private transient boolean building;
	private transient String pendingKey;
	private transient String libraryName;
	private transient String buildConfigPath;
	private transient RfMixedLangProject mixedLangProject;
	private transient BuildScope buildScope;
	private transient IncrementalDeltaContainer deltaContainer;
	private transient long lastFullBuildStart;
	private transient long lastFullBuildDuration;
	private transient long lastFullBuildStartMemory;
	private transient long lastFullBuildMemory;

	private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();
	private transient Deque<IHidHolder> hidHolderStack = new ArrayDeque<IHidHolder>();
	private transient List<RfPort> pendingPorts = new ArrayList<RfPort>();
	private transient List<RfImplicitSignalRequest> implicitSignalRequests = new ArrayList<RfImplicitSignalRequest>();
	private transient FullChecksAndLibs fullChecksAndLibs;
	private transient boolean checksEnabled;
	private transient boolean extraChecksEnabled;
	private transient boolean debugChecksEnabled;
	private transient UnelaboratedChecksKind unelaboratedChecks;
	private transient boolean dirty;
	private transient Set<ElaborationExpressionControl> elaborationControls;
	private transient Set<String> elabExpressionOperatorControl;
	private transient boolean crossCheckEnabled;
	private transient RfGUIUtils guiUtils;
	private transient RfXvmFactory xvmFactory;
	private transient Object errorsLock = new Object();
	private transient IRfSingleLangProject.SemanticErrorsCategory semanticErrorsCategory;
	private transient SemanticErrorsTable semanticErrorsTable;
	private transient Object scopeLock = new Object();
	private transient int buildThreads;
	private transient boolean checksEnabled2;

	public RfProject(IProject p, RfMixedLangProject mixedLangProject) {
		// The project element is created with an empty name.
		super("", false);
		this.project = p;
		building = false;
		deltaContainer = null;
		pendingKey = "work";
		guiUtils = new RfGUIUtils();
		fRfProjectContent.fParserPath2FileDefMap = new LinkedHashMap<ParserPath, RfFileDef>();
		fRfProjectContent.fFileToLibraryWildcardMapping = new LinkedHashMap<String, String>();
		fRfProjectContent.fFileToLibraryExplicitMapping = new LinkedHashMap<String, String>();
		fRfProjectContent.fLibraries = new DVTLinkedHashMap<String, RfLibrary>();
		fRfProjectContent.fToolCompat = IBuildConfigParserConstants.ToolCompat.DVT;
		fRfProjectContent.fImportDPICMethodsMap = new LinkedHashMap<String, Set<RfFunction>>();
		fRfProjectContent.fExportDPICMethodsMap = new LinkedHashMap<String, Set<RfFunction>>();

		// FULL when the test plugin path is set, ADAPTIVE otherwise. configureFromBuildConfig
		// later replaces this with the build config's own setting.
		setElaborationEnabled(ro.evvono.dvt.test.TestHelper.isPluginPathSet() ? IncrementalElaborationKind.FULL : IncrementalElaborationKind.ADAPTIVE);
		semanticErrorsTable = new SemanticErrorsTable();
		errorsLock = new Object();
		fRfProjectContent.fSourceFileToBuildFileMapping = new SourceFileToBuildFileMapping();
		fRfProjectContent.fPreprocessingTable = new VlogPreprocessingInfo(this);
		scopeLock = new Object();
		buildScope = new BuildScope();
		setMixedLangProjectParent(mixedLangProject);
		// Cached name of the active build config. init() refreshes it after the config has been
		// re-read.
		buildConfigPath = BuildConfigManager.getActiveBuildConfigName(project);

		// Must run after fLibraries is created, because the std library is put into that map.
		addPredefinedLibrary();
	}

	/**
	 * Builds the built-in std package (semaphore, mailbox, process, weak_reference, randomize). It
	 * is registered under the library key "<std>", with this project as the library's enclosing
	 * scope.
	 */
	private void addPredefinedLibrary() {
		RfPredefinedPackage stdPackage = new RfPredefinedPackage("std", "The standard built-in package");
		List<ArgInfo> args;
		args = new ArrayList<ArgInfo>(2);

		// Semaphore
		RfPredefinedClass semaphore = new RfPredefinedClass("semaphore", null, "A semaphore is a syncronization mechanism. Conceptually a semaphore is a bucket. When a semaphore is created, a bucket that contains a number of keys is created. "
				+ "Processes using semaphores must first procure a key from the bucket before they can continue to execute. If a specific process requires a key, only a fixed number of "
				+ "occurences of that process can be in progress simultaneously. All others must wait until a sufficient number of keys is returned to the bucket. Semaphores are typically "
				+ "used for mutual exclusion, access control to shared resources and synchronization");

		args = OptimizedUtils.listAdd(null, new ArgInfo("keyCount", new DataType("int"), "0", null));
		// new() and get() declare no return type here. They are separated from put and try_get by
		// the numeric kind argument.
		semaphore.addMember(new RfPredefinedFunction("new", getSimpleDataType("semaphore"), args, 2, "Create a semaphore with a specified number of keys"));

		args = OptimizedUtils.listAdd(null, new ArgInfo("keyCount", new DataType("int"), "1", null));
		semaphore.addMember(new RfPredefinedFunction("put", getSimpleDataType("void"), args, 0, "Return one or more keys into the bucket"));

		args = OptimizedUtils.listAdd(null, new ArgInfo("keyCount", new DataType("int"), "1", null));
		semaphore.addMember(new RfPredefinedFunction("get", getSimpleDataType(""), args, 1, "Obtain one or more keys from the bucket"));

		args = OptimizedUtils.listAdd(null, new ArgInfo("keyCount", new DataType("int"), "1", null));
		semaphore.addMember(new RfPredefinedFunction("try_get", getSimpleDataType("int"), args, 0, "Try to obtain one or more keys without blocking"));

		// Mailbox
		RfPredefinedClass mailbox = new RfPredefinedClass("mailbox", null, "A mailbox is a communication mechanism that allows messages to be exchanged between processes. Data can be sent to a mailbox by one process and retrieved by another. "
				+ "Mailboxes are created as having either a bounded or unbounded queue size. A bounded mailbox becomes full when it contains the bounded number of messages. "
				+ "A process that attempts to place a message into a full mailbox shall be suspended until enough room becomes available in the mailbox queue. Unbounded mailboxes never suspend a thread in a send operation");

		args = OptimizedUtils.listAdd(null, new ArgInfo("bound", new DataType("int"), "0", null));
		mailbox.addMember(new RfPredefinedFunction("new", getSimpleDataType(""), args, 2, "Creates a mailbox. It returns the mailbox handle, or "
				+ "null if the mailbox cannot be created. If the bound argument is zero then the mailbox is unbounded (the default) and a put() operation shall never block. If bound is non-zero, it represents the size of the mailbox queue"));

		mailbox.addMember(new RfPredefinedFunction("num", getSimpleDataType("int"), null, 0, "Retrieve the number of messages in the mailbox"));

		args = OptimizedUtils.listAdd(null, new ArgInfo("message", new DataType("T"), null));
		mailbox.addMember(new RfPredefinedFunction("put", getSimpleDataType(""), args, 1, "Place a message in the mailbox"));

		args = OptimizedUtils.listAdd(null, new ArgInfo("message", new DataType("T"), null));
		mailbox.addMember(new RfPredefinedFunction("try_put", getSimpleDataType("int"), args, 0, "Try to place a message in the mailbox without blocking"));

		// This single DataType instance is shared by several mailbox and weak_reference arguments
		// and return types. Any later change to it affects all of them.
		DataType retOutType = new DataType("T");
		retOutType.setDirection(4);
		args = OptimizedUtils.listAdd(null, new ArgInfo("message", retOutType, null));
		mailbox.addMember(new RfPredefinedFunction("get", getSimpleDataType(""), args, 1, "Retrieve a message from the mailbox, removing it from"
				+ " the mailbox queue. If the mailbox is empty then the current process blocks until a message is placed in the mailbox"));

		args = OptimizedUtils.listAdd(null, new ArgInfo("message", retOutType, null));
		mailbox.addMember(new RfPredefinedFunction("try_get", getSimpleDataType("int"), args, 0, "Try to retrieve a message from the mailbox without blocking"));

		args = OptimizedUtils.listAdd(null, new ArgInfo("message", retOutType, null));
		mailbox.addMember(new RfPredefinedFunction("peek", getSimpleDataType(""), args, 1,
				"Copy a message from a mailbox without removing the message from the mailbox queue. If the mailbox is empty then the current process blocks until a message is placed in the mailbox"));

		args = OptimizedUtils.listAdd(null, new ArgInfo("message", retOutType, null));
		mailbox.addMember(new RfPredefinedFunction("try_peek", getSimpleDataType("int"), args, 0, "Try to copy a message from the mailbox without blocking"));

		// T is the mailbox's element type parameter. The message arguments above refer to it by
		// that name.
		mailbox.addMember(new RfPredefinedField("T", getSimpleDataType("int"), 256, 0, "", ""));

		// Process
		List<ArgInfo> emptyArgs = Collections.emptyList();
		RfPredefinedClass process = new RfPredefinedClass("process", null, "A built-in class that allows one process to access and control another process once it has started");

		process.addMember(new RfPredefinedFunction("self", getSimpleDataType("process"), emptyArgs, 0, "Returns a handle to the current process", 32768));

		// ! Returns the process status
		process.addMember(new RfPredefinedFunction("status", getSimpleDataType("state"), emptyArgs, 0, "Returns the process status"));

		// !Terminates the given process and all its sub-processes
		process.addMember(new RfPredefinedFunction("kill", getSimpleDataType("void"), emptyArgs, 0, "Terminates the given process and all its sub-processes"));

		process.addMember(new RfPredefinedFunction("await", getSimpleDataType(""), emptyArgs, 1, "Allows one process to wait for the completion of another process"));

		process.addMember(new RfPredefinedFunction("suspend", getSimpleDataType("void"), emptyArgs, 0, "Allows one process to suspend either its own execution or that of another process"));

		process.addMember(new RfPredefinedFunction("resume", getSimpleDataType(""), emptyArgs, 1, "Restarts a previously suspended process"));

		// Process State
		RfPredefinedStruct processState = new RfPredefinedStruct(process, "enum/process/state", "Process state");
		// One pseudo parser path is used for all implicit enum assignments of the predefined state
		// enum.
		ParserPath parserPath = new ParserPath("<predefined>");
		RfHidHolder holder = new RfHidHolder(processState);
		processState.setHidHolder(holder);

		// The values are 0 to 4 in declaration order. The same number is stored both in the field
		// and in the implicit "name = value" assignment.
		addEnumValue(processState, "FINISHED", "Process terminated normally", holder, 0, parserPath);
		addEnumValue(processState, "RUNNING", "Process is currently running(not in a blocking statement)", holder, 1, parserPath);
		addEnumValue(processState, "WAITING", "Process is waiting in a blocking statement", holder, 2, parserPath);
		addEnumValue(processState, "SUSPENDED", "Process is stopped awaiting a resume", holder, 3, parserPath);
		addEnumValue(processState, "KILLED", "Process was forcibly killed (via kill or disable)", holder, 4, parserPath);
		process.addMember(processState);
		// The "state" alias lets the return type of status() resolve to the enum struct registered
		// just above.
		process.addMember(new RfPredefinedTypeAlias("state", getSimpleDataType("enum/process/state"), processState, "Process state"));

		// Weak Reference
		RfPredefinedClass weakReference = new RfPredefinedClass("weak_reference", null, "A built-in class that allows access to an object without preventing it from being garbage collected");

		args = OptimizedUtils.listAdd(null, new ArgInfo("referent", retOutType, null));
		weakReference.addMember(new RfPredefinedFunction("new", getSimpleDataType(""), args, 2, "Create a new weak reference"));

		weakReference.addMember(new RfPredefinedFunction("get", retOutType, emptyArgs, 0, "Get the referent object. Returns null if the referent object has been garbage collected"));
		weakReference.addMember(new RfPredefinedFunction("clear", getSimpleDataType("void"), emptyArgs, 0, "Clear the weak reference. Subsequent calls to get() "
				+ "on this weak reference shall return null"));
		args = OptimizedUtils.listAdd(null, new ArgInfo("obj", retOutType, null));
		weakReference.addMember(new RfPredefinedFunction("get_id", getSimpleDataType("longint"), args, 0,
				"Get a unique non-zero identifier of the referent object. Returns 0 if the referent object is null", 32768));

		// Same type-parameter field as in mailbox. Here it must be a class type.
		weakReference.addMember(new RfPredefinedField("T", getSimpleDataType("int"), 256, 0, "", "The type of the accessed object. Must be a class type"));

		// randomize sits directly in std, not in a class. Its documented syntax is kept in the doc
		// string because the argument list is left empty.
		RfPredefinedFunction random = new RfPredefinedFunction("randomize", getSimpleDataType("int"), Collections.<ArgInfo> emptyList(),
				true, 0, "Randomizes data in the current scope. The syntax is: "
						+ "randomize(variable_identifier {, variable_identifier}) [ with constraint_block ]; ");

		stdPackage.addMember(semaphore);
		stdPackage.addMember(mailbox);
		stdPackage.addMember(process);
		stdPackage.addMember(weakReference);
		stdPackage.addMember(random);

		RfLibrary stdLibrary = new RfLibrary("<std>", false);
		stdLibrary.addMember(stdPackage);
		stdLibrary.setEnclosingScope(this);

		fRfProjectContent.fLibraries.put("<std>", stdLibrary);
	}

	/**
	 * Adds one enum literal as an int field, and records in the holder an implicit declaration
	 * assignment "valueName = valueNo". The assignment is attached to parserPath, and the -1
	 * arguments mark an occurrence with no source location.
	 */
	private void addEnumValue(RfPredefinedStruct predefinedStruct, String valueName, String docString, RfHidHolder holder, int valueNo, ParserPath parserPath) {
		predefinedStruct.addMember(new RfPredefinedField(valueName, getSimpleDataType("int"), 8, valueNo, "", docString));

		IHidBuilders hidBuilder = getHidBuilders();
		holder.addOpi(hidBuilder.buildOperator( //
				hidBuilder.buildImplicit(valueName, IHidImplicitConstants.ImplicitType.ID.id), //
				Collections.singletonList(hidBuilder.buildImplicit(Integer.toString(valueNo), 282)), //
				498, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", //
				new HidOperatorOccurrence(-1, -1, -1, HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER, null), HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER //
				), //
				parserPath);
	}

	@Override
	public java.util.Set<ParserPath> getCompiledFilesSet() {
		// Returns a copy, so callers may modify it without touching the project's map. Returns an
		// empty immutable set when no map exists.
		if (fRfProjectContent.fParserPath2FileDefMap == null)
			return Collections.emptySet();
		else
			return new HashSet<ParserPath>(fRfProjectContent.fParserPath2FileDefMap.keySet());
	}

	@Override
	public Set<IResource> getCompiledFileResourcesSet() {
		// Collects the workspace resources of all compiled files. File defs without an adapter are
		// skipped, and duplicates collapse into one entry.
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return Collections.emptySet();
		} else {
			Collection<RfFileDef> values = fRfProjectContent.fParserPath2FileDefMap.values();
			if (values == null || values.isEmpty())
				return Collections.emptySet();
			Set<IResource> files = new HashSet<IResource>();
			for (RfFileDef rfFileDef : values) {
				IResource adapter = rfFileDef.getFileAdapter();
				if (adapter != null)
					files.add(adapter);
			}
			return files;
		}
	}

	@Override
	public java.util.Set<ParserPath> getRawCompiledFilesSet() {
		// Unlike getCompiledFilesSet, this returns the live set held by compiledFiles, or null.
		if (compiledFiles == null)
			return null;
		else
			return compiledFiles.fCompiledFiles;
	}

	@Override
	public boolean hasSomethingToCompile() {
		// True only when at least one file definition is registered.
		if (fRfProjectContent.fParserPath2FileDefMap != null && !fRfProjectContent.fParserPath2FileDefMap.keySet().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setMixedLangProjectParent(RfMixedLangProject rfProject) {
		this.mixedLangProject = rfProject;

	}

	@Override
	public ELManager getELManager() {
		// Requires the mixed-language parent to be set first. The constructor sets it, but a null
		// parent makes this throw.
		return mixedLangProject.getELManager();
	}

	@Override
	public ELManager getNonELManager() {
		return mixedLangProject.getNonELManager();
	}

	/**
	 * Re-reads every check and elaboration setting from the project's active build config. The
	 * elaboration kind set here replaces the one chosen in the constructor. When forceDebug is
	 * true, debugChecksEnabled is true whatever the config says.
	 */
	private void configureFromBuildConfig(boolean forceDebug) {
		fullChecksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);

		checksEnabled = BuildConfigManager.isFlagCB(project);
		extraChecksEnabled = BuildConfigManager.hasAnyIrunRnmTech(project);
		debugChecksEnabled = forceDebug || BuildConfigManager.isFlagCW(project);
		unelaboratedChecks = BuildConfigManager.getUnelaboratedChecksKind(project);
		dirty = BuildConfigManager.isFlagCI(project);
		elaborationControls = BuildConfigManager.getExpressionControls(project);
		elabExpressionOperatorControl = BuildConfigManager.getStringSetCp(project);
		crossCheckEnabled = BuildConfigManager.isFlagCV(project);
		buildThreads = BuildConfigManager.getDirectiveIntP(project);
		setElaborationEnabled(BuildConfigManager.getIncrementalElaborationKind(project));

	}

	@Override
	public void init(IProject p, IDVTRfManager rfManager, boolean restart) {
		this.project = p;
		hidHolderStack = new ArrayDeque<IHidHolder>();
		pendingPorts = new ArrayList<RfPort>();
		implicitSignalRequests = new ArrayList<RfImplicitSignalRequest>();
		guiUtils = new RfGUIUtils();
		pendingKey = "work";
		// Default pending key on every init. The constructor starts from the same value.
		building = false;

		this.deltaContainer = null;
		errorsLock = new Object();

		semanticErrorsTable = new SemanticErrorsTable();
		// The content object itself may be null at this point, so it is created before any of its
		// maps are checked.
		if (fRfProjectContent == null)
			fRfProjectContent = new RfProjectContent();

		if (compiledFiles == null)
			compiledFiles = new RfCompiledFiles();

		if (fRfProjectContent.fFileToLibraryWildcardMapping == null)
			fRfProjectContent.fFileToLibraryWildcardMapping = new LinkedHashMap<String, String>();

		if (fRfProjectContent.fFileToLibraryExplicitMapping == null)
			fRfProjectContent.fFileToLibraryExplicitMapping = new LinkedHashMap<String, String>();

		if (fRfProjectContent.fLibraries == null)
			fRfProjectContent.fLibraries = new DVTLinkedHashMap<String, RfLibrary>();

		if (fRfProjectContent.fParserPath2FileDefMap == null)
			fRfProjectContent.fParserPath2FileDefMap = new HashMap<ParserPath, RfFileDef>();

		if (fRfProjectContent.fPreprocessingTable == null)
			fRfProjectContent.fPreprocessingTable = new VlogPreprocessingInfo(this);

		if (fRfProjectContent.fSourceFileToBuildFileMapping == null)
			fRfProjectContent.fSourceFileToBuildFileMapping = new SourceFileToBuildFileMapping();

		if (fRfProjectContent.fImportDPICMethodsMap == null)
			fRfProjectContent.fImportDPICMethodsMap = new LinkedHashMap<String, Set<RfFunction>>();

		if (fRfProjectContent.fExportDPICMethodsMap == null)
			fRfProjectContent.fExportDPICMethodsMap = new LinkedHashMap<String, Set<RfFunction>>();

		scopeLock = new Object();

		// Build-config flags are reloaded on every init. A true checksEnabled2 turns debug checks
		// on even when the active build config does not request them.
		configureFromBuildConfig(checksEnabled2);

		// Clear the scope
		buildScope = new BuildScope();

		// Reset elaboration managers
		mixedLangProject.cleanElaborationManagers();

		// Clear errors
		Utils.getInstance().clearSemanticErrors(project);

		// Refresh the active build config name
		buildConfigPath = BuildConfigManager.getActiveBuildConfigName(project);

		// Lint setup runs last, after the flags, the scope and the error state have all been
		// reset.
		lintInit();
	}

	@Override
	public void restoreMixedLangProjectPreElab(IProgressMonitor monitor) {
		// add predefined libraries
		try {
			initPredefinedGlobal();

			// The category is set before resolving imports, so that errors raised during
			// resolution are recorded under RESOLVE_IMPORTS.
			semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_IMPORTS;
			resolveImports2(true, false, true);
		} catch (BuildCancelException e) {

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

}
