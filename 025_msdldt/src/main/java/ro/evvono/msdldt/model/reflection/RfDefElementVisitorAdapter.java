/*
 * Default visitor that lets every walk continue: visitEntering forwards to visit, so subclasses
 * override visit alone to act on each layer on entry.
 */
package ro.evvono.msdldt.model.reflection;

public abstract class RfDefElementVisitorAdapter implements IRfDefElementVisitor {
    public boolean visit(RfDefElement def) {
        return true;
    }

    @Override
    public boolean visitLeaving(RfDefElement def) throws Exception {
        return true;
    }

    @Override
    public boolean visitEntering(RfDefElement def) throws Exception {
        return visit(def);
    }
}
