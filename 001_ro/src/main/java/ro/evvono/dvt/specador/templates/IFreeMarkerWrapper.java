/*
 * Exposes a model element's name, location, identifier and comment to generated documentation,
 * mostly through default methods built on a few accessors that implementors supply. Comment text
 * comes from getComment, which prefers an externally supplied markdown comment and otherwise uses
 * the element's inline comment or, failing that, its above comment. clearComment strips star
 * prefixes, trims to the model's start and end tags and applies keyword filtering. splitComment
 * then passes the text to the shared CommentFormatter and turns each piece into
 * SpecadorCommentWrapper entries, writing wavedrom diagrams under the output folder. The link
 * methods split source-text rows at element offsets and insert link markup into a parallel list.
 */
package ro.evvono.dvt.specador.templates;

import static ro.evvono.dvt.specador.templates.SpecadorConstants.getMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

import ro.evvono.dvt.comment.formatter.CommentFormatter;
import ro.evvono.dvt.comment.formatter.CommentWrapper;
import ro.evvono.dvt.comment.formatter.DVTComment.CommentFormat;
import ro.evvono.dvt.comment.formatter.ICommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper.CommentOutputType;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.Comment.CommentStyle;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorManager;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Generic interface used for exposing primary data from the model.
 */
public interface IFreeMarkerWrapper {
	/**
	 * Matches, at the start of any line, optional whitespace followed by two or more slashes, two
	 * or more dashes, or a run of zero or more stars.
	 */
	public static final Pattern WAVEDROM_FORMAT_PATTERN = Pattern.compile("(?m)^\\s*([/]{2,}|[-]{2,}|[*]*)");
	/**
	 * Matches leading whitespace plus one star on each line, so "   * text" becomes " text" when
	 * clearComment removes it for multi-line styles.
	 */
	public static final Pattern MULTI_LINE_COMMENT_STAR = Pattern.compile("(?m)^\\s*\\*");
	/**
	 * Matches an underscore with a letter or digit on each side, so "a_b" matches while "_a" and
	 * "a__b" do not; beautifyPdfComment escapes these.
	 */
	public static final Pattern UNDERSCORE_PATTERN = Pattern.compile("(?<!\\W|_|^)_(?!\\W|_|$)");
	/**
	 * Matches a comma between two word characters, so beautifyPdfComment turns "1,y" into "1, y"
	 * and leaves "1, y" untouched.
	 */
	public static final Pattern COMA_PATTERN = Pattern.compile("(?<!\\W),(?!\\W)");
	/**
	 * Same rule for "=", so "x=1" becomes "x = 1" while "x = 1" is left alone.
	 */
	public static final Pattern ASIGN_PATTERN = Pattern.compile("(?<!\\W)=(?!\\W)");
	/**
	 * Covers the code points U+FFF0 to U+FFFF, which removeInvalidCharacters strips.
	 */
	public static final Pattern REMOVE_UNPRINTABLE_CHARACTERS = Pattern.compile("[\\uFFF0-\\uFFFF]");
	/**
	 * Group 2 is the code inside one HTML code block and group 4 is the text after it, up to the
	 * next opening block, which codeBlocksComment emits as trailing text.
	 */
	public static final Pattern CODE_BLOCK_FOR_HTML = Pattern
			.compile("(?s)(<pre><code>)((?:(?!<\\/code><\\/pre>).)*)(<\\/code><\\/pre>)((?:(?!<pre><code>).)*)");
	/**
	 * Same capture layout for triple-backtick fences, used for PDF output.
	 */
	public static final Pattern CODE_BLOCK_FOR_PDF = Pattern.compile("(?s)(```)((?:(?!```).)*)(```)((?:(?!```).)*)");
	/**
	 * Group 2 holds an h1 element's text and group 3 holds a "# " heading; with no multiline flag,
	 * "^" only matches at the start of the input.
	 */
	public static final Pattern TITLE_PATTERN = Pattern.compile("(<h1>(.*)</h1>|^# (.*))");

