package ro.evvono.dvt.ui.buildconfig.editor.hover;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.buildconfig.editor.IBCConstants;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Hover that resolves the word under the mouse to a variable value, keyword description or
 * expanded system-variable text, rendered as wrapped HTML.
 */
public abstract class BCTextHoverCommon implements ITextHover {

	/**
	 * Unicode LINE SEPARATOR; turned into plain newlines so line truncation counts those breaks
	 * too.
	 */
	private static final Pattern lineSeparatorPattern = Pattern.compile("\u2028");

	/**
	 * Characters that delimit a word for findWordAt; tabs are not included, so they stay inside a
	 * word.
	 */
	protected static final Set<Character> separators = new HashSet<>(
			Arrays.asList('+', '-', '=', '\n', '\r', ' '));

	protected BCEditor editor;
	protected IProject project;
	protected IResource resource;

	/**
	 * With any editor other than a BCEditor the fields stay null, and getHoverInfo then always
	 * returns null.
	 */
	protected BCTextHoverCommon(final ITextEditor editor) {
		if (!(editor instanceof BCEditor)) {
			return;
		}

		this.editor = (BCEditor) editor;
		this.project = this.editor.getProject();
		this.resource = (IResource) this.editor.getAdapter(IResource.class);
	}

	@Override
	public String getHoverInfo(final ITextViewer textViewer, final IRegion hoverRegion) {
		if (textViewer == null || editor == null || hoverRegion == null) {
			return null;
		}

		final IDocument document = textViewer.getDocument();
		if (document == null) {
			return null;
		}

		return resolveHoverText(textViewer, document, hoverRegion);
	}

	public String resolveHoverText(final ITextViewer textViewer, final IDocument document, final IRegion hoverRegion) {
		if (hoverRegion == null || document == null) {
			return null;
		}

		final String word = findWordAt(hoverRegion.getOffset(), document);
		if (word == null) {
			return null;
		}

		// If the offset lookup fails, line and col keep 1 and variables resolve as if at the
		// document start.
		int line = 1;
		int col = 1;
		try {
			line = document.getLineOfOffset(hoverRegion.getOffset());
			// Example: offset 25 on a line starting at offset 20 gives 0-based col 5, reported as
			// col 6.
			col = hoverRegion.getOffset() - document.getLineOffset(line);

			// increase since it is 0-based
			line++;
			col++;

			if (TestHelper.isTesting()) {
				reportPosition(textViewer, line, col);
			}

		} catch (final BadLocationException e) {
		}

		// Variables are resolved for this file at this 1-based position; without a backing
		// resource only the keyword table can match.
		final Map<String, String> vars = resource != null ? BuildConfigManager.resolveVariables(project, //
				resource.getLocation().toOSString(), line, col, true) : Collections.emptyMap();

		// try with a regex
		String value = null;
		// Order matters: a word holding a system variable is expanded first, unknown variables
		// becoming empty, before keyword and plain variable lookups.
		if (IDVTConstants.SYSTEM_VARIABLE_PATTERN.matcher(word).find()) {
			value = DVTUtilsCommon.INSTANCE
					.replaceAllSystemVariables(word, DVTUtilsCommon.ReplaceSysvarsPolicy.REPLACE_WITH_EMPTY, vars::get);

		} else if (IBCConstants.KEYWORD_DESCRIPTIONS.containsKey(word)) {
			value = IBCConstants.KEYWORD_DESCRIPTIONS.get(word);

		} else if (vars.containsKey(word)) {
			value = vars.get(word);
		}

		return formatHoverText(value);
	}

	@Override
	public IRegion getHoverRegion(final ITextViewer textViewer, final int offset) {
		// just return what we got
		return new Region(offset, 0);
	}

	/**
	 * Scans left from the offset to the nearest separator, then right to the next one or the
	 * document end. Returns null when no separator lies to the left, so a word at document start
	 * never matches; a separator under the mouse yields an empty or following word.
	 */
	private String findWordAt(final int offset, final IDocument document) {
		char currentChar = ' ';
		try {
			currentChar = document.getChar(offset);

			int prevChar;
			int endIndex = offset + 1;

			// find the start index
			for (prevChar = offset; prevChar >= 0; prevChar--) {
				currentChar = document.getChar(prevChar);
				// test if we found a separator
				if (separators.contains(currentChar)) {

					// try to find the end char as well ('\uffff' marks the end of the text)
					while (currentChar != '\uffff' && endIndex < document.getLength()) {
						currentChar = document.getChar(endIndex);
						// found something, break
						if (separators.contains(currentChar)) {
							// Text strictly between the two separators.
							return document.get(prevChar + 1, endIndex - prevChar - 1);
						}

						endIndex++;
					}

					// we arrived at the end, return the last known word
					return document.get(prevChar + 1, endIndex - prevChar - 1);
				}
			}

		} catch (final BadLocationException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return null;
	}

	/**
	 * Wraps at 75 columns, normalises line separators, keeps at most 40 lines, then escapes to
	 * HTML. Null stays null so no hover shows.
	 */
	private String formatHoverText(final String value) {
		if (value == null) {
			return null;
		}

		String output = DVTStringUtil.wrap(value, 75, '\n');
		output = lineSeparatorPattern.matcher(output).replaceAll("\n");

		output = DVTStringUtil.truncateLines(40, output).toString();

		return DVTStringUtil.toHtml(output, true);
	}

	protected abstract void reportPosition(final ITextViewer textViewer, final int line, final int col);

}
