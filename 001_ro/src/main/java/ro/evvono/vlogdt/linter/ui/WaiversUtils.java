package ro.evvono.vlogdt.linter.ui;

import java.io.File;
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
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public enum WaiversUtils {

	INSTANCE;

	/**
	 * Result of placing a marker on one line: allowed, inside any comment while in single-line
	 * mode, or inside a multi-line comment that opened earlier.
	 */
	public enum CommentError {
		VALID, UNALLOWED_SINGLE_LINE, BREAKING_MULTI_LINE
	}

	/**
	 * Macro counterpart of CommentError: VALID_FIRST_LINE is a multi-line marker on a macro's
	 * first line, and NO_MACRO means no macro decided the line.
	 */
	public enum MacroError {
		NO_MACRO, VALID_FIRST_LINE, UNALLOWED_SINGLE_LINE, BREAKING_MULTI_LINE
	}

	public PostWaiver createHitPostWaiver(String ruleName, String filePath, int line, String message) {
		PostWaiver postWaiver = new PostWaiver();
		postWaiver.setStatus(WaiverStatus.DISABLE);
		postWaiver.addRuleName(ruleName);
		// The escaped, interned path is stored as both file and path, and the name and description
		// below use only its last segment.
		filePath = DVTStringUtil.intern(DVTStringUtil.escapeBackslashAndDot(filePath));
		postWaiver.addFile(filePath);
		postWaiver.addPath(filePath);

		postWaiver.addLineRange(new LineRange(line, line));
		postWaiver.addMessagePattern(new MessagePattern(message));
		postWaiver.setLanguage("perl");

		String hitLocation = new File(postWaiver.getPaths().get(0)).getName();
		postWaiver.setName(ruleName + " @" + hitLocation + "-" + line);
		postWaiver.setDescription("Check " + ruleName + " in file " + hitLocation + " at line " + line + " is DISABLED");
		return postWaiver;
	}

	/**
	 * ruleNames is split on commas and each entry is trimmed, so "A, B" gives A and B, and an
	 * empty string gives one empty name. Unlike createHitPostWaiver, the path is kept unescaped
	 * and path syntax is set to simple.
	 */
	public PostWaiver createPragmaPostWaiver(String name, String description, String lineRange, String waiverStatus,
			String ruleNames, String filePath, int startLine, int endLine) {
		PostWaiver postWaiver = new PostWaiver();
		postWaiver.setType(WaiverType.PRAGMA);
		postWaiver.setLineMode(lineRange);
		postWaiver.setStatus(WaiverStatus.from(waiverStatus));
		for (String ruleName : ruleNames.split(",")) {
			postWaiver.addRuleName(ruleName.trim());
		}

		postWaiver.addFile(filePath);
		postWaiver.addPath(filePath);

		postWaiver.addLineRange(new LineRange(startLine, endLine));
		postWaiver.setName(name);
		// A null or empty description leaves the waiver's own default in place.
		if (description != null && !description.isEmpty()) {
			postWaiver.setDescription(description);
		}
		postWaiver.setPathSyntax("simple");
		return postWaiver;
	}

	/**
	 * Carries only the rule name, a name and a description, with no file, path or line range.
	 */
	public PostWaiver createCheckPostWaiver(String checkName) {
		PostWaiver postWaiver = new PostWaiver();
		postWaiver.setStatus(WaiverStatus.DISABLE);
		postWaiver.addRuleName(checkName);
		postWaiver.setName(checkName);
		postWaiver.setDescription("Check " + checkName + " DISABLED");
		return postWaiver;
	}

	public String computeWaiverComment(PostWaiver postWaiver, InlineWaiverType type) {
		StringBuilder cmt = new StringBuilder();
		switch (type) {
		case SINGLE_LINE:
			cmt.append("@DVT_LINTER_WAIVER");
			break;
		case MULTI_LINE_START:
			cmt.append("@DVT_LINTER_WAIVER_START");
			break;
		case MULTI_LINE_END:
			cmt.append("@DVT_LINTER_WAIVER_END");
			break;
		default:
			break;
		}
		cmt.append(" \"" + postWaiver.getName() + "\"");

		// Description, status and rules appear only on start and single-line markers.
		if (type != InlineWaiverType.MULTI_LINE_END) {
			if (postWaiver.getDescription() != null && !postWaiver.getDescription().isEmpty()) {
				cmt.append(" \"" + postWaiver.getDescription() + "\"");
			}
			cmt.append(' ').append(postWaiver.getStatus().toString());
			List<String> ruleNames = postWaiver.getRuleNames();
			if (!ruleNames.isEmpty()) {
				cmt.append(' ');
				for (String rn : ruleNames) {
					cmt.append(rn).append(", ");
				}
				// Removes the comma of the last ", " and keeps its space, so "A, B, " becomes "A,
				// B ".
				cmt.delete(cmt.length() - 2, cmt.length() - 1);
			}
		}

		return cmt.toString();
	}

	public void computeAndAddInlineWaiverComment(String hitLocation, IProject project, PostWaiver postWaiver,
			boolean singleLine, boolean singleWaiver, int line, InlineWaiverType type) {
		String commentString = INSTANCE.computeWaiverComment(postWaiver, type);
		// A line mode of "MULTI LINE", in any case, inserts the marker as a multi-line comment.
		boolean multiLineComment = postWaiver.getLineMode().equalsIgnoreCase("MULTI LINE");

		boolean preferedEnd;
		// The end-preference flag passed to insertComment is the negation of singleWaiver for end
		// markers and of singleLine for all other markers.
		if (type == InlineWaiverType.MULTI_LINE_END) {
			preferedEnd = !singleWaiver;
		} else {
			preferedEnd = !singleLine;
		}

		DVTFileUtils.getInstance().insertComment(project, hitLocation, line, commentString, multiLineComment,
				preferedEnd, true, "Add Code Waiver");
	}

	public void addInlineWaiver(String hitLocation, IProject project, PostWaiver postWaiver, boolean singleLine,
			boolean singleWaiver) {

		// Only the first line range is used, and without one nothing is inserted.
		LinkedList<LineRange> lineRanges = postWaiver.getLineRanges();
		if (lineRanges == null || lineRanges.isEmpty()) {
			return;
		}

		LineRange lineRange = lineRanges.get(0);
		// The start marker is inserted before the end marker, each at its own line of the range.
		if (lineRange.isSingleLine()) {
			computeAndAddInlineWaiverComment(hitLocation, project, postWaiver, singleLine, singleWaiver,
					lineRange.getStart(), InlineWaiverType.SINGLE_LINE);
		} else {
			computeAndAddInlineWaiverComment(hitLocation, project, postWaiver, singleLine, singleWaiver,
					lineRange.getStart(), InlineWaiverType.MULTI_LINE_START);
			computeAndAddInlineWaiverComment(hitLocation, project, postWaiver, singleLine, singleWaiver,
					lineRange.getEnd(), InlineWaiverType.MULTI_LINE_END);
		}

	}

	public boolean isUselessInlineWaiverForHit(OVMComplianceCheckHit hit, OVMProject project) {
		WaiverStatus status = project.getProjectWaivers().getWaiverStatus(hit);

		// True when the project's waivers already give the hit a status other than NONE; a null
		// status counts the same as NONE.
		if (status == null || status == WaiverStatus.NONE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks whether an inline waiver comment can be placed on the lines of the
	 * given range without clashing with existing comments
	 */
	public DVTPair<CommentError, CommentError> checkIfCommentExists(IProject project, IDocument document,
			String hitLocation, LineRange lineRange, String lineMode) throws Exception {
		int lineStart = lineRange.getStart();
		int lineEnd = lineRange.getEnd();

		// A single-line range puts one line's result in both slots. A wider range needs both end
		// lines inside the document, or the whole result is null.
		if (lineRange.isSingleLine()) {
			CommentError commentStartErr = findCommentError(project, document, hitLocation, lineStart, lineMode);
			if (commentStartErr == null) {
				return null;
			} else {
				return new DVTPair<>(commentStartErr, commentStartErr);
			}
		} else {
			CommentError commentStartErr = findCommentError(project, document, hitLocation, lineStart, lineMode);
			CommentError commentEndErr = findCommentError(project, document, hitLocation, lineEnd, lineMode);
			if (commentStartErr != null && commentEndErr != null) {
				return new DVTPair<>(commentStartErr, commentEndErr);
			}
		}

		return null;
	}

	private CommentError findCommentError(IProject project, IDocument document, String hitLocation, int line,
			String lineMode) throws Exception {
		// A line past getNumberOfLines yields null, and checkIfCommentExists turns that into a
		// null pair.
		if (line > document.getNumberOfLines()) {
			return null;
		}
		// The probe offset is the line start, moved to the column of a line comment when
		// getLineCommentStart returns anything but -1.
		int lineOffsetToCheck = DVTDocumentUtils.getLineOffset(document, line);
		int comLineStart = DVTFileUtils.getInstance().getLineCommentStart(project, document, hitLocation, line);
		if (comLineStart != -1) {
			lineOffsetToCheck += comLineStart;
		}

		// The document must implement IDocumentExtension3. The partition gives the start offset of
		// the region that holds the probe.
		ITypedRegion t = ((IDocumentExtension3) document).getPartition("__vlog_partitioning", lineOffsetToCheck, false);
		String type = ((IDocumentExtension3) document).getContentType("__vlog_partitioning", lineOffsetToCheck, false);

		boolean isCommenRegion = ("SINGLE LINE".equals(lineMode)
				&& (type.equals("__vlog_sl_comment")
						|| type.equals("__vlog_ml_comment")));
		if (isCommenRegion) {
			return CommentError.UNALLOWED_SINGLE_LINE;
		} else if (type.equals("__vlog_ml_comment")) {
			int startOffset = t.getOffset();
			int endOffset = DVTDocumentUtils.getLineOffset(document, line);
			if (comLineStart != -1) {
				endOffset += comLineStart;
			}
			if (endOffset - startOffset > 0) {
				return CommentError.BREAKING_MULTI_LINE;
			}
		}

		return CommentError.VALID;
	}

	/**
	 * Checks whether the lines of the given range fall inside a macro
	 */
	public DVTPair<MacroError, MacroError> checkIfMacroExists(IProject project, IDocument document, String hitLocation,
			LineRange lineRange, String lineMode) {
		int lineStart = lineRange.getStart();
		int lineEnd = lineRange.getEnd();

		if (lineRange.isSingleLine()) {
			// The result is paired the same way as in checkIfCommentExists.
			MacroError commentStartErr = findMacroError(project, document, hitLocation, lineStart, lineMode);
			if (commentStartErr == null) {
				return null;
			} else {
				return new DVTPair<>(commentStartErr, commentStartErr);
			}
		} else {
			MacroError commentStartErr = findMacroError(project, document, hitLocation, lineStart, lineMode);
			MacroError commentEndErr = findMacroError(project, document, hitLocation, lineEnd, lineMode);
			if (commentStartErr != null && commentEndErr != null) {
				return new DVTPair<>(commentStartErr, commentEndErr);
			}
		}

		return null;
	}

	private MacroError findMacroError(IProject project, IDocument document, String hitLocation, int line,
			String lineMode) {
		if (line > document.getNumberOfLines()) {
			return null;
		}
		ParserPath path = new ParserPath(hitLocation);
		RfProject vlogProject = RfManager.getInstance().getVlogProject(project);
		List<VlogMacroInfo> allMacros = vlogProject.getAllMacros(path);
		// A file with no macros gives NO_MACRO, not null.
		if (allMacros == null || allMacros.isEmpty()) {
			return MacroError.NO_MACRO;
		}

		for (VlogMacroInfo vlogMacroInfo : allMacros) {
			int startLine = vlogMacroInfo.getLine();
			int endLine = vlogMacroInfo.getEndLine();

			boolean isB = ("SINGLE LINE".equals(lineMode) && (startLine <= line && line <= endLine));
			if (isB) {
				return MacroError.UNALLOWED_SINGLE_LINE;
			}
			boolean isD = ("MULTI LINE".equals(lineMode) && (startLine < line && line <= endLine));
			if (isD) {
				return MacroError.BREAKING_MULTI_LINE;
			}
			boolean isV = ("MULTI LINE".equals(lineMode) && (startLine == line));
			if (isV) {
				return MacroError.VALID_FIRST_LINE;
			}

		}
		// Also reached for a line mode that is neither of the two named ones.
		return MacroError.NO_MACRO;
	}

	/**
	 * Find if there is an inline waiver that uses the specified waiver name on
	 * one of the lines specified in the lineRange specified range (makes sure
	 * there are no already declared waivers overlapping this new waiver)
	 */
	public boolean checkIfOverlappingInlineWaiverExists(OVMProject project, String waiverName, LineRange lineRange) {
		int newStart = lineRange.getStart();
		int newEnd = lineRange.getEnd();

		List<PostWaiver> pragmaWaivers = project.getProjectWaivers().getPostWaivers();
		if (pragmaWaivers == null || pragmaWaivers.isEmpty()) {
			return false;
		}

		List<PostWaiver> pragmaWaiversMatchingName = pragmaWaivers.stream()
				.filter(w -> (w.getType().equals(WaiverType.PRAGMA)) && w.getName().equals(waiverName))
				.collect(Collectors.toList());
		if (pragmaWaiversMatchingName == null || pragmaWaiversMatchingName.isEmpty()) {
			return false;
		}

		for (PostWaiver postWaiver : pragmaWaiversMatchingName) {
			LineRange postWaiverLineRange = postWaiver.getLineRanges().get(0);

			if (postWaiverLineRange.isSingleLine()) {
				int oldStart = postWaiverLineRange.getStart();
				if (lineRange.isSingleLine()) {
					continue;
				} else if (oldStart >= newStart && oldStart < newEnd) {
					return true;
				}
			} else {
				int oldStart = postWaiverLineRange.getStart();
				int oldEnd = postWaiverLineRange.getEnd();

				if (lineRange.isSingleLine()) {
					// An existing range takes a new single line after its start and up to its end,
					// so 5..8 catches 6 and 8 but not 5.
					if (newStart > oldStart && (newStart <= oldEnd)) {
						return true;
					}
				} else {
					if (newStart >= oldStart && newStart <= oldEnd) {
						return true;
					} else if (oldStart >= newStart && oldStart <= newEnd) {
						return true;
					}
				}
			}

		}
		return false;
	}
}
