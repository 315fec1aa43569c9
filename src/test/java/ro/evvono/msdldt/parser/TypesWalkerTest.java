/*
 * Compiles one scenario file with the M-SDL batch compiler into the batch project, then reads
 * every problem reported for the project. The park scenario calls undeclared methods inside a try,
 * in its else branch and after the block. The assertions require undeclared-identifier problems
 * for the call in the try and the call after it.
 */
package ro.evvono.msdldt.parser;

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
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.msdldt.main.MsdlBatchCompiler;

class TypesWalkerTest
{
	@Test
	void resolvesInvocationsInAndAfterATryBlock(@TempDir Path dir) throws Exception
	{
		Path a = Files.writeString(dir.resolve("a.sdl"), "actor car:\n    speed: int\nscenario car.drive:\n    x: int\n"
				+ "scenario car.park:\n    c: car\n    do serial:\n        try:\n            c.nope1()\n        else:\n            c.nope2()\n"
				+ "        c.nope3()\n");
		Path build = Files.writeString(dir.resolve("default.build"), a + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.MSDL));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.MSDL));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		MsdlBatchCompiler compiler = new MsdlBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();

		// matchAll selects every problem, ordered by the given comparator.
		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// Both the message prefix and the line must match, so a report on another line does not
		// count; nope2 is not checked.
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().startsWith("UNDECLARED_IDENTIFIER: Identifier 'nope1'") && p.getLine() == 9),
				problems::toString);
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().startsWith("UNDECLARED_IDENTIFIER: Identifier 'nope3'") && p.getLine() == 12),
				problems::toString);
	}
}
