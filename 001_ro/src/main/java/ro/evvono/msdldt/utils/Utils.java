/*
 * Extends the common editor helpers with project-level ones: sending semantic errors to the
 * problem manager, scheduling a reparse of the active editor, looking up the MSDL project and
 * lazily creating a scratch directory. Several methods return fixed values (null, 100 or 0) or
 * have empty bodies, so callers get no lookup result or side effect from them.
 */
package ro.evvono.msdldt.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.utils.DVTDeleteOnExit;
import ro.evvono.msdldt.model.IMSDLProject;
import ro.evvono.msdldt.model.problems.Bridge;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.semantic.RfSemanticError;
import ro.evvono.msdldt.model.reflection.views.MSDLQuickViewersUtil;

public class Utils extends UtilsCommon {
	/**
	 * Cached scratch directory; null until the first getTempDir call fills it, after which every
	 * call returns the same path.
	 */
	private static IPath tempDir;

	/**
	 * Runs the task synchronously on the calling thread, so it has finished before this method
	 * returns.
	 */
	public static void runNow(Runnable toRun) {
		toRun.run();
	}

	/**
	 * Walks every collection in the map and files each error with the problem manager after Bridge
	 * converts it against the batch project; a null map adds nothing.
	 */
	public static void reportSemanticErrors(RfProject project, Map<String, Collection<RfSemanticError>> errors, boolean isOpen) {
		if(errors == null) return;
		for(Collection<RfSemanticError> errs : errors.values()) {
			for(RfSemanticError err : errs) {
				DVTProblemManager.getInstance().addProblem(
						Bridge.from(RfMixedLangManager.BATCH_PROJECT, err, false));
			}
		}
	}

	public static List<CustomPragmaUsage> getCustomPragmaUsages(RfProject pj, ParserPath file) {
		return null;
	}
	public static void applyCustomPragmaUsages(RfProject pj, ParserPath file, List<CustomPragmaUsage> cpus) {
	}

	public static IResource findResource( RfProject project, String fileName ) {
		return null;
	}

	public static void resetProject(RfProject project) {
	}

	public static void handleProjectChange(IProject project) {
	}

	public static IIdentifierIndexerExtension getIdentifierIndexer(IProject project) {
		return null;
	}

	public static void scheduleReparse(RfProject project) {
		MSDLQuickViewersUtil.getInstance2().scheduleReparseIfNonTop(LSEditorsManager.INSTANCE.getActiveEditor() );
	}

	public static int getDefaultLimit() {
		return 100;
	}

	public static IMSDLProject getMsdlProject(IProject prj) {
		return RfManager.getInstance().getProject();
	}

	public static IPath getTempDir() {
		if(tempDir == null) {
			String path;
			try {
				// On first use, creates a fresh system temp directory with this prefix and
				// registers it for deletion on exit; if that fails, falls back to a fixed path
				// that this method does not create.
				Path tmp = Files.createTempDirectory("__vhdl__");
				DVTDeleteOnExit.INSTANCE.registerPath(tmp);
				path = tmp.toFile().getAbsolutePath();
			} catch (IOException e) {
				path = "/tmp/__vhdl__";
			}
			tempDir = org.eclipse.core.runtime.Path.fromOSString(path);
		}
		return tempDir;
	}

	public static void updateEditorDefinitions(RfFileDef rfsd, DVTEditor dvtEditor) {
	}

	public static void applyFoldingPositions(IDocument document, RfFileDef rfsd, Set<DVTSemanticFoldingPosition> computedPositions) {
	}

	public static int getDefaultCount() {
		return 0;
	}

	public static void refreshEditor(DVTEditor dvtEditor) {
	}
}
