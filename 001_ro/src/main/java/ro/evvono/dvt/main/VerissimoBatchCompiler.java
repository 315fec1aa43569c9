package ro.evvono.dvt.main;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * Batch compiler for the linter; setProject must be called before problems are filtered, since
 * shouldSkipProblem uses the project.
 */
public class VerissimoBatchCompiler extends MixedBatchCompiler {

	private OVMProject project;

	public VerissimoBatchCompiler(IMixedBatchCompilerConfigurator configurator) {
		super(configurator);
	}

	/**
	 * Checks a non-error problem against the methodology library files of the project and
	 * against the syntax and semantic categories.
	 * 
	 * @param problem
	 *            the problem which will be checked
	 * 
	 * @return false for ERROR problems; true if the problem comes from a
	 *         library file or has a syntax or semantic category
	 */
	@Override
	protected boolean shouldSkipProblem(DVTProblem problem) {
		// Error-severity problems are never filtered out.
		if (problem.getSeverity() == Severity.ERROR) {
			return false;
		}

		// get the compiled file of this problem
		String path = problem.getPath();

		if (path != null && !path.isEmpty()) {
			IPath locationPath = Path.fromOSString(path);
			// a problem in a methodology library file is skipped
			if (project.isOVMFile(locationPath.lastSegment())) {
				return true;
			}
		}
		// if we have a syntax or semantic category problem
		DVTProblemCategory category = problem.getCategory();

		if (VlogProblemCategories.syntaxCategory.equals(category) || VlogProblemCategories.semanticCategory.equals(category)) {
			return true;
		}

		return false;
	}

	/**
	 * Logs the problem in the batch console
	 * 
	 * @param problem
	 *            the problem that will be logged in the corresponding console
	 */
	@Override
	protected void printProblem(DVTProblem problem, Severity severity) {
		// If severity is not WARNING or ERROR, method returns immediately
		if (severity != Severity.WARNING && severity != Severity.ERROR) {
			return;
		}

		// The format's placeholders are message, line, path, compile index suffix and invocation
		// suffix; a single space separates the two suffixes only when both are present.
		String text = MessageFormat.format(
				severity == Severity.WARNING ? DVTBuildConsole.warningFormat : DVTBuildConsole.errorFormat,
				problem.getMessage(), Integer.toString(problem.getLine()), problem.getPath(),
				problem.getFileIndex() != -1 ? " [compile index " + problem.getFileIndex() + "]" : "",
				problem.getInvocationNumber() != -1 ? ((problem.getFileIndex() != -1 ? " " : "") + "[invocation "
						+ problem.getInvocationNumber() + "]") : "");

		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logMessage(text);

	}

	public void setProject(OVMProject aproject) {
		project = aproject;
	}

	public OVMProject getProject() {
		return project;
	}

}
