/*
 * Gathers what an add-element refactoring needs from the word under the cursor: the enclosing
 * module, a default name and, for fields, the type text and packed dimensions. initialize
 * validates the editor, project, file and document, asks subclasses for the offset and the
 * element/scope wrapper, then climbs the scope chain to a module. Any failure is signalled by a
 * CoreException with cancel status. The gathered fields stay shared with subclasses until reset
 * clears them.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

public abstract class VlogAbstractRefactorAddActionCommon extends TextEditorAction {
	protected VlogRefactorAddWizardInput wizardInput;
	/**
	 * Filled by initialize and read when the wizard input is built; reset sets these and the two
	 * fields below back to null, but leaves wizardInput alone.
	 */
	protected String defaultName, typeName;
	protected String packedDimensions;
	protected RfNamedElement enclosingModule;

	/**
	 * Creates a new VlogAbstractRefactorAddActionCommon
	 */
	protected VlogAbstractRefactorAddActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Find out what we need to render a refactor action upon a word. Compute its signature. Find out which module it belongs to (or throw
	 * CoreException if it is set outside a module). Determine if we are editing a port/param/etc we set `typeName` accordingly else we pick
	 * a default value - for instance `wire`.
	 */
	protected void initialize() throws CoreException, BadLocationException {
		ITextEditor editor = getTextEditor();
		if (!(editor instanceof DVTEditor)) {
			// Each missing prerequisite cancels the action by throwing a CoreException that
			// carries cancel status, instead of returning a value.
			throw new CoreException(Status.CANCEL_STATUS);
		}

		IResource resource = editor.getAdapter(IResource.class);
		if (resource == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		IProject iProject = resource.getProject();
		if (iProject == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(iProject);
		if (rfProject == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		IFile file = (IFile) editorInput.getAdapter(IFile.class);
		if (file == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		IDocument document = ((DVTEditor) editor).getDocument();
		if (document == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		int offset = getOffset(editor);

		RfWNamedElementAndScope wrapper = findScope(editor, rfProject, offset, file, document);
		if (wrapper == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		RfNamedElement ne = wrapper.getNamedElement3();
		// Prefer the element the lookup was called from, and fall back to the plain scope when
		// there is none.
		IRfScopeElement scope = wrapper.getCalledFromNamedElement();
		if (scope == null) {
			scope = wrapper.getScope();
		}

		// A definition element is unwrapped to its named element; any other scope is cast directly
		// to RfNamedElement.
		if (scope instanceof RfDefElement) {
			enclosingModule = ((RfDefElement) scope).getNamedElement();
		} else {
			enclosingModule = (RfNamedElement) scope;
		}

		// Climb the enclosing scopes until a module is reached. Passing through a class, struct,
		// checker, program, interface or covergroup cancels, so only elements nested in a module
		// through other kinds of scope qualify.
		while (enclosingModule != null && !(enclosingModule instanceof RfModule)) {
			if (!isNotTypeScope(enclosingModule)) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
			enclosingModule = enclosingModule.getEnclosingScope();
		}
		// Reaching the top of the chain without finding a module also cancels.
		if (!(enclosingModule instanceof RfModule)) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		// A field other than the scope itself supplies its own name and type. typeName joins net
		// type and type with a space: wire and logic give "wire logic", null and logic give
		// "logic", wire and null give "wire", and both null give "".
		if (ne instanceof RfField && !ne.equals(scope)) {
			DataType dataType = ((RfField) ne).getDataType();

			if (dataType != null) {
				String netType = dataType.getNetType();
				String type = dataType.getType();

				typeName = (netType == null ? "" : netType) + //$NON-NLS-1$
						(type == null ? "" : (netType == null ? "" : " ") + type); //$NON-NLS-1$ //$NON-NLS-2$
				packedDimensions = dataType.getPackedDimensionString();
			}

			defaultName = ne.getName();
		} else {
			// Otherwise the trimmed word at the offset becomes the default name, unless it equals
			// the enclosing module's name or is blank. When no word is found, defaultName keeps
			// its prior value.
			IRegion region = VlogWordFinder.getInstance().findWord(document, offset);
			if (region != null) {
				String txt = document.get(region.getOffset(), region.getLength()).trim();
				if (txt != null && !txt.equals(enclosingModule.getName())) {
					if (!txt.trim().isEmpty()) {
						defaultName = txt;
					}
				}
			}
		}
	}

	/**
	 * Returns false for the scope kinds that stop the climb toward a module, and true for any
	 * other element.
	 */
	private boolean isNotTypeScope(RfNamedElement scope) {
		if (scope instanceof RfClass || scope instanceof RfStruct || scope instanceof RfChecker || scope instanceof RfProgram
				|| scope instanceof RfInterface || scope instanceof RfCovergroup) {
			return false;
		}
		return true;
	}

	/**
	 * Reset all fields so that the next name is computed from scratch.
	 */
	protected void reset() {
		defaultName = null;
		typeName = null;
		packedDimensions = null;
		enclosingModule = null;
	}

	protected abstract void setDefaults();

	/**
	 * Supplies the cursor offset that initialize uses both for the scope lookup and for the word
	 * search.
	 */
	protected abstract int getOffset(ITextEditor editor);

	/**
	 * Must return the element and its scope at the offset; a null result cancels initialize.
	 */
	protected abstract RfWNamedElementAndScope findScope(ITextEditor editor, RfProject rfProject, int offset, IFile file, IDocument doc);

	/**
	 * Actions to be run before the refactor operation
	 */
	protected abstract void beforeRun();

	/**
	 * Actions to be run after the refactor operation
	 */
	protected abstract void afterRun();

	/**
	 * Create the wizard input based on the already computed data
	 */
	protected abstract VlogRefactorAddWizardInput createWizardInput();

	public abstract void execute();

}
