package ro.evvono.dvt.ls.build;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildReportModel;

class BuildReportOutputStreamTest {

	@Test
	void collectsTheBuildReportAsOneText() {
		DVTBuildReportModel model = new DVTBuildReportModel();
		model.addLine("Building project\n");
		BuildReportOutputStream stream = new BuildReportOutputStream();

		// The third argument holds the waived counts and the fourth the error counts, as the
		// expected summary line shows.
		model.attachStream(stream, null, Map.of(LanguageKind.VLOG, 1), Map.of(LanguageKind.VLOG, 2));

		assertEquals("Building project\n" + LanguageKind.VLOG + ": 2 errors, 1 waived problems\n", stream.getText());
	}
}
