package ro.evvono.vhdldt.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.vhdldt.model.reflection.RfNonStandardProblem;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.ui.persistenttask.TaskInfoWrapper;

/**
 * The Class VhdlUtil.
 * Contains communication tools for analyzer and compiler.
 */
public class VhdlUtil
{
  private VhdlFileInstancesMap fFileInstancesMap;
  private Map<ParserPath, List<TaskInfoWrapper>> fTaskTableMap;
  private Map<ParserPath, Set<VhdlProblem>> fErrorTableMap;
  private Map<ParserPath, Set<VhdlProblem>> fWarningTableMap; // analysis and compile warnings
  private Map<ParserPath, Boolean> fEncryptedTableMap;
  private VhdlFileInstance fCurrentFileInstance;
  protected static boolean fDebugMode = false;
  public final static String SEVERITY_ERROR = "*** Error: ";
  public final static String SEVERITY_WARNING = "*** Warning: ";
  protected final static String DEBUG_PREFIX = "*** Debug: ";
  protected final static String LOADING_MESSAGE = "Parsing file: ";
  private final static String NON_STANDARD_SEVERITY = SEVERITY_WARNING;
  private final static String NON_STANDARD_COMMON_ID = "NON_STANDARD_";
  private int MAX_ISSUE_KIND_PER_FILE = 100;
  
  private SkipCompileFilter fSkipCompileFilter;

  private boolean isVendorLibrary;

  /** Holds the specified preferences for parsing comments. */
  private static DVTCodeCommentsPreferences fCommentsPreferences= new DVTCodeCommentsPreferences();

  // -------------- Debug Section -----------------------------------
  protected List<IParsingListener> fParsingListeners = new ArrayList<IParsingListener>();

  // --------------- Constructors ---------------------------------
  /**
   * Instantiates a new VhdlUtil.
   */
  protected VhdlUtil()
  {
    fErrorTableMap = new HashMap<ParserPath, Set<VhdlProblem>>();
    fWarningTableMap = new HashMap<ParserPath, Set<VhdlProblem>>();
    fTaskTableMap = new HashMap<ParserPath, List<TaskInfoWrapper>>();
    fEncryptedTableMap = new HashMap<ParserPath, Boolean>();
  }

  /**
   * Sets the comments preferences.
   *
   * @param commentsPreferences the new comments preferences
   */
  public static void setCommentsPreferences(DVTCodeCommentsPreferences commentsPreferences)
  {
    // A null argument restores the default preferences, so fCommentsPreferences is never null.
    fCommentsPreferences= commentsPreferences == null ? new DVTCodeCommentsPreferences() : commentsPreferences;
  }
  
  public void restoreFileInstancesMap(VhdlFileInstancesMap fileInstancesMap){
	  this.fFileInstancesMap = fileInstancesMap;
  }
  
  protected List<VhdlFileInstance> getFileInstances(ParserPath path){
	  return fFileInstancesMap.getFileInstances(path);
  }
  
  public void addFileInstance(VhdlFileInstance fileInstance){
	  fFileInstancesMap.addFileInstance(fileInstance);
  }
  
  protected void removeFileInstance(ParserPath path){
	  fFileInstancesMap.removeFileInstance(path);
  }

  /**
   * Replaces the maps rather than clearing them, so maps handed out earlier through the getters
   * keep their old contents.
   */
  protected void reportClean()
  {
    fErrorTableMap = new HashMap<ParserPath, Set<VhdlProblem>>();
    fWarningTableMap = new HashMap<ParserPath, Set<VhdlProblem>>();
    fTaskTableMap = new HashMap<ParserPath, List<TaskInfoWrapper>>();
    fEncryptedTableMap = new HashMap<ParserPath, Boolean>();
  }

  /**
   * A path has problems when errors or warnings were reported for it.
   */
  public boolean hasProblems(ParserPath parserPath)
  {
    Set<VhdlProblem> errors = fErrorTableMap.get(parserPath);
    Set<VhdlProblem> warnings = fWarningTableMap.get(parserPath);
    return (errors != null && !errors.isEmpty()) || (warnings != null && !warnings.isEmpty());
  }

  /**
   * Ends a parse: the file instance it parsed is no longer the current one.
   */
  protected void finishParsing()
  {
    fCurrentFileInstance = null;
  }

  protected Map<ParserPath, Set<VhdlProblem>> getErrorsMap()
  {
    return fErrorTableMap;
  }

  protected Map<ParserPath, Set<VhdlProblem>> getWarningsMap()
  {
    return fWarningTableMap;
  }

  protected Map<ParserPath, List<TaskInfoWrapper>> getTasksMap()
  {
    return fTaskTableMap;
  }

  public void setSkipCompileFilter(SkipCompileFilter skipCompileFilter){
	  fSkipCompileFilter = skipCompileFilter;
  }
  
  /**
   * With no filter set, no file is ignored.
   */
  public boolean isIgnored(File file){
	  if (fSkipCompileFilter == null){
		  return false;
	  }
	  ParserPath parserPath = new ParserPath(file.getAbsolutePath());
	  return fSkipCompileFilter.shouldSkip(parserPath, true);
  }
  
