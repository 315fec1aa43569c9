/*
 * Auto-edit strategy for the VHDL editor that adds no behaviour of its own and passes the viewer
 * and configuration to its common base.
 */
package ro.evvono.vhdldt.ui.editor.edit.strategy;

import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

public class VhdlCodeAutoEditStrategy extends VhdlCodeAutoEditStrategyCommon 
{
	public VhdlCodeAutoEditStrategy(ISourceViewer viewer, VhdlSourceViewerConfiguration config) 
	{
		super(viewer, config);
	}

}
