package ro.evvono.dvt.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSArgumentsParser;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Utility class with quick viewers functionality.
 * 
 */
public class DVTQuickViewersUtil {

	/**
	 * Lazily created singleton; the null check is outside the lock, so two threads may each build
	 * an instance.
	 */
	private static DVTQuickViewersUtil instance;

	private static final Object lock = new Object();

	public static DVTQuickViewersUtil getInstance() {

		if (instance == null) {
			synchronized (lock) {
				instance = new DVTQuickViewersUtil();
			}
		}

		return instance;
	}
	
	/**
	 * Check if incremental build needs to be triggered
	 */
	public void scheduleReparseIfNonTop(DVTEditor editor) {
		if (editor == null) {
			return;
		}
		IProject project = editor.getProject();
		if (project == null) {
			return;
		}

		LanguageKind langKind = editor.getLanguageKind();
		if (langKind == null) {
			return;
		}

		if (!LSArgumentsParser.supportedKinds.contains(langKind)) {
			// not supported
			return;
		}
		
		if (BuildConfigManager.isBuildConfigActive(project)) {
			return;
		}

		ParserPath parPath = editor.getParserPath();
		if(parPath == null) {
			return;
		}
		if (PreprocUtils.getInstance().isPreprocessed(project, parPath)) {
			return;
		}

		IRfSingleLangProject rfSingleLang = LSManager.INSTANCE.getIRfProject(langKind);
		// With no project model for this language, the build is forced right away by parser path.
		if (rfSingleLang == null) {
			LSIncrementalBuildManager.INSTANCE.forceIncremental(parPath.path);
			return;
		}
		
		if(rfSingleLang.isCompiled(parPath)) {
			return;
		}

		// The file path given here comes from the editor, not from the parser path.
		if (rfSingleLang.getFileDefUsingParserPath(parPath) == null) {
			// no file definition found, so we should reparse
			LSIncrementalBuildManager.INSTANCE.forceIncremental(editor.getFilePath());
		}
	}

	public void removeWaitEditorJob(IFile file) {
	}
}
