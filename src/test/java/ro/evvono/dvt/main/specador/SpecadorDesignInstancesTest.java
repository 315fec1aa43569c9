package ro.evvono.dvt.main.specador;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.specador.SpecadorExitCode;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.specador.ModuleWrapper;

/**
 * The instances of a module, as the module page's data model gets them with the project's design tops:
 * every top design above them is listed once under "top", in the elaborated project of
 * SpecadorMemberPagesTest's preview run.
 */
class SpecadorDesignInstancesTest {

	@Test
	void everyTopAboveTheInstancesIsListed(@TempDir Path dir) throws Exception {
		String[] args = SpecadorMemberPagesTest.project(dir, "vlog", "top.sv", "module leaf; endmodule\n"
				+ "module mid; leaf l1(); leaf l2(); endmodule\n" + "module t1; mid m(); endmodule\n"
				+ "module t2; mid m(); endmodule\n");
		SpecadorPreviewTest.PreviewRun preview = new SpecadorPreviewTest.PreviewRun(args, module("leaf"));
		assertEquals(SpecadorExitCode.SUCCESS, preview.execute());
		List<IRfDesignElement> tops = List.of(module("t1"), module("t2"));
		List<String> listed = new ModuleWrapper(preview.getModel(), module("leaf")).getInstances(tops).get("top").stream()
				.map(t -> t.getName()).collect(Collectors.toList());
		assertEquals(List.of("t1", "t2"), listed);
	}

	private static RfModule module(String name) {
		RfLibrary work = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work");
		return work.getLocalMember(RfModule.class, name, false);
	}
}
