package ro.evvono.vlogdt.linter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.vlogdt.linter.waivers.WaiversXMLParser;

/**
 * The waivers view shows a waiver read from a waivers file as rows: its apply-on state, its paths
 * as written in the file with their own apply-on state, and the design elements it is limited to.
 */
class WaiverTreeContentProviderTest {

	@Test
	void waiverRowsShowApplyOnPathsAndElements(@TempDir Path dir) throws Exception {
		// apply-on is written in lower case in the file and shown in upper case in the rows.
		Path file = Files.writeString(dir.resolve("waivers.xml"), "<waivers version=\"7\">\n"
				+ "<waiver name=\"w\" apply-on=\"not-matched\">\n<status>disable</status>\n"
				+ "<paths regex=\"perl\" apply-on=\"not-matched\"><path>.*/tb/.*</path></paths>\n"
				+ "<elements><element><type>module</type><name>top</name></element></elements>\n"
				+ "</waiver>\n</waivers>\n");
		Object waiver = WaiversXMLParser.createParser(null, file.toString(), false, false).parseWaivers().get(0);
		WaiverTreeContentProvider provider = new WaiverTreeContentProvider();

		Object[] rows = provider.getChildren(waiver);

		assertEquals("NOT-MATCHED", row(rows, "Apply On").columnText1);
		Object[] pathRows = provider.getChildren(row(rows, "Paths"));
		// The path group labels its row "Apply on" with a lower-case "on", unlike the waiver's
		// "Apply On". Labels are matched exactly.
		assertEquals("NOT-MATCHED", row(pathRows, "Apply on").columnText1);
		assertEquals(".*/tb/.*", row(pathRows, "Path").columnText1);
		// An element row is labelled with the element type, and its value is the element name.
		assertEquals("top", row(provider.getChildren(row(rows, "Elements")), "module").columnText1);
	}

	private static WaiverItem row(Object[] rows, String name) {
		// A missing label makes orElseThrow fail the test.
		return Arrays.stream(rows).map(WaiverItem.class::cast).filter(r -> name.equals(r.columnText0)).findFirst().orElseThrow();
	}
}
