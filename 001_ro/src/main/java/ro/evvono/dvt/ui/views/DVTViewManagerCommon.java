/*
 * Keeps a per-project list of GUI filters and routes build notifications to subclasses that
 * refresh views. loadFilters rebuilds a project's list from predefined, project and XML-defined
 * filters, and writes parse problems to the project's build console. getFiltersForView and
 * hasFilterForView then pick out the filters whose view set names a given view. Full, clean and
 * incremental build callbacks pass through notifyBuildEvent into the abstract handleBuildEvent.
 * acceptsEvent lets subclasses match an event against a view's declared capabilities, and the
 * static methods that share the map synchronize on the class.
 */
package ro.evvono.dvt.ui.views;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTGUIFiltersTopFilePatternExpander;
import ro.evvono.dvt.ui.guifilters.DVTGUIFiltersXMLParser;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.guifilters.ViewSet;

/**
 * This class is responsible with communication between BuildEventManager and the currently-open DVTViews. It decides how views get refreshed based on which build occurred.
 */
public abstract class DVTViewManagerCommon implements IBuildEventManagerListener {
  /**
   * Maps each project to its filter list; getFilters yields null for a project that is absent from
   * the map.
   */
  protected static Map<IProject, List<GUIFilter>> filtersByProject = new HashMap<IProject, List<GUIFilter>>();
  /**
   * Resolved against the project's location on disk and read after the files that
   * DVTSFiles.GUI_FILTERS returns.
   */
  public final static String contentFiltersPath = ".dvt/content_filters.xml";

  /**
   * Replaces the project's filters and leaves null or closed projects untouched. When
   * loadProjectFilter is false, only the predefined filters are kept.
   */
  public static synchronized void loadFilters(final IProject project, final boolean loadProjectFilter) {
    if (project == null || !project.isOpen()) {
      return;
    }
    //first clear any previous filters
    filtersByProject.remove(project);
    //then create and add predefined filters
    List<GUIFilter> filters = new CopyOnWriteArrayList<>();
    filters.addAll(DVTPredefinedGUIFilters.getPredefinedFilters());
    // Registering the list before project and XML filters are added keeps the predefined filters
    // in place if a later step throws; the same list object is filled in afterwards.
    filtersByProject.put(project, filters);

    if (loadProjectFilter) {
      try {
        filters.addAll(DVTPredefinedGUIFilters.getProjectFilters(project));
        //XML filter
        List<File> filesToRead = DVTSFiles.GUI_FILTERS.getAllFiles(true);
        // A null result is replaced so that the project's content filters file can still be
        // appended.
        if (filesToRead == null) {
          filesToRead = new ArrayList<>();
        }
        File contentFiltersFile = project.getLocation().append(contentFiltersPath).toFile();
        filesToRead.add(contentFiltersFile);
        for (File file : filesToRead) {
          // Missing files, including an absent content_filters.xml, are skipped without any
          // message.
          if (file.exists()) {
            DVTGUIFiltersXMLParser parser = DVTGUIFiltersXMLParser.parse(project, file);
            List<GUIFilter> customFilters = parser.getFilters();
            filters.addAll(customFilters);
            for (String errorMessage : parser.getErrorMessages()) {
              //log individual errors to build console
              logToBuildConsole(project, errorMessage);
            }
          }

        }
        // Runs over the complete list once every source has been added.
        DVTGUIFiltersTopFilePatternExpander.expand(filters, project);
        if (!filters.isEmpty()) {
          filtersByProject.put(project, filters);
        }
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
        logToBuildConsole(project, "Failed to load filters for project " + project.getName() + " because: ");
        String errorMessage = "";
        if (e instanceof SAXParseException) {
          errorMessage = "In " + ((SAXParseException) e).getSystemId() + " at line " + ((SAXParseException) e).getLineNumber() + ": ";
        }
        logToBuildConsole(project, errorMessage + e.getMessage());
      }
    }
  }

  /**
   * Removes all filters not of type PREFERENCE
   */
  protected synchronized void removeNonPreferenceFilters() {
    for (Map.Entry<IProject, List<GUIFilter>> entry : filtersByProject.entrySet()) {
      List<GUIFilter> filters = entry.getValue();
      // Lists stored by loadFilters are CopyOnWriteArrayList, whose iterator walks a snapshot, so
      // removing entries inside this loop does not disturb the iteration.
      for (GUIFilter f : filters) {
        if (f.getType() != GUIFilter.FilterType.PREFERENCE) {
          filters.remove(f);
        }
      }
    }
  }

  protected static synchronized void logToBuildConsole(final IProject project, final String info) {
    DVTBuildConsoleRegistry.getConsole(project).log(info);
  }

  /**
   * Returns the stored list itself, or null if loadFilters never registered the project.
   */
  public synchronized static List<GUIFilter> getFilters(final IProject project) {
    return filtersByProject.get(project);
  }

