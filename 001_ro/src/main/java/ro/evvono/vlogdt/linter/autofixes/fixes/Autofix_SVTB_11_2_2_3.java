/*
 * Rewrites the header of an action block, from its start through the ')' matching its first '(',
 * into a 'foreach (prefix[name])' header. applyHits takes the block from the hit's parent element.
 * It reports the hit unfixable for missing info, a parent that is not an action block, an empty
 * block, or an unmatched parenthesis. buildForeachHeader takes the array prefix and index name
 * from the operator tree in the hit's element, and getAccessPrefix trims the trailing dot of an
 * access path. A BadLocationException is logged and stops processing of the remaining hits.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class Autofix_SVTB_11_2_2_3 extends VerissimoAutofix {

	public Autofix_SVTB_11_2_2_3(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile document, IDocument editor) {
		try {
			if (hits == null || hits.isEmpty()) {
				return;
			}

			for (OVMComplianceCheckHit hit : hits) {
				VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();
				if (additionalInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				if (!(additionalInfo.getParentElement() instanceof RfActionBlock)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				RfActionBlock actionBlock = (RfActionBlock) additionalInfo.getParentElement();
				int start = actionBlock.getStartOffset();
				// A block whose start equals its end offset has no text to rewrite.
				if (start == actionBlock.getEndOffset()) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				// The '(' is searched only between the block's start and end offsets, and its
				// matching ')' is bounded by the end offset as well; -1 means no match was found.
				int leftParanthesesStart = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(editor, "(", start,
						actionBlock.getEndOffset(), true);
				int leftParanthesesEnd = VerissimoAutofixEditsUtils.INSTANCE
						.getMatchingRightParenthesesOffset(editor, leftParanthesesStart, actionBlock.getEndOffset());
				if (leftParanthesesEnd == -1) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				// The length is end minus start plus one so the ')' itself is replaced. Example: a
				// block at 100 with its ')' at 112 replaces 13 characters.
				String currentText = editor.get(start, leftParanthesesEnd - start + 1);
				addEdit(hit, document,
						new ReplaceEditParameters(this, start, leftParanthesesEnd - start + 1, currentText,
								buildForeachHeader(currentText, additionalInfo), null));
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns null when there is no text or the element is not an RfHidOperator. Otherwise the
	 * element's left operand is taken as the outer operator, and that operator's left operand and
	 * first right operand are inspected. In each left/right pair the left operand is preferred.
	 */
	private String buildForeachHeader(String currentText, VerissimoAutofixAdditionalInfo additionalInfo) {
		if (currentText == null) {
			return null;
		}
		if (additionalInfo == null || !(additionalInfo.getElement() instanceof RfHidOperator)) {
			return null;
		}
		RfHidOperator operator = (RfHidOperator) additionalInfo.getElement();
		RfHidOperator outerOperator = (RfHidOperator) operator.getLHValue();

		IHidObject lhValue = outerOperator.getLHValue();
		IHidObject rhValue = outerOperator.getRHValues().get(0);
		String prefix = "";
		String hidName = "";

		RfHidAccessArgs accessArg = null;
		if (lhValue instanceof RfHidAccessArgs) {
			accessArg = (RfHidAccessArgs) lhValue;
		} else if (rhValue instanceof RfHidAccessArgs) {
			accessArg = (RfHidAccessArgs) rhValue;
		}

		if (accessArg != null) {
			prefix = getAccessPrefix(accessArg);
		}

		// the access may be nested inside another operator
		operator = null;
		// If one operand is itself an operator, an access argument among its operands replaces any
		// prefix found above.
		if (lhValue instanceof RfHidOperator) {
			operator = (RfHidOperator) lhValue;
		} else if (rhValue instanceof RfHidOperator) {
			operator = (RfHidOperator) rhValue;
		}

		if (operator != null) {
			IHidObject innerLhValue = operator.getLHValue();
			IHidObject innerRhValue = operator.getRHValues().get(0);

			if (innerLhValue instanceof RfHidAccessArgs) {
				prefix = getAccessPrefix((RfHidAccessArgs) innerLhValue);
			} else if (innerRhValue instanceof RfHidAccessArgs) {
				prefix = getAccessPrefix((RfHidAccessArgs) innerRhValue);
			}
		}

		// The index name comes from a plain RfHid operand; without one, the brackets are left
		// empty.
		RfHid hid = null;
		if (lhValue instanceof RfHid) {
			hid = (RfHid) lhValue;
		} else if (rhValue instanceof RfHid) {
			hid = (RfHid) rhValue;
		}

		if (hid != null) {
			hidName = hid.getName();
		}

		// Example: prefix 'cfg.items' and name 'i' give 'foreach (cfg.items[i])'. MessageFormat
		// treats only braces and quotes specially, so the square brackets pass through unchanged.
		return MessageFormat.format("foreach ({0}[{1}])", prefix, hidName);
	}

	/**
	 * Example: a parent access that prints as 'a.b.' yields 'a.b'; one without a trailing dot is
	 * returned as printed.
	 */
	private String getAccessPrefix(RfHidAccessArgs args) {
		String prefix = args.getParentHid().getParentAccess().toString();
		if (prefix.endsWith(".")) {
			// remove .
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		return prefix;
	}
}
