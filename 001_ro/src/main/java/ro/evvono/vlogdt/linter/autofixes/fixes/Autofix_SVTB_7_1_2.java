/*
 * Turns each check hit into a text edit built by the shared createEdit helper. Through the
 * ClassConstructorPrivacy methods, this object supplies the modifier text to search for in a
 * function and an empty replacement. Hits for which createEdit returns null are recorded as
 * unfixable errors. Every other hit has its edit queued with addEdit against the hit's file.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.model.reflection.RfFunction;

public class Autofix_SVTB_7_1_2 extends VerissimoAutofix
		implements ClassConstructorPrivacy {
	/**
	 * These are modifier keywords as written in the source text, where a private member is spelled
	 * "local".
	 */
	protected static final String LOCAL_PRIVACY = "local";
	protected static final String PROTECTED_PRIVACY = "protected";
	protected static final String EMPTY_PRIVACY = "";
	protected static final String PUBLIC_PRIVACY = "public";

	public Autofix_SVTB_7_1_2(OVMComplianceCheck check,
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
		// Protected functions search for "protected", private ones for "local", and any other
		// function for empty text. A function that is both protected and private gets "protected",
		// because that test comes first.
		if (function.isProtected()) {
			return PROTECTED_PRIVACY;
		} else if (function.isPrivate()) {
			return LOCAL_PRIVACY;
		} else {
			return EMPTY_PRIVACY;
		}
	}

	@Override
	public String getReplacementText() {
		// The replacement carries no modifier text at all, whatever the search text was.
		return "";
	}

}
