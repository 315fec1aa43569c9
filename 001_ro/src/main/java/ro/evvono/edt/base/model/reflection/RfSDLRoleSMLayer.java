/*
 * Declaration layer for a role struct member. It keeps its parent struct layer and answers
 * struct-layer name and determinant queries through that parent.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.etools.eparser.ReparseElement;

public class RfSDLRoleSMLayer extends RfDefElement implements
		IRfStructMemberLayer {

	/**
	 * structLayer associated to this sdl struct member layer (the parent)
	 */
	private RfStructLayer structLayer;

	protected RfSDLRoleSMLayer(RfModule pModule,
			RfStructLayer parentStructLayer, LineInfo pLi,
			ReparseElement[] pReChildren) {
		// The same LineInfo is used as both start and end, and no comment block is passed.
		super(pModule, parentStructLayer, 378, pLi, pLi, null,
				pReChildren);
		structLayer = parentStructLayer;
	}

	@Override
	public void deepClean() {
		// Cleared first, so later queries fall back to "" and an empty determinant.
		structLayer = null;
		super.deepClean();
	}

	@Override
	public RfStructLayer getStructLayer() {
		return structLayer;
	}

	@Override
	public String getDefStructLayerName() {
		return getStructLayer() == null ? "" : getStructLayer().getInfo();
	}

	@Override
	public Determinant getDefStructDeterminant() {
		RfStructLayer stlay = getStructLayer();
		// Without a struct layer, a determinant holding one empty string stands in.
		return stlay == null ? new Determinant(new String[] { "" }) : stlay
				.getDeterminant();
	}

	@Override
	public String getInfo() {
		// Expects the named element to be an RfSDLRoleSM; any other kind makes the cast throw.
		return ((RfSDLRoleSM) getNamedElement()).getName();
	}

}
