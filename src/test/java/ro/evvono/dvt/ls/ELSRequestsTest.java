package ro.evvono.dvt.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.contentAssist.ContentAssistManager;
import ro.evvono.dvt.ls.documentSymbols.DocumentSymbolManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.ls.rename.RenameManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.edt.main.EBatchCompiler;

/**
 * The language server's requests on an e file, as LServer calls them behind its licence condition,
 * after the e build that runs once the licence check has passed (build running, as
 * LSConnectionManager sets it): the right-to-left resolution of a member through a field, and the
 * text search of rename.
 */
class ELSRequestsTest {

	@TempDir
	static Path dir;

	static String uri;

	@BeforeAll
	static void buildAndOpen() throws Exception {
		Path file = Files.writeString(dir.resolve("packet.e"), "<'\nstruct packet {\n    len : uint;\n"
				+ "    get_size() : uint is {\n        return len;\n    };\n};\nunit my_unit {\n    p : packet;\n"
				+ "    total : uint;\n    run_it() is {\n        total = p.get_size();\n        total = p.len;\n    };\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.E));
		DVTStartupConstants.buildRunning.set(true);
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		uri = file.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "e", 1, Files.readString(file))));
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(file.toString()));
	}

	@Test
	void definitionOfAMethodThroughAFieldAnswersItsDeclaration() {
		List<? extends Location> locations = HyperlinkManager.INSTANCE
				.definition(() -> false, new DefinitionParams(new TextDocumentIdentifier(uri), new Position(11, 20))).getLeft();

		assertEquals(3, locations.get(0).getRange().getStart().getLine());
	}

	@Test
	void completionAfterAFieldOffersTheMembersOfItsStruct() {
		List<String> labels = ContentAssistManager.INSTANCE.completion(() -> false, new CompletionParams(
				new TextDocumentIdentifier(uri), new Position(11, 18), new CompletionContext(CompletionTriggerKind.Invoked)))
				.getRight().getItems().stream().map(CompletionItem::getLabel).toList();

		assertTrue(labels.contains("len: uint") && labels.contains("get_size() : uint"), labels::toString);
	}

	@Test
	void documentSymbolsAnswerTheStructsAndTheirMembers() {
		List<DocumentSymbol> symbols = DocumentSymbolManager.INSTANCE
				.documentSymbol(() -> false, new DocumentSymbolParams(new TextDocumentIdentifier(uri))).stream()
				.map(e -> e.getRight()).toList();

		assertEquals(List.of("packet", "my_unit"), symbols.stream().map(DocumentSymbol::getName).toList());
		assertEquals(List.of("p", "total", "run_it()"),
				symbols.get(1).getChildren().stream().map(DocumentSymbol::getName).toList());
	}

	@Test
	void renamingAFieldEditsItsDeclarationAndUses() {
		WorkspaceEdit edit = RenameManager.INSTANCE.rename(() -> false,
				new RenameParams(new TextDocumentIdentifier(uri), new Position(2, 5), "length"));

		List<Integer> lines = new ArrayList<>();
		edit.getDocumentChanges().forEach(c -> c.getLeft().getEdits().forEach(e -> lines.add(e.getRange().getStart().getLine())));
		assertEquals(List.of(2, 4, 12), lines.stream().sorted().toList());
	}
}
