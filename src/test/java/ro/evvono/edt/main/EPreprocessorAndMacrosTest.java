package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * #ifdef / #ifndef / #else / #undef take the branch the defines (of this module and the modules
 * loaded before it) select, at statement and member level; a define ... as macro is expanded where
 * it is used, at statement, member and type level.
 */
class EPreprocessorAndMacrosTest
{
	@Test
	void takesTheBranchTheDefinesSelectAndExpandsMacros(@TempDir Path dir) throws Exception
	{
		Files.writeString(dir.resolve("defs.e"), "<'\ndefine USE_A;\n"
				+ "define <my_fld'struct_member> \"myfld <name'name>\" as { <name'name> : no_such_type; };\n"
				+ "define <word_t'type> \"word of <w'num>\" as { uint (bits: <w>) };\n"
				+ "define <two_structs'statement> \"pair <first'name> <second'name>\" as { struct <first> { }; struct <second> { }; };\n'>\n");
		Path top = Files.writeString(dir.resolve("top.e"), "<'\nimport defs;\n"
				+ "#ifdef USE_A then { struct a_s { x : uint; }; };\n"
				+ "struct top_s { f : a_s; };\n"
				+ "#ifndef NEVER_DEFINED then { struct b_s { x : uint; }; };\n"
				+ "extend b_s { y : uint; };\n"
				+ "#ifdef NEVER_DEFINED then { struct c_s { }; } #else { struct d_s { }; };\n"
				+ "extend c_s { };\n"
				+ "extend d_s {\n    #ifndef USE_A then { m : uint; } #else { n : uint; };\n};\n"
				+ "#undef USE_A;\n"
				+ "#ifdef USE_A then { extend d_s { o : no_type_either; }; };\n"
				+ "struct s { myfld abc; w : word of 16; };\n"
				+ "pair p1 p2;\n"
				+ "extend p2 { z : uint; };\n'>\n");
		// The build file lists only top.e; defs.e is reached through its import.
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");

		// The problems and the model are read only after compile and reset have both run.
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();

		RfProject project = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		RfStruct d = (RfStruct) project.getType(null, false, 0, "d_s", Integer.MAX_VALUE);
		// USE_A is still defined inside d_s, so #ifndef takes its #else: n is declared, m is not,
		// and o is dropped by the #undef before it.
		assertNotNull(d.getField("n"));
		assertEquals(null, d.getField("m"));
		assertEquals(null, d.getField("o"));
		RfStruct s = (RfStruct) project.getType(null, false, 0, "s", Integer.MAX_VALUE);
		assertNotNull(s.getField("abc"));
		// "word of 16" expands to "uint (bits: 16)", so the field's base name is uint.
		assertEquals("uint", s.getField("w").getTypeInfo().baseName);
		// Each entry is the full path, the line and the whole message, in the order
		// DVTProblemComparator gives.
		assertEquals(List.of(top + ":8 UNDEFINED_TYPE: No type called 'c_s'", top + ":14 UNDEFINED_TYPE: No type called 'no_such_type'"),
				DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
						.stream().map(p -> p.getPath() + ":" + p.getLine() + " " + p.getMessage()).toList());
	}
}
