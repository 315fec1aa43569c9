/*
 * Holds the language server's copy of a file's text and applies incremental LSP content changes to
 * it, plus an optional folding model. applyChange picks an insert for an empty range and a replace
 * otherwise. Each path converts LSP line/character positions to offsets through LSUtils, calls the
 * editor's recordDocumentEvent, then applies a text edit to this document. installProjection and
 * removeProjection attach and detach a ProjectionAnnotationModel, which getAnnotationPositions
 * requires.
 */
package ro.evvono.dvt.ls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Language Server Document <br />
 * Document with the normalized file path and an optional projection annotation model.
 */
public class LSDocument extends DVTSynchronizableDocument {

	private String filePath;

	/** Projection model for code folding functionality in Language Server */
    private ProjectionAnnotationModel annotationModel;
    
	
	public LSDocument(String content, String filePath) {
		super(content);
		// Normalised once here, so getFilePath always returns the normalised form.
		this.filePath = LSUtils.INSTANCE.normalizePath(filePath);
	}
	
	
	public void applyChange(TextDocumentContentChangeEvent event, DVTEditor editor) {
		// An LSP change without a range stands for a whole-document replacement; such events are
		// ignored here.
		if (event == null || event.getRange() == null) {
			// nothing to apply without a range
			return;
		}
		
		Position start = event.getRange().getStart();
		Position end = event.getRange().getEnd();
		
		// The actual change
		if (start == null || end == null) {
			// change cannot be applied due to missing range start/end
		} else if (start.equals(end)) {
			insertText(event.getRange().getStart(), event.getText(), editor);
		} else {
			replaceText(event.getRange().getStart(), event.getRange().getEnd(), event.getText(), editor);
		}
	}
	
	private void insertText(Position start, String text, DVTEditor editor) {
		// An empty insert does nothing, and the editor is not notified.
		if ((start == null) || (text == null) || (text.isEmpty())) {
			return;
		}
		int offset = LSUtils.INSTANCE.convertPositionToOffset(LSDocument.this, start);

		if (editor != null) {
			// Called before the edit, with a replaced length of 0 for an insertion.
			editor.recordDocumentEvent(offset, 0, text);
		}
		
		try {
			// An edit failure is logged rather than thrown, so the change is lost and the caller
			// is not told.
			new InsertEdit(offset, text).apply(this);
		} catch (MalformedTreeException | BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private void replaceText(Position start, Position end, String text, DVTEditor editor) {
		if ((start == null) || (end == null)) {
			return;
		}
		
		// Null text turns the replace into a plain deletion of the range.
		if (text == null) {
			text = "";
		}
		
        int offset = LSUtils.INSTANCE.convertPositionToOffset(LSDocument.this, start);
        int offsetEnd = LSUtils.INSTANCE.convertPositionToOffset(LSDocument.this, end);

        // Example: a start offset of 10 and an end offset of 15 give a length of 5, so five
        // characters are replaced.
        int length = offsetEnd - offset;

        if (editor != null) {
        	editor.recordDocumentEvent(offset, length, text);
        }

        try {
            new ReplaceEdit(offset, length, text).apply(this);
        } catch (MalformedTreeException | BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

    /*
     * Getters
     */

    public String getFilePath() {
        return filePath;
    }
    
    public ProjectionAnnotationModel getAnnotationModel() {
        return this.annotationModel;
    }

    /*
     * Folding
     */
	
    public void installProjection() {
    	// Calling it again keeps the existing model.
    	if (this.annotationModel != null) {
    		// projection is already installed
    		return;
    	}
    	
    	this.annotationModel = new ProjectionAnnotationModel();
        // Connecting binds the model to this document so that its annotation positions follow
        // later edits.
        this.annotationModel.connect(this);
    }

    public void removeProjection() {
    	if (this.annotationModel == null) {
    		// projection is already removed
    		return;
    	}
    	
    	this.annotationModel.disconnect(this);
        this.annotationModel = null;
    }

	/**
	 * Must be called after installProjection, because annotationModel is dereferenced without a
	 * null check.
	 */
	public org.eclipse.jface.text.Position[] getAnnotationPositions() {
		List<org.eclipse.jface.text.Position> annotationPositions = new ArrayList<>();
	    for (Iterator<?> iter = this.annotationModel.getAnnotationIterator(); iter.hasNext(); ) {
	        Annotation annotation = (Annotation) iter.next();
	        org.eclipse.jface.text.Position position = this.annotationModel.getPosition(annotation);
	        
	        annotationPositions.add(position);
	    }
		
		// Positions come back in the order of the model's annotation iterator.
		return annotationPositions.toArray(new org.eclipse.jface.text.Position[annotationPositions.size()]);
	}
}
