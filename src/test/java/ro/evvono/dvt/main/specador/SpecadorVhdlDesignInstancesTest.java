/*
 * Builds a VHDL project in which mid instantiates leaf twice, and t1 and t2 each instantiate mid.
 * It runs the Specador preview for leaf's architecture and looks up t1 and t2 in the elaboration
 * memory to use as the tops. It then checks that ArchitectureWrapper lists both tops under "top",
 * each once and in that order.
 */
package ro.evvono.dvt.main.specador;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.specador.SpecadorExitCode;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.specador.ArchitectureWrapper;

/**
 * The VHDL twin of SpecadorDesignInstancesTest: every top design above an architecture's instances is
 * listed once under "top".
 */
class SpecadorVhdlDesignInstancesTest {

	@Test
	void everyTopAboveTheInstancesIsListed(@TempDir Path dir) throws Exception {
		// SpecadorMemberPagesTest.project writes top.vhd into the folder and returns the arguments
		// the preview run is started with.
		String[] args = SpecadorMemberPagesTest.project(dir, "vhdl", "top.vhd", "entity leaf is\nend entity;\n"
				+ "architecture rtl of leaf is\nbegin\nend architecture;\n"
				+ "entity mid is\nend entity;\narchitecture rtl of mid is\nbegin\n"
				+ "  l1 : entity work.leaf;\n  l2 : entity work.leaf;\nend architecture;\n"
				+ "entity t1 is\nend entity;\narchitecture rtl of t1 is\nbegin\n  m : entity work.mid;\nend architecture;\n"
				+ "entity t2 is\nend entity;\narchitecture rtl of t2 is\nbegin\n  m : entity work.mid;\nend architecture;\n");
		SpecadorPreviewTest.PreviewRun preview = new SpecadorPreviewTest.PreviewRun(args, leaf());
		assertEquals(SpecadorExitCode.SUCCESS, preview.execute());
		// The elaboration memory is read only after execute has returned SUCCESS.
		ELManager manager = RfMixedLangManager.getInstance().getELManager(preview.getModel().getProject());
		// The tops are taken from the elaboration memory by path.
		List<IRfDesignElement> tops = List.of((IRfDesignElement) manager.getMemory().getElement(ElementPath.from("t1", "."), false),
				(IRfDesignElement) manager.getMemory().getElement(ElementPath.from("t2", "."), false));
		// both tops' architectures are named rtl, so the listed design elements are compared
		List<Object> listed = new ArchitectureWrapper(preview.getModel(), leaf()).getInstances(tops).get("top").stream()
				.map(t -> t.getNamedElement()).collect(Collectors.toList());
		// Compared by element, in order t1 then t2; a duplicate or a missing top would change the
		// list.
		assertEquals(tops, listed);
	}

	/**
	 * Finds entity leaf in the work library and takes its first architecture, the only one, rtl.
	 */
	private static RfArchitecture leaf() {
		return ((RfEntity) ro.evvono.vhdldt.model.reflection.RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT)
				.getLocalLibrary("work").getLocalMember(RfEntity.class, "leaf")).getArchitectures().get(0);
	}
}
