/*
 * Provides a shared XPLUtil, created on the first getInstance call. Its buildProject runs a full
 * build through BuildManager and ignores the cancellation flag and the project argument.
 */
package ro.evvono.dvt.exploratory;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.build.BuildManager;

/**
 * Utilities for the Exploratory Mode of the plugin.
 *
 */
public class XPLUtil extends XPLUtilCommon {

  private static XPLUtil instance = null;

  public static XPLUtil getInstance() {
    if (instance == null) {
      instance = new XPLUtil();
    }

    return instance;
  }

  @Override
  public void buildProject(final AtomicBoolean cancelled, IProject iProject) {
    BuildManager.INSTANCE.fullBuild();
  }

}
