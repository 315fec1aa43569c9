/*
 * Formatting model whose constructor always passes true as the first base argument.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;

public class VhdlCFModel extends CFModel
{
	public VhdlCFModel(boolean wrap, int line)
	{
		super(true, wrap, line);
	}
}