  protected void reportError(String severity, String filename, IBuildConfigParserConstants.LanguageSyntax languageSyntax,
      int line, int offsetStart, int length, String message)
  {
    ParserPath parserPath = new ParserPath(filename);
    //capitalize the first letter of the message
    if (message != null && message.length() > 1)
    {
      message = message.substring(0, 1).toUpperCase() + message.substring(1);
    }

    boolean isNonStandard = message == null ? false : message.startsWith(NON_STANDARD_COMMON_ID);
    // Non-standard messages get no syntax-name prefix, since their text already carries their own
    // ID.
    String messagePrefix = isNonStandard ? null : getLanguageSyntaxName(languageSyntax) + ":";
    // Only the exact SEVERITY_ERROR and SEVERITY_WARNING strings are recorded; any other severity,
    // or null, is ignored.
    if (severity != null && severity.equals(SEVERITY_ERROR))
    {
      Set<VhdlProblem> errorTable = getErrors(parserPath);
      // limit the number of issues per file, except for non standard ones
      if (errorTable.size() < MAX_ISSUE_KIND_PER_FILE || isNonStandard)
      {
        // 1 = error
        VhdlProblem problem = new VhdlProblem(1, filename, messagePrefix, line, message,
        		fCurrentFileInstance.getIndex(), fCurrentFileInstance.getInvocNumber());
        // Offsets are set only for a valid range; otherwise the problem carries only its line.
        if (offsetStart >= 0 && length > 0)
        {
          problem.setOffsetStart(offsetStart);
          problem.setOffsetEnd(offsetStart + length);
        }
        // The sets are LinkedHashSets, so problems keep the order they were reported and
        // duplicates are not added twice.
        if (!errorTable.contains(problem))
        {
          errorTable.add(problem);
        }
      }
    }
    else if (severity != null && severity.equals(SEVERITY_WARNING))
    {
      Set<VhdlProblem> warningTable = getWarnings(parserPath);
      // limit the number of issues per file, except for non standard ones
      if (warningTable.size() < MAX_ISSUE_KIND_PER_FILE || isNonStandard)
      {
        // 0 = warning
        VhdlProblem problem = new VhdlProblem(0, filename, messagePrefix, line, message,
        		fCurrentFileInstance.getIndex(), fCurrentFileInstance.getInvocNumber());
        if (offsetStart >= 0 && length > 0)
        {
          problem.setOffsetStart(offsetStart);
          problem.setOffsetEnd(offsetStart + length);
        }
        if (!warningTable.contains(problem))
        {
          warningTable.add(problem);
        }
      }
    }
  }

  protected void cleanMessages(ParserPath parserPath)
  {
    if (fWarningTableMap.containsKey(parserPath))
    {
      fWarningTableMap.remove(parserPath);
    }
    if (fErrorTableMap.containsKey(parserPath))
    {
      fErrorTableMap.remove(parserPath);
    }
    if (fTaskTableMap.containsKey(parserPath))
    {
      fTaskTableMap.remove(parserPath);
    }
    if (fEncryptedTableMap.containsKey(parserPath))
    {
      fEncryptedTableMap.remove(parserPath);
    }
  }

  /**
   * Creates and stores an empty set on first access, so callers always get a set they can add to.
   */
  public Set<VhdlProblem> getWarnings(ParserPath parserPath)
  {
    if (fWarningTableMap.containsKey(parserPath))
    {
      return fWarningTableMap.get(parserPath);
    }
    Set<VhdlProblem> warningTable = new LinkedHashSet<VhdlProblem>();
    fWarningTableMap.put(parserPath, warningTable);
    return warningTable;
  }

  public Set<VhdlProblem> getErrors(ParserPath parserPath)
  {
    if (fErrorTableMap.containsKey(parserPath))
    {
      return fErrorTableMap.get(parserPath);
    }
    Set<VhdlProblem> errorTable = new LinkedHashSet<VhdlProblem>();
    fErrorTableMap.put(parserPath, errorTable);
    return errorTable;
  }

  /**
   * @param path
   * @return list with TaskInfoWrapper objects created from task tags from current file
   */
  public List<TaskInfoWrapper> getTasks(ParserPath path)
  {
    // As with problems, an empty list is created and stored on first access.
    if (fTaskTableMap.containsKey(path))
    {
      return fTaskTableMap.get(path);
    }
    List<TaskInfoWrapper> taskTable = new LinkedList<TaskInfoWrapper>();
    fTaskTableMap.put(path, taskTable);
    return taskTable;
  }

  /**
   * Sets the current file.
   *
   * @param fileToParse the new current file
   */
  protected void setCurrentFile(VhdlFileInstance fileToParse)
  {
    fCurrentFileInstance= fileToParse;
  }

  /**
   * @return index of the current file
   */
  public int getCurrentFileIndex()
  {
    return fCurrentFileInstance.getIndex();
  }

  /**
   * Gets the compile info associated with current file.
   *
   * @return the current file compile info
   */
  public VhdlCompileInfo getCurrentFileCompileInfo()
  {
    return fCurrentFileInstance.getCompileInfo();
  }

  /**
   * Returns null for a syntax that has no precomputed set.
   */
  protected HashSet<String> getRemovedKeywordsSet(IBuildConfigParserConstants.LanguageSyntax languageSyntax)
  {
    switch (languageSyntax)
    {
      case VHDL_1076_1987:
        return fRemoved_1076_1987_Set;
      case VHDL_1076_1993:
        return fRemoved_1076_1993_Set;
      case VHDL_1076_1_1999:
        return fRemoved_1076_1_1999_Set;
      case VHDL_1076_2000:
        return fRemoved_1076_2000_Set;
      case VHDL_1076_2002:
        return fRemoved_1076_2002_Set;
      case VHDL_1076_1_2007:
        return fRemoved_1076_1_2007_Set;
      case VHDL_1076_2008:
        return fRemoved_1076_2008_Set;
      default:
        return null;
    }
  }

