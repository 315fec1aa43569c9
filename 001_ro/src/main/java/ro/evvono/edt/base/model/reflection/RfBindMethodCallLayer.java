/*
 * Creates a bind call from the operands and attaches itself as its layer, using one LineInfo for
 * both start and end. getBindMethodCall casts getNamedElement back to that call.
 */
package ro.evvono.edt.base.model.reflection;

import antlr.collections.AST;

import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;

/**
 * Layer that owns a {@link RfBindMethodCall}.
 */
public class RfBindMethodCallLayer extends RfDefElement {

	public RfBindMethodCallLayer(RfProject proj, String name, RfModule module, IRfLayersParent layersParent, List<AST> operands, LineInfo lineInfo) {
		super(module, layersParent, 0, lineInfo, lineInfo, null, null);
		
		RfBindMethodCall call = new RfBindMethodCall(proj, name, operands);
		call.addLayer(this);
	}

	@Override
	public String getInfo() {
		return null;
	}
	
	protected RfBindMethodCall getBindMethodCall() {
		return (RfBindMethodCall) getNamedElement();
	}
}
