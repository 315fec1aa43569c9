package ro.evvono.dvt.wizards.specador;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

/**
 * Tooltip data of a node, holding the tooltip text wrapped in a title element.
 */
public class FSMTooltipDataWrapper extends KGraphDataImpl {
  
  /** The text that is stored in the hover data. */
  private final String text;
  
  private static final String TITLE_OPEN = "<title>";
  private static final String TITLE_CLOSE = "</title>";
  /** Used to further format the tooltip content. */
  public static final String LINE_BREAK_TAB = "&#10;&#9;";
  
  /**
   * Private so that instances are only built through forTitle, which always wraps the text in the
   * title element.
   */
  private FSMTooltipDataWrapper(String text) {
    this.text = text;
  }
  
  /**
   * Returns the tooltip text.
   *
   * @return the text
   */
  public String getText() {
    return text;
  }
  
  /**
   * Creates the tooltip data for the given title.
   *
   * @param newTitle the title text
   * @return the new tooltip data wrapper.
   */
  public static FSMTooltipDataWrapper forTitle(String newTitle) {
    // Example: forTitle("Idle") holds "<title>Idle</title>". The title is not escaped, so markup
    // characters in it reach the tooltip unchanged.
    StringBuilder sb = new StringBuilder();
    sb.append(TITLE_OPEN).append(newTitle).append(TITLE_CLOSE);
    return new FSMTooltipDataWrapper(sb.toString());
  }
  
}
