package ro.evvono.dvt.comment.formatter;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * comment markdown converter, base class for all comment conversions
 */
public enum DVTComment {
	INSTANCE;

    /**
     * transforms comment to HTML
    */
    public static String toHTML(String comment, CommentFormat commentFormat) {
    	return convertComment(comment, commentFormat, true, false, null, null, null, null);
    }
    
    /**
     * transforms comment to HTML
    */
    public static String toHTML(String comment, CommentFormat commentFormat, IProject project, ICommentLinkResolver commentLinkResolver, IRfNamedElement context, ITextEditor editor, boolean images) {
    	return convertComment(comment, commentFormat, true, images, project, commentLinkResolver, context, editor);
    }
    
    /**
     * transforms comment to HTML
    */
    public static String toHTML(String comment, CommentFormat commentFormat, IProject project, ICommentLinkResolver commentLinkResolver, IRfNamedElement context, ITextEditor editor, boolean images, List<String> errors) {
    	return convertCommentWithList(comment, commentFormat, true, images, project, commentLinkResolver, context, editor, errors);
    }

    /**
     * transforms the comment to markdown format
     * @param comment
     * @param commentFormat
     * @return
     */
    public static String toMarkdown(String comment, CommentFormat commentFormat) {
    	return convertComment(comment, commentFormat, false, false, null, null, null, null);
    }
    
    /**
     * transforms the comment to markdown format
     */
    public static String toMarkdown(String comment, CommentFormat commentFormat, IProject project, ICommentLinkResolver commentLinkResolver, IRfNamedElement context, ITextEditor editor, boolean images) {
    	return convertComment(comment, commentFormat, false, images, project, commentLinkResolver, context, editor);
    }
    
    public static String toMarkdown(String comment, CommentFormat commentFormat, IProject project, ICommentLinkResolver commentLinkResolver, IRfNamedElement context, ITextEditor editor, boolean images, List<String> errors) {
    	return convertCommentWithList(comment, commentFormat, false, images, project, commentLinkResolver, context, editor, errors);
    }

    /**
     * a helper method
     * @param comment
     * @param commentFormat
     * @param html
     * @param images
     * @param project
     * @param commentLinkResolver
     * @param context
     * @param editor
     * @return
     */
	private static String convertComment(String comment, CommentFormat commentFormat, boolean html, boolean images, IProject project, ICommentLinkResolver commentLinkResolver, IRfNamedElement context, ITextEditor editor) {
		return convertCommentWithList(comment, commentFormat, html, images, project, commentLinkResolver, context, editor, Collections.emptyList());
	}

	/**
	 *  a helper method for conversion, wraps the call in a try-catch to return the comment if conversion failed 
	 * @param comment
	 * @param commentFormat
	 * @param html
	 * @param images
	 * @param project
	 * @param commentLinkResolver
	 * @param context
	 * @param editor
	 * @param errors
	 * @return
	 */
	private static String convertCommentWithList(String comment, CommentFormat commentFormat, boolean html, boolean images, IProject project, ICommentLinkResolver commentLinkResolver, IRfNamedElement context, ITextEditor editor, List<String> errors) {
		try {
			// RST, AUTO and OLD_VERBATIM are not converted and return the input unchanged.
			switch (commentFormat) {
			
    		case MARKDOWN:
    			comment = MarkdownCommentFormatter.INSTANCE.parse(comment, html, context, commentLinkResolver, editor, images);
    			break;
    		case JAVADOC:
    			comment = JavadocCommentFormatter.INSTANCE.parse(comment, context, commentLinkResolver, html, editor, images, errors);
    			break;
    		case NATURAL_DOCS:
    			comment = NaturalDocsCommentFormatter.INSTANCE.parse(comment, context, project, commentLinkResolver, html, editor, images);
    			break;
			default:
				break;
			}
		}
		//in case any kind of exception(runtime) is thrown
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return comment;
	}

	/**
	 * Defines the format of a doc comment
	 */
	public enum CommentFormat {

		/**
		 * Arguments are display name, the XML preference key matched by parse, and the preference
		 * name matched by parseDVTPreference.
		 */
		MARKDOWN("Markdown", "markdown", "Markdown"),
		JAVADOC("JavaDoc", "javadoc", "Javadoc"),
		RST("reStructuredText", "rst", "reStructuredText"),
		NATURAL_DOCS("NaturalDocs", "naturaldocs", "Natural Docs"),
		AUTO("Automatically Detect", "auto", "Autodetect"),
		OLD_VERBATIM("None", "noformat", "Verbatim");
		
		private final String name;
		private final String specadorXMLPreferenceName;
		private final String dvtPreference;

		CommentFormat(String name, String preference, String dvtPreference) {
			this.name = name;
			this.specadorXMLPreferenceName = preference;
			this.dvtPreference = dvtPreference;
		}

		public static CommentFormat parse(String type) {
			for (CommentFormat ft : CommentFormat.values()) {
				if (ft.specadorXMLPreferenceName.equalsIgnoreCase(type)) {
					return ft;
				}
			}
			// An unknown or null key falls back to verbatim rather than failing.
			return OLD_VERBATIM;
		}
		
		public String toNiceTitleCase() {
			return name;
		}

		public String getSpecadorXMLPreferenceName() {
			return specadorXMLPreferenceName;
		}

		/**
		 * get the name given in the preference dialogs
		 * @return
		 */
	    public String getPreferenceName() {
			return dvtPreference;
		}

	    public static CommentFormat parseDVTPreference(String type) {
			for (CommentFormat ft : CommentFormat.values()) {
				if (ft.dvtPreference.equalsIgnoreCase(type)) {
					return ft;
				}
			}
			return OLD_VERBATIM;
		}
	    
	    /**
	     * toString returns the preference name, not the enum constant name, so it round-trips
	     * through parseDVTPreference.
	     */
	    @Override
	    public String toString() {
	    	return dvtPreference;
	    }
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
