/*
 * Concrete include-file action whose map keys join the including file name with the token's line.
 */
package ro.evvono.dvt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.BuildConfigToken;

public class ShowIncludingFileAction extends ShowIncludingFileActionCommon {

    public ShowIncludingFileAction(ResourceBundle bundle, final String label, ITextEditor editor) {
        super(bundle, label, editor);
    }

    @Override
    protected String buildKey(BuildConfigToken token, String prefix) {
        return new StringBuilder(String.valueOf(prefix)).append(token.getLine()).toString();
    }
}
