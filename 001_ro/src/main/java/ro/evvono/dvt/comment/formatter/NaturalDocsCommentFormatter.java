package ro.evvono.dvt.comment.formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This class is resposible for creating an HTML string from a Natural Docs
 * comment
 */
public enum NaturalDocsCommentFormatter {
	INSTANCE;

	public static final String IGNORE_NATURAL_DOCS_PRE = "```HTML_IGNORE_PRE_MARK```";

	public static final String IGNORE_NATURAL_DOCS_CODE = "```HTML_IGNORE_CODE_MARK```";

	public static final Pattern NATURALDOCS_DEFINITION_LIST = Pattern.compile(
			"(^[\\+\\-\\* ]*((?:[^\\-\\+\\n\\*])*[^\\t\\v\\f ]+[\\t\\f ]+)\\-([\\t\\v\\f ].*\\n(?:(?:[^\\n](?![\\t\\v\\f ]\\-[\\t\\v\\f ]))+\\n)*))",
			Pattern.MULTILINE);

	public static final Pattern NATURALDOCS_HEADING = Pattern.compile(
			"(?:\\n[ \\t]*\\n)(([^:\\n\\|]*[^:\\n\\| ]+[^:\\n\\|]*):[ \\t]*(\\n[ \\t]*\\n?"
					+ "(?:[\\p{Alnum}<>\\-o\\+\\*\\_].*)(?:\\n.*\\p{Alnum}.*)*))", Pattern.MULTILINE);

	protected static final Pattern NATURALDOCS_LINK_PATTERN = Pattern
			.compile("(?m)(&lt;((?:(?!&gt;|&lt;).)+)&gt;)");

	protected static final Pattern NATURALDOCS_ITALLIC_FONT_PATTERN = Pattern
			.compile("(?m)(?:^| |\\W|_)(~((?:(?!~).)+)~)(?=$| |\\W|_)");

	protected static final Pattern NATURALDOCS_BOLD_FONT_PATTERN = Pattern.compile(
			"(?m)(?:^| |\\W|_)(\\*((?:(?!\\*).)+)\\*)(?=$| |\\W|_)");

	protected static final Pattern NATURALDOCS_ITALLIC_BOLD_FONT_PATTERN = Pattern.compile(
			"(?m)(?:^| |\\W|_)((~\\*|\\*~)((?:(?!~).)+)(~\\*|\\*~))(?=$| |\\W|_)");

	protected static final Pattern NATURALDOCS_UNDERLINE_FONT_PATTERN = Pattern.compile(
			"(?m)(?:^| |\\W|_)(_((?:.)+?)_)(?=$| |\\W|_)");

	protected static final Pattern NATURALDOCS_BULLET_LIST = Pattern.compile(
			"(?s)(?m)(^[ \\t]*[\\-o\\+\\*][ \\t]+(?:.(?!\\n\\s*\\n\\s*|^[ \\t]*[\\-o\\+\\*]"
					+ "[^ \\t]+))*.)", Pattern.MULTILINE);

	protected static final Pattern NATURALDOCS_BULLET_LIST_LINE = Pattern
			.compile("(?s)(?m)(^[ \\t]*[\\-o\\+\\*][ \\t]+((?:.(?!(\\n\\s*\\n\\s*|^[ \\t]*[\\-o\\+\\*][ \\t]*)))*.))");

	protected static final Pattern NATURALDOCS_START_CODE = Pattern
			.compile("(?m)[ \\t]*(\\(start\\s+code\\)\\n*"
					+ "((?:(.|\\n)(?!\\(end\\)))*(.|\\n))(\\s\\(end\\)))", Pattern.MULTILINE);

	protected static final Pattern NATURALDOCS_IMAGE = Pattern
			.compile("(?m)(\\(see[ \\t]+((.*?)\\.[A-Za-z0-9]+)[ \\t]*\\))");

	protected static final Pattern NATURALDOCS_TOPIC_LINE = Pattern
			.compile("(^|^\\n|\\n[ \\t]*\\n)(([^\\n\\|:\\-\\+]+):([^\\S\\r\\n]+.+))");

	protected static final Pattern NATURALDOCS_HTML_PRE_PATTERN = Pattern
			.compile("(?m)^[\\t ]*(:|>|&gt;|\\|).+(?:\\n[\\t ]*(:|>|&gt;|\\|).*)*");

