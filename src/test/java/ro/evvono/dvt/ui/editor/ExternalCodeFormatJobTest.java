/*
 * Runs ExternalCodeFormatJob with a shell command that writes a large error output and then echoes
 * its standard input. It checks that the job finishes and that only standard output becomes the
 * formatted code.
 */
package ro.evvono.dvt.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Runs an external format command, as the content formatter does for its pre- and post-format
 * commands, with a command that writes warnings to its error output.
 */
class ExternalCodeFormatJobTest {

	@Test
	void commandWithLongErrorOutputFinishes() {
		String source = "module top;\nendmodule\n";
		// More error output than a pipe buffer holds, then the code is echoed back.
		ExternalCodeFormatJob job = new ExternalCodeFormatJob("format", source,
				"sh -c 'head -c 300000 /dev/zero >&2; cat'");
		// The job runs under a 30-second preemptive timeout, so a job that never finishes fails
		// the test instead of hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			job.schedule();
			job.join();
		});
		// The 300000 zero bytes went to the error output, so the formatted code must be exactly
		// the source as echoed by cat.
		assertEquals(source, job.getFormattedCode());
	}
}
