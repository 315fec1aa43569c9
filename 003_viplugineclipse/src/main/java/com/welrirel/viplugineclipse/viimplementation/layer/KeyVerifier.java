/*
 * Turns editor key presses into vi behaviour. verifyKey receives each SWT key event, rewrites
 * arrows, Home and End to fixed codes and Enter to a newline character, wraps the event in a
 * ViKeyEvent and hands it to the layer; when the layer reports it consumed, the widget's own
 * handling is cancelled. checkMappings collects typed characters in keySequence and, by mode,
 * replays a matching mapping, waits 800 ms on a timer when the sequence may still grow, or passes
 * the keys on to acceptKey. acceptKey dispatches by mode to command handling, insert bookkeeping
 * with abbreviations, or replace-mode edits.
 */
package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.utils.ActionUtils;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.InsertString;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.ReplaceModeCharEntered;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.CheckValidCursorPosition;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveLeft;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveRight;
import com.welrirel.viplugineclipse.viimplementation.parser.Abbreviations;
import com.welrirel.viplugineclipse.viimplementation.parser.Mappings;
import com.welrirel.viplugineclipse.viimplementation.util.Macro;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Display;

public class KeyVerifier implements VerifyKeyListener {

	private static final char DELETE = (char)127;
	private static final char BACKSPACE = (char)8;
	private static final int ESCAPE = 27;
	private static final int SPACE = 32;
	private final ViLayer layer;
	private final ITextViewerExtension extension;
	
	/**
	 * Characters typed so far that may still complete a mapping; it is cleared whenever a mapping
	 * is replayed, the keys are passed through, or no map type applies.
	 */
	private String keySequence ="";
	/**
	 * True while keys are replayed from a mapping or from the held sequence; in insert mode this
	 * makes acceptKey perform the edits itself, because synthetic events never reach the widget.
	 */
	private boolean inMapReplay =false;

	/**
	 * Pending timeout that re-runs checkMappings when no further key arrives; the next real key
	 * press cancels it.
	 */
	private Timer waitForMoreInputTimer;

	/**
	 * Fires on the timer's own thread, so it posts back to the SWT display thread with asyncExec
	 * before evaluating the stored event as a non-real key press.
	 */
	private class WaitForMoreInputThread extends TimerTask {

		private ViKeyEvent e;

		public WaitForMoreInputThread(ViKeyEvent e) {
			this.e = e;
		}

