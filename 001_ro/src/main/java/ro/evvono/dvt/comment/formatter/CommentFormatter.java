/*
 * Turns raw documentation text into formatted HTML or Markdown segments. Every public overload
 * goes through formatWrappers. It resolves the target's project, then splitDiagrams cuts the text
 * into text, WaveDrom and custom-diagram wrappers, and the diagrams are rendered at once. Each
 * text wrapper then has its lines normalized, its source text recorded, and is converted by
 * DVTComment for the chosen format. The first two overloads join the wrapper contents in order and
 * trim delimiters; the first also detects the format and may truncate.
 */
package ro.evvono.dvt.comment.formatter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.comment.formatter.CommentWrapper.CommentElement;
import ro.evvono.dvt.comment.formatter.DVTComment.CommentFormat;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * comment formatter singleton
 */
public enum CommentFormatter {
	INSTANCE;

	/**
	 * At each line start this strips optional whitespace plus a run of two or more slashes, two or
	 * more dashes, or any run of stars. It lets WaveDrom source written inside line comments reach
	 * the renderer bare.
	 */
	private static final Pattern commentPrefixPattern = Pattern.compile("(?m)^\\s*([/]{2,}|[-]{2,}|[*]*)");
	
	/**
	 * This image is put in front of custom-diagram output that starts with the failure marker, so
	 * the reader sees a broken-diagram image before the message.
	 */
	private static final String failedDiagramImage = "<img src='file://failed_to_generate_custom_diagram'/>";
	
	/**
	 * Group 1 is the leading blanks, one star and any extra stars; group 3 is the spaces after
	 * them or the line end. Replacing with "$3" keeps only those spaces, so "   *  foo" becomes "
	 * foo" and "   **" becomes empty. "*foo" has no space after the star, so it is left unchanged.
	 */
	private static final Pattern javadocStarPattern = Pattern.compile("(^([ \\t]*\\*)\\**)( +|$)");

	/**
	 * formats the documentation, detecting its format
	 * 
	 * @param comment
	 * @param target
	 * @param editor
	 * @return a pair of the formatted comment and the preference name of the documentation format
	 */
	public DVTPair<String, String> format(String comment, IRfNamedElement target, ITextEditor editor) {
		// The target is dereferenced here, so this overload needs a non-null target. The link
		// resolver is chosen by the target's language kind.
		ICommentLinkResolver commentLinkResolver = CommentLinkResolverContributor.get(target.getLanguageKind());
		
		//detect the comment format
		CommentFormat ff = CommentUtils.getInstance().resolveFormat(normalizeLines(comment, false));

		//may limit the amount of text shown
		String truncationText = "";
		// The format is detected from the full comment before truncation. Truncation happens only
		// for a positive limit: with a limit of 100 and a 250-character comment, the first 100
		// characters are kept and the notice for 100 is appended.
		int maxLength = CommentUtils.getMaxTooltipSize();
		//check if a length limit is set
		if (maxLength > 0) {
			//if there is something to truncate
			if (comment.length() > maxLength) {
				comment = comment.substring(0, maxLength);
				truncationText = CommentUtils.trimmedNotice2(maxLength);
			}
		}

		//format the comment
		List<CommentWrapper> commentWrappers = formatWrappers(comment, target, editor, commentLinkResolver, ff, CommentUtils.shouldTrimComments(), false, Collections.emptyList(), true);
		// Wrapper contents are joined in split order, so text and rendered diagrams keep their
		// original sequence.
		StringBuilder commentBuilder = new StringBuilder();
		
		for (CommentWrapper wrapper : commentWrappers) {
			commentBuilder.append(wrapper.getContent());
		}
		
		// The truncation notice is appended after conversion, so it is never parsed as comment
		// markup.
		comment = commentBuilder.append(truncationText).toString();
		
		comment = CommentUtils.getInstance().trimDelimiters(comment);
		
		// The second element is the format's preference name; for JAVADOC that is "Javadoc".
		return DVTPair.of(comment, ff.getPreferenceName());
	}
	
	/**
	 * formats the documentation using the given format
	 * 
	 * @param comment
	 * @param documentationFormat
	 * @param target
	 * @param editor
	 * @return a pair of the formatted comment and the preference name of the documentation format
	 */
	public DVTPair<String, String> format(String comment, CommentFormat documentationFormat, IRfNamedElement target, ITextEditor editor) {
		// The caller supplies the format, so nothing is detected or truncated here, and the HTML
		// and image flags are both true.
		List<CommentWrapper> commentWrappers = formatWrappers(comment, target, editor, CommentLinkResolverContributor.get(target.getLanguageKind()), documentationFormat, true, true, Collections.emptyList(), true);
		StringBuilder commentBuilder = new StringBuilder();
		
		for (CommentWrapper wrapper : commentWrappers) {
			commentBuilder.append(wrapper.getContent());
		}
		
		comment = commentBuilder.toString();
		
		comment = CommentUtils.getInstance().trimDelimiters(comment);
		
		//return result and format name
		return DVTPair.of(comment, documentationFormat.getPreferenceName());
	}
	
