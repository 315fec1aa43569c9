package ro.evvono.dvt.specador.templates;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The bitfield flag is set from outside; generateBitfieldDiagram returns whether the diagram was
 * written.
 */
public interface IStructWrapper extends IFreeMarkerWrapper {

	
	/**
	 * Generates the bitfield diagram into the given file.
	 */
	public boolean generateBitfieldDiagram(File externalFile, IProgressMonitor monitor);
	
	public void setBitField(boolean bf);
	public boolean hasBitField();
}
