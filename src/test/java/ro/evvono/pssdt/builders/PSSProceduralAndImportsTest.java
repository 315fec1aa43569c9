package ro.evvono.pssdt.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import antlr.collections.AST;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.PSSFileInfo;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.parser.EAST;
import ro.evvono.pssdt.parser.PSSCompiler;
import ro.evvono.pssdt.parser.PSSParserTokenTypes;
import ro.evvono.pssdt.parser.RfWalker;

/**
 * Imported functions and classes, target templates and target code, compile if/assert/has, the
 * build's static const overrides, and procedural code (repeat, repeat-while, while, foreach,
 * match, break, continue, super, casts, aggregate literals, selects and bit slices, sized numbers,
 * static paths and members after them), parsed by the compiler and built into the model: the
 * declarations are model elements, only the active compile-if branch is built, every name
 * resolves, and the overrides' values that are no constants are reported.
 */
class PSSProceduralAndImportsTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void buildsImportsCompileIfAndProceduralCode() throws Exception {
		java.nio.file.Path file = dir.resolve("t.pss");
		// The override block names constants by full path: K and T get a number and a string,
		// while N gets a bare name, which is no constant.
		Files.writeString(file, "__DVT__STATIC__CONST__OVERRIDE__ {\n"
				+ "  p::pss_top::K 5;\n"
				+ "  p::K -1;\n"
				+ "  p::pss_top::N OTHER;\n"
				+ "  p::pss_top::T \"text\";\n"
				+ "};\n"
				+ "package p {\n"
				+ "  import function void ext_f(int a);\n"
				+ "  import solve function ext_f;\n"
				+ "  import class cls_c { function void m(int a); }\n"
				+ "  target C function void tf(int a) = \"\"\" printf(\"%d\", a); \"\"\";\n"
				+ "  compile if (1) { struct C1 { rand int c; } } else { struct C2 { } }\n"
				+ "  compile assert (1 > 0, \"always\");\n"
				+ "  enum color_e { RED, GREEN }\n"
				+ "  struct S { int a; int b; }\n"
				+ "  component pss_top {\n"
				+ "    static const int K = 3;\n"
				+ "    S cs;\n"
				+ "    compile if (compile has(C1)) { int w; }\n"
				+ "    exec body C = \"\"\" do_it(); \"\"\";\n"
				+ "    exec file \"out.txt\" = \"text\";\n"
				+ "    action A {\n"
				+ "      rand int x;\n"
				+ "      bit[8] arr[4];\n"
				+ "      exec post_solve {\n"
				+ "        int s = 0;\n"
				+ "        repeat (i : 3) { s += i; }\n"
				+ "        repeat { s += 1; } while (s < 10);\n"
				+ "        while (s > 0) { s -= 1; if (s == 5) break; continue; }\n"
				+ "        foreach (e : arr) { s += e; }\n"
				+ "        match (x) { [0..1] : s = 1; default : s = 2; }\n"
				+ "        bit[8] v = 8'hFF;\n"
				+ "        v[3:0] = 4'd3;\n"
				+ "        s = (int) v + arr[1];\n"
				+ "        S st = {.a = 1, .b = 2};\n"
				+ "        color_e c = color_e::RED;\n"
				+ "        s = pss_top::cs.a;\n"
				+ "        ext_f(s);\n"
				+ "        compile if (1) { x = 2; }\n"
				+ "        super;\n"
				+ "      }\n"
				+ "    }\n"
				+ "  }\n"
				+ "}\n");
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		RfProject rfProject = new RfProject(project, null);
		PSSCompiler compiler = new PSSCompiler();
		compiler.parseFile(file.toString(), "work", IBuildConfigParserConstants.LanguageSyntax.PSS, rfProject, null, false,
				1, 0, 10, null, null, null, false, false, null);
		assertTrue(compiler.getErrorsMap().isEmpty(), compiler.getErrorsMap().toString());
		AST ast = compiler.getFileAST();
		rfProject.build(new PSSFileInfo(null, new ParserPath(file.toString()), null, ast, 1, false), false);

