package ro.evvono.dvt.specador.templates;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.comment.formatter.DVTComment.CommentFormat;
import ro.evvono.dvt.comment.formatter.ICommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public class SpecadorCommentWrapper implements IFreeMarkerWrapper {

	public static enum CommentOutputType {
		TEXT("text"), //
		TITLE("title"), //
		WAVEDROM("wavedrom"), //
		CUSTOM_DIAGRAM("custom_diagram"), //
		RST("rst"), //
		CODE_BLOCK("code-block"), //
		NONE("none");

		private String name;

		CommentOutputType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

	}

	private CommentOutputType outputType;
	private CommentFormat inputFormat;
	private String content;
	private String rawContent;

	private String startLine;

	public SpecadorCommentWrapper(CommentOutputType outputType, String content, String startLine) {
		this.outputType = outputType;
		this.content = content;
		// With no separate raw text the content doubles as the raw content, which getEndLine
		// measures.
		this.rawContent = content;
		this.startLine = startLine;
	}

	public SpecadorCommentWrapper(CommentOutputType outputType, String content, CommentFormat inputFormat,
			String startLine) {
		this.outputType = outputType;
		this.content = content;
		this.rawContent = content;
		this.inputFormat = inputFormat;
		this.startLine = startLine;
	}

	public SpecadorCommentWrapper(CommentOutputType outputType, String content, CommentFormat inputFormat,
			String rawContent, String startLine) {
		this.outputType = outputType;
		this.content = content;
		this.inputFormat = inputFormat;
		this.rawContent = rawContent;
		this.startLine = startLine;
	}

	/**
	 * @return the name of the output type
	 */
	public String getType() {
		return outputType.toString();
	}

	public String getContent() {
		return content;
	}

	public String getRawContent() {
		return rawContent;
	}

	public CommentFormat getInputFormat() {
		return inputFormat;
	}

	public String getFormatName() {
		// Elements with no input format report "none", the same text as CommentOutputType.NONE.
		return inputFormat == null ? "none" : inputFormat.getSpecadorXMLPreferenceName();
	}

	public String getStartLine() {
		return startLine;
	}

	/**
	 * startLine must be a decimal string when rawContent has newlines: start "10" with two
	 * newlines gives "12". A single-line comment returns startLine unparsed.
	 */
	public String getEndLine() {
		if (!rawContent.contains("\n")) {
			return startLine;
		}
		int startLineNumb = Integer.parseInt(startLine);
		int numberOfNewLines = StringUtils.countMatches(rawContent, "\n");
		return String.valueOf(startLineNumb + numberOfNewLines);
	}

	/**
	 * A comment is not a model element, so these identity and rendering members all return null;
	 * templates must not rely on them for comments.
	 */
	@Override
	public IRfNamedElement getNamedElement() {
		return null;
	}

	@Override
	public String getKind() {
		return null;
	}

	@Override
	public String getFullName() {
		return null;
	}

	@Override
	public CommentBlock getCommentBlock() {
		return null;
	}

	@Override
	public ICommentLinkResolver getLinker() {
		return null;
	}

	@Override
	public String createFileReferenceContent(File externalFile) {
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
