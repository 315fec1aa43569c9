package ro.evvono.vlogdt.linter.ui;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.waivers.InlineWaiverType;
import ro.evvono.vlogdt.linter.waivers.LineRange;
import ro.evvono.vlogdt.linter.waivers.MessagePattern;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverStatus;
import ro.evvono.vlogdt.linter.waivers.WaiverType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Utility class having some common tasks done with waivers
 */
public enum WaiversUtils {

	INSTANCE;

	/**
	 * Create a new (disabled) post waiver for an already reported check hit
	 * 
	 * @param checkName
	 *            The name of the check
	 * @param fileName
	 *            The file name
	 * @param line
	 *            The starting line for the waiver specified as a single value
	 * @param messageWithoutCheckName
	 *            The message of the hit, without the check name
	 */
	public PostWaiver createHitPostWaiver(String checkName, String fileName,
			int line, String messageWithoutCheckName) {
		PostWaiver waiver = new PostWaiver();

		// add the common fields
		waiver.setStatus(WaiverStatus.DISABLE);
		waiver.addCheck(checkName);
		String fileNameCommon = DVTStringUtil
				.toCommonForm(DVTStringUtil.normalizePath(fileName));
		waiver.setOriginalFile(fileNameCommon);
		waiver.addFile(fileNameCommon);
		waiver.addLineRange(new LineRange(line, line));
		waiver.addMessagePattern(new MessagePattern(messageWithoutCheckName));

		// Perl pattern syntax is set for the message pattern built from the raw hit message.
		waiver.setPatternSyntax("perl");

		// compute the common ID
		String shortFileName = new File(waiver.getFiles().get(0)).getName();
		// The ID is the check, the short file name and the line, for example "C1 @top.sv-12" for
		// check C1 at line 12 of /p/top.sv.
		String waiverId = checkName + " @" + shortFileName + "-" + line;
		waiver.setId(waiverId);

		// compute the common comment
		String comment = "Check " + checkName + " in file " + shortFileName
				+ " at line " + line + " is DISABLED";
		waiver.setComment(comment);

		return waiver;
	}

	/**
	 * Create a new (calculating and resetting all common fields) pragma post
	 * waiver
	 */
	public PostWaiver createPragmaPostWaiver(String id, String comment,
			String waiverTool, String waiverStatus, String checks, String file,
			int startLine, int endLine) {
		PostWaiver waiver = new PostWaiver();

		waiver.setType(WaiverType.PRAGMA);

		waiver.setTool(waiverTool);
		waiver.setStatus(WaiverStatus.from(waiverStatus));

		// Extract all checks.
		String[] checksList = checks.split(",");

		for (String check : checksList) {
			waiver.addCheck(check.trim());
		}

		waiver.setOriginalFile(file);
		waiver.addFile(file);

		waiver.addLineRange(new LineRange(startLine, endLine));

		waiver.setId(id);
		// A null or empty comment leaves the waiver's own comment unchanged.
		if (comment != null && !comment.isEmpty()) {
			waiver.setComment(comment);
		}

		waiver.setFormat("simple");

		return waiver;
	}

	/**
	 * Create a new (calculating and resetting all common fields) check post
	 * waiver
	 */
	public PostWaiver createCheckPostWaiver(String checkName) {
		PostWaiver waiver = new PostWaiver();

		// add the common fields
		waiver.setStatus(WaiverStatus.DISABLE);
		waiver.addCheck(checkName);

		// compute the common ID
		String waiverId = checkName;
		waiver.setId(waiverId);

		// compute the common comment
		String comment = "Check " + checkName + " DISABLED";
		waiver.setComment(comment);

		return waiver;
	}

