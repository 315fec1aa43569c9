// Stands in for the served antlr 2.7.7 class antlr.ParserSharedInputState, with the members the code
// calls that the served build lacks: guessing() as a method beside the guessing field, incGuessing()
// and decGuessing(boolean). It shadows the jar's class, so it keeps every member that the jar's own
// classes (Parser, LLkParser, the debugging parsers) use of it.
package antlr;

/**
 * State that the parsers reading one token stream share: the token buffer, the depth of
 * speculative parsing (syntactic predicates) and the name of the file being read.
 */
public class ParserSharedInputState {
	/** Where the tokens come from */
	protected TokenBuffer input;

	/** Depth of nested syntactic predicates; actions run only when it is 0 */
	public int guessing = 0;

	/** The name of the file the tokens come from, if known */
	protected String filename;

	public ParserSharedInputState() {
	}

	public void reset() {
		guessing = 0;
		filename = null;
		input.reset();
	}

	public String getFilename() {
		return filename;
	}

	public TokenBuffer getInput() {
		return input;
	}

	/** The depth of speculative parsing; 0 when the parser is not guessing */
	public int guessing() {
		return guessing;
	}

	/** Enters a syntactic predicate */
	public void incGuessing() {
		guessing++;
	}

	/**
	 * Leaves a syntactic predicate; matched tells whether the predicate's alternative was
	 * recognized, which does not change the depth.
	 */
	public void decGuessing(boolean matched) {
		guessing--;
	}
}
