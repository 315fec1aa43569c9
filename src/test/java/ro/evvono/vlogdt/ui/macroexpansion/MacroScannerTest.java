/*
 * Compiles a file that defines ONE and MAX once for the class and keeps its project and its parser
 * path. It then runs MacroScanner.scanMacros over short texts and turns each match into
 * name@start, so a test compares names and offsets in one list.
 */
package ro.evvono.vlogdt.ui.macroexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * The macro usages the language server reads from a SystemVerilog text (its macro code lenses):
 * the usages of `ONE (no arguments) and `MAX(a, b), defined in a compiled file, found with their
 * start offsets.
 */
class MacroScannerTest
{
	@TempDir
	static Path dir;

	static RfProject project;

	static ParserPath defs;

	@BeforeAll
	static void build() throws Exception
	{
		Path file = Files.writeString(dir.resolve("defs.sv"),
				"`define ONE 1\n`define MAX(a, b) ((a) > (b) ? (a) : (b))\nmodule m;\nendmodule\n");
		Path buildFile = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(buildFile.toString(),
				false, false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(),
				new ArrayList<>()));
		project = (RfProject) RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT);
		// defs is the path of the defining file, and it is passed to every scan.
		defs = new ParserPath(file.toString());
	}

	private static List<String> scan(String text)
	{
		List<String> found = new ArrayList<>();
		for (MacroScanner.Match m : new MacroScanner().scanMacros(text, project, 4, defs, new HashSet<>(), false)) {
			found.add(m.getName() + "@" + m.getStart());
		}
		return found;
	}

	/**
	 * `MAX starts at offset 11, and the first line is 29 characters long including its newline, so
	 * the `ONE on the second line starts at 29 + 11 = 40.
	 */
	@Test
	void aParenthesisAfterAMacroCallIsNoArgumentList()
	{
		// the "(c)" after `MAX(1, 2) is code, not a second argument list prefixed to the next name
		assertEquals(List.of("MAX@11", "ONE@40"), scan("assign y = `MAX(1, 2) + (c);\nassign z = `ONE;\n"));
	}

	/**
	 * `ONE`ONE; gives matches at 0 and 4, the second starting just where the first name ends, and
	 * in "x = `ONE//" the macro starts at 4.
	 */
	@Test
	void aMacroRightAfterAnotherIsFound()
	{
		assertEquals(List.of("ONE@0", "ONE@4"), scan("`ONE`ONE;"));
		// a comment right after a macro is no code
		assertEquals(List.of("ONE@4"), scan("x = `ONE// `MAX(1, 2)\n"));
	}

	/**
	 * The backslash that ends the first line continues the line rather than starting an escaped
	 * identifier, so `ONE is still found at offset 10.
	 */
	@Test
	void aContinuedLineIsNoEscapedIdentifier()
	{
		assertEquals(List.of("ONE@10"), scan("x = 1 + \\\n`ONE;\n"));
	}
}
