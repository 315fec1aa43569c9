/*
 * Static helpers that support reference search and rename refactoring over design elements. Search
 * code can use them to move collected matches into an Eclipse search result, group dot-star and
 * implicit hits by instance, and filter hits by read/write kind. Rename code can use them to check
 * identifiers, and for matches inside macro calls it builds an InsertEdit that puts a marker
 * comment above the match (createCommentForMacroHit, then createComment, then
 * makeCommentSubstMap). The only shared state is static: the DEBUG_SEARCH flag, read once from the
 * environment, and the mutable CLOSEST_TYPE_CONTAINER_FOR_REFERENCES set; everything else is
 * message and label constants.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.HitType;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.search.favorites.FavoriteQuery;
import ro.evvono.dvt.ui.search.favorites.RfFavoriteUtils;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * Holds no instance state, so each method depends only on its arguments, the static fields and the
 * project or elaboration services it queries.
 */
@SuppressWarnings("restriction")
public class RfReferencesUtils
{
  /**
   * User-facing rename messages; if they are formatted with java.text.MessageFormat, {n} is
   * replaced by an argument and each doubled single quote becomes one quote.
   */
  public static final String NAME_IN_USE_MESSAGE = "There is already {0} with this name.";
  public static final String NAME_IN_ENCLOSING_SCOPE_IN_USE_MESSAGE = "{0} ''{1}'' shadows {2} ''{3}''.";
  public static final String NAME_IN_ENCLOSED_SCOPE_IN_USE_MESSAGE = "{0} ''{1}'' is shadowed by {2} ''{3}''.";
  public static final String CONFLICTS_MESSAGE = "The rename operation results in name conflicts.";
  public static final String MANDATORY_PREVIEW_CHAGES_MESSAGE = "It is mandatory to preview the changes.";
  
  /**
   * Moves the buffered matches into the search result in one addMatches call. A null or empty set
   * is a no-op, so result is only touched when there is something to add.
   */
  public static void flushMatches(Set<BaseFileMatch> matchCandidates, AbstractTextSearchResult result)
  {
    if (matchCandidates != null && !matchCandidates.isEmpty())
    {
      // toArray sizes the array exactly, and because the candidate set is cleared right after, the
      // same matches are never added twice by a later flush.
      result.addMatches(matchCandidates.toArray(new Match[matchCandidates.size()]));
      matchCandidates.clear();
    }
  }
  
  /**
   * Set once per JVM from the environment; changing the variable after class loading has no
   * effect.
   */
  public static final boolean DEBUG_SEARCH;
  private static final String debugSearchVariable = "DVT_DEBUG_SEARCH";
  private static final String debugSearchValue = System.getenv(debugSearchVariable);
  static
  {
    // The flag is true only when the variable is set to "true" in any letter case; unset, empty or
    // any other value leaves search debug logging off.
    DEBUG_SEARCH = debugSearchValue != null && "true".equalsIgnoreCase(debugSearchValue) ? true : false;
  }
  /**
   * Logs at info level only when DEBUG_SEARCH is on; otherwise the message is dropped, though
   * callers still pay for building the string.
   */
  public static void logDebug(String msg)
  {
    if (DEBUG_SEARCH == false)
    {
      return;
    }
    
    DVTLogger.INSTANCE.logInfo(msg);
  }

  public static final String LOG_INSTANCES_PREFIX = "[SEARCH FOR INSTANCES ENGINE BENCHMARK] Time for computing instances of ";
  
  /**
   * Logs how long computing instances took, as endTime minus startTime formatted by StopWatch;
   * startTime must come from System.currentTimeMillis to match.
   */
  public static void logComputeInstancesTime(IRfNamedElement original, long startTime)
  {
    // The end time is read before the null check so that check does not count toward the duration;
    // a null element logs nothing.
    long endTime = System.currentTimeMillis();
    if (original == null)
    {
      return;
    }
    String duration = StopWatch.formatDuration(endTime - startTime);
    String message = LOG_INSTANCES_PREFIX + original.getKindName() + " " + original.getFullNameLabel() + " = " + duration;
    DVTLogger.INSTANCE.logInfo(message);
  }

