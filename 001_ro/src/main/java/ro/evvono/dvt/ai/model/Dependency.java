/*
 * One item of context that is either a full code snippet or an outline of an element. The outline
 * flag decides which of the two fields getSize and toString read. getSize gives the snippet's code
 * length, or for an outline the sum of AIUtils measurements over the outline tree's roots.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import ro.evvono.dvt.ai.AIUtils;

public class Dependency {

    @SerializedName("isOutline")
    private boolean outline;

    @SerializedName("outlineResult")
    private OutlineResult outlineResult;

    @SerializedName("codeSnippet")
    private CodeSnippet codeSnippet;

    public Dependency(boolean outline, OutlineResult outlineResult, CodeSnippet codeSnippet) {
        this.outline = outline;
        this.outlineResult = outlineResult;
        this.codeSnippet = codeSnippet;
    }

    public boolean isOutline() {
        return outline;
    }

    public OutlineResult getOutlineResult() {
        return outlineResult;
    }

    public CodeSnippet getCodeSnippet() {
        return codeSnippet;
    }

    @Override
    public int hashCode() {
        return Objects.hash(codeSnippet, outline, outlineResult);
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
        Dependency other = (Dependency)obj;
        return Objects.equals(codeSnippet, other.codeSnippet)
                && outline == other.outline
                && Objects.equals(outlineResult, other.outlineResult);
    }

    /**
     * Any missing piece counts as 0: a null snippet, null code, null result, null tree, or an
     * empty root list. For example, a non-outline snippet whose code is a, newline, b has size 3.
     */
    public int getSize() {
        if (!outline) {
            return codeSnippet == null || codeSnippet.getCode() == null ? 0 : codeSnippet.getCode().length();
        }
        if (outlineResult == null || outlineResult.getOutline() == null) {
            return 0;
        }
        var roots = outlineResult.getOutline().getRoots();
        if (roots == null || roots.isEmpty()) {
            return 0;
        }
        // Each root is measured by AIUtils.getInstance().measureTreeElement, and the results are
        // summed starting from 0.
        return roots.stream().map(AIUtils.getInstance()::measureTreeElement).reduce(0, Integer::sum);
    }

    @Override
    public String toString() {
        // Renders only the branch chosen by outline; the other field is ignored.
        return outline ? outlineResult.toString() : codeSnippet.toString();
    }

}
