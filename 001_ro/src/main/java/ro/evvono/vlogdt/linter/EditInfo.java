/*
 * Flattens one autocorrect edit from the report model into plain fields and links it to the check
 * and hit it belongs to. The REdit values are read once in the constructor and there are no
 * setters, so later changes to that REdit are not seen here.
 */
package ro.evvono.vlogdt.linter;

import ro.evvono.vlogdt.linter.report.model.REdit;

public class EditInfo {

    private CheckInfo check;
    private HitInfo hit;
    private String path;
    private int line;
    private int lineOffset;
    private int fileOffset;
    private String type;
    private int length;
    private String content;
    
    /**
     * edit is dereferenced at once, so it must not be null; check and hit are stored as given.
     */
    public EditInfo(CheckInfo check, HitInfo hit, REdit edit) {
        this.check = check;
        this.hit = hit;
        this.path = edit.getFilename();
        this.line = edit.getLine();
        this.lineOffset = edit.getLineOffset();
        this.fileOffset = edit.getFileOffset();
        this.type = edit.getType();
        this.length = edit.getLength();
        this.content = edit.getContent();
    }

    public CheckInfo getCheck() {
        return check;
    }

    public HitInfo getHit() {
        return hit;
    }

    public String getPath() {
        return path;
    }

    public int getLine() {
        return line;
    }

    public int getLineOffset() {
        return lineOffset;
    }

    public int getFileOffset() {
        return fileOffset;
    }

    public String getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public String getContent() {
        return content;
    }
    
    
    
}
