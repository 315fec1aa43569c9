package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import ro.evvono.edt.base.model.reflection.RfCheckThat;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfVarLayer;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * The actions of method bodies (time and TCM actions, gen / do keeping, loops, case, check, print and
 * message, the HDL actions, state machines, #ifdef blocks of actions and of case branches, action macros) and the
 * expressions in them reach the model: each scope they open holds the variables declared in it.
 */
class EActionsTest
{
	@Test
	void buildsTheScopesAndVariablesOfEveryAction(@TempDir Path dir) throws Exception
	{
		// USE_A is defined here, so both #ifdef blocks below take their then branch.
		Path file = Files.writeString(dir.resolve("tb.e"), "<'\ndefine USE_A;\n"
				+ "define <twice'action> \"wait_twice <ev'name>\" as { wait @<ev'name>; var m1 : uint; wait @<ev'name>; };\n"
				+ "type st_t : [IDLE, BUSY, DONE];\n"
				+ "struct packet {\n    len : uint;\n    data : list of byte;\n};\n"
				+ "unit env_u {\n    count : uint;\n    st : st_t;\n    pkts : list of packet;\n    event done;\n"
				+ "    run_it() @sys.any is {\n"
				+ "        var p : packet = new packet with { .len = 3; var n1 : uint; };\n"
				+ "        wait [2] * @done;\n        sync true(count > 3) @sys.any;\n        emit done;\n        wait delay(10 ns);\n"
				+ "        gen p keeping { it.len == 5; soft .len > 2; .data.size() in [1..4]; };\n"
				+ "        for each (q) using index (k) in reverse pkts do { var f1 : uint = q.data[k] + q.len[3:0]; };\n"
				+ "        for i from 0 to 3 step 1 { count += i; };\n"
				+ "        for { var j : uint = 0; j < 3; j += 1 } do { var f3 : uint; };\n"
				+ "        for each line (ln) in file \"a.txt\" { print ln; };\n"
				+ "        case count {\n            1: { message(LOW, \"one \", count); };\n            [2..3]: { var c2 : uint; };\n"
				+ "            #ifdef USE_A then { 4: { var c4 : uint; }; };\n"
				+ "            default: { messagef(LOW, \"%d\\n\", count); };\n        };\n"
				+ "        check count_ok that count == 3 else dut_error(\"bad count \", count);\n        assert count < 9;\n"
				+ "        all of { { wait [1]; }; { var a2 : uint; }; };\n        first of { { wait @done; }; { wait cycle; }; };\n"
				+ "        repeat { count -= 1; } until count == 0;\n        try { var t1 : uint; } else { var t2 : uint; };\n"
				+ "        if p is a packet (pp) { print pp.len, count > 1 ? 1 : 2 using hex; };\n"
				+ "        state machine st until DONE { IDLE => BUSY { var s1 : uint; }; * => DONE { wait [1]; }; };\n"
				+ "        #ifdef USE_A then { var d1 : uint; } #else { var d2 : uint; };\n"
				+ "        wait_twice done;\n"
				+ "        force 'top.sig' = 1;\n        'top.sig' <= 2;\n        release 'top.sig';\n        var last : uint;\n    };\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		// reset runs the full build, which fills the model that is queried below.
		compiler.reset();

		RfProject project = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		RfStruct unit = (RfStruct) project.getType(null, false, 0, "env_u", Integer.MAX_VALUE);
		List<String> variables = new ArrayList<>();
		// The first layer of run_it is its body; the variables are read from the scopes nested in
		// it.
		collectVariables(unit.getMethod("run_it").getLayers().get(0), variables);
		// The order is depth first in source order. it comes from gen keeping, index from the for
		// each line loop, and m1 from the wait_twice macro body. d2 is absent because USE_A is
		// defined. t1 and t2 both appear because try and its else each open a scope.
		assertEquals(List.of("p", "n1", "it", "q", "k", "f1", "i", "j", "f3", "ln", "index", "c2", "c4", "a2", "t1", "t2", "pp", "s1", "d1", "m1", "last"), variables);
		RfModule module = unit.getLayers().get(0).getLayerModule();
		List<RfCheckThat> checks = module.getCheckThatActions();
		// The file declares no package, and the check reports main.
		assertEquals(List.of("count_ok env_u main count == 3"), checks.stream()
				.map(c -> c.getName() + " " + c.getStructName() + " " + c.getPackageName() + " " + c.getExpression()).toList());
		assertEquals(List.of("env_u main count < 9"), module.getAssertActions().stream()
				.map(a -> a.getStructName() + " " + a.getPackageName() + " " + a.getExpression()).toList());
		// One message and one messagef, in source order.
		assertEquals(List.of(false, true), module.getMessageActions().stream().map(m -> m.isMessagef()).toList());
		// The whole file builds without a single problem.
		assertEquals(List.of(), DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(),
				DVTProblemComparator.INSTANCE).stream().map(p -> p.getLine() + " " + p.getMessage()).toList());
	}

	/**
	 * Pre-order, depth first: a scope's variable comes before the variables of its nested scopes.
	 */
	private static void collectVariables(RfDefElement layer, List<String> names)
	{
		if (layer instanceof RfVarLayer)
		{
			names.add(((RfVarLayer) layer).getVariable().getName());
		}
		for (RfDefElement child : layer.getChildren())
		{
			collectVariables(child, names);
		}
	}
}