	/**
	 * formats the comment into a list of comment wrappers
	 * 
	 * @param comment
	 * @param target
	 * @param commentLinkResolver
	 * @param documentationFormat
	 * @return
	 */
	public List<CommentWrapper> format(String comment, IRfNamedElement target, ICommentLinkResolver commentLinkResolver, CommentFormat documentationFormat, boolean images, List<String> errors) {
		//lines are normalized, except for the verbatim and RST formats
		boolean normalizeLines = true;
		// Only verbatim and reStructuredText keep their lines untouched, so their whitespace
		// layout reaches the converter as written.
		if (DVTComment.CommentFormat.OLD_VERBATIM.equals(documentationFormat) || DVTComment.CommentFormat.RST.equals(documentationFormat)) {
			normalizeLines = false;
		}
		
		return formatWrappers(comment, target, null, commentLinkResolver, documentationFormat, images, true, errors, normalizeLines);
	}
	
	/**
	 * Only TEXT wrappers are rewritten; diagram wrappers already hold rendered output from
	 * splitDiagrams. The html flag picks toHTML or toMarkdown, and images and errors are passed to
	 * the converter.
	 */
	private List<CommentWrapper> formatWrappers(String comment, IRfNamedElement target, ITextEditor editor, ICommentLinkResolver commentLinkResolver, CommentFormat documentationFormat, boolean html, boolean images, List<String> errors, boolean normalizeLines) {
		// This may be null when the target or its project model is missing; the converters receive
		// it as is.
		IProject projectRes = resolveProject(target);
		
		List<CommentWrapper> wrappers = splitDiagrams(comment, target, images);
		
		for (CommentWrapper wrapper : wrappers) {
			// Diagram segments are skipped so their rendered images are not run through text
			// conversion.
			if (!CommentElement.TEXT.equals(wrapper.getElement())) {
				continue;
			}
			
			String content = wrapper.getContent();
			
			if (normalizeLines) {
				// Extra spacing for newlines is asked for only when producing Markdown from a
				// format other than Markdown.
				content = normalizeLines(content, !html && documentationFormat != DVTComment.CommentFormat.MARKDOWN);
			}
			// The source text is taken after line normalization but before description
			// normalization and conversion. getSourceText therefore returns the cleaned raw text,
			// not the formatted result.
			wrapper.setSourceText(content);
			
			String useCommentUtils = CommentUtils.normalizeDescription(target, content);
			
			String result = html ? DVTComment.toHTML(useCommentUtils, documentationFormat, projectRes, commentLinkResolver, target, editor, images, errors) : 
				DVTComment.toMarkdown(useCommentUtils, documentationFormat, projectRes, commentLinkResolver, target, editor, images, errors);
			wrapper.setContent(result);
		}
		
		return wrappers;
	}
	
