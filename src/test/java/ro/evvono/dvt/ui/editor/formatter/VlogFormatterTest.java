/*
 * Tests the SystemVerilog content formatter that the Verilog source viewer configuration builds,
 * with vertical alignment turned on in the plugin's LSP preference store. Each test first sets the
 * alignment preferences and only then asks for the formatter. It formats a whole document in place
 * through a region that covers all of it, then compares the text. An after-each hook resets all
 * three alignment keys.
 */
package ro.evvono.dvt.ui.editor.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

/**
 * Formats SystemVerilog as FormatterMain does: the content formatter of the Verilog source viewer
 * configuration, over the whole document, with the preferences of the Verilog store.
 */
class VlogFormatterTest {

	/**
	 * Unindented input: nothing inside the module, the always block or the if is indented, and no
	 * assignment is aligned.
	 */
	private static final String SOURCE = String.join("\n",
			"module top(input clk, output reg q);",
			"reg [3:0] cnt;",
			"assign a = 1'b1;",
			"assign q2 = cnt[0];",
			"always @(posedge clk) begin",
			"if (a) begin",
			"cnt <= cnt + 1;",
			"q <= 0;",
			"end",
			"end",
			"endmodule",
			"");

	/**
	 * Expected text uses four spaces per nesting level. The = of a is padded to line up with q2,
	 * and q is padded to line up with cnt, so each block aligns on its own.
	 */
	private static final String FORMATTED = String.join("\n",
			"module top(input clk, output reg q);",
			"    reg [3:0] cnt;",
			"    assign a  = 1'b1;",
			"    assign q2 = cnt[0];",
			"    always @(posedge clk) begin",
			"        if (a) begin",
			"            cnt <= cnt + 1;",
			"            q   <= 0;",
			"        end",
			"    end",
			"endmodule",
			"");

	/**
	 * The store is shared, so each test's settings are turned back to alignment off with an empty
	 * token list.
	 */
	@AfterEach
	void restorePreferences() {
		VlogPlugin.getInstance().getLspStore().setValue("format.vertical_align", false);
		VlogPlugin.getInstance().getLspStore().setValue("format.vertical_align.tokens", "");
		VlogPlugin.getInstance().getLspStore().setValue("format.vertical_align.independent_ifdefs", false);
	}

	@Test
	void reindentsAndAlignsThenLeavesFormattedCodeUnchanged() {
		VlogPlugin.getInstance().getLspStore().setValue("format.vertical_align", true);
		// Alignment tokens are given as a comma-separated list; here both = and <= are aligned.
		VlogPlugin.getInstance().getLspStore().setValue("format.vertical_align.tokens", "=,<=");
		IContentFormatter formatter = new VlogSourceViewerConfiguration().getContentFormatter(null);

		IDocument document = new Document(SOURCE);
		// Region(0, length) covers the whole text, and the document is changed in place, so get()
		// returns the result.
		formatter.format(document, new Region(0, document.getLength()));
		assertEquals(FORMATTED, document.get());

		// Formatting the expected text again must leave it unchanged, so a second run adds no
		// padding or indentation.
		IDocument formatted = new Document(FORMATTED);
		formatter.format(formatted, new Region(0, formatted.getLength()));
		assertEquals(FORMATTED, formatted.get());
	}

	/**
	 * With independent ifdefs an `ifdef/`else/`endif block leaves the module scope as it was: the
	 * assignments before and after it align together, and apart from those of the next module.
	 */
	@Test
	void ifdefElseEndifClosesItsAlignmentScope() {
		VlogPlugin.getInstance().getLspStore().setValue("format.vertical_align", true);
		VlogPlugin.getInstance().getLspStore().setValue("format.vertical_align.tokens", "=,<=");
		// With this key set, each `ifdef branch is aligned apart from the code around it.
		VlogPlugin.getInstance().getLspStore().setValue("format.vertical_align.independent_ifdefs", true);
		IContentFormatter formatter = new VlogSourceViewerConfiguration().getContentFormatter(null);

		// Module top has a before the `ifdef and dd after the `endif; module m2 has e and ffff.
		IDocument document = new Document(String.join("\n", "module top;", "assign a = 1;", "`ifdef A",
				"assign bbbb = 1;", "`else", "assign cc = 2;", "`endif", "assign dd = 3;", "endmodule", "module m2;",
				"assign e = 1;", "assign ffff = 2;", "endmodule", ""));
		formatter.format(document, new Region(0, document.getLength()));
		// a is padded to the width of dd (2), not to bbbb or cc inside the branches, and e is
		// padded to the 4 characters of ffff, apart from top.
		assertEquals(String.join("\n", "module top;", "    assign a  = 1;", "`ifdef A", "    assign bbbb = 1;", "`else",
				"    assign cc = 2;", "`endif", "    assign dd = 3;", "endmodule", "module m2;", "    assign e    = 1;",
				"    assign ffff = 2;", "endmodule", ""), document.get());
	}
}
