/*
 * Turns the if blocks inside a flagged block into a wait statement. The hit's RfActionBlock
 * payload is searched by collectIfBlocks for the if, else-if and else blocks of its body. The hit
 * is rejected when any of them is an else, comes from a macro, contains a further if, or when more
 * than one plain if appears. A lone if has its keyword replaced by wait; several blocks instead
 * get one wait statement, built by buildWaitStatement from their conditions, inserted before the
 * first block.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class Autofix_R_1419 extends VerissimoAutofix {

	public static final String WAIT_KEYWORD = "wait";

	public Autofix_R_1419(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {

		if (hits == null || hits.isEmpty()) {
			return;
		}

		for (OVMComplianceCheckHit hit : hits) {

			VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
			if (info == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			Object payload = info.getElement();
			if (!(payload instanceof RfActionBlock)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			RfActionBlock begin = (RfActionBlock) payload;
			List<RfActionBlock> ifBlocks = collectIfBlocks(begin);
			if (ifBlocks == null || ifBlocks.isEmpty()) {
				// If no if blocks found, we cannot fix the hit
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				error.setDetail("there are no if statements");
				addError(error);
				continue;
			}

			// Further validation of the pattern
			boolean continueToTheNextHit = false;
			// Only one plain if is allowed; the else-if blocks that follow it pass this check and
			// add their conditions to the wait.
			boolean foundIf = false;
			for (RfActionBlock block : ifBlocks) {
				// If we have else clause, we cannot fix the hit
				if (block.isElse()) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("if statement has 'else' clause");
					addError(error);
					continueToTheNextHit = true;
					break;
				}
				// If the pattern is inside macro, we cannot fix the hit
				if (block.getDeclaration().getReparseInfo() != null) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("if statement is under macro");
					addError(error);
					continueToTheNextHit = true;
					break;
				}
				// If we have another nested if, we cannot fix the hit
				if (hasNestedIf(block)) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("if statement has nested if statements");
					addError(error);
					continueToTheNextHit = true;
					break;
				}
				if (block.isIf()) {
					if (foundIf) {
						VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
						error.setDetail("there are multiple if statements");
						addError(error);
						continueToTheNextHit = true;
						break;
					}
					foundIf = true;
				}
			}
			if (continueToTheNextHit) {
				continue;
			}

			// Both kinds of edit are anchored at the label start offset of the first collected
			// block.
			int offset = VerissimoAutofixEditsUtils.INSTANCE.getActionBlockLabelStartOffset(ifBlocks.get(0), document);

			// Length 2 covers the keyword if, so "if (ready)" becomes "wait (ready)".
			if (ifBlocks.size() == 1) {
				// single 'if' statement
				addEdit(hit, file, new ReplaceEditParameters(this, offset, 2, WAIT_KEYWORD));
			} else {
				// multiple if blocks
				addEdit(hit, file, new InsertEditParameters(this, offset, buildWaitStatement(ifBlocks, offset, document)));
			}

		}

	}

	/**
	 * Returns the if, else-if and else blocks that are direct members of the block, descending
	 * while the body is a single simple begin-end. Returns null when a level has no member
	 * collection, and an empty list when nothing matches.
	 */
	private List<RfActionBlock> collectIfBlocks(RfActionBlock block) {
		List<RfActionBlock> externalElseIfs = new LinkedList<RfActionBlock>();
		Collection<RfNamedElement> members = block.getMembers();
		if (members == null) {
			return null;
		}

		// Only a sole simple begin-end member is unwrapped, so "begin begin if ... end end" still
		// reaches the if, while a begin-end next to other members is not searched.
		if (members.size() == 1) {
			RfNamedElement element = members.iterator().next();
			if (element instanceof RfActionBlock) {
				RfActionBlock blockMember = (RfActionBlock) element;
				if (blockMember.isSimpleBeginEnd()) {
					// Always enter into simple begin-end blocks to search for "if's"
					return collectIfBlocks(blockMember);
				}
			}
		}

		// Return all "if (else, else-if)" blocks of the current body. Recursive call will be performed above.
		for (RfNamedElement member : members) {
			if (member instanceof RfActionBlock) {
				RfActionBlock blockMember = (RfActionBlock) member;
				if (blockMember.isIf() || blockMember.isElsIf() || blockMember.isElse()) {
					externalElseIfs.add(blockMember);
				}
			}
		}

		return externalElseIfs;
	}

	/**
	 * Reports whether any member at any depth below the parent, not the parent itself, is an if,
	 * else-if or else block; the search stops at the first one found.
	 */
	private boolean hasNestedIf(RfNamedElement parent) {
		boolean hasNestedIf = false;
		Collection<RfNamedElement> members = parent.getMembers();
		if (members == null) {
			return false;
		}
		for (RfNamedElement member : members) {
			if (member instanceof RfActionBlock) {
				RfActionBlock blockMember = (RfActionBlock) member;
				if (blockMember.isIf() || blockMember.isElsIf() || blockMember.isElse()) {
					return true;
				}
			}
			hasNestedIf = hasNestedIf || hasNestedIf(member);
			if (hasNestedIf) {
				break;
			}
		}

		return hasNestedIf;
	}

	/**
	 * Builds "wait ((c1) || (c2));" followed by a newline and the indentation found at offset, so
	 * the first block keeps its column after the insertion. Conditions are deduplicated by exact
	 * text and kept in first-seen order: blocks with conditions a, b, a give "wait ((a) || (b));".
	 */
	private String buildWaitStatement(List<RfActionBlock> ifBlocks, int offset, IDocument document) {
		Set<String> conditionTexts = new HashSet<String>();
		StringBuilder builder = new StringBuilder(WAIT_KEYWORD);
		builder.append(" (");

		String text = conditionText(ifBlocks.get(0));
		builder.append(text);
		conditionTexts.add(text);

		for (int i = 1; i < ifBlocks.size(); i++) {
			text = conditionText(ifBlocks.get(i));
			if (!conditionTexts.contains(text)) {
				// Avoid duplicated conditions inside wait statement
				builder.append(" || ").append(text);
				conditionTexts.add(text);
			}
		}

		builder.append(");\n");
		builder.append(VerissimoAutofixEditsUtils.INSTANCE.getIndent(offset, document));

		return builder.toString();
	}

	/**
	 * Wraps the expression text in parentheses so each operand joined with || keeps its own
	 * grouping.
	 */
	private String conditionText(RfActionBlock block) {
		String expressionText = block.getExpression();
		return new StringBuilder("(").append(expressionText).append(")").toString();
	}

}
