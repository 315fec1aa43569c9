/*
 * Describes the outline of one source element: its name, kind, file path, 1-based inclusive line
 * range and a MultiRootTree of its structure, all Gson-mapped. toString turns it into a Markdown
 * block whose header depends on which of path, name and kind are set. Equality and hashing cover
 * all six fields.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Outline of a source code element.
 */
public class OutlineResult {
	@SerializedName("elementName")
	private String elementName;

	@SerializedName("elementKind")
	private String elementKind;

	@SerializedName("filePath")
	private String filePath;

	@SerializedName("startLine")
	private int startLine; // first line number, starting from 1

	@SerializedName("endLine")
	private int endLine; // last line number (included), starting from 1

	@SerializedName("outline")
	private MultiRootTree outline;

	public OutlineResult(String elementName, String elementKind, String filePath, int startLine, int endLine,
						 MultiRootTree outline) {
		this.elementName = elementName;
		this.elementKind = elementKind;
		this.filePath = filePath;
		this.startLine = startLine;
		this.endLine = endLine;
		this.outline = outline;
	}

	public MultiRootTree getOutline() {
		return outline;
	}

	@Override
	public int hashCode() {
		return Objects.hash(elementKind, elementName, endLine, filePath, outline, startLine);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OutlineResult other = (OutlineResult) obj;
		return Objects.equals(elementKind, other.elementKind) && Objects.equals(elementName, other.elementName)
				&& endLine == other.endLine && Objects.equals(filePath, other.filePath)
				&& Objects.equals(outline, other.outline) && startLine == other.startLine;
	}

	@Override
	public String toString() {
		// Without a file path, only the tree text is returned. With a path but no name, the header
		// reads "Outline of file `p`:". With name Foo and kind class, it reads "Outline of `Foo`
		// class, from file `p`:", and the kind is left out when null. The line range is never
		// printed.
		if (filePath == null) {
			return outline.toString();
		}
		return "* Outline of " + (elementName == null ?
				"file `" + filePath + "`:" :
				"`" + elementName + "`" + (elementKind != null ? " " + elementKind : "") +
						", from file `" + filePath + "`:") + "\n```\n" +
				outline.toString() + "\n```";
	}
}
