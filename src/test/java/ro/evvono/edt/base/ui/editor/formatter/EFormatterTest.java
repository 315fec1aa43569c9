package ro.evvono.edt.base.ui.editor.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.junit.jupiter.api.Test;

import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;
import ro.evvono.edt.core.EPluginConfig;

/**
 * Formats e code as the language server's formatting request does: the content formatter of the e
 * source viewer configuration over the whole document. Braces indent their bodies; the brace of
 * an if/else body indents together with its header, not twice.
 */
class EFormatterTest {

	@Test
	void indentsStructMethodAndIfElseBodies() {
		String source = String.join("\n", "<'", "struct s {", "x : int;", "m() is {", "if x > 1 {", "x = 2;",
				"} else {", "x = 3;", "};", "};", "};", "'>", "");
		// Each level indents four spaces; the } else { line stays at the if's level and its body
		// goes one level deeper.
		String formatted = String.join("\n", "<'", "struct s {", "    x : int;", "    m() is {",
				"        if x > 1 {", "            x = 2;", "        } else {", "            x = 3;", "        };",
				"    };", "};", "'>", "");
		IContentFormatter formatter = new ESourceViewerConfiguration(EPluginConfig.getInstance(), null)
				.getContentFormatter2();

		IDocument document = new Document(source);
		// The region spans the whole document, as the formatting request does.
		formatter.format(document, new Region(0, document.getLength()));
		assertEquals(formatted, document.get());
	}
}
