/*
 * Reads a Verilog source file through a comment-scanning lexer and returns that lexer's result for
 * the VLOG language kind. The file is opened, scanned and closed within a single call, and read
 * errors are logged, not thrown.
 */
package ro.evvono.vlogdt.model.preproc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.Svp2SvCommentMap;
import ro.evvono.dvt.model.preproc.IPVlogCommentScanContributor;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;

public class PVlogCommentScanContributor implements IPVlogCommentScanContributor {

  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }

  @Override
  public String scanComment(String filename, Svp2SvCommentMap repCommentMap) {
    // Null inputs return null without touching the file system.
    if (filename == null || repCommentMap == null) {
      return null;
    }

    try (Reader in = new BufferedReader(new FileReader(new File(filename)))) {
      var lexer = new PVlogCommentScanLexer(in, new ParserPath(filename), repCommentMap);
      return lexer.scan();
    } catch (IOException e) {
      // On an I/O error the method logs it and falls through to return null.
      DVTLogger.INSTANCE.logError(e);
    }

    return null;
  }
}
