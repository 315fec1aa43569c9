package ro.evvono.pssdt.model.reflection.elaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.PSSFileInfo;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.predefined.corelib.RfPredefinedCodeLoader;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.PSSCompiler;

/**
 * PSS files built as the project builds them (the core library first), with the semantic
 * problems the build reports: imports, single-statement constraints, collections, enum items
 * and template defaults build clean; handle names in inline constraints, pool binds and binds
 * resolve and solve; the semantic checks report what they check.
 */
class PSSImportsBindsAndChecksTest {

	@TempDir
	java.nio.file.Path dir;

	private final List<String> problems = new ArrayList<>();

	private RfProject rfProject;

	@Test
	void importsAndTypesBuildClean() throws Exception {
		// Package a comes before p in the same file. std_pkg and addr_reg_pkg are not declared
		// here; with no problem expected, they come from the core library build() parses first.
		build("package a { struct s { int x; } enum kind_e { RD, WR } }\n"
				+ "package p {\n"
				+ "  import std_pkg::*;\n"
				+ "  import addr_reg_pkg::*;\n"
				+ "  import a::*;\n"
				+ "  struct w <int W = 8> { rand bit[W] v; }\n"
				+ "  component pss_top {\n"
				+ "    covergroup k_cg (kind_e k) { k_cp : coverpoint k { bins rd = [RD]; } }\n"
				+ "    action entry {\n"
				+ "      s f; list<int> l; map<string,int> m; set<int> st; array<int,3> arr;\n"
				+ "      rand int x; rand bool b; rand kind_e k; rand w<> q; rand w<16> r;\n"
				+ "      constraint x > 0;\n"
				+ "      constraint { k != kind_e::RD; r.v == 5; }\n"
				+ "      k_cg cg(k);\n"
				+ "    }\n"
				+ "  }\n"
				+ "}\n");
		assertEquals(List.of(), problems);
		RfNamedElement entry = member(member(rfProject.getPackage("p"), "pss_top"), "entry");
		// q is w<>, so v takes the default W = 8; r is w<16>, so its v has 16 bits.
		assertEquals(8, SemanticUtils.nofBits((RfField) member(((RfField) member(entry, "q")).getAssociatedType(), "v")));
		assertEquals(16, SemanticUtils.nofBits((RfField) member(((RfField) member(entry, "r")).getAssociatedType(), "v")));
		// A bool counts as one bit.
		assertEquals(1, SemanticUtils.nofBits((RfField) member(entry, "b")));
	}

	@Test
	void handleNamesAndBindsResolveAndSolve() throws Exception {
		// entry should build and solve clean; bad_a holds the two faulty lines, a bind between
		// buffers of different types and an inline constraint on a name op_a lacks. hs[j] under
		// foreach and h1.val in h2's inline constraint must resolve, since no problem names them.
		build("package p {\n"
				+ "  buffer data_b { rand int v; }\n"
				+ "  buffer other_b { rand int w; }\n"
				+ "  component pss_top {\n"
				+ "    pool data_b dp;\n"
				+ "    bind dp { prod_a.o, cons_a.i };\n"
				+ "    action prod_a { output data_b o; }\n"
				+ "    action cons_a { input data_b i; }\n"
				+ "    action other_a { input other_b i; }\n"
				+ "    action op_a { rand int val; }\n"
				+ "    action entry {\n"
				+ "      rand int n; op_a h1, h2;\n"
				+ "      activity { h1; h2 with { val == h1.val + 1; val < n; }; do prod_a; do cons_a; }\n"
				+ "    }\n"
				+ "    action bad_a {\n"
				+ "      prod_a p1; other_a c1; op_a hs[2];\n"
				+ "      activity { p1; c1; bind p1.o c1.i; foreach (hs[j]) { hs[j]; } do op_a with { z == 3; }; }\n"
				+ "    }\n"
				+ "  }\n"
				+ "}\n");
		// Exactly these two, in this order; nothing about hs[j] or h1.val.
		assertEquals(List.of("ILLEGAL_BIND_STATEMENT: Illegal bind statement between 'p1.o' of type 'data_b' to 'c1.i' of type 'other_b'",
				"UNDECLARED_IDENTIFIER: Identifier 'z' is not declared"), problems);

		RfStruct component = (RfStruct) member(rfProject.getPackage("p"), "pss_top");
		Solver solver = ScenarioUtils.generateScenario(
				new ScenarioUtils.RootDescriptor(rfProject, null, component, (RfStruct) member(component, "entry")), 1L, true);
		List<BigInteger> values = new ArrayList<>();
		for (ActionInstance action : solver.getScenario().actionInstances) {
			// entry gives n, op_a handles give val, prod_a its output o, and anything else, here
			// cons_a, its input i.
			FieldInstance field = action.getFieldInstance(action.getRfAction().getName().equals("entry") ? "n"
					: action.getRfAction().getName().equals("op_a") ? "val"
							: action.getRfAction().getName().equals("prod_a") ? "o" : "i");
			// Buffer fields hold their value in v; a plain int field has no v member, so the field
			// itself is read.
			values.add((field.getFieldInstance("v") != null ? field.getFieldInstance("v") : field).getVariableValue()
					.getIntValue());
		}
		// entry, h1, h2, prod_a and cons_a make five; bad_a is not traversed from entry.
		assertEquals(5, values.size(), values.toString());
		// entry's n, h1, h2, the buffer the producer writes and the consumer reads
		assertEquals(values.get(1).add(BigInteger.ONE), values.get(2));
		// h2's val < n comes from the same inline constraint.
		assertTrue(values.get(2).compareTo(values.get(0)) < 0, values.toString());
		// The pool bind makes prod_a's output the buffer cons_a reads, so both show the same v.
		assertEquals(values.get(3), values.get(4));
	}

