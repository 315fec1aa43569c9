/*
 * Fills a BaseReporter with exactly 5000 pairs, clears it, adds one more pair and checks that the
 * report written to the first writer contains the new pair. The second writer is not checked.
 */
package ro.evvono.dvt.exploratory;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * After a clear, a reporter that had reached its 5000-pair window reports the pairs added next.
 */
class BaseReporterTest
{
	@Test
	void pairsAddedAfterClearAreReported() throws Exception
	{
		StringWriter full = new StringWriter();
		BaseReporter reporter = new BaseReporter(full, new StringWriter());
		for (int i = 0; i < 5000; i++) {
			reporter.addPair(new IdOperationTimePair(i, "w" + i, "a.sv", 1, 1, "/p/a.sv"));
		}
		// clear must reset the count of pairs; otherwise the new pair would fall outside the 5000
		// window and be left out.
		reporter.clear();
		reporter.addPair(new IdOperationTimePair(7, "after", "b.sv", 2, 3, "/p/b.sv"));
		reporter.writeReport();
		assertTrue(full.toString().contains("after"), full.toString());
	}
}
