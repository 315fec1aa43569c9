/*
 * Subtracts one from the first integer found from the caret's number start on the caret's line,
 * writes the result back into the document and puts the caret on the number's first character.
 * While a macro is recording, a key event is appended to it so the change is captured. The line
 * text is fetched once and searched with a regular expression. The replacement is then made at an
 * absolute document offset, line offset plus match start.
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

public class DecrementNumberAction extends Action {
    
    public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.DecrementNumber"; 
    
    public DecrementNumberAction() {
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
        // A caret at or past the line's end offset has no character to inspect, so nothing
        // changes.
        if (pos >= line.getOffsetEnd()) {
        	return;
        }
        String text = document.getText(line.getOffset(), line.getLength());
        
        // Converts the caret to a column in the line text, because the regex runs on that string;
        // with line offset 100 and caret 104 the column is 4.
        int start = TextUtils.getStartOfNumber(text, pos - line.getOffset());
        
        Pattern pattern = Pattern.compile("-?\\d+");
        Matcher matcher = pattern.matcher(text);
        // find(start) returns the first run of an optional minus and digits that begins at or
        // after start. In "a -10 b" searched from column 0 it matches "-10" at column 2, which
        // becomes "-11".
        if (matcher.find(start)) {
            String nextNumber = matcher.group();
            int decrementedNumber = Integer.parseInt(nextNumber);
            decrementedNumber--;
            // Only the matched width is replaced, so "10" becoming "9" shortens the line by one
            // character.
            document.replace(line.getOffset() + matcher.start(), nextNumber.length(), String.valueOf(decrementedNumber));
            layer.getEditor().setCaretPosition(line.getOffset() + matcher.start());
    
            Macro macro = BufferEvaluator.getInstance().getMacro();
            if (macro != null) {
                ViKeyEvent viKeyEvent = new ViKeyEvent('x', 0, 1);
                macro.add(viKeyEvent);
            }
        }
    }
}
