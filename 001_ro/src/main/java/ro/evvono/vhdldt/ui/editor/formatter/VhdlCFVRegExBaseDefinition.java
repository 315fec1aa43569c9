/*
 * Holds the VHDL regex fragment tables that the declaration alignment definitions build their
 * patterns from. It also tracks port sections token by token, so the port definition knows when it
 * applies. Each table is an ordered map from fragment name to regex text, and named groups such as
 * pnames, pcolon, ptype, eq, pvalue and pcomment mark the columns that subclasses list as keys.
 * onToken must see every token in document order: it watches for a port keyword, counts
 * parentheses to find the port list, and stores the scanner scope found at its opening
 * parenthesis. processScope hands that scope back for each line inside the list, and
 * getCurrentScope lets subclasses test whether a port list is being scanned.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.LinkedHashMap;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

/**
 * VhdlCFVRegExBaseDefinition Contains VHDL specific regex collections and token interceptor logic
 */
public abstract class VhdlCFVRegExBaseDefinition extends CFVRegExBaseDefinition {

  // single line signal declaration regex
  public static final LinkedHashMap<String, String> signalPatterns           = new LinkedHashMap<String, String>();
  /**
   * Signal form with no ":=" part: it has no eq or pvalue group, so any text up to a comment falls
   * into ptype.
   */
  public static final LinkedHashMap<String, String> signalNoValuePatterns    = new LinkedHashMap<String, String>();

  /**
   * Constant counterparts of the two signal tables, with the same group names; the keyword
   * fragment matches "constant" in any letter case.
   */
  public static final LinkedHashMap<String, String> constantPatterns         = new LinkedHashMap<String, String>();
  public static final LinkedHashMap<String, String> constantNoValuePatterns  = new LinkedHashMap<String, String>();

  /**
   * Variable declarations with an initial value; sharedVariablePatterns takes an optional "shared"
   * prefix and has no value group.
   */
  public static final LinkedHashMap<String, String> variablePatterns         = new LinkedHashMap<String, String>();
  public static final LinkedHashMap<String, String> sharedVariablePatterns     = new LinkedHashMap<String, String>();

  // regex for port declarations
  public static final LinkedHashMap<String, String> portPatterns             = new LinkedHashMap<String, String>();

  // regex for range
  public static final LinkedHashMap<String, String> rangePatterns            = new LinkedHashMap<String, String>();

  // regex for record internal declarations
  public static final LinkedHashMap<String, String> recordPatterns           = new LinkedHashMap<String, String>();

  // port section tracking state
  private CFToken                                   previousToken;
  /**
   * True from a "port" keyword until the port list closes with ";" at depth 0, or until "port map"
   * shows the keyword began an instantiation rather than a declaration.
   */
  private boolean                                   inPortMap;

  /**
   * Open minus closed parentheses seen since the port keyword; depth 1 is the port list itself,
   * and deeper levels are ranges or calls inside it.
   */
  private int                                       parenDepth;

  /**
   * Scope the scanner reported at the port list's opening parenthesis; null outside a port list.
   */
  private CFVScope                                  portMapScope;

  /**
   * Scope returned by processScope, where null lets the superclass choose; it is refreshed from
   * portMapScope at the first token of each line.
   */
  private CFVScope                                  currentScope;

