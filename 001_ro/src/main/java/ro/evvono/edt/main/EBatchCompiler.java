/*
 * Runs the e part of a batch compile. It notifies pre-compile listeners, builds the e files
 * through a build contributor and registers the files that build reported. It then completes a
 * full build of the batch reflection project and leaves a summary message on the contributor.
 * reset() instead starts a full mixed-language build of that same batch project.
 */
package ro.evvono.edt.main;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.main.AbstractLanguageCompiler;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.builders.EBuildContributor;
import ro.evvono.edt.model.reflection.RfManager;

public class EBatchCompiler extends AbstractLanguageCompiler {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	@Override
	public String getLanguageName() {
		return "e Language";
	}

	@Override
	public void compile(BatchCompilerArgs args, List<Invocation> patternFiles,
			IMixedBatchCompilerConstants.CompileStatus compileStatus) throws Exception {

		// Build the "e" files
		EBuildContributor eb = new EBuildContributor();

		firePreCompile();

		Map<String, String> requestParams = null;
		// Build parameters are sent only in tests-only mode; otherwise requestParams stays null
		// and build2 receives null.
		if (args.testsOnly) {
			requestParams = new HashMap<String, String>();
			requestParams.put("testsOnly", "true");
		}

		eb.build2(0, requestParams, new NullProgressMonitor());

		addFiles(eb.getReportFiles());

		RfProject rfProject = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		rfProject.postFullBuild(true, true);

		// A null module array counts as zero unique files; for example, 12 reported files and 5
		// imported modules give "[12 total, 5 unique]".
		RfModule[] rfModules = rfProject.getImportedModules();
		int rfModulesCount = rfModules == null ? 0 : rfModules.length;
		eb.setMessage("*** Files summary [" + eb.getReportFiles().size() + " total, " + rfModulesCount + " unique] ***");
	}

	@Override
	public void reset() {
		// Do a full mixed language build
		RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT).postMixedLangFullBuild();
	}
}