		// Each name maps to its last resolution in tree order; for a, that is the a in
		// pss_top::cs.a near the end of the body.
		Map<String, Object> results = new HashMap<>();
		List<Integer> types = new ArrayList<>();
		List<String> unresolved = new ArrayList<>();
		walk(ast, results, types, unresolved);
		assertEquals(List.of(), unresolved);
		RfNamedElement pkg = rfProject.getPackage("p");
		assertTrue(member(pkg, "ext_f") instanceof RfMethod);
		assertTrue(member(pkg, "tf") instanceof RfMethod);
		RfStruct importedClass = (RfStruct) member(pkg, "cls_c");
		assertEquals(StructKind.IMPORT_CLASS, importedClass.getStructKind());
		assertTrue(member(importedClass, "m") instanceof RfMethod);
		assertTrue(member(pkg, "C1") instanceof RfStruct);
		// compile if (1) takes the first branch, so C2 in the else branch is never built.
		assertNull(member(pkg, "C2"));
		// i comes from repeat (i : 3) and e from foreach (e : arr).
		assertTrue(results.get("i") instanceof RfField.RfIndexField);
		assertTrue(results.get("e") instanceof RfField.RfIteratorField);
		// after a static path, a name is a member of the path's type
		assertEquals(member(pkg, "S"), ((RfNamedElement) results.get("a")).getEnclosingScope());

		AST overrides = rfProject.getStaticConstOverrideAST();
		assertEquals(PSSParserTokenTypes.STATIC_REF_PATH, overrides.getFirstChild().getType());
		assertEquals(PSSParserTokenTypes.STATIC_CONST_OVERRIDE_ERROR,
				overrides.getFirstChild().getNextSibling().getNextSibling().getType());
		// the build evaluates the overrides of its top file: a name is no constant, a number or a string is one
		PrintStream err = System.err;
		// The walker reports to System.err, which is redirected to capture the messages and
		// restored in finally even if the walk throws.
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			ParserPath parserPath = new ParserPath(file.toString());
			new RfWalker(rfProject, rfProject.getFileInstancesMap().getFileInstances(parserPath).get(0), false,
					rfProject.getFileDefUsingParserPath(parserPath)).staticConstOverrideEval(true);
		} finally {
			System.setErr(err);
		}
		// N is overridden with the name OTHER, so it must be reported.
		assertTrue(log.toString().contains("Static const override of p::pss_top::N is not a constant"), log.toString());
		// The overrides of K (5) and T ("text") are constants and must not be reported.
		assertFalse(log.toString().contains("override of p::pss_top::K ") || log.toString().contains("::T "), log.toString());
		// Each listed node type must occur somewhere in the tree; the failure message gives the
		// missing type by number.
		for (int type : new int[] { PSSParserTokenTypes.IMPORT_FUNCTION, PSSParserTokenTypes.TARGET_TEMPLATE_FUNCTION,
				PSSParserTokenTypes.COMPILE_ASSERT, PSSParserTokenTypes.COMPILE_HAS_EXPR,
				PSSParserTokenTypes.EXEC_BLOCK_TARGET_CODE, PSSParserTokenTypes.EXEC_BLOCK_TARGET_FILE,
				PSSParserTokenTypes.TRIPLE_DOUBLE_QUOTED_STRING_END, PSSParserTokenTypes.PROCEDURAL_REPEAT_WHILE,
				PSSParserTokenTypes.PROCEDURAL_WHILE_REPEAT, PSSParserTokenTypes.LITERAL_break,
				PSSParserTokenTypes.LITERAL_continue, PSSParserTokenTypes.NUMBER_1, PSSParserTokenTypes.SELECT_BIT_SLICE,
				PSSParserTokenTypes.SELECT_LIST_ITEM, PSSParserTokenTypes.CAST_EXPRESSION, PSSParserTokenTypes.STRUCT_INIT,
				PSSParserTokenTypes.COMPILE_IF_PROCEDURAL, PSSParserTokenTypes.EXEC_BODY_SUPER }) {
			assertTrue(types.contains(type), PSSParserTokenTypes.class.getSimpleName() + " " + type);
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

	/** The node types of the tree, the element each name last resolved to and the names resolved to nothing */
	private static void walk(AST node, Map<String, Object> results, List<Integer> types, List<String> unresolved) {
		for (; node != null; node = node.getNextSibling()) {
			// Every node's type is recorded, whether or not the node is a name.
			types.add(node.getType());
			Object result = ((EAST) node).transientResult;
			// Only IDs with a result are kept, and a later ID with the same text overwrites the
			// earlier one.
			if (node.getType() == PSSParserTokenTypes.ID && result != null) {
				results.put(node.getText(), result);
				if (result instanceof RfDummyElement) {
					unresolved.add(node.getText());
				}
			}
			walk(node.getFirstChild(), results, types, unresolved);
		}
	}
}
