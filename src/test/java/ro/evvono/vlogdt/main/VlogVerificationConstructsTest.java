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
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfCoverbin;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;

/**
 * A small testbench with an interface's clocking block and modports, a default clocking, a
 * sequence, a property with a concurrent assertion, a procedural expect, a covergroup with bins
 * and a cross and its instance, and a checker: it builds with no problem (signals read only by
 * assertions, through the sequence and property operators, or by a procedural assertion count as
 * read), and each construct is the model's element of its kind.
 */
class VlogVerificationConstructsTest
{
	@Test
	void aTestbenchOfVerificationConstructsBuildsTheirElements(@TempDir Path dir) throws Exception
	{
		// Each of top's signals is read somewhere besides its drive: ack only inside a_ops, rst
		// only by its disable iff, and err only by the procedural assert. The empty-problem check
		// below depends on that.
		Path sv = Files.writeString(dir.resolve("tb.sv"), "interface bus_if(input logic clk);\n"
				+ "  logic req;\n  logic gnt;\n  logic [7:0] data;\n"
				+ "  clocking cb @(posedge clk);\n    default input #1 output #0;\n    output req;\n    input gnt, data;\n"
				+ "  endclocking\n"
				+ "  modport master(clocking cb, output req, input gnt, input data);\n"
				+ "  modport slave(input req, output gnt, output data);\n"
				+ "endinterface\n"
				+ "checker req_gnt_check(logic clk, logic req, logic gnt);\n"
				+ "  property p_req_gnt;\n    @(posedge clk) req |-> ##[1:3] gnt;\n  endproperty\n"
				+ "  a_req_gnt: assert property (p_req_gnt);\n"
				+ "endchecker\n"
				+ "module top;\n  logic clk, req, gnt, ack, rst, err;\n  logic [7:0] data;\n  bus_if bus(clk);\n"
				+ "  default clocking dcb @(posedge clk);\n  endclocking\n"
				+ "  sequence s_req(logic r);\n    r ##1 !r;\n  endsequence\n"
				+ "  property p_gnt(logic r, logic g);\n    @(posedge clk) disable iff (!clk) r |=> g;\n  endproperty\n"
				+ "  a_gnt: assert property (p_gnt(req, gnt)) else $error(\"no grant\");\n"
				+ "  cover property (@(posedge clk) s_req(req));\n"
				+ "  a_ops: assume property (@(posedge clk) disable iff (rst) $rose(req) |=> (gnt throughout ack[*2])\n"
				+ "    and not (ack within gnt) or $fell(req) ##[1:$] $past(ack) |-> ##1 ack[->1]);\n"
				+ "  covergroup cg @(posedge clk);\n"
				+ "    cp_req: coverpoint req { bins lo = {0}; bins hi = {1}; }\n"
				+ "    cp_data: coverpoint data { bins low[4] = {[0:15]}; illegal_bins bad = {255}; ignore_bins ign = {254}; }\n"
				+ "    x_req_data: cross cp_req, cp_data;\n"
				+ "  endgroup\n"
				+ "  cg cg_inst = new;\n"
				+ "  req_gnt_check chk(clk, req, gnt);\n"
				+ "  initial begin\n    clk = 0;\n    req = 0;\n    gnt = 0;\n    data = 0;\n    ack = 0;\n    rst = 0;\n    err = 0;\n    forever #5 clk = ~clk;\n  end\n"
				+ "  initial begin : wait_gnt\n    e_gnt: expect (@(posedge clk) req ##1 gnt) else $error(\"late\");\n    assert (!err);\n    @(bus.cb);\n    bus.cb.req <= 1'b1;\n  end\n"
				+ "endmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), sv + "\n-top top\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// There must be no problem at all, so a false unused-signal report on ack, rst or err
		// fails here.
		assertTrue(problems.isEmpty(), problems::toString);

		RfLibrary work = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work");
		RfInterface bus = work.getLocalMember(RfInterface.class, "bus_if", false);
		RfClockingBlock cb = bus.getLocalMember(RfClockingBlock.class, "cb", false);
		// req is an output and data an input of cb, and both count as its clocking signals.
		assertTrue(cb.hasClockingSignal("req") && cb.hasClockingSignal("data"));
		RfModport master = bus.getLocalMember(RfModport.class, "master", false);
		// master lists the clocking block cb as a modport item beside its plain ports.
		assertTrue(master.hasClocking("cb"));
		assertTrue(master.getLocalMember(RfPort.class, "req", false).isOutput());
		assertNotNull(bus.getLocalMember(RfModport.class, "slave", false));

		RfModule top = work.getLocalMember(RfModule.class, "top", false);
		// dcb is declared with default clocking and has no signals.
		assertTrue(top.getLocalMember(RfClockingBlock.class, "dcb", false).isDefault());
		assertTrue(top.getLocalMember(RfPropertySequence.class, "s_req", false).isSequence());
		RfPropertySequence property = top.getLocalMember(RfPropertySequence.class, "p_gnt", false);
		assertTrue(property.isProperty());
		// The formals r and g of p_gnt are fields of the property.
		assertNotNull(property.getLocalMember(RfField.class, "g", false));
		RfAssertExpect assertion = top.getLocalMember(RfAssertExpect.class, "a_gnt", false);
		assertTrue(assertion.isConcurrentAssert());
		// The stored text differs from the source. It has no space after iff, and the body after
		// disable iff is wrapped in parentheses, so "disable iff (rst) $rose(req) |=>" reads back
		// as "disable iff(rst)($rose(req) |=> ".
		assertTrue(top.getLocalMember(RfAssertExpect.class, "a_ops", false).getExpressionText()
				.startsWith("disable iff(rst)($rose(req) |=> "));

		// The named block wait_gnt is a member of an initial's action block, not of top, so each
		// of top's action blocks is searched. get() throws if none of them holds it.
		RfActionBlock waitGnt = top.getLocalMembers(RfActionBlock.class).stream()
				.map(b -> b.getLocalMember(RfActionBlock.class, "wait_gnt", false)).filter(b -> b != null).findFirst().get();
		assertTrue(waitGnt.getLocalMember(RfAssertExpect.class, "e_gnt", false).isExpect());

		RfCovergroup cg = top.getLocalMember(RfCovergroup.class, "cg", false);
		RfCoverpoint data = cg.getLocalMember(RfCoverpoint.class, "cp_data", false);
		// low[4] declares an array of bins over [0:15].
		assertTrue(data.getLocalMember(RfCoverbin.class, "low", false).isArray());
		assertEquals(IRfCoverbin.ILLEGAL_BINS_KIND, data.getLocalMember(RfCoverbin.class, "bad", false).getKind());
		assertEquals(IRfCoverbin.IGNORE_BINS_KIND, data.getLocalMember(RfCoverbin.class, "ign", false).getKind());
		assertNotNull(cg.getLocalMember(RfCovercross.class, "x_req_data", false));

		// The checker is a library member beside the module. Its formals are ports and its
		// assertion is concurrent.
		RfChecker checker = work.getLocalMember(RfChecker.class, "req_gnt_check", false);
		assertNotNull(checker.getLocalMember(RfPort.class, "gnt", false));
		assertTrue(checker.getLocalMember(RfAssertExpect.class, "a_req_gnt", false).isConcurrentAssert());
	}
}
