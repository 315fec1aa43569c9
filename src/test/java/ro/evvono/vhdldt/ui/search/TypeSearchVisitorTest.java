/*
 * Compiles a one-file VHDL batch project from a temporary source, then runs a type search with an
 * empty regular expression over that file and records the offset of every match the requestor
 * receives. The order of steps matters: the build file must exist before the build config is
 * created and parsed, and the compiler needs the invocations that parse produces. The language
 * server is initialised only after compilation. The build-running flag is raised only around the
 * search call.
 */
package ro.evvono.vhdldt.ui.search;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.main.VhdlBatchCompiler;

/**
 * A VHDL type search with an empty pattern lists every type instead of stopping on the missing matcher.
 */
class TypeSearchVisitorTest
{
	@Test
	void emptyPatternFindsEveryType(@TempDir Path dir) throws Exception
	{
		// The package declares two types, one integer range and one enumeration, so both kinds of
		// type declaration must be reported.
		String text = "package p is\n  type alpha_t is range 0 to 3;\n  type beta_t is (a, b);\nend package;\n";
		Path file = Files.writeString(dir.resolve("types.vhd"), text);
		// The build file lists the source's absolute path on one line; the batch compiler args
		// point at it as the command file.
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.VHDL));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		VhdlBatchCompiler compiler = new VhdlBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();

		// The search takes workspace resources, so the source path is resolved to its IFile in the
		// same batch project the compiler used.
		IFile ifile = DVTFileUtils.getInstance().getFile(RfMixedLangManager.BATCH_PROJECT, file.toString());
		List<Integer> offsets = new ArrayList<>();
		TextSearchRequestor requestor = new TextSearchRequestor() {
			@Override
			public boolean acceptPatternMatch(TextSearchMatchAccess match) {
				// Only the start offset of each match is kept; returning true tells the search to
				// go on reporting further matches.
				offsets.add(match.getMatchOffset());
				return true;
			}
		};
		// As in the language server, the progress poller is not scheduled (it would run in this thread).
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VHDL));
		// The flag is set for the search call alone, and the finally block clears it even when the
		// search throws, so later tests never see it still true.
		DVTStartupConstants.buildRunning.set(true);
		try {
			new TypeSearchVisitor(requestor, Pattern.compile(""), "Types", 0, false)
					.search(new IFile[] { ifile }, new NullProgressMonitor());
		} finally {
			DVTStartupConstants.buildRunning.set(false);
		}
		// Offsets are compared with the first index of each type name in the source, so a match
		// must start exactly at the identifier; the whole offset list is the failure message.
		assertTrue(offsets.contains(text.indexOf("alpha_t")), offsets.toString());
		assertTrue(offsets.contains(text.indexOf("beta_t")), offsets.toString());
	}
}
