/*
 * Writes one line per content-assist measurement to a full log and a masked log, and feeds the
 * same data to a ContentAssistReporter for the final report. The reporter is assigned only in
 * setWriters, so logEntry, writeReport and close depend on that call coming first.
 */
package ro.evvono.dvt.exploratory.contentassist;

import antlr.Token;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.exploratory.XplLogger;

public class ContentAssistLogger extends XplLogger {

    private ContentAssistReporter reporter;

    public ContentAssistLogger(Writer fullWriter, Writer maskedWriter) {
        super(fullWriter, maskedWriter);
    }

    /**
     * index is the proposal rank (-1 when nothing matched), len is the cursor offset and time is
     * the elapsed milliseconds; each follows the location as a space-separated field.
     */
    public void logEntry(Token token, int index, int len, long time, IFile file) throws IOException {
        String word = token.getText();
        int line = token.getLine();
        int column = token.getColumn();

        String timestamp = this.timeFormat.format(System.currentTimeMillis());

        fullWriter.append(timestamp).append(" - ").append(formatLocation(line, column, word)).append(' ').
                append(String.valueOf(index)).append(' ').
                append(String.valueOf(len)).append(' ').
                append(String.valueOf(time)).append("ms\n");


        // The masked line replaces the word with a mask of the same length, hiding the token text.
        maskedWriter.append(timestamp).append(" - ").append(formatLocation(line, column, maskOf(word.length()))).append(' ').
                append(String.valueOf(index)).append(' ').
                append(String.valueOf(len)).append(' ').
                append(String.valueOf(time)).append("ms\n");

        // Two separate but equal pairs are built, one classified and one added as a plain entry,
        // with the rank as score and the offset as distance.
        reporter.addClassified(new ContentAssistEntryPair(time, word, file.getName(), line, column, file.getLocation().toOSString(), index, len));
        reporter.addEntry(new ContentAssistEntryPair(time, word, file.getName(), line, column, file.getLocation().toOSString(), index, len));
    }

    @Override
    public void setWriters(Writer fullWriter, Writer maskedWriter) {
        // Replaces any earlier reporter, so entries collected before this call are no longer
        // reported.
        this.reporter = new ContentAssistReporter(fullWriter, maskedWriter);
    }

    @Override
    public void writeReport() throws IOException {
        reporter.writeReport();
    }

    @Override
    public void close() {
        // Clears the entries collected by the reporter.
        this.reporter.clear();
    }
}
