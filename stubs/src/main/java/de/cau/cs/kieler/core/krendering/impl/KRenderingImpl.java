package de.cau.cs.kieler.core.krendering.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KStyle;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): a rendering with its styles.
 */
public class KRenderingImpl extends KGraphDataImpl implements KRendering
{
	private final EList<KStyle> styles = new BasicEList<>();

	@Override
	public EList<KStyle> getStyles()
	{
		return styles;
	}
}
