/*
 * Describes a one-character JFace text region at a fixed document offset, carrying the information
 * provider it was paired with.
 */
package ro.evvono.vhdldt.ui.editor;

import org.eclipse.jface.text.IRegion;

class InformationRegion implements IRegion {
	final VhdlSourceViewerConfiguration.InformationProvider informationProvider;
	private final int offset;
	
	InformationRegion(VhdlSourceViewerConfiguration.InformationProvider informationProvider, int offset) {
		this.informationProvider = informationProvider;
		this.offset = offset;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLength() {
		// Fixed length of one covers only the character at the offset.
		return 1;
	}
}
