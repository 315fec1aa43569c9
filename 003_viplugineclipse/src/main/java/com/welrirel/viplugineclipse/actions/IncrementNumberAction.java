/*
 * Adds one to the first integer found from the caret's number start on the current line, rewrites
 * it in place and leaves the caret on its first character. It follows the same lookup as
 * DecrementNumberAction and differs only in the arithmetic and the recorded key event.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Macro;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;

public class IncrementNumberAction extends Action {
    
    public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.IncrementNumber"; 
    
    public IncrementNumberAction() {
        super();
        setActionDefinitionId(ACTIONID);
    }
    
    @Override
    public void run() {
        ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
        if (layer == null) {
            return;
        }
        DocumentAdapter document = layer.getDocument();
        int pos = layer.getEditor().getCaretPosition();
        Line line = document.getLineOfOffset(pos);
        // Nothing happens when the caret sits at or after the line's end offset.
        if (pos >= line.getOffsetEnd()) {
        	return;
        }
        String text = document.getText(line.getOffset(), line.getLength());
        
        // The caret offset becomes a column within the line string, which is what the matcher
        // searches.
        int start = TextUtils.getStartOfNumber(text, pos - line.getOffset());
        
        Pattern pattern = Pattern.compile("-?\\d+");
        Matcher matcher = pattern.matcher(text);
        // Because a leading minus is part of the pattern, "-1" becomes "0" and the line shrinks by
        // one character. "9" becomes "10" and the line grows by one.
        if (matcher.find(start)) {
            String nextNumber = matcher.group();
            int incrementedNumber = Integer.parseInt(nextNumber);
            incrementedNumber++;
            document.replace(line.getOffset() + matcher.start(), nextNumber.length(), String.valueOf(incrementedNumber));
            layer.getEditor().setCaretPosition(line.getOffset() + matcher.start());
    
            // Only while a macro is recording is a ViKeyEvent added, so the increment is captured
            // in it.
            Macro macro = BufferEvaluator.getInstance().getMacro();
            if (macro != null) {
                ViKeyEvent viKeyEvent = new ViKeyEvent('a', 0, 1);
                macro.add(viKeyEvent);
            }
        }
    }
}
