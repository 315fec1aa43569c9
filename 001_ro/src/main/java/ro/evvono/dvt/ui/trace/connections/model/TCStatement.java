/*
 * Describes the source statement behind a trace step: its kind, a main GoToInfo and, for port
 * connections, a second GoToInfo used as the exit point, plus an optional operator. The accessors
 * return the placeholders -1, "" or "[dummy]" when there is no main GoToInfo, so synthetic
 * statements can be handled like real ones. Equality and hashing read only the kind and those
 * accessors, so two synthetic statements of the same kind are equal, and the operator and second
 * GoToInfo never count.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class TCStatement {
  
  public enum TCStatementKind {
    PORT_CONNECTION,
    ASSIGN,
    ALIAS,
    PORT_EXPRESSION,
    CONCURRENT_ALWAYS_BLOCK,
    SEQUENTIAL_ALWAYS_BLOCK,
    WRITER,
    READER;
  }
  
  public final TCStatementKind kind;
  
  /**
   * Optional. May be {@code null} for synthetic statements.
   * 
   * <p>
   * Represents the main goTo of this statement. Other possible goTos may be found
   * using {@link #secondaryGoToInfo}, but the reason for this separation is that for
   * "port connection" statements this goTo is used as the entry point and the other
   * goTo is the exit point.
   */
  public final GoToInfo goToInfo;
  
  /**
   * @see {@link #goToInfo}
   */
  private final GoToInfo secondaryGoToInfo;
  
  public final IHidOperator operator;
  
  /**
   * Unlike the operator overload, this one accepts a null kind or goToInfo and always builds a
   * statement.
   */
  public static TCStatement create(TCStatementKind kind, GoToInfo goToInfo) {
    return new TCStatement(kind, goToInfo, null, null);
  }
  
  public static TCStatement create(TCStatementKind kind, GoToInfo goToInfo, IHidOperator operator) {
    // Callers must handle a null result when kind or goToInfo is missing.
    if (kind == null || goToInfo == null) {
      return null;
    }
    
    return new TCStatement(kind, goToInfo, operator, null);
  }
  
  // Synthetic statement
  public static TCStatement create(TCStatementKind kind) {
    return new TCStatement(kind, null, null, null);
  }
  
  // Port connection statement.
  public static TCStatement create(TCStatementKind kind, GoToInfo connectionEntryPoint, GoToInfo connectionExitPoint) {
    // The entry point becomes goToInfo and the exit point becomes secondaryGoToInfo.
    return new TCStatement(kind, connectionEntryPoint, null, connectionExitPoint);
  }
  
  private TCStatement(TCStatementKind kind, GoToInfo goToInfo, IHidOperator operator,
      GoToInfo secondaryGoToInfo) {
    this.kind = kind;
    this.goToInfo = goToInfo;
    this.operator = operator;
    
    this.secondaryGoToInfo = secondaryGoToInfo;
  }
  
  public String getFilePath() {
    // Placeholder for statements without location data; equals calls equals on this value.
    return goToInfo == null ? "[dummy]" : goToInfo.filePath;
  }
  
  public int getOffset() {
    return goToInfo == null ? -1 : goToInfo.offset;
  }
  
  public int getVirtualOffset() {
    return goToInfo == null ? -1 : goToInfo.virtualOffset;
  }
  
  public int getLine() {
    return goToInfo == null ? -1 : goToInfo.line;
  }
  
  public String getText() {
    return goToInfo == null ? "" : goToInfo.text;
  }
  
  /**
   * Prefers the secondary location, which for port connections is the exit point, and otherwise
   * falls back to the main one.
   */
  public GoToInfo getEffectiveGoToInfo() {
    return secondaryGoToInfo != null ? secondaryGoToInfo : goToInfo;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((kind == null) ? 0 : kind.hashCode());
    // The offsets and line come through the accessors, so synthetic statements hash with -1 for
    // each.
    result = prime * result + getOffset();
    result = prime * result + getVirtualOffset();
    result = prime * result + getLine();
    result = prime * result + ((getFilePath() == null) ? 0 : getFilePath().hashCode());
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    
    final TCStatement other = (TCStatement)obj;
    if (kind != other.kind)
      return false;
    
    if (getOffset() != other.getOffset())
      return false;
    if (getVirtualOffset() != other.getVirtualOffset())
      return false;
    if (getLine() != other.getLine())
      return false;
    
    if (!getFilePath().equals(other.getFilePath()))
      return false;
    
    return true;
  }
  
  @Override
  public String toString() {
    return "(" + getOffset() + ", " + getVirtualOffset() + ", " + getLine() + ", " + getFilePath() + ", " + kind
        + ")";
  }
  

	/**
	 * Gives the same result as getEffectiveGoToInfo.
	 */
	public GoToInfo getInfo()
	{
		return secondaryGoToInfo==null?goToInfo:secondaryGoToInfo;
	}
}
