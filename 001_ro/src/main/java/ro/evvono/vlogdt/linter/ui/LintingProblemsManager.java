package ro.evvono.vlogdt.linter.ui;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.DVTUpdatePersistentJob;
import ro.evvono.dvt.model.floatingwidgets.FLintingManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.ILintingBuildListener;
import ro.evvono.vlogdt.linter.OVMComplianceBuilder;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.SingleFileLintingBuilder;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;

/**
 * Listens to linting builds and adds the linting markers to the Problems View.
 */
public class LintingProblemsManager implements ILintingBuildListener {
  
  private static final String MESSAGE_FORMAT = "[{0}] {1}";

  private static final String SHORTCUT_FOR_MESSAGE = " [Right click to show check]";

  
  public static final String ERROR_MARKER_ID = "ro.evvono.vlogdt.LintingErrorMarker";
  public static final String WARNING_MARKER_ID = "ro.evvono.vlogdt.LintingWarningMarker";
  public static final String INFO_MARKER_ID = "ro.evvono.vlogdt.LintingInfoMarker";
  
  public static final String CHECK_NAME_ATTRIBUTE = "ro.evvono.vlogdt.linter.ui.LintingProblemsManager.CheckNameAttribute";
  public static final String HIT_ATTRIBUTE = "ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute";
  public static final String PROJECT_NAME_ATTRIBUTE = "ro.evvono.vlogdt.linter.ui.LintingProblemsManager.ProjectNameAttribute";
  public static final String IMPLEMENTED_AUTOFIX_ATTRIBUTE = "ro.evvono.vlogdt.linter.ui.LintingProblemsManager.ImplementedAutofixAttribute";
  
  public static final Set<String> LINTING_MARKERS = new HashSet<String>(Arrays.asList(new String[] {
      ERROR_MARKER_ID,
      WARNING_MARKER_ID,
      INFO_MARKER_ID
  }));
  
  /**
   * Each cap is one below the round figure because the checks use ">" on the count before adding,
   * so a marker is still added when the count equals the cap. The count therefore stops at the
   * round figure (5000 per project, 500 per file). Setting the variable to "true" in any letter
   * case lifts both caps.
   */
  public static final int MAX_MARKERS_PER_LINT_REPORT = ((new Boolean(
      System.getenv("VERISSIMO_DISABLE_MAX_LINTING_MARKERS"))).booleanValue() ? Integer.MAX_VALUE : 5000 - 1);
  
  public static final int MAX_MARKERS_PER_FILE = ((new Boolean(
      System.getenv("VERISSIMO_DISABLE_MAX_LINTING_MARKERS"))).booleanValue() ? Integer.MAX_VALUE : 500 - 1);
  
  /**
   * Number of linting markers currently added for each project, keyed by project name.
   */
  private Map<String, Integer> nofLintMarkers = new HashMap<String, Integer>();
  private Map<String, Map<String, Integer>> nofLintMarkersPerFile = new HashMap<String, Map<String,Integer>>();
  

  /**
   * Map that links a specific parser path (file location) with all the hits
   * in that file. It is useful especially for updating the Problems View when
   * the current file has changed. 
   */
  private Map<ParserPath, Set<OVMComplianceCheckHit>> parserPathToHitsMap = 
      new HashMap<ParserPath, Set<OVMComplianceCheckHit>>();
  

  /**
   * All map and marker updates are run through this queue on the single job, so the plain HashMaps
   * are touched from one thread only. Code that runs outside a queued runnable, such as
   * postBuild's hit loop, must keep to that.
   */
  private final ConcurrentLinkedQueue<Runnable> fUpdateQueue = new ConcurrentLinkedQueue<Runnable>();

  private final Job fUpdateJob;

  private LintingProblemsManager() {
  	fUpdateJob = new DVTUpdatePersistentJob("Update linting markers", fUpdateQueue);
  	fUpdateJob.schedule();
  }
  
  /**
   * The field is volatile so that the double-checked lock in getInstance publishes a fully built
   * instance.
   */
  private static volatile LintingProblemsManager fInstance = null;
  
  private static final Object fSyncInstance = new Object();
  
  public static LintingProblemsManager getInstance() {
    if(fInstance == null) {
      synchronized(fSyncInstance) {
        if(fInstance == null) {
          fInstance = new LintingProblemsManager();
        }
      }
    }
    return fInstance;
  }
  
