/*
 * Turns end-label hits into text edits, where each hit becomes either an UNFIXABLE error or one
 * insert or replace edit that puts the expected name after the end. The constructor reduces the
 * configured endLabelPattern to a literal separator once. applyHits then picks a format from that
 * separator: an empty separator yields ' : name', and any other separator yields the separator
 * followed by the name. Hits carrying InactiveCodeAutofixInfo use the offset, text and block name
 * recorded by Check_SVTB_27_13. Other hits use the definition element's end offset, with the old
 * label passed as the parent element.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_13;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;

public class Autofix_SVTB_27_13 extends VerissimoAutofix {

	private static final String KEYWORD_PLACEHOLDER = "$keyword";
	private static final String LABEL_PLACEHOLDER = "$label";

	/**
	 * Literal text put between the end and the label, derived once in the constructor; it is empty
	 * when the pattern holds only placeholders and optional whitespace escapes.
	 */
	private final String endLabelSeparator;

	/**
	 * Patterns used to deal with escape sequences
	 */
	private static final Pattern ESCAPE_SEQUENCE_PATTERN = Pattern.compile("\\\\[stn][*?]");
	/**
	 * These patterns match escapes as written in the parameter text, so \s or \s+ becomes one
	 * space, and \t and \n likewise become a tab and a newline.
	 */
	private static final Pattern SPACE_PATTERN = Pattern.compile("\\\\s[+]?");
	private static final Pattern TAB_PATTERN = Pattern.compile("\\\\t[+]?");
	private static final Pattern NEWLINE_PATTERN = Pattern.compile("\\\\n[+]?");
	/**
	 * Applied last, so it only drops escapes that were not already turned into whitespace or
	 * removed.
	 */
	private static final Pattern ANY_TOKEN_PATTERN = Pattern.compile("\\\\.[?*+]?");


	/**
	 * Read once from the check; in the non-empty-separator branches, true also replaces the old
	 * label name with the expected one, while false rewrites only the separator.
	 */
	private final boolean checkEndLabelName = VerissimoAutofixUtils.getInstance().getBooleanParameter(getCheck(), "checkEndLabelName");

	public Autofix_SVTB_27_13(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
		String endLabelPattern = VerissimoAutofixUtils.getInstance().getStringParameter(getCheck(), "endLabelPattern");
		// Example: '$keyword\s*:\s*$label' becomes '\s*:\s*' here and then ':' once the optional
		// escapes are removed; '$keyword\s:\s$label' instead ends as ' : '.
		endLabelPattern = endLabelPattern.replace(LABEL_PLACEHOLDER, "");
		endLabelPattern = endLabelPattern.replace(KEYWORD_PLACEHOLDER, "");

		// Order matters: if SPACE_PATTERN ran first, the \s of \s* would become a space and leave
		// a stray '*'.
		endLabelPattern = ESCAPE_SEQUENCE_PATTERN.matcher(endLabelPattern).replaceAll("");
		endLabelPattern = SPACE_PATTERN.matcher(endLabelPattern).replaceAll(" ");
		endLabelPattern = TAB_PATTERN.matcher(endLabelPattern).replaceAll("\t");
		endLabelPattern = NEWLINE_PATTERN.matcher(endLabelPattern).replaceAll("\n");
		endLabelPattern = ANY_TOKEN_PATTERN.matcher(endLabelPattern).replaceAll("");
		this.endLabelSeparator = endLabelPattern;
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile currentFile, IDocument document) {
		if (hits == null || hits.isEmpty())
			return;

		for (int i = 0; i < hits.size(); i++) {
			OVMComplianceCheckHit hit = hits.get(i);
			VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();
			if (additionalInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			// The check can attach a reason why no edit is possible, and that reason is copied
			// into the error detail.
			if (additionalInfo.getElement() instanceof Check_SVTB_27_13.UnfixableAutofixInfo) {
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				error.setDetail(((Check_SVTB_27_13.UnfixableAutofixInfo) additionalInfo.getElement()).getReason());
				addError(error);
				continue;
			}

			// Hits in inactive code carry their own offset, existing label text and block name
			// instead of a model element.
			if (additionalInfo.getElement() instanceof Check_SVTB_27_13.InactiveCodeAutofixInfo) {
				Check_SVTB_27_13.InactiveCodeAutofixInfo inactInfo = (Check_SVTB_27_13.InactiveCodeAutofixInfo) additionalInfo.getElement();

				if (endLabelSeparator == null || endLabelSeparator.isEmpty()) {
					// if labels are expected according provided pattern
					if (inactInfo.getText().isEmpty()) {
						String insertStr = " : " + inactInfo.getBlockName();
						addEdit(hit, currentFile, new InsertEditParameters(this, inactInfo.getOffset(), insertStr));
					} else {
						// if end label already exists and name is different
						String oldLabelName = inactInfo.getText().split(":")[1].trim();
						int offset = inactInfo.getOffset() + inactInfo.getText().length() - oldLabelName.length();
						addEdit(hit, currentFile, new ReplaceEditParameters(this, offset, oldLabelName.length(),
								inactInfo.getBlockName()));
					}
				} else {
					// if labels are not expected according provided pattern
					if (inactInfo.getText().isEmpty()) {
						String insertStr = endLabelSeparator + inactInfo.getBlockName();
						addEdit(hit, currentFile, new InsertEditParameters(this, inactInfo.getOffset(), insertStr));
					} else {
						// if end label already exists
						String oldLabel = DVTStringUtil.replaceAll(DVTStringUtil.whitespacePattern,
								inactInfo.getText(), "");
						// With whitespace stripped, 'end : foo' becomes 'end:foo' and remainder is
						// ':foo'. That remainder is swapped for ':bar' when checkEndLabelName is
						// set, and the colon then becomes the separator, so with ' : ' the
						// recorded text is replaced by 'end : bar'.
						int colonIdx = oldLabel.indexOf(":");
						String remainder = oldLabel.substring(colonIdx, oldLabel.length());

						if (checkEndLabelName) {
							oldLabel = oldLabel.replace(remainder, ":" + inactInfo.getBlockName());
						}

						oldLabel = oldLabel.replace(":", endLabelSeparator);
						ReplaceEditParameters params = new ReplaceEditParameters(this, inactInfo.getOffset(),
								inactInfo.getText().length(), oldLabel);
						addEdit(hit, currentFile, params);
					}

				}
				// Inactive-code hits never reach the model-element path below.
				continue;
			}

			// create and apply edit
			RfDefElement def = (RfDefElement) additionalInfo.getElement();
			String name = def.getName();

			if (def instanceof RfGenerateBlockDef) {
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				error.setDetail("end label is attached to a generate block");
				addError(error);
				continue;
			}

			if (endLabelSeparator == null || endLabelSeparator.isEmpty()) {
				// if labels are expected according provided pattern
				if (def.hasEndLabel()) {
					// if end label already exists and name is different
					String oldLabel = (String) additionalInfo.getParentElement();
					// The existing label text is expected as the parent element; without it the
					// edit cannot be placed, so the hit is reported as unfixable.
					if (oldLabel == null) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					String oldLabelName = oldLabel.split(":")[1].trim();
					// Uses the same arithmetic as the inactive-code case, counted from the
					// definition's end offset.
					int offset = def.getEndOffset() + oldLabel.length() - oldLabelName.length();
					addEdit(hit, currentFile, new ReplaceEditParameters(this, offset, oldLabelName.length(), name));
				} else {
					// result[1] is the text of the next token read from the end offset, and the
					// label is inserted that many characters past the end offset.
					Object[] result = VerissimoAutofixEditsUtils.INSTANCE.getNextTextToken(document, def.getEndOffset(), true);
					if (result != null && result.length >= 2) {
						String text = (String) result[1];
						int offset = def.getEndOffset() + text.length();
						String insertStr = " : " + name;
						addEdit(hit, currentFile, new InsertEditParameters(this, offset, insertStr));
					} else {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					}
				}
			} else {
				// if labels are not expected according provided pattern
				if (def.hasEndLabel()) {
					// if end label already exists
					String oldLabel = (String) additionalInfo.getParentElement();
					if (oldLabel == null) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					} else {
						// Uses the same rewrite as for inactive code, but the replaced span starts
						// at the definition's end offset and covers the old label's length.
						String newLabel = DVTStringUtil.replaceAll(DVTStringUtil.whitespacePattern, oldLabel, "");
						int colonIdx = newLabel.indexOf(":");
						String remainder = newLabel.substring(colonIdx, newLabel.length());

						if (checkEndLabelName) {
							newLabel = newLabel.replace(remainder, ":" + name);
						}

						newLabel = newLabel.replace(":", endLabelSeparator);
						ReplaceEditParameters params = new ReplaceEditParameters(this, def.getEndOffset(),
								oldLabel.length(), newLabel);
						addEdit(hit, currentFile, params);
					}
				} else {
					Object[] result = VerissimoAutofixEditsUtils.INSTANCE.getNextTextToken(document, def.getEndOffset(), true);
					if (result != null && result.length >= 2) {
						String text = (String) result[1];
						int offset = def.getEndOffset() + text.length();
						String insertStr = endLabelSeparator + name;
						addEdit(hit, currentFile, new InsertEditParameters(this, offset, insertStr));
					} else {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					}
				}
			}

		}
	}

}
