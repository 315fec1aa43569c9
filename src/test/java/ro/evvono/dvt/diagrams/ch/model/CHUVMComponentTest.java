/*
 * Checks that copyWithParent keeps name parts a component has already built, as when it is read
 * from a file. It also checks that a copy of a component that never built them still builds the
 * top name followed by its own when asked afterwards.
 */
package ro.evvono.dvt.diagrams.ch.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;

class CHUVMComponentTest {

	@Test
	void aCopyKeepsTheNamesReadFromTheFileAndBuildsThemWhenUnbuilt() {
		CHUVMComponent top = new CHUVMComponent("uvm_test_top", "uvm_test_top", "my_test", "my_test", null, LanguageKind.VLOG, null, null, null);
		CHUVMComponent env = new CHUVMComponent("uvm_test_top.env", "env", "my_env", "my_env", top, LanguageKind.VLOG, null, null, null);
		// top has no parent, and its copy serves as the parent of both later copies.
		CHUVMComponent topCopy = top.copyWithParent(null);

		// as CHXMLParser reads it
		env.buildNameParts();
		// env built its parts before being copied, and the copy still returns both parts:
		// uvm_test_top and env.
		assertEquals(List.of("uvm_test_top", "env"), env.copyWithParent(topCopy).getNameParts());

		CHUVMComponent agent = new CHUVMComponent("uvm_test_top.agent", "agent", "my_agent", "my_agent", top, LanguageKind.VLOG, null, null, null);
		CHUVMComponent agentCopy = agent.copyWithParent(topCopy);
		agentCopy.buildNameParts();
		assertEquals(List.of("uvm_test_top", "agent"), agentCopy.getNameParts());
	}
}
