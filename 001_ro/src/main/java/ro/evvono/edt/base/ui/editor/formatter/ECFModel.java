/*
 * Model passing false as CFModel's first flag, forwarding the other settings.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;

public class ECFModel extends CFModel
{

	public ECFModel(boolean extraEnumLines, int maxEmpty)
	{
		super(false, extraEnumLines, maxEmpty);
	}

}