  protected String getLanguageSyntaxName(IBuildConfigParserConstants.LanguageSyntax languageSyntax)
  {
    switch (languageSyntax)
    {
      case VHDL_1076_1987:
        return "VHDL_1076_1987";
      case VHDL_1076_1993:
        return "VHDL_1076_1993";
      case VHDL_1076_1_1999:
        return "VHDL_1076.1_1999";
      case VHDL_1076_2000:
        return "VHDL_1076_2000";
      case VHDL_1076_2002:
        return "VHDL_1076_2002";
      case VHDL_1076_1_2007:
        return "VHDL_1076.1_2007";
      case VHDL_1076_2008:
        return "VHDL_1076_2008";
      // Unknown syntaxes are named as 1076.1-1999, the same default held by fLanguageSyntax.
      default:
        return "VHDL_1076.1_1999";
    }
  }

  public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax()
  {
    return fLanguageSyntax;
  }

  public void setLanguageSyntax(IBuildConfigParserConstants.LanguageSyntax languageSyntax)
  {
    this.fLanguageSyntax = languageSyntax;
  }

  /**
   * Computes the set of keywords which are not reserved in the specified language syntax.
   *
   * @param languageSyntax the language syntax
   * @return the set of keywords not available in the specified syntax
   */
  private final HashSet<String> getKeywordsRemoveSet(IBuildConfigParserConstants.LanguageSyntax languageSyntax)
  {
    // Builds the words that are reserved in some VHDL version but not in the given one, so they
    // can be treated as plain identifiers there.
    HashSet<String> removedVhdlKeywords = new HashSet<String>();
    // PSL and VHDL-2008 keywords
    if (languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_2007
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2002
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2000
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_1999
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1993
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1987)
    {
      removedVhdlKeywords.add("assume");
      removedVhdlKeywords.add("assume_guarantee");
      removedVhdlKeywords.add("context");
      removedVhdlKeywords.add("cover");
      removedVhdlKeywords.add("default");
      removedVhdlKeywords.add("fairness");
      removedVhdlKeywords.add("force");
      removedVhdlKeywords.add("parameter");
      removedVhdlKeywords.add("property");
      removedVhdlKeywords.add("release");
      removedVhdlKeywords.add("restrict");
      removedVhdlKeywords.add("restrict_guarantee");
      removedVhdlKeywords.add("sequence");
      removedVhdlKeywords.add("strong");
      removedVhdlKeywords.add("vmode");
      removedVhdlKeywords.add("vprop");
      removedVhdlKeywords.add("vunit");
      removedVhdlKeywords.add("abort");
      removedVhdlKeywords.add("always");
      removedVhdlKeywords.add("async_abort");
      removedVhdlKeywords.add("before");
      removedVhdlKeywords.add("before_");
      removedVhdlKeywords.add("const");
      removedVhdlKeywords.add("clock");
      removedVhdlKeywords.add("countones");
      removedVhdlKeywords.add("eventually!");
      removedVhdlKeywords.add("ended");
      removedVhdlKeywords.add("endpoint");
      removedVhdlKeywords.add("forall");
      removedVhdlKeywords.add("fell");
      removedVhdlKeywords.add("hdltype");
      removedVhdlKeywords.add("inf");
      removedVhdlKeywords.add("inherit");
      removedVhdlKeywords.add("isunknown");
      removedVhdlKeywords.add("never");
      removedVhdlKeywords.add("next_a");
      removedVhdlKeywords.add("next_e");
      removedVhdlKeywords.add("next_event");
      removedVhdlKeywords.add("next_event_a");
      removedVhdlKeywords.add("next_event_e");
      removedVhdlKeywords.add("nondet");
      removedVhdlKeywords.add("nondet_vector");
      removedVhdlKeywords.add("onehot");
      removedVhdlKeywords.add("onehot0");
      removedVhdlKeywords.add("prev");
      removedVhdlKeywords.add("rose");
      removedVhdlKeywords.add("stable");
      removedVhdlKeywords.add("sync_abort");
      removedVhdlKeywords.add("union");
      removedVhdlKeywords.add("until_");
      removedVhdlKeywords.add("X");
      removedVhdlKeywords.add("F");
      removedVhdlKeywords.add("G");
      removedVhdlKeywords.add("U");
      removedVhdlKeywords.add("W");
      removedVhdlKeywords.add("A");
      removedVhdlKeywords.add("AF");
      removedVhdlKeywords.add("AG");
      removedVhdlKeywords.add("AX");
      removedVhdlKeywords.add("E");
      removedVhdlKeywords.add("EF");
      removedVhdlKeywords.add("EG");
      removedVhdlKeywords.add("EX");
    }
    // analog and mixed signal keywords
    if (languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2002
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2000
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1993
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1987)
    {
      removedVhdlKeywords.add("across");
      removedVhdlKeywords.add("break");
      removedVhdlKeywords.add("limit");
      removedVhdlKeywords.add("nature");
      removedVhdlKeywords.add("noise");
      removedVhdlKeywords.add("quantity");
      removedVhdlKeywords.add("spectrum");
      removedVhdlKeywords.add("subnature");
      removedVhdlKeywords.add("terminal");
      removedVhdlKeywords.add("through");
      removedVhdlKeywords.add("tolerance");
    }
    if (languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_1999
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1993
        || languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1987)
    {
      removedVhdlKeywords.add("procedural");
      removedVhdlKeywords.add("protected");
      removedVhdlKeywords.add("reference");
    }
    // 1076.1-1999 reserves procedural and reference but not protected, so two of the three words
    // just added are taken back out.
    if (languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_1999)
    {
      removedVhdlKeywords.remove("procedural");
      removedVhdlKeywords.remove("reference");
    }
    if (languageSyntax == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1987)
    {
      removedVhdlKeywords.add("group");
      removedVhdlKeywords.add("impure");
      removedVhdlKeywords.add("inertial");
      removedVhdlKeywords.add("literal");
      removedVhdlKeywords.add("postponed");
      removedVhdlKeywords.add("pure");
      removedVhdlKeywords.add("reject");
      removedVhdlKeywords.add("rol");
      removedVhdlKeywords.add("ror");
      removedVhdlKeywords.add("shared");
      removedVhdlKeywords.add("sla");
      removedVhdlKeywords.add("sll");
      removedVhdlKeywords.add("sra");
      removedVhdlKeywords.add("srl");
      removedVhdlKeywords.add("unaffected");
      removedVhdlKeywords.add("xnor");
    }
    return removedVhdlKeywords;
  }

