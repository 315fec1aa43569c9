package firstplugin;

import SelleNix.SOSHandler;

import MiroRa.SosTestingUtils;

import firstplugin.actions.SelectionHandler;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "Sos Plugin";
    
    //The Images
    
    public static final String CO_IMAGE =  "coImage";
    public static final String CI_IMAGE = "ciImage";
    public static final String DISC_IMAGE = "discImage";
    public static final String OOD_IMAGE = "oodImage";
    
    // The shared instance
    private static Activator plugin;
    
    //Sos Test Utilities
    private static SosTestingUtils miroRa;
    
    /**
     * Map for the Status on SOS.
     */
    private static Map <String, String> SosCOStatusMap;
    
    /**
     * @return the sosOoDStatusMap
     */
    public static Map <String, String> getSosOoDStatusMap () {
        return SosOoDStatusMap;
    }

    /**
     * @param sosOoDStatusMap the sosOoDStatusMap to set
     */
    public static void setSosOoDStatusMap ( Map <String, String> sosOoDStatusMap ) {
        SosOoDStatusMap = sosOoDStatusMap;
    }

    /**
     * Map for the Status on SOS.
     */
    private static Map <String, String> SosOoDStatusMap;
    
    /**
     * @return the sosStatusMap
     */
    public static Map <String, String> getSosCOStatusMap () {
        return SosCOStatusMap;
    }

    /**
     * @param sosStatusMap the sosStatusMap to set
     */
    public static void setSosCOStatusMap ( Map <String, String> sosStatusMap ) {
        SosCOStatusMap = sosStatusMap;
    }

    /**
     * @return the miroRa
     */
    public static SosTestingUtils getMiroRa () {
        return miroRa;
    }

    /**
     * @param miroRa the miroRa to set
     */
    public static void setMiroRa (SosTestingUtils miroRa) {
        Activator.miroRa = miroRa;
    }

    /**
     * @return the sosServerDir
     */
    public static String getSOS_SERVER_DIR () {
        return SOS_SERVERS_DIR;
    }

    /**
     * @param sOS_SERVER_DIR the sosServerDir to set
     */
    public static void setSOS_SERVER_DIR ( String sOS_SERVER_DIR ) {
        SOS_SERVERS_DIR = sOS_SERVER_DIR;
    }

    /**
     * @return the clioDir
     */
    public static String getTALDATO_DIR () {
        // Lazily falls back to the environment when the field is unset or empty; it may still
        // return null if the variable is absent.
        if ( TALDATO_DIR == null || TALDATO_DIR.length() == 0 ) {
            TALDATO_DIR = System.getenv( "TALDATO_DIR" );
        }
        return TALDATO_DIR;
    }

    /**
     * @param taldato_dir the clioDir to set
     */
    public static void setTALDATO_DIR ( String taldato_dir ) {
        TALDATO_DIR = taldato_dir;
    }

    private static String TALDATO_DIR;
    private static String SOS_SERVERS_DIR;

    private static String SOS_TK_DIFF;


    /**
     * @return the sos_tk_diff
     */
    public static String getSOS_TK_DIFF () {
        return SOS_TK_DIFF;
    }

    /**
     * @param sos_tk_diff the sos_tk_diff to set
     */
    public static void setSOS_TK_DIFF (String sos_tk_diff) {
        SOS_TK_DIFF = sos_tk_diff;
    }

    /**
     * Get the TALDATO_DIR env variable of the instance
     * returns "" if not set.
     * 
     * @return clio dir
     */
    public String getClioDirEnv () {
        // Use environment variables for these values.
        String str = "";
        str = System.getenv( "TALDATO_DIR" );

        // The static field is updated only when the variable exists, so an earlier value set
        // through the setter is kept otherwise.
        if ( str == null ) {
            str = "";
        } else {
            
            // We can now update the static variable
            // for TALDATO_DIR.
            TALDATO_DIR = str;
        }

        return str;
    }

    /**
     *  Get the SOS_SERVERS_DIR env variable from the System.
     *  Falls back to TALDATO_DIR/SERVERS if not set, or "" if
     *  TALDATO_DIR is not known either.
     * 
     * @return the servers dir
     */
    public String getServersDirEnv () {
        // Use environment variables for these values.
        String str = System.getenv( "SOS_SERVERS_DIR" );

        // Depends on TALDATO_DIR having been filled earlier, e.g. by getClioDirEnv; with
        // TALDATO_DIR "/opt/clio" the result is "/opt/clio/SERVERS".
        if ( str == null) {
            if ( TALDATO_DIR != null ) {
                str =  TALDATO_DIR + "/" + "SERVERS";
            } else {
                str = "";
            }
        }

        // Always overwrites the static field, even with "".
        SOS_SERVERS_DIR = str;
        return str;
    }
    /**
     * The constructor
     */
    public Activator () {
    }

    private PerspectiveAdapter perspectiveAdapter;
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    public void start (BundleContext context) throws Exception {
        // Any failure during startup is only printed, so the plugin still counts as started but
        // may lack status maps and the listener.
        try {
            super.start (context);
            miroRa = new SosTestingUtils ( "", "" );
            // Must be set before getDefault or getConsoleStream is used, or they see null.
            plugin = this;

            // Without TALDATO_DIR nothing else is initialised, so the status maps stay null and
            // code reading them must expect that.
            if ( !miroRa.isClioDirSet () ) {
                getDefault ();
                MessageConsoleStream out = Activator.getConsoleStream ();
                out.println ("TALDATO_DIR not set. Cannot load plugin" );
            } else {
                // Status maps are loaded once at startup and are not refreshed here.
                setSosCOStatusMap (SosTestingUtils.getStartupStatus ( "-sco" ));
                setSosOoDStatusMap (SosTestingUtils.getStartupStatus ( "-snt" ));
                
                perspectiveAdapter = new PerspectiveAdapter(){
                    public void perspectiveChanged(IWorkbenchPage page,
                            IPerspectiveDescriptor perspective,
                            IWorkbenchPartReference partRef, String changeId) {
                        // Auto checkout runs only when an editor opens and the "autoco" preference
                        // is exactly "true".
                        if ( changeId.equalsIgnoreCase ( "editorOpen" )) {
                            String autoco = Activator.getDefault ().getPreferenceStore().getString ( "autoco" );
                            if ( autoco != null && autoco.equals("true") ) {
                                page.getActiveEditor();
                                SOSHandler.setShell (page.getWorkbenchWindow().getShell());
                                SelectionHandler.setWindow ( page.getWorkbenchWindow ());
                                // setSelection must run before getSelResList so that the resource
                                // list reflects the current page selection.
                                List<String> selList = SelectionHandler.setSelection ( page.getSelection () );
                                List<IResource> resList = SelectionHandler.getSelResList ();
                                if ( !resList.isEmpty () ) {
                                    IResource res = resList.get ( 0 );
                                    if ( res != null ) {
                                        // Only the first selected resource decides; it is checked
                                        // out when its project-relative path is not already in the
                                        // checked-out status map.
                                        if ( !Activator.getDefault ().getSosCOStatusMap ().containsKey ( 
                                                res.getProjectRelativePath ().toString () ) ) {
                                                SOSHandler.setResList ( SelectionHandler.getSelResList () );
                                                SOSHandler.sosCheckOut ( selList );
                                                SOSHandler.showConsole ( page.getWorkbenchWindow() );
                                        }
                                    }    
                                }    
                            }    
                        }
                    }
                };
                // Registers on the window active at startup only; windows opened later get no
                // listener, and with no active window this throws and is caught below.
                Activator.getDefault().getWorkbench().getActiveWorkbenchWindow ().addPerspectiveListener ( 
                        perspectiveAdapter);
            }   
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop (BundleContext context) throws Exception {
        // Cleared before super.stop so getDefault returns null from then on.
        plugin = null;
        super.stop (context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault () {
        return plugin;
    }

    /**
     * The headless program runs no OSGi framework, so the scoped store of AbstractUIPlugin cannot
     * open its instance scope; the settings are kept in a JFace store of this plug-in instead.
     */
    private final IPreferenceStore preferenceStore = new PreferenceStore ();

    @Override
    public IPreferenceStore getPreferenceStore () {
        return preferenceStore;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path
     * 
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor (String path) {
        // Looks up images by the "SosDMPlugin" bundle name, the same one used in
        // initializeImageRegistry.
        return imageDescriptorFromPlugin ( "SosDMPlugin", path );
    }

    /**
     * Returns the existing console with this name or creates and registers one, so repeated calls
     * share a single console. A same-named console of another type would fail the cast.
     */
    public static MessageConsole findConsole ( String name) {
        ConsolePlugin plugin = ConsolePlugin.getDefault();
        IConsoleManager conMan = plugin.getConsoleManager();
        IConsole[] existing = conMan.getConsoles();
        for (int i = 0; i < existing.length; i++) {
           if (name.equals(existing[i].getName())) {
              return (MessageConsole) existing[i];
           }
        }
        //no console found, so create a new one
        MessageConsole newConsole = new MessageConsole(name, null);
        conMan.addConsoles(new IConsole[]{newConsole});
        return newConsole;
    }


    /**
     * A new stream is opened on every call.
     */
    public static MessageConsoleStream getConsoleStream () {
        MessageConsole myConsole = findConsole ("SOS");
        return myConsole.newMessageStream ();
    }
    
    @Override
    protected void initializeImageRegistry ( ImageRegistry registry ) {
        /* Getting the path of the image */
        
        super.initializeImageRegistry(registry);
        // If the bundle or an icon is not found, FileLocator.find returns null and createFromURL
        // then yields a missing-image descriptor rather than failing.
        Bundle bundle = Platform.getBundle( "SosDMPlugin" );
        
        ImageDescriptor coImage = ImageDescriptor.createFromURL( 
                FileLocator.find(bundle, new Path ("icons/co_small.gif"), null));
          
          // Putting the path into the registry
          registry.put( CO_IMAGE, coImage);
        
        ImageDescriptor ciImage = ImageDescriptor.createFromURL(FileLocator.find( bundle, new Path ("icons/ci.gif"), null));
        
        registry.put ( CI_IMAGE, ciImage );
        
        ImageDescriptor discImage = ImageDescriptor.createFromURL( 
                FileLocator.find( bundle, new Path ( "icons/discardco.gif" ), null));

        registry.put ( DISC_IMAGE, discImage );

        ImageDescriptor oodImage = ImageDescriptor.createFromURL( 
                FileLocator.find( bundle, new Path ( "icons/not_leaf_small.gif" ), null));

        registry.put ( OOD_IMAGE, oodImage );
    }
    
    public static ImageRegistry getImgRegistry() {
        // Fails with NullPointerException before start has run or after stop.
        return Activator.getDefault().getImageRegistry();
    }
}