	@Test
	void semanticChecksReport() throws Exception {
		// Each line in entry breaks one check: one port given for two, a target function in
		// pre_solve, one argument for f2, a write to a static const, an undeclared template name,
		// and a do on a struct. tgt_f in exec body and {{x}} draw no problem.
		build("package p {\n"
				+ "  function int f2(int a, int b) { return a + b; }\n"
				+ "  import target C function void tgt_f(int a);\n"
				+ "  struct d_s { rand int q; }\n"
				+ "  component pss_top {\n"
				+ "    static const int K = 3;\n"
				+ "    covergroup two_cg (int a, int b) { a_cp : coverpoint a; }\n"
				+ "    action entry {\n"
				+ "      rand int y; int x;\n"
				+ "      two_cg cg(y);\n"
				+ "      exec pre_solve { tgt_f(1); }\n"
				+ "      exec post_solve { x = f2(1); K = 4; }\n"
				+ "      exec body { tgt_f(x); }\n"
				+ "      exec body SV = \"\"\"t({{x}}, {{zz}});\"\"\";\n"
				+ "      activity { do d_s; }\n"
				+ "    }\n"
				+ "  }\n"
				+ "}\n");
		// The list is compared in order, which here follows the source.
		assertEquals(List.of("COVERGROUP_INSTANCE_PORTS: Expecting '2' ports when instantiating 'two_cg', found '1'",
				"FUNCTION_CALL: Call of target function 'tgt_f' in solve phase is not allowed",
				"FUNCTION_CALL_ARGUMENTS: Expecting '2' arguments when calling 'f2', found '1'",
				"ILLEGAL_MODIFICATION: Illegal modification of an immutable attribute 'K'",
				"UNDECLARED_IDENTIFIER: Identifier 'zz' is not declared",
				"NOT_ALLOWED_TRAVERSAL: Traversal of 'd_s' is not allowed"), problems);
	}

	/**
	 * Parses and builds the core library the predefined code loader ships, then the given file; the
	 * syntax errors and the semantic problems the build reports go to problems
	 */
	private void build(String source) throws Exception {
		java.nio.file.Path file = dir.resolve("t.pss");
		Files.writeString(file, source);
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		rfProject = new RfProject(project, null) {
			@Override
			public boolean addSemanticError(int messageType, String pattern, LibraryPackageScope libraryPackageScope,
					int offsetStart, int offsetEnd, Map<String, Object> attributes, int line, ParserPath parserPath,
					Object... arguments) {
				problems.add(MessageFormat.format(pattern, arguments));
				return super.addSemanticError(messageType, pattern, libraryPackageScope, offsetStart, offsetEnd, attributes,
						line, parserPath, arguments);
			}
		};
		// The core library is taken as a file path, so its resource must resolve to a URI that
		// Paths.get accepts, such as a file on disk; a resource inside a jar would make it throw.
		String coreLibrary = Paths.get(RfPredefinedCodeLoader.class
				.getResource(RfPredefinedCodeLoader.PREDEF_FILES_LIST[0]).toURI()).toString();
		// The core library is file 1 and the test file 2; each index goes both to parseFile and to
		// PSSFileInfo, and is raised only after the build.
		int index = 1;
		for (String path : List.of(coreLibrary, file.toString())) {
			PSSCompiler compiler = new PSSCompiler();
			compiler.parseFile(path, "work", IBuildConfigParserConstants.LanguageSyntax.PSS, rfProject, null, false,
					index, 0, 10, null, null, null, false, false, null);
			// Parse errors of the core library land in problems too, so the clean-build tests also
			// require the library to parse clean.
			compiler.getErrorsMap().values().forEach(errors -> errors.forEach(e -> problems.add(e.getMessage(false))));
			rfProject.build(new PSSFileInfo(null, new ParserPath(path), null, compiler.getFileAST(), index++, false), false);
		}
	}

	private static RfNamedElement member(RfNamedElement scope, String name) {
		for (RfNamedElement element : scope.getLocalMembers()) {
			if (element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}
}
