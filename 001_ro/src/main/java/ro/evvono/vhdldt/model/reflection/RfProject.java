/*
 * Keeps the VHDL reflection model of one Eclipse project and runs its semantic checks. The parser
 * calls startModule for each file, then matched start and end pairs that walk a scope stack, reuse
 * elements left from an earlier parse and note changes in an incremental delta container.
 * Post-build methods then run fixed phases, and each phase first sets semanticErrorsCategory so
 * that addSemanticError files problems per category and per file; updateProblemMarkers turns those
 * problems into markers. Full builds walk all libraries, while incremental builds walk only the
 * delta. Each pre-elaboration step must run before its post-elaboration partner, which clears the
 * build monitor. Only the project content is serialized; init rebuilds the rest.
 */
package ro.evvono.vhdldt.model.reflection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigUtils;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.buildconfig.UnelaboratedChecksKind;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationFixer;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.reflection.IDVTRfManager;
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
import ro.evvono.dvt.ui.custompragma.CustomPragmaUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.InsensitiveLinkedMap;
import ro.evvono.dvt.utils.MemUtils;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.OperatorScopeCache;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.parser.VhdlFileInstancesMap;
import ro.evvono.vhdldt.test.TestHelper;
import ro.evvono.vhdldt.utils.Utils;
import java.util.IdentityHashMap;
import org.eclipse.core.resources.IFile;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.QFileCompileInfo;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.vhdldt.model.reflection.views.VhdlQuickViewersUtil;
import ro.evvono.vhdldt.ui.syntaxerrors.SyntaxErrorsManager;
import java.util.stream.Collectors;
import org.eclipse.swt.widgets.Display;
import ro.evvono.dvt.buildconfig.CheckIdKind;
import ro.evvono.dvt.buildconfig.IncrementalChecksKind;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyFile;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.vhdldt.model.VhdlFileInfo;
import ro.evvono.vhdldt.model.floatingwidgets.VhdlFNotificationProvider;
import java.util.Arrays;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.UsageBeforeDeclarationScope;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject.SemanticErrorsCategory;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.vhdldt.builders.VhdlBuilderUtils;
import ro.evvono.vhdldt.model.IVhdlModule;
import ro.evvono.vhdldt.model.IVhdlProject;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType.AssocTypeKind;
import ro.evvono.vhdldt.model.reflection.ImportInfo.ImportInfoKind;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.parser.VhdlCompileInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement.VhdlStdType;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.vhdldt.model.reflection.ImportInfo.StdImportInfo;
import ro.evvono.vhdldt.model.reflection.RfType.TypeKind;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SDataType;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Iterator;
import org.eclipse.core.runtime.IPath;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.vhdldt.model.reflection.semantic.RfSemanticError;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import java.util.EnumSet;
import org.eclipse.core.runtime.NullProgressMonitor;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.custompragma.TranslatePragma;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import java.util.concurrent.Executors;
import org.eclipse.core.runtime.OperationCanceledException;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import java.io.IOException;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.persistence.RestoreOutdatedException;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.DVTPackageConfiguration;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfMixedNamedElementVisitorProxy;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeLanguage;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;
import ro.evvono.vhdldt.r2lparser.R2LUtils;
import ro.evvono.vhdldt.ui.namechecker.NameCheckerWarningsManager;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.TreeMap;
import java.util.TreeSet;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidVisitor;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.vhdldt.interpreter.factory.XVhdlValueHolderFactory;

