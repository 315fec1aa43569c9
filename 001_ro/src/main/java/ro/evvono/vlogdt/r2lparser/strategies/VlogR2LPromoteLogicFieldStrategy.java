/*
 * Configures the shared field-promotion logic for type "logic" with weight 1.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

public class VlogR2LPromoteLogicFieldStrategy extends VlogR2LPromoteDataTypeFieldBaseStrategy {

	@Override
	protected String targetType() {
		return "logic";
	}

	@Override
	protected int promotionWeight() {
		return 1;
	}

}