	public static final Pattern[] SPECIAL_TAGS = new Pattern[] { NATURALDOCS_START_CODE };

	private static final Pattern[] htmlPrePatterns = new Pattern[] { NATURALDOCS_DEFINITION_LIST,
			NATURALDOCS_HEADING, NATURALDOCS_IMAGE, NATURALDOCS_LINK_PATTERN, NATURALDOCS_TOPIC_LINE };

	private static final Pattern bracketPattern = Pattern.compile("\\[.*\\]");

	/**
	 * This method creates an HTML string from a Natural Docs comment
	 * 
	 * @param text
	 *            - the Natural Docs comment
	 * @param rfElement
	 *            - the element for whom the comment is created
	 * @param toProject
	 *            the {@link IProject} used to resolve image paths
	 * @param resolver
	 *            the comment link resolver
	 * @param useHmtlAsPlainText
	 *            whether the content is generated as plain text or as HTML
	 * @param navigationContext
	 *            the text editor that is used for navigation
	 * @param allowExternalImageRes
	 *            controls the resolving of images outside the project
	 *            workspace
	 * @return the HTML string
	 */
	public String parse(String text, IRfNamedElement rfElement, IProject toProject,
			ICommentLinkResolver resolver, boolean useHmtlAsPlainText, ITextEditor navigationContext,
			boolean allowExternalImageRes) {
		// Angle brackets are escaped before any other step, so every pattern below sees "&lt;" and
		// "&gt;" instead of raw tags; the link and pre patterns are written against these escaped
		// forms and would stop matching if this step moved later.
		String parsed = text.replace("<", "&lt;").replace(">", "&gt;");

		// A newline is added at both ends so that patterns anchored on a preceding blank line or
		// on line starts also match the first and last lines; trimNewlines removes this padding
		// again near the end.
		parsed = "\n"
				+ DVTStringUtil.replaceAll2(CommentConstants.horizontalRulePattern, parsed, "\n\n") + "\n";

		List<String> htmlPreEnclosed = new ArrayList<String>();
		List<String> htmlCodeEnclosed = new ArrayList<String>();

		// Pre blocks and code blocks are swapped for placeholder marks first, so that the bold,
		// italic, underline, list and heading passes cannot rewrite their content;
		// restorePlaceholders puts them back after all those passes.
		String newStr = extractHtmlPre(parsed, htmlPreEnclosed, useHmtlAsPlainText);
		// Every pass returns an empty string when it made no replacement, because its tail is
		// appended only when currentChar > 0, so an empty result means "keep the previous text",
		// never "the text became empty".
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		newStr = extractStartCode(parsed, htmlCodeEnclosed, useHmtlAsPlainText);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		// '#' is masked as "&num;" for the whole pipeline and unmasked only after the Markdown
		// pass, so that the Markdown formatter does not read it as a heading marker.
		parsed = parsed.replace("#", "&num;");
		// Underline runs before the other font passes, and the combined bold-italic pass runs
		// before plain bold and italic; otherwise "~*x*~" would first be split by the
		// single-marker patterns.
		newStr = applyUnderline(parsed, useHmtlAsPlainText);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		newStr = applyNaturalDocsItalicBoldPattern(parsed);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		newStr = applyBold(parsed);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		newStr = applyItalic(parsed);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		// Links are resolved after font formatting and before headings and topic lines, whose
		// patterns refuse text containing ':' or '|' and so depend on what the link markup has
		// become by then.
		newStr = resolveLinks(parsed, rfElement, resolver, navigationContext);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		if (parsed.contains("DEPRECATED")) {
			parsed = parsed.replace("DEPRECATED",
					CommentUtils.getInstance().toBold("DEPRECATED"));
		}

		newStr = applyHeadings(parsed, useHmtlAsPlainText);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		newStr = applyTopicLines(parsed, useHmtlAsPlainText);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		newStr = applyDefinitionLists(parsed, useHmtlAsPlainText);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		newStr = applyBulletLists(parsed, useHmtlAsPlainText);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		newStr = resolveImages(parsed, rfElement, toProject, allowExternalImageRes);
		if (newStr != null && !newStr.isEmpty()) {
			parsed = newStr;
		}

		// Placeholders are restored only after tag filtering, newline trimming and comment
		// conversion, so the stored code and pre blocks pass through none of those steps.
		parsed = CommentUtils.getInstance().filterHtmlTags(parsed, useHmtlAsPlainText);
		parsed = trimNewlines(parsed);
		parsed = CommentUtils.getInstance().convertComment(parsed);
		parsed = restorePlaceholders(parsed, htmlCodeEnclosed, IGNORE_NATURAL_DOCS_CODE, htmlPreEnclosed,
				IGNORE_NATURAL_DOCS_PRE);
		// The Natural Docs output is passed on to the Markdown formatter, so Markdown syntax left
		// in the text is also rendered.
		parsed = MarkdownCommentFormatter.INSTANCE.parse(parsed, useHmtlAsPlainText, rfElement,
				resolver, navigationContext, allowExternalImageRes);
		parsed = parsed.replace("&num;", "#");

		return parsed;
	}

