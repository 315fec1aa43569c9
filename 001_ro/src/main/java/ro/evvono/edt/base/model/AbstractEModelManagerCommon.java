package ro.evvono.edt.base.model;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.DVTMixedLangBuilder;
import ro.evvono.dvt.model.DVTModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.util.NullProtectedList;
import ro.evvono.edt.base.utils.EDTFileUtils;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.EToolsException;

/**
 * Model manager for one or more Eproject related to Specman/E
 * 
 */
public abstract class AbstractEModelManagerCommon extends DVTModelManager {

  /**
   * A key with a null value still counts as cached; see addPath and isPathCached.
   */
  protected HashMap<ParserPath, List> pathLists = new HashMap<ParserPath, List>();

  protected List<EToolsException> errors = new NullProtectedList<EToolsException>();

  /**
   * Cast to EProject
   */
  public IEProject toEProject( IDVTProject project ) {
    return (IEProject) project;
  }

  /**
   * Cast an IDVTFile to an E Module
   * 
   * @param file
   * @return
   */
  public IEModule toEModule( IDVTFile file ) {
    return ( (IEModule) file );
  }

  /**
   * Cast an DVTFileInfo to EModuleInfo
   * 
   * @param info
   * @return
   */
  public EModuleInfo toEModuleInfo( DVTFileInfo info ) {
    return ( (EModuleInfo) info );
  }

  /**
   * Get the model ID
   * 
   * @return
   */
  public abstract String getModelId();

  /**
   * Get the Model object
   * 
   * @return
   */
  public abstract IEModel getModel();

  /**
   * Get the RfManager associated with this type of model
   * 
   * @return
   */
  public abstract AbstractRfManager getRfManager();

  @Override
  public int getBuildState() {
    return DVTMixedLangBuilder.buildKindOf( getModelId() );
  }

  public void onProjectAdded( IProject project ) {
  }

  @Override
  public void reparseProject( IProject project ) {
    // Cached paths and collected errors are cleared on each build, so nothing from a previous
    // build carries over.
    pathLists.clear();
    errors.clear();
    // get an E project from the eclipse project
    IEProject eProject = getModel().getEProject( project );
    if( eProject == null ) {
      return;
    }
    // reset caches
    eProject.clearCaches();
    // Project event 2 fires after the caches are reset and before the build.
    fireReparseProject( 2, project );
    // build the project
    fireProjectClean( eProject, true );
  }

  @Override
  public void cleanFileInfo( DVTFileInfo finfo ) {
    // create the new module and mark the file as accepted
    EModuleInfo info = null;
    IEModule module = null;
    try {
      info = toEModuleInfo( finfo );
      IFile file = info.getResource();
      List moduleErrors = info.getModuleErrors();
      List moduleWarnings = info.getModuleWarnings();
      Map comments = info.getComments();
      if( file != null ) {
        // find the module entry
        if( DVTFileUtils.getInstance().toParserPath( file ) == null ) {
          return;
        }
        module = getModel().getModule( file );
        // update if the module really exists in this project
        if( module != null ) {
          // set the root node
          module.setModuleAST( info.getModuleAST() );
          // set module as ignored if is in the ignored module list of the project
          if( info.isIgnoredFile() ) {
            // Ignored files get empty error and warning lists, so their problems are not reported,
            // and their comments are left unchanged.
            module.setErrorsLimited( new ArrayList( 0 ) );
            module.setWarningsLimited( new ArrayList( 0 ) );
            fireReparseFile( 1, 6, module );
          }
          // announce a new module
          else {
            module.setErrorsLimited( moduleErrors );
            module.setWarningsLimited( moduleWarnings );
            module.setComments( comments );
            fireReparseFile( 1, 6, module );
          }
        }
      } else {
        // collect the errors of infos without a resource
        if( ( moduleErrors != null ) && !moduleErrors.isEmpty() ) {
          // Errors from infos without a resource cannot be attached to a module; they are kept and
          // reported in reparseProjectForced.
          errors.addAll( moduleErrors );
        }
      }
    } catch( Exception e ) {
      DVTLogger.INSTANCE.logError( e );
    } finally {
      // reset handles
      if( module != null ) {
        // The finally block drops the AST from both the module and the info, whether the update
        // succeeded or failed.
        module.setModuleAST( null );
      }
      if( info != null ) {
        info.setModuleAST( null );
      }
    }
  }

