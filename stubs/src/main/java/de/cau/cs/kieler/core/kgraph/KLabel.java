package de.cau.cs.kieler.core.kgraph;

/**
 * Stand-in for the old KIELER label (not served from Maven Central).
 */
public class KLabel extends KGraphElement
{
	private String text = "";
	private KLabeledGraphElement parent;

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public KLabeledGraphElement getParent()
	{
		return parent;
	}

	/**
	 * Sets the owner and adds this label to its labels, as the KIELER model's opposite reference did.
	 */
	public void setParent(KLabeledGraphElement newParent)
	{
		if (parent != null)
		{
			parent.getLabels().remove(this);
		}
		parent = newParent;
		if (newParent != null)
		{
			newParent.getLabels().add(this);
		}
	}
}