  // 1. signal declaration
  static {
    // Fragments are inserted in match order, and LinkedHashMap keeps that order. Example: "signal
    // a, b : bit := 0; -- x" gives pnames "a, b", ptype "bit ", eq ":=", pvalue "0" and pcomment
    // "-- x". The keyword is case-insensitive through its character classes and needs at least one
    // space after it.
    signalPatterns.put("SIGNAL", "(?:[sS][iI][gG][nN][aA][lL][ ]+)");
    signalPatterns.put("pnames", "(?<pnames>\\w+(?:[ ]*[,][ ]*\\w+)*)");
    signalPatterns.put("OWS_1", "[ ]*");
    signalPatterns.put("pcolon", "(?<pcolon>[:])");
    signalPatterns.put("OWS_2", "[ ]*");
    // Tempered token: ptype takes characters only while none of them starts ":=", so it stops
    // right before the assignment.
    signalPatterns.put("ptype", """
                                    (?<ptype>(?:(?!:=).)*)""");
    signalPatterns.put("OWS_3", "[ ]*");
    signalPatterns.put("eq", "(?<eq>:=)");
    signalPatterns.put("OWS_4", "[ ]*");
    // pvalue stops before a comment start, and the last ";" before it must be given back to SEMI
    // by backtracking for the line to match.
    signalPatterns.put("pvalue", "(?<pvalue>(?:(?!--).)*)");
    signalPatterns.put("SEMI", "(?:[;][ ]*)");
    signalPatterns.put("pcomment", "(?<pcomment>--.*)?");
    
    signalNoValuePatterns.put("SIGNAL", "(?:[sS][iI][gG][nN][aA][lL][ ]+)");
    signalNoValuePatterns.put("pnames", "(?<pnames>\\w+(?:[ ]*[,][ ]*\\w+)*)");
    signalNoValuePatterns.put("OWS_1", "[ ]*");
    signalNoValuePatterns.put("pcolon", "(?<pcolon>[:])");
    signalNoValuePatterns.put("OWS_2", "[ ]*");
    // Without the ":=" stop, ptype runs up to the comment, so on a line with an initial value the
    // whole "bit := 0" part lands in ptype.
    signalNoValuePatterns.put("ptype", "(?<ptype>(?:(?!--).)*)");
    signalNoValuePatterns.put("SEMI", "(?:[;][ ]*)");
    signalNoValuePatterns.put("pcomment", "(?<pcomment>--.*)?");
  
    // The SIGNAL key here holds the "constant" keyword fragment; keys only need to be distinct
    // within one map, because a repeated key would overwrite the earlier fragment.
    constantPatterns.put("SIGNAL", "(?:[cC][oO][nN][sS][tT][aA][nN][tT][ ]+)");
    constantPatterns.put("pnames", "(?<pnames>\\w+(?:[ ]*[,][ ]*\\w+)*)");
    constantPatterns.put("OWS_1", "[ ]*");
    constantPatterns.put("pcolon", "(?<pcolon>[:])");
    constantPatterns.put("OWS_2", "[ ]*");
    constantPatterns.put("ptype", """
                                    (?<ptype>(?:(?!:=).)*)""");
    constantPatterns.put("OWS_3", "[ ]*");
    constantPatterns.put("eq", "(?<eq>:=)");
    constantPatterns.put("OWS_4", "[ ]*");
    constantPatterns.put("pvalue", "(?<pvalue>(?:(?!--).)*)");
    constantPatterns.put("SEMI", "(?:[;][ ]*)");
    constantPatterns.put("pcomment", "(?<pcomment>--.*)?");
    
    constantNoValuePatterns.put("SIGNAL", "(?:[cC][oO][nN][sS][tT][aA][nN][tT][ ]+)");
    constantNoValuePatterns.put("pnames", "(?<pnames>\\w+(?:[ ]*[,][ ]*\\w+)*)");
    constantNoValuePatterns.put("OWS_1", "[ ]*");
    constantNoValuePatterns.put("pcolon", "(?<pcolon>[:])");
    constantNoValuePatterns.put("OWS_2", "[ ]*");
    constantNoValuePatterns.put("ptype", "(?<ptype>(?:(?!--).)*)");
    constantNoValuePatterns.put("SEMI", "(?:[;][ ]*)");
    constantNoValuePatterns.put("pcomment", "(?<pcomment>--.*)?");


    variablePatterns.put("SIGNAL", "(?:[vV][aA][rR][iI][aA][bB][lL][eE][ ]+)");
    variablePatterns.put("pnames", "(?<pnames>\\w+(?:[ ]*[,][ ]*\\w+)*)");
    variablePatterns.put("OWS_1", "[ ]*");
    variablePatterns.put("pcolon", "(?<pcolon>[:])");
    variablePatterns.put("OWS_2", "[ ]*");
    variablePatterns.put("ptype", """
                                    (?<ptype>(?:(?!:=).)*)""");
    variablePatterns.put("OWS_3", "[ ]*");
    variablePatterns.put("eq", "(?<eq>:=)");
    variablePatterns.put("OWS_4", "[ ]*");
    variablePatterns.put("pvalue", "(?<pvalue>(?:(?!--).)*)");
    variablePatterns.put("SEMI", "(?:[;][ ]*)");
    variablePatterns.put("pcomment", "(?<pcomment>--.*)?");
    
    // SHARED is optional, so this table also matches a plain "variable" line; it has no eq or
    // pvalue group, so an initial value stays in ptype.
    sharedVariablePatterns.put("SHARED", "(?:[sS][hH][aA][rR][eE][dD][ ]+)?");
    sharedVariablePatterns.put("SIGNAL", "(?:[vV][aA][rR][iI][aA][bB][lL][eE][ ]+)");
    sharedVariablePatterns.put("pnames", "(?<pnames>\\w+(?:[ ]*[,][ ]*\\w+)*)");
    sharedVariablePatterns.put("OWS_1", "[ ]*");
    sharedVariablePatterns.put("pcolon", "(?<pcolon>[:])");
    sharedVariablePatterns.put("OWS_2", "[ ]*");
    sharedVariablePatterns.put("ptype", "(?<ptype>(?:(?!--).)*)");
    sharedVariablePatterns.put("SEMI", "(?:[;][ ]*)");
    sharedVariablePatterns.put("pcomment", "(?<pcomment>--.*)?");
    
    // --------------------------------------------------------------------------
    // 2. port declaration regex
    /*
     * prefix parts PORT_1, PAREN_1, SEMI_1 are not mandatory
     */
    portPatterns.put("PORT_1", "(?:[pP][oO][rR][tT][ ]*)?");
    // Example: both an opening line "port (clk : in bit;" and a later line "rst : in bit;" fit
    // these fragments.
    portPatterns.put("PAREN_1", "(?:[(][ ]*)?");
    portPatterns.put("SEMI_1", "(?:[;][ ]*)?");
    // The optional "signal " prefix is matched in lower case only, unlike the case-insensitive
    // keyword fragments.
    portPatterns.put("pnames", "(?<pnames>(?:signal[ ]+)?\\w+(?:[ ]*[,][ ]*\\w+)*)");
    portPatterns.put("OWS_1", "[ ]*");
    portPatterns.put("pcolon", "(?<pcolon>[:])");
    portPatterns.put("OWS_2", "[ ]*");
    // pdir is one word followed by at least one space. ptype then takes the rest up to a comment,
    // including a trailing ";" or ")", because this table has no SEMI fragment. Example: "clk : in
    // std_logic;" gives pdir "in" and ptype "std_logic;".
    portPatterns.put("pdir", "(?<pdir>\\w+)");
    portPatterns.put("MWS_1", "[ ]+");
    portPatterns.put("ptype", "(?<ptype>(?:(?!--).)*)");
    portPatterns.put("pcomment", "(?<pcomment>--.*)?");
    
    // --------------------------------------------------------------------------
    // 3. range regex
    /*
     * <pnames> : <ptype> range <limit_1> to|downto <limit_2>;
     */
    rangePatterns.put("pnames", "(?<pnames>\\w+(?:[ ]*[,][ ]*\\w+)*)");
    rangePatterns.put("OWS_1", "[ ]*");
    rangePatterns.put("pcolon", "(?<pcolon>[:])");
    rangePatterns.put("OWS_2", "[ ]*");
    // Example: "cnt : integer range 0 to 15; -- c" gives pnames "cnt" and ptype "integer ",
    // stopping before "range" in any case. It then gives RANGE "range ", limit_1 "0 ", pdir "to"
    // and limit_2 "15".
    rangePatterns.put("ptype", """
                                   (?<ptype>(?:(?![rR][aA][nN][gG][eE]).)*)""");
    rangePatterns.put("OWS_3", "[ ]*");
    rangePatterns.put("RANGE", "(?<RANGE>[rR][aA][nN][gG][eE][ ]+)");
    // Limits are plain integer literals with an optional minus sign, so a limit written as a name
    // or an expression keeps a line from matching this table.
    rangePatterns.put("limit_1", "(?<limit_1>-?\\d+[ ]+)");
    rangePatterns.put("pdir", "(?<pdir>[tT][oO]|[dD][oO][wW][nN][tT][oO])");
    rangePatterns.put("MWS_1", "[ ]+");
    rangePatterns.put("limit_2", "(?<limit_2>-?\\d+)");
    rangePatterns.put("OWS_4", "[ ]*");
    rangePatterns.put("SEMI", "(?:[;][ ]*)");
    rangePatterns.put("pcomment", "(?<pcomment>--.*)?");
    
    // --------------------------------------------------------------------------
    // 4. record
    recordPatterns.put("pnames", "(?<pnames>\\w+(?:[ ]*[,][ ]*\\w+)*)");
    // Record field form: there is no leading keyword, ptype runs up to the comment, and the last
    // ";" goes to SEMI.
    recordPatterns.put("OWS_1", "[ ]*");
    recordPatterns.put("pcolon", "(?<pcolon>[:])");
    recordPatterns.put("OWS_2", "[ ]*");
    recordPatterns.put("ptype", "(?<ptype>(?:(?!--).)*)");
    recordPatterns.put("SEMI", "(?:[;][ ]*)");
    recordPatterns.put("pcomment", "(?<pcomment>--.*)?");

  }

