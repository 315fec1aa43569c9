/*
 * Base for the MSDL reflection manager: it listens to MSDL and mixed-language build events,
 * declares hooks to restore and write RfProject state, and fixes how an RfProject is looked up.
 */
package ro.evvono.msdldt.model.reflection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTMixedLangBuildListener;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.msdldt.model.IMSDLBuildListener;

public abstract class RfManagerCommon implements IMSDLBuildListener, IDVTMixedLangBuildListener {

    public abstract boolean preRestoreRfProject(RfProject rfProject);

    public abstract void writeRFDM(RfProject rfProject);
    
    /**
     * Final, so every subclass looks up projects under the MSDL nature with restore enabled.
     */
    public final RfProject getRfProject(IProject resource) {
        return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(
                resource, "ro.evvono.msdldt.msdlnature", /*restore*/true);
    }

}