	SpecadorModel getModel();

	IRfNamedElement getNamedElement();

	default String getName() {
		return getNamedElement().getName();
	}

	default String getMarkdownHeaderName(){
		//Kind + Name if the language contributor accepts the element for templates
		//Name otherwise
		if (LanguageContributor.get(getNamedElement().getLanguageKind()).isValidForTemplate(getNamedElement())) {
			// This string is also the key getComment uses to look up an external markdown comment,
			// for example "class Foo" rather than "Foo".
			return getKind() + " " + getName();
		}else {
			return getName();
		}
	}

	/**
	 *
	 * @return name with special characters escaped for the output format
	 */
	default String getFormatedName() {
		// For non-PDF output only "_" and "*" are escaped, so "my_sig" becomes "my\_sig".
		return formatSpecialCharacters(getName());
	}

	default int getOffset() {
		return getNamedElement().getOffset();
	}

	default String getDeclarationLine() {
		// Returns "-1" when there is no element or no declaration; getCommentLine parses this
		// string, so it must stay numeric.
		if (getNamedElement() != null && getNamedElement().getDeclaration() != null) {
			return String.valueOf(getNamedElement().getDeclaration().getStartLine()).replace(",", "");
		}
		return "-1";
	}

	default String getCommentLine() {
		// One line above the declaration; with no declaration this gives "-2".
		return String.valueOf(Integer.parseInt(getDeclarationLine()) - 1);
	}

	default String getDeclarationLocation() {
		// Unlike getDeclarationLine, this needs a non-null named element; the empty string stands
		// for an unknown file.
		if (getNamedElement().getDeclaration() != null && getNamedElement().getDeclaration().getDefFile() != null) {
			return ((IRfScopeElement)getNamedElement().getDeclaration().getDefFile()).getName();
		}
		return "";
	}

	default String getLibraryName() {
		return "";
	}

	String getKind();

	default String getFullName() {
		return LanguageContributor.get(getNamedElement().getLanguageKind()).getFullNameLabel(getNamedElement());
	}

	default String getID() {
		// Also used as the anchor in the links that addLinksToAPI inserts.
		return SpecadorConstants.getMessage(SpecadorConstants.elementID, getKind(), getFullName());
	}

	default String getInitialValue() {
		return "";
	}

	CommentBlock getCommentBlock();

	ICommentLinkResolver getLinker();

	default List<SpecadorCommentWrapper> getComment() {
		// An external comment takes precedence and is wrapped in a CommentBlock so that it follows
		// the same clearing and splitting path; the returned string must be non-null for isBlank.
		String comment = SpecadorExternalMarkdownHandler.INSTANCE.getComment(getMarkdownHeaderName());

		if (!comment.isBlank()) {
			CommentBlock block = new CommentBlock(null, comment, false);
			return getComment(block);
		} else {
			return getComment(getCommentBlock());
		}
	}

	/**
	 * Returns null when there is no block or no above comment, and otherwise returns the text
	 * after star removal, tag trimming and filtering.
	 */
	default String getClearedAboveComment() {
		CommentBlock commentBlock = getCommentBlock();
		if (commentBlock == null) {
			return null;
		}
		if (commentBlock.getRawUntrimmedAboveComment() == null) {
			return null;
		}
		return clearComment(commentBlock.getRawUntrimmedAboveComment(), commentBlock.getAboveCommentStyle());
	}

	default String getClearedInlineComment() {
		CommentBlock commentBlock = getCommentBlock();
		if (commentBlock == null) {
			return null;
		}
		if (commentBlock.getRawUntrimmedInlineComment() == null) {
			return null;
		}
		return clearComment(commentBlock.getRawUntrimmedInlineComment(), commentBlock.getInlineCommentStyle());
	}

