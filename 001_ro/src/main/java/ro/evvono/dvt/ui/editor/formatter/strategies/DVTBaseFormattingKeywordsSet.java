package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Set;

/**
 * The keyword sets a code formatting strategy works with. The init methods reset a set to its
 * defaults (empty for the block, statement, prefix and operator keywords, "//" for the comment
 * starts); language strategies fill them in their own initKeywordSets.
 */
public class DVTBaseFormattingKeywordsSet
{
	/**
	 * Shared instance; each strategy makes its own set instead, so one language's keywords do not
	 * reach another.
	 */
	public static final DVTBaseFormattingKeywordsSet INSTANCE = new DVTBaseFormattingKeywordsSet();

	/** Characters after which an alignment may start without a word boundary. */
	public final Set<Character> WITHOUT_BOUNDARY_ALIGN_CHARS = Collections
			.unmodifiableSet(new HashSet<Character>(Arrays.asList('=', '<', '>', '!', '+', '-', '*', '/', '&', '|', '^', '%')));

	/** Characters that end a word for alignment. */
	public final Set<Character> BOUNDARY_ALIGN_CHARS = Collections.unmodifiableSet(
			new HashSet<Character>(Arrays.asList(';', '{', '}', '(', ')', '[', ']', ',', ':', '=', '<', '>', '!', '+', '-', '*', '/', '&', '|', '^', '%', '?', '@', '#')));

	/**
	 * Insertion ordered, so keywords are walked in the order the language added them.
	 */
	private Set<String> blockKeywords = new LinkedHashSet<String>();
	private Set<String> statementKeywords = new LinkedHashSet<String>();
	private Set<String> prefixKeywords = new LinkedHashSet<String>();
	private Set<String> operatorKeywords = new LinkedHashSet<String>();
	private List<String> singleLineCommentStarts = new ArrayList<String>();

	/**
	 * Replaces the set rather than clearing it: a set handed out earlier by getBlockKeywords keeps
	 * its old content.
	 */
	public void initBlockKeywords()
	{
		blockKeywords = new LinkedHashSet<String>();
	}

	public void initStatementKeywords()
	{
		statementKeywords = new LinkedHashSet<String>();
	}

	public void initPrefixKeywords()
	{
		prefixKeywords = new LinkedHashSet<String>();
	}

	public void initCommentStarts()
	{
		// Copied into an ArrayList so languages can add or remove starts; the list from
		// Arrays.asList cannot grow.
		singleLineCommentStarts = new ArrayList<String>(Arrays.asList("//"));
	}

	public void initOperatorKeywords()
	{
		operatorKeywords = new LinkedHashSet<String>();
	}

	/**
	 * The live set is returned; adding to it changes the keywords in use.
	 */
	public Set<String> getBlockKeywords()
	{
		return blockKeywords;
	}

	public Set<String> getStatementKeywords()
	{
		return statementKeywords;
	}

	public Set<String> getPrefixKeywords()
	{
		return prefixKeywords;
	}

	public Set<String> getOperatorKeywords()
	{
		return operatorKeywords;
	}

	public List<String> getSingleLineCommentStarts()
	{
		return singleLineCommentStarts;
	}
}