  /**
   * Rebuild the project
   */
  @Override
  public void reparseProjectForced( IProject project, boolean added ) {
    IEProject eProject = getModel().getEProject( project );
    if( eProject == null ) {
      return;
    }
    IProject parentProject = eProject.getProject();
    fireReparseProject( 3, parentProject );
    // rebuild the project
    firePostFullBuild( eProject, added );
    // report the errors
    if( !errors.isEmpty() ) {
      // Errors collected by cleanFileInfo during the rebuild are reported against the parent
      // project.
      reportErrors( parentProject, errors );
    }
  }

  /**
   * Actually implement compile on file
   */
  @Override
  public void compileFile( IProgressMonitor monitor, FileCompileInfo info, IDocument document, boolean incremental ) {
    if( info == null ) {
      return;
    }
    IFile file = info.getFile();
    if( file == null ) {
      return;
    }
    ParserPath path;
    // the file does not exist
    if( !file.exists() ) {
      // get the project
      IProject project = file.getProject();
      if( project == null ) {
        return;
      }
      // get the module of the file
      final IEModule module = getModel().findModule( file );
      if( module == null ) {
        return;
      }
      // get an EProject from the eclipse project
      IEProject eProject = getModel().getEProject( project );
      if( eProject == null ) {
        return;
      }
      List invocations = eProject.getInvocations();
      if( invocations == null || invocations.isEmpty() ) {
        // With no invocations nothing can be compiled; info is marked not compiled.
        info.setEnabled( false );
        return;
      }
      // prepare the file
      AST ast = module.getModuleAST();
      // get the Reflection manager module
      cleanFile( file );
      RfProject rfProject = getRfManager().getRfProject( eProject.getProject() );
      RfModule rfModule = rfProject.getModule( module.getParserPath() );
      boolean encrypted = false;
      int clusterIndex = -1;
      int moduleIndex = -1;
      int maxModuleIndex = -1;
      // Without a reflection module, the default is the last invocation; this holds only because
      // the list was checked non-empty above.
      int invocationIndex = invocations.size() - 1;
      boolean isInTop = false;
      ParserPath parserPath = null;
      ParserPath importedByTest = null;
      LanguageKind langKind;
      EModuleInfo oldInfo = null;
      boolean oldIgnoredStatus = false;

      if( rfModule == null ) {
        parserPath = module.getParserPath();
        langKind = getRfManager().getPluginConfig().getLanguageKind();
      } else {
        parserPath = rfModule.getParserPath();
        importedByTest = rfModule.getImportedByTest();
        isInTop = rfModule.isInTop();
        encrypted = rfModule.isDVTEncrypted();
        clusterIndex = rfModule.getClusterIndex();
        maxModuleIndex = rfModule.getMaxModuleIndex();
        moduleIndex = rfModule.getModuleIndex();
        invocationIndex = rfModule.getInvocationIndex();
        langKind = getRfManager().getPluginConfig().getLanguageKind();
        // preserve "ignored" file status
        oldInfo = rfProject.getModuleInfo( rfModule.getModuleReference() );
        // The previous ignored status is copied into the new info so recompiling does not undo
        // ignoring.
        oldIgnoredStatus = oldInfo != null && oldInfo.isIgnoredFile();
      }
      List errors = module.getCompileErrors();
      List warnings = module.getCompileWarnings();
      // preserve existing comments
      Map comments = module.getComments();
      // create the new module info
      EModuleInfo moduleInfo =
          new EModuleInfo( project, parserPath, ast, errors, warnings, comments, encrypted, false, file, clusterIndex,
              moduleIndex, maxModuleIndex, 1, isInTop, null, importedByTest, incremental,
              invocationIndex, langKind );
      // recreate the ignored status
      moduleInfo.setIgnoredFile( oldIgnoredStatus );
      // compile the file
      fireIncrementalBuild( moduleInfo );
    }
    else {
      // get the project
      IProject project = file.getProject();
      if( project == null ) {
        info.setEnabled( false );
        return;
      }
      // check if is in a cached path
      path = DVTFileUtils.getInstance().toParserPath( file );
      if( path == null ) {
        return;
      }
      // skip files that use the build configuration unless their path is cached
      if( !isPathCached( path ) && usesBuildConfig( file ) ) {
        return;
      }
      // get an EProject from the eclipse project
      IEProject eProject = getModel().getEProject( project );
      if( eProject == null ) {
        info.setEnabled( false );
        return;
      }
      List invocations = eProject.getInvocations();
      if( invocations == null || invocations.isEmpty() ) {
        info.setEnabled( false );
        return;
      }
      // prepare the file
      cleanFile( file );
      IEModule module = getModel().getModule( file );
      if( module == null ) {
        return;
      }
      try {
        // set new content from document
        if( document != null ) {
          module.parseFileContent( monitor, document.get(), incremental );
        }
        // set new content of module (based on file)
        else {
          module.parseFile( monitor, incremental );
        }
      } catch( Exception e ) {
        DVTLogger.INSTANCE.logError( e );
      }
      if( module.isReady() ) {
        // A ready module needs no error merge or notification; in this class isReady always
        // returns false.
        return;
      }
      List errors = module.getCompileErrors();
      List warnings = module.getCompileWarnings();
      // preserve existing comments
      Map comments = module.getComments();
      boolean existingErrSuggestedForBCParse = false;
      // merge the cached path errors into the module's error list
      if( isPathCached( path ) ) {
        List pathErrors = null;
        // Cached errors for the path are appended to the fresh parse errors, and the BC flag is
        // raised.
        if( ( pathErrors = pathLists.get( path ) ) != null ) {
          if( errors != null ) {
            List oldErrors = new ArrayList();
            oldErrors.addAll( errors );
            oldErrors.addAll( pathErrors );
            module.setErrorsLimited( oldErrors );
          } else {
            module.setErrorsLimited( pathErrors );
          }
          existingErrSuggestedForBCParse = true;
        } else {
          // there were no errors before
          existingErrSuggestedForBCParse = false;
          module.setErrorsLimited( errors );
        }
      } else {
        // update the module errors
        module.setErrorsLimited( errors );
      }
      // update the module warnings
      module.setWarningsLimited( warnings );
      // get actual errors / warnings from module
      errors = module.getCompileErrors();
      warnings = module.getCompileWarnings();
      AST ast = module.getModuleAST();
      int updateType = 7;
      if( existingErrSuggestedForBCParse ) {
        // Update type 7 plus flag 8 gives 15 when cached errors existed for the path.
        updateType |= 8;
      }
      // announce update on the module
      fireReparseFile( 0, updateType, module );
      // create a fictive moduleInfo for sending a notification to other
      // interested parties
      EParser parser = eProject.getEParser();
      // if there are no parsers then we can't continue
      if( parser == null ) {
        return;
      }
      // Reading the reflection data and processing the info are done while holding the project's
      // parser lock.
      synchronized( parser ) {
        // get the Reflection manager module
        RfProject rfProject = getRfManager().getRfProject( eProject.getProject() );
        RfModule rfModule = rfProject.getModule( module.getParserPath() );
        ParserPath modulePath = null;
        ParserPath importedByTest = null;
        boolean encrypted = false;
        int clusterIndex = -1;
        int maxModuleIndex = -1;
        int moduleIndex = -1;
        int invocationIndex = invocations.size() - 1;
        boolean isInTop = false;
        LanguageKind langKind;
        EModuleInfo oldInfo = null;
        boolean oldIgnoredStatus = false;
        if( rfModule == null ) {
          modulePath = module.getParserPath();
          langKind = getRfManager().getPluginConfig().getLanguageKind();
        } else {
          modulePath = rfModule.getParserPath();
          importedByTest = rfModule.getImportedByTest();
          isInTop = rfModule.isInTop();
          encrypted = rfModule.isDVTEncrypted();
          clusterIndex = rfModule.getClusterIndex();
          maxModuleIndex = rfModule.getMaxModuleIndex();
          moduleIndex = rfModule.getModuleIndex();
          invocationIndex = rfModule.getInvocationIndex();
          langKind = getRfManager().getPluginConfig().getLanguageKind();
          // preserve "ignored" file status
          oldInfo = rfProject.getModuleInfo( rfModule.getModuleReference() );
          oldIgnoredStatus = oldInfo != null && oldInfo.isIgnoredFile();
        }
        // create the new module info
        EModuleInfo moduleInfo =
            new EModuleInfo( project, modulePath, ast, errors, warnings, comments, encrypted, false, file,
                clusterIndex, moduleIndex, maxModuleIndex, 1, isInTop, null, importedByTest,
                incremental, invocationIndex, langKind );
        // recreate the ignored status
        moduleInfo.setIgnoredFile( oldIgnoredStatus );
        // refresh model on all file events
        onFileChanged( eProject, project, file );
        // process the module info
        fireIncrementalBuild( moduleInfo );
      }
    }
  }

