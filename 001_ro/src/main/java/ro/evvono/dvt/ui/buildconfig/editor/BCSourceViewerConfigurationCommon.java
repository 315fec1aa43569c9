/*
 * Common viewer settings for build config editing. The language is reported as unknown and both
 * formatting strategies are null. A text hover is created lazily for the bound editor.
 */
package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.buildconfig.editor.hover.BCTextHover;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * The build config editor source viewer configuration common.
 * 
 */
public abstract class BCSourceViewerConfigurationCommon extends DVTSourceViewerConfiguration {

	/**
	 * Null when built with the no-argument constructor; getTextHover then returns null.
	 */
	protected BCEditor editor;

	protected ITextHover textHover;

	protected BCSourceViewerConfigurationCommon(IPreferenceStore preferenceStore, BCEditor editor) {
		super(preferenceStore);
		this.editor = editor;
	}

	protected BCSourceViewerConfigurationCommon() {
		super();
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.UNKNOWN;
	}

	@Override
	public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() {
		return null;
	}

	@Override
	public DVTBaseFormattingStrategy getFormattingStrategy() {
		return null;
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		if (editor == null) {
			return null;
		}

		// Created on the first request and cached. The same hover instance is returned for every
		// viewer and content type after that.
		if (textHover == null) {
			textHover = new BCTextHover(editor);
		}

		return textHover;
	}
}
