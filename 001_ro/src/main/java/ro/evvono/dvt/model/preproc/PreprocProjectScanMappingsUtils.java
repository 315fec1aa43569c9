package ro.evvono.dvt.model.preproc;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.Svp2SvExtMap;
import ro.evvono.dvt.buildconfig.Svp2SvPatternTagMap;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Utility class to supports file mappings based on scan matched file names in the project<br>
 */
public enum PreprocProjectScanMappingsUtils {

  INSTANCE;

  private Svp2SvExtMap cachedExtMap;
  private Svp2SvPatternTagMap cachedPatternTagMap;
  private Map<String, LinkedList<String>> scannedFileNamesMap;
  private IProject scannedProject;

  /**
   * Process Svp2SvExtMap.<br>
   *
   * @param filePath
   *          - preprocessed or generated file path
   * @see {@link Svp2SvExtMap}
   * @return generated file path if it can be found, otherwise, return null
   */
  protected String resolveMapByExtensionSubstitute(IProject project, String filePath) {
    Map.Entry<String, Set<String>> extEntry = cachedExtMap.getSvpsFromFilename(filePath);
    if (extEntry == null || extEntry.getValue() == null) {
      return null;
    }

    Set<String> newExtsSet = extEntry.getValue();
    // the file name resolution is based on a scanning algorithm
    if (scannedFileNamesMap == null) {
      scanProjectFiles(project);
    }

    String oldFileBaseName = DVTFileUtils.getInstance().getBaseName(filePath);
    for (String extStr : newExtsSet) {
      // The key is built from the base name plus each new extension, for example "top" with "sv"
      // becomes "top.sv"; it is matched against bare file names from the scan.
      String directMappedFileName = oldFileBaseName + "." + extStr;
      if (scannedFileNamesMap.containsKey(directMappedFileName)) {
        // take the first matching file
        return scannedFileNamesMap.get(directMappedFileName).getFirst();
      }
    }

    return null;
  }

  /**
   * Process Svp2SvPatternTagMap.<br>
   *
   * @param filePath
   *          - preprocessed or generated file path
   * @see {@link Svp2SvPatternTagMap}
   * @param project
   *          - project required in order to retrieve the list of files and scan through them
   * @return
   */
  protected String resolveMapByPatternTagSubstitute(IProject project, String filePath) {    
    // check if file name can be found using pattern TAG substitute
    String fileName = DVTFileUtils.getInstance().getFileName(filePath);
    
    // Integer.MAX_VALUE places no limit on the number of candidate names; the candidates are tried
    // in list order.
    List<String> patternMatchedList = cachedPatternTagMap.getPairFileNames(fileName, PreprocMappingsUtils.PreprocMappingDirection.G_TO_P, Integer.MAX_VALUE);

    // 1. fail early if no pattern TAGs substitutions are found
    if (patternMatchedList.isEmpty()) {
      return null;
    }


    // if "scannedFileNamesMap" is not yet populated; scanned a project in this case
    if (scannedFileNamesMap == null) {
      scanProjectFiles(project);
    }

    // return the first matched name that was found during the scan
    for (String matchedEntryFileStr : patternMatchedList) {
      if (scannedFileNamesMap.containsKey(matchedEntryFileStr)) {
        // take the first matching file
        return scannedFileNamesMap.get(matchedEntryFileStr).getFirst();
      }
    }
    
    return null;
  }

  /**
   * Scan the configured locations of a PVlog project; construct the table of all files found during the scanning.<br>
   *
   * @param project
   *          - IProject
   */
  private void scanProjectFiles(IProject project) {

    // The map is assigned before scanning, so a scan with no roots, or one cancelled partway,
    // leaves a partial map that is never rebuilt until clearCaching().
    if (null != scannedFileNamesMap) {
      return;
    }

    scannedFileNamesMap = new HashMap<String, LinkedList<String>>();

    // constructs the list of locations that need to be scanned
    Set<Path> scanSet = collectScanRoots(project);
    if ((null == scanSet) || (scanSet.isEmpty())) {
      return;
    }

    Set<Path> toBeExcludedSet = new HashSet<Path>(1);

    // create the visitor that will perform the scan
    // it will be re-used for each scanned location
    FileVisitor<Path> visitor = createScanVisitor(project, toBeExcludedSet);

    Set<Path> regionSet = collectExcludedPaths(project);

    for (Path csp : scanSet) {

      // this is a dummy location; continue
      if (null == csp) {
        continue;
      }

      // The set is shared with the visitor, so it must be refilled for each root before its walk
      // starts.
      toBeExcludedSet.clear();
      boolean toBeScanned = true;

      // check the exclusion option
      for (Path rvp : regionSet) {

        // the current scanned path begins with an excluded path; do not scan it and continue to the next one
        if (csp.startsWith(rvp)) {
          toBeScanned = false;
          break;
        }

        // collect all the excluded paths that begin with the current scanned path
        if (rvp.startsWith(csp)) {
          toBeExcludedSet.add(rvp);
        }
      }

      // this location is excluded from scanning; ignore it
      if (!toBeScanned) {
        continue;
      }

      try {
        // follow symbolic links, without a depth limit
        EnumSet<FileVisitOption> enOpts = EnumSet.of(FileVisitOption.FOLLOW_LINKS);
        // With FOLLOW_LINKS, the file walk reports a cycle through links to visitFileFailed, which
        // ignores it.
        int sDepth = Integer.MAX_VALUE;

        Files.walkFileTree(csp, enOpts, sDepth, visitor);
      } catch (IOException ioException) {
        DVTLogger.INSTANCE.logError(ioException);
      }
    }
  }

