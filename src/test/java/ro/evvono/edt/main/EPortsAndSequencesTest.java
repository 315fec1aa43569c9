package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * Port fields (simple, event, buffer and method ports with their direction and element type), width
 * and range modifiers of scalar types, and a sequence statement declaring the struct of its name, its
 * kind and its driver.
 */
class EPortsAndSequencesTest
{
	@Test
	void buildsPortFieldsAndTheStructOfASequence(@TempDir Path dir) throws Exception
	{
		Path top = Files.writeString(dir.resolve("top.e"), "<'\nmethod_type check_t(x : uint) : bool;\n"
				+ "unit u {\n    p : in simple_port of bit is instance;\n    q : uint;\n    ev : out event_port is instance;\n"
				+ "    buf : in buffer_port of uint (bits: 8) is instance;\n    w : int (bits: 4) [0..5];\n"
				+ "    bad : no_such_t (bits: 2);\n};\n"
				+ "struct my_item like any_sequence_item { x : uint; };\n"
				+ "sequence my_seq using item = my_item;\n"
				+ "extend my_seq { y : uint; };\n"
				+ "extend my_seq_kind : [BURST];\nextend BURST my_seq { n : uint; };\nextend my_seq_driver { k : uint; };\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");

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
		RfStruct unit = (RfStruct) project.getType(null, false, 0, "u", Integer.MAX_VALUE);
		RfField p = unit.getField("p");
		assertTrue(p.is_port_instance());
		// The element type is read from "of bit".
		assertEquals("bit", p.getTypeInfo().elemTypeName);
		assertTrue(unit.getField("ev").is_port_instance());
		// The (bits: 8) modifier leaves the element type name as uint.
		assertEquals("uint", unit.getField("buf").getTypeInfo().elemTypeName);
		// q follows a port field and must still be read as a plain field.
		assertNotNull(unit.getField("q"));
		RfStruct sequence = (RfStruct) project.getType(null, false, 0, "my_seq", Integer.MAX_VALUE);
		assertNotNull(sequence.getField("y"));
		// The driver made by the sequence statement is a unit.
		assertTrue(((RfStruct) project.getType(null, false, 0, "my_seq_driver", Integer.MAX_VALUE)).isUnit());
		assertEquals(List.of(top + ":9 UNDEFINED_TYPE: No type called 'no_such_t'"),
				DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
						.stream().map(pr -> pr.getPath() + ":" + pr.getLine() + " " + pr.getMessage()).toList());
	}
}
