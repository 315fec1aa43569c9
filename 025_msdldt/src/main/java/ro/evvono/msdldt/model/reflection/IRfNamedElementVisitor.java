package ro.evvono.msdldt.model.reflection;

public interface IRfNamedElementVisitor {

    /**
     * Visit method called for each visited object.
     *
     * @param namedElement
     * @return <code>true</code> to continue traversing, <code>false</code> to stop
     */
    boolean visit(RfNamedElement namedElement);
}
