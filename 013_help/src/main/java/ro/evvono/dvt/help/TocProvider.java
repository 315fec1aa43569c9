package ro.evvono.dvt.help;

import org.eclipse.help.AbstractTocProvider;
import org.eclipse.help.ITocContribution;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.DVTHelp;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IHelpTestChangeListener;

/**
 * Supplies the TOC for one plugin's book and asks for a refresh when a matching preference or the
 * license changes.
 */
public class TocProvider extends AbstractTocProvider implements IPropertyChangeListener, IHelpTestChangeListener {

  protected String fPluginID;

  String fBookTitle;

  public TocProvider(String pluginID, String bookTitle) {
    super();
    fPluginID = pluginID;
    fBookTitle = bookTitle;
    // Registers itself on the shared preference store and with DVTHelp, and never unregisters.
    DVTPlugin.getInstance().getPreferenceStore().addPropertyChangeListener(this);
    DVTHelp.addLicenseChangeLister(this);
  }

  /* (non-Javadoc)
   * @see org.eclipse.help.AbstractTocProvider#getTocContributions(java.lang.String)
   */
  @Override
  public ITocContribution[] getTocContributions(String locale) {

    // Disable the book when the help test fails
    // or the preferences are set to do so.
    if (!DVTHelp.getHelpTest()
        || DVTPlugin.getInstance().getPreferenceStore().getString(fPluginID + ".enabled").equals("false")) { //$NON-NLS-1$
      // Returning an empty array removes the book from the help contents entirely.
      return new ITocContribution[0];
    }
    return getBookContributions();
  }

  /**
   * Scans the configured book: the work of getTocContributions once a licence is loaded and the
   * book is enabled.
   */
  ITocContribution[] getBookContributions() {
    // The book is rescanned from disk on every request, with no caching.
    Book book = null;
    // get path to book
    String bookPath = Utils.getDVTPreference(fPluginID + ".path"); //$NON-NLS-1$
    // scan book
    book = Utils.scanBook(bookPath);

    // if scan failed, put Not Available Book
    ITocContribution[] tocContributions = new ITocContribution[1];
    // A failed scan still contributes a placeholder book, so the entry stays visible.
    if (book == null) {
      book = getDefaultBook();
    } else {
      // The label gets the configured title as a prefix, for example "Guide - User Manual".
      book.setLabel(fBookTitle + " - " + book.getLabel()); //$NON-NLS-1$
    }
    tocContributions[0] = new TocContribution(book, fPluginID);
    return tocContributions;

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse
   * .jface.util.PropertyChangeEvent)
   */
  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // This is a substring test, so any key containing the plugin id triggers a refresh, including
    // ".enabled" and ".path".
    if (event.getProperty().contains(fPluginID)) {
      //notify provider change
      contentChanged();
    }
  }

  protected Book getDefaultBook() {
    Book defaultBook = new Book(fBookTitle, "html/ro.evvono.dvt.help.dummy.html", ""); //$NON-NLS-1$ //$NON-NLS-2$
    defaultBook.addTopic(new TocEntry("Help content not available", "html/ro.evvono.dvt.help.dummy.html")); //$NON-NLS-1$ //$NON-NLS-2$

    return defaultBook;
  }

  /* (non-Javadoc)
   * @see ro.evvono.dvt.IHelpTestChangeListener#licenseChanged()
   */
  @Override
  public void licenseChanged() {
    contentChanged();

  }

}
