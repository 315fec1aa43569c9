package ro.evvono.edt.base.model.reflection;

/**
 * Implemented by inner type elements: union members, enum, constants.
 */
public interface IRfStructMemberLayer {

	/**
	 * Lets inner type elements give the struct layer they belong to and their defined determinant.
	 */
	public RfStructLayer getStructLayer();

	/**
	 * This is to get the explicitly defined struct layer name,
	 * so the starting point in lookup algo
	 * @return
	 */
	public String getDefStructLayerName();

	public Determinant getDefStructDeterminant();
}
