package ro.evvono.dvt.cdt.builders;

import java.io.StringReader;
import java.util.Scanner;

/**
 * A utility class to scan lines of text from a string and count accessed
 * lines.
 */
public class CountingLinesStringScanner {
	private int lines;
	private Scanner fScanner;

	public CountingLinesStringScanner(final String string) {
		StringReader stringReader = new StringReader(string);
		fScanner = new Scanner(stringReader);
	}

	public String nextLine() {
		// The counter is raised before reading, so a call that throws because no line is left is
		// still counted.
		++ lines;
		return fScanner.nextLine();
	}
	public int getLines() {
		return lines;
	}
	public boolean hasNextLine() {
		return fScanner.hasNextLine();
	}
	public void close() {
		fScanner.close();
	}
}
