/*
 * Gives editor actions a shared plug-in configuration and a helper that collects the editor, its
 * document, the cursor offset and the file's project. It then hands all of them to RfUtils to look
 * up hyperlinks for the element at the cursor. The helper returns null as soon as any piece is
 * missing, so callers must handle null as well as whatever list RfUtils returns.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Base action that has {@link IEPluginConfig} plugin configuration.
 * 
 */
public abstract class BaseRfAction extends TextEditorAction {
	
	/**
	 * Set once by the constructor and passed unchanged to RfUtils; subclasses can read it
	 * directly.
	 */
	protected IEPluginConfig fPluginConfig;

	public BaseRfAction(ResourceBundle aBundle, String aPrefix, ITextEditor anEditor, IEPluginConfig pluginConfig) {
		super(aBundle, aPrefix, anEditor);
		fPluginConfig = pluginConfig;
	}

	/**
	 * Method for getting {@link RfNamedElementActionHyperlink}
	 */
	protected List<RfNamedElementActionHyperlink> getRfNamedElementActionHyperlink(boolean isDeclaration){
		
		ITextEditor textEditor = getTextEditor();
		if(textEditor == null)
			return null;
		
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null)
			return null;
		
		IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
		if (document == null)
			return null;	
		
		// Only AbstractEEditor provides getCursor, so any other editor yields null even when a
		// document is open.
		if(!(textEditor instanceof AbstractEEditor))
			return null;
				
		int cursorPosition = ((AbstractEEditor)textEditor).getCursor();

		// Only file-backed inputs give an IFile and so a project; other inputs yield null.
		if (!(textEditor.getEditorInput() instanceof FileEditorInput))
			return null;
		IFile file = ((FileEditorInput)textEditor.getEditorInput()).getFile();
		if (file == null)
			return null;
		IProject project = file.getProject();
		if (project == null)
			return null;
		
		return RfUtils.getRfNamedElementActionHyperlink(fPluginConfig, textEditor, project, document, cursorPosition, isDeclaration);
	}
}
