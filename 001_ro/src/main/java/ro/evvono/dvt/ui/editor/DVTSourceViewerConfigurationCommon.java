/*
 * Abstract viewer configuration that holds settings shared across editor configurations: tab size,
 * tab-as-spaces, line separator, a character pair matcher and an apply-action listener. It also
 * declares the document setup, formatting strategies and feature toggles that subclasses must
 * provide.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.contentasisst.DVTContentAssistProcessorManager;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public abstract class DVTSourceViewerConfigurationCommon extends TextSourceViewerConfiguration {

	/**
	 * Written through setTabSize; DVTSourceViewerConfiguration fills it from preferences in its
	 * constructor.
	 */
	protected int tabSize;
	protected boolean insertSpaces;
	/**
	 * Stays null until initLineSeparator runs; getLineSeparator covers that case.
	 */
	protected String lineSeparator;
	protected ICharacterPairMatcher characterPairMatcher;
	
	private IApplyActionListener applyActionListener;
	
	
	/**
	 * Passes no preference store to the inherited configuration, unlike the other constructor.
	 */
	protected DVTSourceViewerConfigurationCommon(){
		
	}

	protected DVTSourceViewerConfigurationCommon(IPreferenceStore preferences) {
		super(preferences);
	}
	
	public abstract void setDocumentPartitioner(IDocument doc);
	public abstract void setDocumentCleaner(IDocument doc);
	public abstract void configureDocument(IDocument doc);
	public abstract void configureReconciler(IDocument doc);

	
	public abstract boolean isReconcilingEnabled();
	public abstract boolean isFoldingEnabled();
	
	public abstract void setIndentLevel(int param);
	public abstract void setAutoIndent(boolean flag);
	public abstract void setSmartIndent(boolean flag);
	public abstract void setSyntaxHighlighting(boolean flag);
	
	/**
	 * Initializes this.lineSeparator field
	 */
	public abstract void initLineSeparator();
	
	public abstract LanguageKind getLanguageKind();
	
	public void setTabSize(int tabSize) {
		this.tabSize = tabSize;
	}
	
	public int getTabSize(){
		return tabSize;
	}

	/**
	 * Whether a tab is typed as spaces in the viewers of this configuration.
	 */
	public void setInsertSpaces(boolean insertSpaces) {
		this.insertSpaces = insertSpaces;
	}

	public boolean getInsertSpaces() {
		return insertSpaces;
	}
	
	/**
	 * Returns a newline while lineSeparator is still null, so callers get a usable separator even
	 * before initLineSeparator has run.
	 */
	public String getLineSeparator() {
		if (lineSeparator == null) {
			return "\n";
		} else {
			return lineSeparator;
		}
	}
	
	public IApplyActionListener getApplyActionListener() {
		return applyActionListener;
	}

	public void setApplyActionListener(IApplyActionListener applyActionListener) {
		this.applyActionListener = applyActionListener;
	}
	
	public abstract DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() ;

	/**
	 * There is no content assist processor manager unless a subclass overrides this.
	 */
	public DVTContentAssistProcessorManager getContentAssistProcessorManager(){
		return null;
	}
	
	public ICharacterPairMatcher getCharacterPairMatcher() {
		return characterPairMatcher;
	}
	
	public void setCharacterPairMatcher(ICharacterPairMatcher characterPairMatcher) {
		this.characterPairMatcher = characterPairMatcher;
	}

	public abstract DVTBaseFormattingStrategy getFormattingStrategy();

	protected boolean isCustomFormatting() {
		return false;
	}

	/**
	 * Disposes the matcher and clears the field, so a second call does nothing and
	 * getCharacterPairMatcher returns null until setCharacterPairMatcher stores a new one.
	 */
	public void disposeCharacterPairMatcher() {
		if (characterPairMatcher != null) {
			characterPairMatcher.dispose();
		}
		characterPairMatcher = null;

	}
}
