package ro.evvono.pssdt.parser;

import antlr.LLkParser;
import antlr.TokenStream;
import ro.evvono.pssdt.model.reflection.RfProject;

/**
 * Parser of PSS source into an AST of EAST nodes, reading tokens from the lexer stack.
 * Only its state and vocabulary are written so far: the grammar rules (model, expression) are
 * still to be written from the token types.
 */
public class PSSParser extends LLkParser implements PSSParserTokenTypes {

	/**
	 * The parser and the tree walkers share one vocabulary, so the names are the walkers' names.
	 */
	public static final String[] _tokenNames = TypesWalker._tokenNames;

	public PSSUtil util;
	public RfProject rfp;

	public PSSParser(TokenStream lexer) {
		super(lexer, 2);
		tokenNames = _tokenNames;
	}
}
