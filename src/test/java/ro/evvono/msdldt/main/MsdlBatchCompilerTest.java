package ro.evvono.msdldt.main;

import static org.junit.jupiter.api.Assertions.assertSame;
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
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * The M-SDL batch build as a mixed build runs it once the licence check has passed: the build
 * configuration is read, the language is compiled, then reset runs the project's full-build
 * checks and reports them.
 */
class MsdlBatchCompilerTest
{
	@Test
	void buildsTwoFilesResolvesAcrossThemAndReportsProblems(@TempDir Path dir) throws Exception
	{
		Path a = Files.writeString(dir.resolve("a.sdl"), "actor car:\n    speed: int\n    def go() is empty\n    def go() is empty\n");
		Path b = Files.writeString(dir.resolve("b.sdl"), "struct garage:\n    c: car\n    d: missing_type\n");
		// Both files are in one build, so garage in b.sdl can resolve car from a.sdl.
		Path build = Files.writeString(dir.resolve("default.build"), a + "\n" + b + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.MSDL));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.MSDL));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		MsdlBatchCompiler compiler = new MsdlBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();

		RfProject project = (RfProject) RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		RfNamedElement car = project.getMainPackage().getLocalMember(RfPackage.TOP_DETERMINANT, SemanticUtils.TYPE_KINDS, "car", null);
		RfNamedElement garage = project.getMainPackage().getLocalMember(RfPackage.TOP_DETERMINANT, SemanticUtils.TYPE_KINDS, "garage", null);
		RfField c = (RfField) garage.getLocalMember(RfPackage.TOP_DETERMINANT, SemanticUtils.FIELD_KINDS, "c", null);
		// The field's type must resolve to the very element declared in a.sdl.
		assertSame(car, c.getAssociatedElement());

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// anyMatch allows other problems the build may report. The supplier prints the whole list
		// when a match fails. Paths are compared in full.
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().startsWith("UNDECLARED_TYPE: Type 'missing_type'")
				&& p.getPath().equals(b.toString()) && p.getLine() == 3), problems::toString);
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().startsWith("DUPLICATE_FUNCTION: Duplicate function 'go'")
				&& p.getPath().equals(a.toString()) && p.getLine() == 4), problems::toString);
	}
}
