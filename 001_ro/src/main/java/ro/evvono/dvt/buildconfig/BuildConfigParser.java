package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider {

public static class ReparseArgs {
  String text;
  Token token;
  String path;
  boolean enabled;

  public ReparseArgs(String text, Token token, String path, boolean enabled) {
    this.text = text;
    this.token = token;
    this.path = path;
    this.enabled = enabled;
  }
}

public static final String COMPILATION_ROOT = "COMPILATION_ROOT";
private static final Pattern WITH_SEPARATOR_PATTERN = Pattern.compile("\\+with\\+");
/**
 * Treats a space, a plus or a minus as one separator character each.
 */
private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[ +-]");
private static final Pattern IDENTIFIER_PATTERN = Pattern.compile("[a-zA-Z0-9_]+");
/**
 * Matches only the range 1 to 99 as decimal text, with no leading zero, sign or surrounding
 * whitespace.
 */
private static final Pattern POSITIVE_INT_PATTERN = Pattern.compile("^([1-9]|[1-9][0-9])$");
/**
 * The possessive quantifiers keep the whitespace around the plus from being backtracked into, so a
 * match always takes all adjacent spaces.
 */
private static final Pattern plusPattern = Pattern.compile("\\s*+\\+\\s*+");
private static final Pattern defineAllPattern = Pattern.compile("\\s*+-defineall\\s+");
private static final Pattern definePattern = Pattern.compile("\\s*+-define\\s+");
private DirTok currentDirTok;
private Deque<PathLine> pathStack = new ArrayDeque<>();
private Deque<ReparseArgs> reparseStack = new ArrayDeque<>();
private BuildConfigFile buildConfigFile;
private List<Invocation> invocations = new ArrayList<>();
private InvocationState invocationState;
private Deque<Invocation> invocationStack = new ArrayDeque<>();
public MakelibHandler makelibHandler = new MakelibHandler(this);
public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
public PrependInitHandler prependInitHandler;
public String lastPath;
public String lastName;
public String lastValue;
private IProject project;
private boolean stopRequested;
private boolean inCommandFile;
/**
 * Fixed at construction, so whether problems are reported cannot change during a parse.
 */
private final boolean reportProblems;
private int currentLine;
private int currentColumn;
private boolean skipNext;
private boolean inQuotes;
public List<String> warnings = new ArrayList<String>();
/**
 * Insertion order is kept, so configuration names come back in the order they were first added and
 * duplicates are dropped.
 */
private final Set<String> configNames = new LinkedHashSet<String>();
private boolean pendingReparse;
private Deque<BuildConfigLexer> lexerStack = new ArrayDeque<>();
private Map<String, Integer> includeCounts = new HashMap<>();
private int includeDepth;
private Map<String, String> environmentOverrides = new HashMap<>();
private static final Set<String> directiveNames = new HashSet<String>();
public boolean strictMode;

static {
  directiveNames.add(Directive.PRECOMPILED_DB_LOCATION.name);
  directiveNames.add(Directive.PRECOMPILED_DB_LOCATION_STRICT.name);
  directiveNames.add(Directive.PRECOMPILED_DB_BUILD_CMD.name);
  directiveNames.add(Directive.PRECOMPILED_DB_DISABLE_MD5_CHANGE_DETECTION.name);
}

// Copies each path line; pushing while iterating yields the entries in reverse order.
private Deque<PathLine> copyPathLines(Deque<PathLine> deque) {
  Deque<PathLine> copy = new ArrayDeque<>();
  for (PathLine line : deque) {
    // Iterating the source from head to tail while pushing each copy onto the head leaves the
    // copy's top as the source's bottom, so the order is reversed rather than preserved.
    copy.push(new PathLine(line.fPath, line.fFileParent, line.fLine, line.fCommandFileCall));
  }
  return copy;
}

/**
 * Always passes false as the second argument of createInvocation.
 */
private Invocation toInvocation(DirTok tok) {
  return createInvocation(tok, false);
}
}