	/**
	 * Only one comment is used, and an inline comment wins over the above comment. Inline pieces
	 * carry the declaration line, while above pieces carry the above comment's start line. Pieces
	 * whose trimmed content is empty are dropped.
	 */
	default List<SpecadorCommentWrapper> getComment(CommentBlock block) {
		if (block == null) {
			return Collections.emptyList();
		}
		StringBuilder contentBuilder = new StringBuilder();
		String rawInlineComment = block.getRawUntrimmedInlineComment();
		if (rawInlineComment != null && !rawInlineComment.isBlank()) {
			contentBuilder.append(clearComment(rawInlineComment, block.getInlineCommentStyle()));
			return splitComment(contentBuilder)
				.stream()
				.filter(word -> !word.getContent().trim().isEmpty())
				.collect(Collectors.toList());
		}
		String rawAboveComment = block.getRawUntrimmedAboveComment();
		if (rawAboveComment != null && !rawAboveComment.isBlank()) {
			contentBuilder.append(clearComment(rawAboveComment, block.getAboveCommentStyle()));
			return splitComment(contentBuilder, String.valueOf(block.getAboveCommentStartLine()))
                .stream()
                .filter(word -> !word.getContent().trim().isEmpty())
                .collect(Collectors.toList());
		}
		return Collections.emptyList();
	}

	default String clearComment(String comment, CommentStyle style) {
		// Star prefixes are removed only for the multi-line comment styles.
		if (style == CommentStyle.ML_KIND || style == CommentStyle.ML2_KIND) {
			comment = DVTStringUtil.replaceAll2(MULTI_LINE_COMMENT_STAR, comment, "");
		}
		String beginCommentTag = getModel().getFilterCommentsStartTag();
		// The start tag is handled first, so the end tag is searched only in the remaining text;
		// for example, "x START body END y" becomes " body ". An empty tag disables its step.
		if (!beginCommentTag.isEmpty() && comment.contains(beginCommentTag)) {
			int startIndex = comment.indexOf(beginCommentTag);
			comment = comment.substring(startIndex + beginCommentTag.length());
		}
		String endCommentTag = getModel().getFilterCommentsEndTag();
		if (!endCommentTag.isEmpty() && comment.contains(endCommentTag)) {
			int endIndex = comment.indexOf(endCommentTag);
			comment = comment.substring(0, endIndex);
		}
		return filterComment(comment);
	}

	default String filterComment(String comment) {
		// Empty comments and a model with no filter strings leave the text unchanged.
		if (comment.isEmpty()) {
			return comment;
		}
		SpecadorModel model = getModel();
		if (model.getFilterCommentsNormalized().isEmpty()) {
			return comment;
		}
		// In line mode, each line is lowercased and dropped if it contains any filter string, and
		// the kept lines are rejoined with "\n" whatever the original separators were. Empty lines
		// are always kept.
		if (SpecadorModel.CommentFilterStrategy.LINE.equals(model.getCommentFilterStrategy())) {
			List<String> lines = new ArrayList<>(Arrays.asList(DVTStringUtil.newlinePattern.split(comment)));
			for (Iterator<String> it = lines.iterator(); it.hasNext();) {
				String line = it.next().toLowerCase();
				if (line.isEmpty()) {
					continue;
				}
				for (String text : model.getFilterCommentsNormalized()) {
					if (line.contains(text)) {
						it.remove();
						break;
					}
				}
			}
			return String.join("\n", lines);
		} else {
			// Otherwise the whole comment is discarded as soon as any filter string appears
			// anywhere in its lowercased text.
			String fullComment = comment.toLowerCase();
			for (String text : model.getFilterCommentsNormalized()) {
				if (fullComment.contains(text)) {
					return "";
				}
			}
			return comment;
		}
	}

	default List<SpecadorCommentWrapper> splitComment(StringBuilder contentBuilder) {
		// Pieces split here carry the declaration line as their source line.
		return splitComment(contentBuilder, getDeclarationLine());
	}

