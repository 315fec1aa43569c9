package ro.evvono.msdldt.r2lparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.internal.resources.File;
import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.msdldt.main.MsdlBatchCompiler;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;
import ro.evvono.msdldt.ui.editor.MSDLDocumentSetupParticipant;

/**
 * Completion after "c.sp" inside a struct whose field c has an actor type: the right-to-left
 * parser reads the path, the walker resolves c to the actor and the actor's members that match
 * "sp" are proposed.
 */
class R2LProposalManagerTest
{
	@Test
	void proposesTheMembersOfTheFieldTypeAfterADot(@TempDir Path dir) throws Exception
	{
		Path a = Files.writeString(dir.resolve("a.sdl"), "actor car:\n    speed: int\n    spare: int\n    color: int\n");
		Path b = Files.writeString(dir.resolve("b.sdl"), "struct garage:\n    c: car\n");
		// The build file lists the two sources by absolute path, one per line, so the compile
		// loads both into the batch project.
		Path build = Files.writeString(dir.resolve("default.build"), a + "\n" + b + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.MSDL));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.MSDL));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		MsdlBatchCompiler compiler = new MsdlBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT),
				new CompileStatus(CompileStatus.Status.OK, 0));
		// The reset leaves the project model in RfManager, and the lookups below depend on that.
		compiler.reset();

		RfProject project = (RfProject) RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		// The completion scope is garage, looked up by name among the type kinds of the main
		// package.
		IRfScope garage = (IRfScope) project.getMainPackage().getLocalMember(RfPackage.TOP_DETERMINANT,
				SemanticUtils.TYPE_KINDS, "garage", null);
		assertNotNull(garage);

		// The caret offset is text.length(), right after "sp", so the prefix is "sp" and the path
		// before the dot is c.
		String text = "struct garage:\n    c: car\n    keep c.sp";
		Document document = new Document(text);
		new MSDLDocumentSetupParticipant().setup(document);
		// The file is b.sdl, where garage is declared, owned by the batch project.
		R2LResultContainer result = new R2LProposalManager(project, garage,
				new File(b.toString(), RfMixedLangManager.BATCH_PROJECT), document, text.length())
				.getProposals();

		assertNotNull(result);
		assertEquals("sp", result.prefix);
		assertEquals(List.of("c"), result.path);
		List<String> names = Arrays.stream(result.candidates).map(IRfNamedElement::getName).collect(Collectors.toList());
		// speed and spare start with "sp"; color does not and must be filtered out.
		assertTrue(names.containsAll(List.of("speed", "spare")) && !names.contains("color"), names::toString);
	}
}
