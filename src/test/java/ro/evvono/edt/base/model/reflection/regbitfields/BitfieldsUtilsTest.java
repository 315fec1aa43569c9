package ro.evvono.edt.base.model.reflection.regbitfields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.diagrams.bitfield.BitFieldFactory;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.main.EBatchCompiler;

/**
 * The bitfield diagram of a vr_ad register kind (an e enum), after the e build that runs once the
 * licence check has passed.
 */
class BitfieldsUtilsTest {

	@Test
	void theRegisterKindsDiagramListsThePhysicalFieldsOfItsRegister(@TempDir Path dir) throws Exception {
		Path vrAd = Files.writeString(dir.resolve("vr_ad.e"), "<'\npackage vr_ad;\ntype vr_ad_reg_kind : [NONE];\n"
				+ "struct vr_ad_reg {\n    kind : vr_ad_reg_kind;\n};\n'>\n");
		// Fields marked % are physical; count has no %, so the diagram leaves it out.
		Path regs = Files.writeString(dir.resolve("regs.e"), "<'\nextend vr_ad_reg_kind : [STATUS];\n"
				+ "extend STATUS vr_ad_reg {\n    %ready : bit;\n    %code : byte;\n    count : uint;\n};\n'>\n");
		// The build file lists vr_ad.e before regs.e, which extends its enum and struct.
		Path build = Files.writeString(dir.resolve("default.build"), vrAd + "\n" + regs + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));

		RfProject project = (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(RfMixedLangManager.BATCH_PROJECT,
				LanguageKind.E.NATURE_ID, false);
		// An empty prefix matches every item; the filter then picks STATUS.
		RfEnum status = ((RfScalarType) project.getType("vr_ad", true, 1, "vr_ad_reg_kind", -1)).getEnumsWithPrefix(2, "").stream()
				.filter(item -> item.getName().equals("STATUS")).findFirst().get();
		// the diagram the inspect view draws for a selected register kind
		BitFieldModel model = BitFieldFactory.getModel(status, null);
		// Reserved rows are dropped, and columns 0, 2 and 3 give name, position and size: ready is
		// one bit at 0, and code, a byte, follows at bit 1 with size 8.
		List<String> rows = model.getRows().stream().filter(row -> !((BitField) row).isReserved())
				.map(row -> model.getCell(row, 0) + " " + model.getCell(row, 2) + " " + model.getCell(row, 3)).toList();

		// name, position and size of the physical fields, in declaration order
		assertEquals(List.of("ready 0 1", "code 1 8"), rows);
	}
}
