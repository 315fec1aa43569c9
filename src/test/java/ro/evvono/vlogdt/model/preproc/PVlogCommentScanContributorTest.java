package ro.evvono.vlogdt.model.preproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.buildconfig.Svp2SvCommentMap;

/**
 * The PVerilog comment scan that maps a .svp file to the Verilog file generated from it: only
 * real comments are matched, not comment markers inside string literals.
 */
class PVlogCommentScanContributorTest
{
	@TempDir
	Path dir;

	@Test
	void findsGeneratedFileNamedInAComment() throws IOException
	{
		Path svp = dir.resolve("top.svp");
		// The marker inside the string literal must not match; only the block comment does.
		Files.writeString(svp, String.join("\n",
				"module top;",
				"  initial $display(\"// generated: wrong.sv\");",
				"  /* generated: out/top.sv */",
				"endmodule",
				""));
		Svp2SvCommentMap map = new Svp2SvCommentMap(null);
		// The returned path is what (\S+) captures.
		map.putWithErrorReporting("generated: (\\S+)");

		PVlogCommentScanContributor contributor = new PVlogCommentScanContributor();
		assertEquals("out/top.sv", contributor.scanComment(svp.toString(), map));

		// A file whose comment the pattern does not match gives null.
		Files.writeString(svp, "module top; // nothing mapped here\nendmodule\n");
		assertNull(contributor.scanComment(svp.toString(), map));
	}
}
