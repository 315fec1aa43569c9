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
import antlr.RecognitionException;
import com.google.common.collect.Sets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.preproc.PreprocConstCommon;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.DVTPackageConfiguration;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUtils;
import ro.evvono.dvt.ui.editor.DVTConnectPositionToDocumentProvider;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.model.reflection.ams.RfConnectRules;
import ro.evvono.vlogdt.model.reflection.ams.RfConnectRulesDef;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureAttr;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureAttrDef;
import ro.evvono.vlogdt.model.reflection.ams.RfParamset;
import ro.evvono.vlogdt.model.reflection.ams.RfParamsetDef;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.semantic.dpic.DPICChecks;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.CodePreprocLineInfo;
import ro.evvono.vlogdt.parser.EncryptedCodeLineInfo;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.TimeConsumingStatement;
import ro.evvono.vlogdt.parser.VlogUtil;
import ro.evvono.vlogdt.ui.persistenttask.TaskInfoWrapper;
import ro.evvono.vlogdt.ui.syntaxerrors.SyntaxErrorsManager;
import ro.evvono.vlogdt.utils.Utils;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import org.eclipse.core.runtime.OperationCanceledException;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.ElementFromCursorDetectionException;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfMixedNamedElementVisitorProxy;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.editor.floatingwidgets.FNotificationFactory;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.vlogdt.linter.SingleFileLintingBuilder;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.model.VlogFileInfo;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.r2lparser.R2LUtils;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LCache;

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

	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess access) {
		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return null;

		// Identifiers collected into a temporary holder get the semantic scope recorded as a
		// secondary scope, because the holder itself has no scope to resolve against later.
		if (! hidHolderStack.isEmpty()) {
			request.hid.setSecondaryScope(getSemanticScope());
		}

		return hidHolder.addIdentifier(request, access);
	}

    /**
     * Does nothing until the index map has been created elsewhere. Paths are only recorded while
     * that map exists.
     */
    public void addInvocationIndexForPath(ParserPath path, int invocationNumber) {
        if (fRfProjectContent.fInvocationIndicesByPath == null)
        {
            return;
        }
        
        if (path == null)
        {
            return;
        }
        
        Set<Integer> invocations = fRfProjectContent.fInvocationIndicesByPath.get(path);
        if (invocations == null)
        {
            invocations = new HashSet<Integer>();
            fRfProjectContent.fInvocationIndicesByPath.put(path, invocations);
        }
        
        invocations.add(invocationNumber);
    }

	/**
	 * Entries with no "*", "?" or "..." are stored as exact paths and checked before any wildcard.
	 */
	public void cfgLibraryDecl(String wildcardOrFile, String libName) {
		if(!wildcardOrFile.contains("*") 
				&& !wildcardOrFile.contains("?") 
				&& !wildcardOrFile.contains("...")) {
			fRfProjectContent.fFileToLibraryExplicitMapping.put(wildcardOrFile, libName);
		} else {
			fRfProjectContent.fFileToLibraryWildcardMapping.put(wildcardOrFile, libName);  
		}
	}

	/**
	 * This flags the holder for rebuildImplicitGenerateMembers when the old scope holds an unnamed
	 * generate block that still has defs.
	 */
	public void checkIfExistImplicitIncludedGenerateBlocks(RfNamedElement oldGenScope, RfDefElement rfDefElement) {
		if (rfDefElement instanceof RfGenerateHolderDef && oldGenScope != null) {
			RfGenerateHolderDef generateHolderDef = (RfGenerateHolderDef) rfDefElement;
			List<RfGenerateBlock> members = oldGenScope.getLocalMembers(RfGenerateBlock.class);

			if (members == null || members.isEmpty()) {
				return;
			}

			for (RfGenerateBlock genBlock : members) {
				// if is unnamed and hasAtLeastOneDef()
				if (genBlock.hasImplicitName() && !genBlock.hasNoDefs(true)) {
					generateHolderDef.setHasImplicitIncludedGenerateBlocks(true);
					generateHolderDef.setHasImplicitGenerateBlocks(true);
					return;
				}
			}
		}
	}

	public void endClass(IDVTFileInstance fileInstance, DefNamedElementPair de, LineInfo endInfo, DataType parent, List<DataType> paramParent, List<IHidObject> ifaces, int label) {
		if (de == null) {
			return;
		}
		final RfClass rc = (RfClass) de.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(fileInstance, rc);
			return;
		}
		RfDefElement rcd = de.getDefElement();
		if (rcd == null)
			return;
		rcd.setEndOffset(endInfo);
		rcd.setEndLabel(label);
		rc.setParentTypes(parent, paramParent, ifaces, deltaContainer);
		enterFileScope(fileInstance, rc);
		if (fileInstance != null) {
			fileInstance.endDefElement(rcd);
		}
	}

	public void endFunction(IDVTFileInstance finstance, 
			DefNamedElementPair dnepair, 
			LineInfo info,
			int high,
			List<TimeConsumingStatement> timeStatement,
			int endLabel) {
		if (dnepair == null) 
			return;

		RfNamedElement function = dnepair.getNamedElement();

		// Functions leave through enterFileScope rather than the optional variant used for types.
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(finstance, function);
			return;
		}

		RfDefElement def = dnepair.getDefElement();
		if (def == null)
			return;

		// set the end of the def
		def.setEndOffset( info);
		def.setEndLabel( endLabel);
		if (isLintingEnabled()) {
			((RfFunction) function).setStatementNo(high);
			((RfFunction) function).addTimeConsumingStatements(timeStatement);
		}

		enterFileScope(finstance, function);
		
		if (finstance != null)
			finstance.endDefElement(def);
	}

	public void endInterface(
			IDVTFileInstance finstance, 
			DefNamedElementPair dnepair, 
			LineInfo info, 
			CommentBlock comment,
			int endLabel,
			VlogUtil parser,
			IBuildConfigParserConstants.LanguageSyntax defaultSyntax,
			boolean alreadyExtractedModuleContent) {
		
		if (dnepair == null)
			return;
		
		RfDefElement def = dnepair.getDefElement();
		if (def == null)
			return;			

		RfNamedElement typeScope = dnepair.getNamedElement();

		if (getCountDuplicateScopes() > 0) {
			enterFileScopeOptional(finstance, typeScope, true);
			return;
		}

		// set the end of the def
		def.setEndOffset( info);
		def.setEndLabel(endLabel);
		def.setDefComment(comment);
		enterFileScopeOptional(finstance, typeScope, true);

		if (finstance != null)
			finstance.endDefElement(def);

		// Modport functions copy their function kind from the interface function of the same name,
		// once the interface body is complete.
		Collection<RfModport> modports = typeScope.getLocalMembers(RfModport.class);
		if (modports != null && !modports.isEmpty()) {
			for (RfModport rfModport : modports) {
				Collection<RfFunction> functions = rfModport.getLocalMembers(RfFunction.class);
				if (functions != null) {
					for (RfFunction function : functions) {
						RfFunction scopedFunction = typeScope.getLocalMember(RfFunction.class, 
								function.getName(), false, building);
						if (scopedFunction != null) {
							function.setFunctionKind(scopedFunction.getFunctionKind());
						}
					}
				}
			}
		}

		rebuildImplicitGenerateMembers(def, typeScope);

		checkNonAnsiPortList(typeScope, parser, defaultSyntax, alreadyExtractedModuleContent);
	}

	public void endModule(IDVTFileInstance finstance, 
			DefNamedElementPair dnepair, 
			LineInfo info,
			CommentBlock comment,
			int endLabel,
			VlogUtil parser,
			IBuildConfigParserConstants.LanguageSyntax defaultSyntax,
			boolean alreadyExtractedModuleContent) {
		
		if (dnepair == null)
			return;
		
		RfDefElement def = dnepair.getDefElement();
		if (def == null)
			return;			

		RfNamedElement typeScope = dnepair.getNamedElement();

		// While a duplicate scope is pending, the def was reached a second time. Only the scope is
		// popped, and end offsets, comment, label and checks are left as set by the first pass.
		if (getCountDuplicateScopes() > 0) {
			enterFileScopeOptional(finstance, typeScope, true);
			return;
		}

		// set the end of the def
		def.setEndOffset(info);
		def.setDefComment(comment);
		def.setEndLabel(endLabel);
		enterFileScopeOptional(finstance, typeScope, true);

		if (finstance != null)
			finstance.endDefElement(def);

		rebuildImplicitGenerateMembers(def, typeScope);

		// This runs last, after the generate members are rebuilt, so the port check sees the final
		// members of the module.
		checkNonAnsiPortList(typeScope, parser, defaultSyntax, alreadyExtractedModuleContent);
	}

	public void endPackage(IDVTFileInstance fileInstance, DefNamedElementPair de, LineInfo endInfo, int label) {
		if (de == null) {
			return;
		}
		RfDefElement rcd = de.getDefElement();
		if (rcd == null) {
			return;
		}
		RfNamedElement rc = de.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(fileInstance, rc);
			return;
		}
		// Cleared only for a real package end, not while duplicate scopes are open.
		libraryName = null;

		rcd.setEndOffset(endInfo);
		rcd.setEndLabel(label);
		enterFileScope(fileInstance, rc);
		if (fileInstance != null) {
			fileInstance.endDefElement(rcd);
		}
	}

	public void endProgram(
			IDVTFileInstance finstance, 
			DefNamedElementPair dnepair, 
			LineInfo info,
			CommentBlock comment,
			int endLabel,
			VlogUtil parser,
			IBuildConfigParserConstants.LanguageSyntax defaultSyntax,
			boolean alreadyExtractedModuleContent) {
		
		if (dnepair == null)
			return;
		
		RfDefElement def = dnepair.getDefElement();
		if (def == null)
			return;			

		RfNamedElement typeScope = dnepair.getNamedElement();

		if (getCountDuplicateScopes() > 0) {
			enterFileScopeOptional(finstance, typeScope, true);
			return;
		}

		// set the end of the def
		def.setEndOffset(info);
		def.setEndLabel(endLabel);
		def.setDefComment(comment);
		
		enterFileScopeOptional(finstance, typeScope, true);

		if (finstance != null)
			finstance.endDefElement(def);

		rebuildImplicitGenerateMembers(def, typeScope);

		checkNonAnsiPortList(typeScope, parser, defaultSyntax, alreadyExtractedModuleContent);
	}

	public RfLibrary getOrCreateLibrary(String name) {
		if (name == null) {
			return null;
		}
		// first remove the marker (if any)
		String strippedName = DVTStringUtil.stripMarker(name, false);

		// check if trimmed
		boolean trimmed = strippedName != null && name.length() != strippedName.length();

		// create the library if needed
		RfLibrary library = getLocalLibrary(strippedName);
		if (library == null) {
			String canonicalName = toCanonicalLibraryName(strippedName);
			library = new RfLibrary(canonicalName, trimmed);
			library.setEnclosingScope(this);


			// Every new library wildcard-imports the predefined std package, if the std library
			// already exists; the import has no file, so position fields are -1.
			RfLibrary std_library = fRfProjectContent.fLibraries.get("<std>");
			if (std_library!=null) {
				ImportInfo import_std = new ImportInfo("std", -1, -1, -1, null, false);
				import_std.setPackage(std_library.getLocalMember(RfPredefinedPackage.class, "std", true));
				library.addWildcardImport(import_std, this);
			}


			fRfProjectContent.fLibraries.put(canonicalName, library);
		}
		return library;
	}

	/** Removes a temporary HidHolder */
	public IHidHolder getTempHidHolder(boolean[] addedPA) {
		if (!addedPA[0]) {
			return null;
		}
		addedPA[0] = false;
		return hidHolderStack.isEmpty()? null : hidHolderStack.pop();
	}

	/**
	 * Adds a temporary HidHolder
	 */
	public void newTempHidHolder(boolean preadjust, boolean[] addedPA) {
		if(!preadjust && !isUndeclaredIdentifierChecks()){
			return;
		}
		addedPA[0] = true;
		hidHolderStack.push(new RfHidHolder(null));
	}

    /**
     * Quick fix for a non-top file given by {@code parserPath}.
     */
    public void quickFixRemoveNonTopFile(ParserPath parserPath) {
        try {
            RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
            if (fileDef == null)
                return;
            handleNonTopFile(parserPath, fileDef.getFileAdapter(), false);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

	public void removeFile(final ParserPath parserPath) {
		if (parserPath == null) {
			return;
		}
		// Removes the file without passing a delta container, so no incremental changes are
		// recorded.
		RfFileDef fileDef = fRfProjectContent.fParserPath2FileDefMap.remove(parserPath.toCanonical());
		if (fileDef == null) {
			return;
		}
		// don't do incremental build for this one
		fileDef.cleanUpFile(null);
	}

	public void resetLibraryFromPreprocessor(final VlogFileInstance fileInstance) {
		// Unlocks first, otherwise a library forced earlier would block switching back to the
		// file's own library.
		libraryLocked = false;
		startLibrary(resolveLibraryName(fileInstance), false);
	}

	public DefNamedElementPair startClass(WrapperInfo nameAndLine, int qualif, boolean parameterized) {
		currentFileDef = getFileDefForInstance(nameAndLine.getFileInstance());
		macroZone = nameAndLine.getMacroZone();
		RfNamedElement namedElement = buildScope.getCurrent();
		String className = nameAndLine.getName();
		boolean trimmed = nameAndLine.isTrimmed();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(className);
		}

		RfClass classNE = namedElement.getLocalMember(RfClass.class, className, false, building);

		// A fresh def is built only to look up an existing one in the file; if found, the existing
		// def replaces it so the same source position is never declared twice.
		RfDefElement cls = new RfClassDef(currentFileDef, nameAndLine);


		RfDefElement def_found = currentFileDef.findDefElement(cls);

		if (def_found != null) {
			cls = def_found;
			// The class is already bound to this def, so the element is re-entered as a duplicate
			// scope; while any duplicate scope is open, import handlers return early and end
			// handlers only restore the file scope.
			if (isNamedElementInDef(classNE, def_found)) {
				pushDuplicateScope(classNE);
				pushScope(cls, classNE);
				return new DefNamedElementPair(cls, classNE);
			}
		}


		// An existing class is reused only when it has no remaining definitions, so a leftover
		// placeholder keeps its identity across rebuilds instead of being replaced.
		RfClass c = classNE != null && classNE.hasNoDefs(false) ? classNE : null;

		Collection<RfNamedElement> cmembers = null;
		// A fragment with this name holds extern declarations made before the class existed; its
		// declarations are detached from the fragment and from their files, and the name is
		// removed from the enclosing scope so the real class can take its place.
		RfFragment elem = namedElement.getFragmentWithPrefix(className, 1, 3);
		if (elem != null) {
			// old implementation candidates
			cmembers = elem.getExternImplementationCandidates();

			// remove old extern declaration
			Collection<RfDefElement> decl = elem.getDeclarations();
			if (decl != null) {
				for (RfDefElement def : decl) {
					elem.removeDef(null, def);
					def.getDefFile().removeChildDef(def);
				}

			}
			RfNamedElement ee = elem.getEnclosingScope();
			if (ee != null) {
				if (ee.internalGetMembers() != null) {
					ee.internalGetMembers().remove(className);
				}
			}
		}
		if (c != null) {
			c.init(qualif, parameterized);
		} else {
			c = new RfClass(className, trimmed, qualif, parameterized);
			namedElement.addMember(c);
		}
		RfDefElement def = c.addDeclaration(cls);
		c.setMacroZone(macroZone);

		// asign the old candidates to the new class
		if (cmembers != null && !cmembers.isEmpty()) {
			for (RfNamedElement ele : cmembers) {
				if (ele.hasNoDefs(true)) {
					continue;
				}
				c.addMember(ele);
			}
		}

		pushScope(def, c);
		return new DefNamedElementPair(def, c);
	}

	public void startExplicitImport(final String name, final String elementName, final int line, final int offset, final IDVTFileInstance fileInstance, boolean regularImport, VlogMacroZone macroZone, boolean isEnabled) {
		this.currentFileDef = getFileDefForInstance(fileInstance);
		this.macroZone = macroZone;
		if (getCountDuplicateScopes() > 0) {
			return;
		}
		RfNamedElement scope = getImportScope();
		boolean undeclaredBlock = false;
		List<ExplicitImportInfo> explicitImports = regularImport ? scope.getExplicitImports() : scope.getExplicitExports();
		int invocationNumber = ((VlogFileInstance) fileInstance).getInvocNumber();
		if (explicitImports != null && !explicitImports.isEmpty()) {
			for (ExplicitImportInfo importInfo : explicitImports) {
				// Same matching rule as for wildcard imports, plus the imported element name must
				// match.
				if (invocationNumber == importInfo.getInvocNumber() && importInfo.getPackageName().equals(name)
						&& importInfo.getElementName().equals(elementName)
						&& importInfo.getParserPath().equals(fileInstance.getParserPath())
						&& importInfo.getLine() == line
						&& (building || macroZone == null || macroZone.equals(importInfo.getMacroZone()))
						) {
					undeclaredBlock = true;
					importInfo.setDirtyCleanUpFlag(false);
					importInfo.setOffset(offset);
					importInfo.setLine(line);
					importInfo.setMacroZone(this.macroZone);
					break;
				}
			}
		}
		if (!undeclaredBlock) {
			ExplicitImportInfo imp = new ExplicitImportInfo(name, elementName, false, line, offset, invocationNumber, fileInstance.getParserPath(), isEnabled);
			imp.setMacroZone(this.macroZone);
			if (regularImport) {
				scope.addExplicitImport(imp, this);
			} else {
				scope.addExplicitExport(imp);
			}

			if (deltaContainer != null) {
				deltaContainer.addedImportInfos.add(imp);
				setIncrementalChangedImports(true, name, scope);
			}
		}
	}

  public RfField startField(WrapperInfo name, int qualifiers, RfDefElement functionDefinition)
  {
    return startField(name, qualifiers, 0, null, false, (byte) 0, functionDefinition);
  }

  public RfField startField(WrapperInfo name, IHidObject expression, int qualifiers)
  {
    // Flag 0x400000 is also read below to build the RfFieldDef, and qualifiers of 4 are passed for
    // this expression form.
    return startField(name, 4, qualifiers | 0x400000, expression, false, (byte) 0, null);
  }

  public RfField startField(WrapperInfo name, int qualifiers, int flags, 
    IHidObject expression, boolean implicitConfig, byte implicitType, 
    RfDefElement functionDefinition)
  {
    return startField(name, qualifiers, flags, expression, 0, implicitConfig, 
      implicitType, functionDefinition);
  }

  public RfField startField(WrapperInfo name, int qualifiers, int flags, 
    IHidObject expression, int rhProperties, boolean implicitConfig, byte implicitType, 
    RfDefElement functionDefinition)
  {
    return startField(name, qualifiers, flags, expression, rhProperties, implicitConfig, 
      implicitType, functionDefinition, null);
  }

  public RfField startField(WrapperInfo name, int qualifiers,int flags, 
    IHidObject expression, int rhProperties, boolean implicitConfig, byte implicitType, 
    RfDefElement functionDefinition, RfHidOperator operator)
  {
    currentFileDef = getFileDefForInstance((IDVTFileInstance) name.getFileInstance());
    macroZone = name.getMacroZone();

    RfNamedElement cnt = buildScope.getCurrent();

    DataType typeInfo = name.getDirectionType();
    String fieldName = name.getName();
    boolean isTrimmed = name.isTrimmed();
    
    if (deltaContainer != null)
    {
      // Only qualifier 256 declarations are recorded as changed type names.
      if ((qualifiers == 256))
        deltaContainer.changedTypeNames.add(fieldName);
    } 

    // Non-ansi ports cannot be handled as fields
    if (cnt instanceof RfInstanceHolder &&  ((RfInstanceHolder)cnt).isNonAnsi() &&
        ((RfInstanceHolder)cnt).hasNonAnsiPortName(fieldName))
    {
      DefNamedElementPair pair = startPort(name, 0, false, null);
      if (pair.getNamedElement() instanceof RfPort)
        return (RfPort)pair.getNamedElement();
    }

    {
      RfField existingField = cnt.getLocalMember(RfField.class, fieldName,true,false);

      // If an instance with the same name exists do not try to merge
      if(existingField instanceof RfInstance)
      {
        existingField = null;
      }

      if (existingField instanceof RfPort)
      {
        // A port that already has definitions takes this declaration as a port of the same kind.
        if (!(existingField.hasNoDefs(true)))
        {
          DefNamedElementPair pair = startPort(name, ((RfPort)existingField).getPortKind(), false, null);

          if (pair.getNamedElement() instanceof RfPort)
            return (RfPort)pair.getNamedElement();
        }
      }
  
      RfDefElement declarationStub = new RfFieldDef(currentFileDef, name, ((flags & 0x400000) != 0));
  
      DataType foundDirty = name.getDirectionType();
  
      RfDefElement rule10ExistingDef = currentFileDef.findDefElement(declarationStub);
      if (rule10ExistingDef != null)
      {
        declarationStub = rule10ExistingDef;
  
        if (existingField != null)
        {
          if (isNamedElementInDef(existingField, rule10ExistingDef))
          {
            currentFileDef.addChildDef(declarationStub);
            return existingField;
          }
        }
      }
      
      // An initializer wraps the type in an expression type; a failure keeps the plain type, and
      // foundDirty then still holds the name's direction type.
      if (expression != null)
      {
        try
        {
          typeInfo = new DataExpressionType(typeInfo);
          ((DataExpressionType)typeInfo).setExpression(expression, rhProperties);
  
          foundDirty = typeInfo;
        }
        catch (Exception exception)
        {
          // ignored
        }
      }
      // all static fn variables should be attached
      if (functionDefinition instanceof RfFunctionDef)
        ((RfFieldDef) declarationStub).setParentDef(functionDefinition);
      else if (functionDefinition instanceof RfCovergroupDef)
        ((RfFieldDef) declarationStub).setParentDef(functionDefinition);
      // enum values
      else if (typeInfo != null && typeInfo.getEnumRange() != null)
        ((RfFieldDef) declarationStub).setParentDef(functionDefinition);
  
      // Remembered before the merge rules below may clear existingField, for the swap further
      // down.
      boolean fds = ((qualifiers == 2 ||
          qualifiers == 256
          || qualifiers == 128) && existingField != null);

      RfField previousField = existingField;
  
      int existingSimbolsNumbers = existingField == null ? 0 : 
        existingField.getDeclarations().size();
        
      // An implicit signal is always replaced by the explicit declaration.
      if  (existingField != null && existingField.isImplicitSignal())
      {
        existingField = null;
      }
      else if (existingField instanceof RfPort)
      {
        // A port absorbs up to two declarations (for example the port list entry and a body
        // declaration); a third makes a new field.
        existingField = existingSimbolsNumbers > 2 ? null : existingField;
      }
      else if (existingField != null)
      {
        // AMS or wreal syntax allows one more declaration before a new field is made.
        boolean isRp1800 = isAmsOrWrealSyntax(name);
        // verilog interconnect rules
        DataType existingTypes = existingField.getDataType();
        if (qualifiers == 128 &&
            existingSimbolsNumbers > 0)
          existingField = null;
        else if (qualifiers == 256 && existingSimbolsNumbers > 0)
          existingField = null;
        else if (qualifiers == 2 && cnt instanceof RfFunction &&
            cnt.isExtern())
        {
          if(existingSimbolsNumbers > 1)
            existingField = null;
        }
        else if (existingTypes != null && typeInfo != null &&
            existingTypes.getDirection() != 0 && typeInfo.getDirection() != 0 &&
            existingSimbolsNumbers > (isRp1800 ? 1:0)
        )
          existingField = null;
        else if (isRp1800)
        {
          if(existingSimbolsNumbers > 2)
            existingField = null;
          else if (typeInfo != null && existingTypes != null)
          {
            if (existingTypes.fDiscipline != null && typeInfo.fDiscipline != null)
              existingField = null;
            else if (existingTypes.fNetType != null || existingTypes.fType != null)
            {
              if (typeInfo.fType != null)
                existingField = null;
            }
          }
        }
        else if (isVerilog1364Syntax(name))
        {
          if(existingSimbolsNumbers > 1)
            existingField = null;
          else if (typeInfo != null && existingTypes != null && 
                   (existingTypes.fType != null && typeInfo.fType != null) )
            existingField = null;
        }
        else
        {
          if(existingSimbolsNumbers > 1)
            existingField = null;
          else if (typeInfo != null && existingTypes != null && 
            ((existingTypes.fType != null && typeInfo.fType != null) ||
              (existingTypes.fNetType != null && typeInfo.fNetType != null)) )
            existingField = null;
        }
      }
      
  
      // Qualifiers 2, 256 and 128 with a found field that the rules above rejected swap the
      // previous field out of the scope before a new one is added, so only one member of that name
      // stays visible.
      if  (existingField == null && previousField != null && fds)
        cnt.swapElement(previousField);
  
      if ((cnt instanceof RfFunction || cnt instanceof RfActionBlock) && (
          qualifiers == 1 ||
          qualifiers == 4)
        )
      {
        // Inside a function or action block, qualifiers 1 and 4 take the kind of the already
        // declared field, or 4 when there is none, so a local redeclaration does not change its
        // kind.
        qualifiers = existingField != null && !existingField.hasNoDefs(true) ?
          existingField.getFieldKind():4;
      }

      if (existingField != null)
      {
        if ((qualifiers == 2 ||
          qualifiers == 256 ||
          qualifiers == 128 ||
          qualifiers == 8 ||
          cnt instanceof RfStruct))
        {
          // A field with no definitions left is swapped back into the scope before it is
          // reinitialized.
          if (existingField.hasNoDefs(true))
            cnt.swapElement(existingField);
        }
  
        // mark the parent class as changed.
        String existingValue = existingField.getInitialValue(false);
        String newParameterValue = name.getAlias();
        
        // A changed or removed initial value on a qualifier 2, 256 or 128 declaration marks the
        // enclosing scope as changed, so users of that value get rebuilt.
        if ((qualifiers == 2 ||
              qualifiers == 256 ||
              qualifiers == 128) &&
            deltaContainer != null &&
            (newParameterValue != null && !newParameterValue.equals(existingValue) ||
             (newParameterValue == null && existingValue != null)))
          deltaContainer.addChangedParentClass(existingField.getEnclosingScope()); 
        
        // Set for an argument of an extern function whose field already has declarations while the
        // definition is not a prototype; its type is then dropped so the out-of-body definition
        // does not overwrite the prototype type. This casts functionDefinition to RfFunctionDef,
        // so such a call must pass one.
        boolean detectedWrongField = ((qualifiers & 2) != 0 &&
            cnt instanceof RfFunction && cnt.isExtern() &&
             existingSimbolsNumbers > 0 && !((RfFunctionDef)functionDefinition).isPrototype() );
        
        if (detectedWrongField)
          typeInfo = null;

        existingField.init(typeInfo, qualifiers, flags, 
          newParameterValue, 
          implicitConfig, implicitType, operator);
      }
      else
      {
        // An enum range element met again with qualifier 16 only gains a data type on the
        // definition; no new field is created.
        if ((qualifiers == 16) && 
          previousField != null && previousField.isEnumRangeElement())
        {
          ((RfFieldDef) declarationStub).addDataType(previousField, foundDirty);
          return previousField;
        }
        else
        {
          // Flags 0x800 or 0x10 mark a predefined field, which keeps the raw comment above the
          // declaration.
          if ((flags & 0x800) == 0 &&
            (flags & 0x10) == 0)
          {
            existingField = new RfField(fieldName, isTrimmed, typeInfo, qualifiers, flags, name.getAlias(), implicitConfig, implicitType, operator);
          }
          else
          {
            existingField = new RfPredefinedField(fieldName, typeInfo, qualifiers, flags, name.getAlias(), 
                                                  name.getComment().getRawAboveComment());
          }
          cnt.addMember(existingField);
        }
      }
  
      // The flags are stored as qualifiers after init so a merged field carries the flags of its
      // latest declaration.
      existingField.setQualifiers(flags);
      RfDefElement fieldDefinition = existingField.addDeclaration(declarationStub);
      existingField.setMacroZone(macroZone);
      currentFileDef.addChildDef(fieldDefinition);
      ((RfFieldDef) fieldDefinition).addDataType(existingField, foundDirty);
  
      return existingField;
    }
  }

	public DefNamedElementPair startFunction(WrapperInfo wi,
			final int fKind,
			final boolean autoFunction, // auto flag
			final int thisQualifiers, // virtual, extern, protected, local, static, parallelism
			List<TimeConsumingStatement> timeConsumingStatements,
			String contextString,
			final boolean isExport,
			String headerExtraText) throws RecognitionException {

		String functionName = wi.getName();

		if (functionName == null) {
			return null;
		}

		boolean isFuncDeclAbsolute = wi.isAbsolute();
		
		contextString = DVTStringUtil.normalize(contextString);
		headerExtraText = DVTStringUtil.normalize(headerExtraText);
		
		currentFileDef = getFileDefForInstance((IDVTFileInstance) wi.getFileInstance());
		macroZone = wi.getMacroZone();

		// check if this is :: definition
		String[] splitted = isFuncDeclAbsolute ? new String[] { functionName } : DVTStringUtil.split(DVTStringUtil.SCOPE_SEPARATOR, functionName);
		// With an absolute declaration the name is never split on "::", so an absolute name is
		// always looked up as one name in the current scope.
		RfNamedElement scope;
		RfNamedElement originalScope = scope = buildScope.getCurrent();
		if (splitted.length >= 2) {
			// <NAME>::<NAME>
			// <NAME>::<NAME>::<NAME>
			// <NAME>::<NAME>::<NAME>::<NAME>
			functionName = splitted[splitted.length - 1];

			for (int i = 0; i < splitted.length - 1; ++i) {
				// A package prefix is tried only on the first segment and only with three or more
				// segments, as in P::C::f. For A::f the first segment is resolved as a class, then
				// a typedef to a class, then a fragment.
				if (i == 0 && splitted.length > 2) {
					RfNamedElement prefordef = scope.getPackageWithPrefix(splitted[i], 1);
					if (prefordef != null) {
						scope = prefordef;
						continue;
					}
				}
				
				RfNamedElement classPref = scope.getClassWithPrefix(splitted[i], 1, 3);
				if (classPref == null) {
					// Typedefs are looked up from the original scope, not the narrowed one, and
					// are used only when they translate to a class.
					RfTypeAlias typedefWithPref = originalScope.getTypeAliasWithPrefix(splitted[i], 1, 3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
					if (typedefWithPref != null) {
						IRfNamedElement translatedType = typedefWithPref.getTranslatedType();
						if (translatedType instanceof RfClass) {
							classPref = (RfClass) translatedType;
						}
					}
				}
				if (classPref == null) {

					// no package or class with this name: use a fragment scope
					RfFragment frag = originalScope.getLocalMember(RfFragment.class, splitted[i], false, building);

					RfDefElement fragDef = new RfFragmentDef(currentFileDef, wi.getStartInfo(), wi.getNameInfo(), wi.getEndInfo());
					RfDefElement oldFragDef = currentFileDef.findDefElement(fragDef);
					if (oldFragDef != null) {
						fragDef = oldFragDef;
						// check also to see if the fragment really contains the def
						if (isNamedElementInDef(frag, fragDef)) {
							// the fragment is already processed
							currentFileDef.addChildDef(fragDef);
							scope = frag;
							continue;
						}
					}
					if (frag == null) {
						frag = new RfFragment(splitted[i], isFuncDeclAbsolute);
						scope.addMember(frag);
					}

					fragDef = frag.addDeclaration(fragDef);

					currentFileDef.addChildDef(fragDef);

					scope = frag;
					continue;
				} else {
					scope = classPref;
				}
			}
		}

		// DPI flags: 1 = C, 2 = SV, 4 = import, 8 = export
		byte dpicFunc = 0;
		if (contextString != null && contextString.length() > 1) {
			char lastChar = contextString.charAt(contextString.length() - 1);
			if (lastChar == 'C') {
				dpicFunc |= 1;
			} else {
				dpicFunc |= 2;
			}
			if (isExport) {
				dpicFunc |= 8;
			} else {
				dpicFunc |= 4;
			}
		}

		// search for a function "found" in the given scope
		RfFunction function = scope.getLocalMember(RfFunction.class, functionName, false, building);

		// The third argument is true only for names with three or more segments.
		RfDefElement newdef = new RfFunctionDef(currentFileDef,  wi, splitted.length > 2 , (byte) fKind, dpicFunc);
		RfDefElement olddef = currentFileDef.findDefElement(newdef);
		if (olddef != null) {
			newdef = olddef;
			// check also to see if the function really contains the def
			if (isNamedElementInDef(function, newdef)) {
				pushDuplicateScope(function);
				pushScope(newdef, function);

				return new DefNamedElementPair(newdef, function);
			}
		}
					
		// For the ".*" entry inside a modport, the existing declaration is reused. No new def is
		// added for it.
		if (function instanceof RfModportFunction && scope instanceof RfModport && ".*".equals(functionName)) {
			RfDefElement defElement = function.getDeclaration();
			if (defElement != null) {
				pushScope(defElement, function);
				return new DefNamedElementPair(defElement, function);
			}
		}
		
		// A predefined sample inside a covergroup is dropped, so a user-defined sample creates its
		// own function instead of changing the built-in one.
		if (scope instanceof RfCovergroup && function instanceof RfPredefinedFunction 
				&& "sample".equals(functionName)) {
			// let's create a real sample
			function = null;
		}
		
		DataType type;
		// fKind 2 is treated as a constructor when the scope is a class or covergroup. Its type is
		// then the scope name rather than the declared type.
		if (2 == fKind && (scope instanceof RfClass || scope instanceof RfCovergroup)) {
			// constructors get the enclosing class as their type
			type = new DataType(scope.getName());
		} else {
			type = wi.getDataType();
		}
		// out of class function definition
		boolean outofClassFcnDef = (scope != originalScope) && (scope instanceof RfClass || scope instanceof RfFragment);

		// Time-consuming statements are kept only while linting is on, both here and in
		// endFunction.
		if (!isLintingEnabled())
			timeConsumingStatements = null;

		if (function != null) {
			// we should check for updating the info of this funtion
			if (building && deltaContainer != null && type != null && !type.equalsChangedFieldAndMethodDataType(function.getDataType())) {
				deltaContainer.changedElements.add(function);
			}
			if (!outofClassFcnDef)
				function.init(isExport ? function.getDataType() : type, fKind, thisQualifiers, timeConsumingStatements, headerExtraText);

			// A predefined function found through the class hierarchy is added to the class only
			// when the class does not hold it locally already.
			if (scope instanceof RfClass && function instanceof RfPredefinedFunction 
					&& scope.getLocalMember(RfPredefinedFunction.class, functionName, true) == null) {				
				scope.addMember(function);
			}
		} else {
			if (scope instanceof RfModport) {
				function = new RfModportFunction(functionName, isFuncDeclAbsolute, type, fKind, thisQualifiers, timeConsumingStatements, headerExtraText);
			} else {
				function = new RfFunction(functionName, isFuncDeclAbsolute, type, fKind, thisQualifiers, timeConsumingStatements, headerExtraText);
			}
			scope.addMember(function);
		}
		
		if (dpicFunc != 0) {
			// Exports and imports are kept in separate maps keyed by the short function name. The
			// identity set keeps distinct function objects that compare equal, so a function with
			// the same name in several scopes is recorded once per object.
			Map<String, Set<RfFunction>> dpiContainer = isExport ? fRfProjectContent.fExportDPICMethodsMap
					: fRfProjectContent.fImportDPICMethodsMap;
			dpiContainer.putIfAbsent(functionName, Sets.newIdentityHashSet());
			dpiContainer.get(functionName).add(function);
			
			if (deltaContainer != null) {	
				deltaContainer.dirtyElements.add(scope);
			}
		}

		// 0x80: virtual qualifier
		if (scope instanceof RfClass && (thisQualifiers & 0x80) == 128) {
			if ("pre_randomize".equals(functionName) || "post_randomize".equals(functionName)) {
				throw new RecognitionException(
						"The '" + functionName + "()' built-in function cannot be declared virtual", 
						wi.getFileInstance().getParserPath().path, 
						wi.getLine(), 0, wi.getStartInfo().realOffset, functionName.length());
			}
		}

		// 0x100: override qualifier, marked on the class as well
		if (scope instanceof RfClass && (thisQualifiers & 0x100) == 256) {
			scope.setQualifiers(scope.getQualifiers() | 0x100);
		}
		
		((RfFunctionDef) newdef).setOutOfClassDefinition(outofClassFcnDef);
		((RfFunctionDef) newdef).setPrototype(!outofClassFcnDef & autoFunction);
		// addDeclaration may return an existing def instead of newdef. In that case the
		// out-of-class and prototype flags are copied onto it, and that def is pushed and
		// returned.
		RfDefElement definition = function.addDeclaration(newdef);
		if (definition != newdef && definition instanceof RfFunctionDef) {
			newdef = definition;
			((RfFunctionDef) newdef).setOutOfClassDefinition(outofClassFcnDef);
			((RfFunctionDef) newdef).setPrototype(!outofClassFcnDef & autoFunction);
		}
		
		function.setMacroZone(macroZone);
		
		pushScope(newdef, function);
		
		((RfFunctionDef) newdef).addDataType(function, wi);
		
		return new DefNamedElementPair(newdef, function);
	}

	public RfInstance startInstance(WrapperInfo wrapperInfo, int fieldQualifier) {
		RfNamedElement scope = null;
		RfInstance rfInst = null;

		currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapperInfo.getFileInstance());
		macroZone = wrapperInfo.getMacroZone();
		// Instances resolve against the import scope, not the current build scope.
		scope = getImportScope();

		String name = wrapperInfo.getName();

		RfDefElement newDef = new RfInstanceDef(currentFileDef, wrapperInfo, false);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		boolean instancesDiffs = false;

		RfLibrary lib = buildScope.getLibrary();
		// Instances with a display name or hids are bind instances and are searched in the
		// library, not in the scope.
		if (wrapperInfo.getDisplayName() != null || wrapperInfo.getHids() != null) {
			List<RfInstance> instanceToBind = lib.getBindInstances(wrapperInfo.getName(), scope, false);
			if (instanceToBind != null) {
				// Bind instances match on name, target scope and target instances together. For
				// example, name "u1", target "top" and hids "h" give the key "u1[top:h]".
				String bindActualName = name + "[" + wrapperInfo.getDisplayName() + ":" + wrapperInfo.getHids() + "]";

				for (RfInstance foundInst : instanceToBind) {

					if (bindActualName.equals(foundInst.getName() + "[" + foundInst.getTargetScope() + ":" + foundInst.getTargetInstances() + "]")) {
						rfInst = foundInst;
						break;
					}

					// the first instance with the same name decides whether the bind targets changed
					if (wrapperInfo.getName().equals(foundInst.getName())) {
						if ((building && deltaContainer != null && wrapperInfo.getDisplayName() != null && !wrapperInfo.getDisplayName().equals(foundInst.getTargetScope())) ||
								(wrapperInfo.getHids() != null && !wrapperInfo.getHids().equals(foundInst.getTargetInstances()))) {
							instancesDiffs = true;
						}
						break;
					}
				}
			}

		} else {
			rfInst = scope.getLocalMember(RfInstance.class, name, false, building);
		}

		if (refDef != null) {
			newDef = refDef;
			if (rfInst != null && isNamedElementInDef(rfInst, refDef)) {
				// the element already belongs to the found definition
				currentFileDef.addChildDef(newDef);

				return rfInst;
			}
		}

		if (rfInst != null && !rfInst.hasNoDefs(true)) {
			rfInst = null;
		}

		if (rfInst != null) {
			rfInst.init(wrapperInfo.getDirectionType(), wrapperInfo.getDisplayName(), wrapperInfo.getHids());

		} else {
			if (wrapperInfo.getDisplayName() != null || wrapperInfo.getHids() != null) {
				// Earlier bind instances with this name are dropped from the library before the
				// new one is created.
				lib.cleanBindInstances(wrapperInfo.getName());
			}
			rfInst = RfInstance.create(wrapperInfo.getName(), wrapperInfo.isTrimmed(), wrapperInfo.getDirectionType(), 0, wrapperInfo.getDisplayName(), wrapperInfo.getHids());

			if (rfInst.isInstanceToBind()) {
				// A bind instance whose targets changed is recorded in the delta. It is then held
				// by the library until it is bound, not added to the scope.
				if (deltaContainer != null && instancesDiffs) {
					deltaContainer.changedElements.add(rfInst);
				}

				//to be bound later
				lib.addBindInstance(rfInst, scope);
			} else {

				scope.addMember(rfInst);
			}
		}

		rfInst.setMacroZone(macroZone);
		// Qualifiers are replaced here, not ORed, so bits from an earlier pass are discarded.
		rfInst.setQualifiers((fieldQualifier));

		RfDefElement instDef = rfInst.addDeclaration(newDef);
		currentFileDef.addChildDef(instDef);
		((RfInstanceDef) instDef).addDataType(rfInst, wrapperInfo.getDirectionType());

		return rfInst;
	}

	public DefNamedElementPair startInterface(WrapperInfo wi,
			final int qualifiers,
			final String headerExtraText,
			HidImplicit[] p) {

		currentFileDef = getFileDefForInstance((IDVTFileInstance) wi.getFileInstance());
		macroZone = wi.getMacroZone();

		RfNamedElement scope = getImportScope();
	
		String interfaceName = wi.getName();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(interfaceName);
		}

		// An existing interface with this name is reused only if it has no defs yet, as the check
		// below enforces. Otherwise a new element is added to the scope.
		RfInterface iface = scope.getLocalMember(RfInterface.class, interfaceName, false, building);

		RfDefElement newdef = new RfInterfaceDef(currentFileDef,  wi);
		RfDefElement olddef = currentFileDef.findDefElement(newdef);
		// The same def was already found in this file, and the element contains it. The element is
		// marked as a duplicate scope, so the matching end call only pops scopes.
		if (olddef != null) {
			newdef = olddef;
			// check also to see if the interface really contains the def
			if (isNamedElementInDef(iface, newdef)) {
				pushDuplicateScope(iface);
				pushScope(newdef, iface, true);
				return new DefNamedElementPair(newdef, iface);
			}
		}
					
		// reuse an existing entry only if no defs are added to it yet
		if (iface == null || !iface.hasNoDefs(false)) {
			iface = null;
		}

		if (iface == null) {
			iface = new RfInterface(interfaceName, wi.isAbsolute(), headerExtraText,p);
			scope.addMember(iface);
		} else {
			// Reusing an empty entry refreshes the timescale and reconnects implicit generate
			// blocks that are already present.
			iface.setTimescale(p);
			
			checkIfExistImplicitIncludedGenerateBlocks(iface, newdef);
		}
		
		iface.setMisingParameterPortList(true);
		iface.setQualifiers(qualifiers);	
		iface.setMacroZone(macroZone);

		RfDefElement actualdef = iface.addDeclaration(newdef);
		
		pushScope(actualdef, iface, true);
		return new DefNamedElementPair(actualdef, iface);
	}

	public void startLibrary(String name, boolean force) {
		if (name == null) {
			return;
		}
		name = toCanonicalLibraryName(name);
		RfLibrary targetLibrary = buildScope.getLibrary();
		// A locked library can only be replaced by a forced call; switching to the library that is
		// already current does nothing.
		if (targetLibrary != null && ((libraryLocked && !force) || name.equals(targetLibrary.getName()))) {
			return;
		}

		// The lock is sticky: once a forced switch happens, later unforced switches are ignored
		// until the preprocessor resets it.
		libraryLocked |= force;

		RfLibrary newLibrary = getOrCreateLibrary(name);
		buildScope.setLibrary(newLibrary);
		currentLibraryName = name;

		if (switchLibraryListener != null) {
			switchLibraryListener.switchLibrary(newLibrary);
		}

	}

	public DefNamedElementPair startModule(WrapperInfo nameAndLine, int qualif, String timescale, HidImplicit[] timeprecision) {
		currentFileDef = getFileDefForInstance(nameAndLine.getFileInstance());
		macroZone = nameAndLine.getMacroZone();
		RfNamedElement namedElement = getImportScope();
		String moduleName = nameAndLine.getName();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(moduleName);
		}

		RfModule moduleNE = namedElement.getLocalMember(RfModule.class, moduleName, false, building);

		RfDefElement module = new RfModuleDef(currentFileDef, nameAndLine);
		RfDefElement def_found = currentFileDef.findDefElement(module);
		if (def_found != null) {
			module = def_found;
			if (isNamedElementInDef(moduleNE, def_found)) {
				pushDuplicateScope(moduleNE);
				pushScope(module, moduleNE, true);
				return new DefNamedElementPair(module, moduleNE);
			}
		}

		RfModule m = moduleNE != null && moduleNE.hasNoDefs(false) ? moduleNE : null;
		if (m == null) {
			m = new RfModule(moduleName, nameAndLine.isTrimmed(), timescale, timeprecision);
			namedElement.addMember(m);

		} else {
			m.setTimescale(timeprecision);
			// A reused module is checked against the new def for implicitly included generate
			// blocks.
			checkIfExistImplicitIncludedGenerateBlocks(m, module);
		}

		// Starts each declaration as if it has no parameter port list.
		m.setMisingParameterPortList(true);
		m.setQualifiers(qualif);
		m.setMacroZone(macroZone);
		RfDefElement def = m.addDeclaration(module);
		pushScope(def, m, true);
		return new DefNamedElementPair(def, m);
	}

	public DefNamedElementPair startPackage(WrapperInfo nameAndLine, int qualif) {
		currentFileDef = getFileDefForInstance(nameAndLine.getFileInstance());
		macroZone = nameAndLine.getMacroZone();
		RfLibrary library = buildScope.getLibrary();
		String pkgName = nameAndLine.getName();
		// Holds the package name until the matching endPackage call clears it.
		libraryName = pkgName;

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(pkgName);
		}

		RfPackage packageNE = library.getLocalMember(RfPackage.class, pkgName, false, building);

		RfDefElement def_ = new RfPackageDef(currentFileDef, nameAndLine);
		RfDefElement def_found = currentFileDef.findDefElement(def_);
		if (def_found != null) {
			def_ = def_found;
			if (isNamedElementInDef(packageNE, def_found)) {
				pushDuplicateScope(packageNE);
				pushScope(def_, packageNE);
				return new DefNamedElementPair(def_, packageNE);
			}
		}
		RfPackage pkg = packageNE != null && packageNE.hasNoDefs(false) ? packageNE : null;

		if (pkg == null) {
			pkg = new RfPackage(pkgName, nameAndLine.isTrimmed());
			library.addPackage(pkg);
		}
		pkg.setQualifiers(qualif);
		pkg.setMacroZone(macroZone);
		RfDefElement def = pkg.addDeclaration(def_);
		pushScope(def, pkg);
		return new DefNamedElementPair(def, pkg);
	}

  public DefNamedElementPair startPort(WrapperInfo name, int direction, boolean implicit, RfDefElement fn)
  {
    return startPort(name, direction, implicit, false, fn);
  }

  public DefNamedElementPair startPort(WrapperInfo name, int direction, boolean implicit, 
    boolean ignoreExplicitType, RfDefElement fn)
  {
    currentFileDef = getFileDefForInstance((IDVTFileInstance) name.getFileInstance());
    macroZone = name.getMacroZone();
    RfNamedElement container = buildScope.getCurrent();
    DataType directionType = name.getDirectionType();

    // Inside a function, a port is an argument field with qualifier 2, and null is returned, so
    // callers must accept a null pair.
    if (container instanceof RfFunction)
    {
      // function argument
      startField(name, 2, 0, null, false, (byte) 0, fn);
      return null;
    }

    // In a non-ANSI holder an input not found in the port list becomes a plain field, and null is
    // returned.
    if (!(implicit) && (direction == 1) &&
        (container instanceof RfInstanceHolder) && ((RfInstanceHolder)container).isNonAnsi() &&
        !((RfInstanceHolder)container).hasNonAnsiPortName(name.getName()))
    {
      // non-ansi declaration of a name missing from the port list is declared as a field
      startField(name, 1, 0, null, false, (byte) 0, null);
      return null;
    }

    RfField existingField = container.getLocalMember(RfField.class, name.getName(), false, false);

    RfDefElement declarationStub = new RfPortDef(currentFileDef, name, implicit, false);
    
    RfDefElement rule10ExistingDef = currentFileDef.findDefElement(declarationStub);

    if (rule10ExistingDef != null)
    {
      declarationStub = rule10ExistingDef;
      if (existingField != null && isNamedElementInDef(existingField, rule10ExistingDef))
      {
        currentFileDef.addChildDef(declarationStub);
        return new DefNamedElementPair(declarationStub, existingField);
      }
    }

    boolean needsRewriteVerilogany = false;
    // Direction 1 with a packed dimension is reset to 0; without one the port is queued in
    // pendingPorts for rewriting after the merge.
    if (!ignoreExplicitType && (direction == 1))
    {
      if (directionType.hasPackedDimension())
        direction = 0;
      else
      {
        // collected in pendingPorts below
        needsRewriteVerilogany = true;
      }
    }

    if  (existingField != null && existingField.isImplicitSignal())
    {
      existingField = null;
    }

    int existingSimbolsNumbers = existingField == null ? 0 : 
      existingField.getDeclarations().size();

    boolean isInterconnectDef = existingField instanceof RfPort && !(existingField.hasNoDefs(true)) &&
                                ((RfPortDef)existingField.getDeclaration()).isInListOfPorts();
    byte existingPortDir = existingField instanceof RfPort ? ((RfPort)existingField).getRawPortKind() : (byte) 0;
    boolean nonVerilogAnyDirection = false;

    // An explicit declaration of a new name, or of a port with raw kind 3, takes the existing raw
    // kind, which is 0 when there is no field.
    if (!implicit && (existingField == null || existingPortDir == 3))
    {
      direction = existingPortDir;
    }
    else if (existingField instanceof RfPort)
    {
      if (implicit)
      {
        // An implicit declaration of a port already in the list of ports reuses that port and
        // returns at once; a declaration is added only when it is not under an alias or has no
        // definitions.
        if (isInterconnectDef)
        {
          if (!((RfPort)existingField).isUnderAlias() || existingField.hasNoDefs(true))
          {
            declarationStub = existingField.addDeclaration(declarationStub);
            currentFileDef.addChildDef(declarationStub);
          }
          return new DefNamedElementPair(declarationStub, existingField);
        }
      }
      else
      {
        boolean isRp1800 = isAmsOrWrealSyntax(name);
        DataType existingTypes = existingField.getDataType();
        byte newDirection = 0;
        byte existingDirection = 0;
        // A port already in the list of ports counts one extra declaration before a new field is
        // made.
        int listedPort = isInterconnectDef ? 1 : 0;
        nonVerilogAnyDirection = !isRp1800 && (container instanceof RfInstanceHolder) &&
           ((RfInstanceHolder)container).isNonAnsi() && isInterconnectDef &&
           existingTypes.isEmpty() && !directionType.isEmpty();

        // if there is a direction set and will be merged with a port do not create a floating declaration
        if (directionType != null && (newDirection = directionType.getDirection()) != 0 && 
            existingTypes != null && (existingDirection = existingTypes.getDirection()) != 0 &&
            newDirection != existingDirection)
          existingField = null;
        else if (isRp1800)
        {
          if(existingSimbolsNumbers > 2 + listedPort)
            existingField = null;
          else if (existingTypes != null && directionType != null)
          {
            if (existingTypes.fDiscipline != null && directionType.fDiscipline != null)
              existingField = null;
            else if (existingTypes.fType != null && directionType.fType != null)
              existingField = null;
            else if (existingTypes.fNetType != null && directionType != null && directionType.fNetType != null)
              existingField = null;
          }
        }
        else if (isVerilog1364Syntax(name))
        {
          if(existingSimbolsNumbers > 1 + listedPort)
            existingField = null;
          else if (existingTypes != null && directionType != null)
          {
            if (existingTypes.fType != null && directionType.fType != null)
              existingField = null;
            else if (existingTypes.fNetType != null && directionType != null && directionType.fNetType != null)
              existingField = null;
          }
        }
        else if(existingSimbolsNumbers > 1 + listedPort)
          existingField = null;
        else if (directionType != null && existingTypes != null && 
          ((existingTypes.fType != null && directionType.fType != null) ||
            (existingTypes.fNetType != null && directionType.fNetType != null)))
          existingField = null;

        // An identical repeated declaration with the same direction and type makes a new port
        // rather than merging into the existing one.
        if (existingSimbolsNumbers > 0 && existingField != null &&
            existingTypes != null && newDirection == existingDirection &&
            existingTypes.equals(directionType))
          existingField = null;
      }
    }
    else
      existingField = null;

    if (existingField instanceof RfPort)
    {
      ((RfPort) existingField).init(directionType, 1, direction, 1, name.getAlias());

      // if there is no declared symbol yet on this then swap it.
      if (existingSimbolsNumbers == 0)
        container.swapElement(existingField);
      
      
      if (existingField instanceof RfModportPort)
        ((RfModportPort)existingField).setAdditional(name.getFirstRhValue(), name.getOperator());
    }
    else
    {
      // Modports and clocking blocks get modport ports holding the first right-hand value and
      // operator.
      if (container instanceof RfModport || container instanceof RfClockingBlock)
        existingField = new RfModportPort(name.getName(), name.isTrimmed(), directionType, direction, name.getFirstRhValue(), name.getOperator());
      else
        existingField = new RfPort(name.getName(), name.isTrimmed(), directionType, direction, name.getAlias());

      container.addMember(existingField);
    }

    if (needsRewriteVerilogany)
      pendingPorts.add((RfPort) existingField);
    
    ((RfPort) existingField).setMacroZone(macroZone, nonVerilogAnyDirection);
    RfDefElement fieldDefinition = existingField.addDeclaration(declarationStub);
    currentFileDef.addChildDef(fieldDefinition);
    ((RfPortDef) fieldDefinition).addDataType(existingField, name.getDirectionType());
    
    return new DefNamedElementPair(fieldDefinition, existingField);
  }

	public DefNamedElementPair startProgram(WrapperInfo wi,
			final int qualifiers,
			final String headerExtraText,
			HidImplicit[] p) {

		currentFileDef = getFileDefForInstance((IDVTFileInstance) wi.getFileInstance());
		macroZone = wi.getMacroZone();

		RfNamedElement scope = getImportScope();
		String programName = wi.getName();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(programName);
		}

		RfProgram rfprogram = scope.getLocalMember(RfProgram.class, programName, false, building);

		RfDefElement newdef = new RfProgramDef(currentFileDef,  wi);
		RfDefElement olddef = currentFileDef.findDefElement(newdef);
		if (olddef != null) {
			newdef = olddef;
			// check also to see if the program really contains the def
			if (isNamedElementInDef(rfprogram, newdef)) {
				pushDuplicateScope(rfprogram);
				pushScope(newdef, rfprogram, true);
				return new DefNamedElementPair(newdef, rfprogram);
			}
		}
			
		// reuse an existing entry only if no defs are added to it yet
		if (rfprogram == null || !rfprogram.hasNoDefs(false)) {
			rfprogram = null;
		}

		if (rfprogram == null) {
			rfprogram = new RfProgram(programName, wi.isAbsolute(), headerExtraText, p);
			scope.addMember(rfprogram);
		} else {
			rfprogram.setTimescale(p);
			
			checkIfExistImplicitIncludedGenerateBlocks(rfprogram, newdef);
		}
		
		rfprogram.setMisingParameterPortList(true);
		rfprogram.setQualifiers(qualifiers);	
		rfprogram.setMacroZone(macroZone);

		RfDefElement actualdef = rfprogram.addDeclaration(newdef);
		
		pushScope(actualdef, rfprogram, true);
		return new DefNamedElementPair(actualdef, rfprogram);
	}

  public RfTypeAlias startType(WrapperInfo name, int qualifiers,boolean netTypeAlias, String interconnectType)
  {
    currentFileDef = getFileDefForInstance((IDVTFileInstance) name.getFileInstance());
    macroZone = name.getMacroZone();

    RfNamedElement cnt = buildScope.getCurrent();
    String fieldName = name.getName();
    boolean isTrimmed = name.isTrimmed();
    DataType typeInfo = name.getDirectionType();
    boolean forwardTypedef = typeInfo!= null && "[defined later]".equals(typeInfo.fType);
    if (deltaContainer != null)
    {
      if (!(cnt instanceof RfActionBlock))
      {
        deltaContainer.changedTypeNames.add(fieldName);
      }
    }

    RfDefElement declaration = new RfTypeAliasDef (currentFileDef, name);

    // A definition already recorded at this place in the file means the same text is being built
    // again; its alias is reused instead of making a duplicate.
    RfDefElement rule10ExistingDef = currentFileDef.findDefElement(declaration);

    if (rule10ExistingDef != null)
    {
      declaration = rule10ExistingDef;
      List<RfTypeAlias> existingAliases = cnt.getLocalMembers(RfTypeAlias.class);
      if (existingAliases != null)
      {
        for (RfTypeAlias field : existingAliases)
        {
          if (isNamedElementInDef(field, rule10ExistingDef))
          {
            currentFileDef.addChildDef(declaration);
            return field;
          }
        }
      }
    }

    // Only an alias without definitions is reused; one that already has definitions leaves alias
    // null and a new alias is added.
    RfTypeAlias existingField = cnt.getLocalMember(forwardTypedef ? RfForwardTypedef.class:RfTypeAlias.class, fieldName,false,building);
    RfTypeAlias alias = existingField == null || !(existingField.hasNoDefs(true)) ? null:existingField;

    if (alias != null)
    {
      // During a build with a delta container, a changed data type on a reused alias is recorded
      // as a changed element.
      if (building && deltaContainer != null &&
        typeInfo != null && !typeInfo.equalsChangedFieldAndMethodDataType(alias.getDataType()))
        deltaContainer.changedElements.add(alias);

      if (!netTypeAlias || !(alias instanceof RfNetTypeAlias))
        alias.init(typeInfo, qualifiers);
      else
        ((RfNetTypeAlias)alias).init(typeInfo, interconnectType,qualifiers);
    }
    else
    {
      if (forwardTypedef)
        alias = new RfForwardTypedef(fieldName, isTrimmed, typeInfo);
      else if (netTypeAlias)
        alias = new RfNetTypeAlias(fieldName, isTrimmed, typeInfo, interconnectType, 1);
      else
        alias = new RfTypeAlias(fieldName, isTrimmed,typeInfo,qualifiers);

      cnt.addMember(alias);
    }
    // A typedef naming a local struct gives that struct this alias name; forward typedefs carry no
    // real type and are skipped.
    if (!forwardTypedef && typeInfo != null)
    {
      String aliasName = typeInfo.getType();
      if (aliasName != null)
      {
        RfStruct memberStruct = cnt.getLocalMember(RfStruct.class,aliasName,false,building);
        if (memberStruct != null)
          memberStruct.setAliasName(fieldName);
      }
    }
    alias.setMacroZone(macroZone);

    RfDefElement aliasDefinition = alias.addDeclaration(declaration);
    currentFileDef.addChildDef(aliasDefinition);
    return alias;
  }

	public void startWildcardImport(final String name, final int line, final int offset, final IDVTFileInstance fileInstance, final boolean regularImport, VlogMacroZone macroZone, boolean enabled) {
		this.currentFileDef = getFileDefForInstance(fileInstance);
		this.macroZone = macroZone;
		if (getCountDuplicateScopes() > 0) {
			return;
		}
		RfNamedElement scope = getImportScope();
		boolean undeclaredBlock = false;

		List<ImportInfo> importInfos = regularImport ? scope.getWildcardImports() : scope.getWildcardExports();
		int invocationNumber = ((VlogFileInstance) fileInstance).getInvocNumber();
		if (importInfos != null && !importInfos.isEmpty()) {
			for (ImportInfo importInfo : importInfos) {
				// An import counts as the same one only if invocation, package, file and line all
				// match; the macro zone is compared only outside a full build when a zone is
				// given. A match is refreshed in place instead of being added again.
				if (invocationNumber == importInfo.getInvocNumber() && importInfo.getPackageName().equals(name)
						&& importInfo.getParserPath().equals(fileInstance.getParserPath())
						&& importInfo.getLine() == line
						&& (building || macroZone == null || macroZone.equals(importInfo.getMacroZone()))) {
					undeclaredBlock = true;

					importInfo.setDirtyCleanUpFlag(false);
					importInfo.setOffset(offset);
					importInfo.setLine(line);
					importInfo.setMacroZone(this.macroZone);
					break;
				}
			}
		}
		// Only new imports go into the delta container, which marks the delta dirty so scopes that
		// import this package are reconsidered.
		if (!undeclaredBlock) {
			ImportInfo imp = new ImportInfo(name, line, offset, invocationNumber, fileInstance.getParserPath(), enabled);
			imp.setMacroZone(this.macroZone);
			if (regularImport) {
				scope.addWildcardImport(imp, this);
			} else {
				scope.addWildcardExport(imp);
			}

			if (deltaContainer != null) {
				deltaContainer.addedImportInfos.add(imp);
				setIncrementalChangedImports(true, name, scope);
			}
		}
	}

    /**
     * Replaces oldInv with newInv only if oldInv was present for this path. Otherwise the set is
     * left untouched.
     */
    public void updateInvocationIndexForPath(ParserPath path, int oldInv, int newInv) {
        if (fRfProjectContent.fInvocationIndicesByPath == null)
        {
            return;
        }
        if (path == null)
        {
            return;
        }
        
        Set<Integer> invocations = fRfProjectContent.fInvocationIndicesByPath.get(path);
        if (invocations == null)
        {
            return;
        }
        // Set.remove takes an Object, so oldInv is boxed and compared by value here, not used as a
        // position.
        if (!invocations.remove(oldInv))
        {
            return;
        }
        invocations.add(newInv);
    }

    public void updateSyntaxErrors(ParserPath parserPath, Set<VlogProblem> problems,
            Set<VlogProblem> warnings, Set<TaskInfoWrapper> diagnosticMarkers) {
        try {
            RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
            if (fileDef == null) {
                return;
            }
            // Null problem sets become empty lists, so the manager always receives non-null lists.
            List<VlogProblem> problemsList = (problems == null) ? Collections.<VlogProblem>emptyList()
                    : new ArrayList<VlogProblem>(problems);
            List<VlogProblem> warningsList = (warnings == null) ? Collections.<VlogProblem>emptyList()
                    : new ArrayList<VlogProblem>(warnings);
            List<TaskInfoWrapper> diagnosticMarkersList = (diagnosticMarkers == null)
                    ? Collections.<TaskInfoWrapper>emptyList() : new ArrayList<TaskInfoWrapper>(diagnosticMarkers);
            SyntaxErrorsManager.getInstance().updateProblems(0,
                2, fileDef.getFileAdapter(), problemsList,
                warningsList, diagnosticMarkersList);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

	/**
	 * Macro names whose calls the linter tracks, by the scope kind the calls stand in ("all" for
	 * every scope); filled before a build by the checks that need them.
	 */
	private transient Map<String, Set<String>> lintTrackedMacrosByScope;

	/**
	 * Deprecation comments whose macros the linter tracks; null while no check asks for them.
	 */
	private transient Set<String> lintTrackedMacroComments;

	public void lintTrackMacrosByNames(String scope, Set<String> macroNames) {
		if (lintTrackedMacrosByScope == null) {
			lintTrackedMacrosByScope = new HashMap<String, Set<String>>();
		}
		Set<String> names = lintTrackedMacrosByScope.get(scope);
		if (names == null) {
			names = new HashSet<String>();
			lintTrackedMacrosByScope.put(scope, names);
		}
		names.addAll(macroNames);
	}

	/**
	 * @return the macro names tracked in the given scope kind, or null when none are
	 */
	public Set<String> lintGetTrackMacrosByNames(String scope) {
		return lintTrackedMacrosByScope == null ? null : lintTrackedMacrosByScope.get(scope);
	}

	public Set<String> lintGetTrackMacrosByDeprecatedComments() {
		return lintTrackedMacroComments;
	}

  @Override
  public IncrementalDeltaContainer getIncrementalDeltaContainer() {
    return deltaContainer;
  }

	@Override
	public RfFileDef getFileDefUsingParserPath(ParserPath parserPath) {
		if (parserPath != null && fRfProjectContent != null && fRfProjectContent.fParserPath2FileDefMap != null) {
			RfFileDef fileDef = fRfProjectContent.fParserPath2FileDefMap.get(parserPath.toCanonical());
			return fileDef;
		}
		return null;
	}
}