  /**
   * Counts the leading whitespace characters of one document line. It returns -1 for an empty line
   * or on any exception (which is logged), so callers must treat -1 apart from a count of 0.
   */
  public static int countStartWS(IDocument doc, IRegion lineInformation) throws BadLocationException
  {
    try
    {
      // The region comes from the caller; a region outside the document makes doc.get throw, which
      // the catch below logs and turns into -1.
      String lineStr = doc.get(lineInformation.getOffset(), lineInformation.getLength());
      if (lineStr != null && lineStr.isEmpty() == false)
      {
        int i = 0;
        // For a line made only of whitespace the loop stops at the line length, so "   " gives 3,
        // the same as a line whose text starts at column 3.
        while (i < lineStr.length() && Character.isWhitespace(lineStr.charAt(i)))
        {
          ++i;
        }
        return i;
      }
    }
    catch (Exception e)
    {
      DVTLogger.INSTANCE.logError(e);
    }
    return -1;
  }

  /**
   * Checks whether the name found at the given offset of the line content is only part of a longer identifier.
   */
  public static boolean isContainedInAnotherIdentifierFromLineContent(String name, String lineContent, int lineStart, int lineEnd,
      int offset, boolean extraChar)
  {
    // When extraChar is set, the character checked after the name is one further on, so the
    // character right after the name is skipped.
    int extra = extraChar ? 1 : 0;
    // Both neighbours exist inside the line: the name is a standalone match only if neither
    // neighbour is an identifier character. Example: name "ab" in "x ab;" with lineStart 0,
    // lineEnd 5, offset 2 checks ' ' at index 1 and ';' at index 4, neither is an identifier part,
    // so it returns false.
    if (offset - 1 >= lineStart && offset + name.length() + extra < lineEnd)
    {
      if (Character.isJavaIdentifierPart(lineContent.charAt(offset - 1)) == false
          && Character.isJavaIdentifierPart(lineContent.charAt(offset + name.length() + extra)) == false)
      {
        return false;
      }
      return true;
    }
    // The name starts the line, so only the following character decides; for "abc" with name "ab"
    // at offset 0, 'c' is an identifier part and the result is true.
    if (offset - 1 < lineStart && offset + name.length() + extra < lineEnd)
    {
      return Character.isJavaIdentifierPart(lineContent.charAt(offset + name.length() + extra));
    }
    // The name runs to the line end, so only the preceding character decides.
    if (offset + name.length() + extra >= lineEnd && offset - 1 >= lineStart)
    {
      return Character.isJavaIdentifierPart(lineContent.charAt(offset - 1));
    }
    // Reached only when the name neither has a preceding character nor stops before lineEnd, such
    // as a name filling the whole line; that counts as a standalone match.
    return false;
  }

  /**
   * Decides whether a found element should take part in a reader/writer search for origTarget,
   * using canBeReadOrWritten on both sides.
   */
  public static boolean checkFoundElementForReadAndWrite(IRfNamedElement target, IRfNamedElement origTarget)
  {
    if (target == origTarget && canBeReadOrWritten(target))
    {
      return true;
    }
    
    // An implicit function-result field as the original target accepts any found element, even one
    // that is not a field.
    if (origTarget instanceof IRfFieldElement && ((IRfFieldElement)origTarget).isFunctionResultImplicit()) {
      return true;
    }
    
    // Different elements are both accepted when each one can be read or written.
    if (canBeReadOrWritten(target) && canBeReadOrWritten(origTarget))
    {
      return true;
    }
    
    return false;
  }

  /**
   * Only field elements can be read or written; anything else, null included, returns false here.
   */
  public static boolean canBeReadOrWritten(IRfNamedElement element)
  {
    if (element instanceof IRfFieldElement == false)
    {
      return false;
    }
  
    // all events can be read and written
    if (((IRfFieldElement)element).isEvent())
    {
      return true;
    }
  
    // The field kind is an int matched against a fixed list of values; kinds outside the list, and
    // non-event fields of those kinds, cannot be read or written.
    switch (((IRfFieldElement) element).getFieldKind())
    {
      case 1:
      case 2:
      case 4:
      case 128:
      case 256:
      case 512:
      case 8192:
      case 16384:
      case 32768:
      case 65536:
      case 131072:
      case 262144:
      case 524288:
      case 1048576:
      case 2097152:
        
        return true;
      default:
    }
    
    return false;
  }

