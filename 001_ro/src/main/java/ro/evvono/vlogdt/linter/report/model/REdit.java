/*
 * Read-only record of one edit, linked to a check and a hit within a named file. The constructor
 * copies position, type, length and text out of an EditParameters, so later changes to that object
 * are not seen here.
 */
package ro.evvono.vlogdt.linter.report.model;

import ro.evvono.vlogdt.linter.autofixes.EditParameters;

public class REdit {

	private RCheck check;
	private RHit hit;
	private String filename;
	private int line;
	private int lineOffset;
	private int fileOffset;
	private String type;
	private int length;
	private String content;
	
	/**
	 * editParameters must be non-null, because every field after filename is read from it.
	 */
	public REdit(RCheck rCheck, RHit rHit, String filename, EditParameters editParameters) {
		this.check = rCheck;
		this.hit = rHit;
		this.filename = filename;
		this.line = editParameters.getLine();
		// The column becomes the offset within the line, while getOffset below fills fileOffset.
		// The two are separate positions.
		this.lineOffset = editParameters.getColumn();
		this.fileOffset = editParameters.getOffset();
		this.type = editParameters.getTypeValue();
		this.length = editParameters.getLength();
		this.content = editParameters.getText();
	}

	public RCheck getCheck() {
		return check;
	}

	public RHit getHit() {
		return hit;
	}

	public String getFilename() {
		return filename;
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
