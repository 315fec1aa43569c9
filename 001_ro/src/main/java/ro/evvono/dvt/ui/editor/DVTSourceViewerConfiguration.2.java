package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

import ro.evvono.dvt.ls.preferences.LSPreferencesManager;

/**
 * DVTSourceViewerConfiguration is the base source viewer configuration of DVT editors.
 * <p>
 * The {@link DVTSourceViewerConfigurationCommon} provides a core set of methods
 * for this class.
 * </p>
 *
 */
public abstract class DVTSourceViewerConfiguration extends DVTSourceViewerConfigurationCommon {

	/**
	 * Creates a new source viewer configuration; the preference store is not used.
	 * 
	 * @param store the preference store, can be read-only
	 */
	protected DVTSourceViewerConfiguration(IPreferenceStore store) {
		// The store is ignored; both constructors take the tab width from the language-server
		// preferences.
		this();
	}

	/**
	 * Creates a new source viewer configuration, taking the tab size from the
	 * "editor.tabSize" preference (4 when it is negative).
	 */
	protected DVTSourceViewerConfiguration() {
		int t = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("editor.tabSize");
		// A negative preference value, also used for an unset one, falls back to a tab width of 4.
		setTabWidth(t < 0 ? 4 : t);
	}

	/**
	 * This configuration provides no content assistant.
	 */
	public IContentAssistant createContentAssistant(int timeout, IDocument doc) {
		return null;
	}

	@Override
	public boolean isUseExtra() {
		return false;
	}

	@Override
	public boolean isAutoCompleteBracket() {
		return false;
	}

	@Override
	public void setUseExtra(boolean shouldUseExtra) {}

	@Override
	public void setAutoCompleteBracket(boolean autoCompleteBracket) {}

	@Override
	public void initLineSeparator() {
		// The platform separator is used, with "\n" when the property is absent.
		lineSeparator = System.getProperty("line.separator", "\n");
	}

	@Override
	public void setTimeout(int time) {}

	@Override
	public void setPartitionBracketMatching(boolean enablePartitionBracketMatching) {}

	public void setHyperlinkEnabled(boolean enableHyperlink) {}

	public int getTabWidth(ProjectionViewer projViewer) {
		return getTabWidth();
	}

	/**
	 * Returns the content formatter of this configuration.
	 */
	public abstract IContentFormatter createContentFormatter();

}
