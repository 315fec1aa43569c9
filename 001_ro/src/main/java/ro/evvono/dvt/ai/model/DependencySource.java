/*
 * Mutable record of where a dependency comes from. It holds the element, an optional snippet, an
 * outline flag, a resolved flag, and a depth. Every field has a setter.
 */
package ro.evvono.dvt.ai.model;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfDefElement;

public class DependencySource {

    private boolean outline;
    private boolean resolved;
    private CodeSnippet snippet;
    /**
     * Compared with Objects.equals, so the element's own equals decides whether two sources match.
     */
    private IRfDefElement element;
    /**
     * Left out of equals and hashCode. Two sources that differ only in depth are therefore equal
     * and collapse to one entry in a hash set.
     */
    private int depth;

    public DependencySource(boolean outline, boolean resolved, CodeSnippet snippet, IRfDefElement element,
            int depth) {

        this.outline = outline;
        this.resolved = resolved;
        this.snippet = snippet;
        this.element = element;
        this.depth = depth;

    }

    public boolean isOutline() {
        return outline;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public CodeSnippet getSnippet() {
        return snippet;
    }

    public void setSnippet(CodeSnippet snippet) {
        this.snippet = snippet;
    }

    public IRfDefElement getElement() {
        return element;
    }

    public void setElement(IRfDefElement element) {
        this.element = element;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Uses the same four fields as equals, so the two stay consistent. Because every field is
     * mutable, changing one while the object sits in a HashSet or serves as a HashMap key leaves
     * it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(element, outline, resolved, snippet);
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
        DependencySource other = (DependencySource)obj;
        return Objects.equals(element, other.element)
                && outline == other.outline
                && resolved == other.resolved
                && Objects.equals(snippet, other.snippet);
    }

}
