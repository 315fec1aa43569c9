/*
 * Pairs an error message pattern and its arguments with the HID object the error refers to, and
 * works out the line and character range of that object's occurrence on demand.
 */
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class ConstraintErrorInfo {
	private IHidObject hidObject;
	private String errorPattern;
	private String[] errorArgs;

	public ConstraintErrorInfo(IHidObject hidObject, String errorPattern, String... errorArgs) {
		this.hidObject = hidObject;
		this.errorPattern = errorPattern;
		this.errorArgs = errorArgs;
	}

	public IHidObject getHidObject() {
		return hidObject;
	}

	public boolean hasHidObject() {
		return (hidObject != null);
	}

	public int getLine() {
		// Each position getter returns -1 when there is no HID object.
		if (!hasHidObject())
			return -1;
		return HidUtils.getLine(HidUtils.getOccurrence(hidObject));
	}

	public int getStartOffset() {
		if (!hasHidObject())
			return -1;
		return HidUtils.getStartOffset(HidUtils.getOccurrence(hidObject));
	}

	public int getEndOffset() {
		if (!hasHidObject())
			return -1;
		HidOccurrence occurrence = HidUtils.getOccurrence(hidObject);
		int startOffset = HidUtils.getStartOffset(occurrence);
		// The end offset is computed from the start offset of the same occurrence, so the start is
		// found first.
		return HidUtils.getEndOffset(hidObject, startOffset, occurrence);
	}

	public String getErrorPattern() {
		return errorPattern;
	}

	public Object[] getErrorArgs() {
		return errorArgs;
	}
}
