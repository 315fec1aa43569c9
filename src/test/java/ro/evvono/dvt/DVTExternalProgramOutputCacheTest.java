/*
 * Asks the external program cache, with no language kinds set, for a command line with a trailing
 * blank, waits for its output and asks again for the same line.
 */
package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

/**
 * A command line with blanks around it is started once and found again, as its trimmed form.
 */
class DVTExternalProgramOutputCacheTest {

	@Test
	void aCommandWithBlanksAroundItIsFoundAndRunOnce() {
		// The language kinds are set to the empty set before the singleton is taken, so the lookup
		// runs with none enabled.
		DVTExternalProgramOutputCache.setLanguageKinds(EnumSet.noneOf(LanguageKind.class));
		DVTExternalProgramOutputCache cache = DVTExternalProgramOutputCache.getInstance();
		DVTExternalProgramOutputCache.DVTExternalProgram program = cache.getProgram("echo cached ");
		assertNotNull(program);
		assertEquals("cached", program.waitForResult(true).value);
		// The same untrimmed text must give back the identical object, so the command is not
		// started a second time.
		assertSame(program, cache.getProgram("echo cached "));
	}
}
