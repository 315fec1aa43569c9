package ro.evvono.msdldt.model.reflection;

/**
 * Visitor interface class that is able to report entering and leaving an named element.
 */
public interface IRfNamedElementVisitor2 extends IRfNamedElementVisitor {

    /**
     * The pre and post hooks are called when entering and when leaving an element.
     */
    public boolean preVisit(RfNamedElement namedElement) throws Exception;

    public boolean postVisit(RfNamedElement namedElement) throws Exception;
    
    /**
     * Check if the visitor will visit function calls.
     */
    public boolean visitFunctionCalls();
}
