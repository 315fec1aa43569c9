/*
 * Pairs an information provider with a one-character text region at a given offset, so code that
 * receives this IRegion can also reach the provider.
 */
package ro.evvono.pssdt.ui.editor;

import org.eclipse.jface.text.IRegion;

class InformationProviderRegion implements IRegion {

	final PSSSourceViewerConfiguration.InformationProvider provider;

	private final int offset;

	InformationProviderRegion(PSSSourceViewerConfiguration.InformationProvider provider, int offset) {
		this.provider = provider;
		this.offset = offset;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLength() {
		return 1;
	}

}
