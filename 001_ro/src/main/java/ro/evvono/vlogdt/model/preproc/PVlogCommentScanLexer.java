package ro.evvono.vlogdt.model.preproc;

import java.io.IOException;
import java.io.Reader;

import ro.evvono.dvt.buildconfig.Svp2SvCommentMap;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Reads a PVerilog file and hands each of its comments ("//" to the end of the line, or a block
 * between "/*" and its end) to the comment map; comment markers inside string literals are text.
 */
public class PVlogCommentScanLexer {

  private final Reader in;
  private final ParserPath path;
  private final Svp2SvCommentMap commentMap;
  /**
   * -2 means no character is buffered, because -1 is the end of input from Reader.read().
   */
  private int next = -2;

  public PVlogCommentScanLexer(Reader in, ParserPath path, Svp2SvCommentMap commentMap) {
    this.in = in;
    this.path = path;
    this.commentMap = commentMap;
  }

  /**
   * @return the file path named by the first comment a pattern of the map matches, or null
   */
  public String scan() throws IOException {
    int c;
    // Scanning stops at the first comment the map matches, so the rest of the file is not read.
    while ((c = read()) != -1) {
      if (c == '"') {
        skipString();
      } else if (c == '/' && peek() == '/') {
        read();
        String mapped = match(readLineComment());
        if (mapped != null) {
          return mapped;
        }
      } else if (c == '/' && peek() == '*') {
        read();
        String mapped = match(readBlockComment());
        if (mapped != null) {
          return mapped;
        }
      }
    }
    return null;
  }

  private String match(String comment) {
    String mapped = commentMap.match(comment);
    if (mapped != null && commentMap.isDebug()) {
      DVTLogger.INSTANCE.logDebug("Comment map found '" + mapped + "' in " + path.path);
    }
    return mapped;
  }

  private String readLineComment() throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    // The line break is peeked, not consumed, so it is left for the main loop. The text does not
    // include the leading "//".
    while ((c = peek()) != -1 && c != '\n' && c != '\r') {
      sb.append((char) read());
    }
    return sb.toString();
  }

  private String readBlockComment() throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    // A block comment with no end runs to the end of input. The text does not include its markers.
    while ((c = read()) != -1) {
      if (c == '*' && peek() == '/') {
        read();
        break;
      }
      sb.append((char) c);
    }
    return sb.toString();
  }

  private void skipString() throws IOException {
    int c;
    // A string ends at its closing quote or at a newline. A backslash consumes the next character,
    // so \" does not end it.
    while ((c = read()) != -1 && c != '"' && c != '\n') {
      if (c == '\\') {
        read();
      }
    }
  }

  private int peek() throws IOException {
    if (next == -2) {
      next = in.read();
    }
    return next;
  }

  private int read() throws IOException {
    int c = peek();
    next = -2;
    return c;
  }
}
