package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;

/**
 * Splits a directive token stream into per-library groups opened by the prefix directive and
 * collects tokens seen outside any group.
 */
public class MakelibHandler implements IBuildConfigParserConstants {

  private List<Makelib> makelibs = new ArrayList<Makelib>(); 
  private List<DirTok> outsideTokens = new ArrayList<DirTok>(); 
  private Makelib currentMakelib;
  private BuildConfigParser parser;
  private DirTok uvmTok;
  
  private static final List<String> forbiddenInsideOptions = Arrays.asList(
      "-work", 
      "-uvm", "-uvmhome", "-uvmexthome", "-ml_uvm",
      "-ovm", "-ovmhome",
      "DVT_COMPILATION_ROOT", 
      "-top", "+nctop", "+xmtop"
      );
  
  private static final List<String> topOptions = Arrays.asList(
      "-top", "+nctop", "+xmtop"
      );

  public MakelibHandler(BuildConfigParser parser) {
    this.parser = parser;
  }
  
  static class Makelib {
    
    public Makelib(String libName, DirTok startTok, String extra) {
      this.startTok = startTok;
      this.libName = libName;
      this.extra = extra;
    }

    public void setExtra(String extra) {
      this.extra = extra;
    }

    DirTok startTok;
    DirTok endTok;
    String libName;
    List<DirTok> tokens = new ArrayList<DirTok>();
    String extra;
    
    @Override
    public String toString() {
      return libName + " : " + tokens.stream().limit(3).map((t) -> t.text).collect(Collectors.joining(" "));
    }
  }
  
  private void startMakelib(String libName, DirTok startTok, String extra) {
    currentMakelib = new Makelib(libName, startTok, extra);
  }

  private void endMakelib(DirTok endTok) {
    currentMakelib.endTok = endTok;
    makelibs.add(currentMakelib);
    currentMakelib = null;
  }
  
  boolean hasMakelibs() {
    return !makelibs.isEmpty();
  }
  
  /**
   * Returns true when the token was consumed into the current group or rejected with a problem;
   * false leaves it to the caller.
   */
  boolean handleDirective(DirTok t, String extra) {
    if (isInsideMakelib()) {
      if (t.text.startsWith(getDirectivePrefix())) {
        // A new prefix directive closes the open group, then the recursion opens the next one with
        // the same token.
        endMakelib(t);
        return handleDirective(t, extra);
      } else if (MAKELIB_END_DIRECTIVES.contains(t.text)) {
        endMakelib(t);
        return false;
      } else if (startsWithAny(t.text, forbiddenInsideOptions)) {
        parser.addProblem(1, t.text + " cannot be used inside active " + getDirectivePrefix(), t.location);
        return true;
      } else if (t.text.startsWith("-F") || t.text.startsWith("-f")) {
        return false;
      }
      
      currentMakelib.tokens.add(t);
      return true;
    } else {
      if (t.text.startsWith(getDirectivePrefix())) {
        startMakelib(getLogicalLibName(t), t, extra);
      } else if ("-endlib".equals(t.text)) {
        parser.addProblem(1, t.text + " used outside active " + getDirectivePrefix(), t.location);
      } else {
        // Top options are dropped from the shared outside tokens, so they are not copied into
        // every group.
        if (!startsWithAny(t.text, topOptions)) {
          outsideTokens.add(t);
        }
        if (t.text.equals("-uvm") || t.text.startsWith("-uvmhome") || t.text.startsWith("-ml_uvm") || t.text.startsWith("-uvmexthome")) {
          uvmTok = t;
        }
      }
    }
    
    return false;
  }

  protected String getDirectivePrefix() {
    return "-makelib";
  }

  /**
   * Matches only on a whole option name: "-top" matches "-top" or "-top=x" but not "-topfoo",
   * because the next character must not be a Java identifier part.
   */
  private boolean startsWithAny(String dir, List<String> args) {
    for (String arg : args) {
      if (dir.startsWith(arg) && (dir.length() == arg.length() || !Character.isJavaIdentifierPart(dir.charAt(arg.length())))) {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Example: "-makelib xsim/lib:mylib" yields "mylib", and "-makelib a/b/mylib" yields its last
   * path segment "mylib". An empty argument gives "work".
   */
  private String getLogicalLibName(DirTok t) {
    String dirName = getArgument(t);
    if (dirName.isEmpty())
      return "work";
    
    String libName;
    if (dirName.contains(":")) {
      libName = dirName.substring(dirName.lastIndexOf(':') + 1);
    } else {
      libName = Path.fromOSString(dirName).lastSegment();
    }
    
    if (!libName.matches("[a-zA-Z]\\w*")) {
      parser.addProblem(2, "Bad logical library name: " + libName, t.location);
    }
    
    return libName;
  }

  protected String getArgument(DirTok t) {
    return t.text.substring("-makelib".length()).trim();
  }
  
  public boolean isInsideMakelib() {
    if (currentMakelib != null)
      return true;
    return false;
  }
  
  /**
   * Inserts the outside tokens at the front of every group, in their original order. Calling it
   * twice duplicates them.
   */
  void prependOutsideTokens() {
    for (Makelib makelib : makelibs) {
      makelib.tokens.addAll(0, outsideTokens);
    }
  }

  List<Makelib> getMakelibs() {
    return makelibs;
  }

  public void removeOutsideToken(DirTok t) {
    if (!this.isInsideMakelib()) {
      outsideTokens.remove(t);
    }
  }

  /**
   * uvmTok is not cleared and keeps the last value seen.
   */
  public void reset() {
    makelibs.clear();
    outsideTokens.clear();
    currentMakelib = null;
  }

  public DirTok getUvmTok() {
    return uvmTok;
  }

  public List<DirTok> getOutsideTokens() {
    return outsideTokens;
  }

  public Makelib getCurrentMakelib() {
    return currentMakelib;
  }

  BuildConfigParser.InvocationKind getInvocationKind() {
    return BuildConfigParser.InvocationKind.MAKELIB;
  }
  
}