  /**
   * Prepare the module for compile
   */
  @Override
  public void cleanFile( IFile file ) {
    // find the module entry
    IEModule module = getModel().getModule( file );
    if( module == null ) {
      return;
    }
    fireFileClean( module );
  }

  /**
   * Clean things related to a closed file
   */
  @Override
  public void reparseFile( IFile file ) {
    // find the module entry
    IEModule module = getModel().getModule( file );
    if( module == null ) {
      return;
    }
    fireFileRemove( module );
  }

  public void cleanProject( IProject project ) {
    // delete the project entries from the cache
    getModel().removeProject( project );
  }

  //////////////////////////
  // Utilities for compile
  //////////////////////////

  /**
   * Check if path is contained by the cached paths
   * 
   * @param path
   * @return
   */
  private boolean isPathCached( ParserPath path ) {
    if( pathLists.containsKey( path ) ) {
      return true;
    }
    return false;
  }

  /**
   * Check if the project of the file uses the build configuration
   * 
   * @param file
   * @return
   */
  private boolean usesBuildConfig( IFile file ) {
    IProject project = file.getProject();
    if( project == null ) {
      return false;
    }
    if( BuildConfigManager.hasActiveBuildConfig( project ) ) {
      return true;
    }
    return false;
  }

  /**
   * Add a path to the pathlists hash (so that the errors are cached)
   * 
   * @param path
   */
  public void addPath( ParserPath path ) {
    // A null value marks the path as cached without any errors stored yet.
    pathLists.put( path, null );
  }

