/*
 * Visitor over IHidObject nodes that carries a document offset and prefix length given at
 * construction. visit returns true for every object, and the located object is stored only through
 * setFound and read back with getFound.
 */
package ro.evvono.msdldt.r2lparser;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

public class MethodObjectVisitor implements IHidVisitor<IHidObject> {

	private int documentOffset;
	private int prefixLength;
	/**
	 * Stays null until setFound is called.
	 */
	private IHidObject found;

	public MethodObjectVisitor(int documentOffset, int prefixLength) {
		this.documentOffset = documentOffset;
		this.prefixLength = prefixLength;
	}
	
	@Override
	public boolean visit(IHidObject hidObj) {
		
		return true;
	}

	
	public IHidObject getFound() {
		return found;
	}

	public void setFound(IHidObject methodObj) {
		this.found = methodObj;
	}

	@Override
	public Class<IHidObject> getType() {
		return IHidObject.class;
	}

}
