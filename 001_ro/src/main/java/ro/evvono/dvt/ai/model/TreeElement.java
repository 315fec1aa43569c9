package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One node of a tree shown to the AI: its label and its child nodes (null for a leaf).
 */
public class TreeElement {

	@SerializedName("label")
	private String label;

	@SerializedName("children")
	private List<TreeElement> children;

	public TreeElement() {
	}

	public TreeElement(String label, List<TreeElement> children) {
		this.label = label;
		this.children = children;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<TreeElement> getChildren() {
		return children;
	}

	/**
	 * Appends a child, starting the child list on the first one.
	 */
	public void addChild(TreeElement child) {
		if (children == null)
			children = new ArrayList<>();
		children.add(child);
	}

	@Override
	public int hashCode() {
		return Objects.hash(label, children);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TreeElement other = (TreeElement) obj;
		return Objects.equals(label, other.label) && Objects.equals(children, other.children);
	}
}
