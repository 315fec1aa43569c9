package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

public abstract class AbstractVariableQuickFix extends BaseAbstractQuickFix {

	/**
	 * Creates a new QuickFix instance.
	 * 
	 * @param marker
	 *            The marker that holds the occurrence description
	 * @param textViewer
	 *            The text viewer that contains the reported marker
	 */
	public AbstractVariableQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	/**
	 * Gets the first parent scope element of types <code>classes</code> for a given target element
	 */
	public RfNamedElement getEnclosingScope(RfDefElement targetElement, Class<?>... classes) {
		// Starts from the target's named element itself, so that element is returned when its
		// class matches.
		RfNamedElement tScope = targetElement.getNamedElement_2();
		// Matching uses the exact runtime class, so subclasses of a listed class do not match.
		Set<Class<?>> tSet = new HashSet<>(Arrays.asList(classes));
		// If the starting element is null, this throws; otherwise the loop walks outward until
		// getEnclosingScope returns null.
		do {
			if (tSet.contains(tScope.getClass())) {
				// return as soon as we find any of the type classes
				return tScope;
			}
		} while ((tScope = tScope.getEnclosingScope()) != null);
		return null;
	}
}
