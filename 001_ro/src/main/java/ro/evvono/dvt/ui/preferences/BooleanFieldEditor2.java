package ro.evvono.dvt.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A boolean field editor whose check box the page may reach, to check or clear several options at
 * once.
 */
public class BooleanFieldEditor2 extends BooleanFieldEditor
{
	public BooleanFieldEditor2(String name, String labelText, int style, Composite parent)
	{
		super(name, labelText, style, parent);
	}

	/**
	 * Makes BooleanFieldEditor's protected getChangeControl public; it creates the check box under
	 * parent on the first call and returns the same one after.
	 */
	@Override
	public Button getChangeControl(Composite parent)
	{
		return super.getChangeControl(parent);
	}
}
