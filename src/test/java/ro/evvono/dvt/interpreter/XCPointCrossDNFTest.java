package ro.evvono.dvt.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class XCPointCrossDNFTest {

	@Test
	void negationIsPushedToTheVariablesAndAndIsDistributedOverOr() {
		XCPointCrossDNF.Variable<String> a = new XCPointCrossDNF.Variable<>("a");
		XCPointCrossDNF.Variable<String> b = new XCPointCrossDNF.Variable<>("b");
		XCPointCrossDNF.Variable<String> c = new XCPointCrossDNF.Variable<>("c");

		// !(a || b) && c  ==  (!a && !b && c)
		List<Set<XCPointCrossDNF.Expression>> single = new XCPointCrossDNF(
				new XCPointCrossDNF.And(new XCPointCrossDNF.Not(new XCPointCrossDNF.Or(a, b)), c)).getDisjuncts();
		assertEquals(1, single.size());
		assertEquals(3, single.get(0).size());
		// List.copyOf follows the set's iteration order, so the positional checks below hold only
		// while the conjunct set keeps the order in which a, b and c were reached.
		List<XCPointCrossDNF.Expression> terms = List.copyOf(single.get(0));
		assertSame(a, ((XCPointCrossDNF.Not) terms.get(0)).getOperand());
		assertSame(b, ((XCPointCrossDNF.Not) terms.get(1)).getOperand());
		assertSame(c, terms.get(2));

		// (a || b) && c  ==  (a && c) || (b && c)
		List<Set<XCPointCrossDNF.Expression>> two = new XCPointCrossDNF(
				new XCPointCrossDNF.And(new XCPointCrossDNF.Or(a, b), c)).getDisjuncts();
		// Distributing the And gives one conjunct set per operand of the Or, in operand order: a
		// with c first, then b with c.
		assertEquals(2, two.size());
		assertTrue(two.get(0).contains(a) && two.get(0).contains(c));
		assertTrue(two.get(1).contains(b) && two.get(1).contains(c));
	}
}
