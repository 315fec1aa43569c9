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
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.contentAssist.ContentAssistManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.ls.tooltip.HoverManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.edt.main.EBatchCompiler;

/**
 * The e build behind its licence check, then the language server's requests on its local variables:
 * a member or struct missing its ';' (EModuleParser.recover), local variables in their action block
 * (RfProject.startVar), the members named after '.' and the types of var and new (SemanticWalker).
 */
class ELocalsMembersAndRecoveryTest {

	private static final String[][] FILES = { { "syntax.e", "struct pkt {\n    len : uint\n    data : list of byte;\n    keep len < 10;\n"
			+ "    f() : uint is { result = len + data.size(); };\n};\nstruct a_s { x : uint; }\nstruct b_s { y : uint; };\n" },
			{ "user.e", "import syntax;\nextend sys { a : a_s; b : b_s; };\n" },
			{ "locals.e", "struct frame {\n    len : uint;\n    get_len() : uint is { result = len; };\n};\nstruct user {\n    m() is {\n"
					+ "        var fr : frame = new;\n        fr.get_len();\n        var a : uint;\n        var a : uint;\n    };\n};\n" },
			{ "members.e", "struct pk { len : uint; show() is {}; };\nstruct holder {\n    cur : pk;\n    keep cur.lenn < 5;\n"
					+ "    m() is { cur.lenn = 3; cur.shwo(); cur.show(); cur.len = cur.copy().len; };\n"
					+ "    n(a : pk) is { var p : pk = new; p.lenx = 1; a.shwx(); if TRUE { var r : pk; r.len = 1; } else { var r : holder; r.cur = NULL; }; };\n};\n" },
			{ "types.e", "struct packet {};\nstruct user2 {\n    m() is {\n        var p : pakcet;\n        var l : list of pakcet;\n"
					+ "        p = new pakcet;\n        var q : packet = new packet;\n    };\n};\n" } };

	@TempDir
	static Path dir;

	static List<String> problems;

	static String uri;

	@BeforeAll
	static void buildAndOpen() throws Exception {
		StringBuilder files = new StringBuilder();
		for (String[] file : FILES) {
			// Each written path goes on a line of its own in the build file.
			files.append(Files.writeString(dir.resolve(file[0]), "<'\n" + file[1] + "'>\n")).append('\n');
		}
		Path build = Files.writeString(dir.resolve("default.build"), files);
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();
		// The problems are captured right after the batch compile, before the language server is
		// set up.
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
				.stream().map(pr -> Path.of(pr.getPath()).getFileName() + ":" + pr.getLine() + " " + pr.getMessage().split("\n| at line ")[0]).toList();
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.E));
		DVTStartupConstants.buildRunning.set(true);
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		Path locals = dir.resolve("locals.e");
		uri = locals.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "e", 1, Files.readString(locals))));
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(locals.toString()));
	}

	private static List<String> problemsOf(String... files) {
		// The text before the first ':' is the file name; none of the file names here contains a
		// ':'.
		return problems.stream().filter(pr -> List.of(files).contains(pr.substring(0, pr.indexOf(':')))).toList();
	}

	@Test
	void aMissingSemicolonKeepsTheMemberAndTheNextOne() {
		assertEquals(List.of("syntax.e:4 SYNTAX: *** Error: ';' expected instead of ':'"), problemsOf("syntax.e", "user.e"));
	}

	@Test
	void aLocalVariableIsFoundInItsBlock() {
		TextDocumentIdentifier doc = new TextDocumentIdentifier(uri);
		assertTrue(HoverManager.INSTANCE.hover(() -> false, new HoverParams(doc, new Position(8, 9))).getContents().getRight().getValue()
				.contains("variable fr : frame"));
		assertEquals(7, HyperlinkManager.INSTANCE.definition(() -> false, new DefinitionParams(doc, new Position(8, 9))).getLeft().get(0)
				.getRange().getStart().getLine());
		// Column 11 is just after "fr.", so the members of frame are offered.
		List<String> labels = ContentAssistManager.INSTANCE.completion(() -> false, new CompletionParams(doc, new Position(8, 11),
				new CompletionContext(CompletionTriggerKind.Invoked))).getRight().getItems().stream().map(CompletionItem::getLabel).toList();
		assertTrue(labels.contains("len: uint") && labels.contains("get_len() : uint"), labels::toString);
		assertEquals(List.of("locals.e:11 DUPLICATE_NAME: Name 'a' already used in the current scope"), problemsOf("locals.e"));
	}

	@Test
	void aNameAfterADotMustBeAMemberOfTheStruct() {
		// Only the misspelt names after '.' are reported. In the two branches of the if, r is a pk
		// in one and a holder in the other, so r.len and r.cur are both members and give no
		// problem.
		assertEquals(List.of("members.e:5 UNDEFINED_IDENTIFIER: Identifier 'lenn' is not a member of 'pk'",
				"members.e:6 UNDEFINED_IDENTIFIER: Identifier 'lenn' is not a member of 'pk'",
				"members.e:6 UNDEFINED_METHOD: Method 'shwo' is not a member of 'pk'",
				"members.e:7 UNDEFINED_IDENTIFIER: Identifier 'lenx' is not a member of 'pk'",
				"members.e:7 UNDEFINED_METHOD: Method 'shwx' is not a member of 'pk'"), problemsOf("members.e"));
	}

	@Test
	void theTypesOfVarAndNewMustExist() {
		assertEquals(List.of("types.e:5 UNDEFINED_TYPE: No type called 'pakcet'", "types.e:6 UNDEFINED_TYPE: No type called 'pakcet'",
				"types.e:7 UNDEFINED_TYPE: No type called 'pakcet'"), problemsOf("types.e"));
	}
}
