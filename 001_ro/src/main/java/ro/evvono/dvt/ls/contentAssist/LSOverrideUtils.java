package ro.evvono.dvt.ls.contentAssist;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Command;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.ls.extendedDataTypes.InsertOverrideParams;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Handles the Override features for the Language Server
 *
 * @param <T> type of the element to be overriden
 * @param <U> type of the element of the enclosing scope of the overriding
 *            candidate
 */
public interface LSOverrideUtils<T extends IRfNamedElement, U extends IRfScopeElement> {

	/**
	 * Builds the context of dvtEditor at offset
	 *
	 * @param dvtEditor
	 * @param offset
	 * @return the Method context
	 */
	Map<U, List<T>> getOverrideContext(DVTEditor dvtEditor, int offset);

	/**
	 * Display message box that the given context is invalid
	 */
	void popUpInvalidContext();

	/**
	 * Display message box that we have already override all elements from context
	 */
	void popUpAllElementsOverriden();

	/**
	 * Decides whether the candidate is filtered when creating the Override Element quick pick.
	 *
	 * @param candidate the candidate to check
	 * @param context   map of Scope : all elements to override
	 * @return whether the candidate is filtered
	 */
	boolean shouldFilterCandidateOnQuickPickCreation(T candidate, Map<U, List<T>> context);

	/**
	 * Gets the signature of the candidate to display in the quick pick.
	 * 
	 * @param candidate the candidate which the signature is created
	 * @return the signature string
	 */
	String getCandidateSignature(T candidate);

	/**
	 * Gets the command that should be executed after updating document with the
	 * insert override method response
	 */
	 Command getCommand();

	/**
	 * Checks whether the given proposal takes part in the Override Wizard.
	 *
	 * @param dvtProposal the proposal to check
	 */
	 boolean isOverrideWizardElement(Object dvtProposal);

	/**
	 * Computes the changes in the document for the items to be overriden.
	 *
	 * @param params         the params of the execution with quick-pick response
	 * @param dvtEditor      the editor in which changes will be applied
	 * @param doc            the document in which changes will be applied
	 * @param offset         the current offset position
	 * @param overrideItems  the method/ constraints items to be overriden
	 * @param overridenItems the selected items
	 * 
	 * @return {@link CompositeChange}
	 */
	CompositeChange computeChanges(InsertOverrideParams params, DVTEditor dvtEditor, IDocument doc, int offset,
			Map<U, List<T>> overrideItems, List<T> overridenItems);

}
