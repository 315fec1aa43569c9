/*
 * A search-result line element that also records the kind of constraint the match came from; the
 * kind is set once in the constructor and only read back.
 */
package ro.evvono.edt.base.ui.search.constraints;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.edt.base.model.reflection.views.RfConstraintKind;

public class ConstraintLineElement extends LineElement {

	private RfConstraintKind kind;

	public ConstraintLineElement(IResource file, int line, int column, String lineText, String label, RfConstraintKind kind) {
		super(file, line, column, lineText, label);
		this.kind = kind;
	}

	public RfConstraintKind getKind() {
		return kind;
	}

}
