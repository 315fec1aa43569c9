package ro.evvono.etools.eparser;

/**
 * Receives the identifiers found while parsing, with their place and kind.
 */
public interface IIdentifierIndexer
{
	void index(String text, int line, int col, int type, boolean codeArea);

	/**
	 * Like index, plus whether the identifier is interesting, a definition or an import.
	 */
	void indexWithFlags(String text, int line, int col, int type, boolean codeArea, boolean interestingIdentifier, boolean definition,
			boolean importDef);
}
