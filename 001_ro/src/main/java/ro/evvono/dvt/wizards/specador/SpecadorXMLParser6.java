package ro.evvono.dvt.wizards.specador;

import java.io.File;

/**
 * Legacy version 6 files: their preference elements are read with the current tag names, and
 * saving writes them in the version 7 layout.
 */
public class SpecadorXMLParser6 extends SpecadorXMLParser7 {

	/**
	 * Reading and writing are inherited unchanged from the version 7 parser.
	 */
	public SpecadorXMLParser6(File file) {
		super(file);
	}
}