  /**
   * Create and return a FileVisitor that will gather file names during a scan over a directory tree.<br>
   * </p>
   * The visitor will populate 'scannedFileNamesMap' map with an entry for every visited file.
   *
   * @param project
   *          - IProject that triggered the FS scan
   * @param toBeExcludedSet
   *          - the list of excluded paths that needs to be taken into account during scan
   * @see {@link FileVisitor<Path>}
   * @return
   */
  private FileVisitor<Path> createScanVisitor(IProject project, Set<Path> toBeExcludedSet) {

    final IProgressMonitor monitor = BuildConfigManager.getProgressMonitor(project);

    return new FileVisitor<Path>() {

      @Override
      public FileVisitResult visitFileFailed(Path file, IOException ex) throws IOException {

        // Unreadable files are skipped so that a single failure does not abort the whole scan.
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attr) throws IOException {

        if ((null != monitor) && monitor.isCanceled()) {
          return FileVisitResult.TERMINATE;
        }

        String fileName = file.toFile().getName();
        // A new list is created only for the first file with a given name; later files are
        // appended to the list already in the map, so putIfAbsent stores nothing new.
        LinkedList<String> fileList = scannedFileNamesMap.getOrDefault(fileName, new LinkedList<String>());
        fileList.add(file.toAbsolutePath().toString());
        scannedFileNamesMap.putIfAbsent(fileName, fileList);

        return FileVisitResult.CONTINUE;

      }

      @Override
      public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attr) throws IOException {

        if ((null != monitor) && monitor.isCanceled()) {
          return FileVisitResult.TERMINATE;
        }

        // test the exclusion option
        for (Path rvp : toBeExcludedSet) {

          // exclude the sub-tree only
          if (dir.startsWith(rvp)) {
            return FileVisitResult.SKIP_SUBTREE;
          }
        }

        return FileVisitResult.CONTINUE;

      }

      @Override
      public FileVisitResult postVisitDirectory(Path dir, IOException ex) throws IOException {

        return FileVisitResult.CONTINUE;
      }
    };
  }

  /**
   * Collect the set of scan roots from the configured scan locations of a PVlog project.<br>
   * </p>
   * Locations that lie within an already collected location are skipped, so that no returned root is nested in
   * another one.
   *
   * @param iproject
   *          - IProject
   * @return
   */
  private Set<Path> collectScanRoots(IProject iproject) {

    List<String> loopingLocationList = new ArrayList<String>(BuildConfigManager.getPVlogScanLocations(iproject));
    // The "DVT_PROJECT_LOC" placeholder stands for the project location; only its first occurrence
    // is removed.
    if (loopingLocationList.contains("DVT_PROJECT_LOC")) {
      loopingLocationList.remove("DVT_PROJECT_LOC");
      loopingLocationList.add(iproject.getLocation().toOSString());
    }
    // Sorting places a prefix before its extensions, so a nested location directly follows the
    // root that contains it. The check compares path elements, so "/a/b" does not hide "/a/bc".
    Collections.sort(loopingLocationList);

    Set<Path> enclosingPathSet = new HashSet<Path>(1);

    for (String pathStr : loopingLocationList) {
      Path path = Paths.get(pathStr).toAbsolutePath().normalize();

      // we have already added an enclosing path; this one is within that search scope, so ignore it
      if (isWithinAny(path, enclosingPathSet)) {
        continue;
      }

      enclosingPathSet.add(path);
    }

    return enclosingPathSet;
  }

  private static boolean isWithinAny(Path path, Set<Path> roots) {
    for (Path root : roots) {
      if (path.startsWith(root)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Collect the set of excluded paths from the configured excluded locations of a PVlog project.<br>
   *
   * @param iproject
   *          - IProject
   * @return
   */
  private Set<Path> collectExcludedPaths(IProject iproject) {

    Set<String> pathStrSet = BuildConfigManager.getPVlogScanExcludedLocations(iproject);
    if ((null == pathStrSet) || pathStrSet.isEmpty()) {
      return Collections.<Path> emptySet();
    }

    Set<Path> retSet = new HashSet<Path>(pathStrSet.size());

    // add the paths as pure 'Path' objects
    for (String pStr : pathStrSet) {
      retSet.add(Paths.get(pStr).toAbsolutePath().normalize());
    }

    return retSet;
  }

  protected void resolveCaching(IProject project) {
    cachedExtMap = BuildConfigManager.getSvp2SvExtMap(project);
    cachedPatternTagMap = BuildConfigManager.getSvp2SvPatternTagMap(project);
    if (scannedProject != project) {
      scannedFileNamesMap = null;
      scannedProject = project;
    }
  }
  
  protected void clearCaching() {
    cachedExtMap = null;
    cachedPatternTagMap = null;
    scannedFileNamesMap = null;
  }
}
