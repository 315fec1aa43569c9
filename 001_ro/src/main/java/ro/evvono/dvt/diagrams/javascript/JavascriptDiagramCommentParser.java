package ro.evvono.dvt.diagrams.javascript;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.diagrams.mermaid.MermaidPayload;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.WavedromPayload;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Finds the JavaScript-rendered diagram (WaveDrom or Mermaid) described in the comment at an
 * offset: a block between {@code @WAVEDROM_START} and {@code @WAVEDROM_END}, a
 * {@code @WAVEDROM_FILE <path>} reference, or a block between {@code @MERMAID_START} and
 * {@code @MERMAID_END}. Comment decoration (leading {@code //}, {@code --}, {@code *} and the block
 * comment delimiters) is stripped from every line of the description.
 */
public class JavascriptDiagramCommentParser {

	/** What asked for the diagram; each trigger has its own size threshold. */
	public enum JavascriptDiagramTrigger {
		TOOLTIP, INSPECT, SHOW_DIAGRAM
	}

	public enum ParserErrorType {
		WRONG_FILE_EXT, FILE_NOT_FOUND, EXCEEDS_THRESHOLD
	}

	/**
	 * Group 1 is the run of non-space characters after the file tag, so a path is cut at its first
	 * space. Pattern.quote makes the tag match literally.
	 */
	public static final Pattern FILE_REFERENCE_PATTERN = Pattern.compile(Pattern.quote(IDVTConstants.WavedromFileTag) + "\\s+(\\S+)");

	private static final Pattern COMMENT_DECORATION = Pattern.compile("^\\s*(/\\*+|//+|--+|\\*+(?!/))?\\s?");

	private static final Pattern COMMENT_END = Pattern.compile("\\s*\\*+/\\s*$");

	public static class ParserError {
		private final ParserErrorType type;
		private final String message;

		public ParserError(ParserErrorType type, String message) {
			this.type = type;
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}

	/**
	 * Either a payload, an error, or nothing found.
	 */
	public static class ParserResult<T extends JavascriptDiagramPayload> {
		/**
		 * One instance is shared by every type, which the unchecked cast in empty() relies on: it
		 * holds no payload, so no T is ever read from it.
		 */
		private static final ParserResult<?> EMPTY = new ParserResult<>(null, null);

		private final T payload;
		private final ParserError error;

		private ParserResult(T payload, ParserError error) {
			this.payload = payload;
			this.error = error;
		}

		public static <T extends JavascriptDiagramPayload> ParserResult<T> ofPayload(T payload) {
			return new ParserResult<>(payload, null);
		}

		public static <T extends JavascriptDiagramPayload> ParserResult<T> ofError(ParserError error) {
			return new ParserResult<>(null, error);
		}

		@SuppressWarnings("unchecked")
		public static <T extends JavascriptDiagramPayload> ParserResult<T> empty() {
			return (ParserResult<T>) EMPTY;
		}

		/** True when a valid payload was found. */
		public boolean isSuccess() {
			return payload != null && payload.isValid();
		}

		public T getPayload() {
			return payload;
		}

		public ParserError getError() {
			return error;
		}
	}

	/**
	 * Parses the comment partition at offset for a WaveDrom description.
	 */
	public static ParserResult<JavascriptDiagramPayload> findWaveDromComment(IDocument document, IFile file, int offset,
			String partitioning, String partition, JavascriptDiagramTrigger trigger) {
		String comment = getComment(document, partitioning, offset);
		if (comment == null) {
			return ParserResult.empty();
		}
		return parseWaveDrom(comment, trigger);
	}

	/**
	 * Parses the comment partition at offset for a Mermaid description.
	 */
	public static ParserResult<JavascriptDiagramPayload> findMermaidComment(IDocument document, IFile file, int offset,
			String partitioning, String partition, JavascriptDiagramTrigger trigger) {
		String comment = getComment(document, partitioning, offset);
		if (comment == null) {
			return ParserResult.empty();
		}
		String source = extractBlock(comment, IDVTConstants.MermaidStartTag, IDVTConstants.MermaidEndTag);
		if (source == null) {
			return ParserResult.empty();
		}
		// The payload is returned even when it is blank; isSuccess then reports false.
		return ParserResult.ofPayload(new MermaidPayload(source));
	}

	/**
	 * Parses the comment partition at offset: a WaveDrom description is looked for first, then a
	 * Mermaid one.
	 */
	public static ParserResult<JavascriptDiagramPayload> parse(IDocument document, IFile file, int offset,
			String partitioning, String partition, JavascriptDiagramTrigger trigger) {
		// Each finder reads the partition again, so the document is read twice when no WaveDrom
		// description is found.
		ParserResult<JavascriptDiagramPayload> result = findWaveDromComment(document, file, offset, partitioning, partition, trigger);
		// Any payload or error ends the search, valid or not; only an empty result falls through
		// to Mermaid.
		if (result.getPayload() != null || result.getError() != null) {
			return result;
		}
		return findMermaidComment(document, file, offset, partitioning, partition, trigger);
	}

	private static ParserResult<JavascriptDiagramPayload> parseWaveDrom(String comment, JavascriptDiagramTrigger trigger) {
		String source = extractBlock(comment, IDVTConstants.WavedromStartTag, IDVTConstants.WavedromEndTag);
		if (source == null) {
			Matcher matcher = FILE_REFERENCE_PATTERN.matcher(comment);
			if (!matcher.find()) {
				return ParserResult.empty();
			}
			// A file reference is used only when there is no inline block; a failed load passes
			// its error on.
			ParserResult<WavedromPayload> loaded = WaveDromManager.getInstance().loadDescription(matcher.group(1));
			if (loaded.getPayload() == null) {
				return ParserResult.ofError(loaded.getError());
			}
			source = loaded.getPayload().getContent();
		}
		// A threshold of 0 or less turns the check off. The check also covers descriptions loaded
		// from files, but Mermaid ones are never checked. Example: a threshold of 1000 rejects a
		// 1001-character description.
		int threshold = WaveDromManager.getInstance().getThreshold(trigger);
		if (threshold > 0 && source.length() > threshold) {
			return ParserResult.ofError(new ParserError(ParserErrorType.EXCEEDS_THRESHOLD,
					WaveDromManager.getInstance().getThresholdMessage(trigger)));
		}
		return ParserResult.ofPayload(new WavedromPayload(source));
	}

	/**
	 * The undecorated text between the start and end tags, or null when the comment holds no such
	 * block.
	 */
	static String extractBlock(String comment, String startTag, String endTag) {
		int start = comment.indexOf(startTag);
		if (start < 0) {
			return null;
		}
		// The end tag is searched for only after the start tag, so only the first block is taken.
		int end = comment.indexOf(endTag, start + startTag.length());
		if (end < 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// \R splits on \n, \r\n and \r; the -1 limit keeps trailing empty lines. The lines are
		// joined back with \n.
		for (String line : comment.substring(start + startTag.length(), end).split("\\R", -1)) {
			line = COMMENT_END.matcher(line).replaceFirst("");
			line = COMMENT_DECORATION.matcher(line).replaceFirst("");
			sb.append(line).append('\n');
		}
		return sb.toString().trim();
	}

	private static String getComment(IDocument document, String partitioning, int offset) {
		// Partition lookup needs IDocumentExtension3; any other document gives no comment.
		if (!(document instanceof IDocumentExtension3)) {
			return null;
		}
		try {
			ITypedRegion region = ((IDocumentExtension3) document).getPartition(partitioning, offset, false);
			return document.get(region.getOffset(), region.getLength());
		} catch (BadLocationException | BadPartitioningException e) {
			// Errors are logged and treated as no comment, so the caller returns an empty result.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
}
