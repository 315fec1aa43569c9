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
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The e build behind its licence check: an action or an import missing its ';' at a line end (EModuleParser.recover,
 * importStatement, newExpression), interface ports using a prefix, subtypes and package types after is a and new.
 */
class ERecoveryAndSyntaxFormsTest {

	private static final String[][] FILES = { { "body1.e", "struct pkt {\n    len : uint;\n    m() is {\n        var x : uint = 5\n"
			+ "        var y : uint = x;\n        len = y;\n    };\n};\n" },
			{ "body2.e", "extend pkt {\n    n() is {\n        var q : pkt = new\n        q.len = 3;\n    };\n};\n" },
			{ "body3.e", "extend pkt {\n    o() is {\n        var q : pkt = new\n        print q;\n    };\n};\n" },
			{ "m1.e", "struct m1_s { a : uint; };\n" },
			{ "imports.e", "import m1\nstruct s_s { x : uint; };\nextend sys { s : s_s; };\n" },
			{ "ubus.e", "package ubus;\nstruct ubus_transfer { addr : uint; };\n" },
			{ "forms.e", "import ubus;\nstruct tr_s { a : uint; };\nunit mon_u {\n"
					+ "    tr_in : in interface_port of tlm_analysis of tr_s using prefix = tr_ is instance;\n    tr_write(t : tr_s) is { };\n};\n"
					+ "struct packet {\n    has_crc : bool;\n    when TRUE'has_crc packet { crc : uint; };\n"
					+ "    m() is {\n        if me is a TRUE'has_crc packet (cp) { print cp.crc; };\n"
					+ "        var c : TRUE'has_crc packet = new TRUE'has_crc packet;\n        var t : ubus::ubus_transfer = new ubus::ubus_transfer;\n"
					+ "        print c.as_a(TRUE'has_crc packet).crc, t.addr;\n    };\n};\n" } };

	@TempDir
	static Path dir;

	static List<String> problems;

	@BeforeAll
	static void build() throws Exception {
		StringBuilder files = new StringBuilder();
		for (String[] file : FILES) {
			files.append(Files.writeString(dir.resolve(file[0]), "<'\n" + file[1] + "'>\n")).append('\n');
		}
		Path build = Files.writeString(dir.resolve("default.build"), files);
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();
		// Paths are cut to the file name because the temporary directory varies. Messages are cut
		// at the first newline or " at line ", so only their first line is compared.
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
				.stream().map(pr -> Path.of(pr.getPath()).getFileName() + ":" + pr.getLine() + " " + pr.getMessage().split("\n| at line ")[0]).toList();
	}

	private static List<String> problemsOf(String... files) {
		// The file name is everything before the first ':', which every entry starts with.
		return problems.stream().filter(pr -> List.of(files).contains(pr.substring(0, pr.indexOf(':')))).toList();
	}

	@Test
	void anActionMissingItsSemicolonKeepsItsLocal() {
		assertEquals(List.of("body1.e:6 SYNTAX: *** Error: ';' expected instead of 'var'", "body2.e:5 SYNTAX: *** Error: ';' expected instead of 'q'",
				"body3.e:5 SYNTAX: *** Error: ';' expected instead of 'print'"), problemsOf("body1.e", "body2.e", "body3.e"));
	}

	@Test
	void anImportMissingItsSemicolonEndsAtItsLine() {
		// m1.e is included so that a failed import of m1 would show here. Only the syntax error is
		// expected, so the import without ';' still resolves m1.
		assertEquals(List.of("imports.e:3 SYNTAX: *** Error: ';' expected instead of 'struct'"), problemsOf("m1.e", "imports.e"));
	}

	@Test
	void portPrefixesSubtypesAndPackageTypesAreRead() {
		// No problem at all, including none for the ubus:: types declared in the package file
		// ubus.e.
		assertEquals(List.of(), problemsOf("ubus.e", "forms.e"));
	}
}
