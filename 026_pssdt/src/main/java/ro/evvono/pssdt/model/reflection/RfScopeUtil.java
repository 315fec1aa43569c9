package ro.evvono.pssdt.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.model.reflection.util.RfNameTypeScopeHelper;

/**
 * Converts a scope to a path of name/kind steps and back, for example to find a scope again later.
 */
public class RfScopeUtil {

	/**
	 * Method which converts from a {@link List} of {@link RfNameTypeScopeHelper} to a {@link IRfScopeElement}. 
	 * 
	 * @param rfProject - the {@link RfProject} with all the information needed
	 * @param elementScope - the {@link List} of {@link RfNameTypeScopeHelper}
	 * @return a {@link IRfScopeElement}
	 */
	public static IRfScopeElement getScopeElementOfDef(RfProject rfProject, List<RfNameTypeScopeHelper> elementScope) {
		if (elementScope == null) {
			return null;
		}
		if (rfProject == null) {
			return null;
		}
		
		//this must be updated very carefully
		
		IRfScopeElement currentScope = rfProject;
		// Walks the path from the project down. The kind codes select which member class to
		// search. Kinds 4096 and 32 both search blocks.
		for (RfNameTypeScopeHelper s : elementScope) {
			IRfNamedElement searchResult = null;
			int type = s.getElementKind();
			String name = s.getElementName();
			
			// An unmatched kind or a failed lookup ends the walk early and returns the deepest
			// scope resolved, not null.
			if (currentScope instanceof RfNamedElement && type == 1024) {
				//we search the next scope in the list as a library from the current scope
				searchResult = ((RfNamedElement) currentScope).getLocalMember(null, Collections.singleton(RfLibrary.class), name, false, null);
			} else if (currentScope instanceof RfNamedElement && type == 4096) {
				//we search the next scope in the list as a block from the current scope
				searchResult = ((RfNamedElement) currentScope).getLocalMember(null, Collections.singleton(RfBlock.class), name, false, null);
			} else if (currentScope instanceof RfNamedElement && type == 32) {
				//we search the next scope in the list as a block from the current scope
				searchResult = ((RfNamedElement) currentScope).getLocalMember(null, Collections.singleton(RfBlock.class), name, false, null);
			} else if (currentScope instanceof RfNamedElement && type == 512) {
				//we search the next scope in the list as a package from the current scope
				searchResult = ((RfNamedElement) currentScope).getLocalMember(null, Collections.singleton(RfPackage.class), name, false, null);
			} else if (currentScope instanceof RfNamedElement && type == 64) {
				//we search the next scope in the list as a struct/component
				searchResult = ((RfNamedElement) currentScope).getLocalMember(null, Collections.singleton(RfStruct.class), name, false, null);
			} else if (currentScope instanceof RfNamedElement && type == 2048) {
				//we search the next scope in the list as an enum type from the current scope
				searchResult = ((RfNamedElement) currentScope).getLocalMember(null, SemanticUtils.MEMBER_ENUM_TYPES, name, false, null);
			} else if (currentScope instanceof RfNamedElement && type == 4) {
				//we search the next scope in the list as a method from the current scope
				searchResult = ((RfNamedElement) currentScope).getLocalMember(null, SemanticUtils.MEMBER_METHODS, name, false, null);
				
			} else if (currentScope instanceof RfNamedElement && type == 2) {
				//we search the next scope in the list as a field from the current scope
				searchResult = ((RfNamedElement) currentScope).getLocalMember(null, SemanticUtils.MEMBER_FIELDS, name, false, null);
			} else if (currentScope instanceof RfProject && type == 16384) {
				//we search the next scope in the list as a library of the project
				if (name == null || name.isEmpty()) {
					// An empty library name skips the step and stays at the project.
					continue;
				}
				// Library lookup goes through the mixed-language parent, passing 1 as the
				// prefix-search argument.
				searchResult = ((RfProject) currentScope).getMixedLangProjectParent()
						.getLibraryWithPrefix((RfProject) currentScope, name, 1);
			} else if (!(currentScope instanceof RfNamedElement) && currentScope instanceof IRfLibraryElement && type == 16384) {
				//we search the next scope in the list as a design of the library
				searchResult = ((IRfLibraryElement) currentScope).getDesignWithPrefix(name, 1);
			} else {
				//unsupported kind, return the scope found so far
				return currentScope;
			}
			
			if (searchResult == null) {
				return currentScope;
			}
			
			//we know that this is an IRfScopeElement
			currentScope = (IRfScopeElement) searchResult;
		}
		
		return currentScope;
	}
	
	/**
	 * Method which converts from a {@link IRfScopeElement} to a {@link List} of {@link RfNameTypeScopeHelper}
	 * 
	 * @param elementScope - the {@link IRfScopeElement} 
	 * @return a {@link List} of {@link RfNameTypeScopeHelper}
	 */
	public static List<RfNameTypeScopeHelper> getDefOfScopeElement(IRfScopeElement elementScope) {
		if (elementScope == null) {
			return null;
		}
		// Steps are inserted at the front so the list reads outermost first, the reverse of the
		// walk. The project itself is never included.
		List<RfNameTypeScopeHelper> scope = new ArrayList<RfNameTypeScopeHelper>();
		IRfScopeElement currentEnclosingScope = elementScope;
		// Stops at the project, at a non-named scope, or when the enclosing scope is null.
		do {
			if (currentEnclosingScope instanceof RfProject) {
				//we reached the final scope
				break;
			} else if (currentEnclosingScope instanceof IRfNamedElement) {
				scope.add(0, new RfNameTypeScopeHelper((IRfNamedElement) currentEnclosingScope));
			} else {
				//this is not defined, so we return the scope so far
				break;
			}
		} while ((currentEnclosingScope = ((IRfNamedElement) currentEnclosingScope).getEnclosingScope()) != null);
		
		return scope;
	}
	
}