	default List<SpecadorCommentWrapper> splitComment(StringBuilder contentBuilder, String rawCommentLine) {
		SpecadorModel model = getModel();
		// Yields null for OLD_VERBATIM and the detected format for AUTO.
		CommentFormat contentFormat = contentFormatter(contentBuilder.toString(), model);
		// The formatter receives OLD_VERBATIM when the format is null or RST, so RST text arrives
		// unformatted and is dedented below. The boolean argument is true for non-PDF output.
		List<CommentWrapper> splitted = CommentFormatter.INSTANCE.format(contentBuilder.toString(), getNamedElement(), getLinker(), contentFormat != null && !CommentFormat.RST.equals(contentFormat) ? contentFormat : CommentFormat.OLD_VERBATIM, !model.isPdfFormat(), getFunctionArguments());
		// Numbers the wavedrom pieces of this comment from 1 so that each one gets its own file
		// name.
		int diagramIndex = 1;
		List<SpecadorCommentWrapper> wrappers = new LinkedList<>();
		for (CommentWrapper wrapper : splitted) {
			switch (wrapper.getElement()) {
			case TEXT:
				if (contentFormat != null && !contentFormat.equals(CommentFormat.OLD_VERBATIM)) {
					// Only the first piece of a markdown comment in PDF output has its leading
					// heading split off as a title.
					if (splitted.indexOf(wrapper) == 0 && contentFormat.equals(CommentFormat.MARKDOWN) && model.isPdfFormat()) {
						wrappers.addAll(getCommentTitle(wrapper.getContent()));
					} else if (contentFormat.equals(CommentFormat.RST)) {
						String text = DVTStringUtil.dedentLines(wrapper.getContent(), System.lineSeparator());
						wrappers.add(new SpecadorCommentWrapper(CommentOutputType.RST, text, CommentFormat.RST, wrapper.getSourceText(), rawCommentLine));
					} else if (contentFormat.equals(CommentFormat.NATURAL_DOCS)) {
						wrappers.addAll(codeBlocksComment(wrapper.getContent(), model.isPdfFormat()));
					} else {
						wrappers.add(new SpecadorCommentWrapper(CommentOutputType.TEXT, model.isPdfFormat() ? beautifyPdfComment(wrapper.getContent()) : wrapper.getContent(), contentFormat, wrapper.getSourceText(), rawCommentLine));
					}
				} else {
					wrappers.add(new SpecadorCommentWrapper(CommentOutputType.NONE, removeInvalidCharacters(wrapper.getContent()), CommentFormat.OLD_VERBATIM, wrapper.getSourceText(), rawCommentLine));
				}
				break;
			case WAVEDROM:
				// The returned file is used even when writing it failed, because generateWavedrom
				// only logs the error.
				File generatedFile = generateWavedrom(wrapper.getContent(), diagramIndex);
				// The path is relative to the source output folder, and backslashes are doubled in
				// the result.
				Path relativeDiagramPath = Paths.get(getFullPath()).relativize(Paths.get(generatedFile.getAbsolutePath()));
                wrappers.add(new SpecadorCommentWrapper(CommentOutputType.WAVEDROM, relativeDiagramPath.toString().replace("\\", "\\\\"), rawCommentLine));
				diagramIndex++;
				break;
			case CUSTOM_DIAGRAM:
				// Custom diagram content is treated as a file path.
				wrappers.add(generateCustomDiagram(wrapper.getContent()));
				break;

			}
		}
		return wrappers;
	}

	default File generateWavedrom(String content, int diagramIndex) {
		// Diagrams go to <output>/source/diagrams, which is created if needed. The file name
		// combines "wavedrom" plus the index with the element name.
		File diagramFolder = new File(getModel().getOutputPath(), "source/diagrams");
		diagramFolder.mkdirs();
		File generatedFile = new File(diagramFolder, getMessage(SpecadorConstants.diagramFileName, "wavedrom" + diagramIndex, getName()));
		try {
			FileUtils.write(generatedFile, content);
		} catch (IOException e) {
			SpecadorManager.INSTANCE.logError(getModel().getProject(), e);
		}
		return generatedFile;
	}

