package ro.evvono.vlogdt.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * The forms of the port connections the parser gives an instance: .name, .name() and .* are the
 * model's implicit named, named unconnected and wildcard connections; an ordered list keeps its
 * connections up to the first expression that is no tree.
 */
class VlogPortConnectionsTest
{
	@Test
	void connectionFormsAndAnOrderedListCutAtAnExpressionThatIsNoTree(@TempDir Path dir) throws Exception
	{
		// u_cut's second connection is an assignment pattern, the expression the parser gives no
		// tree. Its ordered list stops there, so y is dropped too.
		Path sv = Files.writeString(dir.resolve("top.sv"), "module sub(input logic a, input logic b, output logic y);\nendmodule\n"
				+ "module top;\n  logic a, b, y;\n  sub u_forms(.a, .b(), .*);\n  sub u_cut(a[0], '{2{b}}, y);\nendmodule\n");
		// There is no -top here; the build file lists only the source.
		Path build = Files.writeString(dir.resolve("default.build"), sv + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// After the build, top is looked up in the work library of the batch project.
		RfModule top = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfModule.class, "top", false);

		// Connections come in source order: .a, then .b(), then .*.
		List<IHidOperator> forms = PortConnectionOperatorVisitor.getPortConnections(top.getLocalMember(RfInstance.class, "u_forms", false), false);
		assertEquals(3, forms.size());
		assertTrue(PortConnectionUtils.isImplicitNamedConnected(forms.get(0)) && "a".equals(PortConnectionUtils.getPortName(forms.get(0))));
		assertTrue(PortConnectionUtils.isFullNamedUnconnected(forms.get(1)) && "b".equals(PortConnectionUtils.getPortName(forms.get(1))));
		assertTrue(PortConnectionUtils.isDotStarConnected(forms.get(2)));

		List<IHidOperator> cut = PortConnectionOperatorVisitor.getPortConnections(top.getLocalMember(RfInstance.class, "u_cut", false), false);
		// Only a[0], the connection before the pattern, is kept.
		assertEquals(1, cut.size());
		assertTrue(PortConnectionUtils.isOrderedConnected(cut.get(0)));
		assertEquals("a[0]", HidUtils.toNiceString(PortConnectionUtils.getSignal(cut.get(0))));
	}
}
