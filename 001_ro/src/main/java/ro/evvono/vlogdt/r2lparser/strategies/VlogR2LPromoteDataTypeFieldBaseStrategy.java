package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * Promotes all fields that reference a specific type
 *
 */
public abstract class VlogR2LPromoteDataTypeFieldBaseStrategy extends DVTR2LBaseStrategy {

	/**
	 * @return the data-type identifier that will trigger the score.
	 *
	 */
	protected abstract String getFieldTypeName();

	/**
	 * @return weight to add to the final score.
	 */
	protected abstract int getPromotedScore();

	/**
	 * Returns getPromotedScore() only for a field whose declared type string exactly equals
	 * getFieldTypeName(), using a case-sensitive comparison. Anything else, including a missing
	 * type, scores 0.
	 */
	@Override
	public int computeScore(IRfNamedElement c) {
		//only fields are scored
		if (c instanceof RfField == false) {
			return 0;
		}
		//only if data-type contained
		final DataType theType = ((RfField) c).getDataType();
		if (theType == null) {
			return 0;
		}
		final String dataTypeStr = theType.getType();
		if (dataTypeStr == null) {
			return 0;
		}

		return dataTypeStr.equals(getFieldTypeName()) ? getPromotedScore() : 0;
	}

}
