package ro.evvono.dvt.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;

public class CommentUtils extends CommentUtilsCommon {

	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads never see
	 * a partly built instance.
	 */
	private static volatile CommentUtils instance;
	private static final Object instanceLock = new Object();

	/**
	 * The tooltip format set in place of the language server preference (a hover that shows quick
	 * fixes sets the old verbatim format while it builds its text, then sets back what it read);
	 * null when none is set.
	 */
	private DVTComment.CommentFormat tooltipFormatterPreference;

	public static CommentUtils getInstance() {
		// if is the first time, create the object
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new CommentUtils();
				}
			}

		}

		return instance;
	}

	@Override
	protected String resolveImageUrl(String xAnnotationUrl) {
		return LSUtils.INSTANCE.convertFilePathToFileURI(xAnnotationUrl);
	}

	/**
	 * Builds a markdown notice with hard line breaks (two trailing spaces before each newline);
	 * the threshold is used only in the text.
	 */
	public static String trimmedNotice2(int threshold) {
		final StringBuilder trimmedNotice = new StringBuilder("...  \n");
		trimmedNotice.append("  **Comment was trimmed because it exceeds the ").append(threshold).append(" characters threshold.");
		trimmedNotice.append("  \n");
		trimmedNotice.append("You can change the threshold value from DVT Preference Page**");
		return trimmedNotice.toString();
	}

	/**
	 * @return the trim notice with the tooltip comment size threshold when comments are trimmed, else ""
	 */
	public static String trimmedNotice2(boolean trimmed) {
		return trimmed ? trimmedNotice2(getMaxTooltipSize()) : "";
	}

	@Override
	public String renderWavedrom(String string, boolean enableRenderer) throws NoSuchMethodException, ScriptException {
		// When the renderer is disabled, the tooltip source is emitted followed by a non-breaking
		// space and a markdown hard line break.
		if (enableRenderer) {
			return super.renderWavedrom(string, enableRenderer);
		}
		StringBuilder sb = new StringBuilder();
		String tooltipSource = WaveDromManager.getInstance().getTooltipForSource(string, null,
				JavascriptDiagramCommentParser.JavascriptDiagramTrigger.TOOLTIP);
		sb.append(tooltipSource).append("&nbsp;").append("  \n");

		return sb.toString();
	}

	@Override
	public String getStartMarker() {
		return "  \n";
	}

	@Override
	public boolean isOldVerbatim() {
		return false;
	}

	public static int getMaxTooltipSize() {
		return LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("DVT.tooltips.maximumTooltipCommentSize");
	}

	public DVTComment.CommentFormat getTooltipFormatterPreference() {
		return tooltipFormatterPreference;
	}

	public void setTooltipFormatterPreference(DVTComment.CommentFormat format) {
		this.tooltipFormatterPreference = format;
	}

	@Override
	public DVTComment.CommentFormat getFormat() {
		if (tooltipFormatterPreference != null)
			return tooltipFormatterPreference;
		return DVTComment.CommentFormat.parseDVTPreference(LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsString("DVT.tooltips.markupLanguage"));
	}

	@Override
	public DVTComment.CommentFormat resolveFormat(String commentText) {
		DVTComment.CommentFormat commentFormat = super.resolveFormat(commentText);
		// Old verbatim is not supported here (isOldVerbatim returns false), so such comments fall
		// back to automatic format detection.
		if (DVTComment.CommentFormat.OLD_VERBATIM.equals(commentFormat)) {
			return autoDetectFormat(commentText);
		}
		return commentFormat;
	}

	public static boolean shouldTrimComments() {
		return false;
	}

	/**
	 * The language server sends hover and proposal information as markdown strings, so tooltips
	 * are always given as text rather than as tooltip objects.
	 */
	public boolean useStringTooltips() {
		return true;
	}

	/**
	 * The language server has no setting that turns Wavedrom rendering off.
	 */
	public boolean isRenderingDisabled() {
		return false;
	}

	@Override
	protected String getDelimiter() {
		return "\n";
	}

	@Override
	protected int getDelimiterLength() {
		return 1;
	}

	/**
	 * The lookbehind leaves backticks that follow an escaped less-than sign as they are.
	 */
	private static final Pattern backtickPattern = Pattern.compile("(?<!&lt;)`");

	@Override
	public String escapeHtmlTags(String content, boolean noRenderer) {
		String result = super.escapeHtmlTags(content, noRenderer);
		// Backticks are escaped only when no renderer is used.
		if (!noRenderer) {
			return result;
		}
		// escape the backticks that do not follow "&lt;"
		return DVTStringUtil.replaceAll2(backtickPattern, (CharSequence) result, "&#96;");
	}

	@Override
	public String filterHtmlTags(String originalComment, boolean noRenderer) {
		if (noRenderer) {
			return super.filterHtmlTags(originalComment, noRenderer);
		}
		// Text that is empty after trimming is returned untouched, keeping its whitespace.
		if (originalComment.trim().isEmpty()) {
			return originalComment;
		}
		Matcher matcher = CommentConstants.HTML_TAG_PATTERN.matcher(originalComment);
		StringBuilder sb = new StringBuilder();
		int lastMatchPos = 0;
		while (matcher.find()) {
			String tagName = matcher.group(3).trim();
			String closingCharacter = matcher.group(2);
			boolean isClosingTag = "/".equals(closingCharacter);
			// Unsupported tags are left in the text, because lastMatchPos moves only past
			// supported tags.
			if (CommentConstants.htmlBlockTags.contains(tagName)) {
				// take the substring from the last match pos to the current position
				String beforeTagPart = originalComment.substring(lastMatchPos, matcher.start());
				// Trimming before a closing tag lets markers such as "**" attach to the word,
				// since markdown emphasis does not close after a space.
				if (isClosingTag) {
					// add trim on the last part from the current tag
					beforeTagPart = beforeTagPart.trim();
				}
				sb.append(beforeTagPart);
				switch (tagName) {
				case "br":
					sb.append("  \n");
					break;
				case "strong":
				case "b":
					sb.append(isClosingTag ? "** " : " **");
					break;
				case "s":
					sb.append(isClosingTag ? "~~ " : " ~~");
					break;
				case "i":
				case "em":
				case "cite":
					sb.append(isClosingTag ? "* " : " *");
					break;
				case "h1":
					sb.append(isClosingTag ? "" : "# ");
					break;
				case "h2":
					sb.append(isClosingTag ? "" : "## ");
					break;
				case "h3":
					sb.append(isClosingTag ? "" : "### ");
					break;
				case "h4":
					sb.append(isClosingTag ? "" : "#### ");
					break;
				case "h5":
					sb.append(isClosingTag ? "" : "##### ");
					break;
				case "h6":
					sb.append(isClosingTag ? "" : "###### ");
					break;
				case "li":
					sb.append(isClosingTag ? "" : "* ");
					break;
				case "pre":
					// pre and code give the same fence for opening and closing tags, so nesting
					// them produces fences in pairs.
					sb.append("\n```\n");
					break;
				case "code":
					sb.append("```");
					break;
				}
				// set the last match position to the current closing tag position
				// so next time it will be retrieved from the last position
				lastMatchPos = matcher.end();
			}
		}
		// Appends whatever follows the last supported tag, or the whole text when none matched.
		sb.append(originalComment.substring(lastMatchPos));
		return sb.toString();
	}

}
