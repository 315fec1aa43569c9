/*
 * A serializable warning or error tied to a file and line, with optional offsets, attributes and a
 * severity set later by waiving. equals and hashCode compare only severity, line and file name, so
 * a hash set keeps one problem per line even when messages differ, except that a message starting
 * with "NON_STANDARD:" also has its text compared. The waived severity is transient and comes back
 * null after deserialization.
 */
package ro.evvono.msdldt.parser;

import java.io.Serializable;
import java.util.Map;

import ro.evvono.dvt.model.problems.ISourceProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public class MSDLProblem implements Serializable, ISourceProblem {
  private static final long        serialVersionUID = 1L;

  public static final int          WARNING          = 0;

  public static final int          ERROR            = 1;

  private int                      fSeverity;

  private int                      fLine;

  private int                      fOffsetStart;

  private int                      fOffsetEnd;

  private String                   fFileName;

  private String                   fMessage;

  private String                   fPrefix;

  private int                      fFileIndex;

  private int                      fInvocNumber;

  private Map<String, Object>      fAttributes;
  
  /**
   * Transient, so it is neither written nor restored by serialization and starts out null.
   */
  private transient Severity waivedSeverity;

  /**
   * The file name is passed through Utils.normalizePath here, while the offsets stay 0 until their
   * setters are called.
   */
  public MSDLProblem(int severity, String fileName, String prefix, int line, String message, int fileIndex, int invocNumber) {

    fFileName = Utils.normalizePath(fileName);
    fLine = line;
    fMessage = message;
    fPrefix = prefix;
    fFileIndex = fileIndex;
    fSeverity = severity;
    fInvocNumber = invocNumber;
  }

  public int getInvocNumber() {
    return fInvocNumber;
  }

  public int getLine() {
    return fLine;
  }

  public void setAttributes(Map<String, Object> attributes) {
    fAttributes = attributes;
  }

  public Map<String, Object> getAttributes() {
    return fAttributes;
  }

  public void setOffsetStart(int offsetStart) {
    fOffsetStart = offsetStart;
  }

  public void setOffsetEnd(int offsetEnd) {
    fOffsetEnd = offsetEnd;
  }

  @Override
  public int getOffsetStart() {
    return fOffsetStart;
  }

  @Override
  public int getOffsetEnd() {
    return fOffsetEnd;
  }

  public int getSeverity() {
    return fSeverity;
  }

  public int getFileIndex() {
    return fFileIndex;
  }

  /**
   * A negative file index puts "_" in front of the result. For prefix "P" and message "m": index
   * -1 with prefix gives "_P m", index 0 with prefix gives "P m", index -1 without prefix gives
   * "_m", and index 0 without prefix gives "m".
   */
  public String getMessage(boolean includePrefix) {

    if (includePrefix) {
      if (fFileIndex < 0) {
        return DVTStringUtil.concat(new Object[] { "_", fPrefix, " ", fMessage });
      } else {
        return DVTStringUtil.concat(new Object[] { fPrefix, " ", fMessage });
      }
    } else {
      if (fFileIndex < 0) {
        return DVTStringUtil.concat(new Object[] { "_", fMessage });
      } else {
        return fMessage;
      }
    }
  }

  public String getFileName() {
    return fFileName;
  }

  @Override
  public boolean equals(Object object) {

    if (!(object instanceof MSDLProblem))
      return false;

    // Problems on the same line of the same file with the same severity count as equal here,
    // whatever their messages, prefixes, offsets or file index.
    if ((fLine != ((MSDLProblem)object).getLine()) || (fSeverity != ((MSDLProblem)object).fSeverity) || !fFileName.equals(((MSDLProblem)object).getFileName()))
      return false;

    // If either message starts with "NON_STANDARD:", the texts must match as well; for example
    // "NON_STANDARD: a" and "NON_STANDARD: b" on the same line are different problems.
    if (fMessage.startsWith("NON_STANDARD:") || ((MSDLProblem)object).fMessage.startsWith("NON_STANDARD:")) {
      return fMessage.equals(((MSDLProblem)object).fMessage);
    }

    return true;
  }

  @Override
  public String toString() {
    // Any severity other than ERROR is printed as a warning, followed by a second line naming the
    // line number and the quoted file name.
    return (((fSeverity == ERROR) ? ("*** Error: ") : ("*** Warning: ")) + getMessage(true)) + "\n" + "    detected at line " + getLine() + " in '" + getFileName() + "'";
  }

  /**
   * Unlike the constructor, this stores the name as given without normalizing it, and equals and
   * hashCode compare the stored string.
   */
  public void setFileName(String fn) {
    fFileName = fn;
  }

  @Override
  public int hashCode() {

    // Mirrors equals: the message joins the hash only for "NON_STANDARD:" messages, so problems
    // that equals treats as the same always hash alike.
    if (fMessage.startsWith("NON_STANDARD:")) {
      return (fMessage + "@" + fSeverity + "@" + fLine + "@" + fFileName).hashCode();
    } else {
      return (fSeverity + "@" + fLine + "@" + fFileName).hashCode();
    }
  }

  @Override
  public Severity getSeverityAfterWaive() {
    return waivedSeverity;
  }

  @Override
  public void setSeverityAfterWaive(Severity severity) {
    waivedSeverity = severity;
  }
  
}