	/**
	 * Retrieves from a NaturalDocs string the HTML markups from the form
	 * 
	 * <pre>
	 * : content
	 * </pre>
	 * 
	 * @param text
	 *            - the Natural Docs comment string
	 * @param htmlPreEnclosed
	 *            - the list of strings that contains HTML markups (this is
	 *            populated by this method)
	 * @param isTextContent
	 *            - if it's for text content or html content
	 * @return the Natural Docs string with every HTML pre replaced with the
	 *         {@link #IGNORE_NATURAL_DOCS_PRE} string
	 */
	private String extractHtmlPre(String text, List<String> htmlPreEnclosed, boolean isTextContent) {
		// Each pass below follows one scheme: copy the text between matches into sb, append the
		// replacement, and move currentChar to the end of the match. When nothing matched,
		// currentChar stays 0 and an empty string is returned.
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;
		m = NATURALDOCS_HTML_PRE_PATTERN.matcher(text);

		while (m.find()) {
			String htmlPre = m.group(0);

			if (htmlPre != null && !htmlPre.isEmpty()) {

				// remove the ":" or ">" characters that
				// indicate the html pre
				// also remove the newlines
				htmlPre = htmlPre.replaceAll("(?m)^\\s*(:|>|&gt;|\\|)", "");

				// A block made only of markers is left in the text and no placeholder is added,
				// which keeps the list in step with the placeholders written.
				if (!htmlPre.trim().isEmpty()) {
					htmlPreEnclosed.add(CommentUtils.getInstance().toCodeBlock(htmlPre, isTextContent));

					sb.append(text.substring(currentChar, m.start()));
					sb.append(IGNORE_NATURAL_DOCS_PRE);

					currentChar = m.end();
					// skip the following new line if any
					if (text.startsWith("\n", m.end())) {
						// The newline after the block is consumed so that the placeholder does not
						// leave an extra blank line behind it.
						currentChar += "\n".length();
					}
				}
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Retrieves from a NaturalDocs string the code blocks from the form
	 * 
	 * <pre>
	 * (start code)
	 * 	content
	 * (end)
	 * </pre>
	 * 
	 * @param text
	 *            - the Natural Docs comment string
	 * @param htmlCodeEnclosed
	 *            - the list of strings that contains the code blocks (this is
	 *            populated by this method)
	 * @param isTextContent
	 *            - if it's for text content or html content
	 * @return the Natural Docs string with every code block replaced with the
	 *         {@link #IGNORE_NATURAL_DOCS_CODE} string
	 */
	private String extractStartCode(String text, List<String> htmlCodeEnclosed, boolean isTextContent) {
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;
		m = NATURALDOCS_START_CODE.matcher(text);

		while (m.find()) {
			if (m.groupCount() < 2) {
				continue;
			}

			String htmlCode = m.group(2);

			if (htmlCode != null && !htmlCode.isEmpty()) {

				htmlCodeEnclosed.add(CommentUtils.getInstance().toCodeBlock(htmlCode, isTextContent));

				// The copy ends at group 1, not at the match start, so the indentation that
				// NATURALDOCS_START_CODE matches before "(start code)" is kept in the output.
				sb.append(text.substring(currentChar, m.start(1)));
				sb.append(IGNORE_NATURAL_DOCS_CODE);

				currentChar = m.end();
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Retrieves from a NaturalDocs string the links ( anything from the form
	 * <i>&lt;linkable_entity&gt;</i> that is not a html tag ) and replace them
	 * with a HTML {@code <a>} tag
	 * 
	 * @param text
	 *            - the Natural Docs comment string
	 * @param rfElement
	 *            - the element for whom the comment is added
	 * @param resolver
	 *            - a delegate ctreated to resolve the links
	 * @param navigationContext
	 *            - the text editor that will be used to perform the navigation
	 * @return a news string with the replacements
	 */
	private String resolveLinks(String text, IRfNamedElement rfElement, ICommentLinkResolver resolver,
			ITextEditor navigationContext) {
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;
		m = NATURALDOCS_LINK_PATTERN.matcher(text);

		while (m.find()) {
			if (m.groupCount() < 2) {
				continue;
			}

			String linkName = m.group(2);

			if (linkName != null && !linkName.isEmpty()) {
				// A link the resolver cannot resolve (null or empty) is left in its escaped
				// "&lt;name&gt;" form.
				String link = resolver.resolveCommentLink(rfElement, linkName, navigationContext);

				if (link != null && !link.isEmpty()) {
					sb.append(text.substring(currentChar, m.start(1)));
					sb.append(link);

					currentChar = m.end();
				}
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Applyies the italic formating modification on a given text, in the given
	 * natural docs format
	 * 
	 * @param text
	 *            - the text
	 * @return the text with every {@code ~<str>~} transformed into {@code <i>}
	 *         tag
	 */
	private String applyItalic(String text) {
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;
		String toReplace = null;

		m = NATURALDOCS_ITALLIC_FONT_PATTERN.matcher(text);

		while (m.find()) {
			if (m.groupCount() < 2) {
				continue;
			}

			String bStr = m.group(2);

			if (bStr != null && !bStr.isEmpty()) {
				// Only group 1, the markers and the text between them, is replaced; the boundary
				// character that was consumed before it is copied unchanged from the text in front
				// of it.
				toReplace = CommentUtils.getInstance().toItalic(bStr);

				sb.append(text.substring(currentChar, m.start(1)));
				sb.append(toReplace);

				currentChar = m.end(1);
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Applyies the bold formating modification on a given text, in the given
	 * natural docs format
	 * 
	 * @param text
	 *            - the text
	 * @return the text with every {@code *<str>*} transformed into {@code <b>}
	 *         tag
	 */
	private String applyBold(String text) {
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;
		String toReplace = null;

		m = NATURALDOCS_BOLD_FONT_PATTERN.matcher(text);

		while (m.find()) {
			if (m.groupCount() < 2) {
				continue;
			}

			String bStr = m.group(2);

			if (bStr != null && !bStr.isEmpty()) {
				toReplace = CommentUtils.getInstance().toBold(bStr);

				sb.append(text.substring(currentChar, m.start(1)));
				sb.append(toReplace);

				currentChar = m.end(1);
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Applyies the underline formating modification on a given text, in the
	 * given natural docs format
	 * 
	 * @param text
	 *            - the text
	 * @param isTextContent
	 *            - if it's for text content or html content
	 * @return the text with every {@code _<str>_} transformed into {@code <u>}
	 *         tag
	 */
	private String applyUnderline(String text, boolean isTextContent) {
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;
		m = NATURALDOCS_UNDERLINE_FONT_PATTERN.matcher(text);
		String toReplace = null;

		while (m.find()) {
			if (m.groupCount() < 2) {
				continue;
			}

			String uStr = m.group(2);

			if (uStr != null && !uStr.isEmpty()) {
				toReplace = CommentUtils.getInstance().toUnderline(uStr, isTextContent);

				sb.append(text.substring(currentChar, m.start(1)));
				sb.append(toReplace);

				currentChar = m.end(1);
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Applyies the heading transformations on a given text, in the given
	 * natural docs format
	 * 
	 * @param text
	 *            - the text
	 * @param useHmtlAsPlainText
	 * @return the text with every heading transformed into a heading title
	 *         block
	 * @implNote The heading transformation has the form [title]:\n[text]
	 */
	private String applyHeadings(String text, boolean useHmtlAsPlainText) {
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;
		// Two newlines are prepended so that a heading on the first line still satisfies the
		// pattern's required blank line; every match offset is then moved back by 2 to point into
		// the original text.
		m = NATURALDOCS_HEADING.matcher("\n\n" + text);

		while (m.find()) {
			if (m.groupCount() < 3) {
				continue;
			}

			String heading = m.group(2);
			String headingContent = m.group(3);

			if (heading != null && headingContent != null && !heading.isEmpty()
					&& !headingContent.isEmpty()) {

				heading = CommentUtils.getInstance().toDivBlock(heading.trim(), "heading_title",
						useHmtlAsPlainText);

				headingContent = headingContent.trim();

				String str = m.group(0);

				// The required blank line before group 1 is copied through, so a heading stays
				// separated from the text above it.
				sb.append(text.substring(currentChar, m.start(1) - "\n\n".length()));
				sb.append(heading + headingContent);
				currentChar = m.end(1) - "\n\n".length();
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Applyes the topic line transformations on a given text, in the given
	 * natural docs format
	 * 
	 * @param text
	 *            - the text
	 * @param useHmtlAsPlainText
	 * @return the text with every topic line transformed into {@code <div>}
	 *         tags
	 */
	private String applyTopicLines(String text, boolean useHmtlAsPlainText) {
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;

		m = NATURALDOCS_TOPIC_LINE.matcher(text);

		while (m.find()) {
			if (m.groupCount() < 4) {
				continue;
			}

			String topic = m.group(0);

			if (topic == null || topic.isEmpty()) {
				continue;
			}

			String title = m.group(3);
			String content = m.group(4);

			// A title or content made only of whitespace is skipped and left unchanged.
			if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
				continue;
			}

			StringBuilder topicBuilder = new StringBuilder();

			topicBuilder.append(
					CommentUtils.getInstance().toDivBlock(title.trim(), "topic_title",
							useHmtlAsPlainText));
			topicBuilder.append(
					CommentUtils.getInstance().toDivBlock(content.trim(), "topic_content",
							useHmtlAsPlainText));

			// Group 1, the blank line in front of the topic, is copied through so that the
			// preceding text keeps its separation.
			sb.append(text.substring(currentChar, m.start(2)));
			sb.append(topicBuilder);
			currentChar = m.end();
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Applyes the bullet list transformations on a given text, in the given
	 * natural docs format
	 * 
	 * @param text
	 *            - the text
	 * @param useHmtlAsPlainText
	 * @return the text with every bullet list transformed into a {@code <ul>}
	 *         list
	 * @implNote The bullet has the form <b>*</b> <i>text</i>
	 */
	private String applyBulletLists(String text, boolean useHmtlAsPlainText) {
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;

		m = NATURALDOCS_BULLET_LIST.matcher(text);

		while (m.find()) {
			if (m.groupCount() < 1) {
				continue;
			}

			String ulStr = m.group(1);

			if (ulStr == null || ulStr.isEmpty()) {
				continue;
			}

			// Each list block found is split again into items; a block with no non-empty item is
			// left untouched.
			Matcher m2 = NATURALDOCS_BULLET_LIST_LINE.matcher(ulStr);
			StringBuilder liStrLst = new StringBuilder();

			while (m2.find()) {
				if (m2.groupCount() < 2) {
					continue;
				}

				String liStr = m2.group(2);

				if (liStr == null || liStr.isEmpty()) {
					continue;
				}

				liStrLst.append(CommentUtils.getInstance().toListItem(liStr.trim(), useHmtlAsPlainText));
			}

			if (liStrLst.length() > 0) {
				// replace only if it's not empty
				String finalUlStr = CommentUtils.getInstance().toUnorderedList(liStrLst.toString(),
						useHmtlAsPlainText)
						+ "\n";
				sb.append(text.substring(currentChar, m.start(1)));
				sb.append(finalUlStr);
				currentChar = m.end();
				// skip first new line if any
				if (text.startsWith("\n", m.end())) {
					currentChar += "\n".length();
				}
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Applyes the definition list transformations on a given text, in the given
	 * natural docs format
	 * 
	 * @param text
	 *            - the text
	 * @param useHmtlAsPlainText
	 * @return the text with every definition list entry transformed into
	 *         {@code <div>} tag
	 * @implNote Definition list entries have the form <i>term</i> - <i>definition</i>
	 */
	private String applyDefinitionLists(String text, boolean useHmtlAsPlainText) {
		StringBuilder sb = new StringBuilder();
		StringBuilder fullDefStr = null;
		Matcher m;
		int currentChar = 0;
		m = NATURALDOCS_DEFINITION_LIST.matcher(text);
		boolean first = true;

		while (m.find()) {
			if (m.groupCount() < 3) {
				continue;
			}

			String term = m.group(2);
			String defStr = m.group(3);

			if (term != null && defStr != null && !term.isEmpty() && !defStr.isEmpty()) {

				String formattedTerm = CommentUtils.getInstance().formatDefinitionTerm(term, true,
						useHmtlAsPlainText);
				String formattedDefStr = CommentUtils.getInstance().formatDefinitionDescription(defStr,
						useHmtlAsPlainText);

				fullDefStr = new StringBuilder();
				fullDefStr.append(formattedTerm);
				fullDefStr.append(formattedDefStr);

				// The text before the first entry is copied as it is; between later entries it is
				// trimmed, so consecutive entries sit next to each other without blank lines.
				if (first) {
					first = false;
					// the first entry from the def list might have extra \n
					sb.append(text.substring(currentChar, m.start()));
				} else {
					sb.append(text.substring(currentChar, m.start()).trim());
				}

				currentChar = m.end();
				sb.append(CommentUtils.getInstance().wrapDefinitionList(
						CommentUtils.getInstance().toDivBlock(fullDefStr.toString(),
								"def_list_wrapper", useHmtlAsPlainText),
						useHmtlAsPlainText));
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Applyes the image tag transformations on a given text, in the given
	 * natural docs format
	 * 
	 * @param text
	 *            - the text
	 * @param rfObject
	 *            - the RF object for which the comment is attached
	 * @param toProject
	 *            the {@link IProject} used to resolve image paths
	 * @param allowExternalImageRes
	 *            - controls the resolving of images from outside the current
	 *            project workspace.
	 * @return the text with every {@code (see <filename>)} transformed into
	 *         {@code <img>} tag
	 */
	private String resolveImages(String text, Object rfObject, IProject toProject,
			boolean allowExternalImageRes) {
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;
		String toReplace = null;

		m = NATURALDOCS_IMAGE.matcher(text);

		IRfNamedElement c = null;

		if (rfObject instanceof IRfNamedElement) {
			c = (IRfNamedElement) rfObject;
		}

		// Without a named element there is no definition folder to search, so no images are
		// resolved and the caller keeps its current text.
		if (c == null) {
			return "";
		}

		String defFolderPath = CommentUtils.getInstance().getDefinitionFolder(c);

		while (m.find()) {
			if (m.groupCount() < 3) {
				continue;
			}

			String fullName = m.group(2);
			String baseName = m.group(3);

			if (fullName != null && baseName != null && !fullName.isEmpty() && !baseName.isEmpty()) {
				String correctPath = "";

				// first look for absolute path
				File file = new File(fullName);
				if (file.isAbsolute() && file.exists()) {
					correctPath = file.getAbsolutePath();
				}

				if (correctPath == null || correctPath.isEmpty()) {
					// second, look for path relative to the build configuration folders
					for (String path : BuildConfigManager.getLinkedSetCh(toProject)) {
						file = new File(path + File.separator + fullName);
						if (file.exists()) {
							correctPath = file.getAbsolutePath();
							break;
						}
					}
					// then look in the second set of build configuration folders
					for (String path : BuildConfigManager.getLinkedSetCg(toProject)) {
						file = new File(path + File.separator + fullName);
						if (file.exists()) {
							correctPath = file.getAbsolutePath();
							break;
						}
					}
				}

				if (correctPath == null || correctPath.isEmpty()) {
					// then try the local path
					file = new File(defFolderPath + File.separator + fullName);

					if (file.exists()) {
						correctPath = file.getAbsolutePath();
					}
				}

				if (correctPath == null || correctPath.isEmpty()) {
					// A "(see name.ext)" reference whose file is found nowhere is left as plain
					// text.
					continue;
				}

				File imgIcon = new File(baseName);

				// The displayed name is the base name without its extension and without any
				// folders; for "(see img/a.png)" that is "a".
				toReplace = CommentUtils.getInstance().toImage(correctPath, imgIcon.getName(),
						!allowExternalImageRes);

				sb.append(text.substring(currentChar, m.start(1)));
				sb.append(toReplace);

				currentChar = m.end();
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Applies the bold and italic font patterns. They follow a modified from as
	 * follows: <table>
	 * <tr>
	 * <td>bold: {@code *[str]*}</td> </tr>
	 * <tr>
	 * <td>italic: {@code ~[str]~}</td> </tr>
	 * <tr>
	 * <td>bold italic: {@code ~*[str]*~} <b>or</b> {@code *~[str]~*}</td>
	 * 
	 * @param text
	 *            - the text
	 * @return the text with every {@code ~*<str>*~} tranformed to
	 *         {@code <b><i><str></i></b>}
	 */
	protected String applyNaturalDocsItalicBoldPattern(String text) {
		StringBuilder sb = new StringBuilder();
		Matcher m;
		int currentChar = 0;
		String toReplace = null;
		m = NATURALDOCS_ITALLIC_BOLD_FONT_PATTERN.matcher(text);

		while (m.find()) {
			if (m.groupCount() < 4) {
				continue;
			}

			String bStr = m.group(3);

			if (bStr != null && !bStr.isEmpty()) {
				toReplace = CommentUtils.getInstance().toBoldItalic(bStr);

				sb.append(text.substring(currentChar, m.start(1)));
				sb.append(toReplace);

				currentChar = m.end(1);
			}
		}

		if (currentChar > 0) {
			sb.append(text.substring(currentChar));
		}

		return sb.toString();
	}

	/**
	 * Triming the trailing and leading new lines that might exist in a string.
	 * 
	 * @param text
	 *            - the text
	 * @return a string with removed new line chars
	 * @implNote The java string.trim() would remove other whitespaces that are
	 *           not newlines, this method is trimming only new line chars
	 */
	private String trimNewlines(String text) {
		int start = 0;
		int end = text.length() - 1;

		boolean noNewLine = true;

		// A one-character string is returned as it is, even when that character is '\n'; an empty
		// string gives end == -1 and skips the loop.
		if (start == end) {
			return text;
		}

		// Both ends are trimmed in the same iteration, and the loop stops once neither end is a
		// newline. For "\nab\n", start becomes 1 and end becomes 2, giving "ab".
		while (start < end) {
			noNewLine = true;

			if (text.charAt(start) == '\n') {
				start++;
				noNewLine = false;
			}

			if (text.charAt(end) == '\n') {
				end--;
				noNewLine = false;
			}

			if (noNewLine) {
				break;
			}
		}

		// When the pointers meet on a newline, the text was nothing but newlines, so the result is
		// empty.
		if (start == end) {
			if (text.charAt(start) == '\n') {
				return "";
			}
		}

		return text.substring(start, end + 1);
	}

	/**
	 * Replaces all the placeholders found in the given text with the HTML code
	 * snippets from the corresponding lists
	 * 
	 * @param text
	 *            the text containing the placeholders as well as
	 * @param markersCodeList
	 *            a list with HTML code snippets
	 * @param markerForCode
	 *            the markers for the code list(those placeholders will be
	 *            replaced with the code snippets from the list)
	 * @param markersPreList
	 *            a list with HTML snippets
	 * @param markesForPre
	 *            the markers for the list with other snippets
	 * @return a text which has all the placeholders replaced with specific code
	 *         snippets
	 */
	private String restorePlaceholders(String text, List<String> markersCodeList, String markerForCode,
			List<String> markersPreList, String markesForPre) {

		StringBuilder sb = new StringBuilder();
		int currentIndex = 0;
		int codeIndex = -1, preIndex = -1;
		int codeNo = 0, preNo = 0;
		int searchFrom = currentIndex;

		codeIndex = text.indexOf(markerForCode, searchFrom);
		preIndex = text.indexOf(markesForPre, searchFrom);

		if (codeIndex == -1 && preIndex == -1) {
			return text;
		}

		while (true) {
			if (codeIndex == -1 && preIndex == -1) {
				break;
			}

			// Placeholders are filled in the order they appear in the text; each list is consumed
			// from the start, so the n-th code mark gets the n-th extracted code block, and the
			// same holds for pre marks.
			if (codeNo <= markersCodeList.size() - 1
					&& ((codeIndex > -1 && codeIndex <= preIndex) || preIndex == -1)) {

				sb.append(getSubsequence(text, searchFrom, codeIndex));

				sb.append(markersCodeList.get(codeNo++));
				searchFrom = codeIndex + markerForCode.length();

				codeIndex = text.indexOf(markerForCode, searchFrom);
				continue;
			} else if (preNo <= markersPreList.size() - 1
					&& ((preIndex > -1 && preIndex <= codeIndex) || codeIndex == -1)) {

				sb.append(getSubsequence(text, searchFrom, preIndex));

				sb.append(markersPreList.get(preNo++));
				searchFrom = preIndex + markesForPre.length();

				preIndex = text.indexOf(markesForPre, searchFrom);

			}
		}

		sb.append(text.subSequence(searchFrom, text.length()));

		// Pre marks left after the loop, for example ones that appear inside restored code blocks,
		// are filled by fillMarkers starting from the next unused pre entry.
		return fillMarkers(sb.toString(), markersPreList, markesForPre, preNo).toString();

	}

	/**
	 * Replaces the remaining pre placeholders with the snippets from the list,
	 * starting at the given index
	 */
	private StringBuilder fillMarkers(String pre, List<String> markersPreList, String markesForPre, int preNo) {

		String text = pre;
		StringBuilder sb = new StringBuilder();
		int currentIndex = 0;
		int preIndex = -1;

		preIndex = -1;
		// There must be at least as many list entries left as pre marks in the text; get fails on
		// a mark that has no entry.
		while ((preIndex = text.indexOf(markesForPre, currentIndex)) != -1) {
			sb.append(text.subSequence(currentIndex, preIndex));
			sb.append(markersPreList.get(preNo++));
			currentIndex = preIndex + markesForPre.length();
		}

		sb.append(text.subSequence(currentIndex, text.length()));
		return sb;
	}

	/**
	 * Extracts a subsequence from a string
	 * 
	 * @param source
	 *            the string
	 * @param begin
	 *            the offset from beginning
	 * @param end
	 *            the end offset (exclusive)
	 * @return the subsequence
	 */
	protected CharSequence getSubsequence(String source, int begin, int end) {
		return source.subSequence(begin, end);
	}

	/**
	 * Determines if the input text is a natural docs format
	 * 
	 * @param text
	 *            the text to verify
	 * @return true if it has natural docs markups or false otherwise
	 */
	public boolean isValid(String text) {
		// The same escaping and horizontal-rule rewrite as in parse are applied, so the patterns
		// are checked against the text in the form parse would see.
		String docToCheck = DVTStringUtil.replaceAll2(CommentConstants.horizontalRulePattern, text,
				"\n\n");

		docToCheck = docToCheck.replace("<", "&lt;").replace(">", "&gt;");
		Matcher m;
		Pattern p = null;

		for (Pattern pattern : htmlPrePatterns) {
			p = pattern;
			// Two newlines are prepended so that heading and topic patterns, which need a
			// preceding blank line, can match at the start of the text.
			m = p.matcher("\n\n" + docToCheck);
			while (m.find()) {
				if (p.pattern().equals(NATURALDOCS_LINK_PATTERN.pattern()) && m.groupCount() >= 2) {
					String linkName = m.group(2);

					// An escaped HTML block tag such as "&lt;div&gt;" is not counted as a Natural
					// Docs link.
					if (CommentConstants.htmlBlockTags.contains(linkName)) {
						continue;
					}
				}

				if (p.pattern().equals(NATURALDOCS_TOPIC_LINE.pattern()) && m.groupCount() >= 4) {
					String title = m.group(3);

					// A topic title in square brackets does not count as Natural Docs markup.
					if (DVTStringUtil.matches2(bracketPattern, title.trim())) {
						continue;
					}
				}
				// Any other match from the patterns in htmlPrePatterns counts as Natural Docs
				// markup.
				return true;
			}
		}

		return false;
	}
}
