/*
 * Holds one package import as parsed: package name, position, parser path and macro zone, plus the
 * package it resolves to. The resolved package is transient and is set later with setPackage.
 * Until then the import counts as dirty and has no resolved name. getDeclaration and getIndexInfo
 * expose the stored position in the forms other model code uses.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public class ImportInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private String fPackageName;

  private int fLine;

  private int fOffset;

  private ParserPath fParserPath;

  private boolean fIgnored;

  protected boolean fChangedImport;

  private VlogMacroZone fMacroZone;

  private int fInvocNumber;

  private transient boolean dirtyCleanUp;

  private transient IRfPackageElement packageElement;

  private boolean fIsInsideEncrypted;

  public ImportInfo(String packageName, int line, int offset, int invocationNumber,
      ParserPath parserPath, boolean isInsideEnc) {
    // The package name is stored with its marker stripped by DVTStringUtil.
    fPackageName = DVTStringUtil.stripMarker(packageName, true);
    fLine = line;
    fOffset = offset;
    fInvocNumber = invocationNumber;
    fParserPath = parserPath;
    fIsInsideEncrypted = isInsideEnc;
  }

  public boolean isInsideEncrypted() {
    return fIsInsideEncrypted;
  }

  public String getPackageName() {
    return fPackageName;
  }

  /**
   * Returns the package name only once a package element is set, and null before that.
   */
  public String getResolvedName() {
    if (packageElement == null) {
      return null;
    }
    return fPackageName;
  }

  public int getLine() {
    return fLine;
  }

  public void setLine(int line) {
    fLine = line;
  }

  public int getOffset() {
    return fOffset;
  }

  public void setOffset(int offset) {
    this.fOffset = offset;
  }

  public ParserPath getParserPath() {
    return fParserPath;
  }

  /**
   * An import whose package was never set counts as dirty.
   */
  public boolean isDirtyElement() {
    if (packageElement == null || packageElement.isDirtyElement()) {
      return true;
    }
    return false;
  }

  public void setDirtyCleanUpFlag(boolean flag) {
    dirtyCleanUp = flag;
  }

  public boolean getDirtyCleanUpFlag() {
    return dirtyCleanUp;
  }

  public IRfPackageElement getPackage() {
    return packageElement;
  }

  public void setPackage(IRfPackageElement packageElement) {
    // Only replacing one resolved package with a different one sets fChangedImport; nothing here
    // clears it.
    if (this.packageElement != null && packageElement != this.packageElement) {
      fChangedImport = true;
    }
    this.packageElement = packageElement;
  }

  public void setIgnored(boolean isIgnored) {
    fIgnored = isIgnored;
  }

  public boolean isIgnored() {
    return fIgnored;
  }

  public boolean isChangedImport() {
    return fChangedImport;
  }

  public void setMacroZone(VlogMacroZone macroZone) {
    fMacroZone = macroZone;
  }

  public VlogMacroZone getMacroZone() {
    return fMacroZone;
  }

  public int getDeclarationIndex() {
    return fMacroZone == null ? -1 : fMacroZone.getIndex();
  }

  public int getInvocNumber() {
    return fInvocNumber;
  }

  public void setInvocNumber(int invocNumber) {
    fInvocNumber = invocNumber;
  }

  /**
   * Bundles declaration index, invocation number and offset. An import with no macro zone gives
   * index -1.
   */
  public IndexInfo getIndexInfo() {
    return new IndexInfo(getDeclarationIndex(), getInvocNumber(), getOffset());
  }

  public RfDefElement getDeclaration() {
    // Each call builds a new anonymous declaration that reads offset, line and parser path from
    // this import at call time, so later setLine or setOffset calls show through. Its info is
    // null.
    return new RfDefElement(null, "", null, null, null, null, null, fIsInsideEncrypted) {

      private static final long serialVersionUID = 1L;

      @Override
      public String getInfo() {
        return null;
      }

      @Override
      public int getStartOffset() {
        return ImportInfo.this.fOffset;
      }

      @Override
      public int getStartLine() {
        return ImportInfo.this.fLine;
      }

      @Override
      public ParserPath getParserPath() {
        return ImportInfo.this.fParserPath;
      }
    };
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // For example, a package named pkg prints as pkg::*.
    sb.append(fPackageName).append("::").append("*");
    return sb.toString();
  }


	private transient boolean dirtyCleanUpFlag;
}