	default SpecadorCommentWrapper generateCustomDiagram(String content) {
		File generatedFile = new File(content);
		// A path that does not exist is emitted as plain verbatim text. An existing file is
		// referenced by its relative path and tagged with the comment line instead of the
		// declaration line.
		if (!generatedFile.exists()) {
			return new SpecadorCommentWrapper(CommentOutputType.TEXT, content, CommentFormat.OLD_VERBATIM, getDeclarationLine());
		}
		Path relativeDiagramPath = Paths.get(getFullPath()).relativize(Paths.get(generatedFile.getAbsolutePath()));
		return new SpecadorCommentWrapper(CommentOutputType.CUSTOM_DIAGRAM, relativeDiagramPath.toString().replace("\\", "\\\\"), getCommentLine());
	}

	default List<String> getFunctionArguments() {
		return Collections.emptyList();
	}

	default CommentFormat contentFormatter(String comment, SpecadorModel model) {
		CommentFormat contentFormat = model.getCommentFormat();
		// Returning null here signals verbatim handling to splitComment.
		if (contentFormat.equals(CommentFormat.OLD_VERBATIM)) {
			return null;
		}else if(contentFormat.equals(CommentFormat.AUTO)) {
			return CommentUtils.getInstance().autoDetectFormat(comment);
		}
		return contentFormat;
	}

	default List<SpecadorCommentWrapper> getCommentTitle(String comment) {
		List<SpecadorCommentWrapper> elements = new LinkedList<>();
		Matcher titleMatcher = TITLE_PATTERN.matcher(comment.trim());
		// The comment is trimmed only for matching; without a title, the original untrimmed text
		// becomes the single TEXT piece.
		if (titleMatcher.find()) {
			// Group 2 is null when the "# " form matched, so the title falls back to group 3.
			elements.add(new SpecadorCommentWrapper(CommentOutputType.TITLE, titleMatcher.group(2) == null ? titleMatcher.group(3) : titleMatcher.group(2), CommentFormat.MARKDOWN, getDeclarationLine()));
			comment = titleMatcher.replaceFirst("");
		}
		elements.add(new SpecadorCommentWrapper(CommentOutputType.TEXT, beautifyPdfComment(comment), CommentFormat.MARKDOWN, getDeclarationLine()));
		return elements;
	}

	default List<SpecadorCommentWrapper> codeBlocksComment(String comment, boolean isPdfFormat) {
		Pattern codeRegexPattern = isPdfFormat ? CODE_BLOCK_FOR_PDF : CODE_BLOCK_FOR_HTML;
		Matcher matcher = codeRegexPattern.matcher(comment);
		List<SpecadorCommentWrapper> elements = new LinkedList<>();
		int start = 0;
		// Each match produces the text before the block, then the block, then its trailing text.
		// Empty blocks are skipped without advancing start, so their markup stays in the next text
		// piece. For example, with HTML, "a<pre><code>x</code></pre>b" gives TEXT "a", CODE_BLOCK
		// "x", TEXT "b", and then an empty TEXT from the line after the loop.
		while (matcher.find()) {
			String code = matcher.group(2);
			String formatted = matcher.group(4);
			if (code == null || code.isEmpty()) {
				continue;
			}
			String text = comment.substring(start, matcher.start(1));
			elements.add(new SpecadorCommentWrapper(CommentOutputType.TEXT, isPdfFormat ? beautifyPdfComment(text) : text, CommentFormat.NATURAL_DOCS, getDeclarationLine()));
			elements.add(new SpecadorCommentWrapper(CommentOutputType.CODE_BLOCK, code, getDeclarationLine()));
			start = matcher.end();
			if (formatted != null && !formatted.trim().isEmpty() || start == comment.length()) {
				elements.add(new SpecadorCommentWrapper(CommentOutputType.TEXT, isPdfFormat ? beautifyPdfComment(formatted) : formatted, CommentFormat.NATURAL_DOCS, getDeclarationLine()));
			}
		}
		// Adds whatever follows the last consumed match; this is often empty because group 4 runs
		// to the next block or to the end.
		elements.add(new SpecadorCommentWrapper(CommentOutputType.TEXT, isPdfFormat ? beautifyPdfComment(comment.substring(start)) : comment.substring(start), CommentFormat.NATURAL_DOCS, getDeclarationLine()));
		return elements;
	}

