package ro.evvono.dvt.tm.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TerminalMouseListenerTest {

	@Test
	void theClickedPathIsTakenFromTheLineWithoutTrailingPunctuation() {
		String line = "** Error: ./rtl/top.sv:12: syntax error";
		assertEquals("./rtl/top.sv", TerminalMouseListener.getPathAtOffset(line, line.indexOf("top")));
		assertNull(TerminalMouseListener.getPathAtOffset(line, line.indexOf(": syntax") + 1));
	}

	@Test
	void anEnvironmentVariableInTheClickedPathIsExpanded() {
		String line = "vi $HOME/x.sv:3";
		assertEquals(System.getenv("HOME") + "/x.sv", TerminalMouseListener.getPathAtOffset(line, line.indexOf("x.sv")));
	}
}
