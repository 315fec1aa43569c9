/*
 * Flags else-if branches whose condition duplicates an earlier condition in its if/else-if chain.
 * runCheck takes each if action block in a non-waived file, keeps the left value of its first hid
 * operator as a predecessor, and walks the chain through the document text. findNextBranchEnd uses
 * the whitespace parser to find else and if tokens after a block, and findClosingParen to find the
 * end of the condition. findNextBlock then resolves that offset to the next action block. Each
 * later condition is compared with every stored predecessor through LintUtils.operatorsMatch; a
 * match is reported on that branch, otherwise the condition joins the predecessors.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;

@CheckVersion("21.1.41")
@CheckID("R.1046")
@CheckName("R.1046")
@CheckLabel(labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.CONDITIONAL, RuleLabel.DEAD_CODE, RuleLabel.IF})
@CheckTitle("Related if/else if statements should not have the same condition")
@CheckDescription(
        "A chain of if/else if statements is evaluated from top to bottom. "
                + "At most, only one branch will be executed: the first one with a condition that evaluates to true.\n"
                                + "\nTherefore, duplicating a condition automatically leads to dead code. "
                                + "Usually, this is due to a copy/paste error.\n"
                                + "At best, it's simply dead code and at worst, it's a bug that is likely to induce further bugs as the code is "
                                + "maintained, and obviously it could lead to unexpected behavior.\n" +
                                "\n" +
                        "Examples:\n"
                + "if (a == 1) begin\n"
                + "	end\n"
                + "else if (a == 1) begin // not allowed\n"
                + "	end\n"
                + "else if (a == 5) begin // allowed\n"
                + "	end\n"
                + "\nCheck supports pre-waiving."
)
public class Check_R_1046 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	private static final String IF_KEYWORD = "if";
	private static final String ELSE_KEYWORD = "else";
	// Passed to LintUtils.operatorsMatch, and the last argument of that call is false exactly when
	// the predecessor's operator text is in this set.
	private Set<String> ignoredOperators = new HashSet<>(Arrays.asList("-", "/", "%", "**", "<", "<=", ">", ">=",
	        "&", "|", "^", "^~", "~^", ">>", "<<", ">>>", "<<<", "->"));
	// Each pair is listed in both orders, so a lookup with either operator first finds it.
	private Set<DVTPair<String, String>> complementaryOperators = new HashSet<>(Arrays.asList(
	        new DVTPair<String, String>("<", ">"), new DVTPair<String, String>(">", "<"),
	        new DVTPair<String, String>("<=", ">="), new DVTPair<String, String>(">=", "<=")));

	public Check_R_1046(OVMProject i_project, OVMComplianceCategory i_category) {
		super(i_project, i_category);
	}

	@Override
	public void runCheck() {
		// One document manager serves the whole run; each block's file text is fetched through it
		// for token and parenthesis scanning.
		DocumentManager documentManager = new DocumentManager(true);
		List<RfActionBlock> actionBlocks = project.getRfProject().getAllActionBlocks();
		if (actionBlocks == null) {
			return;
		}
		for (RfActionBlock currentBlock : actionBlocks) {
			if (currentBlock == null || currentBlock.getFile() == null) {
				continue;
			}
			ParserPath currentPath = currentBlock.getFile().getParserPath();
			if (project.getProjectWaivers().isPathWaived(currentPath, this)) {
				continue;
			}
			checkTimeout();
			IDocument document = documentManager.getDocument(currentPath, project.getProject());
			if (!currentBlock.isIf()) {
				continue;
			}
			// Left values of the conditions accepted so far in this chain; a new set is made for
			// each starting block.
			Set<IHidObject> predecessorsLHS = new HashSet<>();
			RfHidHolder hidHolder = currentBlock.getHidHolder();
			if (hidHolder == null) {
				continue;
			}
			Map<ParserPath, ListContainer<IHidObject>> hidObjectsMap = hidHolder.getHidObjectsMap();
			if (hidObjectsMap == null) {
				continue;
			}
			ListContainer<IHidObject> hidsInPath = hidObjectsMap.get(currentPath);
			IHidObject currentHid;
			// If the block has no hids in its own file the set stays empty, yet the chain is still
			// walked and later conditions are collected.
			if (hidsInPath != null && !hidsInPath.isEmpty()) {
				currentHid = hidsInPath.get(0);
				// A first hid that is not an operator abandons the whole block, not only its
				// comparison.
				if (!(currentHid instanceof RfHidOperator)) {
					continue;
				}
				currentHid = ((RfHidOperator) currentHid).getLHValue();
				if (currentHid == null) {
					continue;
				}
				predecessorsLHS.add(currentHid);
			}
			RfNamedElement nextBlock = findNextBlock(currentPath, document, currentBlock.getEndOffset());
			if (!(nextBlock instanceof RfActionBlock)) {
				continue;
			}
			// Every path through the loop body advances nextBlock before continuing; the loop ends
			// when findNextBlock returns null or an element that is not an action block.
			while (nextBlock instanceof RfActionBlock) {
				boolean hasComplementary = false;
				checkTimeout();
				hidHolder = nextBlock.getHidHolder();
				if (hidHolder == null) {
					nextBlock = findNextBlock(currentPath, document, nextBlock.getEndOffset());
					continue;
				}
				hidObjectsMap = hidHolder.getHidObjectsMap();
				if (hidObjectsMap == null) {
					nextBlock = findNextBlock(currentPath, document, nextBlock.getEndOffset());
					continue;
				}
				hidsInPath = hidObjectsMap.get(currentPath);
				if (hidsInPath != null && !hidsInPath.isEmpty()) {
					currentHid = hidsInPath.get(0);
					if (!(currentHid instanceof RfHidOperator)) {
						nextBlock = findNextBlock(currentPath, document, nextBlock.getEndOffset());
						continue;
					}
					currentHid = ((RfHidOperator) currentHid).getLHValue();
					// Later conditions need a left value that is itself an operator, a stricter
					// test than the non-null test used for the first block; only operator
					// predecessors are compared below.
					if (!(currentHid instanceof RfHidOperator)) {
						nextBlock = findNextBlock(currentPath, document, nextBlock.getEndOffset());
						continue;
					}
				} else {
					nextBlock = findNextBlock(currentPath, document, nextBlock.getEndOffset());
					continue;
				}
				// The search stops at the first predecessor that matches.
				for (IHidObject predHid : predecessorsLHS) {
					if (!(predHid instanceof RfHidOperator)) {
						continue;
					}
					hasComplementary = LintUtils.operatorsMatch((RfHidOperator) predHid, (RfHidOperator) currentHid,
							complementaryOperators, ignoredOperators,
							!ignoredOperators.contains(((RfHidOperator) predHid).getOperatorText()));
					if (hasComplementary) {
						break;
					}
				}
				// A duplicate is reported but not added, so a third copy of a condition is still
				// compared with the original.
				if (hasComplementary) {
					addHit(nextBlock,
							"This branch can not be reached because the condition duplicates a previous condition in the same sequence of \"if/else if\" statements!");
				} else {
					predecessorsLHS.add(currentHid);
				}
				nextBlock = findNextBlock(currentPath, document, nextBlock.getEndOffset());
			}
		}
	}

	// Returns null when no else if follows the given offset, or when the element just after the
	// condition's closing parenthesis does not have an action block definition as its scope.
	private RfNamedElement findNextBlock(ParserPath currentPath, IDocument document, int from) {
		int endOffset = findNextBranchEnd(currentPath, from, document);
		if (endOffset == -1) {
			return null;
		}
		IRfScopeElement possibleScope = RfBatchUtils.resolveElementAtOffset(project.getRfProject(), currentPath,
		        document, endOffset).getScope();
		if (!(possibleScope instanceof RfActionBlockDef)) {
			return null;
		}
		return ((RfActionBlockDef) possibleScope).getNamedElement();
	}

	private int findNextBranchEnd(ParserPath currentPath, int from, IDocument document) {
		// The walk starts from the token at the previous block's end offset; the code tokens after
		// it must read else and then a token beginning with if.
		LiteralToken nextToken = getWhitespaceParser().getEndOffsetToken(from, currentPath);
		if (nextToken == null) {
			return -1;
		}
		nextToken = nextCodeToken(currentPath, nextToken);
		if (nextToken == null || !ELSE_KEYWORD.equals(nextToken.getText())) {
			return -1;
		}
		nextToken = nextCodeToken(currentPath, nextToken);
		// The prefix test accepts a token such as if( glued to its condition; the '(' is then
		// taken to sit right after the two letters instead of in the next token.
		if (nextToken == null || !nextToken.getText().startsWith(IF_KEYWORD)) {
			return -1;
		}
		LiteralToken openingActionBlock = null;
		if (IF_KEYWORD.equals(nextToken.getText())) {
			openingActionBlock = nextCodeToken(currentPath, nextToken);
			if (openingActionBlock == null) {
				return -1;
			}
		}
		// Example for else if (a == 5) with the '(' at offset 40: the ')' is found at 47, and 48,
		// the offset just past it, is returned.
		int closingParanthesis = findClosingParen(document,
		        openingActionBlock != null ? openingActionBlock.getStartOffset() : nextToken.getStartOffset() + IF_KEYWORD.length(),
		        document.getLength());
		return closingParanthesis + 1;
	}

	private LiteralToken nextCodeToken(ParserPath currentPath, LiteralToken token) {
		token = getWhitespaceParser().getNextToken(token, currentPath);
		// Tokens in any zone other than CODE are passed over, so only code text has to read else
		// and if.
		while (token != null && token.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
			token = getWhitespaceParser().getNextToken(token, currentPath);
		}
		return token;
	}

	/**
	 * Finds the offset of the closing paranthesis from the expression in an action block. Only code paranthesis are
	 * checked.
	 * 
	 * @param doc
	 *            document in which the search is taking place
	 * @param fromOffset
	 *            The offset of the opening paranthesis; the search starts right after it
	 * @param toOffset
	 *            The offset at which to stop the search. Usually the total amount of characters in the document
	 * @return the offset of the matching closing paranthesis, or -1 if it is not found
	 */
	public int findClosingParen(IDocument doc, int fromOffset, int toOffset) {
		// The level starts at 1 because fromOffset is taken to hold the opening parenthesis
		// itself.
		int nestingLevel = 1;
		int offset = 0;

		try {
			// toFind holds the text after the '(' up to toOffset; its index offset corresponds to
			// document offset fromOffset + offset + 1.
			String toFind = doc.get(fromOffset + 1, toOffset - fromOffset - 1);
			while (nestingLevel > 0 && offset < toFind.length()) {
				// Characters whose partition content type differs from the listed one are skipped,
				// so parentheses there do not change the level.
				if (!"__dftl_partition_content_type"
				        .equals(((IDocumentExtension3) doc).getContentType(
				                "__vlog_partitioning", fromOffset + offset + 1, false))) {
					++offset;
					continue;
				}
				char currentChar = toFind.charAt(offset++);
				if (currentChar == '(') {
					++nestingLevel;
				} else if (currentChar == ')') {
					--nestingLevel;
				}
			}
		} catch (BadLocationException | BadPartitioningException e) {
			// An exception always leaves the level above zero, because the loop stops as soon as
			// it reaches zero, so -1 is returned.
			DVTLogger.INSTANCE.logError(e);
		}
		// offset has already moved past the ')', so fromOffset + offset is the offset of the ')';
		// for '(' at 10 and text "a)", 12 is returned.
		return nestingLevel == 0 ? fromOffset + offset : -1;
	}

	// The token walk relies on getWhitespaceParser, and this check answers true to having it
	// enabled.
	@Override
	public boolean isWhitespaceParserEnabled() {
		return true;
	}

}
