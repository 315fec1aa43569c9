package ro.evvono.dvt.comment.formatter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;

public enum CommentFormatter {

	INSTANCE;

	/**
	 * Strips leading line prefixes of two or more slashes, two or more dashes, or any run of
	 * asterisks from each line (multiline mode), so WaveDrom source is free of comment decoration.
	 */
	private static final Pattern HEADER_PREFIX_PATTERN = Pattern.compile("(?m)^\\s*([/]{2,}|[-]{2,}|[*]*)");

	private static final String FAILED_DIAGRAM_IMG = "<img src='file://failed_to_generate_custom_diagram'/>";

	/**
	 * Group 3 keeps only the spaces after a leading "*" bullet, so "  ** text" becomes " text"
	 * once the match is replaced with "$3".
	 */
	private static final Pattern INDENT_BULLET_PATTERN = Pattern.compile("(^([ \\t]*\\*)\\**)( +|$)");

	/**
	 * Formats a comment, cropping it to the configured length if needed.
	 * 
	 * @param comment
	 *            the comment text
	 * @param element
	 *            the comment owner
	 * @param editor
	 *            the editor
	 * @return the formatted comment and the preference name of its format
	 */
	public DVTPair<String, String> format(String comment, IRfNamedElement element, ITextEditor editor) {
		// The resolver may be null for a language kind with no registered resolver.
		ICommentLinkResolver linkResolver = CommentLinkResolverContributor.get(element.getLanguageKind());
		// The format is detected on the normalized full comment, before any cropping, so cropping
		// cannot change which format is chosen.
		DVTComment.CommentFormat format = CommentUtils.a().b(normalizeComment(comment, false));
		int cropLength = CommentUtils.d();
		String htmlCloseTags = "";
		// Cropping happens only when a positive limit is configured; a limit of zero or less
		// leaves the comment whole.
		if (cropLength > 0 && comment.length() > cropLength) {
			comment = comment.substring(0, cropLength);
			// Closing tags for the cut point are appended after formatting, so a crop inside an
			// HTML element still yields balanced output.
			htmlCloseTags = CommentUtils.a(cropLength);
		}
		List<CommentWrapper> wrapperList = formatWrappers(comment, element, editor, linkResolver, format,
				CommentUtils.f(), false /* commentBody */, Collections.emptyList(), true);
		StringBuilder res = new StringBuilder();
		for (CommentWrapper wrapper : wrapperList) {
			res.append(wrapper.getText());
		}
		return DVTPair.of(CommentUtils.a().p(res.append(htmlCloseTags).toString()), format.getPreferenceName());
	}

	/**
	 * Formats a comment as HTML.
	 * 
	 * @param comment
	 *            the comment text
	 * @param format
	 *            the comment format
	 * @param element
	 *            the comment owner
	 * @param editor
	 *            the editor
	 * @return the formatted comment and the preference name of its format
	 */
	public DVTPair<String, String> format(String comment, DVTComment.CommentFormat format, IRfNamedElement element,
			ITextEditor editor) {
		ICommentLinkResolver linkResolver = CommentLinkResolverContributor.get(element.getLanguageKind());
		List<CommentWrapper> wrapperList = formatWrappers(comment, element, editor, linkResolver, format,
				true /* htmlMode */, true /* commentBody */, Collections.emptyList(), true);
		StringBuilder res = new StringBuilder();
		for (CommentWrapper wrapper : wrapperList) {
			res.append(wrapper.getText());
		}
		return DVTPair.of(CommentUtils.a().p(res.toString()), format.getPreferenceName());
	}

	/**
	 * Format a comment to html or markdown, based on htmlMode param.
	 * 
	 * @param comment
	 *            the comment text that needs to be formatted
	 * @param element
	 *            the comment owner
	 * @param linkResolver
	 *            the link resolver
	 * @param format
	 *            the comment format
	 * @param htmlMode
	 *            true for html, false for markdown
	 * @param excludedParameters
	 *            the excluded parameters
	 * @return formatted comment
	 */
	public List<CommentWrapper> format(String comment, IRfNamedElement element, ICommentLinkResolver linkResolver,
			DVTComment.CommentFormat format, boolean htmlMode, List<String> excludedParameters) {
		boolean isCommentBody = true;
		// Verbatim and reStructuredText comments skip per-line normalization, so their original
		// indentation and bullet markers are kept.
		if (DVTComment.CommentFormat.OLD_VERBATIM.equals(format) || DVTComment.CommentFormat.RST.equals(format)) {
			isCommentBody = false;
		}
		return formatWrappers(comment, element, null, linkResolver, format, htmlMode, true, excludedParameters,
				isCommentBody);
	}

	private List<CommentWrapper> formatWrappers(String comment, IRfNamedElement element, ITextEditor editor,
			ICommentLinkResolver resolver, DVTComment.CommentFormat format, boolean htmlMode, boolean linksActive,
			List<String> excludedParameters, boolean commentBody) {
		IProject project = projectOf(element);
		// Only TEXT sections are formatted below; WaveDrom and custom diagram sections pass
		// through with the text built while splitting.
		List<CommentWrapper> commentWrappers = splitDiagramSections(comment, element, linksActive);
		for (CommentWrapper commentWrapper : commentWrappers) {
			if (CommentWrapper.CommentElement.TEXT.equals(commentWrapper.getKind())) {
				String toFormat = commentWrapper.getText();
				if (commentBody) {
					// The markdown flag is true only when producing markdown from a non-markdown
					// format.
					toFormat = normalizeComment(toFormat, !htmlMode && format != DVTComment.CommentFormat.MARKDOWN);
				}
				// The extra field keeps the normalized text before link resolution and conversion.
				commentWrapper.setExtra(toFormat);
				toFormat = CommentUtils.b(element, toFormat);
				toFormat = htmlMode
						? DVTComment.toHTML(toFormat, format, project, resolver, element, editor, linksActive,
								excludedParameters)
						: DVTComment.toMarkdown(toFormat, format, project, resolver, element, editor, linksActive,
								excludedParameters);
				commentWrapper.setText(toFormat);
			}
		}
		return commentWrappers;
	}

