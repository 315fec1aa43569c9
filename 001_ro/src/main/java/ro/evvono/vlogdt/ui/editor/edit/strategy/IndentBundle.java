/*
 * Immutable pair of a line number and a flag telling whether that line should be indented.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

/**
 * Structure for indentation level.
 *
 */
public class IndentBundle {

    private final int line;
    private final boolean shouldIndent;

    public IndentBundle(int line, boolean shouldIndent) {
        this.line = line;
        this.shouldIndent = shouldIndent;
    }

    /**
     * The one-argument form always leaves shouldIndent false.
     */
    public IndentBundle(int line) {
        this.line = line;
        this.shouldIndent = false;
    }

    public int getLine() {
        return line;
    }

    public boolean shouldIndent() {
        return shouldIndent;
    }
}
