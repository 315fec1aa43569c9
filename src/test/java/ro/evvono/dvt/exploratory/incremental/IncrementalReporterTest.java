/*
 * Fills an IncrementalReporter with exactly 5000 operations, clears it, adds one more and checks
 * that the new operation's path, /p/b.sv, reaches the second writer. The first writer is not
 * checked.
 */
package ro.evvono.dvt.exploratory.incremental;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.exploratory.IdOperationTimePair;

/**
 * After a clear, a reporter that had reached its 5000-operation window reports the operations
 * added next.
 */
class IncrementalReporterTest
{
	@Test
	void operationsAddedAfterClearAreReported() throws Exception
	{
		StringWriter masked = new StringWriter();
		IncrementalReporter reporter = new IncrementalReporter(new StringWriter(), masked);
		for (int i = 0; i < 5000; i++) {
			reporter.addOperation(new IdOperationTimePair(i, "w" + i, "a.sv", 1, 1, "/p/a.sv"));
		}
		// clear must reset the count; otherwise the new operation would fall outside the window
		// and be left out of the report.
		reporter.clear();
		reporter.addOperation(new IdOperationTimePair(7, "after", "b.sv", 2, 3, "/p/b.sv"));
		reporter.writeReport();
		assertTrue(masked.toString().contains("/p/b.sv"), masked.toString());
	}
}
