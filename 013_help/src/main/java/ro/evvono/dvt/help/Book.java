package ro.evvono.dvt.help;

/**
 * The root entry of a book's table of contents: the book title, its first page and the folder the
 * book was scanned from. The chapters are its topics.
 */
public class Book extends TocEntry {

	/**
	 * Kept apart from href, which names the first page and not the folder.
	 */
	private String fPath;

	public Book(String label, String href, String path) {
		super(label, href);
		fPath = path;
	}
}