	/**
	 * Compute the waiver comment for adding it in source code. The comment does
	 * not contain the two slashes at the beginning.
	 */
	public String computeWaiverComment(PostWaiver waiver,
			InlineWaiverType waiverType) {
		StringBuilder comment = new StringBuilder();

		// create first the correct command
		switch (waiverType) {
		case SINGLE_LINE:
			comment.append("@DVT_LINTER_WAIVER");
			break;
		case MULTI_LINE_START:
			comment.append("@DVT_LINTER_WAIVER_START");
			break;
		case MULTI_LINE_END:
			comment.append("@DVT_LINTER_WAIVER_END");
			break;
		}

		// add the ID
		comment.append(" \"").append(waiver.getId()).append("\"");

		// An end waiver only repeats the ID, so it can be matched to its start. The comment,
		// status and checks go on the start or single-line waiver only.
		boolean isEnd = waiverType == InlineWaiverType.MULTI_LINE_END;

		if (!isEnd) {

			// add the reason (if we have one) if this is not an end waiver
			if (waiver.getComment() != null && !waiver.getComment().isEmpty()) {
				comment.append(" \"").append(waiver.getComment()).append("\"");
			}

			// add the status if this is not an end waiver
			comment.append(' ').append(waiver.getStatus().toString());

			// add the check(s) if this is not an end waiver
			List<String> checkNames = waiver.getChecks();

			if (!checkNames.isEmpty()) {
				comment.append(' ');

				for (String checkName : checkNames) {
					comment.append(checkName).append(", ");
				}

				// Drops the comma of the last ", " but keeps its trailing space, so checks "A" and
				// "B" give "A, B " with one space at the end.
				comment.delete(comment.length() - 2, comment.length() - 1);
			}

		}

		return comment.toString();
	}

	/**
	 * Adds the waiver comment to the received line (with the received type).
	 */
	public void computeAndAddInlineWaiverComment(String file, IProject project,
			PostWaiver waiver, boolean lock, boolean showDialog, int line,
			InlineWaiverType waiverType) {
		String waiverComment = INSTANCE.computeWaiverComment(waiver,
				waiverType);

		// In multi line mode the comment goes on a line of its own. Otherwise it is added to the
		// target line.
		boolean addToNewLine = waiver.getLineMode()
				.equalsIgnoreCase("MULTI LINE");
		// For an end waiver the failure handling follows the dialog flag. For the other types it
		// follows the lock flag.
		boolean ignoreFailure = waiverType == InlineWaiverType.MULTI_LINE_END ? !showDialog
				: !lock;

		DVTFileUtils.getInstance().addLineComment(project, file, line, waiverComment,
				addToNewLine, ignoreFailure, true, "Add Code Waiver");
	}

	/**
	 * Add the received waiver as code comments: a single-line waiver for a
	 * single-line range, or start and end waivers for a multi-line range.
	 */
	public void addInlineWaiver(String fileName, IProject project,
			PostWaiver waiver, boolean lock, boolean showAddedCommentDialog) {
		LinkedList<LineRange> ranges = waiver.getLineRanges();

		// If the range is empty, we did not manage to compute its start and end
		// lines; do nothing then
		if (ranges == null || ranges.isEmpty()) {
			return;
		}

		// Only the first line range is used. Any other ranges of the waiver are ignored.
		LineRange range = ranges.get(0);

		// First add the comment for the start
		if (range.isSingleLine()) {

			computeAndAddInlineWaiverComment(fileName, project, waiver, lock,
					showAddedCommentDialog, range.getStart(),
					InlineWaiverType.SINGLE_LINE);
		} else {
			// multiline - range is not singular
			computeAndAddInlineWaiverComment(fileName, project, waiver, lock,
					showAddedCommentDialog, range.getStart(),
					InlineWaiverType.MULTI_LINE_START);
			// The start comment is added before the end comment.
			computeAndAddInlineWaiverComment(fileName, project, waiver, lock,
					showAddedCommentDialog, range.getEnd(),
					InlineWaiverType.MULTI_LINE_END);

		}

	}

	/**
	 * Checks whether an inline waiver (pragma) would be useless for this hit,
	 * because a post waiver already waives the hit.
	 */
	public boolean isUselessInlineWaiverForHit(OVMComplianceCheckHit hit,
			OVMProject project) {
		// just compute if there's a post waiver for the hit
		WaiverStatus waiverStatus = project.getWaiverManager().getWaiverStatus(hit);

		// A null status counts the same as NONE, meaning the hit is not waived.
		if (waiverStatus == null || waiverStatus == WaiverStatus.NONE) {
			// No similar waiver. This hit is NOT waived yet
			return false;
		} else {
			// The hit is already waived - adding a code waiver will be useless!
			return true;
		}
	}

