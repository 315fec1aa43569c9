package ro.evvono.vhdldt.r2lparser;

/**
 * Token type codes the R2L parser uses; each value must be unique and must match what the parser
 * produces.
 */
public interface R2LParserTokenTypes {
  public int EOF = 1;
  public int COLON = 3;
  /**
   * Codes from 100 on belong to this parser's own tokens; 1 and 3 are kept apart below them.
   */
  public int CHAR = 100;
  public int SLICE_PART_OPT = 101;
  public int DIR = 102;
  public int INDEX_PART_OPT = 103;
  public int SPECIAL_STRING = 104;
  public int INT = 105;
  public int INDEX_DELIMITER = 106;
  public int L_PAR = 107;
  public int R_PAR = 108;
  public int L_BRA = 109;
  public int R_BRA = 110;
  public int KW_ALL = 111;
  public int ID_OPERATOR_SYMBOL = 112;
  public int POINT_NAME = 113;
  public int NUMERIC = 114;
  public int STRING = 115;
  public int CONCAT = 116;
  public int LIT_NULL = 117;
  public int CELL_CHECKERS = 118;
  public int KW_OTHERS = 119;
  public int KW_SELS = 120;
  public int STR = 121;
  public int ASSIGNMENT = 122;
  public int CHOICE_DELIMITER = 123;
  public int KW_ALIAS = 124;
  public int IDREF = 125;
  public int BIN_NUMERIC = 126;
  public int BIN_INT = 127;
  public int DOT = 128;
  public int ATTPARM = 129;
  public int INCDEC = 130;
  public int BET = 131;
  public int ARCH = 132;
  public int ENT = 133;
  public int CFG = 134;
  public int L_ATT = 135;
  public int R_ATT = 136;
  public int L_ALT = 137;
  public int R_ALT = 138;
  public int L_SHORC = 139;
  public int R_SHORC = 140;
  public int QUESTION_MARK = 141;
  public int WRITES = 142;
  public int PLUS_EQUAL = 143;
  public int MINUS_EQUAL = 144;
  public int POW_EQUAL = 145;
  public int INCREMENTOR = 146;
  public int DECREMENTOR = 147;
  public int NET_TYPE = 148;
  public int QUOTED_STRING = 149;
  public int TIMES = 150;
  public int DIV = 151;
  public int POW = 152;
  public int L_CONC = 153;
  public int R_CONC = 154;
  public int COND_OP = 155;
  public int SLICE_OP = 156;
  public int REDUCT_OP = 157;
  public int AGGREGATE = 158;
  public int NULL = 159;
  public int TUPLE = 160;
  public int PRIM_NAME = 161;
  public int NAME = 162;
  public int HEX_NUMERIC = 163;
}
