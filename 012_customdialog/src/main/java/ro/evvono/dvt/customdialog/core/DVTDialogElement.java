package ro.evvono.dvt.customdialog.core;

import java.util.Objects;

/**
 * The value of one widget in a snapshot, found by its path in the dialog (for example
 * "/Composite/Group[1]/Text[2]").
 */
public class DVTDialogElement {

	private String fPath;
	private String fValue;

	public String getPath() {
		return fPath;
	}

	public void setPath(String path) {
		fPath = path;
	}

	public String getValue() {
		return fValue;
	}

	public void setValue(String value) {
		fValue = value;
	}

	/**
	 * Both path and value must match, so the same widget with a changed value is a different
	 * element. DVTSnapshot equality is built on this. A null path or value matches only null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DVTDialogElement)) {
			return false;
		}
		DVTDialogElement other = (DVTDialogElement) obj;
		return Objects.equals(fPath, other.fPath) && Objects.equals(fValue, other.fValue);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fPath, fValue);
	}

	@Override
	public String toString() {
		return fPath + "=" + fValue;
	}
}
