package ro.evvono.dvt.model.preproc;

import java.util.Set;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.PVlogCompilePreprocDebugKind;
import ro.evvono.dvt.buildconfig.Svp2SvCommentMap;
import ro.evvono.dvt.buildconfig.Svp2SvDirectMap;
import ro.evvono.dvt.buildconfig.Svp2SvPathMap;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Utility class that manages the mapping between P/G files.
 */
public class PreprocMappingsUtils {

  public enum PreprocMappingDirection {
    P_TO_G, G_TO_P
  }

  private static IProject cachedProject;
  private static Svp2SvDirectMap cachedDirectMap;
  private static Svp2SvPathMap cachedPathMap;
  private static Svp2SvCommentMap cachedCommentMap;

  /**
   * Resolves the generated file from project, given the filePath parameter.
   * @param project
   * @param filePath
   * @return
   */
  public static String resolveGeneratedFile(IProject project, String filePath) {
    // A path already recognised as a G file is returned as is in COMPILE_GENERATED mode; in any
    // other mode its P file is resolved and returned.
    ParserPath parserPath = new ParserPath(filePath);
    if (PreprocUtils.getInstance().isGFile(project, parserPath)) {
      if (PreprocMode.COMPILE_GENERATED == PreprocUtils.getInstance().getMode(project)) {
        return filePath;
      } else {
        return PreprocUtils.getInstance().getSvpFromAbsolutePath(filePath, project);
      }
    }
    IFileInfo ifi = DVTAutoLinkManager.getInstance().fetchFileInfo(Path.fromOSString(filePath));
    if (ifi == null) {
      return null;
    }
    // only existing files that are not directories are mapped
    if (!ifi.exists() || ifi.isDirectory()) {
      return null;
    }else{
      // The caches must be refreshed before lookup, because every resolver below reads the static
      // cached maps, and those are null until this runs or after reset.
      updateCaches(project);

      final long computationTime = System.currentTimeMillis();
      // The first strategy that yields a path wins, so an entry in the direct map takes precedence
      // over the path, extension, pattern and comment mappings.
      final String result = resolveMappedFile(project, filePath);
      if(result == null){
        return null;
      }

      // The mapping is stored and change listeners are notified even in COMPILE_GENERATED mode,
      // although null is returned below.
      finishComputation(project, result, filePath, computationTime);

      // in COMPILE_GENERATED mode no generated file is returned
      if (PreprocMode.COMPILE_GENERATED == PreprocUtils.getInstance().getMode(project)) {
        return null;
      }
      return result;
    }
  }
  
  /**
   * Tries to resolve a mapping between a preprocessed and a generated file.
   * @param project
   * @param filePath
   * @return
   */
  private static String resolveMappedFile(IProject project, String filePath) {
    String gFilePath;

    // try resolve from Svp2SvDirectMap
    gFilePath = findDirectMapping(filePath);
    if (gFilePath != null) {
      return gFilePath;
    }

    // try resolve from Svp2SvPathMap
    gFilePath = findPathMapping(filePath);
    if (gFilePath != null) {
      return gFilePath;
    }

    // try resolve by EXTENSION substitute directive from Svp2SvExtMap
    gFilePath = PreprocProjectScanMappingsUtils.INSTANCE.resolveMapByExtensionSubstitute(project, filePath);
    if (gFilePath != null) {
      return gFilePath;
    }

    // try resolve by PATTERN TAG from Svp2SvPatternTagMap
    gFilePath = PreprocProjectScanMappingsUtils.INSTANCE.resolveMapByPatternTagSubstitute(project, filePath);
    if (gFilePath != null) {
      return gFilePath;
    }

    // try resolve by special comment tag mapping
    gFilePath = findCommentMapping(filePath);
    if (gFilePath != null) {
      return gFilePath;
    }

    return null;
  }
  
  /**
   * After the corresponding gfile is computed, do some logging and postprocessing
   * @param project
   * @param gFilePath
   * @param filePath
   * @param computationTime
   */
  private static void finishComputation(IProject project, String gFilePath, String filePath, long computationTime){

    final DVTBuildConsole consoleRegistry = DVTBuildConsoleRegistry.getConsole(project);

    consoleRegistry.log(("Computing preprocessed files prerequisites for " + filePath + " ..."));

    storeMapping(project, gFilePath, filePath);
    PreprocUtils.getInstance().notifyGeneratedChangeFor(project, gFilePath, filePath);
    // The parameter is reused to hold the elapsed time, which is computed only after the mapping
    // has been stored and listeners have been notified.
    computationTime = System.currentTimeMillis() - computationTime;

    PreprocUtils.getInstance().addComputationTime(computationTime);
  }

  /**
   * Process Svp2SvDirectMap.
   *
   * @param filePath
   *          - preprocessed or generated file path
   * @see {@link Svp2SvDirectMap}
   * @return
   */
  private static String findDirectMapping(String filePath) {
    // The set is raw, so its elements are cast to String; if several targets are mapped, the one
    // taken depends on the set's iteration order.
    Set svpsFromFileAbsolutePath = cachedDirectMap.getSvpsFromFileAbsolutePath(filePath);
    if (svpsFromFileAbsolutePath != null && !svpsFromFileAbsolutePath.isEmpty()) {
      // Use the first found element from the direct list
      String gFilePath = (String) svpsFromFileAbsolutePath.iterator().next();
      return gFilePath;
    }

    return null;
  }