  private final static int TASK_TAG_MAX_DESCRIPTION_LENGTH = 100;

  /**
   * Maximum length of the line which should include task description and nothing else - comment limits
   * Must be greater than TASK_TAG_MAX_DESCRIPTION_LENGTH
   */
  private final static int TASK_TAG_MAX_LINE_LENGTH = 200;

  /**
   * Maximum number of task tags which can be found in a single file
   */
  private static final int TASK_TAG_LIMIT = 100;

  /**
   * These fields are set at construction through an instance method, so the sets are built before
   * the constructor body runs.
   */
  private final HashSet<String> fRemoved_1076_1987_Set = getKeywordsRemoveSet(IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1987);
  private final HashSet<String> fRemoved_1076_1993_Set = getKeywordsRemoveSet(IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1993);
  private final HashSet<String> fRemoved_1076_1_1999_Set = getKeywordsRemoveSet(IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_1999);
  private final HashSet<String> fRemoved_1076_2000_Set = getKeywordsRemoveSet(IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2000);
  private final HashSet<String> fRemoved_1076_2002_Set = getKeywordsRemoveSet(IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2002);
  private final HashSet<String> fRemoved_1076_1_2007_Set = getKeywordsRemoveSet(IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_2007);
  private final HashSet<String> fRemoved_1076_2008_Set = getKeywordsRemoveSet(IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008);

  private IBuildConfigParserConstants.LanguageSyntax fLanguageSyntax = IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_1999;
  private volatile boolean fInterrupt;

  /**
   * Notify parsing listeners.
   */
  protected void notifyParsingListeners(IParsingInfo info)
  {
    for (IParsingListener listener : fParsingListeners)
    {
      listener.parsing(info);
    }
  }

  /**
   * Print the specified message parts on the test output, when in debug mode.
   *
   * @param s the message parts
   */
  protected void debug(Object... s)
  {
    if (fDebugMode)
    {
      // Each part must be non-null, since toString is called on it.
      Object[] items = Arrays.asList(s).toArray();
      StringBuilder sb = new StringBuilder(DEBUG_PREFIX);
      for (int i = 0; i < items.length; i++)
      {
        sb.append(items[i].toString());
      }
      TestHelper.out.println(sb.toString());
    }
  }

  /**
   * SET MODE DEBUG.
   */
  protected void setDebugMode()
  {
    fDebugMode = true;
  }

  /**
   * Collect comments - called by the comment recognizer
   * line is current line processed by parser
   */
  public void addComment(ParserPath parserPath, int line, Comment comment)
  {
    //parserPath is not used
    //we are at the end of the current line
    this.fCurrentFileInstance.addComment(comment, line, fCommentsPreferences);
  }

  /**
   * Iterate up to startLine and return the "header comment", like:
   * <pre>
   * ----------------------------------------------------------
   * -- Name        : <b>easy_fifo.vhd</b>
   * -- Description : This VHDL File implements a parameterizable double clock synchronous FIFO .
   * ----------------------------------------------------------
   * </pre>
   * That is: tries to get a single comment block as close as possible to the beginning of the file
   * (only ignoring empty lines,  <code>library IEEE;</code> clauses or empty comment blocks)
   *
   * @param parserPath
   * @param startLine
   * @return the header comment block or null if none found
   */
  public CommentBlock getHeaderCommentBlock(ParserPath parserPath, int startLine)
  {
    if (parserPath == null)
    {
      return null;
    }
    // Only the first instance of the file is read, so comments are taken from that parse alone.
    List<VhdlFileInstance> fileInstances = fFileInstancesMap.getFileInstances(parserPath);
    if (fileInstances == null || fileInstances.isEmpty())
    {
      return null;
    }

    // use the first file instance
    VhdlFileInstance fileInstance = fileInstances.get(0);
    if (fileInstance == null)
    {
      return null;
    }
    CommentsTable comments = fileInstance.getComments();
    if (comments == null)
    {
      return null;
    }

    StringBuilder commentSB = new StringBuilder();
    int firstLineOfAboveComment = -1;
    int glueLine = 0;

    // Line numbers start at 1; lines at or past startLine are never taken for the header.
    for (int line = 1; line < startLine; line++)
    {
      Comment commentLine = comments.get(line);

      //1. Ignore silently empty comment blocks,
      // since they will most probably be part of the "header comment block"
      //2. Ignore also the library IEEE + use ieee.std_logic_1164.all; part,
      // since it usually is between the archival identifier and the "header block"
      if (!Comment.isComment(commentLine) || Comment.isVhdlLibraryClause(commentLine))
      {
        continue;
      }

      int commentStartLine = commentLine.getStartLine();
      int commentEndLine = commentLine.getEndLine();

      // The header must begin on line 1 or 2 and each further comment must start right after the
      // previous one ended; the first gap ends the header.
      if (commentStartLine != 1 && commentStartLine != 2 && commentStartLine != glueLine + 1)
      {
        break;
      }
      else
      {
        glueLine = commentEndLine;
      }
      // Header lines are removed so they are not also returned as an above comment of some
      // element.
      comments.remove(line);
      commentSB.append(commentLine.getRawComment()).append('\n');
      if (firstLineOfAboveComment < 0)
      {
        firstLineOfAboveComment = commentStartLine;
      }
    }

    String commentString = commentSB.toString();
    if (commentString.isEmpty())
    {
      return null;
    }

    return new CommentBlock(null, commentString, firstLineOfAboveComment, false);
  }

