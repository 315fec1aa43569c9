/*
 * Writes like a plain PrintWriter; the print(String) override only forwards to the superclass.
 */
package ro.evvono.dvt.ls;

import java.io.PrintWriter;
import java.io.Writer;

public class LSTracePrintWriter extends PrintWriter {

    public LSTracePrintWriter(Writer out) {
        super(out);
    }

    @Override
    public void print(String s) {
        super.print(s);
    }
}
