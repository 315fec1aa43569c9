/*
 * Maps each kind of generated page to its lowercase label, which toString() returns in place of
 * the constant name.
 */
package ro.evvono.dvt.specador;

/**
 * Possible page types produced by Specador.
 */
public enum SpecadorPageType {

	CLASS("class"),
	COVERGROUP("covergroup"),
	ENUM("enum"),
	INTERFACE("interface"),
	MODULE("module"),
	PACKAGE("package"),
	PROGRAM("program"),
	STRUCT("struct");

	String pageType;

	private SpecadorPageType(String pageType) {
		this.pageType = pageType;
	}

	@Override
	public String toString() {
		return pageType;
	}
}
