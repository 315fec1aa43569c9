/*
 * Returns one Book for each subdirectory that some scanner accepts, in listFiles order, which is
 * not guaranteed to be sorted. Plain files are skipped. A subdirectory that no scanner accepts is
 * left out.
 */
package ro.evvono.dvt.help;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * HelpScanner looks at each subdirectory of the docs directory and tries
 * to build a Book from it using, in order, the JS, XML and HTML book scanners.
 */
public class HelpScanner {

    public ArrayList<Book> scan(String pathToDocs) {

        File docsRoot = new File(pathToDocs);
        // listFiles gives null when the path is missing, is not a directory or cannot be read.
        File[] books = docsRoot.listFiles();
        Book scannedBook = null;
        ArrayList<Book> fBooks = new ArrayList <Book>();

        if (books == null) {
            // In that case the caller gets an empty list, not an exception.
            return fBooks;
        }

        for (int i = 0; i < books.length; i++) {
            if (books[i].isDirectory()) {
                // scan
                scannedBook = null;
                // A new scanner is made for each attempt, so no field state carries over from
                // another directory. The XML and HTML scanners run only after the earlier ones
                // return null.
                JsBookScanner jsBookScanner = new JsBookScanner();
                scannedBook = jsBookScanner.scan(books[i].getAbsolutePath());
                if (scannedBook != null) {
                    fBooks.add(scannedBook);
                } else {
                    XmlBookScanner xmlBookScanner = new XmlBookScanner();
                    scannedBook = xmlBookScanner.scan(books[i].getAbsolutePath());
                    if (scannedBook != null) {
                        fBooks.add(scannedBook);
                    } else {
                        HtmlBookScanner htmlBookScanner = new HtmlBookScanner();
                        scannedBook = htmlBookScanner.scan(books[i].getAbsolutePath());
                        if (scannedBook != null) {
                            fBooks.add(scannedBook);
                        }
                    }
                }
            }
        }
        return fBooks;
    }
}
