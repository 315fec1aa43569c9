/*
 * Compiles a one-file e project into the batch project, starts the language server on it, and
 * refreshes the workspace metadata. It then opens the same file in an editor and makes it active,
 * so the file is known both through the metadata and as an open document. A text search for zeta_f
 * then records each hit as file location and offset, and a file read twice would appear as two
 * equal entries.
 */
package ro.evvono.edt.base.ui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.main.EBatchCompiler;

/**
 * The e text search of the language server reads a file that is both in the workspace metadata and
 * open in an editor only once, so each match is reported once.
 */
class TextSearchVisitorOpenFileTest
{
	@Test
	void anOpenWorkspaceFileIsSearchedOnce(@TempDir Path dir) throws Exception
	{
		// zeta_f appears once in this text, so exactly one hit is expected.
		String text = "<'\nstruct zeta_s { zeta_f : uint; };\n'>\n";
		Path file = Files.writeString(dir.resolve("zeta.e"), text);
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
		// File mappings come from the same invocations the compile used, and they are updated
		// before the metadata is refreshed.
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		WorkspaceMetadataManager.INSTANCE.updateWorkspaceMetadata();
		String uri = file.toUri().toString();
		// The opened text equals the file on disk, so both sources hold the match at the same
		// offset.
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "e", 1, text)));
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(file.toString()));

		List<String> hits = new ArrayList<>();
		TextSearchRequestor requestor = new TextSearchRequestor() {
			@Override
			public boolean acceptPatternMatch(TextSearchMatchAccess match) {
				hits.add(match.getFile().getLocation() + ":" + match.getMatchOffset());
				return true;
			}
		};
		// The search gets a null scope; 9 and the two false flags are passed as they stand.
		new TextSearchVisitor(EPluginConfig.getInstance(), requestor, Pattern.compile("zeta_f"), 9, false, false)
				.search(null, new NullProgressMonitor());
		// The list of hits is the assertion message, so any duplicates show on failure.
		assertEquals(1, hits.size(), hits.toString());
	}
}