	private List<CommentWrapper> splitDiagrams(String comment, IRfNamedElement target, boolean images) {
		List<CommentWrapper> wrappers = new LinkedList<>();
		
		int start = 0;
		
		// Descriptions are expanded before the search, so markers produced by the expansion are
		// found too.
		comment = WaveDromManager.getInstance().expandDescriptions(comment);
		
		try {
			//check for wavedrom and custom diagram markings
			int wavedromStart = comment.indexOf("@WAVEDROM_START", start);
			int customDiagramStart = comment.indexOf("@DVT_DIAGRAM_START", start);
			int diagramStart;
			// When both markers occur, the earlier one is taken; otherwise whichever was found is
			// used, and -1 means none remain and ends the loop.
			if (wavedromStart != -1 && customDiagramStart != -1) {
				diagramStart = Math.min(wavedromStart, customDiagramStart);
			} else if (wavedromStart != -1) {
				diagramStart = wavedromStart;
			} else {
				diagramStart = customDiagramStart;
			}
			while (diagramStart != -1) {
				//copy text preceding marker
				wrappers.add(textWrapper(comment.substring(start, diagramStart)));
				
				// The diagram kind is decided by which marker begins at the chosen index, and that
				// kind fixes the end marker to look for.
				boolean wavedrom = comment.startsWith("@WAVEDROM_START", diagramStart);
				String markerStart = wavedrom ? "@WAVEDROM_START" : "@DVT_DIAGRAM_START";
				String markerEnd = wavedrom ? "@WAVEDROM_END" : "@DVT_DIAGRAM_END";
				
				// The end search starts after the start marker, so the start marker's own text
				// cannot be matched as the end.
				int diagramEnd = comment.indexOf(markerEnd, diagramStart + markerStart.length());
				if (diagramEnd != -1) {
					if (wavedrom) {
						wrappers.add(waveDromWrapper(comment, images, diagramEnd, diagramStart));
					} else {
						// The regenerate flag is the inverse of images: rendering without images
						// asks for regeneration.
						wrappers.add(customDiagramWrapper(comment, target, !images, diagramEnd, diagramStart));
					}
					
					// Scanning resumes right after the end marker, so text following the diagram
					// becomes the next text wrapper.
					start = diagramEnd + markerEnd.length();
				} else {
					//end marker not found, treat as text
					wrappers.add(textWrapper(comment.substring(diagramStart)));
					// An unclosed marker makes everything from it onward plain text. Start jumps
					// to the end, so the later searches find nothing and the final text wrapper is
					// empty.
					start = comment.length();
				}
				
				//find next marker
				wavedromStart = comment.indexOf("@WAVEDROM_START", start);
				customDiagramStart = comment.indexOf("@DVT_DIAGRAM_START", start);
				if (wavedromStart != -1 && customDiagramStart != -1) {
					diagramStart = Math.min(wavedromStart, customDiagramStart);
				} else if (wavedromStart != -1) {
					diagramStart = wavedromStart;
				} else {
					diagramStart = customDiagramStart;
				}
			}
			//copy remaining text
			wrappers.add(textWrapper(comment.substring(start)));
			
		} catch (NoSuchMethodException | ScriptException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return wrappers;
	}

	private CommentWrapper textWrapper(String content) {
		return new CommentWrapper(CommentElement.TEXT, content);
	}

	/**
	 * The text between the markers is stripped of comment prefixes on every line, then rendered.
	 * The images flag is passed to the renderer.
	 */
	private CommentWrapper waveDromWrapper(String comment, boolean images, int diagramEnd, int diagramStart) throws NoSuchMethodException, ScriptException {
		//wavedrom diagram
		String wavedrom = comment.substring(diagramStart + "@WAVEDROM_START".length(), diagramEnd);
		wavedrom = DVTStringUtil.replaceAll2(commentPrefixPattern, wavedrom, "");
		String image = CommentUtils.getInstance().renderWavedrom(wavedrom, images);
		return new CommentWrapper(CommentElement.WAVEDROM, image);
	}

	private CommentWrapper customDiagramWrapper(String comment, IRfNamedElement target, boolean regenerate, int diagramEnd, int diagramStart) {
		//dvt diagram
		String dvtDiagram = comment.substring(diagramStart + "@DVT_DIAGRAM_START".length(), diagramEnd);
		String result = CommentUtils.renderDiagramOutput(target, dvtDiagram, regenerate);
		StringBuilder content = new StringBuilder();
		// Output starting with the failure marker is kept after the failure image, so the message
		// still shows.
		if (result.startsWith(CommentConstants.failureMarker)) {
			content.append(failedDiagramImage).append(" ");
		}
		content.append(result);
		return new CommentWrapper(CommentElement.CUSTOM_DIAGRAM, content.toString());
	}
	
	//normalizes the lines:
	// - splits the lines by newline
	// - each line is emptied if it contains only whitespace
	// - afterwards the lines are stitched back together
	private String normalizeLines(String comment, boolean addSpaceForEveryNewline) {
		//first check for newline, if none is detected the source text is passed on unchanged
		String[] newLines = new String[0];
		// Text without any line break skips the per-line pass and goes straight to formatNewlines.
		if (comment.contains("\n") || comment.contains("\r")) {
			newLines = DVTStringUtil.split2(DVTStringUtil.newlinePattern, comment);

			//normalize comment lines by removing starting star (*) when used
			StringBuilder normalizedComment = new StringBuilder();
			for (int i = 0; i < newLines.length; i++) {
				// This removes a leading Javadoc star while keeping the spaces after it.
				newLines[i] = DVTStringUtil.replaceAll2(javadocStarPattern, newLines[i], "$3");
				// Lines that contain only whitespace are emptied so blank lines compare equal in
				// later formatting.
				normalizedComment.append(newLines[i].trim().isEmpty() ? "" : newLines[i]);
				// Lines are rejoined with a single newline and no trailing newline.
				normalizedComment.append(i < newLines.length - 1 ? "\n" : "");
			}
			
			comment = normalizedComment.toString();
		} 
		return CommentUtils.getInstance().formatNewlines(comment, addSpaceForEveryNewline);
	}
	
	/**
	 * Each null link in the target, its project model, or the underlying project gives null, so
	 * callers get no project instead of an exception.
	 */
	private IProject resolveProject(IRfNamedElement target) {
		if (target == null) {
			return null;
		}
		
		IRfSingleLangProject rfProject = target.getRfProject();
		if (rfProject == null) {
			return null;
		}
		
		return rfProject.getProject();
	}


	private static final Pattern HEADER_PREFIX_PATTERN = Pattern.compile("(?m)^\\s*([/]{2,}|[-]{2,}|[*]*)");

	private static final String FAILED_DIAGRAM_IMG = "<img src='file://failed_to_generate_custom_diagram'/>";

	private static final Pattern INDENT_BULLET_PATTERN = Pattern.compile("(^([ \\t]*\\*)\\**)( +|$)");

	/**
	 * Splits the comment into text, WaveDrom and custom diagram sections.
	 * 
	 * @param description
	 * @return
	 */
	private List<CommentWrapper> splitDiagramSections(String description, IRfNamedElement element, boolean linksActive) {
		List<CommentWrapper> res = new LinkedList<>();
		int start = 0;
		String processedComment = WaveDromManager.getInstance().expandDescriptions(description);
		try {
			int waveDromStartIdx = processedComment.indexOf("@WAVEDROM_START", start);
			int customStartIdx = processedComment.indexOf("@DVT_DIAGRAM_START", start);
			int idx = waveDromStartIdx != -1 && customStartIdx != -1 ? Math.min(waveDromStartIdx, customStartIdx)
					: waveDromStartIdx != -1 ? waveDromStartIdx : customStartIdx;
			while (idx != -1) {
				res.add(textElement(processedComment.substring(start, idx)));
				boolean isWavedrom = processedComment.startsWith("@WAVEDROM_START", idx);
				String startMarker = isWavedrom ? "@WAVEDROM_START" : "@DVT_DIAGRAM_START";
				String endMarker = isWavedrom ? "@WAVEDROM_END" : "@DVT_DIAGRAM_END";
				int endIdx = processedComment.indexOf(endMarker, idx + startMarker.length());
				if (endIdx != -1) {
					if (isWavedrom) {
						res.add(wavedromElement(processedComment, linksActive, endIdx, idx));
					} else {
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
			res.add(textElement(processedComment.substring(start)));
		} catch (NoSuchMethodException | ScriptException e) {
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
		wavedromDescription = DVTStringUtil.replaceAll(HEADER_PREFIX_PATTERN, (CharSequence) wavedromDescription, "");
		wavedromDescription = CommentUtils.getInstance().renderWavedrom(wavedromDescription, linksActive);
		return new CommentWrapper(CommentWrapper.CommentElement.WAVEDROM, wavedromDescription);
	}

	private CommentWrapper customDiagramElement(String processedComment, IRfNamedElement element, boolean htmlMode,
			int endIdx, int idx) {
		String customDiagramDescription = processedComment
				.substring(idx + "@DVT_DIAGRAM_START".length(), endIdx);
		customDiagramDescription = CommentUtils.renderDiagramOutput(element, customDiagramDescription, htmlMode);
		StringBuilder sb = new StringBuilder();
		if (customDiagramDescription.startsWith(CommentConstants.FAILURE_MARKER)) {
			sb.append(FAILED_DIAGRAM_IMG).append(" ");
		}
		sb.append(customDiagramDescription);
		return new CommentWrapper(CommentWrapper.CommentElement.CUSTOM_DIAGRAM, sb.toString());
	}

	private String normalizeComment(String comment, boolean markdown) {
		String lines[] = new String[0];
		if (comment.contains("\n") || comment.contains("\r")) {
			lines = DVTStringUtil.split(DVTStringUtil.newlinePattern, comment);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lines.length; i++) {
				lines[i] = DVTStringUtil.replaceAll(INDENT_BULLET_PATTERN, (CharSequence) lines[i], "$3");
				sb.append(lines[i].trim().isEmpty() ? "" : lines[i]);
				sb.append(i < lines.length - 1 ? "\n" : "");
			}
			comment = sb.toString();
		}
		return CommentUtils.getInstance().formatNewlines(comment, markdown);
	}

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
