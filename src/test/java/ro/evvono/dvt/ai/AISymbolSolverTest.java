/*
 * Compiles a one-class SystemVerilog build in batch mode, starts the language server on the same
 * folder, then asks the assistant's symbol solver for completions of a class query for "base". The
 * order is compile, then server set-up, then query.
 */
package ro.evvono.dvt.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;

/**
 * The assistant's symbol autocomplete on a SystemVerilog build: a class of the build is offered.
 */
class AISymbolSolverTest {

	@Test
	void autocompleteOffersAClassOfTheBuild(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("classes.sv"), "class base;\nendclass\n");
		// The build file names the source by its absolute path.
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		// Only the build file path and two empty lists carry content. The other flags are false
		// and the other options are null.
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// The language server is set up on the temporary folder under the "default" name, with the
		// same Verilog kind as the compile.
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));

		// The supplier that returns false never asks the search to stop. Exactly one offered entry
		// may contain "base".
		assertEquals(1, AISymbolSolver.INSTANCE.getSymbolsForAutocomplete(SymbolQueryKey.CLASS.toQuery("base"),
				RfMixedLangManager.BATCH_PROJECT, () -> false).stream().filter(s -> s.contains("base")).count());
	}
}
