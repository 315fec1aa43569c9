package ro.evvono.pssdt.model.indexer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.evvono.pssdt.parser.PSSLexerTokenTypes;

/**
 * The PSS identifier index splits raw text into identifiers (operators and line breaks end a
 * name, a leading digit does not start one) and records them for the file being indexed, which
 * is what the reference search asks before it opens a file.
 */
class IdentifierIndexerTest
{
	@Test
	void recordsTheIdentifiersOfRawText()
	{
		IdentifierIndexer indexer = new IdentifierIndexer();
		String file = "/tmp/pssmsdl_indexer/a.pss";
		indexer.startFile(file, true);
		// With token type 0 and false the text is split as raw text: the plus and the CR LF pair
		// end names, so comp_a, x1 and body are recorded and the whole string is not.
		indexer.index("comp_a+x1\r\nbody", 1, 1, 0, false);

		assertTrue(indexer.containsAny(file, new String[] { "comp_a" }));
		assertTrue(indexer.containsAny(file, new String[] { "x1" }));
		assertTrue(indexer.containsAny(file, new String[] { "body" }));
		assertFalse(indexer.containsAny(file, new String[] { "comp_a+x1" }));
	}

	@Test
	void indexesAKeywordTokenOnlyOfTheIdentifierType()
	{
		IdentifierIndexer indexer = new IdentifierIndexer();
		String file = "/tmp/pssmsdl_indexer/b.pss";
		indexer.startFile(file, true);
		indexer.index("my_action", 1, 1, PSSLexerTokenTypes.ID, true);
		// With the last argument true the token type decides: the word under ID is recorded, and
		// under any other type, here the one just below ID, it stays out.
		indexer.index("action", 1, 11, PSSLexerTokenTypes.ID - 1, true);

		assertTrue(indexer.containsAny(file, new String[] { "my_action" }));
		assertFalse(indexer.containsAny(file, new String[] { "action" }));
	}
}
