package ro.evvono.dvt.ui.views.typehierarchy;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Contributor for the type hierarchy view. Most methods have defaults that disable a feature
 * (null, false or no-op), so an implementation only overrides what it supports.
 */
public interface ITHViewContributor extends IDVTViewContributor {

  /**
   * Returns the user data and required information about the current element for displaying the
   * type hierarchy view. The hierarchy information of the returned input is expected to be
   * filtered, expanded if {@link THViewInputConfigurator#isExpandAll()} is <i>true</i>, case
   * sensitive, etc, according to the information in the parameter <i>configurator</i>.
   *
   * @param configurator specifies the hierarchy building conditions
   */
  default THViewInput getInput(THViewInputConfigurator configurator) {
    // Null means this contributor has no hierarchy to show for the configuration.
    return null;
  }

  /**
   * Returns a {@link HistoryItem} for the element at the given position in the editor.
   *
   * @param editor the editor containing the element
   * @param caretPosition the position of the element in the editor
   * @param toHistory whether the item is created only as a history element
   */
  HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int caretPosition,
      boolean toHistory);

  /**
   * Returns a new {@link HistoryItem} by element, not through a text selected by the user.
   *
   * @param wrapper the element for which a new history item is created
   */
  HistoryItem createHistoryItemForWrapper(IDVTElementWrapper wrapper, IProject iproject, int parts);

  /**
   * Performs the actual override of a virtual method with the one selected by the user. It is about
   * the menu click handling.
   *
   * @param selectedElement the type containing the method to be overridden
   * @param wrapper the selected method (in the hierarchy view)
   */
  default void overrideMethod(IDVTElementWrapper selectedElement, IDVTElementWrapper wrapper) {
  }

  /**
   * Decides whether the override menu entry appears. The default of false hides it, so
   * overrideMethod is not reached from the menu.
   */
  default boolean canShowOverrideMethodMenuEntry(IDVTElementWrapper selectedElement,
      IDVTElementWrapper wrapper) {
    return false;
  }

  /**
   * The default of false means predefined elements are not offered for overriding.
   */
  default boolean shouldOverrideShowPredefined(IDVTElementWrapper wrapperSelected) {
    return false;
  }

  /**
   * The default of false means this contributor never claims an object through adaptsTo.
   */
  @Override
  default boolean adaptsTo(Object adaptableObject) {
    return false;
  }

  @Override
  default DVTBaseLabelProvider getLabelProvider(Object rootParent) {
    // Returns null here. Callers use the no-argument getLabelProvider() for this contributor's
    // labels.
    return null;
  }

  /**
   * Return the label provider used for this specific contributor
   *
   * @return {@link DVTBaseLabelProvider} implementation
   */
  DVTBaseLabelProvider getLabelProvider();

  /**
   * Set last used history element
   *
   * @param historyElement to be set as last used history element
   */
  void setHistoryElement(HistoryItem historyElement);

  /**
   * Get last used history element
   *
   * @return {@link HistoryItem}
   */
  HistoryItem getHistoryElement();

  @Override
  default String getComment(Object selectedObject) {
    // No comment text is provided by default.
    return null;
  }

  @Override
  default void gotoElement(IProject iproject, Object selectedObject) {
  }

  @Override
  default boolean isSelectable(Object target, Object match, StringMatcher stringMatcher) {
    // The default of false means nothing is selectable through the matcher.
    return false;
  }

  /**
   * Returns the action hyperlink for the given element in the given project.
   *
   * @return an {@link IActionHyperlink} for this element
   */
  IActionHyperlink getActionHiperlink(final IProject iproject, final Object obj);
}
