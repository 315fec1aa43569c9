/*
 * Extends HidMatch with a wrapper that holds a function call kind and a type compatibility match
 * kind. The two getters read from that wrapper and return null when no wrapper was given.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.ui.search.HidMatch;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * Match that also keeps the function call kind and the type compatibility match kind.
 */
public class VlogHidMatch extends HidMatch {
	/** The wrapper containing the two match kinds. */
	private SearchMatchKindsWrapper matchKinds;

	/**
	 * Every argument except the wrapper goes unchanged to HidMatch. The wrapper may be null.
	 */
	public VlogHidMatch(boolean hasHierarchicalCheck, IDocument document, Hid hid, SearchMatchKindsWrapper matchKind, ParserPath parserPath, IRfNamedElement srcObject) {
		super(hasHierarchicalCheck, document, hid, parserPath, srcObject);
		this.matchKinds = matchKind;
	}
	
	public RfFunction.FunctionCallKind getFunctionCallKind() {
		return matchKinds != null ? this.matchKinds.getCallKind() : null;
	}

	public RfField.TypeCompatibilityMatchKind getTypeCompatibilityKind() {
		return matchKinds != null ? this.matchKinds.getTypeMatchKind() : null;
	}
}
