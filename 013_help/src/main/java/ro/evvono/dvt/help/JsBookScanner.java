package ro.evvono.dvt.help;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Builds a Book tree from a book laid out as title.js, files.js and toc.js. The fields carry state
 * from one scan, so use a fresh instance per book.
 */
public class JsBookScanner {

	ArrayList<TocEntry> fFilesMap; /* used as reference in building the toc tree */

	/**
	 * Slot n holds the last entry seen at depth n and slot 0 holds the Book. Letters A..I map to
	 * depths 1..9, so a deeper letter overflows the array.
	 */
	TocEntry fTocLevels[] = new TocEntry[10]; /* helps in building the toc tree */

	/**
	 * Scans an entire book.
	 * 
	 * @param pathToBook
	 *            Path to the book on the hard disk
	 * @return book object with Toc tree inside if scan successful, null
	 *         otherwise
	 */
	public Book scan(String pathToBook) {
		// look for the title js file
		File titleJsFile = new File(pathToBook + "/wwhdata/common/title.js"); //$NON-NLS-1$
		if (!titleJsFile.exists())
			return (null); // not a jsBook
		// look for files js file
		File filesJsFile = new File(pathToBook
				+ "/wwhdata/common/files.js"); //$NON-NLS-1$
		if (!filesJsFile.exists())
			return (null); // not a jsBook
		// look for the toc js file
		File tocJsFile = new File(pathToBook + "/wwhdata/js/toc.js"); //$NON-NLS-1$
		if (!tocJsFile.exists())
			return (null); // not a jsBook

		// get title
		String bookTitle = getTitle(titleJsFile);

		// process files
		BufferedReader tocJs = null, filesJs = null;

		// Any exception while reading, including an out-of-range level index, is logged and the
		// whole scan yields null.
		try {

			tocJs = new BufferedReader(new FileReader(tocJsFile));
			filesJs = new BufferedReader(new FileReader(filesJsFile));

			// process filesJs
			String line;
			// Skips the header up to the line that is only "{". If no such line exists, the next
			// loop sees end of file and the map stays empty.
			while (((line = filesJs.readLine()) != null)) {
				if (line.matches("^\\s*\\{\\s*$")) { //$NON-NLS-1$
					break;
				}
			}

			fFilesMap = new ArrayList<TocEntry>();

			// Each matching entry is appended, so its position in fFilesMap is the file number
			// that toc.js entries refer to.
			while (((line = filesJs.readLine()) != null)) {
				// check for end of file marker
				if (line.matches("^\\s*\\}\\s*$")) { //$NON-NLS-1$
					break;
				}
				// process file entry
				// P.fA("Title","file.htm");
				Matcher fileMatcher = Pattern.compile(
						"P\\.fA\\(\"(.*)\",\"(.*)\"\\);").matcher(line); //$NON-NLS-1$
				if (fileMatcher.matches() && (fileMatcher.groupCount() == 2)) {
					String label = fileMatcher.group(1);
					String href = fileMatcher.group(2);

					fFilesMap.add(new TocEntry(clean(label), href));
				}
			}

			// process tocjs

			// skip forward to line containing start of toc
			while (((line = tocJs.readLine()) != null)) {
				if (line.matches("^\\s*\\{\\s*$")) { //$NON-NLS-1$
					break;
				}
			}

			// Needs at least one file entry. With an empty map, get(0) throws and the scan returns
			// null.
			fTocLevels[0] = new Book(clean(bookTitle),
					fFilesMap.get(0).getHref(), pathToBook);

			// scan for entries and build the tree
			while (((line = tocJs.readLine()) != null)) {
				// check for end of toc
				if (line.matches("^\\s*\\}\\s*$")) { //$NON-NLS-1$
					break;
				}

				// Do some sanitizing
				line = line.replaceAll("var ", ""); //$NON-NLS-1$ //$NON-NLS-2$

				// process entry
				// A=P.fN("Title","filenum");
				Matcher entryMatcher = Pattern.compile(
//									      1        2     3			            4			5
						"([A-Z])=([A-Z])\\.fN\\(\"(.*)\",\"([0-9]*)(|#[a-z0-9]+)\"\\);") //$NON-NLS-1$
						.matcher(line);

				// For example, the line B=A.fN("Intro","3#sec1"); gives level 2 and parent level
				// 1. The href becomes the href of file 3 followed by "#sec1".
				if (entryMatcher.matches() && (entryMatcher.groupCount() >= 4)) {
					// extract indexes
					int level = (int) entryMatcher.group(1).charAt(0) - 'A'
							+ 1;
					int parentLevel = 0;
					if (entryMatcher.group(2).equals("P")) { //$NON-NLS-1$
						parentLevel = 0;
					} else {
						parentLevel = 1
								+ ((int) entryMatcher.group(2).charAt(0) - 'A');
					}

					//check if the sanity of levels is ok
					if (!(level > 0 && parentLevel >= 0 && parentLevel <= level))
						return null; //something is wrong -> jump out with null

					String anchor;
					// groupCount is fixed by the pattern at 5, so group 5 is always used. When
					// there is no anchor it holds the empty string.
					if (entryMatcher.groupCount() == 5)
						anchor = entryMatcher.group(5);
					else
						anchor = ""; //no anchor //$NON-NLS-1$

					// extract label
					String fileLabel = entryMatcher.group(3);
					// extract and validate file number
					int fileNo = -1;
					try {
						fileNo = Integer.parseInt(entryMatcher.group(4));

						// Out-of-range numbers and an empty number both fall back to an empty href
						// rather than failing the scan.
						if (fileNo >= fFilesMap.size())
							fileNo = -1;
					} catch (NumberFormatException nfe) {
						// leave fileNo -1
					}

					TocEntry child = new TocEntry(clean(fileLabel), (fileNo == -1) ? "" //$NON-NLS-1$
							: fFilesMap.get(fileNo).getHref() + anchor);
					// The parent slot must already be filled by an earlier entry. Otherwise this
					// throws a NullPointerException and the scan returns null.
					fTocLevels[parentLevel].addTopic(child);
					// Later entries at this depth replace the slot, so children attach to the most
					// recent entry.
					fTocLevels[level] = child;

				}

			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(tocJs);
			DVTUtilsCommon.INSTANCE.closeClosable(filesJs);
		}

		return ((Book) fTocLevels[0]);

	}

	/**
	 * Returns the quoted string from the first line containing "return ", or null. If no such line
	 * exists, the null line makes the matcher throw; that is logged and null is returned.
	 */
	private String getTitle(File titleJs) {

		BufferedReader titleJsBR = null;
		try {
			titleJsBR = new BufferedReader(new FileReader(titleJs));

			// find the line holding the title
			String line;
			while (((line = titleJsBR.readLine()) != null)) {
				if (line.contains("return ")) { //$NON-NLS-1$
					break;
				}
			}
			// The whole line must match, so the return needs leading whitespace and a closing
			// quote followed by a semicolon.
			Matcher fileMatcher = Pattern.compile("\\s+return\\s+\"(.*)\";") //$NON-NLS-1$
					.matcher(line);
			if (!fileMatcher.matches() || fileMatcher.groupCount() != 1)
				return null; // not a jsBook

			return fileMatcher.group(1);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(titleJsBR);
		}
	}

	/**
	 * Quotes are unescaped before the numeric escapes are decoded, so a decoded quote or backslash
	 * is not processed a second time.
	 */
	private String clean(String in) {

		// unescape js double quotes
		in = in.replaceAll("\\\\\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$

		// unescape js single quotes
		in = in.replaceAll("\\\\'", "'"); //$NON-NLS-1$ //$NON-NLS-2$

		// unescape html special utf chars
		in = Utils.unescapeHtmlUtf(in);

		// unescape js special utf chars
		in = Utils.unescapeJsUtf(in);
		return in;
	}

}
