package ro.evvono.vlogdt.ui.refactor.changesignature;

/**
 * One argument of a method whose signature is changed: its index in the declaration (-1 for an
 * argument the user adds), name, type and default value, and whether it is added or deleted.
 */
public class VlogRefactorChangeMethodSignatureParameterModel {

  /**
   * No range is checked here; any int is stored as given.
   */
  private int declarationIndex;

  private String name;

  private String type;

  private String defaultValue;

  /**
   * This field is read and written only through isReordered and setReordered.
   */
  private boolean added;

  /**
   * This flag is independent of the other flag; both may be true at once.
   */
  private boolean deleted;

  public VlogRefactorChangeMethodSignatureParameterModel(int declarationIndex, String name, String type,
      String defaultValue) {
    // Both flags start false.
    this(declarationIndex, name, type, defaultValue, false, false);
  }

  public VlogRefactorChangeMethodSignatureParameterModel(int declarationIndex, String name, String type,
      String defaultValue, boolean added, boolean deleted) {
    this.declarationIndex = declarationIndex;
    this.name = name;
    this.type = type;
    this.defaultValue = defaultValue;
    this.added = added;
    this.deleted = deleted;
  }

  public int getDeclarationIndex() {
    return declarationIndex;
  }

  public void setDeclarationIndex(int declarationIndex) {
    this.declarationIndex = declarationIndex;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  /** The flag the constructor takes before deleted; the wizard sets it when a move leaves the parameter off its declared position. */
  public boolean isReordered() {
    return added;
  }

  /**
   * This overwrites the same field the constructor fills from its fifth argument.
   */
  public void setReordered(boolean reordered) {
    this.added = reordered;
  }
}
