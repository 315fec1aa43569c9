/*
 * Opens the current layer's file in an external vim. It saves the editor, then builds a command
 * line from the "vim" and "vimargs" preferences, a cursor command and the file's OS path. It
 * starts that command with the project's directory as working directory. If starting fails, the
 * error text and command are shown in a dialog.
 */
package com.welrirel.viplugineclipse.utils;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import java.io.File;
import java.io.IOException;

public class ExecuteVim
{
    public static void executeVim()
    {
    	// Splitting on single spaces turns an empty preference into one empty argument, and two
    	// spaces in a row into an empty argument between them.
    	String [] vimargs = PreferenceService.getInstance().getString( "vimargs" ).split(" ");
        // Layout is executable, each argument, cursor command, file path; for example vimargs "-g
        // -f" gives length 5: vim, -g, -f, cursor command, path.
        String[] vimExecutable  = new String[3+vimargs.length]; // executable, arguments, cursor command and file
        vimExecutable[0] = PreferenceService.getInstance().getString( "vim" );
        
        for (int i=0 ; i<vimargs.length ; ++i)
            vimExecutable[1+i] = vimargs[i];

        ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
        EditorImplementation editor = layer.getEditor();

        // set the cursor position
        int lineNumber = layer.getDocument().getLinePosOfOffset(editor.getCaretPosition()) + 1;
        // The zero-based line and in-line position are raised by one for vim's 1-based cursor();
        // the caret on the first line at in-line position 4 gives "+call cursor(1, 5)".
        int column = layer.getCursorInLinePosition().getCursorInLinePosition() + 1;
        vimExecutable[vimExecutable.length-2] = "+call cursor(" + lineNumber + ", " + column + ")" ;
        vimExecutable[vimExecutable.length-1] = editor.getFilePath().getLocation().toOSString();

        try {
            // Saving comes first so the external vim reads the editor's current text from disk.
            editor.save();
            File projectPath = editor.getFilePath().getProject().getLocation().toFile();
            // A null environment makes the child process inherit this process's environment; the
            // call does not wait for vim to exit.
            Runtime.getRuntime().exec(vimExecutable, null, projectPath);
        } catch (IOException e)
        {
            MessageDialogUtils.showDialog ("Can't start VIM", e.getMessage() + "\n" + vimExecutable[0]+" "+editor.getFilePath());
        }
    }
}
