package ro.evvono.vlogdt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * Struct and union typedefs of a module and of a package are structs of their scope, named by
 * the typedef, with their members as fields: the build reports no unknown type for them, and a
 * member select resolves to the member.
 */
class VlogStructUnionTest
{
	@Test
	void structAndUnionTypedefsHoldTheirMembers(@TempDir Path dir) throws Exception
	{
		// In word_t, raw is 9 bits and pkt_t is 8 + 1 = 9 bits, so the packed union's members have
		// the same width and nothing is reported for them. Module top declares its own pkt_t under
		// the package's name, and each is looked up in its own scope below.
		Path sv = Files.writeString(dir.resolve("top.sv"), "package p;\n"
				+ "  typedef enum logic [1:0] {IDLE, RUN} state_t;\n"
				+ "  typedef struct packed { logic [7:0] data; logic valid; } pkt_t;\n"
				+ "  typedef union packed { logic [8:0] raw; pkt_t pkt; } word_t;\n"
				+ "endpackage\n"
				+ "module top(output logic [7:0] y, output logic [7:0] z);\n"
				+ "  typedef struct packed { logic [7:0] data; logic valid; } pkt_t;\n"
				+ "  pkt_t pk;\n  assign pk.data = 8'h5;\n  assign pk.valid = 1'b1;\n  assign y = pk.data;\n"
				+ "  assign z = pk.nodata;\nendmodule\n"
				+ "module top2(output logic [7:0] y, output logic s);\n  import p::*;\n  word_t w;\n  state_t st;\n"
				+ "  assign st = IDLE;\n  assign s = st == RUN;\n  assign w.pkt.data = 8'h5;\n  assign y = w.pkt.data;\nendmodule\n");
		// Both modules are named as tops, and neither instantiates the other.
		Path build = Files.writeString(dir.resolve("default.build"), sv + "\n-top top\n-top top2\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// pk.data resolves to the member; the only problem is the member that the struct does not have
		assertEquals(1, problems.size(), problems::toString);
		// The message names the variable pk, not its type pkt_t.
		assertTrue(problems.iterator().next().getMessage().contains("'nodata' is not a member of 'pk'"), problems::toString);

		RfLibrary work = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work");
		// This is the module's own pkt_t, not the package's typedef of the same name.
		RfStruct moduleStruct = struct(work.getLocalMember(RfModule.class, "top", false), "pkt_t");
		assertTrue(moduleStruct.isStruct() && moduleStruct.isPacked());
		assertNotNull(moduleStruct.getLocalMember(RfField.class, "data", false));
		assertNotNull(moduleStruct.getLocalMember(RfField.class, "valid", false));

		RfPackage p = work.getLocalMember(RfPackage.class, "p", false);
		// The struct keeps the typedef's name as its alias, whatever name the struct is stored
		// under.
		assertEquals("pkt_t", struct(p, "pkt_t").getAliasName());
		RfStruct union = struct(p, "word_t");
		assertTrue(union.isUnion());
		// The union member's type is the typedef name pkt_t as written, not the struct that name
		// stands for.
		assertEquals("pkt_t", union.getLocalMember(RfField.class, "pkt", false).getDataType().getType());
	}

	/** The struct a typedef of the scope names. */
	private static RfStruct struct(RfNamedElement scope, String typedef)
	{
		// The typedef's data type gives the name the struct is stored under in the same scope. The
		// struct is found by that name, not by the typedef's.
		String name = scope.getLocalMember(RfTypeAlias.class, typedef, false).getDataType().getType();
		return scope.getLocalMember(RfStruct.class, name, false);
	}
}
