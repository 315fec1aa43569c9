/*
 * Gathers one unit's compilation settings into mutable, insertion-ordered collections that callers
 * fill through the getters, then renders them as strings for the parser. Each join method joins a
 * set with the platform path separator and turns an empty result into null. SLN paths are joined
 * only when the stored mode counts as SLN mode. Sets drop duplicate entries, while the path and
 * flag lists keep them.
 */
package ro.evvono.edt.base.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Contains the compilation properties of a unit (sequence of build configurations), grouped, combined and presented in a convenient manner.
 */
public class CompilationUnitProperties {

  private final List<ParserPath> sourcePaths = new ArrayList<ParserPath>();
  /**
   * getTestFiles returns this same list, so the two getters always agree.
   */
  private final List<ParserPath> testPaths = new ArrayList<ParserPath>();
  /**
   * LinkedHashSet keeps first insertion order and drops repeats, so joined output keeps a stable
   * order.
   */
  private final Set<String> compilationRootPaths = new LinkedHashSet<String>();
  private final Set<String> specmanPaths = new LinkedHashSet<String>();
  private final Set<String> defines = new LinkedHashSet<String>();
  private final Set<String> slnPaths = new LinkedHashSet<String>();
  private final Set<String> specmanDvtPaths = new LinkedHashSet<String>();
  private final List<String> flags = new ArrayList<String>();
  /**
   * Set only by the constructor; it decides whether joinSlnPaths can return anything.
   */
  private String mode;

  public CompilationUnitProperties(String mode) {
    this.mode = mode;
  }

  public boolean hasPaths() {
    // True when at least one source or test path was added; defines, flags and the path sets are
    // not checked.
    if ((sourcePaths != null && !sourcePaths.isEmpty()) || (testPaths != null && !testPaths.isEmpty())) return true;
    return false;
  }

  public String joinCompilationRootPaths() {
    String result = DVTStringUtil.joinIterable(compilationRootPaths, File.pathSeparator);
    // A null or empty join result comes back as null rather than an empty string.
    if (result == null || result.isEmpty()) return null;
    return result;
  }

  public String joinSpecmanPaths() {
    String result = DVTStringUtil.joinIterable(specmanPaths, File.pathSeparator);
    if (result == null || result.isEmpty()) return null;
    return result;
  }

  public String joinSlnPaths() {
    boolean slnMode = DVTUtilsCommon.INSTANCE.isInSLNMode(getMode());
    // Outside SLN mode this returns null even when SLN paths were added.
    if (!slnMode) return null;
    String result = DVTStringUtil.joinIterable(slnPaths, File.pathSeparator);
    if (result == null || result.isEmpty()) return null;
    return result;
  }

  public String getMode() {
    return mode;
  }

  /**
   * Returns the live set, so a caller's additions change what the join methods produce.
   */
  @NotNull
  public Set< String> getDefines() {
    return defines;
  }

  @NotNull
  public List< ParserPath> getTestPaths() {
    return testPaths;
  }

  @NotNull
  public List< ParserPath> getSourcePaths() {
    return sourcePaths;
  }

  @NotNull
  public Set< String> getSpecmanPaths() {
    return specmanPaths;
  }

  @NotNull
  public Set< String> getCompilationRootPaths() {
    return compilationRootPaths;
  }

  @NotNull
  public Set< String> getSlnPaths() {
    return slnPaths;
  }

  /**
   * The test files of the invocations; the same list as getTestPaths.
   */
  public List<ParserPath> getTestFiles() {
    return testPaths;
  }

  public Set<String> getSpecmanDvtPaths() {
    return specmanDvtPaths;
  }

  public List<String> getFlags() {
    return flags;
  }

  /**
   * The modules handed to the parser: the non-test files, separated by blanks.
   */
  public String getEModules() {
    StringBuilder result = new StringBuilder();
    for (ParserPath path : sourcePaths) {
      // A blank goes before every path except the first, so paths a and b give "a b".
      if (result.length() > 0) {
        result.append(' ');
      }
      result.append(path.path);
    }
    // With no source paths this gives null; test paths are never part of it.
    return result.length() == 0 ? null : result.toString();
  }
}