  protected VhdlCFVRegExBaseDefinition(String id, String label) {
    super(id, label, false);
  }

  /**
   * Called with each scanned token to update the port-section state. Trace for "port (a : in bit;
   * b : out bit);": "port" sets inPortMap, "(" raises depth to 1 and stores the scope, the inner
   * ";" at depth 1 is ignored, ")" drops depth to 0, and the final ";" ends the section.
   */
  @Override
  public void onToken(CFToken token, CFVRegExScanner scanner) {
    // Null tokens are skipped without touching previousToken.
    if (token == null) {
      return;
    }
    
    // Outside a port list portMapScope is null, so this also clears currentScope at each new line.
    if (token.isFirstOnLine()) {
      currentScope = portMapScope;
    }

    String value = token.getText();

    if (inPortMap) {
      // "port" followed directly by "map" is an instantiation, so tracking stops; both words are
      // compared ignoring case.
      if ("map".equalsIgnoreCase(value) && previousToken != null && "port".equalsIgnoreCase(previousToken.getText())) {
        inPortMap = false;
        parenDepth = 0;
        portMapScope = null;
      } else if ("(".equals(value)) {
        parenDepth++;
        // Only the outermost parenthesis stores the scope, so a nested one such as in
        // "bit_vector(7 downto 0)" cannot replace it.
        if (parenDepth == 1) {
          portMapScope = scanner.currentScope();
          // currentScope is set here too, because this line's first token was seen before the
          // parenthesis and did not pick the scope up.
          currentScope = portMapScope;
        }
      } else if (")".equals(value)) {
        parenDepth--;
      } else if (parenDepth == 0 && ";".equals(value)) {
        inPortMap = false;
        parenDepth = 0;
        portMapScope = null;
      }
    } else if ("port".equalsIgnoreCase(value)) {
      inPortMap = true;
      parenDepth = 0;
      portMapScope = null;
    }

    // Stored for every token, tracked or not, so the "map" check sees the token right before it.
    previousToken = token;
  }

  /**
   * While currentScope is set, the port scope replaces whatever scope the superclass would pick.
   */
  @Override
  public CFVScope processScope(CFVScope scope, CFVRegExScanner scanner) {
    if (currentScope != null) {
      return currentScope;
    }
    return super.processScope(scope, scanner);
  }

  /**
   * @return the currentScope
   */
  protected CFVScope getCurrentScope() {
    // Non-null on lines inside a port list, and for the rest of the line on which one ends.
    return currentScope;
  }
}
