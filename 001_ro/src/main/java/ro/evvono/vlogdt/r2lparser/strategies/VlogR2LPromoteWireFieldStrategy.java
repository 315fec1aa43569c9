/*
 * Configures the shared field-promotion logic for type "wire" with weight 2.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

public class VlogR2LPromoteWireFieldStrategy extends VlogR2LPromoteDataTypeFieldBaseStrategy {

	@Override
	protected String targetType() {
		return "wire";
	}

	@Override
	protected int promotionWeight() {
		return 2;
	}

}
