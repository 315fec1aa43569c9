package ro.evvono.vhdldt.r2lparser;

/**
 * Token types produced by the {@link R2LTokenizer}.
 * 
 */
public interface R2LTokenizerTokenTypes {
  /**
   * Values must stay equal to the matching constants in R2LWalkerTokenTypes, which the walker uses
   * for the same tokens.
   */
  public static final int OTHER = 100; //<default> also used  ' '
  //for autocompletion for token endings with . (dot)
  public static final int DOT = 101;//(vhdl word) <dot>
  //for autocompletion for token endings with : (colon)
  public static final int COLON = 102;//(vhdl word) <colon>
  public static final int IDENTIFIER = 103;//(vhdl word) <identifier>
  public static final int ASSIGN_OP = 104;//(vhdl word) <=>  used also '>='
  public static final int BRACKET_CLOSE = 105;//] ... [
  public static final int PAREN_CLOSE = 106;//) ... (
  public static final int COMMA = 107;//word followed by ,(comma)
  /**
   * Numbers 108, 116, 117 and 132 are placeholders that keep the remaining values aligned with the
   * walker.
   */
  public static final int __108 = 108;
  public static final int PAREN_OPEN = 109;//word followed by (
  // For autocompletion after those keywords
  public static final int IF = 110;//(vhdl word)  <if>
  public static final int ELSIF = 111;//(vhdl word)  <elsif>
  public static final int WHEN = 112;//(vhdl word)  <when>
  /**
   * Used for a complete word read after whitespace at the caret, and for a word right before a
   * tick.
   */
  public static final int EXTENDED_IDENTIFIER = 113;
  public static final int DIRECTION = 114;//(vhdl word)  <in> & <out> & <inout>
  public static final int NOT = 115;//(vhdl word)  <not>
  public static final int __116 = 116;
  public static final int __117 = 117;
  public static final int IS = 118;//(vhdl word)  <is>
  public static final int END = 119;//(vhdl word)  <end>
  public static final int CASE = 120;//(vhdl word)  <case>
  public static final int USE = 121;//(vhdl word)  <use><context>
  /**
   * Its text is the comma-joined choices of earlier `when` branches of the same case.
   */
  public static final int WHEN_CHOICES = 122;//the choices of a <when>
  /**
   * Its text is the function's return type, or null when no type was resolved.
   */
  public static final int RETURN = 123;//(vhdl word)  <return>
  public static final int FUNCTION = 124;//(vhdl word)
  public static final int OF = 125;//(vhdl word)  <of>
  public static final int TICK = 126;//(vhdl word)  <quote>
  public static final int SEVERITY = 127;// (vhdl word)  <severity>
  //for autocompletion after this list of keywords
  public static final int DECLARATION_KIND = 128;//(vhdl word)  <entity><architecture><component>
  // <configuration><type><subtype>
  public static final int MAP = 129;//(vhdl word)  <map>
  //for autocompletion after this list of keywords
  public static final int PORT_KIND = 130;//(vhdl word)  <port><generic>
  public static final int BODY = 131;//(vhdl word)  <body>
  public static final int __132 = 132;
  public static final int RANGE = 133;//(vhdl word)  <range>
  public static final int TO = 134;//(vhdl word)  <to><downto>
  public static final int NEW = 135;//(vhdl word)  <new>
  public static final int PACKAGE = 136;//(vhdl word)  <package>
  //for autocompletion after
  public static final int PROCEDURE = 137;//(vhdl word)  <procedure>
  public static final int BLOCK_KIND = 138;//(vhdl word)  record/for/process/block/loop/generate/protected
}
