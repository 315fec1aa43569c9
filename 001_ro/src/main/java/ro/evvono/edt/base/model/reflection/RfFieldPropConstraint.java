/*
 * A field member that renames one name segment of a determinant: translateDeterminant swaps
 * fromName for toName, and setField links the constrained field.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Represents a field prop member constraint, for exemple: x'x is all ...;
 */
public class RfFieldPropConstraint extends RfField {

	private RfField field;
	private String fromName, toName;

	public RfFieldPropConstraint(RfProject project, RfStruct parentStruct,
			FullName fullName, String fromName, String toName) {
		super(project, parentStruct, fullName);
		this.fromName = fromName;
		this.toName = toName;
	}

	@Override
	public void deepClean() {
		try {
			field = null;
			super.deepClean();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	public RfField getField() {
		return field;
	}

	public void setField(RfField field) {
		this.field = field;
	}

	/**
	 * A null determinant gives null, and an empty array returns det unchanged. Each entry equal to
	 * fromName, or ending in a quote followed by fromName, has that part replaced. With fromName
	 * "x" and toName "y", "x" and "p'x" become "y" and "p'y", while "px" stays the same. The new
	 * entries go into the array from toArray, and det itself is returned.
	 */
	public Determinant translateDeterminant(Determinant det) {
		if (det == null) {
			return null;
		}

		String[] dets = det.toArray();

		if (dets == null || dets.length == 0) {
			return det;
		}

		int fromLen = fromName.length();
		for (int i = 0; i < dets.length; i++) {
			String d = dets[i];
			int len = d.length();

			if (len == fromLen && d.equals(fromName)) {
				dets[i] = toName;
			}
			else if (len > fromLen
					&& d.endsWith(fromName)
					&& d.charAt(len - fromLen - 1) == '\'') {
				dets[i] = d.substring(0, len - fromLen) + toName;
			}
			else {
				dets[i] = d;
			}
		}

		return det;
	}
}
