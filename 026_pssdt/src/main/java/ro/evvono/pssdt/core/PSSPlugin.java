package ro.evvono.pssdt.core;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

import ro.evvono.dvt.DVTActivator;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.pssdt.externaltools.PSSExternalToolsDelegate;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.ui.namechecker.NameCheckerWarningsManager;
import ro.evvono.pssdt.ui.persistenttask.PersistentTaskManager;
import ro.evvono.pssdt.ui.syntaxerrors.SyntaxErrorsManager;

/**
 * PSSDT plugin class.
 * 
 * The constructor stores the shared instance. In "start()" a bundle listener is registered;
 * when the ro.evvono.pssdt bundle reaches the started state, the listener performs the PSSDT
 * initialization (syntax errors manager, external tools delegate) and, once the workbench
 * is running, schedules the UI initialization on the display thread.
 */

public class PSSPlugin extends AbstractUIPlugin {

	// The shared instance.
	private static PSSPlugin fPlugin;	

	public static final String PLUGIN_ID = "ro.evvono.pssdt"; //$NON-NLS-1$
	public static final String NATURE_ID = "ro.evvono.pssdt.pssnature"; //$NON-NLS-1$	
	public static final String PSS_SOURCE="ro.evvono.pssdt.PSSSource"; //$NON-NLS-1$
	
	private IPreferenceStore fCombinedPreferenceStore;	
	
	/**
	 * Constructor of the plugin.
	 */
	public PSSPlugin()  {											
		fPlugin = this;									
	}

	/**
	 * This method is called upon plug-in activation.
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		DVTLogger.INSTANCE.logDebug( ">> " + "Started PSSDT Plugin (version: " + getBundle().getHeaders().get("Bundle-Version") + ").");   //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		
				
		//Add a bundle listener to the plugin
		context.addBundleListener( new BundleListener() {
			
			@Override
			public void bundleChanged(BundleEvent event) {							
				// The listener reacts only to this plugin's own STARTED event, so setup runs after
				// start() has returned. It stays registered and would react again if the bundle
				// started again.
				if( event.getType() == BundleEvent.STARTED && event.getBundle().getSymbolicName().equals(PLUGIN_ID)){
					DVTLogger.INSTANCE.logDebug( ">> " + "Started PSSDT initialization." );					
					// The instance is not kept; creating it is the only effect needed here.
					new DVTActivator();
					
					// start syntax errors manager
					SyntaxErrorsManager.getInstance().startup();
					
					// register PSS external tools delegate to ExternalTools model manager
					ExternalToolsModelManager.getInstance().addExternalToolsDelegate( PSSExternalToolsDelegate.getInstance() );
										
					contributeToVariables();
					// wait until the workbench is running and has finished starting
					try {
						// Waits on the bundle event thread, polling every 50 ms until the
						// workbench is running and no longer starting; an interrupt ends the wait
						// early.
						while( !( PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isStarting() ) )
							Thread.sleep( 50 );
					} catch( InterruptedException e ) {}
					// UI-side setup is queued for the display thread and runs after this listener
					// returns.
					PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable() {
														
						@Override
						public void run() {
							DVTLogger.INSTANCE.logDebug( ">> " + "Started PSSDT UI initialization." );
							
							// start persistent tasks manager
							PersistentTaskManager.getInstance().startup();
							
							//register PSS model manager to DVTMixedLangModelManager
							DVTMixedLangModelManager.getInstance().registerModelManager( PSSModelManager.getInstance() );							
							
							// initialize name checker warnings manager
							NameCheckerWarningsManager.getInstance();	
							
							// unregister initialized constructor objection
							ObjectionManager.getInstance().clear( Objection.PSSDT_INITIALIZED );								
							
							DVTLogger.INSTANCE.logDebug( "<< " + "Ended PSSDT UI initialization." );
						}
					});
										
					DVTLogger.INSTANCE.logDebug( "<< " + "Ended PSSDT initialization." );		
				}				
			}
		});				
	}
		

	/**
	 * Contributes variables to the variables manager
	 */
	private void contributeToVariables() {}

	/**
	 * This method is called when the plug-in is stopped.
	 */
	@Override
	public void stop( BundleContext context) throws Exception {
		// The finally block clears the shared instance and stops the superclass even if a
		// manager's shutdown throws.
		try {
			// stop syntax errors manager
			SyntaxErrorsManager.getInstance().shutdown();
			
			// stop persistent tasks manager
			PersistentTaskManager.getInstance().shutdown();
			
			DVTPlugin.getInstance().collect().checkIn("F707373");
			DVTLogger.INSTANCE.logDebug( "<< " + "Ended PSSDT Plugin." );
		}finally {
			fPlugin = null;			
			super.stop( context );
		}																				
	}

	/**
	 * Returns the shared instance.
	 */
	public static PSSPlugin getDefault() {
		// No plug-in is started headless: the first call makes the shared instance.
		if (fPlugin == null) {
			new PSSPlugin();
		}
		return fPlugin;
	}

	/**
	 * The program's preference store: there is no plug-in bundle to keep PSS preferences apart.
	 */
	@Override
	public IPreferenceStore getPreferenceStore() {
		return DVTPlugin.getInstance().getPreferenceStore();
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin( PLUGIN_ID, path );
	}	
	
	/**
	 * Returns the chained preference store combining this plugin's preferences
	 * with the general text editor preferences.
	 * 
	 * @return IPreferenceStore	preference store
	 */  
	public IPreferenceStore getCombinedPreferenceStore() {
		// Built lazily on first use and then reused. Values are looked up in this plugin's store
		// first, then in the general text editor store.
		if( fCombinedPreferenceStore == null ) {
			IPreferenceStore generalTextStore = EditorsUI.getPreferenceStore();
			fCombinedPreferenceStore = new ChainedPreferenceStore( new IPreferenceStore[] { getPreferenceStore(), generalTextStore });
		}
		return fCombinedPreferenceStore;
	}
		
	
	/**
	 * Flushes the plugin's instance preferences.
	 */
	public void savePreferences(){
		try{
			// Only the instance scope node is flushed; failures are logged, not thrown.
			IEclipsePreferences node = new InstanceScope().getNode(PLUGIN_ID);
			node.flush();
		}catch( Exception e ){
			DVTLogger.INSTANCE.logError( e );
		}        
	}			
}
