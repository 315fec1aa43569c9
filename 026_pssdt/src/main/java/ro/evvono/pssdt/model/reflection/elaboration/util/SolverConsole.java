/*
 * Gives one project a solver console in the Eclipse Console view, and also listens for workspace
 * resource changes. The console is created lazily on the first print or getPrintStream call. Text
 * is posted to the UI thread through Display.asyncExec, and goes to the logger when no output
 * stream exists. setProcessConsole registers the console with ExternalToolsModelManager, passing a
 * fixed configuration that supplies the error, warning and note coloring patterns. ConsoleListener
 * turns pattern-matched lines into hyperlinks. When the project is about to close or be deleted,
 * the console is removed, and the next print creates a fresh one.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;

import ro.evvono.dvt.builders.DVTConsoleButtonsDescription;
import ro.evvono.dvt.builders.DVTMessageConsole;
import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsPattern;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.IConsoleScanListener;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTJobsUtils;

/**
 * 
 * A console dedicated to a mTask solver. The console displays information while the solver runs ( basically the {@link ObjectionManager} "CONSOLE_OUTPUT" objection ) is taken
 * 
 */
public class SolverConsole implements IResourceChangeListener {

  /**
   * The prefix for a console name
   */
  public static final String CONSOLE_NAME_PREFIX = "PSS Solver Console for project";

  /**
   * Matches a timing suffix such as " [35 ms]" (whitespace, then digits, whitespace and "ms" in
   * brackets); addHyperlink uses it to cut this suffix off a matched file path.
   */
  private static final Pattern PATTERN_TIME_INFO = Pattern.compile("\\s+\\[[0-9]+\\s+ms\\]");

  /**
   * Names of the syntax coloring patterns to be applied to the console
   */
  private static final Set < String > PATTERN_NAMES = new HashSet < String > ( Arrays.asList ( "DVT Error Filter" , "DVT Warning Filter" , "General Note Filter" ) );

  /**
   * Format used for section headers
   */
  private static final String SECTION_FORMAT = "*** {0} ***";

  /**
   * The project of the console
   */
  private IProject fProject;
  /**
   * The console to print to
   */
  private DVTMessageConsole fConsole;
  /**
   * Set in createConsole and used by removeConsole; it stays null when no console plug-in exists.
   */
  private IConsoleManager fConsoleManager;
  /**
   * The stream used as print target into the {@link DVTMessageConsole}
   */
  private MessageConsoleStream fOutputStream;

  /**
   * Only registers the listener; no console is made here, so an unused SolverConsole shows nothing
   * in the Console view.
   */
  public SolverConsole( IProject project ) {
    super();
    fProject = project;
    // PRE_BUILD events are delivered too, but resourceChanged acts only on close and delete for
    // this project.
    ResourcesPlugin.getWorkspace().addResourceChangeListener( this , IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_BUILD );
  }

  /**
   * The clean action has started; clear the associated console
   */
  public void clean () {
    clearConsole();
  }

  /**
   * Clears the console output objection once the output is complete
   */
  public void done () {
    // Posted with asyncExec, so it is queued behind any print runnables posted earlier, which are
    // already waiting on the UI thread.
    PlatformUI.getWorkbench().getDisplay().asyncExec ( () -> {
      try {
        ObjectionManager.getInstance().clear ( Objection.CONSOLE_OUTPUT_COMPLETE );
      }
      catch ( Exception e ) {
        DVTLogger.INSTANCE.logError ( e );
      }
    } );
  }

  /**
   * Notifies this console that the resource changed
   */
  @Override
  public void resourceChanged ( IResourceChangeEvent event ) {
    // Events for other resources, or with a null resource, are skipped because equals returns
    // false for them.
    if ( !fProject.equals ( event.getResource() ) ) {
      return;
    }
    // After removal fConsole is null, so the next print builds a new console through initSinks.
    if ( ( event.getType() == IResourceChangeEvent.PRE_CLOSE ) || ( event.getType() == IResourceChangeEvent.PRE_DELETE ) ) {
      removeConsole();
    }
  }

  /**
   * Creates the console
   */
  private void createConsole () {
    try {
      ConsolePlugin plugin = ConsolePlugin.getDefault();
      // Headless there is no console plug-in: no console is made and the messages go to the log
      if ( plugin == null ) {
        return;
      }
      fConsoleManager = plugin.getConsoleManager();
      // The console title is the prefix plus the project name, e.g. "PSS Solver Console for
      // project [demo]".
      fConsole = new DVTMessageConsole( fProject , CONSOLE_NAME_PREFIX + " [" + fProject.getName() + "]" , null , new DVTConsoleButtonsDescription ( false , false , true ) );
      fConsoleManager.addConsoles ( new IConsole[] { fConsole } );
      // The stream is taken only after the console has been added; fOutputStream stays null if
      // anything earlier throws.
      fOutputStream = fConsole.newMessageStream();
      // Done last, once fConsole is set, because registration passes fConsole itself.
      setProcessConsole();
    }
    catch ( Exception e ) {
      DVTLogger.INSTANCE.logError ( e );
    }
  }

