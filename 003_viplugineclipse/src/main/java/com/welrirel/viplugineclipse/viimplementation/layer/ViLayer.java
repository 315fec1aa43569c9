/*
 * Tracks the editing mode of one editor and switches among command, insert, replace and the three
 * visual modes. Each switch keeps undo grouping, selection, the buffered command and the caret
 * shape in step with the new mode. The constructor takes the editor, document, caret, undo manager
 * and status line manager from a LayerInformation and starts in command mode. Key events enter
 * through acceptKeyEvent and are passed to the KeyVerifier given to setKeyListener, so
 * setKeyListener must be called before any key event or unLoad. setStatusLine pushes the mode
 * label and the pending command to the status line, and setCommandBufferStatusMessage makes
 * exactly one following setStatusLine call do nothing.
 */
package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.BookMarkHandler;
import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.utils.MessageDialogUtils;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;
import com.welrirel.viplugineclipse.viimplementation.util.ViMode;
import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

public class ViLayer {
    
    private ViMode mode;

	private KeyVerifier keyListener = null;

	private final ViCaret caret;
		
	private final LayerInformation layerInformation;
	
	private final SelectionManager selectionManager;
	
	private final IUndoManager undoManager;
	
	/**
	 * Static, so all layers share one timer; it starts when the class loads, so the first dialog
	 * can appear no sooner than five minutes after that.
	 */
	private static long lastPopupTime = System.currentTimeMillis();
	
	private final CursorInLinePosition cursorInLinePosition;
	
	private final WordSeparatorUtils wordSeparatorUtils;
	
	/**
	 * Set by setCommandBufferStatusMessage and cleared by the next setStatusLine, so that message
	 * stays visible for one status update.
	 */
	private boolean suppressNextStatusLineMessage;
    
    public ViLayer(LayerInformation layerInformationAdapter) {
    	
    	this.layerInformation = layerInformationAdapter;
    	
    	this.mode = ViMode.COMMAND_MODE;
    	this.selectionManager = new SelectionManager(this);
    	
    	this.undoManager = layerInformationAdapter.getUndoManager();
    	this.caret = layerInformationAdapter.getCaret();
    	// getEditor reads layerInformation, which is why layerInformation is assigned first.
    	cursorInLinePosition = new CursorInLinePosition(getEditor(), layerInformation.getDocument());
    	// The separators are read once here, so a later change to the preference does not reach an
    	// existing layer.
    	String separators = PreferenceService.getInstance().getString("wordseparators");
    	this.wordSeparatorUtils = new WordSeparatorUtils(separators);
    	
    	// Needs undoManager, selectionManager and caret already assigned, because it ends a
    	// compound change, resets the selection and sets the caret shape.
    	switchToCommandMode();
        
    }     
	
	public void setStatusLine() {
		// skip this update once after a command buffer message was set
		if (suppressNextStatusLineMessage) {
			suppressNextStatusLineMessage = false;
			return;
		}
		
		String message = "";	
		String modeString = " -- COMMAND -- ";
		// In insert and replace modes the message stays empty, so the command text line is
		// cleared; command and visual modes show the keys typed so far.
		if (mode == ViMode.COMMAND_MODE) {
			message = Buffer.getInstance().getCommand();
			
		} else if (mode == ViMode.INSERT_MODE) {
			modeString = " -- INSERT -- ";

		} else if (mode == ViMode.VISUAL_MODE) {
			modeString = " -- VISUAL -- ";
			message = Buffer.getInstance().getCommand();
			
		} else if (mode == ViMode.VISUAL_LINE_MODE) {
			modeString = " -- VISUAL LINE -- ";
			message = Buffer.getInstance().getCommand();
			
		} else if (mode == ViMode.VISUAL_BLOCK_MODE) {
			modeString = " -- VISUAL BLOCK -- ";
			message = Buffer.getInstance().getCommand();
			
		} else if (mode == ViMode.REPLACE_MODE) {
			modeString = " -- REPLACE -- ";
		}
		
		// The mode label is set before the message.
		layerInformation.getStatusLineManager().setMode(modeString);
		layerInformation.getStatusLineManager().setMessage(message);
	}
	
