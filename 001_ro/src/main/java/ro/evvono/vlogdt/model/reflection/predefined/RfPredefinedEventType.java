/*
 * Describes the built-in event type, adding two members, a field and a function, both named
 * triggered and typed bit. It reports itself as predefined and static-like accessible, has no
 * image, never counts as dirty and leaves its members untouched during dirty-element removal.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;

public class RfPredefinedEventType extends RfScalarType {

    private static final long serialVersionUID = 1L;

    public static final String TRIGGERED = "triggered";
    
    public RfPredefinedEventType() {
        super("event", false);
        // Both members take their type from RfProject.getSimpleDataType("bit"), so the project's
        // bit type must be resolvable when this constructor runs.
        addMember(new RfPredefinedField(TRIGGERED, RfProject.getSimpleDataType("bit"), 1, 1, "false",
        	"The triggered event property evaluates to true if the given event has been triggered in the current time step and false otherwise."));
        // Declared with no argument list and zero required arguments.
        addMember(new RfPredefinedFunction(TRIGGERED, RfProject.getSimpleDataType("bit"), null, 0,
        	"The triggered event property evaluates to true if the given event has been triggered in the current time step and false otherwise."));
    }
    
    @Override
    public String getComment() {
        return "PREDEFINED: Event data type";
    }
    
    @Override
    public boolean isPredefined() {
	return true;
    }

    @Override
    public boolean isStaticLikeAccessible() {
        return true;
    }
    
    @Override
    public void printScope(StringBuilder scope, boolean lastIsClassType) {
	// Prints only the enclosing scope, passing true for lastIsClassType, and adds nothing for the
	// event type itself; with no enclosing scope the builder is left unchanged.
	RfNamedElement auxScope = getEnclosingScope();
	if (auxScope!=null) {
	    auxScope.printScope(scope, true);
	}
    }
    
    @Override
    public Image getImage() {
	// No icon is supplied, so callers must handle a null image.
	return null;	    
    }
    
    @Override
    public boolean isDirtyElement() {
	return false;
    }

    @Override
    protected void removeDirtyElements(
	    Iterator<? extends RfNamedElement> iterator, ParserPath elementPP,
	    RfProject project,
	    Map<ParserPath, Collection<RfNamedElement>> registeredPackages) {
	// A no-op, so the triggered members are never removed here.
	return;
    }
}