  /**
   * Called from lexer when '\n' or '\r' char is encountered
   * @param parserPath
   * @param line
   */
  public void newLine(ParserPath parserPath, int line)
  {
    addComment(parserPath, line, Comment.EMPTY_LINE_INFO);
  }

  /**
   * Called from lexer when first visible char at current line is first char of current token
   * Everything from '\n' to this visible char is empty space
   * @param parserPath
   * @param line
   */
  public void nextTokenLine(ParserPath parserPath, int line)
  {
    addComment(parserPath, line, Comment.CODE_LINE_INFO);
  }

  /**
   * Extract a comment block anchored at startLine (and its line + 1),
   * covering comment block above startLine, and the comment from startLine.
   * Trailing empty lines are ignored,except for a user preference.
   * @param parserPath
   * @param startLine
   * @param addAbove potentially append the above comment block at the beginning
   * @param addInline potentially append inline comment from startLine
   * @param addHeader append to the above block the header comment block from the beginning of the file
   * @return the comment block or null if none found
   */
  public CommentBlock getCommentAtLine(ParserPath parserPath, int startLine, boolean addAbove, boolean addInline,
      boolean addHeader)
  {
    CommentBlock result = getCommentAtLine(parserPath, startLine, 0, addAbove, startLine, addInline);
    //ask for header block as well
    addHeader &= fCommentsPreferences.isCheckHeader();
    if (!addHeader)
    {
      return result;
    }
    CommentBlock headerCommentBlock = getHeaderCommentBlock(parserPath, startLine);
    if (headerCommentBlock == null)
    {
      return result;
    }
    else if (result == null)
    {
      return headerCommentBlock;
    }
    else
    {
      // The header becomes part of the existing block rather than replacing its above or inline
      // text.
      result.setHeaderComment(headerCommentBlock.getRawAboveComment());
      return result;
    }
  }

  /**
   * Extract a comment block anchored at startLine + 1,
   * covering comment block above startLine, and the comment from startLine.
   * Trailing empty lines are ignored
   * @param parserPath
   * @param startLine
   * @param addAbove potentially append the above comment block at the beginning
   * @param addInline potentially append inline comment from startLine
   * @return the comment block or null if none found
   */
  public CommentBlock getCommentAtLine(ParserPath parserPath, int startLine, boolean addAbove, boolean addInline)
  {
    return getCommentAtLine(parserPath, startLine, 0, addAbove, startLine, addInline);
  }

