/*
 * Configures the shared field-promotion logic for type "reg" with weight 2.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

public class VlogR2LPromoteRegFieldStrategy extends VlogR2LPromoteDataTypeFieldBaseStrategy {

	@Override
	protected String targetType() {
		return "reg";
	}

	@Override
	protected int promotionWeight() {
		return 2;
	}

}
