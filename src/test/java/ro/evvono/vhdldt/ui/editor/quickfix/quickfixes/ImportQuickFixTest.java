/*
 * Builds a VHDL package that declares an enum type and a design whose port uses that type with no
 * use clause. It compiles both as a batch project, opens the design through the language server's
 * document manager and editor, and finds the type with a project-wide type visitor. It then asks
 * the import quick fix for its change and turns each child edit into an "offset=text" string. The
 * steps run in a fixed order: compile, then language server init and file mappings, then open,
 * then caret and trigger document, and only then getChange. The temp directory is static, so its
 * files and the singleton managers are shared across the class.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.TextEdit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.quickfix.util.GetTypesInProjectVisitor;

/**
 * The VHDL import quick fix on an entity port whose type is declared in a package of the same
 * library, built as the language server builds it and applied at the port's type: the "use" clause
 * is inserted with its "all" selector as a tab stop and the exit at the caret.
 */
class ImportQuickFixTest {

	/**
	 * Static and class-wide, so the absolute paths written into the build file stay valid for
	 * every step of the test.
	 */
	@TempDir
	static Path dir;

	@Test
	void theUseClauseGetsItsSelectorAsATabStopAndAnExitAtTheCaret() throws Exception {
		Path pkg = Files.writeString(dir.resolve("util_pkg.vhd"), "package util_pkg is\n  type mode_t is (M_IDLE, M_RUN);\nend package util_pkg;\n");
		Path design = Files.writeString(dir.resolve("design.vhd"), "entity top is\n  port (m : in mode_t);\nend entity top;\n");
		// The build file holds only the two absolute source paths, one per line, with the package
		// listed first.
		Path build = Files.writeString(dir.resolve("default.build"), pkg + "\n" + design + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL));
		// Only the build file path is passed in; every other argument is false, null or an empty
		// list.
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VHDL)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// Starts the language server over the temp directory with the "default" build
		// configuration, for VHDL only.
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VHDL));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		// Opens the design as version 1 with its file contents, so the editor fetched next works
		// on the same text as the compiled file.
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(design.toUri().toString(), "vhdl", 1, Files.readString(design))));
		DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(design.toString());
		IDocument doc = editor.getDocument();
		// The caret lands on the first letter of the port's type: "entity top is\n" is 14
		// characters and "  port (m : in " is 15, so caret is 29.
		int caret = doc.get().indexOf("mode_t");
		editor.setLastOffset(caret);
		// The scope found at the caret is cast to a definition element; here it is the entity
		// itself.
		RfDefElement entity = (RfDefElement) RfUtils.getRfScope(editor, doc, caret);
		GetTypesInProjectVisitor types = new GetTypesInProjectVisitor(new NullProgressMonitor());
		types.visit(entity.getRfProject());
		// orElseThrow fails the test if the package's type was not compiled into the project.
		RfType modeT = types.getTypes().stream().filter(t -> t.getName().equals("mode_t")).findFirst().orElseThrow();
		// made as VhdlQuickFixUtilCommon makes it for a non-existing type (problem kind 10)
		ImportQuickFix fix = new ImportQuickFix(null, null, modeT, entity, "work.util_pkg.", "work");
		// Initializes the fix at the caret position, on the entity, for the unresolved name
		// "mode_t".
		fix.initialize(10, new Position(caret), entity, "mode_t");
		// The trigger document is the editor's document, so the edit offsets refer to the design
		// text.
		fix.setTriggerDocument(doc);
		DVTTextFileChange change = (DVTTextFileChange) fix.getChange();
		List<String> edits = new ArrayList<>();
		// Each child is cast to an insert edit; any other kind of edit would make the test throw.
		for (TextEdit e : change.getEdit().getChildren()) {
			edits.add(e.getOffset() + "=" + ((InsertEdit) e).getText());
		}
		// The use clause goes at offset 0, built from the "work.util_pkg." prefix plus "${1:all}"
		// as tab stop 1 and then a blank line; the "$0" exit is inserted at offset 29.
		assertEquals(List.of("0=use work.util_pkg.${1:all};\n\n", caret + "=$0"), edits);
	}
}