  /**
   * Maps a port-like field to the RWKind used for hits on it. Elements that fail
   * RfSearchUtils.canBeReadOrWritten get NONE, so the cast below only runs on field elements that
   * pass that check.
   */
  public static RWKind getPortElementWriteType(IRfNamedElement namedElement)
  {
    if (RfSearchUtils.canBeReadOrWritten(namedElement) == false)
    {
      return RWKind.NONE;
    }
    
    // Inout is tested first, so a field that reports both inout and output gets READ_WRITE.
    if (((IRfFieldElement)namedElement).isInout())
    {
      return RWKind.READ_WRITE;
    }
    if (((IRfFieldElement)namedElement).isOutput())
    {
      return RWKind.READ;
    }
    return RWKind.WRITE;
  }
  
  public static final String FORCE_ASSIGNMENTS = "Force assignments";
  public static final String REPORT_CLAUSES = "Report clauses";
  
  public static final String FORCE_ASSIGNMENTS_STRING = "force_assignments";
  public static final String REPORT_ASSIGNMENTS_STRING = "report_clauses";
  
  /**
   * Builds the predefined favourite searches per language and returns them serialized by
   * RfFavoriteUtils. The map keys "SystemVerilog" and "VHDL" match the language string passed to
   * each FavoriteQuery.
   */
  public static String getDefaultSearches()
  {
  
    // The query lists are put into the map before they are filled, which works because the map
    // holds references to the same lists that are added to below.
    Map<String, List<FavoriteQuery>> defaultQueries = new HashMap<String, List<FavoriteQuery>>();
    List<FavoriteQuery> svFav = new ArrayList<FavoriteQuery>();
    List<FavoriteQuery> vhdlFav = new ArrayList<FavoriteQuery>();
    defaultQueries.put("SystemVerilog", svFav);
    defaultQueries.put("VHDL", vhdlFav);
  
    // Each FavoriteQuery takes the names to search for, the language, a display label and a final
    // false flag; the labels used here are static string constants declared further down in the
    // class.
    FavoriteQuery simControlTasks = new FavoriteQuery(Arrays.asList(new String[] { "$stop", "$finish", "$exit" }), "SystemVerilog",
        simulationControlTasks, false);
    FavoriteQuery displayTasks = new FavoriteQuery(Arrays.asList(new String[] { "$display", "$displayb", "$displayo", "$displayh", "$write", "$writeb",
        "$writeo", "$writeh", "$strobe", "$strobeb", "$strobeh", "$strobeo", "$monitor", "$monitorb", "$monitorh", "$monitoro", "$monitoroff",
        "$monitoron" }), "SystemVerilog", displaySystemTasks, false);
    
    FavoriteQuery uvmTasks = new FavoriteQuery(Arrays.asList(new String[] { "`uvm_fatal", "`uvm_error", "`uvm_warning", "`uvm_info", "`ovm_fatal",
        "`ovm_error", "`ovm_warning", "`ovm_info" }), "SystemVerilog", uvmReportingMacros, false);
    
    // FORCE_ASSIGNMENTS_STRING here is a search keyword string and not a symbol name, unlike the
    // $-prefixed system tasks above.
    FavoriteQuery forceAssignments = new FavoriteQuery(Arrays.asList(new String[] { FORCE_ASSIGNMENTS_STRING }), "SystemVerilog", FORCE_ASSIGNMENTS, false);
    
    FavoriteQuery commandLineQuery = new FavoriteQuery(Arrays.asList(new String[] { "$test$plusargs", "$value$plusargs" }), "SystemVerilog", commandLineInputTasks, false);

    // Names here are dotted package.class.method paths for both the uvm_pkg and ovm_pkg variants
    // of each override method.
    FavoriteQuery setFactoryOverridesQuery = new FavoriteQuery(Arrays.asList(new String[] { 
      "uvm_pkg.uvm_component.set_type_override_by_type", 
      "uvm_pkg.uvm_component.set_inst_override_by_type", 
      "uvm_pkg.uvm_component.set_type_override", 
      "uvm_pkg.uvm_component.set_inst_override",
      "uvm_pkg.uvm_factory.set_inst_override_by_type", 
      "uvm_pkg.uvm_factory.set_inst_override_by_name", 
      "uvm_pkg.uvm_factory.set_type_override_by_type", 
      "uvm_pkg.uvm_factory.set_type_override_by_name",
      "uvm_pkg.uvm_component_registry.set_type_override", 
      "uvm_pkg.uvm_component_registry.set_inst_override",
      "uvm_pkg.uvm_object_registry.set_type_override",
      "uvm_pkg.uvm_object_registry.set_inst_override",
      "ovm_pkg.ovm_component.set_type_override_by_type", 
      "ovm_pkg.ovm_component.set_inst_override_by_type", 
      "ovm_pkg.ovm_component.set_type_override", 
      "ovm_pkg.ovm_component.set_inst_override",
      "ovm_pkg.ovm_factory.set_inst_override_by_type", 
      "ovm_pkg.ovm_factory.set_inst_override_by_name", 
      "ovm_pkg.ovm_factory.set_type_override_by_type", 
      "ovm_pkg.ovm_factory.set_type_override_by_name",
      "ovm_pkg.ovm_component_registry.set_type_override", 
      "ovm_pkg.ovm_component_registry.set_inst_override",
      "ovm_pkg.ovm_object_registry.set_type_override",
      "ovm_pkg.ovm_object_registry.set_inst_override"
      }), "SystemVerilog", UVM_FACTORY_OVERRIDES, false);
    
    // These getter and setter entries use the "uvm_pkg::" and "ovm_pkg::" prefixes; they are passed
    // through unchanged.
    FavoriteQuery searchForUVMConfigGetters = new FavoriteQuery(Arrays.asList(new String[] {
        "uvm_pkg::uvm_component.get_config_int",
        "uvm_pkg::uvm_component.get_config_string",
        "uvm_pkg::uvm_component.get_config_object",
        "uvm_pkg::uvm_config_db.get",
        "ovm_pkg::ovm_component.get_config_int",
        "ovm_pkg::ovm_component.get_config_string",
        "ovm_pkg::ovm_component.get_config_object",
        "ovm_pkg::ovm_config_db.get",
        }), "SystemVerilog", UVM_CONDIF_DB_GETTERS, false);
    
    FavoriteQuery searchForUVMConfigSetters = new FavoriteQuery(Arrays.asList(new String[] {
        "uvm_pkg::uvm_component.set_config_int",
        "uvm_pkg::uvm_component.set_config_string",
        "uvm_pkg::uvm_component.set_config_object",
        "uvm_pkg::uvm_config_db.set",
        "ovm_pkg::ovm_component.set_config_int",
        "ovm_pkg::ovm_component.set_config_string",
        "ovm_pkg::ovm_component.set_config_object",
        "ovm_pkg::ovm_config_db.set",
        }), "SystemVerilog", UVM_CONDIF_DB_SETTERS, false);
    
    /* SV */
    svFav.add(simControlTasks);
    // The order of the add calls sets the order of the queries in each language list before
    // serialization.
    svFav.add(displayTasks);
    svFav.add(uvmTasks);
    svFav.add(forceAssignments);
    svFav.add(commandLineQuery);
    svFav.add(setFactoryOverridesQuery);
    svFav.add(searchForUVMConfigGetters);
    svFav.add(searchForUVMConfigSetters);
    
    /* VHDL */
    FavoriteQuery forceAssignmentsVHDL = new FavoriteQuery(Arrays.asList(new String[] { FORCE_ASSIGNMENTS_STRING }), "VHDL", FORCE_ASSIGNMENTS, false);
    // REPORT_ASSIGNMENTS_STRING is paired with the REPORT_CLAUSES label; the names of the two
    // constants differ.
    FavoriteQuery reportAssignmentsVHDL = new FavoriteQuery(Arrays.asList(new String[] { REPORT_ASSIGNMENTS_STRING }), "VHDL", REPORT_CLAUSES, false);
    FavoriteQuery simControlProcedures = new FavoriteQuery(Arrays.asList(new String[] { "std.env.stop", "std.env.finish" }), "VHDL", SIMULATION_CONTROL_PROCEDURES, false);

    vhdlFav.add(forceAssignmentsVHDL);
    vhdlFav.add(reportAssignmentsVHDL);
    vhdlFav.add(simControlProcedures);
    
    // Only two languages are serialized: eight SystemVerilog queries and three VHDL queries.
    return RfFavoriteUtils.getSerializedPredefinedSearchQueries(defaultQueries);
  }
  
