/*
 * Collects, for a client request, line ranges inside function, covergroup, action-block and
 * instance definitions of source files that lie under a target directory. collectRegions first
 * gets file paths grouped by language from collectPathsByLanguage, which runs the symbol
 * collector's FILE query. It then calls buildRegion for each file, and buildRegion starts
 * collectElementRanges, which recurses through the definition tree and asks the range computer
 * registered in the constructor for each element's ranges. Files that give no ranges are dropped,
 * and at most numberOfFiles files are reported. Each stage polls the cancel indicator and stops
 * early, mostly by returning null.
 */
package ro.evvono.dvt.ls.ai.exploratory;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AISymbolsRequest;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AIExploratoryRegion;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AIExploratoryRegionType;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AIExploratoryRegionsParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AIExploratoryRegionsResponse;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.symbolcollector.DVTSymbolCollector;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;

/**
 * Class implementing different actions performed by the AI
 * modules regarding exploratory analysis.
 */
public class AIExploratoryManager {
  /**
   * Maps the exact runtime class of a definition element to the computer that makes its ranges.
   * The lookup uses getClass(), so a subclass of a registered class has no entry here.
   */
  private Map<Class<?>, IAIExploratoryRangeComputer> rangeComputers;
  /**
   * Lazily created single instance, guarded by the synchronized getInstance.
   */
  private static AIExploratoryManager instance;

  /**
   * Get instance
   */
  public static synchronized AIExploratoryManager getInstance() {
    // The method is synchronized, so two threads calling it for the first time create only one
    // manager and register only one build listener.
    if (instance == null) {
      instance = new AIExploratoryManager();
    }
    return instance;
  }

  private AIExploratoryManager() {
    // The build listener is registered here, so it is added once, when the single instance is
    // first built.
    BuildEventManager.getInstance().addListener(new AIExploratoryBuildListener());
    rangeComputers = new HashMap<>();
    // Only these four classes produce ranges of their own; collectElementRanges still descends
    // into any other element to find nested matches.
    rangeComputers.put(RfFunctionDef.class, new AIExploratoryFunctionDefRangeComputer());
    rangeComputers.put(RfCovergroupDef.class, new AIExploratoryCovergroupDefRangeComputer());
    rangeComputers.put(RfActionBlockDef.class, new AIExploratoryActionBlockDefRangeComputer());
    rangeComputers.put(RfInstanceDef.class, new AIExploratoryInstanceDefRangeComputer());
  }

  /**
   * Collect exploratory regions
   * 
   * @param cancelIndicator
   * @param params
   */
  public AIExploratoryRegionsResponse collectRegions(BooleanSupplier cancelIndicator, AIExploratoryRegionsParams params) {
    AIExploratoryRegionsResponse res = new AIExploratoryRegionsResponse();

    // With no open project there is nothing to query, so the request yields null rather than an
    // empty response.
    if (LSManager.INSTANCE.getIProject() == null) {
      return null;
    }

    // This is null when the request was cancelled or when the symbol collector returned no file
    // prerequisites.
    Map<LanguageKind, Set<ParserPath>> pathsByLanguage = collectPathsByLanguage(cancelIndicator, params.getTargetDirectory());
    if (pathsByLanguage == null) {
      return null;
    }

    // Holds the number of files still to report, and drops by one only for files that give at
    // least one range. With numberOfFiles 2 and files A (no ranges), B, C and D, the response
    // holds B and C. A value of 0 gives an empty response; a negative value never reaches 0, so
    // every file with ranges is reported.
    int noOfFiles = params.getNumberOfFiles();

    for (Map.Entry<LanguageKind, Set<ParserPath>> languagePaths : pathsByLanguage.entrySet()) {
      for (ParserPath path : languagePaths.getValue()) {
        if (cancelIndicator.getAsBoolean()) {
          return null;
        }

        // The break leaves only the inner loop; the outer loop moves to the next language, whose
        // first iteration hits this same check and breaks again.
        if (noOfFiles == 0) {
          break;
        }

        AIExploratoryRegion region = buildRegion(cancelIndicator, path, languagePaths.getKey(), params);
        // Files that produced no ranges are not counted against the file limit.
        if (region != null && region.getRegions() != null && !region.getRegions().isEmpty()) {
          noOfFiles -= 1;
          res.addRegion(region);
        }
      }
    }

    return res;
  }

  /**
   * Create exploratory region for a single file
   * 
   * @param cancelIndicator
   * @param path
   * @param language
   * @param params
   */
  private AIExploratoryRegion buildRegion(BooleanSupplier cancelIndicator, ParserPath path, LanguageKind language, 
                                          AIExploratoryRegionsParams params) {
    // Returns null on cancellation, when the language has no project, when the path has no file
    // definition, or when the file has no children. Otherwise it returns a region even if no
    // ranges were found, and collectRegions filters that case out.
    if (cancelIndicator.getAsBoolean()) {
      return null;
    }

    IRfSingleLangProject project = LSManager.INSTANCE.getIRfProject(language);
    if (project == null) {
      return null;
    }

    IRfFileDef fileDef = project.getFileDefUsingParserPath(path);
    if (fileDef == null) {
      return null;
    }

    List<Range> ranges = new ArrayList<>();
    // Only children that are IRfDefElement instances are walked; other children are skipped.
    Collection<?> childrenObjs = fileDef.getChildren();
    if (childrenObjs == null || childrenObjs.isEmpty()) {
      return null;
    }

    for (Object o : childrenObjs) {
      if (cancelIndicator.getAsBoolean()) {
        return null;
      }

      if (!(o instanceof IRfDefElement)) {
        continue;
      }

      List<Range> elementRanges = collectElementRanges(cancelIndicator, (IRfDefElement) o, fileDef, params);
      if (elementRanges != null) {
        ranges.addAll(elementRanges);
      }
    }

    // The parser path is turned into a file URI so the client can identify the document.
    String uri = LSUtils.INSTANCE.convertFilePathToFileURI(path.toString());
    TextDocumentIdentifier textDocument = new TextDocumentIdentifier(uri);

    return new AIExploratoryRegion(textDocument, ranges);
  }

