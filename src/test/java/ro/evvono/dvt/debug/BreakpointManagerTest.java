/*
 * Sets breakpoints through the shared BreakpointManager singleton with a request that is canceled
 * part way. It then sends the same file again with no breakpoints and expects the manager to hold
 * none. reset runs after each test so state held by the singleton does not leak into the next one.
 */
package ro.evvono.dvt.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.lsp4j.debug.SetBreakpointsArguments;
import org.eclipse.lsp4j.debug.Source;
import org.eclipse.lsp4j.debug.SourceBreakpoint;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BreakpointManagerTest {

	@AfterEach
	void reset() {
		BreakpointManager.INSTANCE.reset();
	}

	@Test
	void breakpointsOfACanceledRequestAreGoneOnceTheFileIsCleared(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("top.sv"), "module top;\n  int a;\n  initial a = 1;\nendmodule\n");
		// the request is canceled while its second breakpoint is set
		AtomicInteger checks = new AtomicInteger();
		// The cancel check counts its calls and answers false on the first two and true from the
		// third on.
		BreakpointManager.INSTANCE.setBreakpoints(() -> checks.incrementAndGet() > 2, args(file, 3, 4));

		// Sending the file with an empty breakpoint array must clear whatever the canceled request
		// left, so the map ends empty.
		BreakpointManager.INSTANCE.setBreakpoints(() -> false, args(file));

		assertEquals(Map.of(), BreakpointManager.INSTANCE.getBreakpoints());
	}

	/**
	 * Builds a request for the file at path with one SourceBreakpoint per given line; calling it
	 * with no lines gives an empty breakpoint array.
	 */
	private static SetBreakpointsArguments args(Path file, int... lines) {
		Source source = new Source();
		source.setPath(file.toString());
		SourceBreakpoint[] breakpoints = new SourceBreakpoint[lines.length];
		for (int i = 0; i < lines.length; i++) {
			breakpoints[i] = new SourceBreakpoint();
			breakpoints[i].setLine(lines[i]);
		}
		SetBreakpointsArguments args = new SetBreakpointsArguments();
		args.setSource(source);
		args.setBreakpoints(breakpoints);
		return args;
	}
}
