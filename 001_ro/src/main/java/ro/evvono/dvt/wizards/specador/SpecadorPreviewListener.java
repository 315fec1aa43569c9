package ro.evvono.dvt.wizards.specador;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.ProcessingRequest;
import ro.evvono.dvt.ls.specador.SpecadorLSUtils;
import ro.evvono.dvt.main.BatchProgressMonitor;
import ro.evvono.dvt.main.specador.SpecadorMain;
import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTBuildListener;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

/**
 * Keeps the working directory used by Specador for the HTML preview during the session
 * and refreshes the live preview after builds.
 */
public enum SpecadorPreviewListener implements IDVTBuildListener, IBuildEventManagerListener {
  INSTANCE;

  /** The default location of the documentation. */
  private File location;

  /** The current model used to generate the documentation. */
  private SpecadorModel model;

  /** The source element for the documentation. */
  private RfElementPath elementPath;

  /** Cached for elements that do not have a path per se (like design units). */
  private IRfNamedElement namedElement;

  /** Specador Preference file location. */
  private File preferenceFile;

  /**
   * The debouncer is used to limit the number of live view refreshes.
   */
    final Debouncer debouncer = new Debouncer(1000);    

  /** The AI session streaming a description for the previewed element; -1 when none. */
  private long descriptionSessionId = -1;
  
  /**
   * Makes a new temporary directory only when none exists yet or the old one has disappeared, so
   * repeated calls reuse it.
   */
  public void createLocation() {
    if (location == null || !location.exists()) {
      try {
        location = Files.createTempDirectory("specador").toFile();
        // deleteOnExit only removes the directory if it is empty at exit, so clearLocation is
        // still needed to remove its contents.
        location.deleteOnExit();
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
  }

  public boolean isRegistered() {
    return BuildEventManager.getInstance().hasListener(this);
  }

  /**
   * Each call makes a new subfolder under location, so every generation gets a separate directory.
   * Returns null if createLocation has not succeeded, since location.toPath then fails.
   */
  public File getLocation() {
    try {
      return Files.createTempDirectory(
        location.toPath(), "specador_docs").toFile();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  public File getWhitelistedLocation() { return location; }

  /**
   * After this, location names a missing directory, so createLocation will make a new one.
   */
  public void clearLocation() {
    try {
      FileUtils.cleanDirectory(location);
      FileUtils.deleteDirectory(location);
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  protected void setModel(SpecadorModel model) {
    this.model = model;
  }

  public SpecadorModel getModel() {
    if (model == null) {
      model = new SpecadorModel();
      model.resetToDefaults();
    }
    return model;
  }

  /**
   * The path lets the element be found again in a rebuilt model; the element itself is kept as a
   * fallback.
   */
  void setElementPath(IRfNamedElement elem) {
    elementPath = RfElementPath.path(elem);
    namedElement = elem; // just in case - if we can't locate the element through path
  }

  public IRfNamedElement getElement() {

      if (elementPath == null) {
          return null;
      }
    // Uses the model field directly, not getModel, so it must have been set whenever elementPath
    // is set, as generateDocumentation does.
    IRfNamedElement objectToGenerate = elementPath.toNamedElement(model.getProject());
      if (objectToGenerate != null) {
          return objectToGenerate;
      } else {
          // the expected behavior is to regenerate the preview last generated element
          return namedElement;
      }
  }

  public void clearPreferenceFile() {
    preferenceFile = null;
    // Calls model directly, so this fails if no model has been set or created yet.
    model.resetToDefaults();
  }
  
  public void setPreferenceFile(File file){
      preferenceFile = file;
  }
    
  public File getPreferenceFile(){
      return preferenceFile;
  }    

  @Override
  public void clean(IDVTProject project) {

  }

  @Override
  public void fullBuild(DVTFileInfo fileInfo) {

  }

  @Override
  public void postFullBuild(IDVTProject project, boolean isCancelled) {

  }

  @Override
  public void clean(IDVTFile file) {

  }

  @Override
  public void remove(IDVTFile file) {

  }

  @Override
  public void incrementalBuild(DVTFileInfo fileInfo) {

  }

  @Override
  public void postIncrementalBuild(DVTFileInfo fileInfo) {

  }

    @Override
    public void notifyFullBuild(IProject prj) {
        // Builds for other projects are ignored. model must be non-null here, or equals receives
        // null and the call continues.
        if(!prj.equals(model.getProject())){
            return;
        }

        IRfNamedElement elementToBuild = getElement();                        
        // A null element gives an empty path, and that empty path is still sent to the live
        // preview.
        String filePath = buildPreview(elementToBuild);        

        LClient.INSTANCE.run((ls)-> { ls.refreshLivePreview(filePath); });
        
    }

    @Override
    public void notifyCleanBuild(IProject prj) {
        // nothing to be done at this point
    }

    @Override
    public void notifyIncrementalBuild(IProject prj, Map<LanguageKind, Set<FileCompileInfo>> changedInfo, Set<String> deletedFileLocations) {
        if(!prj.equals(model.getProject())){
            return;
        }

        IRfNamedElement elementToBuild = getElement();
        
        if(elementToBuild == null){
            return;
        }
        
        // The busy status is sent for every build, but the matching done status is sent only by
        // the debounced task that survives, so several quick builds give one done status after
        // about one second.
        LClient.INSTANCE.run((ls)-> { ls.sendProcessingRequestStatus(new ProcessingRequest(true, "Update Specador HTML Preview")); });
        
		debouncer.debounce(() -> {
			String filePath = buildPreview(elementToBuild);

			LClient.INSTANCE.run((ls) -> {
				ls.refreshLivePreview(filePath);
			});

	        LClient.INSTANCE.run((ls)-> { ls.sendProcessingRequestStatus(new ProcessingRequest(false, "Update Specador HTML Preview")); });

		});
        
    }
    
    /**
     * A new AI description session for the live preview starts; an older one is dropped.
     */
    public synchronized void startCommentDescription(long sessionId) {
        descriptionSessionId = sessionId;
    }

    /**
     * The preview has no place for the streamed chunks; it is refreshed once the session stops.
     */
    public void streamCommentDescription(String content, long sessionId) {
    }

    /**
     * Ends the current session and refreshes the live preview of the current element.
     */
    public void stopCommentDescription(long sessionId) {
        synchronized (this) {
            if (sessionId != descriptionSessionId) {
                return;
            }
            descriptionSessionId = -1;
        }
        String filePath = buildPreview(getElement());
        LClient.INSTANCE.run((ls)-> { ls.refreshLivePreview(filePath); });
    }

    private String buildPreview(IRfNamedElement element){
        if(element == null){
            return "";
        }
        // Without a preference file (cleared or never set) an empty path is passed, so the build
        // runs without the -preferences option.
        File prefFile = getPreferenceFile();
        List<String> tmpList = SpecadorLSUtils.INSTANCE.createParameters(prefFile != null ? prefFile.getAbsolutePath() : "");
        String[] args =  tmpList.toArray(new String[tmpList.size()]);
        
        SpecadorMain mainClass = new SpecadorMain(args, new BatchProgressMonitor(), element);
        mainClass.launchFromLanguageServer(SpecadorLSUtils.INSTANCE.isBuildCancelled());        
        
        return LanguageContributor.get(element.getLanguageKind()).getPreviewPath(element, mainClass.getModel());
    }  
}
