/*
 * Holds a shared helper for editors. Its main action asks the language-server build to parse an
 * editor's file when that file is not yet compiled. scheduleReparseIfNonTop stops at the first
 * unmet condition: missing editor data, an unsupported language, a project with the DK flag, or a
 * file excluded from compilation. Otherwise it forces an incremental build of the editor's parser
 * path, either when no single-language project exists for the language or when that project has
 * neither compiled the path nor holds a file definition for it.
 */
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

public class DVTQuickViewersUtil {

	private static DVTQuickViewersUtil instance;
	private static final Object lock = new Object();

	public DVTQuickViewersUtil() {
	}

	/**
	 * Returns the shared instance, creating it under the lock on first use.
	 */
	public static DVTQuickViewersUtil getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new DVTQuickViewersUtil();
			}
		}
		return instance;
	}

	/**
	 * Every early return leaves the build untouched. The build is forced only after all editor,
	 * language, flag and exclusion checks have passed.
	 */
	public void scheduleReparseIfNonTop(DVTEditor editor) {
		if (editor == null)
			return;

		IProject iProject = editor.getProject();
		if (iProject == null)
			return;

		LanguageKind ek = editor.getLanguageKind();
		if (ek == null)
			return;

		if (!LSArgumentsParser.supportedLanguages.contains(ek))
			return;

		if (BuildConfigManager.isFlagDK(iProject))
			return;

		ParserPath parserPath = editor.getParserPath();
		if (parserPath == null)
			return;

		if (PreprocUtils.getInstance().isExcludedFromCompile(iProject, parserPath))
			return;

		IRfSingleLangProject irsl = LSManager.INSTANCE.getIRfProject(ek);
		// Without a single-language project for this language, there is nothing to ask, so the
		// file is built directly.
		if (irsl == null) {
			LSIncrementalBuildManager.INSTANCE.forceIncremental(parserPath.path);
			return;
		}

		// An already compiled parser path needs no build.
		if (irsl.isCompiled(parserPath))
			return;

		// A path not reported as compiled but with an existing file definition is left alone; only
		// a path unknown to the project is built.
		if (irsl.getFileDefUsingParserPath(parserPath) == null) {
			// Here the same parser path used above is built.
			LSIncrementalBuildManager.INSTANCE.forceIncremental(parserPath.path);
		}

	}

	public void removeWaitEditorJob(IFile editorFile) {

	}
}
