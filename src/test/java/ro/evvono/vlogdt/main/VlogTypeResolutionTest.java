/*
 * Compiles a package and a top module through the batch compiler once for the whole class and
 * keeps two shared results. The first is the ILLEGAL_ASSIGNMENT and SELECT_NOT_ALLOWED problems as
 * sorted "line message" strings, and the second is the batch project's work library. Each test
 * reads one of these, either looking up a type alias or struct in the library and checking what it
 * resolves to, or comparing the problem list.
 */
package ro.evvono.vlogdt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * Types of the SystemVerilog batch build: typedefs named like the package typedefs they rename,
 * the bit fields of a packed struct holding a packed union, and the slice of an unpacked array.
 */
class VlogTypeResolutionTest
{
	/**
	 * Filled once by build and only read by the tests, so the tests do not depend on the order
	 * they run in.
	 */
	private static List<String> problems;
	/**
	 * The library named work in the batch project's SystemVerilog project, where both p and top
	 * are looked up.
	 */
	private static RfLibrary work;

	@BeforeAll
	static void build(@TempDir Path dir) throws Exception
	{
		// p names class kc as t, renames logic [3:0] as u and then u as v, and declares s_t, a
		// packed struct whose first member is a packed union u of a and b, followed by d.
		Path pkg = Files.writeString(dir.resolve("p.sv"), "package p;\n  class kc; endclass\n  typedef kc t;\n"
				+ "  typedef logic [3:0] u;\n  typedef u v;\n"
				+ "  typedef struct packed { union packed { logic [3:0] a; logic [3:0] b; } u; logic d; } s_t;\n"
				+ "endpackage\n");
		// top reuses p's names t and v. The assignment of q[1:2] into w fits, q[0:2] puts three
		// elements into two, and q[1:2][0] selects from the slice.
		Path top = Files.writeString(dir.resolve("top.sv"), "module top;\n  typedef p::t t;\n  typedef p::v v;\n  t h = new;\n"
				+ "  int q[4]; int w[2]; int n;\n  initial begin\n    q = '{1, 2, 3, 4};\n"
				+ "    w = q[1:2];\n    w = q[0:2];\n    n = q[1:2][0];\n    $display(h, w, n);\n  end\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + pkg + "\n" + top + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// (?s) lets the pattern match messages that span lines, and sorting keeps the list
		// independent of the order of reports.
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> p.getMessage().matches("(?s)(ILLEGAL_ASSIGNMENT|SELECT_NOT_ALLOWED).*"))
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		work = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work");
	}

	/** typedef p::t t resolves through p's own t to the class it names. */
	@Test
	void typedefOfPackageTypedefWithTheSameName()
	{
		RfTypeAlias t = work.getLocalMember(RfModule.class, "top", false).getLocalMember(RfTypeAlias.class, "t", false);
		assertEquals("kc", String.valueOf(t.getTranslatedType2()));
	}

	/** typedef p::v v takes the data type that p's v renames. */
	@Test
	void dataTypeOfPackageTypedefWithTheSameName()
	{
		RfTypeAlias v = work.getLocalMember(RfModule.class, "top", false).getLocalMember(RfTypeAlias.class, "v", false);
		assertEquals("logic[3:0]", String.valueOf(v.getTranslatedDataType()));
	}

	/** A member of the union is named through the union. */
	@Test
	void unionMembersOfAPackedStruct()
	{
		RfPackage p = work.getLocalMember(RfPackage.class, "p", false);
		String name = p.getLocalMember(RfTypeAlias.class, "s_t", false).getDataType().getType();
		// The expected order puts the union's members, b before a, ahead of the union u itself,
		// with d last.
		assertEquals(List.of("u.b", "u.a", "u", "d"), p.getLocalMember(RfStruct.class, name, false).getOrderedBitFieldNames());
	}

	/** q[1:2] is two elements: three do not fit, and an element of the slice can be selected. */
	@Test
	void sliceOfAnUnpackedArray()
	{
		assertEquals(List.of("9 ILLEGAL_ASSIGNMENT: Illegal assignment to type 'int #[0:1]' from type 'int #[0:2]' (arrays have incompatible dimensions)"),
				problems);
	}
}
