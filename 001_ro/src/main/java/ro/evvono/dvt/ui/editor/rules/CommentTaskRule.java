package ro.evvono.dvt.ui.editor.rules;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Highlights the task tags (TODO, FIXME, ...) of the preferences inside comments; each language
 * scans the words itself and also marks its own pragmas.
 */
public abstract class CommentTaskRule implements IRule {

	/** The token returned for a task tag. */
	protected final IToken fDefaultToken;

	/** The token returned for a pragma. */
	protected final IToken fPragmaToken;

	/** Whether the positions found (macro expansion markers) are recorded. */
	protected final boolean fEnable;

	/** The task tags, lower case when they are not matched case sensitively. */
	protected final Set<String> fWords = new HashSet<>();

	protected final boolean fCaseSensitive;

	/** The word being scanned. */
	protected final StringBuilder fBuffer = new StringBuilder();

	protected CommentTaskRule(IToken taskTagToken, IToken pragmaToken, boolean enable) {
		fDefaultToken = taskTagToken;
		fPragmaToken = pragmaToken;
		fEnable = enable;
		// The tags and their case sensitivity are read from the preferences once, here; later
		// changes take effect only in rules built afterwards.
		fCaseSensitive = PrefConst.isTaskTagsCaseSensitive();
		for (String tag : PrefConst.getTaskTags()) {
			// Case-insensitive tags are stored lower-cased with the default locale, so scanned
			// words must be lower-cased the same way before lookup.
			fWords.add(fCaseSensitive ? tag : tag.toLowerCase());
		}
	}

	/**
	 * Records a folding position of the given kind in the document, when positions are recorded.
	 */
	protected void addPosition(IDocument document, DVTFoldingPosition.Type type, DVTFoldingPosition.SubType subType,
			int offset, int length) {
		// Nothing is recorded when recording is disabled or there is no document.
		if (!fEnable || document == null) {
			return;
		}
		try {
			// The document must have this position category; otherwise the position is dropped
			// silently.
			document.addPosition("__dvt_folding_position", new DVTFoldingPosition(offset, length, type, subType));
		} catch (BadPositionCategoryException e) {
			// the document has no folding positions
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
