package ro.evvono.dvt.main.specador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorExitCode;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewListener;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;

/**
 * Each page kind lists its members with what their wrappers answer (type, direction, default,
 * arguments, result, literals, sensitivity) and their comments, in the preview as SpecadorPreviewTest
 * runs it; the text of each page is read without its HTML tags. SystemVerilog pages here; the VHDL
 * and e ones in SpecadorVhdlMemberPagesTest and SpecadorEPreviewTest.
 */
class SpecadorMemberPagesTest {

	@TempDir
	static Path dir;
	private static String[] args;

	/** One project for the class: a run builds one language, and one project. */
	@BeforeAll
	static void build() throws Exception {
		// The comments above the typedef, the always block and the assert appear on the page as
		// "The mode", "Counts" and "Checks the count".
		args = project(dir, "vlog", "top.sv", "interface bus_if(input logic clk);\n  logic [7:0] data;\n"
				+ "  modport master(output data, input clk);\nendinterface\n"
				+ "module top #(parameter int W = 4) (input logic clk, output logic [3:0] q);\n  int count;\n"
				+ "  // The mode\n  typedef enum {A, B} mode_t;\n  // Counts\n  always @(posedge clk) count <= count + 1;\n"
				+ "  // Checks the count\n  assert property (@(posedge clk) count >= 0);\nendmodule\n"
				+ "package pkg;\n  class base_item;\n  endclass\n"
				+ "  class item extends base_item;\n    rand bit [7:0] data;\n    function new(int id);\n    endfunction\n"
				+ "    virtual task send(input int n);\n    endtask\n    function string to_string(bit full = 1);\n"
				+ "      return \"\";\n    endfunction\n  endclass\nendpackage\n");
	}

	@Test
	void moduleAndInterfacePagesShowTheirMembers() throws Exception {
		String top = page(args, () -> library().getLocalMember(RfModule.class, "top", false));
		// A parameter reads as name, type, default: "W int = 4".
		assertTrue(top.contains("W int = 4"), top);
		assertTrue(top.contains("clk input logic wire"), top);
		// The input logic port is listed as wire and the output logic port as var.
		assertTrue(top.contains("q output logic[3:0] var"), top);
		assertTrue(top.contains("mode_t enum {A, B} The mode"), top);
		assertTrue(top.contains("always @ (posedge clk) Counts"), top);
		// The unnamed assertion is listed as [anonymous] followed by its property expression.
		assertTrue(top.contains("[anonymous] (count >= 0) Checks the count"), top);
		String bus = page(args, () -> library().getLocalMember(RfInterface.class, "bus_if", false));
		assertTrue(bus.contains("data output logic[7:0] var"), bus);
	}

	@Test
	void classPageShowsItsHierarchyAndMembers() throws Exception {
		String item = page(args, () -> library().getLocalMember(RfPackage.class, "pkg", false).getLocalMember(RfClass.class, "item", false));
		// The base class is shown qualified by its package.
		assertTrue(item.contains("pkg :: base_item"), item);
		assertTrue(item.contains("data bit[7:0]"), item);
		assertTrue(item.contains("new (int id)"), item);
		// "virtual" is shown after the task's name.
		assertTrue(item.contains("send virtual (int n)"), item);
		assertTrue(item.contains("to_string (bit full = 1) returns string"), item);
	}

	/** Builds the project once (as the language server's build does) and readies the preview. */
	static String[] project(Path dir, String lang, String name, String text) throws Exception {
		// default.build lists the source file by the path just written.
		Path file = Files.writeString(dir.resolve(name), text);
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		Path prefs = Files.writeString(dir.resolve("specador_preferences.xml"),
				"<spechtml version=\"7\"><location>" + dir + "</location></spechtml>\n");
		String[] args = { "-lang", lang, "-cmd", build.toString(), "-preferences", prefs.toString() };
		BuildConfigManager.markInitialized();
		// The first run, with no element, only builds the project; its result is not checked.
		new SpecadorPreviewTest.PreviewRun(args, null).execute();
		// The preview listener's location and preference file are set after the build and before
		// any page is requested.
		SpecadorPreviewListener.INSTANCE.createLocation();
		SpecadorPreviewListener.INSTANCE.setPreferenceFile(prefs.toFile());
		return args;
	}

	/** The preview page of the element, as text; the element is looked up again after each compile. */
	static String page(String[] args, Supplier<IRfNamedElement> element) throws Exception {
		// element.get() is called once before the run and again after it, because the run
		// recompiles; the preview path is taken from the rebuilt element.
		SpecadorPreviewTest.PreviewRun preview = new SpecadorPreviewTest.PreviewRun(args, element.get());
		assertEquals(SpecadorExitCode.SUCCESS, preview.execute());
		IRfNamedElement rebuilt = element.get();
		String html = Files.readString(Path.of(LanguageContributor.get(rebuilt.getLanguageKind()).getPreviewPath(rebuilt, preview.getModel())));
		// Tags become spaces and whitespace runs collapse to one space, so
		// "<td>W</td><td>int</td>" reads " W int ". Only the two entities these pages show, &gt;
		// and &#64;, are decoded.
		return html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").replace("&gt;", ">").replace("&#64;", "@");
	}

	/**
	 * Library "work" of the Verilog batch project.
	 */
	private static RfLibrary library() {
		return ro.evvono.vlogdt.model.reflection.RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work");
	}
}