  /**
   * Process Svp2SvPathMap.
   *
   * @param filePath
   *          - preprocessed or generated file path
   * @see {@link Svp2SvPathMap}
   * @return
   */
  private static String findPathMapping(String filePath) {
    Set<String> fpDirectoryStrSet = cachedPathMap.keySet();
    // The first directory pair whose substitution succeeds is used, so with overlapping keys the
    // result depends on the key iteration order of the map.
    for (String fpDirectoryStr : fpDirectoryStrSet) {
      String gDirectoryStr = cachedPathMap.get(fpDirectoryStr);
      String resolvedFilePath = DVTUtilsCommon.INSTANCE.resolveDirectorySubstitute(filePath, gDirectoryStr, fpDirectoryStr);
      if (resolvedFilePath != null) {
        return resolvedFilePath;
      }
    }

    return null;
  }

  /**
   * Process Svp2SvCommentMap.
   *
   * @param filePath
   *          - preprocessed or generated file path
   * @see {@link Svp2SvCommentMap}
   * @return
   */
  private static String findCommentMapping(String filePath) {
    // first check if there are any patterns defined
    if (!cachedCommentMap.hasPatterns()) {
      return null;
    }

    IPVlogCommentScanContributor scanContributor = PreprocUtils.getInstance().getCommentScanContributor(LanguageKind.VLOG);
    if (scanContributor == null) {
      return null;
    }

    return scanContributor.scanComment(filePath, cachedCommentMap);
  }

  /**
   * Stores the mapping in IProject level, PreprocCompilationWrapper
   * @param project
   * @param gFilePath
   * @param filePath
   */
  private static void storeMapping(IProject project, String gFilePath, String filePath) {
    PreprocCompilationWrapper compilationWrapper = PreprocUtils.getInstance().getCompilationWrapper(project);

    // put the found path into the pToGMap
    if (compilationWrapper != null && compilationWrapper.getPToGMap() != null) {
        compilationWrapper.getPToGMap().putWithErrorReporting(filePath, gFilePath);
    } else {
      Svp2SvDirectMap svp2SvDirectMap = new Svp2SvDirectMap();
      // A non-null return means the insert reported a conflict, so no wrapper is installed for the
      // new map.
      String usedGFilePath = svp2SvDirectMap.putWithErrorReporting(filePath, gFilePath);
      if (usedGFilePath != null) {
        return;
      }
      installCompilationWrapper(project, svp2SvDirectMap);
    }
  }

  /**
   * install elements in PreprocCompilationWrapper
   * @param project
   * @param svp2SvDirectMap
   */
  private static void installCompilationWrapper(IProject project, Svp2SvDirectMap svp2SvDirectMap) {
    // Debug mode defaults to off with the GOOGLE diff algorithm when the project has no preproc
    // debug configuration.
    Boolean dbgMode = false;
    DiffAlgorithmType dbgAlg = DiffAlgorithmType.GOOGLE;
    String compileWith = BuildConfigManager.getPVlogRunOnSaveConfig(project);
    PVlogCompilePreprocDebugKind dbgInfo = BuildConfigManager.getPVlogPreprocDebugKind(project);
    if (dbgInfo != null) {
      dbgMode = dbgInfo.isDebugActive();
      dbgAlg = dbgInfo.getDiffAlgorithmType();
    }

    PreprocCompilationWrapper compilationWrapper = new PreprocCompilationWrapper(svp2SvDirectMap, dbgMode, dbgAlg, compileWith);
    PreprocUtils.getInstance().setCompilationWrapper(project, compilationWrapper);
  }

  /**
   * Updates the cached mappings when the project changes
   * 
   * @param project
   */
  private static void updateCaches(IProject project) {
    IProject usedProject = project;
    // Staleness is detected only by identity with the project of the last call; configuration
    // changes for the same project are not picked up until reset().
    boolean updateAllCaches = usedProject != cachedProject;

    if (updateAllCaches) {
      cachedProject = project;
      cachedDirectMap = BuildConfigManager.getSvp2SvDirectMap(project);
      cachedPathMap = BuildConfigManager.getSvp2SvPathMap(project);
      cachedCommentMap = BuildConfigManager.getSvp2SvCommentMap(project);

      // update caches for this specific manager too
      PreprocProjectScanMappingsUtils.INSTANCE.resolveCaching(project);
    }
  }
  

  /**
   * Resets all caches
   */
  public static void reset() {
    // The scanned file table is cleared as well, so the next extension or pattern lookup rescans
    // the file system.
    cachedProject = null;
    cachedDirectMap = null;
    cachedPathMap = null;
    cachedCommentMap = null;
    PreprocProjectScanMappingsUtils.INSTANCE.clearCaching();
  }
}
