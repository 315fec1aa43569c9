package ro.evvono.dvt.help;

/**
 * Writes only the root toc element with no topics. The label and href are XML escaped before
 * insertion.
 */
public class XmlTocGenerator {

	public static String generate(Book book) {
		StringBuilder tocXml = new StringBuilder();
		tocXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		tocXml.append("<?NLS TYPE=\"org.eclipse.help.toc\"?>\n\n"); //$NON-NLS-1$
		tocXml.append("<toc label=\"").append(escape(book.getLabel())).append( //$NON-NLS-1$
				"\" topic=\"").append(escape(book.getHref())).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$

		tocXml.append("\n</toc>\n"); //$NON-NLS-1$

		return (tocXml.toString());

	}

	private static String escape(String s) {
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
