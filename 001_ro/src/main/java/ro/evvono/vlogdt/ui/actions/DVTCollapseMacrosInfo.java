/*
 * Pairs the file to edit with its text replacements for the macro-collapse refactoring. The
 * constructor copies the list, so the caller's later changes to it are not seen.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.refactor.connect.TextChange;

public class DVTCollapseMacrosInfo {

    private IFile file;

    private List<TextChange> differences;

    public DVTCollapseMacrosInfo(List<TextChange> replacements, IFile file) {
        differences = new ArrayList<>(replacements);
        this.file = file;
    }

    public IFile getFile() {
        return file;
    }

    public List<TextChange> getDifferences() {
        return differences;
    }
}
