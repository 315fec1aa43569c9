package ro.evvono.vlogdt.model.reflection.views;

/**
 * Label provider used for displaying the elements in the UI Quick Type Hierarchy tree view
 */
public class UIQuickTHTreeViewProvider extends TypesViewLabelProvider {

}
