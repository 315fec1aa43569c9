// Stands in for the served antlr 2.7.7 class antlr.TreeParserSharedInputState, with the members the
// code calls that the served build lacks: guessing() as a method beside the guessing field,
// incGuessing() and decGuessing(boolean). It shadows the jar's class and keeps the field the jar's
// TreeParser uses.
package antlr;

/**
 * State that the tree walkers reading one tree share: the depth of speculative walking (syntactic
 * predicates).
 */
public class TreeParserSharedInputState {
	/** Depth of nested syntactic predicates; actions run only when it is 0 */
	public int guessing = 0;

	public TreeParserSharedInputState() {
	}

	/** The depth of speculative walking; 0 when the walker is not guessing */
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
