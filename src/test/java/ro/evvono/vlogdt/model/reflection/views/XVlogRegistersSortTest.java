/*
 * Sorts a block and two registers from each of their six starting orders with sortRegisterBlocks
 * and checks that every result equals the first.
 */
package ro.evvono.vlogdt.model.reflection.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegBlock;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegister;

/**
 * The registers view's own ordering of a block's children gives one order, whatever the order the
 * children come in.
 */
class XVlogRegistersSortTest {

	@Test
	void blocksAndRegistersSortTheSameFromEveryStartingOrder() {
		IXXVMRegBlock block = new XXVMRegBlock("b", null);
		// The names and paths of the two registers run in opposite orders, z with a.z and a with
		// c.a, so sorting by either one alone gives a different order.
		IXXVMRegBlock z = new XXVMRegister("z", "a.z", IELParamValue.EMPTY, "RW", "", null, null, null);
		IXXVMRegBlock a = new XXVMRegister("a", "c.a", IELParamValue.EMPTY, "RW", "", null, null, null);
		List<List<IXXVMRegBlock>> starts = List.of(List.of(block, z, a), List.of(block, a, z), List.of(z, block, a),
				List.of(z, a, block), List.of(a, block, z), List.of(a, z, block));

		List<IXXVMRegBlock> first = null;
		for (List<IXXVMRegBlock> start : starts) {
			List<IXXVMRegBlock> list = new ArrayList<>(start);
			XVlogRegistersViewContributorCommon.sortRegisterBlocks(list);
			if (first == null) {
				first = list;
			}
			// The first sorted list serves as the reference, and start::toString names the failing
			// starting order in the message.
			assertEquals(first, list, start::toString);
		}
	}
}
