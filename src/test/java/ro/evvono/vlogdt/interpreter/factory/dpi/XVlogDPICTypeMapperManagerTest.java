/*
 * Compiles a one-package SystemVerilog project through the mixed batch compiler and asks the DPI-C
 * type mapper for the type of a package variable read from the compiled model. The lookup needs
 * the compile to have finished, because the field is taken from the batch project's work library
 * in the reflection model.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfPackage;

/**
 * A packed struct passed to DPI-C maps to the 4-state vector type when its fields are reg, as it
 * does for logic fields.
 */
class XVlogDPICTypeMapperManagerTest
{
	@Test
	void packedStructOfRegFieldsMapsToLogicVector(@TempDir Path dir) throws Exception
	{
		// Both struct fields are reg, a 4-bit vector and a single bit, with no logic field, and v
		// is a variable of that struct type.
		Path pkg = Files.writeString(dir.resolve("pkg.sv"), "package pkg;\n"
				+ "  typedef struct packed { reg [3:0] a; reg b; } regs_t;\n  regs_t v;\nendpackage\n");
		Path build = Files.writeString(dir.resolve("default.build"), pkg + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// Walks from library work to package pkg to field v; the false arguments are passed as
		// they stand.
		RfField v = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfPackage.class, "pkg", false).getLocalMember(RfField.class, "v", false);
		// assertSame requires the shared LOGIC_VEC_VAL_TYPE instance itself, not merely an equal
		// value.
		assertSame(XCAPILogicVecValType.LOGIC_VEC_VAL_TYPE, new XVlogDPICTypeMapperManager().mapType(v));
	}
}
