package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the old KIELER labeled graph element (not served from Maven Central).
 */
public abstract class KLabeledGraphElement extends KGraphElement
{
	private final EList<KLabel> labels = new BasicEList<>();

	public EList<KLabel> getLabels()
	{
		return labels;
	}
}
