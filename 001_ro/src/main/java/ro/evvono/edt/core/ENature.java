package ro.evvono.edt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.views.BuildEventManager;

/**
 * The E nature class.<br>
 * {@link #configure()} and {@link #deconfigure()} are called when the nature id is added to or removed from an Eclipse project
 * 
 * 
 */
public class ENature extends DVTNature {

    public static final String NATURE_ID = "ro.evvono.edt.enature";

    private static ENature instance;

    private static final Object lock = new Object();

    public static ENature getInstance() {
        // The null check is outside the lock and not repeated inside it, so racing callers can
        // each create an instance.
        if(instance == null) {
            synchronized (lock) {
                instance = new ENature();
            }
        }
        return instance;
    }

    private ENature() {
        super();
    }


    @Override
    public void configure() throws CoreException {
    	//make sure we have plugin started
    	EDTPlugin.getInstance().start(null);
    	super.configure();
    }

    /**
     * When the nature is removed a clean build event is fired for the project.
     */
    @Override
    public void deconfigure() throws CoreException {
        IProject project = getProject();

        // The result is discarded; the false flag is passed as the lookup's second argument.
        RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), false);
        
        // Fired before the base deconfigure, while the project still has this nature.
        BuildEventManager.getInstance().fireCleanBuild(project);

        super.deconfigure();

        
      
    }

}