	public void setCommandBufferStatusMessage(String message) {
		layerInformation.getStatusLineManager().setMessage(message);
		// set so next statusline message will be suppressed
		suppressNextStatusLineMessage = true;
	}

	public void switchToCommandMode() {
		
		this.mode = ViMode.COMMAND_MODE;
		
		// Closes the compound change that the insert, replace and visual switches open, so the
		// edits made there undo as a single step.
		undoManager.endCompoundChange();
		
		BufferEvaluator.getInstance().clear();
		
		selectionManager.resetSelection();
		setCaret();

	}
		
	public void switchToInsertMode() {
		// Highlighting is reset on entering insert or replace mode, but not on entering visual or
		// command mode.
		getEditor().resetHighlighting();
		this.mode = ViMode.INSERT_MODE;
		Buffer.getInstance().setCommand("");
		undoManager.beginCompoundChange();
		
		// A fresh insert buffer is created on every entry, so text typed during an earlier insert
		// session is not carried over.
		Buffer.getInstance().setInsertBuffer(new StringBuffer(100));
		setCaret();
	}	

	public void switchToReplaceMode() {
		getEditor().resetHighlighting();
		this.mode = ViMode.REPLACE_MODE;
		Buffer.getInstance().setCommand("");
		undoManager.beginCompoundChange();
		
		Buffer.getInstance().setInsertBuffer(new StringBuffer(100));
		setCaret();
	}	
	
	
	public void switchToVisualMode(ViMode mode) {
		
		this.mode = mode;
		
		// With the visuallinemodeimproved preference, the layer's mode stays VISUAL_LINE_MODE but
		// the selection manager is driven as in character visual mode.
		if (isInVisualLineMode() && PreferenceService.getInstance().getBoolean("visuallinemodeimproved")) {
			selectionManager.activateVisualMode(ViMode.VISUAL_MODE);		
		} else {
			selectionManager.activateVisualMode(this.mode);
		}
		
		Buffer.getInstance().setCommand("");	
		undoManager.beginCompoundChange();	
		setCaret();
	}
	
	public void switchToVisualModeWithLastSelection(ViMode mode) {
		
		this.mode = mode;
		// Restores the previous visual selection instead of starting a new one; the mode argument
		// is stored without being compared to that selection.
		selectionManager.activateLastVisualSelection();
		Buffer.getInstance().setCommand("");
		undoManager.beginCompoundChange();	
		setCaret();
	}
	

    /**
     * Unloads the current {@link ViLayer}. The
     * following steps will be processed:
     * <ul>
     * <li>Restore the original caret if it was replaced by the vi caret</li>
     * <li>Deregister the key listener</li>
     * <li>Deregister the document</li>
     * </ul>
     */
    public void unLoad() {
    	// The preference is read again at unload time, so the original caret is restored only if
    	// the option is still on.
    	if (PreferenceService.getInstance().getBoolean("vimcursor"))
    		caret.restoreOriginalCaret();
        keyListener.unregister();
        layerInformation.getDocument().unregister();
    }

   	public boolean isInInsertMode() {
   		if (mode == ViMode.INSERT_MODE)
   			return true;
   		return false;
   	}

	public boolean isInAnyVisualMode() {
		if (mode == ViMode.VISUAL_MODE || mode == ViMode.VISUAL_LINE_MODE || mode == ViMode.VISUAL_BLOCK_MODE)
			return true;
		return false;
	}
	
	public boolean isInVisualCharacterMode() {
		if (mode == ViMode.VISUAL_MODE)
			return true;
		return false;
	}
	
	public boolean isInVisualBlockMode() {
		if (mode == ViMode.VISUAL_BLOCK_MODE)
			return true;
		return false;
	}
	
	public boolean isInVisualLineMode() {
		if (mode == ViMode.VISUAL_LINE_MODE)
			return true;
		return false;
	}
	
	public boolean isInCommandMode() {
		if (mode == ViMode.COMMAND_MODE)
			return true;		
		return false;
	}
	
	public boolean isInReplaceMode() {
		if (mode == ViMode.REPLACE_MODE)
			return true;		
		return false;
	}