  /**
   * Returns the GUI filters of the project that are visible in the given view.
   */
  public synchronized static List<GUIFilter> getFiltersForView(final IProject project, final ViewSet.ViewName viewName) {
    List<GUIFilter> filtersReturned = new ArrayList<>();
    List<GUIFilter> filtersForProject = getFilters(project);
    // Returns an immutable empty list here but a new mutable list otherwise.
    if (filtersForProject == null || filtersForProject.isEmpty()) {
      return Collections.emptyList();
    }
    for (GUIFilter f : filtersForProject) {
      ViewSet projectVisibility = f.getViewSet();
      // A filter with no view set, or whose set omits viewName, is not visible in that view.
      if (projectVisibility == null) {
        continue;
      }
      Set<ViewSet.ViewName> projectViews = projectVisibility.getViewNames();
      if (projectViews == null || !projectViews.contains(viewName)) {
        continue;
      }
      filtersReturned.add(f);
    }
    return filtersReturned;
  }

  /**
   * Same as {@link DVTViewManagerCommon#getFiltersForView(IProject, ViewSet.ViewName)} but returns true as soon as it finds a visible filter.
   */
  public synchronized static boolean hasFilterForView(final IProject project, final ViewSet.ViewName viewName) {
    List<GUIFilter> filtersForProject = getFilters(project);
    if (filtersForProject == null || filtersForProject.isEmpty()) {
      return false;
    }
    for (GUIFilter f : filtersForProject) {
      ViewSet projectVisibility = f.getViewSet();
      if (projectVisibility == null) {
        continue;
      }
      Set<ViewSet.ViewName> projectViews = projectVisibility.getViewNames();
      if (projectViews == null || !projectViews.contains(viewName)) {
        continue;
      }
      return true;
    }
    return false;
  }

  /**
   * viewClasses is null for calls through notifyBuildEvent and is the caller's set for calls
   * through dispatchBuildEvent.
   */
  protected abstract void handleBuildEvent(final BuildEvents event, final IProject project, Set<?> viewClasses, Set<String> updateViewNames);

  protected abstract void refreshAfterBuild(final BuildEvents event);

  public void notifyBuildEvent(final BuildEvents event, final IProject project, final Set<String> viewNames) {
    handleBuildEvent(event, project, null, viewNames);
  }

  @Override
  public void notifyFullBuild(final IProject currentProject) {
    // Full and clean builds pass every name in ViewsUtils.allViewClassNames, while incremental
    // builds pass the caller's names.
    notifyBuildEvent(BuildEvents.FULL_BUILD, currentProject, ViewsUtils.allViewClassNames);
  }

  @Override
  public void notifyIncrementalBuild(final IProject project, final Map<LanguageKind, Set<FileCompileInfo>> result, final Set<String> viewNames) {
    // An incremental build triggers one refresh only when at least one compiled file is
    // enabled; otherwise nothing happens.
    if (result == null) {
      return;
    }
    // Null sets and null entries are skipped, and returning after the first enabled file stops any
    // further scanning.
    for (Set<FileCompileInfo> set : result.values()) {
      if (set == null) {
        continue;
      }
      for (FileCompileInfo buildJob : set) {
        if (buildJob == null) {
          continue;
        }
        if (buildJob.isEnabled()) {
          notifyBuildEvent(BuildEvents.INCREMENTAL_BUILD, project, viewNames);
          return;
        }
      }
    }
  }

  @Override
  public void notifyCleanBuild(final IProject currentProject) {
    notifyBuildEvent(BuildEvents.CLEAN_BUILD, currentProject, ViewsUtils.allViewClassNames);
  }

  /**
   * NO_INFORMATION rejects every event. GUI filter events are accepted only with
   * CAN_HANDLE_GUI_FILTERS, so a view with only CAN_HANDLE_ALL_BUILD_EVENTS gets false for
   * GUI_FILTERS_PROJECT but true for FULL_BUILD. Build events need their own flag or the
   * all-events flag, and any other event returns false.
   */
  protected boolean acceptsEvent(final BuildEvents event, final EnumSet<ViewKind> viewEvents) {
    //test all
    if (viewEvents.contains(ViewKind.NO_INFORMATION)) {
      return false;
    }
    if (event == BuildEvents.GUI_FILTERS_WORKSPACE || event == BuildEvents.GUI_FILTERS_PROJECT) {
      if (viewEvents.contains(ViewKind.CAN_HANDLE_GUI_FILTERS)) {
        return true;
      }
      return false;
    }
    if (event == BuildEvents.FULL_BUILD) {
      if (viewEvents.contains(ViewKind.CAN_HANDLE_FULL_BUILD) || viewEvents.contains(ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS)) {
        return true;
      }
    } else if (event == BuildEvents.INCREMENTAL_BUILD) {
      if (viewEvents.contains(ViewKind.CAN_HANDLE_INCREMENTAL_BUILD) || viewEvents.contains(ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS)) {
        return true;
      }
    } else if (event == BuildEvents.CLEAN_BUILD) {
      if (viewEvents.contains(ViewKind.CAN_HANDLE_CLEAN_BUILD) || viewEvents.contains(ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Unlike notifyBuildEvent, this passes the caller's view classes and always targets every view
   * class name.
   */
  public void dispatchBuildEvent(final BuildEvents event, final IProject project, Set<?> viewClasses) {
    handleBuildEvent(event, project, viewClasses, ViewsUtils.allViewClassNames);
  }

}