  /**
   * Returns all comments starting from line (and its line + 1),
   * covering comment block above line, and the comment from line.
   * Trailing empty lines are ignored
   * Beginning and end markers: may return null if no comment found
   * @param parserPath
   * @param startLine
   * @param upperLineLimit lower bound (cannot go above) for relevant empty lines above
   * @param addAbove potentially append the above comment block at the beginning
   * @param endLine inline comment is searched at this line
   * @param addInline potentially append inline comment from endLine
   * @return comment block containing comments starting from line and its line + 1,
   *        covering comment block above line, and the comment from line,
   *        connected with newline character
   *        null if no comments are found or if comments are disabled
   */
  private final CommentBlock getCommentAtLine(ParserPath parserPath, int startLine, int upperLineLimit,
      boolean addAbove, int endLine, boolean addInline)
  {
    if (parserPath == null)
    {
      return null;
    }
    int currentLine = startLine;
    List<VhdlFileInstance> fileInstances = fFileInstancesMap.getFileInstances(parserPath);
    if (fileInstances == null || fileInstances.isEmpty())
    {
      return null;
    }

    // use the first file instance
    VhdlFileInstance fileInstance = fileInstances.get(0);
    if (fileInstance == null)
    {
      return null;
    }
    CommentsTable comments = fileInstance.getComments();
    if (comments == null)
    {
      return null;
    }

    // User preferences can turn off either part; with both off no block is built and nothing is
    // removed from the table.
    addAbove &= fCommentsPreferences.isCheckAbove();
    addInline &= fCommentsPreferences.isCheckInline();
    if (!addAbove && !addInline)
    {
      return null;
    }

    boolean isProtected = false;
    // The protected flag is read from startLine before the inline entry there is removed.
    Comment protectedFlag = comments.get(startLine);
    if (Comment.isVhdlComment(protectedFlag))
    {
      isProtected = protectedFlag.isProtected();
    }

    // Check if we have comment in startLine, where "--" are found directly after ";"
    Comment commentInline = null;
    if (addInline)
    {
      commentInline = comments.get(endLine);
      // The inline comment is consumed even when it later proves not to be a comment, so it is
      // never offered twice.
      comments.remove(endLine);
    }

    // Check if we have comment at upper line, where "--" are found
    if (!addAbove)
    {
      // Only VHDL comments count as inline here, while the later returns accept any comment kind.
      return (commentInline != null && Comment.isVhdlComment(commentInline)) ? new CommentBlock(commentInline.getRawComment(), null,
          -1, isProtected) : null;
    }
    currentLine--;
    Comment commentAbove = comments.get(currentLine);
    // Walk up over library clauses always, but over empty lines only while above upperLineLimit
    // and within the preferred number of skipped empty lines; with 1 line to skip and startLine
    // 10, empty lines are skipped down to line 9 only.
    while ((Comment.isVhdlLibraryClause(commentAbove) || (Comment.isEmptyLine(commentAbove)  //skip library clauses and empty lines above
        && currentLine > upperLineLimit && currentLine > startLine - 1 - fCommentsPreferences.getMaxWidth())))
    {
      currentLine--;
      commentAbove = comments.get(currentLine);
    }

    // An inline comment above belongs to the code on its own line, not to startLine, so only the
    // inline comment of startLine is returned.
    if (!Comment.isVhdlComment(commentAbove) || commentAbove.isInline())
    {
      // The looked-at entry is removed, so a later lookup cannot attach it to another element.
      comments.remove(currentLine);
      return (commentInline != null && Comment.isComment(commentInline)) ? new CommentBlock(commentInline.getRawComment(), null,
          -1, isProtected) : null;
    }
    else
    {
      // A multi-line comment is one table entry and forms the whole above block by itself.
      if (commentAbove.getKind() == Comment.CommentStyle.ML_KIND || commentAbove.getKind() == Comment.CommentStyle.ML2_KIND)
      {
        comments.remove(currentLine);
        return (commentInline != null && Comment.isVhdlComment(commentInline)) ? new CommentBlock(commentInline.getRawComment(),
            commentAbove.getRawComment(), commentAbove.getStartLine(), isProtected) : new CommentBlock(null,
            commentAbove.getRawComment(), commentAbove.getStartLine(), isProtected);
      }
      //we will have -- commentOnSeveralLines !!!
      StringBuilder result = new StringBuilder("");
      int endCommentLine = currentLine;
      int startCommentLine = currentLine;
      // Extend upward over consecutive single-line, non-inline comments; on the first other line,
      // step back one so startCommentLine is the topmost comment line.
      while (commentAbove.getKind() == Comment.CommentStyle.SL_KIND)
      {
        startCommentLine--;
        commentAbove = comments.get(startCommentLine);
        // check if it is still a single line comment
        if (startCommentLine > upperLineLimit && Comment.isComment(commentAbove) && !commentAbove.isInline()
            && commentAbove.getKind() == Comment.CommentStyle.SL_KIND)
        {
          continue;
        }
        else
        {
          startCommentLine++;
          break;
        }
      }
      // Consumed comment lines are removed from the table, so each comment is handed to one
      // element only.
      for (int i = startCommentLine; i < endCommentLine + 1; i++)
      {
        commentAbove = comments.get(i);
        comments.remove(i);
        result.append(commentAbove.getRawComment()).append('\n');
      }
      return (commentInline != null && Comment.isComment(commentInline)) ? new CommentBlock(commentInline.getRawComment(),
          result.toString(), startCommentLine, isProtected) : new CommentBlock(null, result.toString(), startCommentLine, isProtected);
    }
  }

  /**
   * Gets the severity message to be used in report when non standard constructs were encountered.
   *
   * @return the non standard severity
   */
  public static String getNonStandardSeverity()
  {
    return NON_STANDARD_SEVERITY;
  }

  /**
   * Gets the non standard message for the specified arguments.
   * The message is built from the problem ID, the problem name and the problem message.
   *
   * @param problem the problem code containing the parser warning ID and corresponding message
   *
   * @param arguments the optionally arguments needed in case the message is parametrized
   * @return the non standard message
   */
  public static String getNonStandardMessage(RfNonStandardProblem problem, Object... arguments)
  {
    return new StringBuilder().append(problem.getID()).append(problem.name())
        .append(": ").append(problem.getMessage(arguments)).toString();
  }

  /**
   * Removes comments collected.
   */
  public void removeComments()
  {
    fCurrentFileInstance.cleanAllComments(true);
  }

  public RfProject getRfProject()
  {
    return this.fCurrentFileInstance.getRfProject();
  }

  public void setInterrupt(boolean interupt)
  {
    this.fInterrupt = interupt;
  }

  public boolean getInterrupt()
  {
    return fInterrupt;
  }

  /**
   * Keyed by a ParserPath built from the string, so lookups in isEncrypted match on the ParserPath
   * value.
   */
  protected final void setEncryptedFile(String parserPath, boolean encrypted)
  {
    fEncryptedTableMap.put(new ParserPath(parserPath), encrypted);
  }

  public boolean isEncrypted(ParserPath parserPath)
  {
    // Files never marked are reported as not encrypted.
    if (fEncryptedTableMap.containsKey(parserPath))
    {
      return fEncryptedTableMap.get(parserPath).booleanValue();
    }
    return false;
  }

  private Map<String, CustomPragma> fStartPragmas;
  private Map<String, CustomPragma> fEndPragmas;
  private Set<String> fCustomPragmaFirstIdentifiers;

