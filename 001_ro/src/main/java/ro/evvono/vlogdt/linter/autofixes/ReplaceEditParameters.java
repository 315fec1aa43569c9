package ro.evvono.vlogdt.linter.autofixes;

import java.util.Objects;

import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

/**
 * Replaces the text of length characters at offset. A rename keeps the old and the new name
 * and its refactor info; user input and rename autofixes set the final replacement text before
 * the edit is made.
 */
public class ReplaceEditParameters extends EditParameters {

	private int length;

	private String text;

	private String oldText;

	private String newText;

	private VlogRenameRefactorInfo refactorInfo;

	public ReplaceEditParameters(VerissimoAutofix autofix, int offset, int length, String text) {
		super(autofix, offset);
		this.length = length;
		this.text = text;
		// newText keeps the constructor's text; setReplacementText changes only text, so after a
		// replacement getText and getNewText may differ.
		this.newText = text;
		this.type = TYPE.REPLACE;
	}

	public ReplaceEditParameters(VerissimoAutofix autofix, int offset, int length, String oldText, String newText,
			VlogRenameRefactorInfo refactorInfo) {
		// For a rename, text starts as the new name and stays so until setReplacementText gives
		// the final text.
		this(autofix, offset, length, newText);
		this.oldText = oldText;
		this.refactorInfo = refactorInfo;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public String getText() {
		return text;
	}

	public void setReplacementText(String text) {
		this.text = text;
	}

	public String getOldText() {
		return oldText;
	}

	public String getNewText() {
		return newText;
	}

	public VlogRenameRefactorInfo getRefactorInfo() {
		return refactorInfo;
	}

	@Override
	public boolean validate(OVMComplianceCheckHit hit) {
		// A negative length cannot be applied, so the hit is recorded as unfixable and the edit is
		// refused before the base checks run.
		if (length < 0) {
			autofix.addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			return false;
		}
		return super.validate(hit);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. Text is mutable, so calling setReplacementText changes
		// the hash of a stored instance.
		return 31 * (31 * super.hashCode() + length) + Objects.hashCode(text);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		ReplaceEditParameters other = (ReplaceEditParameters) obj;
		return length == other.length && Objects.equals(text, other.text);
	}
}
