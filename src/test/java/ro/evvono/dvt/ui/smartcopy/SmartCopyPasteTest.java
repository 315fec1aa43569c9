package ro.evvono.dvt.ui.smartcopy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyConstants.SmartCopyOperation;
import ro.evvono.dvt.ui.smartcopy.SmartCopyEditorEndActionCommon.SmartCopyAgent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * Code Factory's paste of a smart-copied VHDL entity or SystemVerilog module, as the end action
 * prepares it: the unit is morphed into its parameters and ports and written with the built-in
 * template of the operation. Both units are built in one mixed-language batch build.
 */
class SmartCopyPasteTest {

	/**
	 * One static build, in a temp folder, is shared by all the tests in the class.
	 */
	@BeforeAll
	static void build(@TempDir Path dir) throws Exception {
		Path alu = Files.writeString(dir.resolve("alu.vhd"), "entity alu is\n"
				+ "  port (a : in bit_vector(7 downto 0); sel : in integer range 0 to 3; y : out boolean);\n"
				+ "end entity;\n");
		Path adder = Files.writeString(dir.resolve("adder.sv"), "module adder #(parameter W = 4, localparam N = W)\n"
				+ "  (input [W-1:0] a, output [W-1:0] y);\nendmodule\n");
		Path mems = Files.writeString(dir.resolve("mems.sv"), "module mems(input logic [7:0] mem [0:3]);\nendmodule\n");
		// The build file lists the three source paths, one per line.
		Path build = Files.writeString(dir.resolve("default.build"), alu + "\n" + adder + "\n" + mems + "\n");
		BuildConfigManager.markInitialized();
		// Both natures are set so the VHDL and SystemVerilog units land in the one batch project
		// that the tests read back.
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL, LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VHDL, LanguageKind.VLOG)).compile(new BatchCompilerArgs(
				build.toString(), false, false, false, null, false, null, null, null, false, false, false, false,
				new ArrayList<>(), new ArrayList<>()));
	}

	@Test
	void aVhdlPortListPastesAsSignalDeclarations() {
		// The entity is looked up in the "work" library of the batch project.
		RfEntity entity = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfEntity.class, "alu");

		String pasted = new SmartCopyAgent().paste(new SmartCopyOrder(null, entity.getDeclaration(), LanguageKind.VHDL),
				new SmartCopyIdentity(SmartCopyOperation.PASTE_AS_SIGNALS, LanguageKind.VHDL)).getPattern();

		// Each port becomes one signal with its direction dropped. The type is kept as written,
		// including "range 0 to 3".
		assertEquals("signal a : bit_vector(7 downto 0);\nsignal sel : integer range 0 to 3;\nsignal y : boolean;\n", pasted);
	}

	@Test
	void aVlogModulePastesAsAnInstanceWithItsHeaderParameters() {
		RfModule module = ro.evvono.vlogdt.model.reflection.RfManager.getInstance()
				.getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work").getLocalMember(RfModule.class, "adder", false);

		String pasted = new SmartCopyAgent().paste(new SmartCopyOrder(null, module.getDeclaration(), LanguageKind.VLOG),
				new SmartCopyIdentity(SmartCopyOperation.PASTE_AS_INSTANCE, LanguageKind.VLOG)).getPattern();

		// the localparam of the header is not overridable and stays out
		assertEquals("adder #(\n  .W(W)\n) adder_inst (\n  .a(a),\n  .y(y)\n);\n", pasted);
	}

	@Test
	void aVlogPortListPastesAsSignalsWithTheirUnpackedDimensions() {
		RfModule module = ro.evvono.vlogdt.model.reflection.RfManager.getInstance()
				.getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work").getLocalMember(RfModule.class, "mems", false);

		String pasted = new SmartCopyAgent().paste(new SmartCopyOrder(null, module.getDeclaration(), LanguageKind.VLOG),
				new SmartCopyIdentity(SmartCopyOperation.PASTE_AS_LOGIC_SIGNALS, LanguageKind.VLOG)).getPattern();

		// The direction is dropped. The packed range [7:0] stays before the name and the unpacked
		// [0:3] after it.
		assertEquals("logic [7:0] mem [0:3];\n", pasted);
	}
}
