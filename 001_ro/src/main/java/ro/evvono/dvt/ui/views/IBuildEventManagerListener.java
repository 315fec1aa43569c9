package ro.evvono.dvt.ui.views;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;

/**
 * Receives build notifications from the build event manager.
 */
public interface IBuildEventManagerListener {

  /**
   * Fires when a full build has occurred
   */
  void notifyFullBuild(IProject currentProject);

  /**
   * Fires when an incremental build has occurred
   */
  void notifyIncrementalBuild(final IProject project, Map<LanguageKind, Set<FileCompileInfo>> map, final Set<String> viewNames);

  /**
   * Fires when a clean build has occurred
   */
  void notifyCleanBuild(IProject currentProject);

}
