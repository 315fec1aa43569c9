package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

/**
 * Base for quick fixes that declare a variable-like element and need to find where to put it.
 */
public abstract class AbstractVariableQuickFix extends BaseAbstractQuickFix
{
	/*************************************************************************************************
	 *                                                                                               *
	 *                                 C O N S T R U C T O R                                         *
	 *                                                                                               *
	 *************************************************************************************************/
	
	public AbstractVariableQuickFix (IMarker marker, ITextViewer viewer) {
		super (marker, viewer);
	}

	
	/*************************************************************************************************
	 *                                                                                               *
	 *                                        M E T H O D S                                          *
	 *                                                                                               *
	 *************************************************************************************************/
	
	/*********************************************************************************************//**
	 * Computes the enclosing scope of a scope element from a given list of classes.
	 * @param scope The scope element to return the enclosing scope
	 * @param classes The first meet enclosing scope class
	 * @return The enclosing scope of the given scope element
	 *********************************************************************************************/
	public RfNamedElement getEnclosingScope (RfDefElement scope, Class<?> ... classes) {
		// Walk starts at the named element of the scope and goes outward; the scope must not be
		// null.
		RfNamedElement currentScope = scope.getScopeOwner();
		// Match is on the exact runtime class, so subclasses of a listed class do not match.
		Set<Class<?>> classesSet = new HashSet<> (Arrays.asList (classes)); 
		do {
			if (classesSet.contains (currentScope.getClass ())) {
				return currentScope;
			}
		} while ((currentScope = currentScope.getEnclosingScope ()) != null);
		
		// No enclosing scope of the requested classes was found up to the root.
		return null;
	}
}