		public void run() {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					checkMappings(e,false);

				}});
		}
	}

	public KeyVerifier(final ViLayer layer, ITextViewerExtension extension) {
		this.layer = layer;
		this.extension = extension;

	}


	/**
	 * Every key is first recorded into the macro being recorded, if there is one. Escape is
	 * handled in every mode; other keys go to command or visual handling, insert bookkeeping, or
	 * replace-mode editing. The return value is whether the event was consumed.
	 */
	public boolean acceptKey(final ViKeyEvent e) {
		final Macro macro = BufferEvaluator.getInstance().getMacro();
		if (macro != null) {
			macro.add(e);
		}
        
		if (e.getKeyChar() == ESCAPE) { 
			if (layer.isInCommandMode()) {
				BufferEvaluator.getInstance().clear();
				layer.setCaret();
			} else if (layer.isInInsertMode() || layer.isInReplaceMode()) {
				// On leaving insert or replace mode, pending repeated-insert work runs first, then
				// the caret steps back one column, and the position is checked only after the mode
				// switch.
				BufferEvaluator.getInstance().executeMultipleInsertModeCommand();
				new MoveLeft(1,false).execute();
				layer.switchToCommandMode();
				new CheckValidCursorPosition().execute();
			} else if (layer.isInAnyVisualMode()) {
				layer.switchToCommandMode();
			}
			e.consume();
		} else if (layer.isInCommandMode() || layer.isInAnyVisualMode()) {
			inCommandMode(e);
		} else if (layer.isInInsertMode()) {
			// Only Backspace and Delete are appended to the insert buffer in this branch.
			if (e.getKeyChar() == BACKSPACE || e.getKeyChar() == DELETE) {
				Buffer.getInstance().getInsertBuffer().append(e.getKeyChar());
			}
			// During replay, Backspace is evaluated as h then x, Delete as x, and other characters
			// are inserted explicitly after abbreviation expansion. For real typing only
			// abbreviations are applied; the event stays unconsumed, so the widget inserts the
			// character afterwards.
			if (inMapReplay) {
				if (e.getKeyChar() == BACKSPACE) {
					BufferEvaluator.getInstance().appendAndEval("h");
					BufferEvaluator.getInstance().appendAndEval("x");
				} else if (e.getKeyChar() == DELETE) {
					BufferEvaluator.getInstance().appendAndEval("x");
				} else {
					applyAbbreviations(e);
					new InsertString(String.valueOf(e.getKeyChar()), 0).execute();
				}
			} else if (!inMapReplay) {
				applyAbbreviations(e);
			}
		} else if (layer.isInReplaceMode() && e.getKeyChar() != 0) {
			if (e.getKeyChar() == BACKSPACE) {
				BufferEvaluator.getInstance().appendAndEval("h");
			} else if (e.getKeyChar() == DELETE) {
				BufferEvaluator.getInstance().appendAndEval("x");
			} else {
				new ReplaceModeCharEntered(e.getKeyChar()).execute();
				new MoveRight(1, 1).execute();
			}
			Buffer.getInstance().getInsertBuffer().append(e.getKeyChar());
			e.consume();
		}
		// The status line is refreshed for every key, whether consumed or not.
		layer.setStatusLine();
		return e.isConsumed();
	}

	/**
	 * Expands an abbreviation when whitespace is typed, or a word-boundary character if
	 * word-boundary abbreviations exist. The insert buffer text is matched, and the matched key of
	 * length n ending at the caret is replaced by its expansion; with key teh and the caret at 10,
	 * offsets 7 to 9 are replaced. The triggering character itself is inserted afterwards.
	 */
	private void applyAbbreviations(final ViKeyEvent e) {
		final Abbreviations abbreviations = Abbreviations.getInstance();
		if (Character.isWhitespace(e.getKeyChar())
				|| (abbreviations.hasWordBoundaryAbbreviations() && abbreviations.isWordBoundaryChar(e.getKeyChar()))) {
			
			String string = Buffer.getInstance().getInsertBuffer().toString();
			String abb = abbreviations.isAbbreviation(string);
			if (abb != null) {
				String abbreviation = abbreviations.getAbbreviation(abb);
				int length = abb.length();
				int pos = this.layer.getEditor().getCaretPosition();
				this.layer.getDocument().replace(pos - length, length, abbreviation);
			}
		}
	}

	// key codes here are the ones remapped in verifyKey (arrows 37-40, home 36, end 35)
	private void inCommandMode(final ViKeyEvent e) {
		BufferEvaluator bufferEvaluator = BufferEvaluator.getInstance();
		if (e.getKeyCode() == 40 &&  e.getModifiers() == 0) {
			bufferEvaluator.appendAndEval("<CD>");
			e.consume();
			return;
		}
		if (e.getKeyCode() == 38 &&  e.getModifiers() == 0) {
			bufferEvaluator.appendAndEval("<CU>");
			e.consume();
			return;
		}
		if (e.getKeyCode() == 37 &&  e.getModifiers() == 0) {
			bufferEvaluator.appendAndEval("<CL>");
			e.consume();
			return;
		}
		if (e.getKeyCode() == 39 &&  e.getModifiers() == 0) {
			bufferEvaluator.appendAndEval("<CR>");
			e.consume();
			return;
		}
		if (e.getKeyCode() == SWT.PAGE_DOWN && e.getModifiers() == 0 ) {

			bufferEvaluator.appendAndEval("<PageDown>");
			e.consume();
			return;
		}
		if (e.getKeyCode() == SWT.PAGE_UP && e.getModifiers() == 0 ) {

			bufferEvaluator.appendAndEval("<PageUp>");
			e.consume();
			return;
		}
		// Home and End without a character become the motions 0 and $.
		if (e.getKeyChar() == SWT.NULL && e.getKeyCode() == 36) { 
			bufferEvaluator.appendAndEval('0');
			e.consume();
			return;
		}
		if (e.getKeyChar() == SWT.NULL && e.getKeyCode() == 35) {
			
			bufferEvaluator.appendAndEval('$');
			e.consume();
			return;
		}

		// Events with no character are left unconsumed. Backspace and Delete edit the pending
		// command before it is re-evaluated, and any other character is appended as a command
		// character.
		final char keyChar = e.getKeyChar();
		switch (keyChar) {
		case SWT.NULL: 
			break;
		case BACKSPACE: 
			bufferEvaluator.backspacePressed();
			bufferEvaluator.eval();
			e.consume();
			break;
		case DELETE:
			bufferEvaluator.deletePressed();
			bufferEvaluator.eval();
			e.consume();
			break;
		default: 
			bufferEvaluator.appendAndEval(e.getKeyChar());
			e.consume();
			break;
		}
	}

	/**
	 * Returns whether the event was handled. The timer callback passes realKeyPress false, so the
	 * key is not appended again and no new wait starts.
	 */
	public boolean checkMappings(ViKeyEvent e, boolean realKeyPress) {
		final Mappings mappings = Mappings.getInstance();
		if (realKeyPress) {
			if (waitForMoreInputTimer != null) {
				waitForMoreInputTimer.cancel();
				waitForMoreInputTimer = null;
			}
			keySequence = keySequence + e.getKeyChar();
		}
		// With no applicable map type, the held sequence is dropped and the key is processed
		// directly.
		int maptype = getApplicableMapType();
		if (maptype == -1) {
			keySequence ="";
			return acceptKey(e); 
		}
		// An ambiguous sequence is held with the key consumed. After 800 ms with no input the
		// timer re-enters, and a full match is then replayed, or else the held keys are passed on.
		if (realKeyPress && mappings.isAmbiguousMapCommand(maptype, keySequence)) {
			waitForMoreInputTimer = new Timer();
			waitForMoreInputTimer.schedule(new WaitForMoreInputThread(e), 800);
			e.consume();
			return true;
		}


		// A full match replays each character of the mapped text through acceptKey as a synthetic
		// event. A value starting with ECLIPSE: instead invokes the named handler with the prefix
		// removed, so ECLIPSE:abc calls handler abc.
		if (mappings.isMapCommand(maptype, keySequence)) {
			inMapReplay = true;

			final String mapCommand = mappings.getMapCommand(maptype, keySequence);
			if (!mapCommand.startsWith("ECLIPSE:")) {
				for (int j = 0; j < mapCommand.length(); j++) {
					ViKeyEvent event = new ViKeyEvent(mapCommand.charAt(j), SWT.NULL, SWT.NULL);
					acceptKey(event); 
				}
			} else {
				
				ActionUtils.callHandlerAction(mapCommand.substring("ECLIPSE:".length()));
			}
			e.consume();
			keySequence ="";
			inMapReplay = false;
			return true;
		}
		// A partial sequence is held the same way, waiting up to 800 ms for the next key.
		if (realKeyPress && mappings.isPartialMapCommand(maptype, keySequence)) {
			waitForMoreInputTimer = new Timer();
			waitForMoreInputTimer.schedule(new WaitForMoreInputThread(e), 800);
			e.consume();
			return true;
		}
		// A single unmatched key is processed as itself. When it comes from the timer it is
		// treated as replay, so insert mode inserts it explicitly, since the original event was
		// already consumed.
		if (keySequence.length() == 1) {
			keySequence = ""; 
			if (!realKeyPress) {
				inMapReplay = true;
			}
			final boolean accepted = acceptKey(e); 
			inMapReplay = false;
			return accepted;
		}
		// A longer sequence that did not match is flushed key by key; with ab held for a mapping
		// abc and x typed next, a, b and x are replayed.
		inMapReplay = true;
		for (int j = 0; j < keySequence.length(); j++) {
			ViKeyEvent event = new ViKeyEvent(keySequence.charAt(j), SWT.NULL, SWT.NULL);
			acceptKey(event); 
		}
		keySequence ="";
		inMapReplay = false;
		return true;
	}

	// 0 = command mappings, 1 = insert mappings, -1 = none
	private int getApplicableMapType() {
		// Command and visual mappings are skipped when the buffer reports mappings unsuitable;
		// replace mode and any other mode get -1.
		if ((layer.isInAnyVisualMode() || layer.isInCommandMode()) && !Buffer.getInstance().isMappingUnsuiteable())
			return 0;
		if (layer.isInInsertMode())
			return 1;
		return -1;
	}

	public void register() {
		// Prepending puts this listener ahead of those already registered on the viewer.
		extension.prependVerifyKeyListener(this);
	}

	public void unregister() {
		extension.removeVerifyKeyListener(this);
	}

	/**
	 * SWT calls this before a key takes effect; setting doit to false stops the widget's own
	 * handling.
	 */
	@SuppressWarnings("restriction")
    public void verifyKey(VerifyEvent e) {
		
		// Presses of Ctrl, Alt or Shift alone return early and reach the widget unchanged.
		if (e.keyCode == SWT.CTRL 
				|| e.keyCode == SWT.ALT
				|| e.keyCode == SWT.SHIFT) {
			return;
		}
		
		// Navigation keys are rewritten to the codes inCommandMode tests for; the insert buffer is
		// also reset and an undo checkpoint created, as the layer methods decide by mode.
		if (e.keyCode == SWT.ARROW_UP) {
			e.keyCode = 38;
			layer.resetInsertBufferIfNotInCommandMode();
			layer.createUndoCheckpointInInsertOrReplaceMode();
		} else if (e.keyCode == SWT.ARROW_DOWN) {
			e.keyCode = 40;
			layer.resetInsertBufferIfNotInCommandMode();
			layer.createUndoCheckpointInInsertOrReplaceMode();
		} else if (e.keyCode == SWT.ARROW_LEFT) {
			e.keyCode = 37;
			layer.resetInsertBufferIfNotInCommandMode();
			layer.createUndoCheckpointInInsertOrReplaceMode();
		} else if (e.keyCode == SWT.ARROW_RIGHT) {
			e.keyCode = 39;
			layer.resetInsertBufferIfNotInCommandMode();
			layer.createUndoCheckpointInInsertOrReplaceMode();
		} else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			e.keyCode = 0;
			e.character = '\n';
		}
		// A quote character has its key code cleared, leaving only the character.
		if (e.character == '\'') {
			e.keyCode = 0; 
		}
		if (e.keyCode == SWT.HOME) {
			e.keyCode = 36;
			layer.resetInsertBufferIfNotInCommandMode();
			layer.createUndoCheckpointInInsertOrReplaceMode();
		}
		if (e.keyCode == SWT.END) {
			e.keyCode = 35;
			layer.resetInsertBufferIfNotInCommandMode();
			layer.createUndoCheckpointInInsertOrReplaceMode();
		}
		ViKeyEvent keyEvent = new ViKeyEvent(e.character, e.keyCode, e.stateMask);
		if (layer.acceptKeyEvent(keyEvent)) {
			e.doit = false; 
		}
    }


}
