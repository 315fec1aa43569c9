package ro.evvono.vhdldt.r2lparser;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.main.VhdlBatchCompiler;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;

/**
 * Resolving "work.pkg" when the VHDL work library has no package pkg: the libraries named work in
 * the other projects of the mixed-language project are searched in turn for the package.
 */
class R2LManagerTest {

	@Test
	void packageIsFoundInALaterLibraryNamedLikeTheScope(@TempDir Path dir) throws Exception {
		// The design declares only an entity, so the work library has no package pkg.
		Path top = Files.writeString(dir.resolve("top.vhd"), "entity top is\nend entity;\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.VHDL));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		new VhdlBatchCompiler().compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT),
				new CompileStatus(CompileStatus.Status.OK, 0));
		RfProject project = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		// The batch project's work library; the scope container below is built on it.
		RfLibrary work = project.getLibraryWithPrefix("work", 1);
		assertNotNull(work);

		// another project of the mixed-language project holds two libraries named work; only the
		// second one declares pkg
		IRfPackageElement pkg = proxy(IRfPackageElement.class, null);
		// without answers null for any package, and with answers pkg.
		IRfLibraryElement without = proxy(IRfLibraryElement.class, null);
		IRfLibraryElement with = proxy(IRfLibraryElement.class, pkg);
		// This proxy answers getLibrariesWithPrefix("work") with both libraries in order, and null
		// for every other call or prefix; a[0] is the prefix argument.
		IRfSingleLangProject other = (IRfSingleLangProject) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IRfSingleLangProject.class },
				(p, m, a) -> m.getName().equals("getLibrariesWithPrefix") && "work".equals(a[0])
						? List.of(without, with) : null);
		// Registers the proxy as project "other" in the mixed-language parent of the batch
		// project, so resolution can reach past the work library.
		project.getMixedLangProjectParent().setSingleLangProject("other", other);

		// A tooltip manager on top.vhd with an empty document at offset 0; only its scope
		// resolution is used here.
		R2LManager manager = new R2LTooltipManager(project, work,
				DVTFileUtils.getInstance().getFile(RfMixedLangManager.BATCH_PROJECT, top.toString()), new Document(""), 0);
		R2LScopeContainer container = new R2LScopeContainer(work);
		// names is replaced with a mutable list holding work, the name that is looked up in the
		// other projects.
		container.names = new ArrayList<String>(List.of("work"));
		// Looks up pkg with exact matching in a scope named work.
		R2LScopeContainer result = manager.resolveScope(container, R2LManager.EXACT_MATCH, "pkg", null);

		assertNotNull(result);
		// Getting pkg itself shows that without was passed over after answering null and that with
		// was asked next.
		assertSame(pkg, result.scope);
	}

	/** A stand-in whose getPackageWithPrefix answers the given package and whose other methods answer null. */
	private <T> T proxy(Class<T> type, IRfPackageElement pack) {
		// Builds a proxy that answers getPackageWithPrefix with pack, and null for every other
		// method except equals and hashCode. Those two use identity, because a null for them would
		// throw when unboxed and would make the proxies unusable in lists or maps.
		return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals("getPackageWithPrefix") ? pack
						: m.getName().equals("hashCode") ? System.identityHashCode(p)
								: m.getName().equals("equals") ? p == a[0] : null));
	}
}
