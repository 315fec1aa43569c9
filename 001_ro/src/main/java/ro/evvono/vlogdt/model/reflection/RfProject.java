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
import ro.evvono.vlogdt.builders.VlogBuilderUtils;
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
import ro.evvono.dvt.model.problems.DVTProblemCategories;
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
import ro.evvono.dvt.model.reflection.IDVTRfManager;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.utils.MemUtils;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedTypeAlias;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;
import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceUtils;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.precompiled.PrecompiledDbStats;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.persistence.Persistence;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils;
import java.util.stream.Collectors;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoDefineByNameFilter;
import ro.evvono.dvt.buildconfig.IncrementalChecksKind;
import ro.evvono.dvt.buildconfig.VerissimoChecksKind;
import ro.evvono.dvt.buildconfig.VerissimoCompilationChecks;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyFile;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.vlogdt.model.IVlogModel;
import ro.evvono.vlogdt.model.floatingwidgets.VlogFNotificationProvider;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.vlogdt.model.reflection.views.VlogQuickViewersUtil;
import java.text.MessageFormat;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.vlogdt.r2lparser.R2LFilters;
import java.util.concurrent.Executors;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.custompragma.TranslatePragma;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.vlogdt.parser.EncryptedPragmaInfo;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeLanguage;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;
import ro.evvono.vlogdt.model.reflection.ams.NatureParent;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.ams.RfDisciplineDef;
import ro.evvono.vlogdt.model.reflection.ams.RfNature;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureDef;
import java.io.Serializable;
import java.util.EnumMap;
import org.eclipse.ui.IEditorInput;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.vlogdt.interpreter.XSimVlogCHS;
import ro.evvono.vlogdt.interpreter.factory.chs.XVlogCHSValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.uvm.XVlogUVMValueHolderFactory;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntStack;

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
		return TestHelper.isPluginPathSet() && TestHelper.isUsingMaxIntSemanticIssuesPerFile() ? Integer.MAX_VALUE : reportLimit;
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
		// logic [63:0] map to the integer and time vector types, unsigned unless declared signed.
		int sign = simpleType.getSign() == 1 ? 1 : 2;
		if ("bit".equals(type)) {
			switch (range) {
			case "31:0":
				return RfBitVectorScalarType.INT.getScalarWithSign(sign).getSimpleBitVectorType();
			case "63:0":
				return RfBitVectorScalarType.LONGINT.getScalarWithSign(sign)
						.getSimpleBitVectorType();
			}
		} else if ("logic".equals(type)) {
			switch (range) {
			case "31:0":
				return RfBitVectorScalarType.INTEGER.getScalarWithSign(sign)
						.getSimpleBitVectorType();
			case "63:0":
				return RfBitVectorScalarType.TIME.getScalarWithSign(sign).getSimpleBitVectorType();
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

		// Every included instance, nested ones too, gets its VLOG kind range updated; a null
		// result means nothing to update.
		List<VlogFileInstance> updateIndices = VlogBuilderUtils.flattenIncludedInstances(topFile.getIncludedInstances());
		if (updateIndices == null)
			return;

		for (VlogFileInstance vfi : updateIndices)
			BuildConfigUtils.updateKindRange(vfi.getIndex(), LanguageKind.VLOG, vfi.getInvocNumber(), bc);
	}

	@Override
	public RfCompiledFiles getRfCompiledFiles() {
		// The snapshot is refreshed from the current file-def map on every call, so the returned
		// object reflects the latest parsed files.
		compiledFiles.fCompiledFiles = new HashSet<ParserPath>(fRfProjectContent.fParserPath2FileDefMap.keySet());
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
			VlogBuildContributor.contribute(project, vlf.getParserPath(), vlf.getLanguageSyntax(), vlf.getIndex());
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
					((IXvmFactoryInitListener)listener).onFactoryInit();
			}

			private void notifyNotInitialized() {
				for (Object listener : DVTMixedLangModelManager.getInstance().getXvmFactoryInitListeners().getListeners())
					((IXvmFactoryInitListener)listener).onFactoryReady();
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
            removeNonTopFile(parserPath, fileDef.getFileAdapter(), false);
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
			RfNamedElement enclosingScope = elem.getEnclosingScope();
			if (enclosingScope != null) {
				if (enclosingScope.internalGetMembers() != null) {
					enclosingScope.internalGetMembers().remove(className);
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
          deltaContainer.addChangedParentClass(existingField.getEnclosingScope() instanceof RfClass ? (RfClass) existingField.getEnclosingScope() : null); 
        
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

		boolean isFuncDeclAbsolute = wi.isTrimmed();
		
		contextString = DVTStringUtil.intern(contextString);
		headerExtraText = DVTStringUtil.intern(headerExtraText);
		
		currentFileDef = getFileDefForInstance((IDVTFileInstance) wi.getFileInstance());
		macroZone = wi.getMacroZone();

		// check if this is :: definition
		String[] splitted = isFuncDeclAbsolute ? new String[] { functionName } : DVTStringUtil.split(DVTStringUtil.doubleColonPattern, functionName);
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

					RfDefElement fragDef = new RfFragmentDef(currentFileDef, wi.getStartLine(), wi.getEndLine(), wi.isInsideEncrypted());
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
						wi.getLine(), 0, wi.getStartLine().realOffset, functionName.length());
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
			iface = new RfInterface(interfaceName, wi.isTrimmed(), headerExtraText,p);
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
			rfprogram = new RfProgram(programName, wi.isTrimmed(), headerExtraText, p);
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
    RfTypeAlias existingField = forwardTypedef ? cnt.getLocalMember(RfForwardTypedef.class, fieldName,false,building) : cnt.getLocalMember(RfTypeAlias.class, fieldName,false,building);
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
            SyntaxErrorsManager.getInstance().reparseDone(0,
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
			return fRfProjectContent.fParserPath2FileDefMap.get(parserPath.toCanonical());
		}
		return null;
	}

	/**
	 * Static, so one counter is shared by all project instances.
	 */
	private static transient AtomicInteger debugCounter = new AtomicInteger(0);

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
		lastFullBuildStartMemory = MemUtils.getUsedMemory(MemUtils.collectMemoryStatistics);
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
		lastFullBuildMemory = MemUtils.getUsedMemory(MemUtils.collectMemoryStatistics) - lastFullBuildStartMemory;
	}

	private transient boolean building;
	private transient String pendingKey;
	private transient String libraryName;
	private transient String buildConfigPath;
	private transient IncrementalDeltaContainer deltaContainer;
	private transient long lastFullBuildDuration;
	private transient long lastFullBuildStartMemory;
	private transient long lastFullBuildMemory;
	private transient boolean checksEnabled;
	private transient boolean extraChecksEnabled;
	private transient boolean debugChecksEnabled;
	private transient UnelaboratedChecksKind unelaboratedChecks;
	private transient boolean dirty;
	private transient Set<ElaborationExpressionControl> elaborationControls;
	private transient Set<String> elabExpressionOperatorControl;
	private transient boolean crossCheckEnabled;
	private transient Object errorsLock = new Object();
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
		reportLimit = BuildConfigManager.getMaxNofSemanticProblemsPerFile(project);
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

	
	private static transient AtomicInteger instanceCounter = new AtomicInteger(0);
	private transient VlogMacroZone macroZone;
	
	private transient Map<ParserPath, DVTEditor> editorsByPath;
	private transient Map<ParserPath, Set<VlogProblem>> syntacticErrorsByPath;
	private transient Map<ParserPath, Set<VlogProblem>> syntacticWarningsByPath;
	
	private transient Set<RfNamedElement> pendingElements;
	private transient long buildStartTime;
	private transient boolean buildRunning;
	private transient RfProjectState projectState = RfProjectState.NEW;

	private transient EncryptedCodeAutoFilter encryptedCodeFilter;

	private transient DVTPFModel formatModel;

	@Override
	public void restoreMixedLangProjectPostElab(IProgressMonitor monitor) {
		try {
			checkBuildCanceled(true);
			FullChecksAndLibs flagFullChecksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);
			FullChecksKind fullChecksKind = flagFullChecksAndLibs.getFullChecksKind(checksEnabled);
			Map<String, Set<String>> tableLibPack = flagFullChecksAndLibs.getLibraryAndPackageNames(checksEnabled);
			boolean activateUnusedSignalsCheck = BuildConfigManager.isRtlChecksDisabled(project);
			
			resetPendingState();

			// Imports and class parents were resolved before elaboration; their problems are
			// published first, without waiting for the full checks.
			updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.RESOLVE_IMPORTS, SemanticErrorsCategory.CLASS_PARENTS}, false, false);

			if(fullChecksKind != FullChecksKind.OFF) {
				Collection<RfLibrary> libraries = getLibraries();
				
				// semanticErrorsCategory is set before each check so the problems it reports are
				// filed under that category; updateProblems below publishes all four together.
				semanticErrorsCategory = SemanticErrorsCategory.DUPLICATES;
				visitLibraries(libraries, fullChecksKind, tableLibPack);
				
				semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
				checkUnusedSignals(libraries, fullChecksKind, tableLibPack, true, activateUnusedSignalsCheck);
			}
			
			semanticErrorsCategory = SemanticErrorsCategory.ENCRYPT_PRAGMAS;
			checkEncryptedPragmas();
			
			
			semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;
			checkCustomPragmas(compiledFiles.fCompiledFiles);

			Utils.onProjectChanged(this);
			
			updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.DUPLICATES, SemanticErrorsCategory.UNUSED_SIGNALS, SemanticErrorsCategory.ENCRYPT_PRAGMAS, SemanticErrorsCategory.CUSTOM_PRAGMAS}, 
					false, false);
			
			// The xvm factory is only needed until elaboration ends, so it is released here and
			// set to null so it is not cleaned twice.
			if (xvmFactory != null) {
				xvmFactory.deepClean();
				xvmFactory = null;
			}
		
			
			accept(e -> {
				// Predefined elements are skipped along with their whole subtree; every other
				// element, including duplicates, is descended into.
				if(e.isPredefined()) {
					return false;
				} else {
					if(e instanceof RfDuplicate) {
						return true;
					}
					
					if(e instanceof RfClass) {
						((RfClass) e).getDefaultSpecialization(null);
					}
					
					return true;
				}
			});
			
			// re-attach the open editors to their file definitions
			if(editorsByPath != null &&  !editorsByPath.isEmpty()) {
				for(Map.Entry<ParserPath, DVTEditor> entry : editorsByPath.entrySet()) {
					Utils.getInstance().onFileOpened(getFileDefUsingParserPath(entry.getKey()), entry.getValue());
				}
			}

			refreshOpenEditors();
			
		} catch (BuildCancelException e) {
			return;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} 
	}
	
	@Override
	public void removeMixedLangProject() {
		IProject mixedProject = this.project;
		// Listeners get the removing notification before clean() wipes the state, and the removed
		// notification only after the project is back in NEW state.
		VlogModelManager.getInstance().getModel().removeProject(mixedProject);
		
		clean();
		projectState = RfProjectState.NEW;
		
		VlogModelManager.getInstance().updateProject(mixedProject, false);
	}

	public void setSyntacticErrorsMap(Map<ParserPath, Set<VlogProblem>> map) {
		syntacticErrorsByPath = map;
	}

	public Map<ParserPath, Set<VlogProblem>> getSyntacticErrorsMap() {
		return syntacticErrorsByPath;
	}

	public void setSyntacticWarningsMap(Map<ParserPath, Set<VlogProblem>> map) {
		syntacticWarningsByPath = map;
	}

	public Map<ParserPath, Set<VlogProblem>> getSyntacticWarningsMap() {
		return syntacticWarningsByPath;
	}
	
	/**
	 * @return a list containing all non-standard syntactic errors and warnings
	 */
	public List<VlogProblem> getNonStandardSyntacticIssues() {
		List<VlogProblem> nonStandardProblems = new ArrayList<>();
		
		List<VlogProblem> nsErrors = collectNonStandardProblems(syntacticErrorsByPath);
		if(nsErrors != null) {
			nonStandardProblems.addAll(nsErrors);
		}

		List<VlogProblem> nsWarnings = collectNonStandardProblems(syntacticWarningsByPath);
		if(nsWarnings != null) {
			nonStandardProblems.addAll(nsWarnings);
		}
		return nonStandardProblems;
	}
	
	public Collection<RfSemanticError> getNonStandardSemanticIssues() {
		List<RfSemanticError> nonStandard = new ArrayList<>();

		for (SemanticErrorsCategory category : IRfSingleLangProject.SemanticErrorsCategory.values()) {
			// All categories are scanned, so semanticErrorsTable must already be set, as it is
			// once clean() has run.
			Map<String, SemanticErrorsTable.ErrorsAndWarnings> errorsMap = semanticErrorsTable.getErrorsByFile(category);
			Collection<RfSemanticError> collectNonStandardErrors = collectNonStandardErrors(errorsMap);
			if (collectNonStandardErrors != null) {
				nonStandard.addAll(collectNonStandardErrors);
			}
		}
		
		return nonStandard;
	}

	private Collection<RfSemanticError> collectNonStandardErrors(Map<String, SemanticErrorsTable.ErrorsAndWarnings> errorsMap) {
		// Null is returned, not an empty list, when there is nothing to scan; callers test for
		// null before adding.
		if (errorsMap == null || errorsMap.isEmpty()) {
			return null;
		}
		
		List<RfSemanticError> nonStandard = new ArrayList<>();
		
		for (SemanticErrorsTable.ErrorsAndWarnings errWarn : errorsMap.values()) {
			if (errWarn == null || errWarn.isEmpty()) {
				continue;
			}
			
			for (Set<RfSemanticError> errorsForFile : errWarn.errorsByPath.values()) {
				if (errorsForFile == null || errorsForFile.isEmpty()) {
					continue; 
				}
				
				for (RfSemanticError error : errorsForFile) {
					// A problem counts as non-standard only when its raw message, from
					// getMessage(false), begins with the NON_STANDARD_ prefix.
					if (error.getMessage(false).startsWith("NON_STANDARD_")) {
						nonStandard.add(error);
					}
				}
			}
			
			for (Set<RfSemanticError> warningsForFile : errWarn.warningsByPath.values()) {
				if (warningsForFile == null || warningsForFile.isEmpty()) {
					continue;
				}
				
				for (RfSemanticError warning : warningsForFile) {
					if (warning.getMessage(false).startsWith("NON_STANDARD_")) {
						nonStandard.add(warning);
					}
				}
			}
		}
		
		return nonStandard;
	}

	/**
	 * @param map a map that associates a parser path with a set of problems
	 * 
	 * @return a list containing all non-standard problems that were read from the given map
	 */
	private List<VlogProblem> collectNonStandardProblems(Map<ParserPath, Set<VlogProblem>> map) {
		// A map that was never set, or was reset to null by resetState, gives null rather than an
		// empty list.
		if(map == null) {
			return null;
		}
		
		List<VlogProblem> nonStandard = new ArrayList<>();
		
		for (Set<VlogProblem> errors : map.values()) {
			// Each set in the map must be non-null; unlike collectNonStandardErrors, there is no
			// null or empty check here.
			for (VlogProblem problem : errors) {
				if(problem.getMessage(false).startsWith("NON_STANDARD_")) {
					nonStandard.add(problem);
				}
			}
		}
		
		return nonStandard;
	}
	
	private void resetState() {
		if (DVTLogger.INSTANCE.isDebugMode()) {
			debugCounter.set(0);
		}
		usageBeforeDeclarationScope = null;
		
		// buildRunning is set to true even though the rest of this method tears state down; it is
		// never cleared in this file.
		buildRunning = true;
		// reset trackers
		hidHolderStack = new ArrayDeque<IHidHolder>();
		pendingPorts = new ArrayList<RfPort>();
		implicitSignalRequests = new ArrayList<>();
		building = false;
		deltaContainer = null;
		// clean the encrypted code filter
		encryptedCodeFilter = null;
		if(changedFilesManager != null) {
			changedFilesManager.clearFiles();
		}
		changedFilesManager = null;
		
		if(pendingElements != null) {
			pendingElements.clear();
		}
		pendingElements = null;
		// clear the switch library listener
		setSwitchLibraryListener(null);
		
		// reset the default library declaration to "work"
		cfgDefaultLibraryDecl("work");
		currentFileDef = null;		
		
		// The element tree is cleaned before the xvm factory so that the factory's content is
		// released after the elements that point into it.
		deepClean();
		// destroy content stored in XvmFactory
		if (xvmFactory != null) {
			xvmFactory.deepClean();
			xvmFactory = null;
		}
		// reset the scope stack
		buildScope.clear();
		syntacticErrorsByPath = null;
		syntacticWarningsByPath = null;

		// Build config parameters are applied only after the scope stack and syntactic maps are
		// cleared, so the new settings start from an empty state.
		configureFromBuildConfig(checksEnabled);// Set build config params
		
		semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_IMPORTS;
		resetSemanticScopeStack();
		
		if(formatModel != null) {
			formatModel.dispose();
			formatModel = null;
		}
		
		fRfProjectContent.fInvocationIndicesByPath = new HashMap<>();
		if(fRfProjectContent.fModulesNamesByLibrary != null) {
			// Each inner per-library map is emptied before the outer map, so any holder still
			// referencing an inner map also sees it empty.
			for(Map.Entry<?, ?> entry : fRfProjectContent.fModulesNamesByLibrary.entrySet()) {
				Map<?, ?> value = (Map<?, ?>) entry.getValue();
				value.values().clear();
				value.clear();
			}
			fRfProjectContent.fModulesNamesByLibrary.clear();
		}
		fRfProjectContent.fModulesNamesByLibrary = null;
		
		mixedLangProject.cleanElaborationManagers();
	}

	@Override
	public void clean() {
		resetState();
		// clean() also drops semantic problems and the precompiled caches; initForParallelParse
		// resets only the build state and keeps them.
		resetSemanticErrorsTable();
		
		PREDEFINED_GLOBAL.cleanUserDefinedSystemMethods();
		ReparseInfo.ReparseElement.clearCache();
		PrecompiledDBUtils.clearSubstitutes(getProject());
		PrecompiledDBUtils.clearPrecompiledStatus(getProject());
	}
	
	public void initForParallelParse() {
		resetState();
	}
	
	public void resetSemanticScopeStack() {
		while(!buildScope.isEmpty()) {
			buildScope.pop();
		}
	}
	
	/**
	 * Pushes a new scope
	 * @param defFile the definition this scope corresponds to
	 * @param element the scope 
	 */
	public void pushScope(RfDefElement defFile, RfNamedElement element) {
		pushScope(defFile, element, false);
	}
	
	/**
	 * Pushes a new scope
	 * @param defFile the definition this scope corresponds to
	 * @param element the scope
	 * @param indicesStackFlag whether to push a new index to indices stack
	 */
	public void pushScope(RfDefElement defFile, RfNamedElement element, boolean indicesStackFlag) {
		buildScope.push(element);
		if (indicesStackFlag) {
			// The index push is optional; a caller that passes true must later leave through
			// enterFileScopeOptional with removeIndex true, or the indices stack stays unbalanced.
			buildScope.pushIndex();
		}
		RfDefElement defElement = defFile;
		// A definition already on the file's stack is reused as is; otherwise it is first added as
		// a child def and the returned element becomes the physical scope.
		if(!currentFileDef.stackContains(defFile)) {
			defElement = currentFileDef.addChildDef(defFile);
		}
		currentFileDef.pushPhysicalScope(defElement);
	}	
	
	/**
	 * Leaves the given scope, making the def file of the given definition the current one
	 * @param defFile the definition whose def file becomes current
	 * @param element the scope that we leave from
	 */
	private void enterDefScope(RfDefElement defFile, RfNamedElement element) {
		// Pending duplicate scopes for this element are closed before the regular scope stack is
		// unwound.
		if(getCountDuplicateScopes() > 0) {
			popDuplicateScope(element);
		}
		// The def file becomes current before popping, so the physical scopes are popped from that
		// file's stack, not the previous one.
		currentFileDef = defFile.getDefFile();
		popScopeUntil(currentFileDef, buildScope, element);
	}
	
	/**
	 * Called when leaving a file scope
	 * @param instanceFile the file instance that we leave from
	 * @param element the file scope
	 */
	private void enterFileScope(IDVTFileInstance instanceFile, RfNamedElement element) {
		enterFileScopeOptional(instanceFile, element, false);
	}
	
	/**
	 * Called when leaving a file scope
	 * @param instanceFile the file instance that we leave from
	 * @param element the file scope
	 * @param removeIndex		Remove the index from indices stack
	 */
	private void enterFileScopeOptional(IDVTFileInstance instanceFile, RfNamedElement element, boolean removeIndex) {
		if(getCountDuplicateScopes() > 0) {
			popDuplicateScope(element);
		}
		// Same ordering as in enterDefScope: the file def is switched first so popScopeUntil works
		// on the stack of the file being left.
		currentFileDef = getFileDefForInstance(instanceFile);
		if (removeIndex) {
			buildScope.popIndex();
		}
		popScopeUntil(currentFileDef, buildScope, element);
	}
	
	/*
	 * Pops scopes (and the matching physical scopes) until the given element is removed
	 */
	private static void popScopeUntil(RfFileDef fileDef, BuildScope importManager, RfNamedElement element) {
		// Fast path: the element is on top, so exactly one logical scope and one physical scope
		// are removed.
		if (importManager.peek() == element) {
			importManager.pop();
			fileDef.popPhysicalScope();
		} else if(importManager.elementStack.contains(element)) {
			while (true) {
				RfNamedElement popped = importManager.pop();
				fileDef.popPhysicalScope();
				// The loop also stops when either stack runs out, so an element missing from the
				// physical scopes cannot drain past the bottom.
				if (popped == element || fileDef.physicalScopeIsEmpty() || importManager.isEmpty()) {
					break;
				}
			}
		}
	}
	
	
	public void remove(IVlogModule module) {
		removeFile(module.getParserPath());
	}
	
	private void resetSemanticErrorsTable() {
		semanticErrorsTable = new SemanticErrorsTable();
		Utils.getInstance().clearSemanticErrors(project);
	}

	public RfProjectContent precompiledDbLoad(Invocation invocation, PrecompiledDbStats stats, String libName) throws PersistenceBase.PrecompiledDbLoadFailException  {
		
		checkBuildCanceled(true);
		
		BuildConfigManagerCommon.PrecompileGlobalMode precompileGlobalMode = BuildConfigManager.getPrecompileGlobalMode(project);
		BuildConfigManagerCommon.PersistenceModeWrapper mode = null;

		// In auto or vendor load mode, the library name recorded on the invocation is used unless
		// the precompiled DB init flag is set; in every other case the libName argument is used.
		if(  precompileGlobalMode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD, 
																BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD)  &&
			 !BuildConfigManager.isPrecompiledDbInit(invocation) ) {
			mode = BuildConfigManagerCommon.PersistenceModeWrapper.createDbLoadForLibrary(invocation, invocation.getPrecompiledLibName());
		} else {
			mode = BuildConfigManagerCommon.PersistenceModeWrapper.createDbLoadForLibrary(invocation, libName );
		}
		
		
		String projectName = BuildConfigManager.resolvePersistencePath(project, "", false, mode);
		stats.projectName						= projectName;
		
		logToBuildConsole(DVTStringUtil.concat(new Object[]{"Loading precompiled database ",projectName," ..."}), false);
		
		long t = System.currentTimeMillis();
		
		Persistence persistence					= RfManager.getInstance().getPersistence2(project);
		// Compiled files are restored before the project, so the project restore can refer to
		// them.
		persistence.restoreCompiledFiles(this, mode);
		persistence.restoreProject		(this, progressMonitor, null, mode);		
		
		PropertiesManager.setSessionProperty(BuildConfigManager.getActiveBuildConfigFile(project), PropertyTypes.DEFAULT_EDITOR_KEY, "ro.evvono.dvt.ui.editor.BuildConfigEditor");

		stats.compileTime						= System.currentTimeMillis() - t;
		

		// Returns this project's own content, now filled by the restore, not a separate copy.
		return (RfProjectContent) getRfProjectContent();
	}

	public void precompiledDbSave(boolean report) {

		ActiveBuildConfig acb  		= BuildConfigManager.getCurrentBuildConfig(project);
		Persistence persistence		= RfManager.getInstance().getPersistence2(project);
		BuildConfigManagerCommon.PrecompileGlobalMode mode 	= BuildConfigManager.getPrecompileGlobalMode(project);
		long precompiledDBSaveStart 	= System.currentTimeMillis();
		
		// Holds the save-in-progress flag; the per-library loop checks it and throws
		// BuildCancelException once it is false, and finally clears it.
		AtomicBoolean shouldSave = new AtomicBoolean(true);
		try {
			// Precompile the complete project
			if( mode == BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE) {	
				
				String pathName = BuildConfigManager.getPrecompiledSaveRoot(project);
				
				if(report)
					logToBuildConsole("Precompiled database save in "+pathName, false);
				
				PrecompiledDbStats stats = new PrecompiledDbStats(pathName);
				VlogPrecompiledDBUtils.precompileAllLibraries(this, persistence, acb, stats);
				

				if(report)
					logToBuildConsole("Precompiled database save after ["+(System.currentTimeMillis()-precompiledDBSaveStart)+" ms]", false);
				
			} else if(mode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE, BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE)) { 
				
				PersistenceUtils.reportSaveInProgress(project, shouldSave);
								
				String saveLibPath				= BuildConfigManager.resolvePersistencePath(project, "", false, BuildConfigManagerCommon.PersistenceModeWrapper.createDbSaveWithoutLibrary());
				
				PrecompiledAutoDebugUtils.INSTANCE.configureVerbosity(BuildConfigManager.getPrecompiledDbVerbosity(project));
				PrecompiledAutoDebugUtils.INSTANCE.initDebugging(saveLibPath);
				
				Set<String> preload = VlogPrecompiledDBUtils.getPrecompiledLibraryNames(this);
				for(RfLibrary lib : getLibraries()) {
					String libName		= lib.getName();
					long libPrecompStart 	= System.currentTimeMillis();
				
					//No need to save stdlibs.
					if(libName.equals("<std>"))
						continue;
					
					if(!shouldSave.get())
						throw new BuildCancelException();
					
					
					java.nio.file.Path libPath 	= Paths.get(saveLibPath,libName); 
					Files.createDirectories(libPath);
					PrecompiledDbStats stats = new PrecompiledDbStats();
					stats.projectName			= libPath.toString();
					
					if(report) {
							
						if( mode == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE)
							logToBuildConsole("Auto precompiled database save in "+libPath.toString(), false);
						else if( mode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE)
							logToBuildConsole("Precompiled database save for "+libName, false);
					}
					
					// Libraries that were preloaded from a precompiled database only have their
					// compiled file list written and are not precompiled again.
					if(preload.contains(libName)) {
						VlogPrecompiledDBUtils.writeCompiledFiles(libName, this);
					} else {

						// Precompile library libName
						if( mode == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE) {
							VlogPrecompiledDBUtils.precompileLibraryWithFilter(libName, this, persistence, acb, stats);
						} else if( mode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE) {
							VlogPrecompiledDBUtils.precompileLibrary(libName, this, persistence, acb, VlogPrecompiledDBUtils.CopyType.FILTER, 1, true, true, stats);
						}
					}
					persistence.markDirty();
					// stats.size is set to the elapsed milliseconds for this library; the report
					// line below prints it as the save time.
					stats.size = System.currentTimeMillis() - libPrecompStart;
					if(report)
						logToBuildConsole("Precompiled database save after ["+stats.size+" ms]. CopyReflection time was [" +stats.loadTime+ " ms]", false);
				}

				if(!BuildConfigManagerCommon.saveBuildConfig(BuildConfigManagerCommon.getActiveBuildConfig(project), 
						(Path) Path.fromPortableString(saveLibPath))) {
					DVTLogger.INSTANCE.logError("Error: Failed to serialize Build Config for precompile auto.");
				}
				
				if(report)
					logToBuildConsole("Total precompiled database save time ["+(System.currentTimeMillis()-precompiledDBSaveStart)+" ms]", false);
			}

			if (report) {
				PersistenceUtils.reportSaveFinished();
			}
		} catch (BuildCancelException cancel) {
			throw cancel;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Cleared in every case so that a loop still checking this flag stops after the save
			// has ended.
			shouldSave.set(false);
			PrecompiledAutoDebugUtils.INSTANCE.configureVerbosity(IBuildConfigParserConstants.PrecompiledDbDebugVerbosity.DISABLED);
			DVTProblemsUiUpdaterRegistry.getUpdater(DVTProblemCategories.BUILD_CONFIG.getId()).updateProject(project);
			DVTProblemsUiUpdaterRegistry.getUpdater(DVTProblemCategories.BUILD_CONFIG.getId()).updateProject(project);
			
			DVTProblemsUiUpdaterRegistry.getUpdater(DVTProblemCategories.BUILD_CONFIG.getId()).updateProject(project);
			DVTProblemsUiUpdaterRegistry.getUpdater(DVTProblemCategories.BUILD_CONFIG.getId()).updateProject(project);
		} 
	}
	
	/**
	 * Called after the build in all files is complete. Resolves the imports, the pending ports and
	 * implicit signals, and the class parents.
	 * 
	 * @param showDebugInformation whether to log the duration of each step
	 */
	public void postFullBuild(boolean showDebugInformation) {
		try {
			if(showDebugInformation) {
				logToBuildConsole("Performing post full build actions ...", false);
			}
			currentFileDef = null;	
			guiUtils.resetTimer();
			int step = 1;
			final String logMessageHeader = "Performing post full build step ";
			
			checkBuildCanceled();
			
			configureParserPaths();
	
			EncryptedCodeAutoFilter f = getEncryptedCodeAutoFilter();
			if (f != null) {
				f.clear();
			}
			// clear() runs on every build, but encrypted elements are collected only when
			// auto-filtering is enabled.
			if (f != null && f.hasEnabledEncryptedCodeAuto()) {
				collectEncryptedCodeElements();
			}
						
			buildStartTime = System.currentTimeMillis();
			cleanPreprocessingComments();

			registerFileDefinitions();
			
			if(showDebugInformation) {
				// step is incremented after it is used, so the messages are numbered 1 (SRI), 2
				// (RI) and 3 (RCP), and each reports the time since buildStartTime was last reset.
				logToBuildConsole(logMessageHeader + step++ + " (SRI) [" + (System.currentTimeMillis() - buildStartTime) + " ms] ...", true);
			}
			
			// Resolve imports
			buildStartTime = System.currentTimeMillis();
			
			semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_IMPORTS;
			// Old import problems for all files (null file filter) are cleared before the imports
			// are resolved again, so each build reports fresh results.
			semanticErrorsTable.clearForFiles(semanticErrorsCategory, this, null);

			resolveImports2(false, true, false);
			
			// Pending ports depend on resolved imports, so they are processed only after
			// resolveImports.
			try { // Process the pending ports, if any
				for (RfPort port : pendingPorts) {
					internalAdjustInterfaceStructPort(port);
				}
			} finally {
				// Clean pending ports, to start with a clean state
				pendingPorts = new ArrayList<RfPort>();
			}
			
			// process pending implicit signal requests if any
			try {
				for (RfImplicitSignalRequest implicitRequest : implicitSignalRequests) {
					RfInstanceHolder.internalAddImplicitSignal(implicitRequest, this);
				}
			} finally {
				// Replaced even when a request fails, like the pending ports above.
				implicitSignalRequests = new ArrayList<>();
			}

			if(showDebugInformation) {
				logToBuildConsole(logMessageHeader + step++ + " (RI) [" + (System.currentTimeMillis() - buildStartTime) + " ms] ...", true);
			}
			// Resolve the class parents
			buildStartTime = System.currentTimeMillis();
			semanticErrorsCategory = SemanticErrorsCategory.CLASS_PARENTS;
			semanticErrorsTable.clearForFiles(semanticErrorsCategory, this, null);
			
			// Class parents are resolved last, after imports and implicit signals are in place.
			clearDirtyImports(this);
			
			if(showDebugInformation) {
				logToBuildConsole(logMessageHeader + step++ + " (RCP) [" + (System.currentTimeMillis() - buildStartTime) + " ms] ...", true);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


  private static transient AtomicInteger macroExpansionsCounter = new AtomicInteger(0);
  private static transient AtomicInteger macroDefinitionsCounter = new AtomicInteger(0);

  /** Log to build console */
  private void logToBuildConsole(final String _MESSAGE, final boolean _DUMP_TO_FILE) {
    final DVTBuildConsoleCommon _DVTBuildConsoleCommon = DVTBuildConsoleRegistry.getConsole(getProject());
    _DVTBuildConsoleCommon.logMessage(_MESSAGE, _DUMP_TO_FILE ? DVTBuildConsoleCommon.MessageSink.REPORT : DVTBuildConsoleCommon.MessageSink.CONSOLE);
  }

  @Override
  public void printScope(StringBuilder sb, boolean onlyNames) {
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
   * Synchronize included files with this project.
   */
  private void registerFileDefinitions() {
    try {
      VlogFileInstance fileInstance = getPreprocessingTable().getTopFileInstance();
      // A null result means the top file's include list was null, and nothing is registered for
      // any file.
      List<VlogFileInstance> allFileInstances = collectIncludedInstances(fileInstance.getIncludedInstances());
      if (allFileInstances == null) return; // there was a problem with the top file's included instances

      // The top file goes first, so its file definition exists before any included file looks up
      // its container.
      allFileInstances.add(0, fileInstance); // also add the top file

      for (VlogFileInstance fi : allFileInstances) {
        ParserPath parserPath = fi.getParserPath();
        // we only register files that have a parser path
        if (parserPath == null) continue;

        // File definitions are keyed by canonical parser path, so one file reached through several
        // includes gets a single definition.
        RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
        if (fileDef == null) {
          fileDef = new RfFileDef(fi.getShortFileName(), fi.getIndex(), parserPath, fi.getUndeclaredElements() != null, this);
          fRfProjectContent.fParserPath2FileDefMap.put(parserPath.toCanonical(), fileDef);
        }

        // only files without a semantic scope get one assigned here
        if (fi.getSemanticScope() == null) {
          // get the scope at the include location
          VlogIncludingScope includingScope = fi.getIncludingScope();
          // A file is left unscoped when its including scope, including instance, container
          // definition or definition element cannot be found.
          if (includingScope == null) continue;
          VlogFileInstance includingInstance = includingScope.getIncludingInstance();
          if (includingInstance == null) continue;
          RfFileDef containerFileDef = getFileDefUsingParserPath(includingInstance.getParserPath());
          if (containerFileDef == null) continue;
          RfDefElement defElement = containerFileDef.getScope(includingScope.getIncludingOffset(), false, null);
          if (defElement == null) continue;
          final RfNamedElement namedElement = defElement.getNamedElement();

          final ParserPath _PATH = fi.getParserPath();

          // no named scope: create a library (or get existing one) and assign it to the file instance
          if (namedElement == null) {
            // With no named element at the include offset, the file gets a library named from the
            // file instance, shared by all files that map to the same name.
            final String _LIB_NAME = toCanonicalLibraryNameIgnoreCase(resolveLibraryName(fi));
            final RfLibrary scopeLibrary = getOrCreateLibrary(_LIB_NAME);
            fi.setSemanticScope(scopeLibrary);
            fileDef.addNamedElement(scopeLibrary);
            // if the scope is the project, reuse the semantic scope of the including instance
          } else if (namedElement instanceof RfProject && includingInstance.getSemanticScope() != null) {
            final RfNamedElement _NAMED_ELEMENT = includingInstance.getSemanticScope();
            fi.setSemanticScope(_NAMED_ELEMENT);
            fileDef.addNamedElement(_NAMED_ELEMENT);
            //otherwise, assign the scope found at the include location
          } else {
            fi.setSemanticScope(namedElement);
            fileDef.addNamedElement(namedElement);
          }
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Returns a list of {@link VlogFileInstance} directly or indirectly included in the list given as argument.
   *
   * @param includedInstances the directly included instances
   * @return all included instances, or null if the argument is null
   */
  private List<VlogFileInstance> collectIncludedInstances(List<VlogFileInstance> includedInstances) {
    // A null list ends the recursion for that branch, and a null from a child is added through the
    // null-protected list.
    if (includedInstances == null) return null;

    //the null protected list is used for eliminating null values
    final NullProtectedList<VlogFileInstance> ret = new NullProtectedList<>();
    ret.addAll(includedInstances);
    //recursive call to collect all the included instances
    for (final VlogFileInstance currFileInstance : includedInstances) {
      ret.addAll(collectIncludedInstances(currFileInstance.getIncludedInstances()));
    }

    return ret;
  }



  @Override
  public void cleanIncrementalDeltaContainer() {
    if (deltaContainer == null) return;
    // The container is reset and dropped, so the next incremental call starts with a fresh one.
    deltaContainer.reset();
    deltaContainer = null;
  }

  @Override
  public void collectIncrementalChangedPackages(final Map<LanguageKind, List<IRfPackageElement>> _CHANGED_PACKAGES) {
    // Nothing is collected when there is no delta or no map; only the VLOG entry of the map is
    // filled.
    if (deltaContainer == null || _CHANGED_PACKAGES == null) return;
    deltaContainer.collectPackages(_CHANGED_PACKAGES.get(LanguageKind.VLOG));
  }

  @Override
  public void collectIncrementalChangedNonDesignElements(final Map<LanguageKind, Set<IRfNamedElement>> _CHANGED_NON_DESIGN_ELEMENTS) {
    if (deltaContainer == null || _CHANGED_NON_DESIGN_ELEMENTS == null) return;
    deltaContainer.collectNonDesignElements(_CHANGED_NON_DESIGN_ELEMENTS.get(LanguageKind.VLOG));
  }

  @Override
  public void collectIncrementalDeltaInstances(final Map<LanguageKind, List<IRfInstanceElement>> _INSTANCES) {
    if (deltaContainer == null || _INSTANCES == null) return;
    deltaContainer.collectInstances(_INSTANCES.get(LanguageKind.VLOG));
  }

  @Override
  public void collectIncrementalDeltaDesigns(final Map<LanguageKind, List<IRfDesignElement>> _DESIGNS) {
    if (deltaContainer == null || _DESIGNS == null) return;
    deltaContainer.collectDesignElements(_DESIGNS.get(LanguageKind.VLOG));
  }

  @Override
  public void collectIncrementalDeltaBlocks(Map<LanguageKind, List<IRfDesignElement>> _BLOCKS) {
  }

  @Override
  public boolean hasIncrementalStructuralDesignChanges() {
    if (deltaContainer != null && deltaContainer.needsRebuild()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean hasIncrementalRemovedDescriptions() {
    if (deltaContainer != null && deltaContainer.hasInstanceChanges()) {
      return true;
    }
    return false;
  }

  /**
   * Clearing the usage-before-declaration scope makes it be recomputed for the next build.
   */
  public void cleanIncremental(final ParserPath _PATH) {
    try {
      usageBeforeDeclarationScope = null;
      buildRunning = true;

      if (deltaContainer == null) deltaContainer = new IncrementalDeltaContainer();
      // The path is recorded in the delta before the file is cleaned, so the removed contents are
      // tracked as changes.
      deltaContainer.addParserPath(_PATH, false);
      cleanFile(_PATH, deltaContainer);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public void incrementalBuild(final VlogFileInfo _VLOG_FILE_INFO) {
    try {
      building = true;

      if (deltaContainer == null) deltaContainer = new IncrementalDeltaContainer();
      final ParserPath _PARSER_PATH = _VLOG_FILE_INFO.getParserPath();
      deltaContainer.addParserPath(_PARSER_PATH, false);

      final IDVTFileInstance _DVT_FILE_INSTANCE = _VLOG_FILE_INFO.getFileInstance();
      if (_DVT_FILE_INSTANCE != null) {
        // files that are not compiled are assigned to the non-top library
        if (!isCompiled(_PARSER_PATH)) {
          assignToNonTopLibrary(_PARSER_PATH);
        }

        currentFileDef = getOrCreateFileDef((VlogFileInstance) _DVT_FILE_INSTANCE, true);
        currentLibraryName = getName(currentFileDef.getEnclosingLibrary());
        final RfNamedElement _NAMED_ELEMENT = ((VlogFileInstance) _DVT_FILE_INSTANCE).getSemanticScope();
        libraryName = getName(_NAMED_ELEMENT == null ? null : _NAMED_ELEMENT.getEnclosingPackage());
        // The index is pushed only when the file's scope is an instance holder or a generate
        // block.
        if (buildScope != null && (_NAMED_ELEMENT instanceof RfInstanceHolder || _NAMED_ELEMENT instanceof RfGenerateBlock)) buildScope.pushIndex();
        cleanInstance(((VlogFileInstance) _DVT_FILE_INSTANCE));
        ((VlogFileInstance) _DVT_FILE_INSTANCE).setIsIncrementalCompiled();
        // Any precompiled data for this file is invalidated so the database does not serve stale
        // contents.
        if (PrecompiledDBUtils.isPrecompiled(project, _PARSER_PATH)) PrecompiledDBUtils.unmarkPrecompiled(project, _PARSER_PATH.path);
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError("RfProject.build()", e);
    }
  }

  private void assignToNonTopLibrary(final ParserPath _PATH) {
    // The explicit mapping is created on first use, and its insertion order is kept.
    if (fRfProjectContent.fFileToLibraryExplicitMapping == null) fRfProjectContent.fFileToLibraryExplicitMapping = new LinkedHashMap<>();
    fRfProjectContent.fFileToLibraryExplicitMapping.put(_PATH.path, NON_TOP_FILES);
    // create a "lib" to hold the non-top files
    startLibrary(NON_TOP_FILES, false);
  }

  public String getName(final RfNamedElement _NAMED_ELEMENT) {
    if (_NAMED_ELEMENT == null) return null;
    return _NAMED_ELEMENT.getName();
  }

  /**
   * Clears the port kind for ports whose type is not an interface or modport; otherwise clears the direction of the data type.
   */
  public void internalAdjustInterfaceStructPort(final RfPort _RF_PORT) {
    if (_RF_PORT == null) return;
    final DataType _RAW_DATA_TYPE = _RF_PORT.getRawDataType();
    if (_RAW_DATA_TYPE == null) return;
    final RfNamedElement _TMP_PARENT = _RF_PORT.getEnclosingScope();
    if (_TMP_PARENT == null) return;
    // A copy of the type with its unpacked dimension removed is resolved, so an array of
    // interfaces still resolves to the interface type and the port's own type is untouched.
    final DataType _TMP_TYPE = _RAW_DATA_TYPE.copy();
    _TMP_TYPE.setUnpackedDimension(null);
    final RfAssociatedTypeWrapper _RF_ASSOCIATED_TYPE_WRAPPER = new RfAssociatedTypeWrapper(_TMP_TYPE, _TMP_PARENT);
    final IRfNamedElement _ASSOCIATED_TYPE = _RF_ASSOCIATED_TYPE_WRAPPER.getAssociatedTypeNoLastLevelParams();
    // An unresolved type is handled like an interface (a generic one too): only the direction is
    // cleared, and the port kind is kept.
    if (_ASSOCIATED_TYPE == null || _ASSOCIATED_TYPE instanceof RfInterface || _ASSOCIATED_TYPE instanceof RfModport
        || _RF_PORT.isGenericInterfacePort()) {
      _RAW_DATA_TYPE.setDirection(0);
    } else {
      _RF_PORT.setRawPortKind(0);
    }
  }

  public void postMixedLangFullBuildPreElab(final FullChecksAndLibs _FULL_CHECKS_AND_LIBS, final boolean _REPORT_PROGRESS) {
    try {
      long _START_TIME = 0;
      checkBuildCanceled(true);

      // In precompile save mode, no imports are resolved in this pre-elaboration step.
      if (BuildConfigManager.isVlogPrecompileSave(project)) return;
      initPredefinedGlobal();

      final DVTThreadDumpCollectorAttributes _ATTRIBUTES = BuildConfigManager.getThreadDumpAttributes(getProject());
      if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RI)) {
        DVTThreadDumpCollector.resume(_ATTRIBUTES.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RI),
            "Start (VLOG - RI) build stage...");
      }
      _START_TIME = System.currentTimeMillis();
      semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_IMPORTS;
      // The category is set before resolving, so errors raised during resolution are filed under
      // RESOLVE_IMPORTS.
      resolveImports2(true, false, true);
      if (_REPORT_PROGRESS) logToBuildConsole("Performing mixed post full build step (VLOG - RI) [" + (System.currentTimeMillis() - _START_TIME) + " ms] ...", true);
      if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RI)) {
        DVTThreadDumpCollector.pause("Finish (VLOG - RI) build stage...");
      }
    } catch (BuildCancelException e) {
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public void postMixedLangFullBuildPostElab(final FullChecksAndLibs _FULL_CHECKS_AND_LIBS, final boolean _REPORT_PROGRESS) {
    try {
      // This is read once, so the checks and the save scheduling below agree on the mode even if
      // the configuration changes during the pass.
      final boolean _IS_PRECOMPILE_SAVE_POST_ELAB = BuildConfigManager.isVlogPrecompileSave(project);
      long _START_TIME = 0;
      checkBuildCanceled(true);

      if (!_IS_PRECOMPILE_SAVE_POST_ELAB) {
        // get full checks value
        final FullChecksKind _FULL_CHECKS_INDEX = _FULL_CHECKS_AND_LIBS.getFullChecksKind(this.checksEnabled2);
        final Map _LIB_AND_PACKAGE_NAMES = _FULL_CHECKS_AND_LIBS.getLibraryAndPackageNames(this.checksEnabled2);

        final DVTThreadDumpCollectorAttributes _ATTRIBUTES = BuildConfigManager.getThreadDumpAttributes(getProject());
        final Collection<RfLibrary> _LIBRARIES = getLibraries();
        // Problems from the import and class-parent stages are published before the duplicate and
        // unused-signal checks run.
        updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.RESOLVE_IMPORTS, SemanticErrorsCategory.CLASS_PARENTS}, true, _REPORT_PROGRESS);

        if (_FULL_CHECKS_INDEX != FullChecksKind.OFF) {
          final boolean _IS_UNUSED_CHECK_OPTION_ENABLED = BuildConfigManager.isRtlChecksDisabled(project);

          // visit duplicates
          if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RD)) {
            DVTThreadDumpCollector.resume(_ATTRIBUTES.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RD),
                "Start (VLOG - RD) build stage...");
          }
          _START_TIME = System.currentTimeMillis();
          semanticErrorsCategory = SemanticErrorsCategory.DUPLICATES;
          visitLibraries(_LIBRARIES, _FULL_CHECKS_INDEX, _LIB_AND_PACKAGE_NAMES);
          if (_REPORT_PROGRESS) logToBuildConsole("Performing mixed post full build step (VLOG - RD) [" + (System.currentTimeMillis() - _START_TIME) + " ms] ...", true);
          if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RD)) {
            DVTThreadDumpCollector.pause("Finish (VLOG - RD) build stage...");
          }

          final EncryptedCodeAutoFilter _ENCRYPTED_CODE_AUTO_FILTER = getEncryptedCodeAutoFilter();
          if (_ENCRYPTED_CODE_AUTO_FILTER != null && _ENCRYPTED_CODE_AUTO_FILTER.hasEnabledEncryptedCodeAuto()) {
            RfEncryptedCodeAutoManager.defineAutoApiForProject(this, _ENCRYPTED_CODE_AUTO_FILTER);
          }

          // check for unused signals
          if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_US)) {
            DVTThreadDumpCollector.resume(_ATTRIBUTES.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_US),
                "Start (VLOG - US) build stage...");
          }
          _START_TIME = System.currentTimeMillis();

          semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
          checkUnusedSignals(_LIBRARIES, _FULL_CHECKS_INDEX, _LIB_AND_PACKAGE_NAMES, true, _IS_UNUSED_CHECK_OPTION_ENABLED);
          if (_REPORT_PROGRESS) logToBuildConsole("Performing mixed post full build step (VLOG - US) [" + (System.currentTimeMillis() - _START_TIME) + " ms] ...", true);
          if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_US)) {
            DVTThreadDumpCollector.pause("Finish (VLOG - US) build stage...");
          }
        }

        if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_EP)) {
          DVTThreadDumpCollector.resume(_ATTRIBUTES.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_EP),
              "Start (VLOG - EP) build stage...");
        }
        _START_TIME = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.ENCRYPT_PRAGMAS;
        // the pragma check always runs, the non-short-circuit '&' keeps it from being skipped
        if (_REPORT_PROGRESS & checkEncryptedPragmas()) {
          logToBuildConsole("Performing mixed post full build step (VLOG - EP) [" + (System.currentTimeMillis() - _START_TIME) + " ms] ...", true);
        }
        if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_EP)) {
          DVTThreadDumpCollector.pause("Finish (VLOG - EP) build stage...");
        }

        if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_CP)) {
          DVTThreadDumpCollector.resume(_ATTRIBUTES.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_CP),
              "Start (VLOG - CP) build stage...");
        }
        _START_TIME = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;
        if (_REPORT_PROGRESS & checkCustomPragmas(getRfCompiledFiles().fCompiledFiles)) {
          logToBuildConsole("Performing mixed post full build step (VLOG - CP) [" + (System.currentTimeMillis() - _START_TIME) + " ms] ...", true);
        }
        if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_CP)) {
          DVTThreadDumpCollector.pause("Finish (VLOG - CP) build stage...");
        }
        // Problems from the four categories produced in this pass are published together, after
        // all the stages have finished.
        updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.DUPLICATES, SemanticErrorsCategory.UNUSED_SIGNALS, SemanticErrorsCategory.ENCRYPT_PRAGMAS,
            SemanticErrorsCategory.CUSTOM_PRAGMAS}, true, _REPORT_PROGRESS);
      }

      // A null monitor counts as not canceled, so notifications and reparsing still run when no
      // monitor was provided.
      if (progressMonitor == null || !progressMonitor.isCanceled()) {
        FNotificationFactory.INSTANCE.createPrecompiledFloatingNotification(getProject());

        // In precompile save mode, the problem checks above were skipped; only the database save
        // is scheduled for when the build finishes.
        if (_IS_PRECOMPILE_SAVE_POST_ELAB) {
          // save the precompiled database once the build is done
          final IBuildDoneListener _BUILD_DONE_LISTENER = new IBuildDoneListener() {

            @Override
            public void buildDone(final BuildFinishReason _BUILD_FINISH_REASON, final String _BUILD_CONFIG_PATH) {
              // The listener removes itself first, so a save runs at most once per registration,
              // and later builds do not trigger it again.
              DVTMixedLangModelManager.getInstance().removeBuildDoneListener(this);
              // While a split invocation is still pending, the database is not saved; the listener
              // is already removed, so this build's save is skipped entirely.
              if (SplitInvocationUtils.isSplitPending(RfProject.this.project)) {
                return;
              }

              RfProject.this.precompiledDbSave(_REPORT_PROGRESS);
              // In precompile save mode, the auto-build flag is set and a new build is requested
              // asynchronously, so it starts after this build-done notification returns.
              if (BuildConfigManager.isPrecompileSaveMode(RfProject.this.project)) {
                PrecompiledDBUtils.setPrecompileActive(true);
                RfProject.this.logToBuildConsole("\n----------------------------------------------------------------------------\n", false);
                Utils.getInstance().runAsync(() -> DVTBuildUtils.needsBuild(RfProject.this.project));
              }
            }
          };
          DVTMixedLangModelManager.getInstance().addBuildDoneListener(_BUILD_DONE_LISTENER);
        } else {
          if (PrecompiledDBUtils.isPrecompileActive()) {
            DVTMixedLangModelManager.getInstance().addBuildDoneListener(new IBuildDoneListener() {
              @Override
              public void buildDone(final BuildFinishReason _BUILD_FINISH_REASON, final String _BUILD_CONFIG_PATH) {
                // This one-shot listener raises the auto-build objection once, on the first build
                // done after a precompile auto-build.
                DVTMixedLangModelManager.getInstance().removeBuildDoneListener(this);
                ObjectionManager.getInstance().raise(Objection.PRECOMPILE_AUTO_BUILD_DONE);
              }
            });
          }

          // The flag is cleared only after the listener above has been registered, so the listener
          // still sees this build as an auto-build.
          PrecompiledDBUtils.setPrecompileActive(false);
          Utils.getInstance().updatePersistence(this, false, DVTStartupConstants.autoConfigEnabled.get(), false);
        }
      }

      logEncryptedCodeSummary();

      // compute the default specialization of every non-predefined class
      accept(new IRfNamedElementVisitor() {
        @Override
        public boolean visit(final RfNamedElement _RF_NAMED_ELEMENT) {
          if (_RF_NAMED_ELEMENT.isPredefined()) return false;
          if (_RF_NAMED_ELEMENT instanceof RfDuplicate) return true;
          if (_RF_NAMED_ELEMENT instanceof RfClass) ((RfClass) _RF_NAMED_ELEMENT).getDefaultSpecialization(null);
          return true;
        }
      });

      final PreprocUtils _PREPROC_UTILS = PreprocUtils.getInstance();
      _PREPROC_UTILS.printSummary(project);

      if (editorsByPath != null && !editorsByPath.isEmpty()) {
        for (java.util.Map.Entry<ParserPath, DVTEditor> _ENTRY : editorsByPath.entrySet()) {
          Utils.getInstance().onFileOpened(getFileDefUsingParserPath(_ENTRY.getKey()), _ENTRY.getValue());
        }
      }
      VlogR2LCache.ensureCache().removePaths(compiledFiles.fCompiledFiles);
      refreshOpenEditors();
    } catch (BuildCancelException e) {
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    } finally {
      // These steps run on success, on cancel and on failure, so buildRunning never stays true and
      // listeners are always told the build is done.
      buildRunning = false;
      // The factory is deep-cleaned and dropped after every post-elaboration pass; a later build
      // has to create a new one.
      if (xvmFactory != null) {
        xvmFactory.deepClean();
        xvmFactory = null;
      }
      Utils.getInstance().scheduleReparse(this);
      // Build-done listeners, including the ones registered above, fire here, after all checks,
      // editor refreshes and the reparse schedule.
      DVTMixedLangModelManager.getInstance().fireBuildDone(
          IBuildDoneListener.BuildFinishReason.computeBuildFinishReason(6, isBuildCanceled()), project.getName());
      // The active build configuration name is recorded last, even when the build was canceled or
      // threw.
      buildConfigPath = BuildConfigManager.getActiveBuildConfigName(project);
    }
  }

  private static transient AtomicInteger associatedTypesTimeMs = new AtomicInteger(0);
  private transient boolean includeAllLibraries;

  private void logEncryptedCodeSummary() {
    EncryptedCodeAutoFilter filter1 = BuildConfigManager.getEncryptedCodeAutoDefineFilter(project);
    EncryptedCodeAutoDefineByNameFilter filter2 = BuildConfigManager.getEncryptedCodeAutoDefineByNameFilter(project);
    EncryptedCodeAutoFilter filter3 = BuildConfigManager.getEncryptedCodeAutoFilter(project);
    // Nothing is printed unless at least one of the three auto filters is enabled.
    if (!filter1.hasEnabledEncryptedCodeAuto() && !filter3.hasEnabledEncryptedCodeAuto() && !filter2.hasEnabledEncryptedCodeAuto()) {
      return;
    }
    // While the define filter runs in debug mode, no summary is printed.
    if (filter1.isDebug()) {
      return;
    }
    IVlogModel model = VlogModelManager.getInstance().getModel();
    if (model == null) {
      return;
    }
    long nofEncryptedFiles = 0;
    Set<IResource> resources =  getCompiledFileResourcesSet();
    if (resources == null || resources.isEmpty()) {
      return;
    }
    for (IResource resource : resources) {
      if (!(resource instanceof IFile)) {
        continue;
      }
      IVlogModule mod = model.getOrCreateVlogModule((IFile) resource);
      if (mod == null) {
        continue;
      }
      if (mod.isEncrypted()) {
        nofEncryptedFiles++;
      }
    }
    // With zero encrypted files no header is printed either, so the console gets no empty section.
    if (nofEncryptedFiles == 0) {
      return;
    }
    IProject hostProject = getProject();
    DVTBuildConsoleRegistry.forProject(hostProject).printTitle("Encrypted code summary",
                                                          DVTBuildConsoleCommon.MessageSink.REPORT);
    StringBuilder builder = new StringBuilder();
    builder.append("Number of encrypted files: " + nofEncryptedFiles + "\n");
    if (filter3.hasEnabledEncryptedCodeAuto()) {
      builder.append("Auto-closed scopes: " + filter3.getNOfClosedScopes() + "\n");
    }
    if (filter2.hasEnabledEncryptedCodeAuto()) {
      builder.append("Auto-defined macros: " + filter2.getNofDefinedMacros() + "\n");
    }
    if (filter1.hasEnabledEncryptedCodeAuto()) {
      builder.append("Auto-defined fields: " + filter1.getNofFields() + "\n");
      builder.append("Auto-defined functions: " + filter1.getNofFunctions() + "\n");
      builder.append("Auto-defined arguments: " + filter1.getNofArguments() + "\n");
      builder.append("Auto-defined constraints: " + filter1.getNofConstraints());
    }
    DVTBuildConsoleRegistry.forProject(hostProject).print(builder.toString(),
                                                          DVTBuildConsoleCommon.MessageSink.REPORT);
  }

  private void refreshDeltaContainer() {
    if (deltaContainer == null) {
      return;
    }
    RfMixedLangProject owner = this.getMixedLangProjectParent();
    deltaContainer.notifyListeners(owner);
  }

  private void addDirtyResources(Set<FileCompileInfo> compileInfos, FNotificationDirtyReason dirtyReason) {
    if (compileInfos == null) {
      return;
    }
    ELManager manager = getELManager();
    // Computed once, before the loop, because the result is the same for every file.
    boolean hasChanges = (dirtyReason == FNotificationDirtyReason.ELABORATION) && (manager != null) && manager.hasChanges();
    for (FileCompileInfo info : compileInfos) {
      if (info == null) {
        continue;
      }
      /* always notify on UNEXPECTED_EXCEPTION; otherwise only when the elaboration reports changes */
      if (!hasChanges && (dirtyReason != FNotificationDirtyReason.UNEXPECTED_EXCEPTION)) {
        continue;
      }
      FIncrementalDirtyFile dirtyFile = new FIncrementalDirtyFile(info.getFile(), dirtyReason,
                                                                  VlogFNotificationProvider.getInstance());
      FIncrementalNotificationTracker.INSTANCE.addDirtyResource(project, dirtyFile);
    }
  }

  /**
   * Called per parsed file in an incremental build: computes that file's delta, then rebuilds the
   * implicit generate members of its scopes. Any exception is logged, not thrown.
   */
  public void postIncrementalBuild(VlogFileInfo fileInfo) {
    try {
      building = true;
      guiUtils.resetTimer();
      
      ParserPath path = fileInfo.getParserPath();
      deltaContainer.addParserPath(path, false);
      String message = "DEBUG VLOG: ";
      long timeMs = 0;
      timeMs = System.currentTimeMillis();
      deltaContainer.computeDelta(path, this);
      DVTLogger.INSTANCE.logDebug(message + "Remove Dirty Elements [" + (System.currentTimeMillis() - timeMs) + " ms]");

      // With no scopes in the current file nothing needs rebuilding; building stays true because
      // no finally clears it.
      if (deltaContainer.currentFileScopes == null || deltaContainer.currentFileScopes.isEmpty()) {
        return;
      }
      // Implicit generate members are rebuilt for every declaration of every scope of the changed
      // file, after computeDelta has removed the dirty elements.
      for (RfNamedElement namedElem : deltaContainer.currentFileScopes) {
        Collection<RfDefElement> declarations = namedElem.getDeclarations();
        if (declarations != null && !declarations.isEmpty()) {
          for (RfDefElement defElement : declarations) {
            rebuildImplicitGenerateMembers(defElement, namedElem);
          }
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Triggered at the end of an incremental build: resolves the imports and the class parents for the
   * changed files and refreshes the related problems.
   *
   * @param compileInfos the compiled files; if null or empty, nothing is done
   */
  public void postIncrementalBuild(Set<FileCompileInfo> compileInfos) {
    try {
      // Also returns when no delta container exists; the pending ports and signal requests then
      // stay queued.
      if ((compileInfos == null) || compileInfos.isEmpty() || deltaContainer == null) {
        return;
      }
      if (BuildConfigManager.isIncrementalDebugEnabled(project)) {
        DVTLogger.INSTANCE.logInfo(deltaContainer.toString());
      }
      String message = "DEBUG VLOG: ";
      long timeMs = 0;
      
      Utils.getInstance().clearSemanticErrors(project);
      // In test mode a copy of the container is kept so tests can inspect the delta after this
      // build has finished with it.
      if (TestHelper.isTestMode()) TestHelper.deltaContainer = new IncrementalDeltaContainer(deltaContainer);

      Set<ParserPath> parserPaths = deltaContainer.getParserPaths();

      removeOvmHits(parserPaths);

      // Cached specializations of changed classes are dropped before import and parent resolution,
      // so they get rebuilt from the new class bodies.
      if (deltaContainer.changedClasses != null) {
        for (Iterator<RfClass> iterator = deltaContainer.changedClasses.iterator(); iterator.hasNext();) {
          RfClass class1 = iterator.next();
          class1.cleanSpecializations();
        }
      }

      semanticErrorsTable.clearForFiles(SemanticErrorsCategory.RESOLVE_IMPORTS, this, parserPaths);
      semanticErrorsTable.clearForElements(SemanticErrorsCategory.RESOLVE_IMPORTS, deltaContainer.deltaByPath);

      timeMs = System.currentTimeMillis();
      // Set before each phase so that errors reported while the phase runs are filed under that
      // category; the clear calls just above remove the old entries of the same category first.
      semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_IMPORTS;
      resolveImportsIncremental(deltaContainer, this, true, true, true);
      // Runs only after resolveImportsIncremental, which may queue ports here; each port is
      // adjusted once and the list is replaced in finally, so a failure midway never leaves stale
      // ports for the next build.
      try {
        for (Iterator<RfPort> iterator = pendingPorts.iterator(); iterator.hasNext();) {
          RfPort port = iterator.next();
          internalAdjustInterfaceStructPort(port);
        }
      } finally {
        pendingPorts = new ArrayList<>();
      }
      // Implicit signal requests are collected during import resolution and handled only after it;
      // the list is swapped for a fresh one even if a request throws, so none is replayed on the
      // next build.
      try {
        for (Iterator<RfImplicitSignalRequest> iterator = implicitSignalRequests.iterator(); iterator.hasNext();) {
          RfImplicitSignalRequest request = iterator.next();
          RfInstanceHolder.internalAddImplicitSignal(request, this);
        }
      } finally {
        implicitSignalRequests = new ArrayList<>();
      }
      DVTLogger.INSTANCE.logDebug(message + "Resolve Imports [" + (System.currentTimeMillis() - timeMs) + " ms]");

      semanticErrorsTable.clearForFiles(SemanticErrorsCategory.CLASS_PARENTS, this, parserPaths);
      semanticErrorsTable.clearForElements(SemanticErrorsCategory.CLASS_PARENTS, deltaContainer.deltaByPath);

      timeMs = System.currentTimeMillis();
      // Class parents are resolved only after the imports, so lookups made while resolving parents
      // can see the imported names.
      semanticErrorsCategory = SemanticErrorsCategory.CLASS_PARENTS;
      resolveClassParentsIncremental(deltaContainer, this);
      DVTLogger.INSTANCE.logDebug(message + "Resolve Class Parents [" + (System.currentTimeMillis() - timeMs) + " ms]");


      // Only the two categories recomputed above are refreshed; problems of other categories stay
      // as they were.
      updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.RESOLVE_IMPORTS, SemanticErrorsCategory.CLASS_PARENTS}, false, false);

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }


  /**
   * Triggered in a mixed-language incremental build before the elaboration phase.
   *
   * @param compileInfos the compiled files
   * @param dirtyViewNamesSet collects the names of the views to refresh
   */
  public void postMixedLangIncrementalBuildPreElab(Set<FileCompileInfo> compileInfos, Set<String> dirtyViewNamesSet) {
    try {
      building = true;
      if (deltaContainer == null) {
        // With no delta container every view is marked dirty; this call throws if the given set is
        // null, and the exception is logged.
        dirtyViewNamesSet.addAll(ViewsUtils.allViewClassNames);
      } else {
        if ((deltaContainer.viewClassNames != null) && (dirtyViewNamesSet != null)) {
          dirtyViewNamesSet.addAll(deltaContainer.viewClassNames);
        }
      }
      refreshDeltaContainer();
      // While a build is running, only the delta listeners and dirty view names are handled here;
      // the errors are cleared and problems refreshed later, when no build is running.
      if (buildRunning) {
        return;
      }
      
      Utils.getInstance().clearSemanticErrors(project);

      clearSyntaxErrorMarkers();

      // All categories are refreshed, because the semantic errors of the whole project were just
      // cleared.
      updateProblems(SemanticErrorsCategory.values(), false, false);
    } catch (BuildCancelException e) {
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Triggered in a mixed-language incremental build after the elaboration phase: runs the incremental checks,
   * refreshes the related problems and reconnects the affected files to their editors.
   *
   * @param compileInfos the compiled files; if null or empty, the problems of the project are cleared
   */
  public void postMixedLangIncrementalBuildPostElab(Set<FileCompileInfo> compileInfos, Set<String> namesSet) {
    try {
      // Checked before any work so a cancelled build skips the checks; the finally block still
      // resets the build flags.
      checkBuildCanceled(true);
      building = true;
      // With nothing compiled, the error and warning problems of the project are cleared instead
      // of recomputed.
      if ((compileInfos == null) || compileInfos.isEmpty() || deltaContainer == null) {
        DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.semanticCategory.getId()).resetProject(project);
        DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.semanticCategory.getId()).resetProject(project);
        return;
      }

      String message = "DEBUG VLOG: ";
      long timeMs = 0;

      Set<ParserPath> compiledPaths = toParserPaths(compileInfos);
      boolean useParallel = BuildConfigManager.isRtlChecksDisabled(project);
      FullChecksAndLibs checksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);
      FullChecksKind checksKind = checksAndLibs.getFullChecksKind(isLintingEnabled());
      IncrementalChecksKind incrementalChecks = BuildConfigManager.getIncrementalChecksKind(project, isLintingEnabled());
      Map<String, Set<String>> libNamesMap = checksAndLibs.getLibraryAndPackageNames(includeAllLibraries);
      // When full or incremental checks are off, the old results of the four check categories are
      // marked obsolete instead of being recomputed.
      if ((checksKind == FullChecksKind.OFF) || (incrementalChecks == IncrementalChecksKind.OFF)) {
        semanticErrorsTable.setAllObsolete(SemanticErrorsCategory.DUPLICATES);
        semanticErrorsTable.setAllObsolete(SemanticErrorsCategory.UNUSED_SIGNALS);
        semanticErrorsTable.setAllObsolete(SemanticErrorsCategory.ENCRYPT_PRAGMAS);
        semanticErrorsTable.setAllObsolete(SemanticErrorsCategory.CUSTOM_PRAGMAS);
      } else {
        // Each check clears its category for the delta files just before it runs, so results for
        // other files are kept.
        Set<ParserPath> paths = deltaContainer.getParserPaths();
        semanticErrorsTable.clearForFiles(SemanticErrorsCategory.DUPLICATES, this, paths);
        timeMs = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.DUPLICATES;
        visitContainer(deltaContainer, checksKind, libNamesMap);
        DVTLogger.INSTANCE.logDebug(message + "Check Duplicates [" + (System.currentTimeMillis() - timeMs) + " ms]");

        semanticErrorsTable.clearForFiles(SemanticErrorsCategory.UNUSED_SIGNALS, this, paths);
        timeMs = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
        checkUnusedIncremental(deltaContainer, checksKind, libNamesMap, true, useParallel);
        DVTLogger.INSTANCE.logDebug(message + "Check unused signals [" + (System.currentTimeMillis() - timeMs) + " ms]");

        semanticErrorsTable.clearForFiles(SemanticErrorsCategory.ENCRYPT_PRAGMAS, this, paths);
        timeMs = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.ENCRYPT_PRAGMAS;
        checkEncryptedPragmas();
        DVTLogger.INSTANCE.logDebug(message + "Check encrypt pragmas [" + (System.currentTimeMillis() - timeMs) + " ms]");

        semanticErrorsTable.clearForFiles(SemanticErrorsCategory.CUSTOM_PRAGMAS, this, paths);
        timeMs = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;
        boolean checked = checkCustomPragmas(compiledPaths);
        if (checked) {
          DVTLogger.INSTANCE.logDebug(message + "Check custom pragmas [" + (System.currentTimeMillis() - timeMs) + " ms]");
        }
      }

      // The factory is deep-cleaned and dropped once the checks are done with it.
      if (xvmFactory != null) {
        xvmFactory.deepClean();
        xvmFactory = null;
      }

      updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.DUPLICATES, SemanticErrorsCategory.UNUSED_SIGNALS,
                                                  SemanticErrorsCategory.ENCRYPT_PRAGMAS, SemanticErrorsCategory.CUSTOM_PRAGMAS},
                     false, false);
      if (buildRunning) {
        Utils.getInstance().updatePersistence(this, true, true, false);
      }
      /* reconnect all the affected files to their editors */
      Set<ParserPath> filesToAdjust = getFilesForIncrementalHighlight();
      if ((filesToAdjust != null) && !filesToAdjust.isEmpty() && (editorsByPath != null)) {
        for (ParserPath path : filesToAdjust) {
          // A delta file that was not compiled in this build is connected as cached.
          boolean bhasCached = (compiledPaths == null) || !compiledPaths.contains(path);
          connectPathToEditor(path, bhasCached);
          RfFileDef fdef = this.getFileDefUsingParserPath(path);
          DVTEditor dedit = editorsByPath.get(path);
          Utils.getInstance().onFileOpened(fdef, dedit);
          // Check if it is a preprocessed file and if so, then connect it also
          connectMappedPreprocFile(path);
        }
      }
      // Runs as a background system job, so it does not hold up the build thread.
      refreshOpenEditors();
      addDirtyResources(compileInfos, FNotificationDirtyReason.ELABORATION);
      VlogPrecompiledDBUtils.restartAutoLoadThread(this, deltaContainer.getParserPaths());
    } catch (BuildCancelException e) {
    } catch (Exception e) {
      // On a failure every compiled file is marked dirty, whatever the elaboration reports.
      addDirtyResources(compileInfos, FNotificationDirtyReason.UNEXPECTED_EXCEPTION);
      DVTLogger.INSTANCE.logError(e);
    } finally {
      VerissimoCompilationChecks checks = VerissimoAfterCompilationLauncher.getInstance().getChecks(project);
      if (checks != null && checks.getChecksKind().contains(VerissimoChecksKind.INCREMENTAL_BUILD)) {
        VerissimoAfterCompilationLauncher.getInstance().collectModifiedPaths(deltaContainer);
      }
      // Widget painting is posted to the SWT display thread, because this method may run on a
      // build thread.
      Display.getDefault().asyncExec(
        () -> FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC));
      if (buildRunning) {
        if (deltaContainer != null) {
          // Parsing end is announced only while a build is running and a delta exists.
          notifyParsingEndUsingParserPath(deltaContainer.getParserPaths());
        }
      }
      building = false;
      buildRunning = false;
    }
  }

  /**
   * Connects the file mapped to a preprocessed file to its editor, if any.
   */
  private void connectMappedPreprocFile(ParserPath parserPath) {
    
    PreprocConstCommon.PreprocFileType preprocFileType = PreprocUtils.getInstance().getFileType(
        getProject(), parserPath);
    // A file without a preprocessing type, or whose type maps to no file, gets no second
    // connection.
    if (preprocFileType == null)
      return;
    
    String mappedFile = preprocFileType.getMappedFilePath(
        project, 
        parserPath.path);
    
    if (mappedFile == null)
      return;

    // At this point, we have to connect the found editor, if any
    connectPathToEditor(new ParserPath(mappedFile), true);
  }

  /**
   * Clears the elaboration-related problems before an elaboration.
   *
   * @param initialRegime   if false, only the current category is set
   * @param fullRegime      if true, the problems of all files are cleared; otherwise only those of the delta container
   */
  @Override
  public void preElaborationSetup(boolean initialRegime, boolean fullRegime) {
    semanticErrorsCategory = SemanticErrorsCategory.ELABORATION;
    if (!initialRegime) {
      return;
    }
    if (!fullRegime && (deltaContainer == null)) {
      return;
    }
    /* both for full and incremental regime, delete any pre-existent dpic-related markers and all elaboration-related ones */
    semanticErrorsTable.clearForFiles(SemanticErrorsCategory.DPIC_METHODS, this, fullRegime ? null : deltaContainer.getParserPaths());
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.DPIC_METHODS, fullRegime ? null : deltaContainer.deltaByPath);
    semanticErrorsTable.clearForFiles(SemanticErrorsCategory.ELABORATION, this, fullRegime ? null : deltaContainer.getParserPaths());
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.ELABORATION, fullRegime ? null : deltaContainer.deltaByPath);
    semanticErrorsTable.clearForFiles(SemanticErrorsCategory.UNELABORATED_ELEMENTS, this, fullRegime ? null : deltaContainer.getParserPaths());
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.UNELABORATED_ELEMENTS, fullRegime ? null : deltaContainer.deltaByPath);
  }

  /**
   * Adds the dirty elements to the delta container and clears their unelaborated-elements problems.
   */
  @Override
  public void preElaborationIncrementalSetup(Map<ParserPath, Set<IRfNamedElement>> arenasWithDirtyFiles) {
    semanticErrorsCategory = SemanticErrorsCategory.ELABORATION;
    if (deltaContainer != null) {
      // Dirty elements are collected only when a delta container exists, but their
      // unelaborated-element problems are cleared either way.
      arenasWithDirtyFiles.forEach((parserPath, elems) -> {
        deltaContainer.dirtyElements.addAll(elems);
      });
    }
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.UNELABORATED_ELEMENTS, arenasWithDirtyFiles);
  }

  /**
   * Clears the elaboration-related problems of the given elements before an un-elaboration.
   *
   * @param initialRegime   if false, only the current category is set
   * @param fullRegime      if false and there is no delta container, nothing is cleared
   * @param arenasWithFilesToUnelaborate the elements to be un-elaborated, by file
   */
  @Override
  public void preUnelaborationSetup(boolean initialRegime, boolean fullRegime, Map<ParserPath, Set<IRfNamedElement>> arenasWithFilesToUnelaborate) {
    semanticErrorsCategory = SemanticErrorsCategory.UNELABORATED_ELEMENTS;
    if (!initialRegime) {
      return;
    }
    if (!fullRegime && (deltaContainer == null)) {
      return;
    }
    /* both for full and incremental regime, delete all markers owned by the elaborated elements */
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.ELABORATION, arenasWithFilesToUnelaborate);
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.DPIC_METHODS, arenasWithFilesToUnelaborate);
  }


  /**
   * Triggered when running a DPI-C check
   */
  public void postDPICCheck() {
    updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.DPIC_METHODS}, false, false);
  }

  /**
   * Triggered at the end of an elaboration; refreshes the elaboration-related problems.
   *
   * @param initialRegime a flag indicating the "initial" regime at the start of the elaboration process
   * @param fullRegime    if true, it indicates a full elaboration process; otherwise an incremental one
   */
  @Override
  public void updateElaborationMarkers(boolean initialRegime, boolean fullRegime) {
    updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.ELABORATION, SemanticErrorsCategory.UNELABORATED_ELEMENTS},
                   initialRegime, fullRegime);
  }

  private void refreshOpenEditors() {
    // Re-announces every open editor with no content yet as opened, so it is connected to the
    // rebuilt model.
    Job job = new Job("") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        for (IEditorPart editor : ro.evvono.dvt.ui.Utils.getEmptyEditorParts()) {
          if (!(editor instanceof DVTEditor)) {
            continue;
          }
          Utils.getInstance().onEditorOpened((DVTEditor) editor);
        }
        return Status.OK_STATUS;
      }
    };
    job.setSystem(true);
    job.schedule();
  }

  /**
   * Returns the parser paths of the files in the current incremental delta.
   *
   * @return the parser paths, or an empty set if there is no delta container
   */
  public Set<ParserPath> getFilesForIncrementalHighlight() {
    if (deltaContainer == null) {
      return Collections.emptySet();
    }
    // Delta files are mapped to their parser paths; duplicate paths collapse into one entry of the
    // set.
    return deltaContainer.getDeltaFilesParserPath(false).stream().map((fileWrapper) -> fileWrapper.getParserPath())
        .collect(Collectors.toSet());
  }

  private void connectPathToEditor(ParserPath parserPath, boolean hasCached) {
    // Without the editor map no file is connected; a path with no editor passes a null editor on.
    if (editorsByPath == null) {
      return;
    }
    DVTEditor dvtEditor = editorsByPath.get(parserPath);
    // A fresh map is given on each call, so no state is shared between connections.
    connectFileToDocument(parserPath, dvtEditor, hasCached, new HashMap<>());
  }


	private transient boolean libraryLocked;



	private void updateProblems(SemanticErrorsCategory[] categories, boolean clearProblems, boolean buildCausedByChange) {

		try {

			// When semantic checks are on, errors and warnings of all given categories are
			// gathered into one list and reported together; otherwise the existing semantic
			// problems are cleared.
			if (isSemanticErrorCheck() || isSemanticWarningCheck()) {
				List allErrors = new ArrayList<>();
				for (SemanticErrorsCategory category : categories) {
					Map<String, SemanticErrorsTable.ErrorsAndWarnings> errorsFromFiles = semanticErrorsTable.getErrorsByFile(category);
					for (SemanticErrorsTable.ErrorsAndWarnings wew : errorsFromFiles.values()) {
						if (wew != null && !wew.isEmpty()) {
							for (Set errors : wew.errorsByPath.values()) {
								if (errors != null && !errors.isEmpty())
									allErrors.addAll(errors);
							}
							for (Set warnings : wew.warningsByPath.values()) {
								if (warnings != null && !warnings.isEmpty())
									allErrors.addAll(warnings);
							}
						}
					}
				}

				Utils.getInstance().setSemanticErrors(this, allErrors, buildCausedByChange);

			} else {
				DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.semanticCategory.getId()).resetProject(project);
				DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.semanticCategory.getId()).resetProject(project);
			}
			// Build duration and memory are recorded only when problems were cleared, meaning
			// after a full build.
			if (clearProblems) {
				updateLastFullBuildDuration();
				updateLastFullBuildMemory();
			}
		} catch (final Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/** Drops the elements found with encrypted code, so they are collected again when asked for. */
	private void resetPendingState() {
		pendingElements = null;
	}

	private void clearSyntaxErrorMarkers() {
		for (IResource resource : getCompiledFileResourcesSet()) {
			if (!(resource instanceof IFile)) {
				continue;
			}
			// Marks each compiled file with the value 1; resources that are not files are skipped.
			SyntaxErrorsManager.getInstance().updateProblemsUI((IFile) resource, 1);
		}
	}

	public void activeTestChangedNotification() {
	}



	public void cleanFile(ParserPath parserPath, IncrementalDeltaContainer deltaContainer) {
		if (parserPath == null) {
			return;
		}
		RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
		if (fileDef == null) {
			return;
		}

		// In debug mode the debug counter restarts for each cleaned file.
		if (DVTLogger.INSTANCE.isDebugMode()) {
			debugCounter.set(0);
		}
		fileDef.cleanUpFile(deltaContainer);
	}

	public void setIncrementalChangedImports(boolean isExplicitImport, String pkgName, RfNamedElement scope) {
		if (deltaContainer == null) {
			return;
		}
		// Records which scopes saw an import of each package; only explicit imports mark the delta
		// dirty.
		List<RfNamedElement> prevValue = deltaContainer.changedImportElements.computeIfAbsent(pkgName, k -> new ArrayList<>());
		prevValue.add(scope);
		deltaContainer.dirty |= isExplicitImport;
	}

	public boolean isInChangedImportScope(IRfNamedElement element) {
		if (deltaContainer == null) {
			return false;
		}
		if (deltaContainer.changedImportElements.isEmpty()) {
			return false;
		}
		// Unresolved type placeholders and non-reflection elements never count as being in a
		// changed import scope.
		if (element == null || element instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
			return false;
		}
		if (!(element instanceof RfNamedElement)) {
			return false;
		}
		// Specialized classes are checked by their generic class, since only that one sits inside
		// the package.
		if (element instanceof RfSpecializedClass) {
			element = ((RfSpecializedClass) element).getGenericClass();
		}

		RfPackage pkg = element.getEnclosingScope(RfPackage.class);
		if (pkg == null) {
			return false;
		}

		String pkgName = pkg.getName();

		return deltaContainer.changedImportElements.containsKey(pkgName);
	}





	private RfFileDef getFileDefForInstance(IDVTFileInstance fileInstance) {
		return getOrCreateFileDef((VlogFileInstance) fileInstance, false);
	}

	public void getFileDefinitionNoSemanticScope(final VlogFileInstance fileInstance) {
		ParserPath parserPath = fileInstance.getParserPath();
		RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
		RfNamedElement fileScope = fileInstance.getSemanticScope();
		if (fileDef == null) {
			fileDef = new RfFileDef(fileInstance.getShortFileName(), fileInstance.getIndex(), parserPath,
					fileInstance.getUndeclaredElements() != null, this);
			fRfProjectContent.fParserPath2FileDefMap.put(parserPath.toCanonical(), fileDef);
			startLibrary(resolveLibraryName(fileInstance), false);
			fileScope = buildScope.getCurrent();
			fileInstance.setSemanticScope(fileScope);
		} else {
			if (fileScope == null) {
				startLibrary(resolveLibraryName(fileInstance), false);
				fileScope = buildScope.getCurrent();
				fileInstance.setSemanticScope(fileScope);
			}
		}
	}

	private RfFileDef getOrCreateFileDef(final VlogFileInstance fileInstance, boolean isMacroFile) {
		ParserPath parserPath = fileInstance.getParserPath();
		RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
		RfNamedElement fileScope = fileInstance.getSemanticScope();
		if (fileDef == null) {
			fileDef = new RfFileDef(fileInstance.getShortFileName(), fileInstance.getIndex(), parserPath,
					fileInstance.getUndeclaredElements() != null, this);
			fRfProjectContent.fParserPath2FileDefMap.put(parserPath.toCanonical(), fileDef);
			startLibrary(resolveLibraryName(fileInstance), false);
			RfNamedElement newScope = buildScope.getCurrent();
			fileInstance.setSemanticScope(newScope);
			fileDef.addNamedElement(newScope);
		} else {
			// An existing file def gets a new file scope only when the instance lost its scope,
			// and never for macro files, which are handled below.
			if (!isMacroFile && fileScope == null) {
				startLibrary(resolveLibraryName(fileInstance), false);
				RfNamedElement newScope = buildScope.getCurrent();
				fileInstance.setSemanticScope(newScope);
				fileDef.addNamedElement(newScope);
			}
		}
		// For macro files the build scope is cleared and the library restarted. A file whose scope
		// was the project itself gets a fresh scope, and any other existing scope becomes the
		// current one again.
		if (isMacroFile) {
			buildScope.clear();
			startLibrary(resolveLibraryName(fileInstance), false);
			if (fileScope != null) {
				if (fileScope instanceof RfProject) {
					RfNamedElement newScope = buildScope.getCurrent();
					fileInstance.setSemanticScope(newScope);
					fileDef.addNamedElement(newScope);
				} else {
					buildScope.reset(fileScope);
				}
			} else {
				RfNamedElement newScope = buildScope.getCurrent();
				fileInstance.setSemanticScope(newScope);
				fileDef.addNamedElement(newScope);
			}
		}
		return fileDef;
	}



	public RfLibrary getLocalLibrary(String name) {
		if (fRfProjectContent.fLibraries == null) {
			return null;
		}
		return fRfProjectContent.fLibraries.get(toCanonicalLibraryName(name));
	}

	private String toCanonicalLibraryName(String name) {
		// For tool-compat modes in the listed set, "worklib" maps to "work", so both names share
		// one library.
		return IBuildConfigParserConstants.IUS_TOOLS.contains(getToolCompat()) && "worklib".equals(name) ? "work" : name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@SuppressWarnings("unused")
	private String toCanonicalLibraryNameIgnoreCase(String name) {
		return IBuildConfigParserConstants.IUS_TOOLS.contains(getToolCompat()) && "worklib".equalsIgnoreCase(name) ? "work" : name; //$NON-NLS-1$ //$NON-NLS-2$
	}





	public void setSwitchLibraryListener(IRfSwitchLibraryListener listener) {
		switchLibraryListener = listener;
	}




	
	public void startCuname(WrapperInfo nameAndLine) {
		currentFileDef = getFileDefForInstance(nameAndLine.getFileInstance());
		macroZone = nameAndLine.getMacroZone();
		RfLibrary library = buildScope.getLibrary();
		RfPackage packageElem = library.getLocalMember(RfPackage.class, nameAndLine.getName(), false, building);

		RfDefElement pkg = new RfPackageDef(currentFileDef, nameAndLine);
		RfDefElement def_found = currentFileDef.findDefElement(pkg);
		if (def_found != null) {
			pkg = def_found;
			if (isNamedElementInDef(packageElem, def_found)) {
				pushDuplicateScope(packageElem);
				pushScope(pkg, packageElem);
				return;
			}
		}
		// A new cuname also wildcard-imports its own name into the import scope.
		if (packageElem == null) {
			String name = nameAndLine.getName();
			packageElem = new RfCuname(name);
			library.addPackage(packageElem);
			startWildcardImport(name, nameAndLine.getLine(), nameAndLine.getRealOffset(), nameAndLine.getFileInstance(), true, macroZone, nameAndLine.isEnabled());
		}
		RfDefElement def = packageElem.addDeclaration(pkg);
		pushScope(def, packageElem);
	}

	public void endCuname(final WrapperInfo nameAndLine) {
		RfNamedElement fs = buildScope.getCurrent();
		// Goes back to the file scope only if the current scope is a cuname with the same name.
		if (fs instanceof RfCuname) {
			if (fs.getName().equals(nameAndLine.getName())) {
				enterFileScope(nameAndLine.getFileInstance(), null);
			}
		}
	}





	public DefNamedElementPair startPrimitive(WrapperInfo nameAndLine, String timescale, HidImplicit[] timeprecision) {
		currentFileDef = getFileDefForInstance(nameAndLine.getFileInstance());
		macroZone = nameAndLine.getMacroZone();
		RfLibrary library = buildScope.getLibrary();

		RfPrimitive primitiveNE = library.getLocalMember(RfPrimitive.class, nameAndLine.getName(), false, building);

		RfDefElement def_ = new RfPrimitiveDef(currentFileDef, nameAndLine);
		RfDefElement def_found = currentFileDef.findDefElement(def_);
		if (def_found != null) {
			def_ = def_found;
			if (isNamedElementInDef(primitiveNE, def_found)) {
				pushDuplicateScope(primitiveNE);
				pushScope(def_, primitiveNE);
				return new DefNamedElementPair(def_, primitiveNE);
			}
		}
		RfPrimitive primitive = primitiveNE != null && primitiveNE.hasNoDefs(false) ? primitiveNE : null;

		if (primitive == null) {
			primitive = new RfPrimitive(nameAndLine.getName(), nameAndLine.isTrimmed(), timescale, timeprecision);
			library.addPrimitive(primitive);
		} else {
			// A reused primitive receives only the new time precision; the timescale string is
			// used only when the primitive is first created.
			primitive.setTimescale(timeprecision);
		}
		primitive.setMacroZone(macroZone);
		RfDefElement def = primitive.addDeclaration(def_);
		def.setDefComment(nameAndLine.getComment());
		pushScope(def, primitive);
		return new DefNamedElementPair(def, primitive);
	}

	public void endPrimitive(IDVTFileInstance fileInstance, DefNamedElementPair de, LineInfo endInfo, int label) {
		if (de == null) {
			return;
		}
		RfDefElement rcd = de.getDefElement();
		if (rcd == null)
			return;
		RfNamedElement rc = de.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(fileInstance, rc);
			return;
		}

		rcd.setEndOffset(endInfo);
		rcd.setEndLabel(label);
		enterFileScope(fileInstance, rc);
	}

	private final RfNamedElement getImportScope() {
		RfNamedElement scope = buildScope.getCurrent();
		// Imports written inside a cuname belong to its enclosing scope.
		if (scope instanceof RfCuname) {
			scope = scope.getEnclosingScope();
		}
		return scope;
	}


	/**
	 * Reports duplicate ports, ports without a data type, signals used in a non-ANSI port list,
	 * and ports that are declared but never listed. It skips elements that are not instance
	 * holders, content that was already extracted, ANSI modules, encrypted code, and modules
	 * without local ports.
	 */
	private void checkNonAnsiPortList(RfNamedElement typeScope, VlogUtil parser, IBuildConfigParserConstants.LanguageSyntax defaultSyntax, boolean alreadyExtractedModuleContent) {
		if (!(typeScope instanceof RfInstanceHolder))
			return;

		if (alreadyExtractedModuleContent) {
			return;
		}
		
		final RfInstanceHolder holder = (RfInstanceHolder) typeScope;
		
		if (!holder.isNonAnsi() || holder.isInsideEncrypted()) {
			return;
		}
	
		Collection<RfPort> ports = holder.getLocalMembers(RfPort.class);
		if (ports == null || ports.isEmpty()) {
			return;
		}

		// signals referenced by the port expressions
		final Set<String> signalsInPorts = new HashSet<String>();

		// port names already seen in the list of ports
		final Set<String> signalsPortList = new HashSet<String>();

		IHidVisitor visitor = new IHidVisitor() {
			private ParserPath path;
			@Override
			public void setParserPath(ParserPath path) {
				this.path = path;
			}
			@Override
			public Class<RfHidOperator> getType() {
				return RfHidOperator.class;
			}
			@Override
			public boolean visit(IHidObject hidObject) {
				return checkOperator((RfHidOperator) hidObject);
			}
			public boolean checkOperator(RfHidOperator hidOperator) {
				if (!hidOperator.hasQualifier(HidQualifierCache.IS_PORT_EXPRESSION_QUALIFIER)) {
					return true;
				}

				IHidObject LHH = hidOperator.getLHValue();

				if (!HidUtils.isHidImplicit(LHH)) {
					return true;
				}

				IHidObject firstRHValue = hidOperator.getFirstRHValue();
				
				if (firstRHValue instanceof Hid) {
					Hid hid = (Hid) firstRHValue;
					
					// An implicit .SIG connection, expanded to .SIG(SIG), is accepted without any
					// further check.
					if (hid == firstRHValue && hid.hasQualifier(HidQualifierCache.HIDDEN) 
							&& hidOperator.hasQualifier(HidQualifierCache.IS_HIDDEN_QUALIFIER)) {
						// (.SIG) => (.SIG(SIG))
						return true;
					}
				}

				String portName = ((RfHidImplicit) LHH).getName();

				// The warning is given for each repeat, and the name is still added so that later
				// checks run for it.
				if (signalsPortList.contains(portName)) {
					parser.reportProblem("*** Warning: ", path.path, defaultSyntax, 
							hidOperator.getLine(), hidOperator.getOpenBoundary(), 
							portName.length(), 
							"Duplicate port '" + portName + "' in non-ANSI module", 
							getFileIndex(path),
							(ReparseInfo) hidOperator.getReparseInfo(),
							false);
				}
				signalsPortList.add(portName);

				// Port expressions with no matching port are not checked further. Their signals
				// are not added to signalsInPorts.
				RfPort port = holder.getPortWithPrefix(portName, 1);
				if (port == null) {
					return true;
				}

				Set<IHid> RHHids = hidOperator.getRHHids(HidFlatteningOption.IMPLICITS_AND_SELECT_OBJECTS_EXCLUDED);
			

				if (RHHids == null || RHHids.isEmpty()) {
					return true;
				}

				for (IHid hid : RHHids) {
					if (!HidUtils.isHid(hid)) {
						continue;
					}
					String signalName = ((Hid) hid).getName();
					signalsInPorts.add(signalName);

					HidOccurrence o = hid.getOccurrence();
				
					RfField signal = holder.getLocalMember(RfField.class, signalName, true);

					if (signal instanceof RfPort) {
						RfPort portSignal = (RfPort) signal;

						Collection<? extends IRfDefElement> defs2 = portSignal.getDeclarations();
						if (defs2 != null) {
							boolean hasDefDataTypeInListOfPorts = false;

							for (IRfDefElement iRfDefElement : defs2) {
								if (iRfDefElement instanceof RfPortDef) {
									RfPortDef iRfNamedElement = (RfPortDef) iRfDefElement;
									// A port counts as having a data type when at least one of its
									// port defs lies outside the list of ports, that is, in the
									// body.
									if (!iRfNamedElement.isInListOfPorts()) {
										hasDefDataTypeInListOfPorts = true;
									}
								}
							}

							if (!hasDefDataTypeInListOfPorts) {
								parser.reportProblem("*** Error: ", path.path, defaultSyntax, o.getLine(), o.getOffset(), 
										portSignal.getName().length(), "Port '" + portSignal.getName() + "' has no data type specified", 
										getFileIndex(path),
										(ReparseInfo) hidOperator.getReparseInfo(),
										false);
							}
						}

						if (signal != port) {
							// link the referenced port signal to the port of the list
							if (!port.isNonANSIImplicitPort()) {
								((RfPort) signal).addPortAlias(port);
							}
						}
					} else if (signal != null) {
						parser.reportProblem("*** Error: ", path.path, defaultSyntax, o.getLine(), o.getOffset(), 
								signal.getName().length(), "Signal reference '" + signal.getName() + "' not allowed in port list", 
								getFileIndex(path),
								(ReparseInfo) hidOperator.getReparseInfo(),
								false);
					}
				}
				
				return true;
			}
			
		};

		// This check runs after the visitor is built but before it is used. Encrypted hid content
		// is never visited.
		if (holder.getHidHolder() != null && holder.getHidHolder().isInsideEncrypted()) {
			return;
		}

		holder.visitHidObject(null, visitor);

		// Ports whose name was referenced by some port expression are accepted. The others are
		// reported at their body declaration, when one exists, is not encrypted, and has a path
		// and a macro zone.
		for (RfPort port : ports) {
			String portName = port.getName();
			if (signalsInPorts.contains(portName)) {
				// ok
				continue;
			}
			Collection<? extends IRfDefElement> defs2 = port.getDeclarations();

			IRfDefElement inListDef = null;
			for (IRfDefElement iRfDefElement : defs2) {
				if (iRfDefElement instanceof RfPortDef) {
					RfPortDef iRfNamedElement = (RfPortDef) iRfDefElement;
					if (!iRfNamedElement.isInListOfPorts()) {
						inListDef = iRfNamedElement;
					}
				}
			}
			if (inListDef == null) {
				continue;
			}
			
			if (inListDef.isInsideEncrypted()) {
				continue;
			}
			
			ParserPath path = inListDef.getParserPath();
			if (path == null) {
				continue;
			}
			
			VlogMacroZone macroZone = port.getMacroZone();
			if (macroZone == null) {
				continue;
			}
			
			parser.reportProblem("*** Error: ", path.path, defaultSyntax, inListDef.getStartLine(), inListDef.getStartOffset(), 
					portName.length(), 
					"Port '" + portName + "' not specified in list of ports", 
					macroZone.getIndex(),
					null,
					false);
		}
	}





	
	public DefNamedElementPair startChecker(WrapperInfo wi,
			final int qualifiers,
			final String headerExtraText) {

		currentFileDef = getFileDefForInstance((IDVTFileInstance) wi.getFileInstance());
		macroZone = wi.getMacroZone();

		// Checkers are added to the current build scope, not to the import scope used for
		// interfaces and programs.
		RfNamedElement scope = buildScope.getCurrent();
	
		String checkerName = wi.getName();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(checkerName);
		}

		RfChecker checker = scope.getLocalMember(RfChecker.class, checkerName, false, building);

		RfDefElement newdef = new RfCheckerDef(currentFileDef,  wi);
		RfDefElement olddef = currentFileDef.findDefElement(newdef);
		if (olddef != null) {
			newdef = olddef;
			// check also to see if the checker really contains the def
			if (isNamedElementInDef(checker, newdef)) {
				pushDuplicateScope(checker);
				pushScope(newdef, checker, true);
				return new DefNamedElementPair(newdef, checker);
			}
		}
					
		// reuse an existing entry only if no defs are added to it yet
		if (checker == null || !checker.hasNoDefs(false)) {
			checker = null;
		}

		if (checker == null) {
			checker = new RfChecker(checkerName, wi.isTrimmed(), headerExtraText);
			scope.addMember(checker);
		} else {
			checkIfExistImplicitIncludedGenerateBlocks(checker, newdef);
		}
		
		checker.setQualifiers(qualifiers);		
		checker.setMacroZone(macroZone);

		RfDefElement actualdef = checker.addDeclaration(newdef);
		
		pushScope(actualdef, checker, true);
		return new DefNamedElementPair(actualdef, checker);
	}

	public void endChecker(
			IDVTFileInstance finstance, 
			DefNamedElementPair dnepair, 
			LineInfo info,
			CommentBlock comment,
			int endLabel) {
		
		if (dnepair == null)
			return;
		
		RfNamedElement typeScope = dnepair.getNamedElement();

		// Unlike the other end calls, the duplicate check comes before the null-def check, and the
		// def is never ended on the file instance.
		if (getCountDuplicateScopes() > 0) {
			enterFileScopeOptional(finstance, typeScope, true);
			return;
		}
		
		RfDefElement def = dnepair.getDefElement();
		if (def == null)
			return;			

		
		// set the end of the def
		def.setEndOffset(info);
		def.setDefComment(comment);
		def.setEndLabel(endLabel);
		
		enterFileScopeOptional(finstance, typeScope, true);
		
		rebuildImplicitGenerateMembers(def, typeScope);
	}

  
  
//______________________________________________________________________________________________________




  



  

  

  
  /**
   * Returns true if a Verilog 1364 or Verilog-AMS 2.3 syntax is used.
   * 
   * @param name the parser info
   * 
   * @return true if a Verilog 1364 or Verilog-AMS 2.3 syntax is used.
   */
  private boolean isVerilog1364Syntax(WrapperInfo name)
  {
    IBuildConfigParserConstants.LanguageSyntax lang = name.getFileInstance().getLanguageSyntax();
    
    return lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_1995 ||
           lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_1995_IUS ||
           lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_2001 ||
           lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_2001_noconfig ||
           lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_2005 ||
      lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_AMS_23;
  }
  
  
  /**
   * Returns true if AMS or wreal support is enabled or an AMS syntax is used.
   * 
   * @param name the parser info
   * 
   * @return true if AMS or wreal support is enabled or an AMS syntax is used.
   */
  private boolean isAmsOrWrealSyntax(WrapperInfo name)
  {
    IBuildConfigParserConstants.LanguageSyntax lang = name.getFileInstance().getLanguageSyntax();
    
    boolean hasAMSSupport = name.getFileInstance().getAMSSupport();
    boolean hasWrealSupport = name.getFileInstance().getWrealSupport();
    
    return hasAMSSupport || hasWrealSupport ||
      lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_AMS_23
      || lang == IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_AMS;
  }

  //______________________________________________________________________________________________________

  /*
   * Net declaration
   */
  public void startNet(WrapperInfo name)
  {
    currentFileDef = getFileDefForInstance((IDVTFileInstance) name.getFileInstance());
    macroZone = name.getMacroZone();

    RfNamedElement container = buildScope.getCurrent();
    DataType typeInfo = name.getDirectionType();

    // Non-ansi ports cannot be handled as fields
    if (container instanceof RfInstanceHolder &&  ((RfInstanceHolder)container).isNonAnsi() &&
        ((RfInstanceHolder)container).hasNonAnsiPortName(name.getName()))
    {
      startPort(name, 0, false, null);
      return;
    }
    
    RfField existingField = container.getLocalMember(RfField.class, name.getName(), false, false);

    // Ports in a non-ANSI holder, or ports without a type or net type, take this net declaration
    // as a port; otherwise the net becomes its own field.
    if (existingField instanceof RfPort)
    {
      if (!(existingField.hasNoDefs(true)))
      {
        DataType existingTypes = existingField.getDataType();
        if (!(container instanceof RfInstanceHolder) || ((RfInstanceHolder)container).isNonAnsi() ||
            existingTypes == null || (existingTypes.getType() == null && existingTypes.getNetType() == null))
        {
          startPort(name, ((RfPort)existingField).getPortKind(), false, null);
          return;
        }
      }
      existingField = null;
    }

    RfDefElement declarationStub = new RfFieldDef(currentFileDef, name, false);
    RfDefElement rule10ExistingDef = currentFileDef.findDefElement(declarationStub);

    if (rule10ExistingDef != null)
    {
      declarationStub = rule10ExistingDef;
      if (isNamedElementInDef(existingField, rule10ExistingDef))
      {
        currentFileDef.addChildDef(declarationStub);
        return;
      }
    }

    int existingSimbolsNumbers = existingField == null ? 0 : 
      existingField.getDeclarations().size();
      
    if  (existingField != null && existingField.isImplicitSignal())
    {
      existingField = null;
    }
    else if (existingField instanceof RfPort)
    {
      existingField = existingSimbolsNumbers > 2 ? null : existingField;
    }
    else if (existingField != null)
    {
      // verilog interconnect rules
      DataType existingTypes = existingField.getDataType();
      // Two declarations that both carry a direction never merge.
      if (typeInfo != null && typeInfo.getDirection() != 0 && 
          existingTypes != null && existingTypes.getDirection() != 0)
        existingField = null;
      else if (isAmsOrWrealSyntax(name))
      {
        if(existingSimbolsNumbers > 1)
          existingField = null;
        else if (typeInfo != null && existingTypes != null)
        {
          if (existingTypes.fDiscipline != null && typeInfo.fDiscipline != null)
            existingField = null;
          
          if (existingTypes.fNetType != null || existingTypes.fType != null)
          {
            if (typeInfo.fNetType != null)
              existingField = null;
          }
        }
      }
      else if (isVerilog1364Syntax(name))
      {
        if(existingSimbolsNumbers > 0)
          existingField = null;
        else if (existingTypes != null && typeInfo != null)
        {
          if (existingTypes.fNetType != null && typeInfo.fNetType != null)
            existingField = null;
          else if (existingTypes.fType != null && typeInfo.fType != null)
            existingField=null;
        }
      }
      else
      {
        if(existingSimbolsNumbers > 0)
          existingField = null;
        else if (typeInfo != null && existingTypes != null && 
          ((existingTypes.fNetType != null && typeInfo.fNetType != null) ||
            (existingTypes.fType != null && typeInfo.fType != null)) )
          existingField = null;
      }
    }
    
    if (existingField != null)
    {
      // Reinitialized with qualifiers 1 and flags 1; a port that is not dirty in this scope keeps
      // its existing declarations and gets no new one.
      boolean dirtyField = existingField.isDirtyElement() && existingField.getEnclosingScope() == container;
      existingField.init(typeInfo, 1, 1, name.getAlias(), null);
      // a port that is not dirty in this scope keeps its declarations
      if (!dirtyField && existingField instanceof RfPort)
        return;
    }
    else
    {
      existingField = new RfField(name.getName(), name.isTrimmed(), typeInfo, 1, 1, name.getAlias());
      container.addMember(existingField);
    }
    existingField.setMacroZone(macroZone);

    RfDefElement fieldDefinition = existingField.addDeclaration(declarationStub);
    ((RfFieldDef) fieldDefinition).addDataType(existingField, name.getDirectionType());
    currentFileDef.addChildDef(fieldDefinition);

  }


  


  public void setTimeUnit(HidImplicit unit)
  {
    RfNamedElement container = buildScope.getCurrent();
    // Other scope kinds ignore the timeunit.
    if (container instanceof RfModule)
      ((RfModule)container).setLocalTimeunit(unit);
    else if (container instanceof RfInterface)
      ((RfInterface)container).setLocalTimeunit(unit);
    else if (container instanceof RfProgram)
      ((RfProgram)container).setLocalTimeunit(unit);
    else if (container instanceof RfPackage)
      ((RfPackage)container).setLocalTimeunit(unit);
    else if (container instanceof RfLibrary)
      ((RfLibrary)container).setLocalTimeunit(unit);
  }

  public void setTimePrecision(HidImplicit precision)
  {
    RfNamedElement container = buildScope.getCurrent();
    // Other scope kinds ignore the time precision.
    if (container instanceof RfModule)
      ((RfModule)container).setLocalTimeprecision(precision);
    else if (container instanceof RfInterface)
      ((RfInterface)container).setLocalTimeprecision(precision);
    else if (container instanceof RfProgram)
      ((RfProgram)container).setLocalTimeprecision(precision);
    else if (container instanceof RfPackage)
      ((RfPackage)container).setLocalTimeprecision(precision);
    else if (container instanceof RfLibrary)
      ((RfLibrary)container).setLocalTimeprecision(precision);
  }


	public DefNamedElementPair startCoverpoint(WrapperInfo info, String sugarName, IHidObject expression) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();

		if (scope == null || !(scope instanceof RfCovergroup)) {
			return null;
		}

		String name = info.getName();
		boolean trimmed = info.isTrimmed();

		// A coverpoint counts as anonymous only when its name is the empty string and a sugar name
		// exists; a null name is not anonymous.
		boolean anonymous = name != null && name.length() == 0 && sugarName != null;
		if (anonymous) {
			// Anonymous coverpoints take their name from the sugar name with its marker stripped.
			// Trimmed is true only if stripping shortened it.
			name = DVTStringUtil.stripMarker(sugarName, true);
			trimmed = name != null && sugarName != null && sugarName.length() > name.length();
		}

		RfCoverpoint cpoint = ((RfCovergroup) scope).getLocalMember(RfCoverpoint.class, name, false);
		RfDefElement newDef = new RfCoverpointDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		// A matching definition already recorded for this file is reused in place of the new one,
		// so re-parsing a file does not add a second declaration.
		if (refDef != null) {
			newDef = refDef;
			// The element already owns that definition, so this is a repeated pass. Pushing a
			// duplicate scope makes the matching end method only restore the file scope and leave
			// offsets and contents alone.
			if (isNamedElementInDef(cpoint, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(cpoint);
				pushScope(newDef, cpoint);
				return new DefNamedElementPair(newDef, cpoint);
			}
		}

		// An existing member is reused only while hasNoDefs(true) holds. Otherwise a fresh element
		// is created and added to the covergroup alongside it.
		if (cpoint == null || !cpoint.hasNoDefs(true)) {
			cpoint = null;
		}

		DataType dtType = info.getDirectionType();

		if (cpoint == null) {
			cpoint = new RfCoverpoint(name, trimmed, dtType);
			((RfCovergroup) scope).addMember(cpoint);
		} else {
			cpoint.init(dtType);
		}

		cpoint.setAnonymous(anonymous);
		cpoint.setMacroZone(macroZone);
		// set the default target expression
		cpoint.setExpression(expression);
		// The bit is ORed in, so qualifiers already set on a reused element are kept.
		cpoint.setQualifiers((cpoint.getQualifiers() | 0x8000));

		// The element may return a definition other than newDef. The returned one is what gets
		// pushed and handed back, so the end method updates that same object.
		RfDefElement coverpointDef = cpoint.addDeclaration(newDef);

		// push the scope used for sub level definitions
		pushScope(coverpointDef, cpoint);
		((RfCoverpointDef) coverpointDef).addDataType(cpoint, dtType);
		return new DefNamedElementPair(coverpointDef, cpoint);
	}

	public void endCoverpoint(IDVTFileInstance dvtFileInstance, DefNamedElementPair declNames,  LineInfo endOffset) {
		if (declNames == null) {
			return;
		}

		RfNamedElement coverpoint = declNames.getNamedElement();

		// While any duplicate scope is open, ending only restores the file scope. The end offset
		// and other data of the reused definition stay as first recorded.
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, coverpoint);

			return;
		}

		RfDefElement coverpointDef = declNames.getDefElement();
		if (coverpointDef == null) {
			return;
		}
		// set the line end of the definition
		coverpointDef.setEndOffset(endOffset);

		enterFileScope(dvtFileInstance, coverpoint);
	}

	public DefNamedElementPair startCovercross(WrapperInfo info) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();

		if (scope == null || !(scope instanceof RfCovergroup)) {
			return null;
		}

		// Crosses are looked up under the RfCoverpoint type. A cross reused from a matching
		// definition keeps that element, while a newly created one is an RfCovercross added to the
		// covergroup.
		RfCoverpoint cp = ((RfCovergroup) scope).getLocalMember(RfCoverpoint.class, info.getName(), false);
		RfDefElement newDef = new RfCovercrossDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(cp, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(cp);
				pushScope(newDef, cp);
				return new DefNamedElementPair(newDef, cp);
			}
		}

		if (cp == null || !cp.hasNoDefs(true)) {
			cp = null;
		}

		DataType dtType = info.getDirectionType();

		if (cp == null) {
			cp = new RfCovercross(info.getName(), info.isTrimmed());
			((RfCovergroup) scope).addMember(cp);
		} else {
			cp.init(dtType);
		}

		cp.setMacroZone(macroZone);

		RfDefElement coverpointDef = cp.addDeclaration(newDef);

		// push the scope used for sub level definitions
		pushScope(coverpointDef, cp);
		((RfCovercrossDef) coverpointDef).addDataType(cp, dtType);
		return new DefNamedElementPair(coverpointDef, cp);
	}

	public void endCovercross(IDVTFileInstance dvtFileInstance, DefNamedElementPair declNames, IHidObject expr, LineInfo endOffset) {
		if (declNames == null) {
			return;
		}

		RfNamedElement coverpoint = declNames.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, coverpoint);

			return;
		}

		RfDefElement coverpointDef = declNames.getDefElement();
		if (coverpointDef == null) {
			return;
		}
		// set the line end of the definition
		coverpointDef.setEndOffset(endOffset);

		// keep the expression
		if (coverpoint instanceof RfCoverpoint) {
			((RfCoverpoint) coverpoint).setExpression(expr);
		}

		enterFileScope(dvtFileInstance, coverpoint);
	}

	public RfCoverbin startCoverbin(WrapperInfo info, boolean isWildcard, boolean isIllegal,
			int binType, IHidObject arraySizeExpr,
			ArrayList<IHidObject> bins, IHidObject withExpr, IHidObject iffExpr) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();

		if (scope == null || !(scope instanceof RfCoverpoint)) {
			return null;
		}

		String name = info.getName();
		boolean trimmed = info.isTrimmed();

		RfCoverbin rfCoverbin = ((RfCoverpoint) scope).getLocalMember(RfCoverbin.class, name, false);
		RfDefElement newDef = new RfCoverbinDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			// Bins are leaves. Unlike coverpoints, they open no scope and push no duplicate scope.
			// A repeated definition is only re-attached as a child of the file definition.
			if (rfCoverbin != null && isNamedElementInDef(rfCoverbin, refDef)) {
				// the element already belongs to the found definition
				currentFileDef.addChildDef(newDef);
				return rfCoverbin;
			}
		}

		if (rfCoverbin == null || !rfCoverbin.hasNoDefs(true)) {
			rfCoverbin = null;
		}

		if (rfCoverbin == null) {
			// New bins are added to the current coverpoint scope. Reused ones are re-initialised
			// so wildcard, illegal and bin type follow the latest parse.
			rfCoverbin = new RfCoverbin(name, trimmed, isWildcard, isIllegal, binType);
			scope.addMember(rfCoverbin);
		} else {
			rfCoverbin.init(isWildcard, isIllegal, binType);
		}

		// All four expressions are overwritten on every pass, including with null, so a reused bin
		// never keeps expressions from its previous parse.
		rfCoverbin.setArraySizeExpression(arraySizeExpr);
		rfCoverbin.setBinsExpressions(bins);
		rfCoverbin.setWithExpression(withExpr);
		rfCoverbin.setIffExpression(iffExpr);

		rfCoverbin.setMacroZone(macroZone);
		rfCoverbin.setQualifiers((rfCoverbin.getQualifiers() | 0x8000));

		RfDefElement coverbinDef = rfCoverbin.addDeclaration(newDef);

		currentFileDef.addChildDef(coverbinDef);
		return rfCoverbin;
	}

	/**
	 * Start a modport declaration eg. "modport run_ports (input start, bus, output result);"
	 * @param info  see {@link WrapperInfo}
	 * @return the modport together with its definition
	 */
	public DefNamedElementPair startModport(
			WrapperInfo info) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();
		RfModport modport = scope.getLocalMember(RfModport.class, info.getName(), false, building);
		RfDefElement newDef = new RfModportDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(modport, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(modport);
				pushScope(newDef, modport);
				return new DefNamedElementPair(newDef, modport);
			}
		}

		if (modport == null || !modport.hasNoDefs(true)) {
			modport = null;
		}

		if (modport == null ) {
			modport = new RfModport(info.getName(), info.isTrimmed());
			scope.addMember(modport);
		}

		modport.setMacroZone(macroZone);

		RfDefElement modportDef = modport.addDeclaration(newDef);
		// push the scope used for sub level definitions
		pushScope(modportDef, modport);
		return new DefNamedElementPair(modportDef, modport);
	}

	/**
	 * End a modport declaration
	 * @param dvtFileInstance - see {@link IDVTFileInstance}
	 * @param modport - the modport and its definition returned by the start method
	 * @param lineInfo - see {@link LineInfo}
	 * @param ports - set of ports
	 */
	public void endModport(
			IDVTFileInstance dvtFileInstance, DefNamedElementPair modport,
			LineInfo lineInfo, Set<String> ports) {
		if (modport == null) {
			return;
		}

		RfDefElement modportDef = modport.getDefElement();
		if (modportDef == null) {
			return;
		}
		
		RfNamedElement modportElem = modport.getNamedElement();
		// Unlike the coverpoint and enum variants, a null definition returns before the
		// duplicate-scope check, so the file scope is not restored in that case.
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, modportElem);

			return;
		}
		
		// set the line end of the definition
		modportDef.setEndOffset(lineInfo);

		// store the ports into the modport
		((RfModport)modportElem).init(ports);

		enterFileScope(dvtFileInstance, modportElem);
	}
	/**
	 * Start a struct declaration eg. struct {shortint i; byte j;};
	 * @param info  see {@link WrapperInfo}
	 * @return the struct together with its definition
	 */
	public DefNamedElementPair startStructUnion(WrapperInfo info, boolean packed, boolean tagged, int structUnionType) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();
		String name = info.getName();

		// Every struct or union start records its name as a changed type for the incremental
		// delta, even when nothing about it changes.
		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(name);
		}

		RfStruct structUnion = scope.getLocalMember(RfStruct.class, name, false, building);
		RfDefElement newDef = new RfStructDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(structUnion, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(structUnion);
				pushScope(newDef, structUnion);
				return new DefNamedElementPair(newDef, structUnion);
			}
		}

		if (structUnion == null || !structUnion.hasNoDefs(true)) {
			structUnion = null;
		}

		// A reused struct is re-initialised with the new packed flag and kind. The tagged flag is
		// never passed on.
		if (structUnion != null) {
			structUnion.initStructUnion(packed, structUnionType);
		} else {
			structUnion = new RfStruct(name, scope, structUnionType, packed, info.isTrimmed());
			scope.addMember(structUnion);
		}

		RfDefElement structDef = structUnion.addDeclaration(newDef);

		structUnion.setMacroZone(macroZone);

		// push the scope used for sub level definitions
		pushScope(structDef, structUnion);
		return new DefNamedElementPair(structDef, structUnion);
	}

	/**
	 * End a struct declaration
	 * @param struct  the struct and its definition returned by the start method
	 */
	public void endStructUnion(IDVTFileInstance dvtFileInstance, DefNamedElementPair struct, LineInfo lineInfo) {
		if (struct == null) {
			return;
		}

		RfDefElement structDef = struct.getDefElement();
		if (structDef == null) {
			return;
		}
		
		RfNamedElement structElem = struct.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, structElem);

			return;
		}

		structDef.setEndOffset(lineInfo);

		enterFileScope(dvtFileInstance, structElem);

	}

	public DefNamedElementPair startEnum(WrapperInfo info, DataType dataType) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();
		String name = info.getName();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(name);
		}

		// Enums are modelled by RfStruct and looked up through the same member table as structs.
		// An enum and a struct of the same name in one scope resolve to the same member.
		RfStruct enumType = scope.getLocalMember(RfStruct.class, name, false, building);
		RfDefElement newDef = new RfStructDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(enumType, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(enumType);
				pushScope(newDef, enumType);
				return new DefNamedElementPair(refDef, enumType);
			}
		}

		if (enumType == null || !enumType.hasNoDefs(true)) {
			enumType = null;
		}

		if (enumType == null) {
			enumType = new RfStruct(name, scope, 2, false, info.isTrimmed());
			scope.addMember(enumType);
		}

		RfDefElement enumDef = enumType.addDeclaration(newDef);
		enumType.setMacroZone(macroZone);
		// initEnum runs on reused and new elements alike, so the base data type always follows the
		// current parse.
		enumType.initEnum(dataType);

		// push the scope used for sub level definitions
		pushScope(enumDef, enumType);

		return new DefNamedElementPair(enumDef, enumType);
	}

	/**
	 * End an enum declaration
	 * @param enumDecl  the enum and its definition returned by the start method
	 */
	public void endEnum(IDVTFileInstance dvtFileInstance, DefNamedElementPair enumDecl, LineInfo lineInfo) {
		if (enumDecl == null) {
			return;
		}

		RfNamedElement enumElem = enumDecl.getNamedElement();

		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, enumElem);

			return;
		}

		RfDefElement enumDef = enumDecl.getDefElement();
		if (enumDef == null) {
			return;
		}

		enumDef.setEndOffset(lineInfo);

		enterFileScope(dvtFileInstance, enumElem);
	}

	public DefNamedElementPair startActionBlock(WrapperInfo wrapperInfo, String presumedAssertionType, boolean nonBlocking) {
		return startActionBlock(wrapperInfo, presumedAssertionType, 0, nonBlocking);
	}

	public DefNamedElementPair startActionBlock(WrapperInfo wrapperInfo) {
		return startActionBlock(wrapperInfo, null, 0, false);
	}

	/** Start an action block */
	public DefNamedElementPair startActionBlock(WrapperInfo wrapperInfo, String presumedAssertionType, int blockQualifierAdvice, boolean nonBlocking) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapperInfo.getFileInstance());
		macroZone = wrapperInfo.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();
		boolean anonymous = wrapperInfo.getName() == null || wrapperInfo.getName().isEmpty();
		LineInfo startOffset = wrapperInfo.getStartLine();
		String name = wrapperInfo.getName();
		boolean trimmed = wrapperInfo.isTrimmed();
		if (anonymous) {
			// anonymous blocks are named after their path and start position
			name = "@" + wrapperInfo.getParserPath() + '@' + startOffset;
			trimmed = false;
		}

		long blockQualifierValue = (wrapperInfo.getBlockQualifier() != null) ? wrapperInfo.getBlockQualifier().value() : 0L;
		String actionBlockName = name;

		// A rename from the delta is applied only outside duplicate scopes, where members are
		// actually added.
		boolean addedMember = getCountDuplicateScopes() ==  0;
		boolean alreadyFixed = false;
		if (deltaContainer != null && addedMember) {
			// stringAttributes maps the current name to the name the block was stored under
			// before. The lookup then uses that earlier name.
			String newValue = deltaContainer.stringAttributes.get(name);
			if (newValue != null) {
				actionBlockName = newValue;
				alreadyFixed = true;
			}
		}

		if (actionBlockName == null) {
			actionBlockName = name;
		}

		RfActionBlock actionBlock = scope.getLocalMember(RfActionBlock.class, actionBlockName, false, building);

		// The block is removed before renaming and added back afterwards, so the scope files it
		// under the new name rather than the stale one.
		if (actionBlock != null && alreadyFixed) {
			scope.removeMember(actionBlock);
			actionBlock.setName(name, false);
			scope.addMember(actionBlock);
		}

		RfDefElement newDef = new RfActionBlockDef(currentFileDef, wrapperInfo);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(actionBlock, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(actionBlock);
				pushScope(newDef, actionBlock);

				return new DefNamedElementPair(newDef, actionBlock);
			}
		}

		if (actionBlock == null || !actionBlock.hasNoDefs(true)) {
			actionBlock = null;
		}

		if (actionBlock == null) {
			// Unnamed blocks become plain RfActionBlocks; named ones become RfNamedActionBlocks.
			if (anonymous) {
				actionBlock = new RfActionBlock(name, trimmed, blockQualifierValue, scope, presumedAssertionType, blockQualifierAdvice, nonBlocking);
			} else {
				actionBlock = new RfNamedActionBlock(name, trimmed, blockQualifierValue, scope, presumedAssertionType, blockQualifierAdvice, nonBlocking);
			}
			scope.addMember(actionBlock);
		} else {
			actionBlock.init(blockQualifierValue, presumedAssertionType, blockQualifierAdvice, nonBlocking);
		}

		RfDefElement actionBlockDef = actionBlock.addDeclaration(newDef);
		actionBlock.setMacroZone(macroZone);

		// push the scope used for sub level definitions
		pushScope(actionBlockDef, actionBlock);

		return new DefNamedElementPair(actionBlockDef, actionBlock);
	}

	/** End an action block */
	public void endActionBlock(IDVTFileInstance dvtFileInstance, DefNamedElementPair defNamedPair, LineInfo lineInfo, int endLabelExt) {
		endActionBlock(dvtFileInstance, defNamedPair, lineInfo, null, 0, null, endLabelExt);
	}

	/** End an action block */
	public void endActionBlock(IDVTFileInstance dvtFileInstance, DefNamedElementPair defNamedPair, LineInfo lineInfo,
		IRfActionBlockElement.BlockQualifier blockQualifierOverwrite, int nofStmtsOverwrite, String assertionTypeOverwrite, int endLabelExt) {
		if (defNamedPair == null) {
			return;
		}

		RfDefElement assertionDef = defNamedPair.getDefElement();
		if (assertionDef == null) {
			return;
		}

		RfNamedElement namedElement = defNamedPair.getNamedElement();
		// Only action blocks with no next pair are finished here. Any other pair returns
		// without restoring the file scope.
		if (namedElement instanceof RfActionBlock && defNamedPair.getNextPair() == null) {
			if (getCountDuplicateScopes() > 0) {
				enterFileScope(dvtFileInstance, namedElement);

				return;
			}

			assertionDef.setEndOffset(lineInfo);
			// set the end label
			assertionDef.setEndLabel(endLabelExt);

			// Overwrites given at the end replace what the start knew. A null qualifier, a zero
			// statement count or an empty assertion type leaves the current value in place.
			if (blockQualifierOverwrite != null) {
				((RfActionBlock)namedElement).addBlockQualifier(blockQualifierOverwrite.value());
			}
			if (nofStmtsOverwrite != 0) {
				((RfActionBlock)namedElement).setNofStatements(nofStmtsOverwrite);
			}
			if (assertionTypeOverwrite != null && !assertionTypeOverwrite.isEmpty()) {
				((RfActionBlock)namedElement).setExpression(assertionTypeOverwrite);
			}

			// With no file instance, the definition is updated but no file scope is re-entered.
			if (dvtFileInstance == null) {
				return;
			}

			enterFileScope(dvtFileInstance, namedElement);
		}
	}

	/** Start (begin) block corresponding to a previously seen fork */
	public DefNamedElementPair startBeginForkActionBlock(WrapperInfo wrapperInfo, DefNamedElementPair lastStartAssertion) {
		// Without a usable preceding fork, this is an ordinary block start. An unnamed begin, or
		// one without an alternate position, reuses the fork's pair unchanged.
		if (lastStartAssertion == null || lastStartAssertion.getDefElement() == null) {
			return startActionBlock(wrapperInfo);
		} else if (wrapperInfo.getName() == null || wrapperInfo.getName().isEmpty() || wrapperInfo.getAltLineInfo() == null) {
			return lastStartAssertion;
		}

		RfActionBlock assertionNamedForkElem = (RfActionBlock)lastStartAssertion.getNamedElement();
		RfActionBlockDef previousAssertionDef = (RfActionBlockDef)lastStartAssertion.getDefElement();

		// pop the scopes up to the previous action block
		popScopeUntil(currentFileDef, buildScope, assertionNamedForkElem);

		LineInfo beginStartOffset = wrapperInfo.getStartLine();
		// The start position is overwritten in place with the alternate position. This changes the
		// LineInfo object held by wrapperInfo, so the new definition starts there.
		beginStartOffset.realOffset = wrapperInfo.getAltLineInfo().realOffset;
		beginStartOffset.line = wrapperInfo.getAltLineInfo().line;
		beginStartOffset.virtOffset = wrapperInfo.getAltLineInfo().virtOffset;

		DefNamedElementPair newAssertion = startActionBlock(wrapperInfo, null, 0, false);

		if (newAssertion != null) {
			RfActionBlock newAssertionNamedElem = (RfActionBlock)newAssertion.getNamedElement();

			// if we did not add the member we cannot overwrite them
			if (getCountDuplicateScopes() == 0) {
				newAssertionNamedElem.copyFrom(assertionNamedForkElem);
				newAssertion.setDefComment(previousAssertionDef.getCommentBlock());
			}

			// The fork's previous definition is cleared from it, and the new pair is chained as
			// its successor.
			assertionNamedForkElem.clean(previousAssertionDef);
			lastStartAssertion.setNextPair(newAssertion);
		}

		return newAssertion;
	}

	/** End (finish) the block corresponding to a previously seen fork */
	public void endBeginForkActionBlock(IDVTFileInstance dvtFileInstance, LineInfo beginStartOffset, DefNamedElementPair lastStartAssertion,
		DefNamedElementPair newAssertion, IRfActionBlockElement.BlockQualifier blockQualifierOverwrite, int nofStmtsOverwrite, int endLabelExt) {
		if (lastStartAssertion == null) {
			return;
		}

		RfDefElement lastStartAssertionDef = lastStartAssertion.getDefElement();
		// set the end label for the current begin block
		lastStartAssertionDef.setEndLabel(endLabelExt);

		if (newAssertion == null) {
			endActionBlock(dvtFileInstance, lastStartAssertion, beginStartOffset, blockQualifierOverwrite, nofStmtsOverwrite, null, endLabelExt);

			return;
		}

		RfDefElement newAssertionDef = newAssertion.getDefElement();
		// When the begin block resolved to the very definition that was already started, only its
		// qualifiers and statement count are updated. No end offset is set and no scope is
		// restored.
		if (newAssertionDef != null && lastStartAssertionDef == newAssertionDef) {
			// this is the same action block as the last started one => only update its qualifiers
			if (lastStartAssertionDef == newAssertionDef) {
				RfNamedElement namedElement = lastStartAssertion.getNamedElement();
				if (!(namedElement instanceof RfActionBlock)) {
					return;
				}

				if (blockQualifierOverwrite != null) {
					((RfActionBlock)namedElement).addBlockQualifier(blockQualifierOverwrite.value());
				}

				if (nofStmtsOverwrite != 0) {
					((RfActionBlock)namedElement).setNofStatements(nofStmtsOverwrite);
				}
			}
		} else {
			endActionBlock(dvtFileInstance, lastStartAssertion, beginStartOffset, blockQualifierOverwrite, nofStmtsOverwrite, null, endLabelExt);
		}
	}

	public DefNamedElementPair startCovergroup(WrapperInfo info) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();

		RfNamedElement scope = buildScope.getCurrent();

		boolean inClass = scope instanceof RfClass;

		String name = info.getName();
		// Inside a class the covergroup type is stored as "covergroup@" plus its name, e.g.
		// "covergroup@cg". This keeps it apart from the handle field named "cg" created below.
		String member = (inClass ? "covergroup@" : "") + name;

		RfCovergroup covergroup = scope.getLocalMember(RfCovergroup.class, member, false, building);
		RfDefElement newDef = new RfCovergroupDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(covergroup, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(covergroup);
				pushScope(newDef, covergroup);

				return new DefNamedElementPair(newDef, covergroup);
			}
		}

		if (covergroup == null || !covergroup.hasNoDefs(true)) {
			covergroup = null;
		}

		if (covergroup == null) {
			covergroup = new RfCovergroup(name, info.isTrimmed(), inClass, info.getArgs());
			scope.addMember(covergroup);
		} else {
			covergroup.init(info.getArgs());
		}

		if (inClass){
			// we need to create the handle pointer
			WrapperInfo handleFieldInfo = new WrapperInfo(info.getName(),
					info.getFileInstance(),
					info.getMacroZone(),
					info.getStartLine(),
					info.getStartLine(),
					info.getComment(),
					new DataType(member),
					info.isEnabled());

			// The handle field is created before the covergroup scope is pushed, so it becomes a
			// member of the enclosing class.
			startField(handleFieldInfo, 1, 0, null, false, (byte) 0, newDef);
		}

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(member);
		}

		covergroup.setMacroZone(macroZone);

		RfDefElement covergroupDef = covergroup.addDeclaration(newDef);

		// push the scope used for sub level definitions
		pushScope(covergroupDef, covergroup);

		// Arguments are added after pushScope, so they become fields of the covergroup itself.
		List<ArgInfo> hids = info.getArgs();
		if (hids != null && !hids.isEmpty()) {
			DataType prevDataType = null;
			for (ArgInfo arg : hids) {
				DataType dataType = arg.getDataType();
				if (dataType != null) {
					// Each argument's data type is updated from the previous argument's type
					// before it is used.
					dataType.updateImplicit(prevDataType);
				}
				WrapperInfo wrapperInfo = new WrapperInfo(arg.getName(),
						info.getFileInstance(),
						info.getMacroZone(),
						null,
						arg.getStartInfo(),
						arg.getStartInfo(),
						null,
						arg.getInitialValue(),
						dataType,
						info.isEnabled());

				// add the covergroup argument as a field
				startField(wrapperInfo, 2, 0, null, false, (byte) 0, null);
				prevDataType = dataType;
			}

			return new DefNamedElementPair(covergroupDef, covergroup);
		}

		return new DefNamedElementPair(covergroupDef, covergroup);
	}

	public void endCovergroup(IDVTFileInstance dvtFileInstance, DefNamedElementPair declNames,
			String string,  LineInfo lineInfo, CommentBlock endComment, int endLabel) {
		if (declNames == null) {
			return;
		}

		RfNamedElement element = declNames.getNamedElement();

		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, element);

			return;
		}

		RfDefElement coverpointDef = declNames.getDefElement();
		if (coverpointDef == null) {
			return;
		}

		// set the line end of the definition
		coverpointDef.setEndOffset(lineInfo);

		// The end comment, end label and event name are written only on a non-duplicate pass.
		coverpointDef.setDefComment(endComment);

		coverpointDef.setEndLabel(endLabel);

		// set the event name of the covergroup
		RfCovergroup covergroup = (RfCovergroup) element;
		covergroup.setEventName(string);

		enterFileScope(dvtFileInstance, covergroup);

		// The finished definition is reported to the file instance after the scope has been
		// restored.
		if (dvtFileInstance != null) {
			// add the current definition start to be visited as well
			dvtFileInstance.endDefElement(coverpointDef);
		}
	}


	// =========================================================================
	// Definition Wrappers
	public DefNamedElementPair startGenerateBlock(WrapperInfo start,
			String defaultName, boolean isOptionalBranch) {
		// The file def is resolved from each start wrapper, so every later def in this call
		// belongs to the file that holds the block.
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		macroZone = start.getMacroZone();
		boolean escaped = start.isTrimmed();
		long currentID = start.getBlockQualifier() != null ? start.getBlockQualifier().value() : 0L;
		RfNamedElement scope = buildScope.getCurrent();
		RfDefElement initDef = scope.getDeclaration();
		RfGenerateHolderDef initGenerateDef = (initDef instanceof RfGenerateHolderDef) ? (RfGenerateHolderDef) initDef
				: null;
		RfDefElement def = new RfGenerateBlockDef(currentFileDef, start);

		// If an equal def was already recorded for this file, the text was seen before. A generate
		// block under the same enclosing scope is then reused as a duplicate scope instead of
		// being created again.
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			List<RfNamedElement> members = defAdded.getNamedElements();
			if (members != null && !members.isEmpty()) {
				for (RfNamedElement aMember : members) {
					if (aMember instanceof RfGenerateBlock) {
						if (aMember.getEnclosingScope() == scope) {
							// The duplicate scope is pushed before the normal scope. While
							// duplicates are counted, the end methods only leave the scope and do
							// not overwrite the end offset, label or comment.
							pushDuplicateScope(aMember);
							pushScope(defAdded, aMember, true);
							return new DefNamedElementPair(defAdded, aMember);
						}
					}
				}
			}
		}
		boolean anonymous = start.getName() == null;
		// The implicit ID depends only on the file and the position of the block (line, offset and
		// virtual offset), so it can be used to find the same block again.
		String implicitID = RfGenerateBlock.generateUniqueName(start.getParserPath(),
				start.getLine(), start.getRealOffset(), start.getVirtOffset());
		String name;
		if (anonymous) {
			name = implicitID;
			// An anonymous block marks its holder def as having implicit generate blocks.
			RfDefElement initDefe = scope.getDeclaration();
			if (initDefe instanceof RfGenerateHolderDef) {
				((RfGenerateHolderDef) initDefe)
						.setHasImplicitGenerateBlocks(true);
			}
		} else {
			name = start.getName();
		}
		// A value of -1 means no index was assigned. That stays the case while building inside a
		// holder that already has implicitly included generate blocks.
		int blockID = -1;
		if (!building || (initGenerateDef == null)
				|| !initGenerateDef.hasImplicitIncludedGenerateBlocks()) {
			// An optional branch shares the current index, and only a non-optional branch advances
			// it. So the branches of one construct get the same number.
			blockID = isOptionalBranch ? buildScope.currentIndex() : buildScope
					.incrementIndex();
			if (blockID == -1) {
				// When the build scope has no index to give, the number is taken from the blocks
				// already declared in the scope.
				blockID = countGenerateBlocks(scope, isOptionalBranch);
			}
		}
		// During a build, a block already stored under the implicit ID is reused rather than
		// replaced, even when the block is named.
		RfGenerateBlock block = building ? scope.getLocalMember(
				RfGenerateBlock.class, implicitID, false, true) : null;
		if (null == block) {
			block = new RfGenerateBlock(name, escaped, currentID,
					defaultName, isOptionalBranch, blockID, anonymous);
		} else {
			// The reused block is removed before being reinitialised and added again, so that the
			// scope registers it under its possibly new name.
			scope.removeMember(block);
			block.init(name, escaped, currentID, defaultName,
					isOptionalBranch, blockID, anonymous);
			checkIfExistImplicitIncludedGenerateBlocks(block, def);
		}
		scope.addMember(block);
		block.setMacroZone(macroZone);
		// Here def becomes whatever addDeclaration returns, which is the def that is then pushed
		// and returned.
		def = block.addDeclaration(def);
		pushScope(def, block, true);
		return new DefNamedElementPair(def, block);
	}

	/**
	 * Counts the declared, non-optional generate blocks of the scope; for a
	 * non-optional branch the result is the index of the next block.
	 */
	private static int countGenerateBlocks(RfNamedElement scope, boolean isOptionalBranch) {
		int count = 0;
		List localMembers = scope.getLocalMembers(RfGenerateBlock.class);
		if (localMembers != null && !localMembers.isEmpty()) {
			for (RfGenerateBlock block : (List<RfGenerateBlock>) localMembers) {
				if (block.getDeclaration() != null && !block.isOptionalBranch()) {
					count++;
				}
			}
		}
		return count + (isOptionalBranch ? 0 : 1);
	}

	public void endGenerateBlock(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement, LineInfo end,
			CommentBlock comment, IRfActionBlockElement.BlockQualifier qualifier,
			String multiconditionExpression, int endLabel) {
		if (currentNamedElement == null || unitRes == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		// A duplicate scope only needs to be left again. The def that was found keeps its recorded
		// end data.
		if (getCountDuplicateScopes() > 0) {
			enterFileScopeOptional(unitRes, result, true);
			return;
		}
		RfDefElement def = currentNamedElement.getDefElement();
		if (def == null) {
			return;
		}
		def.setEndOffset(end);
		def.setEndLabel(endLabel);
		def.setDefComment(comment);
		if (result instanceof RfGenerateBlock) {
			if (multiconditionExpression != null
					&& !multiconditionExpression.isEmpty()) {
				((RfGenerateBlock) result)
						.setExpression(multiconditionExpression);
			}
			if (qualifier != null) {
				((RfGenerateBlock) result).addBlockQualifier(qualifier.value());
			}
		}
		enterFileScopeOptional(unitRes, result, true);
		// Implicit members are rebuilt only after the scope has been left and the end data is set.
		rebuildImplicitGenerateMembers(def, result);
	}

	public DefNamedElementPair startConstraint(WrapperInfo start,
			int constraintFlags, boolean isOptionalBranch) {
		// A constraint without a name is not recorded, and null is returned to the caller.
		String name = start.getName();
		if (name == null) {
			return null;
		}
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		macroZone = start.getMacroZone();
		boolean escaped = start.isTrimmed();
		// An escaped name is never split on the scope separator, so a separator inside it stays
		// part of the name.
		String[] splits = escaped ? new String[] { name } : DVTStringUtil.split(
				DVTStringUtil.doubleColonPattern, name);
		RfNamedElement currentScope = buildScope.getCurrent();
		RfNamedElement scope = currentScope;
		// For a qualified name such as "a::b::c", the last part is the constraint name and the
		// earlier parts resolve the scope step by step.
		if (splits.length >= 2) {
			name = splits[splits.length - 1];
			for (int i = 0; i < (splits.length - 1); i++) {
				RfPackage pkg = null;
				// Only the first part of a name with at least three parts may resolve to a
				// package. Every other part must be a class, a typedef of a class, or a fragment.
				if (i == 0 && splits.length > 2) {
					pkg = scope.getPackageWithPrefix(splits[i], 1);
				}
				if (pkg != null) {
					scope = pkg;
				} else {
					RfClass rfClass = scope.getClassWithPrefix(splits[i], 1, 3);
					if (rfClass == null) {
						// try to get class name from typedef
						RfTypeAlias rfCrtTypedef = currentScope.getTypeAliasWithPrefix(
								splits[i], 1, 3,
								IRfNamedElement.AccessModifier.SHOW_PRIVATE);
						if (rfCrtTypedef != null) {
							IRfNamedElement classCrt = rfCrtTypedef.getTranslatedType();
							if (classCrt instanceof RfClass) {
								rfClass = (RfClass) classCrt;
							}
						}
					}
					// An unknown qualifier becomes a fragment placeholder. Its def is added to the
					// file, so the out-of-class constraint still has a parent.
					if (rfClass == null) {
						RfFragment fragment = currentScope.getLocalMember(
								RfFragment.class, splits[i], false, building);
						RfDefElement definition = new RfFragmentDef(
								currentFileDef, start.getStartLine(), start.getEndLine(),
								start.isInsideEncrypted());
						RfDefElement addedDef = currentFileDef
								.findDefElement(definition);

						if (addedDef != null) {
							definition = addedDef;
							// When this fragment already owns the matching def, only the child def
							// is recorded again and no new declaration is added.
							if (isNamedElementInDef(fragment, addedDef)) {
								currentFileDef.addChildDef(definition);
								scope = fragment;
								continue;
							}
						}

						if (fragment == null) {
							fragment = new RfFragment(splits[i], escaped);
							scope.addMember(fragment);
						}
						definition = fragment.addDeclaration(definition);
						currentFileDef.addChildDef(definition);
						scope = fragment;
					} else {
						scope = rfClass;
					}
				}
			}
		}
		RfConstraint member = scope.getLocalMember(RfConstraint.class, name, false, building);
		RfDefElement def = new RfConstraintDef(currentFileDef, start,
				splits.length > 2);
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			if (isNamedElementInDef(member, defAdded)) {
				pushDuplicateScope(member);
				pushScope(defAdded, member);
				return new DefNamedElementPair(defAdded, member);
			}
		}
		// The constraint counts as defined out of class only when the qualifier resolved to a
		// different class or fragment than the current scope.
		boolean parentIsClass = (scope != currentScope)
				&& (scope instanceof RfClass || scope instanceof RfFragment);
		if (member != null) {
			// An existing member is reinitialised with the new flags only for an in-class
			// declaration. An out-of-class body keeps the flags of its prototype.
			if (!parentIsClass) {
				member.init(constraintFlags);
			}
		} else {
			member = new RfConstraint(name, escaped, constraintFlags);
			scope.addMember(member);
		}
		(((RfConstraintDef) def))
				.setOutOfClassDefinition(parentIsClass);
		(((RfConstraintDef) def)).setPrototype(!parentIsClass
				& isOptionalBranch);
		RfDefElement declaredDef = member.addDeclaration(def);
		// addDeclaration may return a def that was already stored, so the same flags are applied
		// to that def as well.
		if (declaredDef != def && declaredDef instanceof RfConstraintDef) {
			def = declaredDef;
			((RfConstraintDef) def)
					.setOutOfClassDefinition(parentIsClass);
			((RfConstraintDef) def)
					.setPrototype(!parentIsClass & isOptionalBranch);
		}
		member.setMacroZone(macroZone);
		pushScope(def, member);
		return new DefNamedElementPair(def, member);
	}

	public void endConstraint(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement, LineInfo end) {
		if (currentNamedElement == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(unitRes, result);
			return;
		}
		RfDefElement def = currentNamedElement.getDefElement();
		if (def == null) {
			return;
		}
		def.setEndOffset(end);
		enterFileScope(unitRes, result);
	}

	public DefNamedElementPair startPropertySequence(WrapperInfo start, int tag) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		macroZone = start.getMacroZone();
		RfPropertySequence member = null;
		RfNamedElement scope = buildScope.getCurrent();
		member = scope.getLocalMember(RfPropertySequence.class, start.getName(),
				false, building);
		RfDefElement def = new RfPropertySequenceDef(currentFileDef, start);
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			if (isNamedElementInDef(member, defAdded)) {
				pushDuplicateScope(member);
				pushScope(defAdded, member);
				return new DefNamedElementPair(defAdded, member);
			}
		}
		if (member != null) {
			// A member that already has defs is not reused. A separate element is created and
			// added for the new declaration.
			if (!member.hasNoDefs(true)) {
				member = null;
			}
		}
		if (null == member) {
			member = new RfPropertySequence(start.getName(), start.isTrimmed(), tag);
			scope.addMember(member);
		}
		member.setMacroZone(macroZone);
		def = member.addDeclaration(def);
		pushScope(def, member);
		List<ArgInfo> args = start.getArgs();
		if (args != null && !args.isEmpty()) {
			WrapperInfo wi;
			// Arguments are recorded as fields starting at index 2.
			int index = 2;
			DataType prevType = null;
			for (ArgInfo argInfo : args) {
				DataType currentType = argInfo.getDataType();
				if (currentType != null) {
					// Each argument type is given the type of the previous argument, so an
					// argument without a type of its own can take the type before it.
					currentType.updateImplicitPropertySequence(prevType);
				}
				wi = new WrapperInfo(argInfo.getName(), start.getFileInstance(),
						start.getMacroZone(), null,
						argInfo.getStartInfo(),
						argInfo.getStartInfo(), null,
						argInfo.getInitialValue(),
						currentType, start.isEnabled());
				startField(wi, index, 0, null, false, (byte) 0, null);
				prevType = currentType;
			}
		}
		return new DefNamedElementPair(def, member);
	}

	public void endPropertySequence(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement, LineInfo end, int endLabel) {
		if (currentNamedElement == null) {
			return;
		}
		RfDefElement def = currentNamedElement.getDefElement();
		if (def == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(unitRes, result);
			return;
		}
		def.setEndOffset(end);
		def.setEndLabel(endLabel);
		enterFileScope(unitRes, result);
	}

	public DefNamedElementPair startClockingBlock(WrapperInfo start, byte defaultTag) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		macroZone = start.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();
		String name = start.getName();
		boolean escaped = start.isTrimmed();
		boolean anonymous = name == null || name.isEmpty();
		if (anonymous) {
			// An anonymous element gets the name "@" + file path + "@" + start location, which is
			// unique per position in the file.
			name = "@" + start.getParserPath() + '@' + start.getStartLine();
		} else if (deltaContainer != null) {
			// Only named clocking blocks are reported as changed type names to the incremental
			// delta.
			deltaContainer.changedTypeNames.add(name);
		}
		RfClockingBlock member = scope.getLocalMember(
				RfClockingBlock.class, name, false, building);
		RfDefElement def = new RfClockingBlockDef(currentFileDef, start);
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			if (isNamedElementInDef(member, defAdded)) {
				pushDuplicateScope(member);
				pushScope(defAdded, member);
				return new DefNamedElementPair(defAdded, member);
			}
		}
		if (member != null) {
			if (!member.hasNoDefs(true)) {
				member = null;
			}
		}
		if (null == member) {
			member = new RfClockingBlock(name, escaped, null);
			scope.addMember(member);
		}
		member.setAnonymous(anonymous);
		member.setQualifier(defaultTag);
		member.setMacroZone(macroZone);
		def = member.addDeclaration(def);
		pushScope(def, member);
		return new DefNamedElementPair(def, member);
	}

	public void endClocking(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement, LineInfo end,
			Set<String> sequence, int endLabel) {
		if (currentNamedElement == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(unitRes, result);
			return;
		}
		RfDefElement def = currentNamedElement.getDefElement();
		if (def == null) {
			return;
		}
		def.setEndOffset(end);
		def.setEndLabel(endLabel);
		((RfClockingBlock) result).init(sequence);
		enterFileScope(unitRes, result);
	}

	public DefNamedElementPair startFunctionCall(WrapperInfo start, boolean isTask) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		macroZone = start.getMacroZone();
		LineInfo location = start.getStartLine();
		// Calls are keyed by name plus file and location, so each call site is a separate member.
		// No lookup is done for an existing one.
		String templateIDName = new StringBuilder(start.getName())
				.append("@").append(start.getParserPath()).append('@')
				.append(location).toString();
		RfFunctionCall member = new RfFunctionCall(templateIDName, start.isTrimmed(),
				start.getArgs(), isTask);
		RfDefElement def = new RfFunctionCallDef(currentFileDef, start);
		RfNamedElement scope = buildScope.getCurrent();
		scope.addMember(member);
		def = member.addDeclaration(def);
		currentFileDef.addChildDef(def);
		pushScope(def, member);
		member.setMacroZone(macroZone);
		return new DefNamedElementPair(def, member);
	}

	public void endFunctionCall(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement) {
		if (currentNamedElement == null) {
			return;
		}
		RfDefElement def = currentNamedElement.getDefElement();
		if (def == null) {
			return;
		}
		RfFunctionCall result = (RfFunctionCall) currentNamedElement.getNamedElement();
		enterFileScope(unitRes, result);
	}

	public DefNamedElementPair startAssertExpect(WrapperInfo start, int kindFlags,
			IRfAssertExpectElement.AssertKind kind) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		RfNamedElement scope = buildScope.getCurrent();
		String name = start.getName();
		boolean escaped = start.isTrimmed();
		boolean anonymous = name == null || name.isEmpty();
		if (anonymous) {
			name = "@" + start.getParserPath() + '@' + start.getStartLine();
		}
		RfAssertExpect member = scope.getLocalMember(RfAssertExpect.class,
				name, false, building);
		RfDefElement def = new RfAssertExpectDef(currentFileDef, start);
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			if (isNamedElementInDef(member, defAdded)) {
				pushDuplicateScope(member);
				pushScope(defAdded, member);
				return new DefNamedElementPair(defAdded, member);
			}
		}
		if (member != null) {
			if (!member.hasNoDefs(true)) {
				member = null;
			}
		}
		if (null == member) {
			member = new RfAssertExpect(name, escaped, kindFlags, kind);
			scope.addMember(member);
		} else {
			member.init(kindFlags, kind);
		}
		member.setMacroZone(macroZone);
		member.setAnonymous(anonymous);
		def = member.addDeclaration(def);
		pushScope(def, member);
		return new DefNamedElementPair(def, member);
	}

	public void endAssertExpect(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement, LineInfo end,
			String disabledText, IHidObject expression,
			CommentBlock comment) {
		if (currentNamedElement == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(unitRes, result);
			return;
		}
		RfDefElement def = currentNamedElement.getDefElement();
		if (def == null) {
			return;
		}
		def.setEndOffset(end);
		def.setDefComment(comment);
		if (result instanceof RfAssertExpect) {
			((RfAssertExpect) result).setDisabledIffText(disabledText);
			((RfAssertExpect) result).setExpression(expression);
		}
		enterFileScope(unitRes, result);
	}

	public DefNamedElementPair startWait(WrapperInfo start, int kindFlags) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		RfNamedElement scope = buildScope.getCurrent();
		String name = start.getName();
		boolean escaped = start.isTrimmed();
		boolean anonymous = name == null || name.isEmpty();
		if (anonymous) {
			name = "@" + start.getParserPath() + '@' + start.getStartLine();
		}
		RfWait member = scope.getLocalMember(RfWait.class, name, false, building);
		RfDefElement def = new RfWaitDef(currentFileDef, start);
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			if (isNamedElementInDef(member, defAdded)) {
				pushDuplicateScope(member);
				pushScope(defAdded, member);
				return new DefNamedElementPair(defAdded, member);
			}
		}
		if (member != null) {
			if (!member.hasNoDefs(true)) {
				member = null;
			}
		}
		if (null == member) {
			member = new RfWait(name, escaped, kindFlags);
			scope.addMember(member);
		} else {
			member.init(kindFlags);
		}
		member.setMacroZone(macroZone);
		member.setAnonymous(anonymous);
		def = member.addDeclaration(def);
		pushScope(def, member);
		return new DefNamedElementPair(def, member);
	}

	public void endWait(IDVTFileInstance unitRes, DefNamedElementPair currentNamedElement, LineInfo end, IHidObject expression, CommentBlock comment) {
		if (currentNamedElement == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(unitRes, result);
			return;
		}
		RfDefElement def = currentNamedElement.getDefElement();
		if (def == null) {
			return;
		}
		def.setEndOffset(end);
		def.setDefComment(comment);
		if (result instanceof RfWait) {
			((RfWait) result).setExpression(expression);
		}
		enterFileScope(unitRes, result);
	}
	
	// =========================================================================
	// Accessors

	/**
	 * Returns all the libraries having a name that matches the prefix.
	 * 
	 * @param prefix
	 *            the prefix to be searched.
	 * @param matchRule
	 *            matching rule.
	 * @return the List of found members. This List never contains null.
	 */
	@Override
	public List<RfLibrary> getLibrariesWithPrefix(String prefix, int matchRule) {
		// The list never holds null, and it is empty when the project has no libraries.
		NullProtectedList<RfLibrary> collector = new NullProtectedList<RfLibrary>();
		if (fRfProjectContent.fLibraries != null) {
			// Match rule 1 is an exact lookup on the canonical library name, so it reads the map
			// directly. Match rule 9 canonicalises ignoring case and then scans all libraries.
			if (matchRule == 1) {
				prefix = toCanonicalLibraryName(prefix);
			}
			if (matchRule == 9) {
				prefix = toCanonicalLibraryNameIgnoreCase(prefix);
			}
			if (matchRule == 1) {
				RfLibrary found = fRfProjectContent.fLibraries.get(prefix);
				if (found != null) {
					collector.add(found);
				}
				return collector;
			}
			for (RfLibrary member : fRfProjectContent.fLibraries.values()) {
				if (DVTStringUtil.matchesWithFlags(member.getName(), prefix, matchRule)) {
					collector.add(member);
				}
			}
			return collector;
		}
		return collector;
	}

	/**
	 * Finds (by its name) a library of the project that matches the prefix.
	 * 
	 * @param prefix
	 *            the prefix to be searched.
	 * @param matchRule
	 *            matching rule.
	 * @return the found member. Can be null if the project has no libraries or
	 *         there is no match.
	 */
	@Override
	public RfLibrary getLibraryWithPrefix(String prefix, int matchRule) {
		if (fRfProjectContent.fLibraries != null) {
			if (matchRule == 1) {
				prefix = toCanonicalLibraryName(prefix);
			}
			if (matchRule == 9) {
				prefix = toCanonicalLibraryNameIgnoreCase(prefix);
			}
			if (matchRule == 1) {
				return fRfProjectContent.fLibraries.get(prefix);
			}
			for (RfLibrary member : fRfProjectContent.fLibraries.values()) {
				if (DVTStringUtil.matchesWithFlags(member.getName(), prefix, matchRule)) {
					return member;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public List<RfPackage> getPackagesWithPrefix(String prefix, int matchRule) {
		// The project itself holds no packages; packages are found through libraries and the
		// mixed-language project.
		return Collections.emptyList();
	}

	@Override
	public RfPackage getPackageWithPrefix(String prefix, int matchRule) {
		return null;
	}

	/**
	 * Retrieves, through the mixed-language project, the first package of the
	 * other language which matches the given prefix.
	 */
	public IRfPackageElement getOtherLangPackageWithPrefix(String prefix,
			int matchRule) {
		// This needs the mixed-language project to be set; it is not checked for null here.
		return mixedLangProject.getPackageWithPrefix(this, prefix, matchRule);
	}

	/**
	 * Retrieves, through the mixed-language project, the packages of the other
	 * language which match the given prefix.
	 */
	public List<IRfPackageElement> getOtherLangPackagesWithPrefix(
			String prefix, int matchRule) {
		return mixedLangProject.getPackagesWithPrefix(this, prefix, matchRule);
	}

	/**
	 * Returns all the scalar types from {@link RfProject#PREDEFINED_GLOBAL}
	 * having a name that matches the prefix.
	 * 
	 * @param prefix
	 *            the prefix to be searched.
	 * @param matchRule
	 *            matching rule.
	 * @return the List of found members.
	 */
	@Override
	public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int matchRule) {
		// Scalar types always come from the shared static predefined global, which must be set
		// before any lookup.
		return PREDEFINED_GLOBAL.getScalarTypesWithPrefix(prefix, matchRule);
	}

	/**
	 * Finds a scalar type by its name from
	 * {@link RfProject#PREDEFINED_GLOBAL}.
	 * 
	 * @param name
	 *            the prefix to be searched.
	 * @param matchRule
	 *            matching rule.
	 * @return the found member. Can be null if there is no match.
	 */
	@Override
	public RfScalarType getScalarTypeWithPrefix(String name, int matchRule) {
		return PREDEFINED_GLOBAL.getScalarTypeWithPrefix(name, matchRule);
	}

	/**
	 * Finds a scalar type by its exact name from
	 * {@link RfProject#PREDEFINED_GLOBAL}.
	 * 
	 * @param name
	 *            the exact name to be searched.
	 * @return the found member. Can be null if there is no match.
	 */
	public static RfScalarType getScalarType(String name) {
		return PREDEFINED_GLOBAL.getScalarTypeWithPrefix(name, 1);
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid,
			ParserPath path, IRfNamedElement parent,
			Set<IRfNamedElement> blacklist, List<String> packagesToSearch,
			boolean importedItems, boolean areScalarTypes, boolean retrScalars) {
		// A project already in the blacklist is skipped, which stops recursive lookups from
		// cycling.
		if (blacklist != null && blacklist.contains(this)) {
			return null;
		}

		// Predefined global members come first, so they hide project members with the same name.
		IRfNamedElement member = PREDEFINED_GLOBAL.getLocalMember(name, null, importedItems, areScalarTypes);
		if (member != null) {
			return member;
		}
		member = super.semanticGetLocalMember(name, hid, path,
				parent, blacklist, packagesToSearch, importedItems,
				areScalarTypes, retrScalars);
		if (member != null) {
			return member;
		}
		// first try to get the package from the package search libraries
		Collection<RfLibrary> pkgSearchLibraries = parent instanceof RfLibrary ? ((RfLibrary) parent)
				.getPkgSearchLibraries() : Collections.<RfLibrary>emptySet();
		for (RfLibrary library : pkgSearchLibraries) {
			if (blacklist == null || !blacklist.contains(library)) {
				member = library.getLocalMember(RfPackage.class, name, false, false);
				if (member != null) {
					return member;
				}
			}
		}
		// then search all the libraries of the project
		boolean libraryMatched = !pkgSearchLibraries.isEmpty();
		for (RfLibrary library : getLibraries()) {
			if (blacklist != null) {
				if (blacklist.contains(library)) {
					continue;
				} else {
					blacklist.add(this);
				}
			}
			member = library.getLocalMember(RfPackage.class, name, false, false);
			// non-predefined packages are skipped when package search libraries exist
			if (member instanceof RfPackage) {
				if (!(member instanceof RfPredefinedPackage)) {
					if (libraryMatched) {
						continue;
					}
				}
			}
			if (member != null) {
				return member;
			}
			// The deeper library search runs without a path or parent and never retrieves scalars.
			member = library.semanticGetLocalMember(name, hid, null, null, blacklist,
					packagesToSearch, importedItems, areScalarTypes, false);
			if (member != null) {
				return member;
			}
		}
		return null;
	}


    /**
     * Sort comparator for RfNamedElement objects
     */
    private class RfNamedElementComparator implements Comparator {
        /**
         * Compares two <i>RfNamedElement</i> objects by name.
         *
         * @param elem1
         * @param elem2 The objects to compare
         * @return negative if first element precedes second one, positive if it follows it and zero
         *         if they match.
         */
        public int compareByName(RfNamedElement elem1, RfNamedElement elem2) {
            // A null name on either side counts as equal, so no NullPointerException is thrown.
            // This does not give a consistent total order.
            int compareResult = 0;
            if ((elem1.getName() != null) && (elem2.getName() != null)) {
                compareResult = elem1.getName().compareTo(elem2.getName());
            }
            return compareResult;
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((RfNamedElement) o1, (RfNamedElement) o2);
        }
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement originatingRegion, Set<IRfNamedElement> inspectedRegions, List<String> filenames, boolean searchPackagesImports, boolean searchWildcardPackagesImports, boolean searchAncestors, boolean caseSensitive) {
        // first look in the search scope
        IRfNamedElement namedElement = super.getVisibleMemberInScope(name, types, originatingRegion,
            inspectedRegions, filenames, searchPackagesImports, searchWildcardPackagesImports, searchAncestors,
            caseSensitive);

        // if there was a hit in search scope and the scope was non-global exit
        if (namedElement != null && namedElement != originatingRegion) {
            return namedElement;
        }

        boolean onlyNonAnonymousTypes = containsOnlyNamedElementTypes(types);
        // if only named element types are searched for, do not look any further
        if (types != null && onlyNonAnonymousTypes) {
            return namedElement;
        }

        // call the mixed-language project for any additional searches
        namedElement = mixedLangProject.getVisibleMemberInScope(this, inspectedRegions, types, name,
            searchPackagesImports, searchWildcardPackagesImports, searchAncestors,
            originatingRegion);
        if (namedElement != null && namedElement != originatingRegion) {
            return namedElement;
        } else {
            return null;
        }
    }

    private boolean containsOnlyNamedElementTypes(Set<Class<? extends IRfNamedElement>> types) {
        // A null type set means any type, and it is reported as "only named types".
        if (types == null) {
            return true;
        }

        for (Iterator<Class<? extends IRfNamedElement>> iterator = types.iterator(); iterator
            .hasNext();) {
            Class<? extends IRfNamedElement> typeClass = iterator.next();
            if (RfNamedElement.class.isAssignableFrom(typeClass)) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected IRfNamedElement getDesignElement(String name) {
        return super.semanticGetLocalMember(name, null, null, null,
            Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()), null, false,
            false, false);
    }

    @Override
    public <T extends IRfNamedElement> void getMembers(Collection<T> result, Class<T> genericType,
            String pattern, List<String> filenames, int flags, int round,
            boolean searchAncestorsImports, IRfNamedElement.AccessModifier acMod, IRfElementFilter elementFltr)
                throws MaxSizeReachedException {
        DVTLinkedHashMap workingLibraries = fRfProjectContent.fLibraries;
        if (workingLibraries != null) {
            for (Iterator<RfLibrary> it = workingLibraries.iterator(); it.hasNext();) {
                RfLibrary lib = it.next();
                if (elementFltr.validElement(lib) && ((pattern == null)
                        || DVTStringUtil.matchesWithFlags(lib.getName(), pattern, flags))) {
                    result.add((T) lib);

                    // The check uses ==, so it only triggers when the size reaches resultMaxSize
                    // exactly. The exception unwinds the whole search, and the caller keeps the
                    // partial result.
                    if (elementFltr.resultMaxSize() == result.size()) {
                        throw new MaxSizeReachedException();
                    }
                }
            }
        }

        // if there still more room left
        PREDEFINED_GLOBAL.getLocalMembers(result, genericType, pattern, flags, round, acMod,
            elementFltr);

        // call the mixed-language project for any additional searches
        if (mixedLangProject != null) {
            mixedLangProject.getMembers(this, result, genericType, pattern, filenames, flags, round,
                searchAncestorsImports, acMod, elementFltr);
        }
    }

    @Override
    protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix(
            Set<IRfNamedElement> checked, Map<String, Z> list, Class<T> type, int typeIndex,
            IElementValidator filter, boolean returnIfSomething, int flags, String prefix,
            int perms, int round, IRfNamedElement.AccessModifier mod, boolean lookInIncludes) {
        // Check exact match
        boolean exact = ((flags & 0x00000001) != 0);

        // Check is only returning a useful prefix
        boolean noShortHint = ((flags & 0x00000020) != 0);
        int sizeOfResult = list.size();

        // If we look for an exact match or for any match and we already have some then stop here.
        // Otherwise (looking for all matching) let it search.
        if (((exact || returnIfSomething) && sizeOfResult > 0)
                || (noShortHint && !(sizeOfResult < 100))) {
            return;
        }
        // Special case when we want to find the classes which match a prefix or an exact name
        if (flags == 1) {
            // special case for classes
            if (type == RfClass.class) {
                RfClass member = PREDEFINED_GLOBAL.getClassWithPrefix(prefix, flags, round);
                if (member != null) {
                    if (filter != null && !filter.validateProperty(member, perms)) {
                        return;
                    }
                    if (filter != null && !filter.validateAccess(member, mod)) {
                        return;
                    }

                    list.put(member.getName(), (Z) member);
                    return;
                }
            }
            // special case for functions
            if (type == RfFunction.class && typeIndex == 3) {
                RfFunction member = PREDEFINED_GLOBAL.getFunctionWithPrefix(prefix, flags, round, mod);
                if (member != null) {
                    if (filter != null && !filter.validateProperty(member, perms)) {
                        return;
                    }
                    if (filter != null && !filter.validateAccess(member, mod)) {
                        return;
                    }
                    list.put(member.getName(), (Z) member);
                    return;
                }
            }
            // special case for tasks
            if (type == RfFunction.class && typeIndex == 4) {
                RfFunction member = PREDEFINED_GLOBAL.getTaskWithPrefix(prefix, flags, round, mod);
                if (member != null) {
                    if (filter != null && !filter.validateProperty(member, perms)) {
                        return;
                    }
                    if (filter != null && !filter.validateAccess(member, mod)) {
                        return;
                    }
                    list.put(member.getName(), (Z) member);
                    return;
                }
                // A task search ends here even when nothing was found. Class and function searches
                // that find nothing fall through instead.
                return;
            }
        }

        // Special case when we want to find all the classes after a pattern string
        if (flags != 1) {
            // special case for classes
            if (type == RfClass.class) {
                List<RfClass> members = PREDEFINED_GLOBAL.getClassesWithPrefix(prefix, flags, round);
                if (members != null) {
                    for (Iterator<RfClass> it = members.iterator(); it.hasNext();) {
                        RfClass cls = it.next();
                        if (filter != null && !filter.validateProperty(cls, perms)) {
                            continue;
                        }
                        if (filter != null && !filter.validateAccess(cls, mod)) {
                            continue;
                        }

                        // The duplicate check uses getKey() while the put uses getName(), so it
                        // only skips an entry when those two values match.
                        if (list.containsKey(cls.getKey())) {
                            continue;
                        }

                        list.put(cls.getName(), (Z) cls);
                    }
                }
            }
            // special case for functions
            if (type == RfFunction.class && typeIndex == 3) {
                List<RfFunction> members = PREDEFINED_GLOBAL.getFunctionsWithPrefix(prefix, flags,
                    round, mod);
                if (members != null) {
                    for (Iterator<RfFunction> it = members.iterator(); it.hasNext();) {
                        RfFunction fun = it.next();
                        if (filter != null && !filter.validateProperty(fun, perms)) {
                            continue;
                        }
                        if (filter != null && !filter.validateAccess(fun, mod)) {
                            continue;
                        }
                        if (list.containsKey(fun.getKey())) {
                            continue;
                        }
                        list.put(fun.getName(), (Z) fun);
                    }
                }
            }
            if (type == RfFunction.class && typeIndex == 4) {
                List<RfFunction> members = PREDEFINED_GLOBAL.getTasksWithPrefix(prefix, flags,
                    round, mod);
                if (members != null) {
                    for (Iterator<RfFunction> it = members.iterator(); it.hasNext();) {
                        RfFunction fun = it.next();
                        if (filter != null && !filter.validateProperty(fun, perms)) {
                            continue;
                        }
                        if (filter != null && !filter.validateAccess(fun, mod)) {
                            continue;
                        }
                        if (list.containsKey(fun.getKey())) {
                            continue;
                        }
                        list.put(fun.getName(), (Z) fun);
                    }
                    // Task results return here, and every other non-exact search returns just
                    // after. Predefined members are therefore the only contribution to the list at
                    // the project level.
                    return;
                }
            }
            return;
        }
    }

    @Override
    protected IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> types,
            IRfNamedElement region, Set<IRfNamedElement> inspectedRegions,
            IRfNamedElement packageScope, List<String> filenames, boolean searchPackagesImports,
            boolean searchWildcardPackagesImports, boolean searchAncestors, boolean caseSensitive,
            IndexInfo lastIndexInfo) {
        DVTLinkedHashMap workingLibraries = fRfProjectContent.fLibraries;
        if (workingLibraries != null) {
            RfNamedElement namedElement = null;
            // Library names are looked up in canonical form, so the requested name must go through
            // toCanonicalLibraryName first.
            if (types == null || types.contains(RfLibrary.class)) {
                namedElement = (RfNamedElement) workingLibraries.get(toCanonicalLibraryName(name));
            }

            if (namedElement != null) {
                return namedElement;
            }

            // on a first round search for the package in the library package search list if the
            // scope is a library and we are looking for a package
            Collection<RfLibrary> defaultPkgSearchLibraries = (packageScope instanceof RfLibrary
                    && types != null && types.contains(RfPackage.class))
                            ? ((RfLibrary) packageScope).getPkgSearchLibraries()
                            : Collections.emptySet();
            for (RfLibrary library : defaultPkgSearchLibraries) {
                if (inspectedRegions.contains(library)) {
                    continue;
                }

                RfNamedElement pkg = library.getLocalMember(RfPackage.class, name, false, false);
                if (pkg != null) {
                    return pkg;
                }
            }

            // When the search list was tried, a non-predefined package found in the second round
            // is skipped. Those packages were already searched in the first round.
            boolean inpectedPkgLibs = !defaultPkgSearchLibraries.isEmpty();

            // on a second round search anything in all the libraries if not found before
            for (RfLibrary library : getLibraries()) {
                if (inspectedRegions.contains(library)) {
                    continue;
                }

                // Each library is marked as inspected before it is searched, so that recursive
                // lookups do not visit it again.
                inspectedRegions.add(library);

                RfNamedElement member = library.getLocalMember(types, name, region);
                // non-predefined packages were already searched in the package search libraries
                if ((member instanceof RfPackage) && !(member instanceof RfPredefinedPackage)
                        && inpectedPkgLibs) {
                    continue;
                }
                if (member != null) {
                    return member;
                }
            }
        }

        // by default search into predefined global
        RfNamedElement globalMember = PREDEFINED_GLOBAL.getLocalMember(name, types, true, true);
        if (globalMember != null) {
            // check if the found global member is not ignored when doing the search
            if (types == null || types.contains(globalMember.getClass())) {
                return globalMember;
            }
        }

        // The fallback goes through the scope search with searchAncestors set to false.
        return getVisibleMemberInScope(name, types, region, inspectedRegions,
            filenames, searchPackagesImports, searchWildcardPackagesImports, false, caseSensitive);
    }

    @Override
    public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> types, String name,
            IRfNamedElement region) {
        DVTLinkedHashMap workingLibraries = null;

        RfNamedElement namedElement = null;
        // search the libraries
        if ((types == null || types.contains(RfLibrary.class))
                && (workingLibraries = fRfProjectContent.fLibraries) != null) {
            namedElement = (RfNamedElement) workingLibraries.get(toCanonicalLibraryName(name));
        }

        if (namedElement != null) {
            return namedElement;
        }

        // look into predefined global
        RfNamedElement globalMember = PREDEFINED_GLOBAL.getLocalMember(name, null, true, true);
        if (globalMember != null) {
            // check if the found global member is not ignored when doing the search
            if (types == null || types.contains(globalMember.getClass())) {
                return globalMember;
            }
        }
        return null;
    }

    @Override
    public <T extends IRfNamedElement> T getFirstLocalMember(Class<T> type, String name) {
        DVTLinkedHashMap workingLibraries = fRfProjectContent.fLibraries;
        if (workingLibraries == null) {
            return null;
        }

        T member = (T) workingLibraries.get(toCanonicalLibraryName(name));
        // A name that resolves to several elements is kept as an RfDuplicate. The duplicate itself
        // is returned only when RfDuplicate is requested; otherwise its first member of the
        // requested type is returned.
        if (member instanceof RfDuplicate) {
            return (type == RfDuplicate.class) ? member
                    : ((RfDuplicate) member).getFirstMember(type);
        } else if ((type == RfField.class) && (member instanceof RfCoverpoint)) {
            // a coverpoint is not returned when a field is requested
            return null;
        } else if ((member != null) && type.isInstance(member)) {
            return member;
        } else {
            return null;
        }
    }

    @Override
    protected RfNamedElement[] internalGetLocalMembersKind(Set<IRfNamedElement> inspectedRegions,
            Class<? extends IRfNamedElement> kindClass, int flags, String name, int options) {
        // An options value of 1 asks for just the first match by canonical name. Any other value
        // returns every library.
        boolean first = (options == 1);
        if (kindClass == RfLibrary.class) {
            DVTLinkedHashMap workingLibraries = fRfProjectContent.fLibraries;
            if (workingLibraries == null) {
                return null;
            }

            if (first) {
                RfLibrary lib = (RfLibrary) workingLibraries.get(toCanonicalLibraryName(name));
                return (lib == null) ? null : new RfNamedElement[] {lib};
            } else {
                Collection<RfLibrary> values = workingLibraries.values();
                return values.toArray(new RfNamedElement[values.size()]);
            }
        } else {
            return super.internalGetLocalMembersKind(inspectedRegions, kindClass, flags, name,
                options);
        }
    }

    public List<RfNamedElement> getLocalTypes(RfNamedElement region, boolean inspectPredefined,
            boolean sort, boolean skipScopeResolution) {
        // Whatever case we have, the intermediary results are uniquely identified in the NElt array
        // via limit pointers. Initially all of them point to the beginning of the [] array
        NullProtectedList<RfNamedElement> result = new NullProtectedList<RfNamedElement>();
        // Each ptN marks where one kind of candidate type begins in the result, so sorting by name
        // can stay inside a kind. Kinds that are never filled leave equal bounds, which give empty
        // ranges.
        int pt0 = 0;
        int pt1 = 0;
        int pt2 = 0;
        int pt3 = 0;
        int pt4 = 0;
        int pt5 = 0;
        int pt6 = 0;
        int pt7 = 0;
        int pt8 = 0;
        int pt9 = 0;
        int pt10 = 0;
        int pt11 = 0;
        int pt12 = 0;

        // Populate the elements in the order of their applicability as candidate types in the
        // region being decoded
        if (region instanceof RfCovergroup) {
            return result;
        }

        if (region instanceof RfProject) {
            if (!inspectPredefined) {
                Collection<RfLibrary> noPredefLibs = fRfProjectContent.fLibraries.values();
                // Reserves one slot less than the library count, since predefined libraries are
                // skipped in this branch. An empty library map gives -1, which ensureCapacity
                // ignores.
                result.ensureCapacity(noPredefLibs.size() - 1);
                for (RfLibrary lib : noPredefLibs) {
                    if (!lib.isPredefined()) {
                        result.add(lib);
                    }
                }
            } else {
                result.addAll(fRfProjectContent.fLibraries.values());
            }
        } else if (region instanceof RfLibrary) {
            // Search for packages in an RfLibrary
            result.addAll(((RfLibrary) region).getLocalMembers(skipScopeResolution, RfPackage.class));
            // Packages fill [pt0, pt1) and primitives fill [pt1, pt2). For a project region pt1
            // stays 0, so libraries and primitives share the first range.
            pt1 = result.size();
            result.addAll(
                ((RfLibrary) region).getLocalMembers(skipScopeResolution, RfPrimitive.class));
        }
        pt2 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfTypeAlias.class));
        pt3 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfClass.class));
        pt4 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfModule.class));
        pt5 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfProgram.class));
        pt6 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfInterface.class));
        pt7 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfChecker.class));
        pt8 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfCovergroup.class));
        pt9 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfGenerateBlock.class));
        pt10 = result.size();

        if (region instanceof RfProject && inspectPredefined) {
            // Scalar types
            result.addAll(RfProject.PREDEFINED_GLOBAL.getAllScalars());
            // pt10 is moved past the scalars so that scalars share the generate-block range [pt9,
            // pt10). The predefined classes then fill [pt10, pt11).
            pt10 = result.size();
            // Classes are also resolved in the predefined global
            result.addAll(RfProject.PREDEFINED_GLOBAL.getAllClasses());
        }

        pt11 = result.size();

        if (region instanceof RfLibrary) {
            result.addAll(((RfLibrary) region).getLocalMembers(skipScopeResolution, RfConfiguration.class));
        }

        pt12 = result.size();

        RfNamedElement[] toSort = new RfNamedElement[result.size()];
        toSort = result.toArray(toSort);

        RfNamedElementComparator cmparator = new RfProject.RfNamedElementComparator();
        // With sort set, every kind stays in its block in population order and is sorted by name
        // only within that block. Otherwise the whole array is sorted by name and the kind
        // grouping is lost.
        if (sort) {
            Arrays.sort(toSort, pt0, pt1, cmparator);
            Arrays.sort(toSort, pt1, pt2, cmparator);
            Arrays.sort(toSort, pt2, pt3, cmparator);
            Arrays.sort(toSort, pt3, pt4, cmparator);
            Arrays.sort(toSort, pt4, pt5, cmparator);
            Arrays.sort(toSort, pt5, pt6, cmparator);
            Arrays.sort(toSort, pt6, pt7, cmparator);
            Arrays.sort(toSort, pt7, pt8, cmparator);
            Arrays.sort(toSort, pt8, pt9, cmparator);
            Arrays.sort(toSort, pt9, pt10, cmparator);
            Arrays.sort(toSort, pt10, pt11, cmparator);
            Arrays.sort(toSort, pt11, pt12, cmparator);
        } else {
            // Names are compared only when both are non-null. An element with a null name compares
            // equal to everything, so its final position depends on the sort.
            Arrays.sort(toSort, cmparator);
        }

        return Arrays.asList(toSort);
    }

    @Override
    public RfFileDef getFile(IResource resource) {
        if (fRfProjectContent.fParserPath2FileDefMap == null)
            return null;
        // A resource that maps to no parser path yields null rather than an exception.
        ParserPath parserPath = resource2parser(resource);

        if (parserPath == null) {
            return null;
        }

        return getFile(parserPath);
    }

    @Override
    public RfFileDef getFile(ParserPath parserPath) {
        if (fRfProjectContent.fParserPath2FileDefMap == null)
            return null;

        if (parserPath == null)
            return null;

        return getFileDefUsingParserPath(parserPath);
    }

    /**
     * Add a new IRfFileListener for this file path. It will be notified on the event that the file
     * has been processed by parser.
     *
     * @param resource
     * @param listener
     */
    public void addListenerUsingResourcePath(IResource resource, IRfFileListener listener) {
        try {
            // Listener storage is created lazily on the first registration. The same listener can
            // be added twice and will then be notified twice.
            if (fileListeners == null) {
                fileListeners = new HashMap<ParserPath, List<IRfFileListener>>();
            }

            ParserPath parserPath = resource2parser(resource);

            if (parserPath == null) {
                return;
            }
            List<IRfFileListener> fileListener = fileListeners.get(parserPath);
            if (fileListener == null) {
                fileListener = new ArrayList<IRfFileListener>();
                fileListeners.put(parserPath, fileListener);
            }
            fileListener.add(listener);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Remove an IRfFileListener for this file path.
     *
     * @param file
     * @param listener
     */
    public void removeListenerUsingResourcePath(IFile file, IRfFileListener listener) {
        try {
            if (fileListeners == null) {
                return;
            }

            ParserPath parserPath = resource2parser(file);

            if (parserPath == null) {
                return;
            }

            List<IRfFileListener> fileListener = fileListeners.get(parserPath);
            if (fileListener == null) {
                return;
            }
            // The per-path list is kept even when it becomes empty.
            fileListener.remove(listener);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Notifies the listeners that the files have finished being parsed.
     *
     * @param parserPathList The list of files that were processed
     */
    public void notifyParsingEndUsingParserPath(Set<ParserPath> parserPathList) {
        try {
            if (fileListeners == null) {
                return;
            }
            for (ParserPath parserPath : parserPathList) {
                List<IRfFileListener> fileListener = fileListeners.get(parserPath);

                if (fileListener == null) {
                    continue;
                }

                for (IRfFileListener listener : fileListener) {
                    // Each listener is given the current file definition, which can be null. Any
                    // exception thrown by a listener is logged and stops the notification of the
                    // remaining paths.
                    listener.onFileChanged(getFileDefUsingParserPath(parserPath));
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public void connectFileToDocument(ParserPath parserPath, DVTEditor editor,
            boolean onlyWithProjectRelations, Map<Position, Position> modifiedPositionsMap) {
        try {
            long start = java.lang.System.currentTimeMillis();

            if ((parserPath == null) || (editor == null)) {
                return;
            }

            boolean isActive = editor.isConnected();
            if (!isActive) {
                // an inactive editor is skipped when only positions with relations are connected
                if (onlyWithProjectRelations) {
                    return;
                }
            }

            if (editorsByPath == null) {
                editorsByPath = new HashMap<ParserPath, DVTEditor>();
            }
            // The editor is recorded before the file definition check, so files without a
            // definition are still tracked.
            editorsByPath.put(parserPath, editor);

            RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
            if (fileDef == null) {
                // A file with no definition is treated as preprocessed output: only its parser
                // path is updated, and only for the active editor.
                if (isActive) {
                    updatePreprocFileDocument(parserPath, editor);
                }
                return;
            }

            IDocument doc = editor.getDocument();

            boolean treeHints = false;
            // Documents with fewer lines than the configured limit count as small. Only small
            // files get tree hints and analyzer annotations.
            if ((doc != null) && (doc.getNumberOfLines() < Utils.getInstance().getEditorLineCount())) { // small
                                                                                                           // file
                treeHints = true;
            }

            DVTConnectPositionToDocumentProvider connectPositionToDocumentProvider = new DVTConnectPositionToDocumentProvider(
                modifiedPositionsMap, onlyWithProjectRelations, treeHints, editor);
            fileDef.connectPositionToDocument(connectPositionToDocumentProvider, isActive);

            // When syntax errors are not updated, an override-indication objection is raised
            // instead.
            if (isActive && DVTFileUtils.getInstance().checkLineCount(doc, null, getProject())) {
                // update Syntax Errors
                DVTEditor.sendAnnotations(connectPositionToDocumentProvider.getOverrideProvider().getAnnotationPositions(), editor);
            } else {
                ObjectionManager.getInstance().raise(Objection.OVERRIDE_INDICATION);
            }

            if (!onlyWithProjectRelations) {
                connectMacrosForFilenameToDocument(parserPath, doc, modifiedPositionsMap,
                    connectPositionToDocumentProvider.getPositions());
            }

            // Update Analyzer for small files
            if (isActive && doc != null && treeHints) {
                DVTEditor.sendAnnotations(connectPositionToDocumentProvider.getOverrideProvider().getAnnotationPositions(), editor);
            }

            // Positions are only replaced when the connect was full, because a relations-only
            // connect does not collect every position.
            if (!onlyWithProjectRelations && doc != null) {
                DVTDocumentUtils.addPositions(doc, "REFLECTION",
                    connectPositionToDocumentProvider.getPositions());
            }

            CustomPragmaUtils.notifyListeners(project);

            DVTLogger.INSTANCE.logDebug("DEBUG VLOG: Connect File to Document ["
                    + (System.currentTimeMillis() - start) + " ms] - " + parserPath.path);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Updates the document of a pre-processed file that has no file definition.
     *
     * @param parserPath
     * @param editor
     */
    private void updatePreprocFileDocument(ParserPath parserPath, DVTEditor editor) {
        PreprocConstCommon.PreprocFileType pft = PreprocUtils.getInstance().getFileType(getProject(),
            parserPath);
        if (pft == PreprocConstCommon.PreprocFileType.G_FILE) {
            Utils.getInstance().updateParserPathForProject(editor.getDocument(), parserPath, getProject());
        }
        if (pft == PreprocConstCommon.PreprocFileType.P_FILE) {
            Utils.getInstance().updateParserPath(editor.getDocument(), parserPath);
        }
    }

    @Override
    public void disconnectFileFromDocument(ParserPath parserPath) {
        try {
            RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
            if (fileDef == null) {
                if (editorsByPath != null) {
                    editorsByPath.remove(parserPath);
                }
                return;
            }

            // disconnect also the macros from this used in other files to this document
            disconectMacrosForFilenameToDocument(parserPath);
            fileDef.disconnectPositionFromDocument();
            if (editorsByPath != null) {
                editorsByPath.remove(parserPath);
            }
            // The editor mapping is removed before the non-top-file handling, so that handling
            // sees the file as closed.
            removeNonTopFile(parserPath, fileDef.getFileAdapter(), true);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }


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
			Utils.onProjectChanged(this);
			cleanResolvedConfigurations();
			Utils.getInstance().clearSemanticErrors(project);
			// Errors are recomputed for all categories after the refresh, so problems in other
			// files that depended on the removed file are reported again.
			updateProblems(categories, false, false);
			List emptyList = Collections.emptyList();
			// Passing empty lists leaves the resource with no syntax errors reported for it.
			SyntaxErrorsManager.getInstance().reparseDone(0, 2, resource, emptyList, emptyList, emptyList);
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
				DVTViewManager.getCommonInstance().notifyBuildEvent(BuildEvents.INCREMENTAL_BUILD, project, ViewsUtils.treeViewClassNames);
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
		return topFileInstance.visitMacros(iRfMacroVisitor);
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
		return fInst.getMacroBeforeLine(macroName, lineNumber);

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
					results.add(iRfMacro);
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			Collection<? extends IRfInstanceElement> localInstances = jmid.getLocalInstances();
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
			public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			public boolean visit(RfNamedElement iRfNamedElement) {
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
			public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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
			@Override public boolean visit(RfNamedElement iRfNamedElement) {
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


	/**
	 * Builds one array of every element that can hold function calls: functions and tasks, types,
	 * sequences and properties in types and packages, assert/expect, covergroups, and class
	 * constraints. Function calls that have a with clause are added last because they can contain
	 * calls of their own. Elements found in more than one source are not deduplicated.
	 */
	public RfNamedElement[] getAllFunctionCallContainers() {
		RfNamedElement[] functionCallContainers = new RfNamedElement[0];

		functionCallContainers = concatElements(functionCallContainers, this.getAllFunctionsAndTasks());
		RfNamedElement[] allTypes = this.getAllTypes(false, false);
		functionCallContainers = concatElements(functionCallContainers, allTypes);
		if (allTypes != null) {
			for (RfNamedElement rfNamedElement : allTypes) {
				Collection localMembers = rfNamedElement.getLocalMembers(RfPropertySequence.class);
				if (localMembers != null && !localMembers.isEmpty()) {
					functionCallContainers = concatElements(functionCallContainers,
							(RfNamedElement[]) localMembers
									.toArray(new RfNamedElement[localMembers.size()]));
				}
			}
		}

		functionCallContainers = concatElements(functionCallContainers, this.getAllAssertExpects());
		functionCallContainers = concatElements(functionCallContainers, this.getAllCovergroups());

		RfClass[] allClasses = this.getAllClasses();
		if (allClasses != null) {
			for (RfClass rfNamedElement : allClasses) {
				Collection localMembers = rfNamedElement.getLocalMembers(RfConstraint.class);


				if (localMembers != null && !localMembers.isEmpty()) {
					functionCallContainers =
							concatElements(functionCallContainers, (RfNamedElement[])
									localMembers.toArray(new RfNamedElement[localMembers.size()]));
				}
			}
		}

		List allPackages = getAllPackages(true);
		if (allPackages != null) {
			for (Object allPackage : allPackages) {
				RfNamedElement rfPackage = (RfNamedElement) allPackage;

				Collection localMembers = rfPackage.getLocalMembers(RfPropertySequence.class);
				if (localMembers != null && !localMembers.isEmpty()) {
					functionCallContainers =
							concatElements(functionCallContainers, (RfNamedElement[])
									localMembers.toArray(new RfNamedElement[localMembers.size()]));
				}
			}
		}

		// The calls are only searched inside the containers gathered above. Calls found here are
		// not searched again for nested with clauses.
		List<RfNamedElement> rfFunctionCallHasWith = new ArrayList<RfNamedElement>();
		for (RfNamedElement rfNamedElement : functionCallContainers) {
			List localMembers = rfNamedElement.getLocalMembers(RfFunctionCall.class);
			if (localMembers != null) {
				for (Object rfFunctionCall : localMembers) {
					RfFunctionCall functionCall = (RfFunctionCall) rfFunctionCall;
					if (functionCall.hasWith()) {
						rfFunctionCallHasWith.add(functionCall);
					}
				}
			}
		}

		if (!rfFunctionCallHasWith.isEmpty()) {
			functionCallContainers = concatElements(functionCallContainers,
					rfFunctionCallHasWith.toArray(new RfNamedElement[rfFunctionCallHasWith.size()]));
		}

		return functionCallContainers;
	}

	private RfNamedElement[] concatElements(RfNamedElement[] elem1, RfNamedElement[] elem2) {
		// Either input may come back unchanged rather than copied, so callers must not assume the
		// result is a new array.
		if (elem2 == null || elem2.length == 0) return elem1;
		if (elem1 == null || elem1.length == 0) return elem2;

		RfNamedElement[] result = new RfNamedElement[elem1.length + elem2.length];
		System.arraycopy(elem1, 0, result, 0, elem1.length);
		System.arraycopy(elem2, 0, result, elem1.length, elem2.length);
		return result;
	}

	public RfInterface[] getAllInterfaces() {
		final List list = new ArrayList();

		accept(element -> {
			if (element instanceof RfInterface) {
				list.add((RfInterface) element);
			}
			return true;
		});

		return (RfInterface[]) list.toArray(new RfInterface[list.size()]);
	}

	public RfPrimitive[] getAllPrimitives() {
		final List list = new ArrayList();
		accept(element -> {
			if (element instanceof RfPrimitive) {
				list.add((RfPrimitive) element);
			}
			return true;
		});

		return (RfPrimitive[]) list.toArray(new RfPrimitive[list.size()]);
	}

	public RfProgram[] getAllPrograms() {
		final List list = new ArrayList();
		accept(element -> {
			if (element instanceof RfProgram) {
				list.add((RfProgram) element);
			}
			return true;
		});

		return (RfProgram[]) list.toArray(new RfProgram[list.size()]);
	}

	public RfPropertySequence[] getAllProperties() {
		final List list = new ArrayList();
		accept(element -> {
			if (element instanceof RfPropertySequence
					&& ((RfPropertySequence) element).isProperty()) {
				list.add((RfPropertySequence) element);
			}
			return true;
		});

		return (RfPropertySequence[]) list.toArray(new RfPropertySequence[list.size()]);
	}

	public RfPropertySequence[] getAllSequences() {
		final List list = new ArrayList();
		accept(element -> {
			if (element instanceof RfPropertySequence
					&& ((RfPropertySequence) element).isSequence()) {
				list.add((RfPropertySequence) element);
			}
			return true;
		});

		return (RfPropertySequence[]) list.toArray(new RfPropertySequence[list.size()]);
	}



	private RfClass findClassByName(String className) {
		RfClass[] allClasses = getAllClasses();
		for (RfClass rfClass : allClasses) {
			RfNamedElement clazz = rfClass;
			if (clazz.getName().equals(className)) return (RfClass) clazz;
		}
		return null;
	}

	/**
	 * Get class by name from all Classes.
	 *
	 * @param fullName :
	 *            true to use the full name, false to use the name only
	 */
	public RfClass getClass(String className, boolean fullName) {
		// With fullName false, the first class whose short name matches wins. Classes sharing a
		// short name in different scopes cannot be told apart this way.
		if (!fullName) return findClassByName(className);
		RfClass[] allClasses = getAllClasses();
		for (RfClass rfClass : allClasses) {
			RfNamedElement clazz = rfClass;
			if (clazz.getFullName().equals(className)) return (RfClass) clazz;
		}
		return null;
	}

	/**
	 *
	 * Get class by full name from the classes of the given library.
	 *
	 * @return RfClass: return null if no class have found
	 */
	public RfClass getClassFromLibrary(String fullName, RfLibrary library) {
		RfClass[] allClasses = getAllClasses();
		for (RfClass rfClass : allClasses) {
			RfNamedElement clazz = rfClass;
			// Matching on the full name alone could return a class of the same name from another
			// library, so the enclosing library must match as well.
			if (clazz.getFullName().equals(fullName) && clazz.getEnclosingLibrary().equals(library)) return (RfClass) clazz;
		}
		return null;
	}

	/**
	 * Get all classes definitions
	 *
	 * @return RfDefElement[] an array containing all classes definitions, empty if none found
	 */
	public RfDefElement[] getAllClassDefs(String className) {
		int defCount = 0;
		RfClass[] allClasses = getAllClasses();
		for (RfClass rfClass : allClasses) {
			RfNamedElement clazz = rfClass;
			// The first pass sizes the array exactly. The second pass must match the same classes;
			// it uses getName().equals(className) while this pass uses
			// className.equals(getName()), which differ only when a name is null.
			if (className.equals(clazz.getName())) defCount += clazz.getDeclarations().size();
		}
		RfDefElement[] defs = new RfDefElement[defCount];
		int i = 0;
		for (RfClass rfClass : allClasses) {
			RfNamedElement clazz = rfClass;
			if (clazz.getName().equals(className)) {
				Collection classDeclarations = clazz.getDeclarations();
				int j = 0;
				// j counts the declarations of the current class and i is the offset of that
				// class's first declaration in defs.
				for (Iterator it = classDeclarations.iterator(); it.hasNext(); j++) {
					defs[j + i] = (RfDefElement) it.next();
				}
				i += classDeclarations.size();
			}
		}
		return defs;
	}

    /**
     * @return The current project's preprocessing information
     */
    public @NotNull VlogPreprocessingInfo getPreprocessingTable() {
		// The table is created lazily on first access, so this never returns null.
		if (this.fRfProjectContent.fPreprocessingTable == null) {
			this.fRfProjectContent.fPreprocessingTable = new VlogPreprocessingInfo(this);
		}
		return this.fRfProjectContent.fPreprocessingTable;
	}

    /**
     * Adds a top file mapping from source file to build file
     *
     * @param sourceFileIndex
     * @param buildFileMapping - A map holding the build file paths and
     *                         the lines in those paths.
     */
    public void addSourceFileToBuildFileMappingTopFiles(Integer sourceFileIndex, Map<Integer, BuildFilePathLine> buildFileMapping) {
    	// The mapping exists only after getSourceFileToBuildFileMapping has created it. Until
    	// then, entries are dropped silently rather than forcing the mapping into existence.
    	if (this.fRfProjectContent.fSourceFileToBuildFileMapping == null) {
    		return;
    	}

        this.fRfProjectContent.fSourceFileToBuildFileMapping.addIncludedTopFiles(sourceFileIndex, buildFileMapping);
    }

    /**
     * Adds a library file entry from source file to build file
     *
     * @param sourceFileIndex - The source file index
     * @param libraryName     - The name of the library from where the file
     *                        was included
     * @param buildFileInfo   - A BuildFilePathLine object holding the info
     *                        about the build file path and line
     */
    public void addSourceFileToBuildFileMappingLibrary(Integer sourceFileIndex, String libraryName, BuildFilePathLine buildFileInfo){
    	if (this.fRfProjectContent.fSourceFileToBuildFileMapping == null) {
    		return;
    	}

        this.fRfProjectContent.fSourceFileToBuildFileMapping.addIncludedLibrary(sourceFileIndex, libraryName, buildFileInfo);
    }

    public SourceFileToBuildFileMapping getSourceFileToBuildFileMapping() {
    	if (this.fRfProjectContent.fSourceFileToBuildFileMapping == null) {
    		this.fRfProjectContent.fSourceFileToBuildFileMapping = new SourceFileToBuildFileMapping();
    	}
        return this.fRfProjectContent.fSourceFileToBuildFileMapping;
    }

	// severity 1 is an error, 2 is a warning
	@Override
	public boolean addSemanticError(int severityLevel, String errMsg, LibraryPackageScope errValue, int startOffset,
			int endOffset, Map<String, Object> buildFileInfo, int line, ParserPath path, Object... errParams) {
		// Precompiled projects keep no problem table. Only error locations are registered,
		// warnings are ignored, and the call still reports success.
		if (BuildConfigManager.isVlogPrecompileSave(project)) {
			// precompiled code only records where errors occur
			if (severityLevel == 1) {
				
				PrecompiledDBManager.getInstance().addExcludedName(errValue.getLibraryName());
			}
			return true;
		}
		// Severity 1 is an error and 2 is a warning. Either is dropped quietly when its check is
		// turned off, and other levels fall through.
		if (severityLevel == 1 && !isSemanticErrorCheck()) return true;
		if (severityLevel == 2 && !isSemanticWarningCheck()) return true;

		// Without a parser path the problem cannot be tied to a file, so it is not recorded.
		if (path == null) return true;

		// Paths reach the problem table in resource form, so errors raised through different
		// parser paths for the same file share one entry.
		String extractedPath = parser2resource(path);
		
		// Counting, polling and adding must happen as one step per file. Without the lock, two
		// callers could both pass the limit check and exceed it.
		synchronized (errorsLock) {
			int maxNumOfProblems = getReportLimit();
			notifyOvmProject(severityLevel, errMsg, line, path, errParams);
			SemanticErrorsTable.ErrorsAndWarnings errorsAndWarningsAll = semanticErrorsTable.getOrCreateErrors(semanticErrorsCategory,
					extractedPath);
			// Errors and warnings are limited separately, so only the counter for this severity is
			// compared against the limit.
			int tmpSize = severityLevel == 1 ? errorsAndWarningsAll.errorCount : errorsAndWarningsAll.warningCount;

			SemanticErrorsTable.LastProblemEntry lastFiltered = null;
			// When the per-file limit is already reached, one recorded problem is polled out,
			// chosen by category, severity and line. If the count then drops below the limit, the
			// new problem can take a slot; otherwise it is dropped below.
			if (tmpSize >= maxNumOfProblems) {
				lastFiltered = errorsAndWarningsAll.pollNextProblem(semanticErrorsCategory, severityLevel,
						line);

				tmpSize = severityLevel == 1 ? errorsAndWarningsAll.errorCount : errorsAndWarningsAll.warningCount;

			}

			// Still at or over the limit after polling, so the new problem is discarded and the
			// polled one is not put back.
			if (tmpSize >= maxNumOfProblems) {				
				return true;
			}

			if (DVTLogger.INSTANCE.isDebugMode()) {
				debugCounter.incrementAndGet();
			}
			
			
			String errLocation = errValue.getLibraryName();
			String errCodeType = errValue.getPackageName();
			
			String expandedErrMsg = MessageFormat.format(errMsg, errParams);
			
			
			// When macros were expanded in this path, the length of the error range is
			// recalculated before the end offset is stored. For example, start 100 and end 120
			// pass a length of 20, and the new end is 100 plus the recalculated length.
			if (PreprocDiffManager.INSTANCE.hasPreprocMacros(path)) {
				endOffset = startOffset
						+ PreprocDiffManager.INSTANCE.computePreprocErrorLength(path, startOffset, endOffset - startOffset);
			}

			RfSemanticError err = new RfSemanticError(severityLevel, expandedErrMsg, getFileIndex(path), errLocation,
					errCodeType, line, extractedPath);
			// An offset of -1 on either side means no range is known, so the error keeps its
			// default offsets and is located by line only.
			if (startOffset != -1 && endOffset != -1) {
				err.setOffsetStart(startOffset);
				err.setOffsetEnd(endOffset);
			}
			err.setAttributes(buildFileInfo);
			errorsAndWarningsAll.addError(semanticErrorsCategory, errValue.getElementPath(), err, this);

			tmpSize = severityLevel == 1 ? errorsAndWarningsAll.errorCount : errorsAndWarningsAll.warningCount;

			// The polled problem goes back only if adding the new one left the count under the
			// limit. With a limit of 50 and a count of 50, polling brings it to 49 and the new
			// error brings it back to 50, so the polled problem stays out.
			if (lastFiltered != null && tmpSize < maxNumOfProblems) {
				// put back the polled problem while still below the limit
				errorsAndWarningsAll.addError(semanticErrorsCategory, lastFiltered.path, lastFiltered.error, this);					
			}
			return true;
		}
	}

	private void notifyOvmProject(int severityLevel, String errMsg,
			int line, ParserPath path, Object[] errParams) {
		if (this.ovmProject == null) {
			return;
		}
		
		this.ovmProject.addLintingSemanticError(severityLevel, errMsg, line, path, errParams);
	}

	@Override
	public final int getFileIndex(ParserPath path) {
		RfFileDef fileDef = getFileDefUsingParserPath(path);

		if (fileDef == null) {
			return -1;
		}

		return fileDef.getIndex();
	}

	private void clearDirtyImports(RfProject rfProject) {
		ELManager elManager = new ELManager(rfProject.getMixedLangProjectParent(),
											IELMemory.ELMemoryType.STANDARD, 
											ELBuildPhase.NONE,
											ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class),
													Collections.emptySet(), false),
											mixedLangProject.getNonElabConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));
		// Classes whose parent is resolved are gathered by identity so that circular inheritance
		// is checked once per class after the whole walk is finished.
		@SuppressWarnings( "unchecked" )
		IdentityHSet<RfClass> classes = new IdentityHSet<>(16);
		accept(element -> {
			if (element.isPredefined())
				return false;

			if (element instanceof RfDuplicate) {
				return true;
			}

			if (element instanceof RfClass) {
				RfClass rfClass = (RfClass) element;

				rfClass.resolveClassParent(rfProject, null, null, classes, RfTypesResolver.forPath(rfClass, null, elManager, 22),
										   true);
			}
			// The walk goes into children only for element types listed in CLASS_CONTAINERS.
			// Predefined elements are never entered, and duplicates are always entered.
			return CLASS_CONTAINERS.contains(element.getClass());
		});

		for (RfClass rfClass : classes) {
			rfClass.checkCircularInheritence(this);
		}

	}

	private void resolveClassParentsIncremental(IncrementalDeltaContainer container, 
			RfProject extendedProject) {
		@SuppressWarnings("unchecked")
		IdentityHSet<RfClass> classes = new IdentityHSet<RfClass>(16);
		IRfNamedElementVisitor v = (IRfNamedElementVisitor) element -> {
			if (element.isPredefined())
				return false;

			if (element instanceof RfDuplicate) {
				return true;
			}
			
			if (element instanceof RfClass) {
				RfClass rfClass = (RfClass) element;
				
				rfClass.resolveClassParent(extendedProject, null,
										   container.changedTypeNames, classes,
										   RfTypesResolver.forProject(element, extendedProject, 22),
										   container.dirty);
			}
			
			return CLASS_CONTAINERS.contains(element.getClass());
		};
		
		// Changed elements are walked before removal locations, and both share the handled set.
		Map changeSet = container.firstLevelElements;
		// Identity sets are used so that an element listed both as changed and as a removal
		// location is visited only once, even when equals is overridden.
		Set<IRfNamedElement> handled = Collections.newSetFromMap(new IdentityHashMap<>());
		
		if (changeSet != null && !changeSet.isEmpty()) {
			for (Collection<RfNamedElement> col : (Collection<Collection<RfNamedElement>>) changeSet.values()) {
				if (col == null || col.isEmpty()) {
					continue;
				}
				for (RfNamedElement elem : col) {
					if (markHandled(handled, elem)) {
						continue;
					}
					elem.accept(extendedProject, v);
				}
			}
		}
		
		Map removeElements = container.deltaByPath;
		if (removeElements != null && !removeElements.isEmpty()) {
			for (Collection<IRfNamedElement> col : (Collection<Set<IRfNamedElement>>) removeElements.values()) {
				if (col == null || col.isEmpty()) {
					continue;
				}
				for (IRfNamedElement where : col) {
					if (!(where instanceof RfNamedElement)){
						continue;
					}
					if (markHandled(handled, where)) {
						continue;
					}
					((RfNamedElement)where).accept(extendedProject, v);
				}
			}
		}
		
		for (RfClass rfClass : classes) {
			rfClass.checkCircularInheritence(this);
		}
	}

	// returns true if the element was already handled, otherwise records it
	private final boolean markHandled(Set<IRfNamedElement> handled, IRfNamedElement element) {
		// A null set turns deduplication off, so every element is treated as not handled.
		if (handled == null){
			return false;
		}
		
		if (handled.contains(element)) {
			return true;
		} else {
			handled.add(element);
		}
		return false;
	}
	
	private void resolveImports2(boolean resolveExtended, boolean clearDirty, boolean keepParsers) {
		accept(element -> {
			if(element.isPredefined())
				return false;
			if (element instanceof RfDuplicate) {
				return true;
			}

			if((element instanceof RfMembersHolder) || 
					(element instanceof RfFunction)) {
				element.resolveImports(RfProject.this, resolveExtended, clearDirty, keepParsers, null, null);
				return true;
			}
			
			return false;
		});
	}

	/**
	 * Incremental handling of resolveImports
	 */
	private void resolveImportsIncremental(final IncrementalDeltaContainer container, final RfProject project, boolean resolveExtended, boolean clearDirty, boolean keepParsers) {
		IRfNamedElementVisitor visitor = (IRfNamedElementVisitor) element -> {
			if(element.isPredefined())
				return false;
			if (element instanceof RfDuplicate) {
				return true;
			}
			if (!(element instanceof RfMembersHolder) && 
					!(element instanceof RfFunction)) {
				return false;
			}
			element.resolveImports(project, resolveExtended, clearDirty, keepParsers, 
								   container.changedTypeNames, container.addedImportInfos);
			return true;
		};
		
		Map changeSet = container.firstLevelElements;
		// Only the enclosing scope of the first changed element, in map iteration order, is
		// resolved again. It is taken before the handled check, so an element already handled can
		// still supply it.
		RfNamedElement elemEnclScope = null;
		Set<IRfNamedElement> handled = Collections.newSetFromMap(new IdentityHashMap<>());
		if (changeSet != null && !changeSet.isEmpty()) {
			for (Collection<RfNamedElement> col : (Collection<Collection<RfNamedElement>>) changeSet.values()) {
				if (col == null || col.isEmpty()) {
					continue;
				}
				for (RfNamedElement elem : col) {
					if (elemEnclScope == null) {
						elemEnclScope = elem.getEnclosingScope();
					}
					if (markHandled(handled, elem)) {
						continue;
					}
					
					elem.accept(project, visitor);
				}
			}
		}

		// Runs after the changed elements have their own imports resolved, so the scope sees their
		// updated state.
		if (elemEnclScope != null) {
			
			// re-run import resolution on the enclosing scope of the first changed element
			elemEnclScope.resolveImports(project, resolveExtended, clearDirty, keepParsers, 
										 container.changedTypeNames, container.addedImportInfos);
		}
		
		Map removeElements = container.deltaByPath;
		if (removeElements != null && !removeElements.isEmpty()) {
			for (Collection<IRfNamedElement> col : (Collection<Set<IRfNamedElement>>) removeElements.values()) {
				if (col == null || col.isEmpty()) {
					continue;
				}
				for (IRfNamedElement where : col) {
					if (!(where instanceof RfNamedElement)){
						continue;
					}
					if (markHandled(handled, where)) {
						continue;
					}
					((RfNamedElement)where).accept(project, visitor);
				}
			}
		}

	}

	
	
	
	@Override
	public final String getDefaultNetType(IRfNamedElement elem) {
		if (!(elem instanceof RfNamedElement)) {
			return null;
		}
		
		RfDefElement defElement = ((RfNamedElement)elem).getDeclaration();
		
		if ((defElement != null) && (defElement.getDefFile() != null)) {
			return getDefaultNetTypeForPath(defElement.getParserPath(), defElement.getStartLine());
		}
		
		// With no declaration or no file to look up, the net type falls back to wire, the same
		// default used when preprocessing records none.
		return "wire";
	}
	
	private final String getDefaultNetTypeForPath(ParserPath parserPath, int startLine) {
		String result = getPreprocessingTable().getTopFileInstance().getDefaultNetType(parserPath, startLine);
		if (result == null) {
			result = "wire";
		}
		return result;
	}

	@Override
	public HidImplicit[] getTimescale(IRfNamedElement elem) {
		if (!(elem instanceof RfNamedElement)) {
			return null;
		}
		RfDefElement defElement = ((RfNamedElement)elem).getDeclaration();
		
		if ((defElement != null) && (defElement.getDefFile() != null)) {
			return getTimescaleForPath(defElement.getParserPath(), defElement.getStartLine());
		}
		
		return RfInstanceHolder.DEFAULT_TIMESCALE;
	}
	
	/**
	 * The order of precedence matters. The kind 25 build setting overrides any directive in the
	 * source, then the timescale found by preprocessing for the file and line is used, then the
	 * kind 24 build setting, and finally the default.
	 */
	private final HidImplicit[] getTimescaleForPath(ParserPath parserPath, int startLine) {
		HidImplicit[] result = null;
		
		BuildConfigProperty prop = BuildConfigManager.getKind25Property(project);
		result = Utils.getInstance().parseImplicits(prop);
		if (result != null) {
			return result;
		}
		
		result = getPreprocessingTable().getTopFileInstance().getTimescale(parserPath, startLine);
		if (result != null) {
			return result;
		}
		
		prop = BuildConfigManager.getKind24Property(project);
		result = Utils.getInstance().parseImplicits(prop);
		if (result != null) {
			return result;
		}
		
		return RfInstanceHolder.DEFAULT_TIMESCALE;
	}

    public final void cleanResolvedConfigurations(){
        if(this.fRfProjectContent.fLibraries!=null && !this.fRfProjectContent.fLibraries.isEmpty()){
            for (RfLibrary lib : this.fRfProjectContent.fLibraries.values()) {
                Collection configs = lib.getLocalMembers(RfConfiguration.class);
                 if(configs!=null) {
                    for (RfConfiguration rfConfiguration : (Collection<RfConfiguration>) configs) {
                        rfConfiguration.cleanResolved();
                    }
                 }
            }
        }
    }

    /**
     * Returns null for a null or empty name list or on any exception, which is logged. Otherwise
     * it returns a list that may be empty.
     */
    private static List<IRfLibraryElement> getLibrariesForIdentifiers(RfProject project, List<Identifier> libraryName){
        try{
            if(libraryName!=null && !libraryName.isEmpty()){
                List<IRfLibraryElement> result = new ArrayList<IRfLibraryElement>();
                for (Identifier part : libraryName) {
                     List<IRfLibraryElement> tmpLib = getLibrariesWithPrefix2(project, part.getName());
                     if(tmpLib!=null && !tmpLib.isEmpty()){
                         result.addAll(tmpLib);
                     }
                }

                return result;
            }
        }catch(Exception e){
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    private static List<IRfLibraryElement> getLibrariesWithPrefix2(RfProject project, String prefix) {
        List<IRfLibraryElement> elements = new ArrayList<IRfLibraryElement>();
        // The library is searched both in this project and in the mixed-language parent, so the
        // same name can produce two entries.
        IRfLibraryElement lib = project.getLibraryWithPrefix(prefix, 1);
        if (lib != null) elements.add(lib);

        lib = project.getMixedLangProjectParent().getLibraryWithPrefix(project, prefix, 1);
        if (lib != null) elements.add(lib);

        return elements;
    }

	@Override
	public void resolveConfigurations() {
        Collection libs = this.getLibraries();
        if(libs!=null && !libs.isEmpty()){
            for (RfLibrary lib : (Collection<RfLibrary>) libs) {
                // An empty prefix with mode 2 is passed so that every configuration in the library
                // is collected.
                List configs = lib.getConfigurationsWithPrefix("", 2);
                if(configs!=null && !configs.isEmpty()){
                    for (RfConfiguration rfConfiguration : (List<RfConfiguration>) configs) {
                        rfConfiguration.resolveConfiguration(this);
                    }
                }
            }
        }
    }


	@Override
	public IRfConfiguration resolveDesignOrConfigInLibrary(IRfLibraryElement simpleLibrary, String name, boolean checkConfig) {
		// Returns null when the library is not an RfLibrary or the name is null.
		if ((simpleLibrary instanceof RfLibrary) && (name != null)) {
			if (checkConfig) {
				// only configs can be found
				return ((RfLibrary) simpleLibrary).getLocalMember(RfConfiguration.class, name, true);
			} else {
				// If no design element matches, the lookup falls back to a package, then to a
				// configuration of that name.
				IRfNamedElement topElement = simpleLibrary.getLocalMember(DVTRfUtils.MEMBERS_DESIGN, name, null);
				if (topElement != null) {
					// The wrapper is an implicit config around the single design element. init
					// must run before getDefaultLiblist, which returns null until then.
					return new DVTImplicitConfiguration(topElement.getName(), topElement.getEnclosingLibrary(),
							new ArrayList<IRfDesignElement>(Arrays.asList((IRfDesignElement) topElement))) {

						@Override
						public IRfSingleLangProject getRfProject() {
							return topElement.getRfProject();
						}

						@Override
						public boolean isInsideEncrypted() {
							return topElement.isInsideEncrypted();
						}

						private static final long serialVersionUID = 1L;

						@Override
						public List<IRfLibraryElement> getDefaultLiblist() {
							return defaultLiblist;
						}

						@Override
						public void setDefaultLiblist(List<IRfLibraryElement> liblist) {
							defaultLiblist = liblist;
						}

						@Override
						public boolean isDummyConfig() {
							return true;
						}

						@Override
						public void init() {
							defaultLiblist = getLibrariesForIdentifiers(RfProject.this, getLibraryIdentifiers());
						}

						private List<IRfLibraryElement> defaultLiblist;
					};
				} else {
					RfNamedElement pkgElement = ((RfLibrary) simpleLibrary).getLocalMember(Collections.singleton(RfPackage.class), name,
							null);
					if (pkgElement instanceof IRfPackageElement) {
						return new DVTPackageConfiguration(name, pkgElement.getEnclosingLibrary(), (IRfPackageElement) pkgElement);
					}
					// only configs: only configs can be found
					return ((RfLibrary) simpleLibrary).getLocalMember(RfConfiguration.class, name, true);
				}
			}
		}
		return null;
	}

	/**
	 * Build-config invocation libraries come first, in invocation order, followed by project
	 * libraries by canonical name. A name already seen from either source is skipped.
	 */
	private List<Identifier> getLibraryIdentifiers() {
		Set<String> usedLibNames = new HashSet<String>();
		List<Identifier> libraryIdentifiers = new ArrayList<Identifier>();
		final List<Invocation> configInvocations = BuildConfigManager.getInvocations(project);
		if (configInvocations != null) {
			for (Invocation invocation : configInvocations) {
				String libName = invocation.getLibName();
				if (usedLibNames.contains(libName)) {
					continue;
				}
				usedLibNames.add(libName);
				libraryIdentifiers.add(new Identifier(libName, -1, -1));
			}
		}
		if (fRfProjectContent.fLibraries != null) {
			for (RfLibrary lib : fRfProjectContent.fLibraries.values()) {
				String canonicalName = toCanonicalLibraryName(lib.getName());
				if (usedLibNames.contains(canonicalName)) {
					continue;
				}
				usedLibNames.add(canonicalName);
				libraryIdentifiers.add(new Identifier(canonicalName, -1, -1));
			}
		}
		return libraryIdentifiers;
	}



	/**
	 * Rebuild implicit generate blocks: renumber and rename the unnamed generate blocks, then re-add the members of the
	 * scope.
	 */

	private void rebuildImplicitGenerateMembers(RfDefElement rfDefElement, RfNamedElement oldGenScope) {
		// This runs only for generate holders with an old scope. Without implicit blocks, it
		// continues only during a build where implicit included blocks were flagged by
		// checkIfExistImplicitIncludedGenerateBlocks.
		if (oldGenScope != null && rfDefElement instanceof RfGenerateHolderDef) {
			if (!((RfGenerateHolderDef) rfDefElement).hasImplicitGenerateBlocks()) {
				if (!building) {
					return;
				}

				if (!((RfGenerateHolderDef) rfDefElement).hasImplicitIncludedGenerateBlocks()) {
					return;
				}
			}

			DVTLinkedHashMap<String, RfNamedElement> existingMembers = oldGenScope.getLocalMembers(true);
			if (existingMembers != null && !existingMembers.isEmpty()) {
				RfGenerateHolderDef rfHolder = (RfGenerateHolderDef) rfDefElement;
				// build the list before clearing
				List<RfNamedElement> membersList = new ArrayList<RfNamedElement>(existingMembers.values());

				List<RfGenerateBlock> generateElements = oldGenScope.getLocalMembers(RfGenerateBlock.class);
				if (generateElements != null && !generateElements.isEmpty()) {
					if (building) {
						if (rfHolder.hasImplicitIncludedGenerateBlocks()) {
							List<RfGenerateBlock> genBlocks = new ArrayList<RfGenerateBlock>(generateElements.size());
							for (RfGenerateBlock genBlock : generateElements) {
								if (!genBlock.hasNoDefs(true)) {
									genBlocks.add(genBlock);
								}
							}

							// The comparator never returns 0 and orders blocks only by
							// isDeclaredBefore, so declaration order decides the index assignment
							// that follows.
							genBlocks.sort((genBlock1, genBlock2) -> {
								if (genBlock1.isDeclaredBefore(RfProject.this, genBlock2)) {
									return -1;
								} else {
									return 1;
								}
							});

							// Indices start at 1: the first non-optional block gets 1, and each
							// optional branch that follows shares that index. For example, blocks
							// [if, else, for] get indices 1, 1, 2.
							int genConstructIndex = 0;
							for (RfGenerateBlock genBlock : genBlocks) {
								if (!genBlock.isOptionalBranch()) {
									// a non-optional branch starts a new generate construct
									genConstructIndex++;
								}
								genBlock.setGenerateConstructIndex(genConstructIndex);
							}
						}
					}

					for (RfGenerateBlock genBlock : generateElements) {
						if (genBlock.hasNoDefs(true)) {
							// the generate block is removed if it has no defs
							continue;
						}

						if (genBlock.hasImplicitName()) {
							// rename the block, using its generate construct index
							int index = genBlock.getGenerateConstructIndex();
							// The implicit name is "genblk" plus the construct index. While the
							// scope already holds that name, zeros are inserted before the index,
							// so if genblk1 is taken the block becomes genblk01.
							StringBuilder name = new StringBuilder("genblk");
							// check if the name exists (e.g.: genblk11 and genblk1+1)
							while (oldGenScope.hasNamedMember(name.toString() + index)) {
								name.append("0");
							}
							name.append(index);
							genBlock.setName(name.toString(), false);

						}
					}
				}

				// clear here the members
				oldGenScope.internalGetMembers().clear();

				// re-add them
				for (RfNamedElement oldMember : membersList) {
					// Only while building, duplicates are flattened into their members, and
					// elements without defs are dropped. Outside a build every old member is
					// re-added unchanged.
					if (building) {
						if (oldMember instanceof RfDuplicate) {
							for (RfNamedElement dup : oldMember.getMembers()) {
								if (dup.hasNoDefs(true)) {
									continue;
								}

								oldGenScope.addMember(dup);
							}
							continue;
						}
						if (oldMember.hasNoDefs(true)) {
							continue;
						}
					}

					oldGenScope.addMember(oldMember);
				}

				((RfGenerateHolderDef) rfDefElement).setHasImplicitGenerateBlocks(false);
				((RfGenerateHolderDef) rfDefElement).setHasImplicitIncludedGenerateBlocks(false);
			}
		}
	}

	private final void visitLibraries(Collection<RfLibrary> newVisitElements, FullChecksKind checksKind,
			Map<String, Set<String>> linterIgnorePragmas) {
		// The identity-based set counts each element once per pass by reference, not by equals.
		visitLibraries(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()), newVisitElements, checksKind,
				linterIgnorePragmas);
	}

	private final void visitContainer(IncrementalDeltaContainer newVisitedElements, FullChecksKind checksKind,
			Map<String, Set<String>> linterIgnorePragmas) {
		visitContainer(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()), newVisitedElements, checksKind,
				linterIgnorePragmas);
	}

	private final void visitLibraries(Set<IRfNamedElement> cache, Collection<RfLibrary> newVisitElements, FullChecksKind checksKind,
			Map<String, Set<String>> linterIgnorePragmas) {
		if (newVisitElements == null || newVisitElements.isEmpty()) {
			return;
		}

		for (RfNamedElement elem : newVisitElements) {
			Set<String> pragmaDescriptions = null;
			if (linterIgnorePragmas != null) {
				String canonicalElementName = elem.getName();
				if ((checksKind == FullChecksKind.LIBS && !linterIgnorePragmas.containsKey(canonicalElementName))
						|| (checksKind == FullChecksKind.NOT_LIBS && linterIgnorePragmas.containsKey(canonicalElementName))) {
					// skip this element
					continue;
				}

				pragmaDescriptions = linterIgnorePragmas.get(canonicalElementName);
				if (checksKind == FullChecksKind.PKGS && (pragmaDescriptions == null || pragmaDescriptions.isEmpty())) {
					continue;
				}
			}
			visitElement(elem, checksKind, pragmaDescriptions, cache, null);
		}
	}

	private final void visitContainer(Set<IRfNamedElement> cache, IncrementalDeltaContainer newVisitedElements,
			FullChecksKind checksKind, Map<String, Set<String>> linterIgnorePragmas) {
		if (newVisitedElements.firstLevelElements != null && !newVisitedElements.firstLevelElements.isEmpty()) {
			for (Collection<RfNamedElement> elements : newVisitedElements.firstLevelElements.values()) {
				if (elements == null || elements.isEmpty()) {
					continue;
				}
				for (RfNamedElement elem : elements) {
					Set<String> pragmas = null;
					if (linterIgnorePragmas != null) {
						RfLibrary lib = elem.getEnclosingLibrary();
						if (lib == null) {
							continue;
						}
						String lowercaseLibName = lib.getName();
						if ((checksKind == FullChecksKind.LIBS && !linterIgnorePragmas.containsKey(lowercaseLibName))
								|| (checksKind == FullChecksKind.NOT_LIBS && linterIgnorePragmas.containsKey(lowercaseLibName))) {
							// skip lib
							continue;
						}
						pragmas = linterIgnorePragmas.get(lowercaseLibName);
						if (checksKind == FullChecksKind.PKGS && (pragmas == null || pragmas.isEmpty())) {
							// skip lib
							continue;
						}
					}
					RfNamedElement fileScope = elem.getEnclosingScope();
					if (fileScope == null) {
						continue;
					}
					// When the name has a duplicate entry in the file scope, the duplicate is
					// visited instead, so all of its variants are covered.
					RfDuplicate duplicate = fileScope.getLocalMember(RfDuplicate.class, elem.getName(), false, false);
					if (duplicate != null) {
						visitElement(duplicate, checksKind, pragmas, cache, null);
					} else {
						visitElement(elem, checksKind, pragmas, cache, null);
					}
				}
			}
		}

		if (newVisitedElements.currentFileScopes != null && !newVisitedElements.currentFileScopes.isEmpty()) {
			// File scopes are marked against the container's parser paths rather than the
			// per-element null set used above.
			Set<ParserPath> cacheOld = newVisitedElements.getParserPaths();
			for (RfNamedElement fileScope : newVisitedElements.currentFileScopes) {
				Set<String> pragmas = null;
				if (linterIgnorePragmas != null) {
					RfLibrary lib = fileScope.getEnclosingLibrary();
					if (lib == null) {
						continue;
					}
					String lowercaseLibName = lib.getName();
					if ((checksKind == FullChecksKind.LIBS && !linterIgnorePragmas.containsKey(lowercaseLibName))
							|| (checksKind == FullChecksKind.NOT_LIBS && linterIgnorePragmas.containsKey(lowercaseLibName))) {
						// skip lib
						continue;
					}
					pragmas = linterIgnorePragmas.get(lowercaseLibName);
					if (checksKind == FullChecksKind.PKGS && (pragmas == null || pragmas.isEmpty())) {
						// skip lib
						continue;
					}
				}
				markVisited(cacheOld, fileScope);
			}
		}
	}

	/**
	 * Records element as visited; returns true when it was visited already. A null set (the
	 * callers that track no dependencies) records nothing.
	 */
	private static boolean markVisited(Set<IRfNamedElement> visited, IRfNamedElement element) {
		return visited != null && !visited.add(element);
	}

	/**
	 * Records the file of element as visited; returns true when it was visited already.
	 */
	private static boolean markVisited(Set<ParserPath> visited, RfNamedElement element) {
		ParserPath path = element.getParserPath();
		return path != null && !visited.add(path);
	}

	private final void visitElement(final RfNamedElement re, FullChecksKind checksKind, final Set<String> pragmas,
			Set<IRfNamedElement> cache, final Set<ParserPath> b) {
		// skip predefined ones
		if (re.isPredefined() && re.hasNoDefs(false)) {
			return;
		}
		if (cache.contains(re)) {
			// already checked
			return;
		}

		// The element is added to the cache before the package filters run, so a package filtered
		// out here is not reconsidered later in the same pass.
		cache.add(re);
		IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {
			@Override
			public boolean visit(RfNamedElement element) {
				try {
					return checkDuplicateDeclarations(b, element);
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				return true;
			}
		};

		if (pragmas != null) {
			if (re instanceof RfPackage) {
				if (checksKind == FullChecksKind.PKGS && !pragmas.contains(re.getName())) {
					return;
				}
				if (checksKind == FullChecksKind.NOT_PKGS && pragmas.contains(re.getName())) {
					return;
				}
			}
		}
		re.accept(this, visitor);
	}

        
    /**
     * Reports duplicate names, port and argument redeclarations, extern method and constraint
     * mismatches, and duplicate enum literals for one element. It returns false only for a
     * predefined element with no definitions; every other path, including those that report
     * errors, returns true. A null checkedFiles means enum duplicates are reported from every
     * file.
     */
    private boolean checkDuplicateDeclarations(Set<ParserPath> checkedFiles, RfNamedElement namedElement) {

        // predefined elements without definitions are not checked
        if (namedElement.isPredefined() && namedElement.hasNoDefs(false)) {
            return false;
        }

        // anonymous elements are allowed to have duplicate names
        if (namedElement.isAnonymous()) {
            return true;
        }

        if (namedElement instanceof RfDuplicate) {
            // The raw Map and List types mean each group value is cast to List, and each member to
            // RfNamedElement, as it is read.
            Map duplicateGroups = groupByDesignMembers(namedElement);
            // -- no need to check further if no duplicates were found
            if (duplicateGroups == null) {
                return true;
            }

            for (Object duplicatedListObject : duplicateGroups.values()) {
                List duplicatedList = (List) duplicatedListObject;
                final int size = duplicatedList.size();
                // A group of size 1 holds one declaration only, so it cannot collide with
                // anything.
                if (size != 1) { // -- only groups with more than one element

                    RfNamedElement prev = null;
                    RfDefElement prevDecl = null; // declaration of the first element of the group
                    RfDefElement currentDecl = null; // declaration of a later element of the group
                    for (Object element : duplicatedList) {
                        RfNamedElement current = (RfNamedElement) element;
                        // forward typedefs are not involved
                        if (current instanceof RfForwardTypedef) {
                            continue;
                        }
                        if (current instanceof RfActionBlock) {
                            continue;
                        }
                        if (current instanceof RfCovergroup && current.isAnonymous()) {
                            continue; // anonymous covergroups are allowed to have duplicate names
                        }
                        // remember the first element
                        if (prev == null && prevDecl == null) {
                            prevDecl  = current.getDeclaration();
                            prev = current;
                        } else {
                            currentDecl = current.getDeclaration();
                        }

                        /* Fragments and fields colliding with coverpoints are not reported. */
                        boolean issue = true;
                        // On the first pass prev and current are the same object, so this test and
                        // the ones below compare the first element with itself. The later check
                        // that currentDecl is not null keeps that pass from reporting.
                        if ((prev instanceof RfFragment)
                                || ((prev instanceof RfField) && !(prev instanceof RfCoverpoint) 
                                        && current instanceof RfCoverpoint)
                                || (current instanceof RfFragment)
                                || ((current instanceof RfField) && !(current instanceof RfCoverpoint)
                                        && prev instanceof RfCoverpoint)) {

                            issue = false;
                        }
                        
                        /* Generate blocks with the same generate construct index are not reported. */
                        if (issue && current instanceof RfGenerateBlock
                                && (currentDecl != null && prevDecl != null
                                        && prevDecl.getNamedElement() instanceof RfGenerateBlock)) {

                            RfGenerateBlock genBlockCur = (RfGenerateBlock) current;
                            RfGenerateBlock genBlockPrev = (RfGenerateBlock) prevDecl.getNamedElement();
                            if (genBlockCur.getGenerateConstructIndex() == genBlockPrev.getGenerateConstructIndex()) {
                                issue = false;
                            }
                        }

                        if (issue && checkIllegalOverride(current)) {
                            issue = false;
                        }
                        // currentDecl stays null until a second element is seen, so the first
                        // element of a group is never reported against itself.
                        if (issue && prev != null && prevDecl != null && currentDecl != null) {

                            LibraryPackageScope libPkgScope = current.getLibPkgScope();

                            int line1 = prevDecl.getLabelStartLine();
                            int line2 = currentDecl.getLabelStartLine();
                            ParserPath path1 = prevDecl.getParserPath();
                            ParserPath path2 = currentDecl.getParserPath();
                            // generate blocks with implicit names are reported without a position
                            boolean nonReportableErrors = (current instanceof RfGenerateBlock)
                                    && ((RfGenerateBlock) current).hasImplicitName();
                            // An offset and length of -1 send the error out with no position in
                            // the source, so it is not placed on the file.
                            int offset2 = nonReportableErrors ? -1 : currentDecl.getLabelStartOffset();

                            String name = current.getName();
                            int lengthOffset2 = nonReportableErrors ? -1 : (offset2 + name.length());
                            // skip duplicates inside encrypted code
                            if (!currentDecl.isInsideEncrypted()) {
                                // skip the same declaration found twice
                                if (prevDecl.getDefFile() != currentDecl.getDefFile() ||
                                        prevDecl.getStartOffset() != currentDecl.getStartOffset()) {

                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", name);
                                    quickFixInfo.put("QUICKFIX_KIND", 11);
                                    
                                    // These continue statements move on to the next element of the
                                    // group, not to the next group. They run after the quick-fix
                                    // map is built, so the map is simply discarded.
                                    if ((current instanceof RfForwardTypedef) && (prev instanceof RfForwardTypedef)) {
                                        continue;
                                    }

                                    if(isAllowedRedeclaration(current, prev)) {
                                       continue;
                                    }

                                    // Only an exact class match uses the element's own
                                    // DUPLICATE_xxx code. A subclass and its parent count as
                                    // different kinds and fall back to DUPLICATE_NAME.
                                    if (current.getClass().equals(prev.getClass())) {
                                        this.addSemanticError(
                                                current.getSemanticErrorSeverityForDuplicate(),
                                                current.getSemanticErrorCodeForDuplicate(),
                                                libPkgScope,
                                                offset2,
                                                lengthOffset2,
                                                quickFixInfo,
                                                line2,
                                                path2,
                                                name,
                                                line1,
                                                path1);
                                    } else {
                                        /*
                                         * "DUPLICATE_NAME" error is used if the types of the two elements are not equal.
                                         * If the types are equal, then the corresponding "DUPLICATE_xxx" error is used.
                                         */
                                        this.addSemanticError(
                                                1,
                                                "DUPLICATE_NAME: Duplicate name ''{0}'', already declared\n    at line {1,number,#######} in {2}",
                                                libPkgScope,
                                                offset2,
                                                lengthOffset2,
                                                quickFixInfo,
                                                line2,
                                                path2,
                                                name,
                                                line1,
                                                path1);
                                    }
                                }
                            }
                        }
                    }

                } // end if check for more than 1 size
            } // end for
        } else {
            // -- check non-duplicates
            // skip elements inside encrypted code
            if (namedElement.isInsideEncrypted()) {
                return true;
            }

            if(checkIllegalOverride(namedElement)) {
                return true;
            }

            String name = namedElement.getName();
            if (namedElement instanceof RfPort) {
                /* Check port collisions:
                        non-ANSI mode - ports should have the direction/type/packed dimensions/unpacked dimension declared
                                        somewhere in their body
                        ANSI mode - ports should not have declarations in the module's body
                 */
                RfNamedElement encl = namedElement.getEnclosingScope();
                Collection decls = namedElement.getDeclarations();
                // Only ports of an instance holder that have at least two declarations are
                // checked. With a single declaration there is nothing to collide with.
                if (encl instanceof RfInstanceHolder && decls.size() > 1) {
                    boolean isAnsi = !((RfInstanceHolder) encl).isNonAnsi();
                    DataType dataType = ((RfPort) namedElement).getDataType();
                    Iterator it = decls.iterator();
                    RfDefElement firstDecl = (RfDefElement) it.next();
                    // Only the first declaration decides whether the port check runs. If it is not
                    // an RfPortDef, control falls through to the final return true.
                    if (firstDecl instanceof RfPortDef) {
                        // skip if the port declaration itself is inside an encrypted block
                        if (firstDecl.isInsideEncrypted()) {
                            return true;
                        }

                        RfPortDef portDef = (RfPortDef) firstDecl;
                        final boolean firstDeclInListOfPorts = portDef.isInListOfPorts();
                        // ANSI mode: the port already carries a type in the port list, so any
                        // later body declaration is a redeclaration.
                        boolean ansiRedeclaration = isAnsi && firstDeclInListOfPorts
                                && !portDef.getRawDataType(namedElement).isFullyEmpty();
                        // ANSI mode: a missing unpacked dimension lets a body declaration in the
                        // port list count as a duplicate port.
                        boolean missingUnpackedDimension = isAnsi && firstDeclInListOfPorts
                                && dataType.getUnpackedDimension() == null;
                        boolean missingNonAnsiDirection = !isAnsi
                                && !dataType.hasImplicitDirection();

                        boolean definesDirectionOrType = ansiRedeclaration
                                || missingNonAnsiDirection
                                || missingUnpackedDimension;
                        if (definesDirectionOrType) {
                            LibraryPackageScope libPkgScope = namedElement.getLibPkgScope();
                            DataType rawDt = portDef.getRawDataType(namedElement);
                            // counts the non-ANSI declarations that give a direction
                            int nonAnsiCount = !isAnsi && rawDt != null
                                    && !firstDeclInListOfPorts
                                    && !rawDt.hasImplicitDirection() ? 1 : 0;
                            // The value passed to the message is 2 for inout, 1 for output, and 0
                            // for every other direction.
                            final int portError = ((RfPort) namedElement).isInout() ? 2 
                                    : ((RfPort) namedElement).isOutput() ? 1 : 0;
                            // the body declaration of a non-ANSI port that gave it a data type
                            RfDefElement typedDecl = null;
                            while (it.hasNext()) {
                                RfDefElement secondDecl = (RfDefElement) it.next();
                                if (secondDecl instanceof RfPortDef) {
                                    // skip if the port declaration is inside an encrypted block
                                    if (secondDecl.isInsideEncrypted()) {
                                        // Finding one encrypted declaration stops the whole port
                                        // check, so no further declarations are reported.
                                        return true;
                                    }

                                    int line2 = secondDecl.getStartLine();
                                    int offset2 = secondDecl.getStartOffset();
                                    int endOffset2 = offset2 + name.length();
                                    ParserPath path2 = secondDecl.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", name);
                                    quickFixInfo.put("QUICKFIX_KIND", 11);
                                    boolean secondDeclInListOfPorts = ((RfPortDef) secondDecl).isInListOfPorts();
                                    DataType typeDt2 = secondDecl.getRawDataType(namedElement);
                                    boolean typed = !isAnsi && !secondDeclInListOfPorts && typeDt2 != null
                                            && (typeDt2.fType != null || typeDt2.fNetType != null);
                                    boolean nonAnsiDirMissing = false;
                                    if (missingNonAnsiDirection && !secondDeclInListOfPorts) {
                                        DataType rawDt2 = secondDecl.getRawDataType(namedElement);
                                        if (rawDt2 != null && !rawDt2.hasImplicitDirection()) {
                                            nonAnsiDirMissing = true;
                                            nonAnsiCount++;
                                        }
                                    }
                                    // The branches are exclusive and run in priority order. A
                                    // duplicate port in the list comes first, then an ANSI
                                    // redeclaration, then a redundant non-ANSI direction.
                                    if (missingUnpackedDimension && secondDeclInListOfPorts) {
                                        this.addSemanticError(
                                                namedElement.getSemanticErrorSeverityForDuplicate(),
                                                "DUPLICATE_PORT: Duplicate port ''{0}'', already declared\n    at line {1,number,#######} in {2}",
                                                libPkgScope, offset2, endOffset2,
                                                quickFixInfo, line2, path2, name,
                                                firstDecl.getStartLine(),
                                                firstDecl.getParserPath());
                                    } else if (ansiRedeclaration) {
                                        this.addSemanticError(
                                                RfSemanticError.getNonStandardSeverity(),
                                                RfSemanticError.NON_STANDARD_ANSI_PORT_REDECLARATION,
                                                libPkgScope,
                                                offset2, endOffset2, quickFixInfo, line2, path2, name);
                                    } else if (nonAnsiDirMissing && nonAnsiCount > 1) {
                                        this.addSemanticError(
                                                RfSemanticError.getNonStandardSeverity(),
                                                RfSemanticError.NON_STANDARD_REDUNDANT_NON_ANSI_PORT_DIRECTION,
                                                libPkgScope,
                                                offset2, endOffset2, quickFixInfo, line2, path2, name, portError);
                                    } else if (typed && typedDecl != null) {
                                        // a non-ANSI port given its data type twice
                                        this.addSemanticError(
                                                namedElement.getSemanticErrorSeverityForDuplicate(),
                                                RfSemanticError.DUPLICATE_PORT,
                                                libPkgScope, offset2, endOffset2,
                                                quickFixInfo, line2, path2, name,
                                                typedDecl.getStartLine(),
                                                typedDecl.getParserPath());
                                    }
                                    if (typed && typedDecl == null) {
                                        typedDecl = secondDecl;
                                    }
                                }
                            }
                            // Once definesDirectionOrType holds, the port is handled here even
                            // when nothing was reported.
                            return true;
                        } 
                    }
                }
            } else if (namedElement instanceof RfField && !(namedElement instanceof RfPredefinedField)) {
                RfNamedElement encl = namedElement.getEnclosingScope();
                if (encl instanceof RfFunction && !encl.isPredefined()) {
                    // A variable named like its enclosing function clashes with the implicit
                    // return variable, but only when the function returns something other than
                    // void.
                    if (name.equals(encl.getName())) {
                        // a variable with the same name as a function that returns a value
                        DataType type = ((RfFunction) encl).getDataType();
                        if (type != null && !"void".equals(type.getType())) {
                            RfDefElement decl1 = encl.getDeclaration();
                            RfDefElement decl2 = namedElement.getDeclaration();
                            // Both declarations need a defining file, otherwise the reported
                            // position would have no source to point at.
                            if (decl1 != null && decl2 != null && decl1.getDefFile() != null && decl2.getDefFile() != null) {
                                int line2 = decl2.getStartLine();
                                int offset2 = decl2.getStartOffset();
                                int endOffset2 = offset2 + name.length();
                                ParserPath path2 = decl2.getParserPath();
                                Map quickFixInfo = new HashMap(4);
                                quickFixInfo.put("QUICKFIX_ELEMENT_NAME", name);
                                quickFixInfo.put("QUICKFIX_KIND", 11);
                                // skip when both declarations are the same one
                                if (decl1.getDefFile() != decl2.getDefFile() || decl1.getStartOffset() != decl2.getStartOffset()) {
                                    this.addSemanticError(namedElement.getSemanticErrorSeverityForDuplicate(),
                                            "DUPLICATE_VARIABLE: Duplicate variable ''{0}'', already declared\n    at line {1,number,#######} in {2}",
                                            namedElement.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2, 
                                            name, decl1.getStartLine(), decl1.getParserPath());
                                }
                            }
                        }
                    } else if (((RfField) namedElement).isArgument() && !((RfFunction) encl).isExtern()
                            && !((RfFunction) encl).isImportDPI()) {
                        // argument - check for ANSI-style arguments re-declarations
                        RfFunctionDef funcImpl = (RfFunctionDef) ((RfFunction) encl).getImplementation();
                        // Redeclaring an argument is reported only for ANSI-style functions.
                        // Non-ANSI bodies declare their arguments by design.
                        if (funcImpl != null && funcImpl.isANSIStyle()) {
                            Iterator it = ((RfField) namedElement).getDeclarations().iterator();
                            // it.next() assumes the argument has at least one declaration. With no
                            // declarations, NoSuchElementException would be thrown.
                            RfDefElement firstDecl = (RfDefElement) it.next();
                            if (firstDecl instanceof RfFieldDef
                                    && !((RfFieldDef) firstDecl).getRawDataType(namedElement).isFullyEmpty()) {
                                // argument redefinition
                                LibraryPackageScope libPkgScope = namedElement.getLibPkgScope();
                                while (it.hasNext()) {
                                    RfDefElement secondDecl = (RfDefElement) it.next();
                                    // skip if the argument declaration is inside an encrypted block
                                    if (secondDecl.isInsideEncrypted()) {
                                        // Encrypted redeclarations are skipped one at a time,
                                        // unlike ports, where the whole check stops.
                                        continue;
                                    }
                                    int line2 = secondDecl.getStartLine();
                                    int offset2 = secondDecl.getStartOffset();
                                    int endOffset2 = offset2 + name.length();
                                    ParserPath path2 = secondDecl.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", name);
                                    quickFixInfo.put("QUICKFIX_KIND", 11);
                                    this.addSemanticError(
                                            RfSemanticError.getNonStandardSeverity(),
                                            RfSemanticError.NON_STANDARD_ANSI_ARGUMENT_REDECLARATION,
                                            libPkgScope,
                                            offset2, endOffset2, quickFixInfo, line2, path2, name);
                                }
                                return true;
                            } 
                        }
                    }
                }
            } else if (namedElement instanceof RfFunction && !(namedElement instanceof RfPredefinedFunction)) {
                RfFunction func = (RfFunction) namedElement;
                Collection decls = func.getDeclarations();
                String errArgName = name;
                RfDefElement proto = null;
                RfDefElement outside = null;
                RfDefElement decl = null;
                RfDefElement exportDPI = null;
                RfNamedElement encl = func.getEnclosingScope();

                // Each declaration is sorted into prototype, out-of-class body, export DPI or
                // plain declaration. For each kind, the last one seen is kept to compare later
                // ones against, so repeats are reported against the one just before them.
                for (Object element : decls) {
                    RfDefElement vDecl = (RfDefElement) element;
                    // if a function/task is inside encrypted code do not continue with the check
                    if (vDecl.isInsideEncrypted()) {
                        return true;
                    }
                    int line2 = vDecl.getStartLine();
                    int offset2 = vDecl.getStartOffset();
                    int endOffset2 = offset2 + errArgName.length();
                    ParserPath path2 = vDecl.getParserPath();
                    Map quickFixInfo = new HashMap(4);
                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", errArgName);
                    quickFixInfo.put("QUICKFIX_KIND", 11);
                    // A declaration counts as a prototype only when the function is also extern.
                    // Otherwise it falls through to the branches below.
                    if (((RfFunctionDef) vDecl).isPrototype() && func.isExtern()) {
                        // prototype must appear only once in the same parent layer
                        if (proto != null
                                && areInTheSameParentLayer(vDecl, proto, encl)) {
                            addSemanticError(func.getSemanticErrorSeverityForDuplicate(),
                                    func.getSemanticErrorCodeForDuplicate(),
                                    func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2,
                                    path2, errArgName, proto.getStartLine(), proto.getParserPath());
                        }
                        proto = vDecl;
                    } else if (((RfFunctionDef) vDecl).isOutOfClassDefinition()) {
                        if (outside != null) {
                            this.addSemanticError(1,
                                    func.getSemanticErrorCodeForDuplicateImpl(),
                                    func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                    errArgName, outside.getStartLine(), outside.getParserPath());
                        }

                        byte kind = ((RfFunctionDef) vDecl).getFunctionKind();
                        // An out-of-class body must match the kind declared in the class. For
                        // example, a task body for a function prototype is reported.
                        if ((kind != func.getFunctionKind())) {
                            this.addSemanticError(1,
                                    "EXTERN_METHOD_KIND: {1} ''{0}'' was declared as a {2} inside class ''{3}''",
                                    func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                    errArgName, DVTStringUtil.capitalize(RfFunction.getFunctionKindName(kind)),
                                    RfFunction.getFunctionKindName(func.getFunctionKind()),
                                    encl.getName(), vDecl.getStartLine(), vDecl.getParserPath());
                        }
                        outside = vDecl;
                    // multiple "export DPI" declarations
                    } else if (((RfFunctionDef) vDecl).isExportDPI()) {
                        if (exportDPI != null) {
                            this.addSemanticError(1,
                                    func.getSemanticErrorCodeForDuplicate(),
                                    func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                    errArgName, exportDPI.getStartLine(), exportDPI.getParserPath());
                        }
                        exportDPI = vDecl;
                    } else {
                        // normal scope function or task
                        // e.g. the same task can be declared twice if one task is declared in 
                        // two different inherited classes 
                        if (decl != null
                                && areInTheSameParentLayer(vDecl, decl, encl)) {
                            this.addSemanticError(func.getSemanticErrorSeverityForDuplicate(),
                                    func.getSemanticErrorCodeForDuplicate(),
                                    func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                    errArgName, decl.getStartLine(), decl.getParserPath());
                        }
                        decl = vDecl;
                    }
                    // This runs for every declaration, whatever branch it took above.
                    if (((RfFunctionDef) vDecl).isOutOfClassScope()) {
                        this.addSemanticError(RfSemanticError.getNonStandardSeverity(),
                                func.getSemanticErrorCodeForImplementationScope(),
                                func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                errArgName, func.getEnclosingScope().getName());
                    }
                }
                // A prototype with no body is reported once, and the signature comparison below is
                // skipped.
                if (proto != null && outside == null) {
                    // prototype without an out-of-class implementation
                    Set allRfNamedElementsWithEncryptedCode = getNamedElementsWithEncryptedCode();
                    // severity 2 when the enclosing scope (or its parent) holds encrypted code
                    int currentSeverity = namedElement.getEnclosingScope() != null
                            && (allRfNamedElementsWithEncryptedCode.contains(namedElement.getEnclosingScope())
                            || allRfNamedElementsWithEncryptedCode.contains(namedElement.getEnclosingScope().getEnclosingScope())) ? 2 : 1;
                    RfDefElement ndecl = func.getDeclaration();
                    int line2 = ndecl.getStartLine();
                    int offset2 = ndecl.getStartOffset();
                    int endOffset2 = offset2 + errArgName.length();
                    ParserPath path2 = ndecl.getParserPath();
                    Map quickFixInfo = new HashMap(4);
                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", errArgName);
                    quickFixInfo.put("QUICKFIX_KIND", 33);

                    this.addSemanticError(currentSeverity,
                            func.getSemanticErrorCodeForUnimplemented(),
                            func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2, errArgName);
                    return true;
                }
                // A body without an extern prototype is reported unless the class is a fragment.
                if (outside != null && proto == null && encl != null) {
                    // not checked when the enclosing scope is a fragment
                    if (!(encl instanceof RfFragment)) {
                        RfDefElement ndecl = func.getDeclaration();
                        int line2 = ndecl.getStartLine();
                        int offset2 = ndecl.getStartOffset();
                        int endOffset2 = offset2 + errArgName.length();
                        ParserPath path2 = ndecl.getParserPath();
                        Map quickFixInfo = new HashMap(4);
                        quickFixInfo.put("QUICKFIX_ELEMENT_NAME", errArgName);
                        quickFixInfo.put("QUICKFIX_KIND", 60);

                        this.addSemanticError(1,
                                func.getSemanticErrorCodeForNotExtern(),
                                func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                errArgName, encl.getName());
                        return true;
                    }
                } else if (proto instanceof RfFunctionDef && outside instanceof RfFunctionDef) {
                    // we also have a prototype, let's check the signatures now
                    // t1 and t2 are the return types of the prototype and of the outside definition
                    String className = func.implicitTypeName();
                    DataType t1 = ((RfFunctionDef) proto).getTypeInfoOrImplicit(className, func);
                    DataType t2 = ((RfFunctionDef) outside).getTypeInfoOrImplicit(className, func);
                    IRfNamedElement associatedType = func.getAssociatedType();
                    List argList1 = ((RfFunctionDef) proto).getArgumentInfos();
                    List argList2 = ((RfFunctionDef) outside).getArgumentInfos();
                    int size1 = argList1 == null ? 0 : argList1.size();
                    int size2 = argList2 == null ? 0 : argList2.size();
                    // Let constructs and constructors have no return type to compare.
                    if (!func.isLet() && !func.isConstructor()) {
                        if (t1 != null && t1.getType() != null) {
                            if (t2 != null && (isDifferentInnermostType(t1, t2))) {
                                String typeString = t2.getTypeName("logic", null);
                                // A negative line on the type means it has no position of its own,
                                // so the line of the body is used.
                                int line2 = t2.getLine() < 0 ? outside.getStartLine() : t2.getLine();
                                int offset2 = t2.getOffset();
                                int endOffset2 = offset2 + typeString.length();
                                ParserPath path2 = outside.getParserPath();
                                Map quickFixInfo = new HashMap(4);
                                quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                        errArgName);
                                quickFixInfo.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(func).toString());
                                quickFixInfo.put("QUICKFIX_KIND", 34);

                                if (areTypesEquivalent(func, encl, t1, t2)) {
                                    addSemanticError(
                                            RfSemanticError.getNonStandardSeverity(),
                                            RfSemanticError.NON_STANDARD_EXTERN_METHOD_RETURN_TYPE_3,
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, typeString, errArgName);
                                } else {
                                    this.addSemanticError(
                                            1,
                                            "EXTERN_METHOD_SIGNATURE: Return type ''{0}'' for extern method ''{1}'' does not match prototype",
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, typeString, errArgName);
                                }
                            } else if (t2 != null && associatedType != null
                                    && isListOfFunctionScope(associatedType, func)
                                    && (t2.getPackageScope() == null 
                                            || t2.getPackageScope().getType() == null
                                            || !associatedType.getEnclosingScope().getName()
                                                    .equals(t2.getPackageScope().getType()))) {
                                String typeString = t2.getTypeName("logic", null);
                                int line2 = t2.getLine() < 0 ? outside.getStartLine() 
                                        : t2.getPackageScope() == null ? t2.getLine() : t2.getPackageScope().getLine();
                                int offset2 = t2.getPackageScope() == null ? t2.getOffset() 
                                        : t2.getPackageScope().getOffset();
                                int endOffset2 = offset2 + typeString.length();
                                ParserPath path2 = outside.getParserPath();
                                // With a package scope that names a type, the scope is wrong,
                                // which is an error. Without one, the scope is only missing, which
                                // is a non-standard warning with its own quick fix.
                                if (t2.getPackageScope() != null && t2.getPackageScope().getType() != null) {
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                            errArgName);
                                    quickFixInfo.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(func).toString());
                                    quickFixInfo.put("QUICKFIX_KIND", 34);

                                    this.addSemanticError(
                                            1,
                                            "EXTERN_METHOD_SIGNATURE: Return type ''{0}'' for extern method ''{1}'' does not match prototype",
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, typeString, errArgName);
                                } else {
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                            typeString);
                                    quickFixInfo.put("QUICKFIX_KIND", 49);

                                    this.addSemanticError(
                                            RfSemanticError.getNonStandardSeverity(),
                                            RfSemanticError.NON_STANDARD_EXTERN_METHOD_RETURN_TYPE_2,
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, typeString, errArgName);
                                }
                            } else if (t2 != null 
                                    && !t1.equalsDataTypeDimension(t2, func.getEnclosingScope().getName() + "::")) {
                                
                                String typeString = t2.getTypeName("logic", null);
                                int line2 = t2.getLine() < 0 ? outside.getStartLine() : t2.getLine();
                                int offset2 = t2.getOffset();
                                int endOffset2 = offset2 + typeString.length();
                                ParserPath path2 = outside.getParserPath();
                                Map quickFixInfo = new HashMap(4);
                                quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                        errArgName);
                                quickFixInfo.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(func).toString());
                                quickFixInfo.put("QUICKFIX_KIND", 34);

                                this.addSemanticError(
                                        2,
                                        "EXTERN_METHOD_SIGNATURE: Return type ''{0}'' for extern method ''{1}'' does not match prototype",
                                        func.getLibPkgScope(),
                                        offset2, endOffset2, quickFixInfo, line2, path2, typeString, errArgName);
                            }
                        }
                    }

                    // check the number of arguments
                    if (size1 != size2) {
                        int line2 = outside.getStartLine();
                        int offset2 = outside.getStartOffset();
                        int endOffset2 = offset2 + func.getName().length();
                        ParserPath path2 =  outside.getParserPath();
                        Map quickFixInfo = new HashMap(4);
                        quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                errArgName);
                        quickFixInfo.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(func).toString());
                        quickFixInfo.put("QUICKFIX_KIND", 34);

                        this.addSemanticError(
                                1,
                                "EXTERN_METHOD_SIGNATURE: Number of arguments ''{0}'' for extern method ''{1}'' does not match prototype",
                                func.getLibPkgScope(),
                                offset2, endOffset2, quickFixInfo, line2, path2, size2, errArgName);
                        return true;
                    }

                    if (argList1 != null && argList2 != null && size1 > 0) {
                        Iterator it1 = argList1.iterator();
                        Iterator it2 = argList2.iterator();
                        // Both iterators advance together. size1 equals size2 at this point, so
                        // it2 cannot run out.
                        for (int i = 0; i < size1; i++) {
                            ArgInfo argInfo1 = (ArgInfo) it1.next();
                            ArgInfo argInfo2 = (ArgInfo) it2.next();
                            String argName1 = argInfo1.getName();
                            String argName2 = argInfo2.getName();
                            String initialValue1 = argInfo1.getInitialValue();
                            String initialValue2 = argInfo2.getInitialValue();
                            DataType argType1 = argInfo1.getDataType();
                            DataType argType2 = argInfo2.getDataType();
                            if(argName1 != null && argName2 != null) {

                                // an unknown prototype argument name is not compared, the types are checked instead
                                if (!argName1.startsWith("<unknown_arg_name_")
                                        && !argName1.equals(argName2)) {
                                    // argument names are not equal - report error
                                    int line2 = argInfo2.getStartLine();
                                    int offset2 = argInfo2.getStartInfo().realOffset;
                                    int endOffset2 = offset2 + argName2.length();
                                    ParserPath path2 = outside.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                            errArgName);
                                    quickFixInfo.put("QUICKFIX_KIND", 34);

                                    this.addSemanticError(
                                            1,
                                            "EXTERN_METHOD_SIGNATURE: Name of argument ''{0}'' for extern method ''{1}'' does not match prototype",
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, argName2, errArgName);
                                } else if (argType1 != null && !argType1.equalsDataTypeTypeName(argType2)) {
                                    int line2 = argInfo2.getStartLine();
                                    int offset2 = argInfo2.getStartInfo().realOffset;
                                    int endOffset2 = offset2 + argName2.length();
                                    ParserPath path2 = outside.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME",
                                            errArgName);
                                    quickFixInfo.put("QUICKFIX_KIND", 34);
                                    if (areTypesEquivalent(func, encl, argType1, argType2)) {
                                        addSemanticError(
                                                RfSemanticError.getNonStandardSeverity(),
                                                RfSemanticError.NON_STANDARD_EXTERN_METHOD_ARG_TYPE_2,
                                                func.getLibPkgScope(),
                                                offset2, endOffset2, quickFixInfo, line2, path2, argName2, errArgName);
                                    } else {
                                        this.addSemanticError(
                                                1,
                                                "EXTERN_METHOD_SIGNATURE: Type of argument ''{0}'' for extern method ''{1}'' does not match prototype",
                                                func.getLibPkgScope(),
                                                offset2, endOffset2, quickFixInfo, line2, path2, argName2, errArgName);
                                    }
                                } else if (argType1 != null && !argType1.equalsDataTypeDimension(argType2,
                                        func.getEnclosingScope().getName() + "::")) {

                                    int line2 = argInfo2.getStartLine();
                                    int offset2 = argInfo2.getStartInfo().realOffset;
                                    int endOffset2 = offset2 + argName2.length();
                                    ParserPath path2 = outside.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                            errArgName);
                                    quickFixInfo.put("QUICKFIX_KIND", 34);

                                    this.addSemanticError(
                                            2,
                                            "EXTERN_METHOD_SIGNATURE: Type of argument ''{0}'' for extern method ''{1}'' does not match prototype",
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, argName2, errArgName);
                                } else if (argType1 != null && argType1.getDirection() != argType2.getDirection()) {
                                    int line2 = argInfo2.getStartLine();
                                    int offset2 = argInfo2.getStartInfo().realOffset;
                                    int endOffset2 = offset2 + argName2.length();
                                    ParserPath path2 = outside.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                            errArgName);
                                    quickFixInfo.put("QUICKFIX_KIND", 34);

                                    this.addSemanticError(
                                            1,
                                            "EXTERN_METHOD_SIGNATURE: Direction of argument ''{0}'' for extern method ''{1}'' does not match prototype",
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, argName2, errArgName);
                                } else if (initialValue1 != null || initialValue2 != null) {

                                    // the initial values differ
                                    if (!(initialValue1 != null && initialValue2 != null
                                            && initialValue1.equals(initialValue2))) {
                                        // A default value given only on the prototype is accepted.
                                        // Only a default on the body that differs from the
                                        // prototype's is reported.
                                        if (initialValue2 != null && !initialValue2.equals(initialValue1)) {
                                            int line2 = argInfo2.getStartLine();
                                            int offset2 = argInfo2.getStartInfo().realOffset;
                                            int endOffset2 = offset2 + argName2.length();
                                            ParserPath path2 = outside.getParserPath();
                                            Map quickFixInfo = new HashMap(4);
                                            quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                                    errArgName);
                                            quickFixInfo.put("QUICKFIX_KIND", 34);

                                            this.addSemanticError(
                                                    2,
                                                    "EXTERN_METHOD_SIGNATURE: Default value of argument ''{0}'' for extern method ''{1}'' does not match prototype; the prototype declaration is used",
                                                    func.getLibPkgScope(),
                                                    offset2, endOffset2, quickFixInfo, line2, path2, 
                                                    argName2, errArgName);
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }
                }
            }
            // uniqueness of a named action block or assertion in its scope
            else if (namedElement instanceof RfAssertExpect || namedElement instanceof RfNamedActionBlock) {
                RfNamedElement namedElementEnclosingParent = null;
                RfNamedElement namedElementEnclosingParentCopy = namedElement;
                // Walks outward from the element to the scope that decides label uniqueness. Loop
                // labels and for/foreach blocks stop at once. Otherwise the walk climbs until it
                // reaches a case item, a named block, a block that declares variables or types, or
                // any non-action-block scope.
                while(true) {
                    if (namedElementEnclosingParentCopy instanceof RfActionBlock && ((RfActionBlock) namedElementEnclosingParentCopy).isLoopStatementLabel()) {
                        break;
                    } else if (namedElementEnclosingParentCopy instanceof RfActionBlock && ((RfActionBlock) namedElementEnclosingParentCopy).isForOrForeach()) {
                        break;
                    }

                    namedElementEnclosingParentCopy = namedElementEnclosingParentCopy.getEnclosingScope();
                    if (namedElementEnclosingParentCopy instanceof RfActionBlock && ((RfActionBlock) namedElementEnclosingParentCopy).isCaseItem()) {
                        break;
                    } else if (namedElementEnclosingParentCopy instanceof RfNamedActionBlock) {
                        break;
                    } else if ((namedElementEnclosingParentCopy instanceof RfActionBlock
                            && ((RfActionBlock) namedElementEnclosingParentCopy).hasVarOrTypeDeclaration()) || !(namedElementEnclosingParentCopy instanceof RfActionBlock)) {
                        break;
                    }
                }

                // Running past the top of the scope chain leaves nothing to search, so nothing is
                // reported.
                if (namedElementEnclosingParentCopy == null) {
                    return true;
                } else {
                    // the parent in which the duplicate search is done
                    namedElementEnclosingParent = namedElementEnclosingParentCopy;
                }

                // look for another element with the same name visible from the parent
                RfNamedElement prevDecl = namedElementEnclosingParent.getElementVisibleTroughAnonymousActionBlocks(this, name,  
                    R2LFilters.allOfFilters(
                            R2LFilters.identityFilter(false, (Object) namedElement),
                            R2LFilters.declaredBeforeFilter(true, this, namedElement),
                            R2LFilters.enumAllowingFilter(false),
                            R2LFilters.maxSizeFilter(0)
                    ));

                if (prevDecl != null && prevDecl != namedElement) {
                    RfDefElement prevDefDecl = prevDecl.getDeclaration();
                    RfDefElement currDef = namedElement.getDeclaration();
                    /*
                     * A declaration can have null "def"s in case of errors. If this is the case, we simply don't
                     * report anything.
                     */
                    if (prevDefDecl != null && currDef != null && !currDef.isInsideEncrypted()) {
                        ParserPath path2 = currDef.getParserPath();
                        int line2 = currDef.getStartLine();
                        int offset2 = currDef.getStartOffset();
                        int endOffset2 = offset2 + name.length() ;
                        Map quickFixInfo = new HashMap(4);
                        quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                name);
                        quickFixInfo.put("QUICKFIX_KIND", 11);

                        this.addSemanticError(namedElement.getSemanticErrorSeverityForDuplicate(),
                                namedElement.getSemanticErrorCodeForDuplicate(),
                                namedElement.getLibPkgScope(),
                                offset2, endOffset2, quickFixInfo, line2, path2, name, prevDefDecl.getStartLine(), 
                                prevDefDecl.getParserPath());
                    }
                }
            } 
            else if (namedElement instanceof RfConstraint) {
                RfConstraint func = (RfConstraint) namedElement;
                Collection decls = func.getDeclarations();
                String errArgName = func.getName();
                RfDefElement proto = null;
                RfDefElement outside = null;
                RfDefElement decl = null;
                RfNamedElement encl = func.getEnclosingScope();

                for (Object element : decls) {
                    RfDefElement vDecl = (RfDefElement) element;
                    // if this constraint is inside encrypted code do not continue with the check
                    if (vDecl.isInsideEncrypted()) {
                        return true;
                    }
                    ParserPath path2 = vDecl.getParserPath();
                    int line2 = vDecl.getStartLine();
                    int offset2 = vDecl.getStartOffset();
                    int endOffset2 = offset2 + errArgName.length();
                    Map quickFixInfo = new HashMap(4);
                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                            errArgName);
                    quickFixInfo.put("QUICKFIX_KIND", 11);
                    // A constraint has the same prototype, body and plain-declaration bookkeeping
                    // as functions, but with no export DPI branch.
                    if (((RfConstraintDef) vDecl).isPrototype()) {
                        // prototype must appear only once in the same parent layer
                        if (proto != null 
                                && areInTheSameParentLayer(vDecl, proto, encl)) {
                            this.addSemanticError(func.getSemanticErrorSeverityForDuplicate(),
                                    func.getSemanticErrorCodeForDuplicate(),
                                    func.getLibPkgScope(),
                                    offset2, endOffset2, quickFixInfo, line2, path2, 
                                    errArgName,  proto.getStartLine(), proto.getParserPath());
                        }
                        proto = vDecl;
                    } else if (((RfConstraintDef) vDecl).isOutOfClassDefinition()) {
                        if (outside != null) {
                            this.addSemanticError(
                                    1,
                                    func.getSemanticErrorCodeForDuplicateImpl(),
                                    func.getLibPkgScope(),
                                    offset2, endOffset2, quickFixInfo, line2, path2,
                                    errArgName,  outside.getStartLine(), outside.getParserPath());
                        }
                        outside = vDecl;
                    } else {
                        // the same constraint can be declared in two different inherited classes
                        if (decl !=null 
                                && areInTheSameParentLayer(vDecl, decl, encl)) {
                            this.addSemanticError(func.getSemanticErrorSeverityForDuplicate(),
                                    func.getSemanticErrorCodeForDuplicate(),
                                    func.getLibPkgScope(),
                                    offset2, endOffset2, quickFixInfo, line2, path2, 
                                    errArgName,  decl.getStartLine(), decl.getParserPath());
                        }
                        decl = vDecl;
                    }
                    if (((RfConstraintDef) vDecl).isOutOfClassScope()) {
                        this.addSemanticError(
                                RfSemanticError.getNonStandardSeverity(),
                                func.getSemanticErrorCodeForImplementationScope(),
                                func.getLibPkgScope(),
                                offset2, endOffset2, quickFixInfo, line2, path2, 
                                errArgName, func.getEnclosingScope().getName());
                    }
                }
                if (proto != null && outside == null) {
                    RfDefElement ndecl = func.getDeclaration();
                    int line2 = ndecl.getStartLine();
                    int offset2 = ndecl.getStartOffset();
                    int endOffset2 = offset2 + errArgName.length();
                    ParserPath path2 =  ndecl.getParserPath();
                    Map quickFixInfo = new HashMap(4);
                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                            errArgName);
                    quickFixInfo.put("QUICKFIX_KIND", 11);
                    // The second put replaces the first, so the quick-fix kind is 68.
                    quickFixInfo.put("QUICKFIX_KIND", 68);

                    this.addSemanticError(func.getSemanticErrorSeverityForUnimplemented(),
                            func.getSemanticErrorCodeForUnimplemented(),
                            func.getLibPkgScope(),
                            offset2, endOffset2, quickFixInfo, line2, path2,
                            errArgName);
                    return true;
                }
                if (outside != null && proto == null && encl != null && !(encl instanceof RfFragment)) {
                    RfDefElement ndecl = func.getDeclaration();
                    int line2 = ndecl.getStartLine();
                    int offset2 = ndecl.getStartOffset();
                    int endOffset2 = offset2 + errArgName.length();
                    ParserPath path2 = ndecl.getParserPath();
                    Map quickFixInfo = new HashMap(4);
                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                            errArgName);
                    quickFixInfo.put("QUICKFIX_KIND", 11);
                    // The kind is overwritten here too, leaving 67.
                    quickFixInfo.put("QUICKFIX_KIND", 67);

                    this.addSemanticError(1,
                            "EXTERN_CONSTRAINT_UNDECLARED: Outer class constraint ''{0}'' was not declared extern inside class ''{1}''",
                            func.getLibPkgScope(),
                            offset2, endOffset2, quickFixInfo, line2, path2,
                            errArgName, encl.getName());
                }
            } else if (DVTRfUtils.MEMBERS_TYPES.contains(namedElement.getClass())
                    || namedElement instanceof RfLibrary) {

                // For scopes that can hold enum members, any literal name that occurs more than
                // once is stored as an RfDuplicate.
                Map enumMembers = namedElement.getEnumNames();
                // -- no need to continue further if no enum literals names were found
                if (enumMembers.isEmpty()) {
                    return true;
                }

                // -- report duplicate enum literal names
                for (Object enumMember : enumMembers.values()) {
                    if ((enumMember instanceof RfDuplicate)) {
                        Collection items = ((RfDuplicate) enumMember).getMembers();
                        // The first RfField member is the reference, and the rest of the
                        // collection is reported against it. Groups with no field member, or with
                        // a field that has no file, are skipped.
                        RfNamedElement firstItem = ((RfDuplicate) enumMember).getFirstMember(
                                RfField.class);
                        if (firstItem == null) {
                            continue;
                        }
                        RfFileDef itemFile = firstItem.getFile();
                        ParserPath firstItemPath = itemFile != null ? itemFile.getParserPath() : null;
                        if (firstItemPath == null) {
                            continue;
                        }
                        int firstItemLine = firstItem.getLine();
                        // skip(1) drops the first entry of the collection, on the assumption that
                        // it is the reference member found above.
                        items.stream().skip(1).forEach(item -> {
                            if (item == null) {
                                return;
                            }
                            RfFileDef itemFile2 = ((RfNamedElement)item).getFile();
                            ParserPath itemPath = itemFile2 != null ? itemFile2.getParserPath() : null;
                            if (itemPath == null) {
                                return;
                            }
                            // limit check to just the members of the files being checked
                            if (checkedFiles != null && !checkedFiles.contains(itemPath)) {
                                return;
                            }

                            String itemName = ((RfNamedElement)item).getName();
                            RfDefElement duplicateNameNd = ((RfNamedElement)item).getDeclaration();
                            // skip duplicates inside encrypted code
                            if (duplicateNameNd.isInsideEncrypted()) {
                                return;
                            }
                            int line2 = duplicateNameNd.getStartLine();
                            int offset2 = duplicateNameNd.getStartOffset();
                            int endOffset2 = offset2 + itemName.length();

                            Map quickFixInfo = new HashMap(4);
                            quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                    itemName);
                            quickFixInfo.put("QUICKFIX_KIND", 11);

                            addSemanticError((((RfNamedElement) item).getSemanticErrorSeverityForDuplicate()), 
                                    ((RfNamedElement) item).getSemanticErrorCodeForDuplicate(),
                                    ((RfNamedElement) item).getLibPkgScope(),
                                    offset2, endOffset2, quickFixInfo, 
                                    line2, itemPath, itemName, firstItemLine, firstItemPath); 
                        });
                    }
                }
            }
        }
        // Every element kind not matched above ends here as checked, with nothing reported.
        return true;
    }

	private transient IntSet lintedIds;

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
	/** No pair of same-named declarations is exempt beyond those the duplicate check skips itself. */
	private boolean isAllowedRedeclaration(RfNamedElement current, RfNamedElement previous) {
		return false;
	}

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
			boolean iusCompat = IBuildConfigParserConstants.IUS_TOOLS.contains(fRfProjectContent.fToolCompat);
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
		// Builds a name-keyed copy holding only the functions inside a semantically enabled package
		// or design scope, or, with allFiles and a delta container, only those whose enabled scope
		// changed. Names left with no functions are dropped.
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
					IRfScopeElement topMacroCallerInfoElem = ELUtils.findEnabledScope((IRfScopeElement) elem);
					if(deltaContainer.changedElements.contains(topMacroCallerInfoElem)) {
						newElems.add(elem);
					}
					continue;
				}

				IRfScopeElement topMacroCallerElem = ELUtils.findEnabledScope((IRfScopeElement) elem);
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
		Arrays.sort(resultElems, R2LUtils.patternOrder(prefix));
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
			this.ovmProject.cleanLintingSemanticErrors();
		}
	}

	/** Remove OVM hits for specific file paths. **/
	private void removeOvmHits(Set<ParserPath> filePaths) {
		if (this.ovmProject != null) {
			this.ovmProject.cleanLintingSemanticErrors(filePaths);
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

	private transient boolean strictNonStandardChecks;

	@Override
	public boolean isRegisterHid(boolean preadjust, int nodeType, IDVTFileInstance file) {
		// Node type 285 is never registered, whatever the scope or check settings.
		if (nodeType == 285) {
			return false;
		}
		RfNamedElement scope = this.getOrCreateBuildScope(file);
		if (scope instanceof RfFunction || scope instanceof RfModule
				|| scope instanceof RfClass || scope instanceof RfInterface
				|| scope instanceof RfConstraint
				|| scope instanceof RfConfiguration || scope instanceof RfStruct
				|| scope instanceof RfAssertExpect
				|| scope instanceof RfWait
				|| scope instanceof RfActionBlock
				|| scope instanceof RfGenerateBlock
				|| scope instanceof RfClockingBlock || scope instanceof RfModport

				|| scope instanceof RfLibrary || scope instanceof RfPackage
				|| scope instanceof RfProgram || scope instanceof RfChecker
				|| scope instanceof RfPrimitive 
				|| scope instanceof RfPropertySequence
				|| scope instanceof RfCovergroup || scope instanceof RfCoverpoint) {
			// Inside a recognised scope, registration follows the undeclared-identifier check
			// setting; when checks are off only the two named functions below still register their
			// symbols.
			if (!isUndeclaredIdentifierChecks()) {
				RfNamedElement function = null;
				// An action block is resolved to its enclosing function so that statements nested
				// in those functions are treated like the function body itself.
				if (scope instanceof RfActionBlock) {
					function = scope.getEnclosingScope(RfFunction.class);
				} else if (scope instanceof RfFunction) {
					function = scope;
				}
				// always register symbols inside the {@code __m_uvm_field_automation} function
				if (function != null && function.getName().equals("__m_uvm_field_automation"))
					return true;
				// always register symbols inside the {@code start} function
				if (function != null && function.getName().equals("start"))
					return true;
				return false;

			}
			return true;
		}
		// no scope
		return false;
	}

	/**
	 * @return true if current position is inside a method
	 */
	public boolean isInMethodScope() {
		if (buildScope == null)
			return false;
		RfNamedElement current = buildScope.getCurrent();
		// Anonymous blocks are skipped outward so that a block nested in a function still counts
		// as method scope.
		while (current instanceof RfAbstractBlock)
			current = current.getEnclosingScope();
		if (current instanceof RfFunction)
			return true;
		else
			return false;
	}

	/**
	 * Returns the current build scope; when the scope stack is empty, the file def for the
	 * instance is looked up or created first, which is expected to push a scope that is then
	 * returned. Returns null when no build is in progress.
	 */
	public RfNamedElement getOrCreateBuildScope(IDVTFileInstance file) {
		if (buildScope == null)
			return null;
		RfNamedElement currentScope = buildScope.getCurrent();
		if (currentScope != null)
			return currentScope;

		// Get/Create file def
		currentFileDef = getFileDefForInstance(file);
		return buildScope.getCurrent();
	}





	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest request) {
		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return null;
		return hidHolder.addOperator(request);
	}



	@Override
	public void updateHolder(IHidHolder holder) {
		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return;
		hidHolder.updateHolder(holder);
	}

	@Override
	public void addIdentifiers(IHidHolder holder) {
		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return;
		hidHolder.addIdentifiers(holder);
	}

	@Override
	public void addOperators(IHidHolder holder) {
		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return;
		hidHolder.addOperators(holder);
	}
	
	@Override
	public boolean removeIdentifier(String hidName) {
		if (hidName == null)
			return false;

		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return false;
		return hidHolder.removeIdentifier(hidName);
	}

	public void removeDPICMethod(RfFunction method) {
		Set set = fRfProjectContent.fExportDPICMethodsMap.get(method.getName());
		if (set != null)
			set.remove(method);

		set = fRfProjectContent.fImportDPICMethodsMap.get(method.getName());
		if (set != null)
			set.remove(method);
	}

	public RfNamedElement getSemanticScope() {
		if (buildScope != null)
			return buildScope.getCurrent();
		return null;
	}

	public boolean isInClassScope() {
		if (buildScope != null && buildScope.getCurrent() != null && buildScope.getCurrent().getEnclosingScope(RfClass.class) != null) {
			return true;
		}
		return false;
	}

	/**
	 * The top of the temporary stack wins; with an empty stack, or when the project itself is on
	 * top, identifiers go to the current semantic scope, which may be null and then makes callers
	 * drop the request.
	 */
	private IHidHolder getCurrentHidHolder() {
		IHidHolder hidHolder = hidHolderStack.isEmpty() ? null : hidHolderStack.peek();
		if (hidHolder == null || hidHolder == this) {
			return getSemanticScope();
		}
		return hidHolder;
	}

	/**
	 * The project keeps no hid holder of its own; identifiers always land in a temporary holder or
	 * the current scope.
	 */
	@Override
	public RfHidHolder internalGetHidHolder() {
		return null;
	}

	@Override
	public RfHidHolder getOrCreateHidHolder() {
		return null;
	}

	@Override
	public void setHidHolder(RfHidHolder hidHolder) {
	}

	/**
	 * Decides from the full-checks setting whether the current library and package get
	 * undeclared-identifier checks. FULL and OFF decide alone; LIBS and NOT_LIBS test only the
	 * library key; PKGS and NOT_PKGS also need the library listed and test the package name. Any
	 * null along the way yields false.
	 */
	public boolean isUndeclaredIdentifierChecks() {
		try {

			if (fullChecksAndLibs == null) {
				// no full checks parameter
				return false;
			}
			// Both lookups take checksEnabled2, so the kind and the name map always come from the
			// same setting variant.
			FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(checksEnabled2);
			Map<String, Set<String>> libAndPkgNames = fullChecksAndLibs.getLibraryAndPackageNames(checksEnabled2);
			if (fullChecksKind == FullChecksKind.FULL) {
				// full project checks
				return true;
			} else if (fullChecksKind == FullChecksKind.OFF) {
				// project checks off
				return false;
			}

			if (currentLibraryName == null)
				// is null
				return false;
			if (libAndPkgNames == null) {
				// project level checks
				return false;
			}
			if (fullChecksKind == FullChecksKind.LIBS) {
				return libAndPkgNames.containsKey(currentLibraryName);
			} else if (fullChecksKind == FullChecksKind.NOT_LIBS) {
				return !libAndPkgNames.containsKey(currentLibraryName);
			}

			Set<String> pkgNames = libAndPkgNames.get(currentLibraryName);
			if (pkgNames == null)
				// is null
				return false;
			if (libraryName == null)
				return false;
			if (fullChecksKind == FullChecksKind.PKGS) {
				return pkgNames.contains(libraryName);
			} else if (fullChecksKind == FullChecksKind.NOT_PKGS) {
				return !pkgNames.contains(libraryName);
			} else {
				// fullChecksKind off
				return false;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return true;
		}
	}

	protected synchronized boolean isUndeclaredIdentifierChecks(RfLibrary libraries) {
		if (fullChecksAndLibs == null) {
			// no full checks parameter
			return false;
		}
		FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(checksEnabled2);
		Map<String, Set<String>> libAndPkgNames = fullChecksAndLibs.getLibraryAndPackageNames(checksEnabled2);
		return isLibraryChecked(fullChecksKind, libAndPkgNames, libraries);
	}

	/**
	 * Library-level variant: PKGS and NOT_PKGS return false here because a library has no single
	 * package name to test.
	 */
	private synchronized boolean isLibraryChecked(FullChecksKind fullChecksKind, Map<String, Set<String>> libAndPkgNames,
			RfLibrary library) {
		if (fullChecksKind == FullChecksKind.FULL) {
			// full project checks
			return true;
		} else if (fullChecksKind == FullChecksKind.OFF) {
			// project checks off
			return false;
		}
		if (library == null)
			// is null
			return false;
		if (libAndPkgNames == null) {
			// project level checks
			return false;
		}
		String libraryName = library.getName();

		if (fullChecksKind == FullChecksKind.LIBS) {
			return libAndPkgNames.containsKey(libraryName);
		} else if (fullChecksKind == FullChecksKind.NOT_LIBS) {
			return !libAndPkgNames.containsKey(libraryName);
		}
		return false;
	}

	protected synchronized boolean isUndeclaredIdentifierChecks(RfPackage pkg) {
		if (fullChecksAndLibs == null) {
			// no full checks parameter
			return false;
		}
		FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(checksEnabled2);
		Map<String, Set<String>> libAndPkgNames = fullChecksAndLibs.getLibraryAndPackageNames(checksEnabled2);
		return isPackageChecked(fullChecksKind, libAndPkgNames, pkg);
	}

	/**
	 * Package-level variant: the package's enclosing library must be listed for PKGS and NOT_PKGS,
	 * then the package name is looked up in that library's set. Example: with PKGS and map {lib1:
	 * {p1}}, package p1 in lib1 is checked, p2 in lib1 is not, and any package in lib2 is not.
	 */
	private synchronized boolean isPackageChecked(FullChecksKind fullChecksKind, Map<String, Set<String>> libAndPkgNames,
			RfPackage pkg) {
		if (fullChecksKind == FullChecksKind.FULL) {
			// full project checks
			return true;
		} else if (fullChecksKind == FullChecksKind.OFF) {
			// project checks off
			return false;
		}
		if (pkg == null)
			// is null
			return false;
		if (libAndPkgNames == null) {
			// project level checks
			return false;
		}
		RfLibrary library = pkg.getEnclosingLibrary();
		if (library == null)
			// is null
			return false;
		String libraryName = library.getName();

		if (fullChecksKind == FullChecksKind.LIBS) {
			return libAndPkgNames.containsKey(libraryName);
		} else if (fullChecksKind == FullChecksKind.NOT_LIBS) {
			return !libAndPkgNames.containsKey(libraryName);
		} else {
			Set<String> pkgNames = libAndPkgNames.get(libraryName);
			if (pkgNames == null)
				// is null
				return false;
			String pkgName = pkg.getName();
			if (fullChecksKind == FullChecksKind.PKGS) {
				return pkgNames.contains(pkgName);
			} else if (fullChecksKind == FullChecksKind.NOT_PKGS) {
				return !pkgNames.contains(pkgName);
			} else {
				// fullChecksKind off
				return false;
			}
		}
	}

	public void setClockingBlockAsDefault(String clockingBlockName) {
		if (clockingBlockName == null)
			return;
		RfNamedElement scope = getSemanticScope();
		if (scope == null)
			return;
		// Looks up the clocking block by name in the current scope and marks it as the default
		// through qualifier 2; a null name, a missing scope or an unknown block leaves everything
		// unchanged.
		RfClockingBlock cb = scope.getClockingBlockWithPrefix(clockingBlockName, 1, 1);
		if (cb == null)
			return;
		cb.setQualifier((byte) 2);
	}

	@Override
	public boolean isIrunRNMTech() {
		return extraChecksEnabled;
	}

	public boolean isStrictNonStandardChecks() {
		return strictNonStandardChecks;
	}

	public boolean isElabSkipLongExpressions() {
		return dirty;
	}

	public Set<ElaborationExpressionControl> getElabExpressionControl() {
		return elaborationControls;
	}

	public Set<String> getElabExpressionOperatorControl() {
		return elabExpressionOperatorControl;
	}

	public boolean isElabMethodEvalDisabled() {
		return crossCheckEnabled;
	}

	/**
	 * Resolves hids only for elements touched by the incremental delta, in three passes:
	 * first-level elements, elements referenced from changed paths, and scopes in the current
	 * file. Each pass applies the same full-checks library and package filter and the shared
	 * visited set, so an element reached twice is resolved once. Bind instances are always
	 * skipped.
	 */
	protected void resolveHidsIncremental(ConfigInfo config, boolean procedural, FullChecksKind fullChecksKind,
			Map<String, Set<String>> libAndPkgNames, Set<IRfNamedElement> visited) {
		try {
			// In debug mode the counters are reset per run so the printed totals cover this run
			// only; debugCounter is not reset and keeps accumulating.
			if (DVTLogger.INSTANCE.isDebugMode()) {
				instanceCounter.set(0);
				sequenceCounter.set(0);
				associatedTypesTimeMs.set(0);
			}
			if (deltaContainer.firstLevelElements != null && !deltaContainer.firstLevelElements.isEmpty()) {
				for (Collection set : deltaContainer.firstLevelElements.values()) {
					if (set == null) {
						continue;
					}
					if (!set.isEmpty()) {
						for (RfNamedElement element : (Collection<RfNamedElement>) set) {
							if (element instanceof RfInstance.RfBindInstance) {
								continue;
							}

							// check full checks settings
							if (libAndPkgNames != null) {
								RfLibrary library = element.getEnclosingLibrary();
								if (library == null) {
									// project level definition
									continue;
								}
								String libraryName = library.getName();
								if (fullChecksKind == FullChecksKind.LIBS
										&& !libAndPkgNames.containsKey(libraryName)) {
									// skip this
									continue;
								} else if (fullChecksKind == FullChecksKind.NOT_LIBS
										&& libAndPkgNames.containsKey(libraryName)) {
									// skip this
									continue;
								}
								// else check package

								// library is accepted due to previous checks
								Set<String> pkgNames = libAndPkgNames.get(libraryName);
								// For PKGS, elements of a library with no listed packages are
								// dropped; NOT_PKGS filtering is not applied in this pass.
								if (fullChecksKind == FullChecksKind.PKGS) {
									// elements declared outside packages are skipped
									if (pkgNames == null || pkgNames.isEmpty()) {
										// skip this
										continue;
									}
								}
							}

							if (markVisited(visited, element)) {
								continue;
							}
							config.library = element.getEnclosingLibrary();
							element.resolveHids(config, null, (byte) 3, true, false, false);
						}
						// Associated types are checked once per non-empty set, after every element
						// in it is resolved, including sets whose elements were all filtered out.
						checkAssociatedTypes(config, set, procedural, false);
					}
				}
			}
			if (deltaContainer.deltaByPath != null && !deltaContainer.deltaByPath.isEmpty()) {
				// resolve all referenced
				for (Set set : deltaContainer.deltaByPath.values()) {
					if (set == null) {
						continue;
					}
					if (!set.isEmpty()) {
						for (IRfNamedElement element : (Set<IRfNamedElement>) set) {
							if (!(element instanceof RfNamedElement)) {
								continue;
							}
							if (element instanceof RfInstance.RfBindInstance) {
								continue;
							}
							// check full checks settings
							if (libAndPkgNames != null) {
								RfLibrary library = (RfLibrary) element.getEnclosingLibrary();
								if (library == null) {
									// project level definition
									continue;
								}
								String libraryName = library.getName();
								if (fullChecksKind == FullChecksKind.LIBS
										&& !libAndPkgNames.containsKey(libraryName)) {
									// skip this
									continue;
								} else if (fullChecksKind == FullChecksKind.NOT_LIBS
										&& libAndPkgNames.containsKey(libraryName)) {
									// skip this
									continue;
								}
								// else check package

								// library is accepted due to previous checks
								Set<String> pkgNames = libAndPkgNames.get(libraryName);
								if (fullChecksKind == FullChecksKind.PKGS) {
									// elements declared outside packages are skipped
									if (pkgNames == null || pkgNames.isEmpty()) {
										// skip this
										continue;
									}
								}
							}

							if (markVisited(visited, element)) {
								continue;
							}
							config.library = ((RfNamedElement)element).getEnclosingLibrary();
							((RfNamedElement) element).resolveHids(config, IncrementalDeltaContainer.scopeElementClasses,
									(byte) 3, procedural, false, false);
						}
					}
				}
			}

			if (deltaContainer.currentFileScopes != null && !deltaContainer.currentFileScopes.isEmpty()) {
				for (RfNamedElement scopeElement : deltaContainer.currentFileScopes) {
					if (scopeElement == null || scopeElement instanceof RfInstance.RfBindInstance) {
						continue;
					}
					// check full checks settings
					if (libAndPkgNames != null) {
						RfLibrary library = scopeElement.getEnclosingLibrary();
						if (library == null) {
							// project level definition
							continue;
						}
						String libraryName = library.getName();
						if (fullChecksKind == FullChecksKind.LIBS
								&& !libAndPkgNames.containsKey(libraryName)) {
							// skip this
							continue;
						} else if (fullChecksKind == FullChecksKind.NOT_LIBS
								&& libAndPkgNames.containsKey(libraryName)) {
							// skip this
							continue;
						}
						// else check package

						// library is accepted due to previous checks
						Set<String> pkgNames = libAndPkgNames.get(libraryName);
						if (fullChecksKind == FullChecksKind.PKGS) {
							// elements declared outside packages are skipped
							if (pkgNames == null || pkgNames.isEmpty()) {
								// skip this
								continue;
							}
						}
					}
					if (markVisited(visited, scopeElement)) {
						continue;
					}
					config.library = scopeElement.getEnclosingLibrary();
					scopeElement.resolveLocalHids(config, procedural);
				}
			}
		} catch (BuildCancelException e) {
			// do Nothing
		}
		if (DVTLogger.INSTANCE.isDebugMode()) {
			TestHelper.stdOut.println("Nof hids checks = " + instanceCounter);
			TestHelper.stdOut.println("Nof associated types = " + sequenceCounter);
			TestHelper.stdOut.println("Compute associated types time = " + associatedTypesTimeMs + " ms");
			TestHelper.stdOut.println("Nof errors reported = " + debugCounter);
		}
	}

	/**
	 * Resolves an unelaborated library once: the visited set stops repeats, and semantic enable 1
	 * afterwards prevents later calls from resolving it again. With unelaborated checks NONE the
	 * library is marked visited but left at 0.
	 */
	private void elaborateLibrary(RfLibrary semanticElement, ConfigInfo config, boolean procedural,
			Set<IRfNamedElement> dependencies) {
		checkBuildCanceled();
		if (0 == semanticElement.getSemanticEnableRaw()) {
			if (markVisited(dependencies, semanticElement)) {
				return;
			}
			if (unelaboratedChecks == UnelaboratedChecksKind.NONE) {
				// no checks
				return;
			}
			semanticElement.resolveHids(config, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS, (byte) 3, true, !building,
					false);
			semanticElement.resolveHidOperators(config, true, (byte) 3,
					RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
			semanticElement.setSemanticEnable((byte) 1);
		}
	}

	private void elaboratePackage(IRfPackageElement semanticElement, ConfigInfo config, boolean procedural,
			FullChecksKind fullChecksKind, Set<String> packageNames, Set<IRfNamedElement> dependencies) {
		checkBuildCanceled();
		if (!(semanticElement instanceof RfPackage)) {
			return;
		}

		if (0 == semanticElement.getSemanticEnableRaw()) {
			if (markVisited(dependencies, semanticElement)) {
				return;
			}
			IRfLibraryElement library = semanticElement.getEnclosingLibrary();
			IRfDefElement definition = semanticElement.getDeclaration();
			String pkgName = semanticElement.getName();
			// The unelaborated-package error is raised before the NONE and package-list filters,
			// so it is reported even when no checks run.
			if (!checksEnabled && procedural && definition != null && library != null) {
				// report error, package declaration is not elaborated.
				addSemanticError(2, "UNELABORATED_{0}: {1} ''{2}.{3}'' is not elaborated",
						semanticElement.getLibPkgScope(), definition.getStartOffset(),
						definition.getStartOffset() + pkgName.length(), null, semanticElement.getLine(),
						definition.getParserPath(), "PACKAGE", "Package", library.getName(),
						pkgName);
			}

			if (unelaboratedChecks == UnelaboratedChecksKind.NONE) {
				// no checks
				return;
			}

			// Package filtering applies only when a package set is given; PKGS keeps listed
			// packages and NOT_PKGS drops them.
			if (packageNames != null) {
				if (fullChecksKind == FullChecksKind.PKGS && !packageNames.contains(pkgName)) {
					// package not in list
					return;
				}
				if (fullChecksKind == FullChecksKind.NOT_PKGS && packageNames.contains(pkgName)) {
					// package in list
					return;
				}
			}

			((RfPackage) semanticElement).resolveHids(config, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS, (byte) 3, true,
					!building, false);
			((RfPackage) semanticElement).resolveHidOperators(config, true, (byte) 3,
					RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
			semanticElement.setSemanticEnable((byte) 1);
		}
	}

	/**
	 * Handles an instance holder that elaboration did not reach: it may report it as unelaborated,
	 * elaborate it locally when the check mode allows, then walk its generate blocks. The visited
	 * check runs first, so each holder is handled at most once per call chain.
	 */
	private void elaborateInstanceHolder(RfInstanceHolder semanticElement, ELManagerConfiguration configuration,
			boolean procedural, EnumSet<ElaborationDebugZone> debugZones, Set<IRfNamedElement> dependencies,
			Set<ParserPath> importedFiles) {
		checkBuildCanceled();
		if (semanticElement == null) {
			return;
		}
		if (markVisited(dependencies, semanticElement)) {
			// already processed this instance holder
			return;
		}

		if (0 == semanticElement.getSemanticEnableRaw()) {
			// instance is not elaborated
			RfLibrary library = semanticElement.getEnclosingLibrary();
			if (library == null) {
				// skip definitions at project level
				return;
			}
			RfDefElement definition = semanticElement.getDeclaration();
			if (definition == null) {
				// skip instance without definition
				return;
			}
			if (procedural) {
				// report error, instance holder is not elaborated.
				String kind = DesignUtils.getDesignKindInstanceText(semanticElement);
				String name = semanticElement.getName();
				addSemanticError(2, "UNELABORATED_{0}: {1} ''{2}.{3}'' is not elaborated",
						semanticElement.getLibPkgScope(), semanticElement.getOffset(),
						semanticElement.getOffset() + name.length(), null, semanticElement.getLine(),
						definition.getParserPath(), kind.toUpperCase(), DVTStringUtil.capitalizeWords(kind),
						library.getName(), name);
			}
			// Outside FULL mode, holders only declared from a library file or shallow compiled are
			// reported but not elaborated.
			if (unelaboratedChecks != UnelaboratedChecksKind.FULL && semanticElement.isMinusYLibfileParsed()) {
				// just declared
				return;
			}
			if (unelaboratedChecks != UnelaboratedChecksKind.FULL && semanticElement.isShallowCompiled()) {
				// shallow compiled
				return;
			}
			// In DISCRETE mode only the first holder of each file is elaborated locally; later
			// holders of a file already seen are skipped.
			if (unelaboratedChecks == UnelaboratedChecksKind.DISCRETE
					&& markVisited(importedFiles, semanticElement)) {
				return;
			}
			// Only DISCRETE and FULL reach local elaboration; GENERATE_BLOCKS never elaborates the
			// holder itself but still walks its generate blocks below.
			if (unelaboratedChecks != UnelaboratedChecksKind.DISCRETE
					&& unelaboratedChecks != UnelaboratedChecksKind.FULL) {
				return;
			}
			semanticElement.elaborateLocal(ELBuildPhase.ELABORATION_MAIN,
					configuration, mixedLangProject.getNonElabConstantsManager(),
					debugZones, progressMonitor != null ? progressMonitor : new NullProgressMonitor());
		}
		// Generate blocks are visited even when the holder itself was already elaborated, so
		// unelaborated nested blocks are still reached.
		if (unelaboratedChecks == UnelaboratedChecksKind.GENERATE_BLOCKS
				|| unelaboratedChecks == UnelaboratedChecksKind.DISCRETE
				|| unelaboratedChecks == UnelaboratedChecksKind.FULL) {
			// go to generate scope
			Collection generateBlocks = semanticElement.getLocalGenerateBlocks();
			if (generateBlocks == null) {
				return;
			}
			for (IRfBlockElement generateScope : (Collection<IRfBlockElement>) generateBlocks) {
				elaborateGenerateBlock(generateScope, configuration,
						mixedLangProject.getNonElabConstantsManager(), debugZones,
						progressMonitor != null ? progressMonitor : new NullProgressMonitor());
			}
		}
	}

	/**
	 * Recursively elaborates generate blocks whose semantic enable is still 0, then descends into
	 * their nested generate blocks; anything that is not an RfGenerateBlock is ignored along with
	 * its children.
	 */
	private static void elaborateGenerateBlock(IRfBlockElement genBlock,
			ELManagerConfiguration configuration, ELConstantsManager constantsManager,
			EnumSet<ElaborationDebugZone> debugZones, IProgressMonitor monitor) {
		if (!(genBlock instanceof RfGenerateBlock)) {
			return;
		}
		RfGenerateBlock gb = (RfGenerateBlock) genBlock;
		if (0 == gb.getSemanticEnableRaw()) {
			gb.elaborateLocal(ELBuildPhase.ELABORATION_MAIN, configuration, constantsManager,
					debugZones, monitor);
		}
		Collection generateBlocks = gb.getLocalGenerateBlocks();
		if (generateBlocks != null) {
			for (IRfBlockElement genScope : (Collection<IRfBlockElement>) generateBlocks) {
				elaborateGenerateBlock(genScope, configuration, constantsManager, debugZones, monitor);
			}
		}
	}


	/**
	 * Each library becomes one task on the given executor. execute() only queues the task and
	 * returns at once, so callers must shut the executor down and wait before relying on the
	 * results.
	 */
	abstract static class LibraryWorker {
		abstract void processLibrary(ExecutorService executorService, RfLibrary library, Set<String> includedPackages);

		public void execute(ExecutorService executorService, RfLibrary library, Set<String> includedPackages) {
			executorService.execute(() -> {
				processLibrary(executorService, library, includedPackages);
			});
		}
	}

	/**
	 * A file counts as large when it has more than 10 module, primitive, interface or program
	 * definitions; such files are remembered in the given set.
	 */
	private boolean isLargeDesignFile(RfFileDef fileDef, Set<ParserPath> largeDesignFiles) {
		// Returns true once a file has more than 10 module, primitive, interface or program
		// definitions, which means at least 11. A file with fewer than 10 children of any kind is
		// never counted. A file whose children are null is treated as large.
		if (fileDef == null)
			return false;
		ParserPath fileParserPath = fileDef.getParserPath();
		if (fileParserPath == null)
			return false;
		// Files already found to be large are cached in the set, so later calls skip the count.
		if (largeDesignFiles != null)
			if (largeDesignFiles.contains(fileParserPath))
				return true;
		Collection<RfDefElement> children = fileDef.getChildren();
		if (children == null)
			return true;
		if (children.size() < 10)
			return false;
		int nof = 0;
		for (RfDefElement re : children) {
			if (re instanceof RfModuleDef || re instanceof RfPrimitiveDef || re instanceof RfInterfaceDef
					|| re instanceof RfProgramDef) {
				nof++;
			}
			// Counting stops at the 11th definition, and the file is then added to the cache.
			if (nof > 10) {
				if (largeDesignFiles != null)
					largeDesignFiles.add(fileParserPath);
				return true;
			}
		}
		return false;
	}

	protected void resolveOperatorsIncremental(ConfigInfo ci, boolean isIncremental, FullChecksKind fullCheckKind,
			Map<String, Set<String>> fullCheckIncludedPackages, Set<IRfNamedElement> processedNamedElements) {
		try {
			// Three groups from the delta are resolved in turn: first-level elements, elements
			// changed by path, and the current file scopes. markVisited makes an element shared by
			// more than one group resolve only once.
			if (deltaContainer.firstLevelElements != null && !deltaContainer.firstLevelElements.isEmpty()) {
				for (Collection<RfNamedElement> namedElements : deltaContainer.firstLevelElements.values()) {
					if (namedElements == null || namedElements.isEmpty())
						continue;
					for (RfNamedElement firstLevelElement : namedElements) {
						/* instances are not processed here */
						if (firstLevelElement instanceof RfInstance)
							continue;
						// Library filter. LIBS keeps only libraries listed in the map, NOT_LIBS
						// keeps only libraries that are not listed, and PKGS also needs a
						// non-empty package set for the library. Elements without a library are
						// skipped whenever a filter map is given.
						if (fullCheckIncludedPackages != null) {
							RfLibrary library = firstLevelElement.getEnclosingLibrary();
							if (library == null)
								continue;
							String lname = library.getName();
							if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(lname))
								continue;
							else if (fullCheckKind == FullChecksKind.NOT_LIBS
									&& fullCheckIncludedPackages.containsKey(lname))
								continue;
							Set<String> pkgs = fullCheckIncludedPackages.get(lname);
							if (fullCheckKind == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty()))
								continue;
						}
						if (markVisited(processedNamedElements, firstLevelElement))
							continue;
						// ci.library is set for each element before resolving, because resolution
						// reads it from the shared ConfigInfo.
						ci.library = firstLevelElement.getEnclosingLibrary();
						firstLevelElement.resolveHidOperators(ci, isIncremental, (byte) 3, null);
					} /* for namedElements */
				} /* for deltaContainer.firstLevelElements */
			}
			if (deltaContainer.deltaByPath != null && !deltaContainer.deltaByPath.isEmpty()) {
				for (Set<IRfNamedElement> namedElements : deltaContainer.deltaByPath.values()) {
					if (namedElements == null || namedElements.isEmpty())
						continue;
					for (IRfNamedElement ne : namedElements) {
						if (!(ne instanceof RfNamedElement))
							continue;
						/* instances are not processed here */
						if (ne instanceof RfInstance)
							continue;
						if (fullCheckIncludedPackages != null) {
							RfLibrary library = ((RfNamedElement) ne).getEnclosingLibrary();
							if (library == null)
								continue;
							String lname = library.getName();
							if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(lname))
								continue;
							else if (fullCheckKind == FullChecksKind.NOT_LIBS
									&& fullCheckIncludedPackages.containsKey(lname))
								continue;
							Set<String> pkgs = fullCheckIncludedPackages.get(lname);
							if (fullCheckKind == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty()))
								continue;
						}
						if (markVisited(processedNamedElements, ne))
							continue;
						ci.library = ((RfNamedElement) ne).getEnclosingLibrary();
						((RfNamedElement) ne).resolveHidOperators(ci, isIncremental, (byte) 3,
								IncrementalDeltaContainer.scopeElementClasses);
					}
				}
			}
			if (deltaContainer.currentFileScopes != null && !deltaContainer.currentFileScopes.isEmpty()) {
				for (RfNamedElement scope : deltaContainer.currentFileScopes) {
					if (scope == null)
						continue;
					/* instances are not processed here */
					if (scope instanceof RfInstance)
						continue;
					if (fullCheckIncludedPackages != null) {
						RfLibrary library = scope.getEnclosingLibrary();
						if (library == null)
							continue;
						String lname = library.getName();
						if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(lname))
							continue;
						else if (fullCheckKind == FullChecksKind.NOT_LIBS
								&& fullCheckIncludedPackages.containsKey(lname))
							continue;
						Set<String> pkgs = fullCheckIncludedPackages.get(lname);
						if (fullCheckKind == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty()))
							continue;
					}
					if (markVisited(processedNamedElements, scope)) {
						continue;
					}
					ci.library = scope.getEnclosingLibrary();
					scope.resolveLocalHidOperators(ci, isIncremental);
				}
			}
		} catch (BuildCancelException e) {
			/* ignore */
		}
	}

	@Override
	protected void checkAssociatedTypeMember(ConfigInfo ci, boolean resolveTypes, boolean checkTranslatedObjects,
			RfNamedElement associatedTypeMember) throws BuildCancelException {
		super.checkAssociatedTypeMember(ci, resolveTypes, checkTranslatedObjects, associatedTypeMember);
		if (associatedTypeMember instanceof RfAssociatedType) {
			IRfNamedElement associatedType = ((RfAssociatedType) associatedTypeMember)
					.internalGetTransientAssociatedType();
			// For a list type, the parameter values are checked against its base type.
			if (associatedType instanceof RfListType)
				associatedType = ((RfListType) associatedType).getAssociatedBaseType();
			// Unresolved types are skipped, because there is nothing to check parameters against.
			if (associatedType instanceof RfNamedElement
					&& !(associatedType instanceof RfAssociatedType.RfUnresolvedTypeInfo)) {
				((RfAssociatedType) associatedTypeMember).checkParamValues(associatedType, ci);
			}
		}
	}

	private static class CheckCustomPragmasHelper {
		private VlogFileInstance fileInstance;
		private List<CustomPragmaUsage> usages;

		public CheckCustomPragmasHelper() {
			usages = new ArrayList<CustomPragmaUsage>();
		}
	}

	private boolean checkEncryptedPragmas() {
		long start = System.currentTimeMillis();
		Map<ParserPath, Set<EncryptedPragmaInfo>> encrypedPragmaFileInfos = getPreprocessingTable()
				.getEncrypedPragmaFileInfos();
		if (encrypedPragmaFileInfos == null || encrypedPragmaFileInfos.isEmpty())
			return false;
		IRfScopeElement parentScope = null;
		LibraryPackageScope specialScope = new LibraryPackageScope("[dummy]", null, //$NON-NLS-1$
				RfElementPath.UNKNOWN_ELEMENT_PATH);
		for (Map.Entry<ParserPath, Set<EncryptedPragmaInfo>> entry : encrypedPragmaFileInfos.entrySet()) {
			try {
				ParserPath parserPath = entry.getKey();
				Set<EncryptedPragmaInfo> encrPragmas = entry.getValue();
				if (encrPragmas == null || encrPragmas.isEmpty())
					continue;
				RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
				if (fileDef == null)
					continue;
				boolean insideEncryptedSection = false;
				ParserPath startingParserPath = null;
				EncryptedPragmaInfo startingPragma = null;
				for (EncryptedPragmaInfo pragmaInfo : encrPragmas) {
					if (pragmaInfo.getKind() == EncryptedPragmaInfo.EncryptedPragmaKind.START_PROTECT) {
						// The scope at each `protect is remembered, so the next `endprotect can be
						// checked against it.
						parentScope = fileDef.getScope(pragmaInfo.getOffset());
						// A second `protect before an `endprotect is reported as nesting. The new
						// start then replaces the old one as the open section.
						if (insideEncryptedSection) {
							if (startingPragma != null && startingParserPath != null) {
								addSemanticError(1,
										"Unexpected `protect directive encountered\n    (already in protected area started at line {1} in {0})",
										specialScope, pragmaInfo.getOffset(),
										pragmaInfo.getOffset() + pragmaInfo.getLength(), null, pragmaInfo.getLine(),
										parserPath, startingParserPath, startingPragma.getLine());
							}
						}
						insideEncryptedSection = true;
						startingParserPath = parserPath;
						startingPragma = pragmaInfo;
					} else if (pragmaInfo.getKind() == EncryptedPragmaInfo.EncryptedPragmaKind.END_PROTECT) {
						IRfScopeElement scope = fileDef.getScope(pragmaInfo.getOffset());
						// Scope checks run only when the `endprotect falls inside a definition
						// element. The open section is closed whatever that scope is.
						if (scope instanceof RfDefElement) {
							if (!insideEncryptedSection) {
								addSemanticError(1,
										"Unexpected `endprotect (no starting `protect found)", specialScope,
										pragmaInfo.getOffset(), pragmaInfo.getOffset() + pragmaInfo.getLength(), null,
										pragmaInfo.getLine(), parserPath);
							}
							if (parentScope instanceof RfDefElement) {
								if (scope != parentScope) {
									addSemanticError(1,
											"`endprotect is not in the same semantic scope as `protect\n    (should be placed before line {1} in {0})",
											specialScope, pragmaInfo.getOffset(),
											pragmaInfo.getOffset() + pragmaInfo.getLength(), null, pragmaInfo.getLine(),
											parserPath, ((RfDefElement) parentScope).getParserPath(),
											((RfDefElement) parentScope).getEndLine());
								}
							}
						}
						insideEncryptedSection = false;
					}
				}
				// A section left open at end of file is reported at its starting `protect.
				if (insideEncryptedSection && startingPragma != null && startingParserPath != null) {
					parentScope = fileDef.getScope(startingPragma.getOffset());
					addSemanticError(1,
							"No corresponding `endprotect directive found by the end-of-file", specialScope,
							startingPragma.getOffset(), startingPragma.getOffset() + startingPragma.getLength(), null,
							startingPragma.getLine(), startingParserPath);

				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		DVTLogger.INSTANCE.logInfo("VLOGDT Encrypted (`protect/`endprotect) pragma checks time = "
				+ (System.currentTimeMillis() - start) + " ms");
		return true;
	}

	private boolean checkCustomPragmas(Set<ParserPath> customPragmaFileSet) {
		if (customPragmaFileSet == null)
			return false;
		List<?> customPragmas = BuildConfigManager.getCustomPragmas(getProject());
		Set<String> preprocessPragmas = BuildConfigManager.getPreprocessTranslatePragmas(getProject());
		if ((customPragmas == null || customPragmas.isEmpty())
				&& (preprocessPragmas == null || preprocessPragmas.isEmpty()))
			return false;
		boolean isCustomPragmaUsed = false;
		long start = System.currentTimeMillis();
		LibraryPackageScope specialScope = new LibraryPackageScope("[dummy]", null, //$NON-NLS-1$
				RfElementPath.UNKNOWN_ELEMENT_PATH);
		VlogPreprocessingInfo preprocessingInfo = getPreprocessingTable();
		VlogFileInstance topFileInstance = preprocessingInfo.getTopFileInstance();
		// A LinkedHashMap keeps files in the order the instance tree is visited, so errors are
		// reported in that order.
		final Map<ParserPath, CheckCustomPragmasHelper> project2InstancesMap = new LinkedHashMap<ParserPath, CheckCustomPragmasHelper>();
		try {
			topFileInstance.visitInstances(fileInstance -> {
				ParserPath parserPath = fileInstance.getParserPath();
				if (!customPragmaFileSet.contains(parserPath))
					return true;
				CheckCustomPragmasHelper helper = project2InstancesMap.get(parserPath);
				if (helper == null)
					helper = new CheckCustomPragmasHelper();
				List<CustomPragmaUsage> usages = fileInstance.getCustomPragmas();
				// A file included several times is visited once per instance. The usages of all
				// its instances are merged under one parser path, and each instance is cleared so
				// they are not counted twice.
				helper.usages.addAll(usages);
				if (helper.fileInstance == null)
					helper.fileInstance = fileInstance;
				fileInstance.cleanCustomPragmas();
				project2InstancesMap.put(parserPath, helper);
				return true;
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		// Now each file has its list of custom pragmas
		for (Map.Entry<ParserPath, CheckCustomPragmasHelper> entry : project2InstancesMap.entrySet()) {
			CheckCustomPragmasHelper helper = entry.getValue();
			ParserPath projectParserPath = entry.getKey();
			List<CustomPragmaUsage> pragmas = helper.usages;
			// now we check pragmas of same type if start/end match
			if (pragmas == null || pragmas.isEmpty())
				continue;
			isCustomPragmaUsed = true;
			Deque<CustomPragmaUsage> unmatchedPragmas = new ArrayDeque<CustomPragmaUsage>();
			List<CustomPragmaUsage> sortedPragmaList = new ArrayList<CustomPragmaUsage>();
			for (CustomPragmaUsage pragmaUsage : pragmas) {
				int errnum = (pragmaUsage.getPragma() instanceof TranslatePragma) ? 1 : 2;
				if (pragmaUsage.getKind() == CustomPragmaUsage.Kind.START) {
					if (unmatchedPragmas.size() >= 3) {
						addSemanticError(errnum, "CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found", specialScope, -1, -1, null, pragmaUsage.getLine(), projectParserPath);
					} else {
						unmatchedPragmas.push(pragmaUsage);
					}
				} else {
					if (unmatchedPragmas.isEmpty()) {
						// Problems inside encrypted regions are not reported, but the usage is
						// still kept in the sorted list.
						if (!pragmaUsage.isInsideEncrypted()) {
							addSemanticError(errnum, "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found",
									specialScope, -1, -1, null, pragmaUsage.getLine(), projectParserPath,
									pragmaUsage.getPragma().getStartPragma());
						}
						sortedPragmaList.add(pragmaUsage);
						continue;
					}
					// Ends are matched against the innermost open start, last in first out. For
					// example, START a, START b, END b, END a gives two valid pairs, b and then a.
					CustomPragmaUsage lastUnmatchedPragma = unmatchedPragmas.pop();
					if (!lastUnmatchedPragma.getPragmaName().equals(pragmaUsage.getPragmaName())) {
						if (!pragmaUsage.isInsideEncrypted()) {
							addSemanticError(errnum, "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''",
									specialScope, -1, -1, null, pragmaUsage.getLine(), projectParserPath,
									lastUnmatchedPragma.getPragma().getEndPragma(),
									pragmaUsage.getPragma().getEndPragma());
						}
						sortedPragmaList.add(pragmaUsage);
						// On a name mismatch the open start is pushed back, so a later end with
						// the right name can still close it.
						unmatchedPragmas.push(lastUnmatchedPragma);
						continue;
					}

					lastUnmatchedPragma.setValid();
					pragmaUsage.setValid();
					sortedPragmaList.add(lastUnmatchedPragma);
					sortedPragmaList.add(pragmaUsage);
				}
			}
			while (!unmatchedPragmas.isEmpty()) {
				CustomPragmaUsage pragmas2Complain = unmatchedPragmas.pop();
				sortedPragmaList.add(pragmas2Complain);
				int errnum = (pragmas2Complain.getPragma() instanceof TranslatePragma) ? 1 : 2;
				if (!pragmas2Complain.isInsideEncrypted()) {
					addSemanticError(errnum, "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found", specialScope,
							-1, -1, null, pragmas2Complain.getLine(), projectParserPath,
							pragmas2Complain.getPragma().getEndPragma());
				}
			}
			// This replaces the usages of only the first instance seen for the file, with matched
			// starts and ends placed next to each other and unmatched ones left in. The usages of
			// every other instance of the file were already cleared while they were collected.
			helper.fileInstance.setCustomPragmas(sortedPragmaList);
		}

		DVTLogger.INSTANCE.logInfo("VLOGDT Custom pragma checks time = " + (System.currentTimeMillis() - start) + " ms");
		return isCustomPragmaUsed;
	}

	private void checkUnusedSignals(Collection<RfLibrary> libraries, FullChecksKind fullCheckKind,
			Map<String, Set<String>> fullCheckIncludedPackages, boolean isIncremental, boolean isBuildCanceled)
			throws BuildCancelException {
		long start = System.currentTimeMillis();
		// This check runs only in incremental builds that were not cancelled. The start time is
		// taken before this early return.
		if (!isIncremental || isBuildCanceled) {
			return;
		}
		try {
			// Unused signals themselves are checked only in these precompile modes. Other unused
			// checks still run for every holder.
			boolean checkUnusedSignals = BuildConfigManager.getPrecompileGlobalMode(getProject())
					.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE,
							BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD,
							BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD);
			LibraryWorker unusedWorker = new LibraryWorker() {
				@Override
				void processLibrary(ExecutorService executorService, RfLibrary library, Set<String> includedPackages) {
					try {
						List<RfInstanceHolder> holders = RfProject.this.getAllInstanceHolders(
								Collections.singletonList(library), null, true, false, true);
						if (holders.isEmpty())
							return;
						for (RfInstanceHolder holder : holders) {
							holder.checkUnused(RfProject.this, checkUnusedSignals);
						}
					} catch (BuildCancelException e) {
						/* ignore */
					}
				}
			};
			runLibraryWorkers(libraries, fullCheckKind, fullCheckIncludedPackages, unusedWorker);
		} catch (BuildCancelException e) {
			/* ignore */
		}
		DVTLogger.INSTANCE.logInfo(
				"VLOGDT Unused signal checks time = " + (System.currentTimeMillis() - start) + " ms"); //$NON-NLS-1$
	}

	private final ExecutorService createExecutor() {
		Integer nofChecksThreads = BuildConfigManager.getMaxThreads(project);
		if (DVTLogger.INSTANCE.isDebugMode()) {
			TestHelper.stdOut.println("Max nof threads = " + nofChecksThreads); //$NON-NLS-1$
		}
		// A missing, zero or negative thread count falls back to one worker thread.
		if (nofChecksThreads == null || nofChecksThreads < 1) {
			nofChecksThreads = 1;
		}
		return Executors.newFixedThreadPool(nofChecksThreads);
	}

	private final void shutdownExecutor(ExecutorService executor) {
		if (executor == null)
			return;
		// Queued tasks are not dropped. The caller is blocked, polling every 50 ms, until all of
		// them finish.
		executor.shutdown();
		while (!executor.isTerminated()) {
			DVTJobsUtils.sleep(50L);
		}
	}

	private final void runLibraryWorkers(Collection<RfLibrary> libraries, FullChecksKind fullCheckKind,
			Map<String, Set<String>> fullCheckIncludedPackages, LibraryWorker worker) throws BuildCancelException {
		checkBuildCanceled();
		if (libraries == null || libraries.isEmpty())
			return;
		ExecutorService executor = createExecutor();
		// The libraries are copied into an array first, so the loop does not depend on the
		// collection changing during the build.
		RfLibrary[] librariesAsArray = libraries.toArray(new RfLibrary[libraries.size()]);
		for (RfLibrary library : librariesAsArray) {
			// Cancellation is checked before each library is queued. Tasks that are already queued
			// keep running.
			checkBuildCanceled();
			Set<String> includedPackages = null;
			if (fullCheckIncludedPackages != null) {
				if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(library.getName()))
					continue;
				else if (fullCheckKind == FullChecksKind.NOT_LIBS
						&& fullCheckIncludedPackages.containsKey(library.getName()))
					continue;
				// The same LIBS, NOT_LIBS and PKGS filter is applied here. The library's package
				// set, which may be null, is passed to the worker.
				includedPackages = fullCheckIncludedPackages.get(library.getName());
				if (fullCheckKind == FullChecksKind.PKGS && (includedPackages == null || includedPackages.isEmpty()))
					continue;
			}
			worker.execute(executor, library, includedPackages);
		}
		shutdownExecutor(executor);
	}

	private void checkUnusedIncremental(IncrementalDeltaContainer deltaContainer, FullChecksKind fullCheckKind,
			Map<String, Set<String>> fullCheckIncludedPackages, boolean shouldCheckUnusedSignals,
			boolean isBuildCanceled) {
		if (!shouldCheckUnusedSignals || isBuildCanceled)
			return;
		// An identity set is used, so distinct holders that compare as equal are still each
		// checked once.
		Set<Object> processedElements = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		boolean checkUnusedSignals = BuildConfigManager.getPrecompileGlobalMode(getProject())
				.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE,
						BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD,
						BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD);
		if (deltaContainer.firstLevelElements != null && !deltaContainer.firstLevelElements.isEmpty()) {
			for (Collection<RfNamedElement> namedElements : deltaContainer.firstLevelElements.values()) {
				if (namedElements == null || namedElements.isEmpty())
					continue;
				List<RfInstanceHolder> holders = getAllInstanceHolders(namedElements, deltaContainer.getParserPaths(),
						true, false, true);
				if (holders.isEmpty())
					continue;
				for (RfInstanceHolder holder : holders) {
					Set<String> pkgs = null;
					if (fullCheckIncludedPackages != null) {
						RfLibrary library = holder.getEnclosingLibrary();
						if (library == null)
							continue;
						String lname = library.getName();
						if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(lname))
							continue;
						else if (fullCheckKind == FullChecksKind.NOT_LIBS
								&& fullCheckIncludedPackages.containsKey(lname))
							continue;
						pkgs = fullCheckIncludedPackages.get(lname);
						if (fullCheckKind == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty()))
							continue;
					}
					// A holder reached from more than one first-level element is checked only
					// once.
					if (processedElements.contains(holder))
						continue;
					processedElements.add(holder);
					holder.checkUnused(this, checkUnusedSignals);
				}
			}
		}
		if (deltaContainer.currentFileScopes != null && !deltaContainer.currentFileScopes.isEmpty()) {
			for (RfNamedElement scope : deltaContainer.currentFileScopes) {
				Set<String> pkgs = null;
				if (fullCheckIncludedPackages != null) {
					RfLibrary library = scope.getEnclosingLibrary();
					if (library == null)
						continue;
					String lname = library.getName();
					if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(lname))
						continue;
					else if (fullCheckKind == FullChecksKind.NOT_LIBS
							&& fullCheckIncludedPackages.containsKey(lname))
						continue;
					pkgs = fullCheckIncludedPackages.get(lname);
					if (fullCheckKind == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty()))
						continue;
				}
				// Only modules and programs are checked here. The cast below relies on both of
				// them being instance holders.
				if (!(scope instanceof RfModule || scope instanceof RfProgram))
					continue;
				if (processedElements.contains(scope))
					continue;
				processedElements.add(scope);
				/*
				 * The unused-signal errors of the declaring file are cleared before the check
				 * runs again.
				 */
				RfDefElement def = scope.getDeclaration();
				if (def == null)
					continue;
				ParserPath parserPath = def.getParserPath();
				if (parserPath == null)
					continue;
				// The unused-signal errors of the declaring file are cleared before the check runs
				// again, so stale errors do not remain alongside new ones.
				semanticErrorsTable.clearForFiles(SemanticErrorsCategory.UNUSED_SIGNALS, this,
						Collections.singleton(parserPath));
				((RfInstanceHolder) scope).checkUnused(this, checkUnusedSignals);
			}
		}
	}


	@Override
	public void checkUnelaborated(boolean checksEnabled,
			boolean elaborateFullHierarchy) {
		semanticErrorsCategory = IRfSingleLangProject.SemanticErrorsCategory.UNELABORATED_ELEMENTS;

		long startTime = System.currentTimeMillis();

		try {
			// Shared configuration for all library workers; precompile-save mode elaborates each
			// generate block once and lifts one limit to Integer.MAX_VALUE.
			final boolean checkUser = BuildConfigManager.isRtlChecksDisabled(getProject());

			final boolean elaborationRequired = BuildConfigManager.isVlogPrecompileSave(project);
			final boolean elaborateCombinedAliases = DVTPlugin.getInstance()
					.getLsPreferenceStore().getBoolean(
							"semantic.show.alias.name");

			EnumSet<ElaborationControl> list = null;
			if (elaborationRequired) {
				list = EnumSet.of(ElaborationControl.EACH_GENERATE_BLOCK_ONCE);
			} else {
				list = ElaborationControl.UNELABORATED_CONTROL_SET;
			}
			final ELManagerConfiguration configuration = ELManagerConfiguration
					.forProjectWithOverrides(
							getProject(),
							1, 
							(byte) 1,
							elaborateCombinedAliases, 
							1,
							elaborationRequired ? Integer.MAX_VALUE : 1,
							elaborationRequired, 
							list);

			FullChecksAndLibs fullChecksAndLibs = BuildConfigManager.getFullChecksAndLibs(getProject());
			final Map<String, Set<String>> libPkgsMap = fullChecksAndLibs.getLibraryAndPackageNames(false);
			final FullChecksKind fullChecksOption = fullChecksAndLibs.getFullChecksKind(false);
			
			final EnumSet<ElaborationDebugZone> evalDebugZone = 
					BuildConfigManager.getDebugZones(project).contains(ElaborationDebugZone.EVAL)
					? EnumSet.of(ElaborationDebugZone.EVAL)
					: EnumSet.noneOf(ElaborationDebugZone.class);
			
			final ELManager elManager = new ELManager(
					mixedLangProject, 
					IELMemory.ELMemoryType.STANDARD, 
					ELBuildPhase.ELABORATION_MAIN,
					configuration, 
					mixedLangProject.getNonElabConstantsManager(),
					evalDebugZone);

			LibraryWorker libWorker = new LibraryWorker() {

				void checkInstanceHolders(RfLibrary lib) {
					List<RfInstanceHolder> instanceHolders =
							getAllInstanceHolders(Collections.singletonList(lib),
									null, true, true, true);
					if (instanceHolders.isEmpty()) {
						return;
					}
					for (RfInstanceHolder ih : instanceHolders) {
						elaborateInstanceHolder(ih, configuration,
								checksEnabled && !elaborationRequired && !ih.isInsideEncrypted(), 
								evalDebugZone, 
								null,
								new HashSet<ParserPath>());
					}
				}

				void checkLibraryConfig(RfLibrary lib) {
					if (lib == null) {
						return;
					}
					
					Set<String> pkgFilter = null;
					if (libPkgsMap != null) { 
						String libName = lib.getName();
						//apply 'fullchecks' project option
						if (fullChecksOption == FullChecksKind.LIBS && !libPkgsMap.containsKey(libName)) {
							return;
						}
						if (fullChecksOption == FullChecksKind.NOT_LIBS && libPkgsMap.containsKey(libName)) {
							return;
						}
						pkgFilter = libPkgsMap.get(libName);
						if (fullChecksOption == FullChecksKind.PKGS
								&& (pkgFilter == null || pkgFilter.isEmpty())) {
							return;
						}
					}

					// Each library gets its own ConfigInfo, so library workers running in parallel
					// do not share mutable config state.
					ConfigInfo cfgInfo = new ConfigInfo(
							elaborateFullHierarchy, RfProject.this, lib, checkUser, getToolCompat());
					cfgInfo.setWidthCheckContext(ELWidthCheckContext.ofCommon(
							ELParamValues.EMPTY_CASE_SENSITIVE,
							Collections.emptyList(), elManager));
					cfgInfo.setUnusedTracking(true);
					cfgInfo.setForceRebuild(true);

					elaborateLibrary(lib, cfgInfo, checksEnabled && !elaborationRequired, null);
					@SuppressWarnings("unchecked")
					List<RfPackage> pkgList = lib.getLocalMembers(RfPackage.class);
					if (pkgList == null || pkgList.isEmpty()) {
						return;
					}
					for (RfPackage pkg : pkgList) {
						elaboratePackage(pkg, cfgInfo, checksEnabled && !elaborationRequired && !pkg.isInsideEncrypted(),
								fullChecksOption, pkgFilter, null);
					}
				}

				@Override
				void processLibrary(ExecutorService service, RfLibrary lib, Set<String> filter) {
					try {
						// checks for the library's instance holders
						checkInstanceHolders(lib);
						// checks for the library and its packages
						checkLibraryConfig(lib);

					} catch (BuildCancelException ex) {
						// stop the build ignore it
					}
				}
			};

			// Runs one worker per project library with no package filter.
			runLibraryWorkers(getLibraries(), null, null, libWorker);
		} catch(BuildCancelException e) {
			// user stopped the build so ignore it.
		}
		long endTime = System.currentTimeMillis();

		DVTLogger.INSTANCE.logInfo("VLOGDT Check unelaborated time = " + (endTime-startTime) + " ms");
	}

	@Override
	public void checkUnelaboratedIncremental(boolean checksEnabled,
			Set<IRfNamedElement> onlyNamedElements,
			Set<IRfPackageElement> changedPackages,
			Set<IRfNamedElement> changedNamedElements) {
		semanticErrorsCategory = IRfSingleLangProject.SemanticErrorsCategory.UNELABORATED_ELEMENTS;

		long startTime = System.currentTimeMillis();

		try {
			// Incremental checks run only when incremental elaboration is on and a delta from the
			// last build exists.
			if (fRfProjectContent.fIncrementalElaborationKind == null
					|| fRfProjectContent.fIncrementalElaborationKind ==	IncrementalElaborationKind.NONE) {
				return;
			}

			if (deltaContainer == null) {
				return;
			}

			final boolean checkUser = BuildConfigManager.isRtlChecksDisabled(project);
			// Identity-based sets, so elements that compare equal but are different objects are
			// each explored.
			final Set<IRfNamedElement> definitionExplored = Collections.newSetFromMap(
					new IdentityHashMap<>());
			final Set<ParserPath> dirtyFiles = new HashSet<>();

			final ELManagerConfiguration configuration = ELManagerConfiguration
					.forProjectWithOverrides(
							getProject(),
							1, 
							(byte) 1,
							false,
							1,
							1,
							false,
							ElaborationControl.UNELABORATED_CONTROL_SET);

			final EnumSet<ElaborationDebugZone> evalDebugZone = 
					BuildConfigManager.getDebugZones(project).contains(ElaborationDebugZone.EVAL)
					? EnumSet.of(ElaborationDebugZone.EVAL)
					: EnumSet.noneOf(ElaborationDebugZone.class);
			
			final ELManager elManager = new ELManager(
					mixedLangProject, 
					IELMemory.ELMemoryType.STANDARD, 
					ELBuildPhase.ELABORATION_MAIN,
					configuration, 
					mixedLangProject.getNonElabConstantsManager(),
					evalDebugZone);

			ConfigInfo cfgInfo = new ConfigInfo(true, RfProject.this, null, checkUser, getToolCompat());
			cfgInfo.setWidthCheckContext(ELWidthCheckContext.ofCommon(
					ELParamValues.EMPTY_CASE_SENSITIVE,
					Collections.emptyList(), elManager));
			cfgInfo.setUnusedTracking(true);
			cfgInfo.setForceRebuild(true);

			// unelaborated
			if (deltaContainer.firstLevelElements != null
					&& !deltaContainer.firstLevelElements.isEmpty()) {
				for (Collection<RfNamedElement> firstLvlElements :
					deltaContainer.firstLevelElements.values()) {
					if (firstLvlElements == null || firstLvlElements.isEmpty()) {
						continue;
					}
					List<RfInstanceHolder> instanceHolders =
							getAllInstanceHolders(firstLvlElements, null, true, true, true);
					if (instanceHolders.isEmpty()) {
						continue;
					}
					for (RfInstanceHolder ih : instanceHolders) {
						elaborateInstanceHolder(ih, configuration, checksEnabled,
								evalDebugZone,
								definitionExplored, dirtyFiles);
					}
				}
			}

			List<RfInstanceHolder> instanceHolders =
					getAllInstanceHolders(onlyNamedElements, null, true, true, true);
			for (RfInstanceHolder ih : instanceHolders) {
				elaborateInstanceHolder(ih, configuration, checksEnabled, 
						evalDebugZone,
						definitionExplored, dirtyFiles);
			}

			// elaborated
			FullChecksAndLibs fullChecksAndLibs = BuildConfigManager.getFullChecksAndLibs(getProject());

			FullChecksKind fullChecksOption = fullChecksAndLibs.getFullChecksKind(checksEnabled2);
			final Map<String, Set<String>> libPkgsMap = fullChecksAndLibs.getLibraryAndPackageNames(checksEnabled2);
			Iterator<IRfPackageElement> instanceHolderIt = changedPackages.iterator();
			while (instanceHolderIt.hasNext()) {
				IRfPackageElement instanceHolder = instanceHolderIt.next();

				final IRfLibraryElement instanceHolderLib = instanceHolder.getEnclosingLibrary();
				if (!(instanceHolderLib instanceof RfLibrary)) {
					continue;
				}

				Set<String> pkgFilter = null;
				if (libPkgsMap != null) { 
					String libName = instanceHolderLib.getName();
					//apply 'fullchecks' project option
					if (fullChecksOption == FullChecksKind.LIBS && !libPkgsMap.containsKey(libName)) {
						// A library excluded by the fullchecks option ends the whole incremental
						// pass, and the later packages and hid/operator resolution are skipped
						// too.
						return;
					}
					if (fullChecksOption == FullChecksKind.NOT_LIBS && libPkgsMap.containsKey(libName)) {
						return;
					}
					pkgFilter = libPkgsMap.get(libName);
					if (fullChecksOption == FullChecksKind.PKGS
							&& (pkgFilter == null || pkgFilter.isEmpty())) {
						return;
					}
				}

				// cfgInfo is shared across packages, so its library is switched to each package's
				// library before elaborating.
				cfgInfo.library = instanceHolderLib;
				elaborateLibrary((RfLibrary) instanceHolderLib, cfgInfo, checksEnabled,
						definitionExplored);
				elaboratePackage(instanceHolder, cfgInfo, checksEnabled && !instanceHolder.isInsideEncrypted(),
						fullChecksOption, pkgFilter, definitionExplored);
			}

			final Set<IRfNamedElement> explored = Collections.newSetFromMap(
					new IdentityHashMap<>());

			// Changed elements are added to the explored set so hid and operator resolution also
			// cover them.
			if (changedNamedElements != null && !changedNamedElements.isEmpty()) {
				definitionExplored.addAll(changedNamedElements);
			}
			
			if (!definitionExplored.isEmpty()) {
				explored.addAll(definitionExplored);
			}
			
			resolveHidsIncremental(cfgInfo, true, fullChecksOption, libPkgsMap, explored);

			resolveOperatorsIncremental(cfgInfo, true, fullChecksOption, libPkgsMap, definitionExplored);

		} catch(BuildCancelException e) {
			// user stopped the build so ignore it.
		}

		long endTime = System.currentTimeMillis();

		DVTLogger.INSTANCE.logInfo("VLOGDT Incremental check unelaborated time = " + (endTime-startTime) + " ms");
	}

	@Override
	public void postElaborationChecks(boolean checksEnabled) {
		DPICChecks.checkDpicMethods(getRfProject(), checksEnabled, progressMonitor);
	}

	public static void debugDelay() { }


	public DefNamedElementPair startConfig(
			String localName, 
			LineInfo start,
			VlogFileInstance fileProcessor,
			VlogMacroZone macroZone,
			boolean isProtected) {

		this.currentFileDef = getFileDefForInstance(fileProcessor);
		this.macroZone = macroZone;
		String groupName = DVTStringUtil.stripMarker(localName, true);
		// A name is complex when stripping markers changed its length, i.e. the written name
		// carried a marker.
		boolean isCmplxCfgName = groupName != null && localName.length() != groupName.length();

		RfConfiguration implicitCfg = null;
		RfNamedElement currentScope = buildScope.getCurrent();
		if (currentScope instanceof RfLibrary) {
			implicitCfg = ((RfLibrary) currentScope).getLocalConfiguration(groupName);
		}

		RfDefElement cfgModel = new RfConfigurationDef(currentFileDef, groupName, start, isProtected);
		RfDefElement alreadyExistingCfgModel = currentFileDef.findDefElement(cfgModel);

		// Reusing an existing def in the same file means a config seen again in that file is
		// pushed as a duplicate scope instead of adding a second declaration.
		if (alreadyExistingCfgModel != null) {
			cfgModel = alreadyExistingCfgModel;
			if (isNamedElementInDef(implicitCfg, alreadyExistingCfgModel)) {
				// scope duplicate cfg def
				pushDuplicateScope(implicitCfg);
				pushScope(cfgModel, implicitCfg);
				return new DefNamedElementPair(cfgModel, implicitCfg);//jump on scope duplicate
			}
		}

		// An implicit configuration with no definitions is cleaned and reused; otherwise a new one
		// is created in the current library or in the library resolved for the file.
		RfConfiguration cfg = (implicitCfg != null && implicitCfg.hasNoDefs(true))
				? implicitCfg : null;
				if (cfg != null) {
					cfg.clean();
				} else {
					// implicit root library
					RfLibrary rootlib = null;
					if (currentScope instanceof RfLibrary) {
						rootlib = (RfLibrary) currentScope;
					} else {
						String rootlibName = resolveLibraryName(fileProcessor);
						rootlib = getOrCreateLibrary(rootlibName);
					}
					if (rootlib == null) {
						// Returns null when no library can be found or created; endConfig and the
						// addConfig methods do nothing on a null config.
						return null;
					}
					cfg = new RfConfiguration(groupName, isCmplxCfgName,
							fileProcessor.getParserPath(), rootlib);
					rootlib.addConfiguration(cfg);
				}

				RfDefElement newCfg = cfg.addDeclaration(cfgModel);
				pushScope(newCfg, cfg);
				return new DefNamedElementPair(newCfg, cfg);
	}

	public void addConfigDefaultLiblist(
			RfConfiguration cfg, 
			List<Identifier> libNames,
			VlogFileInstance fileProcessor,
			LineInfo start,
			boolean isProtected) {

		if(cfg == null) return;
		currentFileDef = getFileDefForInstance(fileProcessor);
		cfg.addDefaultLiblist(libNames,
				currentFileDef, start, isProtected);
	}

	public void addConfigInstanceLiblist(
			RfConfiguration cfg, 
			List<Identifier> instancePath,
			List<Identifier> libNames, 
			VlogFileInstance fileProcessor,
			LineInfo start,
			boolean isProtected
			) {

		if(cfg == null) return;
		currentFileDef = getFileDefForInstance(fileProcessor);
		cfg.addInstanceLiblist(instancePath, libNames, currentFileDef, start, isProtected);
	}

	public void addConfigInstanceUse(
			RfConfiguration cfg, 
			List<Identifier> instancePath,
			List<Identifier> libNames,
			VlogFileInstance fileProcessor,
			LineInfo start,
			DataType type,
			boolean isProtected) {
		if(cfg == null) return;
		currentFileDef = getFileDefForInstance(fileProcessor);
		cfg.addInstanceUse(instancePath, libNames, currentFileDef, start, type, isProtected);
	}

	public void addConfigCellLiblist(
			RfConfiguration cfg, 
			List<Identifier> cellNames,
			List<Identifier> libNames,
			VlogFileInstance fileProcessor,
			LineInfo start,
			boolean isProtected
			) {

		if(cfg == null) return;
		currentFileDef = getFileDefForInstance(fileProcessor);
		cfg.addCellLiblist(cellNames, libNames, currentFileDef, start, isProtected);
	}

	public void addConfigCellUse(
			RfConfiguration cfg, 
			List<Identifier> cellNames,
			List<Identifier> libNames,
			VlogFileInstance fileProcessor,
			LineInfo start,
			DataType type,
			boolean isProtected
			) {

		if(cfg == null) return;
		currentFileDef = getFileDefForInstance(fileProcessor);
		cfg.addCellUse(cellNames, libNames, currentFileDef, start, type, isProtected);
	}

	public void endConfig(
			IDVTFileInstance fileProcessor,
			DefNamedElementPair cfgPair,
			LineInfo end,
			CommentBlock defComment,
			int lastLine) {
		if(cfgPair == null) return;
		RfNamedElement cfg = cfgPair.getNamedElement();
		// While inside a duplicate scope, the existing def's end offset, comment and label are
		// left as they are; only the file scope is restored.
		if(getCountDuplicateScopes() > 0) {
			enterFileScope(fileProcessor, cfg);
			return;
		}

		RfDefElement configDef = cfgPair.getDefElement();
		if(configDef == null) return;
		configDef.setEndOffset(end);
		configDef.setDefComment(defComment);
		configDef.setEndLabel(lastLine);
		enterFileScope(fileProcessor, cfg);
		if(fileProcessor != null) fileProcessor.endDefElement(configDef);
	}


	/**
	 * A default library declaration clears all file-to-library mappings gathered so far, so
	 * mappings given before it are dropped.
	 */
	public void cfgDefaultLibraryDecl(String libName) {
		pendingKey = libName;
		fRfProjectContent.fFileToLibraryWildcardMapping.clear();
		fRfProjectContent.fFileToLibraryExplicitMapping.clear();
	}
	

	
	/**
	 * Resolution order is explicit file mapping, then the including file's library, then
	 * wildcards, then parent folders, then the pending default. Every result is cached in the
	 * explicit map so later lookups for the same path return at once.
	 */
	private String resolveLibraryName(VlogFileInstance fileProcessor) {
		ParserPath pp = fileProcessor.getParserPath();

		String libName = fRfProjectContent.fFileToLibraryExplicitMapping.get(pp.path);
		if (libName != null) {
			return libName;
		}
		
		//returns lib name from the include parent
		VlogFileInstance parentProcessor = fileProcessor.getIncludingFileInfo();
		// Included files take the library of the file that includes them, unless the includer's
		// path contains "__vlog__"; in that case lookup falls through to the path-based rules.
		if (parentProcessor != null && parentProcessor.getParserPath().path.indexOf("__vlog__") == -1) {
			String includerLib = resolveLibraryName(parentProcessor);
			fRfProjectContent.fFileToLibraryExplicitMapping.put(pp.path, includerLib);
			return includerLib;
		}
		
		
		//matches wildcards segment by segment after the common prefix; '...' matches any number of segments
		IPath filePathUpward = Path.fromOSString(pp.path);
		Set<String> wildcards = fRfProjectContent.fFileToLibraryWildcardMapping.keySet();
		if (wildcards != null && !wildcards.isEmpty()) {
			for (String wc : wildcards) {
				IPath wcPath = Path.fromOSString(wc);
	
				boolean match = true;
				int wcSegmentCount = wcPath.segmentCount();
				int fileSegmentCount = filePathUpward.segmentCount();
				// Matching starts after the common leading segments, so only the differing tail of
				// the path goes through the regex comparison.
				int firstMatchingSegments = wcPath.matchingFirstSegments(filePathUpward);
				boolean dotdotdot = false;
				int currentSegment = firstMatchingSegments;
				int wcCurrentSegment = firstMatchingSegments;
	
				while (currentSegment < fileSegmentCount && wcCurrentSegment < wcSegmentCount) {
					String wcCurrentSegmentString = wcPath.segment(wcCurrentSegment);
					if("...".equals(wcCurrentSegmentString)) {
						dotdotdot = true;
						wcCurrentSegment++;
						continue;
					}
					// Turns a wildcard segment into a regex: literal dots are escaped first so "*"
					// can become ".*" and "?" a single-character match, e.g. "*.sv" becomes
					// ".*\.sv".
					String regexp = wcCurrentSegmentString.replace(".", "\\.").replace("*", ".*").replace("?", ".");
					String segment = filePathUpward.segment(currentSegment);
					try {
						// After a "..." segment, non-matching file segments are skipped one by one
						// until the next wildcard segment matches, which also ends the "..." run.
						if(! segment.matches(regexp)) {
							if(!dotdotdot) {
								match = false;
								break;
							}
							currentSegment++;
							continue;
						}
						if(dotdotdot) dotdotdot = false;
					} catch(Exception ex) { /* do nothing */ }
	
					currentSegment++;
					wcCurrentSegment++;
				}
	
				if (match && currentSegment > fileSegmentCount - 1 && wcCurrentSegment > wcSegmentCount - 1) {
					libName = fRfProjectContent.fFileToLibraryWildcardMapping.get(wc);
					fRfProjectContent.fFileToLibraryExplicitMapping.put(pp.path, libName);
					return libName;
				}
			}
		}
		
		// pop lower segments
		do {
			if (filePathUpward.segmentCount() <= 0) {
				break;
			}
			filePathUpward = filePathUpward.removeLastSegments(1);
			libName = fRfProjectContent.fFileToLibraryExplicitMapping.get(filePathUpward.toOSString());
		} while (libName == null);
		
		// With no explicit, include-parent, wildcard or folder match, the last default library
		// name from cfgDefaultLibraryDecl is used, which may be null if none was declared.
		if (libName == null) {
			libName = pendingKey;
			fRfProjectContent.fFileToLibraryExplicitMapping.put(pp.path, libName);
			return libName;
		}
		fRfProjectContent.fFileToLibraryExplicitMapping.put(pp.path, libName);
		return libName;
	}

	@Override
	public void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> requiredFiles) {
		VlogFileInstance vlogFileInstance = getPreprocessingTable().getTopFileInstance();
		if(vlogFileInstance.getParserPath() == null) {
			return;
		}
		collectMatchingFiles(vlogFileInstance, requiredFiles, new HashSet<>());
	}

	private void collectMatchingFiles(VlogFileInstance fileInstance, Map<StringMatcher, Set<String>> requiredFiles, Set<StringMatcher> encountered) {
		if(fileInstance == null) return;
		String name = fileInstance.getShortFileName();
		// Files whose short name starts with "__vlog__" are not collected, but the files they
		// include are still visited.
		if(name == null || name.startsWith("__vlog__")) {
			// ignore
		} else {
			for(Map.Entry<StringMatcher, Set<String>> entry : requiredFiles.entrySet()) {
				StringMatcher matcher = entry.getKey();
				Set<String> value = entry.getValue();
				// Once a matcher has matched an ancestor file, every file included below it is
				// collected for that matcher without testing the path again.
				if(encountered.contains(matcher)) {
					value.add(fileInstance.getParserPath().path);
				} else if(matcher.match(fileInstance.getParserPath().path)) {
					value.add(fileInstance.getParserPath().path);
					encountered.add(matcher);
				}
			}
		}

		List<VlogFileInstance> includedFiles = fileInstance.getIncludedInstances();
		if(includedFiles == null) {
			return;
		}

		for(VlogFileInstance inst : includedFiles) {
			// Each include branch gets its own copy of the matched set, so a matcher hit in one
			// subtree pulls in every file below that hit but not its siblings.
			collectMatchingFiles(inst, requiredFiles, new HashSet<>(encountered));
		}
	}

	@Override
	public Set<String> computeFilesInMacroReparseStack(IRfDefElement rfDefElement) {
		if(!(rfDefElement instanceof RfDefElement)) {
			return null;
		}
		RfDefElement def = (RfDefElement) rfDefElement;
		ReparseInfo reparseInfo = def.getReparseInfo();
		if(reparseInfo == null) {
			return null;
		}
		if(reparseInfo.getReparseStackSize() == 0) {
			return null;
		}
		Set<String> files = new HashSet<>();
		for(ReparseInfo.ReparseElement e : reparseInfo.getReparseStack()) {
			if(e.getReparseMacroFile() == null) {
				continue;
			}
			ParserPath fileReparse = e.getReparseMacroFile();
			if(fileReparse.path == null) {
				continue;
			}
			files.add(fileReparse.path);
		}
		return files;
	}

	public void setToolCompat(IBuildConfigParserConstants.ToolCompat fToolCompat) {
		this.fRfProjectContent.fToolCompat = fToolCompat;
	}
	@Override
	public IBuildConfigParserConstants.ToolCompat getToolCompat() {
		return fRfProjectContent.fToolCompat;
	}


	public void setElaborationEnabled(IncrementalElaborationKind fIncrementalElaborationMode) {
		this.fRfProjectContent.fIncrementalElaborationKind = fIncrementalElaborationMode;
	}


	@Override
	public ElementType computeElementType(IRfNamedElement namedElement, ElementPath ap) {
		ElementType elementType = null;

		if (namedElement instanceof RfActionBlock) {
			elementType = new ElementType(ElementTypeName.BLOCK, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfAssertExpect) {
			if (((RfAssertExpect) (namedElement)).isExpect()) {
				elementType = new ElementType(ElementTypeName.EXPECT, ElementTypeLanguage.SV);
			} else {
				elementType = new ElementType(ElementTypeName.ASSERT, ElementTypeLanguage.SV);
			}
		} else if (namedElement instanceof RfChecker) {
			elementType = new ElementType(ElementTypeName.CHECKER, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfClass) {
			elementType = new ElementType(ElementTypeName.CLASS, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfClockingBlock) {
			elementType = new ElementType(ElementTypeName.CLOCKING_BLOCK, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfConstraint) {
			elementType = new ElementType(ElementTypeName.CONSTRAINT, ElementTypeLanguage.SV);
		}  else if (namedElement instanceof RfCovergroup) {
			elementType = new ElementType(ElementTypeName.COVER_GROUP, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfField) {
			if (namedElement instanceof RfInstance) {
				IRfNamedElement type = null;
				// Without an element path only the statically associated type is known; with a
				// path the instance is resolved through its generic design, so the same instance
				// may map to different kinds per path.
				if (ap == null) {
						type = ((RfInstance) namedElement).getAssociatedType();
				} else {
					type = ((RfInstance) namedElement).getGenericDesign(ap);
				}
				// Anything that resolves to none of interface, module, checker or program,
				// including an unresolved null type, is reported as a plain INSTANCE.
				if (type instanceof RfInterface) {
					elementType = new ElementType(ElementTypeName.INTERFACE_INSTANCE, ElementTypeLanguage.SV);
				} else if (type instanceof RfModule) {
					elementType = new ElementType(ElementTypeName.MODULE_INSTANCE, ElementTypeLanguage.SV);
				} else if (type instanceof RfChecker) {
					elementType = new ElementType(ElementTypeName.CHECKER_INSTANCE, ElementTypeLanguage.SV);
				} else if (type instanceof RfProgram) {
					elementType = new ElementType(ElementTypeName.PROGRAM_INSTANCE, ElementTypeLanguage.SV);
				} else {
					elementType = new ElementType(ElementTypeName.INSTANCE, ElementTypeLanguage.SV);
				}
			} else if (((RfField) namedElement).isEvent()) {
				elementType = new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.SV);
			} else if (((RfField) namedElement).isVariable()) {
				elementType = new ElementType(ElementTypeName.VARIABLE, ElementTypeLanguage.SV);
			} else if (((RfField) namedElement).isParameter()) {
				elementType = new ElementType(ElementTypeName.PARAMETER, ElementTypeLanguage.SV);
			} else if (((RfField) namedElement).isTypeParameter()) {
				elementType = new ElementType(ElementTypeName.TYPE_PARAMETER, ElementTypeLanguage.SV);
			} else if ((namedElement instanceof RfCovercross) && !namedElement.getName().contains("@")) {
				elementType = new ElementType(ElementTypeName.COVER_CROSS, ElementTypeLanguage.SV);
			} else if ((namedElement instanceof RfCoverpoint) && !namedElement.getName().contains(".")) {
				elementType = new ElementType(ElementTypeName.COVER_POINT, ElementTypeLanguage.SV);
			} else if (namedElement instanceof RfPort) {
				elementType = new ElementType(ElementTypeName.PORT, ElementTypeLanguage.SV);
			} else {
				elementType = new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.SV);
			}
		} else if ((namedElement instanceof RfFunction) && !((RfFunction) namedElement).isTask()) {
			elementType = new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.SV);
		} else if ((namedElement instanceof RfFunction) && ((RfFunction) namedElement).isTask()) {
			elementType = new ElementType(ElementTypeName.TASK, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfGenerateBlock) {
			elementType = new ElementType(ElementTypeName.GENERATE_BLOCK, ElementTypeLanguage.SV);
		}  else if (namedElement instanceof RfInterface) {
			elementType = new ElementType(ElementTypeName.INTERFACE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfModule) {
			elementType = new ElementType(ElementTypeName.MODULE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfPackage) {
			elementType = new ElementType(ElementTypeName.PACKAGE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfLibrary) {
			elementType = new ElementType(ElementTypeName.LIBRARY, ElementTypeLanguage.SV);
		}  else if (namedElement instanceof RfPrimitive) {
			elementType = new ElementType(ElementTypeName.PRIMITIVE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfProgram) {
			elementType = new ElementType(ElementTypeName.PROGRAM, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfPropertySequence) {
			elementType = new ElementType(ElementTypeName.PROPERTY_SEQUENCE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfTypeAlias) {
			elementType = new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfConfiguration) {
			elementType = new ElementType(ElementTypeName.CONFIGURATION, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfModport) {
			elementType = new ElementType(ElementTypeName.MODPORT, ElementTypeLanguage.SV);
		}

		// Null when the element matches none of the known kinds; callers must handle a missing
		// type.
		return elementType;
	}

	@Override
	public ElementType computeElementType(IRfDefElement defElement, IRfNamedElement namedElement, ElementPath ap) {

			ElementType elementType = null;

			if (defElement instanceof RfActionBlockDef) {
				elementType = new ElementType(ElementTypeName.BLOCK, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfAssertExpectDef) {
				// Assumes the def's named element is an RfAssertExpect; any other element here
				// fails with a ClassCastException instead of returning null.
				if (((RfAssertExpect) (defElement.getNamedElement())).isExpect()) {
					elementType = new ElementType(ElementTypeName.EXPECT, ElementTypeLanguage.SV);
				} else {
					elementType = new ElementType(ElementTypeName.ASSERT, ElementTypeLanguage.SV);
				}
			} else if (defElement instanceof RfCheckerDef) {
				elementType = new ElementType(ElementTypeName.CHECKER, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfClassDef) {
				elementType = new ElementType(ElementTypeName.CLASS, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfClockingBlockDef) {
				elementType = new ElementType(ElementTypeName.CLOCKING_BLOCK, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfConstraintDef) {
				elementType = new ElementType(ElementTypeName.CONSTRAINT, ElementTypeLanguage.SV);
			}  else if (defElement instanceof RfCovergroupDef) {
				elementType = new ElementType(ElementTypeName.COVER_GROUP, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfFieldDef) {
				// The def's named element is cast to RfField before the instance test, so an
				// RfFieldDef must always carry an RfField or this throws.
				if(((RfField) defElement.getNamedElement()) instanceof RfInstance) {
					IRfNamedElement type = null;
					RfInstance rfInstance = ((RfInstance) defElement.getNamedElement());
					if (ap == null) {
						type = rfInstance.getAssociatedType();
					} else {
						type = rfInstance.getGenericDesign(ap);
					}
					if (type instanceof RfInterface) {
						elementType = new ElementType(ElementTypeName.INTERFACE_INSTANCE, ElementTypeLanguage.SV);
					} else if (type instanceof RfModule) {
						elementType = new ElementType(ElementTypeName.MODULE_INSTANCE, ElementTypeLanguage.SV);
					} else if (type instanceof RfChecker) {
						elementType = new ElementType(ElementTypeName.CHECKER_INSTANCE, ElementTypeLanguage.SV);
					} else if (type instanceof RfProgram) {
						elementType = new ElementType(ElementTypeName.PROGRAM_INSTANCE, ElementTypeLanguage.SV);
					} else {
						elementType = new ElementType(ElementTypeName.INSTANCE, ElementTypeLanguage.SV);
					}
				} else if (((RfField) defElement.getNamedElement()).isEvent()) {
					elementType = new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.SV);
				} else if (((RfField) defElement.getNamedElement()).isVariable()) {
					elementType = new ElementType(ElementTypeName.VARIABLE, ElementTypeLanguage.SV);
				} else if (((RfField) defElement.getNamedElement()).isParameter()) {
					elementType = new ElementType(ElementTypeName.PARAMETER, ElementTypeLanguage.SV);
				} else if (((RfField) defElement.getNamedElement()).isTypeParameter()) {
					elementType = new ElementType(ElementTypeName.TYPE_PARAMETER, ElementTypeLanguage.SV);
				} else if ((defElement.getNamedElement() instanceof RfCovercross) && !defElement.getNamedElement().getName().contains("@")) {
					elementType = new ElementType(ElementTypeName.COVER_CROSS, ElementTypeLanguage.SV);
				} else if ((defElement.getNamedElement() instanceof RfCoverpoint) && !defElement.getNamedElement().getName().contains(".")) {
					elementType = new ElementType(ElementTypeName.COVER_POINT, ElementTypeLanguage.SV);
				} else if (defElement.getNamedElement() instanceof RfPort) {
					elementType = new ElementType(ElementTypeName.PORT, ElementTypeLanguage.SV);
				} else {
					elementType = new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.SV);
				}
			}  else if ((defElement instanceof RfFunctionDef) && !((RfFunction) defElement.getNamedElement()).isTask()) {
				elementType = new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.SV);
			} else if ((defElement instanceof RfFunctionDef) && ((RfFunction) defElement.getNamedElement()).isTask()) {
				elementType = new ElementType(ElementTypeName.TASK, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfGenerateBlockDef) {
				elementType = new ElementType(ElementTypeName.GENERATE_BLOCK, ElementTypeLanguage.SV);
			}  else if (defElement instanceof RfInterfaceDef) {
				elementType = new ElementType(ElementTypeName.INTERFACE, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfModuleDef) {
				elementType = new ElementType(ElementTypeName.MODULE, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfPackageDef) {
				elementType = new ElementType(ElementTypeName.PACKAGE, ElementTypeLanguage.SV);
			}   else if (defElement instanceof RfPrimitiveDef) {
				elementType = new ElementType(ElementTypeName.PRIMITIVE, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfProgramDef) {
				elementType = new ElementType(ElementTypeName.PROGRAM, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfPropertySequenceDef) {
				elementType = new ElementType(ElementTypeName.PROPERTY_SEQUENCE, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfTypeAliasDef) {
				elementType = new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfConfigurationDef) {
				elementType = new ElementType(ElementTypeName.CONFIGURATION, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfModportDef) {
				elementType = new ElementType(ElementTypeName.MODPORT, ElementTypeLanguage.SV);
			}
			return elementType;
	} // the delta container
    private transient Deque<RfNamedElement> duplicateScopes;

    @Override
    public RfProjectState getProjectState() {
		return projectState;
	}

	@Override
	public void setProjectState(RfProjectState projectState) {
		this.projectState = projectState;
	}

	@Override
	public IIdleListener getIdleListener() {
		// Created lazily once and then reused, so the same listener instance is always returned.
		if(idleListener != null)
			return idleListener;
		// create the idle listener
		idleListener = new IIdleListener() {

			@Override
			public void platformIsIdle() {
				// On idle, project persistence is written out in the background.
				Utils.getInstance().updatePersistence(RfProject.this, false, true, false);
			}

			@Override
			public boolean isWriteDone() {
				return Utils.getInstance().isPersistenceStale(project);
			}
		};
		return idleListener;
 	}

    @Override
    public void deepClean() {
		fRfProjectContent.deepClean();
        if(duplicateScopes != null) {
            duplicateScopes.clear();
        }
        // These getters are called only for their side effect of rebuilding the tables cleared
        // above, before the superclass clean runs.
        getPreprocessingTable();
        getSourceFileToBuildFileMapping();
        super.deepClean();
        // add the predefined library, just after deepClean
        addPredefinedLibrary();

        RfHidImplicit.cleanCaches();
	}

    public static void debugIncrement1() {
        if(DVTLogger.INSTANCE.isDebugMode())
            instanceCounter.incrementAndGet();
    }

    public static void incrementTime1(int howMany) {
        if(DVTLogger.INSTANCE.isDebugMode())
            associatedTypesTimeMs.addAndGet(howMany);
    }

    public static void debugIncrement2() {
        if(DVTLogger.INSTANCE.isDebugMode())
            sequenceCounter.incrementAndGet();
    }

    @Override
    public final RfCompiledFiles readCompiledFiles(BuildConfigManagerCommon.PersistenceModeWrapper readLibrary) {
        return RfManager.getInstance().getPersistence2(project).readCompiledFiles(readLibrary);
    }

    @Override
    public boolean preRestore() {
        Persistence persistence = RfManager.getInstance().getPersistence2(project);
        // Manual-save precompile mode restores without the library part of the database; every
        // other mode uses the regular restore.
        BuildConfigManagerCommon.PersistenceModeWrapper mode = (BuildConfigManager.getPrecompileGlobalMode(project) ==  BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE ? BuildConfigManagerCommon.PersistenceModeWrapper.createDbSaveWithoutLibrary() : BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
        return persistence.restoreCompiledFiles(this, mode);
    }

    @Override
    public void restore(IProgressMonitor monitor) {
        Persistence persistence = RfManager.getInstance().getPersistence2(project);
        boolean manualSave = (BuildConfigManager.getPrecompileGlobalMode(project) ==  BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE);
        BuildConfigManagerCommon.PersistenceModeWrapper mode = manualSave ? BuildConfigManagerCommon.PersistenceModeWrapper.createDbSaveWithoutLibrary() : BuildConfigManagerCommon.PersistenceModeWrapper.createRegular();
        persistence.restoreProject(this, monitor,null, mode);

        // In manual-save mode the active build configuration file is reopened with the build
        // config editor.
        if(manualSave)
            PropertiesManager.setSessionProperty(BuildConfigManager.getActiveBuildConfigFile(project), PropertyTypes.DEFAULT_EDITOR_KEY, "ro.evvono.dvt.ui.editor.BuildConfigEditor");

        Utils.getInstance().scheduleReparse(this);

        //dvt type resolution:
        semanticErrorsCategory = IRfSingleLangProject.SemanticErrorsCategory.RESOLVE_IMPORTS;
        resolveImports2(false, true, false);
        semanticErrorsCategory = IRfSingleLangProject.SemanticErrorsCategory.CLASS_PARENTS;
        clearDirtyImports(this);
    }

    /**
     * Links every file definition of the project content back to this project after it was read.
     */
    public void postReadObject() {
        // Project references on file definitions are transient, so they must be relinked after
        // deserialization before any file definition is used.
        for(RfFileDef fileDef: fRfProjectContent.fParserPath2FileDefMap.values()) {
            fileDef.setRfProject(this);
        }
    }

    public DefNamedElementPair startAmsDiscipline(WrapperInfo info) {
        currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
        macroZone = info.getMacroZone();
        RfNamedElement currentScope = buildScope.getCurrent();
        String disciplineName = info.getName();

        // The delta container is only present during incremental builds; it collects names whose
        // types changed so dependents can be refreshed.
        if (deltaContainer != null) {
            deltaContainer.changedTypeNames.add(disciplineName);
        }

        RfDiscipline disc = currentScope.getLocalMember(RfDiscipline.class, disciplineName, false, building);
        RfDefElement disciplineDef = new RfDisciplineDef(currentFileDef, info);
        RfDefElement currentDisciplineDef = currentFileDef.findDefElement(disciplineDef);
        // When the file already holds an equal definition, that existing definition is reused so
        // repeated parses do not add copies.
        if (currentDisciplineDef != null) {
            disciplineDef = currentDisciplineDef;
            // check if current def is part of the named element
            if (isNamedElementInDef(disc, currentDisciplineDef)) {
                pushDuplicateScope(disc);
                pushScope(disciplineDef, disc);
                return new DefNamedElementPair(disciplineDef, disc);
            }
        }
        // reuse an existing discipline that has no definitions left
        RfDiscipline merged = (disc != null) && disc.hasNoDefs(true) ? disc : null;
        if (merged == null) {
            merged = new RfDiscipline(disciplineName, info.isTrimmed());
            currentScope.addMember(merged);
        }
        merged.setMacroZone(macroZone);
        RfDefElement returnDiscDef = merged.addDeclaration(disciplineDef);
        pushScope(returnDiscDef, merged);
        return new DefNamedElementPair(returnDiscDef, merged);
    }

    public void endAmsDiscipline(IDVTFileInstance fileInstance, DefNamedElementPair discPair, LineInfo lineInfo, CommentBlock comment) {
        if (discPair == null) {
            return;
        }
        RfNamedElement discipline = discPair.getNamedElement();
        // While duplicate scopes are open, the end offset and comment are left untouched so the
        // existing definition keeps its recorded data.
        if (getCountDuplicateScopes() > 0) {
            enterFileScope(fileInstance, discipline);
            return;
        }
        RfDefElement disciplineDef = discPair.getDefElement();
        // Returns early without re-entering the file scope when there is no definition to finish.
        if (disciplineDef == null) {
            return;
        }
        disciplineDef.setEndOffset(lineInfo);
        if (comment != null) {
            disciplineDef.setDefComment(comment);
        }
        enterFileScope(fileInstance, discipline);
    }

    public void setAmsNatureBinding(WrapperInfo info, String bindingName){
        currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
        macroZone = info.getMacroZone();
        RfNamedElement currentScope = buildScope.getCurrent();

        if (currentScope instanceof RfDiscipline){
            // Only the exact binding name "flow" sets the flow nature; every other name is taken
            // as the potential nature. Outside a discipline scope the binding is ignored.
            if ("flow".equals(bindingName))
                ((RfDiscipline) currentScope).setFlowNatureName(info.getName());
            else
                ((RfDiscipline) currentScope).setPotentialNatureName(info.getName());
        }
    }

    public  DefNamedElementPair startAmsNature(WrapperInfo info, NatureParent natureParent) {
        currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
        macroZone = info.getMacroZone();
        RfNamedElement currentScope = buildScope.getCurrent();
        String natureName = info.getName();

        if (deltaContainer != null) {
            deltaContainer.changedTypeNames.add(natureName);
        }

        RfNature nat = currentScope.getLocalMember(RfNature.class, natureName, false/*specializeRemainingGenerics*/, building);
        RfDefElement natureDef = new RfNatureDef(currentFileDef, info);
        RfDefElement currentNatureDef = currentFileDef.findDefElement(natureDef);
        if (currentNatureDef != null) {
            natureDef = currentNatureDef;
            // check if current def is part of the named element
            if (isNamedElementInDef(nat, currentNatureDef)) {
                pushDuplicateScope(nat);
                pushScope(natureDef, nat);
                return new DefNamedElementPair(natureDef, nat);
            }
        }
        // reuse an existing nature that has no definitions left
        RfNature merged = (nat != null) && nat.hasNoDefs(true) ? nat : null;
        if (merged == null) {
            merged = new RfNature(natureName, info.isTrimmed());
            currentScope.addMember(merged);
        }
        // The parent is set even on a reused nature, so the latest declaration decides it.
        merged.setParent(natureParent);
        merged.setMacroZone(macroZone);
        RfDefElement returnNatDef = merged.addDeclaration(natureDef);
        pushScope(returnNatDef, merged);
        return new DefNamedElementPair(returnNatDef, merged);
    }


    public void startAmsNatureAttr(WrapperInfo wrapper, String ruleName) {
        // the definition scope in PP
        currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapper.getFileInstance());
        macroZone = wrapper.getMacroZone();
        // get definition scope in RF
        RfNamedElement defScope = buildScope.getCurrent();
        // get definition name
        String name = wrapper.getName();
        // A delta container is present only during incremental builds; each started definition
        // name is recorded as changed.
        if (deltaContainer != null){
            deltaContainer.changedTypeNames.add(name);
        }
        // The lookup passes "building" so that, during a build, a symbol left over from an earlier
        // build can be found and reused.
        RfNatureAttr prevSymbol = defScope.getLocalMember(RfNatureAttr.class, name, false, building);
        RfDefElement def = new RfNatureAttrDef(currentFileDef, wrapper);
        RfDefElement prevDef = currentFileDef.findDefElement(def);
        // check for duplicate definitions of a member
        if (prevDef != null) {
            def = prevDef;
            if (isNamedElementInDef(prevSymbol, prevDef)) {
                // found the same nature attr def for nature attr description
                currentFileDef.addChildDef(def);
                return; // no need to add again the nature attr in the members
            }
        }
        RfNatureAttr symbol;
        // A fresh symbol is created when none exists or the existing one still holds definitions.
        // A symbol left with no definitions, for example after an incremental removal, is reused
        // in place so references to it stay valid.
        if (prevSymbol == null || !prevSymbol.hasNoDefs(true)) {
            symbol = new RfNatureAttr(name, wrapper.isTrimmed());
            defScope.addMember(symbol);
        } else {
            symbol = prevSymbol;
        }
        symbol.setValue(ruleName);
        symbol.setMacroZone(macroZone);
        // addDeclaration may return a different def than the one passed in. The returned one is
        // what gets attached to the file.
        def = symbol.addDeclaration(def);
        currentFileDef.addChildDef(def);
    }

    /**
     * A null pair means the start call produced nothing, so there is no scope to leave.
     */
    public void endAmsNature(IDVTFileInstance fileInstance, DefNamedElementPair defPare, LineInfo endWrapper, CommentBlock defComment) {
        if (defPare == null) {
            return;
        }
        RfNamedElement defScope = defPare.getNamedElement();
        // this occurs when the previous nature is a duplicate definition
        if (getCountDuplicateScopes() > 0) {
            enterFileScope(fileInstance, defScope);
            return;
        }
        RfDefElement prevDef = defPare.getDefElement();
        // When the def is null, the file scope is not re-entered.
        if (prevDef == null) {
            return;
        }
        prevDef.setEndOffset(endWrapper);
        if (defComment != null) {
            prevDef.setDefComment(defComment);
        }
        enterFileScope(fileInstance, defScope);
    }

    public DefNamedElementPair startAmsConnectRules(WrapperInfo wrapper) {
        // the definition scope in PP
        currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapper.getFileInstance());
        macroZone = wrapper.getMacroZone();
        // get definition scope in RF
        RfNamedElement defScope = buildScope.getCurrent();
        // get definition name
        String name = wrapper.getName();
        if (deltaContainer != null){
            deltaContainer.changedTypeNames.add(name);
        }
        RfConnectRules prevSymbol = defScope.getLocalMember(RfConnectRules.class, name, false, building);
        RfDefElement def = new RfConnectRulesDef(currentFileDef, wrapper);
        RfDefElement prevDef = currentFileDef.findDefElement(def);
        // check for duplicate definitions of a member
        if (prevDef != null) {
            def = prevDef;
            // For a duplicate, the scope is still pushed and a pair is returned, so the matching
            // end call has something to pop. pushDuplicateScope makes that end call skip updating
            // the end offset and comment.
            if (isNamedElementInDef(prevSymbol, prevDef)) {
                pushDuplicateScope(prevSymbol);
                pushScope(def, prevSymbol);
                return new DefNamedElementPair(def, prevSymbol);
            }
        }
        RfConnectRules symbol;
        if (prevSymbol == null || !prevSymbol.hasNoDefs(true)) {
            symbol = new RfConnectRules(name, wrapper.isTrimmed());
            defScope.addMember(symbol);
        } else {
            symbol = prevSymbol;
        }
        symbol.setMacroZone(macroZone);
        def = symbol.addDeclaration(def);
        pushScope(def, symbol);
        return new DefNamedElementPair(def, symbol);
    }

    public void endAmsConnectRules(IDVTFileInstance fileInstance, DefNamedElementPair defPare, LineInfo endWrapper, CommentBlock defComment) {
        if (defPare == null) {
            return;
        }
        RfNamedElement defScope = defPare.getNamedElement();
        // this occurs when the previous connect rules are a duplicate definition
        if (getCountDuplicateScopes() > 0) {
            enterFileScope(fileInstance, defScope);
            return;
        }
        RfDefElement prevDef = defPare.getDefElement();
        if (prevDef == null) {
            return;
        }
        prevDef.setEndOffset(endWrapper);
        if (defComment != null) {
            prevDef.setDefComment(defComment);
        }
        enterFileScope(fileInstance, defScope);
    }

    public DefNamedElementPair startAmsParamset(WrapperInfo wrapper) {
        // the definition scope in PP
        currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapper.getFileInstance());
        macroZone = wrapper.getMacroZone();
        // get definition scope in RF
        RfNamedElement defScope = buildScope.getCurrent();
        // get definition name
        String name = wrapper.getName();
        if (deltaContainer != null){
            deltaContainer.changedTypeNames.add(name);
        }
        RfParamset prevSymbol = defScope.getLocalMember(RfParamset.class, name, false, building);
        RfDefElement def = new RfParamsetDef(currentFileDef, wrapper);
        RfDefElement prevDef = currentFileDef.findDefElement(def);
        // check for duplicate definitions of a member
        if (prevDef != null) {
            def = prevDef;
            if (isNamedElementInDef(prevSymbol, prevDef)) {
                pushDuplicateScope(prevSymbol);
                pushScope(def, prevSymbol);
                return new DefNamedElementPair(def, prevSymbol);
            }
        }
        RfParamset symbol;
        if (prevSymbol == null || !prevSymbol.hasNoDefs(true)) {
            symbol = new RfParamset(name, wrapper.isTrimmed());
            defScope.addMember(symbol);
        } else {
            symbol = prevSymbol;
        }
        symbol.setMacroZone(macroZone);
        def = symbol.addDeclaration(def);
        pushScope(def, symbol);
        return new DefNamedElementPair(def, symbol);
    }

    public void endAmsParamset(IDVTFileInstance fileInstance, DefNamedElementPair defPare, LineInfo endWrapper, CommentBlock defComment) {
        if (defPare == null) {
            return;
        }
        RfNamedElement defScope = defPare.getNamedElement();
        // this occurs when the previous paramset is a duplicate definition
        if (getCountDuplicateScopes() > 0) {
            enterFileScope(fileInstance, defScope);
            return;
        }
        RfDefElement prevDef = defPare.getDefElement();
        if (prevDef == null) {
            return;
        }
        prevDef.setEndOffset(endWrapper);
        if (defComment != null) {
            prevDef.setDefComment(defComment);
        }
        enterFileScope(fileInstance, defScope);
    }
    
    @Override
    public void syncCancelSave() {
        RfManager.getInstance().getPersistence2(project).cancelSave();
    }
    
    /**
     * The path is built from the project name under the temp directory, so two projects with the
     * same name map to the same file. For example, a project "p" gives "__vlog__p__top.sv".
     */
    public static IPath getVlogTopPath(IProject proj) {
        return Utils.getInstance().getTempPath().addTrailingSeparator().append("__vlog__" + proj.getName() + "__top.sv");
    }
    
    

    public DefNamedElementPair startVunit(WrapperInfo wrapper, String ruleName, HidImplicit[] stamps) {
        // the definition scope in PP
        currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapper.getFileInstance());
        macroZone = wrapper.getMacroZone();
        // get definition scope in RF
        RfNamedElement defScope = buildScope.getCurrent();
        // get definition name
        String name = wrapper.getName();
        if (deltaContainer != null){
            deltaContainer.changedTypeNames.add(name);
        }
        RfVunit prevSymbol = defScope.getLocalMember(RfVunit.class, name, false, building);
        RfDefElement def = new RfVunitDef(currentFileDef, wrapper);
        RfDefElement prevDef = currentFileDef.findDefElement(def);
        // check for duplicate definitions of a member
        if (prevDef != null) {
            def = prevDef;
            if (isNamedElementInDef(prevSymbol, prevDef)) {
                pushDuplicateScope(prevSymbol);
                // Vunit scopes are pushed with the extra flag, and endVunit leaves them with
                // enterFileScopeOptional using the same flag.
                pushScope(def, prevSymbol, true); 
                return new DefNamedElementPair(def, prevSymbol);
            }
        }
        RfVunit symbol;
        if (prevSymbol == null || !prevSymbol.hasNoDefs(true)) {
            symbol = new RfVunit(name, wrapper.isTrimmed(), ruleName, stamps);
            defScope.addMember(symbol);
        } else {
            symbol = prevSymbol;
            symbol.setTimescale(stamps);
            checkIfExistImplicitIncludedGenerateBlocks(symbol, def);
        }
        symbol.setTargetModuleOrInstance(wrapper.getNames());
        def = symbol.addDeclaration(def);
        pushScope(def, symbol, true);
        return new DefNamedElementPair(def, symbol);
    }

    /**
     * Unlike the AMS end methods, a null def returns before the duplicate check, and no def
     * comment is recorded.
     */
    public void endVunit(IDVTFileInstance fileInstance, DefNamedElementPair defPare, LineInfo endWrapper) {
        if (defPare == null) {
            return;
        }
        RfDefElement prevDef = defPare.getDefElement();
        if (prevDef == null) {
            return;
        }
        RfNamedElement defScope = defPare.getNamedElement();
        // this occurs when the previous vunit is a duplicate definition
        if (getCountDuplicateScopes() > 0) {
            enterFileScopeOptional(fileInstance, defScope, true);
            return;
        }
        prevDef.setEndOffset(endWrapper);
        enterFileScopeOptional(fileInstance, defScope, true);
        // The def is closed on the file instance and implicit generate members are rebuilt only
        // for a non-duplicate vunit.
        if (fileInstance != null) {
            fileInstance.endDefElement(prevDef);
        }
        rebuildImplicitGenerateMembers(prevDef, defScope);
    }

    public void addReference(RfLibrary lib, String libName, RfNamedElement ref){
        // Predefined elements are never recorded as library references.
        if (lib == null || ref == null || ref.isPredefined()){
            return;
        }
        lib.addReference(libName, ref);
    }
    
    public Collection<IRfNamedElement> getReferences(RfLibrary lib, String libName){
        // Returns null, not an empty collection, when either argument is null.
        if (libName == null || lib == null){
            return null;
        }
        return lib.getReferences(libName);
    }
    

    /**
     * Compares by identity, not equals, so only the exact symbol object counts as contained in the
     * def.
     */
    private boolean isNamedElementInDef(RfNamedElement parent, RfDefElement def) {
        if (parent == null) {
            return false;
        }
        List<RfNamedElement> names = def.getNamedElements();
        if (names == null || names.isEmpty()) {
            return false;
        }
        for (RfNamedElement element : names) {
            if (element == parent) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public DVTPFModel getPFModel() {
        return formatModel;
    }

    @Override
    public void setPFModel(DVTPFModel formatModel) {
        this.formatModel = formatModel;
    }

    /**
     * 
     * adds the user defined functions and tasks from the build config
     * so they can be recognized on the xLabel evaluation routine
     */
    private void initPredefinedGlobal() {
        PREDEFINED_GLOBAL.addUserDefinedFunctions(BuildConfigManager.getUserDefinedFunctions(project));
        PREDEFINED_GLOBAL.addUserDefinedTasks(BuildConfigManager.getUserDefinedTasks(project));
        PREDEFINED_GLOBAL.addSimulatorSpecificSystemMethods();
    }
    
    public void setOvmProject(OVMProject proj){
        ovmProject = proj;
    }
    
    public OVMProject getOvmProject(){
        return ovmProject;
    }
    
    @Override
    public IRfNamedElement elementPathMember(String name, boolean withReference,
                                             boolean copyIfAlreadyOwned, 
                                             boolean matchSkeletonElem, boolean resolveDefSymbol,
                                             IRfNamedElement defScope,
                                             Set<Class<? extends IRfNamedElement>> memberFilters,
                                             IRfNamedElement contextScope, ParserPath ppath, int lineInFile) {
        if (memberFilters != null && memberFilters.contains(VlogMacroInfo.class)) {
            // A line of -1 means there is no position. The file-local lookup is skipped, and the
            // result falls back to the first macro matching the prefix.
            if (ppath != null && lineInFile != -1) {
                // first try to find the member from this file
                IRfNamedElement member = this.getMacroBeforeLineInFile(name, ppath,
                        lineInFile);
                if (member != null)
                {
                    return member;
                }
            }

            // now try to find the macro by just traversing the map
            // but for this case we return only a macro starting with given prefix
            List<RfNamedElement> matches = this.getMacrosWithPrefix(name,
                    1);
            return matches != null && !matches.isEmpty() ? matches.get(0)
                    : null;
        } else {
            return super.elementPathMember(name, withReference,
                    copyIfAlreadyOwned, matchSkeletonElem,
                    resolveDefSymbol, defScope, memberFilters,
                    contextScope, ppath, lineInFile);
        }
    }

    public static boolean isEnableDefBeforeUseCheck(RfProject prj, IRfDefElement usageDef, IRfDefElement declDef) {
        if (prj == null || !(usageDef instanceof RfDefElement) || !(declDef instanceof RfDefElement)) {
            return false;
        }
        return prj.isDefBeforeUseAllowed(usageDef.getParserPath(), declDef.getParserPath());
    }
    
    /**
     * 
     * @param usageDefPath DefElement parser path representing the usage of a symbol
     * @param declDefPath DefElement parser path representing the declaration of the symbol
     * @return the result for the configured usage-before-declaration scope, taking into account
     *  wildcard and automatically configured files
     */
    private boolean isDefBeforeUseAllowed(ParserPath usageDefPath, ParserPath declDefPath) {
        // A parser path with file index 0 is never allowed use before declaration, whatever scope
        // is configured.
        if (usageDefPath == null || declDefPath == null || getFileIndex(usageDefPath) == 0
                || getFileIndex(declDefPath) == 0) {
            return false;
        }
        // The scope is read from the build config lazily, once, and then cached in a transient
        // field.
        if (usageBeforeDeclarationScope == null) {
            usageBeforeDeclarationScope = BuildConfigManager.getUsageBeforeDeclarationScope(getProject());
        }
        boolean isWildcard = fRfProjectContent.fWildcardConfiguredParserPaths != null &&
            (fRfProjectContent.fWildcardConfiguredParserPaths.contains(declDefPath) 
                || fRfProjectContent.fWildcardConfiguredParserPaths.contains(usageDefPath));
        boolean isAuto = fRfProjectContent.fAutoConfiguredParserPaths != null &&
            (fRfProjectContent.fAutoConfiguredParserPaths.contains(declDefPath)
                || fRfProjectContent.fAutoConfiguredParserPaths.contains(usageDefPath)); 
        final boolean sameFile = usageDefPath.equals(declDefPath);
        final boolean sharedInvocation = sharesInvocation(usageDefPath, declDefPath);

        // The cases fall through deliberately, so each scope adds its own condition on top of the
        // narrower one. INVOCATION requires a shared invocation before the ALL rule applies. ALL
        // holds unless either file is wildcard or auto configured, and in that case falls back to
        // the FILE rule. FILE holds only within the same file.
        switch(usageBeforeDeclarationScope) {
        case INVOCATION:
            if (!sharedInvocation)
            {
                return false;
            }
            // falls through
        case ALL:
            if (!isWildcard && !isAuto)
            {
                return true;
            }
            // falls through
        case FILE:
            return sameFile;      
        default:
            return false;
        }        
    }

    /**
     * Returns true when both paths were recorded under at least one common invocation index. A
     * missing map or an unrecorded path counts as not shared.
     */
    private boolean sharesInvocation(ParserPath usageDefPath, ParserPath declDefPath) {
        if (fRfProjectContent.fInvocationIndicesByPath == null)
        {
            return false;
        }
        
        Set<Integer> parser1Indices = fRfProjectContent.fInvocationIndicesByPath.get(usageDefPath);
        if (parser1Indices == null || parser1Indices.isEmpty())
        {
            return false;
        }

        Set<Integer> parser2Indices = fRfProjectContent.fInvocationIndicesByPath.get(declDefPath);
        if (parser2Indices == null || parser2Indices.isEmpty())
        {
            return false;
        }

        for (Integer i : parser1Indices)
        {
            if (parser2Indices.contains(i))
            {
                return true;
            }
        }
        
        return false;
    }

    private void configureParserPaths() {
        // Both sets are replaced on every call, before the null invocation check. A project with
        // no invocations ends with empty sets, not null ones.
        fRfProjectContent.fAutoConfiguredParserPaths = new HashSet<ParserPath>();
        fRfProjectContent.fWildcardConfiguredParserPaths = new HashSet<ParserPath>();
        
        List<Invocation> invocations = BuildConfigManager.getInvocations(project);
        if (invocations == null) {
            return;
        }
        
        // preprocessing tree of inclusions for zero invocations
        Set<Integer> zeroInvocationsIndices = new HashSet<Integer>();
        
        for (Iterator<Invocation> i = invocations.iterator(); i.hasNext(); ) {
            Invocation inv = i.next();
            boolean isZeroInvocation = isNonRegularInvocation(inv);
            if (isZeroInvocation) {
                // indexOf returns the first equal element, so if the list holds equal invocations,
                // the index of the earliest one is recorded.
                zeroInvocationsIndices.add(invocations.indexOf(inv));
            }
            List<BuildConfigProperty> langProps = BuildConfigManager.getLanguageProperties(inv, LanguageKind.VLOG);
            for (BuildConfigProperty prop : langProps) {
                String path = prop.getValue();
                if (prop.hasAttribute("ATTRIBUTE_WILDCARD_FILE")) {
                    // for example /../lib/*.vh
                    fRfProjectContent.fWildcardConfiguredParserPaths.add(new ParserPath(path));
                }
                if (isZeroInvocation) {
                    fRfProjectContent.fAutoConfiguredParserPaths.add(new ParserPath(path));
                }
            }
        }
        
        if (zeroInvocationsIndices.isEmpty()) {
            return;
        }
        VlogFileInstance top = fRfProjectContent.fPreprocessingTable.getTopFileInstance();
        if (top == null) {
            return;
        }
        List<VlogFileInstance> instances = top.getIncludedInstances();
        
        if (instances == null || instances.isEmpty()) {
            return;
        }
        
        // The loop returns rather than continues on the first included instance whose invocation
        // is regular. Only a leading run of zero invocation instances is walked.
        for (VlogFileInstance instance : instances) {
            if (!zeroInvocationsIndices.contains(instance.getInvocNumber())) {
                return;
            }
            // Breadth first walk over everything transitively included by a zero invocation
            // instance, marking each as auto configured. The direct instance itself is not added
            // here; only its descendants are. There is no visited set, so a file included twice is
            // queued and processed twice.
            Queue<VlogFileInstance> q = new LinkedList<VlogFileInstance>();

            for (Iterator<VlogFileInstance> i = instance.getIncludedInstances().iterator(); i.hasNext();) {
                q.add(i.next());
            }

            while (!q.isEmpty()){
                VlogFileInstance zeroInvInstance = q.poll();
                fRfProjectContent.fAutoConfiguredParserPaths.add(zeroInvInstance.getParserPath());

                for (Iterator<VlogFileInstance> i = zeroInvInstance.getIncludedInstances().iterator(); i.hasNext();) {
                    q.add(i.next());
                }
            }
        }
        
    }




    
    /**
     * Walks the parent chain from the invocation itself upward. One ancestor of any non-REGULAR
     * kind makes the whole chain non-regular.
     */
    private boolean isNonRegularInvocation(Invocation invocation){
        Invocation parent = invocation;
        do {
            if (parent.getState().fKind != BuildConfigParser.InvocationKind.REGULAR){
                return true;
            }
        } while ((parent = parent.getState().fParentInvocation) != null);
        
        return false;
    }
    
    public boolean isExprEvaluatorDisabled() {
        return false;
    }
    
    @Override
    public boolean xIsStaticValueHolder(XValueHolderFactory holderFactory) {
        return true;
    }
    
    /**
     * Collects the named elements whose scopes contain encrypted code lines
     */
    private void collectEncryptedCodeElements() {
        if (pendingElements == null) {
            pendingElements = new LinkedHashSet<RfNamedElement>();
        }
        // The set is cleared and rebuilt on each call. Since the getter only calls this while the
        // set is null, it is computed once per project instance.
        pendingElements.clear();
        
        DocumentManager manager = new DocumentManager();
        try {
            manager.activate();
            
            // iterate over mappings
            for (Map.Entry<ParserPath, CodePreprocFileInfo> entry : fRfProjectContent.fPreprocessingTable
                    .getCodePreprocFileInfos().entrySet()) {
                RfFileDef def = fRfProjectContent.fParserPath2FileDefMap.get(entry.getKey());
                if(def == null) {
                    continue;
                }
                
                CodePreprocFileInfo cpfi = entry.getValue();
                if (cpfi == null) {
                    continue;
                }
                
                CodePreprocLineInfo[] infos = cpfi.getCodePreprocLineInfo();
                if (infos == null) {
                    continue;
                }
                
                // the document is loaded lazily, only when an encrypted line is found
                IDocument doc = null;
                for (CodePreprocLineInfo info : infos) {
                    if (info instanceof EncryptedCodeLineInfo) {
                        if (doc == null) {
                            // Line numbers in the info are 1 based, while IDocument lines are 0
                            // based. Line 3, column 5 maps to getLineOffset(2) + 5.
                            doc = manager.getDocument(entry.getKey(), getProject());
                            if (doc == null) {
                                // If the document cannot be loaded, the rest of this file is
                                // skipped and other files are still processed.
                                break;
                            }
                        }
                        
                        // compute offset
                        int lineOffset = doc.getLineOffset(info.getLine() - 1);
                        IRfScopeElement good = def.getScope(lineOffset + info.getColumn());
                        if (good == null) {
                            // This return stops the whole collection, not just this file, at the
                            // first line with no enclosing scope. Elements gathered so far are
                            // kept.
                            return;
                        }
                        // A def scope is mapped to its named element, so the set holds symbols
                        // that can be matched in xHasEncryptedCode.
                        if (good instanceof IRfDefElement && ((IRfDefElement) good).getNamedElement() != null) {
                            good = ((IRfDefElement) good).getNamedElement();
                        }
                        if (good instanceof RfNamedElement) {
                            pendingElements.add((RfNamedElement) good);
                        }
                    }
                    
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            manager.deactivate();
        }
    }
    
    public Set<RfNamedElement> getNamedElementsWithEncryptedCode() {
        if(pendingElements == null) {
            collectEncryptedCodeElements();
        }
        return pendingElements;
    }
    
    @Override
    public boolean xHasEncryptedCode(IRfScopeElement context) {
        Set<RfNamedElement> set = getNamedElementsWithEncryptedCode();
        if(set != null && set.contains(context)) {
            return true;
        }
        return false;
    }
    
    @Override
    public Map<String, String> getPreprocessingParamsForDiagrams(IRfNamedElement sourceVal, String filePath, int lineNumber) {
        Map<String, String> props = new LinkedHashMap<String, String>();
        // first of all get all the params of the parentComp
        if (sourceVal instanceof IRfDesignElement) {
            List<? extends IRfNamedElement> localParams = ((IRfDesignElement) sourceVal).getLocalParameters();
            if (localParams != null) {
                // Local parameters are keyed with a "#" prefix and macros with a backtick, so a
                // parameter and a macro with the same name do not overwrite each other in the map.
                localParams.stream().filter(ldp -> ldp instanceof IRfFieldElement).forEach(ldp -> props.put("#" + ldp.getName(), ((IRfFieldElement) ldp).getInitialValue(true)));
            }
        }
        // get all the macros from the parentPath
        ParserPath pPath = new ParserPath(filePath);
        Map<String, VlogMacroInfo> vlogMacrosBeforeLineInFile = getMacrosBeforeLineInFile(pPath, lineNumber);
        // Only parameterless, non-predefined macros with a replacement are included, and their
        // replacement text is trimmed.
        vlogMacrosBeforeLineInFile.entrySet().stream().filter(e -> !e.getValue().hasParams() && e.getValue().hasReplacement() && !e.getValue().isPredefined()).forEach(e -> props.put("`" + e.getKey(), e.getValue().getLabelProviderReplacement().trim()));
        return props;
    }

    public EncryptedCodeAutoFilter getEncryptedCodeAutoFilter() {
        // The filter is cached after the first lookup. A build config change is not seen until
        // this transient field is reset.
        if (encryptedCodeFilter == null) {
            encryptedCodeFilter = BuildConfigManager.getEncryptedCodeAutoDefineFilter(getProject());
        }
        return encryptedCodeFilter;
    }
    
    public void addModulesByLibrary(String libraryName, String moduleName, TreeSet<String> requiredLibraryNames) {
        fRfProjectContent.addModulesByLibrary(libraryName, moduleName, requiredLibraryNames);
    }
    
    public TreeMap<String, TreeMap<String, TreeSet<String>>> getModulesNamesByLibrary() {
        return fRfProjectContent.getModulesNamesByLibrary();
    }
    
    public RfFileDef getCurrentFileDef() {
        return currentFileDef;
    }
    
    /**
     * Checks if the OVM Linting has timed out or not
     * 
     * @return <code>true</code> if the OVM Linting has timed out; <code>false</code> otherwise
     */
    public boolean hasLintingTimedOut() {
        // Returns false whenever linting is disabled or no OVM project is set, so a missing linter
        // never reports a timeout.
        if (!isLintingEnabled()){
            return false;
        }
        OVMProject ovmProj = getOvmProject();
        if (ovmProj == null){
            return false;
        }
        return ovmProj.hasTimedOutDuringBuild();
    }

    @Override
    public IProgressMonitor getBuildProgressMonitor() {
        return progressMonitor;
    }


	@Override
	public IXValueHolderFactoryContributor getFactoryContributor(FactoryContributorKind kind, IXSim simulationInterface) {

		// Kinds other than UVM and CHS get no factory contributor, and null is returned.
		switch (kind) {
		case UVM:
			return new XVlogUVMValueHolderFactory();
		case CHS:
			// The CHS factory needs the project location as an OS path and expects the simulation
			// interface to be an XSimVlogCHS, otherwise the cast fails.
			return new XVlogCHSValueHolderFactory(getProject().getLocation().toOSString(),
					(XSimVlogCHS) simulationInterface);
		default:
			return null;
		}
	}

	/**
	 * Created lazily on first request.
	 */
	public ChangedFilesManager getChangedFilesManager() {

		if (changedFilesManager == null) {
			changedFilesManager = new ChangedFilesManager();
		}
		return changedFilesManager;
	}

	/**
	 * Ignores editors whose file or input does not resolve to a local path; otherwise the document
	 * for that path is disconnected.
	 */
	public void editorInputChanged(IFile file, IEditorInput input, VlogEditor editor) {

		// Skip new/unassociated empty editors
		if (file == null) {
			return;
		}
		IPath filePath = file.getLocation();
		if (filePath == null) {
			return;
		}

		// Skip if the input isn't backed by an IFile with a location
		IFile ifile = input.getAdapter(IFile.class);
		if (ifile == null) {
			return;
		}

		IPath path = ifile.getLocation();
		if (path == null) {
			return;
		}

		ParserPath parserPath = new ParserPath(filePath.toOSString());

		// For debugging purposes only
		DVTEditor prevEditor = editorsByPath.get(parserPath);
		if (prevEditor != editor) {
			DVTLogger.INSTANCE.logInfo("Inconsistent parser path to editor map, expected: " + editor + " but was: " + prevEditor);
		}

		disconnectFileFromDocument(parserPath);
	}

	/**
	 * Searches every library for a public package with this name, logging per-library failures and
	 * carrying on; when several match, which one is returned depends on HashSet iteration order.
	 */
	@Override
	public IRfNamedElement getPackage(String packageName) {

		Collection<RfLibrary> libraries = getLibraries();

		if ((libraries == null) || libraries.isEmpty()) {
			return null;
		}

		Set<RfPackage> foundElements = new HashSet<>();

		for (RfLibrary library : libraries) {
			try {
				library.getLocalMembers(foundElements, RfPackage.class, packageName, Arrays.asList(packageName), 1, true,
						IRfNamedElement.AccessModifier.SHOW_PUBLIC,
						R2LFilters.anyOfFilters(new IRfElementFilter[] { R2LFilters.packageElementFilter(true) }));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		if (foundElements.isEmpty()) {
			return null;
		}

		Iterator<RfPackage> it = foundElements.iterator();

		return it.next();
	}

	@Override
	public void xCollectVirtualInterfaces(Set<IRfNamedElement> ifaces) {

		// The visitor result decides whether to descend: duplicates and class containers are
		// entered, while other elements are not walked into.
		this.accept(element -> {

			if (element instanceof RfInterface) {

				if (((RfInterface) element).hasVirtualInterfaceRef()) {
					ifaces.add(element);
				}
			}
			if (element instanceof RfDuplicate) {
				return true;
			}

			if (CLASS_CONTAINERS.contains(element.getClass())) {
				return true;
			}

			return false;
		});
	}

	@Override
	public Set<String> getIncludingFilesForFilePath(String resourcePath) {

		// Returns null rather than an empty set when there is no top file instance or when the
		// file was never instantiated.
		VlogFileInstance topInst = this.getPreprocessingTable().getTopFileInstance();

		if (topInst == null) {
			return null;
		}

		ParserPath fileParserPath = new ParserPath(resourcePath);

		List<VlogFileInstance> instances = topInst.getFileInstances(fileParserPath);

		if (instances == null || instances.isEmpty()) {
			return null;
		}

		Set<String> includingFiles = new HashSet<>();

		for (VlogFileInstance fileInst : instances) {

			VlogIncludingScope includingScope = fileInst.getIncludingScope();

			if (includingScope == null) {
				continue;
			}
			VlogFileInstance includingFileInst = includingScope.getIncludingInstance();

			if (includingFileInst == null) {
				continue;
			}

			// files under the temporary directory are not reported
			ParserPath includingFilePath = includingFileInst.getParserPath();
			final String includingFile = includingFilePath == null || includingFilePath.path == null ? null: includingFilePath.path;
			if (includingFile==null || includingFile.startsWith(System.getProperty("java.io.tmpdir"))) {
				continue;
			}

			includingFiles.add(includingFilePath.path);
		}
		return includingFiles;
	}


	/**
	 * A null element is never pushed, so the stack holds only real scopes; it is created on the
	 * first push.
	 */
	private void pushDuplicateScope(RfNamedElement duplicate) {

		if (duplicate == null) {
			return;
		}
		if (duplicateScopes == null) {
			duplicateScopes = new ArrayDeque<>();
		}
		duplicateScopes.addFirst(duplicate);
	}

	private void popDuplicateScope(RfNamedElement duplicate) {

		if (duplicateScopes == null) {
			return;
		}
		// Only the most recently pushed scope can be popped; a mismatched or null element leaves
		// the stack unchanged, so push and pop calls must nest in matching pairs.
		if ((duplicate == null) || !duplicateScopes.peekFirst().equals(duplicate)) {
			return;
		}
		duplicateScopes.removeFirst();
	}

	/**
	 * Zero until the first scope has been pushed.
	 */
	public int getCountDuplicateScopes() {

		return duplicateScopes == null ? 0 : duplicateScopes.size();
	}

	public void setfCurrentMacroZone(VlogMacroZone fCurrentMacroZone) {

		this.macroZone = fCurrentMacroZone;
	}

	public static class RfProjectContent implements Serializable, IRfProjectContent {

		/**
		 * Changing this value makes previously serialized content unreadable.
		 */
		private static final long serialVersionUID = 23000L;

		protected IBuildConfigParserConstants.ToolCompat fToolCompat;

		protected IncrementalElaborationKind fIncrementalElaborationKind;

		// the main map
		protected Map<ParserPath, RfFileDef> fParserPath2FileDefMap;

		protected DVTLinkedHashMap<String, RfLibrary> fLibraries;

		protected VlogPreprocessingInfo fPreprocessingTable;

		protected Map<String, String> fFileToLibraryWildcardMapping;

		protected Map<String, String> fFileToLibraryExplicitMapping;

		protected SourceFileToBuildFileMapping fSourceFileToBuildFileMapping;

		// files explicitly configured by autoConfigure project option

		public Set<ParserPath> fAutoConfiguredParserPaths;

		// files configured by wildcard

		public Set<ParserPath> fWildcardConfiguredParserPaths;

		// first indices in each ParserPath for all invocations by the ParserPath

		public Map<ParserPath, Set<Integer>> fInvocationIndicesByPath;

		// module names by library and file

		private TreeMap<String, TreeMap<String, TreeSet<String>>> fModulesNamesByLibrary;

		// import and export DPI methods

		protected Map<String, Set<RfFunction>> fImportDPICMethodsMap;

		protected Map<String, Set<RfFunction>> fExportDPICMethodsMap;

		@Override
		public void setEnclosingScope(IRfSingleLangProject project) throws Exception {

			// Rebinding libraries, macros and file instances to the project happens only when
			// there is at least one library; without a preprocessing table or top instance only
			// the libraries are rebound.
			if ((fLibraries != null) && !fLibraries.isEmpty()) {

				for (RfLibrary library : fLibraries.values()) {
					library.setEnclosingScope((RfProject) project);
				}

				// skip this project if there's no preprocessing table
				if (fPreprocessingTable == null) {
					return;
				}

				VlogFileInstance topInstanceFile = fPreprocessingTable.getTopFileInstance();

				// skip this project if there has no VlogFileInstance created
				if (topInstanceFile == null) {
					return;
				}

				// Every macro is visited because the visitor always asks to continue.
				topInstanceFile.visitMacros(new IRfMacroVisitor() {

					@Override
					public boolean visitMacro(VlogMacroInfo minfo) {

						minfo.setEnclosingScope((RfProject) project);

						return true;
					}

					@Override
					public boolean continueVisiting() {

						return true;
					}
				});

				topInstanceFile.visitInstances(finstance -> {
					finstance.setRfProject((RfProject) project);
					return true;
				});
			}
		}
	

		
		/**
		 * Releases nested content first (libraries, file definitions, preprocessing and build-file
		 * mappings) before dropping references. Some maps are only cleared and stay usable, while
		 * the preprocessing table, configured path sets, invocation indices and build-file mapping
		 * are set to null, so their getters return null afterwards. fModulesNamesByLibrary is left
		 * untouched.
		 */
		public void deepClean()
		{
			if(fLibraries != null)
			{
				// deepClean on the libraries runs before clear, since clearing first would leave
				// nothing to clean.
				fLibraries.deepClean();
				fLibraries.clear();
			}
			if(fParserPath2FileDefMap != null)
			{
				for(RfFileDef fileDef : fParserPath2FileDefMap.values())
				{
					fileDef.deepClean();
				}
				fParserPath2FileDefMap.clear();			
			}
			if(fFileToLibraryWildcardMapping != null)
				fFileToLibraryWildcardMapping.clear();
			if(fFileToLibraryExplicitMapping != null)
				fFileToLibraryExplicitMapping.clear();
			if(fPreprocessingTable != null)
			{
				fPreprocessingTable.deepClean();
			}
			fPreprocessingTable = null;				
			if(fAutoConfiguredParserPaths != null)
				fAutoConfiguredParserPaths.clear();
			fAutoConfiguredParserPaths = null;
			if(fWildcardConfiguredParserPaths != null)
				fWildcardConfiguredParserPaths.clear();
			fWildcardConfiguredParserPaths = null;
			if(fInvocationIndicesByPath != null)
			{
				fInvocationIndicesByPath.clear();
			}
			fInvocationIndicesByPath = null;
			if(fSourceFileToBuildFileMapping != null)
			{
				fSourceFileToBuildFileMapping.deepClean();
			}
			fSourceFileToBuildFileMapping = null;
			if(fImportDPICMethodsMap != null)
				fImportDPICMethodsMap.clear();
			
			if(fExportDPICMethodsMap != null)
				fExportDPICMethodsMap.clear();
		}
		
		/**
		 * Add the modules with the specified name into the map
		 */
		public void addModulesByLibrary(String name, String topName, TreeSet<String> modules)
		{
			if(fModulesNamesByLibrary == null)
				fModulesNamesByLibrary = new TreeMap<String, TreeMap<String, TreeSet<String>>>();
			
			TreeMap<String, TreeSet<String>> modulesByLibrary = fModulesNamesByLibrary.get(name);
			if(modulesByLibrary == null)
			{
				modulesByLibrary = new TreeMap<String, TreeSet<String>>();
				fModulesNamesByLibrary.put(name, modulesByLibrary);
			}
			
			TreeSet<String> moduleSet = modulesByLibrary.get(topName);
			if(moduleSet == null)
			{
				moduleSet = new TreeSet<>();
				modulesByLibrary.put(topName, moduleSet);
			}
			
			moduleSet.addAll(modules);
		}
		
		/**
		 * Returns the map containing all the modules by library name
		 * @return fModulesNamesByLibrary
		 */
		public TreeMap<String, TreeMap<String, TreeSet<String>>> getModulesNamesByLibrary()
		{
			// Before any module was added this returns a fresh empty map each call, so entries put
			// into that result are not kept.
			return fModulesNamesByLibrary != null ? fModulesNamesByLibrary : new TreeMap<String, TreeMap<String, TreeSet<String>>>();
		}
		
		@Override
		public Map<ParserPath, Set<Integer>> getInvocationIndicesByPath()
		{
			return fInvocationIndicesByPath;
		}
		
		public IBuildConfigParserConstants.ToolCompat getToolCompat()
		{
			return fToolCompat;
		}
		
		public void setToolCompat(IBuildConfigParserConstants.ToolCompat toolCompat)
		{
			fToolCompat = toolCompat;
		}
		
		public Map<ParserPath, RfFileDef> getParserPath2FileDefMap()
		{
			return fParserPath2FileDefMap;
		}
		
		public void setParserPath2FileDefMap(Map<ParserPath, RfFileDef> parserPath2FileDefMap)
		{
			fParserPath2FileDefMap = parserPath2FileDefMap;
		}
		
		public DVTLinkedHashMap<String, RfLibrary> getLibraries()
		{
			return fLibraries;
		}
		
		public void setLibraries(DVTLinkedHashMap<String, RfLibrary> libraries)
		{
			fLibraries = libraries;
		}
		
		public VlogPreprocessingInfo getPreprocessingTable()
		{
			return fPreprocessingTable;
		}
		
		public void setPreprocessingTable(VlogPreprocessingInfo preprocessingTable)
		{
			fPreprocessingTable = preprocessingTable;
		}
		
		public Map<String, String> getFileToLibraryWildcardMapping()
		{
			return fFileToLibraryWildcardMapping;
		}
		
		public void setFileToLibraryWildcardMapping(Map<String, String> fileToLibraryWildcardMapping)
		{
			fFileToLibraryWildcardMapping = fileToLibraryWildcardMapping;
		}
		
		public Map<String, String> getFileToLibraryExplicitMapping()
		{
			return fFileToLibraryExplicitMapping;
		}
		
		public void setFileToLibraryExplicitMapping(Map<String, String> fileToLibraryExplicitMapping)
		{
			fFileToLibraryExplicitMapping = fileToLibraryExplicitMapping;
		}
		
		public SourceFileToBuildFileMapping getSourceFileToBuildFileMapping()
		{
			return fSourceFileToBuildFileMapping;
		}
		
		public void setSourceFileToBuildFileMapping(SourceFileToBuildFileMapping sourceFileToBuildFileMapping)
		{
			fSourceFileToBuildFileMapping = sourceFileToBuildFileMapping;
		}
}

	static class SemanticErrorsTable {

		static class LastProblemEntry {

			private RfElementPath path;

			private RfSemanticError error;

			public LastProblemEntry(RfElementPath path, RfSemanticError error) {

				this.path = path;
				this.error = error;
			}
		}

		public class ErrorsAndWarnings {

			public Map<RfElementPath, TreeSet<RfSemanticError>> errorsByPath = new LinkedHashMap<>();

			public Map<RfElementPath, TreeSet<RfSemanticError>> warningsByPath = new LinkedHashMap<>();

			public int errorCount;

			public int warningCount;

			public boolean isEmpty() {

				if (errorsByPath.isEmpty() && warningsByPath.isEmpty()) {
					return true;
				}
				return false;
			}

			public void clearPath(SemanticErrorsCategory cat, RfElementPath path) {

				// Severity 1 clears errors and severity 2 clears warnings, so both sets for the
				// path go away.
				removePathEntries(cat, path, 1);
				removePathEntries(cat, path, 2);
			}

			/**
			 * Removing a whole path also drops its problems from the category index and lowers the
			 * matching counter by the number removed.
			 */
			private void removePathEntries(SemanticErrorsCategory cat, RfElementPath path, int severity) {

				Map<RfElementPath, TreeSet<RfSemanticError>> container = severity == 1 ? errorsByPath : warningsByPath;
				TreeSet<RfSemanticError> pathProblems = container.remove(path);
				if (pathProblems != null && !pathProblems.isEmpty()) {
					Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);
					if (index != null) {
						index.keySet().removeAll(pathProblems);
					}
					if (severity == 1) {
						this.errorCount -= pathProblems.size();
					} else {
						this.warningCount -= pathProblems.size();
					}
				}
			}

			/**
			 * Adds a problem unless an equal one is already indexed for the category; in that case
			 * only its element path attribute is merged into the entry already registered.
			 */
			public void addError(SemanticErrorsCategory cat, RfElementPath path, RfSemanticError error, RfProject fromProject) {

				// skip the error if already exists in index
				Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);
				if (index != null && index.containsKey(error)) {
					// merge the element path attribute into the already registered entry
					Map<String, Object> pathAttrs = error.getAttributes();
					if (pathAttrs == null) {
						return;
					}
					String exstngProblemPart = (String) pathAttrs.get("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE");
					if (exstngProblemPart == null || exstngProblemPart.isEmpty()) {
						return;
					}

					// The registered entry, not the incoming one, receives the merged path,
					// because the index maps each problem to the first instance that was added.
					RfSemanticError exstingProblemEntry = index.get(error);
					Map<String, Object> exstngProblemAttributes = exstingProblemEntry.getAttributes();
					// A fresh map created here is not attached to the registered entry, so the
					// merged path is written only when that entry already has attributes.
					if (exstngProblemAttributes == null) {
						exstngProblemAttributes = new HashMap<>();
					}
					String exstngProblemPath = (String) exstngProblemAttributes.get("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE");
					if (exstngProblemPath == null) {
						exstngProblemPath = "";
					}
					// Paths are joined with commas, e.g. "a" followed by "b" gives "a,b"; the
					// first path is stored without a leading comma.
					if (exstngProblemPath.isEmpty()) {
						exstngProblemPath = exstngProblemPath + exstngProblemPart;
					} else {
						exstngProblemPath = exstngProblemPath + "," + exstngProblemPart;
					}
					exstngProblemAttributes.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", exstngProblemPath);

					// test mode only
					if (TestHelper.isTestMode() && TestHelper.isDebugMode()) {
						TestHelper.addContextToProblem(fromProject.getELManager(), exstngProblemAttributes);
					}
					return;
				}

				// test mode only
				if (TestHelper.isTestMode() && TestHelper.isDebugMode() && error.getAttributes() != null) {
					TestHelper.addContextToProblem(fromProject.getELManager(), error.getAttributes());
				}

				int severity = error.getSeverity();

				// Severity 1 goes to errors; every other severity is counted as a warning.
				Map<RfElementPath, TreeSet<RfSemanticError>> container = severity == 1 ? errorsByPath : warningsByPath;

				TreeSet<RfSemanticError> pathEntries = container.get(path);
				if (pathEntries == null) {
					pathEntries = new TreeSet<>();

					container.put(path, pathEntries);
				}
				int prevSize = pathEntries.size();
				pathEntries.add(error);

				// The index and counters change only when the TreeSet really grew, so an error
				// that compares equal to one already in the set is not counted twice.
				if (prevSize < pathEntries.size()) {

					SemanticErrorsTable.this.semanticErrorsIndex //
							.computeIfAbsent(cat, x -> new HashMap<>()) // ensures a Map is created
							.put(error, error);

					if (severity == 1) {
						this.errorCount++;
					} else {
						this.warningCount++;
					}
				}
			}

			/**
			 * Removes and returns the problem with the highest line above maxLine, taking the last
			 * entry of each path set; ties on the same line go to the greater problem by its
			 * ordering. Returns null when nothing lies above maxLine.
			 */
			public LastProblemEntry pollNextProblem(SemanticErrorsCategory cat, int severity, int maxLine) {

				RfSemanticError problem = null;

				TreeSet<RfSemanticError> problems = null;

				RfElementPath path = null;

				Map<RfElementPath, TreeSet<RfSemanticError>> container = severity == 1 ? errorsByPath : warningsByPath;

				for (Map.Entry<RfElementPath, TreeSet<RfSemanticError>> entry : container.entrySet()) {

					if (entry == null || entry.getValue().isEmpty()) {
						continue;
					}

					// Each path set is a TreeSet, so last() is that path's greatest problem and
					// the only candidate considered from it.
					RfSemanticError lastProblem = entry.getValue().last();

					// Problems at or below maxLine are skipped, so repeated calls with a
					// decreasing maxLine walk the problems from the bottom of the file upward.
					if (lastProblem.getLine() <= maxLine) {
						continue;
					}

					if (problem == null || lastProblem.getLine() > problem.getLine()) {

						problem = lastProblem;

						problems = entry.getValue();
						path = entry.getKey();
					} else if (lastProblem.getLine() == problem.getLine()) {
						// on the same line keep the greater problem

						if (problem.compareTo(lastProblem) < 0) {

							problem = lastProblem;

							problems = entry.getValue();
							path = entry.getKey();
						}
					}
				}

				if (problems == null || problem == null) {
					return null;
				}

				// The polled problem is dropped from its path set, from the category index and
				// from the counters together, keeping all three consistent.
				problems.remove(problem);

				Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);
				if (index != null) {
					index.remove(problem);
				}

				if (severity == 1) {
					this.errorCount--;
				} else {
					this.warningCount--;
				}

				return new LastProblemEntry(path, problem);
			}

		}

		private Map<SemanticErrorsCategory, Map<String, ErrorsAndWarnings>> errorsByCategory = new EnumMap<>(SemanticErrorsCategory.class);

		private Map<SemanticErrorsCategory, Map<RfSemanticError, RfSemanticError>> semanticErrorsIndex = new EnumMap<>(SemanticErrorsCategory.class);

		/**
		 * Starts with empty category and index maps.
		 */
		public SemanticErrorsTable() {

			this.clear();
		}

		/**
		 * With a null library map every problem of the category is removed from the index and from
		 * all files; otherwise only problems in the given libraries or packages are removed, and
		 * the per-file entries remain.
		 */
		public void removeMatchingErrors(SemanticErrorsCategory cat, FullChecksKind appliedFCK, Map<String, Set<String>> elementsByLibraries) {

			Map<String, ErrorsAndWarnings> errors = getErrorsByFile(cat);
			Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);

			if (elementsByLibraries == null) {
				for (ErrorsAndWarnings errorsByFile : errors.values()) {
					// remove from index
					if (errorsByFile != null) {
						if (errorsByFile.errorsByPath != null) {
							for (Set<RfSemanticError> pathErrors : errorsByFile.errorsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(pathErrors);
								}
							}
						}
						if (errorsByFile.warningsByPath != null) {
							for (Set<RfSemanticError> pathWarnings : errorsByFile.warningsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(pathWarnings);
								}
							}
						}
					}
				}
				// clear all
				errors.clear();
			} else {
				for (ErrorsAndWarnings errorsByFile : errors.values()) {
					removeMatchingFrom(cat, appliedFCK, elementsByLibraries, errorsByFile, errorsByFile.errorsByPath);
					removeMatchingFrom(cat, appliedFCK, elementsByLibraries, errorsByFile, errorsByFile.warningsByPath);
				}
			}
		}

		private void removeMatchingFrom(SemanticErrorsCategory cat, FullChecksKind appliedFCK, Map<String, Set<String>> elementsByLibraries, ErrorsAndWarnings errorsByFile, Map<RfElementPath, TreeSet<RfSemanticError>> pathMap) {

			if (pathMap == null || pathMap.isEmpty()) {
				return;
			}

			Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);

			for (Set<RfSemanticError> pathErrors : pathMap.values()) {

				if (pathErrors == null || pathErrors.isEmpty()) {
					continue;
				}

				// Removal goes through the iterator so the path set can shrink while it is being
				// walked.
				for (Iterator<RfSemanticError> iterator = pathErrors.iterator(); iterator.hasNext();) {

					RfSemanticError error = iterator.next();

					if (error.inLibraryOrPackage(appliedFCK, elementsByLibraries)) {

						iterator.remove();

						// remove from index
						if (index != null) {
							index.remove(error);
						}

						if (error.getSeverity() == 1) {
							errorsByFile.errorCount--;
						} else {
							errorsByFile.warningCount--;
						}
					}
				}
			}
		}

		/**
		 * The index and the per-category maps are cleared together so that no index entry survives
		 * without its problem.
		 */
		public void clear() {

			this.semanticErrorsIndex.clear();
			this.errorsByCategory.clear();
		}

		public Map<String, ErrorsAndWarnings> getErrorsByFile(SemanticErrorsCategory cat) {

			Map<String, ErrorsAndWarnings> result = errorsByCategory.get(cat);
			if (result == null) {
				// Test mode uses a sorted map so file order is stable across runs; otherwise files
				// keep their insertion order.
				result = TestHelper.isTestMode() ? new TreeMap<>() : new LinkedHashMap<>();
				errorsByCategory.put(cat, result);
			}
			return result;
		}

		public void clearForElements(SemanticErrorsCategory cat, Map<ParserPath, Set<IRfNamedElement>> elements) {

			if (elements == null || elements.isEmpty()) {
				return;
			}
			Map<String, ErrorsAndWarnings> errors = getErrorsByFile(cat);

			for (Set<IRfNamedElement> elementsSet : elements.values()) {
				if (elementsSet == null || elementsSet.isEmpty()) {
					continue;
				}

				for (IRfNamedElement element : elementsSet) {

					// if library was modified
					// the whole library must be cleared
					if (element instanceof RfLibrary) {

						Map<String, Set<String>> elementByLibraries = new HashMap<>();
						elementByLibraries.put(element.getName(), null);

						this.removeMatchingErrors(cat, FullChecksKind.LIBS, elementByLibraries);
					}

					if (element == null || element.hasNoDefs(false)) {
						continue;
					}

					// Problems are recorded per enclosing single or delta container, so that
					// container's path is what is cleared.
					IRfNamedElement singleOrDeltaContainer = (IRfNamedElement) element.getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);

					if (singleOrDeltaContainer == null || singleOrDeltaContainer.hasNoDefs(false)) {
						continue;
					}
					// Configurations keep their problems under the enclosing library path.
					if (singleOrDeltaContainer instanceof RfConfiguration) {

						// configurations are handled through their enclosing library
						singleOrDeltaContainer = singleOrDeltaContainer.getEnclosingLibrary();
					}

					RfElementPath path = RfElementPath.path(singleOrDeltaContainer);

					if (path == null) {
						continue;
					}

					for (Map.Entry<String, ErrorsAndWarnings> filePathByErrors : errors.entrySet()) {
						ErrorsAndWarnings pathErrors = filePathByErrors.getValue();
						if (pathErrors == null || pathErrors.isEmpty()) {
							continue;
						}

						pathErrors.clearPath(cat, path);
					}
				}
			}
		}

		/**
		 * A null path list clears every file of the category; otherwise each parser path is turned
		 * into its resource path, which is the key of the per-file map, and paths that do not
		 * resolve are skipped.
		 */
		public void clearForFiles(SemanticErrorsCategory cat, RfProject project, Collection<ParserPath> filePaths) {

			Map<String, ErrorsAndWarnings> errors = getErrorsByFile(cat);
			Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);

			if (filePaths == null) {
				for (ErrorsAndWarnings pathErrors : errors.values()) {
					if (pathErrors != null) {
						if (pathErrors.errorsByPath != null) {
							for (Set<RfSemanticError> problems : pathErrors.errorsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(problems);
								}
							}
						}
						if (pathErrors.warningsByPath != null) {
							for (Set<RfSemanticError> problems : pathErrors.warningsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(problems);
								}
							}
						}
					}
				}
				errors.clear();
			} else {

				for (ParserPath filePath : filePaths) {
					if (filePath == null) {
						continue;
					}

					String resourcePath = project.parser2resource(filePath);
					if (resourcePath == null) {
						continue;
					}

					ErrorsAndWarnings pathErrors = errors.remove(resourcePath);
					if (pathErrors != null) {
						if (pathErrors.errorsByPath != null) {
							for (Set<RfSemanticError> problems : pathErrors.errorsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(problems);
								}
							}
						}
						if (pathErrors.warningsByPath != null) {
							for (Set<RfSemanticError> problems : pathErrors.warningsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(problems);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Marks all problems of the category obsolete without removing them or changing any
		 * counter.
		 */
		public void setAllObsolete(SemanticErrorsCategory cat) {

			Map<String, ErrorsAndWarnings> errors = getErrorsByFile(cat);

			for (ErrorsAndWarnings pathErrors : errors.values()) {
				if (pathErrors == null || pathErrors.isEmpty()) {
					continue;
				}

				setObsoleteIn(pathErrors.errorsByPath);
				setObsoleteIn(pathErrors.warningsByPath);
			}
		}

		private void setObsoleteIn(Map<RfElementPath, TreeSet<RfSemanticError>> pathMap) {

			if (pathMap == null || pathMap.isEmpty()) {
				return;
			}

			for (Set<RfSemanticError> pathProblems : pathMap.values()) {
				if (pathProblems == null || pathProblems.isEmpty()) {
					continue;
				}

				for (RfSemanticError problem : pathProblems) {

					problem.setObsolete(true);
				}
			}
		}

		/**
		 * Creates the category map and the per-file entry on first use, so the result is never
		 * null.
		 */
		public ErrorsAndWarnings getOrCreateErrors(SemanticErrorsCategory cat, String filePath) {

			Map<String, ErrorsAndWarnings> byFile = errorsByCategory.get(cat);
			if (byFile == null) {

				byFile = TestHelper.isTestMode() ? new TreeMap<>() : new LinkedHashMap<>();

				errorsByCategory.put(cat, byFile);
			}

			ErrorsAndWarnings result = byFile.get(filePath);
			if (result == null) {
				result = new ErrorsAndWarnings();
				byFile.put(filePath, result);
			}
			return result;
		}
	}

	
	static class PropertyConfig
	{
		private IRfConfiguration configuration;
		private BuildConfigProperty property;
		
		public PropertyConfig(IRfConfiguration configuration, BuildConfigProperty property)
		{
			this.configuration = configuration;
			this.property = property;
		}
		
		/**
		 * Returns the configuration only when it is an instance of the requested type; a null type
		 * or a mismatch yields null rather than a ClassCastException.
		 */
		@SuppressWarnings("unchecked")
		public <T extends IRfConfiguration> T getConfigurationOfType(Class<T> type)
		{
			if(type == null)
			{
				return null;
			}
			
			return type.isInstance(configuration) ? (T) configuration : null;
		}
		
		public BuildConfigProperty getProperty()
		{
			return property;
		}
	}

	private static class BuildScope
	{
		private transient Deque<RfNamedElement> elementStack;
	
		private transient RfLibrary library;
		/**
		 * Each pushIndex opens a new counting level starting at 0, and the top level is the one
		 * incremented and read.
		 */
		private IntStack indexStack = new IntArrayList();
		
		public BuildScope()
		{
			elementStack = new ArrayDeque<>();
			indexStack = new IntArrayList();
		}
	
		public RfNamedElement getCurrent()
		{
			// When no element has been pushed, the library itself acts as the current scope, so
			// callers see a non-null scope after setLibrary even with an empty element stack.
			return isEmpty() ? library : elementStack.peek();
		}
	
		public void setLibrary(RfLibrary library)
		{
			this.library = library;
		}
	
		public RfLibrary getLibrary()
		{
			return library;
		}
		
		public void pushIndex()
		{
			indexStack.push(0);
		}
		
		/**
		 * Popping an empty index stack is ignored rather than thrown, so unbalanced pops are
		 * tolerated.
		 */
		public void popIndex()
		{
			if(indexStack.isEmpty())
			{
				return;
			}
			indexStack.pop();
		}
		
		/**
		 * Bumps the counter on top of the index stack and returns the new value, so the first call
		 * after pushIndex returns 1, the next 2. Returns -1 when no index level was pushed.
		 */
		public int incrementIndex()
		{
			if(indexStack.isEmpty())
			{
				return -1;
			}
			
			// IntStack has no in-place update, so the top is popped and pushed back one higher.
			int index = indexStack.popInt();
			indexStack.push(index + 1);
			
			return index + 1;
		}
		
		/**
		 * Returns 0 right after pushIndex, before any increment, and -1 when no level exists.
		 */
		public int currentIndex()
		{
			if(indexStack.isEmpty())
			{
				return -1;
			}
			
			return indexStack.topInt();
		}
		
		public void push(RfNamedElement element)
		{
			if(elementStack != null)
			{
				elementStack.push(element);
			}
		}
		
		public RfNamedElement peek()
		{
			return !isEmpty() ? elementStack.peek() : null;
		}
		
		public RfNamedElement pop()
		{
	
			return !isEmpty() ? elementStack.pop() : null;
		}
		
		/**
		 * Only the element stack and library are reset here; the index stack keeps whatever levels
		 * it holds.
		 */
		public void clear()
		{
			elementStack.clear();
			library = null;
		}
		
		/**
		 * A library as main element only sets the library and leaves the stack empty; any other
		 * element is pushed and its enclosing library becomes the fallback scope.
		 */
		public void reset(RfNamedElement mainElement)
		{
			elementStack.clear();
			if(!(mainElement instanceof RfLibrary))
			{
				elementStack.push(mainElement);
				library = mainElement.getEnclosingLibrary();
			}
			else
			{
				library = (RfLibrary) mainElement;
			}
		}
		
		/**
		 * A null element stack counts as empty, which lets peek, pop and getCurrent run without a
		 * null check.
		 */
		public boolean isEmpty()
		{
			return elementStack == null || elementStack.isEmpty();
		}
	}
}
