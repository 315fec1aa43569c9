/*
 * Turns a hover offset in a build config document into tooltip text. getHoverInfo checks its
 * inputs and passes to computeHoverInfo, which takes the word around the offset and works out its
 * 1-based line and column. It then fetches the variables BuildConfigManager reports at that place
 * and resolves the word as an expanded variable reference, a help keyword or a variable value. The
 * result is wrapped and XML-escaped. resolveHoverText follows the same steps but looks keywords up
 * in directiveHelp. The editor, project and resource fields are set once in the constructor, and
 * every later lookup relies on them.
 */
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
 * Class for creating the customized hovers.
 * 
 */
public abstract class BCTextHoverCommon implements ITextHover {
	/**
	 * Characters that end a word in getWordAt and findWordAt; any other character, a tab or quote
	 * included, counts as part of the word.
	 */
	protected static final Set<Character> separators = new HashSet<Character>(Arrays.asList('+', '-', '=', '\n', '\r', ' '));
	private static final Pattern lineSeparatorPattern = Pattern.compile("\u2028");

	protected BCEditor editor;
	protected IProject project;
	protected IResource resource;

	protected BCTextHoverCommon(ITextEditor editor) {
		// With any other editor the fields stay null, so getHoverInfo returns null for every
		// request.
		if (!(editor instanceof BCEditor)) {
			return;
		}
		this.editor = (BCEditor) editor;
		project = this.editor.getProject();
		// May be null, and then the variable map below is empty.
		resource = this.editor.getAdapter(IResource.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getHoverInfo(ITextViewer viewer, IRegion hoverRegion) {
		if (viewer == null || editor == null || hoverRegion == null) {
			return null;
		}

		IDocument document = viewer.getDocument();
		if (document == null) {
			return null;
		}
		return computeHoverInfo(viewer, document, hoverRegion);
	}

	/**
	 * Resolution order matters: a word holding a variable reference is always expanded, even if it
	 * also names a help keyword, and help text wins over a variable of the same name.
	 */
	public String computeHoverInfo(ITextViewer viewer, IDocument document, IRegion hoverRegion) {
		if (hoverRegion == null || document == null) {
			return null;
		}

		String var = getWordAt(hoverRegion.getOffset(), document);
		if (var == null) {
			return null;
		}

		// 1-based line and column of the hovered offset
		int line = 1;
		int col = 1;
		try {
			line = document.getLineOfOffset(hoverRegion.getOffset());
			col = hoverRegion.getOffset() - document.getLineOffset(line);
			line++;
			col++;
			if (TestHelper.isPluginPathSet()) {
				reportPosition(viewer, line, col);
			}
		} catch (BadLocationException exc) {
		}

		// Without a resource only help keywords resolve, and variable references find no names.
		final Map<String, String> locationDictionary = (resource != null) ? BuildConfigManager.getEnvVarsAtLocation(project, resource.getLocation().toOSString(), line,
				col, true) : Collections.emptyMap();

		String text = null;
		if (IDVTConstants.VariableReferenceRegex.matcher(var).find()) {
			text = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(var, DVTUtilsCommon.ReplaceSysvarsPolicy.REPLACE_WITH_EMPTY, name -> {
				return locationDictionary.get(name);
			});
		} else if (IBCConstants.helpTexts.containsKey(var)) {
			text = IBCConstants.helpTexts.get(var);
		} else if (locationDictionary.containsKey(var)) {
			text = locationDictionary.get(var);
		}

		// A word matching no case leaves text null, so no hover is shown.
		return formatHoverText(text);
	}

	/**
	 * Gets the word around the given offset.
	 */
	private String getWordAt(int wordStart, IDocument document) {
		try {
			// Throws BadLocationException for an offset at or past the end of the document; that
			// is logged and null returned.
			char ch = document.getChar(wordStart);
			int end = wordStart + 1;
			for (int i = wordStart; i >= 0; i--) {
				ch = document.getChar(i);
				// When the hovered character is itself a separator, the word after it is returned.
				if (separators.contains(ch)) {
					while (ch != '\uffff' && end < document.getLength()) {
						ch = document.getChar(end);
						if (separators.contains(ch))
							return document.get(i + 1, end - i - 1);
						end++;
					}
					// No separator before the end of the document, so the word runs to the last
					// character.
					return document.get(i + 1, end - i - 1);
				}
			}
		} catch (BadLocationException exc) {
			DVTLogger.INSTANCE.logError(exc);
		}
		return null;
	}

	/**
	 * Wrap text and escape the xml characters.
	 */
	private String formatHoverText(String hoverText) {
		// The three steps run in order: insertEvery with 75 and '\n', each U+2028 replaced with
		// '\n', then wrapText at 40, whose result is escaped last.
		if (hoverText == null) {
			return null;
		}
		int maxContentLength = 75;
		int lineLength = 40;

		String reformattedText = DVTStringUtil.insertEvery(hoverText, maxContentLength, '\n');
		reformattedText = lineSeparatorPattern.matcher(reformattedText).replaceAll("\n");
		return DVTStringUtil.escapeXml(DVTStringUtil.wrapText(lineLength, reformattedText).toString(), true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// A zero-length region at the pointer; only its offset is used, since the word is found by
		// scanning the document.
		return new Region(offset, 0);
	}

	/**
	 * Receives the 1-based line and column, and only when TestHelper.isPluginPathSet() is true.
	 */
	protected abstract void reportPosition(ITextViewer viewer, int line, int col);

	/**
	 * Not reached through getHoverInfo; callers pass the document and region themselves.
	 */
	public String resolveHoverText(final ITextViewer textViewer, final IDocument document, final IRegion hoverRegion) {
		if (hoverRegion == null || document == null) {
			return null;
		}

		final String word = findWordAt(hoverRegion.getOffset(), document);
		if (word == null) {
			return null;
		}

		int line = 1;
		int col = 1;
		try {
			line = document.getLineOfOffset(hoverRegion.getOffset());
			col = hoverRegion.getOffset() - document.getLineOffset(line);

			// increase since it is 0-based
			line++;
			col++;

			if (TestHelper.isPluginPathSet()) {
				reportPosition(textViewer, line, col);
			}

		} catch (final BadLocationException e) {
		}

		final Map<String, String> vars = resource != null ? BuildConfigManager.getEnvVarsAtLocation(project, //
				resource.getLocation().toOSString(), line, col, true) : Collections.emptyMap();

		// try with a regex
		String value = null;
		if (IDVTConstants.VariableReferenceRegex.matcher(word).find()) {
			value = DVTUtilsCommon.INSTANCE
					.replaceAllSystemVariables(word, DVTUtilsCommon.ReplaceSysvarsPolicy.REPLACE_WITH_EMPTY, vars::get);

		} else if (IBCConstants.directiveHelp.containsKey(word)) {
			value = IBCConstants.directiveHelp.get(word);

		} else if (vars.containsKey(word)) {
			value = vars.get(word);
		}

		return formatHoverText(value);
	}

	/**
	 * Same backward and forward separator scan as getWordAt, with the same null result for a word
	 * at the start of the document.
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
}
