/*
 * Lists the integer token kinds the walker works with as plain constants. Values 100 to 138, gaps
 * included, repeat R2LTokenizerTokenTypes name for name and number for number, so a token type
 * produced by R2LTokenizer can be tested against these constants directly; changing a number in
 * one interface without the other breaks that match.
 */
package ro.evvono.vhdldt.r2lparser;

/**
 * 
 * Token types used by the R2L walker.
 * 
 */
public interface R2LWalkerTokenTypes {
  /**
   * 1 and 3 equal ANTLR 2's Token.EOF_TYPE and Token.NULL_TREE_LOOKAHEAD, so the EOF token
   * R2LTokenizer returns when it has no start offset, catches an error or truncates input carries
   * the type 1 checked here.
   */
  public static final int EOF_TYPE = 1;
  public static final int NULL_TREE_LOOKAHEAD = 3;
  /**
   * Starting the named kinds at 100 keeps them well above the small values ANTLR reserves for its
   * own token types.
   */
  public static final int OTHER = 100;
  public static final int DOT = 101;
  public static final int COLON = 102;
  public static final int IDENTIFIER = 103;
  public static final int ASSIGN_OP = 104;
  public static final int BRACKET_CLOSE = 105;
  public static final int PAREN_CLOSE = 106;
  public static final int COMMA = 107;
  public static final int __108 = 108;
  public static final int PAREN_OPEN = 109;
  public static final int IF = 110;
  public static final int ELSIF = 111;
  public static final int WHEN = 112;
  public static final int EXTENDED_IDENTIFIER = 113;
  public static final int DIRECTION = 114;
  public static final int NOT = 115;
  public static final int __116 = 116;
  public static final int __117 = 117;
  public static final int IS = 118;
  public static final int END = 119;
  public static final int CASE = 120;
  public static final int USE = 121;
  public static final int WHEN_CHOICES = 122;
  public static final int RETURN = 123;
  public static final int FUNCTION = 124;
  public static final int OF = 125;
  public static final int TICK = 126;
  public static final int SEVERITY = 127;
  public static final int DECLARATION_KIND = 128;
  public static final int MAP = 129;
  public static final int PORT_KIND = 130;
  public static final int BODY = 131;
  public static final int __132 = 132;
  public static final int RANGE = 133;
  public static final int TO = 134;
  public static final int NEW = 135;
  public static final int PACKAGE = 136;
  public static final int PROCEDURE = 137;
  public static final int BLOCK_KIND = 138;
  /**
   * The kinds from 139 to 163 have no counterpart in R2LTokenizerTokenTypes, so no token read from
   * R2LTokenizer carries them.
   */
  public static final int VARIABLE_GROUP_ASSIGNMENT = 139;
  public static final int ARGUMENT_DEFINITION = 140;
  public static final int ARGUMENT_DIRECTION_RESOLUTION = 141;
  public static final int SIGNAL_ASSIGNMENT = 142;
  public static final int VARIABLE_GROUP_DEFINITION = 143;
  public static final int PACKAGE_BODY = 144;
  public static final int TYPE_NAME = 145;
  public static final int DECLARATION_TYPE = 146;
  public static final int VARIABLE_ASSIGNMENT = 147;
  public static final int COMPONENT_ASSIGNMENT = 148;
  public static final int RESOLVED_TYPE_DEFINITION = 149;
  public static final int FINISH = 150;
  public static final int USE_CLAUSE = 151;
  public static final int OPTIONS = 152;
  public static final int SECONDARY_UNIT = 153;
  public static final int PACKAGE_ELEMENT_DECLARATION = 154;
  public static final int PROCEDURAL_PRIMARY = 155;
  public static final int ARGUMENT_VALUE = 156;
  public static final int PACKAGE_VARIABLE_ASSIGNMENT = 157;
  public static final int VARIABLE_GROUP = 158;
  public static final int PACKAGE_HEADER = 159;
  public static final int TYPE_SOURCE = 160;
  public static final int ENTITY_UNIT = 161;
  public static final int ARRAY_VALUE = 162;
  public static final int ARRAY_STRUC_SPEC = 163;
}
