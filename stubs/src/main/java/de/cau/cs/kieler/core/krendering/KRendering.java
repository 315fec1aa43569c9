package de.cau.cs.kieler.core.krendering;

import org.eclipse.emf.common.util.EList;

import de.cau.cs.kieler.core.kgraph.KGraphData;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): how an element is drawn, with its styles.
 */
public interface KRendering extends KGraphData
{
	EList<KStyle> getStyles();
}