	/**
	 * Checks whether this LineRange correctly specifies a single line, or
	 * multiple (two lines) to add an inline comment waiver.
	 */
	public DVTPair<CommentError, CommentError> checkIfCommentExists(
			IProject project, IDocument document, String fileName,
			LineRange range, String type) throws Exception {

		if (range.isSingleLine()) {

			CommentError singleLineError = findCommentError(project,
					document, fileName, range.getStart(), type);

			if (singleLineError == null) {
				// Null means the line lies past the end of the document.
				return null;
			}

			return new DVTPair<CommentError, CommentError>(singleLineError,
					singleLineError);

		} else {

			// Multi-line: both the start and the end line are checked
			CommentError startLineError = findCommentError(project,
					document, fileName, range.getStart(), type);

			CommentError endLineError = findCommentError(project, document,
					fileName, range.getEnd(), type);

			// If either line lies past the document end, the whole check gives null.
			if (startLineError == null || endLineError == null) {
				// A line is outside the document
				return null;
			}

			return new DVTPair<CommentError, CommentError>(startLineError,
					endLineError);
		}

	}

	private CommentError findCommentError(IProject project, IDocument document,
			String fileName, int lineNumber, String type) throws Exception {

		// A line number past the line count gives null, not an error.
		if (lineNumber > document.getNumberOfLines()) {
			return null;
		}

		int firstIndexGlobal = DVTDocumentUtils.getLineOffset(document, lineNumber);

		int nonSpaceOffset = DVTFileUtils.getInstance().getFirstNonSpaceOffset(project, document,
				fileName, lineNumber);

		// A value of -1 means the line is only whitespace, so the partition is read at the line
		// start.
		if (nonSpaceOffset != -1) {
			// It's not only whitespaces on that line!
			firstIndexGlobal += nonSpaceOffset;
		}

		// The document must implement IDocumentExtension3, or this cast throws.
		ITypedRegion typedRegion = ((IDocumentExtension3) document)
				.getPartition("__vlog_partitioning",
						firstIndexGlobal, false);
		String contentType = ((IDocumentExtension3) document).getContentType(
				"__vlog_partitioning", firstIndexGlobal, false);

		// - SINGLE LINE waivers are not allowed on lines inside comments
		if ("SINGLE LINE".equals(type)) {
			boolean result = contentType.equals("__vlog_sl_comment")
					|| contentType.equals("__vlog_ml_comment");

			if (result) {
				return CommentError.UNALLOWED_SINGLE_LINE;
			}
		}

		// - MULTI LINE waivers cannot break a multi line comment
		if (contentType.equals("__vlog_ml_comment")) {
			// DO check for still unclosed comments!
			int lineStart = DVTDocumentUtils.getLineOffset(document, lineNumber);
			if (nonSpaceOffset != -1) {
				lineStart += nonSpaceOffset;
			}
			// A positive distance means the comment partition started before this line's first
			// token. A waiver placed here would fall inside an open block comment.
			int diff = lineStart - typedRegion.getOffset();

			if (diff > 0) {
				// We found out that there's a multi line comment start nearer
				return CommentError.BREAKING_MULTI_LINE;
			}
		}

		return CommentError.VALID;
	}

	public enum CommentError {
		VALID, UNALLOWED_SINGLE_LINE, BREAKING_MULTI_LINE;
	}

