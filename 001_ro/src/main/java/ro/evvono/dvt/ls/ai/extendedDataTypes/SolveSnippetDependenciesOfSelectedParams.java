/*
 * Holds the parameters of a dependency snippet request for the selection at a document position.
 * The selected type and expansion strategy arrive as raw strings and are turned into enum
 * constants only when their getters run, by matching each constant's getValue. The three character
 * counts are passed through unchanged for the caller to apply.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;
import ro.evvono.dvt.ai.model.SnippetDependenciesOfSelectedType;

/**
 * Class representing an LSP solve snippet dependencies request's params
 */
public class SolveSnippetDependenciesOfSelectedParams {
  @SerializedName("textDocumentPosition")
  private TextDocumentPositionParams textDocumentPosition;
  /**
   * Kept as the string from the request; getSelectedType maps it to an enum constant on each call.
   */
  @SerializedName("selectedType")
  private String selectedType;
  @SerializedName("expansionStrategy")
  private String expansionStrategy;
  @SerializedName("wrappingCharCount")
  private int wrappingCharCount;
  @SerializedName("separatorCharCount")
  private int separatorCharCount;
  @SerializedName("charCountLimit")
  private int charCountLimit;

  public SolveSnippetDependenciesOfSelectedParams(TextDocumentPositionParams textDocumentPosition,
      String selectedType, String expansionStrategy, int wrappingCharCount, int separatorCharCount,
      int charCountLimit) {
    this.textDocumentPosition = textDocumentPosition;
    this.selectedType = selectedType;
    this.expansionStrategy = expansionStrategy;
    this.wrappingCharCount = wrappingCharCount;
    this.separatorCharCount = separatorCharCount;
    this.charCountLimit = charCountLimit;
  }

  public TextDocumentPositionParams getTextDocumentPosition() {
    return textDocumentPosition;
  }

  public int getWrappingCharCount() {
    return wrappingCharCount;
  }

  public int getSeparatorCharCount() {
    return separatorCharCount;
  }

  public int getCharCountLimit() {
    return charCountLimit;
  }

  /**
   * Scans every constant on each call. A string that matches no constant's getValue, including a
   * null string, gives null, so callers must handle a missing strategy.
   */
  public DependenciesExpansionStrategy getExpansionStrategy() {
    for (DependenciesExpansionStrategy strategy : DependenciesExpansionStrategy.values()) {
      if (strategy.getValue().equals(expansionStrategy)) {
        return strategy;
      }
    }
    return null;
  }

  /**
   * Uses the same lookup as getExpansionStrategy, but against SnippetDependenciesOfSelectedType,
   * and also returns null when nothing matches.
   */
  public SnippetDependenciesOfSelectedType getSelectedType() {
    for (SnippetDependenciesOfSelectedType type : SnippetDependenciesOfSelectedType.values()) {
      if (type.getValue().equals(selectedType)) {
        return type;
      }
    }
    return null;
  }

  /**
   * Equality and hashing use the raw strings, not the resolved constants, so two different unknown
   * strings are not equal even though both resolve to null.
   */
  @Override
  public int hashCode() {
    return Objects.hash(charCountLimit, expansionStrategy, selectedType, separatorCharCount,
        textDocumentPosition, wrappingCharCount);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    SolveSnippetDependenciesOfSelectedParams other = (SolveSnippetDependenciesOfSelectedParams) obj;
    return charCountLimit == other.charCountLimit && Objects.equals(expansionStrategy, other.expansionStrategy)
        && Objects.equals(selectedType, other.selectedType) && separatorCharCount == other.separatorCharCount
        && Objects.equals(textDocumentPosition, other.textDocumentPosition)
        && wrappingCharCount == other.wrappingCharCount;
  }

}
