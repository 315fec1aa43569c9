/*
 * Presents one Book to the Eclipse help system as a primary toc contribution, using the plug-in id
 * as both category and contributor id.
 */
package ro.evvono.dvt.help;

import org.eclipse.help.IToc;
import org.eclipse.help.ITocContribution;

public class TocContribution implements ITocContribution {

	private Book fBook;
	private Toc fToc = null;
	private String fPluginID;

	public TocContribution(Book b,String pluginID) {
		fBook = b;
		fPluginID = pluginID;
	}

	@Override
	public String getCategoryId() {
		return fPluginID;
	}

	@Override
	public String getContributorId() {
		return fPluginID;
	}

	@Override
	public String[] getExtraDocuments() {
		return new String[0];
	}

	@Override
	public String getId() {
		// Joins the plug-in id and the book href, so id "p" and href "index.htm" give
		// "p/index.htm".
		return fPluginID+"/"+getToc().getHref(); //$NON-NLS-1$
	}

	@Override
	public String getLinkTo() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getLocale() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public IToc getToc() {
		// The Toc is built on first use and then reused.
		if (fToc == null)
			fToc = new Toc(fBook);
		return fToc;
	}

	@Override
	public boolean isPrimary() {
		return true;
	}

}
