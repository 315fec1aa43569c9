/*
 * Holds a list of root TreeElements and renders them as indented plain text, one label per line.
 * toString walks each root depth first through expandTreeElementRecursive, which writes a node's
 * label and then its children one level deeper. Equality and hashing depend only on the roots
 * list.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * Represents multiple trees (each root of the trees is a {@link TreeElement}).
 */
public class MultiRootTree {
	@SerializedName("roots")
	private List<TreeElement> roots;

	public MultiRootTree() {
	}

	public MultiRootTree(List<TreeElement> roots) {
		this.roots = roots;
	}

	public List<TreeElement> getRoots() {
		return roots;
	}

	public void setRoots(List<TreeElement> roots) {
		this.roots = roots;
	}

	@Override
	public int hashCode() {
		return Objects.hash(roots);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MultiRootTree other = (MultiRootTree) obj;
		return Objects.equals(roots, other.roots);
	}

	@Override
	public String toString() {
		if (roots == null || roots.isEmpty()) {
			return "";
		}

		StringBuilder result = new StringBuilder();
		for (TreeElement root : roots) {
			StringBuilder rootExpansion = new StringBuilder();
			expandTreeElementRecursive(root, 0, rootExpansion);
			result.append(rootExpansion);
		}

		// trim removes the newline left after the last label. A null or empty roots list has
		// already returned the empty string.
		return result.toString().trim();
	}

	private void expandTreeElementRecursive(TreeElement element, int indentLevel, StringBuilder result) {
		if (element == null) {
			return;
		}

		// The indent is four spaces per level, so a grandchild of a root, at level 2, gets eight
		// spaces before its label.
		for (int i = 1; i <= indentLevel; i++) {
			result.append("    ");
		}
		result.append(element.getLabel()).append('\n');

		List<TreeElement> children = element.getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}
		for (TreeElement child : children) {
			StringBuilder childExpansion = new StringBuilder();
			expandTreeElementRecursive(child, indentLevel + 1, childExpansion);
			result.append(childExpansion);
		}
	}
}