  /**
   * Specify this widget as the target for messages originating from the solver
   * {@link ExternalToolsModelManager#setProcessConsole(org.eclipse.ui.console.TextConsole, IProject, IExternalToolsConfiguration, ILaunch, int, String)}
   */
  @SuppressWarnings("boxing")
  private void setProcessConsole() {
    IExternalToolsConfiguration config = new ExternalToolsConfiguration();
    // Passes no launch and uses the project's file-system location as the last argument.
    ExternalToolsModelManager.getInstance().setProcessConsole ( fConsole , fProject , config , null , 1 , fProject.getLocation().toOSString() );
  }

  /**
   * Clears the console and removes all associated syntax coloring {@link ExternalToolsPattern}s
   */
  private void clearConsole() {
    // Skips posting any work while no console has been created yet.
    if ( this.fConsole == null ) {
      return;
    }
    PlatformUI.getWorkbench().getDisplay().asyncExec ( () -> {
      // Checked again inside the runnable, because removeConsole may set fConsole to null between
      // posting and running.
      if ( fConsole == null ) {
        return;
      }
      fConsole.activate();
      fConsole.clearConsole();
      // These are static collections on ExternalToolsModelManager, not fields of this console.
      ExternalToolsModelManager.fAppliedPatterns.clear();
      ExternalToolsModelManager.fAppliedProblemsPatterns.clear();
    } );
  }

  /**
   * Re-registers this console as the process console before activating it; does nothing until a
   * console exists.
   */
  public void bringToTop () {
    if ( this.fConsole == null ) {
      return;
    }
    PlatformUI.getWorkbench().getDisplay().asyncExec ( () -> {
      if ( fConsole == null ) {
        return;
      }
      setProcessConsole();
      fConsole.activate();
    } );
  }

  /**
   * Remove this console from the Console view
   */
  private void removeConsole() {
    // Runs synchronously on the thread that delivers the resource event, unlike clearConsole.
    try {
      if ( fConsole != null ) {
        fConsole.clearConsole();
        fConsoleManager.removeConsoles ( new IConsole[] { fConsole } );
        // Nulling the field is what lets initSinks create a new console later.
        fConsole = null;
      }
    }
    catch ( Exception e ) {
      DVTLogger.INSTANCE.logError ( e );
    }
  }

  /**
   * Prints a message into the console asynchronously
   * @param message the message to print
   */
  public void print ( String message ) {
    // The console must exist before scheduling, or scheduleProcessMessages sees a null stream and
    // only logs.
    initSinks();
    scheduleProcessMessages ( message );
  }

  /**
   * Creates the console lazily, when the first message is printed
   */
  private void initSinks () {
    if ( this.fConsole == null ) {
      createConsole();
    }
  }

  /**
   * Asynchronously prints a message into the console
   * @param message the message to print
   */
  private void scheduleProcessMessages ( String message ) {
    // The stream is null when headless or when createConsole failed; the message is then logged at
    // once instead.
    if ( fOutputStream == null ) {
      DVTLogger.INSTANCE.logToOutput ( message );
      return;
    }
    // Each message is printed, ended with a line break, and flushed, all inside one UI-thread
    // runnable.
    PlatformUI.getWorkbench().getDisplay().asyncExec ( () -> {
      try {
        fOutputStream.print ( message );
        fOutputStream.println();
        fOutputStream.flush();
      }
      catch ( Exception e ) {
        DVTLogger.INSTANCE.logError ( e );
      }
    } );
  }

  /**
   * Displays a section header in the console
   * @param message the message to print
   */
  @SuppressWarnings("boxing")
  public void printSection ( String message ) {
    // For example "Elaborate" becomes "*** Elaborate ***"; addHyperlink skips lines shaped like
    // this.
    print ( MessageFormat.format ( SECTION_FORMAT , message ) );
  }

  @Override
  public String toString() {
    return "SolverConsole [fProject=" + fProject + "]";
  }

  /**
   * Scan listener holding a compiled pattern and a line qualifier. The console is attached through
   * connect and released through disconnect. addHyperlink links the file path captured by group 1
   * of the pattern.
   */
  class ConsoleListener implements IConsoleScanListener {

    private TextConsole fTextConsole;
    private Pattern fPattern;
    private String fLineQualifier;
    private TextConsoleViewer fConsoleViewer;

