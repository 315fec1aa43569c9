/*
 * Builds FSM states and a transition by hand to check two rules. FSMModel.addState keeps a single
 * state when the same name and label arrive twice with different last arguments. A state's source
 * elements include the graph node of the state before it and the edge of the transition into it.
 */
package ro.evvono.dvt.diagrams.fsm.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.kiml.util.KimlUtil;
import ro.evvono.dvt.LanguageKind;

/**
 * FSM states as the converter adds them to a model and as the diagram selects around them.
 */
class FSMStateTest
{
	@Test
	void aStateAddedTwiceWithAndWithoutItsIdIsKeptOnce()
	{
		FSMModel model = new FSMModel(LanguageKind.VLOG);
		model.addState(new FSMState("IDLE", "IDLE", null, 2));
		// Integer.MIN_VALUE as the fourth argument is the form without an id and 2 is the form
		// with one; the model must still count one state.
		model.addState(new FSMState("IDLE", "IDLE", null, Integer.MIN_VALUE));

		assertEquals(1, model.getStates().size());
	}

	@Test
	void sourceElementsHoldThePredecessorAndTheIncomingEdge()
	{
		FSMState idle = new FSMState("IDLE", "IDLE", null, 0);
		FSMState run = new FSMState("RUN", "RUN", null, 1);
		KNode idleNode = KimlUtil.createInitializedNode();
		idle.setGraphNode(idleNode);
		// createTransition links idle to run on the empty input; its last two arguments are null.
		FSMTransition go = FSMFactory.createTransition(FSMInput.EMPTY, idle, run, null, null);
		KEdge goEdge = KimlUtil.createInitializedEdge();
		go.setEdge(goEdge);

		// run never gets a graph node; only idle's node and the transition's edge are set, and
		// both must appear.
		Set<KGraphElement> sources = run.getSourceElements();

		assertTrue(sources.contains(idleNode) && sources.contains(goEdge), sources.toString());
	}
}
