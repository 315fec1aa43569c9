/*
 * An outline of a file, or of one element in it, held as a MultiRootTree together with the
 * element's name, kind, path and line range. Gson serializes all six fields. Dependency reads
 * getOutline to measure the tree. toString renders the outline as a Markdown item with the tree
 * inside a fence.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class OutlineResult {

    @SerializedName("elementName")
    private String elementName;

    @SerializedName("elementKind")
    private String elementKind;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("startLine")
    private int startLine;

    @SerializedName("endLine")
    private int endLine;

    @SerializedName("outline")
    private MultiRootTree outline;

    public OutlineResult(String elementName, String elementKind, String filePath, int startLine, int endLine,
            MultiRootTree outline) {
        super();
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
        // Hash and equals cover all six fields, including the tree through its own equals.
        return Objects.hash(elementKind, elementName, endLine, filePath, outline, startLine);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        OutlineResult other = (OutlineResult)obj;
        return Objects.equals(elementKind, other.elementKind)
                && Objects.equals(elementName, other.elementName)
                && endLine == other.endLine
                && Objects.equals(filePath, other.filePath)
                && Objects.equals(outline, other.outline)
                && startLine == other.startLine;
    }

    @Override
    public String toString() {
        // With no path, the bare tree text is returned, with no header and no fence.
        if (filePath == null) {
            return outline.toString();
        }
        // The header depends on elementName. A null name gives Outline of file and the path.
        // Otherwise it gives the name, then the kind unless that is null, then from file and the
        // path. For example, name foo, kind class and path a.sv produce Outline of foo class, from
        // file a.sv, with backticks around the name and the path.
        return "* "
                + "Outline of " + (elementName == null
                ? "file "
                + "`"
                + filePath
                + "`:" : "`"
                + elementName
                + "`"
                + (elementKind == null ? "" : " "
                + elementKind)
                + ", from file "
                + "`"
                + filePath
                + "`:")
                + "\n"
                + "```\n"
                + outline.toString()
                + "\n"
                + "```";
    }

}
