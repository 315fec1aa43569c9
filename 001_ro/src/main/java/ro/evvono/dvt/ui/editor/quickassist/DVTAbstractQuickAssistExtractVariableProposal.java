/*
 * Base for quick assists that extract an expression into a local variable. It keeps the selection
 * offsets, the expression text, the matched regions and linked-mode state for subclasses that
 * build the text change. prepare binds the inherited document and looks up its editor,
 * computeFiles turns the change's affected objects into files, and the expression itself serves as
 * the display string.
 */
package ro.evvono.dvt.ui.editor.quickassist;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;

/**
 * Abstract class that define the behavior for quick extract variable proposal.
 * 
 */
public abstract class DVTAbstractQuickAssistExtractVariableProposal extends DVTAbstractQuickAssistProposal {
	
	protected static final String defaultVariableName = "var_name";
	
	/**
	 * Taken from the running platform, so it is a carriage return plus line feed on Windows and a
	 * single line feed elsewhere.
	 */
	protected static final String lineSeparator = System.lineSeparator();
	
	protected int startOffset;
	protected int endOffset;
	protected int selectionLength;
	protected int caretOffset;
	protected DVTLinkedPositionProvider linkedPositionProvider;
	protected List<IRegion> regions;
	protected String expression;
	protected boolean replaceAllOccurrences;
	protected boolean declaresFinal;
	
	protected LinkedModeModel linkedModeModel;
	
	protected boolean cancelled;
	
	/**
	 * Offset and length of the declared type text, linked first when linked mode starts.
	 */
	protected int linkedOffset;
	protected int linkedLength;
	
	/**
	 * Set once the change was built.
	 */
	protected boolean changeCreated;
	
	protected boolean enabled;
	
	protected String nameTemplate = "";

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_VARIABLE);
	}
	
	@Override
	protected IFile[] computeFiles() throws Exception {
		Object[] affectedObjects = textChange.getAffectedObjects();
		// The array matches affectedObjects in length and index; an entry that is not an IFile
		// stays null rather than being skipped.
		IFile[] files = new IFile[affectedObjects.length];
		
		for (int i = 0; i<affectedObjects.length; i++) {
			Object object = affectedObjects[i];
			if (object instanceof IFile) {
				files[i] = (IFile) object;
			}
		}
		
		return files;
	}

	@Override
	protected void prepare(IDocument document) {
		this.document = document;
		// The editor is whatever DVTUiUtils finds for this document, and it is looked up again on
		// each prepare call.
		editor = DVTUiUtils.getEditorForDocument(document);
	}
	
	@Override
	protected String getProposalName() {
		return "Extract to variable";
	}
	
	@Override
	protected String computeDisplayString() throws Exception {
		return expression;
	}
	
	protected String getCategoryKey() {
		StringBuilder sb = new StringBuilder();
		// The key ends with toString(), so two proposals share a category only when their toString
		// results are equal.
		sb.append("QuickAssistProposalCategory_").append(toString());
		return sb.toString();
	}
	
	public boolean getEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getNameTemplate() {
		return nameTemplate;
	}
	
	public void setNameTemplate(String nameTemplate) {
		this.nameTemplate = nameTemplate;
	}
}
