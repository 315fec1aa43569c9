package ro.evvono.vlogdt.ui.refactor.scripts.editor;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits a refactoring script into comment ("__xml_comment") and tag ("__xml_tag") partitions;
 * the text between tags stays in the default partition.
 */
public class XMLPartitionScanner extends RuleBasedPartitionScanner {
	public static final String XML_COMMENT = "__xml_comment";
	public static final String XML_TAG = "__xml_tag";

	public XMLPartitionScanner() {
		IToken xmlComment = new Token(XML_COMMENT);
		IToken tag = new Token(XML_TAG);

		// The comment rule comes first, so "<!--" does not open a tag.
		IPredicateRule[] rules = new IPredicateRule[2];
		// A comment may span lines and ends at the first "-->".
		rules[0] = new MultiLineRule("<!--", "-->", xmlComment);
		// A tag runs from "<" to the next ">" and may span lines. Everything outside these two
		// rules stays in the default partition.
		rules[1] = new MultiLineRule("<", ">", tag);
		setPredicateRules(rules);
	}
}
