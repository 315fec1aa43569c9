package ro.evvono.dvt.core;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigBuilder;

/**
 * Project nature for DVT projects; configure only clears build-config problems and deconfigure
 * does nothing.
 */
public class DVTNature extends DVTNatureCommon {

  @Override
  public void configure() throws CoreException {
    BuildConfigBuilder.clearProblems(project);
  }

  @Override
  public void deconfigure() throws CoreException {

  }

  public static boolean hasNature(IProject proj, String natureID) {
    return checkNature(proj, natureID);
  }

  /**
   * Adds the nature to the project. Natures are kept as language kinds here, so an id of no
   * language is not added; nothing runs long, so the monitor is not used.
   */
  public static void addNature(IProject project, String natureId, IProgressMonitor monitor) {
    LanguageKind kind = LanguageKind.from(natureId);
    if (project == null || kind == null) {
      return;
    }
    Set<LanguageKind> kinds = getLanguageKinds(project);
    if (kinds.add(kind)) {
      project.setNatures(kinds);
    }
  }

  /**
   * Removes the nature from the project, when it has it.
   */
  public static void removeNature(IProject project, String natureId, IProgressMonitor monitor) {
    LanguageKind kind = LanguageKind.from(natureId);
    if (project == null || kind == null) {
      return;
    }
    Set<LanguageKind> kinds = getLanguageKinds(project);
    if (kinds.remove(kind)) {
      project.setNatures(kinds);
    }
  }

  /**
   * A copy of the project's language kinds, empty when none were set yet.
   */
  private static Set<LanguageKind> getLanguageKinds(IProject project) {
    Set<LanguageKind> kinds = project.getLanguageKinds();
    return kinds == null ? new LinkedHashSet<>() : new LinkedHashSet<>(kinds);
  }

  /**
   * A project made by an older version has its language natures but not the dvt nature: the dvt
   * nature is added to it. Called before a language build.
   */
  public static void updateDeprecatedProject(IProject project) {
    if (project == null || !project.isAccessible()) {
      return;
    }
    if (hasAnyLanguageNature(project) && !hasNature(project, dvtNatureId)) {
      addNature(project, dvtNatureId, null);
    }
  }

  /**
   * Always returns false, whatever project is passed.
   */
  public static boolean isDvtProject(IProject project) {
    return false;
  }

}
