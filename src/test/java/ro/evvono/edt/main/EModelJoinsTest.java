package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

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

/**
 * The e build feeding the model code it has: enum types declared in a field, the predefined names
 * packing and covers, imports through SPECMAN_PATH (set with DVT_SPECMAN_PATH by the build file) and
 * shared files, exp and as computed macros, a module with a syntax error kept in the model, and the type and event
 * checks. One mixed build (the batch project is built once a JVM); each test reads its file's problems.
 */
class EModelJoinsTest
{
	private static List<String> problems;

	@BeforeAll
	static void build(@TempDir Path dir) throws Exception
	{
		String[][] files = { { "enums.e", "struct packet { kind : [SHORT, LONG]; len : uint; when LONG packet { x : uint; };\n"
				+ "    keep kind == SHORT => len < 4; };\nextend LONG packet {};\nextend PURPLE packet {};\n" },
				{ "implicit.e", "unit s { v : uint; l : list of bit; ps : list of in simple_port of bit is instance;\n"
						+ "    keep for each in ps { bind(it, external); };\n    f() is { pack(packing.low, v); unpack(packing.high, l, v); };\n};\n" },
				{ "lib/vip/vip_top.e", "struct vip_s { };\n" }, { "common/bus.e", "type bus_kind : [RD, WR];\n" },
				{ "agent_a/a.e", "import ../common/bus;\n" }, { "agent_b/b.e", "import ../common/bus;\n" },
				{ "tb/imports.e", "import ../agent_a/a, ../agent_b/b, vip/vip_top;\nstruct t { v : vip_s; k : bus_kind; };\n" },
				{ "macros.e", "define <is_zero'exp> \"is_zero <x'exp>\" as { (<x'exp> == 0) };\nstruct m { len : uint;\n"
						+ "    f() is { var b : bool = is_zero len; if is_zero len then { len = 1; }; };\n};\n" },
				{ "computed.e", "define <f2'struct_member> \"two_fields\" as computed { result = \"fa : uint;\"; };\n"
						+ "define <f3'struct_member> \"decl <d'any>\" as computed { result = <d'any>; };\n"
						+ "struct cs { two_fields; decl fb : bool; f() is { fa = 1; fb = TRUE; fa = \"x\"; }; };\n" },
				{ "a_types.e", "type t1 : [A1, B1];\nstruct sa { f : uint; g : t1 h : uint; };\nstruct sb { g : uint; };\n" },
				{ "b_user.e", "import a_types;\nstruct u { x : t1; y : sb; g() is {}; f() is {\n    g()\n    y = NULL;\n}; };\n" },
				{ "checks.e", "type color : [RED, GREEN];\nunit c { event e1; k : color; v : uint; i : int; l : list of uint; ll : list of list of uint;\n"
						+ "    f() @sys.any is { k = 5; v = \"hello\"; v = i; k = RED; l.add(k); ll.add(k); l.add(v);\n"
						+ "        l = {v; l; 1}; ll = {l; {1; 2}}; ll = {v}; l = {k}; wait @no_ev; emit e1; };\n    expect @no_ev2 => @e1;\n"
						+ "    p1 : in simple_port of uint is instance; p2 : out simple_port of bit is instance; p3 : out simple_port of uint is instance;\n"
						+ "    keep bind(p1, p2); keep bind(p1, p3); keep bind(p2, external);\n};\n" } };
		// Both variables point at lib, so "import vip/vip_top" in tb/imports.e resolves through
		// the Specman path.
		StringBuilder build = new StringBuilder("+dvt_env+DVT_SPECMAN_PATH=" + dir.resolve("lib") + "\n+dvt_env+SPECMAN_PATH=" + dir.resolve("lib") + "\n");
		for (String[] file : files)
		{
			// Names with a directory need that directory created before the write.
			Files.createDirectories(dir.resolve(file[0]).getParent());
			Path path = Files.writeString(dir.resolve(file[0]), "<'\n" + file[1] + "'>\n");
			// Files in a subdirectory, except those under tb, are left out of the list and reached
			// only through imports.
			build.append(file[0].contains("/") && !file[0].startsWith("tb") ? "" : path + "\n");
		}
		// common/bus.e is listed as well as imported by a.e and b.e, so the build meets it three
		// times; the imports test expects no problem from that.
		build.append(dir.resolve("common/bus.e")).append('\n');
		Path buildFile = Files.writeString(dir.resolve("default.build"), build);
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		// MixedBatchCompiler is given the build file directly, with no separate build-config calls
		// here.
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.E)).compile(new BatchCompilerArgs(buildFile.toString(), false, false, false,
				null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// Keeps the file name and the text before " at line ".
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
				.stream().map(pr -> Path.of(pr.getPath()).getFileName() + ":" + pr.getLine() + " " + pr.getMessage().split(" at line ")[0]).toList();
	}

	private static List<String> problemsOf(String... files)
	{
		// Compares the whole name before the first ':' with the given names, so each test must
		// list every file it owns.
		return problems.stream().filter(pr -> List.of(files).contains(pr.substring(0, pr.indexOf(':')))).toList();
	}

	@Test
	void makesATypeForTheEnumAFieldDeclares()
	{
		assertEquals(List.of("enums.e:5 NOT_A_SUBTYPE: 'PURPLE' is not a subtype of 'packet'"), problemsOf("enums.e"));
	}

	@Test
	void knowsPackingAndBindsOfIt()
	{
		assertEquals(List.of(), problemsOf("implicit.e"));
	}

	@Test
	void findsImportsThroughTheSpecmanPathAndLoadsASharedFileOnce()
	{
		assertEquals(List.of(), problemsOf("imports.e", "a.e", "b.e", "bus.e", "vip_top.e"));
	}

	@Test
	void expandsExpressionMacros()
	{
		assertEquals(List.of(), problemsOf("macros.e"));
	}

	@Test
	void expandsAsComputedMacros()
	{
		// the fields the computed texts declare are known, with their types
		assertEquals(List.of("computed.e:4 UNEXPECTED_TYPE: '\"x\"' is of type 'string', while expecting type 'uint'"), problemsOf("computed.e"));
	}

	@Test
	void keepsTheModelOfAModuleInErrorAndReportsAMissingSemicolonAfterACall()
	{
		assertEquals(List.of("a_types.e:3 SYNTAX: *** Error: ';' expected instead of ':'",
				"b_user.e:5 SYNTAX: *** Error: ';' expected instead of 'y'"), problemsOf("a_types.e", "b_user.e"));
	}

	/**
	 * v = i, l.add(v) and the list literals whose members agree raise nothing. Of the binds, only
	 * bind(p1, p2), of uint and bit, is reported.
	 */
	@Test
	void reportsTypeMismatchesAndUndefinedEvents()
	{
		assertEquals(List.of("checks.e:4 UNEXPECTED_TYPE: '5' is of type 'uint', while expecting type 'color'",
				"checks.e:4 UNEXPECTED_TYPE: '\"hello\"' is of type 'string', while expecting type 'uint'",
				"checks.e:4 UNEXPECTED_TYPE: 'k' is of type 'color', while expecting type 'uint' or 'list of uint'",
				"checks.e:4 UNEXPECTED_TYPE: 'k' is of type 'color', while expecting type 'uint' or 'list of list of uint'",
				"checks.e:5 UNEXPECTED_TYPE: 'v' is of type 'uint', while expecting type 'list of uint' or 'list of list of uint'",
				"checks.e:5 UNEXPECTED_TYPE: 'k' is of type 'color', while expecting type 'uint' or 'list of uint'",
				"checks.e:5 UNDEFINED_EVENT: Event 'c.no_ev' was not defined previously",
				"checks.e:6 UNDEFINED_EVENT: Event 'c.no_ev2' was not defined previously",
				"checks.e:8 BIND_ARGS_PORT_ELEM: Ports with associated element types that do not agree cannot be bound"), problemsOf("checks.e"));
	}
}
