package ro.evvono.vlogdt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfManager;

/** Class parameters and typedefs in the SystemVerilog batch build (one build per class: the batch compiler runs once per process). */
class VlogClassParametersTypedefsTest
{
	/**
	 * Class types take their parameter values (a type parameter its default), a forward class
	 * typedef lets a class be named before it is declared, and a class with no member has the
	 * built-in methods; the only problem is the missing type given to a type parameter (a value
	 * parameter's name is no type).
	 */
	@Test
	void classParametersAndForwardTypedefsResolve(@TempDir Path dir) throws Exception
	{
		Path sv = Files.writeString(dir.resolve("p.sv"), "class f #(type T = int); T v; endclass\n"
				+ "class g #(int W); bit [W-1:0] v; endclass\n"
				+ "typedef class resp;\nclass req; resp r; endclass\nclass resp; req q; endclass\nclass empty; endclass\n"
				+ "class holder;\n  f #(real) a; f b; g #(4) c; mailbox #(no_such_t) m;\n  localparam int W = 3; g #(W) w;\nendclass\nmodule top; endmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + sv + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		// Nothing else is reported, not even the forward-named resp or g #(W).
		assertEquals(List.of("8 NON_EXISTING_TYPE: Non existing type 'no_such_t'"), problems);
		RfClass empty = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfClass.class, "empty", false);
		// empty declares no member, so randomize here is a built-in method the model adds.
		assertTrue(empty.getLocalMembers(false).containsKey("randomize"));
	}
}
