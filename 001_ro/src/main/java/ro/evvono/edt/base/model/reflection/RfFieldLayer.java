/*
 * Records one definition of a field inside a struct layer. It links back to that struct layer for
 * its name and determinant, and it reaches the field itself through the named element.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

public class RfFieldLayer extends RfDefElement implements IRfStructMemberLayer {

	private RfStructLayer structLayer;

	protected RfFieldLayer(RfModule module,
				RfStructLayer parentStructLayer,
    			LineInfo startLineInfo, CommentBlock comment,
				ReparseElement[] rpElems) {
		// 378 is the value that RfExpect's isFieldLayer compares getLayerKind against, and the
		// start line info serves as both the start and the definition info.
		super(module, parentStructLayer,
				378, startLineInfo, startLineInfo, comment, rpElems);
		this.structLayer = parentStructLayer;
	}

	@Override
	public void deepClean() {
		structLayer = null;
		super.deepClean();
	}

	@Override
	public RfStructLayer getStructLayer() {
		return structLayer;
	}

	@Override
	public String getDefStructLayerName() {
		return (getStructLayer() == null ? "" : getStructLayer().getInfo());
	}

	@Override
	public Determinant getDefStructDeterminant() {
		RfStructLayer strLayer = getStructLayer();
		return (strLayer == null ? new Determinant(new String[] {""}) :
					strLayer.getDeterminant());
	}

	@Override
	public String getInfo() {
		return getField().getName();
	}

	public RfField getField() {
		return (RfField)getNamedElement();
	}

	public boolean isInstance() {
		return getField().isInstance();
	}
}