	/**
	 * Checks whether this LineRange correctly specifies a single line, or
	 * multiple (two lines) to add a macro based inline waiver
	 */
	public DVTPair<MacroError, MacroError> checkIfMacroExists(IProject project,
			IDocument document, String fileName, LineRange range, String type) {

		// For a single line, both halves of the pair hold the same result.
		if (range.isSingleLine() == true) {

			MacroError singleLineError = findMacroError(project, document,
					fileName, range.getStart(), type);
			if (singleLineError == null) {
				return null;
			}

			return new DVTPair<MacroError, MacroError>(singleLineError,
					singleLineError);
		} else {
			// Multi-line: start line should be the first line, or the full line
			// should be covered by a macro
			MacroError startLineError = findMacroError(project, document,
					fileName, range.getStart(), type);

			// End line should be the last line or the full line should be
			// covered by macro
			MacroError endLineError = findMacroError(project, document,
					fileName, range.getEnd(), type);

			if (startLineError == null || endLineError == null) {
				return null;
			}

			return new DVTPair<MacroError, MacroError>(startLineError,
					endLineError);
		}

	}

	public enum MacroError {
		NO_MACRO, VALID_FIRST_LINE, UNALLOWED_SINGLE_LINE, BREAKING_MULTI_LINE;
	}

	private MacroError findMacroError(IProject project, IDocument document,
			String fileName, int lineNumber, String type) {

		if (lineNumber > document.getNumberOfLines()) {
			return null;
		}

		List<VlogMacroInfo> macros = RfManager.getInstance()
				.getProjectDatabase(project)
				.getAllMacros(new ParserPath(fileName));

		// A file with no known macros cannot conflict with a waiver.
		if (macros == null || macros.isEmpty()) {
			return MacroError.NO_MACRO;
		}

		// The first macro that matches decides the result, so the order of the macro list matters.
		for (VlogMacroInfo macrInfo : macros) {
			int macroLine = macrInfo.getLine();
			int macroEndLine = macrInfo.getEndLine();

			if ("SINGLE LINE".equals(type)) {
				if ((macroLine <= lineNumber) && (lineNumber <= macroEndLine)) {
					return MacroError.UNALLOWED_SINGLE_LINE;
				}
			}

			if ("MULTI LINE".equals(type)) {
				// The line lies inside a macro body after its first line. The macro's own first
				// line gives VALID_FIRST_LINE below.
				if ((macroLine < lineNumber) && (lineNumber <= macroEndLine)) {
					return MacroError.BREAKING_MULTI_LINE;
				}
			}

			if ("MULTI LINE".equals(type)) {
				if (macroLine == lineNumber) {
					return MacroError.VALID_FIRST_LINE;
				}
			}

		}

		return MacroError.NO_MACRO;

	}

	public boolean checkIfOverlappingInlineWaiverExists(OVMProject project,
			String id, LineRange range) {
		int start = range.getStart();
		int end = range.getEnd();

		List<PostWaiver> pragmas = project.getWaiverManager().getPostWaivers();

		if (pragmas == null || pragmas.isEmpty()) {
			return false;
		}

		pragmas = pragmas.stream()
				.filter(p -> p.getType().equals(WaiverType.PRAGMA)
						&& p.getId().equals(id))
				.collect(Collectors.toList());

		if (pragmas == null || pragmas.isEmpty()) {
			return false;
		}

		for (PostWaiver existing : pragmas) {
			// Only the first range of each existing waiver is compared.
			LineRange existingRange = existing.getLineRanges().get(0);

			if (existingRange.isSingleLine()) {
				int existingLine = existingRange.getStart();

				// An existing single line waiver overlaps only a multi line
				// range that contains it
				if (!range.isSingleLine() && (existingLine >= start)
						&& (existingLine < end)) {
					return true;
				}
			} else {
				int existingStart = existingRange.getStart();
				int existingEnd = existingRange.getEnd();

				// Single line range: it overlaps if it falls after the existing
				// start and up to the existing end
				if (range.isSingleLine()) {
					// Equal to the existing start is not an overlap; from start+1 up to the
					// existing end inclusive is.
					if ((start > existingStart) && (start <= existingEnd)) {
						return true;
					} else {
						continue;
					}
				}

				// Two closed ranges overlap when either range's start lies inside the other.
				if ((start >= existingStart) && (start <= existingEnd)) {
					return true;
				} else if ((existingStart >= start) && (existingStart <= end)) {
					return true;
				}
			}

		}

		return false;
	}

}