	/**
	 * Splits the comment into text, WaveDrom and custom diagram sections.
	 * 
	 * @param description
	 * @return
	 */
	private List<CommentWrapper> splitDiagramSections(String description, IRfNamedElement element, boolean linksActive) {
		List<CommentWrapper> res = new LinkedList<>();
		int start = 0;
		String processedComment = WaveDromManager.a().f(description);
		try {
			int waveDromStartIdx = processedComment.indexOf("@WAVEDROM_START", start);
			int customStartIdx = processedComment.indexOf("@DVT_DIAGRAM_START", start);
			// Picks the earlier of the two start markers, or -1 when neither occurs.
			int idx = waveDromStartIdx != -1 && customStartIdx != -1 ? Math.min(waveDromStartIdx, customStartIdx)
					: waveDromStartIdx != -1 ? waveDromStartIdx : customStartIdx;
			while (idx != -1) {
				// A text section is added before every diagram, even when it is empty.
				res.add(textElement(processedComment.substring(start, idx)));
				boolean isWavedrom = processedComment.startsWith("@WAVEDROM_START", idx);
				String startMarker = isWavedrom ? "@WAVEDROM_START" : "@DVT_DIAGRAM_START";
				String endMarker = isWavedrom ? "@WAVEDROM_END" : "@DVT_DIAGRAM_END";
				int endIdx = processedComment.indexOf(endMarker, idx + startMarker.length());
				if (endIdx != -1) {
					if (isWavedrom) {
						res.add(wavedromElement(processedComment, linksActive, endIdx, idx));
					} else {
						// The htmlMode argument here is the inverse of linksActive.
						res.add(customDiagramElement(processedComment, element, !linksActive, endIdx, idx));
					}
					start = endIdx + endMarker.length();
				} else {
					res.add(textElement(processedComment.substring(idx)));
					start = processedComment.length();
				}
				waveDromStartIdx = processedComment.indexOf("@WAVEDROM_START", start);
				customStartIdx = processedComment.indexOf("@DVT_DIAGRAM_START", start);
				idx = waveDromStartIdx != -1 && customStartIdx != -1 ? Math.min(waveDromStartIdx, customStartIdx)
						: waveDromStartIdx != -1 ? waveDromStartIdx : customStartIdx;
			}
			// The tail after the last diagram is always added, so the result ends with a TEXT
			// section even for empty input.
			res.add(textElement(processedComment.substring(start)));
		} catch (NoSuchMethodException | ScriptException e) {
			// A script error stops splitting; the list returned holds only the sections added so
			// far.
			DVTLogger.INSTANCE.logError(e);
		}
		return res;
	}

	private CommentWrapper textElement(String text) {
		return new CommentWrapper(CommentWrapper.CommentElement.TEXT, text);
	}

	private CommentWrapper wavedromElement(String processedComment, boolean linksActive, int endIdx, int idx)
			throws NoSuchMethodException, ScriptException {
		String wavedromDescription = processedComment.substring(idx + "@WAVEDROM_START".length(), endIdx);
		wavedromDescription = DVTStringUtil.a(HEADER_PREFIX_PATTERN, (CharSequence) wavedromDescription, "");
		wavedromDescription = CommentUtils.a().a(wavedromDescription, linksActive);
		return new CommentWrapper(CommentWrapper.CommentElement.WAVEDROM, wavedromDescription);
	}

	private CommentWrapper customDiagramElement(String processedComment, IRfNamedElement element, boolean htmlMode,
			int endIdx, int idx) {
		String customDiagramDescription = processedComment
				.substring(idx + "@DVT_DIAGRAM_START".length(), endIdx);
		customDiagramDescription = CommentUtils.a(element, customDiagramDescription, htmlMode);
		StringBuilder sb = new StringBuilder();
		if (customDiagramDescription.startsWith(CommentConstants.FAILURE_MARKER)) {
			sb.append(FAILED_DIAGRAM_IMG).append(" ");
		}
		sb.append(customDiagramDescription);
		return new CommentWrapper(CommentWrapper.CommentElement.CUSTOM_DIAGRAM, sb.toString());
	}

	private String normalizeComment(String comment, boolean markdown) {
		String lines[] = new String[0];
		// Single-line comments skip the per-line bullet stripping and only get the final
		// normalization.
		if (comment.contains("\n") || comment.contains("\r")) {
			lines = DVTStringUtil.a(DVTStringUtil.k, comment);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lines.length; i++) {
				lines[i] = DVTStringUtil.a(INDENT_BULLET_PATTERN, (CharSequence) lines[i], "$3");
				// Whitespace-only lines become empty, while line breaks are kept, so line count is
				// unchanged; e.g. "a\n  \nb" becomes "a\n\nb".
				sb.append(lines[i].trim().isEmpty() ? "" : lines[i]);
				sb.append(i < lines.length - 1 ? "\n" : "");
			}
			comment = sb.toString();
		}
		return CommentUtils.a().b(comment, markdown);
	}

	/**
	 * Any missing link yields null; no project is required for formatting.
	 */
	private IProject projectOf(IRfNamedElement element) {
		if (element == null) {
			return null;
		}
		IRfSingleLangProject rfProject = element.getRfProject();
		if (rfProject == null) {
			return null;
		}
		return rfProject.getProject();
	}

}