	default String removeInvalidCharacters(String input) {
		return DVTStringUtil.replaceAll2(REMOVE_UNPRINTABLE_CHARACTERS, input, "");
	}

	default String beautifyPdfComment(String text) {
		// beautifyPdfComment spaces operators only between word characters, so "x=1,y" becomes "x
		// = 1, y". It then decodes &lt; and &gt;, deletes every "#", and strips the characters
		// matched by REMOVE_UNPRINTABLE_CHARACTERS.
		String comment = DVTStringUtil.replaceAll2(UNDERSCORE_PATTERN, text, "\\\\_");
		comment = DVTStringUtil.replaceAll2(COMA_PATTERN, comment, ", ");
		comment = DVTStringUtil.replaceAll2(ASIGN_PATTERN, comment, " = ");
		comment = comment.replace("&lt;", "<");
		comment = comment.replace("&gt;", ">");
		comment = comment.replace("#", "");
		comment = removeInvalidCharacters(comment);
		return comment;
	}

	String createFileReferenceContent(File file);

	/**
	 * Reads one char at a time with FileReader's default charset. A missing file or an I/O error
	 * yields "", with the error logged, and the reader is closed in finally.
	 */
	default String readSourceCodeFileForExporting(File file) {
		StringBuilder filePrinter = new StringBuilder();
		if (!file.exists()) {
			return filePrinter.toString();
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			int c;
			while ((c = br.read()) != -1) {
				filePrinter.append((char) c);
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(br);
		}
		return filePrinter.toString();
	}

	default String getDocumentationName() {
		return getName();
	}

	default String getDocumentationLocation(File index) {
		// Builds the location from the full output path and the documentation name, then
		// relativizes it against the index file's path.
		String relativeLocation = getMessage(SpecadorConstants.documentationLocation, getFullPath(), getDocumentationName());
		return index.toPath().relativize(Paths.get(relativeLocation)).toString();
	}

	default void addLinks(List<String> rows, List<String> markedRows, File index) {
		addLinks(rows, markedRows, index, null);
	}

	/**
	 * Does nothing by default; addLinksToPage calls it for each element so that implementors can
	 * add nested links to the same rows.
	 */
	default void addLinks(List<String> rows, List<String> markedRows, File index, IRfFileDef fileDef) {
	}

	default void addLinksToPage(List<String> rows, List<String> markedRows, List<? extends IFreeMarkerWrapper> elements, File index) {
		addLinksToPage(rows, markedRows, elements, index, null);
	}

	/**
	 * The rows are consecutive pieces of source text, and each element offset is a character
	 * position in their concatenation. The row that holds the offset is split in two, and a link
	 * is inserted at the same index in markedRows. For example, rows ["abc","defg"] with offset 5
	 * skip row 0 (5 > 3), then split row 1 into "de" and "fg" and add the link at index 1. Offset
	 * 3 splits "abc" into "abc" and "".
	 */
	default void addLinksToPage(List<String> rows, List<String> markedRows, List<? extends IFreeMarkerWrapper> elements, File index, IRfFileDef fileDef) {
		for (IFreeMarkerWrapper element : elements) {
			if (LanguageContributor.get(element.getNamedElement().getLanguageKind()).shouldFilter(element.getNamedElement())) {
				continue;
			}
			int fromIndex = 0;
			int rowIndex = 0;
			int offset = element.getOffset();
			for (String row : rows) {
				// A negative offset stops the search without splitting, but the element's own
				// addLinks still runs below.
				if (offset < 0) {
					break;
				}
				if (offset - fromIndex > row.length()) {
					fromIndex += row.length();
					rowIndex++;
				} else {
					// Splitting the row and then breaking keeps the for-each iterator from seeing
					// the modified list. The row's position is counted while skipping, so a
					// duplicate of an earlier row is split at its own position.
					int rowAsIndex = rowIndex;
					rows.remove(rowAsIndex);
					rows.add(rowAsIndex, row.substring(0, offset - fromIndex));
					rows.add(rowAsIndex + 1, row.substring(offset - fromIndex));
					markedRows.add(rowAsIndex, getMessage(SpecadorConstants.linkToCode, element.getDocumentationLocation(index)));
					break;
				}
			}
			if (fileDef == null) {
				element.addLinks(rows, markedRows, index);
			} else {
				element.addLinks(rows, markedRows, index, fileDef);
			}
		}
	}

	default IRfFileDef getFileDef() {
		if (getNamedElement() == null) {
			return null;
		}
		if (getNamedElement().getDeclaration() == null) {
			return null;
		}
		return getNamedElement().getDeclaration().getDefFile();
	}

	default void addLinksToAPI(List<String> rows, List<String> markedRows, List<? extends IFreeMarkerWrapper> elements, File index) {
		addLinksToAPI(rows, markedRows, elements, index, null);
	}

	default void addLinksToAPI(List<String> rows, List<String> markedRows, List<? extends IFreeMarkerWrapper> elements, File index, IRfFileDef fileDef) {
		for (IFreeMarkerWrapper element : elements) {
			// With a file definition given, only elements declared in that file are linked.
			if (fileDef == null || fileDef.equals(element.getFileDef())) {
				if (LanguageContributor.get(element.getNamedElement().getLanguageKind()).shouldFilter(element.getNamedElement())) {
					continue;
				}
				int fromIndex = 0;
				int rowIndex = 0;
				int offset = element.getOffset();
				// A negative offset would make the first row's split index negative, so such
				// elements are skipped. The page variant above stops before splitting instead.
				if (offset < 0) {
					continue;
				}
				for (String row : rows) {
					if (offset - fromIndex > row.length()) {
						fromIndex += row.length();
						rowIndex++;
					} else {
						int rowAsIndex = rowIndex;
						rows.remove(rowAsIndex);
						rows.add(rowAsIndex, row.substring(0, offset - fromIndex));
						rows.add(rowAsIndex + 1, row.substring(offset - fromIndex));
						// Unlike the page variant, the link targets this wrapper's documentation
						// page, anchored by the element's ID, and it does not recurse into the
						// element's own links.
						markedRows.add(rowAsIndex, getMessage(SpecadorConstants.linkToCodeWithAnchor, getDocumentationLocation(index), element.getID()));
						break;
					}
				}
			}
		}
	}

	default String formatSpecialCharacters(String text) {
		if (!getModel().isPdfFormat()) {
			return text.replace("_", "\\_").replace("*", "\\*");
		}
		// Backslashes are escaped first so that the backslashes added by later replacements are
		// not doubled; "50%_x" becomes "50\%\_x".
		text = text.replace("\\", "\\\\");
		text = text.replace("_", "\\_");
		text = text.replace("*", "\\*");
		text = text.replace("`", "\\`");
		text = text.replace("^", "\\^");
		text = text.replace("$", "\\$");
		text = text.replace("&", "\\&");
		text = text.replace("%", "\\%");
		text = text.replace("#", "\\#");
		text = text.replace("{", "\\{");
		text = text.replace("}", "\\}");
		text = text.replace("~", "\\~");
		return text;
	}

	/*
	 * Source links are shown only when source export is enabled and the element
	 * has definitions.
	 */
	default boolean hasCode() {
		if (!getModel().isExportSourceCode() || getNamedElement().hasNoDefs(false)) {
			return false;
		}
		return true;
	}

	String getLanguageKind();

	default String getFullPath() {
		// Ends with a separator and serves as the base that diagram paths are made relative to.
		return getModel().getOutputPath() + File.separator + "source" + File.separator;
	}

}
