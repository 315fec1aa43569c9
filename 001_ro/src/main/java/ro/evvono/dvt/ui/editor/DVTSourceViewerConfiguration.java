/*
 * Base viewer configuration that reads its tab size and tab-as-spaces setting from the language
 * server preferences and switches the other features off. Folding and reconciling report false,
 * content assistants are null, and the indent, highlighting and option setters do nothing.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

import ro.evvono.dvt.ls.preferences.LSPreferencesManager;

/**
 * 
 * A DVTSourceViewerConfiguration adapter class for DVTEditor
 * 
 */


public abstract class DVTSourceViewerConfiguration extends DVTSourceViewerConfigurationCommon {


	/**
	 * The preference store is ignored; the settings come from the language server preferences
	 * instead.
	 */
	protected DVTSourceViewerConfiguration (IPreferenceStore preferenceStore) {
		this();
	}
	
	protected DVTSourceViewerConfiguration() {
		int tabSize =  LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("editor.tabSize");
		// A negative stored value falls back to 4, so -1 gives 4, while 0 is kept as 0.
		setTabSize(tabSize < 0 ? 4 : tabSize);
		setInsertSpaces(LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("editor.insertSpaces"));
	}
	
	public abstract IContentFormatter getContentFormatter2();

	public IContentAssistant getAssistantForDocument(int typeLength, IDocument document) {
		return null;
		
	}
	
	/**
	 * Folding and reconciling stay off whatever the preferences hold.
	 */
	@Override
	public boolean isFoldingEnabled() {
		return false;
	}

	@Override
	public boolean isReconcilingEnabled() {
		return false;
	}
	
	@Override
	public void setAutoIndent(boolean allow) {
	}
	
	@Override
	public void setSmartIndent(boolean allow) {
	}
	
	/**
	 * Uses a newline when the system property is not set.
	 */
	@Override
	public void initLineSeparator() {
		// line separator is initially the system's line separator (platform dependent)
		this.lineSeparator =  System.getProperty("line.separator", "\n");
	}
	
	@Override
	public void setIndentLevel(int depth) {
	}

	@Override
	public void setSyntaxHighlighting(boolean allow) {
	}
	
	public void setAutoClosing(boolean active){
		
	}


	/**
	 * Indent size and tab width both equal the tab size, whatever viewer is passed.
	 */
	public int getIndentSize(ProjectionViewer projectionViewer) {
		return getTabSize();
	}

	/**
	 * This configuration provides no content assistant.
	 */
	public IContentAssistant createContentAssistant(int timeout, IDocument doc) {
		return null;
	}

	public boolean isUseExtra() {
		return false;
	}

	public boolean isAutoCompleteBracket() {
		return false;
	}

	/**
	 * Whether this configuration serves the inspect view; the inspect view's configurations
	 * override this to return true.
	 */
	protected boolean isInspectView() {
		return false;
	}

	public void setUseExtra(boolean shouldUseExtra) {}

	public void setAutoCompleteBracket(boolean autoCompleteBracket) {}

	public void setTimeout(int time) {}

	public void setPartitionBracketMatching(boolean enablePartitionBracketMatching) {}

	public void setHyperlinkEnabled(boolean enableHyperlink) {}

	public int getTabWidth(ProjectionViewer projViewer) {
		return getTabSize();
	}
}
