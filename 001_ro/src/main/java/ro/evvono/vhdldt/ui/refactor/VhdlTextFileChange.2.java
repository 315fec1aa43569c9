package ro.evvono.vhdldt.ui.refactor;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Class extending {@link DVTTextFileChange}
 * specific for VHDL files.
 */
public class VhdlTextFileChange extends DVTTextFileChange {

	/**
	 * Text type reported by getTextType, so the change is treated as a VHDL document rather than
	 * plain text.
	 */
	private static final String TEXT_TYPE = "vhdl";

	public VhdlTextFileChange(String name, IFile file) {
		super(name, file);
	}

	@Override
	public String getTextType() {
		return TEXT_TYPE;
	}
}
