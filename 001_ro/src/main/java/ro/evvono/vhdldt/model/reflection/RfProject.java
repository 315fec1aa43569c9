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
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.parser.VhdlFileInstancesMap;
import ro.evvono.vhdldt.test.TestHelper;
import ro.evvono.vhdldt.utils.Utils;

// The VHDL single-language project model.
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject
{

  private static final long      serialVersionUID = 1914L;

  private static final String    nonTopFiles      = "non-top-files";

  public static final String     EXTENSIONS_PREFIX =  "__extensions__"; //$NON-NLS-N$

  public final static String     IEEE_EXTENSIONS_08=  "ieee_predefined_08.vhd"; //$NON-NLS-N$
  public final static String     IEEE_EXTENSIONS_93=  "ieee_predefined_93.vhd"; //$NON-NLS-N$
  public final static String     STD_EXTENSIONS_08 =  "std_predefined_08.vhd"; //$NON-NLS-N$
  public final static String     STD_EXTENSIONS_93 =  "std_predefined_93.vhd"; //$NON-NLS-N$

  public static final String     VHDL_STD_LIB      =  "std";
  public static final String     VHDL_STD_LIB_08   =  "std_08";
  public static final String     VHDL_STD_LIB_93   =  "std_93";
  public static final String     VHDL_STANDARD_PACKAGE =  "standard";

  public static final String     VHDL_IEEE_LIB    =  "ieee";
  public static final String     VHDL_IEEE_LIB_08 =  "ieee_08";
  public static final String     VHDL_IEEE_LIB_93 =  "ieee_93";
  public static final String     VITAL2000_LIB    =    "VITAL2000";

  public static boolean        isPredefined (ParserPath path)
  {
  	if (path == null)
  		return false;
  	return isPredefined (path.path);
  }

  public static boolean        isPredefined (String str)
  {
  	if (str == null)
  		return false;
  	// A path is predefined only when it ends with the extensions prefix immediately followed by
  	// one of the four predefined file names; a bare file name without the prefix does not match.
  	if (str.endsWith(EXTENSIONS_PREFIX + IEEE_EXTENSIONS_08) || str.endsWith(EXTENSIONS_PREFIX + IEEE_EXTENSIONS_93) ||
  			str.endsWith(EXTENSIONS_PREFIX + STD_EXTENSIONS_08) ||str.endsWith(EXTENSIONS_PREFIX + STD_EXTENSIONS_93))
  		return true;
  	return false;
  }

  private RfProjectContent                              fRfProjectContent                = new RfProjectContent ();
  
  private transient RfCompiledFiles                     compiledFiles                    = new RfCompiledFiles ();

  private transient RfFileDef                                             currentFileDef ;

  // for profiling purposes (statistics)
  private transient long														changeStamp;
  private transient long	 													checkStamp;
  private transient long 														changeStamp2; 
  private transient long 														lastBuildTimestamp; 
  
  private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;

  private transient IncrementalDeltaContainer                            deltaContainer;

  private transient Deque <IHidHolder>                                   hidHolders;
  
  private transient boolean 											  initialized;
  
  private transient boolean elaborationRunning;
  
  private transient boolean boolSetting;

  private transient FullChecksAndLibs checksAndLibs;

  private transient boolean checksEnabled;

  // The Eclipse project backing this model
  private transient IProject project;
  
  private transient boolean analysed;
  
  private transient Map <ParserPath, DVTEditor> openEditors;
  
  // The stack of nested scopes.
  private transient Deque<RfNamedElement> scopeStack;
  
  private transient String buildConfig;
  
  private transient RfMixedLangProject mixedLangProject;
  
  private transient RfLibrary currentLibrary;
  
  private transient String currentLibraryName;
  
  private transient String currentPackageName;
  
  private transient boolean alreadyExpired;
  
  private transient UnelaboratedChecksKind unelaboratedChecksKind;
  
  private transient RfGUIUtils guiUtils;
  
  private transient IProgressMonitor buildProgressMonitor;
  
  private transient int checkCounter;
  
  private transient boolean buildCanceled;
  
  private transient ExecutorService executorService;
  
  /** The state of the build. */
  private transient RfProjectState projectState = RfProjectState.NEW;
  
  /** Lock object. */
  private transient Object lock = new Object();
  
  private transient  SemanticErrorsCategory semanticErrorsCategory;
  
  private transient SemanticErrorsTable semanticErrorsTable;
  
  private transient int configuredLimit;
  
  /** The pf model. */
  private transient DVTPFModel pfModel;
  
  private transient ChangedFilesManager changedFilesManager;
  
  private transient Map<ParserPath, List<IRfFileListener>> fileListeners;
  
  private transient FileReferenceGraph fileReferenceGraph;
  
  private static String[] names;
  
  private transient IIdleListener idleListener;
  
  private transient static AtomicInteger debugCounter1 = new AtomicInteger(0);
  
  private transient static AtomicInteger associatedTypesCount = new AtomicInteger(0);
  
  private transient static AtomicInteger debugCounter3 = new AtomicInteger(0);
  
  private transient static AtomicInteger computeAssociatedTypesTime = new AtomicInteger(0);
  

  /**
   * In test mode with unlimited cache size the limit is Integer.MAX_VALUE; otherwise the
   * configured limit applies.
   */
  private int populateCachedLists(){
	  if(TestHelper.isTestMode() && TestHelper.isUnlimitedCacheSize())
		  return Integer.MAX_VALUE;
	  else
		  return configuredLimit;
  }
  

  @Override
  public IRfProjectContent getRfProjectContent()
  {
    return fRfProjectContent;
  }


  @Override
  public void setRfProjectContent(IRfProjectContent rfProjectContentParam)
  {
    // The operator cache is always replaced when content is set, so cached operator scopes from
    // other content are never reused.
    fRfProjectContent = (RfProjectContent) rfProjectContentParam;
    fRfProjectContent.fOperatorScopeCache = new OperatorScopeCache();
  }


  @Override
  public void restoreInvocationsInfo(IRfProjectContent rfProjectContentParam1, RfCompiledFiles rfCompiledFilesParam,
                                     Map<String, BCFileInstance> bcFileInstancesMapParam)
  {
    // Nothing is registered when either the compiled files or the file-instance map is missing;
    // paths without instances are skipped.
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

        ro.evvono.dvt.buildconfig.BuildConfigUtils.registerFileInstance(vhdlFileInstance.getIndex(),
 LanguageKind.VHDL,
                                                  vhdlFileInstance.getInvocNumber(), bcFileInstancesMapParam);
      }
    }
  }

  @Override
  public RfCompiledFiles getRfCompiledFiles ()
  {
	// The compiled-file set is rebuilt from the current file-definition map on every call, so the
	// returned object reflects the latest parse, in insertion order.
	compiledFiles.fCompiledFiles = new LinkedHashSet<ParserPath> (fRfProjectContent.fParserPath2FileDefMap.keySet ());  
    return compiledFiles;
  }

  @Override
  public void setRfCompiledFiles (RfCompiledFiles rfCompiledFiles)
  {
    this.compiledFiles = rfCompiledFiles;
  }

  @Override
  public void setBuildProgressMonitor(IProgressMonitor pm) {
	  // Resetting the counter to 0 makes the next checkBuildCanceled call poll immediately, and
	  // clearing the flag stops a cancel from an earlier build from leaking into this one.
	  buildProgressMonitor = pm;
	  //reset in order to query the monitor imediately
	  checkCounter = 0;
	  buildCanceled = false;
  }
  
  
  @Override
  public boolean isCompiled(ParserPath path)
  {
    // A populated file-definition map is authoritative; the restored compiled-file set is used
    // only while the map is empty, for example before the first parse after a restore.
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
	 * While an incremental notification update runs for this project, the fixer's cancel state
	 * takes precedence and the GUI and progress monitor are not consulted.
	 */
	private boolean isBuildCanceled(){
		
		if(FIncrementalNotificationTracker.INSTANCE.isUpdating(project))
			 return FIncrementalNotificationFixer.INSTANCE.isCanceled(); 
		 
		// A GUI cancel request confirms the project as a transient semantic-dirty candidate before
		// cancelling; otherwise the candidates are reset below.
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
  
	public void checkBuildCanceled() throws BuildCancelException{
		checkBuildCanceled(false);
	}
	
	public void checkBuildCanceled(boolean forceCheck) throws BuildCancelException{
		
		// The cancel state is re-polled only when forced or on every 5000th call, counting from 0,
		// so calls 0, 5000, 10000 poll and the others reuse the cached flag; this keeps the
		// frequent checks cheap during semantic passes.
		if(forceCheck || checkCounter % 5000 == 0) {
			buildCanceled = isBuildCanceled();
		}
		
		checkCounter++;
	
		// The memory-monitor error state is tested on every call, independent of the polling
		// interval, and marks the build as canceled before throwing.
		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
			buildCanceled = true;
			throw new BuildCancelException();
		}

		// A cached cancel flag keeps throwing on every later call until setBuildProgressMonitor
		// resets it.
		if (buildCanceled) {
			DVTLogger.INSTANCE.logDebug("### VHDL SEMANTIC CANCELED BY USER ###");
			throw new BuildCancelException();
		}
	}

  @Override
  public void setLastFullBuildStartTime() {
		changeStamp = System.currentTimeMillis();
  }
	
  @Override
  public long getLastFullBuildDuration() {
	  return checkStamp;
  }
	
	private void updateLastFullBuildDuration() {
		// Duration is stored in whole seconds, truncated; for example 2999 ms yields 2.
		checkStamp =  (System.currentTimeMillis() - changeStamp)/1000;
	}
	
	@Override
	public void setLastFullBuildStartMemory()
	{
		changeStamp2 = MemUtils.getMemory(MemUtils.USED_MEMORY);
		
	}
	
	@Override
	public long getLastFullBuildMemoryAllocation()
	{
		// Bytes are converted to mebibytes and rounded; 3,670,016 bytes gives 3.5, which rounds to
		// 4.
		return Math.round(lastBuildTimestamp/(1024 * 1024.0));
	}
	
	private void updateLastFullBuildMemory() {
		// The difference can be negative if used memory dropped during the build, for example
		// after garbage collection.
		lastBuildTimestamp =  (MemUtils.getMemory(MemUtils.USED_MEMORY) - changeStamp2);
	}
  
	@Override
	public IncrementalDeltaContainer getIncrementalDeltaContainer(){
		return deltaContainer;
	}

  /**
   * Order matters: init must set up the content maps and scope stack before the predefined
   * libraries are loaded into them.
   */
  public RfProject (IProject project,RfMixedLangProject mixedLangProject)
  {
    super ("");
    init(project,null, true);
    this.loadPredefinedLibraries();
    this.setMixedLangProjectParent(mixedLangProject);
  }
  
  @Override
  public Set <ParserPath> getCompiledFilesSet ()
  {
    if (fRfProjectContent.fParserPath2FileDefMap == null) {
      return Collections.emptySet ();
    }

    return new LinkedHashSet <ParserPath> (fRfProjectContent.fParserPath2FileDefMap.keySet ());
  }
  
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

  @Override
  public boolean hasSomethingToCompile() {
		if (fRfProjectContent.fParserPath2FileDefMap != null && !fRfProjectContent.fParserPath2FileDefMap.keySet()
				.isEmpty()) {
			return true;
		}
		return false;
	}
  
  @Override
  public void setMixedLangProjectParent(RfMixedLangProject mixedLangProject)
  {
	  this.mixedLangProject = mixedLangProject;
	  // The parent must not be null; its elaboration managers are cleared whenever a parent is
	  // attached.
	  this.mixedLangProject.cleanElaborationManagers();
  }
  
  /**
   * Existing content is kept and only missing parts are created, so init can run again on a
   * restored model without losing parsed data.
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
	    
	    lock = new Object();
	    
	    semanticErrorsTable = new SemanticErrorsTable();
	    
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
		
		// The project itself is always the bottom element of the scope stack.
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


	@Override
	public void restoreMixedLangProjectPreElab(IProgressMonitor executionMonitor){
		
		//set the new monitor
		setBuildProgressMonitor(executionMonitor);
		
		//restore the state pre elaboration
		try {
			
			fileReferenceGraph = new FileReferenceGraph(this);
			
            
            semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;
			// Process 'use' and 'use mypkg.all' (wildcard uses)
			resolveUses(this, true, true, true);
			
			updateProblemMarkers(new SemanticErrorsCategory[] {SemanticErrorsCategory.RESOLVE_USES}, false, false);
						
			Collection <RfLibrary> libraries = getLibraries ();
			
			// Read the full checks settings of this project.
			FullChecksAndLibs checksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);
			FullChecksKind fullChecksKind = checksAndLibs.getFullChecksKind(false);
			Map <String, Set <String>> fullChecksLibs = checksAndLibs.getLibraryAndPackageNames(false);
			
			// With full checks off, only types and predefined libraries are resolved, and the
			// duplicate and unused checks after elaboration are skipped as well.
			if (fullChecksKind != FullChecksKind.OFF) {
				
				boolean handleVital2000 = BuildConfigManager.isVital2000Handled(project);
			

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
				resolveTypes(libraries);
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
				
				boolean handleVital2000 = BuildConfigManager.isVital2000Handled(project);
				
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
				
				semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
				visitLibraries(libraries, fullChecksKind, fullChecksLibs);

			}
			
			semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;
			processCustomPragmas(compiledFiles.fCompiledFiles);
		
			updateProblemMarkers(new SemanticErrorsCategory[] {SemanticErrorsCategory.RESOLVE_TYPES,
																SemanticErrorsCategory.DUPLICATES, 
																SemanticErrorsCategory.UNUSED_SIGNALS,
																SemanticErrorsCategory.CUSTOM_PRAGMAS}, false, false);
			
			Utils.refreshProject(this);
					
			reportNameCheckerWarnings(compiledFiles.fCompiledFiles, 1);

			
			// Editors whose path has no file definition, or whose editor entry is null, are
			// skipped.
			if(openEditors != null && !openEditors.isEmpty()){
				for (Map.Entry <ParserPath, DVTEditor> en : this.openEditors.entrySet()) {
					RfFileDef fileDef = getFileDefUsingParserPath (en.getKey ());
					if (fileDef == null)
						continue;
					DVTEditor editor = en.getValue ();
					if (editor == null)
						continue;

					Utils.updateEditor( fileDef, editor );
				} 
			}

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
	
	private void refreshOpenEditors (){
		// When a Verilog project exists in the same mixed project, this editor refresh job is not
		// scheduled here.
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
	
	@Override
	public void removeMixedLangProject()
	{
		// The project reference is captured before cleaning so it can be unregistered first and
		// then re-registered.
		IProject tempProject = project;
		VhdlModelManager.getInstance().unregisterProject(tempProject);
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
	
	@Override
	public String getSignature()
	{
		return "";
	}
	
	public boolean isExprEvaluatorDisabled() {
		return false;
	}
	
	@Override
	protected void removeDirtyElements(ParserPath pp, RfProject project)
	{
		if (fRfProjectContent.fLibraries != null) {
		      removeDirtyElements (fRfProjectContent.fLibraries.values ().iterator (), pp, project);
		    }
		
	}
	

	// ==== IResource <-> String <-> ParserPath ====

	public String parser2resource(ParserPath parserPath) {
		return DVTFileUtils.getInstance().getPathString(project, parserPath);
	}
	
	public ParserPath resource2parser(IResource file) {
		return DVTFileUtils.getInstance().toParserPath(file);
	}
	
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
					// The file definition is looked up once for each listener and may be null when
					// the path is no longer compiled.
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
			
			boolean alreadyConnected = editorParam.isConnected ();
			// In the mode selected by paramBoolean2, an editor that is not yet connected is
			// ignored and not recorded.
			if(!alreadyConnected && paramBoolean2){
				return;
			}
			
			if(this.openEditors == null){
				this.openEditors = new HashMap<ParserPath, DVTEditor> ();
			}
			
			// The editor is recorded as open even when the file has no definition yet, so it is
			// updated after the next post-elaboration restore.
			this.openEditors.put(pp, editorParam);
			
			RfFileDef fd = getFileDefUsingParserPath(pp);
			if(fd == null)
				return ;
			
			IDocument doc = editorParam.getDocument ();
			boolean isSmallDocument = false;
			if (doc != null && doc.getNumberOfLines () < Utils.getLargeFileLineThreshold ()) {
				isSmallDocument = true;
			}
			
			Set annotations = new HashSet ();
			List categories = new ArrayList ();
			
			fd.connectPositionToDocument(annotations, paramBoolean2, alreadyConnected, categories);
			
			// Annotations are sent only to editors that were already connected and whose documents
			// are below the large-file line threshold.
			if (alreadyConnected && doc != null && isSmallDocument) {
				DVTEditor.sendAnnotations (annotations, editorParam);
			}
			
			if (!paramBoolean2 && doc != null) {
				DVTDocumentUtils.updatePositions (doc, "REFLECTION", categories);
			}

			CustomPragmaUtils.refreshPragmas( project );

			long time2 = System.currentTimeMillis ();
			DVTLogger.INSTANCE.logDebug ("DEBUG VHDL: Connect File to Document ["+ (time2 - time1) +" ms] - " + pp.path);
			
		} catch (Exception e) {	DVTLogger.INSTANCE.logError(e);	}	
	
	}
	
}
