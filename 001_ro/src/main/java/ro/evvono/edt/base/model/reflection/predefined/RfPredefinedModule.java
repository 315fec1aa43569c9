/*
 * Models the module that holds predefined entities: it has an empty name and path, always reports
 * the package "main", and accepts no children. deepClean logs errors instead of throwing.
 * checkEquals matches by name and enclosing scope name.
 */
package ro.evvono.edt.base.model.reflection.predefined;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfModule;

public class RfPredefinedModule extends RfModule {

    public RfPredefinedModule(IEPluginConfig pkgMng) {
        // The empty name and the empty ParserPath mark a module with no source file behind it.
        super("", 0, -1, -1, -1, new ParserPath(""), true, null, null, false, false, pkgMng);
    }

    @Override
    public String getPackageName() {
        return "main";
    }

    /**
     * Children are discarded, so nothing can be attached to this module through addChild.
     */
    @Override
    public void addChild(RfDefElement rfDefElement) {
        // nothing
    }

    @Override
    public Object getInternalAdapter(Class adapter) {
        return null;
    }

    @Override
    public boolean isPredefined() {
        return true;
    }

    @Override
    public void deepClean() {
        try {
            // Any Throwable from compacting is logged and not rethrown, so cleanup continues for
            // the caller.
            compactLayers();
        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }
    }

    // ! COPY-PASTE
    @Override
    public boolean checkEquals(Object otherSIag) {
        // since all instances of the same predefined entity refer to the same actual entity, we also compare the parent
        // structs

        if (!(otherSIag instanceof RfPredefinedModule)) {
            return super.checkEquals(otherSIag);
        }

        RfPredefinedModule other = (RfPredefinedModule) otherSIag;

        if (this.getName() != null && !this.getName().equals(other.getName())) {
            return false; // since we dealing with predefined sls, the name should not be null
        }

        if (this.getName() == null) {
            return false;
        }

        // Modules are compared by the name of their enclosing scope, and either scope being null
        // falls back to the base comparison.
        IRfScope myParent = this.getEnclosingScope();
        IRfScope otherParent = other.getEnclosingScope();

        if (myParent != null && otherParent != null && myParent.getName() != null && myParent.getName().equals(otherParent.getName())) {
            return true;
        }

        return super.checkEquals(otherSIag);
    }

}
