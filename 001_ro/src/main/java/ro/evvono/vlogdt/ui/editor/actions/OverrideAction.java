package ro.evvono.vlogdt.ui.editor.actions;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogContentAssistUtilCommon;
import ro.evvono.vlogdt.ui.editor.override.OverrideUtils;
import ro.evvono.vlogdt.ui.editor.override.VlogOverrideDialog;

/**
 * This is an abstract action for override class members
 *
 * @param <T>
 */
public abstract class OverrideAction<T extends RfNamedElement> extends TextEditorAction {

	protected String replacementPrefix;
	protected DVTLinkedPositionProvider linkedPositionProvider;
	protected VlogContentAssistUtilCommon.LinkedPositionResult result;
	protected OverrideUtils<T> overrideUtils;

	protected OverrideAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Getter for the replacement prefix
	 *
	 * @return
	 */
	public String getReplacementPrefix() {
		return replacementPrefix;
	}

	/**
	 * Setter for the replacement prefix
	 *
	 * @param replacementPrefix
	 */
	public void setReplacementPrefix(String replacementPrefix) {
		this.replacementPrefix = replacementPrefix;
	}

	/**
	 * Getter for the linked position result
	 *
	 * @return
	 */
	public VlogContentAssistUtilCommon.LinkedPositionResult getLinkedPositionResult() {
		return result;
	}

	/**
	 * Setter for the linked position provider
	 *
	 * @param linkedPositionProvider
	 */
	public void setLinkedPositionProvider(DVTLinkedPositionProvider linkedPositionProvider) {
		this.linkedPositionProvider = linkedPositionProvider;
	}

	@Override
	public void run() {
		try {
			// getting the editor
			ITextEditor textEditor = getTextEditor();
			if (!(textEditor instanceof DVTEditor)) {
				return;
			}
			DVTEditor dvtEditor = (DVTEditor) textEditor;

			// getting the local class
			RfClass localClass = overrideUtils.getLocalClass(dvtEditor, true);
			if (localClass == null) {
				return;
			}

			// computing the override context for the current class
			// this will return a Map of parent classes and all children for all relevant parent classes
			Map<RfClass, List<T>> context = overrideUtils.getOverrideContext(localClass);
			// An empty context means no parent class has members to override, so no dialog is
			// shown.
			if (context.isEmpty()) {
				return;
			}

			// computing the parent hierarchy from the context
			List<RfClass> parentsHierarchy = overrideUtils.getRelevantParents(localClass, context);

			// opening the method dialog window
			VlogOverrideDialog<T> vlogOverrideDialog = getOverrideDialog();
			List<T> selectedElements = vlogOverrideDialog.getSelectedElements(context, parentsHierarchy);

			if (selectedElements == null || selectedElements.isEmpty()) {
				return;
			}

			// checking if the preference option is set on
			boolean insertAsExternPrototypeAndImplementation = getPreferenceValue();

			// getting the element path and inserting the methods in the current editor
			RfElementPathInProject classPath = RfElementPath.pathInProject(localClass);
			// The replacement prefix length tells the insertion how much already typed text to
			// replace; a null prefix means nothing is replaced. For example, a prefix of "fun"
			// gives a length of 3.
			result = overrideUtils.insertInEditor(classPath, textEditor, replacementPrefix == null ? 0 : replacementPrefix.length(),
					selectedElements, parentsHierarchy, insertAsExternPrototypeAndImplementation, linkedPositionProvider);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected abstract boolean getPreferenceValue();

	protected abstract VlogOverrideDialog<T> getOverrideDialog();
}
