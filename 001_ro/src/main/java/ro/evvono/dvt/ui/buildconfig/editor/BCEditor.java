/*
 * Editor for build configuration scripts. The constructor passes the document to the common base
 * and then installs a viewer configuration bound to this editor. Project and parser path come from
 * fixed or inherited values, and both offset queries return -1. dispose releases the bracket
 * matcher before the base disposal.
 */
package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;

public class BCEditor extends BCEditorCommon {

	/**
	 * the editor Constructor
	 */
	public BCEditor(IDocument buildScript) {
		super(buildScript);

		// Runs after the base constructor, so the configuration built here points at an editor
		// whose base state already exists.
		registerWithDesignPaths();
	}

	protected void registerWithDesignPaths() {
		super.configureViewer(this);
	}

	@Override
	public IProject getProject() {
		return RfMixedLangManager.BATCH_PROJECT;
	}

	@Override
	public ParserPath getParserPath() {
		return parserPath;
	}
	@Override
	public int getDefaultOffset() {
		return -1;
	}

	public int getNoIndex() {
		return -1;
	}

	@Override
	public DVTSourceViewerConfiguration getSourceViewerConfiguration2() {
		return new BCSourceViewerConfiguration();
	}

	@Override
	public void dispose() {
		try {
			// A configuration of another type throws here; the exception is caught and logged, and
			// the finally block still disposes the base.
			BCSourceViewerConfiguration conf = (BCSourceViewerConfiguration) getViewerConfiguration();
			if (conf != null) {
				conf.disposeCharacterPairMatcher();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Kept in finally so the base editor is disposed even if releasing the matcher fails.
			super.dispose();

		}
	}
}
