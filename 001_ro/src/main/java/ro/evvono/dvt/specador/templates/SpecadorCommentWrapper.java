package ro.evvono.dvt.specador.templates;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.comment.formatter.ICommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public class SpecadorCommentWrapper implements IFreeMarkerWrapper {
	/**
	 * Each constant carries the lower case name that templates see through toString and getType.
	 */
	public enum CommentOutputType {
		TEXT("text"),
		TITLE("title"),
		WAVEDROM("wavedrom"),
		CUSTOM_DIAGRAM("custom_diagram"),
		RST("rst"),
		CODE_BLOCK("code-block"),
		NONE("none");

		private String name;

		private CommentOutputType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * the type of the comment(text, a rst code-block, a wavedrom diagram code-block, a title etc..)
	 */
	private CommentOutputType outputType;
	/**
	 * the format of the input comment
	 */
	private DVTComment.CommentFormat inputFormat;
	/**
	 * the text content of the comment
	 */
	private String content;
	/**
	 * the input text content, without any RST or linking
	 */
	private String rawContent;
	/**
	 * the start line of the comment on the element
	 */
	private String startLine;

	/**
	 * Creates a {@link SpecadorCommentWrapper} object with the specified type, content and start line
	 * 
	 * @param type
	 *            the output type of the comment
	 * @param content
	 *            the text content of the comment, also used as raw content
	 * @param startLine
	 *            the start line of the comment on the element
	 */
	public SpecadorCommentWrapper(CommentOutputType type, String content, String startLine) {
		// In this form the raw content equals the content and the input format stays null.
		this.outputType = type;
		this.content = content;
		this.rawContent = content;
		this.startLine = startLine;
	}

	public SpecadorCommentWrapper(CommentOutputType type, String content, DVTComment.CommentFormat inputFormat, String startLine) {
		this.outputType = type;
		this.content = content;
		this.rawContent = content;
		this.inputFormat = inputFormat;
		this.startLine = startLine;
	}

	/**
	 * Only this form lets the raw content differ from the processed content.
	 */
	public SpecadorCommentWrapper(CommentOutputType type, String content, DVTComment.CommentFormat inputFormat, String rawContent, String startLine) {
		this.outputType = type;
		this.content = content;
		this.inputFormat = inputFormat;
		this.rawContent = rawContent;
		this.startLine = startLine;
	}

	/**
	 * Returns the name of the output type of this comment.
	 * 
	 * @return the name of the output type of this comment.
	 */
	public String getType() {
		return outputType.toString();
	}

	/**
	 * Returns a String which contains the text of the comment and extra information according to the type of the comment.
	 * 
	 * @return the comment's content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Returns a String which contains the raw text of the comment, as it was input.
	 * 
	 * @return the inputContent
	 */
	public String getRawContent() {
		return rawContent;
	}

	/**
	 * Returns a {@link DVTComment.CommentFormat} which contains the format of the input comment.
	 * 
	 * @return the inputFormat
	 */
	public DVTComment.CommentFormat getInputFormat() {
		return inputFormat;
	}

	/**
	 * A missing input format gives the name none instead of null.
	 */
	public String getFormatName() {
		if (inputFormat == null) {
			return "none";
		}
		return inputFormat.getSpecadorXMLPreferenceName();
	}

	public String getStartLine() {
		return startLine;
	}

	/**
	 * The end line is the start line plus the count of newlines in the raw content; start 10 with
	 * two newlines gives 12.
	 */
	public String getEndLine() {
		if (!rawContent.contains("\n")) {
			return startLine;
		}
		// startLine must hold a decimal number here, or parseInt throws NumberFormatException.
		return String.valueOf(Integer.parseInt(startLine) + StringUtils.countMatches(rawContent, "\n"));
	}

	/**
	 * A comment wrapper has no backing element, so this and the overrides below return null and
	 * callers must check.
	 */
	@Override
	public IRfNamedElement getNamedElement() {
		// we do not have a named element behind
		return null;
	}

	@Override
	public String getKind() {
		// we do not have a kind behind
		return null;
	}

	@Override
	public String getFullName() {
		// we do not have a name behind
		return null;
	}

	@Override
	public CommentBlock getCommentBlock() {
		// we do not have a comment block
		return null;
	}

	@Override
	public ICommentLinkResolver getLinker() {
		return null;
	}

	@Override
	public String createFileReferenceContent(File sourceRoot) {
		return null;
	}

	@Override
	public String getLanguageKind() {
		return null;
	}

	@Override
	public SpecadorModel getModel() {
		return null;
	}
}