  /**
   * Collect exploratory ranges for an element
   * 
   * @param cancelIndicator
   * @param o
   * @param fileDef
   * @param params
   */
  private List<Range> collectElementRanges(BooleanSupplier cancelIndicator, IRfDefElement o, IRfFileDef fileDef, AIExploratoryRegionsParams params) {
    // On cancellation this returns an empty list, and the loop in buildRegion sees the
    // cancellation on its next check and returns null.
    if (cancelIndicator.getAsBoolean()) {
      return Collections.emptyList();
    }

    // An element whose defining file is not fileDef is skipped along with its whole subtree, so
    // every range found refers to this document.
    if (o != null && o.getDefFile().equals(fileDef)) {
      List<Range> ranges = new ArrayList<>();

      // An element of a type the request did not ask for is dropped with its whole subtree. For
      // example, a function inside an action block is not reported when ACTION_BLOCK is not in the
      // request.
      if ((o instanceof RfFunctionDef && !params.getExploratoryRegions().contains(AIExploratoryRegionType.FUNCTION_DEFINITION)) ||
          (o instanceof RfCovergroupDef && !params.getExploratoryRegions().contains(AIExploratoryRegionType.COVERGROUP_DEFINITION)) || 
          (o instanceof RfInstanceDef && !params.getExploratoryRegions().contains(AIExploratoryRegionType.MODULE_INSTANCE)) || 
          (o instanceof RfActionBlockDef && !params.getExploratoryRegions().contains(AIExploratoryRegionType.ACTION_BLOCK))) {
        return Collections.emptyList();
      }

      // The computer is looked up by exact class. An element with no computer adds no ranges of
      // its own, but its children are still visited.
      if (rangeComputers.get(o.getClass()) != null) {
        // A null result from the computer is treated as no ranges.
        List<Range> computedRanges = rangeComputers.get(o.getClass()).computeRanges(o, fileDef);
        if (computedRanges != null) {
          ranges.addAll(computedRanges);
        }
      }

      Collection<?> childrenObjs = o.getChildren();
      if (childrenObjs == null || childrenObjs.isEmpty()) {
        return ranges;
      }

      for (Object child : childrenObjs) {
        if (!(child instanceof IRfDefElement)) {
          continue;
        }

        // Recursion goes as deep as the definition tree is nested. Each child's ranges are added
        // after its parent's own ranges, so the list comes out in pre-order.
        ranges.addAll(collectElementRanges(cancelIndicator, (IRfDefElement) child, fileDef, params));
      }

      return ranges;
    }

    return Collections.emptyList();
  }

  /**
   * Groups the parser paths of project files under targetDirectory by language. Returns null on
   * cancellation or when the collector gives no prerequisites. A language still appears as a key,
   * with an empty set, when none of its files lie under the directory.
   */
  private Map<LanguageKind, Set<ParserPath>> collectPathsByLanguage(BooleanSupplier cancelIndicator, String targetDirectory) {
    if (cancelIndicator.getAsBoolean()) {
      return null;
    }

    // Asks the symbol collector for the current project's file-level symbols and passes the cancel
    // indicator through.
    AISymbolsRequest request = new AISymbolsRequest(SymbolQueryKey.FILE.toQuery(), LSManager.INSTANCE.getIProject(), cancelIndicator);
    List<ISymbolCollectorPrerequisite> prerequisites = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(request);
    if (prerequisites == null || prerequisites.isEmpty()) {
      return null;
    }

    Path targetDirectoryPath = Paths.get(targetDirectory);
    // EnumMap iterates in enum declaration order, so collectRegions visits languages in that
    // order. Within a language, the HashSet has no fixed order, so which files fill the file limit
    // can vary between runs.
    Map<LanguageKind, Set<ParserPath>> languagePaths = new EnumMap<>(LanguageKind.class);

    for (ISymbolCollectorPrerequisite prerequisite : prerequisites) {
      if (cancelIndicator.getAsBoolean()) {
        return null;
      }

      if (!(prerequisite instanceof IDVTElementWrapper)) {
        continue;
      }

      IDVTElementWrapper ew = (IDVTElementWrapper) prerequisite;
      LanguageKind lang = ew.getLanguageKind();
      // The language key is added before the element type is checked, so a language whose wrappers
      // hold no file instances still gets an empty set.
      languagePaths.putIfAbsent(lang, new HashSet<>());
      Object element = ew.getRfElement();
      if (!(element instanceof IDVTFileInstance)) {
        continue;
      }

      ParserPath path = ((IDVTFileInstance) element).getParserPath();
      Path pathToCheck = Paths.get(path.path);
      // Path.startsWith compares whole name elements. A target of /a/b matches /a/b/c.sv but not
      // /a/bc/d.sv.
      if (pathToCheck.startsWith(targetDirectoryPath)) {
        languagePaths.get(lang).add(path);
      }
    }

    return languagePaths;
  }
}
