/*
 * Visitor over IHidObject nodes that accepts every node without recording anything; the found
 * object is stored only through setFound and read back through getFound.
 */
package ro.evvono.pssdt.r2lparser;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * Visitor over {@link IHidObject} nodes that holds the found method object.
 *
 */
public class MethodObjectVisitor implements IHidVisitor<IHidObject> {
	private int documentOffset;
	private int prefixLength;
	private IHidObject found;

	public MethodObjectVisitor(int documentOffset, int prefixLength) {
		this.documentOffset = documentOffset;
		this.prefixLength = prefixLength;
	}

	@Override
	public boolean visit(IHidObject obj) {
		// Returning true for every node; visiting never changes found.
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
		// Reports IHidObject.class as the node type this visitor handles.
		return IHidObject.class;
	}
}