  public void startup() {
    OVMComplianceBuilder.getInstance().addListener(this);
    // The same singleton is passed on; the listener and the floating-widget manager share one set
    // of counters and maps.
    FLintingManager.setInstance(getInstance());
  }
  
  public void shutdown() {
    OVMComplianceBuilder.getInstance().removeListener(this);
  }
  
  
  private void addHit(OVMComplianceCheckHit hit, IProject project) {
    if (hit.getStatus() == CheckStatus.DISABLED ||
        hit.getCheck().isEnabled() == false || 
        hit.isHidden() == true ||
        hit.getCheck().getProject().isChangesHidden(hit)) {
      return;
    }

    // Limit the number of markers per project
    if(getNofLintMarkers(project) > MAX_MARKERS_PER_LINT_REPORT) {
      return;
    }
    
    // Adding the markers
    ParserPath fileName = hit.getPath();
    IFile file = DVTFileUtils.getInstance().getFile(project.getProject(), fileName.path);
    // A hit whose path does not resolve to a file in the project is attached to the project
    // resource itself.
    IResource targetResource = (file == null ? project : file);
    hit.getCheck().getProject();


    try {
      // Limit the number of markers per file
      Integer nofErrors = getNofLintMarkersPerFile(project, fileName);
      // The per-file count is keyed by fileName.path, the same key that setNofLintMarkersPerFile
      // writes below.
      if(nofErrors.intValue() > MAX_MARKERS_PER_FILE) {
        return;
      }

      int severity = translateSeverity(hit.getStatus());
      IMarker marker = targetResource.createMarker(getMarkerId(severity));
      marker.setAttribute(IMarker.LINE_NUMBER, hit.getLine());
      String markerMessage = MessageFormat.format(MESSAGE_FORMAT, hit.getCheck().getName(), hit.getDetails());
      markerMessage += SHORTCUT_FOR_MESSAGE;
      marker.setAttribute(IMarker.MESSAGE, markerMessage);
      marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
      marker.setAttribute(IMarker.SEVERITY, severity);
      marker.setAttribute(IMarker.LOCATION, fileName);
      
      marker.setAttribute(CHECK_NAME_ATTRIBUTE, hit.getCheck().getName());
      marker.setAttribute(HIT_ATTRIBUTE, hit);
      marker.setAttribute(PROJECT_NAME_ATTRIBUTE, project.getName());
      
      boolean hasAutofix = hit.getCheck().supportsAutofix();
      marker.setAttribute(IMPLEMENTED_AUTOFIX_ATTRIBUTE, hasAutofix);
      
      // Maintaining the count for number of markers
      setNofLintMarkersPerFile(project, fileName.path, getNofLintMarkersPerFile(project, fileName).intValue() + 1);
      setNofLintMarkers(project, getNofLintMarkers(project) + 1);

    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  //***********************************************************************
  // Utility methods
  
  private String getMarkerId(int severity) {
    switch(severity) {
    case IMarker.SEVERITY_INFO:
      return INFO_MARKER_ID;
    case IMarker.SEVERITY_WARNING:
      return WARNING_MARKER_ID;
    case IMarker.SEVERITY_ERROR:
      return ERROR_MARKER_ID;
    default:
      // Unknown severities fall back to the error marker, matching translateSeverity's default.
      return ERROR_MARKER_ID;
    }
  }
  
  private int translateSeverity(CheckStatus severity) {
    if (severity == CheckStatus.ERROR) {
      return IMarker.SEVERITY_ERROR;
    }
    if (severity == CheckStatus.WARNING) {
      return IMarker.SEVERITY_WARNING;
    }
    if (severity == CheckStatus.INFO) {
      return IMarker.SEVERITY_INFO;
    }
    // DISABLED and any other status map to error here. Callers filter out DISABLED before they
    // reach this point.
    return IMarker.SEVERITY_ERROR;
  }
  
  //***********************************************************************
  // UI actions
  
  @Override
  public void preBuild(OVMProject ovmProject) {
  }

  @Override
  public void postBuild(OVMProject ovmProject) {
    // Clear all markers
    clearMarkers(ovmProject.getProject());
    
    // Re-add them
    Runnable r = ()->{
      ArrayList<OVMComplianceCheck> allChecks = ovmProject.getChecks();
      for (OVMComplianceCheck check : allChecks) {
        ArrayList<OVMComplianceCheckHit> hits = check.getVisibleHits();

        for (OVMComplianceCheckHit hit : hits) {
          addHitToParserPathMap(hit.getPath(), hit);
          addHit(hit, ovmProject.getProject());
        }
      }
      updateOpenedFiles();
    };
    fUpdateQueue.offer(r);
    
    // Clear linting finished semaphore
    r = ()-> ObjectionManager.getInstance().clear(Objection.LINT_DONE);
    fUpdateQueue.offer(r);
    
  }
  
  public void clearMarkers(IProject project) {

    Runnable r = ()->{
      try {
        if(!project.isAccessible()) {
          return;
        }
        deleteAttributesAndMarkers(project, ERROR_MARKER_ID);
        deleteAttributesAndMarkers(project, WARNING_MARKER_ID);
        deleteAttributesAndMarkers(project, INFO_MARKER_ID);
        
        // delete saved info on linting markers
        nofLintMarkers.remove(project.getName());
        // This clears hits for every project, not just this one. Until their next build, files of
        // other projects get nothing from updateFile.
        parserPathToHitsMap.clear();
        Map<String, Integer> markersPerFile = nofLintMarkersPerFile.get(project.getName());
        if(markersPerFile != null) {
          markersPerFile.clear();
        }
        nofLintMarkersPerFile.remove(project.getName());
      } catch (CoreException e) {
        DVTLogger.INSTANCE.logError(e);
      }
    };
    
    fUpdateQueue.offer(r);
  }

  private void deleteAttributesAndMarkers(IProject project, String markerId) throws CoreException {
    IMarker[] findMarkers = project.findMarkers(markerId, true, IResource.DEPTH_INFINITE);
    for (IMarker marker : findMarkers) {
      // The attributes are cleared before delete, so the hit object stored in HIT_ATTRIBUTE is
      // dropped along with the marker.
      marker.setAttributes(null);
      marker.delete();
    }
  }
  
  /**
   * Updating markers after Waivers have been modified.
   * @param project the project whose markers are updated
   */
  public void updateMarkersAfterWaivers(IProject project) {
    
    Runnable r = ()->{
      try {
        if(!project.isAccessible()) {
          return;
        }
        updateExistingMarkers(project, ERROR_MARKER_ID);
        updateExistingMarkers(project, WARNING_MARKER_ID);
        updateExistingMarkers(project, INFO_MARKER_ID);

        OVMComplianceBuilder linting = OVMComplianceBuilder.getInstance();
        OVMProject ovmProject = linting.getOVMProject(project);
        
        // Whole-project linting refreshes every open editor; otherwise only the file being
        // single-file linted is refreshed.
        if(ovmProject.lintProject()) {
          updateOpenedFiles();
        } else {
          SingleFileLintingBuilder singleFileLint = SingleFileLintingBuilder.getInstance();
          IFile currentEditedFile = singleFileLint.getFile();
          updateFile(currentEditedFile);
        }
        
        // Clear waivers applied semaphore
        ObjectionManager.getInstance().clear(Objection.LINT_WAIVERS_APPLIED);
      } catch (CoreException e) {
        DVTLogger.INSTANCE.logError(e);
      }

    };
    
    fUpdateQueue.offer(r);

  }

  private void updateExistingMarkers(IProject project, String markerId) throws CoreException {
    IMarker[] findMarkers = project.findMarkers(markerId, true, IResource.DEPTH_INFINITE);
    for (IMarker marker : findMarkers) {
      Object hitAttribute = marker.getAttribute(HIT_ATTRIBUTE);
      if (hitAttribute instanceof OVMComplianceCheckHit) {
        OVMComplianceCheckHit hit = (OVMComplianceCheckHit) hitAttribute;
        CheckStatus severity = hit.getStatus();
        
        ParserPath path = hit.getPath();
        
        // The stored severity is compared with the hit's current one because a waiver can change
        // the hit's status in place. A marker whose severity is unchanged and whose check is still
        // enabled is kept as it is, even if the hit is now hidden.
        if (marker.getAttribute(IMarker.SEVERITY, 0) != translateSeverity(severity) ||
            hit.getCheck().isEnabled() == false) {
          // If the severity changes or the check is disabled, remove the marker
          // and re-add it only if the hit is still visible
          marker.delete();
          if (severity != CheckStatus.DISABLED &&
              hit.getCheck().isEnabled() == true &&
              hit.isHidden() != true) {
            
            // addHit raises both counters again, and delete() did not lower them. After a re-add
            // the counts are therefore one higher per changed marker, and a later cap check in
            // addHit may refuse markers sooner.
            addHit(hit, project);
          } else {
            // The marker was removed for good, so the counters are decremented
            setNofLintMarkersPerFile(project, path.path, getNofLintMarkersPerFile(project, path).intValue() - 1);
            setNofLintMarkers(project, getNofLintMarkers(project) - 1);
          }
        }
      }
    }
  }

  /**
   * The number of Lint markers currently associated with a given project.
   * The following 2 methods control the access to the {@link #nofLintMarkers}
   * map, also constituting a wrapper for the map.
   * @param project the project
   * @return the number of linting markers of the project
   */
  public int getNofLintMarkers(IProject project) {
    Integer nofMarkers = nofLintMarkers.get(project.getName());
    if(nofMarkers == null) {
      return 0;
    }
    return nofMarkers.intValue();
  }
  
  public void setNofLintMarkers(IProject project, int nofMarkers) {
    nofLintMarkers.put(project.getName(), nofMarkers);
  }
  
  /**
   * The number of Lint Markers for every file in every project.
   * The following methods control access to the {@link #nofLintMarkersPerFile} map. 
   * @param project the project
   * @param fileName the file
   * @return the number of linting markers in the file
   */
  private Integer getNofLintMarkersPerFile(IProject project, ParserPath fileName) {
    Map<String, Integer> lintMarkersPerFile = nofLintMarkersPerFile.get(project.getName());
    if(lintMarkersPerFile == null) {
      return 0;
    }
    return lintMarkersPerFile.get(fileName.path) == null ? 
        0 : lintMarkersPerFile.get(fileName.path).intValue();
  }
  
  private void setNofLintMarkersPerFile(IProject project, String file, int nofMarkers) {
    Map<String, Integer> lintMarkersPerFile = nofLintMarkersPerFile.get(project.getName());
    if(lintMarkersPerFile == null) {
      lintMarkersPerFile = new HashMap<String, Integer>();
    }
    lintMarkersPerFile.put(file, nofMarkers);
    // The put runs even when the map already exists, so a newly created map is stored on first
    // use.
    nofLintMarkersPerFile.put(project.getName(), lintMarkersPerFile);
  }
  

  /**
   * The Map that links parser paths to lint hits is updated each time a new lint hit is added.
   * @param parserPath the location of the hit
   * @param hit the hit
   */
  protected void addHitToParserPathMap(ParserPath parserPath, OVMComplianceCheckHit hit) {
    Set<OVMComplianceCheckHit> hitsByParserPath = 
        parserPathToHitsMap.get(parserPath);
    if(hitsByParserPath == null) {
      hitsByParserPath = new HashSet<OVMComplianceCheckHit>();
    }
    hitsByParserPath.add(hit);
    // This is a set, so a hit that is already present is not stored twice. It relies on the hit's
    // equals/hashCode.
    parserPathToHitsMap.put(parserPath, hitsByParserPath);    
  }



  /**
   * Checks what hits are available for the given file and re-shows them as markers,
   * deleting the markers that no longer match a hit.
   * @param currentFile the file to update
   */
  public void updateFile(IFile currentFile) {
    try {
      if(currentFile == null) {
        return;
      }
      
      // get all hits from that file
      ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(currentFile);
      
      // A file with no recorded hits returns early, and its stale markers are left in place.
      Set<OVMComplianceCheckHit> hitsInFile = parserPathToHitsMap.get(parserPath);
      if(hitsInFile == null) {
        return;
      }

      Map<String, IMarker> existing = new HashMap<String, IMarker>();
      
      addMarkersToExistingMap(existing, currentFile.findMarkers(ERROR_MARKER_ID, true, IResource.DEPTH_INFINITE));
      addMarkersToExistingMap(existing, currentFile.findMarkers(WARNING_MARKER_ID, true, IResource.DEPTH_INFINITE));
      addMarkersToExistingMap(existing, currentFile.findMarkers(INFO_MARKER_ID, true, IResource.DEPTH_INFINITE));
      
      //iterate over existing list of hits and re-add them
      for(OVMComplianceCheckHit hit : hitsInFile) {
        // Add hit only if conditions are met to add them
        OVMProject ovmProject = hit.getCheck().getProject();
        if (hit.getStatus() == CheckStatus.DISABLED ||
            hit.getCheck().isEnabled() == false || 
            hit.isHidden() == true ||
            ovmProject.isChangesHidden(hit)) {
          continue;
        }

        int severity = translateSeverity(hit.getStatus());
        
        String myHash = myHash(hit);
        
        // Is the hit already a problem marker for this file?
        if(existing.containsKey(myHash)) {
          // Each matched marker is removed from the map, so whatever remains after the loop has no
          // hit and is deleted.
          existing.remove(myHash(hit));
          continue;
        }
        
        // Markers created here do not update the counters, so they are not limited by
        // MAX_MARKERS_PER_FILE.
        IMarker marker = currentFile.createMarker(getMarkerId(severity));
        marker.setAttribute(IMarker.LINE_NUMBER, hit.getLine());
        String markerMessage = MessageFormat.format(MESSAGE_FORMAT, hit.getCheck().getName(), hit.getDetails());
        markerMessage += SHORTCUT_FOR_MESSAGE;
        marker.setAttribute(IMarker.MESSAGE, markerMessage);
        marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
        marker.setAttribute(IMarker.SEVERITY, severity);
        marker.setAttribute(IMarker.LOCATION, parserPath);
        
        marker.setAttribute(CHECK_NAME_ATTRIBUTE, hit.getCheck().getName());
        marker.setAttribute(HIT_ATTRIBUTE, hit);
        marker.setAttribute(PROJECT_NAME_ATTRIBUTE, currentFile.getProject().getName());
        
        boolean hasAutofix = hit.getCheck().supportsAutofix();
        marker.setAttribute(IMPLEMENTED_AUTOFIX_ATTRIBUTE, hasAutofix);


      }
      
      // Finally, delete irrelevant markers
      for(IMarker marker : existing.values()) {
        marker.delete();
      }
      
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    }
    
  }

  private void addMarkersToExistingMap(Map<String, IMarker> existing, IMarker[] foundMarkers) {
    // The null guard covers the result of findMarkers.
    if(foundMarkers == null) {
      return;
    }
    for(IMarker marker : foundMarkers) {
      existing.put(myHash(marker), marker);
    }
  }
  
  public boolean isLintingMarker(IMarker marker) {
    try {
      String markerType = marker.getType();
      return LINTING_MARKERS.contains(markerType);
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return false;
  }

  private final String GLUE = "__#__";
  
  // Key built from line, severity and message, used to match markers with hits
  private String myHash(IMarker marker) {
    // This key must match the one built from a hit character for character, or updateFile deletes
    // a marker and creates an identical one. Line, severity and message are the only parts
    // compared, so two hits with the same line and text look like one.
    return marker == null ? "" : 
      marker.getAttribute(IMarker.LINE_NUMBER, -1) + GLUE +
          marker.getAttribute(IMarker.SEVERITY, 0) + GLUE + 
          marker.getAttribute(IMarker.MESSAGE, "");
  }

  private String myHash(OVMComplianceCheckHit hit) {
    if(hit == null) {
      return "";
    }
    String message = MessageFormat.format(MESSAGE_FORMAT, hit.getCheck().getName(), hit.getDetails());
    message += SHORTCUT_FOR_MESSAGE;
    
    // Built exactly as addHit and updateFile build the marker attributes: the same message format,
    // the same suffix and the translated severity. A change to either marker message has to be
    // copied here.
    return hit.getLine() + GLUE + translateSeverity(hit.getStatus()) + GLUE + message;
    
  }

  /**
   * When adding a new set of Lint Markers, the Lint Markers that might already exist
   * in all the opened files (in all opened editors) are updated too.
   */
  private void updateOpenedFiles() {
    
    List<IFile> currentlyEditedFiles = Utils.getOpenFiles();
    if(currentlyEditedFiles == null) {
      return;
    }
    for(IFile file : currentlyEditedFiles) {
      updateFile(file);
    }
  }

}