  public static final String TextSearchVisitor_canceled = "Operation Canceled";
  public static final String SIMULATION_CONTROL_PROCEDURES = "Simulation control procedures";
  private static final String commandLineInputTasks = "Command line input system tasks";
  private static final String simulationControlTasks = "Simulation control tasks";
  private static final String displaySystemTasks = "Display system tasks";
  private static final String uvmReportingMacros = "UVM reporting macros";
  public static final String UVM_FACTORY_OVERRIDES = "UVM Factory Overrides";
  public static final String UVM_CONDIF_DB_GETTERS = "UVM Config DB Getters";
  public static final String UVM_CONDIF_DB_SETTERS = "UVM Config DB Setters";

  /**
   * Merges the per-project file sets into one set; a path queried under several projects appears
   * once, since ParserPath equality decides duplicates in the HashSet.
   */
  public static Set<ParserPath> getSearchedFiles(Map<IProject, Set<ParserPath>> queriedIProjectFiles)
  {
    // The empty case returns the shared immutable empty set, so callers must not add to the result
    // in that case.
    if (queriedIProjectFiles == null || queriedIProjectFiles.isEmpty())
    {
      return Collections.emptySet();
    }
    
    // The non-empty case returns a new mutable HashSet, which can still be empty if every project
    // maps to a null or empty set.
    Set<ParserPath> filesSet = new HashSet<ParserPath>();
    for (Set<ParserPath> list : queriedIProjectFiles.values())
    {
      if (list == null || list.isEmpty())
      {
        continue;
      }
      filesSet.addAll(list);
    }
    return filesSet;
  }
  
