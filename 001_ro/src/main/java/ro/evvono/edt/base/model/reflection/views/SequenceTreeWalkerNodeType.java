package ro.evvono.edt.base.model.reflection.views;

/**
 * Type of node elements displayed in the SequenceTreeWalker view.
 */
public enum SequenceTreeWalkerNodeType {
	/**
	 * Kinds of node the walker view tells apart when building and showing the tree.
	 */
	SEQUENCE,
	ALL_OF,
	FIRST_OF,
	PROCESS,
	METHOD_CALL
}
