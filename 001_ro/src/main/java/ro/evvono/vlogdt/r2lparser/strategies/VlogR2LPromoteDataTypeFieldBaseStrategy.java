package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * This strategy promotes fields based on some specified type. It is used by strategies that promote the fields that have
 * a certain type (for example logic): it promotes all fields that reference a specific type.
 */
public abstract class VlogR2LPromoteDataTypeFieldBaseStrategy extends DVTR2LBaseStrategy {

	@Override
	public int score(IRfNamedElement element) {
		if (element instanceof RfField) {
			DataType dataType = ((RfField) element).getDataType();

			if (dataType == null) {
				return 0;
			}
			String type = dataType.getType();
			if (type == null) {
				return 0;
			}

			if (type.equals(targetType())) {
				return promotionWeight();
			}
		}
		return 0;
	}

	/**
	 * @return the data-type identifier that will trigger the score.
	 */
	protected abstract String targetType();

	/**
	 * @return weight to add to the final score.
	 */
	protected abstract int promotionWeight();

}
