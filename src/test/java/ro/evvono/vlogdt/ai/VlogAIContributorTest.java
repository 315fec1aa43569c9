package ro.evvono.vlogdt.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.contributor.AIContributorManager;
import ro.evvono.dvt.ai.contributor.IAIContributor;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The assistant's SystemVerilog contributor, as AIContributorManager hands it out, on a file of the
 * build that ran once the licence check passed.
 */
class VlogAIContributorTest {

	@Test
	void theContributorListsTheFilesClassesAndAClassesDependencies(@TempDir Path dir) throws Exception {
		// The file declares base, then child extending base, whose function f has its body outside
		// the class.
		Path file = Files.writeString(dir.resolve("classes.sv"), "class base;\nendclass\nclass child extends base;\n"
				+ "  extern function int f();\nendclass\nfunction int child::f();\n  return 1;\nendfunction\n");
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(file.toUri().toString(), "systemverilog", 1, Files.readString(file))));

		IAIContributor contributor = AIContributorManager.INSTANCE.getContributor(LanguageKind.VLOG);
		// Given the file's path, the contributor lists the file's top-level elements in source
		// order, so index 1 is child.
		List<IRfDefElement> elements = contributor.findElementsByName(file.toString());
		// Dependencies are taken for child at its own editor position; the lambda answers false
		// every time it is asked.
		List<DependencySource> dependencies = contributor.getDependencySources(elements.get(1),
				AIUtils.getInstance().getEditorPosition(elements.get(1)), () -> false);

		// the out-of-class body of child::f belongs to child, not to the file's list
		assertEquals(List.of("base", "child"), elements.stream().map(element -> element.getNamedElement().getName()).toList());
		// Child's only dependency is base, the class it extends.
		assertEquals(List.of("base"), dependencies.stream().map(dependency -> dependency.getElement().getNamedElement().getName()).toList());
	}
}