  /**
   * Sets the custom pragmas, updating the id maps.
   *
   * @param customPragmas the new custom pragmas
   */
  protected final void setCustomPragmas(List<CustomPragma> customPragmas)
  {
    if (customPragmas == null)
    {
      return;
    }
    fStartPragmas= new HashMap<String, CustomPragma>();
    fEndPragmas= new HashMap<String, CustomPragma>();
    fCustomPragmaFirstIdentifiers= new HashSet<String>();
    for (CustomPragma pragma : customPragmas)
    {
      if (pragma.isEnabled() && !pragma.isOverriden())
      {
        fStartPragmas.put(pragma.getStartPragma(), pragma);
        fEndPragmas.put(pragma.getEndPragma(), pragma);
        fCustomPragmaFirstIdentifiers.add(DVTStringUtil.firstWord(pragma.getStartPragma()));
        fCustomPragmaFirstIdentifiers.add(DVTStringUtil.firstWord(pragma.getEndPragma()));
      }
    }
  }

  /**
   * Process a comment  (compute the value which is looked for in custom pragmas maps).
   *
   * @param comment the comment to be processed (having the comment symbol at start, if any)
   * @return the processed comment or null if not applicable
   */
  protected final String processComment(String comment)
  {
    if (fStartPragmas == null || fEndPragmas == null || fStartPragmas.isEmpty() || fEndPragmas.isEmpty() || comment == null)
    {
      return null;
    }
    // Whitespace is collapsed so the comment matches the map keys whatever its spacing.
    return DVTStringUtil.collapseWhitespace(comment);
  }

  /**
   * Checks if is start custom pragma.
   *
   * @param processedComment the processed comment
   * @return the start custom pragma
   */
  protected final CustomPragma getStartCustomPragma(String processedComment)
  {
    if (fStartPragmas == null || processedComment == null)
    {
      return null;
    }
    return fStartPragmas.get(processedComment);
  }

  /**
   * Checks if is end custom pragma.
   *
   * @param processedComment the processed comment
   * @return the end custom pragma
   */
  protected final CustomPragma getEndCustomPragma(String processedComment)
  {
    if (fEndPragmas == null || processedComment == null)
    {
      return null;
    }
    return fEndPragmas.get(processedComment);
  }

  /**
   * Checks if is the specified identifier is part of any of the custom pragma.
   *
   * @param firstIdentifier the first identifier
   * @return true, if is custom pragma first identifier
   */
  protected final boolean isCustomPragmaFirstIdentifier(String firstIdentifier)
  {
    if (fCustomPragmaFirstIdentifiers == null || firstIdentifier == null)
    {
      return false;
    }
    return fCustomPragmaFirstIdentifiers.contains(firstIdentifier);
  }

  /**
   * Adds the custom pragma usage to the list of pragmas used in the current file.
   *
   * @param pragma the pragma
   */
  public void addCustomPragmaUsage(CustomPragmaUsage pragma)
  {
    this.fCurrentFileInstance.addCustomPragma(pragma);
  }

  // Holds a set of translate pragmas identifiers
  private Set<String> fTranslatePragmas;

  /**
   * Sets the translate pragmas.
   *
   * @param translatePragmas the new translate pragmas
   */
  protected final void setTranslatePragmas(Set<String> translatePragmas)
  {
    fTranslatePragmas= translatePragmas;
  }

  /**
   * Process <code>translate_on/translate_off</code> pragmas: Extracts the message
   * from a comment block considered to start with one <code>translate_on/translate_off</code> clause.
   *
   * @param identifier the identifier determined first in {@link DVTStringUtil#getFirstIdentifier(String)}
   * @param comment the original comment considered
   * @return the comment with stripped <code>translate_on/translate_off</code>
   */
  protected final String getTranslateUsingPragma(String identifier, String comment)
  {
    if (fTranslatePragmas == null)
    {
      return comment;
    }
    if (fTranslatePragmas.contains(identifier))
    {
      // Strips the identifier by length, so the comment must begin with it exactly.
      return comment.substring(identifier.length()).trim();
    }
    else
    {
      return comment;
    }
  }

  /**
   * Sets the max issues kind per file. In case the number of a particular issue kind goes above this value, it is
   * not added to the collection.
   *
   * @param maxNumber the new max issues kind per file
   */
  protected void setMaxIssuesKindPerFile(int maxNumber)
  {
    // Applies to errors and warnings separately, counted per file.
    MAX_ISSUE_KIND_PER_FILE = maxNumber;
  }

  private Set<String> fTaskNames;
  private boolean fTaskNamesCaseSensitive;
  private boolean fHideTaskName;

  /**
   * Sets the task tags properties.
   *
   * @param taskNames the task names
   * @param caseSensitive the case sensitive
   * @param hideTaskName the hide task name
   */
  protected final void setTaskTagsProperties(Set<String> taskNames, boolean caseSensitive, boolean hideTaskName)
  {
    // Case-sensitive names are kept as given; otherwise they are stored upper-cased to match the
    // upper-cased candidates.
    if (caseSensitive)
    {
      fTaskNames= taskNames;
    }
    else
    {
      if (taskNames != null)
      {
        fTaskNames= new HashSet<String>();
        for (String taskName : taskNames)
        {
          fTaskNames.add(taskName.toUpperCase());
        }
      }
      else
      {
        fTaskNames= null;
      }
    }
    fTaskNamesCaseSensitive= caseSensitive;
    fHideTaskName= hideTaskName;
  }

