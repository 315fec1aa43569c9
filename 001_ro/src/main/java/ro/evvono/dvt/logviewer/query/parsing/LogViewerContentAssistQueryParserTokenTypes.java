/*
 * Integer token types shared with the parser; each value is an index into its tokenLabels array,
 * so EOF = 1 maps to "EOF".
 */
package ro.evvono.dvt.logviewer.query.parsing;

public interface LogViewerContentAssistQueryParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int HIDE = 4;
	int SORTBY = 5;
	int LPAREN = 6;
	int RPAREN = 7;
	int AND = 8;
	int OR = 9;
	int EQ = 10;
	int NE = 11;
	int LE = 12;
	int GE = 13;
	int LT = 14;
	int GT = 15;
	int COMMA = 16;
	int STRING = 17;
	int WORD = 18;
	int WS = 19;
}
