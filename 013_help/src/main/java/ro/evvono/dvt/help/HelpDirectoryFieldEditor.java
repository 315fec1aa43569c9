package ro.evvono.dvt.help;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Directory field for the path of a manual. The path may name system variables (${VAR}, $VAR or
 * %VAR%), which are expanded when the help is read, so it is checked with their values.
 */
public class HelpDirectoryFieldEditor extends DirectoryFieldEditor {

	public HelpDirectoryFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected boolean doCheckState() {
		String path = getTextControl().getText().trim();
		// Paths without variables get the plain directory check; only paths with variables are
		// expanded first.
		if (!Utils.getSysVarPattern().matcher(path).find()) {
			return super.doCheckState();
		}
		// An unset variable gives null, which names no directory.
		String expanded = Utils.replaceSysVars(path);
		return expanded != null && new File(expanded).isDirectory();
	}
}
