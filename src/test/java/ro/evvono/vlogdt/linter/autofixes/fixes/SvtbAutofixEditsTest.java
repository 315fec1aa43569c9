/*
 * Runs three SVTB autofixes on check hits built by hand and compares the resulting source text.
 * Each test writes a small file and creates the check on a bare lint project. It builds the hit
 * with the token or info that the check would attach, then runs the autofix's applyHits on the
 * file's document. applyEdits then gathers every edit the autofix recorded and applies them to the
 * original string, from the highest offset down. The hit and applyEdits helpers are
 * package-visible statics that the XVM autofix test reuses.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_5_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_12;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.ui.editor.VlogDocumentSetupParticipant;

/**
 * SVTB autofixes on a source file: the edits they make for a hit, as the check reports it, applied
 * to the file's text.
 */
class SvtbAutofixEditsTest {

	/**
	 * A fresh directory for each test; it is also where project() points its ruleset file.
	 */
	@TempDir
	Path dir;

	@Test
	void braceOnItsOwnLineWithCodeAfterItJoinsThePreviousLineAndKeepsTheCode() throws Exception {
		String source = "class c;\n  constraint k {\n    if (e == f)\n    { c == 2; }\n  }\nendclass\n";
		Path sv = Files.writeString(dir.resolve("top.sv"), source);
		// The check is built only so the hit and the autofix can refer to it; it is never run.
		OVMComplianceCheck check = new Check_SVTB_1_5_3(project(), new OVMComplianceCategory("Styling", "", null));
		// the check's hit on the '{' that starts line 4, with the last code token before it
		LiteralToken previous = LiteralToken.create(false, ")", source.indexOf("f)") + 1, 14, 3);
		LiteralToken brace = LiteralToken.create(false, "{", source.indexOf("{ c"), 4, 4);
		// Marks the brace as the first token of its line, which is the case this test covers.
		brace.setLineFirst(true);
		OVMComplianceCheckHit hit = hit(sv, 4, check, new VerissimoAutofixAdditionalInfo(brace, previous));

		Autofix_SVTB_1_5_3 autofix = new Autofix_SVTB_1_5_3(check, List.of(hit));
		String fixed = applyEdits(autofix, (file, document) -> autofix.applyHits(List.of(hit), file, document), sv, source);

		assertEquals("class c;\n  constraint k {\n    if (e == f) {\n     c == 2; }\n  }\nendclass\n", fixed);
	}

	@Test
	void endifCommentIsReplacedUpToTheEndOfItsLineOnly() throws Exception {
		// The guard is FOO_SV, but the `endif comment names BAR_SV, and more code follows on the
		// next lines.
		String source = "`ifndef FOO_SV\n`define FOO_SV\nclass c;\nendclass\n`endif // BAR_SV\nclass d;\nendclass\n";
		Path sv = Files.writeString(dir.resolve("foo.sv"), source);
		OVMComplianceCheck check = new Check_SVTB_2_12(project(), new OVMComplianceCategory("Styling", "", null));
		// the check's hit on the `endif of line 5, whose comment doesn't name the guard
		OVMComplianceCheckHit hit = hit(sv, 5, check, new VerissimoAutofixAdditionalInfo("FOO_SV", "`endif"));

		Autofix_SVTB_2_12 autofix = new Autofix_SVTB_2_12(check, List.of(hit));
		String fixed = applyEdits(autofix, (file, document) -> autofix.applyHits(List.of(hit), file, document), sv, source);

		// Only "BAR_SV" becomes "FOO_SV"; the class d lines after the `endif are unchanged.
		assertEquals("`ifndef FOO_SV\n`define FOO_SV\nclass c;\nendclass\n`endif // FOO_SV\nclass d;\nendclass\n", fixed);
	}

	@Test
	void operatorOnAnIndentedContinuationLineKeepsItsIndentation() throws Exception {
		String source = "module m;\n  assign a = b\n      +c;\nendmodule\n";
		Path sv = Files.writeString(dir.resolve("m.sv"), source);
		OVMComplianceCheck check = new Check_SVTB_1_1_10(project(), new OVMComplianceCategory("Styling", "", null));
		// Ruleset values are set as strings; this one is set before the hit and autofix are built.
		check.setRulesetValue("allowIndentationOfMultilineOperators", "true");
		// the check's hit on the '+' of line 3, with no space after it
		int plus = source.indexOf('+');
		// The operator info carries the file path and the offset of the '+'.
		OVMComplianceCheckHit hit = hit(sv, 3, check, new VerissimoAutofixAdditionalInfo(
				new Check_SVTB_1_1_10.WrongOperatorInfo(null, new ParserPath(sv.toString()), plus, 6, "+")));

		Autofix_SVTB_1_1_10 autofix = new Autofix_SVTB_1_1_10(check, List.of(hit));
		String fixed = applyEdits(autofix, (file, document) -> autofix.applyHits(List.of(hit), file, document), sv, source);

		// A space is inserted after '+', and the six spaces of indentation before it stay as they
		// were.
		assertEquals("module m;\n  assign a = b\n      + c;\nendmodule\n", fixed);
	}

	/**
	 * A lint project with no compile: RTL ruleset kind, a ruleset.xml path in the temp directory
	 * that is never written, and null for the other configuration files.
	 */
	private OVMProject project() {
		return new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.VERISSIMO_RTL, new File(dir.toFile(), "ruleset.xml"), null, null, null, 2, null, null), false);
	}

	static OVMComplianceCheckHit hit(Path sv, int line, OVMComplianceCheck check, VerissimoAutofixAdditionalInfo info) {
		// A hit with message "hit" on the given line, carrying the check and its additional info;
		// the remaining arguments are fixed for every test.
		return new OVMComplianceCheckHit(new ParserPath(sv.toString()), "hit", "", null, line, check, info, true, null, null);
	}

	/**
	 * Runs the autofix on the hits of the file and applies its edits to the source text.
	 */
	static String applyEdits(VerissimoAutofix autofix, BiConsumer<IFile, IDocument> applyHits, Path sv, String source) {
		// The IFile and its document are obtained through the autofix utilities, for the batch
		// project.
		IFile file = VerissimoAutofixUtils.getInstance().toFile(RfMixedLangManager.BATCH_PROJECT, new ParserPath(sv.toString()));
		IDocument document = VerissimoAutofixUtils.getInstance().getDocument(file);
		// the Verilog partitions a compiled Verilog file's document gets
		new VlogDocumentSetupParticipant().setup(document);
		applyHits.accept(file, document);
		List<EditParameters> edits = new ArrayList<>();
		// The result's edits are a map of maps; every list is flattened into one, whatever its
		// keys.
		autofix.getResult().getEdits().values().forEach(byFile -> byFile.values().forEach(edits::addAll));
		// from the end of the text back, so each edit's offset still holds
		edits.sort((a, b) -> b.getOffset() - a.getOffset());
		StringBuilder text = new StringBuilder(source);
		for (EditParameters edit : edits) {
			// Replaces the range [offset, offset + length) with the edit's text; a length of 0
			// makes it a pure insert.
			text.replace(edit.getOffset(), edit.getOffset() + edit.getLength(), edit.getText());
		}
		return text.toString();
	}
}
