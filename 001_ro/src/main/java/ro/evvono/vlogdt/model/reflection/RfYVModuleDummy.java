package ro.evvono.vlogdt.model.reflection;

/**
 * Placeholder module that keeps the library and declaration file it refers to.
 */
public class RfYVModuleDummy extends RfModule {

	private static final long serialVersionUID = 1L;
	private String library;
	private String declarationFile;

	public RfYVModuleDummy(String name, boolean isEscaped, String library, String declarationFile) {
		// Default net type is "wire" and no time intervals are given.
		super(name, isEscaped, "wire", null);
		this.library = library;
		this.declarationFile = declarationFile;
	}

	public String getLibrary() {
		return library;
	}

	public String getDeclarationFile() {
		return declarationFile;
	}
}
