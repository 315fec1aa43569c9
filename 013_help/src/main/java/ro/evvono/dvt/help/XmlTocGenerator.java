package ro.evvono.dvt.help;

/**
 * Writes only the root toc element with no topics. The label and href are inserted without XML
 * escaping.
 */
public class XmlTocGenerator {

	public static String generate(Book book) {
		StringBuilder tocXml = new StringBuilder();
		tocXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		tocXml.append("<?NLS TYPE=\"org.eclipse.help.toc\"?>\n\n"); //$NON-NLS-1$
		tocXml.append("<toc label=\"").append(book.getLabel()).append( //$NON-NLS-1$
				"\" topic=\"").append(book.getHref()).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$

		tocXml.append("\n</toc>\n"); //$NON-NLS-1$

		return (tocXml.toString());

	}

}