/**
 * VHDL project model: holds the libraries, the compiled files and the build state.
 * <p>
 * Builds the VHDL reflection model of a project as parser callbacks arrive. Each start* call looks
 * up a matching element in the current scope, and each matching end* call closes it again. On a
 * re-parse, elements and definitions already in the model are reused where possible. All
 * parse-time state is transient, so it is not part of the serialized form.
 * <p>
 * Project-level reflection element whose only direct members are libraries; member lookups return
 * nothing for any other requested class.
 */
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject
{

  private static final long      serialVersionUID = 1914L;

  /**
   * Name of the library that startModule uses for files parsed after analysis that are not
   * compiled; startModule writes the same literal. removeNonTopFileDef drops a file from this
   * library when its editor closes, and drops the library once it has no members left.
   */
  private static final String    nonTopFiles      = "non-top-files";

  /**
   * Marker placed between the project name and a predefined file name in the temporary copies
   * built by getExtensionsPath. isPredefined only recognises paths that end with this marker
   * followed by one of the four file names below.
   */
  public static final String     EXTENSIONS_PREFIX =  "__extensions__"; //$NON-NLS-N$

  /**
   * File names of the predefined VHDL sources. isPredefined matches them after EXTENSIONS_PREFIX,
   * and loadPredefinedLibraries passes the same literal names to VhdlBuilderUtils to locate the
   * copies it parses.
   */
  public final static String     IEEE_EXTENSIONS_08=  "ieee_predefined_08.vhd"; //$NON-NLS-N$
  public final static String     IEEE_EXTENSIONS_93=  "ieee_predefined_93.vhd"; //$NON-NLS-N$
  public final static String     STD_EXTENSIONS_08 =  "std_predefined_08.vhd"; //$NON-NLS-N$
  public final static String     STD_EXTENSIONS_93 =  "std_predefined_93.vhd"; //$NON-NLS-N$

  /**
   * Library names for the predefined sources. startModule and getOrCreateEntity map a library
   * written exactly as ieee to ieee_08 under VHDL-2008 syntax and to ieee_93 under any other
   * syntax, and loadPredefinedLibraries parses the std and ieee sources into the _08 and _93
   * variants.
   */
  public static final String     VHDL_STD_LIB      =  "std";
  public static final String     VHDL_STD_LIB_08   =  "std_08";
  public static final String     VHDL_STD_LIB_93   =  "std_93";
  public static final String     VHDL_STANDARD_PACKAGE =  "standard";

  public static final String     VHDL_IEEE_LIB    =  "ieee";
  public static final String     VHDL_IEEE_LIB_08 =  "ieee_08";
  public static final String     VHDL_IEEE_LIB_93 =  "ieee_93";
  public static final String     VITAL2000_LIB    =    "VITAL2000";

  /**
   * Null-safe wrapper that checks the path string of a parser path; a null path is never
   * predefined.
   */
  public static boolean        isPredefined (ParserPath path)
  {
  	if (path == null)
  		return false;
  	return isPredefined (path.path);
  }

  /**
   * True only for a path that ends with the extensions marker followed by one of the four
   * predefined file names. For example, a copy named cpu__extensions__std_predefined_08.vhd in the
   * temporary folder matches, while a plain std_predefined_08.vhd without the marker does not. A
   * null string yields false.
   */
  public static boolean        isPredefined (String str)
  {
  	if (str == null)
  		return false;
  	if (str.endsWith(EXTENSIONS_PREFIX + IEEE_EXTENSIONS_08) || str.endsWith(EXTENSIONS_PREFIX + IEEE_EXTENSIONS_93) ||
  			str.endsWith(EXTENSIONS_PREFIX + STD_EXTENSIONS_08) ||str.endsWith(EXTENSIONS_PREFIX + STD_EXTENSIONS_93))
  		return true;
  	return false;
  }

  /**
   * Serialized part of the model: the libraries, the parser-path to file-definition map, file
   * instances, the predefined type holder, the operator scope cache and the configured path sets.
   * Every other instance field is transient and must be rebuilt by init after a restore.
   */
  private RfProjectContent                              fRfProjectContent                = new RfProjectContent ();
  
  /**
   * Compiled-file paths as last stored or restored. getRfCompiledFiles rebuilds its set from the
   * file-definition map, while getRawCompiledFilesSet returns the set as it stands.
   */
  private transient RfCompiledFiles                     compiledFiles                    = new RfCompiledFiles ();

  /**
   * File definition of the file being parsed. startModule sets it and every start method adds
   * definitions to it. postFullBuild and deepClean clear it so that no later callback attaches to
   * a finished file.
   */
  private transient RfFileDef                                             currentFileDef ;

  
  /**
   * Read lazily from the build config by isUsageBeforeDeclarationAllowed. clean and
   * cleanIncremental reset it to null so the next check reads the setting again.
   */
  private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;

  /**
   * Collects what an incremental reparse changed. cleanIncremental and incrementalBuild create it,
   * clean and cleanIncrementalDeltaContainer drop it, and the incremental phases return early
   * while it is null.
   */
  private transient IncrementalDeltaContainer                            deltaContainer;

  /**
   * Stack of temporary identifier holders. newTempHidHolder pushes one and getTempHidHolder pops
   * it. While a holder is on top, getActiveHidHolder sends identifiers and operators to it instead
   * of to the current scope.
   */
  private transient Deque <IHidHolder>                                   hidHolders;
  
  private transient boolean 											  initialized;
  
  private transient boolean elaborationRunning;
  
  /**
   * Read by resolvePackage: while false, a package reached there is reported as unelaborated
   * before its hids are resolved.
   */
  private transient boolean boolSetting;

  /**
   * Full-check kind and library/package filter, read by loadBuildConfig. The
   * isUndeclaredIdentifierChecks variants use it to decide whether the current or a referenced
   * library is checked.
   */
  private transient FullChecksAndLibs checksAndLibs;

  /**
   * Set through setOverrideRegisterHids; while true, isRegisterHid answers true whatever the
   * current scope is.
   */
  private transient boolean checksEnabled;

  // The Eclipse project backing this model
  private transient IProject project;
  
  /**
   * While true, startModule routes a file that is not compiled into the non-top-files library. The
   * start methods also pass this flag to their lookups, and the ConfigInfo objects receive it.
   * init and clean set it back to false.
   */
  private transient boolean analysed;
  
  /**
   * Editor of each open file. connectFileToDocument fills the map and disconnectFileFromDocument
   * removes entries; post-build methods refresh these editors once problems are updated.
   */
  private transient Map <ParserPath, DVTEditor> openEditors;
  
  // The stack of nested scopes.
  private transient Deque<RfNamedElement> scopeStack;
  
  /**
   * Active build config name, read in init and read again at the end of
   * postMixedLangFullBuildPostElab.
   */
  private transient String buildConfig;
  
  private transient RfMixedLangProject mixedLangProject;
  
  /**
   * Library that startModule selected for the current file. addMember puts project-level members
   * into it, and drops them while it is null.
   */
  private transient RfLibrary currentLibrary;
  
  /**
   * Name of the current library after ieee and worklib mapping; isUndeclaredIdentifierChecks
   * compares it with the configured library filter.
   */
  private transient String currentLibraryName;
  
  /**
   * Name of the package or package body being parsed. startPackage and startPackageBody set it and
   * their end methods clear it. It is null elsewhere, which makes package-filtered identifier
   * checks answer false.
   */
  private transient String currentPackageName;
  
  private transient boolean alreadyExpired;
  
  /**
   * Read from the build config by loadBuildConfig.
   */
  private transient UnelaboratedChecksKind unelaboratedChecksKind;
  
  private transient RfGUIUtils guiUtils;
  
  /**
   * Monitor of the running build. setBuildProgressMonitor installs it and resets checkCounter and
   * buildCanceled. checkBuildCanceled polls it, and the post-elaboration methods clear it at their
   * end.
   */
  private transient IProgressMonitor buildProgressMonitor;
  
  /**
   * Number of checkBuildCanceled calls since the monitor was set; the cancel state is re-queried
   * only when this number is a multiple of 5000.
   */
  private transient int checkCounter;
  
  /**
   * Cancel state cached between polls, so once a poll has seen a cancel, the calls between polls
   * also throw.
   */
  private transient boolean buildCanceled;
  
  /**
   * Pool created by initExecutorService and set to null by shutdownExecutorService; visitLibraries
   * submits one task per library to it.
   */
  private transient ExecutorService executorService;
  
  /** The state of the build. */
  private transient RfProjectState projectState = RfProjectState.NEW;
  
  /** Lock object. */
  private transient Object lock = new Object();
  
  /**
   * Category under which addSemanticError files every problem. Each build phase sets it before
   * running, so problems land in whichever category was set last.
   */
  private transient  SemanticErrorsCategory semanticErrorsCategory;
  
  /**
   * Problems per category and per file. Phases remove their category's entries for the affected
   * paths before recomputing them, and updateProblemMarkers reads the entries back.
   */
  private transient SemanticErrorsTable semanticErrorsTable;
  
  /**
   * Maximum number of errors, and separately of warnings, kept per file and category, read from
   * the build config; populateCachedLists lifts the limit in test mode.
   */
  private transient int configuredLimit;
  
  /** The pf model. */
  private transient DVTPFModel pfModel;
  
  /**
   * Created on first use by getChangedFilesManager; clean empties it and drops it.
   */
  private transient ChangedFilesManager changedFilesManager;
  
  /**
   * Listeners per parser path. addListenerUsingResourcePath registers them, and
   * notifyParsingEndUsingParserPath tells them about reparses.
   */
  private transient Map<ParserPath, List<IRfFileListener>> fileListeners;
  
  /**
   * File dependency graph. It is re-created in init and in restoreMixedLangProjectPreElab, and
   * marked dirty on clean and on incremental builds.
   */
  private transient FileReferenceGraph fileReferenceGraph;
  
  /**
   * Paths of the predefined files parsed by the last loadPredefinedLibraries call, in the order
   * std 2008, std 1993, ieee 2008, ieee 1993; a slot stays null when that file was not parsed.
   * Because the field is static, every project instance shares it, and it holds the paths of the
   * project that loaded last.
   */
  private static String[] names;
  
  /**
   * Created once by getIdleListener and reused afterwards.
   */
  private transient IIdleListener idleListener;
  
  /**
   * Debug counter. The debugIncrement methods change it only in debug mode, and
   * resolveHidsIncremental resets and prints it.
   */
  private transient static AtomicInteger debugCounter1 = new AtomicInteger(0);
  
  private transient static AtomicInteger associatedTypesCount = new AtomicInteger(0);
  
  private transient static AtomicInteger debugCounter3 = new AtomicInteger(0);
  
  private transient static AtomicInteger computeAssociatedTypesTime = new AtomicInteger(0);
	/**
	 * Wall-clock start of the last full build, in milliseconds.
	 */
	private transient long lastFullBuildStart;
	/**
	 * Length of the last full build, in whole seconds.
	 */
	private transient long lastFullBuildDuration;
	/**
	 * Used memory at the start of the last full build, in bytes.
	 */
	private transient long lastFullBuildMemoryStart;
	/**
	 * Memory growth during the last full build, in bytes.
	 */
	private transient long lastFullBuildMemory;
	/**
	 * Check flags set by loadBuildConfig: whether the missing and redundant others-choice check
	 * ids are configured.
	 */
	private transient boolean missingOthersChoiceCheck;
	private transient boolean redundantOthersChoiceCheck;
	/**
	 * Whether the CB flag is set in the build config.
	 */
	private transient boolean optionalChecksEnabled;
	/**
	 * True while a build is running; the build entry points set it and their finally blocks reset
	 * it.
	 */
	private transient boolean building;
	/**
	 * Set by cleanIncremental once a file was cleaned for reparse. The incremental pre-elaboration
	 * step returns early while it is false, and the post-elaboration step resets it.
	 */
	private transient boolean incrementalPending;
	/**
	 * Integer value read from the build config by loadBuildConfig.
	 */
	private transient int intDirective;
  

  /**
   * Returns the per-file problem cap used by addSemanticError: Integer.MAX_VALUE in test mode with
   * an unlimited cache, otherwise the configured limit.
   */
  private int populateCachedLists(){
	  if(TestHelper.isTestMode() && TestHelper.isUnlimitedCacheSize())
		  return Integer.MAX_VALUE;
	  else
		  return configuredLimit;
  }
  

  /**
   * Returns the serialized content object itself.
   */
  @Override
  public IRfProjectContent getRfProjectContent()
  {
    return fRfProjectContent;
  }


  /**
   * Installs restored content and always gives it a new, empty operator scope cache. The content
   * must be an RfProjectContent because it is cast.
   */
  @Override
  public void setRfProjectContent(IRfProjectContent rfProjectContentParam)
  {
    fRfProjectContent = (RfProjectContent) rfProjectContentParam;
    fRfProjectContent.fOperatorScopeCache = new OperatorScopeCache();
  }


  /**
   * For every compiled path and each VHDL file instance of it, passes the instance's index and
   * invocation number to BuildConfigUtils.updateKindRange together with the given file-instance
   * map. Nothing happens when either the compiled files or the file instances map is null, and
   * paths without instances are skipped.
   */
  @Override
  public void restoreInvocationsInfo(IRfProjectContent rfProjectContentParam1, RfCompiledFiles rfCompiledFilesParam,
                                     Map<String, BCFileInstance> bcFileInstancesMapParam)
  {
    RfCompiledFiles rfCompiledFiles = rfCompiledFilesParam;
    if (rfCompiledFiles == null)
      return;

    VhdlFileInstancesMap fileInstancesMap = fRfProjectContent.fFileInstancesMap;
    if (fileInstancesMap == null)
      return;

    for (ParserPath p : rfCompiledFiles.fCompiledFiles)
    {
      List<?> fileInstances = fileInstancesMap.getFileInstances(p);
      if (fileInstances == null)
        continue;

      for (Object fileInstance : fileInstances)
      {
        VhdlFileInstance vhdlFileInstance = (VhdlFileInstance) fileInstance;

        ro.evvono.dvt.buildconfig.BuildConfigUtils.updateKindRange(vhdlFileInstance.getIndex(),
 LanguageKind.VHDL,
                                                  vhdlFileInstance.getInvocNumber(), bcFileInstancesMapParam);
      }
    }
  }

  /**
   * Refreshes the compiled-file set from the keys of the file-definition map on every call,
   * keeping the map's insertion order, so the returned object always matches the files parsed so
   * far. The previous set is replaced, not updated.
   */
  @Override
  public RfCompiledFiles getRfCompiledFiles ()
  {
	compiledFiles.fCompiledFiles = new LinkedHashSet<ParserPath> (fRfProjectContent.fParserPath2FileDefMap.keySet ());  
    return compiledFiles;
  }

  @Override
  public void setRfCompiledFiles (RfCompiledFiles rfCompiledFiles)
  {
    this.compiledFiles = rfCompiledFiles;
  }

  /**
   * Starts cancel tracking for a new build. Passing null ends it, after which isBuildCanceled
   * falls back to the GUI and notification checks only.
   */
  @Override
  public void setBuildProgressMonitor(IProgressMonitor pm) {
	  buildProgressMonitor = pm;
	  //reset in order to query the monitor imediately
	  checkCounter = 0;
	  // Clears a cancel seen in an earlier build so it does not carry over.
	  buildCanceled = false;
  }
  
  
  /**
   * Prefers the live file-definition map and consults the stored compiled-file set only when the
   * map is null or empty. When both are missing the answer is false.
   */
  @Override
  public boolean isCompiled(ParserPath path)
  {
    if (fRfProjectContent.fParserPath2FileDefMap != null && !fRfProjectContent.fParserPath2FileDefMap.isEmpty())
    {
      return fRfProjectContent.fParserPath2FileDefMap.containsKey(path);
    }
    else if (compiledFiles.fCompiledFiles != null)
    {
      return compiledFiles.fCompiledFiles.contains(path); 
    }
    return false;
  }
  
	/**
	 * Decides the cancel state in strict order. While incremental notifications of this project
	 * are being updated, only the fixer's cancel flag counts. Otherwise a GUI cancel confirms the
	 * transient semantic dirty candidate and cancels. If there is none, the transient candidates
	 * are reset and the build monitor decides, when one is present.
	 */
	private boolean isBuildCanceled(){
		
		if(FIncrementalNotificationTracker.INSTANCE.isUpdating(project))
			 return FIncrementalNotificationFixer.INSTANCE.isCanceled(); 
		 
		if(guiUtils != null && guiUtils.isCancelChecking()){
			 FIncrementalNotificationTracker.INSTANCE.confirmTransientSemanticDirtyCandidate(getProject());
			 return true;
		 }
		
		//reset the transient project set 
		 FIncrementalNotificationTracker.INSTANCE.resetTransientSemanticDirtyCandidates(getProject());
	
		//not canceled
		if(buildProgressMonitor == null)
			return false;
		
		//otherwise verify the canceled state
		return buildProgressMonitor.isCanceled();

	}
  
	/**
	 * Throttled form: only every 5000th call re-queries the cancel state.
	 */
	public void checkBuildCanceled() throws BuildCancelException{
		checkBuildCanceled(false);
	}
	
	/**
	 * Throws BuildCancelException when the build must stop. The cancel state is re-queried when
	 * forceCheck is set or the counter is a multiple of 5000. For example, right after
	 * setBuildProgressMonitor the counter is 0, so the first call polls; the next 4999 calls reuse
	 * the cached flag, and the call that sees 5000 polls again.
	 */
	public void checkBuildCanceled(boolean forceCheck) throws BuildCancelException{
		
		if(forceCheck || checkCounter % 5000 == 0) {
			buildCanceled = isBuildCanceled();
		}
		
		checkCounter++;
	
		// Checked on every call without throttling. It also sets buildCanceled, so later throttled
		// calls keep throwing.
		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
			buildCanceled = true;
			throw new BuildCancelException();
		}

		if (buildCanceled) {
			DVTLogger.INSTANCE.logDebug("### VHDL SEMANTIC CANCELED BY USER ###");
			throw new BuildCancelException();
		}
	}

  /**
   * Records the start time that updateLastFullBuildDuration measures from.
   */
  @Override
  public void setLastFullBuildStartTime() {
		lastFullBuildStart = System.currentTimeMillis();
  }
	
  @Override
  public long getLastFullBuildDuration() {
	  return lastFullBuildDuration;
  }
	
	/**
	 * Stores the elapsed time in whole seconds, truncated: a build started at 10,000 ms and
	 * finishing at 73,500 ms gives 63.
	 */
	private void updateLastFullBuildDuration() {
		lastFullBuildDuration =  (System.currentTimeMillis() - lastFullBuildStart)/1000;
	}
	
	/**
	 * Records used memory at build start; updateLastFullBuildMemory measures growth from it.
	 */
	@Override
	public void setLastFullBuildStartMemory()
	{
		lastFullBuildMemoryStart = MemUtils.getUsedMemory(false);
		
	}
	
	/**
	 * Converts the stored byte growth to MiB with rounding: 5,767,168 bytes is 5.5 MiB and reports
	 * 6.
	 */
	@Override
	public long getLastFullBuildMemoryAllocation()
	{
		return Math.round(lastFullBuildMemory/(1024 * 1024.0));
	}
	
	/**
	 * Growth in bytes since setLastFullBuildStartMemory; it can be negative if memory was freed in
	 * between.
	 */
	private void updateLastFullBuildMemory() {
		lastFullBuildMemory =  (MemUtils.getUsedMemory(false) - lastFullBuildMemoryStart);
	}
  
	/**
	 * Returns null when no incremental change is pending.
	 */
	@Override
	public IncrementalDeltaContainer getIncrementalDeltaContainer(){
		return deltaContainer;
	}

  /**
   * init must run first because it sets the project, the scope stack and the library map that the
   * predefined-file parse in loadPredefinedLibraries relies on. The mixed-language parent is
   * attached last and must not be null, because setMixedLangProjectParent calls it at once.
   */
  public RfProject (IProject project,RfMixedLangProject mixedLangProject)
  {
    super ("");
    init(project,null, true);
    this.loadPredefinedLibraries();
    this.setMixedLangProjectParent(mixedLangProject);
  }
  
  /**
   * Returns a copy in file-definition map order, or an empty set when the map is missing.
   */
  @Override
  public Set <ParserPath> getCompiledFilesSet ()
  {
    if (fRfProjectContent.fParserPath2FileDefMap == null) {
      return Collections.emptySet ();
    }

    return new LinkedHashSet <ParserPath> (fRfProjectContent.fParserPath2FileDefMap.keySet ());
  }
  
  /**
   * Collects the workspace resources of all known file definitions, skipping definitions without a
   * resource. The result is a HashSet, so its order is not defined.
   */
  @Override
  public Set <IResource> getCompiledFileResourcesSet ()
  {  
	  if (fRfProjectContent.fParserPath2FileDefMap == null) {
		  return Collections.emptySet ();
	  }
      
	  Collection<RfFileDef> rfColl = fRfProjectContent.fParserPath2FileDefMap.values();

	  if(rfColl == null || rfColl.isEmpty()){
		  
		  return Collections.emptySet ();
	  }
	  
	  Set<IResource> retSet = new HashSet<IResource>();

	  for(RfFileDef aRFDef : rfColl){
		  IResource file = aRFDef.getFileAdapter();
		  if(file == null){
			  continue;
		  }
		  retSet.add(file);
	  }
	  return 	retSet;
  }

  /**
   * True when at least one file definition is known.
   */
  @Override
  public boolean hasSomethingToCompile() {
		if (fRfProjectContent.fParserPath2FileDefMap != null && !fRfProjectContent.fParserPath2FileDefMap.keySet()
				.isEmpty()) {
			return true;
		}
		return false;
	}
  
  /**
   * Attaches the parent and cleans its elaboration managers, so the parent must not be null.
   */
  @Override
  public void setMixedLangProjectParent(RfMixedLangProject mixedLangProject)
  {
	  this.mixedLangProject = mixedLangProject;
	  this.mixedLangProject.cleanElaborationManagers();
  }
  
  /**
   * Rebuilds transient state after construction or deserialization. Helpers that hold per-build
   * data are always re-created. Missing parts of the project content are filled in without
   * touching parts already present, so a restored model keeps its libraries and files. The build
   * config is loaded last and also sets the incremental elaboration kind from the config.
   */
  @Override
  public void init(IProject project,IDVTRfManager rfManager, boolean loadBuildConfigs)
  {
	    this.project = project;
	    
	    hidHolders = new ArrayDeque <IHidHolder> ();
	    	    
	    guiUtils	= new RfGUIUtils(); 
	    
	    //default not analysed yet
	    analysed = false;
	    
	    fileReferenceGraph = new FileReferenceGraph(this);
	    
	    deltaContainer = null;
	    
	    // Field initializers do not run for deserialized transient fields, so the lock and the
	    // other helpers are created here.
	    lock = new Object();
	    
	    semanticErrorsTable = new SemanticErrorsTable();
	    
	    // Each content part is created only when missing, so content restored from persistence
	    // survives.
	    if (fRfProjectContent == null) {
			fRfProjectContent = new RfProjectContent ();
		}

		if (compiledFiles == null) {
			compiledFiles = new RfCompiledFiles ();
		}

		if (fRfProjectContent.fFileInstancesMap == null) {
			fRfProjectContent.fFileInstancesMap = new VhdlFileInstancesMap (this);
		}

		if (fRfProjectContent.fLibraries == null) {
			fRfProjectContent.fLibraries = new InsensitiveLinkedMap <RfLibrary> ();
		}

		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			fRfProjectContent.fParserPath2FileDefMap = new LinkedHashMap<ParserPath, RfFileDef> ();
		}

		if (fRfProjectContent.fToolCompat == null) {
			fRfProjectContent.fToolCompat = IBuildConfigParserConstants.ToolCompat.DVT;
		}
		 
		if (fRfProjectContent.fOperatorScopeCache == null) {
			fRfProjectContent.fOperatorScopeCache = new OperatorScopeCache();
		}
		 
		//always full for tests
		setElaborationEnabled(ro.evvono.dvt.test.TestHelper.isPluginPathSet() ? IncrementalElaborationKind.FULL : IncrementalElaborationKind.ADAPTIVE);
		
		// The scope stack is created only when absent, with the project at the bottom as the
		// outermost scope. startModule later clears the stack and pushes the file's library.
		if(scopeStack == null){
			
			scopeStack = new ArrayDeque<RfNamedElement>();
			scopeStack.push(this);
		}
		
		if(fWildcardUses == null){
			
			fWildcardUses = new ArrayList<>();
		}
	
	    buildConfig   = BuildConfigManager.getActiveBuildConfigName(this.project);
			
	    // Load the build config rules.
    	loadBuildConfig();

    	Utils.initProjectSettings(this.project);

   
  }

  
	/**
	 * Gets the file instances map.
	 *
	 * @return the fileInstancesMap
	 */
	public VhdlFileInstancesMap getFileInstancesMap()
	{
		// Creates the file instances map on first use, so callers never get null.
		if (fRfProjectContent.fFileInstancesMap == null)
			fRfProjectContent.fFileInstancesMap = new VhdlFileInstancesMap (this);
		return fRfProjectContent.fFileInstancesMap;
	}
	
	/**
	 * Gets the operator scope cache.
	 * @return the operator scope cache
	 */
	public OperatorScopeCache getOperatorScopeCache()
	{
		return fRfProjectContent.fOperatorScopeCache;
	}


	/**
	 * Replays the pre-elaboration phases on a model restored from persistence: a new file
	 * reference graph, use resolution with its markers, then type resolution. The given monitor
	 * stays installed for restoreMixedLangProjectPostElab, which clears it, so the two must be
	 * called in that order. A cancel just stops the remaining steps, and other exceptions are
	 * logged.
	 */
	@Override
	public void restoreMixedLangProjectPreElab(IProgressMonitor executionMonitor){
		
		//set the new monitor
		setBuildProgressMonitor(executionMonitor);
		
		//restore the state pre elaboration
		try {
			
			fileReferenceGraph = new FileReferenceGraph(this);
			
            
            // Set before resolveUses so every problem it reports is filed under RESOLVE_USES.
            semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;
			// Process 'use' and 'use mypkg.all' (wildcard uses)
			resolveUses(this, true, true, true);
			
			updateProblemMarkers(new SemanticErrorsCategory[] {SemanticErrorsCategory.RESOLVE_USES}, false, false);
						
			Collection <RfLibrary> libraries = getLibraries ();
			
			// Read the full checks settings of this project.
			FullChecksAndLibs checksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);
			FullChecksKind fullChecksKind = checksAndLibs.getFullChecksKind(false);
			Map <String, Set <String>> fullChecksLibs = checksAndLibs.getLibraryAndPackageNames(false);
			
			// With full checks on, the types of all libraries that pass the filter are resolved,
			// and then the hids of the predefined libraries. With checks off, only the predefined
			// libraries are processed, first their types and then their hids.
			if (fullChecksKind != FullChecksKind.OFF) {
				
				// Passed as the last argument of resolveLibraries; the post-build path passes the
				// BJ flag in the same position.
				boolean handleVital2000 = BuildConfigManager.isRtlChecksDisabled(project);
			

				semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_TYPES;
				resolveLibraries(libraries,
									true,
									true,
									true,
									fullChecksKind,
									fullChecksLibs,
									handleVital2000);
				
				resolvePredefinedLibraries(libraries);
				
			}else{
				
				semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_TYPES;
				resolvePredefinedLibraries2(libraries);
				resolvePredefinedLibraries(libraries);
			}

			
		} catch (BuildCancelException bce) {
			//just stop
		}catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	@Override
	public void restoreMixedLangProjectPostElab(IProgressMonitor executionMonitor)
	{
		try {
			
			// Verify if the build was already canceled by the user.
			checkBuildCanceled(true);

					
			Collection <RfLibrary> libraries = getLibraries ();
		
			
			// Read the full checks settings of this project.
			FullChecksAndLibs checksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);
			FullChecksKind fullChecksKind = checksAndLibs.getFullChecksKind(false);
			Map <String, Set <String>> fullChecksLibs = checksAndLibs.getLibraryAndPackageNames(false);
			
			if (fullChecksKind != FullChecksKind.OFF) {
				
				boolean handleVital2000 = BuildConfigManager.isRtlChecksDisabled(project);
				
				semanticErrorsCategory = SemanticErrorsCategory.DUPLICATES;
				processLibraries(libraries, fullChecksKind, fullChecksLibs);
				
				semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
				checkUnused(libraries,
							fullChecksKind,
							fullChecksLibs,
							false,
							true,
							handleVital2000,
							null);
				
				// Usage-before-declaration problems are filed under UNUSED_SIGNALS, like those of
				// checkUnused.
				semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
				visitLibraries(libraries, fullChecksKind, fullChecksLibs);

			}
			
			semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;
			// Runs on the stored compiled-file set, not on one refreshed from the file-definition
			// map.
			processCustomPragmas(compiledFiles.fCompiledFiles);
		
			updateProblemMarkers(new SemanticErrorsCategory[] {SemanticErrorsCategory.RESOLVE_TYPES,
																SemanticErrorsCategory.DUPLICATES, 
																SemanticErrorsCategory.UNUSED_SIGNALS,
																SemanticErrorsCategory.CUSTOM_PRAGMAS}, false, false);
			
			Utils.refreshProject(this);
					
			// Passes 1 as the mode argument, as after full builds; incremental builds pass 0.
			reportNameCheckerWarnings(compiledFiles.fCompiledFiles, 1);

			
			// Each open editor whose file is known is refreshed against its file definition;
			// editors of files no longer in the model are skipped.
			if(openEditors != null && !openEditors.isEmpty()){
				for (Map.Entry <ParserPath, DVTEditor> en : this.openEditors.entrySet()) {
					RfFileDef fileDef = getFileDefUsingParserPath (en.getKey ());
					if (fileDef == null)
						continue;
					DVTEditor editor = en.getValue ();
					if (editor == null)
						continue;

					Utils.refreshFileEditor( fileDef, editor );
				} 
			}

			// Afterwards, all open DVT editors in the workbench are refreshed in a background job.
			refreshOpenEditors();
			
		} catch (BuildCancelException bce) {
				//just stop
		}catch (Exception ex) { 
					DVTLogger.INSTANCE.logError(ex);
		} finally {
			//set the old monitor	
			setBuildProgressMonitor(null);
		}
	}
	
	/**
	 * Refreshes every open DVT editor from a system job, so the work leaves the caller's thread.
	 * It does nothing when the mixed project also holds a Verilog single-language project.
	 * getEditor(false) does not restore editors that were never opened, so only live editors are
	 * refreshed.
	 */
	private void refreshOpenEditors (){
		if (mixedLangProject.getSingleLangProject(LanguageKind.VLOG.NATURE_ID) != null) {
			return;
		}
		
		Job refreshOpenEditorsMainJob = new Job ("") {
			@Override
			protected IStatus run (IProgressMonitor monitor)
			{
				for (IEditorReference er : ro.evvono.dvt.ui.Utils.getEditorReferences ()) {
					IEditorPart part = er.getEditor (false);
					if (!(part instanceof DVTEditor)) {
						continue;
					}
					DVTEditor activeEditor = (DVTEditor) part;

					Utils.refreshEditor (activeEditor);
				}

				return Status.OK_STATUS;
			}
		};

		refreshOpenEditorsMainJob.setSystem (true);

		refreshOpenEditorsMainJob.schedule ();

	}
	
	/**
	 * Resets the project model: it is cleared in the model manager and cleaned without reparsing
	 * the predefined libraries, its state goes back to NEW, and the manager is asked to update it.
	 * The project is captured first so the calls before and after clean use the same reference.
	 */
	@Override
	public void removeMixedLangProject()
	{
		IProject tempProject = project;
		VhdlModelManager.getInstance().clearProject(tempProject);
		//then clean old libs
		clean (false);
		
		//reset the build state
		projectState = RfProjectState.NEW;
		VhdlModelManager.getInstance().updateProject(tempProject,false);
	}
	
	@Override
	public IProject getProject() {
		return project;
	}
	
	/**
	 * VHDL projects expose an empty signature.
	 */
	@Override
	public String getSignature()
	{
		return "";
	}
	
	/**
	 * Expression evaluation is never disabled here.
	 */
	public boolean isExprEvaluatorDisabled() {
		return false;
	}
	
	/**
	 * Removes from every library the elements that came from the given file.
	 */
	@Override
	protected void removeDirtyElements(ParserPath pp, RfProject project)
	{
		if (fRfProjectContent.fLibraries != null) {
		      removeDirtyElements (fRfProjectContent.fLibraries.values ().iterator (), pp, project);
		    }
		
	}
	

	// ==== IResource <-> String <-> ParserPath ====

	public String parser2resource(ParserPath parserPath) {
		// Converts a parser path to the workspace path string used as the key of semantic
		// problems.
		return DVTFileUtils.getInstance().getPathString(project, parserPath);
	}
	
	/**
	 * Returns null when the resource has no parser path.
	 */
	public ParserPath resource2parser(IResource file) {
		return DVTFileUtils.getInstance().toParserPath(file);
	}
	
	/**
	 * Registers a listener for one file. The map is created on demand and resources without a
	 * parser path are ignored. The same listener can be added twice, in which case it is notified
	 * twice. Errors are logged, not thrown.
	 */
	public void addListenerUsingResourcePath (IResource file, IRfFileListener listener)
	{
		try {

			if (fileListeners == null) {
				fileListeners = new HashMap<ParserPath, List<IRfFileListener>> ();
			}
			
			ParserPath pp = resource2parser (file);
			if (pp == null) {
				return;
			}

			
			List <IRfFileListener> listeners = fileListeners.get (pp);
			if (listeners == null) {
				listeners = new ArrayList<IRfFileListener> ();
				fileListeners.put (pp, listeners);
			}
			listeners.add (listener);
			
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError (ex);
		}
	}
	
	/**
	 * Removes one registration of the listener; nothing happens when none exists.
	 */
	public void removeListenerUsingResourcePath (IResource file, IRfFileListener listener)
	{
		try {

			if (fileListeners == null) {
				return;
			}
			
			ParserPath pp = resource2parser (file);
			if (pp == null) {
				return;
			}

			List <IRfFileListener> listeners = fileListeners.get (pp);
			if (listeners == null) {
				return;
			}
			listeners.remove (listener);

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError (ex);
		}
	}
	
	/**
	 * Tells each listener of each given path that its file was reparsed, passing the current file
	 * definition, which is null once the file has left the model. An exception is logged and ends
	 * the remaining notifications.
	 */
	public void notifyParsingEndUsingParserPath (Set <ParserPath> files)
	{
		try {
			if (fileListeners == null) {
				return;
			}
			
			for (ParserPath pp : files) {
				
				List <IRfFileListener> listeners = fileListeners.get (pp);
				if (listeners == null) {
					continue;
				}

				for (IRfFileListener listener : listeners) {
					RfFileDef fileDef = getFileDefUsingParserPath (pp);
					listener.notifyFileReparse (fileDef);
				}

			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError (ex);
		}
	}
	
	@Override
	public void connectFileToDocument (ParserPath pp, DVTEditor editorParam, boolean paramBoolean2)
	{
		try {
			
			long time1 = System.currentTimeMillis();
			if (pp == null || editorParam == null)
				return;
			
			// Whether the editor was connected before this call; it decides both the early return
			// and whether annotations are sent.
			boolean alreadyConnected = editorParam.isConnected ();
			if(!alreadyConnected && paramBoolean2){
				return;
			}
			
			if(this.openEditors == null){
				this.openEditors = new HashMap<ParserPath, DVTEditor> ();
			}
			
			this.openEditors.put(pp, editorParam);
			
			RfFileDef fd = getFileDefUsingParserPath(pp);
			if(fd == null)
				return ;
			
			IDocument doc = editorParam.getDocument ();
			boolean isSmallDocument = false;
			// A document counts as small when its line count is strictly below the editor line
			// threshold. With a threshold of 10,000, a 9,999-line file is small and a 10,000-line
			// one is not.
			if (doc != null && doc.getNumberOfLines () < Utils.getEditorLineCount ()) {
				isSmallDocument = true;
			}
			
			Set annotations = new HashSet ();
			List categories = new ArrayList ();
			
			fd.connectPositionToDocument(annotations, paramBoolean2, alreadyConnected, categories);
			
			// Annotations are sent only to editors that were already connected and whose documents
			// are below the large-file line threshold. The client shows only override indicators,
			// which VHDL files have none of, so the empty map clears the file's old ones.
			if (alreadyConnected && doc != null && isSmallDocument) {
				DVTEditor.sendAnnotations (java.util.Collections.emptyMap (), editorParam);
			}
			
			// Incremental connects, where paramBoolean2 is true, add no positions.
			if (!paramBoolean2 && doc != null) {
				DVTDocumentUtils.addPositions (doc, "REFLECTION", categories);
			}

			CustomPragmaUtils.notifyListeners( project );

			long time2 = System.currentTimeMillis ();
			DVTLogger.INSTANCE.logDebug ("DEBUG VHDL: Connect File to Document ["+ (time2 - time1) +" ms] - " + pp.path);
			
		} catch (Exception e) {	DVTLogger.INSTANCE.logError(e);	}	
	
	}


	
	/**
	 * Unbinds the editor from the file. For a file in the non-top-files library, this also removes
	 * the file and its problems from the model.
	 */
	@Override
	public void disconnectFileFromDocument(ParserPath path) {
		try {
			RfFileDef rfFileDef = getFileDefUsingParserPath(path);

			// An unknown file still has its editor entry dropped.
			if (rfFileDef == null) {
				if (openEditors != null) {
					openEditors.remove(path);
				}
				return;
			}

			rfFileDef.disconnectPositionFromDocument();

			if (openEditors != null) {
				openEditors.remove(path);
			}

			removeNonTopFileDef(path, rfFileDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Remove file def from non-top-files library
	 * 
	 * @param path
	 * @param rfFileDef
	 */
	private void removeNonTopFileDef(ParserPath path, RfFileDef rfFileDef) {
		// Removes a non-top file completely, in order: the pending quick-viewer job, the file's
		// elements, its problems in every category, build errors and markers, its syntax errors,
		// its map entries, and finally the library itself once the library is empty.
		try {
			// Only files of the 'non-top-files' library are removed
			if (!nonTopFiles.equals(rfFileDef.getLibraryName())) {
				return;
			}

			// Nothing is removed when the library itself is gone.
			RfLibrary lib = getLocalLibrary(nonTopFiles);
			if (lib == null) {
				return;
			}

			// cancel the editor wait job
			VhdlQuickViewersUtil.getInstance().removeWaitEditorJob((IFile) rfFileDef.getFileAdapter());

			// clean the file
			cleanFile(path, null);

			// remove the file's dirty elements
			lib.removeDirtyElements(path, this);
			
			// Remove all the semantic errors
			for (SemanticErrorsCategory category : SemanticErrorsCategory.values()) {
				// Drops this file's problems in every category, before markers are rebuilt for all
				// categories below.
				semanticErrorsTable.removeForPaths(category, this, Collections.singletonList(path));
			}
			// Remove any build errors
			Utils.clearBuildErrors(this);
			Utils.cleanSemanticErrors(project);
			
			// Markers are rebuilt from the table after the file's problems were removed and build
			// errors cleared.
			updateProblemMarkers(SemanticErrorsCategory.values(), false, false);

			// clear the file's syntax errors
			List segments = Collections.emptyList();
			SyntaxErrorsManager.getInstance().reparseDone(0, 2, rfFileDef.getFileAdapter(), segments, segments,
					segments);

			// 1. Remove file from map: RfProjectContent==>fParserPath2FileDefMap
			if (fRfProjectContent.fParserPath2FileDefMap != null) {
				// The file leaves both the live map and the stored compiled set, so neither
				// isCompiled nor getCompiledFilesSet reports it any more.
				fRfProjectContent.fParserPath2FileDefMap.remove(path);
			}

			// 2. Remove file from map: RfCompiledFiles==>fCompiledFiles
			if (compiledFiles.fCompiledFiles != null) {
				compiledFiles.fCompiledFiles.remove(path);
			}

			// The library must not stay on the scope stack once its file is gone.
			scopeStack.remove(lib);

			Collection<?> members = lib.getMembers();
			// Case: 'non-top-files' is now empty
			if (members == null || members.isEmpty()) {
				// 3. Remove 'non-top-files' library from map:
				// RfProjectContent==>fLibraries
				fRfProjectContent.fLibraries.remove(nonTopFiles);
			}
			
			// Views are told about an incremental build so they reload.
			DVTViewManager.getCommonInstance().notifyBuildEvent(BuildEvents.INCREMENTAL_BUILD, project,
					ViewsUtils.allViewClassNames);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Maps the resource to a parser path and looks it up; the result is null when either step
	 * fails.
	 */
	@Override
	public RfFileDef getFile(IResource resource) {
		ParserPath fParserPath = DVTFileUtils.getInstance().toParserPath(resource);
		if (fParserPath == null) {
			return null;
		}

		return getFile(fParserPath);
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

	private void resetSemanticErrors() {
		semanticErrorsTable = new SemanticErrorsTable();
		Utils.cleanSemanticErrors(project);
	}

	/**
	 * Stores the incremental elaboration kind in the serialized content;
	 * checkUnelaboratedIncremental returns at once while it is null or NONE.
	 */
	public void setElaborationEnabled(IncrementalElaborationKind fIncrementalElaborationKind) {
		fRfProjectContent.fIncrementalElaborationKind = fIncrementalElaborationKind;
	}

	/**
	 * True when the MISSING_OTHERS_CHOICE check id is configured, as read by loadBuildConfig.
	 */
	public boolean disableMissingOthersChoice() {
		return missingOthersChoiceCheck;
	}

	/**
	 * True when the REDUNDANT_OTHERS_CHOICE check id is configured, as read by loadBuildConfig.
	 */
	public boolean disableRedundantOthersChoice() {
		return redundantOthersChoiceCheck;
	}

	/**
	 * Resolves the uses after a full build.
	 * 
	 * @param logMessages
	 */
	public void postFullBuild(boolean logMessages) {
		// Clears the current file so no later callback attaches to the last parsed file. It then
		// drops all RESOLVE_USES problems, passing null for the paths as full builds do elsewhere.
		// The configured path sets are reloaded before resolving, because usage-before-declaration
		// decisions read them.
		try {
			currentFileDef = null;
			guiUtils.resetTimer();
			int buildStep = 1;
			long buildTimeInMillis = 0;
			long time = System.currentTimeMillis();

			this.semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;

			// Reset the errors of this category for all files
			semanticErrorsTable.removeForPaths(semanticErrorsCategory, this, null);

			loadConfiguredParserPaths();

			// Resolve uses
			resolveUses(this, false, false, false);

			buildTimeInMillis = System.currentTimeMillis() - time;

			if (logMessages) {
				// buildStep is post-incremented, so this message reads step 1.
				reportToBuildConsole("Performing post full build step " + (buildStep++) + " (VHDL - RU) ["
						+ buildTimeInMillis + " ms] ...", true);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolves the uses and then the types of the libraries (mixed language
	 * build, before elaboration).
	 * 
	 * @param fullChecksAndLibs
	 * @param logMessages
	 */
	public void postMixedLangFullBuildPreElab(FullChecksAndLibs fullChecksAndLibs, boolean logMessages) {
		// A forced cancel check runs first, so a build canceled before this point does no work.
		// Each stage is timed and logged when logMessages is set. When the build config asks for a
		// stage, the stage is wrapped in a resume and pause of the thread dump collector.
		try {
			long buildTimeInMillis = 0;
			checkBuildCanceled(true);

			DVTThreadDumpCollectorAttributes threadDumpAttributes = BuildConfigManager
					.getThreadDumpAttributes(getProject());
			if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RU)) {
				DVTThreadDumpCollector.resume(
						threadDumpAttributes.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RU),
						"Start (VHDL - RU) build stage...");
			}

			long time = System.currentTimeMillis();

			this.semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;

			resolveUses(this, true, true, true);

			buildTimeInMillis = System.currentTimeMillis() - time;

			if (logMessages) {
				reportToBuildConsole("Performing mixed post full build step (VHDL - RU) [" + buildTimeInMillis
						+ " ms] ...", true);
			}
			if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RU)) {
				DVTThreadDumpCollector.pause("Finish (VHDL - RU) build stage...");
			}

			// finalize true also records the build duration and memory growth; logMessages doubles
			// as the async flag.
			updateProblemMarkers(new SemanticErrorsCategory[] { SemanticErrorsCategory.RESOLVE_USES }, true,
					logMessages);

			FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(false);
			Map<String, Set<String>> fillChecksLibs = fullChecksAndLibs.getLibraryAndPackageNames(false);
			Collection<RfLibrary> libraries = getLibraries();
			// BJ flag, passed as the last argument of resolveLibraries.
			boolean enableBJandBE = BuildConfigManager.isFlagBJ(project);

			// With full checks on, libraries that pass the filter are resolved, then the hids of
			// the predefined libraries. Otherwise only the predefined libraries are resolved,
			// types first and then hids.
			if (fullChecksKind != FullChecksKind.OFF) {
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT)) {
					DVTThreadDumpCollector.resume(
							threadDumpAttributes
									.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT),
							"Start (VHDL - RT) build stage...");
				}

				buildTimeInMillis = System.currentTimeMillis();

				this.semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_TYPES;

				resolveLibraries(libraries, true, true, true, fullChecksKind, fillChecksLibs, enableBJandBE);

				// resolve predefined libraries
				resolvePredefinedLibraries(libraries);

				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				if (logMessages) {
					reportToBuildConsole("Performing mixed post full build step (VHDL - RT) [" + buildTimeInMillis
							+ " ms] ...", true);
				}
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT)) {
					DVTThreadDumpCollector.pause("Finish (VHDL - RT) build stage...");
				}
			} else {
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT)) {
					DVTThreadDumpCollector.resume(
							threadDumpAttributes
									.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT),
							"Start (VHDL - RT) build stage...");
				}

				buildTimeInMillis = System.currentTimeMillis();

				this.semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_TYPES;

				resolvePredefinedLibraries2(libraries);

				resolvePredefinedLibraries(libraries);

				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				if (logMessages) {
					reportToBuildConsole("Performing mixed post full build step (VHDL - RT) [" + buildTimeInMillis
							+ " ms] ...", true);
				}
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT)) {
					DVTThreadDumpCollector.pause("Finish (VHDL - RT) build stage...");
				}
			}
		} catch (BuildCancelException e) {
			// build was cancelled by user
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolves the hids of each predefined library with full checks and no package filter,
	 * whatever the project's own check settings are. Each library gets a single-thread pool, which
	 * the finally block shuts down even if resolution throws.
	 */
	private void resolvePredefinedLibraries(Collection<RfLibrary> libraries) {
		if (libraries == null) {
			return;
		}

		boolean enableBJandBE = BuildConfigManager.isFlagBJ(project);

		for (RfLibrary library : libraries) {
			if (library.isPredefined()) {
				initExecutorService(true);
				try {
					ConfigInfo configInfo = new ConfigInfo(analysed, this, library, enableBJandBE, getToolCompat());
					// The elaboration context uses empty case-sensitive parameter values and the
					// project's current ELManager.
					configInfo.setElabContext(
							ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, null, getELManager()));
					library.resolveHids(configInfo, true, true, false, FullChecksKind.FULL, null);
				} finally {
					shutdownExecutorService();
				}
			}
		}
	}

	public void postMixedLangFullBuildPostElab(FullChecksAndLibs fullChecksAndLibs, boolean logMessages) {
		try {
			long buildTimeInMillis = 0;
			checkBuildCanceled(true);

			FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(false);
			Map<String, Set<String>> fillChecksLibs = fullChecksAndLibs.getLibraryAndPackageNames(false);
			DVTThreadDumpCollectorAttributes threadDumpAttributes = BuildConfigManager
					.getThreadDumpAttributes(getProject());

			if (fullChecksKind != FullChecksKind.OFF) {
				Collection<RfLibrary> libraries = getLibraries();
				boolean enableBJandBE = BuildConfigManager.isFlagBJ(project);

				// ------------------------------------------------------------------------------------

				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RD)) {
					DVTThreadDumpCollector.resume(
							threadDumpAttributes
									.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RD),
							"Start (VHDL - RD) build stage...");
				}

				buildTimeInMillis = System.currentTimeMillis();

				this.semanticErrorsCategory = SemanticErrorsCategory.DUPLICATES;

				// Duplicate names are reported while walking the libraries.
				processLibraries(libraries, fullChecksKind, fillChecksLibs);

				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				if (logMessages) {
					reportToBuildConsole("Performing mixed post full build step (VHDL - RD) [" + buildTimeInMillis
							+ " ms] ...", true);
				}
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RD)) {
					DVTThreadDumpCollector.pause("Finish (VHDL - RD) build stage...");
				}

				//
				// ................................ USAGE of
				// SIGNALS...
				//
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_US)) {
					DVTThreadDumpCollector.resume(
							threadDumpAttributes
									.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_US),
							"Start (VHDL - US) build stage...");
				}

				buildTimeInMillis = System.currentTimeMillis();

				this.semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;

				// Full builds pass false for the unused library/package check and the BJ flag for
				// the port/generic check.
				checkUnused(libraries, fullChecksKind, fillChecksLibs, false, true, enableBJandBE, null);

				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				if (logMessages) {
					reportToBuildConsole("Performing mixed post full build step (VHDL - US) [" + buildTimeInMillis
							+ " ms] ...", true);
				}
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_US)) {
					DVTThreadDumpCollector.pause("Finish (VHDL - US) build stage...");
				}
				//
				// ................................ USAGE BEFORE
				// DECLARATION of
				// SIGNALS...
				//
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_USBD)) {
					DVTThreadDumpCollector.resume(
							threadDumpAttributes
									.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_USBD),
							"Start (VHDL - USBD) build stage...");
				}

				buildTimeInMillis = System.currentTimeMillis();

				this.semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;

				// Each library is visited on its own pool thread, and the call waits for all of
				// them before returning.
				visitLibraries(getLibraries(), fullChecksKind, fillChecksLibs);

				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				if (logMessages) {
					reportToBuildConsole("Performing mixed post full build step (VHDL - USBD) [" + buildTimeInMillis
							+ " ms] ...", true);
				}
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_USBD)) {
					DVTThreadDumpCollector.pause("Finish (VHDL - USBD) build stage...");
				}
			}

			//
			// ------------------------------------------- CUSTOM
			//
			if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_CP)) {
				DVTThreadDumpCollector.resume(
						threadDumpAttributes.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_CP),
						"Start (VHDL - CP) build stage...");
			}
			buildTimeInMillis = System.currentTimeMillis();

			this.semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;

			if (processCustomPragmas(getRfCompiledFiles().fCompiledFiles) && logMessages) {
				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				reportToBuildConsole("Performing mixed post full build step (VHDL - CP) [" + buildTimeInMillis
						+ " ms] ...", true);
			}
			if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_CP)) {
				DVTThreadDumpCollector.pause("Finish (VHDL - CP) build stage...");
			}

			// finalize true stores the build duration and memory growth.
			updateProblemMarkers(new SemanticErrorsCategory[] { SemanticErrorsCategory.RESOLVE_TYPES,
					SemanticErrorsCategory.DUPLICATES, SemanticErrorsCategory.UNUSED_SIGNALS,
					SemanticErrorsCategory.CUSTOM_PRAGMAS }, true, logMessages);

			// Skipped when the build was canceled
			if (buildProgressMonitor == null || !buildProgressMonitor.isCanceled()) {
				Utils.saveProject(this, false, DVTStartupConstants.autoConfigEnabled.get(), false);
			}

			reportNameCheckerWarnings(compiledFiles.fCompiledFiles, 1);

			// synchronize the open editors
			if (openEditors != null && !openEditors.isEmpty()) {
				// Every open editor is refreshed, including ones whose file is unknown; those get
				// a null file definition.
				for (java.util.Map.Entry<ParserPath, DVTEditor> entry : openEditors.entrySet()) {
					Utils.refreshFileEditor(getFileDefUsingParserPath(entry.getKey()), entry.getValue());
				}
			}

			refreshOpenEditors();

			// The build-config problems view is updated for this project and then reset.
			DVTProblemsUiUpdater problemsUpdater = DVTProblemsUiUpdaterRegistry
					.getUpdater(DVTProblemCategories.BUILD_CONFIG.getId());

			problemsUpdater.updateProject(this.project);
			problemsUpdater.resetProject(this.project);
		} catch (BuildCancelException e) {
			// build was cancelled by user
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			building = false;
			Utils.refreshProject(this);
			// Evaluated before the monitor is cleared on the next line, so a monitor cancel is
			// still seen.
			DVTMixedLangModelManager.getInstance().fireBuildStatus(isBuildCanceled());
			this.setBuildProgressMonitor(null);
			// Read again so the stored name follows the configuration that is active after the
			// build.
			this.buildConfig = BuildConfigManager.getActiveBuildConfigName(project);
		}
	}

	/**
	 * Returns null while the file reference graph does not exist.
	 */
	public List<QFileCompileInfo> getQFileCompileInfos(ParserPath path, boolean direction, boolean recurse) {
		return (fileReferenceGraph==null) ? null : fileReferenceGraph.getQFileCompileInfos(path, direction, recurse);
	}

	/**
	 * Runs the usage-before-declaration visitor over the delta's first-level elements, its delta
	 * elements and its current file scopes. In each source an element is skipped when its library
	 * fails the filter: with LIBS the library must be a key of the map, with NOT_LIBS it must not
	 * be, and with PKGS its package set must be non-empty. An identity set ensures each element is
	 * visited once even when it appears in several sources. A cancel ends the whole check
	 * silently.
	 */
	private void checkUsageBeforeDeclaration(IncrementalDeltaContainer deltaContainer, FullChecksKind intersectionData,
			Map<String, Set<String>> intersectionLibraries) {
		try {
			Map<ParserPath, Collection<RfNamedElement>> elements = deltaContainer.firstLevelElements;
			Set<IRfNamedElement> visitedHids = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());

			if (elements != null && !elements.isEmpty()) {
				for (Collection<RfNamedElement> values : elements.values()) {
					if (values != null && !values.isEmpty()) {
						for (RfNamedElement hid : values) {
							Set<String> fillLibraries = null;

							if (intersectionLibraries != null) {
								RfLibrary library = hid.getEnclosingLibrary();
								if (library == null) {
									continue;
								}
								String libraryName = library.getName();
								// Example: with LIBS and a map holding only lib_a, an element in
								// lib_b is skipped; with NOT_LIBS, the same map skips the elements
								// of lib_a.
								if ((intersectionData == FullChecksKind.LIBS
										&& !intersectionLibraries.containsKey(libraryName))
										|| (intersectionData == FullChecksKind.NOT_LIBS
												&& intersectionLibraries.containsKey(libraryName))) {
									continue;
								}
								fillLibraries = intersectionLibraries.get(libraryName);

								if (intersectionData == FullChecksKind.PKGS
										&& (fillLibraries == null || fillLibraries.isEmpty())) {
									continue;
								}
							}

							if (markVisited(visitedHids, hid)) {
								continue;
							}

							// Each element gets a new visitor, because the visitor keeps the
							// holder scope and path of the hid it is visiting.
							hid.visitHidObject(this, new UsageBeforeDeclarationVisitor());
						}
					}
				}
			}

			Map<ParserPath, Set<IRfNamedElement>> deltaElements = deltaContainer.deltaElements;

			if (deltaElements != null && !deltaElements.isEmpty()) {
				for (Set<IRfNamedElement> values : deltaElements.values()) {
					if (values != null && !values.isEmpty()) {
						for (IRfNamedElement hid : values) {
							// Only model elements of this language can be visited.
							if (!(hid instanceof RfNamedElement)) {
								continue;
							}
							Set<String> fillLibraries = null;

							if (intersectionLibraries != null) {
								RfLibrary library = (RfLibrary) hid.getEnclosingLibrary();
								if (library == null) {
									continue;
								}
								String libraryName = library.getName();
								if ((intersectionData == FullChecksKind.LIBS
										&& !intersectionLibraries.containsKey(libraryName))
										|| (intersectionData == FullChecksKind.NOT_LIBS
												&& intersectionLibraries.containsKey(libraryName))) {
									continue;
								}
								fillLibraries = intersectionLibraries.get(libraryName);

								if (intersectionData == FullChecksKind.PKGS
										&& (fillLibraries == null || fillLibraries.isEmpty())) {
									continue;
								}
							}

							if (markVisited(visitedHids, hid)) {
								continue;
							}

							((RfNamedElement) hid).visitHidObject(this, new UsageBeforeDeclarationVisitor());
						}
					}
				}
			}

			Collection<RfNamedElement> currentFileScopes = deltaContainer.currentFileScopes;

			if (currentFileScopes != null && !currentFileScopes.isEmpty()) {
				for (RfNamedElement hid : currentFileScopes) {
					if (hid == null) {
						continue;
					}
					Set<String> fillLibraries = null;

					if (intersectionLibraries != null) {
						RfLibrary library = hid.getEnclosingLibrary();
						if (library == null) {
							continue;
						}
						String libraryName = library.getName();
						if ((intersectionData == FullChecksKind.LIBS
								&& !intersectionLibraries.containsKey(libraryName))
								|| (intersectionData == FullChecksKind.NOT_LIBS
										&& intersectionLibraries.containsKey(libraryName))) {
							continue;
						}
						fillLibraries = intersectionLibraries.get(libraryName);

						if (intersectionData == FullChecksKind.PKGS
								&& (fillLibraries == null || fillLibraries.isEmpty())) {
							continue;
						}
					}

					if (markVisited(visitedHids, hid)) {
						continue;
					}

					hid.visitHidObject(this, new UsageBeforeDeclarationVisitor());
				}
			}
		} catch (BuildCancelException e) {
			// build was canceled by user
		}
	}

	/**
	 * Runs the usage-before-declaration visitor on every library that passes the filter, one pool
	 * task per library; predefined libraries bypass the filter. The library collection is copied
	 * to an array first, so changes to the map do not disturb the loop. Each task gets its own
	 * visitor because a visitor carries per-hid state.
	 */
	private void visitLibraries(Collection<RfLibrary> librariesParam, FullChecksKind libsKind, Map<String, Set<String>> librariesChosen) {
		try {
			if (librariesParam == null || librariesParam.isEmpty()) {
				return;
			}

			// false asks for a pool of the configured thread count, with at least one thread.
			initExecutorService(false);
			RfLibrary[] libraries = librariesParam.toArray(new RfLibrary[librariesParam.size()]);
			for (final RfLibrary library : libraries) {
				checkBuildCanceled();
				if (librariesChosen != null && !library.isPredefined()) {
					if ((libsKind == FullChecksKind.LIBS && !librariesChosen.containsKey(library.getName()))
							|| (libsKind == FullChecksKind.NOT_LIBS && librariesChosen.containsKey(library.getName()))) {
						continue;
					}

					Set<String> packageNames = librariesChosen.get(library.getName());
					if (libsKind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty())) {
						continue;
					}
				}
				getExecutorService().execute(new Runnable() {

					@Override
					public void run() {
						library.visitHidObject(RfProject.this, new UsageBeforeDeclarationVisitor());
					}
				});
			}
			// Reached only when no cancel was raised. A BuildCancelException thrown inside the
			// loop is swallowed, and the executor is shut down in the catch below.
			shutdownExecutorService();
		} catch (BuildCancelException e) {
			shutdownExecutorService();
		}
	}

	/**
	 * Marks each non-null file dirty for the incremental notification widgets. ELABORATION marks
	 * files only when an ELManager exists and reports changes, while UNEXPECTED_EXCEPTION always
	 * marks them. For example, ELABORATION with an unchanged ELManager adds nothing.
	 */
	private void addDirtyFiles(Set<FileCompileInfo> files, FNotificationDirtyReason reason) {
		if (files == null) {
			return;
		}
		ELManager el = getELManager();
		boolean hasElaborationChanges = reason == FNotificationDirtyReason.ELABORATION && el != null && el.hasChanges();
		for (FileCompileInfo info : files) {
			if (info != null && (hasElaborationChanges || reason == FNotificationDirtyReason.UNEXPECTED_EXCEPTION)) {
				FIncrementalNotificationTracker.INSTANCE.addDirtyResource(project,
						new FIncrementalDirtyFile(info.getFile(), reason, VhdlFNotificationProvider.getInstance()));
			}
		}
	}

	/**
	 * Records the reparsed file as changed and lets the delta container collect its dirty
	 * elements. It relies on cleanIncremental or incrementalBuild having created the delta
	 * container.
	 */
	public void postIncrementalBuild(VhdlFileInfo fileInfo) {
		try {
			building = true;
			guiUtils.resetTimer();
			ParserPath filePath = fileInfo.getParserPath();
			deltaContainer.addChangedParserPath(filePath);
			String time = "DEBUG VHDL: ";

			long t0 = System.currentTimeMillis();
			deltaContainer.collectDelta(filePath, this);
			DVTLogger.INSTANCE.logDebug(time + "Remove Dirty Elements" + " [" + (System.currentTimeMillis() - t0) + " ms]");

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolves uses for the delta only. The project's semantic error markers are cleaned, and
	 * RESOLVE_USES problems are removed for the changed paths before resolving, so problems of
	 * untouched files stay. In test mode a copy of the delta is kept for tests. The method returns
	 * early when no files were given or no delta exists.
	 */
	public void postIncrementalBuild(Set<FileCompileInfo> files) {
		try {
			if (files == null || files.isEmpty() || deltaContainer == null) {
				return;
			}
			if (BuildConfigManager.isIncrementalDebugEnabled(project)) {
				DVTLogger.INSTANCE.logInfo(deltaContainer.toString());
			}
			String time = "DEBUG VHDL: ";
			long t0 = 0L;
			Utils.cleanSemanticErrors(project);
			if(TestHelper.isPluginPathSet()) {
				TestHelper.deltaContainer = new IncrementalDeltaContainer(deltaContainer); 
			}

			semanticErrorsTable.removeForPaths(SemanticErrorsCategory.RESOLVE_USES, this, deltaContainer.changedParserPaths);
			t0 = System.currentTimeMillis();
			semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;
			resolveUses(deltaContainer, this, false, false, false);
			DVTLogger.INSTANCE.logDebug(time + "Resolve Uses" + " [" + (System.currentTimeMillis() - t0) + " ms]");
		
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Incremental pre-elaboration step. It first tells the caller which views to refresh: all
	 * views without a delta, otherwise those the delta lists. Without a pending reparse it only
	 * clears semantic markers and rebuilds them from the table. Otherwise it resolves the uses of
	 * the delta, and resolves its types when both the full and the incremental check kinds are on;
	 * when either kind is off, the stored RESOLVE_TYPES problems are marked obsolete instead.
	 */
	public void postMixedLangIncrementalBuildPreElab(Set<FileCompileInfo> files, Set<String> viewClassNames) {
		try {
			building = true;
			// The reference graph must be rebuilt after any incremental change.
			fileReferenceGraph.setDirty(true);

			if (deltaContainer == null){
				if (viewClassNames != null) {
					viewClassNames.addAll(ViewsUtils.allViewClassNames);
				}
			}
			else {
				if (deltaContainer.viewClassNames != null && viewClassNames != null){
					viewClassNames.addAll(deltaContainer.viewClassNames);
				}
			}
					
			if (!incrementalPending) {
				Utils.cleanSemanticErrors(project);

				updateProblemMarkers(SemanticErrorsCategory.values(), false, false);

				return;
			}

			if (files == null || files.isEmpty() || deltaContainer == null) {
				return;
			}

			String time = "DEBUG VHDL: ";
			long t0 = System.currentTimeMillis();

			semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;
			resolveUses(deltaContainer, this, true, true, true);
			DVTLogger.INSTANCE.logDebug(time + "Resolve Mixed Uses" + " [" + (System.currentTimeMillis() - t0) + " ms]");

			updateProblemMarkers(new SemanticErrorsCategory[] { SemanticErrorsCategory.RESOLVE_USES }, false, false);

			FullChecksAndLibs fullChecksLibs = BuildConfigManager.getFullChecksAndLibs(project);
			FullChecksKind fullChecksKind = fullChecksLibs.getFullChecksKind(false);
			IncrementalChecksKind incCheckKind = BuildConfigManager.getIncrementalChecksKind(project, isLintingEnabled());
			Map<String, Set<String>> librariesAndPackages = fullChecksLibs.getLibraryAndPackageNames(false);
			boolean isLRM08 = BuildConfigManager.isRtlChecksDisabled(project);

			if (fullChecksKind != FullChecksKind.OFF && incCheckKind != IncrementalChecksKind.OFF) {
				semanticErrorsTable.removeForPaths(SemanticErrorsCategory.RESOLVE_TYPES, this, deltaContainer.changedParserPaths);
				// Full builds pass the analysed flag here, while incremental type resolution
				// always passes true.
				ConfigInfo configInfo = new ConfigInfo(true, this, null, isLRM08, getToolCompat());
				t0 = System.currentTimeMillis();
				semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_TYPES;
				resolveTypesIncremental(configInfo, true, false, false, fullChecksKind, librariesAndPackages, null);
				DVTLogger.INSTANCE.logDebug(time + "Resolve Mixed Types" + " [" + (System.currentTimeMillis() - t0) + " ms]");

			}
			else {
				semanticErrorsTable.markObsolete(SemanticErrorsCategory.RESOLVE_TYPES);
			}
		} catch (BuildCancelException e) {
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	public void postMixedLangIncrementalBuildPostElab(Set<FileCompileInfo> files, Set<String> viewClassNames) {
		try {
			building = true;

			// With nothing to process, the VHDL semantic problems view is reset and the step ends.
			if (files == null || files.isEmpty() || deltaContainer == null) {
				DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.vhdlSemanticCategory.getId()).resetProject(project);
				DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.vhdlSemanticCategory.getId()).resetProject(project);

				return;
			}

			checkBuildCanceled(true);

			String time = "DEBUG VHDL: ";
			long t0 = 0L;
			Set<ParserPath> paths = toParserPaths(files);
			FullChecksAndLibs fullChecksLibs = BuildConfigManager.getFullChecksAndLibs(project);
			FullChecksKind fullChecksKind = fullChecksLibs.getFullChecksKind(false);
			IncrementalChecksKind incCheckKind = BuildConfigManager.getIncrementalChecksKind(project, isLintingEnabled());
			Map<String, Set<String>> librariesAndPackages = fullChecksLibs.getLibraryAndPackageNames(false);
			boolean isLRM08 = BuildConfigManager.isRtlChecksDisabled(project);

			if (fullChecksKind != FullChecksKind.OFF && incCheckKind != IncrementalChecksKind.OFF) {

				semanticErrorsTable.removeForPaths(SemanticErrorsCategory.DUPLICATES, this, deltaContainer.changedParserPaths);
				t0 = System.currentTimeMillis();
				semanticErrorsCategory = SemanticErrorsCategory.DUPLICATES;
				processIncremental(deltaContainer, fullChecksKind, librariesAndPackages);
				DVTLogger.INSTANCE.logDebug(time + "Check Duplicates" + " [" + (System.currentTimeMillis() - t0) + " ms]");

				semanticErrorsTable.removeForPaths(SemanticErrorsCategory.UNUSED_SIGNALS, this, deltaContainer.changedParserPaths);
				t0 = System.currentTimeMillis();
				semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
				checkUnused(deltaContainer, fullChecksKind, librariesAndPackages, true, true, isLRM08);
				DVTLogger.INSTANCE.logDebug(time + "Check unused signals" + " [" + (System.currentTimeMillis() - t0) + " ms]");

				t0 = System.currentTimeMillis();
				semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
				// Usage-before-declaration problems share the UNUSED_SIGNALS category, whose
				// entries were removed above.
				checkUsageBeforeDeclaration(deltaContainer, fullChecksKind, librariesAndPackages);
				DVTLogger.INSTANCE.logDebug(time + "Check Usage before Declaration" + " [" + (System.currentTimeMillis() - t0) + " ms]");
				
				semanticErrorsTable.removeForPaths(SemanticErrorsCategory.CUSTOM_PRAGMAS, this, deltaContainer.changedParserPaths);
				t0 = System.currentTimeMillis();
				semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;
				if(processCustomPragmas(paths)) {
					DVTLogger.INSTANCE.logDebug(time + "Check custom pragmas" + " [" + (System.currentTimeMillis() - t0) + " ms]");
				}

			}
			else {
				semanticErrorsTable.markObsolete(SemanticErrorsCategory.UNUSED_SIGNALS);
				semanticErrorsTable.markObsolete(SemanticErrorsCategory.CUSTOM_PRAGMAS);
			}
			updateProblemMarkers(new SemanticErrorsCategory[] { SemanticErrorsCategory.RESOLVE_TYPES, SemanticErrorsCategory.DUPLICATES,
					SemanticErrorsCategory.UNUSED_SIGNALS, SemanticErrorsCategory.CUSTOM_PRAGMAS}, false, false);

			if (incrementalPending) {
				Utils.refreshProject(this);
			}

			// Mode 0 is passed here; full builds pass 1.
			this.reportNameCheckerWarnings(paths, 0);

			Set<ParserPath> pathsToHighlight = getFilesForIncrementalHighlight();
			if (pathsToHighlight != null && !pathsToHighlight.isEmpty() && openEditors != null) {
				for (ParserPath path : pathsToHighlight) {
					// A file that was itself reparsed is connected non-incrementally, so its
					// positions are added again. Files highlighted only because of the delta
					// connect incrementally, which returns early for editors that are not yet
					// connected.
					connectOpenFile(path, paths == null || !paths.contains(path));
					RfFileDef fileDef = getFileDefUsingParserPath(path);
					DVTEditor editor = openEditors.get(path);
					Utils.refreshFileEditor(fileDef, editor);
				}
			}

			refreshOpenEditors();

			addDirtyFiles(files, FNotificationDirtyReason.ELABORATION);

		} catch (BuildCancelException e) {
		} catch (Exception e) {
			// On an unexpected error, every given file is marked dirty regardless of elaboration
			// changes.
			addDirtyFiles(files, FNotificationDirtyReason.UNEXPECTED_EXCEPTION);
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The out-of-sync widget is repainted asynchronously on the display thread, because
			// SWT painting must happen there. The rest of the finally block notifies file
			// listeners of the changed paths and clears the building, pending and monitor state.
			Display.getDefault().asyncExec(() -> FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC));
			if (incrementalPending && deltaContainer != null) {
				notifyParsingEndUsingParserPath(deltaContainer.changedParserPaths);
			}
			building = false;
			incrementalPending = false;
			setBuildProgressMonitor(null);
		}
	}

	/**
	 * Sets the ELABORATION category for the elaboration phase. For incremental-capable builds it
	 * also removes old ELABORATION and UNELABORATED_ELEMENTS problems: for all files on a full
	 * build, by passing null, or only for the changed paths on an incremental build. An
	 * incremental build without a delta removes nothing.
	 */
	@Override
	public void preElaborationSetup(boolean isImplementsIncremental, boolean isFullBuild) {
		semanticErrorsCategory = SemanticErrorsCategory.ELABORATION;
		if (!isImplementsIncremental) {
			return;
		}

		if (!isFullBuild) {
			if (deltaContainer == null) {
				return;
			}
		}

		semanticErrorsTable.removeForPaths(SemanticErrorsCategory.ELABORATION, this, isFullBuild == false ? deltaContainer.changedParserPaths : null);
		semanticErrorsTable.removeForPaths(SemanticErrorsCategory.UNELABORATED_ELEMENTS, this, isFullBuild == false ? deltaContainer.changedParserPaths : null);
	}

	/**
	 * Removes unelaborated-element problems only for the given changed elements, before an
	 * incremental elaboration.
	 */
	@Override
	public void preElaborationIncrementalSetup(Map<ParserPath, Set<IRfNamedElement>> changedElements) {
		semanticErrorsCategory = SemanticErrorsCategory.ELABORATION;
		semanticErrorsTable.removeForElements(SemanticErrorsCategory.UNELABORATED_ELEMENTS, this, changedElements);
	}

	/**
	 * Sets the UNELABORATED_ELEMENTS category. For incremental-capable builds it also removes the
	 * ELABORATION problems of the given delta elements; an incremental build without a delta skips
	 * the removal.
	 */
	@Override
	public void preUnelaborationSetup(boolean isImplementsIncremental, boolean isFullBuild, Map<ParserPath, Set<IRfNamedElement>> deltaElements) {
		semanticErrorsCategory = SemanticErrorsCategory.UNELABORATED_ELEMENTS;
		if (!isImplementsIncremental) {
			return;
		}

		if (!isFullBuild) {
			if (deltaContainer == null) {
				return;
			}
		}

		semanticErrorsTable.removeForElements(SemanticErrorsCategory.ELABORATION, this, deltaElements);
	}

	/**
	 * Rebuilds the markers of both elaboration categories.
	 */
	@Override
	public void updateElaborationMarkers(boolean finalize, boolean asyncExec) {
		updateProblemMarkers(new SemanticErrorsCategory[] { SemanticErrorsCategory.ELABORATION,
				SemanticErrorsCategory.UNELABORATED_ELEMENTS }, finalize, asyncExec);
	}

	/**
	 * Paths of the files in the delta, obtained by passing false to getDeltaFilesParserPath; the
	 * set is empty when no delta exists.
	 */
	public Set<ParserPath> getFilesForIncrementalHighlight() {
		if (deltaContainer == null) {
			return Collections.emptySet();
		}
		return deltaContainer.getDeltaFilesParserPath(false).stream().map(wrapper -> wrapper.getParserPath()).collect(Collectors.toSet());
	}

	/**
	 * Connects the recorded editor of the path. The editor may be null, in which case
	 * connectFileToDocument returns at once.
	 */
	private void connectOpenFile(ParserPath path, boolean incremental) {
		if (openEditors != null) {
			connectFileToDocument(path, openEditors.get(path), incremental);
		}
	}

	/**
	 * Gathers every error and warning of the given categories across all files of the table into
	 * one list and reports it to the problems UI, optionally asynchronously. With finalize set, it
	 * then stores the full build duration and memory growth.
	 */
	private void updateProblemMarkers(SemanticErrorsCategory[] categs, boolean finalize, boolean asyncExec) {
		try {
			if (isSemanticErrorCheck() || isSemanticWarningCheck()) {
				List problemMarkers = new ArrayList<>();

				for (SemanticErrorsCategory category : categs) {
					Map<?, SemanticErrorsTable.ErrorsAndWarnings> table = semanticErrorsTable.getFileTable(category);

					// Empty entries are skipped, and the per-element sets of errors and warnings
					// are flattened in table order.
					for (SemanticErrorsTable.ErrorsAndWarnings ew : table.values()) {
						if (ew == null || ew.isEmpty()) {
							continue;
						}
						for (Set errors : ew.errorsMap.values()) {
							if (errors == null || errors.isEmpty()) {
								continue;
							}
							problemMarkers.addAll(errors);
						}

						for (Set warnings : ew.warningsMap.values()) {
							if (warnings == null || warnings.isEmpty()) {
								continue;
							}
							problemMarkers.addAll(warnings);
						}
					}
				}
				Utils.reportSemanticErrors(this, problemMarkers, asyncExec);
			}
			else {
				DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.vhdlSemanticCategory.getId()).resetProject(project);
				DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.vhdlSemanticCategory.getId()).resetProject(project);
			}
			if (finalize) {
				updateLastFullBuildDuration();
				updateLastFullBuildMemory();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * report true sends the message to the report sink; false sends it to the console only.
	 */
	private void reportToBuildConsole(String message, boolean report) {
		DVTBuildConsoleRegistry.getConsole(getProject()).printMessage(message,
				report ? DVTBuildConsoleCommon.MessageSink.REPORT : DVTBuildConsoleCommon.MessageSink.CONSOLE);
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
	 * Adds the changed packages of the delta into the VHDL list of the result map; nothing happens
	 * without a delta.
	 */
	@Override
	public void collectIncrementalChangedPackages(Map<LanguageKind, List<IRfPackageElement>> result) {
		if (deltaContainer == null) {
			return;
		}
		if (result != null) {
			// Changed packages are collected into the VHDL list of the map, like the other
			// collectors.
			deltaContainer.collectChangedPackages(result.get(LanguageKind.VHDL));
		}
	}

	@Override
	public void collectIncrementalChangedNonDesignElements(Map<LanguageKind, Set<IRfNamedElement>> result) {
	}

	/**
	 * Adds the instances from the delta into the VHDL list of the result map.
	 */
	@Override
	public void collectIncrementalDeltaInstances(Map<LanguageKind, List<IRfInstanceElement>> result) {
		if (deltaContainer == null) {
			return;
		}
		if (result != null) {
			deltaContainer.collectDeltaInstances(result.get(LanguageKind.VHDL));
		}
	}

	/**
	 * Adds the designs from the delta into the VHDL list of the result map.
	 */
	@Override
	public void collectIncrementalDeltaDesigns(Map<LanguageKind, List<IRfDesignElement>> result) {
		if (deltaContainer == null) {
			return;
		}
		if (result != null) {
			deltaContainer.collectDeltaDesigns(result.get(LanguageKind.VHDL));
		}
	}

	/**
	 * Adds the blocks from the delta into the VHDL list of the result map.
	 */
	@Override
	public void collectIncrementalDeltaBlocks(Map<LanguageKind, List<IRfDesignElement>> result) {
		if (deltaContainer == null) {
			return;
		}
		if (result != null) {
			deltaContainer.collectDeltaBlocks(result.get(LanguageKind.VHDL));
		}
	}

	/**
	 * False when there is no delta.
	 */
	@Override
	public boolean hasIncrementalStructuralDesignChanges() {
		if (deltaContainer == null || !deltaContainer.hasStructuralDesignChanges()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasIncrementalRemovedDescriptions() {
		if (deltaContainer == null || !deltaContainer.hasRemovedDescriptions()) {
			return false;
		}
		return true;
	}

	/**
	 * Clears and drops the delta; the next cleanIncremental or incrementalBuild creates a new one.
	 */
	@Override
	public void cleanIncrementalDeltaContainer() {
		if (deltaContainer == null) {
			return;
		}
		deltaContainer.clear();
		deltaContainer = null;
	}
	
	/**
	 * Prepares one file for an incremental reparse. It marks the reparse pending, forgets the
	 * cached usage-before-declaration scope and creates the delta if needed. It then records the
	 * path and strips the file's elements from the model, while the delta records what was
	 * removed.
	 */
	public void cleanIncremental(ParserPath filePath) {
		try {
			incrementalPending = true;
			usageBeforeDeclarationScope = null;
			if(deltaContainer == null) {
				deltaContainer = new IncrementalDeltaContainer();
			}
			deltaContainer.addChangedParserPath(filePath);
			
			cleanFile(filePath, deltaContainer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Records a changed file in the delta, creating the delta when needed, and marks a build as
	 * running.
	 */
	public void incrementalBuild(VhdlFileInfo fileInfo) {
		try {
			building = true;
			if (deltaContainer == null) {
				deltaContainer = new IncrementalDeltaContainer();
			}
			ParserPath filePath = fileInfo.getParserPath();
			deltaContainer.addChangedParserPath(filePath);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("RfProject.build()", e);
		}
	}

	/**
	 * Reads the check settings once: the check ids, the CB flag, full-check kinds and libraries,
	 * the per-file problem cap, the unelaborated check kind, one integer directive and the
	 * incremental elaboration kind.
	 */
	private void loadBuildConfig() {
		Set<CheckIdKind> checkIds = BuildConfigManager.getCheckIdKinds(this.project);
		missingOthersChoiceCheck = checkIds.contains(CheckIdKind.MISSING_OTHERS_CHOICE);
		redundantOthersChoiceCheck = checkIds.contains(CheckIdKind.REDUNDANT_OTHERS_CHOICE);
		optionalChecksEnabled = BuildConfigManager.isFlagCB(this.project);
		checksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);
		configuredLimit = BuildConfigManager.getMaxNofSemanticProblemsPerFile(project);
		unelaboratedChecksKind = BuildConfigManager.getUnelaboratedChecksKind(project);
		intDirective = BuildConfigManager.getDirectiveIntP(project);
		this.setElaborationEnabled(BuildConfigManager.getIncrementalElaborationKind(project));
	}

	public void activeTestChangedNotification() {
	}
	
	/**
	 * Records that namedElem references ref in the given library; null arguments and predefined
	 * elements are ignored.
	 */
	public void addReference(RfLibrary refLib, String ref, RfNamedElement namedElem) {
		if (refLib == null || namedElem == null) {
			return;
		}
		if (namedElem.isPredefined()) {
			return;
		}
		refLib.addReference(ref, namedElem);
	}
	
	/**
	 * Returns null for null arguments, otherwise the library's references under that name.
	 */
	public Set<IRfNamedElement> getReferences(RfLibrary library, String anmeForTwo) {
		if (anmeForTwo == null || library == null) {
			return null;
		}
		
		return library.getReferences(anmeForTwo);
	}
	
	@Override
	public void clean() {
		clean(true);
	}
	
	/**
	 * Resets the whole model. File definitions are deep-cleaned before the map is cleared, the
	 * delta and changed-file manager are dropped, the scope stack is reset to the project, and all
	 * libraries, instances, clauses and caches are emptied. A new predefined type holder and
	 * operator cache are installed before the predefined libraries are reparsed, because parsing
	 * them registers the standard types into that holder. Finally the PF model is disposed and the
	 * parent's elaboration managers are cleaned.
	 */
	@Override
	public void clean(boolean loadedPredefLibs) {
		building = true;
		analysed = false;
		usageBeforeDeclarationScope = null;
		if (fRfProjectContent.fParserPath2FileDefMap != null) {
			for (RfFileDef fileDef : fRfProjectContent.fParserPath2FileDefMap.values()) {
				fileDef.deepClean();
			}
			fRfProjectContent.fParserPath2FileDefMap.clear();
		}
		deltaContainer = null;
		if (changedFilesManager != null) {
			changedFilesManager.clearFiles();
		}
		changedFilesManager = null;
		fileReferenceGraph.setDirty(true);
		scopeStack.clear();
		scopeStack.push(this);
		deepClean();
		hidHolders.clear();
		if (fRfProjectContent.fLibraries == null) {
			fRfProjectContent.fLibraries = new InsensitiveLinkedMap<RfLibrary>();
		} else {
			fRfProjectContent.fLibraries.clear();
		}
		if (fRfProjectContent.fFileInstancesMap == null) {
			fRfProjectContent.fFileInstancesMap = new VhdlFileInstancesMap(this);
		} else {
			fRfProjectContent.fFileInstancesMap.clear();
		}
		fWildcardUses.clear();
		
		fRfProjectContent.fPredefinedTypeHolder = new PredefinedTypeHolder();
		fRfProjectContent.fOperatorScopeCache = new OperatorScopeCache();
		
		if (fLibraryClauses != null) {
			fLibraryClauses.clear();
		}
		RfUtils.clearCaches();
		semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;
		Utils.resetState();
		
		if (loadedPredefLibs) {
			loadPredefinedLibraries();
		}
		
		if (pfModel != null) {
			pfModel.dispose();
			pfModel = null;
		}
		
		mixedLangProject.cleanElaborationManagers();
		
	}
	
	/**
	 * Parses the predefined std and ieee sources into their libraries through the project's VHDL
	 * AMS parser, with this project receiving the callbacks. The 2008 files are parsed when the
	 * project asks for VHDL-2008 or names no VHDL version at all, and the 1993 files only when
	 * some VHDL version is set. All four files use one global syntax: VHDL_1076_1_2007 when the
	 * build config has a VHDL invocation, otherwise 2008 or 1993.
	 */
	private synchronized void loadPredefinedLibraries() {
		DVTCodeCommentsPreferences dvtCommentsPrefs = BuildConfigManager
				.getCodeCommentsPreferences(getProject());
		Set<String> prepTranslCommentSet = BuildConfigManager.getPreprocessTranslatePragmas(getProject());
		int maxJobsNo = BuildConfigManager.getMaxThreads(project);
		final IVhdlProject vhdlProject = Utils.getVhdlProject(project);
		boolean hasVhdlAny = BuildConfigManager.hasVhdlAny(project);
		// the 2008 libraries are loaded unless only the older standards are requested
		boolean hasVhdl2008 = BuildConfigManager.hasVhdl2008(project) || !hasVhdlAny;
		LanguageSyntax globalSyntax;
		boolean reflectionProject = BuildConfigManager.hasVhdlInvocation(project);
		if (reflectionProject) {
			globalSyntax = LanguageSyntax.VHDL_1076_1_2007;
		} else {
			globalSyntax = hasVhdl2008 ? LanguageSyntax.VHDL_1076_2008 : LanguageSyntax.VHDL_1076_1993;
		}
		final VhdlAMS vhdlAMS = vhdlProject.getAms();
		
		// Replaced on every call, so isPredefinedLibraryFile only knows the files of the latest
		// load.
		names = new String[4];
		
		// Example: a project with no VHDL version flags has hasVhdlAny false, so hasVhdl2008
		// becomes true and only std_08 and ieee_08 are parsed; names[1] and names[3] stay null.
		String pkgName = VhdlBuilderUtils.getPredefinedFilePath(project, "std_predefined_08.vhd");
		if (hasVhdl2008 && pkgName != null) {
			names[0] = pkgName;
			vhdlAMS.parseFile(pkgName, "std_08", globalSyntax,
					this, null, false, -1, -1, maxJobsNo, null, null,
					dvtCommentsPrefs, null, false, false, null, false);
			
		}
		pkgName = VhdlBuilderUtils.getPredefinedFilePath(project, "std_predefined_93.vhd");
		if (hasVhdlAny && pkgName != null) {
			names[1] = pkgName;
			vhdlAMS.parseFile(pkgName, "std_93", globalSyntax,
					this, null, false, -1, -1, maxJobsNo, prepTranslCommentSet, null,
					dvtCommentsPrefs, null, false, false, null, false);
		}
		pkgName = VhdlBuilderUtils.getPredefinedFilePath(project, "ieee_predefined_08.vhd");
		if (hasVhdl2008 && pkgName != null) {
			names[2] = pkgName;
			vhdlAMS.parseFile(pkgName, "ieee_08", globalSyntax,
					this, null, false, -1, -1, maxJobsNo, prepTranslCommentSet, null,
					dvtCommentsPrefs, null, false, false, null, false);
		}
		pkgName = VhdlBuilderUtils.getPredefinedFilePath(project, "ieee_predefined_93.vhd");
		if (hasVhdlAny && pkgName != null) {
			names[3] = pkgName;
			vhdlAMS.parseFile(pkgName, "ieee_93", globalSyntax,
					this, null, false, -1, -1, maxJobsNo, prepTranslCommentSet, null,
					dvtCommentsPrefs, null, false, false, null, false);
		}
		
	}
	
	/**
	 * Compares the path string exactly with the loaded predefined file paths. A null path counts
	 * as predefined, and before any load no path does.
	 */
	public boolean isPredefinedLibraryFile(ParserPath fileParserPath) {
		if (fileParserPath == null) {
			return true;
		}
		if (names == null) {
			return false;
		}
		String path = fileParserPath.path;
		for (String name : names) {
			if (name != null && name.equals(path)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the module's file from the model through removeFile; modules without a parser path
	 * are ignored.
	 */
	public void remove(IVhdlModule module) {
		ParserPath fz = module.getParserPath();
		if (fz == null) {
			return;
		}
		removeFile(fz);
		
	}
	
	/**
	 * Drops the file definition from the map and cleans its elements without recording a delta;
	 * unknown or null paths are ignored.
	 */
	public void removeFile(ParserPath fz) {
		if (fz == null) {
			return;
		}
		RfFileDef fileDef = fRfProjectContent.fParserPath2FileDefMap.remove(fz);
		if (fileDef == null) {
			return;
		}
		fileDef.cleanUpFile(null);
	}
	
	public void cleanFile(ParserPath fz, IncrementalDeltaContainer deltaContainer) {
		if (fz == null) {
			return;
		}
		RfFileDef fileDef = fRfProjectContent.fParserPath2FileDefMap.get(fz);
		if (fileDef == null) {
			return;
		}
		fileDef.cleanUpFile(deltaContainer);
		
		for (VhdlFileInstance instance : getFileInstancesMap().getFileInstances(fz)) {
			instance.cleanCustomPragmas();
		}
	}
	
	/**
	 * The project holds only libraries, so members that reach it go into the current library, or
	 * are dropped while there is none.
	 */
	@Override
	protected void addMember(RfNamedElement member) {
		if (currentLibrary == null) {
			return;
		}
		currentLibrary.addMember(member);
	}
	
	public RfLibrary getCurrentLibrary() {
		return currentLibrary;
	}
	
	/**
	 * Begins parsing one file. The scope stack is emptied, without the project at the bottom, and
	 * the file's library is pushed, so every later start method adds into that library. The
	 * library name is mapped, the library is created on first use, and the file definition is
	 * reused or created.
	 */
	public void startModule(String fileName, String libName, LanguageSyntax syntax, boolean isVendorLibrary) {
		try {
			ParserPath fz = new ParserPath(fileName);
			currentFileDef = getFileDefUsingParserPath(fz);
			scopeStack.clear();
			
			// Only once analysed is set does a file outside the compiled set go to the
			// non-top-files library.
			boolean nonTopFile = analysed && (!isCompiled(fz));
			if (analysed && nonTopFile) {
				libName = "non-top-files";
			}
			/*
			 * Here we handle the library names for ieee. This library for vhdl08 should be called
			 * ieee_08
			 */
			libName = mapWorkLibName("ieee".equals(libName)
					? (syntax == LanguageSyntax.VHDL_1076_2008 ? "ieee_08" : "ieee_93")
					: libName);
			// Kept for isUndeclaredIdentifierChecks, after the ieee and worklib mapping.
			currentLibraryName = libName;
			if (fRfProjectContent.fLibraries.containsKey(libName)) {
				currentLibrary = fRfProjectContent.fLibraries.get(libName);
			} else {
				currentLibrary = new RfLibrary(libName, this);
				currentLibrary.initPredefinedLibraries(syntax);
				currentLibrary.setVendorLibrary(isVendorLibrary);
				fRfProjectContent.fLibraries.put(libName, currentLibrary);
				// A new library created by a VHDL-2008 file gets the two standard IEEE contexts,
				// marked predefined, each with a library clause for ieee and wildcard uses of its
				// packages.
				if (syntax == LanguageSyntax.VHDL_1076_2008) {
					RfContext ieee_bit_context = new RfContext("ieee_bit_context") {
						
						private static final long serialVersionUID = 1L;
						
						@Override
						public String getComment() {
							return "[PREDEFINED] "
									+ "Context containig the IEEE 'numeric_bit' package";
						}
						
						@Override
						public boolean isPredefined() {
							return true;
						}
					};
					ieee_bit_context.addExplicitUse(new ImportInfo(
							Arrays.asList(new DataTypeChunk[] {
									new DataTypeChunk("ieee", -1, -1) }),
							null, ImportInfoKind.LIBRARY_CLAUSE, -1, -1, null));
					ieee_bit_context.addWildcardUse(new ImportInfo(
							Arrays.asList(new DataTypeChunk[] {
									new DataTypeChunk("ieee", -1, -1),
									new DataTypeChunk("numeric_bit", -1, -1) }),
							null, ImportInfoKind.LIBRARY_CLAUSE, -1, -1, null));
					currentLibrary.addMember(ieee_bit_context);
					
					RfContext ieee_std_context = new RfContext("ieee_std_context") {
						
						private static final long serialVersionUID = 1L;
						
						@Override
						public String getComment() {
							return "[PREDEFINED] "
									+ "Context containing the IEEE 'std_logic_1164' and "
									+ "'numeric_std' packages";
						}
						
						@Override
						public boolean isPredefined() {
							return true;
						}
					};
					ieee_std_context.addExplicitUse(new ImportInfo(
							Arrays.asList(new DataTypeChunk[] {
									new DataTypeChunk("ieee", -1, -1) }),
							null, ImportInfoKind.LIBRARY_CLAUSE, -1, -1, null));
					ieee_std_context.addWildcardUse(new ImportInfo(
							Arrays.asList(new DataTypeChunk[] {
									new DataTypeChunk("ieee", -1, -1),
									new DataTypeChunk("std_logic_1164", -1, -1) }),
							null, ImportInfoKind.LIBRARY_CLAUSE, -1, -1, null));
					ieee_std_context.addWildcardUse(new ImportInfo(
							Arrays.asList(new DataTypeChunk[] {
									new DataTypeChunk("ieee", -1, -1),
									new DataTypeChunk("numeric_std", -1, -1) }),
							null, ImportInfoKind.LIBRARY_CLAUSE, -1, -1, null));
					currentLibrary.addMember(ieee_std_context);
				}
			}
			if (currentFileDef == null) {
				// Top files get a 1-based index in parse order, for example 4 when three files are
				// already known; non-top files get -1.
				int index = nonTopFile ? -1 : fRfProjectContent.fParserPath2FileDefMap.size() + 1;
				// Predefined files get a definition that is never stored in the map, so they are
				// not counted as compiled files.
				if (!isPredefined(fileName)) {
					currentFileDef = new RfFileDef(Path.fromOSString(fileName).lastSegment(), index, fz,
							currentLibrary, syntax);
					
					fRfProjectContent.fParserPath2FileDefMap.put(fz, currentFileDef);
				} else {
					currentFileDef = new RfFileDef(Path.fromOSString(fileName).lastSegment(), index, fz,
							currentLibrary, syntax);
				}
			}
			scopeStack.push(currentLibrary);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Opens an entity and returns its declaration, which the parser must pass back to endEntity.
	 * The start methods share this reuse scheme. First, an element of this class and name is
	 * looked up in the current scope and a candidate definition is built. If the current file
	 * already has an equal definition whose last element is that same element, nothing changed and
	 * the scope is simply re-entered. Otherwise the element is reused only when cleaning left it
	 * without definitions, else a new one is created.
	 */
	public RfDefElement startEntity(String name, VhdlCompileInfo value, LineInfo lineInfo,
			CommentBlock commentBlock) {
		try {
			RfNamedElement stackTop = scopeStack.peek();
			RfEntity entity = stackTop.getLocalMember(RfEntity.class, name, analysed);
			RfDefElement entityDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo,
					commentBlock);
			RfDefElement existing = currentFileDef.findDefElement(entityDef);
			
			// The name is recorded so incremental phases know which type names changed.
			if (deltaContainer != null) {
				deltaContainer.changedTypeNames.add(name);
			}
			if (existing != null) {
				entityDef = existing;
				if (entity != null && entity == existing.getLastNamedElement()) {
					// by pass, as this is previously added member
					pushScope(entityDef, entity);
					return entityDef;
				}
			}
			
			// An element that still has definitions, for example one declared by another file, is
			// not reused; a new entity is created beside it.
			if (entity == null || !entity.hasNoDefs(true)) {
				entity = null;
			}
			
			if (entity == null) {
				entity = new RfEntity(name);
				stackTop.addMember(entity);
			} else {
				entity.init(name);
			}
			// addDeclaration returns the definition actually attached, and that definition is the
			// one pushed and returned.
			RfDefElement declaration = entity.addDeclaration(entityDef);
			entity.setCompileInfo(value);
			pushScope(declaration, entity);
			return declaration;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Sets the end position and pops the entity's scope; the pop restores the stack if inner
	 * scopes were never closed.
	 */
	public void endEntity(RfDefElement entityDef, LineInfo lineInfo) {
		try {
			entityDef.setEndOffset(lineInfo);
			popScope(entityDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Opens an architecture under its entity, resolving or creating that entity in the library
	 * that encloses the current scope. It returns null when the entity name is missing, for
	 * example after a syntax error. Otherwise it follows the reuse scheme of startEntity, with a
	 * labelled definition.
	 */
	public RfDefElement startArchitecture(String name, VhdlCompileInfo value, DataType entityName,
			LineInfo nameLineInfo, CommentBlock commentBlock, LanguageSyntax syntax) {
		try {
			if (entityName == null || entityName.getTypeName() == null
					|| entityName.getTypeName().isEmpty()) {
				/*
				 * This can happen for example when syntax error in the code
				 */
				return null;
			}
			RfNamedElement stackTop = scopeStack.peek();
			RfLibrary currentLibrary = stackTop.getEnclosingLibrary();
			// An entity not yet parsed is created implicitly, so the architecture always has a
			// parent.
			RfEntity entity = getOrCreateEntity(currentLibrary, entityName, nameLineInfo, syntax);
			RfArchitecture architecture = entity.getLocalMember(RfArchitecture.class, name,
					analysed);
			if (deltaContainer != null) {
				deltaContainer.changedTypeNames.add(name);
			}
			RfDefElement archDef = new RfDefElementWithLabel(currentFileDef, name, nameLineInfo,
					nameLineInfo, commentBlock);
			RfDefElement existing = currentFileDef.findDefElement(archDef);
			if (existing != null) {
				archDef = existing;
				if (architecture != null && architecture == existing.getLastNamedElement()) {
					// by pass, as this is previously added member
					pushScope(archDef, architecture);
					return archDef;
				}
			}
			
			if (architecture == null || !architecture.hasNoDefs(true)) {
				architecture = null;
			}
			
			if (architecture == null) {
				architecture = new RfArchitecture(name, entityName);
				entity.addMember(architecture);
			} else {
				architecture.init(name, entityName);
			}
			RfDefElement declaration = architecture.addDeclaration(archDef);
			architecture.setCompileInfo(value);
			pushScope(declaration, architecture);
			return declaration;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Finds or creates the entity that an architecture or configuration refers to; the first
	 * parameter holds the current library. A one-part name uses that library. With two or more
	 * parts, the first part is the library and the second the entity, and later parts are ignored.
	 * For example, work.cpu resolves in the current library, and ieee.x under VHDL-2008 resolves
	 * in ieee_08. A library that does not exist is created with an implicit definition.
	 */
	@NotNull
	private RfEntity getOrCreateEntity(RfLibrary project, DataType entityName, LineInfo nameLineInfo,
			LanguageSyntax syntax) {
		String libName = null;
		String enName = null;
		List<DataTypeChunk> typeName = entityName.getTypeName();
		
		if (typeName.size() == 1) {
			libName = project.getName();
			enName = typeName.get(0).name;
		} else if (typeName.size() >= 2) {
			libName = typeName.get(0).name;
			enName = typeName.get(1).name;
		}
		
		libName = "ieee".equals(
				libName) ? (syntax == LanguageSyntax.VHDL_1076_2008 ? "ieee_08" : "ieee_93") : libName;
		// work, in any case, always means the current library; other names go through the worklib
		// mapping before lookup.
		RfLibrary library = "work".equalsIgnoreCase(libName) ? project
				: fRfProjectContent.fLibraries.get(mapWorkLibName(libName));
		if (library == null) {
			String mapped = mapWorkLibName(libName);
			library = new RfLibrary(mapped, this);
			fRfProjectContent.fLibraries.put(mapped, library);
			library.addDeclaration(new RfImplicitDef(currentFileDef, mapped, nameLineInfo));
		}
		RfEntity entity = null;
		
		/*
		 * 1. if there is a local entity, the returned object from duplicate is an entity in the
		 * same library that is defined in the same file. 2. if there is no local entity, but there
		 * is an accessible one, we use it. 3. if no defined entity found, then we create a new
		 * entity and mark it as is defined.
		 */
		RfDuplicate duplicate = library.getLocalMember(RfDuplicate.class, enName);
		// When the name is declared more than once, the entity defined last in the current file is
		// preferred; otherwise the single local entity is used.
		if (duplicate == null) {// what happens if a file uses an entity defined in 2
			// different files.
			entity = library.getLocalMember(RfEntity.class, enName);
		} else {
			entity = duplicate.getLastDefMember(RfEntity.class, currentFileDef);
		}
		if (entity == null) {
			entity = library.getLocalMember(RfEntity.class, enName);
		}
		// A still missing entity is created with an implicit definition at the name's position,
		// and an existing entity without definitions gets one, so callers always receive an entity
		// with a declaration.
		if (entity == null) {
			entity = new RfEntity(enName);
			library.addMember(entity);
			entity.addDeclaration(new RfImplicitDef(currentFileDef, enName, nameLineInfo));
		} else if (entity.getAllDefsSize() == 0) {
			entity.addDeclaration(new RfImplicitDef(currentFileDef, enName, nameLineInfo));
		}
		return entity;
	}
	
	/**
	 * Closes the architecture's scope.
	 */
	public void endArchitecture(RfDefElement archDef, LineInfo nameEndLineInfo) {
		try {
			archDef.setEndOffset(nameEndLineInfo);
			popScope(archDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Opens a configuration under its entity, as startArchitecture does: null for a missing entity
	 * name, implicit entity creation, then the reuse scheme of startEntity.
	 */
	public RfDefElement startConfiguration(String name, VhdlCompileInfo value, DataType entityName,
			LineInfo nameLineInfo, CommentBlock commentBlock, LanguageSyntax syntax) {
		try {
			if (entityName == null || entityName.getTypeName() == null
					|| entityName.getTypeName().isEmpty()) {
				/*
				 * This can happen for example when syntax error in the code
				 */
				return null;
			}
			RfNamedElement stackTop = scopeStack.peek();
			RfLibrary currentLibrary = stackTop.getEnclosingLibrary();
			RfEntity entity = getOrCreateEntity(currentLibrary, entityName, nameLineInfo, syntax);
			RfConfiguration configuration = entity.getLocalMember(RfConfiguration.class, name,
					analysed);
			
			if (deltaContainer != null) {
				deltaContainer.changedTypeNames.add(name);
			}
			RfDefElement configurationDef = new RfDefElement(currentFileDef, name, nameLineInfo,
					nameLineInfo, commentBlock);
			RfDefElement existing = currentFileDef.findDefElement(configurationDef);
			if (existing != null) {
				configurationDef = existing;
				if (configuration != null && configuration == existing.getLastNamedElement()) {
					// by pass, as this is previously added member
					pushScope(configurationDef, configuration);
					return configurationDef;
				}
			}
			
			if (configuration == null || !configuration.hasNoDefs(true)) {
				configuration = null;
			}
			
			if (configuration == null) {
				configuration = new RfConfiguration(name, entityName);
				entity.addMember(configuration);
			} else {
				configuration.init(name, entityName);
			}
			RfDefElement declaration = configuration.addDeclaration(configurationDef);
			configuration.setCompileInfo(value);
			pushScope(declaration, configuration);
			return declaration;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Closes the configuration's scope.
	 */
	public void endConfiguration(RfDefElement configurationDef, LineInfo nameEndLineInfo) {
		try {
			configurationDef.setEndOffset(nameEndLineInfo);
			popScope(configurationDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Starts a verification unit.
	 * 
	 * @return the start definition
	 */
	public RfDefElement startVUnit(String name, VhdlCompileInfo value, int targetSyntax,
			List<DataTypeChunk> extension, String uuid, LineInfo nameLineInfo,
			CommentBlock commentBlock) {
		// Opens a verification unit in the current scope with the reuse scheme of startEntity; on
		// reuse, init refreshes the target syntax, extension and uuid.
		try {
			RfNamedElement stackTop = scopeStack.peek();
			RfVUnit unit = stackTop.getLocalMember(RfVUnit.class, name, analysed);
			if (deltaContainer != null) {
				deltaContainer.changedTypeNames.add(name);
			}
			RfDefElement unitDef = new RfDefElement(currentFileDef, name, nameLineInfo, nameLineInfo,
					commentBlock);
			RfDefElement existing = currentFileDef.findDefElement(unitDef);
			if (existing != null) {
				unitDef = existing;
				if (unit != null && unit == existing.getLastNamedElement()) {
					// by pass, as this is previously added member
					pushScope(unitDef, unit);
					return unitDef;
				}
			}
			
			if (unit == null || !unit.hasNoDefs(true)) {
				unit = null;
			}
			
			if (unit == null) {
				unit = new RfVUnit(name, targetSyntax, extension, uuid);
				stackTop.addMember(unit);
			} else {
				unit.init(targetSyntax, extension, uuid, name);
			}
			RfDefElement declaration = unit.addDeclaration(unitDef);
			unit.setCompileInfo(value);
			pushScope(declaration, unit);
			return declaration;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Closes the unit's scope.
	 */
	public void endVUnit(RfDefElement unitDef, LineInfo nameEndLineInfo) {
		try {
			unitDef.setEndOffset(nameEndLineInfo);
			popScope(unitDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Opens a block. When the name resolves to a generates container, its first member is the
	 * block considered for reuse. The definition is created without a comment, and the comment is
	 * set on the attached declaration afterwards.
	 */
	public RfDefElement startBlock(String name, VhdlCompileInfo value, LineInfo nameLineInfo,
			BlockQualifier bQualifier, String expression, boolean fancyCount,
			CommentBlock commentBlock) {
		try {
			RfNamedElement stackTop = scopeStack.peek();
			RfBlock block = stackTop.getLocalMember(RfBlock.class, name, analysed);
			if (block instanceof RfGeneratesContainer) {
				block = ((RfGeneratesContainer) block).getFirstMember();
			}
			RfDefElement blockDef = new RfDefElementWithLabel(currentFileDef, name, nameLineInfo,
					nameLineInfo, null);
			RfDefElement existing = currentFileDef.findDefElement(blockDef);
			if (existing != null) {
				blockDef = existing;
				if (block != null && block == existing.getLastNamedElement()) {
					// by pass, as this is previously added member
					pushScope(blockDef, block);
					return blockDef;
				}
			}
			
			if (block == null || !block.hasNoDefs(true)) {
				block = null;
			}
			// Computed before the new block is added, so it counts only siblings already present.
			int blockNumber = countBlocks(stackTop, fancyCount);
			if (block == null) {
				
				block = new RfBlock(name, null, AssocTypeKind.ASSOC_UNKNOWN,
						bQualifier != null ? bQualifier.value() : 0L, expression, fancyCount,
						blockNumber);
				stackTop.addMember(block);
			} else {
				block.init(name, null, AssocTypeKind.ASSOC_UNKNOWN,
						bQualifier != null ? bQualifier.value() : 0L, expression, fancyCount,
						blockNumber);
			}
			RfDefElement declaration = block.addDeclaration(blockDef);
			block.setCompileInfo(value);
			declaration.setDefComment(commentBlock);
			pushScope(declaration, block);
			return declaration;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Only labelled definitions get an end position and an expression update. When the model is
	 * analysed and a delta exists, a changed expression adds the block to the delta before the new
	 * expression overwrites the old one, because the comparison needs the old value.
	 */
	public void endBlock(RfDefElement blockDef, LineInfo nameEndLineInfo, String expression) {
		try {
			if (blockDef instanceof RfDefElementWithLabel) {
				blockDef.setEndOffset(nameEndLineInfo);
				RfBlock block = (RfBlock) blockDef.getNamedElement();
				if (analysed && deltaContainer != null && expression != null
						&& !expression.equals(block.getExpression())) {
					deltaContainer.blockElements.add(block);
				}
				block.setExpression(expression);
			}
			popScope(blockDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Numbers a block among its siblings by counting local blocks that have a declaration and are
	 * not optional branches, plus one unless fancyCount is set. With two such siblings the result
	 * is 3 without fancyCount and 2 with it.
	 */
	private static int countBlocks(RfNamedElement scope, boolean fancyCount) {
		int index = 0;
		@SuppressWarnings("unchecked")
		List<RfBlock> localBlocks = scope.getLocalMembers(RfBlock.class);
		if (localBlocks != null && !localBlocks.isEmpty()) {
			for (RfBlock block : localBlocks) {
				if (block.getDeclaration() != null && !block.isOptionalBranch()) {
					index++;
				}
			}
		}
		return index + (!fancyCount ? 1 : 0);
	}

	/**
	 * Opens a configuration rule. Rules have no name, so one is built from the real offset,
	 * virtual offset and line of the rule's position; a reparse with the rule at the same position
	 * finds the same element. The rule's data type and kind are only known at the end, so
	 * endConfigurationRule initialises it.
	 */
	public RfDefElement startConfigurationRule(VhdlCompileInfo compileInfo, LineInfo lineInfo) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			String uniqueNameForConfig = IRfConfigurationRule.getUniqueName(lineInfo.realOffset, lineInfo.virtOffset, lineInfo.line);
			RfConfigurationRule oldRf = currentScope.getLocalMember(RfConfigurationRule.class, uniqueNameForConfig, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, uniqueNameForConfig, lineInfo, lineInfo, null	);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			// A rule is reused only when cleaning left it without definitions. Unlike the other
			// start methods, it is not re-initialised here.
			RfConfigurationRule rfRez = oldRf != null && oldRf.hasNoDefs(true)? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfConfigurationRule(uniqueNameForConfig);
				currentScope.addMember(rfRez);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Closes the rule's scope, then initialises the rule with the block configuration data type
	 * and kind.
	 */
	public void endConfigurationRule(RfDefElement rfDef,
			DataType blockConfigDataType, IRfAssociatedType.AssocTypeKind tKind, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
			RfNamedElement re = rfDef.getNamedElement();
			if (re instanceof RfConfigurationRule) {
				((RfConfigurationRule) re).init(re.getName(), blockConfigDataType,
						tKind);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Opens an action block. An unnamed block gets a unique name from the file path and position,
	 * so each anonymous block stays a separate element. The qualifier value, or 0 without a
	 * qualifier, is stored on creation or reuse.
	 */
	public RfDefElement startActionBlock(String name, VhdlCompileInfo compileInfo, IRfActionBlockElement.BlockQualifier action, LineInfo lineInfo, CommentBlock block) {
		try {
			if (name == null) {
				name = RfNamedElement.getUniqueNameForAnonymous(currentFileDef.getParserPath(), lineInfo);
			}
			RfNamedElement currentScope = scopeStack.peek();
			RfActionBlock oldRf = currentScope.getLocalMember(RfActionBlock.class, name, analysed);

			RfDefElement newDef = new RfDefElementWithLabel(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfActionBlock rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;
			long actionKey = action != null? action.value() : 0;
			if (rfRez == null) {
				rfRez = new RfActionBlock(name, actionKey);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(actionKey, name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Closes the action block's scope.
	 */
	public void endActionBlock(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


	/**
	 * Opens a component with the reuse scheme of startEntity.
	 */
	public RfDefElement startComponent(String name, VhdlCompileInfo compileInfo, LineInfo lineInfo, CommentBlock block) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfComponent oldRf = currentScope.getLocalMember(RfComponent.class, name, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfComponent rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfComponent(name);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endComponent(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolves the data type from the current scope and answers true only when it names a
	 * component; null gives false.
	 */
	public boolean testComponentInstance(DataType dt) {
		if (dt == null) {
			// invalid DataType
			return false;
		}

		RfNamedElement currentScope = scopeStack.peek();
		IRfNamedElement type = RfNamedElement.internalComputeAssociatedType(dt, IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN, currentScope, currentScope, this);
		return (type instanceof RfComponent);
	}

	/**
	 * Opens an instance. When an existing instance is reused while the model is analysed and a
	 * delta exists, a changed data type, as judged by equalsChangedFieldAndMethodDataType, adds
	 * the instance to the delta's instances before init overwrites the type.
	 */
	public RfDefElement startInstance(String name, VhdlCompileInfo compileInfo, DataType dt, IRfAssociatedType.AssocTypeKind kind, LineInfo lineInfo, CommentBlock block) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfInstance oldRf = currentScope.getLocalMember(RfInstance.class, name, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfInstance rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfInstance(name, dt, kind);
				currentScope.addMember(rfRez);
			} else {
				if (analysed && deltaContainer != null && dt != null &&
						!dt.equalsChangedFieldAndMethodDataType(rfRez.getDataType())) {
					deltaContainer.instances.add(rfRez);
				}
				rfRez.init(name, dt, kind);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endInstance(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Opens a function. Functions that share a simple name sit in one RfFunctionsHolder of the
	 * current scope, created on demand, and each overload is keyed by the full name from
	 * getFunctionFullName. After the reuse scheme, the function's scope is pushed and its hid
	 * holder attached. Its generics and arguments are then declared inside it through startType
	 * and startVariable.
	 */
	public RfDefElement startFunction(String simpleName, VhdlCompileInfo compileInfo,
			boolean isImpure, int overrideKind, DataType resultDataType,
			List<ArgInfo> args, List<ArgInfo> generics, boolean isBuiltIn,
			LineInfo startInfo, LineInfo endInfo, IHidHolder hidHolder, CommentBlock block, boolean isLibUpdate) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfFunctionsHolder fHolder = currentScope.getLocalMember( RfFunctionsHolder.class, simpleName);
			if (fHolder == null) {
				fHolder = new RfFunctionsHolder( simpleName);
				currentScope.addMember(fHolder);
			}
			// isBuiltIn fills the last part of the key, so a built-in function and a user function
			// with the same profile are separate elements.
			String name = getFunctionFullName( simpleName, args, resultDataType, isBuiltIn);
			RfFunction oldRf = fHolder.getLocalMember(RfFunction.class, name);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, startInfo, startInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					attachHidHolder(hidHolder, currentScope, oldRf);

					return newDef;
				}

			}

			RfFunction rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfFunction(name, isImpure, overrideKind, resultDataType);
				if (!isLibUpdate) {
					String rfName = rfRez.getName();
					// Outside library updates, the definition is returned at once here, with no
					// scope pushed and no element attached.
					if (("now".equals(rfName) && resultDataType != null && "real".equals(resultDataType.getFirstTypeName()))
							|| "frequency".equals(rfName)) {
						// "now" returning real and "frequency" are not added to the scope
						return newDef;
					}
				}
				fHolder.addMember(rfRez);
				// The function's enclosing scope is the declaring scope, not the holder it was
				// added to.
				rfRez.setEnclosingScope( currentScope, false);
			} else {
				// On reuse, a changed result type is recorded in the delta's instances before init
				// overwrites it.
				if (analysed && deltaContainer != null && resultDataType != null &&
						!resultDataType.equalsChangedFieldAndMethodDataType(rfRez.getDataType())) {
					deltaContainer.instances.add(rfRez);
				}
				rfRez.init(name, isImpure, overrideKind, resultDataType);
			}

			rfRez.addDeclaration( newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			attachHidHolder(hidHolder, currentScope, rfRez);

			// Generics are declared after the push, so they become members of the function itself.
			// Generic types become types, and other generics become variables with declaration
			// kind 2.
			if (generics != null) {
				for (ArgInfo arg : generics) {
					if (arg == null) {
						continue;
					}

					// 2097152: generic type argument
					if (arg.getKind() == 2097152) {
						RfDefElement gDef = startType(arg.getName(),
								compileInfo, RfType.TypeKind.IS_GENERIC, null, arg
								.getStartInfo(), arg.getStartInfo(), arg
								.getComment());
						endType(gDef, arg.getStartInfo(), null, null);
					} else {
						startVariable(arg.getName(), compileInfo,
								2, arg.getKind(),
								arg.getDirection(), arg.getDataType(), arg
								.getInitialValue(), arg.getStartInfo(),
								endInfo, arg.getComment());
					}
				}
			}

			// Arguments become variables of the function with declaration kind 8.
			if (args != null) {
				for (ArgInfo arg : args) {
					if (arg == null) {
						continue;
					}

					String direction = arg.getDirection();
					int kind = arg.getKind();

					// arguments without an explicit kind get one from the direction
					if (kind == 0) {
						// Worked cases for an argument without a kind: an out or inout argument of
						// an impure function gets 8192; anything else, such as an in argument or
						// any argument of a pure function, gets 16384.
						if (isImpure
								&& ("out".equals(direction) || "inout".equals(direction))) {
							kind = 8192;
						} else {
							kind = 16384;
						}
					}

					startVariable(arg.getName(), compileInfo,
							8,
							kind, direction, arg.getDataType(),
							arg.getInitialValue(), arg.getStartInfo(), endInfo,
							arg.getComment());
				}
			}

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Copies the operators found in the declaration into the function's holder, and adds its
	 * identifiers to the enclosing scope's holder tagged with the function. A null holder does
	 * nothing.
	 */
	private void attachHidHolder(IHidHolder hidHolder, RfNamedElement currentScope,
			RfFunction rfRez) {

		if (hidHolder != null) {
			rfRez.getOrCreateHidHolder().addOperators(hidHolder);
			currentScope.getOrCreateHidHolder().addIdentifiersWithScope(hidHolder, rfRez);
		}

	}


	public static String getFunctionFullName(String simpleName, List<ArgInfo> args, DataType resultDataType, boolean isDeclaration) {
		boolean argsAdded = args != null && !args.isEmpty();
		boolean resultDataTypeAdded = resultDataType != null &&
				resultDataType.getTypeName() != null && !resultDataType.getTypeName().isEmpty();
		if (!argsAdded && !resultDataTypeAdded) {
			return simpleName + "@a:" + "@r:" + "@b:" + isDeclaration;
		}

		String argPart = "";
		if (args != null && !args.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (ArgInfo argInfo : args) {
				DataType dt = argInfo.getDataType();
				if (dt == null){
					continue;
				}
				List<DataTypeChunk> typeNames = dt.getTypeName();
				if (typeNames == null || typeNames.isEmpty()) {
					continue;
				}

				if (sb.length() != 0){
					sb.append( ",");
				}
				sb.append( typeNames.get( typeNames.size() - 1).name.toLowerCase());

			}
			argPart = sb.toString();
		}

		String typePart = "";
		if (resultDataType != null &&
				resultDataType.getTypeName() != null && !resultDataType.getTypeName().isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (DataTypeChunk tc : resultDataType.getTypeName()) {
				if (sb.length() != 0){
					sb.append( ".");
				}
				sb.append( tc.name);
			}
			typePart = sb.toString();
		}

		return simpleName + "@a:" + argPart + "@r:" + typePart + "@b:" + isDeclaration;
	}

	/**
	 * Closes the function's scope.
	 */
	public void endFunction(RfDefElement rfDef,	LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Opens a context declaration with the reuse scheme of startEntity.
	 */
	public RfDefElement startContext(String name, VhdlCompileInfo compileInfo, LineInfo lineInfo, CommentBlock block) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfContext oldRf = currentScope.getLocalMember(RfContext.class, name, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfContext rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfContext(name);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endContext(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Opens a package and remembers its name for the package-filtered identifier checks.
	 */
	public RfDefElement startPackage(String name, VhdlCompileInfo compileInfo,
			LineInfo lineInfo, CommentBlock block) {
		try {
			currentPackageName = name;
			RfNamedElement currentScope = scopeStack.peek();
			RfPackage oldRf = currentScope.getLocalMember(RfPackage.class, name, analysed);
			if (deltaContainer != null) {
				deltaContainer.changedTypeNames.add(name);
			}

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfPackage rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfPackage(name);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Clears the package name, sets the end position and records the package kind before popping;
	 * the definition's element must be an RfPackage.
	 */
	public void endPackage(RfDefElement rfDef, LineInfo lineInfo, int packageKind) {
		try {
			currentPackageName = null;
			rfDef.setEndOffset(lineInfo);
			((RfPackage) rfDef.getLastNamedElement()).setPackageKind(packageKind);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Opens a package body and also remembers its name for the identifier checks.
	 */
	public RfDefElement startPackageBody(String name,
			VhdlCompileInfo compileInfo, LineInfo lineInfo, CommentBlock block) {
		try {
			currentPackageName = name;
			RfNamedElement currentScope = scopeStack.peek();
			RfPackageBody oldRf = currentScope.getLocalMember(RfPackageBody.class, name, analysed);

			if (deltaContainer != null) {
				deltaContainer.changedTypeNames.add(name);
			}

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfPackageBody rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfPackageBody(name);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Clears the package name and closes the body's scope.
	 */
	public void endPackageBody(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			currentPackageName = null;
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Opens a process; an unlabelled process gets a unique name from the file path and position.
	 */
	public RfDefElement startProcess(String name, VhdlCompileInfo compileInfo,
			boolean isPostponed, LineInfo lineInfo, CommentBlock block) {
		try {
			if (name == null) {
				name = RfNamedElement.getUniqueNameForAnonymous(currentFileDef.getParserPath(), lineInfo);
			}
			RfNamedElement currentScope = scopeStack.peek();
			RfProcess oldRf = currentScope.getLocalMember(RfProcess.class, name, analysed);

			RfDefElement newDef = new RfDefElementWithLabel(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfProcess rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfProcess(name, isPostponed);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(isPostponed, name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Closes the process scope.
	 */
	public void endProcess(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Declares an attribute, always of VALUE kind. Attributes are leaves: the definition is added
	 * straight to the file instead of pushing a scope. An unchanged attribute returns before its
	 * definition is added a second time.
	 */
	public void startAttribute(String name, VhdlCompileInfo compileInfo, DataType dt, LineInfo lineInfo) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfAttribute oldRf = currentScope.getLocalMember(RfAttribute.class, name, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, null);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					return;
				}

			}
			RfAttribute rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfAttribute(name, dt, RfAttribute.AttributeKind.VALUE);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(dt, name, RfAttribute.AttributeKind.VALUE);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			currentFileDef.addChildDef(newDef);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Declares a variable-like element as a leaf of the current scope. Function arguments arrive
	 * here with declaration kind 8. When such an element is reused, swapElement moves it back into
	 * place, and a changed initial value makes the delta remove its enclosing scope.
	 */
	public void startVariable(String name, VhdlCompileInfo compileInfo,
			int declKind, int kind, String direction, DataType dt,
			String initialValue, LineInfo startInfo, LineInfo endInfo, CommentBlock block) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfVariable oldRf = currentScope.getLocalMember(RfVariable.class, name, analysed);

			RfDefElement newDef = new RfVariableDef(currentFileDef, name, startInfo, endInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					return;
				}
			}

			RfVariable rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfVariable(name, declKind, kind, direction, dt, initialValue);
				currentScope.addMember(rfRez);
			} else {
				if (declKind == 8) {
					currentScope.swapElement(rfRez);
				}
				String oldInitialValue = rfRez.getInitialValue( false);
				// a changed initial value invalidates the enclosing scope
				if (declKind == 8 &&
						deltaContainer != null &&
						(
								(initialValue != null && !initialValue.equals(oldInitialValue)) ||
								(initialValue == null && oldInitialValue != null)
								)) {
					// Examples: an old value 0 and a new value 1 differ; an old value 0 and a new
					// null differ; two nulls do not differ.
					deltaContainer.removeElement( rfRez.getEnclosingScope());
				}
				if (analysed && deltaContainer != null && dt != null &&
						!dt.equalsChangedFieldAndMethodDataType(rfRez.getDataType())) {
					deltaContainer.instances.add(rfRez);
				}
				rfRez.init(name, declKind, kind, direction, dt, initialValue);
			}

			newDef = rfRez.addDeclaration( newDef);
			rfRez.setCompileInfo(compileInfo);
			currentFileDef.addChildDef(newDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Declares an alias as a leaf and returns it. An unchanged alias returns the existing element
	 * without re-adding its definition.
	 */
	public RfAlias startAlias(String name, VhdlCompileInfo compileInfo,
			DataType dt, DataType elementDataType, int declKind, int kind,
			LineInfo startInfo, LineInfo endInfo, CommentBlock block) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfAlias oldRf = currentScope.getLocalMember(RfAlias.class, name, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, startInfo, endInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					return oldRf;
				}
			}

			RfAlias rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfAlias(name, declKind, dt, elementDataType, kind);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(declKind, dt, elementDataType, kind, name);
			}

			newDef = rfRez.addDeclaration( newDef);
			rfRez.setCompileInfo(compileInfo);
			currentFileDef.addChildDef(newDef);

			return rfRez;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Declares a port as a leaf of the current scope. A reused port is moved back into place with
	 * swapElement. When the model is analysed and a delta exists, a changed data type adds the
	 * port to the delta's instances before init overwrites the type.
	 */
	public void startPort(String portName, VhdlCompileInfo vhdlCompileInfo, String modport, DataType dataType,
			String defaultValue, LineInfo startLine, LineInfo endLine, CommentBlock commentBlock) {
		try {
			RfNamedElement classElm = scopeStack.peek();
			RfPort port = classElm.getLocalMember(RfPort.class, portName, analysed);

			RfDefElement portDef = new RfPortDef(currentFileDef, portName, startLine, endLine, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(portDef);
			if (foundDef != null) {
				portDef = foundDef;

				if (port != null && port == foundDef.getLastNamedElement()) {
					return;
				}
			}

			port = port != null && port.hasNoDefs(true) ? port : null;

			if (null == port) {
				port = new RfPort(portName, modport, dataType, defaultValue);
				classElm.addMember(port);
			} else {
				classElm.swapElement(port);
				if (analysed) {
					if (deltaContainer != null) {
						if (dataType != null
								&& !dataType.equalsChangedFieldAndMethodDataType(port.getDataType())) {
							deltaContainer.instances.add(port);
						}
					}
				}

				port.init(modport, dataType, defaultValue, portName);
			}

			portDef = port.addDeclaration(portDef);
			port.setCompileInfo(vhdlCompileInfo);
			currentFileDef.addChildDef(portDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Picks the class that internalStartType would create for a kind, so the reuse lookup finds an
	 * existing type of the right class. For example, IS_UNBOUND_ARRAY maps to RfListType, and any
	 * other unlisted kind maps to RfType.
	 */
	private Class getTypeClass(TypeKind typeKind) {
		if (typeKind == TypeKind.IS_RECORD)
			return RfRecordType.class;
		else if (typeKind == TypeKind.IS_ARRAY || typeKind == TypeKind.IS_UNBOUND_ARRAY)
			return RfListType.class;
		else if (typeKind == TypeKind.IS_ENUM_SCALAR || typeKind == TypeKind.IS_NUMERIC_SCALAR)
			return RfScalarType.class;
		else
			return RfType.class;
	}

	/**
	 * Delegates to the mixed-language project to find packages of the other languages.
	 */
	public List<IRfPackageElement> getOtherLangPackagesWithPrefix(String prefix, int matchType) {
		return mixedLangProject.getPackagesWithPrefix(this, prefix, matchType);
	}

	/**
	 * Registers a predefined type under the same standard type twice: once as an element and once
	 * as its semantic data type wrapper.
	 */
	public void putStandardType(IRfNamedElement librarySubnode, VhdlStdType stdType) {
		fRfProjectContent.fPredefinedTypeHolder.putStandardType(librarySubnode, stdType);
		fRfProjectContent.fPredefinedTypeHolder.putStandardDataType(SDataType.of(librarySubnode), stdType);
	}

	@Override
	public IRfNamedElement getStandardType(VhdlStdType stdType) {
		return fRfProjectContent.fPredefinedTypeHolder.getStandardType(stdType);
	}

	public ISDataType getStandardDataType(VhdlStdType stdType) {
		return fRfProjectContent.fPredefinedTypeHolder.getStandardDataType(stdType);
	}

	public PredefinedTypeHolder getPredefinedTypesCache() {
		return fRfProjectContent.fPredefinedTypeHolder;
	}

	/**
	 * Creates the model object for a type. Inside predefined files, specific names also register
	 * standard types: names with the DVT81b441bd_ prefix are matched exactly, and the ordinary
	 * VHDL names case-insensitively. STRING and bit_vector always become list types, while the
	 * scalar names are registered only when the kind is an enumeration or numeric scalar.
	 * Elsewhere the class follows the kind alone.
	 */
	public RfType internalStartType(String typeNameVal, TypeKind typeKind, DataType primaryDataStub) {
		if (currentFileDef.isPredefined()) {
			if ("DVT81b441bd_ANY_ARRAY".equals(typeNameVal)) {
				// The element type comes from the standard types registered so far, so ANY_TYPE
				// must appear earlier in the predefined file for it to be set.
				RfAnyListType ret = new RfAnyListType(typeNameVal, typeKind, primaryDataStub,
						getStandardType(VhdlStdType.ANY_TYPE), true);
				putStandardType(ret, VhdlStdType.ANY_ARRAY);
				return ret;
			} else if ("DVT81b441bd_ANY_FILE".equals(typeNameVal)) {
				RfAnyListType ret = new RfAnyListType(typeNameVal, typeKind, primaryDataStub,
						getStandardType(VhdlStdType.ANY_FILE), true);
				putStandardType(ret, VhdlStdType.ANY_FILE);
				return ret;
			} else if ("DVT81b441bd_ANY_ACCESS".equals(typeNameVal)) {
				RfType ret = new RfType(typeNameVal, typeKind, primaryDataStub);
				putStandardType(ret, VhdlStdType.ANY_ACCESS);
				return ret;
			} else if ("DVT81b441bd_ANY_BOOLEAN_ARRAY".equals(typeNameVal)) {
				RfAnyListType ret = new RfAnyListType(typeNameVal, typeKind, primaryDataStub,
						getStandardType(VhdlStdType.BOOLEAN), true);
				putStandardType(ret, VhdlStdType.ANY_BOOLEAN_ARRAY);
				return ret;
			} else if ("DVT81b441bd_ANY_BIT_ARRAY".equals(typeNameVal)) {
				RfAnyListType ret = new RfAnyListType(typeNameVal, typeKind, primaryDataStub,
						getStandardType(VhdlStdType.BIT), true);
				putStandardType(ret, VhdlStdType.ANY_BIT_ARRAY);
				return ret;
			} else if ("STRING".equalsIgnoreCase(typeNameVal)) {
				RfListType ret = new RfListType(typeNameVal, typeKind, primaryDataStub);
				putStandardType(ret, VhdlStdType.STRING);
				return ret;
			} else if ("bit_vector".equalsIgnoreCase(typeNameVal)) {
				RfListType ret = new RfListType(typeNameVal, typeKind, primaryDataStub);
				putStandardType(ret, VhdlStdType.BIT_VECTOR);
				return ret;
			} else if (typeKind == TypeKind.IS_ENUM_SCALAR || typeKind == TypeKind.IS_NUMERIC_SCALAR) {
				RfScalarType ret = new RfScalarType(typeNameVal, typeKind, primaryDataStub);

				if ("DVT81b441bd_UNIVERSAL_INTEGER".equals(typeNameVal)) {
					putStandardType(ret, VhdlStdType.INTEGER);
				} else if ("DVT81b441bd_UNIVERSAL_REAL".equals(typeNameVal)) {
					putStandardType(ret, VhdlStdType.REAL);
				} else if ("DVT81b441bd_ANY_PHYSICAL".equals(typeNameVal)) {
					ret.setHasPhysicalUnits(true);
					putStandardType(ret, VhdlStdType.ANY_PHYSICAL);
				} else if ("std_ulogic".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.STD_ULOGIC);
				} else if ("character".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.CHARACTER);
				} else if ("severity_level".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.SEVERITY_LEVEL);
				} else if ("boolean".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.BOOLEAN);
				} else if ("time".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.TIME);
				} else if ("bit".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.BIT);
				} else if ("DVT81b441bd_ANY_TYPE".equals(typeNameVal)) {
					putStandardType(ret, VhdlStdType.ANY_TYPE);
				} else if ("DVT81b441bd_ANY_SCALAR_OR_ARRAY".equals(typeNameVal)) {
					putStandardType(ret, VhdlStdType.ANY_SCALAR_OR_ARRAY);
				} else if ("DVT81b441bd_ANY_CHARACTER_TYPE".equals(typeNameVal)) {
					putStandardType(ret, VhdlStdType.ANY_CHARACTER);
				}
				return ret;
			}
		}

		if (typeKind == TypeKind.IS_RECORD)
			return new RfRecordType(typeNameVal, typeKind, primaryDataStub);
		else if (typeKind == TypeKind.IS_ARRAY || typeKind == TypeKind.IS_UNBOUND_ARRAY)
			return new RfListType(typeNameVal, typeKind, primaryDataStub);
		else if (typeKind == TypeKind.IS_ENUM_SCALAR || typeKind == TypeKind.IS_NUMERIC_SCALAR)
			return new RfScalarType(typeNameVal, typeKind, primaryDataStub);
		else
			return new RfType(typeNameVal, typeKind, primaryDataStub);
	}

	/**
	 * Opens a type with the reuse scheme of startEntity, looking up the class that matches the
	 * kind. Type names declared inside action blocks are not recorded as changed type names in the
	 * delta.
	 */
	public RfDefElement startType(String typeNameVal, VhdlCompileInfo vhdlCompileInfo, TypeKind typeKind,
			DataType primaryDataStub, LineInfo startLine, LineInfo endLine, CommentBlock commentBlock) {
		// check if type already exists
		try {

			RfNamedElement classElm = scopeStack.peek();
			RfType type = (RfType) classElm.getLocalMember(getTypeClass(typeKind), typeNameVal, analysed);

			if (deltaContainer != null) {
				if (!(classElm instanceof RfActionBlock)) {
					deltaContainer.changedTypeNames.add(typeNameVal);
				}
			}

			RfDefElement typeDef = new RfDefElement(currentFileDef, typeNameVal, startLine, endLine, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(typeDef);
			if (foundDef != null) {
				typeDef = foundDef;

				if (type != null && type == foundDef.getLastNamedElement()) {
					pushScope(typeDef, type);
					return typeDef;
				}
			}

			type = type != null && type.hasNoDefs(true) ? type : null;
			if (null == type) {
				type = internalStartType(typeNameVal, typeKind, primaryDataStub);
				classElm.addMember(type);
			} else {
				type.init(typeKind, primaryDataStub, typeNameVal);
			}

			typeDef = type.addDeclaration(typeDef);
			type.setCompileInfo(vhdlCompileInfo);

			pushScope(typeDef, type);
			return typeDef;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	/**
	 * Re-initialises the type with the final kind and data stub from the end of the declaration,
	 * then pops its scope; the definition's element must be an RfType.
	 */
	public void endType(RfDefElement typeDef, LineInfo lineEnd, TypeKind typeKind, DataType primaryDataStub) {
		try {
			typeDef.setEndOffset(lineEnd);
			RfType elm = (RfType) typeDef.getLastNamedElement();
			elm.init(typeKind, primaryDataStub, false, null);

			popScope(typeDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Opens a type body with the reuse scheme of startEntity.
	 */
	public RfDefElement startTypeBody(String typeNameVal, VhdlCompileInfo vhdlCompileInfo, TypeKind typeKind,
			DataType primaryDataStub, LineInfo startLine, LineInfo endLine, CommentBlock commentBlock) {
		// check if type already exists
		try {

			RfNamedElement classElm = scopeStack.peek();
			RfTypeBody typeBody = classElm.getLocalMember(RfTypeBody.class, typeNameVal, analysed);

			if (deltaContainer != null) {
				if (!(classElm instanceof RfActionBlock)) {
					deltaContainer.changedTypeNames.add(typeNameVal);
				}
			}

			RfDefElement typeBodyDef = new RfDefElement(currentFileDef, typeNameVal, startLine, endLine, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(typeBodyDef);
			if (foundDef != null) {
				typeBodyDef = foundDef;

				if (typeBody != null && typeBody == foundDef.getLastNamedElement()) {
					pushScope(typeBodyDef, typeBody);
					return typeBodyDef;
				}
			}

			typeBody = typeBody != null && typeBody.hasNoDefs(true) ? typeBody : null;

			if (null == typeBody) {
				typeBody = new RfTypeBody(typeNameVal);
				classElm.addMember(typeBody);
			} else {
				typeBody.init(typeNameVal);
			}

			typeBodyDef = typeBody.addDeclaration(typeBodyDef);
			typeBody.setCompileInfo(vhdlCompileInfo);

			pushScope(typeBodyDef, typeBody);
			return typeBodyDef;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	/**
	 * Closes the type body's scope.
	 */
	public void endTypeBody(RfDefElement typeBodyDef, LineInfo lineEnd) {
		try {
			typeBodyDef.setEndOffset(lineEnd);

			popScope(typeBodyDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Declares an enumeration literal, but only when the current scope is a type. The reuse lookup
	 * searches the scope that encloses the type, while a new literal becomes a member of the type
	 * itself. A literal that starts with a quote, such as '0', marks the type as a character type.
	 * Literals of scalar types are also added to the enclosing scope, so they are visible there.
	 */
	public void startEnum(String enumName, VhdlCompileInfo vhdlCompileInfo, int enumType, int enumPos,
			LineInfo lineStart, CommentBlock commentBlock) {
		try {

			RfNamedElement classElm = scopeStack.peek();

			if (!(classElm instanceof RfType))
				return;

			if (deltaContainer != null) {
				deltaContainer.changedTypeNames.add(enumName);
			}

			RfNamedElement typeElm = classElm.getEnclosingScope();
			RfEnum enume = typeElm.getLocalMember(RfEnum.class, enumName, analysed);

			RfDefElement enumDef = new RfDefElement(currentFileDef, enumName, lineStart, lineStart, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(enumDef);
			if (foundDef != null) {
				enumDef = foundDef;

				if (enume != null && enume == foundDef.getLastNamedElement()) {
					return;
				}
			}

			enume = enume != null && enume.hasNoDefs(true) ? enume : null;

			if (classElm instanceof RfType) {
				if (enumName != null && !enumName.isEmpty() && enumName.startsWith("'")) {
					((RfType) classElm).setCharacterTypeEnum();
				}
			}

			if (null == enume) {
				enume = new RfEnum(enumName, enumType, enumPos, classElm);
				classElm.addMember(enume);
			} else {
				enume.init(enumName, enumType, enumPos, classElm);
			}

			if (classElm instanceof RfScalarType) {
				typeElm.addEnumElement(enume);
			}

			enumDef = enume.addDeclaration(enumDef);
			enume.setCompileInfo(vhdlCompileInfo);
			currentFileDef.addChildDef(enumDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Declares a record field, only inside a type, and forces that type's kind to IS_RECORD.
	 * Fields are variables with declaration kind 1 and kind 1 << 18.
	 */
	public void startRecordElement(String varName, VhdlCompileInfo vhdlCompileInfo, DataType primaryDataStub,
			LineInfo startLine, CommentBlock commentBlock) {
		try {

			RfNamedElement classElm = scopeStack.peek();

			if (!(classElm instanceof RfType))
				return;

			RfType classType = (RfType) classElm;
			classType.setTypeKind(TypeKind.IS_RECORD);

			RfVariable field = classElm.getLocalMember(RfVariable.class, varName, analysed);

			RfDefElement varDef = new RfDefElement(currentFileDef, varName, startLine, startLine, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(varDef);
			if (foundDef != null) {
				varDef = foundDef;

				if (field != null && field == foundDef.getLastNamedElement()) {
					return;
				}
			}

			field = field != null && field.hasNoDefs(true) ? field : null;
			if (null == field) {
				field = new RfVariable(varName, 1, 1 << 18, null, primaryDataStub, null);
				classElm.addMember(field);
			} else {
				field.init(varName, 1, 1 << 18, null, primaryDataStub, null);
			}

			varDef = field.addDeclaration(varDef);
			field.setCompileInfo(vhdlCompileInfo);
			currentFileDef.addChildDef(varDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Declares a property or sequence as a leaf of the current scope.
	 */
	public void startPropertySequence(String psqName, VhdlCompileInfo vhdlCompileInfo, int type, LineInfo startLine,
			CommentBlock commentBlock) {
		try {

			RfNamedElement classElm = scopeStack.peek();
			RfPropertySequence prqSeq = classElm.getLocalMember(RfPropertySequence.class, psqName, analysed);

			RfDefElement prqSeqDef = new RfDefElement(currentFileDef, psqName, startLine, startLine, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(prqSeqDef);
			if (foundDef != null) {
				prqSeqDef = foundDef;

				if (prqSeq != null && prqSeq == foundDef.getLastNamedElement()) {
					return;
				}
			}

			prqSeq = prqSeq != null && prqSeq.hasNoDefs(true) ? prqSeq : null;

			if (null == prqSeq) {
				prqSeq = new RfPropertySequence(psqName, type);
				classElm.addMember(prqSeq);
			} else {
				prqSeq.init(type, psqName);
			}

			prqSeqDef = prqSeq.addDeclaration(prqSeqDef);
			prqSeq.setCompileInfo(vhdlCompileInfo);
			currentFileDef.addChildDef(prqSeqDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Records that a use clause naming explicitName changed in scopeElm; the scopes are kept in an
	 * identity set per name. Nothing happens without a delta.
	 */
	public void setIncrementalChangedImports(boolean isAdd, String explicitName, RfNamedElement scopeElm) {
		if (deltaContainer == null) {
			return;
		}
		final Map<String, Set<RfNamedElement>> changedImportPackages = deltaContainer.changedImportPackages;
		Set<RfNamedElement> set = changedImportPackages.get(explicitName);
		if (set == null) {
			set = Collections.newSetFromMap(new IdentityHashMap<>());
			changedImportPackages.put(explicitName, set);
		}
		set.add(scopeElm);
	}

	/**
	 * True when the name of the package enclosing the element is a key of the delta's
	 * changed-import map. The answer is false without a delta, with an empty map, for unresolved
	 * or non-model elements, and for elements outside packages.
	 */
	public boolean isInChangedImportScope(IRfNamedElement className) {
		if (deltaContainer == null) {
			return false;
		}
		final Map<String, Set<RfNamedElement>> changedImportPackages = deltaContainer.changedImportPackages;

		if (changedImportPackages.isEmpty())
			return false;

		if (className == null || className instanceof RfAssociatedType.RfUnresolvedInfo) {
			return false;
		}
		if (!(className instanceof RfNamedElement)) {
			return false;
		}

		RfPackage enclosingPackage = className.getEnclosingScope(RfPackage.class);
		if (enclosingPackage == null) {
			return false;
		}

		String fullRef = enclosingPackage.getName();
		return changedImportPackages.containsKey(fullRef);
	}

	/**
	 * Adds an implicit std use clause to a scope. Only a StdImportInfo is accepted, the current
	 * scope is used when none is given, and libraries never receive the clause.
	 */
	public void startStdUse(ImportInfo importInfo, RfNamedElement useScopeElm) {
		try {
			if (!(importInfo instanceof StdImportInfo))
				return;

			if (useScopeElm == null) {
				useScopeElm = scopeStack.peek();
			}

			if (useScopeElm instanceof RfLibrary) {
				return;
			}
			if ((useScopeElm instanceof RfArchitecture) && !useScopeElm.getEnclosingScope().isImplicit()) {
				// if the enclosing package for the architecture is explicitly defined we do not want to use the
				// implicit clauses from STD
				return;
			}
			if ((useScopeElm instanceof RfPackageBody) && (((RfPackageBody) useScopeElm).getPackage() != null)) {
				// if the enclosing package for the package body is explicitly defined we do not want to use the
				// implicit clauses from STD
				return;
			}

			List<ImportInfo> wildcardUses = useScopeElm.getWildcardUse();
			if (!(wildcardUses == null || wildcardUses.isEmpty())) {
				for (ImportInfo i : wildcardUses) {
					if (i instanceof StdImportInfo) {
					}
				}
			}
			// Appended as a wildcard use of the scope.
			useScopeElm.addWildcardUse(importInfo);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Records a library clause or use clause in a scope and returns true when the clause imports
	 * from std.standard. For use clauses, the last chunk is removed from the caller's list and
	 * becomes the imported name. For example, use ieee.std_logic_1164.all leaves [ieee,
	 * std_logic_1164] as a wildcard use, and use work.pkg.c becomes an explicit use of c from
	 * [work, pkg]. A library clause keeps its list and takes its first chunk.
	 */
	public boolean startUse(List<DataTypeChunk> importInfoText, VhdlCompileInfo vhdlCompileInfo,
			ImportInfo.ImportInfoKind importInfoKind, int line, int offset, RfNamedElement useScopeElm) {
		boolean implicit = false;
		try {
			// Use clauses need at least two chunks, while a library clause may have one; null and
			// too-short lists return false.
			if (importInfoText == null || importInfoText.size() <= 1 && importInfoKind != ImportInfo.ImportInfoKind.LIBRARY_CLAUSE) {
				return implicit;
			}

			DataTypeChunk nameChunk = null;

			if (useScopeElm == null) {
				useScopeElm = scopeStack.peek();
			}
			if (useScopeElm instanceof RfLibrary) {
				return implicit;
			}

			boolean alreadyExists = false;

			if (importInfoKind == ImportInfo.ImportInfoKind.LIBRARY_CLAUSE) { // to eliminate library name
				nameChunk = importInfoText.get(0);
			} else {
				nameChunk = importInfoText.remove(importInfoText.size() - 1);
			}

			// After the last chunk is removed, a list that is exactly std.standard, in any case,
			// marks the clause implicit.
			if ((importInfoText.size() == 2) && "std".equalsIgnoreCase(importInfoText.get(0).toString())
					&& "standard".equalsIgnoreCase(importInfoText.get(1).toString())) {
				implicit = true;
			}

			String explicitName = nameChunk.name;
			ParserPath parserPath = currentFileDef.getParserPath();
			// all matches in any case and makes a wildcard use.
			if (explicitName.equalsIgnoreCase("all")) {
				if (!(useScopeElm.fWildcardUses == null || useScopeElm.fWildcardUses.isEmpty())) {
					for (ImportInfo i : useScopeElm.fWildcardUses) {
						// A clause with the same chunk list from the same file and line counts as
						// already recorded, and is kept instead of added again.
						if (importInfoText.equals(i.getUseClauseList()) && parserPath != null
								&& parserPath.equals(i.getParserPath()) && i.getLine() == line) {
							alreadyExists = true;
							i.setDirty(false); //tag this info object: don't delete it

							break;
						}
					}
				}
				if (!alreadyExists) {
					ImportInfo importInfo = new ImportInfo(importInfoText, null, importInfoKind, line,
							nameChunk.offset, parserPath);
					useScopeElm.addWildcardUse(importInfo);
					importInfo.setCompileInfo(vhdlCompileInfo);

					setIncrementalChangedImports(true, explicitName, useScopeElm);
				}
			} else if (importInfoKind != ImportInfo.ImportInfoKind.LIBRARY_CLAUSE) {
				if (!(useScopeElm.fExplicitUses == null || useScopeElm.fExplicitUses.isEmpty())) {
					for (ImportInfo i : useScopeElm.fExplicitUses) {
						// Explicit uses must also match the imported name.
						if (importInfoText.equals(i.getUseClauseList()) && explicitName.equals(i.getExplicitName())
								&& parserPath != null && parserPath.equals(i.getParserPath())
								&& i.getLine() == line) {
							alreadyExists = true;
							i.setDirty(false); //tag this info object: don't delete it
							break;
						}
					}
				}
				if (!alreadyExists) {
					ImportInfo importInfo = new ImportInfo(importInfoText, explicitName, importInfoKind, line,
							nameChunk.offset, parserPath);
					useScopeElm.addExplicitUse(importInfo);
					importInfo.setCompileInfo(vhdlCompileInfo);
					setIncrementalChangedImports(true, importInfo.getExplicitName(), useScopeElm);
				}
			} else { // library clause
				if (!(useScopeElm.fLibraryClauses == null || useScopeElm.fLibraryClauses.isEmpty())) {
					for (ImportInfo i : useScopeElm.fLibraryClauses) {
						if (importInfoText.equals(i.getUseClauseList()) && parserPath != null
								&& parserPath.equals(i.getParserPath()) && i.getLine() == line) {
							alreadyExists = true;
							i.setDirty(false); //tag this info object: don't delete it

							break;
						}
					}
				}
				if (!alreadyExists) {
					ImportInfo importInfo = new ImportInfo(importInfoText, null, importInfoKind, line,
							nameChunk.offset, parserPath);

					importInfo.setCompileInfo(vhdlCompileInfo);
					// Library clauses are not recorded as changed imports.
					useScopeElm.addLibraryClause(importInfo);
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return implicit;
	}

	/**
	 * Enters a scope: the element goes on the semantic stack and its definition on the file's
	 * physical scope stack. The definition is added as a child of the current file only when it is
	 * not already on the file's stack, and the definition returned by addChildDef is the one
	 * pushed.
	 */
	private void pushScope(RfDefElement scopeDef, RfNamedElement scopeElm) {
		RfDefElement scopeDefElm = scopeDef;
		scopeStack.push(scopeElm);
		if (!currentFileDef.stackContains(scopeDef)) {
			scopeDefElm = currentFileDef.addChildDef(scopeDef);
		}
		currentFileDef.pushPhysicalScope(scopeDefElm);
	}

	/**
	 * Pops both stacks together, but only when checkAndRestoreScopeStack confirms the element is
	 * on the stack; otherwise the end call is ignored.
	 */
	private void popScope(RfDefElement scopeDef) {
		if (checkAndRestoreScopeStack(scopeDef)) {
			scopeStack.pop();
			currentFileDef.popPhysicalScope(); // pop the scope
		}
	}

	/**
	 * Makes the definition's element the top of the scope stack. If it is already on top, the
	 * answer is true. If it sits deeper, the scopes above it are popped from both stacks and the
	 * answer is true. If it is absent or the definition is null, the answer is false. Example:
	 * with the stack block, process, architecture, library and an end for the process, the block
	 * is popped and the caller then pops the process.
	 */
	public boolean checkAndRestoreScopeStack(RfDefElement defElement) {
		if (defElement == null) {
			return false;
		}
		RfNamedElement namedElm = defElement.getLastNamedElement();
		if (scopeStack.peek() == namedElm) {
			return true;
		}

		if (scopeStack.contains(namedElm)) { // found in stack; therefore, the stack is out of sync
			while (scopeStack.peek() != namedElm) {
				scopeStack.pop();
				currentFileDef.popPhysicalScope(); // pop the scope
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Null when no editor was ever connected.
	 */
	@Override
	public DVTEditor getEditor(ParserPath file) {
		if (openEditors == null) {
			return null;
		}
		return openEditors.get(file);
	}
    
    /**
     * 
     * Return the list of all types defined in current project.
     * 
     * @param subtypes
     *        If true only subtypes are returned, otherwise only types that are not subtypes.
     * 
     * @return
     *        The list of all types declared in this project
     */
    public List<RfNamedElement> getAllTypes(boolean subtypes, boolean includePredefined) {
        // Scans every declaration scope, functions included. Predefined scopes and types are
        // skipped unless asked for, and a type is kept only when its subtype flag equals the
        // argument.
        NullProtectedList outTypes = new NullProtectedList();
        for (RfNamedElement scope : getAllDeclarationScopes(true)) {
            if (!includePredefined && scope.isPredefined())
                continue;
            
            Collection typesList = scope.getLocalMembers(RfType.class);
            if (typesList == null || typesList.isEmpty())
                continue;
            for (Iterator i = typesList.iterator(); i.hasNext(); ) {
                RfType rfType = (RfType) i.next();
                if (!includePredefined && rfType.isPredefined())
                    continue;
                
                if (rfType.isSubtype() != subtypes)
                    continue;
                outTypes.add(rfType);
            }
        }
        
        return outTypes;
    }
    
    /**
     * 
     * Return the list of all declaration scopes defined in current project.
     * It collects all packages, entities, architectures, processes, blocks, functions.
     * 
     * @return
     *        The list of all declarations scopes
     */
    public List<RfNamedElement> getAllDeclarationScopes(boolean inclFunctions) {
        // Order per library: packages, package bodies, entities, then for each entity its
        // architectures followed by their blocks and processes, then its configurations. When
        // requested, the functions directly inside these scopes are appended at the end.
        NullProtectedList outDeclScopes = new NullProtectedList();
        Collection libs = getLibraries();
        if (libs == null || libs.isEmpty())
            return outDeclScopes;
        for (Iterator li = libs.iterator(); li.hasNext(); ) {
            RfLibrary lib = (RfLibrary) li.next();
            outDeclScopes.addAll(lib.getLocalMembers(RfPackage.class));
            outDeclScopes.addAll(lib.getLocalMembers(RfPackageBody.class));
            List<RfEntity> entities = lib.getLocalMembers(RfEntity.class);
            if (entities == null || entities.isEmpty())
                continue;
            outDeclScopes.addAll(entities);
            for (Iterator ei = entities.iterator(); ei.hasNext(); ) {
                RfEntity entity = (RfEntity) ei.next();
                Collection archs = entity.getLocalMembers(RfArchitecture.class);
                if (archs == null || archs.isEmpty())
                    continue;
                outDeclScopes.addAll(archs);
                for (Iterator ai = archs.iterator(); ai.hasNext(); ) {
                    RfArchitecture arch = (RfArchitecture) ai.next();
                    outDeclScopes.addAll(arch.getAllLocalBlocks());
                    outDeclScopes.addAll(arch.getAllLocalProcesses());
                }
                outDeclScopes.addAll(entity.getLocalMembers(RfConfiguration.class));
            }
        }
        if (!inclFunctions)
            return outDeclScopes;
        
        NullProtectedList functions = new NullProtectedList<RfNamedElement>();
        for (Iterator oi = outDeclScopes.iterator(); oi.hasNext(); ) {
            functions.addAll(((RfNamedElement) oi.next()).getLocalMembers(RfFunction.class));
        }
        
        outDeclScopes.addAll(functions);
        return outDeclScopes;
    }
    
    /**
     * 
     * Return the list of all declared functions
     * 
     * @return
     *        The list of all declared functions
     */
    public List<RfNamedElement> getAllFunctions(boolean tasks) {
        // Walks the RfFunctionsHolder members of each declaration scope and keeps the functions
        // whose task flag equals the argument.
        NullProtectedList outList = new NullProtectedList();
        List<RfNamedElement> declScopes = getAllDeclarationScopes(false);
        if (declScopes == null || declScopes.isEmpty())
            return outList;
        for (Iterator i = declScopes.iterator(); i.hasNext(); ) {
            Collection functionHolders = ((RfNamedElement) i.next()).getLocalMembers(RfFunctionsHolder.class);
            if (functionHolders == null)
                continue;
            for (Iterator fhi = functionHolders.iterator(); fhi.hasNext(); ) {
                RfFunctionsHolder fh = (RfFunctionsHolder) fhi.next();
                if (fh == null)
                    continue;
                Collection functions = fh.getLocalMembers(RfFunction.class);
                if (functions == null || functions.isEmpty())
                    continue;
                for (Iterator fi = functions.iterator(); fi.hasNext(); ) {
                    RfFunction rfFunction = (RfFunction) fi.next();
                    if (rfFunction.isTask() != tasks)
                        continue;
                    outList.add(rfFunction);
                }
            }
        }
        return outList;
    }
    
    /**
     * 
     * Return the list of all declared variables of a given kind in current project
     * 
     * @param fieldKind
     *        The kind of variables to be gathered
     * 
     * @return
     *        The list of all declared variables of given kind in current project.
     */
    public List<RfNamedElement> getAllVariables(int fieldKind) {
        // Keeps variables whose field kind equals fieldKind exactly, from all declaration scopes
        // including functions.
        NullProtectedList outList = new NullProtectedList();
        for (Iterator valScopes = getAllDeclarationScopes(true).iterator(); valScopes.hasNext(); ) {
            Collection variablesList = ((RfNamedElement) valScopes.next()).getLocalMembers(RfVariable.class);
            if (variablesList == null || variablesList.isEmpty())
                continue;
            for (Iterator vi = variablesList.iterator(); vi.hasNext(); ) {
                RfVariable rfVar = (RfVariable) vi.next();
                if (rfVar.getFieldKind() != fieldKind)
                    continue;
                outList.add(rfVar);
            }
        }
        return outList;
    }

    /**
     * 
     * Return the list of all components defined in current project
     * 
     * @return
     *        The list of all components defined in current project
     */
    public List<RfNamedElement> getAllComponents() {
        // Collects the components declared in libraries, packages, architectures and the blocks of
        // architectures.
        NullProtectedList outComponents = new NullProtectedList();
        
        Collection libs = getLibraries();
        if (libs == null || libs.isEmpty())
            return outComponents;
        for (Iterator li = libs.iterator(); li.hasNext(); ) {
            RfLibrary lib = (RfLibrary) li.next();
            outComponents.addAll(lib.getLocalMembers(RfComponent.class));
            Collection packages = lib.getLocalMembers(RfPackage.class);
            if (packages != null && !packages.isEmpty()) {
                for (Iterator pi = packages.iterator(); pi.hasNext(); ) {
                    RfPackage pkg = (RfPackage) pi.next();
                    outComponents.addAll(pkg.getLocalMembers(RfComponent.class));
                }
            }
            NullProtectedList archs = new NullProtectedList();
            List libEntities = lib.getLocalMembers(RfEntity.class);
            if (libEntities != null)
                for (Iterator ei = libEntities.iterator(); ei.hasNext(); )
                    archs.addAll(((RfNamedElement) ei.next()).getLocalMembers(RfArchitecture.class));
            if (archs.isEmpty())
                continue;
            for (Iterator ai = archs.iterator(); ai.hasNext(); ) {
                RfNamedElement arch = (RfNamedElement) ai.next();
                outComponents.addAll(arch.getLocalMembers(RfComponent.class));
                Collection blocks = ((RfArchitecture) arch).getAllLocalBlocks();
                if (blocks == null || blocks.isEmpty())
                    continue;
                for (Iterator bi = blocks.iterator(); bi.hasNext(); ) {
                    RfBlock rfBlk = (RfBlock) bi.next();
                    outComponents.addAll(rfBlk.getLocalMembers(RfComponent.class));
                }
            }
        }
        return outComponents;
    }

    /**
     * 
     * Return the list of all ports defined in current project
     * 
     * @return
     *        The list of all ports defined in current project
     */
    public List<RfNamedElement> getAllPorts() {
        // Only entity ports are collected; component ports are not included.
        NullProtectedList outPorts = new NullProtectedList();
        List entities = getAllEntities();
        if (entities == null || entities.isEmpty())
            return outPorts;
        for (Iterator ei = entities.iterator(); ei.hasNext(); ) {
            RfNamedElement entity = (RfNamedElement) ei.next();
            outPorts.addAll(entity.getLocalMembers(RfPort.class));
        }
        return outPorts;
    }
    
    /**
     * 
     * Return the list of all entities defined in current project
     * 
     * @return 
     *        The list of all entities defined in current project
     */
    public List<RfNamedElement> getAllEntities() {
        NullProtectedList projectEntities = new NullProtectedList();
        
        Collection libs = getLibraries();
        if (libs == null || libs.isEmpty())
            return projectEntities;
        for (Iterator libIt = libs.iterator(); libIt.hasNext(); ) {
            RfLibrary lib = (RfLibrary) libIt.next();
            projectEntities.addAll(lib.getLocalMembers(RfEntity.class));
        }
        return projectEntities;
    }

    /**
     * 
     * Return the list of all packages defined in current project
     * 
     * @return
     *        The list of all packages defined in current project
     */
    public List<RfNamedElement> getAllPackages() {
        NullProtectedList projectPackages = new NullProtectedList();
        
        Collection libs = getLibraries();
        if (libs == null || libs.isEmpty())
            return projectPackages;
        for (Iterator libIt = libs.iterator(); libIt.hasNext(); ) {
            RfLibrary lib = (RfLibrary) libIt.next();
            projectPackages.addAll(lib.getLocalMembers(RfPackage.class));
        }
        return projectPackages;        
    }

    /**
     * 
     * Return the list of all architectures defined in current project 
     * 
     * @return
     *        The list of all architectures defined in current project
     */
    public List<RfNamedElement> getAllArchitectures() {
        NullProtectedList projectArchitectures = new NullProtectedList();
        
        Collection entities = getAllEntities();
        if (entities == null || entities.isEmpty())
            return projectArchitectures;
        for (Iterator ei = entities.iterator(); ei.hasNext(); ) {
            RfNamedElement rfEntity = (RfNamedElement) ei.next();
            projectArchitectures.addAll(rfEntity.getLocalMembers(RfArchitecture.class));
        }
        return projectArchitectures;
    }
    
    /**
     * 
     * Return the elements declared locally in the given element: configurations
     * (for libraries), packages, package bodies, types, type bodies and entities
     * (or their architectures), each group optionally sorted by name.
     * 
     * @param scope the element that holds the types
     * 
     * @return The list of all related types for a given element
     */
    public List<RfNamedElement> getLocalTypes(RfNamedElement scope, boolean includeLibs, boolean sort, boolean includeSelf) {
        // Sorts with the name comparator of this class, which compares names case-sensitively.
        return getLocalTypes(scope, includeLibs, sort, includeSelf, new RfNamedElementComparator());
    }
    
    /**
     * 
     * Return the elements declared locally in the given element: configurations
     * (for libraries), packages, package bodies, types, type bodies and entities
     * (or their architectures), each group optionally sorted with the given comparator.
     * 
     * @param scope The element that holds the types
     * @return The list of all related types for a given element
     */
    @SuppressWarnings("unchecked")
    public List<RfNamedElement> getLocalTypes(RfNamedElement scope, boolean includeLibs, boolean sort, boolean includeSelf, Comparator<? super RfNamedElement> comparator) {
        // Builds six groups in a fixed order and records where each group starts: configurations
        // (libraries only), packages, package bodies, types, type bodies, then entities, each
        // entity replaced by its architectures when it has any. For an architecture, its entity's
        // members join each group. Sorting runs within each group only, so the group order
        // survives; group sizes 0, 2, 1, 3, 0, 2 give the ranges 0-0, 0-2, 2-3, 3-6, 6-6 and 6-8.
        // The result is a fixed-size view of the array.
        NullProtectedList outTypes = new NullProtectedList();
        int aStart = 0;
        
        if (scope instanceof RfLibrary) {
            List configurations = ((RfLibrary) scope).getAllConfigurations();
            if (configurations != null && !configurations.isEmpty()) {
                outTypes.addAll(configurations);
            }
        }        
        
        int bStart = outTypes.size();
        outTypes.addAll(scope.getLocalMembers(includeSelf, RfPackage.class));
        if (scope instanceof RfArchitecture && ((RfArchitecture) scope).getEntity() != null) {
            outTypes.addAll(((RfArchitecture) scope).getEntity().getLocalMembers(includeSelf, RfPackage.class));
        }
        
        int cStart = outTypes.size();
        outTypes.addAll(scope.getLocalMembers(includeSelf, RfPackageBody.class));
        if (scope instanceof RfArchitecture && ((RfArchitecture) scope).getEntity() != null) {
            outTypes.addAll(((RfArchitecture) scope).getEntity().getLocalMembers(includeSelf, RfPackageBody.class));
        }

        int dStart = outTypes.size();
        outTypes.addAll(scope.getLocalMembers(includeSelf, RfType.class));
        if (scope instanceof RfArchitecture && ((RfArchitecture) scope).getEntity() != null) {
            outTypes.addAll(((RfArchitecture) scope).getEntity().getLocalMembers(includeSelf, RfType.class));
        }
        
        int eStart = outTypes.size();
        outTypes.addAll(scope.getLocalMembers(includeSelf, RfTypeBody.class));
        if (scope instanceof RfArchitecture && ((RfArchitecture) scope).getEntity() != null) {
            outTypes.addAll(((RfArchitecture) scope).getEntity().getLocalMembers(includeSelf, RfTypeBody.class));
        }
        
        int fStart = outTypes.size();
        List entityList = scope.getLocalMembers(includeSelf, RfEntity.class); 
        if (entityList != null) {
            for (Iterator ei = entityList.iterator(); ei.hasNext(); ) {
                RfEntity entity = (RfEntity) ei.next();
                Collection archs = entity.getArchitectures();
                if (archs == null || archs.isEmpty())
                    outTypes.add(entity);
                else
                    outTypes.addAll(archs);
            }
        }
        int gStart = outTypes.size();
        
        RfNamedElement[] oo = (RfNamedElement[]) outTypes.toArray(new RfNamedElement[outTypes.size()]);
        if (sort) {
        	Arrays.sort(oo, aStart, bStart, comparator);
	        Arrays.sort(oo, bStart, cStart, comparator);
	        Arrays.sort(oo, cStart, dStart, comparator);
	        Arrays.sort(oo, dStart, eStart, comparator);
	        Arrays.sort(oo, eStart, fStart, comparator);
	        Arrays.sort(oo, fStart, gStart, comparator);
        }
        
        return Arrays.asList(oo);
    }
    
	/**
	 * Null when no library map exists.
	 */
	@Override
	public Collection<RfLibrary> getLibraries() {
		if (fRfProjectContent.fLibraries == null) {
			return null;
		}
		return fRfProjectContent.fLibraries.values();
	}
	
	/**
	 * A null set returns all libraries. Otherwise the libraries found for the names are returned
	 * in the set's order, and unknown names are skipped.
	 */
	public Collection<RfLibrary> getLibrariesByNames(Set<String> names) {
		if (names == null) {
			return fRfProjectContent.fLibraries.values();
		} 
		Collection<RfLibrary> finalLibraries = new ArrayList<RfLibrary>();
		for(String name : names) {
			RfLibrary library = getLocalLibrary(name);
			if (library != null) {
				finalLibraries.add(library);
			}
		}
		return finalLibraries;
	}
	
	public RfLibrary getLocalLibrary(String name) {
		if (fRfProjectContent.fLibraries == null) {
			return null;
		}
		// Names go through mapWorkLibName before lookup, so callers pass the name as written.
		return fRfProjectContent.fLibraries.get(mapWorkLibName(name));
	}
	
	/**
	 * Collects up to resultCount libraries that match the prefix.
	 */
	@Override
	public List<RfLibrary> getLibrariesWithPrefix(String prefix, int resultCount) {
		Map<String, RfLibrary> resultMap = new LinkedHashMap<String, RfLibrary>();
		internalGetLocalMembersWithPrefix(resultMap, RfLibrary.class, prefix, null, false, resultCount);
		return new NullProtectedList(resultMap.values());
	}

	/**
	 * Returns the first library that matches the prefix, or null.
	 */
	@Override
	public RfLibrary getLibraryWithPrefix(String typePrefix, int maxCount) {
		Map<String, RfLibrary> map = new LinkedHashMap<String, RfLibrary>();
		internalGetLocalMembersWithPrefix(map, RfLibrary.class, typePrefix, null, true, maxCount);
		return map.isEmpty() ? null : map.values().iterator().next();
	}

	/**
	 * The project only holds libraries, so any other requested class yields null. The name is
	 * first mapped for worklib, then translated by the first library's translateLibraryName before
	 * lookup. A duplicated library name resolves to its last member of the class.
	 */
	@Override
	public <T extends IRfNamedElement> T getLocalMember(Class<T> type, String name) {
		if (fRfProjectContent.fLibraries == null || fRfProjectContent.fLibraries.isEmpty()) {
			return null;
		}
		if (type != RfLibrary.class) {
			return null;
		}
		
		RfLibrary firstLibrary = fRfProjectContent.fLibraries.iterator().next();
		final RfNamedElement vhdlLibrary = fRfProjectContent.fLibraries.get(firstLibrary.translateLibraryName(mapWorkLibName(name)));
		if (vhdlLibrary instanceof RfDuplicate) {
			return ((RfDuplicate) vhdlLibrary).getLastMember(type);
		}
		if (vhdlLibrary != null && type.isInstance(vhdlLibrary)) {
			return (T) vhdlLibrary;
		}
		return null;
	}

	/**
	 * Same lookup with a class set. A null set accepts any class; otherwise the library's exact
	 * class must be in the set, so subclasses do not match.
	 */
	@Override
	public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classSet, String name,
			IRfNamedElement originContext) {
		if (fRfProjectContent.fLibraries == null || fRfProjectContent.fLibraries.isEmpty()) {
			return null;
		}
		if (classSet != null && !classSet.contains(RfLibrary.class)) {
			return null;
		}
		
		RfLibrary firstLibrary = fRfProjectContent.fLibraries.iterator().next();
		final RfNamedElement vhdlLibrary = fRfProjectContent.fLibraries.get(firstLibrary.translateLibraryName(mapWorkLibName(name)));
		if (vhdlLibrary instanceof RfDuplicate) {
			return ((RfDuplicate) vhdlLibrary).getLastMember(classSet);
		}
		if (vhdlLibrary != null && (classSet == null || classSet.contains(vhdlLibrary.getClass()))) {
			return vhdlLibrary;
		}
		return null;
	}
	
	@Override
	public <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> type) {
		if (fRfProjectContent.fLibraries == null || type != RfLibrary.class) {
			return null;
		}
		
		List<T> resultList = new ArrayList<T>(fRfProjectContent.fLibraries.size());
		for(RfLibrary vhdlLibrary : fRfProjectContent.fLibraries.values()) {
			@SuppressWarnings("unchecked")
			T t = (T) vhdlLibrary; 
			resultList.add(t);
		}
		return resultList;
	}
	
	/**
	 * Resolves a library name for the scope search, and ignores most search options. For a
	 * duplicated name, a single extension search name is passed as the library name hint;
	 * otherwise an empty hint is passed.
	 */
	@Override
	public IRfNamedElement getVisibleMemberInScope(String head,
			Set<Class<? extends IRfNamedElement>> appliedFilters,
			IRfNamedElement originContext, Set<IRfNamedElement> ignoredInstantiations,
			List<String> extensionSearchNames, boolean renamingAllowed,
			boolean onlyLocalMember, boolean onlyVisibleDeclScopes,
			boolean includePredefined) {
		if (fRfProjectContent.fLibraries == null || fRfProjectContent.fLibraries.isEmpty()) {
			return null;
		}
		if (appliedFilters != null && !appliedFilters.contains(RfLibrary.class)) {
			return null;
		}
		
		RfLibrary firstLibrary = fRfProjectContent.fLibraries.iterator().next();
		final RfNamedElement vhdlLibrary = fRfProjectContent.fLibraries.get(firstLibrary.translateLibraryName(mapWorkLibName(head)));

		
		if (vhdlLibrary instanceof RfDuplicate) {
			String anActualLibraryName = extensionSearchNames != null && extensionSearchNames.size() == 1 ? extensionSearchNames.get(0) : "";
			return ((RfDuplicate) vhdlLibrary).getLastMember(appliedFilters, anActualLibraryName);
		}
		
		return vhdlLibrary;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unit";
	}
	
	/**
	 * Returns the live editor map, which may be null.
	 */
	public Map<ParserPath, DVTEditor> getFileEditors() {
		return openEditors;
	}
	
	/**
	 * Builds the temporary path of a predefined copy as tempdir/<project>__extensions__<suffix>.
	 * For project cpu and suffix std_predefined_08.vhd, the name ends in
	 * cpu__extensions__std_predefined_08.vhd, which isPredefined accepts.
	 */
	public static IPath getExtensionsPath(IProject project, String dbFileSuffix) {
		IPath extensionsPath = Utils.getInstance().getTempDirectory();
		return extensionsPath.addTrailingSeparator().append(project.getName() + "__extensions__" + dbFileSuffix);
	}
	
	/**
	 * Files one problem for the file under the current category, formatted with MessageFormat, so
	 * doubled quotes in patterns print as single quotes. Each file and category keeps at most the
	 * cap of errors and, separately, of warnings. At the cap, the table is asked to give up its
	 * last problem after this line; if that frees no room, the new problem is dropped. Otherwise
	 * the new problem is added, and the one given up is put back only if room remains. The lock
	 * serialises concurrent calls from pool threads.
	 */
	@Override
	public boolean addSemanticError(int severity, String problemString, LibraryPackageScope packageScope,
			int offsetStart, int offsetEnd, Map<String, Object> attributes, int line, ParserPath path,
			Object... objects) {
		// severity 1 denotes an error, 2 a warning
		if (severity == 1 && !isSemanticErrorCheck()) {
			return true;
		}
		if (severity == 2 && !isSemanticWarningCheck()) {
			return true;
		}
		
		if (path == null) {
			return true;
		}
		
		String fileName = parser2resource(path);

		synchronized (lock) {
			int allowedErrors = populateCachedLists();
			SemanticErrorsTable.ErrorsAndWarnings errorsAndWarnings = semanticErrorsTable.getOrCreateErrors(semanticErrorsCategory, fileName);
			SemanticErrorsTable.LastProblemEntry removeProblem = null;
			int nofErrors = severity == 1 ? errorsAndWarnings.nofErrors : errorsAndWarnings.nofWarnings;
			// Example: with a cap of 3 and three warnings stored, if the table gives one up, the
			// new warning takes its place and the count is 3 again, so the one given up is not put
			// back.
			if (nofErrors >= allowedErrors) {
				removeProblem = errorsAndWarnings.removeLastErrorOrWarningAfterLine(semanticErrorsCategory , severity, line);
			}
			nofErrors = severity == 1 ? errorsAndWarnings.nofErrors : errorsAndWarnings.nofWarnings;
			if (nofErrors >= allowedErrors) {
				return true;
			}
			
			String libraryName = packageScope.getLibraryName();
			String packageName = packageScope.getPackageName();
			String complexProblemString = MessageFormat.format(problemString, objects);
			int fileIndex = getFileIndex(path);
			RfSemanticError error = new RfSemanticError(severity, complexProblemString, fileIndex, libraryName, packageName, line, fileName);
			// Offsets are set only when both are known; -1 marks an unknown offset.
			if (offsetStart != -1 && offsetEnd != -1) {
                error.setOffsetStart(offsetStart);
                error.setOffsetEnd(offsetEnd);
            }
			error.setAttributes(attributes);
			errorsAndWarnings.addErrorOrWarning(semanticErrorsCategory, packageScope.getElementPath(), error);
			nofErrors = severity == 1 ? errorsAndWarnings.nofErrors : errorsAndWarnings.nofWarnings;
			if (removeProblem != null && nofErrors < allowedErrors) {
				errorsAndWarnings.addErrorOrWarning(semanticErrorsCategory, removeProblem.elementPath, removeProblem.error);
			}
			return true;
		}
	}

	/**
	 * 1-based index of the file, or -1 when the file is unknown.
	 */
	@Override
	public final int getFileIndex(ParserPath path) {
		RfFileDef fileDefUsingParserPath = getFileDefUsingParserPath(path);
		if (fileDefUsingParserPath == null) {
			return -1;
		}
		return fileDefUsingParserPath.getIndex();
	}
	
	/**
	 * Resolves the project's own use clauses first, then those of every library.
	 */
	@Override
	protected void resolveUses(final RfProject radiantProject, final boolean noDuplicateChecks, final boolean performSemanticChecks, final boolean migrationAllowed) {
		try {
			super.resolveUses(radiantProject, noDuplicateChecks, performSemanticChecks, migrationAllowed);
			if (fRfProjectContent.fLibraries != null) {
				resolveUses(getLibraries().iterator(), radiantProject, noDuplicateChecks, performSemanticChecks, migrationAllowed);
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Resolves uses only for the delta: first the first-level elements, then the enclosing scope
	 * of the first of them, then the delta elements. The visitor skips predefined subtrees, passes
	 * through duplicates without resolving them itself, and resolves every other element. An
	 * identity set limits each top element to one visit.
	 */
	protected void resolveUses(IncrementalDeltaContainer delta, final RfProject radiantProject, final boolean noDuplicateChecks, final boolean performSemanticChecks, final boolean migrationAllowed) {
		try {
			final IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {

				@Override
				public boolean visit(final RfNamedElement element) {
					if (element.isPredefined()) {
						return false;
					}
					if (element instanceof RfDuplicate) {
						return true;
					}
					element.resolveUses(radiantProject, noDuplicateChecks, performSemanticChecks, migrationAllowed);
					return true;
				}
			};
			
			Map deltaActions = delta.firstLevelElements;
			RfNamedElement scope = null;
			Set<IRfNamedElement> visited = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
			if (deltaActions != null && !deltaActions.isEmpty()) {
				for (final Iterator di = deltaActions.values().iterator(); di.hasNext();) {
					final Collection topLevelElements = (Collection) di.next();
					if (topLevelElements == null || topLevelElements.isEmpty()) {
						continue;
					}
					for (final Iterator ti = topLevelElements.iterator(); ti.hasNext();) {
						final RfNamedElement topLevelElement = (RfNamedElement) ti.next();
						// Only the first first-level element decides which enclosing scope is
						// resolved afterwards.
						if (scope == null) {
							scope = topLevelElement.getEnclosingScope();
						}
						if (markVisited(visited, topLevelElement)) {
							continue;
						}
						topLevelElement.accept(radiantProject, visitor);
					}
				}
			}
			if (scope != null) {
				scope.resolveUses(radiantProject, noDuplicateChecks, performSemanticChecks, migrationAllowed);
			}
			
			deltaActions = delta.deltaElements;
			if (deltaActions != null && !deltaActions.isEmpty()) {
                for (final Iterator di = deltaActions.values().iterator(); di.hasNext();) {
                    final Set topLevelElements = (Set) di.next();
                    if (topLevelElements == null || topLevelElements.isEmpty()) {
                        continue;
                    }
                    for (final Iterator ti = topLevelElements.iterator(); ti.hasNext();) {
                        final IRfNamedElement topLevelElement = (IRfNamedElement) ti.next();
                        if (!(topLevelElement instanceof RfNamedElement)) {
                            continue;
                        }
                        if (markVisited(visited, topLevelElement)) {
                            continue;
                        }
                        ((RfNamedElement) topLevelElement).accept(radiantProject, visitor);
                    }
                }
            }
			
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Resolves types for the delta's first-level elements and delta elements, applying the same
	 * library filter as the other incremental phases. A null visited set disables the visit-once
	 * rule. Instance checks are skipped for predefined elements, and a cancel ends the pass
	 * silently. The delta must exist.
	 */
	protected void resolveTypesIncremental(ConfigInfo configInfo, boolean checkInstances,
			boolean checkSkipped, boolean doBackAnnotate, FullChecksKind fullChecksKind,
			Map<String, Set<String>> handledLibrariesAndPackages, Set<IRfNamedElement> visited) {
		try {
		if (deltaContainer.firstLevelElements != null && !deltaContainer.firstLevelElements.isEmpty()) {
			for (Collection<RfNamedElement> el2Szsz : deltaContainer.firstLevelElements.values()) {
				if (el2Szsz != null && !el2Szsz.isEmpty()) {
					RfLibrary eLib = null;
					Set<String> pkgsSet2 = null;
					for (RfNamedElement el2Sz : el2Szsz) {
						if (handledLibrariesAndPackages != null) {
							eLib = el2Sz.getEnclosingLibrary();
							if (eLib == null) {
								continue;
							}
							String name = eLib.getName();
							if (fullChecksKind == FullChecksKind.LIBS
									&& !handledLibrariesAndPackages.containsKey(name)
									|| fullChecksKind == FullChecksKind.NOT_LIBS
									&& handledLibrariesAndPackages.containsKey(name)) {
								continue;
							}
							pkgsSet2 = handledLibrariesAndPackages.get(name);
							if (fullChecksKind == FullChecksKind.PKGS
									&& (pkgsSet2 == null || pkgsSet2.isEmpty())) {
								continue;
							}
						}
						if (markVisited(visited, el2Sz)) {
							continue;
						}
						// Set for each element, because one ConfigInfo object is shared across
						// elements of different libraries.
						configInfo.enclosingLibrary = el2Sz.getEnclosingLibrary();
						el2Sz.resolveTypes(configInfo, this, checkInstances && !el2Sz.isPredefined(),
								checkSkipped, doBackAnnotate, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
					}
				}
			}
		}
		if (deltaContainer.deltaElements != null && !deltaContainer.deltaElements.isEmpty()) {
			for (Set<IRfNamedElement> el1 : deltaContainer.deltaElements.values()) {
				if (el1 != null && !el1.isEmpty()) {
					RfLibrary eLib = null;
					Set<String> pkgsSet1 = null;
					for (IRfNamedElement el1El: el1) {
						if (!(el1El instanceof RfNamedElement)) {
							continue;
						}
						if (handledLibrariesAndPackages != null) {
							eLib = (RfLibrary) el1El.getEnclosingLibrary();
							if (eLib == null) {
								continue;
							}
							String name = eLib.getName();
							if (fullChecksKind == FullChecksKind.LIBS
									&& !handledLibrariesAndPackages.containsKey(name)
									|| fullChecksKind == FullChecksKind.NOT_LIBS
									&& handledLibrariesAndPackages.containsKey(name)) {
								continue;
							}
							pkgsSet1 = handledLibrariesAndPackages.get(name);
							if (fullChecksKind == FullChecksKind.PKGS
									&& (pkgsSet1 == null || pkgsSet1.isEmpty())) {
								continue;
							}
						}
						if (markVisited(visited, el1El)) {
							continue;
						}
						configInfo.enclosingLibrary = ((RfNamedElement) el1El).getEnclosingLibrary();
						((RfNamedElement) el1El).resolveTypes(configInfo, this,
								checkInstances && !el1El.isPredefined(), checkSkipped, doBackAnnotate, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
					}
				}
			}
		}
		} catch (BuildCancelException ex) {
			// do nothing, just exit;
		}
	}

	/**
	 * Resolves the types of the given libraries
	 */
	private void resolveLibraries(Collection<RfLibrary> libraries,
			boolean doChecks, boolean checkInstances, boolean checkSkipped,
			FullChecksKind fullChecksKind, Map<String, Set<String>> handledLibrariesAndPackages, boolean isLterm) {
		// Resolves the types of every library that passes the filter; predefined libraries bypass
		// it. Each library gets a new ConfigInfo, and the single-thread pool lives for the whole
		// loop.
		try {
		if (libraries == null) {
			return;
		}

		// The finally block shuts the executor down on every path, cancellation and exceptions
		// included.
		initExecutorService(true);

		for (RfLibrary library : libraries) {
			checkBuildCanceled();
			Set<String> pkgsSet = null;
			if (handledLibrariesAndPackages != null && !library.isPredefined()) {
				if (fullChecksKind == FullChecksKind.LIBS && !handledLibrariesAndPackages.containsKey(library.getName())
						|| fullChecksKind == FullChecksKind.NOT_LIBS && handledLibrariesAndPackages.containsKey(library.getName())) {
					continue;
				}

				pkgsSet = handledLibrariesAndPackages.get(library.getName());
				if (fullChecksKind == FullChecksKind.PKGS
						&& (pkgsSet == null || pkgsSet.isEmpty())) {
					continue;
				}
			}
			// The library's package set, or null, limits which packages are checked.
			library.resolveTypes2(new ConfigInfo(analysed, this, library, isLterm, getToolCompat()), this, doChecks, checkInstances, checkSkipped, fullChecksKind, pkgsSet);
		}
		} catch (BuildCancelException ex) {
			// just exit;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			shutdownExecutorService();
		}
	}

	/**
	 * Resolves the types of the predefined libraries with all checks on and no filter, each under
	 * its own single-thread pool.
	 */
	private void resolvePredefinedLibraries2(Collection<RfLibrary> libraries) {
		if (libraries == null) {
			return;
		}

		boolean isLterm = BuildConfigManager.isRtlChecksDisabled(project);
		
		for (RfLibrary library : libraries) {
			if (!library.isPredefined()) {
				continue;
			}

			initExecutorService(true);

			try {
				library.resolveTypes2(new ConfigInfo(analysed, this, library, isLterm, getToolCompat()), this, true, true, true, null, null);
			} finally {
				shutdownExecutorService();
			}
		}
	}

	/**
	 * Reports duplicate names across libraries, starting with a fresh identity set.
	 */
	private final void processLibraries(Collection<RfLibrary> libraries, FullChecksKind fullChecksKind, Map<String, Set<String>> handledLibrariesAndPackages) {
		collectLibraryElements(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()),
				libraries, fullChecksKind, handledLibrariesAndPackages);
	}

	/**
	 * Reports duplicate names for the delta, starting with a fresh identity set.
	 */
	private final void processIncremental(IncrementalDeltaContainer iDelta, FullChecksKind fullChecksKind, Map<String, Set<String>> handledLibrariesAndPackages) {
		collectDeltaElements(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()),
				iDelta, fullChecksKind, handledLibrariesAndPackages);
	}

	/**
	 * Applies the library filter to each library itself, then checks the library with member
	 * recursion.
	 */
	private final void collectLibraryElements(Set<IRfNamedElement> visited, Collection<RfLibrary> libraries, FullChecksKind fullChecksKind, Map<String, Set<String>> handledLibrariesAndPackages) {
		if (libraries == null || libraries.isEmpty()) {
			return;
		}

		Set<String> pkgsSet = null;
		for (RfNamedElement el1: libraries) {
			if (handledLibrariesAndPackages != null) {
				String name = el1.getName();
				if (fullChecksKind == FullChecksKind.LIBS
						&& !handledLibrariesAndPackages.containsKey(name)
						|| fullChecksKind == FullChecksKind.NOT_LIBS
						&& handledLibrariesAndPackages.containsKey(name)) {
					continue;
				}

				pkgsSet = handledLibrariesAndPackages.get(name);
				if (fullChecksKind == FullChecksKind.PKGS
						&& (pkgsSet == null || pkgsSet.isEmpty())) {
					continue;
				}
			}

			checkElement(el1, fullChecksKind, pkgsSet, visited, null, true);
		}
	}

	/**
	 * A first-level element is checked as its RfDuplicate group when its scope has one, so a
	 * changed declaration is compared with its namesakes, and no member recursion is done. Current
	 * file scopes are checked with member recursion.
	 */
	private final void collectDeltaElements(Set<IRfNamedElement> visited, IncrementalDeltaContainer iDelta, FullChecksKind fullChecksKind, Map<String, Set<String>> handledLibrariesAndPackages) {
		if (iDelta.firstLevelElements != null && !iDelta.firstLevelElements.isEmpty()) {
			for (Collection<RfNamedElement> el2Szsz : iDelta.firstLevelElements.values()) {
				if (el2Szsz == null || el2Szsz.isEmpty()) {
					continue;
				}
		
				RfLibrary eLib = null;
				Set<String> pkgsSet2 = null;
				for (RfNamedElement el2Szs : el2Szsz) {
					if (handledLibrariesAndPackages != null) {
						eLib = el2Szs.getEnclosingLibrary();
						if (eLib == null) {
							continue;
						}
		
						String name = eLib.getName();
						if (fullChecksKind == FullChecksKind.LIBS
								&& !handledLibrariesAndPackages.containsKey(name)
								|| fullChecksKind == FullChecksKind.NOT_LIBS
								&& handledLibrariesAndPackages.containsKey(name)) {
							continue;
						}
		
						pkgsSet2 = handledLibrariesAndPackages.get(name);
						if (fullChecksKind == FullChecksKind.PKGS
								&& (pkgsSet2 == null || pkgsSet2.isEmpty())) {
								continue;
						}
		
					}
					RfDuplicate duplicate2 = el2Szs.getEnclosingScope().getLocalMember(RfDuplicate.class, el2Szs.getName(), false);
					if (duplicate2 != null) {
						checkElement(duplicate2, fullChecksKind, pkgsSet2, visited, null, false);
					} else {
						checkElement(el2Szs, fullChecksKind, pkgsSet2, visited, null, false);
					}
				}
			}
		}

		if (iDelta.currentFileScopes != null && !iDelta.currentFileScopes.isEmpty()) {
			Set<ParserPath> changedParserPaths = iDelta.changedParserPaths;
			for (RfNamedElement el0: iDelta.currentFileScopes) {
				Set<String> pkgsSet0 = null;
				if (handledLibrariesAndPackages != null) {
					RfLibrary eLib0 = el0.getEnclosingLibrary();
					if (eLib0 == null) {
						continue;
					}
	
					String name = eLib0.getName();
					if (fullChecksKind == FullChecksKind.LIBS
							&& !handledLibrariesAndPackages.containsKey(name)
							|| fullChecksKind == FullChecksKind.NOT_LIBS
							&& handledLibrariesAndPackages.containsKey(name)) {
						continue;
					}
	
					pkgsSet0 = handledLibrariesAndPackages.get(name);
					if (fullChecksKind == FullChecksKind.PKGS
							&& (pkgsSet0 == null || pkgsSet0.isEmpty())) {
						continue;
					}
				}
	
				checkElement(el0, fullChecksKind, pkgsSet0, visited, changedParserPaths, true);
			}
		}
	}

	/**
	 * Visits an element to report duplicates. Predefined elements without definitions and elements
	 * already visited are skipped, and packages are filtered by name for PKGS and NOT_PKGS. A
	 * library with a package set and member checking only passes its matching packages on and
	 * returns without visiting its other members. Every RfDuplicate found while visiting is split
	 * by body kind, and each group with more than one member is compared.
	 */
	private final void checkElement(RfNamedElement el, FullChecksKind fullChecksKind, Set<String> pkgsSet, Set<IRfNamedElement> visited, Set<ParserPath> changedParserPaths, boolean checkMembers) {
		if (el.isPredefined() && el.hasNoDefs(false)) {
			return;
		}

		if (visited.contains(el)) {
			return;
		}

		visited.add(el);

		if (pkgsSet != null && el instanceof RfPackage) {
			if (fullChecksKind == FullChecksKind.PKGS
					&& !pkgsSet.contains(el.getName())) {
				return;
			}
			if (fullChecksKind == FullChecksKind.NOT_PKGS
							&& pkgsSet.contains(el.getName())) {
				return;
			}
		}


		if (checkMembers && pkgsSet != null && el instanceof RfLibrary) {
			Collection<RfNamedElement> members = el.getMembers();
			if (members != null && !members.isEmpty()) {
				RfNamedElement el0;
				for (IRfNamedElement namedElement : members) {
					el0 = (RfNamedElement) namedElement;
					if (el0 instanceof RfPackage) {
						if (fullChecksKind == FullChecksKind.PKGS
								&& !pkgsSet.contains(el0.getName())) {
							continue;
						}
						if (fullChecksKind == FullChecksKind.NOT_PKGS
										&& pkgsSet.contains(el0.getName())) {
							continue;
						}

						checkElement(el0, fullChecksKind, pkgsSet, visited, changedParserPaths, checkMembers);
					}
				}
			}
			return;
		}

		el.accept(this, new IRfNamedElementVisitor() {
			
			@Override
			public boolean visit(RfNamedElement element) {
				try {
				if (element instanceof RfDuplicate) {
					Map<Boolean, List<RfNamedElement>> groups = groupByBodyKind(element);
					if (groups == null) {
						return true;
					}
					for (List<RfNamedElement> classifiedList : groups.values()) {
						if (classifiedList.size() == 1) {
							continue;
						}
						RfNamedElement nonBodyDeclaration = null;

						RfDefElement nonBodyDeclarationDecl = null;

						RfNamedElement architecturesDeclaration = null;
						RfDefElement architecturesDefDecl = null;
						RfNamedElement configurationsDeclaration = null;
						RfDefElement configurationsDefDecl = null;
						// The first architecture, the first configuration and the first other
						// declaration of a group become the references; later members are compared
						// with the reference of their kind.
						for (RfNamedElement duplNs : classifiedList) {
							// an alias clashing with the first alias, and anonymous action blocks, are not reported
							if (duplNs instanceof RfAlias && nonBodyDeclaration instanceof RfAlias ) {
								continue;
							}
							if (duplNs instanceof RfActionBlock && ((RfActionBlock) duplNs).isAnonymous()) {
								continue;
							}
							boolean hasBody2 = duplNs instanceof RfArchitecture;
							
							boolean hasBodyt3 = duplNs instanceof RfConfiguration;
							if (configurationsDefDecl == null && hasBodyt3) {
								configurationsDefDecl = duplNs.getDeclaration();
								configurationsDeclaration = duplNs;
								continue;
							}
							if (architecturesDefDecl == null && hasBody2) {
								architecturesDefDecl = duplNs.getDeclaration();
								architecturesDeclaration = duplNs;
								continue;
							}
							if (nonBodyDeclarationDecl == null && !hasBodyt3 && !hasBody2) {
								nonBodyDeclarationDecl = duplNs.getDeclaration();
								nonBodyDeclaration = duplNs;
								continue;
							}

							RfDefElement decl3Sz =  duplNs.getDeclaration();

							// An entity and a verification unit of the same name are not reported
							// as duplicates.
							if (duplNs instanceof RfVUnit && nonBodyDeclaration instanceof RfEntity || duplNs instanceof RfEntity && nonBodyDeclaration instanceof RfVUnit) {
								continue;
							}							

							// blocks of the same generate construct are only duplicates when both have the same alternative label
							if (duplNs instanceof RfBlock && nonBodyDeclaration instanceof RfBlock) {
								RfBlock block1 = (RfBlock) nonBodyDeclaration;
								RfBlock newBlock = (RfBlock) duplNs;

								int index1 = block1.getGenerateConstructIndex();
								int index2 = newBlock.getGenerateConstructIndex();

								String alternativeLabel1 = block1.getAlternativeLabel();
								String alternativeLabel2 = newBlock.getAlternativeLabel();

								// Example: within the same generate construct, labels a and b, or
								// a missing label, are not duplicates; two labels a, or blocks of
								// different constructs, are.
								if (index1 == index2 && (alternativeLabel1 == null || alternativeLabel2 == null || !alternativeLabel1.equals(alternativeLabel2))) {
									continue;
								}
							}
							
							// The error spans the duplicate's name: start offset 120 and name rtl
							// give 120 to 123. Nothing is reported when both definitions have the
							// same file and start offset, which is one declaration seen twice.
							// Different classes give a generic DUPLICATE_NAME error, while the
							// same class uses the element's own severity and message.
							if (duplNs instanceof RfArchitecture && architecturesDeclaration != null && architecturesDefDecl != null && decl3Sz != null) {
								LibraryPackageScope libPkgScope = duplNs.getLibPkgScope();
								int startLine2 = architecturesDefDecl.getStartLabelLine();
								int startLine3 = decl3Sz.getStartLabelLine();
																
								ParserPath parserPath1 = architecturesDefDecl.getParserPath();
								ParserPath parserPath2 = decl3Sz.getParserPath();
								
								int startOffset = decl3Sz.getStartLabelOffset();
								RfDefElement decl4 = decl3Sz;								
								String elName = duplNs.getName();
								
								int endOffset = decl4.getStartLabelOffset() + elName.length();
								if (architecturesDefDecl.getDefFile() != decl4.getDefFile() 
										|| architecturesDefDecl.getStartLabelOffset() != decl4.getStartLabelOffset()) {
									Map<String, Object> data= new HashMap<String, Object>(4);
									data.put("QUICKFIX_ELEMENT_NAME", elName);
									data.put("QUICKFIX_KIND", 11);
									if (!duplNs.getClass().equals(architecturesDeclaration.getClass())) {
										addSemanticError(1, "DUPLICATE_NAME: Duplicate name ''{0}'' already declared\n    at line {1,number,#######} in {2}", libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									} else {
										addSemanticError(duplNs.getSemanticErrorSeverityForDuplicate(), duplNs.getSemanticErrorCodeForDuplicate(), libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									}
								}
								continue;
							}

							if (duplNs instanceof RfConfiguration && configurationsDeclaration != null && configurationsDefDecl != null && decl3Sz != null) {
								LibraryPackageScope libPkgScope = duplNs.getLibPkgScope();
								int startLine2 = configurationsDefDecl.getStartLabelLine();
								int startLine3 = decl3Sz.getStartLabelLine();
																
								ParserPath parserPath1 = configurationsDefDecl.getParserPath();
								ParserPath parserPath2 = decl3Sz.getParserPath();
								
								int startOffset = decl3Sz.getStartLabelOffset();
								RfDefElement decl4 = decl3Sz;								
								String elName = duplNs.getName();
								
								int endOffset = decl4.getStartLabelOffset() + elName.length();
								if (configurationsDefDecl.getDefFile() != decl4.getDefFile() 
										|| configurationsDefDecl.getStartLabelOffset() != decl4.getStartLabelOffset()) {
									Map<String, Object> data= new HashMap<String, Object>(4);
									data.put("QUICKFIX_ELEMENT_NAME", elName);
									data.put("QUICKFIX_KIND", 11);
									if (!duplNs.getClass().equals(configurationsDeclaration.getClass())) {
										addSemanticError(1, "DUPLICATE_NAME: Duplicate name ''{0}'' already declared\n    at line {1,number,#######} in {2}", libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									} else {
										addSemanticError(duplNs.getSemanticErrorSeverityForDuplicate(), duplNs.getSemanticErrorCodeForDuplicate(), libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									}
								}
								continue;
							}
							
							if (nonBodyDeclaration != null && nonBodyDeclarationDecl != null && decl3Sz != null) {
								boolean isDecl1Alias = nonBodyDeclaration instanceof RfAlias;
								boolean isDecl2Alias = duplNs instanceof RfAlias;
								
								boolean isDecl1Enum = nonBodyDeclaration instanceof RfEnum;
								boolean isDecl2Enum = duplNs instanceof RfEnum;
								
								// Aliases only clash with aliases, and literals only with literals
								// whose type names match case-insensitively; functions clash only
								// when equal with the flag set.
								if (isDecl1Alias && !isDecl2Alias || !isDecl1Alias && isDecl2Alias
										|| isDecl1Enum && !isDecl2Enum || !isDecl1Enum && isDecl2Enum
										|| isDecl1Enum && isDecl2Enum
												&& !((RfEnum) nonBodyDeclaration).getParentEnumTypeName().equalsIgnoreCase(((RfEnum) duplNs).getParentEnumTypeName())) {
									continue;
								}
								
								if (nonBodyDeclaration instanceof RfFunction && duplNs instanceof RfFunction && !((RfFunction) nonBodyDeclaration).equals(duplNs, true)) {
									continue;
								}
								
								LibraryPackageScope libPkgScope = duplNs.getLibPkgScope();
								int startLine2 = nonBodyDeclarationDecl.getStartLabelLine();
								int startLine3 = decl3Sz.getStartLabelLine();
																
								ParserPath parserPath1 = nonBodyDeclarationDecl.getParserPath();
								ParserPath parserPath2 = decl3Sz.getParserPath();
								
								int startOffset = decl3Sz.getStartLabelOffset();
								RfDefElement decl4 = decl3Sz;								
								String elName = duplNs.getName();
								
								int endOffset = decl4.getStartLabelOffset() + elName.length();
								if (nonBodyDeclarationDecl.getDefFile() != decl4.getDefFile() 
										|| nonBodyDeclarationDecl.getStartLabelOffset() != decl4.getStartLabelOffset()) {
									Map<String, Object> data= new HashMap<String, Object>(4);
									data.put("QUICKFIX_ELEMENT_NAME", elName);
									data.put("QUICKFIX_KIND", 11);
									if (!duplNs.getClass().equals(nonBodyDeclaration.getClass())) {
										addSemanticError(1, "DUPLICATE_NAME: Duplicate name ''{0}'' already declared\n    at line {1,number,#######} in {2}", libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									} else {
										addSemanticError(duplNs.getSemanticErrorSeverityForDuplicate(), duplNs.getSemanticErrorCodeForDuplicate(), libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									}
								}
								continue;
							}
						}
					}
				}
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
				}
				return true;
			}
		});
	}

	/**
	 * Splits a duplicate's members by body kind: package bodies and type bodies go under true and
	 * everything else under false, so a package and its body of one name never clash. A
	 * non-duplicate element yields a single one-member group.
	 */
	private Map<Boolean, List<RfNamedElement>> groupByBodyKind(RfNamedElement el) {
		Map<Boolean, List<RfNamedElement>> map = new HashMap<Boolean, List<RfNamedElement>>();
		if (el instanceof RfDuplicate) {
			Collection<RfNamedElement> members = el.getMembers();
			if (members != null && !members.isEmpty()) {
				boolean isPBT = false;
				List<RfNamedElement> classifiedList = null;
				for (RfNamedElement member : members) {
					isPBT = member instanceof RfPackageBody || member instanceof RfTypeBody;
					
					classifiedList = map.get(isPBT);
					if (classifiedList == null) {
						classifiedList = new ArrayList<RfNamedElement>();
						map.put(isPBT, classifiedList);
					}
					classifiedList.add(member);
				}
			}
		} else {
			boolean isPBT = el instanceof RfPackageBody || el instanceof RfTypeBody;
			List<RfNamedElement> classifiedList = map.get(isPBT);
			if (classifiedList == null) {
				classifiedList = new ArrayList<RfNamedElement>();
				map.put(isPBT, classifiedList);
			}
			classifiedList.add(el);
		}
		return map;
	}	

	/**
	 * Lookup a file def using the given parser file path.
	 * 
	 * @return the file def, or <code>null</code> if none is known for the path
	 */
	@Override
	public RfFileDef getFileDefUsingParserPath(ParserPath parserFilePath) {
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}
		return fRfProjectContent.fParserPath2FileDefMap.get(parserFilePath);
	}

	@Override
	public RfMixedLangProject getMixedLangProjectParent() {
		return mixedLangProject;
	}
	
	@Override
	public String getNature() {
		return "ro.evvono.vhdldt.VhdlNature";
	}
	
	@Override
	public String getBuildConfig() {
		return buildConfig;
	}
	
	@Override
	public RfProjectState getProjectState() {
		return projectState;
	}

	@Override
	public void setProjectState(RfProjectState crtState) {
		this.projectState = crtState;
	}


	private Set<ParserPath> toParserPaths(Set<FileCompileInfo> oldFilesInfo) {
		return DVTFileUtils.getInstance().toParserPaths(oldFilesInfo);
	}
	
	/**
	 * When set, {@link #isRegisterHid(boolean, int, IDVTFileInstance)} always returns true.
	 */
	public void setOverrideRegisterHids(boolean overrideRegisterHids) {
		this.checksEnabled = overrideRegisterHids;
	}
	
	/**
	 * @return true if the override is set or the current scope is one in which
	 *         references are registered
	 */
	@Override
	public boolean isRegisterHid(boolean isRfRefElementInAttribute, int currentOffset, IDVTFileInstance fileInstance) {
		if (checksEnabled) {
			return true;
		}
		// Scopes that are not listed, such as the project itself, return false.
		RfNamedElement currentEl = scopeStack.peek();
		if (currentEl instanceof RfFunction || currentEl instanceof RfArchitecture
				|| currentEl instanceof RfEntity || currentEl instanceof RfComponent 
				|| currentEl instanceof RfConfiguration || currentEl instanceof RfLibrary 
				|| currentEl instanceof RfRulesContainer) {
			return true;
		} else if (currentEl instanceof IRfPackageElement
				|| currentEl instanceof IRfVhdlTypeElement || (currentEl instanceof RfType)
				|| currentEl instanceof RfProcess
				|| currentEl instanceof RfInstance
				|| currentEl instanceof RfActionBlock
				|| currentEl instanceof RfVUnit) {
			return true;
		}
		return false;
	}



	/**
	 * Starts collecting the identifiers of a construct in a temporary holder, but only during a
	 * build or when undeclared-identifier checks apply to the current unit. ccStarted[0] is the
	 * out flag that tells the matching getTempHidHolder call to pop.
	 */
	public void newTempHidHolder(boolean buildContext, boolean[] ccStarted) {

		if (!buildContext && !isUndeclaredIdentifierChecks()) {
			// no elaboration, nothing to do
			return;
		}

		ccStarted[0] = true;
		hidHolders.push(new RfHidHolder(null));
	}

	/**
	 * Pops and returns the temporary holder when the flag says one was pushed. It clears the flag,
	 * so a second call returns null.
	 */
	public IHidHolder getTempHidHolder(boolean[] ccStarted) {

		if (!ccStarted[0]) {
			// no elaboration, nothing to do
			return null;
		}

		ccStarted[0] = false;
		return hidHolders.isEmpty() ? null : hidHolders.pop();
	}



	/**
	 * Forwards to the temporary holder on top or, without one, to the current scope.
	 */
	@Override
	public void updateHolder(IHidHolder holder) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return;
		}

		activeHidHolder.updateHolder(holder);
	}

	@Override
	public void addIdentifiers(IHidHolder holder) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return;
		}

		activeHidHolder.addIdentifiers(holder);
	}

	@Override
	public void addOperators(IHidHolder holder) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return;
		}

		activeHidHolder.addOperators(holder);
	}

	/**
	 * Returns the current semantic scope, the top of the scope stack.
	 * 
	 * @return the current semantic scope, or null if there is none
	 */
	public RfNamedElement getSemanticScope() {
		return scopeStack != null ? scopeStack.peek() : null;
	}

	/**
	 * The top temporary holder wins unless it is the project itself; otherwise the current scope
	 * is used.
	 */
	private IHidHolder getActiveHidHolder() {
		IHidHolder hidHolder = hidHolders.isEmpty() ? null : hidHolders.peek();
		if (hidHolder != null && hidHolder != this) {
			return hidHolder;
		}
		hidHolder = getSemanticScope();
		return hidHolder;
	}

	/**
	 * While a temporary holder collects, the hid gets the real scope as its secondary scope, so it
	 * still knows where it was written.
	 */
	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess access) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return null;
		}

		if (!hidHolders.isEmpty()) {
			request.hid.setSecondaryScope(getSemanticScope());
		}

		return activeHidHolder.addIdentifier(request, access);
	}

	@Override
	public boolean removeIdentifier(String name) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return false;
		}

		return true;
	}

	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest request) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return null;
		}

		return activeHidHolder.addOperator(request);
	}

	/**
	 * The project keeps no holder of its own; identifiers go to the holders of scopes.
	 */
	@Override
	public RfHidHolder getHidHolder() {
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
	 * Should be called only during build
	 */
	public boolean isUndeclaredIdentifierChecks() {
		// Decides for the unit being parsed. FULL gives true and OFF false. LIBS and NOT_LIBS test
		// the current library against the map keys. PKGS and NOT_PKGS need the library in the map
		// and a current package. For example, with PKGS and work mapped to {pkg_a}, parsing
		// package pkg_a of work gives true, and an entity of work gives false because no package
		// is current. An exception is logged and gives true.
		try {
			FullChecksKind fullChecksKind = checksAndLibs.getFullChecksKind(false);
			Map<String, Set<String>> libPkgMap = checksAndLibs.getLibraryAndPackageNames(false);

			if (fullChecksKind == FullChecksKind.FULL) {
				return true;
			}
			if (fullChecksKind == FullChecksKind.OFF) {
				return false;
			}

			if (currentLibraryName == null) {
				return false;
			}
			if (libPkgMap == null) {
				return false;
			}

			if (fullChecksKind == FullChecksKind.LIBS) {
				return libPkgMap.containsKey(currentLibraryName);
			}
			if (fullChecksKind == FullChecksKind.NOT_LIBS) {
				return !libPkgMap.containsKey(currentLibraryName);
			}

			Set<String> set = libPkgMap.get(currentLibraryName);
			if (set == null) {
				return false;
			}

			if (currentPackageName == null) {
				return false;
			}

			if (fullChecksKind == FullChecksKind.PKGS) {
				return set.contains(currentPackageName);
			}

			if (fullChecksKind == FullChecksKind.NOT_PKGS) {
				return !set.contains(currentPackageName);
			}

			return false;

		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		}

		return true;
	}

	/**
	 * Tells whether the undeclared identifier checks apply to the given library.
	 *
	 * @param referencedLibrary
	 * @return true if the library is checked
	 */
	protected synchronized boolean isUndeclaredIdentifierChecks(RfLibrary referencedLibrary) {
		// Same decision for a referenced library; package-level kinds answer false here.
		FullChecksKind fullChecksKind = checksAndLibs.getFullChecksKind(false);
		Map<String, Set<String>> libPkgMap = checksAndLibs.getLibraryAndPackageNames(false);

		return isLibraryChecked(fullChecksKind, libPkgMap, referencedLibrary);
	}

	private synchronized boolean isLibraryChecked(Enum<FullChecksKind> fullChecksKind, Map<String, Set<String>> libPkgMap,
			RfLibrary referencedLibrary) {
		if (fullChecksKind == FullChecksKind.FULL) {
			return true;
		}
		if (fullChecksKind == FullChecksKind.OFF) {
			return false;
		}
		if (referencedLibrary == null) {
			return false;
		}
		if (libPkgMap == null) {
			return false;
		}

		String libName = referencedLibrary.getName();

		if (fullChecksKind == FullChecksKind.LIBS) {
			return libPkgMap.containsKey(libName);
		}
		if (fullChecksKind == FullChecksKind.NOT_LIBS) {
			return !libPkgMap.containsKey(libName);
		}

		return false;

	}

	/**
	 * Same decision for a block, judged by its enclosing library. For PKGS and NOT_PKGS, the
	 * block's own name is compared with the library's package set.
	 */
	protected synchronized boolean isUndeclaredIdentifierChecks(RfBlock referencedBlock) {
		FullChecksKind fullChecksKind = checksAndLibs.getFullChecksKind(false);
		Map<String, Set<String>> libPkgMap = checksAndLibs.getLibraryAndPackageNames(false);

		return isBlockChecked(fullChecksKind, libPkgMap, referencedBlock);
	}

	private synchronized boolean isBlockChecked(Enum<FullChecksKind> fullChecksKind, Map<String, Set<String>> libPkgMap,
			RfBlock referencedBlock) {
		if (fullChecksKind == FullChecksKind.FULL) {
			return true;
		}
		if (fullChecksKind == FullChecksKind.OFF) {
			return false;
		}
		if (referencedBlock == null) {
			return false;
		}
		if (libPkgMap == null) {
			return false;
		}

		RfLibrary enclosingLibrary = referencedBlock.getEnclosingLibrary();
		if (enclosingLibrary == null) {
			return false;
		}

		String libName = enclosingLibrary.getName();
		if (fullChecksKind == FullChecksKind.LIBS) {
			return libPkgMap.containsKey(libName);
		}
		if (fullChecksKind == FullChecksKind.NOT_LIBS) {
			return !libPkgMap.containsKey(libName);
		}

		Set<String> set = libPkgMap.get(libName);
		if (set == null) {
			return false;
		}

		String blockName = referencedBlock.getName();
		if (fullChecksKind == FullChecksKind.PKGS) {
			return set.contains(blockName);
		}
		if (fullChecksKind == FullChecksKind.NOT_PKGS) {
			return !set.contains(blockName);
		}

		return false;

	}

	/**
	 * Marks the visitation of the <code>element</code> in <code>visited</code>, if
	 * <code>visited</code> is not null.
	 * 
	 * @param visited
	 * @param element
	 * @return true if the element was already visited, false otherwise.
	 */
	private final boolean markVisited(Set<IRfNamedElement> visited, IRfNamedElement element) {
		if (visited == null) {
			return false;
		}

		if (visited.contains(element)) {
			return true;
		} else {
			// mark the current element
			visited.add(element);
		}

		return false;
	}

	/**
	 * Resolves incrementally the hids of the elements held by the incremental delta
	 * container.
	 * 
	 * @param configInfo
	 * @param setType
	 * @param libPkgNames
	 * @param processDeclaration
	 * @param processBody
	 * @param visited
	 */
	protected void resolveHidsIncremental(ConfigInfo configInfo, FullChecksKind setType, Map<String, Set<String>> libPkgNames,
			boolean processDeclaration, boolean processBody, Set<IRfNamedElement> visited) {

		// Processes three sources. First-level elements are resolved with the elaboration-constant
		// member skip set, delta elements with the closest-type-container set, and current file
		// scopes only for their local hids. In debug mode the counters are reset first and printed
		// at the end, even after a cancel.
		try {
			if (DVTLogger.INSTANCE.isDebugMode()) {
				debugCounter1.set(0);
				associatedTypesCount.set(0);
				computeAssociatedTypesTime.set(0);
			}

			// Resolve the first level elements
			if (deltaContainer.firstLevelElements != null && !deltaContainer.firstLevelElements.isEmpty()) {
				for (Collection<RfNamedElement> elements : deltaContainer.firstLevelElements.values()) {

					if (elements == null || elements.isEmpty()) {
						continue;
					}

					for (RfNamedElement element : elements) {
						if (libPkgNames != null) {
							RfLibrary enclosingLibrary = element.getEnclosingLibrary();
							if (enclosingLibrary == null) {
								continue;
							}
							String libName = enclosingLibrary.getName();

							// Check if the library of the element is excluded
							boolean libraryExcluded = (setType == FullChecksKind.LIBS && !libPkgNames.containsKey(libName))
									|| (setType == FullChecksKind.NOT_LIBS && libPkgNames.containsKey(libName));
							if (libraryExcluded) {
								// The library of the element is not marked for checking
								continue;
							}

							Set<String> pkgs = libPkgNames.get(libName);
							if (setType == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty())) {
								// The library set of this file does not contain any of
								// the compiled packages
								continue;
							}
						}

						if (markVisited(visited, element)) {
							// the current element was already visited
							continue;
						}

						configInfo.enclosingLibrary = element.getEnclosingLibrary();
						element.resolveHids(configInfo, processDeclaration && !element.isPredefined(), processBody,
								RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
					}
				}
			}

			// Resolve the delta elements
			if (deltaContainer.deltaElements != null && !deltaContainer.deltaElements.isEmpty()) {
				for (Set<IRfNamedElement> elements : deltaContainer.deltaElements.values()) {
					if (elements == null || elements.isEmpty()) {
						continue;
					}
					for (IRfNamedElement element : elements) {
						if (!(element instanceof RfNamedElement)) {
							continue;
						}

						if (libPkgNames != null) {
							RfLibrary enclosingLibrary = (RfLibrary) element.getEnclosingLibrary();
							if (enclosingLibrary == null) {
								continue;
							}
							String libName = enclosingLibrary.getName();

							// Check if the library of the element is excluded
							boolean libraryExcluded = (setType == FullChecksKind.LIBS && !libPkgNames.containsKey(libName))
									|| (setType == FullChecksKind.NOT_LIBS && libPkgNames.containsKey(libName));
							if (libraryExcluded) {
								// The library of the element is not marked for checking
								continue;
							}

							Set<String> pkgs = libPkgNames.get(libName);
							if (setType == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty())) {
								// The library set of this file does not contain any of
								// the compiled packages
								continue;
							}
						}

						if (markVisited(visited, element)) {
							// the current element was already visited
							continue;
						}

						configInfo.enclosingLibrary = ((RfNamedElement) element).getEnclosingLibrary();

						((RfNamedElement) element).resolveHids(configInfo, processDeclaration && !element.isPredefined(), processBody,
								IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);

					}
				}
			}

			// Resolve the local hids of the current file scopes
			if (deltaContainer.currentFileScopes != null && !deltaContainer.currentFileScopes.isEmpty()) {

				for (RfNamedElement element : deltaContainer.currentFileScopes) {
					if (element == null) {
						continue;
					}
					if (libPkgNames != null) {
						RfLibrary enclosingLibrary = element.getEnclosingLibrary();
						if (enclosingLibrary == null) {
							continue;
						}
						String libName = enclosingLibrary.getName();

						// Check if the library of the element is excluded
						boolean libraryExcluded = (setType == FullChecksKind.LIBS && !libPkgNames.containsKey(libName))
								|| (setType == FullChecksKind.NOT_LIBS && libPkgNames.containsKey(libName));
						if (libraryExcluded) {
							// The library of the element is not marked for checking
							continue;
						}

						Set<String> pkgs = libPkgNames.get(libName);
						if (setType == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty())) {
							// The library set of this file does not contain any of
							// the compiled packages
							continue;
						}
					}

					if (markVisited(visited, element)) {
						// the current element was already visited
						continue;
					}

					configInfo.enclosingLibrary = element.getEnclosingLibrary();
					element.resolveLocalHids(configInfo, processDeclaration && !element.isPredefined(), processBody);
				}
			}
		} catch (BuildCancelException e) {
			// cancellation is ignored here
		}

		if (DVTLogger.INSTANCE.isDebugMode()) {
			TestHelper.stdOut.println("Nof hids checks = " + debugCounter1);
			TestHelper.stdOut.println("Nof associated types = " + associatedTypesCount);
			TestHelper.stdOut.println("Nof removed action blocks = " + debugCounter3);
			TestHelper.stdOut.println("Compute associated types time = " + computeAssociatedTypesTime + " ms");
			debugCounter3.set(0);
		}
	}

	/**
	 * Process the custom pragmas in the given parser paths
	 * 
	 * @param allCompiledFiles
	 * @return true if custom pragmas were found
	 */
	private boolean processCustomPragmas(Set<ParserPath> allCompiledFiles) {
		boolean isComputed = false;
		if (allCompiledFiles == null) {
			return isComputed;
		}

		List<?> pragmas = BuildConfigManager.getCustomPragmas(this.getProject());
		Set<?> translatePragmas = BuildConfigManager.getPreprocessTranslatePragmas(this.getProject());

		if ((pragmas == null || pragmas.isEmpty()) && (translatePragmas == null || translatePragmas.isEmpty())) {
			return isComputed;
		}

		long start = System.currentTimeMillis();
		LibraryPackageScope libPkgScope = new LibraryPackageScope("[dummy]", null, RfElementPath.UNKNOWN_ELEMENT_PATH);

		for (ParserPath parserPath : allCompiledFiles) {
			List<CustomPragmaUsage> customPragmaList = Utils.getCustomPragmas(this, parserPath);
			if (customPragmaList != null && !customPragmaList.isEmpty()) {
				isComputed = true;

				Deque<CustomPragmaUsage> stack = new ArrayDeque<CustomPragmaUsage>();
				List<CustomPragmaUsage> list = new ArrayList<CustomPragmaUsage>();

				for (CustomPragmaUsage pragmaUsage : customPragmaList) {
					int severity = (pragmaUsage.getPragma() instanceof TranslatePragma) ? 1 : 2;
					if (pragmaUsage.getKind() == CustomPragmaUsage.Kind.START) {
						if (stack.size() < 3) {
							stack.push(pragmaUsage);
						} else {
							this.addSemanticError(severity, "CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found",
									libPkgScope, -1, -1, null, pragmaUsage.getLine(), parserPath);
						}
						continue;
					}

					if (stack.isEmpty()) {
						this.addSemanticError(severity, "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found", libPkgScope, -1, -1, null,
								pragmaUsage.getLine(), parserPath, pragmaUsage.getPragma().getStartPragma());

						list.add(pragmaUsage);
						continue;
					}

					CustomPragmaUsage startPragmaUsage = stack.pop();
					if (!startPragmaUsage.getPragmaName().equals(pragmaUsage.getPragmaName())) {
						this.addSemanticError(severity, "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''", libPkgScope, -1, -1,
								null, pragmaUsage.getLine(), parserPath, startPragmaUsage.getPragma().getEndPragma(),
								pragmaUsage.getPragma().getEndPragma());

						// Put back the value on the stack and ignore
						stack.push(startPragmaUsage);
						list.add(pragmaUsage);
						continue;
					}

					startPragmaUsage.setValid();
					pragmaUsage.setValid();

					list.add(startPragmaUsage);
					list.add(pragmaUsage);
				}

				// Detect start pragmas which have no end
				while (!stack.isEmpty()) {

					CustomPragmaUsage pragmaUsage = stack.pop();
					list.add(pragmaUsage);

					int severity = (pragmaUsage.getPragma() instanceof TranslatePragma) ? 1 : 2;

					this.addSemanticError(severity, "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found", libPkgScope, -1, -1,
							null, pragmaUsage.getLine(), parserPath, pragmaUsage.getPragma().getEndPragma());
				}

				// Store the processed pragma usages of the file
				Utils.setCustomPragmas(this, parserPath, list);

			}
		}

		DVTLogger.INSTANCE.logInfo("VHDLDT Custom pragma checks time = " + (System.currentTimeMillis() - start) + " ms");

		return isComputed;
	}

	/**
	 * Elaboration for packages and package bodies
	 * 
	 * @param packageOrBody
	 * @param configInfo
	 * @param processDeclaration
	 * @param setType
	 * @param pkgNames
	 * @param visited
	 */
	private void resolvePackage(IRfPackageElement packageOrBody, ConfigInfo configInfo, boolean processDeclaration, FullChecksKind setType,
			Set<String> pkgNames, Set<IRfNamedElement> visited) {
		// Packages and bodies that are already marked, predefined or visited are skipped. While
		// boolSetting is false, a package gets an unelaborated warning before the package filter
		// is applied. Then the package and its body, or a lone body, have their hids resolved, and
		// the element is marked so later calls skip it.
		checkBuildCanceled();

		// already visited?
		if (markVisited(visited, packageOrBody)) {
			return;
		}

		if (packageOrBody instanceof RfPackage || packageOrBody instanceof RfPackageBody) {
			if (packageOrBody.getSemanticEnableRaw() != 0) {
				// already elaborated
				return;
			}

			if (packageOrBody.isPredefined()) {
				return;
			}

			IRfLibraryElement enclosingLibrary = packageOrBody.getEnclosingLibrary();
			IRfDefElement declaration = packageOrBody.getDeclaration();
			String name = packageOrBody.getName();

			if (packageOrBody instanceof RfPackage && !boolSetting) {
				// Only packages are reported
				if (processDeclaration && !packageOrBody.isPredefined() && declaration != null && enclosingLibrary != null) {
					this.addSemanticError(
							2, "UNELABORATED_{0}: {1} ''{2}.{3}'' is not elaborated", packageOrBody.getLibPkgScope(),
							declaration.getStartOffset(), declaration.getStartOffset() + name.length(), null,
							packageOrBody.getLine(), declaration.getParserPath(), "PACKAGE", "Package",
							enclosingLibrary.getName(), name);

				}
			}

			if (pkgNames != null && setType == FullChecksKind.PKGS && !pkgNames.contains(name)) {
				return;
			}
			if (pkgNames != null && setType == FullChecksKind.NOT_PKGS && pkgNames.contains(name)) {
				return;
			}

			// Call the resolve hids for the package and cascade; their problems are reported as
			// those of the unelaborated architectures are (processDeclaration only tells whether
			// the package itself is reported as unelaborated)
			if (packageOrBody instanceof RfPackage) {
				RfPackage pkg = (RfPackage) packageOrBody;
				// Elaborate the package hids
				pkg.resolveHids(configInfo, !packageOrBody.isPredefined(), false,
						RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);

				// Elaborate the package body hids
				RfPackageBody pkgBody = pkg.getPackageBody();
				if (pkgBody != null) {
					pkgBody.resolveHids(configInfo, !packageOrBody.isPredefined(), false,
							RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
				}
			} else {
				RfPackageBody pkgBody = (RfPackageBody) packageOrBody;

				// Elaborate the package body hids
				pkgBody.resolveHids(configInfo, !packageOrBody.isPredefined(), false,
						RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);

			}

			// mark as resolved
			packageOrBody.setSemanticEnable((byte) 1);
		}
	}

	/**
	 * Procedure to elaborate the entity and its architectures
	 * 
	 * @param configInfo
	 * @param entity
	 * @param elaborationConfig
	 * @param processDeclaration
	 * @param zones
	 * @param visited
	 * @param customPragmaFiles
	 */
	private void elaborateEntity(ConfigInfo configInfo, RfEntity entity, ELManagerConfiguration elaborationConfig,
			boolean processDeclaration, EnumSet<ElaborationDebugZone> zones, Set<IRfNamedElement> visited,
			Set<RfEntity> checkedEntities) {
		// Implicit entities are skipped. An entity whose semantic state is below 3 and that has a
		// declaration gets an unelaborated warning when processDeclaration is set. Each
		// architecture not yet processed is elaborated locally, then all its generate blocks
		// recursively. An entity without architectures just has its hids resolved.
		checkBuildCanceled();

		if (entity == null || entity.isImplicit()) {
			return;
		}

		// already visited?
		if (markVisited(visited, entity)) {
			return;
		}

		RfDefElement declaration = entity.getDeclaration();
		if (entity.getSemanticEnableRaw() < 3) {
			RfLibrary enclosingLibrary = entity.getEnclosingLibrary();
			if (enclosingLibrary == null) {
				return;
			}

			if (declaration == null) {
				return;
			}

			if (processDeclaration) {
				String kindInstanceText = DesignUtils.getDesignKindInstanceText(entity);
				String name = entity.getName();
				this.addSemanticError(
						2, "UNELABORATED_{0}: {1} ''{2}.{3}'' is not elaborated", entity.getLibPkgScope(), entity.getOffset(),
						entity.getOffset() + name.length(), null, entity.getLine(), declaration.getParserPath(),
						kindInstanceText.toUpperCase(), DVTStringUtil.capitalize(kindInstanceText),
						enclosingLibrary.getName(), name);

			}
		}

		// Elaborate the architectures and their generate blocks
		List<RfArchitecture> architectures = entity.getArchitectures();
		if (architectures != null && !architectures.isEmpty()) {
			for (RfArchitecture architecture : architectures) {
				if (markVisited(visited, architecture)) {
					continue;
				}
				if (architecture.getSemanticEnableRaw() == 0) {
					architecture.elaborateLocal(ELBuildPhase.ELABORATION_MAIN, elaborationConfig,
							mixedLangProject.getNonElabConstantsManager(), zones,
							buildProgressMonitor != null ? buildProgressMonitor : new NullProgressMonitor());
				}

				// inspect hierarchically the elaborated generate blocks
				Collection<? extends IRfBlockElement> localGenerateBlocks = architecture.getLocalGenerateBlocks();
				if (localGenerateBlocks == null) {
					continue;
				}
				for (IRfBlockElement blockElement : localGenerateBlocks) {
					elaborateBlockTree(blockElement, elaborationConfig, mixedLangProject.getNonElabConstantsManager(), zones,
							buildProgressMonitor != null ? buildProgressMonitor : new NullProgressMonitor());
				}
			}
		} else {
			// process the hids of the entity in case there is nothing to
			// be elaborated
			entity.resolveHids(configInfo, processDeclaration, false, null);
		}

	}

	/**
	 * Elaborates a generate block when it has not been processed yet, and recurses into nested
	 * generate blocks either way; anything other than an RfBlock ends the branch.
	 */
	private static void elaborateBlockTree(IRfBlockElement element, ELManagerConfiguration elConfig, ELConstantsManager elManager,
			EnumSet<ElaborationDebugZone> elDebugZones, IProgressMonitor monitor) {
		if (!(element instanceof RfBlock)) {
			return;
		}
		RfBlock block = (RfBlock) element;

		if (block.getSemanticEnableRaw() == 0) {
			element.elaborateLocal(ELBuildPhase.ELABORATION_MAIN, elConfig, elManager, elDebugZones, monitor);
		}

		Collection<? extends IRfBlockElement> localGenerateBlocks = block.getLocalGenerateBlocks();
		if (localGenerateBlocks != null) {
			for (IRfBlockElement nestedBlock : localGenerateBlocks) {
				elaborateBlockTree(nestedBlock, elConfig, elManager, elDebugZones, monitor);
			}
		}
	}

	/**
	 * Checks for unused signals in the architectures of every library that passes the filter. It
	 * returns at once unless checkUnusedSignals is set and checkUnusedPortsAndGenerics is not, and
	 * the time is logged only when the check ran.
	 */
	protected void checkUnused(Collection<RfLibrary> libsForFullChecks, Enum<FullChecksKind> kind,
			Map<String, Set<String>> specificLibOrPkg, boolean checkUnusedLibrariesAndPackages,
			boolean checkUnusedSignals, boolean checkUnusedPortsAndGenerics, Set<ParserPath> changedParserPaths)
			throws BuildCancelException {
		final long timeBefore = System.currentTimeMillis();
		if (!checkUnusedSignals || checkUnusedPortsAndGenerics) {
			// nothing to check
			return;
		}
		if ((libsForFullChecks != null && !libsForFullChecks.isEmpty())) {
			final RfLibrary[] libs = libsForFullChecks.toArray(new RfLibrary[libsForFullChecks.size()]);
			for (RfLibrary library : libs) {
				checkBuildCanceled();

				if (specificLibOrPkg != null) {
					if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(library.getName()))
							|| (kind == FullChecksKind.NOT_LIBS && specificLibOrPkg.containsKey(library.getName()))) {
						continue;
					}
					// ignore library if it doesn't contain any packages
					final Set<String> packageNames = specificLibOrPkg.get(library.getName());
					if (kind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty())) {
						continue;
					}
				}

				List<RfEntity> entities = library.getLocalMembers(RfEntity.class);
				if (entities != null && !entities.isEmpty()) {
					for (RfEntity entity : entities) {
						List<RfArchitecture> architectures = entity.getLocalMembers(RfArchitecture.class);
						if (architectures != null && !architectures.isEmpty()) {
							for (RfArchitecture architecture : architectures) {
								architecture.checkUnused(this, checkUnusedLibrariesAndPackages, checkUnusedSignals,
										changedParserPaths);
							}
						}

					}
				}
			}

			shutdownExecutorService();

		}

		DVTLogger.INSTANCE.logInfo("VHDLDT Unused signal checks time = " + (System.currentTimeMillis() - timeBefore) + " ms");
	}

	/**
	 * Incremental form. It checks the architectures declared in changed files among the
	 * first-level elements, then the architectures among the current file scopes. Each
	 * architecture is checked once, and each entity's UNUSED_SIGNALS problems are removed before
	 * its first architecture is rechecked. A cancel ends the pass silently.
	 */
	protected void checkUnused(IncrementalDeltaContainer incrementalDeltaContainer,
			Enum<FullChecksKind> kind, Map<String, Set<String>> specificLibOrPkg,
			boolean checkUnusedLibrariesAndPackages, boolean checkUnusedSignals, boolean checkUnusedPortsAndGenerics)
			throws BuildCancelException {
		try {
			if (!checkUnusedSignals || checkUnusedPortsAndGenerics) {
				// nothing to check
				return;
			}

			Set<RfEntity> checkedEntities = Collections.newSetFromMap(new IdentityHashMap<>());

			Set<RfArchitecture> processedArchitectures = Collections.newSetFromMap(new IdentityHashMap<>());

			if ((incrementalDeltaContainer.firstLevelElements != null)
					&& !incrementalDeltaContainer.firstLevelElements.isEmpty()) {
				for (Collection<RfNamedElement> firstLevelElements : incrementalDeltaContainer.firstLevelElements
						.values()) {
					if ((firstLevelElements != null) && !firstLevelElements.isEmpty()) {
						List<RfArchitecture> archs = collectArchitectures(firstLevelElements,
								incrementalDeltaContainer.changedParserPaths);
						if (archs.isEmpty()) {
							continue;
						}
						for (RfArchitecture architecture : archs) {
							if (specificLibOrPkg != null) {
								RfLibrary library = architecture.getEnclosingLibrary();
								if (library == null) {
									continue;
								}
								String libName = library.getName();
								if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(libName))
										|| (kind == FullChecksKind.NOT_LIBS && specificLibOrPkg.containsKey(libName))) {
									continue;
								}
								// ignore library if it doesn't contain any packages
								Set<String> packageNames = specificLibOrPkg.get(libName);
								if ((kind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty()))) {
									continue;
								}
							}

							if (processedArchitectures.contains(architecture)) {
								continue;
							}
							processedArchitectures.add(architecture);
							RfEntity entity = architecture.getEntity();
							if (!checkedEntities.contains(entity)) {
								checkedEntities.add(entity);
								semanticErrorsTable.removeForElement(SemanticErrorsCategory.UNUSED_SIGNALS, entity,
										this);
							}
							architecture.checkUnused(this, checkUnusedLibrariesAndPackages, checkUnusedSignals,
									null);
						}
					}
				}

			}
			if ((incrementalDeltaContainer.currentFileScopes != null)
					&& !incrementalDeltaContainer.currentFileScopes.isEmpty()) {
				Set<ParserPath> changedParserPathArchitecture = incrementalDeltaContainer.changedParserPaths;

				for (RfNamedElement currentFileScope : incrementalDeltaContainer.currentFileScopes) {
					if (specificLibOrPkg != null) {
						RfLibrary library = currentFileScope.getEnclosingLibrary();
						if (library == null) {
							continue;
						}
						String libName = library.getName();
						if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(libName))
								|| (kind == FullChecksKind.NOT_LIBS && specificLibOrPkg.containsKey(libName))) {
							continue;
						}
						// ignore library if it doesn't contain any packages
						Set<String> packageNames = specificLibOrPkg.get(libName);
						if ((kind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty()))) {
							continue;
						}
					}
					if (currentFileScope instanceof RfArchitecture
							&& !processedArchitectures.contains(currentFileScope)) {
						processedArchitectures.add((RfArchitecture) currentFileScope);
						currentFileScope.checkUnused(this, checkUnusedLibrariesAndPackages, checkUnusedSignals,
								changedParserPathArchitecture);
					}
				}
			}
		} catch (BuildCancelException bce) {
			// build cancelled
		}
	}

	/**
	 * Elaborates the non-predefined libraries to find unelaborated units: each library's own hids,
	 * then packages, package bodies without a package, entities and verification units. With full
	 * checks, each generate block is elaborated once and the unelaborated warnings are suppressed,
	 * because processDeclaration requires full checks off. Otherwise the unelaborated control set
	 * is used. One fresh ELManager is shared by all libraries.
	 */
	@Override
	public void checkUnelaborated(boolean checkUnelaboratedLibrariesAndPackages,
			boolean checkUnelaboratedPortsAndGenerics) {
		semanticErrorsCategory = SemanticErrorsCategory.UNELABORATED_ELEMENTS;
		final long timeBefore = System.currentTimeMillis();
		try {
			boolean checkUnelaborated = BuildConfigManager.isCheckUnelaborated(getProject());
			final boolean fullChecks = BuildConfigManager.isFullChecks(getProject());
			boolean keepSignalLiteralOrigin = DVTPlugin.getInstance().getPreferenceStore()
					.getBoolean("semantic.show.alias.name");
			final EnumSet<ElaborationControl> elabControls;
			if (!fullChecks) {
				elabControls = ElaborationControl.UNELABORATED_CONTROL_SET;
			} else {
				elabControls = EnumSet.of(ElaborationControl.EACH_GENERATE_BLOCK_ONCE);
			}
			ELManagerConfiguration elabConfig = ELManagerConfiguration.forProjectWithOverrides(getProject(), 1,
					(byte) 1, keepSignalLiteralOrigin, 1, fullChecks ? Integer.MAX_VALUE : 1, fullChecks,
					elabControls);

			FullChecksAndLibs libsForId = BuildConfigManager.getFullChecksAndLibs(getProject());
			Map<String, Set<String>> specificLibOrPkg = libsForId.getLibraryAndPackageNames(false);
			FullChecksKind kind = libsForId.getFullChecksKind(false);

			EnumSet<ElaborationDebugZone> elabDebugZones = (BuildConfigManager.getDebugZones(project)
					.contains(ElaborationDebugZone.EVAL)) ? EnumSet.of(ElaborationDebugZone.EVAL)
							: EnumSet.noneOf(ElaborationDebugZone.class);
			final ELManager elManager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD,
					ELBuildPhase.ELABORATION_MAIN, elabConfig, mixedLangProject.getNonElabConstantsManager(),
					elabDebugZones);

			Set<RfEntity> checkedEntities = new HashSet<RfEntity>();
			Collection<RfLibrary> libs = getLibraries();
			if ((libs != null) && !libs.isEmpty()) {
				for (RfLibrary library : libs.toArray(new RfLibrary[libs.size()])) {
					if (library.isPredefined()) {
						continue;
					}

					ConfigInfo context = new ConfigInfo(false, this, library,
							checkUnelaborated, getToolCompat());
					context.setElabContext(
							ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, Collections.emptyList(), elManager));

					library.resolveHidsSuper(context, checkUnelaboratedLibrariesAndPackages, false,
							RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);

					List<RfPackage> packages = library.getLocalMembers(RfPackage.class);
					if ((packages != null) && !packages.isEmpty()) {
						Set<String> packageNames;
						if (specificLibOrPkg == null || library.isPredefined()) {
							packageNames = null;
						} else {
							if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(library.getName()))
									|| (kind == FullChecksKind.NOT_LIBS
											&& specificLibOrPkg.containsKey(library.getName()))) {
								return;
							}
							// stop if the library doesn't contain any packages
							packageNames = specificLibOrPkg.get(library.getName());
							if ((kind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty()))) {
								return;
							}
						}
						for (RfPackage packagee : packages) {
							resolvePackage(packagee, context,
									checkUnelaboratedLibrariesAndPackages && !fullChecks, kind, packageNames, null);
						}

					}
					List<RfPackageBody> packagesBodies = library.getLocalMembers(RfPackageBody.class);
					if (packagesBodies != null) {
						Set<String> packageBodyNames;
						if (specificLibOrPkg == null || library.isPredefined()) {
							packageBodyNames = null;
						} else {
							if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(library.getName()))
									|| (kind == FullChecksKind.NOT_LIBS
											&& specificLibOrPkg.containsKey(library.getName()))) {
								return;
							}
							// stop if the library doesn't contain any packages
							packageBodyNames = specificLibOrPkg.get(library.getName());
							if ((kind == FullChecksKind.PKGS
									&& (packageBodyNames == null || packageBodyNames.isEmpty()))) {
								return;
							}
						}
						for (RfPackageBody packagee : packagesBodies) {
							if (packagee.getPackage() != null) {
								// skip package bodies for which package definition exists
								continue;
							}
							resolvePackage(packagee, context,
									checkUnelaboratedLibrariesAndPackages && !fullChecks, kind, packageBodyNames,
									null);
						}

					}

					List<RfEntity> entities = library.getLocalMembers(RfEntity.class);
					if (entities != null && !entities.isEmpty()) {
						for (RfEntity entity : entities) {

							if (entity.isImplicit()) {
								entity.resolveHids(context, checkUnelaboratedLibrariesAndPackages && !fullChecks,
										false, null);
							} else {
								elaborateEntity(context, entity, elabConfig, checkUnelaboratedLibrariesAndPackages && !fullChecks,
										elabDebugZones, null, checkedEntities);
							}
						}
					}

					List<RfVUnit> vunits = library.getLocalMembers(RfVUnit.class);
					if (vunits != null && !vunits.isEmpty()) {
						for (RfVUnit vunit : vunits) {
							vunit.resolveHids(context, checkUnelaboratedLibrariesAndPackages && !fullChecks, false,
									null);
						}
					}
				}
				shutdownExecutorService();
			}
		} catch (BuildCancelException bce) {
			// build cancelled
		} finally {
			shutdownExecutorService();
		}
		DVTLogger.INSTANCE.logInfo("VHDLDT Check unelaborated time = "
		+  (System.currentTimeMillis() - timeBefore) + " ms");
	}

	/**
	 * Incremental form. It returns when incremental elaboration is unset or NONE, or when there is
	 * no delta. Changed packages are resolved first. Then the entities among the first-level
	 * elements and the entities of changed architectures are elaborated, and finally the delta's
	 * declarations are resolved. One identity set shared by all steps keeps anything already
	 * elaborated from being redone.
	 */
	@Override
	public void checkUnelaboratedIncremental(boolean _checkUnelaboratedLibrariesAndPackages,
			Set<IRfNamedElement> changedArchitectures, Set<IRfPackageElement> changedPackages, Set<IRfNamedElement> changedPackageBodies) {
		semanticErrorsCategory = SemanticErrorsCategory.UNELABORATED_ELEMENTS;
		final long timeBefore = System.currentTimeMillis();
		try {
			if (fRfProjectContent.fIncrementalElaborationKind == null
					|| fRfProjectContent.fIncrementalElaborationKind == IncrementalElaborationKind.NONE) {
				return;
			}
			if (deltaContainer == null) {
				return;
			}
			
			boolean checkUnelaborated = BuildConfigManager.isCheckUnelaborated(project);

			boolean keepSignalLiteralOrigin = false;
			Set<IRfNamedElement> elaboratedElements = Collections.newSetFromMap(new IdentityHashMap<>());
			Set<RfEntity> checkedEntities = new HashSet<RfEntity>();

			ELManagerConfiguration elabConfig = ELManagerConfiguration.forProjectWithOverrides(getProject(), 1,
					(byte) 1, keepSignalLiteralOrigin, 1, 1, false, ElaborationControl.UNELABORATED_CONTROL_SET);
			EnumSet<ElaborationDebugZone> elabDebugZones = (BuildConfigManager.getDebugZones(project)
					.contains(ElaborationDebugZone.EVAL)) ? EnumSet.of(ElaborationDebugZone.EVAL)
							: EnumSet.noneOf(ElaborationDebugZone.class);
			final ELManager elManager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD,
					ELBuildPhase.ELABORATION_MAIN, elabConfig, mixedLangProject.getNonElabConstantsManager(),
					elabDebugZones);
			ConfigInfo context = new ConfigInfo(true, this,
					null, checkUnelaborated,
					getToolCompat());
			context.setElabContext(
					ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, Collections.emptyList(), elManager));

			FullChecksAndLibs libsForId = BuildConfigManager.getFullChecksAndLibs(getProject());
			Map<String, Set<String>> specificLibOrPkg = libsForId.getLibraryAndPackageNames(false);
			FullChecksKind kind = libsForId.getFullChecksKind(false);

			for (IRfPackageElement packagee : changedPackages) {
				Set<String> packageNames = null;
				IRfLibraryElement enclosingLibrary = packagee.getEnclosingLibrary();
				if (!(enclosingLibrary instanceof RfLibrary)) {
					continue;
				}
				if (specificLibOrPkg != null) {
					String libraryName = enclosingLibrary.getName();
					if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(libraryName))
							|| (kind == FullChecksKind.NOT_LIBS && specificLibOrPkg.containsKey(libraryName))) {
						return;
					}
					// stop if the library doesn't contain any packages
					packageNames = specificLibOrPkg.get(libraryName);
					if ((kind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty()))) {
						return;
					}
				}

				context.enclosingLibrary = enclosingLibrary;

				resolvePackage(packagee, context, _checkUnelaboratedLibrariesAndPackages, kind, packageNames,
						elaboratedElements);

			}

			if ((deltaContainer.firstLevelElements != null) && !deltaContainer.firstLevelElements.isEmpty()) {
				for (Collection<RfNamedElement> firstLevelElementCollection : deltaContainer.firstLevelElements
						.values()) {
					if ((firstLevelElementCollection != null) && !firstLevelElementCollection.isEmpty()) {
						for (RfNamedElement element : firstLevelElementCollection) {
							if (element instanceof RfEntity) {

								elaborateEntity(context, (RfEntity) element, elabConfig,
										_checkUnelaboratedLibrariesAndPackages, elabDebugZones, elaboratedElements, checkedEntities);
							}

						}
					}
				}
			}
			for (IRfNamedElement changedArchitecture: changedArchitectures) {
				if (!(changedArchitecture instanceof RfArchitecture)) {
					continue;
				}
				RfArchitecture architecture = (RfArchitecture) changedArchitecture;
				RfEntity entity = architecture.getEntity();

				elaborateEntity(context, entity, elabConfig, _checkUnelaboratedLibrariesAndPackages,
						elabDebugZones, elaboratedElements, checkedEntities);
			}

			resolveHidsIncremental(context, kind, specificLibOrPkg, true, false,
					elaboratedElements);

		} catch (BuildCancelException bce) {
			// build cancelled
		}
		DVTLogger.INSTANCE.logInfo("VHDLDT Incremental check unelaborated time = " + (System.currentTimeMillis() - timeBefore) + " ms");
	}

	/**
	 * Collects architectures from the given elements with a visitor. When changed paths are given,
	 * an architecture is kept only if the file of its definition is among them; a missing
	 * declaration or file excludes it.
	 */
	private List<RfArchitecture> collectArchitectures(Collection<? extends RfNamedElement> elementCollection, Set<ParserPath> changedPaths) {
		final List<RfArchitecture> result = new ArrayList<RfArchitecture>();
		IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {

			@Override
			public boolean visit(RfNamedElement namedElement) {
				if (namedElement instanceof RfArchitecture) {
					if (changedPaths != null && !changedPaths.isEmpty()) {
						RfDefElement declaration = namedElement.getDeclaration();
						if (declaration == null) {
							return true;
						}
						RfFileDef defFile = declaration.getDefFile();
						if (defFile == null) {
							return true;
						}
						if (!changedPaths.contains(defFile.getParserPath())) {
							return true;
						}
					}
					result.add((RfArchitecture) namedElement);
				}
				if (namedElement instanceof RfDuplicate) {
					return true;
				}
				
				return false;
			}
		};
		if ((elementCollection != null) && !elementCollection.isEmpty()) {
			for (RfNamedElement element : elementCollection) {
				element.accept(this, visitor );

			}
			
		}
		return result;
	}
	
	/**
	 * Creates the shared pool: one thread when asked, otherwise the configured maximum, with null
	 * or values below 1 treated as 1.
	 */
	public void initExecutorService(boolean elaborateEntitiesInOneThread) {
		Integer threadNumbers = BuildConfigManager.getMaxThreads(project);
		if (DVTLogger.INSTANCE.isDebugMode()) {
			TestHelper.out.println("Max nof threads = " + threadNumbers);
		}
		if (threadNumbers == null || threadNumbers.intValue() < 1) {
			threadNumbers = Integer.valueOf(1);
		}
		executorService = Executors.newFixedThreadPool(elaborateEntitiesInOneThread? 1: threadNumbers.intValue());
	}
	
	public ExecutorService getExecutorService() {
		return executorService;
	}
	
	/**
	 * Stops accepting tasks, lets queued tasks finish while polling every 50 ms until the pool has
	 * terminated, then drops the pool. Without a pool it does nothing.
	 */
	public void shutdownExecutorService() {
		if (executorService == null) {
			return;
		}
		executorService.shutdown();
		while (!executorService.isTerminated()) {
			DVTJobsUtils.sleep(50L);
		}
		executorService = null;
	}

	/**
	 * Visits the hids of every library and stops at the first library that returns false.
	 * Cancellation propagates; other exceptions are logged and the result is true.
	 */
	@Override
	public boolean visitHidObject(IRfSingleLangProject filter, IHidVisitor<?> visitor) {
		try {
			Collection<RfLibrary> libs = getLibraries();
			if (libs != null) {
				for (RfLibrary library : libs) {
					if (!library.visitHidObject(filter, visitor)) {
						return false;
					}
				}
			}
		} catch (OperationCanceledException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

	/**
	 * Intentionally does nothing.
	 */
	public static void debugDelay() {
		
	}

	/**
	 * Adds every compiled path to the set of each matcher it matches, so one path may land in
	 * several sets; the sets must be mutable.
	 */
	@Override
	public void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> matcherMap) {
		Set<ParserPath> compiledFiles = getCompiledFilesSet();
		for (ParserPath compiledFile : compiledFiles) {
			for (Map.Entry<StringMatcher, Set<String>> entry: matcherMap.entrySet()) {
				if (entry.getKey().match(compiledFile.path)) {
					Set<String> filesForKey = entry.getValue();
					filesForKey.add(compiledFile.path);
				}
			}
		}
	}
	
	@Override
	public Set<String> computeFilesInMacroReparseStack(IRfDefElement macroElement) {
		return null;
	}

  /**
   * Maps a model element to its GUI filter type; order matters, since the first matching test
   * wins. Variables that are parameters, constants, shared variables, variables or files become
   * VARIABLE, non-argument signals become SIGNAL, and other variables fall through to null.
   * Aliases split into package instance, subprogram instance and plain alias.
   */
  @Override
  public ElementType computeElementType(IRfNamedElement fNamedElement, ElementPath path) {
    if (fNamedElement instanceof RfArchitecture) {
      return new ElementType(ElementTypeName.ARCHITECTURE, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfLibrary) {
      return new ElementType(ElementTypeName.LIBRARY, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfPackage) {
      return new ElementType(ElementTypeName.PACKAGE, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfPackageBody) {
      return new ElementType(ElementTypeName.PACKAGE_BODY, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfTypeBody) {
      return new ElementType(ElementTypeName.TYPE_BODY, ElementTypeLanguage.VHDL);
    } else if ((fNamedElement instanceof RfBlock)) {
      if (((RfBlock) fNamedElement).isGenerate()) {
        return new ElementType(ElementTypeName.GENERATE_BLOCK, ElementTypeLanguage.VHDL);
      } else {
        return new ElementType(ElementTypeName.BLOCK, ElementTypeLanguage.VHDL);
      }
    } else if (fNamedElement instanceof RfConfiguration) {
      return new ElementType(ElementTypeName.CONFIGURATION, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfEntity) {
      return new ElementType(ElementTypeName.ENTITY, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfComponent) {
      return new ElementType(ElementTypeName.COMPONENT, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfPort) {
      return new ElementType(ElementTypeName.PORT, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfVariable && ((RfVariable) fNamedElement).isParameter() ||
      (fNamedElement instanceof RfVariable && ((RfVariable) fNamedElement).isConstant()) ||
      (fNamedElement instanceof RfVariable && ((RfVariable) fNamedElement).isSharedVariable()) ||
      (fNamedElement instanceof RfVariable && ((RfVariable) fNamedElement).isVariable()) ||
      (fNamedElement instanceof RfVariable && ((RfVariable) fNamedElement).isFile())) {
      return new ElementType(ElementTypeName.VARIABLE, ElementTypeLanguage.VHDL);
    } else if ((fNamedElement instanceof RfVariable && !((RfVariable) fNamedElement).isArgument() &&
      (((RfVariable) fNamedElement).isSignal()))) {
      return new ElementType(ElementTypeName.SIGNAL, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfFunction) {
      return new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfInstance) {
      return new ElementType(ElementTypeName.INSTANCE, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfProcess) {
      return new ElementType(ElementTypeName.PROCESS, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfType) {
      return new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfVUnit) {
      return new ElementType(ElementTypeName.VUNIT, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfPropertySequence) {
      return new ElementType(ElementTypeName.PROPERTY_SEQUENCE, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfAlias) {
      if (((RfAlias) fNamedElement).isPackageInstatiation())
        return new ElementType(ElementTypeName.PACKAGE_INSTANCE, ElementTypeLanguage.VHDL);
      else if (((RfAlias) fNamedElement).isSubprogramInstantiation())
        return new ElementType(ElementTypeName.SUBPROGRAM_INSTANCE, ElementTypeLanguage.VHDL);
      else
        return new ElementType(ElementTypeName.ALIAS, ElementTypeLanguage.VHDL);
    }

    return null;
  }

  /**
   * Uses the definition's element when it has one, else the given element.
   */
  @Override
  public ElementType computeElementType(IRfDefElement def, IRfNamedElement elem, ElementPath path) {
    IRfNamedElement namedElement = def.getNamedElement();
    if (namedElement != null) {
      return computeElementType(namedElement, path);
    } else {
      return computeElementType(elem, path);
    }
  }

  /**
   * Lazily creates one listener that saves the project whenever the platform is idle. It reports
   * the write as done when there is no persistence or it is not saving.
   */
  @Override
  public IIdleListener getIdleListener() {
    if (idleListener != null) {
      return idleListener;
    }
    idleListener = new IIdleListener() {
      @Override
      public void platformIsIdle() {
        Utils.saveProject(RfProject.this, false, true, false);
      }

      @Override
      public boolean isWriteDone() {
        PersistenceBase rps = RfManager.getInstance().getPersistence(project);
        if (rps == null) {
          return true;
        }
        return rps.isNotSaving();
      }
    };
    return idleListener;
  }

  /**
   * Cleans the content, then makes sure a file instances map exists before the inherited clean
   * runs.
   */
  @Override
  public void deepClean() {
    if (fRfProjectContent != null) {
      fRfProjectContent.deepClean();
    }
    getFileInstancesMap();

    currentFileDef = null;

    super.deepClean();
  }

  /**
   * Restores only the list of compiled files, in regular persistence mode.
   */
  @Override
  public boolean preRestore() {

    PersistenceBase ersistence = RfManager.getInstance().getPersistence(project);

    return ersistence.restoreCompiledFiles(this, BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
  }

  /**
   * Restores the project, without libraries when the precompile mode is manual save. It then
   * refreshes the project and resolves uses, so the restored elements are linked again.
   */
  @Override
  public void restore(IProgressMonitor monitor) {
    RfManager.getInstance().getPersistence(project).restoreProject(this, monitor, null,
        BuildConfigManager.getPrecompileGlobalMode(project) == BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE ? BuildConfigManagerCommon.PersistenceModeWrapper
            .createDbSaveWithoutLibrary() : BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
    Utils.refreshProject(this);
    semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;
    resolveUses(this, false, false, false);
  }

  /**
   * Reports name-checker problems for each known file; callers pass 1 as the mode after full
   * builds and 0 after incremental ones.
   */
  private void reportNameCheckerWarnings(Set<ParserPath> ids, int path) {
    // The cached conventions and reserved words are dropped even when no paths are given, so the
    // next report reads them again.
    NameCheckerWarningsManager.getInstance().reset();
    if (ids == null || ids.isEmpty()) {
      return;
    }
    for (ParserPath id : ids) {
      RfFileDef fileDef = getFileDefUsingParserPath(id);
      if (fileDef == null) {
        continue;
      }
      NameCheckerWarningsManager.getInstance().reportProblems(path, fileDef, project);
    }
  }

  /**
   * The debug counters change only in debug mode, and resolveHidsIncremental prints them.
   */
  public static void debugIncrement1() {
    if (DVTLogger.INSTANCE.isDebugMode())
      debugCounter1.incrementAndGet();
  }

  public static void debugIncrement2() {
    if (DVTLogger.INSTANCE.isDebugMode())
      associatedTypesCount.incrementAndGet();
  }

  public static void debugIncrement3() {
    if (DVTLogger.INSTANCE.isDebugMode())
      debugCounter3.incrementAndGet();
  }

  public static void incrementTime1(int time) {
    if (DVTLogger.INSTANCE.isDebugMode())
      computeAssociatedTypesTime.addAndGet(time);
  }

  /**
   * Visits all libraries and stops when the visitor reports false.
   */
  @Override
  public boolean visitNamedElements(RfProject fProject, IRfNamedElementVisitor visitor) {
    if (fRfProjectContent.fLibraries != null) {
      if (!visitNamedElement(fProject, visitor, (Collection<? extends RfNamedElement>) fRfProjectContent.fLibraries.values())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Resolve configurations.
   *
   */
  @Override
  public void resolveConfigurations() {
    // Resolves every configuration of every library; getAllConfigurations must not return null
    // here.
    Collection<RfLibrary> libraries = getLibraries();
    if (libraries == null || libraries.isEmpty()) {
      return;
    }
    for (RfLibrary library : libraries) {
      Collection<RfNamedElement> confs = library.getAllConfigurations();
      for (RfNamedElement _conf : confs) {
        RfConfiguration conf = (RfConfiguration) _conf;
        conf.resolveConfiguration(this);
      }
    }
  }

  /**
   * Visits all named elements of this project.
   */
  public void accept(final IRfNamedElementVisitor visitor) {
    this.visitNamedElements(this, visitor);
  }

  /**
   * Adapts a mixed-language proxy to the element visitor.
   */
  @Override
  public void acceptMixedProxy(final IRfMixedNamedElementVisitorProxy proxy) {
    accept(new IRfNamedElementVisitor() {
      @Override
      public boolean visit(RfNamedElement namedElement) {
        return proxy.visit(namedElement);
      }
    });
  }

  /**
   * Visits file definitions in map order and stops at the first that returns false.
   */
  public boolean accept(RfDefElementVisitorAdapter visitor) throws Exception {
    if (compiledFiles == null) {
      return false;
    }
    for (RfFileDef file : fRfProjectContent.fParserPath2FileDefMap.values()) {
      if (!file.visit(visitor)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Visits every direct member of every library of the project.
   * @param visitor the visitor called for each member
   * @throws Exception
   */
  public void visitDirectMembersOfLibraries(final IRfNamedElementVisitor visitor) throws Exception {
    try {
      Collection<RfLibrary> libraries = getLibraries();

      if (libraries == null || libraries.isEmpty()) {
        return;
      }

      for (RfLibrary library : libraries) {
        Collection<RfNamedElement> members = library.getMembers();

        if (members == null || members.isEmpty()) {
          continue;
        }

        for (RfNamedElement element : members) {
          visitor.visit(element);
        }
      }
    } catch (Exception ex) {
      // Visitor exceptions pass through unchanged; any other exception is wrapped.
      if (ex instanceof RfNamedElementVisitorException) {
        throw (RfNamedElementVisitorException) ex;
      }
      throw new RfNamedElementVisitorException(ex);
    }
  }

  /**
   * Relinks every restored file definition to its library by name; a single failure marks the
   * whole stored model as outdated.
   */
  public void postReadObject(PersistenceInputStream in) throws ClassNotFoundException,
      IOException, RestoreOutdatedException {
    for (RfFileDef file : fRfProjectContent.fParserPath2FileDefMap.values()) {
      if (file.restoreLibraryFromName(this) == null) {
        throw new RestoreOutdatedException();
      }
    }
  }

  public void postWriteObject(PersistenceOutputStream out) throws IOException {
  }

  /**
   * Cancels a running save and waits for it to end.
   */
  @Override
  public void syncCancelSave() {
    RfManager.getInstance().getPersistence(project).cancelAndWaitForSave();

  }

  /**
   * Sorts the array in place with the R2L comparator for the qualifier.
   */
  @Override
  public void getSortCandidatesForContentAssist(final IRfNamedElement[] elements, final String qualifier) {
    Arrays.sort(elements, R2LUtils.getComparator(qualifier));
  }

  /**
   * Collects entities, components and configurations whose names match the prefix under the given
   * flags, stopping once maxSize holders are found.
   */
  public List<IRfDesignElement> getInstanceHoldersWithPrefix(
      Collection<? extends RfNamedElement> fMembers, final String prefix, final int flags, final int maxSize) {

    final List<IRfDesignElement> holders = new ArrayList<IRfDesignElement>();

    IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {
      @Override
      public boolean visit(RfNamedElement element) {
        if (holders.size() >= maxSize) {
          return false;
        }

        if (element instanceof RfEntity || element instanceof RfComponent || element instanceof RfConfiguration) {
          boolean found = DVTStringUtil.matchesWithFlags(element.getName(), prefix, flags);
          if (found) {
            holders.add((IRfDesignElement) element);
          }
        }

        return true;
      }
    };
    if (fMembers == null || fMembers.isEmpty())
      return holders;
    for (RfNamedElement member : fMembers) {
      member.accept(this, visitor);
    }
    return holders;
  }

  /**
   * Linting is off for VHDL projects, and incremental check kinds are read with this value.
   */
  @Override
  public boolean isLintingEnabled() {
    return false;
  }

  @Override
  public void stopLintTracking() {
    return;
  }

  @Override
  public ELManager getELManager() {
    return mixedLangProject.getELManager();
  }

  @Override
  public ELManager getNonELManager() {
    return mixedLangProject.getNonELManager();
  }

  @Override
  public void setPFModel(DVTPFModel pfModel) {
    this.pfModel = pfModel;
  }

  @Override
  public DVTPFModel getPFModel() {
    return pfModel;
  }

  public boolean testIsPredefinedLibraryFile(ParserPath findAndGetParserPath) {
    return isPredefinedLibraryFile(findAndGetParserPath);
  }

  /**
   * Functions are checked against the declaration of their prototype, other elements against their
   * own.
   */
  public static IRfDefElement getUsageBeforeDeclaration(IRfNamedElement elem) {
    return elem instanceof RfFunction ? ((RfFunction) elem).getPrototype().getDeclaration() : elem.getDeclaration();
  }

  /**
   * Decides whether a forward use is checked by comparing the declarations of the using scope and
   * the used element; it needs this project and model definitions for both.
   */
  public static boolean isEnableDefBeforeUseCheck(IRfNamedElement fEnclosingContext, IRfNamedElement elem,
      RfProject project) {
    if (project == null || !(fEnclosingContext instanceof RfNamedElement) ||
        !(elem instanceof RfNamedElement)) {
      return false;
    }
    IRfDefElement d1 = fEnclosingContext.getDeclaration();
    IRfDefElement d2 = elem.getDeclaration();
    if (d1 instanceof RfDefElement == false || d2 instanceof RfDefElement == false) {
      return false;
    }
    return project.isUsageBeforeDeclarationAllowed(
        (RfNamedElement) fEnclosingContext, d1.getParserPath(),
        (RfNamedElement) elem, d2.getParserPath());
  }

  /**
   * True means the forward use is checked. A declaration index of 0 on either side, or an unknown
   * path, disables the check. l1 and l2 say whether either file came from a wildcard or from a
   * non-regular invocation, l3 whether both are one file, and l4 whether both share an invocation.
   * Example: under ALL, a.vhd using an element of the wildcard-added b.vhd is not checked, while a
   * use between two ordinary files is.
   */
  private boolean isUsageBeforeDeclarationAllowed(
      RfNamedElement fEnclosingContext, ParserPath declLoc1, RfNamedElement elem, ParserPath declLoc2) {
    if (declLoc1 == null || declLoc2 == null) {
      return false;
    }
    if (fEnclosingContext.getDeclarationIndex() == 0 ||
        elem.getDeclarationIndex() == 0) {
      return false;
    }
    if (usageBeforeDeclarationScope == null) {
      usageBeforeDeclarationScope = BuildConfigManager.getUsageBeforeDeclarationScope(getProject());
    }

    boolean l1 = fRfProjectContent.fWildcardConfiguredParserPaths != null &&
        (fRfProjectContent.fWildcardConfiguredParserPaths.contains(declLoc2) || fRfProjectContent.fWildcardConfiguredParserPaths.contains(declLoc1));
    boolean l2 = fRfProjectContent.fAutoConfiguredParserPaths != null &&
        (fRfProjectContent.fAutoConfiguredParserPaths.contains(declLoc2) || fRfProjectContent.fAutoConfiguredParserPaths.contains(declLoc1));

    boolean l3 = declLoc1.equals(declLoc2);
    boolean l4 = fEnclosingContext.getInvocNumber() == elem.getInvocNumber();

    switch (usageBeforeDeclarationScope) {
      case FILE:
        // FILE checks a forward reference only when the user and the used element are
        // declared in the same file.
        return l3;
      case INVOCATION:
        // Under INVOCATION, elements from different invocations are never checked;
        // same-invocation pairs continue into the next case.
        if (!l4)
          return false;
        // fall through: same invocation, apply the wildcard/auto-configured rule
      case ALL:
        // files added by wildcard or auto-configuration only count within the same file
        if (l1 || l2) {
          return l3;
        }
        // Neither file came from a wildcard or auto-configuration, so the use is checked.
        return true;
      // NONE: usage before declaration is never checked.
      default:
        return false;
    }
  }

  /** True when the invocation was not written by hand (auto-config, vendor libraries, glue, ...). */
  private static boolean hasNonRegularInvocation(Invocation invocation) {
    return invocation.getState().fKind != BuildConfigParser.InvocationKind.REGULAR;
  }

  /**
   * Rebuilds both path sets from the VHDL language properties of the invocations; a file can be in
   * both sets.
   */
  private void loadConfiguredParserPaths() {
    fRfProjectContent.fAutoConfiguredParserPaths = new HashSet<ParserPath>();
    fRfProjectContent.fWildcardConfiguredParserPaths = new HashSet<ParserPath>();
    List<Invocation> invocations = BuildConfigManager.getInvocations(project);
    if (invocations == null)
      return;
    for (Invocation invocation : invocations) {
      boolean isAuto = hasNonRegularInvocation(invocation);
      List<BuildConfigProperty> langProperties = BuildConfigManager.getLanguageProperties(invocation,
          LanguageKind.VHDL);
      for (BuildConfigProperty property : langProperties) {
        String value = property.getValue();
        boolean wildcard = property.hasAttribute("ATTRIBUTE_WILDCARD_FILE");
        if (wildcard) {
          fRfProjectContent.fWildcardConfiguredParserPaths.add(new ParserPath(value));
        }
        if (isAuto) {
          fRfProjectContent.fAutoConfiguredParserPaths.add(new ParserPath(value));
        }
      }

    }

  }

  /**
   * Resolves a design or configuration object from the given library element.
   * The method first attempts to find the specified design unit within the library.
   * If the element is found, it returns a {@link DVTImplicitConfiguration} wrapping the design.
   * Otherwise it tries to find a package element and creates a {@link DVTPackageConfiguration}.
   * If neither is found, it looks for a configuration with the given name.
   *
   * @param library      The library element in which to resolve the design or configuration.
   * @param elementName  The name of the element to be resolved.
   * @param isConfigOnly Flag indicating if only a configuration should be resolved.
   * @return A configuration object representing the resolved element, or null if resolution fails.
   */
  @Override
  public IRfConfiguration resolveDesignOrConfigInLibrary(final IRfLibraryElement library, final String elementName, boolean isConfigOnly) {
    if (library instanceof RfLibrary == false || elementName == null) {
      return null;
    }
    if (isConfigOnly) {
      return getConfigurationWithPrefix2(library, elementName);
    }
    //first see if it is a design
    final IRfNamedElement elem = library.getLocalMember(DVTRfUtils.MEMBERS_DESIGN, elementName, null);
    // Design units are tried first. A hit is wrapped in a dummy implicit configuration whose init
    // fills the default library list from getNoConfigLiblist.
    if (elem != null) {
      DVTImplicitConfiguration ret = new DVTImplicitConfiguration(elem.getName(), elem.getEnclosingLibrary(),
          new ArrayList<IRfDesignElement>(Arrays.asList((IRfDesignElement) elem))) {
        private static final long serialVersionUID = 1L;
        private List<IRfLibraryElement> defaultLiblist;

        @Override
        public void init() {
          defaultLiblist = resolveLiblistLibraries(RfProject.this, RfProject.this.getNoConfigLiblist());
        }

        @Override
        public List<IRfLibraryElement> getDefaultLiblist() {
          return defaultLiblist;
        }

        @Override
        public void setDefaultLiblist(List<IRfLibraryElement> defaultLiblist) {
          this.defaultLiblist = defaultLiblist;
        }

        @Override
        public boolean isDummyConfig() {
          return true;
        }

        @Override
        public IRfSingleLangProject getRfProject() {
          return elem.getRfProject();
        }
      };
      return ret;
    }
    //then see if it is a package
    IRfNamedElement pkgElem = ((RfLibrary) library).getLocalMember(Collections.singleton(RfPackage.class), elementName, null);
    if (pkgElem instanceof IRfPackageElement) {
      return new DVTPackageConfiguration(elementName, pkgElem.getEnclosingLibrary(), (IRfPackageElement) pkgElem);
    }
    return getConfigurationWithPrefix2(library, elementName);
  }

  /**
   * Searches for a configuration with a prefix match in the given library.
   * The method attempts to find a design element that matches the provided prefix and is of type {@link RfConfiguration}.
   * If a matching configuration is found, it is returned; otherwise, the method returns {@code null}.
   *
   * @param library The library element in which to search for the configuration.
   * @param prefix  The prefix to match the names of the configurations in the library.
   * @return A {@link IRfConfiguration} object matching the prefix, or {@code null} if no match is found.
   */
  private IRfConfiguration getConfigurationWithPrefix2(IRfLibraryElement library, String prefix) {
    // Only a design that is an RfConfiguration counts.
    IRfDesignElement designConfig = library.getDesignWithPrefix(prefix, 9);
    if (designConfig instanceof RfConfiguration) {
      return (IRfConfiguration) designConfig;
    }
    return null;
  }



  /**
   * Resolves the list of libraries named by the given liblist (library list).
   * For each name, the matching libraries are collected into the returned list.
   *
   * Exceptions during resolution are handled by logging the error and returning {@code null}.
   *
   * @param project      The RfProject object representing the current project.
   * @param libraryNames The list of library names to resolve.
   * @return A list of libraries that match the provided library names,
   * or {@code null} if the list is {@code null} or empty or an exception occurs.
   */
  private static List<IRfLibraryElement> resolveLiblistLibraries(RfProject project, List<Identifier> libraryNames) {
    try {
      if (libraryNames == null || libraryNames.isEmpty()) {
        return null;
      }
      List<IRfLibraryElement> ret = new ArrayList<IRfLibraryElement>();
      for (Identifier libName : libraryNames) {
        List<IRfLibraryElement> libs = findLibrariesNamed(project, libName.getName());
        if (libs != null && !libs.isEmpty()) {
          ret.addAll(libs);
        }
      }
      return ret;
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
      return null;
    }
  }

  /**
   * Finds libraries with the given name.
   * The method searches both this project and its mixed-language parent project, returning a list
   * of matching {@link IRfLibraryElement} objects.
   *
   * @param project The project in which to search.
   * @param name    The name of the library to search for.
   * @return A list of {@link IRfLibraryElement} objects matching the given name, or an empty list if no libraries are found.
   */
  private static List<IRfLibraryElement> findLibrariesNamed(RfProject project, String name) {
    List<IRfLibraryElement> ret = new ArrayList<IRfLibraryElement>();
    RfLibrary lib = project.getLibraryWithPrefix(name, 1);
    if (lib != null) {
      ret.add(lib);
    }
    // The mixed-language parent is searched too, so one name may yield two libraries.
    IRfLibraryElement ilib = project.getMixedLangProjectParent().getLibraryWithPrefix(project, name, 1);
    if (ilib != null) {
      ret.add(ilib);
    }
    return ret;
  }


  /**
   * Collects library names, mapped through mapWorkLibName, in a stable order: first those named by
   * invocations in build order, then the project's own libraries; dejaVu keeps each mapped name
   * once.
   */
  public List<Identifier> getNoConfigLiblist() {
    // Example: invocations on worklib under an IUS tool mode and on lib_a, with the libraries
    // work, lib_a and ieee_08, give work, lib_a, ieee_08.
    Set<String> dejaVu = new HashSet<String>();
    List<Identifier> ret = new ArrayList<Identifier>();
    List<Invocation> invocations = BuildConfigManager.getInvocations(project);
    if (invocations != null) {
      for (Invocation inv : invocations) {
        String libraryName = inv.getLibName();
        libraryName = mapWorkLibName(libraryName);
        if (!dejaVu.contains(libraryName)) {
          dejaVu.add(libraryName);
          ret.add(new Identifier(libraryName, -1, -1));
        }
      }
    }
    if (fRfProjectContent.fLibraries != null) {
      for (RfLibrary lib : fRfProjectContent.fLibraries.values()) {
        String libraryName = mapWorkLibName(lib.getName());
        if (!dejaVu.contains(libraryName)) {
          dejaVu.add(libraryName);
          ret.add(new Identifier(libraryName, -1, -1));
        }
      }
    }
    return ret;
  }

	/** Returns true if the invocation or any of its parent invocations is not a regular one. */
	private boolean isInNonRegularInvocation(Invocation invocation)
	{
		do
		{
			if (invocation.getState().fKind != BuildConfigParser.InvocationKind.REGULAR)
			{
				return true;
			}
			invocation = invocation.getState().fParentInvocation;
		}
		while (invocation != null);
		return false;
	}

	/**
	 * Unlike getCompiledFilesSet, returns the stored set itself without refreshing it.
	 */
	@Override
	public Set<ParserPath> getRawCompiledFilesSet()
	{
		if (compiledFiles == null)
		{
			return null;
		}
		return compiledFiles.fCompiledFiles;
	}

	@Override
	public IBuildConfigParserConstants.ToolCompat getToolCompat()
	{
		return fRfProjectContent.fToolCompat;
	}

	/**
	 * Changing the tool compat changes how worklib is mapped.
	 */
	public void setToolCompat(IBuildConfigParserConstants.ToolCompat fToolCompat)
	{
		fRfProjectContent.fToolCompat = fToolCompat;
	}

	/** For some tool compat modes "worklib" is an alias of "work". */
	private String mapWorkLibName(String libName)
	{
		// Only for the Cadence (IUS_TOOLS) tool compat modes is "worklib" (any case) mapped to
		// "work"; every other name, and every name under other modes, is returned unchanged.
		return IBuildConfigParserConstants.IUS_TOOLS.contains(getToolCompat()) && "worklib".equalsIgnoreCase(libName) ? "work" : libName;
	}

	/**
	 * Maps a file index to its build file and line; a later call for the same index replaces the
	 * entry.
	 */
	public void addBuildFileMapping(Integer index, String buildFilePath, Integer line)
	{
		if (fRfProjectContent.fParserPathToBuildFile == null)
		{
			fRfProjectContent.fParserPathToBuildFile = new LinkedHashMap<>();
		}
		fRfProjectContent.fParserPathToBuildFile.put(index, new BuildFilePathLine(buildFilePath, line));
	}

	/**
	 * Returns the instances of all compiled files ordered by index, with non-positive indices
	 * after positive ones; for example, indices 3, -1, 1 become 1, 3, -1.
	 */
	public List<VhdlFileInstance> getFiles()
	{
		List<VhdlFileInstance> list = new ArrayList<>();
		getCompiledFilesSet().stream().forEach(path -> list.addAll(getFileInstancesMap().getFileInstances(path)));
		// instances without a positive index go last
		Collections.sort(list, (instance, instance1) -> {
			if (instance.getIndex() <= 0)
			{
				return 1;
			}
			if (instance1.getIndex() <= 0)
			{
				return -1;
			}
			return instance.getIndex() - instance1.getIndex();
		});
		return list;
	}

	/**
	 * Looks up by the instance index stored through addBuildFileMapping.
	 */
	public BuildFilePathLine getBuildFilePathLine(VhdlFileInstance instance)
	{
		return fRfProjectContent.fParserPathToBuildFile.get(instance.getIndex());
	}

	@Override
	public IProgressMonitor getBuildProgressMonitor()
	{
		return buildProgressMonitor;
	}

	/**
	 * A new VHDL value holder factory is created on each call.
	 */
	@Override
	public IXValueHolderFactoryContributor getFactoryContributor(IRfSingleLangProject.FactoryContributorKind kind,
			IXSim sim)
	{
		return new XVhdlValueHolderFactory();
	}

	/**
	 * Created lazily; clean drops it.
	 */
	public ChangedFilesManager getChangedFilesManager()
	{
		if (changedFilesManager == null)
		{
			changedFilesManager = new ChangedFilesManager();
		}
		return changedFilesManager;
	}

	/**
	 * Orders elements by name with String.compareTo, so uppercase letters sort before lowercase
	 * ones; equality is identity.
	 */
	private class RfNamedElementComparator implements Comparator<Object>
	{
		public int compareByName(RfNamedElement d1, RfNamedElement d2)
		{
			return  d1.getName().compareTo(d2.getName());
		}
		
		@Override
		public boolean equals(Object other)
		{
			if(other == this)
			{
				return true;
			}
			return false;
		}
		
		public int hashCode()
		{
			return super.hashCode();
		}
		
		@Override
		public int compare(Object o1, Object o2)
		{
			return compareByName((RfNamedElement) o1, (RfNamedElement) o2);
		}
	}

	abstract static class LibraryWorker
	{
		abstract void work(ExecutorService executor, RfLibrary library, Set<String> names);

		public void submit(ExecutorService executor, RfLibrary library, Set<String> names)
		{
			executor.execute(() -> work(executor, library, names));
		}
	}

	
	/**
	 * Reports USAGE_BEFORE_DECLARATION errors for hids used before their element's declaration.
	 * The visiting code sets the holder's scope and the file path before the hids are visited, so
	 * concurrent visits must not share one instance.
	 */
	private class UsageBeforeDeclarationVisitor extends HidVisitor
	{
		private IRfNamedElement scope;
		private ParserPath parserPath2;
		public UsageBeforeDeclarationVisitor()
		{
			super(null); 
		}

		@Override
		public void setHolder(IHidHolder holder)
		{
			// Only HidHolder holders supply a scope; other holders leave it null, and their hids
			// are skipped.
			scope = holder instanceof HidHolder ? ((HidHolder) holder).getScope() : null;
		}

		@Override
		public void setParserPath(ParserPath path)
		{
			this.parserPath2 = path;
		}
		
		@Override
		public boolean visit(Hid hid)
		{
			// External names, hids without a scope, unresolved, predefined or instance elements,
			// loop labels and aliases in generic map formals are not checked.
			if (hid.isExternalName())
				return true;

			if (scope == null)
				return true;

			IRfNamedElement occurrenceElement = hid.getElement();
			if (!(occurrenceElement instanceof RfNamedElement) || occurrenceElement.isPredefined()
					|| occurrenceElement instanceof RfInstance
			)
				return true;

			if(hid.hasQualifier(HidQualifierCache.LOOP_LABEL))
				return true;
			
			if(hid.hasQualifier(HidQualifierCache.GENERIC_MAP_FORMAL_PART) && occurrenceElement instanceof RfAlias)
				return true;
			
			// a named argument's formal names the subprogram's parameter, wherever its body is
			if(hid.hasOccurrence(HidQualifierCache.FORMAL_PART_QUALIFIER) && !hid.hasQualifier(HidQualifierCache.PORT_MAP_FORMAL_PART)
					&& !hid.hasQualifier(HidQualifierCache.GENERIC_MAP_FORMAL_PART))
				return true;
			
			HidOccurrence occurrence = hid.getOccurrence();
			
			// The element decides from the usage index, line and offset whether its declaration
			// comes first.
			boolean usageError = !((RfNamedElement) occurrenceElement).isDeclaredBefore(
					hid.getUsageIndex(), occurrence.getLine(), occurrence.getOffset());
			Object prj = scope.getRfProject();
			// A forward use is reported only when the scope's project enables the check; the error
			// spans the hid's name from its offset.
			if(usageError && RfProject.isEnableDefBeforeUseCheck(scope, occurrenceElement, prj instanceof RfProject ? (RfProject) prj : null))
			{
				IRfDefElement def = RfProject.getUsageBeforeDeclaration(occurrenceElement);
				if(def != null)
				{				
					RfProject.this.addSemanticError(
						1,
						"USAGE_BEFORE_DECLARATION: {0} ''{1}'' is used before being declared\n    at line {2,number,#######} in {3}",
						scope.getLibPkgScope(), occurrence.getOffset(), occurrence.getOffset() + hid.getName().length(), null, occurrence.getLine(),
						parserPath2,
						RfKind.of(occurrenceElement).getCapitalizedName(),
						occurrenceElement.getName(),
						def.getStartLine(), def.getParserPath());
				}
			}
			return true;
		}
	}
}
