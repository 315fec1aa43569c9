package ro.evvono.vlogdt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPort;

/**
 * The unpacked dimensions of a declared name stay in its data type: a port's signature keeps
 * them, and the fixed, queue, dynamic and associative forms are told apart.
 */
class VlogUnpackedDimensionsTest
{
	@Test
	void unpackedDimensionsStayInTheDeclaredTypes(@TempDir Path dir) throws Exception
	{
		Path sv = Files.writeString(dir.resolve("top.sv"), "module top(input logic [7:0] mem [0:3]);\n"
				+ "  logic [7:0] arr [4];\n  int q[$];\n  int bq[$:7];\n  int da[];\n  int aa[string];\n  int wa[*];\n"
				+ "endmodule\n");
		// With no -top line, only the declarations are read here.
		Path build = Files.writeString(dir.resolve("default.build"), sv + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		RfModule top = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfModule.class, "top", false);

		// mem is a port, so it is an RfPort and type() cannot reach it. Its signature ends with
		// the dimension written after the name.
		String signature = top.getLocalMember(RfPort.class, "mem", false).getSignature();
		assertTrue(signature.endsWith("[0:3]"), signature);

		// The size form is kept as written, "[4]", and is not turned into a range.
		assertEquals("[4]", type(top, "arr").getUnpackedDimensionString());
		// The unbounded queue q[$] is a queue but not a bound queue. bq[$:7] keeps its bound in
		// the text.
		assertTrue(type(top, "q").isQueue() && !type(top, "q").isBoundQueue());
		assertTrue(type(top, "bq").isBoundQueue());
		assertEquals("[$:7]", type(top, "bq").getUnpackedDimensionString());
		assertTrue(type(top, "da").isDynamicArray());
		// An associative array's index type is kept by its name.
		assertEquals("[string]", type(top, "aa").getUnpackedDimensionString());
		assertTrue(type(top, "wa").isAssociativeWildcardArray());
	}

	private static DataType type(RfModule module, String name)
	{
		return module.getLocalMember(RfField.class, name, false).getDataType();
	}
}
