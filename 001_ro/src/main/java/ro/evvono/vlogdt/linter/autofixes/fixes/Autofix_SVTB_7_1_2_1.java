/*
 * Lets the user choose a new access modifier and puts it in place of "protected" within each hit's
 * edit range. Each hit goes through createEdit with this object as the privacy provider, and hits
 * that yield no edit are recorded as unfixable. The chosen value is held in the privacy field,
 * which is filled from the autofix parameter before the replacement text is read.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.base.annotations.AutofixParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfFunction;

public class Autofix_SVTB_7_1_2_1 extends UserInputAutofix
		implements ClassConstructorPrivacy {
	/**
	 * Compiled once and reused for every edit. It matches the word anywhere inside the old text,
	 * not only as a whole token.
	 */
	private static final Pattern PROTECTED_PATTERN = Pattern
			.compile("protected");
	/**
	 * This field is filled from user input. It defaults to "public", and its allowed values are
	 * "public" and "local".
	 */
	@AutofixParameter(defaultValue = "public", description = "One of the following options: 'public' or 'local'.", name = "newPrivacy", allowedValues = {
			"public", "local" }, guiPrompt = "Replace protected access modifiers with:", type = CheckParameterType.STRING)
	public String privacy;

	public Autofix_SVTB_7_1_2_1(OVMComplianceCheck check,
			List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file,
			IDocument doc) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			EditParameters editParams = createEdit(hit, doc, this);
			if (editParams != null) {
				addEdit(hit, file, editParams);
			} else {
				addError(new VerissimoAutofixError(hit,
						VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
		}
	}

	@Override
	public String getSearchText(RfFunction function) {
		// The search text is the same for every function, whatever modifier it actually has.
		return "protected";
	}

	@Override
	public String getReplacementText() {
		return privacy;
	}

	@Override
	public String getReplacementText(ReplaceEditParameters editParams) {
		// Replaces every occurrence of "protected" in the old text. With privacy set to "local",
		// "protected function" becomes "local function". Old text without the word comes back
		// unchanged.
		return PROTECTED_PATTERN.matcher(editParams.getOldText()).replaceAll(getReplacementText());
	}

}