    ConsoleListener( Pattern pattern , String lineQualifier ) {
      fPattern = pattern;
      fLineQualifier = lineQualifier;
    }

    @Override
    public TextConsole getConsole () {
      return fTextConsole;
    }

    @Override
    public TextConsoleViewer getConsoleViewer () {
      return fConsoleViewer;
    }

    @Override
    public void connect ( TextConsole console ) {
      fTextConsole = console;
    }

    @Override
    public void disconnect () {
      fTextConsole = null;
      fConsoleViewer = null;
    }

    @Override
    public void addHyperlink ( int offset , int length ) {
      try {
        IDocument document = fTextConsole.getDocument();
        String filePath = ""; //$NON-NLS-1$
        int lineNumber = 0;
        String text = document.get ( offset , length );
        // Section headers made by printSection never become links.
        if ( text.startsWith ( "***" ) && text.endsWith ( "***" ) ) { //$NON-NLS-1$ //$NON-NLS-2$
          return;
        }
        Matcher m = fPattern.matcher ( text );
        // The whole text must match; group 1 is the path, and an optional group 2 is the line
        // number.
        if ( !m.matches() || m.groupCount() < 1 ) {
          return;
        }
        filePath = m.group ( 1 );

        if ( m.groupCount() >= 2 ) {
          // A group 2 that is not numeric gives 0.
          lineNumber = DVTStringUtil.parseIntOrDefault ( m.group ( 2 ) , 0 );
        }
        // Moves the link start from the line start to the path start, so only the path is
        // underlined.
        offset += m.start ( 1 );
        length = filePath.length();

        // For example, a group 1 of "top.pss [35 ms]" is cut to "top.pss", and length becomes 7.
        m = PATTERN_TIME_INFO.matcher ( filePath );
        if ( m.find() ) {
          filePath = filePath.substring ( 0 , m.start() );
          length = filePath.length();
        }

        if ( fProject == null ) {
          return;
        }

        ( ( DVTMessageConsole ) fTextConsole ).addHyperlink ( new DVTMessageConsole.DummyHyperlinkLineContainer ( lineNumber == 0 ? 1 : lineNumber ) , offset , length );
      }
      catch ( Exception e ) {
        // lines that cannot be linked are skipped
      }
    }

    @Override
    public int getCompilerFlags () {
      // No compiler flags are reported for these lines.
      return 0;
    }

    /**
     * @see ro.evvono.dvt.externaltools.IConsoleScanListener#getLineQualifier()
     */
    @Override
    public String getLineQualifier () {
      return fLineQualifier;
    }

    /**
     * @see ro.evvono.dvt.externaltools.IConsoleScanListener#getPattern()
     */
    @Override
    public String getPattern () {
      // Returns the source text of the same Pattern that getWholePattern returns compiled.
      return fPattern.pattern();
    }

    /**
     * @see ro.evvono.dvt.builders.IConsoleScanListenerEXT#getWholePattern()
     */
    @Override
    public Pattern getWholePattern () {
      return fPattern;
    }

    /**
     * @see ro.evvono.dvt.externaltools.IConsoleScanListener#setConsoleViewer(org.eclipse.ui.console.TextConsoleViewer)
     */
    @Override
    public void setConsoleViewer ( TextConsoleViewer newConsoleViewer ) {
      fConsoleViewer = newConsoleViewer;
    }
  }

  /**
   * A minimal {@link IExternalToolsConfiguration} supplying the console's syntax coloring patterns
   */
  private final class ExternalToolsConfiguration implements IExternalToolsConfiguration {
    /**
     * Every setter in this configuration ignores its argument, so the values reported by the
     * getters never change.
     */
    @Override
    public void setWorkingDir ( String workingDir ) {
    }

    @Override
    public void setWSLink ( boolean wSLink ) {
    }

    @Override
    public void setPatterns ( ExternalToolsPattern[] patterns ) {
    }

    @Override
    public void setName ( String name ) {
    }

    @Override
    public void setFullCommand ( String fullCommand ) {
    }

    @Override
    public void setFilterKinds ( String[] filterKinds ) {
    }

    @Override
    public void setEnable ( boolean builderEnable ) {
    }

    @Override
    public void setCleanCommand ( String cleanCommand ) {
    }

    @Override
    public void setAutoCommand ( String autoCommand ) {
    }

    @Override
    public boolean isWSLink () {
      // The getters from here on return fixed defaults; only getPatterns and getName compute
      // anything.
      return false;
    }

    @Override
    public String getWorkingDir () {
      return null;
    }

