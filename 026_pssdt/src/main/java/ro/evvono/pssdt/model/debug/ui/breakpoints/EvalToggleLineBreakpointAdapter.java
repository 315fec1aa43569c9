/*
 * Gates line-breakpoint toggling in PSS editors so that a breakpoint is placed only when the
 * selection offset lies in a function body or in an exec block that is not an activity.
 * toggleBreakpoints resolves the editor, its resource, the reflection project and the file in
 * turn. It then asks the file for the innermost procedural scope at the offset and either hands
 * off to the inherited toggle or shows an error popup.
 */
package ro.evvono.pssdt.model.debug.ui.breakpoints;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPart;

import ro.evvono.dvt.debug.ui.breakpoints.ToggleLineBreakpointAdapter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfExecBlock;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;

/**
 * This adapter ensures that breakpoints are added only inside functions (methods) or exec blocks.
 */
public class EvalToggleLineBreakpointAdapter extends ToggleLineBreakpointAdapter {

	/**
	 * Element classes that count as procedural scopes. They are used both to find the enclosing
	 * scope and to check its class, which is matched exactly with getClass, so subclasses of these
	 * two classes are not accepted.
	 */
	public static final Set<Class<? extends RfNamedElement>> PROCEDURAL_SCOPE_CONTAINERS = new HashSet<Class<? extends RfNamedElement>>();

	static {
		PROCEDURAL_SCOPE_CONTAINERS.add(RfMethod.class);
		PROCEDURAL_SCOPE_CONTAINERS.add(RfExecBlock.class);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#toggleBreakpoints
	 * (org.eclipse.ui.IWorkbenchPart,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void toggleBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {

		try {

			// allow breakpoints in executable block only
			// check if the breakpoint is meant to be added in procedural code
			DVTEditor textEditor = getEditor(part);

			// A null editor ends the call with no message and no breakpoint change.
			if (textEditor == null)
				return;
			
			IResource resource = (IResource) textEditor.getEditorInput().getAdapter(IResource.class);

			// The selection is cast to a text selection; any other kind of selection throws
			// ClassCastException, which the outer catch logs.
			ITextSelection textSelection = (ITextSelection) selection;
			int offset = textSelection.getOffset();
			
				IProject project = resource.getProject();
				
				RfProject rfProject = RfManager.getInstance().getRfProject(project);
				
				// Without a reflection project the scope cannot be looked up, so the user is told
				// and nothing is toggled.
				if (rfProject == null) {
					Utils.popMessage(SWT.ICON_ERROR, "Toggle Breakpoint Error",
							"DVT was unable to determine the project in which the current file is located.");
					return;
				}
				
				RfFileDef defFile = rfProject.getFile(resource);
				
				if (defFile == null) {
					Utils.popMessage(SWT.ICON_ERROR, "Toggle Breakpoint Error", "DVT was unable to determine the scope of the breakpoint.");
					return;
				}
				
				// Asks for the enclosing element at the caret offset, limited to the procedural
				// container classes.
				RfDefElement scopeElement = defFile.getScope(offset, PROCEDURAL_SCOPE_CONTAINERS);
				
				RfNamedElement parentEntity = scopeElement == null ? null : scopeElement.getNamedElement_2();
				
				// A method toggles at once, and an exec block toggles only when it is not an
				// activity. Every other case falls through to the error popup, including no scope
				// or an activity block.
				if (parentEntity != null && PROCEDURAL_SCOPE_CONTAINERS.contains(parentEntity.getClass())) {

					// breakpoints are not allowed inside activities
					if (!(parentEntity instanceof RfExecBlock)) {
						super.toggleBreakpoints(part, selection);
						return;
					}
					if(!((RfExecBlock)parentEntity).isActivity()){
						super.toggleBreakpoints(part, selection);
						return;
					}
					
					
				}

				Utils.popMessage(SWT.ICON_ERROR, "Toggle Breakpoint Error", "Breakpoint is allowed in procedural code only (function body or exec block body)");
				return;
		} catch (Throwable e) {
			// Any failure, including unchecked errors, is logged instead of reaching the toggle
			// action.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean canToggleBreakpoints(IWorkbenchPart part, ISelection selection) {
		return super.canToggleBreakpoints(part, selection);
	}

}
