/*
 * Holds the parameters of a dependency snippet request for a symbol given by name instead of by
 * position. As in the selection-based parameters, the expansion strategy is kept as the raw JSON
 * string and turned into a DependenciesExpansionStrategy constant on each getter call. Setters let
 * a caller overwrite any field after construction.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;

/**
 * Class representing an LSP solve snippet dependencies request's params
 */
public class SolveSnippetDependenciesOfSymbolParams {
  @SerializedName("symbolName")
  private String symbolName;
  /**
   * setExpansionStrategy takes the string form, while getExpansionStrategy returns the enum, so a
   * value set here comes back only if it matches some constant's getValue.
   */
  @SerializedName("expansionStrategy")
  private String expansionStrategy;
  @SerializedName("wrappingCharCount")
  private int wrappingCharCount;
  @SerializedName("separatorCharCount")
  private int separatorCharCount;
  /**
   * The character limit and the two other counts are stored without any checks.
   */
  @SerializedName("charCountLimit")
  private int charCountLimit;

  public SolveSnippetDependenciesOfSymbolParams(String symbolName, String expansionStrategy, int wrappingCharCount, 
  int separatorCharCount, int charCountLimit) {
    this.symbolName = symbolName;
    this.expansionStrategy = expansionStrategy;
    this.wrappingCharCount = wrappingCharCount;
    this.separatorCharCount = separatorCharCount;
    this.charCountLimit = charCountLimit;
  }

  public String getSymbolName() {
    return symbolName;
  }

  public void setSymbolName(String symbolName) {
    this.symbolName = symbolName;
  }

  /**
   * Returns null when no constant's getValue equals the stored string, and also when the stored
   * string is null.
   */
  public DependenciesExpansionStrategy getExpansionStrategy() {
    for (DependenciesExpansionStrategy strategy : DependenciesExpansionStrategy.values()) {
      if (strategy.getValue().equals(expansionStrategy)) {
        return strategy;
      }
    }
    return null;
  }

  public void setExpansionStrategy(String expansionStrategy) {
    this.expansionStrategy = expansionStrategy;
  }

  public int getWrappingCharCount() {
    return wrappingCharCount;
  }

  public void setWrappingCharCount(int wrappingCharCount) {
    this.wrappingCharCount = wrappingCharCount;
  }

  public int getSeparatorCharCount() {
    return separatorCharCount;
  }

  public void setSeparatorCharCount(int separatorCharCount) {
    this.separatorCharCount = separatorCharCount;
  }

  public int getCharCountLimit() {
    return charCountLimit;
  }

  public void setCharCountLimit(int charCountLimit) {
    this.charCountLimit = charCountLimit;
  }

  /**
   * All five fields are used in both hashCode and equals, with the strategy compared as its raw
   * string.
   */
  @Override
  public int hashCode() {
    return Objects.hash(charCountLimit, expansionStrategy, separatorCharCount, symbolName, wrappingCharCount);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    SolveSnippetDependenciesOfSymbolParams other = (SolveSnippetDependenciesOfSymbolParams) obj;
    return charCountLimit == other.charCountLimit && Objects.equals(expansionStrategy, other.expansionStrategy)
        && separatorCharCount == other.separatorCharCount && Objects.equals(symbolName, other.symbolName)
        && wrappingCharCount == other.wrappingCharCount;
  }

  
}
