/*
 * Represents one layer of an event, a piece of a module that declares or extends an event inside a
 * struct layer, built as an action-block layer of kind OTHER. It keeps the enclosing struct layer
 * so the defining struct's name and determinant can be reported, and casts its named element back
 * to RfEvent.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * A on_event or extend in which there are defined event properties
 **/
public class RfEventLayer extends RfActionBlockLayer implements IRfStructMemberLayer {

	private RfStructLayer structLayer;
	
	public RfEventLayer(RfModule parentModule,
			RfStructLayer layer, int layerKind, LineInfo lineInfo,
			CommentBlock comment, ReparseElement[] arrayType) {
		// The public constructor uses the same line info for the layer start and the body start.
		this(parentModule, layer, layerKind, lineInfo, lineInfo, comment, arrayType);
	}
	
	@Override
	public void deepClean(){
		// After this, the getters fall back to an empty name and a determinant of one empty
		// string.
		this.structLayer = null;
		super.deepClean();
	}

	protected RfEventLayer(RfModule parentModule,
			RfStructLayer layer, int layerKind, LineInfo lineInfo, LineInfo bodyStart,
			CommentBlock comment, ReparseElement[] arrayType) {
		super(parentModule, layer, layerKind, lineInfo, bodyStart, ActionKind.OTHER, comment, arrayType);
		this.structLayer = layer;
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
		return getStructLayer() == null ? 
				new Determinant(new String[]{""}) : getStructLayer().getDeterminant();
	}
	
	@Override
	public String getInfo(){
		return getName() + " " + getKindAsString();
	}

	public RfEvent getEvent() {
		return (RfEvent)getNamedElement();
	}
}
