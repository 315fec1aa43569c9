package ro.evvono.dvt.comment.formatter;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum DVTComment {

	INSTANCE;

	/**
	 * Each format has a display name, a name used by parse, and a preference name used by
	 * parseDVTPreference and toString.
	 */
	public static enum CommentFormat {
		MARKDOWN("Markdown", "markdown", "Markdown"),
		JAVADOC("JavaDoc", "javadoc", "Javadoc"),
		RST("reStructuredText", "rst", "reStructuredText"),
		NATURAL_DOCS("NaturalDocs", "naturaldocs", "Natural Docs"),
		AUTO("Automatically Detect", "auto", "Autodetect"),
		OLD_VERBATIM("None", "noformat", "Verbatim")
		;
		private final String name;
		private final String specadorXMLPreferenceName;
		private final String dvtPreference;

		private CommentFormat(String format, String preferencesName, String dvtPreference) {
			this.name = format;
			this.specadorXMLPreferenceName = preferencesName;
			this.dvtPreference = dvtPreference;
		}

		/**
		 * Case-insensitive lookup; unknown or null input falls back to OLD_VERBATIM instead of
		 * failing.
		 */
		public static CommentFormat parse(String v) {
			for (CommentFormat cf : CommentFormat.values()) {
				if (cf.specadorXMLPreferenceName.equalsIgnoreCase(v)) {
					return cf;
				}
			}
			return OLD_VERBATIM;
		}

		public String toNiceTitleCase() {
			return this.name;
		}

		public String getSpecadorXMLPreferenceName() {
			return this.specadorXMLPreferenceName;
		}

		public String getPreferenceName() {
			return this.dvtPreference;
		}

		/**
		 * Matches the preference name ignoring case; anything unmatched, including null, yields
		 * OLD_VERBATIM.
		 */
		public static CommentFormat parseDVTPreference(String s) {
			for (CommentFormat cf : CommentFormat.values()) {
				if (cf.dvtPreference.equalsIgnoreCase(s)) {
					return cf;
				}
			}
			return OLD_VERBATIM;
		}

		@Override
		public String toString() {
			return this.dvtPreference;
		}
	}

	/**
	 * This is used in places where a HTML representation is needed.
	 *
	 * @param comment
	 *            the comment
	 * @param format
	 *            the format
	 * @return the string
	 */
	public static String toHTML(String comment, DVTComment.CommentFormat format) {
		// Without links, project, resolver, element or editor, only format conversion applies.
		return convertCommentDefaultList(comment, format, true, false, null, null, null, null);
	}

	/**
	 * Converts a comment from a given format to HTML.
	 *
	 * @param comment
	 *            the comment
	 * @param format
	 *            the format
	 * @param project
	 *            the project
	 * @param linkResolver
	 *            the link resolver
	 * @param element
	 *            the element
	 * @param editor
	 *            the editor
	 * @param linksActive
	 *            the links active
	 * @return the string
	 */
	public static String toHTML(String comment, DVTComment.CommentFormat format, IProject project,
			ICommentLinkResolver linkResolver, IRfNamedElement element, ITextEditor editor, boolean linksActive) {
		return convertCommentDefaultList(comment, format, true, linksActive, project, linkResolver, element, editor);
	}

	/**
	 * To html.
	 *
	 * @param comment
	 *            the comment
	 * @param format
	 *            the format
	 * @param project
	 *            the project
	 * @param linkResolver
	 *            the link resolver
	 * @param element
	 *            the element
	 * @param editor
	 *            the editor
	 * @param linksActive
	 *            the links active
	 * @param excludedParameters
	 *            the excluded parameters
	 * @return the string
	 */
	public static String toHTML(String comment, DVTComment.CommentFormat format, IProject project,
			ICommentLinkResolver linkResolver, IRfNamedElement element, ITextEditor editor, boolean linksActive,
			List<String> excludedParameters) {
		return convertComment(comment, format, true, linksActive, project, linkResolver, element, editor,
				excludedParameters);
	}

	/**
	 * Converts a comment from a given format to a "markdown comment" format.
	 *
	 * @param comment
	 *            the comment
	 * @param format
	 *            the format
	 * @return the string
	 */
	public static String toMarkdown(String comment, DVTComment.CommentFormat format) {
		return convertCommentDefaultList(comment, format, false, false, null, null, null, null);
	}

	/**
	 * To markdown.
	 *
	 * @param comment
	 *            the comment
	 * @param format
	 *            the format
	 * @param project
	 *            the project
	 * @param linkResolver
	 *            the link resolver
	 * @param element
	 *            the element
	 * @param editor
	 *            the editor
	 * @param linksActive
	 *            the links active
	 * @return the string
	 */
	public static String toMarkdown(String comment, DVTComment.CommentFormat format, IProject project,
			ICommentLinkResolver linkResolver, IRfNamedElement element, ITextEditor editor, boolean linksActive) {
		return convertCommentDefaultList(comment, format, false, linksActive, project, linkResolver, element, editor);
	}

	/**
	 * To markdown.
	 *
	 * @param comment
	 *            the comment
	 * @param format
	 *            the format
	 * @param project
	 *            the project
	 * @param linkResolver
	 *            the link resolver
	 * @param element
	 *            the element
	 * @param editor
	 *            the editor
	 * @param linksActive
	 *            the links active
	 * @param excludedParameters
	 *            the excluded parameters
	 * @return the string
	 */
	public static String toMarkdown(String comment, DVTComment.CommentFormat format, IProject project,
			ICommentLinkResolver linkResolver, IRfNamedElement element, ITextEditor editor, boolean linksActive,
			List<String> excludedParameters) {
		return convertComment(comment, format, false, linksActive, project, linkResolver, element, editor,
				excludedParameters);
	}

	/**
	 * Converts a comment with an empty list of excluded parameters.
	 */
	private static String convertCommentDefaultList(String comment, DVTComment.CommentFormat commentFormat, boolean htmlMode, boolean linkActive,
			IProject project, ICommentLinkResolver linkResolver, IRfNamedElement element, ITextEditor editor) {
		return convertComment(comment, commentFormat, htmlMode, linkActive, project, linkResolver, element, editor,
				Collections.emptyList());

	}

	/**
	 * Converts a comment from a given format to html or markdown.
	 *
	 * @param comment
	 *            the comment
	 * @param format
	 *            the format
	 * @param htmlMode
	 *            html or markdown
	 * @param linksActive
	 *            to activate or omit links in the comment
	 * @param project
	 *            the project
	 * @param linkResolver
	 *            the link resolver
	 * @param element
	 *            the element
	 * @param editor
	 *            the editor
	 * @param excludedParameters
	 *            the excluded parameters
	 * @return the converted comment, or the original one for formats that are
	 *         not converted
	 */
	private static String convertComment(String comment, DVTComment.CommentFormat format, boolean htmlMode,
			boolean linksActive, IProject project, ICommentLinkResolver linkResolver, IRfNamedElement element,
			ITextEditor editor, List<String> excludedParameters) {
		// Formats without a case, such as RST, AUTO and OLD_VERBATIM, return the comment
		// unchanged.
		String docText = comment;
		try {
			// A null format throws here and is caught below, so the comment is returned unchanged.
			switch (format) {
			case MARKDOWN:
				docText = MarkdownCommentFormatter.INSTANCE.parse(comment, htmlMode, element, linkResolver, editor,
						linksActive);
				break;
			case JAVADOC:
				docText = JavadocCommentFormatter.INSTANCE.parse(comment, element, linkResolver, htmlMode,
						editor, linksActive, excludedParameters);
				break;
			case RST:
				break;
			case NATURAL_DOCS:
				docText = NaturalDocsCommentFormatter.INSTANCE.parse(comment, element, project, linkResolver, htmlMode,
						editor, linksActive);
				break;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return docText;
	}

}
