/*
 * Makes a refactoring text change on a workspace file report its text type as "vhdl", inheriting
 * everything else from its parent class.
 */
package ro.evvono.vhdldt.ui.refactor;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Vhdl-specific implementation for a {@link DVTTextFileChange}
 */
public class VhdlTextFileChange extends DVTTextFileChange {

	private static final String vhdlTextType = "vhdl";

	public VhdlTextFileChange(String name, IFile file) {
		super(name, file);
	}

	@Override
	public String getTextType() {
		return vhdlTextType;
	}
}
