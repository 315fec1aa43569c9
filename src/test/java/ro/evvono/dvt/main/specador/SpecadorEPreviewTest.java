package ro.evvono.dvt.main.specador;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The HTML preview of an e unit, run as SpecadorPreviewTest runs the SystemVerilog one: the unit is
 * found again after the preview's own compile, its comment is shown without its marker and its page
 * lists its members as SpecadorMemberPagesTest reads them.
 */
class SpecadorEPreviewTest {

	@Test
	void unitPageShowsItsFieldsAndMethods(@TempDir Path dir) throws Exception {
		// The comment line "-- A driver." should appear on the page without its "--" marker.
		String[] args = SpecadorMemberPagesTest.project(dir, "e", "top.e", "<'\n-- A driver.\nunit driver {\n  count : uint;\n"
				+ "  l : list of uint;\n  ll : list of list of uint;\n  send(n : uint, s : string, a : list of uint) : bool is {\n    result = TRUE;\n  };\n};\n'>\n");
		// A supplier rather than the element: page() looks the unit up again after the preview's
		// own compile.
		String driver = SpecadorMemberPagesTest.page(args, () -> (IRfNamedElement) ro.evvono.edt.model.reflection.RfManager.getInstance()
				.getRfProject(RfMixedLangManager.BATCH_PROJECT).getType(null, false, 0, "driver", Integer.MAX_VALUE));
		assertTrue(driver.contains("¶ A driver"), driver);
		assertTrue(driver.contains("count uint"), driver);
		// Nested list types are printed whole, as in "list of list of uint".
		assertTrue(driver.contains("l list of uint ll list of list of uint"), driver);
		// Arguments are shown type first, and the method's result follows "returns".
		assertTrue(driver.contains("send (uint n, string s, list of uint a) returns bool"), driver);
	}
}
