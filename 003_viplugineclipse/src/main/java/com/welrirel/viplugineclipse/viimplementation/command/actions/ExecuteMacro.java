/*
 * Replays a recorded macro a given number of times by feeding each stored key event back through
 * the layer. A static last-key field lets "@" repeat the macro named most recently, across
 * instances. Events with modifier value 1 and key 'a' or 'x' run the number increment or decrement
 * actions instead. Other keys the layer rejects are applied directly as text edits.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.actions.DecrementNumberAction;
import com.welrirel.viplugineclipse.actions.IncrementNumberAction;
import com.welrirel.viplugineclipse.viimplementation.util.Macro;
import com.welrirel.viplugineclipse.viimplementation.util.MacroHandler;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;

import java.util.Vector;

public class ExecuteMacro extends Command {

	private final int _counter;
	private final String _key;
	/**
	 * Shared by all instances and set whenever a key other than "@" is given. Before that it is
	 * "NONE", so "@" looks up "NONE", and execute returns without action if MacroHandler has no
	 * macro there.
	 */
	private static String _lastKey = "NONE";
	
	public ExecuteMacro(int counter, String key) {
		_counter = counter;
		if (key.equals("@")) {
			_key = _lastKey;
		} else {
			_key = key;
			_lastKey = _key;
		}
	}

	@Override
	public void execute() {
		Macro macro = MacroHandler.getInstance().get(_key);
		
		if (macro == null) {
			return;
		}
		
		Vector<ViKeyEvent> events = macro.getEvents();
		
		// A counter of zero or less replays nothing; a counter of 3 with 4 recorded events gives
		// 12 replayed events.
		for (int c = 0; c < _counter; c++) {
			for (int i = 0; i < events.size(); i++) {
				ViKeyEvent event = events.get(i);
				if (event.getModifiers() == 1 && event.getKeyChar() == 'a') {
					new IncrementNumberAction().run();
				} else if (event.getModifiers() == 1 && event.getKeyChar() == 'x') {
					new DecrementNumberAction().run();
				} else	
					simulateKeyPress(events.get(i));
			}
		}				
	}
	
	public void simulateKeyPress(ViKeyEvent e) {
    	
        // Only events the layer does not accept and that carry a real character are handled here;
        // events whose character is '\0' are dropped.
        if (!viLayer.acceptKeyEvent(e) && e.getKeyChar() != '\0')
        {
        	
        	// Backspace is replayed as "h" then "x", moving left one character and deleting it;
        	// character 127 is replayed as "x" alone.
        	if (e.getKeyChar() == '\b') {
        		BufferEvaluator.getInstance().appendAndEval("h");
        		BufferEvaluator.getInstance().appendAndEval("x");
        	} else  if (e.getKeyChar() == 127) {
        		BufferEvaluator.getInstance().appendAndEval("x");            	
            } else {
	        	// Any other character is inserted at the caret and the caret is moved past it; for
	        	// example, 'q' with the caret at 10 is inserted at 10 and the caret moves to 11.
	        	document.replace(editor.getCaretPosition(), 0, String.valueOf(e.getKeyChar()));
	        	editor.setCaretPosition(editor.getCaretPosition() + 1);
            }
        }    	
    }
}