	/**
	 * Toggles between visual and command mode.
	 * If currently in any visual mode, {@link #switchToCommandMode()} is called.
	 * Otherwise, {@link #switchToVisualMode(ViMode)} is called.
	 */
	public void toggleVisualMode() {
		// Any visual mode, including line and block, leads back to command mode, whereas the line
		// and block toggles switch from another visual mode straight into their own mode.
		if (isInAnyVisualMode()) {
			switchToCommandMode();
		} else {
			switchToVisualMode(ViMode.VISUAL_MODE);
		}
	}
	
	/**
	 * Toggles between visual lines and command mode.
	 * If currently in visual line mode, {@link #switchToCommandMode()} is called.
	 * Otherwise, {@link #switchToVisualMode(ViMode)} is called.
	 */
	public void toggleVisualLineMode() {
		if (isInVisualLineMode()) {
			switchToCommandMode();
		} else {
			switchToVisualMode(ViMode.VISUAL_LINE_MODE);
		}
	}

	/**
	 * Reset the insert buffer if currently in insert or replace mode.
	 */
	public void resetInsertBufferIfNotInCommandMode() {
		// In command and visual modes the insert buffer is left as it is.
		if (isInInsertMode() || isInReplaceMode()) {
			Buffer.getInstance().setInsertBuffer(new StringBuffer(100));
		}
	}

	public EditorImplementation getEditor() {
		return layerInformation.getEditor();
	}

	public SelectionManager getSelectionManager() {
		return selectionManager;
	}
	
	public DocumentAdapter getDocument() {
		return layerInformation.getDocument();
	}
	
	public boolean acceptKeyEvent(ViKeyEvent e) {
		// When not the full version, a dialog is shown at most once per five minutes across all
		// layers; the key event is still processed afterwards.
		if ( !ViLayerManager.getInstance().isFullVersion()) {
			long time = System.currentTimeMillis();
			//we show the popup every 5 minutes
			if (time - lastPopupTime > 5 * 60 * 1000){
				lastPopupTime = time;
				MessageDialogUtils
								.showDialog(
										"No License available for ViPlugin",
										"ViPlugin for DVT is available only when a DVT project (e, SystemVerilog, VHDL) is opened!");
			}
		}
		// The result of the key verifier's mapping check is returned unchanged.
		return keyListener.checkMappings(e, true);
	}

	/* setters - getters */
	public void setKeyListener(KeyVerifier keyListener) {
		this.keyListener = keyListener;
	    // The listener is registered as soon as it is set; unLoad unregisters this same instance.
	    this.keyListener.register(); 
	}

	public BookMarkHandler getBookmarkHandler() {
		return layerInformation.getBookmark();
	}

	public IUndoManager getUndoManager() {
		return undoManager;
	}

	public CursorInLinePosition getCursorInLinePosition() {
		return cursorInLinePosition;
	}

	public WordSeparatorUtils getWordSeparatorUtils() {
		return wordSeparatorUtils;
	}

	public ViMode getMode(){
		return mode;
	}
	
	public void toggleVisualBlockMode() {
		if (isInVisualBlockMode()) {
			switchToCommandMode();	
		} else {
			switchToVisualMode(ViMode.VISUAL_BLOCK_MODE);
		}
	}
	
	public void setCaret() {
		// Without the vimcursor preference the caret is never changed by this layer.
		if (PreferenceService.getInstance().getBoolean("vimcursor")) {
			if (isInAnyVisualMode()) {
				caret.setVisualMode();
			} else if (isInCommandMode()) {
				caret.setCommandMode();
			} else if (isInInsertMode() || isInReplaceMode()) {
				caret.setInsertMode();
			}
		}
	}

	/**
	 * Create in insert or replace mode an undo checkpoint.
	 */
	public void createUndoCheckpointInInsertOrReplaceMode() {
		if (isInInsertMode() || isInReplaceMode()) {
			// Ends the current compound change so the text typed so far becomes its own undo step;
			// no new compound change is started here.
			getUndoManager().endCompoundChange();
		}
	}

	
}
