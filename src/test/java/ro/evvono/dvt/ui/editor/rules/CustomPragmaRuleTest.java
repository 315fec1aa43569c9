package ro.evvono.dvt.ui.editor.rules;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUtils;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * The comment scanners' pragma rule follows the build: a translate pragma prefix dropped from the
 * build file is no longer highlighted once the project is rebuilt and the listeners are told.
 */
class CustomPragmaRuleTest {

	/**
	 * Static, so the build helper and the test write into the same folder.
	 */
	@TempDir
	static Path dir;

	/**
	 * Rewrites default.build each time. The flag selects rebuild over compile with the same
	 * arguments, so the second build replaces the first one's settings.
	 */
	static void build(String buildText, boolean rebuild) throws Exception {
		Path build = Files.writeString(dir.resolve("default.build"), buildText);
		MixedBatchCompiler compiler = new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		if (rebuild) {
			compiler.rebuild(args);
		} else {
			compiler.compile(args);
		}
	}

	/** The rule's answer at the start of a comment line, as the comment scanner asks it. */
	static IToken scan(IRule rule, String line) {
		// The scanner's range covers the whole one-line document, so the rule is evaluated from
		// offset 0.
		DVTBaseScanner scanner = new DVTBaseScanner();
		Document document = new Document(line);
		scanner.setRange(document, 0, document.getLength());
		return rule.evaluate(scanner);
	}

	@Test
	void pragmaDroppedFromTheBuildIsNoLongerHighlighted() throws Exception {
		Path top = Files.writeString(dir.resolve("top.sv"), "module top;\nendmodule\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		build("+dvt_preprocess_translate_pragmas+synopsys\n" + top + "\n", false);
		IToken pragma = new Token("pragma");
		CustomPragmaRule rule = new CustomPragmaRule(pragma, RfMixedLangManager.BATCH_PROJECT);
		// assertSame checks that the rule returns the very token it was constructed with.
		assertSame(pragma, scan(rule, "synopsys translate_off"));

		build(top + "\n", true);
		// The second scan happens only after the listeners are notified for this project.
		CustomPragmaUtils.notifyListeners(RfMixedLangManager.BATCH_PROJECT);

		assertTrue(scan(rule, "synopsys translate_off").isUndefined());
	}
}
