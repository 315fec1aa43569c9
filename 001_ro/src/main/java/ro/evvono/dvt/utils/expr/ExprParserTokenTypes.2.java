package ro.evvono.dvt.utils.expr;

/**
 * Token code for the expression parser.
 */
public interface ExprParserTokenTypes {
	int EOF=1;
	int NULL_TREE_LOOKAHEAD=3;
	int VOCAB=4;
	int WS=5;
	int COLON=6;
	int STAR=7;
	int SLASH=8;
	int PERCENT=9;
	int PLUS=10;
	int INC=11;
	int MINUS=12;
	int DEC=13;
	int SHR=14;
	int SHL=15;
	int BAND=16;
	int BOR=17;
	int BXOR=18;
	int BNOT=19;
	int LNOT=20;
	int LAND=21;
	int LOR=22;
	int EQ=23;
	int NE=24;
	int LT=25;
	int GT=26;
	int LE=27;
	int GE=28;
	int LPAREN=29;
	int RPAREN=30;
	int QUESTION=31;
	int ID=32;
	int INTERNAL_ID=33;
	int NUMBER=34;
	int DOUBLE_STAR=35;
	int BXNOR=36;
}
