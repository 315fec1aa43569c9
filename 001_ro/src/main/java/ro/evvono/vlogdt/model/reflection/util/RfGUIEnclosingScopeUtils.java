/*
 * Resolves the scope declaration that encloses a text-editor offset in the reflection model.
 * getScope follows a chain of lookups (project, feature check, document, RfProject, file resource,
 * RfFileDef) and returns null as soon as any link is missing. The deepest scope at the end of the
 * offset's line is then mapped: a type alias or struct becomes its enclosing scope's declaration,
 * and a file becomes its named element's declaration. Errors are caught inside getScope, so
 * callers only ever see a scope or null.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.util.ConcurrentModificationException;
import java.util.Deque;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStructDef;
import ro.evvono.vlogdt.model.reflection.RfTypeAliasDef;

/**
 * Finds scope element for a certain text editor offset.
 */
public class RfGUIEnclosingScopeUtils {
	
	/**
	 * The scopeTree deque is passed unchanged to RfFileDef.getScope; this class never reads it.
	 */
	public static IRfScope getScope(ITextEditor editor, int offset, boolean includeActionBlocks, boolean allowInstance, Deque<RfDefElement> scopeTree) {
		RfDefElement scope = null;
		try {
			IProject project = getProject(editor);
			if (project == null){
				return null;
			}
			
			// When this feature is disabled for the project, no scope is computed and null is
			// returned.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7376")) {
				return null;
			}
			
			IDocument doc = DVTFileUtils.getInstance().getDocument2(editor);
			if (doc == null) {
				return null;
			}
			
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}
			
			// The file comes from the editor's IResource adapter, while getProject uses the editor
			// input's IFile adapter.
			IFile f = (IFile) editor.getAdapter (IResource.class);
			if (f == null) {
				return null;
			}
			
			RfFileDef fileDef = rfProject.getFile(f);
			if (fileDef != null) {
				scope = getLineScope(fileDef, offset, doc, includeActionBlocks, allowInstance, scopeTree);
				
				// A type alias or struct yields its enclosing scope's declaration, or null when it
				// has no enclosing scope.
				if (scope instanceof RfTypeAliasDef || scope instanceof RfStructDef) {
					RfNamedElement namedElement = scope.getNamedElement();
					if (namedElement.getEnclosingScope() == null || 
							(scope instanceof RfFileDef && scope.getNamedElement() == null) ) {
						scope = null;
					}
					else {
						scope = namedElement.getEnclosingScope().getDeclaration();
					}
				}
				else
					if (scope instanceof RfFileDef) {
						if (scope.getNamedElement() == null) {
							scope = null;
						}
						else {
							scope = scope.getNamedElement().getDeclaration();
						}
					}
			}
		}
		catch (ConcurrentModificationException e1) {
		}
		catch (Exception e) {
			// Other exceptions are logged, and scope is returned with whatever value it held when
			// the failure happened.
			DVTLogger.INSTANCE.logError(e);
		}
		
		return scope;
	}
	
	/**
	 * Get deepest scope element on a line.
	 */
	private static RfDefElement getLineScope(RfFileDef fileDef, int offset, IDocument doc, boolean includeActionBlocks, boolean allowInstance, Deque<RfDefElement> scopeTree) {
		try {
			int line = doc.getLineOfOffset(offset);
			// The query uses the line's end offset. For example, offset 15 on a line starting at
			// 10 with length 20 queries offset 30, so the deepest scope anywhere on that line is
			// found.
			IRegion lineRegion = doc.getLineInformation(line);
			
			// get last offset in this line
			return fileDef.getScope (lineRegion.getOffset() + lineRegion.getLength(), includeActionBlocks, allowInstance, scopeTree);
		}
		catch (Exception e) {
			// Any failure here, such as an offset outside the document, gives null.
			return null;
		}
	}
	
	/**
	 * Get project from the given text editor.
	 */
	private static IProject getProject(final ITextEditor editor){
		if(editor == null){
			return null;
		}
		IEditorInput editorInput = editor.getEditorInput();
		
		if(editorInput == null){
			return null;
		}
		// A null editor, editor input or adapted file each gives null, and getScope then returns
		// null.
		IFile file = editorInput.getAdapter(IFile.class);
		if(file == null){
			return null;
		}else{
			return file.getProject();
		}
	}
	
}
