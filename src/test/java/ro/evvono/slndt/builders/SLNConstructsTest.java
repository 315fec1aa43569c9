package ro.evvono.slndt.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfVarLayer;
import ro.evvono.slndt.model.reflection.RfManager;

/**
 * SLN constructs built as the SLN build runs once the licence check has passed, with the semantic
 * checks of a full build: a component, its actions with fields, a named constraint and an exec block (with an
 * sln activity among its actions), and a compound action's activity reach the model; an unknown type is still reported.
 */
class SLNConstructsTest
{
	@Test
	void buildsComponentsActionsConstraintsExecBlocksAndActivities(@TempDir Path dir) throws Exception
	{
		Path top = Files.writeString(dir.resolve("top.sln"), "<'\ncomponent dma_c {\n    channels : uint;\n    action xfer_a {\n        len : uint;\n"
				+ "        mode : no_such_type;\n        constraint len_c { len < 8; len > 0; };\n        exec code {\n            var copy : uint = len;\n"
				+ "            sln { xfer_a inner; constraint inner.len =.* 3; };\n        };\n    };\n    action main_a {\n        compound {\n            xfer_a x1;\n            xfer_a x2 {\n"
				+ "                constraint x2.len == 3;\n            };\n            before (x1, x2);\n        };\n    };\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.SLN));
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, build.toString(), EnumSet.of(LanguageKind.SLN));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		new SLNBuildContributor().build2(0, null, new NullProgressMonitor());
		RfProject project = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		// The asserted problems are read only after postFullBuild has added the full-build checks
		// to what build2 did.
		project.postFullBuild(true, true);

		RfStruct component = (RfStruct) project.getType(null, false, 0, "dma_c", Integer.MAX_VALUE);
		assertTrue(component.isSLNComponent());
		assertNotNull(component.getField("channels"));
		// Actions are looked up on their component, not as types of the project.
		RfStruct xfer = component.getSLNAction("xfer_a");
		assertNotNull(xfer.getField("len"));
		// Only the named constraint len_c is a key.
		assertEquals(List.of("len_c"), List.copyOf(xfer.getRawConstraints().keySet()));
		// Each action-typed declaration is followed by an "it" that the source never writes; here
		// that is inner in the sln block. copy comes first, from the exec block's var.
		assertEquals(List.of("copy", "inner", "it"), vars(xfer.getLayers().get(0)));
		// The compound block is the first child of main_a's first layer.
		RfDefElement compound = component.getSLNAction("main_a").getLayers().get(0).getChildren().get(0);
		assertEquals(RfActionBlockLayer.ActionKind.COMPOUND_ACTION, ((RfActionBlockLayer) compound).getActionKind());
		// Both x1 and x2 get their own "it", even though only x2 has a block.
		assertEquals(List.of("x1", "it", "x2", "it"), vars(compound));

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// The list must hold exactly this one entry; any other problem, or a different line, fails
		// the test.
		assertEquals(List.of(top + ":6 UNDEFINED_TYPE: No type called 'no_such_type'"),
				problems.stream().map(p -> p.getPath() + ":" + p.getLine() + " " + p.getMessage()).toList());
	}

	/** The names of the variables declared in the layer and the layers under it, in order. */
	private static List<String> vars(RfDefElement layer)
	{
		// This is depth-first in child order: a var layer gives its name, and any other layer is
		// searched for more.
		return layer.getChildren().stream()
				.flatMap(c -> c instanceof RfVarLayer ? Stream.of(c.getNamedElement().getName()) : vars(c).stream()).toList();
	}
}
