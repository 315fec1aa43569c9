package ro.evvono.dvt.ui.search;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.junit.jupiter.api.Test;

/**
 * The text search compiles its pattern from the query's case, regex and whole-word settings.
 */
public class BaseFileSearchQueryPatternTest {

	private static Pattern patternOf(String text, boolean caseSensitive, boolean regEx, boolean wholeWord) {
		// The abstract members are stubbed with null because only createPattern is exercised.
		BaseFileSearchQuery query = new BaseFileSearchQuery("label", text, text, caseSensitive, regEx, wholeWord, null,
				2, false, false, 100) {
			@Override
			public IStatus searchFile(AbstractTextSearchResult result, IProgressMonitor monitor, IFile file) {
				return null;
			}

			@Override
			public IStatus run(IProgressMonitor monitor) {
				return null;
			}

			@Override
			protected BaseFileSearchResult createSearchResult(BaseTextSearchQuery q) {
				return null;
			}
		};
		return query.createPattern();
	}

	@Test
	public void plainTextIsEscapedAndCaseSensitive() {
		Pattern p = patternOf("a.b", true, false, false);
		assertTrue(p.matcher("x a.b y").find());
		assertFalse(p.matcher("A.B").find());
		// With regex off the dot is escaped, so "axb" does not match.
		assertFalse(p.matcher("axb").find());
	}

	@Test
	public void regexIsUsedAsWrittenIgnoringCase() {
		Pattern p = patternOf("a.b", false, true, false);
		// Used as a regex, the dot matches "X", and case is ignored.
		assertTrue(p.matcher("AXB").find());
	}

	@Test
	public void wholeWordNeedsWordBoundaries() {
		Pattern p = patternOf("foo", true, false, true);
		assertTrue(p.matcher("a foo b").find());
		// "foo" in "foobar" has no word boundary after it.
		assertFalse(p.matcher("foobar").find());
	}
}
