package ro.evvono.dvt.interpreter;

import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.elaboration.model.IELParamValue;

/**
 * Class memorizing automata for fsm bins
 */

public class XCBinFSMValueHolder extends XCBinValueHolder {

	/**
	 * The list of transitions memorized in the bin 
	 */
	private List<XFSMTransition> transitions = new LinkedList<>();


	public XCBinFSMValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue parentValue,
			XInstValueHolder instanceHolder, List<XFSMTransition> automats) {
		super(factory, element, parentValue, instanceHolder);
		transitions = automats;
	}



	/**
	 * feeds the value to every transition
	 * @param ev
	 * @return true if any transition matched the value
	 */
	@Override
	public boolean matches(IELParamValue ev) {
		// Every transition is fed the value, even after one has matched, so that all automata
		// advance on each sample.
		boolean changed = false;
		for(XFSMTransition transition : transitions ){
			if(transition.matchNext(ev))
				changed = true;
		}
		return changed;
	}

	@Override
	protected boolean initFromCoverbin() {
		// FSM bins take their state from the transitions given at construction, so there is
		// nothing to read from the coverbin.
		return true;
	}


}