  /**
   * Collect task tag (if the first identifier is among task tags list).
   *
   * @param firstIdentifier the first identifier
   * @param comment the comment
   * @param line the line
   * @param offsetStart the start offset of the comment
   * @param offsetEnd the end offset of the comment
   * @param parserPath the parser path
   */
  public void collectTaskTag(String firstIdentifier, String comment, int line, int offsetStart, int offsetEnd,
      ParserPath parserPath)
  {
    try
    {
      if (fTaskNames == null || firstIdentifier == null)
      {
        return;
      }
      /*
       * Before looking for task tags check for a new line character before firstIdentifier
       * so the line attribute is updated with possible multiline comment.
       */
      int commentStartWithNewLine = comment.indexOf(firstIdentifier);
      for (int index = 0; index < commentStartWithNewLine; index++)
      {
        if (comment.charAt(index) == '\n')
        {
          line++;
          break;
        }
      }
      String commentToScan= comment;
      int commentLength = commentToScan.length();
      int index = 0;
      // The index advances inside the loop body and through the value returned by
      // checkAndExtractPossibleTaskTag.
      for (; index < commentLength; )
      {
        // looking for the first identifier character
        char ch = commentToScan.charAt(index);
        while (!Character.isJavaIdentifierPart(ch))
        {
          if ('\n' == ch)
          {
            line++;
          }
          // Stop before running past the end: a comment that ends in non-identifier characters
          // holds no further tag.
          if (index < commentLength - 1)
          {
            index++;
          }
          else
          {
            return;
          }
          ch = commentToScan.charAt(index);
        }
        StringBuilder possibleTaskTag= new StringBuilder();
        int startIndex = index;
        while (Character.isJavaIdentifierPart(ch))
        {
          possibleTaskTag.append(ch);
          // A tag that ends the comment is checked here, since the loop below would otherwise read
          // past the end.
          if (index == commentLength - 1)
          {
            checkAndExtractPossibleTaskTag(line, parserPath, commentToScan, index, possibleTaskTag, startIndex,
                offsetStart);
            return;
          }
          else
          {
            index++;
            ch = commentToScan.charAt(index);
          }
        }
        index = checkAndExtractPossibleTaskTag(line, parserPath, commentToScan, index, possibleTaskTag, startIndex,
            offsetStart);
      }
    }
    catch (Exception e)
    {
      // Any failure while scanning is logged and swallowed, so one odd comment never stops
      // parsing.
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Check and extract possible task tag.
   * @param line the line
   * @param parserPath the parser path
   * @param commentToScan the comment to scan
   * @param currentIndex the current index
   * @param possibleTaskTag the possible task tag
   * @param startIndex the start index
   * @param offsetStart the start offset of the comment
   * @return the index from which scanning continues
   */
  private int checkAndExtractPossibleTaskTag(int line, ParserPath parserPath, String commentToScan, int currentIndex,
      StringBuilder possibleTaskTag, int startIndex, int offsetStart)
  {
    int possLength= possibleTaskTag.length();
    if (possLength >= 1)
    {
      // Drops a trailing non-identifier character; the callers build the candidate only from
      // identifier characters, so this rarely applies.
      if (!Character.isJavaIdentifierPart(possibleTaskTag.charAt(possLength - 1)))
      {
        possibleTaskTag= possibleTaskTag.deleteCharAt(possLength - 1);
      }
    }
    // With case-insensitive tags the set holds upper-case names (see setTaskTagsProperties), so
    // the candidate must be upper-cased to match.
    String taskTagCandidate= fTaskNamesCaseSensitive ? possibleTaskTag.toString() : possibleTaskTag.toString().toUpperCase();
    if (fTaskNames.contains(taskTagCandidate))
    {
      String commentToDisplay= commentToScan.substring(startIndex,
          Math.min(startIndex + TASK_TAG_MAX_LINE_LENGTH, commentToScan.length()));
      commentToDisplay= DVTFileUtils.getInstance().truncateLine(commentToDisplay, TASK_TAG_MAX_DESCRIPTION_LENGTH);
      // Skip past the displayed description, less the tag already consumed and one for the
      // caller's loop step; a 30-char display for a 4-char tag advances the index by 25.
      currentIndex += commentToDisplay.length() - taskTagCandidate.length() - 1;
      //just normalize for task management
      //move at least at the end of the line
      int newLineIndex= commentToScan.indexOf('\n', currentIndex);
      // Scanning resumes at the next newline, so a second tag on the same comment line is never
      // collected; a newline at index 0 is ignored.
      if (newLineIndex > 0)
      {
        currentIndex= newLineIndex;
      }
      List<TaskInfoWrapper> taskTable = getTasks(parserPath);
      // At most TASK_TAG_LIMIT tasks are kept per file; later tags are still scanned but dropped.
      if (taskTable.size() < TASK_TAG_LIMIT)
      {
        //compute offset before displaying upper case
        int length= commentToDisplay.length();
        commentToDisplay= DVTFileUtils.getInstance().removeKeyword(fTaskNamesCaseSensitive, fHideTaskName,
            commentToDisplay, taskTagCandidate);
        int taskTagStartOffset= offsetStart + startIndex;
        TaskInfoWrapper taskInfoWrapper = new TaskInfoWrapper(taskTagCandidate, line, taskTagStartOffset, taskTagStartOffset
            + length, commentToDisplay);
        taskTable.add(taskInfoWrapper);
      }
    }
    return currentIndex;
  }

  public void setVendorLibrary(boolean isVendorLibrary)
  {
    this.isVendorLibrary = isVendorLibrary;
  }

  public boolean isVendorLibrary()
  {
    return this.isVendorLibrary;
  }
}