  /**
   * Starts empty and is a plain mutable HashSet, so any code holding it can add or remove scope
   * classes, and it is not synchronized.
   */
  public static final Set<Class<? extends IRfScopeElement>> CLOSEST_TYPE_CONTAINER_FOR_REFERENCES = new HashSet<Class<? extends IRfScopeElement>>();
  
  /**
   * Upper-cases only the first character, so "abc" becomes "Abc" and "aBC" becomes "ABC"; null and
   * empty strings come back unchanged.
   */
  public static String capitalize(String string)
  {
    if (string == null || string.isEmpty())
    {
      return string;
    }
    
    String first = string.substring(0, 1).toUpperCase();
    String rest = string.substring(1);
    return first + rest;
  }

  /**
   * Tells whether the elaboration memory holds any instance for the item.
   */
  public static boolean isElaboratedInstance(IRfSingleLangProject project, IRfInstanceElement item)
  {
    ELManager manager = project.getELManager();
    // Without an elaboration manager or memory there is nothing to check, so the item is treated
    // as elaborated rather than filtered out.
    if (manager == null) return true;
    IELMemory elMemory = manager.getMemory();
    if (elMemory == null) return true;
    // A null or empty result from findInstancesFor is the only case that returns false.
    final List<ELInstance> instances = elMemory.findInstancesFor(item, 1);
    
    if (instances == null || instances.isEmpty())
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Groups dot-star and implicit search hits by the instance they belong to; other hit types are
   * ignored and an empty input gives an empty, mutable map.
   */
  public static Map<IRfInstanceElement,List<SearchHit>> getDotStarImplicitMatches(final Set<SearchHit> matches)
  {
    Map<IRfInstanceElement,List<SearchHit>> matchesMap = new HashMap<IRfInstanceElement, List<SearchHit>>();
    if (matches == null || matches.isEmpty()) return matchesMap;
    
    for (SearchHit lineSearchHit : matches)
    {
      IRfInstanceElement instance = lineSearchHit.getInstance();
      HitType type = lineSearchHit.getHitType();
      // Only DOTSTAR and IMPLICIT hits are grouped; every other hit type is skipped.
      if (type != HitType.DOTSTAR && type != HitType.IMPLICIT)
      {
        continue;
      }
      // Lists are created the first time an instance is seen, so each key maps to a non-empty list
      // in iteration order; a null instance is allowed as a HashMap key.
      List<SearchHit> list = matchesMap.get(instance);
      if (list == null)
      {
        list = new ArrayList<SearchHit>();
        matchesMap.put(instance, list);
      }
      list.add(lineSearchHit);
    }
    return matchesMap;
  }
  
  /**
   * Checks a proposed new name: empty or null fails, a leading backslash passes, otherwise Java
   * identifier character rules apply.
   */
  public static boolean isValidIndentifierName(String name)
  {
    if (name == null || name.length() == 0)
    {
      return false;
    }
    
    char[] nameChars = name.toCharArray();
    // escaped identifier
    if (nameChars[0] == '\\')
    {
      // it might contain weird chars but it's escaped
      return true;
    }
    
    // A leading '$' is rejected even though Java allows it to start an identifier, so "$x" fails
    // while "x$" passes the loop below.
    if (Character.isJavaIdentifierStart(nameChars[0]) == false || nameChars[0] == '$')
    {
      return false;
    }
    for (int i = 1; i < nameChars.length; i++)
    {
      if (Character.isJavaIdentifierPart(nameChars[i]) == false)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns false to keep a hit and true to skip it, depending on whether the hit's RWKind fits
   * the requested search type.
   */
  public static boolean shouldSkipReadersWritersUsages(RWSearchTypeEnum searchType, RWKind hitType)
  {
    // A plain usages search keeps every hit, whatever its kind.
    if (searchType == RWSearchTypeEnum.USAGES)
    {
      return false;
    }
    
    // keep readers when searching for readers
    if (searchType == RWSearchTypeEnum.READERS && (hitType == RWKind.READ || hitType == RWKind.READ_WRITE))
    {
      return false;
    }
    // keep writers when searching for writers
    if (searchType == RWSearchTypeEnum.WRITERS && (hitType == RWKind.WRITE || hitType == RWKind.READ_WRITE))
    {
      return false;
    }
    // keep getters when searching for getters
    if (searchType == RWSearchTypeEnum.GETTERS && hitType == RWKind.GETTER)
    {
      return false;
    }
    // keep setters when searching for setters
    if (searchType == RWSearchTypeEnum.SETTERS && hitType == RWKind.SETTER)
    {
      return false;
    }
    
    // Any other pairing is skipped, such as a READ hit in a WRITERS search or a NONE hit in any
    // search except usages.
    return true;
  }

  /**
   * Walks the elaboration memory of the project and marks the hit when the elaborated type of the
   * instance differs from its declared associated type.
   */
  public static void changeToPostConfigHit(IProject project, final IRfInstanceElement instance, final SearchHit hit)
  {
    
    IELMemory manager = RfMixedLangManager.getInstance().getELMemory(project);
    if (manager == null) return;
    
    // Without a declared associated type there is nothing to compare, so the hit is left unmarked.
    final IRfNamedElement associatedType = instance.getAssociatedType();
    if (associatedType == null) return;
    
    // an elaborated instance whose type differs from the declared one marks the hit
    manager.visitAll(new IELMemory.IELMemoryVisitor()
    {
      @Override
      public boolean visitInstance(ElementPath instPath, ELInstance elInst)
      {
        // The instance is compared by identity, so only elaborated instances of this exact element
        // are examined.
        if (elInst.getElement() == instance)
        {
          IRfNamedElement type = elInst.getNamedElement(true);
          // A missing elaborated type, an error element, or a type equal to the declared one
          // leaves the hit unmarked and the visitor returns true.
          if (type == null || type instanceof ErrorDesignElement || type.checkEquals(associatedType))
          {
            return true;
          }
          
          // The hit is marked, and this is the only branch of the visitor that returns false.
          hit.markNotified();
          return false;
        }
        return true;
      }
      
    });
  }

  /**
   * Array form of the dot-star and implicit grouping, working on file matches; it depends on
   * isDotstar and isImplicit instead of a hit type.
   */
  public static Map<IRfInstanceElement, List<BaseFileMatch>> getDotStarImplicitMatches(Match[] matches)
  {
    Map<IRfInstanceElement,List<BaseFileMatch>> matchesMap = new HashMap<IRfInstanceElement, List<BaseFileMatch>>();
    if (matches == null || matches.length == 0)
    {
      return matchesMap;
    }
    for (Match match : matches)
    {
      // Every element must be a BaseFileMatch; any other Match subtype makes this cast throw
      // ClassCastException.
      BaseFileMatch lineFileMatch = (BaseFileMatch) match;
      IRfInstanceElement instance = lineFileMatch.getInstanceElement();
      if (lineFileMatch.isDotstar() || lineFileMatch.isImplicit())
      {
        List<BaseFileMatch> list = matchesMap.get(instance);
        if (list == null)
        {
          list = new ArrayList<BaseFileMatch>();
          matchesMap.put(instance, list);
        }
        list.add(lineFileMatch);
      }
    }
    return matchesMap;
  }
  
  /**
   * Uses the rename info's search text as the replacement name and delegates to the string
   * overload.
   */
  public static InsertEdit createCommentForMacroHit(BaseFileMatch lineFileMatch, DVTRenameRefactorInfo renameRefactorInfo,IRfNamedElement origMethod)
  {
    String replacement = renameRefactorInfo.getSearchText();
    return createCommentForMacroHit(lineFileMatch, replacement, origMethod);
  }

  /**
   * Builds a marker comment naming the element kind, its full name label and the new name, and
   * places it above the line holding the match in the match's file.
   */
  public static InsertEdit createCommentForMacroHit(final BaseFileMatch lineFileMatch, final String replacement, IRfNamedElement origMethod)
  {
    String comment = " FIXME: Rename usage of " + origMethod.getKindName() + 
        " '" + origMethod.getFullNameLabel() +
        "' to '" + replacement + "' inside the macro call below";
    return createComment(lineFileMatch.getFile(), lineFileMatch.getOffset(), comment, origMethod);
  }
  
  /**
   * Builds an InsertEdit that puts "//" plus the comment on a new line above the line containing
   * offset, with the same indent as that line. It returns null for an empty comment or when the
   * document cannot be read or the offset is out of range.
   */
  public static InsertEdit createComment(IFile file, int offset, String comment, IRfNamedElement designElement)
  {
    if (comment == null || comment.length() == 0)
    {
      return null;
    }
    
    // StrSubstitutor replaces ${element-signature} placeholders in the comment with the element's
    // one-line signature; without a design element the comment is used as given.
    if (designElement != null)
    {
      Map<String, String> valuesMap = makeCommentSubstMap(designElement);

      comment = StrSubstitutor.replace(comment, valuesMap);
    }
    
    try
    {
      IDocument document = RfGUIReferencesUtils.getDocument(file);
      // The indent is taken from the line holding the offset, so the new comment lines up with the
      // matched code.
      String prefix = DVTDocumentUtils.getLineIndent(offset, document);
      int lineN = document.getLineOfOffset(offset);
      String lineBreak = "";
      boolean hasFirstLine = lineN > 0;
      if (hasFirstLine)
      {
        IRegion region = document.getLineInformation(lineN - 1);
        lineBreak = document.get(region.getOffset(), region.getLength());
        // If the previous line ends with a backslash, the matched line sits inside a continued
        // macro, so the comment line also ends with a backslash to keep the continuation unbroken.
        if (lineBreak.endsWith("\\"))
        {
          lineBreak = "\\";
        }
        else
        {
          lineBreak = "";
        }
      }
      
      IRegion region = document.getLineInformationOfOffset(offset);
      
      // The edit inserts at the start of the offset's line and ends with the document's first-line
      // delimiter, so the original line moves down unchanged.
      return new InsertEdit(region.getOffset(), prefix + "//" + comment + lineBreak + document.getLineDelimiter(0));
    }
    catch (CoreException e)
    {
      DVTLogger.INSTANCE.logError(e);
    }
    catch (BadLocationException e)
    {
      DVTLogger.INSTANCE.logError(e);
    }
    // Reached only after a logged CoreException or BadLocationException.
    return null;
  }

  /**
   * Builds the substitution map used by createComment; its only key is element-signature.
   */
  public static Map<String, String> makeCommentSubstMap(IRfNamedElement designElement)
  {
    Map<String, String> valuesMap = new HashMap<String, String>();
    
    String sign = designElement.getSignature();
    // Line breaks inside the signature become single spaces, so the substituted value fits on the
    // one comment line.
    sign = DVTStringUtil.replaceAll2(DVTStringUtil.anyLineBreakPattern, sign, " ");
    valuesMap.put("element-signature", sign);
    return valuesMap;
  }
  
  /**
   * Replaces each tab with exactly one space, so the length and every character offset stay the
   * same; "\tx" becomes " x".
   */
  public static String computeContents(final String content)
  {
    // Content with no tab is returned as the same instance without copying.
    if (content == null || content.contains("\t") == false)
    {
      return content;
    }
    
    StringBuilder sb = new StringBuilder();
    for (char c : content.toCharArray())
    {
      switch (c)
      {
        case '\t':
          sb.append(' ');
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }
  
  /**
   * Returns a label such as "Exact match [foo(a);]" with the line contents trimmed, or an empty
   * string when the match or its line element is missing.
   */
  public static String getFileMatchString(BaseFileMatch lineFileMatch) {
    if (lineFileMatch == null)
    {
      return "";
    }
    LineElement lineElement = lineFileMatch.getLineElement();
    if (lineElement == null)
    {
      return "";
    }
    // An in-scope match is reported as "Potential" and any other as "Exact".
    String preffix = lineFileMatch.isInScope() ? "Potential " : "Exact ";
    return preffix + "match [" + lineElement.getContents().trim() + "]";
  }
  
  /**
   * String version of the leading-whitespace count: -1 for null or empty input, otherwise the
   * number of whitespace characters before the first other one.
   */
  public static int countStartWS(String lineStr)
      throws BadLocationException
  {
    try
    {
  
      // Null is handled here, so the catch below is reached only by an unexpected runtime
      // exception.
      if (lineStr == null || lineStr.isEmpty())
      {
        return -1;
      }
  
      int i = 0;
      while (i < lineStr.length() && Character.isWhitespace(lineStr.charAt(i)))
      {
        ++i;
      }
      return i;
    }
    catch (Exception e)
    {
      DVTLogger.INSTANCE.logError(e);
    }
    return -1;
  }
  
  public static final String NEW_NAME_IS_SAME_AS_OLD_NAME = "New name is the same as old name.";
  public static final String YOU_MUST_PROVIDE_A_NEW_NAME = "You must provide a new name.";
  public static final String POTENTIAL_MATCHES_WARNING_MESSAGE = "Found potential matches. It is mandatory to preview the changes.";
  public static final String ELABORATION_MATCHES_WARNING_MESSAGE = "Found post-config matches. It is mandatory to preview the changes.";
  public static final String MATCHES_INSIDE_MACRO_CALL_WARNING_MESSAGE = "Found matches inside macro calls. It is mandatory to preview the changes.";
  /**
   * The {0} sits right after "name" with no space, so any argument must bring its own leading
   * space.
   */
  public static final String NEW_NAME_IS_NOT_A_VALID_IDENTIFIER_PREFIX_WITH_TO_ESCAPE_IT = "New name{0} is not a valid identifier, prefix with '\\' to escape it.";
  public static final String POTENTIAL_MATCH_ERROR_MESSAGE = " [Not resolved in context - ";
  public static final String INCOMPLETE_SEARCH = " (incomplete)";
  public static final String NEW_NAME_IS_A_KEYWORD = "New name {0} is a keyword.";
  public static final String THE_METHOD_SIGNATURE_HAS_NOT_CHANGED = "The method signature has not changed";
  public static final String METHOD_NAME_CANNOT_BE_EMPTY = "Method name cannot be empty";
  public static final String DUPLICATE_PARAMETERS_NOT_ALLOWED = "Duplicate argument: {0}";
  public static final String PARAMETER_TYPE_CANNOT_BE_EMPTY = "Argument type cannot be empty";
  public static final String A_NEWLY_ADDED_PARAMETER_MUST_HAVE_A_DEFAULT_VALUE = "Value cannot be empty";
  public static final String PARAMETER_NAME_CANNOT_BE_EMPTY = "Argument name cannot be empty";
  /**
   * These marker texts start with a space, fitting right after "//" the way createComment builds
   * its lines, and use '' for quotes around the {0} name.
   */
  public static final String FIXME_CANNOT_PERFORM_OPERATION = " FIXME: Cannot perform the requested operation on the arguments of ''{0}'' in this context";
  public static final String FIXME_CANNOT_PERFORM_OPERATION_DUE_TO_MACROS = " FIXME: Cannot perform the requested operation on the arguments of ''{0}'' in the context below due to the use of preprocessing macros";
  public static final String FIXME_CANNOT_PERFORM_OPERATION_MIXED_CALL = " FIXME: Cannot perform the requested operation on the arguments of ''{0}'' in the context below due to the use of both positional and named arguments";

}