    @Override
    @SuppressWarnings({ "unchecked" , "synthetic-access" })
    public ExternalToolsPattern[] getPatterns () {
      // Collects patterns from the "Specman", "DVT" and "General" categories in that order,
      // keeping those whose name is in PATTERN_NAMES; a matching name found in two categories is
      // added twice.
      List < ExternalToolsPattern > result = new ArrayList < ExternalToolsPattern > ();
      {
        List < ExternalToolsPattern > patterns = ExternalToolsUtil.getCategoryPatterns ( "Specman" );
        for ( ExternalToolsPattern pattern : patterns ) {
          if ( PATTERN_NAMES.contains ( pattern.getName() ) ) {
            result.add ( pattern );
          }
        }
      }
      {
        List < ExternalToolsPattern > patterns = ExternalToolsUtil.getCategoryPatterns ( "DVT" );
        for ( ExternalToolsPattern pattern : patterns ) {
          if ( PATTERN_NAMES.contains ( pattern.getName() ) ) {
            result.add ( pattern );
          }
        }
      }
      {
        List < ExternalToolsPattern > patterns = ExternalToolsUtil.getCategoryPatterns ( "General" );
        for ( ExternalToolsPattern pattern : patterns ) {
          if ( PATTERN_NAMES.contains ( pattern.getName() ) ) {
            result.add ( pattern );
          }
        }
      }
      return result.toArray ( result.toArray ( new ExternalToolsPattern[ result.size() ] ) );
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public String getName () {
      // Uses the project's toString, while the console title uses getName.
      return "[" + fProject + "] " + CONSOLE_NAME_PREFIX;
    }

    @Override
    public String getFullCommand () {
      return null;
    }

    @Override
    public String[] getFilterKinds () {
      return new String[ 0 ];
    }

    @Override
    public boolean getEnable () {
      return false;
    }

    @Override
    public String getConfigurationType () {
      return null;
    }

    @Override
    public String getCleanCommand () {
      return null;
    }

    @Override
    public String getAutoCommand () {
      return null;
    }

    @Override
    public boolean getAttribute ( String attributeName , boolean defaultValue ) {
      return false;
    }

    @Override
    public int getAttribute ( String attributeName , int defaultValue ) {
      return 0;
    }

    @Override
    public String getAttribute ( String attributeName , String defaultValue ) {
      return null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List getAttribute ( String attributeName , List defaultValue ) {
      return null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set getAttribute ( String attributeName , Set defaultValue ) {
      return null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Map getAttribute ( String attributeName , Map defaultValue ) {
      return null;
    }

    @Override
    public void setAttribute ( String attributeName , Object attributeValue ) {
    }

    @Override
    public void removeAttribute ( String attributeName ) {
    }

    @Override
    public boolean hasAttribute ( String attributeName ) {
      return false;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Map getAttributes () {
      return null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void setAttributes ( Map attributes ) {
    }

    @Override
    public IExternalToolsConfiguration getWorkingCopy () {
      // No separate copy exists; the working copy is this same object.
      return this;
    }
  }

  /**
   * Gets the console text without carriage returns, for tests
   */
  public String testGetConsoleContent () {
    // Null before the first print, or after the console was removed.
    if ( fConsole == null ) {
      return null;
    }
    // Waits 100 ms so that queued asyncExec prints can land first; this does not guarantee they
    // have.
    DVTJobsUtils.sleep ( 100l );
    IDocument document = fConsole.getDocument();
    if ( document == null ) {
      return null;
    }
    // Carriage returns are removed so tests can compare against text with "\n" line ends only.
    return document.get().replace ( "\r" , "" );
  }

  /**
   * Gets a {@link PrintStream} printing to the solver console
   * @return a {@link PrintStream} printing to the solver console
   */
  public PrintStream getPrintStream () {
    // The console is created first, so a flush finds fOutputStream set unless running headless.
    initSinks();
    OutputStream outputStream = new OutputStream() {

      // The buffer grows in 256-byte steps: the first write gives 256 bytes, and the 257th write,
      // when size is 256, grows it to 512.
      byte[] buff = new byte[ 0 ];
      int size;

      @Override
      public void write ( int b ) throws IOException {
        if ( size % 256 == 0 ) {
          buff = Arrays.copyOf ( buff , buff.length + 256 );
        }
        // Bytes are kept raw and decoded only at flush, using the platform default charset.
        buff[ size ] = ( byte ) b;
        size++;
      }

      @SuppressWarnings("synthetic-access")
      @Override
      public void flush () throws IOException {
        if ( size == 0 ) {
          return;
        }
        // Autoflush makes each println call flush, so each printed line usually becomes one
        // console message.
        scheduleProcessMessages ( new String ( buff , 0 , size ) );
        size = 0;
        // Resets the buffer so the next message starts at size 0 with an empty array.
        buff = new byte[ 0 ];
      }

    };
    // The second argument turns on autoflush.
    return new PrintStream ( outputStream , true );
  }
}