  /**
   * Get the parser mode string for the specified configuration
   * 
   * @param slnMode if the language mode is SN
   * @param sdlMode if the language mode is SDL
   * @return
   */
  public static String getModeString( boolean slnMode, boolean sdlMode ) {
    return EDTFileUtils.getInstance2().createEparserEsvFile( slnMode, sdlMode );
  }

  /**
   * 
   * Assign the mode of the parser according to its language modes
   * 
   * @param parser
   */
  public void applyParserMode( EParser parser ) {
    if( parser != null ) {
      // set the attribute to the apply parser
      try {
        // The same mode string is computed twice and passed to both the init and set calls.
        PePe.initParserMode( parser, getModeString( parser.isSLNMode(), parser.isSDLMode() ) );
        PePe.setParserMode( parser, getModeString( parser.isSLNMode(), parser.isSDLMode() ) );
      } catch( Exception e ) {
        DVTLogger.INSTANCE.logError( e );
      }
    }
  }

  public void updateParserMode( EParser parser ) throws EToolsException {
    if( parser != null ) {
      String confMode = getModeString( parser.isSLNMode(), parser.isSDLMode() );
      // Re-applies the mode only if the parser's current mode differs from the configured one.
      if( !confMode.equals( PePe.getParserMode( parser ) ) ) {
        // set the attribute to the apply parser
        try {
          PePe.setParserMode( parser, confMode );
        } catch( Exception e ) {
          DVTLogger.INSTANCE.logError( e );
        }
      }
    }
  }

  //////////////////////////
  // Helpers for subclass
  //////////////////////////

  protected abstract void reportErrors( IProject project, List<EToolsException> errs2 );

  protected abstract void onFileChanged( IEProject eProject, IProject project, IFile file );

}
