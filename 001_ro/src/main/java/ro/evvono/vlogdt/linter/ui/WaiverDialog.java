/*
 * Lets the user create or edit one linter waiver in a title-area dialog, in one of two modes
 * chosen at construction. The normal mode has a waiver-file combo, a WAIVER/PRE-WAIVER type choice
 * and two stacked filter pages. The code-waiver mode hides the file, type, message-pattern and
 * element controls, keeps the paths read-only and checks a single line range against the source
 * document. create() builds the widgets through the superclass, attaches the listeners and only
 * then loads fWaiver in setInputValues, so setInput has to be called before the dialog is created.
 * Every listener revalidates its field and sets or clears one bit of fErrors through
 * setErrorAction, which shows the highest-priority error and disables OK while any bit is set. On
 * OK, collectResults copies the visible page back into fWaiver, replacing it with a PostWaiver or
 * PreWaiver when the type changed, and getWaiver hands that object out.
 */
package ro.evvono.vlogdt.linter.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.waivers.IWaiver;
import ro.evvono.vlogdt.linter.waivers.LineRange;
import ro.evvono.vlogdt.linter.waivers.MessagePattern;
import ro.evvono.vlogdt.linter.waivers.PathEntry;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverStatus;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;

/**
 * Edits one IWaiver; the widget tree is built once in createDialogArea, and all validation state
 * lives in the fErrors bit set, so every check must clear its own bit when its field becomes valid
 * again or OK stays disabled.
 */
public final class WaiverDialog extends TitleAreaDialog {

  /**
   * Error flags are distinct powers of two, so several can be active at once in fErrors; for
   * example a missing name (1) together with an unknown status (4) gives fErrors == 5. The numeric
   * value does not decide which message is shown; setErrorAction tests them in its own fixed
   * priority order.
   */
  private static final int NONE = 0;
  private static final int INVALID_NAME_ERROR = 1;
  private static final int INVALID_LINE_RANGE_ERROR = 2;
  private static final int INVALID_STATUS_ERROR = 4;
  private static final int INVALID_MESSAGE_PATTERN = 8;
  private static final int INVALID_WAIVER_TYPE_PATTERN = 16;
  private static final int INVALID_PATH_PATTERN = 32;
  private static final int INVALID_ELEMENT_PATTERN = 64;
  private static final int INVALID_SINGLE_LINE_COMMENT_ERROR = 128;
  private static final int INVALID_COMMENT_ERROR = 256;
  private static final int INVALID_MACRO_ERROR = 512;
  private static final int INVALID_EMPTY_LINE_RANGE_ERROR = 1024;
  private static final int INVALID_MULTIPLE_LINE_RANGES_ERROR = 2048;
  private static final int INVLAID_OUT_OF_FILE_LINE_RANGE_ERROR = 4096;
  private static final int INVALID_OVERLAPPING_INLINE_WAIVERS_ERROR = 8192;
  private static final int INVALID_MULTI_LINE_MACRO_ERROR = 16384;

  /**
   * Compiled once and shared by every method that treats a multi-line Text as one entry per line
   * (paths, check names, line ranges, message patterns); String.split through it drops trailing
   * empty strings, so a text ending in a line separator yields no extra blank entry.
   */
  private static final Pattern lineSepPattern = Pattern.compile(DVTStringUtil.lineSeparator);
  /**
   * Label texts for the failure-match indicators; setMatchedForGenericLabel and
   * setNotMatchedForGenericLabel may append a suffix such as "(Invalid Pattern)" or "(Matches
   * Everything)".
   */
  private static final String matchedText = "MATCHED";
  private static final String notMatchedText = "NOT MATCHED";

  /**
   * Source of the project's waivers model, its check list and the project handle passed to the
   * document manager and WaiversUtils.
   */
  private final OVMProject fOVMProject;
  /**
   * Fixed for the dialog's lifetime; decides which widgets are created at all, so fields such as
   * fWaiverFileCombo, fTypeWaiver or fWaiveEntireFileButton stay null in the mode that does not
   * build them and every use of them is guarded by this flag.
   */
  private final boolean fCodeWaiverEnabled;
  /**
   * When both this and fOriginalMessagePattern are non-null, isWaiverForFailure is true and the
   * dialog shows the failure's path and message plus live MATCHED / NOT MATCHED labels.
   */
  private String fOriginalPathPattern;
  private String fOriginalMessagePattern;
  /**
   * Position of the waiver being edited inside the project's post-waiver list; checkEffectOfWaiver
   * scans later waivers back to this one, or removes it from its copy of the list when the target
   * file changed.
   */
  private IWaiver fPreviousWaiver;
  /**
   * Both the input shown by setInputValues and the output filled by collectResults; may be
   * replaced there by a new PostWaiver or PreWaiver, and in code-waiver mode the line-range
   * listener also writes ranges into it directly.
   */
  private IWaiver fWaiver;
  /**
   * Only set by the constructor that takes it; the code-waiver checks (bounds, comments, macros,
   * waive-entire-file) read the document of the waiver's first path through it.
   */
  private DocumentManager fDocumentManager;

  /**
   * Widgets
   */
  private Text fNameText;
  /**
   * Lists only waiver files that can be written or do not exist yet; collectResults copies the
   * selected entry into the waiver's file path, and checkEffectOfWaiver uses its text to order the
   * scan of other waivers.
   */
  private Combo fWaiverFileCombo;
  private Text fDescriptionText;
  private Text fPathsText;
  private Text fChecksText;
  private Text fMessagePatternsText;
  private Text fLineRangesText;

  /**
   * Created only when isWaiverForFailure is true; the read-only texts show the failure being
   * waived and the labels report whether the current patterns match it.
   */
  private Text fOriginalMessagePatternText;
  private Label fOriginalFailureMessagePatternLabel;
  private Label fIsMatchingOriginalMessageLabel;
  private Text fOriginalPathPatternText;
  private Label fOriginalPathPatternLabel;
  private Label fIsMatchingOriginalPathLabel;

  private Button fInsertCheckNameButton;
  private Button fInsertFileButton;
  private Button fInsertDirectoryButton;
  private Button fWaiveEntireFileButton;

  /**
   * Each Perl/Simple pair is read the same way throughout the class: the "simple" syntax is taken
   * only when Simple is selected and Perl is not, so Perl wins whenever the two disagree.
   */
  private Button fPathPerlRegexRadio;
  private Button fPathSimpleRegexRadio;
  private Button fMessagePerlRegexRadio;
  private Button fMessageSimpleRegexRadio;
  private Button fInsideMacroPathCheckBox;
  /**
   * Radio pair choosing the waiver class; their selection listeners swap field values between the
   * two pages and switch the StackLayout's top control.
   */
  private Button fTypeWaiver;
  private Button fTypePreWaiver;

  /**
   * The label heading the row of status radios built from WaiverStatus.getValid().
   */
  private Label fStatusLabel;
  /**
   * LinkedHashMap keyed by WaiverStatus.toString(); insertion follows WaiverStatus.getValid(), so
   * the position returned by getSelectedStatus can be used directly as an index into getValid().
   */
  private Map<String, Button> fStatusButtons;
  /**
   * Present only in code-waiver mode; keyed by the IWaiver.LINE_MODES entries in array order, and
   * getCommentType returns the key of the first selected button.
   */
  private Map<String, Button> fCommentTypeButtons;
  /**
   * Message "apply on" radios for the waiver page; the pre-waiver page has its own pair, and
   * setInputValues selects both pairs from the same stored message state.
   */
  private Button fApplyOnMatched;
  private Button fApplyOnNonMatched;
  private Button fPathsApplyOnMatched;
  private Button fPathsApplyOnNonMatched;
  /**
   * Holds the two filter pages under a StackLayout; only the composite assigned as topControl is
   * visible, and layout() must run after each change for the switch to show.
   */
  private Composite fStackComposite;
  private Composite fWaiverFilterComposite;
  private Composite fPreWaiverFilterComposite;
  private Button fPreWaiverApplyOnMatched;
  private Button fPreWaiverApplyOnNonMatched;
  private Button fPreWaiverPathsApplyOnMatched;
  private Button fPreWaiverPathsApplyOnNonMatched;
  private Button fPreWaiverInsertFileButton;
  private Button fPreWaiverInsertDirectoryButton;
  private Button fPreWaiverPathPerlRegexRadio;
  private Button fPreWaiverPathSimpleRegexRadio;
  private Text fPreWaiverOriginalPathPatternText;
  private Label fPreWaiverOriginalPathPatternLabel;
  private Label fPreWaiverIsMatchingOriginalPathLabel;
  private Text fPreWaiverPathsText;
  private Button fPreWaiverInsertCheckNameButton;
  private Text fPreWaiverChecksText;
  private Button fElementPerlRegexRadio;
  private Button fElementSimpleRegexRadio;
  private Button fPreWaiverElementPerlRegexRadio;
  private Button fPreWaiverElementSimpleRegexRadio;
  private Label fModuleBox;
  private Label fInterfaceBox;
  private Label fPackageBox;
  private Label fTopBox;
  private Text fModuleNamePattern;
  private Text fInterfaceNamePattern;
  private Text fPackageNamePattern;
  private Text fTopNamePattern;
  private Label fPreWaiverModuleBox;
  private Label fPreWaiverInterfaceBox;
  private Label fPreWaiverPackageBox;
  private Label fPreWaiverTopBox;
  private Text fPreWaiverModuleNamePattern;
  private Text fPreWaiverInterfaceNamePattern;
  private Text fPreWaiverPackageNamePattern;
  private Text fPreWaiverTopNamePattern;

  /**
   * Tab items whose titles carry the count of non-empty lines (or of filled element fields),
   * refreshed by updateLabelsWaiver and updateLabelsPreWaiver; mPatternsItems and elementsItems
   * stay null in code-waiver mode.
   */
  private TabItem pathItems;
  private TabItem checkItems;
  private TabItem mPatternsItems;
  private TabItem lRangesItems;
  private TabItem elementsItems;
  private TabItem reWaiverPathItems;
  private TabItem preWaiverCheckItems;
  private TabItem preWaiverElementsItems;

  /**
   * Set by checkIfMacroExists when WaiversUtils reports anything other than NO_MACRO on the first
   * or last line of the range; read through isDefineOnStartLine and isDefineOnEndLine.
   */
  private boolean fDefineOnStartLine;
  private boolean fDefineOnEndLine;

  /**
   * The warning composite is built only when this flag and code-waiver mode are both on; the two
   * snapshot texts are captured in setInputValues for a PostWaiver input and compared by
   * displayUselessCodeWaiverWarning.
   */
  private final boolean fUselessCodeWaiverWarning;
  private Composite fUselessCodeWaiverWarningComposite;
  private String fInitialChecksText;
  private String fInitialLineRangesText;

  /**
   * The error validation status (NONE, if no error)
   */
  private int fErrors = NONE;

  /**
   * Constructs a WaiverDialog.
   * 
   * @param parentShell
   *          the parent shell
   * @param ovmProject
   *          the current project
   */
  public WaiverDialog(Shell parentShell, OVMProject ovmProject) {
    // Plain waiver mode: no failure patterns, so isWaiverForFailure is false, and no previous
    // waiver or document manager.
    this(parentShell, ovmProject, false, false, null, null, null);
  }

  /**
   * Constructs a WaiverDialog.
   * 
   * @param parentShell
   *          the parent shell
   * @param ovmProject
   *          the current project
   * @param codeWaiverEnabled
   *          the type of waiver
   * @param uselessWaiverWarning
   *          whether to warn that the code waiver has no effect
   * @param originalPathPattern
   *          the path of the failure to be waived
   * @param originalMessagePattern
   *          the message of the failure to be waived
   * @param previousWaiver
   *          the previous waiver
   */
  public WaiverDialog(Shell parentShell, OVMProject ovmProject, boolean codeWaiverEnabled,
          boolean uselessWaiverWarning, String originalPathPattern, String originalMessagePattern,
          IWaiver previousWaiver) {
    // Only stores parameters; no widget exists until create() runs.
    super(parentShell);
    fOVMProject = ovmProject;
    fCodeWaiverEnabled = codeWaiverEnabled;
    fUselessCodeWaiverWarning = uselessWaiverWarning;
    fPreviousWaiver = previousWaiver;
    fOriginalPathPattern = originalPathPattern;
    fOriginalMessagePattern = originalMessagePattern;
  }

  /**
   * Constructs a WaiverDialog.
   * 
   * @param parentShell
   *          the parent shell
   * @param ovmProject
   *          the current project
   * @param codeWaiverEnabled
   *          the type of waiver
   * @param uselessWaiverWarning
   *          whether to warn that the code waiver has no effect
   * @param previousWaiver
   *          the previous waiver
   * @param documentManager
   *          the document manager used to retrieve a document
   */
  public WaiverDialog(Shell parentShell, OVMProject ovmProject, boolean codeWaiverEnabled,
          boolean uselessWaiverWarning, IWaiver previousWaiver, DocumentManager documentManager) {
    // Passes null failure patterns, so the match labels and failure texts are not built; the
    // document manager is then kept for the code-waiver checks that read the source file.
    this(parentShell, ovmProject, codeWaiverEnabled, uselessWaiverWarning, null, null, previousWaiver);
    fDocumentManager = documentManager;
  }

  /**
   * Set the object that will be displayed/edited by this dialog.
   * 
   * @param waiver
   *          the waiver to use for population/editing (can be <code>null</code>)
   */
  public void setInput(IWaiver waiver) {
    // Must be called before create(), because setInputValues reads this field while the dialog is
    // built. In code-waiver mode create() calls checkIfMacroExists, which casts the input to
    // PostWaiver and reads its first path, so the input there must be a PostWaiver with at least
    // one path.
    fWaiver = waiver;
  }

  @Override
  public int open() {
    return super.open();
  }

  @Override
  public void create() {
    // super.create() runs createDialogArea and createButtonsForButtonBar, so all widgets and the
    // OK button exist before listeners are attached. Listeners come before setInputValues on
    // purpose: filling the texts fires their modify listeners, which validates the loaded values
    // and lets setErrorAction enable or disable OK.
    super.create();

    setTitleImage(DVTImages.imageCache.getImage(DVTImages.OVM_WAIVERS_WIZARD));
    setTitle("Configure waiver properties...");

    addWidgetListeners();
    setInputValues();
    
    // The macro check runs once here on the input's first line range, since no listener fires for
    // the comment-type default selected in setInputValues.
    if (fCodeWaiverEnabled) {
      checkIfMacroExists();
      if (fUselessCodeWaiverWarning) {
        fUselessCodeWaiverWarningComposite.setVisible(true);
      }
    }
  }

  @Override
  public boolean isHelpAvailable() {
    return false;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Edit Waiver");
    shell.setImage(DVTImages.imageCache.getImage(DVTImages.WAIVERS));
  }

  /**
   * Checks if the dialog was opened for a specific failure.
   * 
   * @return <code>true</code> if both the failure path and the failure message are known
   */
  private boolean isWaiverForFailure() {
    // Both values are needed; a path alone or a message alone does not turn on the
    // failure-matching widgets.
    if (fOriginalPathPattern != null && fOriginalMessagePattern != null) {
      return true;
    }
    return false;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Control container = super.createDialogArea(parent);

    /**
     * Outer composite
     */
    Composite composite = new Composite((Composite) container, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    composite.setLayout(new GridLayout());

    // One factory serves both bold labels; it is disposed from the first info label's dispose
    // listener.
    final FontFactory fontFactory = new FontFactory(parent.getDisplay());

    Label info = new Label(composite, SWT.WRAP);
    info.setFont(fontFactory.createFont("info", SWT.BOLD));
    info.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    info.setText(
            "The waiver is applied on failures that match the paths, checks, line-ranges, message-patterns and elements."
                    + DVTStringUtil.lineSeparator + "If any of them is not defined it is considered matched.");
    info.addDisposeListener(e -> {
      if (fontFactory != null) {
        fontFactory.dispose();
      }
    });

    // Shared width hint for the left-hand labels so that "File:", "Type:", "Name:" and the rest
    // line up in one column.
    int mainPartWidthOffset = 90;

    info = new Label(composite, SWT.WRAP);
    info.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    info.setText(" - Paths can be files or directories and may contain system variables."
            + DVTStringUtil.lineSeparator + " - Line ranges can be a single integer or an interval "
            + "defined by its endpoints separated by colon." + DVTStringUtil.lineSeparator
            + " - Message patterns must be valid regular expressions that match the entire message.");

    /**
     * The main composite
     */
    Composite mainGroup = new Composite(composite, SWT.NONE);
    mainGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    mainGroup.setLayout(new GridLayout(2, false));

    // Only normal mode offers a target waiver file and the WAIVER / PRE-WAIVER choice; code
    // waivers are tied to the source file instead.
    if (!fCodeWaiverEnabled) {

      Label label = new Label(mainGroup, SWT.LEFT);
      GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
      gd.widthHint = mainPartWidthOffset;
      label.setLayoutData(gd);
      label.setText("File:");

      fWaiverFileCombo = new Combo(mainGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
      fWaiverFileCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

      final WaiversModel waiversModel = fOVMProject.getProjectWaivers();

      // Files that exist but cannot be written are left out, so a user can only save into a file
      // that can be changed; a file that does not exist yet is still offered. With no waivers
      // model the combo stays empty.
      if (waiversModel != null) {
        Set<String> waiverFiles = waiversModel.getParserFilePaths();

        for (String waiverFile : waiverFiles) {
          File file = new File(waiverFile);

          if (file.exists() && !file.canWrite()) {

            continue;
          }

          fWaiverFileCombo.add(waiverFile);
        }
      }

      label = new Label(mainGroup, SWT.LEFT);
      gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
      gd.widthHint = mainPartWidthOffset;
      label.setLayoutData(gd);
      label.setText("Type:");

      Composite typeButtons = new Composite(mainGroup, SWT.NONE);
      typeButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
      GridLayout gl = new GridLayout(2, false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      typeButtons.setLayout(gl);

      fTypeWaiver = new Button(typeButtons, SWT.RADIO);
      fTypeWaiver.setLayoutData(new GridData());
      fTypeWaiver.setText("WAIVER");
      fTypePreWaiver = new Button(typeButtons, SWT.RADIO);
      fTypePreWaiver.setLayoutData(new GridData());
      fTypePreWaiver.setText("PRE-WAIVER");
    }

    if (fCodeWaiverEnabled) {

      Label label = new Label(mainGroup, SWT.LEFT);
      label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      label.setText("Comment type:");

      Composite commentTypeButtons = new Composite(mainGroup, SWT.NONE);
      commentTypeButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      GridLayout gl = new GridLayout(2, false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      commentTypeButtons.setLayout(gl);

      fCommentTypeButtons = new LinkedHashMap<String, Button>();

      // Buttons are stored in a LinkedHashMap so that iteration order follows
      // IWaiver.LINE_MODES. Index 0 is the default selection in setInputValues.
      for (int i = 0; i < IWaiver.LINE_MODES.length; i++) {
        // One radio per line mode, created in LINE_MODES order.
        Button commentTypeButton = new Button(commentTypeButtons, SWT.RADIO);
        commentTypeButton.setLayoutData(new GridData());
        commentTypeButton.setText(IWaiver.LINE_MODES[i]);

        fCommentTypeButtons.put(IWaiver.LINE_MODES[i], commentTypeButton);
      }

    }

    Label label = new Label(mainGroup, SWT.LEFT);
    GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    gd.widthHint = mainPartWidthOffset;
    label.setLayoutData(gd);
    label.setText("Name:");

    fNameText = new Text(mainGroup, SWT.SINGLE | SWT.BORDER);
    fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    label = new Label(mainGroup, SWT.LEFT);
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    gd.widthHint = mainPartWidthOffset;
    label.setLayoutData(gd);
    label.setText("Description:");

    fDescriptionText = new Text(mainGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    gd = new GridData(SWT.FILL, SWT.FILL, true, false);
    gd.heightHint = 80;
    fDescriptionText.setLayoutData(gd);

    // Both filter pages are children of this composite; the width and height hints give the tab
    // folders room for multi-line pattern texts.
    fStackComposite = new Composite(composite, SWT.NONE);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.heightHint = 400;
    gd.widthHint = 800;
    fStackComposite.setLayoutData(gd);
    fStackComposite.setLayout(new StackLayout());

    /**
     * Waiver Filter Composite
     */
    fWaiverFilterComposite = new Composite(fStackComposite, SWT.NONE);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    GridLayout gl = new GridLayout(1, true);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    fWaiverFilterComposite.setLayout(gl);
    ((StackLayout) fStackComposite.getLayout()).topControl = fWaiverFilterComposite;
    // The waiver page is shown first; setInputValues or the type listeners switch to the
    // pre-waiver page when needed.
    fStackComposite.layout();

    Composite labelComposite = new Composite(fWaiverFilterComposite, SWT.LEFT);
    labelComposite.setLayout(new GridLayout(2, false));

    fStatusLabel = new Label(labelComposite, SWT.LEFT);
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    gd.widthHint = mainPartWidthOffset;
    fStatusLabel.setLayoutData(gd);
    fStatusLabel.setText("Status:");

    Composite statusButtons = new Composite(labelComposite, SWT.NONE);
    statusButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    gl = new GridLayout(4, false);
    gl.marginHeight = 20;
    gl.marginWidth = 0;
    statusButtons.setLayout(gl);

    // Statuses are shown in both modes, since PostWaiver always carries one; the pre-waiver page
    // has no status row.
    fStatusButtons = new LinkedHashMap<String, Button>();
    WaiverStatus[] validStatuses = WaiverStatus.getValid();

    for (int i = 0; i < validStatuses.length; i++) {
      Button statusButton = new Button(statusButtons, SWT.RADIO);
      statusButton.setLayoutData(new GridData());
      statusButton.setText(validStatuses[i].toString());

      fStatusButtons.put(validStatuses[i].toString(), statusButton);
    }

    // Code waivers always apply on matched failures (getApplyOnStatus returns "matched" in that
    // mode), so the choice is only offered in normal mode.
    if (!fCodeWaiverEnabled) {
      Composite applyOnComposite = new Composite(fWaiverFilterComposite, SWT.LEFT);
      applyOnComposite.setLayout(new GridLayout(2, false));

      label = new Label(applyOnComposite, SWT.LEFT);
      gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
      gd.widthHint = mainPartWidthOffset;
      label.setLayoutData(gd);
      label.setText("Apply on:");

      Composite applyOnButtons = new Composite(applyOnComposite, SWT.NONE);
      applyOnButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
      gl = new GridLayout(2, false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      applyOnButtons.setLayout(gl);

      fApplyOnMatched = new Button(applyOnButtons, SWT.RADIO);
      fApplyOnMatched.setLayoutData(new GridData());
      fApplyOnMatched.setText("matched".toUpperCase());

      fApplyOnNonMatched = new Button(applyOnButtons, SWT.RADIO);
      fApplyOnNonMatched.setLayoutData(new GridData());
      fApplyOnNonMatched.setText("not-matched".toUpperCase());
    }

    Composite content = new Composite(fWaiverFilterComposite, SWT.NONE);
    content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    content.setLayout(new GridLayout(1, true));

    TabFolder tFolder = new TabFolder(content, SWT.BORDER);
    tFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite pathComposite = new Composite(tFolder, SWT.NONE);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    gd.heightHint = 150;
    pathComposite.setLayoutData(gd);
    pathComposite.setLayout(new GridLayout(1, false));

    // In code-waiver mode the path regex radios are never created, and collectResults then stores
    // the "simple" path syntax.
    if (!fCodeWaiverEnabled) {
      Composite pathChoicesComposite = new Composite(pathComposite, SWT.FILL);
      pathChoicesComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 6, 1));
      gl = new GridLayout(6, false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      pathChoicesComposite.setLayout(gl);

      Label pathsApplyOnLabel = new Label(pathChoicesComposite, SWT.FILL);
      pathsApplyOnLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
      pathsApplyOnLabel.setText("Apply On:");
      Composite pathApplyOnComposite = new Composite(pathChoicesComposite, SWT.FILL);
      pathApplyOnComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
      gl = new GridLayout(2, false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      pathApplyOnComposite.setLayout(gl);
      fPathsApplyOnMatched = new Button(pathApplyOnComposite, SWT.RADIO);
      fPathsApplyOnMatched.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
      fPathsApplyOnMatched.setText(StringUtils.capitalize("matched"));
      fPathsApplyOnNonMatched = new Button(pathApplyOnComposite, SWT.RADIO);
      fPathsApplyOnNonMatched.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
      fPathsApplyOnNonMatched.setText(StringUtils.capitalize("not-matched"));

      Label pathRegexTypeLabel = new Label(pathChoicesComposite, SWT.RIGHT);
      gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
      gd.widthHint = 90;
      pathRegexTypeLabel.setLayoutData(gd);
      pathRegexTypeLabel.setText("Regex Type:");
      Composite regexTypeComposite = new Composite(pathChoicesComposite, SWT.RIGHT);
      regexTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
      gl = new GridLayout(2, false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      regexTypeComposite.setLayout(gl);
      fPathPerlRegexRadio = new Button(regexTypeComposite, SWT.RADIO);
      fPathPerlRegexRadio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
      fPathPerlRegexRadio.setText("Perl");
      fPathSimpleRegexRadio = new Button(regexTypeComposite, SWT.RADIO);
      fPathSimpleRegexRadio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
      fPathSimpleRegexRadio.setText("Simple");
    }

    Composite pathButtonsComposite = new Composite(pathComposite, SWT.FILL);
    pathButtonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 4, 1));
    gl = new GridLayout(4, false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    pathButtonsComposite.setLayout(gl);

    if (!fCodeWaiverEnabled) {
      fInsertFileButton = new Button(pathButtonsComposite, SWT.PUSH);
      fInsertFileButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      fInsertFileButton.setText("Add File...");

      fInsertDirectoryButton = new Button(pathButtonsComposite, SWT.PUSH);
      fInsertDirectoryButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      fInsertDirectoryButton.setText("Insert Directory...");

      fInsideMacroPathCheckBox = new Button(pathButtonsComposite, SWT.CHECK);
      fInsideMacroPathCheckBox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      fInsideMacroPathCheckBox.setText("Inside Macro");

      // The label starts as a red NOT MATCHED; checkPathPatterns rewrites it and colours the paths
      // text's parent composite once content is validated.
      if (isWaiverForFailure()) {
        fIsMatchingOriginalPathLabel = new Label(pathButtonsComposite, SWT.CHECK);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd.widthHint = 250;
        fIsMatchingOriginalPathLabel.setLayoutData(gd);
        setNotMatchedForGenericLabel(fPathsText, fIsMatchingOriginalPathLabel, null);
      }
    }

    Composite textAreaComposite = new Composite(pathComposite, SWT.FILL);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    gd.heightHint = 50;
    textAreaComposite.setLayoutData(gd);
    gl = new GridLayout(1, false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;

    // A two-pixel margin lets the red or green background set on this parent composite show as a
    // frame around the paths text.
    if (isWaiverForFailure()) {
      gl.marginHeight = 2;
      gl.marginWidth = 2;
    }

    textAreaComposite.setLayout(gl);
    fPathsText = new Text(textAreaComposite,
            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    fPathsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
    // Code waivers take their path from the input waiver, so the text is read-only in that mode.
    fPathsText.setEnabled(!fCodeWaiverEnabled);

    if (isWaiverForFailure()) {
      Composite failurePathComposite = new Composite(pathComposite, SWT.FILL);
      gd = new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1);
      gd.heightHint = 50;
      failurePathComposite.setLayoutData(gd);
      gl = new GridLayout(2, false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      failurePathComposite.setLayout(gl);
      fOriginalPathPatternLabel = new Label(failurePathComposite, SWT.CHECK);
      fOriginalPathPatternLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
      fOriginalPathPatternLabel.setText("Failure Path: ");
      fOriginalPathPatternText = new Text(failurePathComposite,
              SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
      fOriginalPathPatternText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      // Holds the failure path that checkPathPatterns matches each path pattern against.
      fOriginalPathPatternText.setText(fOriginalPathPattern);
    }

    pathItems = new TabItem(tFolder, SWT.BORDER);
    pathItems.setText("Paths [0]");
    pathItems.setControl(pathComposite);

    Composite checkComposite = new Composite(tFolder, SWT.NONE);
    checkComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    checkComposite.setLayout(new GridLayout());

    fInsertCheckNameButton = new Button(checkComposite, SWT.PUSH);
    fInsertCheckNameButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    fInsertCheckNameButton.setText("Insert Check Names...");

    fChecksText = new Text(checkComposite,
            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    fChecksText.setLayoutData(new GridData(GridData.FILL_BOTH));

    checkItems = new TabItem(tFolder, SWT.BORDER);
    checkItems.setText("Check Names [0]");
    checkItems.setControl(checkComposite);

    Composite mPatternsComposite = new Composite(tFolder, SWT.NONE);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    gd.heightHint = 120;
    mPatternsComposite.setLayoutData(gd);
    mPatternsComposite.setLayout(new GridLayout(1, false));

    Composite firstLineOfMPatternsComposite = new Composite(mPatternsComposite, SWT.NONE);
    firstLineOfMPatternsComposite.setLayoutData(
            new GridData(SWT.RIGHT, SWT.FILL, false, false, 4, 1));
    gl = new GridLayout(4, false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    firstLineOfMPatternsComposite.setLayout(gl);

    // With a known failure, the first row stretches across the tab so the match label can sit on
    // the left of the regex radios.
    if (isWaiverForFailure()) {
      firstLineOfMPatternsComposite.setLayoutData(
              new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
      fIsMatchingOriginalMessageLabel = new Label(firstLineOfMPatternsComposite, SWT.CHECK);
      gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
      gd.widthHint = 250;
      fIsMatchingOriginalMessageLabel.setLayoutData(gd);
      setNotMatchedForGenericLabel(fPathsText, fIsMatchingOriginalMessageLabel, null);
    }

    Label messageRegexTypeLabel = new Label(firstLineOfMPatternsComposite, SWT.NONE);
    messageRegexTypeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    messageRegexTypeLabel.setText("Regex Type:");
    fMessagePerlRegexRadio = new Button(firstLineOfMPatternsComposite, SWT.RADIO);
    fMessagePerlRegexRadio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    fMessagePerlRegexRadio.setText("Perl");
    fMessageSimpleRegexRadio = new Button(firstLineOfMPatternsComposite, SWT.RADIO);
    fMessageSimpleRegexRadio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    fMessageSimpleRegexRadio.setText("Simple");

    Composite mPatternsTextComposite = new Composite(mPatternsComposite, SWT.FILL);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    gd.heightHint = 50;
    mPatternsTextComposite.setLayoutData(gd);
    gl = new GridLayout(1, false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    mPatternsTextComposite.setLayout(gl);

    // A vertical sash splits the pattern editor from the read-only failure message so the user can
    // resize the two.
    SashForm mPatternsSashForm = new SashForm(mPatternsTextComposite, SWT.VERTICAL);
    mPatternsSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
    Composite messagePatternsComposite = new Composite(mPatternsSashForm, SWT.FILL);
    messagePatternsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    gl = new GridLayout(1, false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;

    if (isWaiverForFailure()) {
      gl.marginHeight = 2;
      gl.marginWidth = 2;
    }

    messagePatternsComposite.setLayout(gl);
    fMessagePatternsText = new Text(messagePatternsComposite,
            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    fMessagePatternsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    if (isWaiverForFailure()) {
      Composite failureMessageComposite = new Composite(mPatternsSashForm, SWT.FILL);
      gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
      gd.heightHint = 50;
      failureMessageComposite.setLayoutData(gd);
      gl = new GridLayout(2, false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      failureMessageComposite.setLayout(gl);
      fOriginalFailureMessagePatternLabel = new Label(failureMessageComposite, SWT.CHECK);
      fOriginalFailureMessagePatternLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
              false));
      fOriginalFailureMessagePatternLabel.setText("Failure Message: ");
      fOriginalMessagePatternText = new Text(failureMessageComposite,
              SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
      fOriginalMessagePatternText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      // checkMessagePatterns reads this text back as the message each pattern must match.
      fOriginalMessagePatternText.setText(fOriginalMessagePattern);
    }

    // The composite and its texts are built in both modes, so fMessagePatternsText and its radios
    // always exist for collectResults; only the tab item is left out in code-waiver mode.
    if (!fCodeWaiverEnabled) {
      mPatternsItems = new TabItem(tFolder, SWT.BORDER);
      mPatternsItems.setText("Message Patterns [0]");
      mPatternsItems.setControl(mPatternsComposite);
    }

    Composite lRangesComposite = new Composite(tFolder, SWT.NONE);
    lRangesComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    lRangesComposite.setLayout(new GridLayout());

    // Fills the range text with 1 to the last line of the document, through waiveEntireFileAction.
    if (fCodeWaiverEnabled) {
      fWaiveEntireFileButton = new Button(lRangesComposite, SWT.PUSH);
      fWaiveEntireFileButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      fWaiveEntireFileButton.setText("Waive Entire File");
    }

    fLineRangesText = new Text(lRangesComposite,
            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    fLineRangesText.setLayoutData(new GridData(GridData.FILL_BOTH));

    lRangesItems = new TabItem(tFolder, SWT.BORDER);
    lRangesItems.setText("Line Ranges [0]");
    lRangesItems.setControl(lRangesComposite);

    // Four name-pattern texts (module, interface, package, top); each non-empty one becomes one
    // attribute of the waiver, keyed by that lower-case name.
    Composite waiverElementsGroup = new Composite(tFolder, SWT.NONE);
    waiverElementsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    waiverElementsGroup.setLayout(new GridLayout(3, false));

    Composite firstLineOfElementsGroupComposite = new Composite(waiverElementsGroup, SWT.FILL);
    firstLineOfElementsGroupComposite.setLayoutData(
            new GridData(SWT.RIGHT, SWT.FILL, true, false, 3, 1));
    gl = new GridLayout(4, false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    firstLineOfElementsGroupComposite.setLayout(gl);
    
    Label elementsRegexTypeLabel = new Label(firstLineOfElementsGroupComposite, SWT.NONE);
    elementsRegexTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    elementsRegexTypeLabel.setText("Regex Type:");
    fElementPerlRegexRadio = new Button(firstLineOfElementsGroupComposite, SWT.RADIO);
    fElementPerlRegexRadio.setLayoutData(new GridData());
    fElementPerlRegexRadio.setText("Perl");
    fElementSimpleRegexRadio = new Button(firstLineOfElementsGroupComposite, SWT.RADIO);
    fElementSimpleRegexRadio.setLayoutData(new GridData());
    fElementSimpleRegexRadio.setText("Simple");
    
    Composite secondLineOfElementsGroupComposite = new Composite(waiverElementsGroup, SWT.NONE);
    secondLineOfElementsGroupComposite.setLayoutData(
            new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    gl = new GridLayout(2, false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    secondLineOfElementsGroupComposite.setLayout(gl);
    
    fModuleBox = new Label(secondLineOfElementsGroupComposite, SWT.CHECK);
    fModuleBox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    fModuleBox.setText("Module");
    fModuleNamePattern = new Text(secondLineOfElementsGroupComposite,
            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    fModuleNamePattern.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    fInterfaceBox = new Label(secondLineOfElementsGroupComposite, SWT.CHECK);
    fInterfaceBox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    fInterfaceBox.setText("Interface");
    fInterfaceNamePattern = new Text(secondLineOfElementsGroupComposite,
            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    fInterfaceNamePattern.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    fPackageBox = new Label(secondLineOfElementsGroupComposite, SWT.CHECK);
    fPackageBox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    fPackageBox.setText("Package");
    fPackageNamePattern = new Text(secondLineOfElementsGroupComposite,
            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    fPackageNamePattern.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    fTopBox = new Label(secondLineOfElementsGroupComposite, SWT.CHECK);
    fTopBox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    fTopBox.setText("Top");
    fTopNamePattern = new Text(secondLineOfElementsGroupComposite,
            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    fTopNamePattern.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // As with message patterns, the element texts exist in both modes but the tab is only added in
    // normal mode.
    if (!fCodeWaiverEnabled) {
      elementsItems = new TabItem(tFolder, SWT.BORDER);
      elementsItems.setText("Elements [0]");
      elementsItems.setControl(waiverElementsGroup);
    }

    /**
     * PreWaiver Filter Composite
     */
    fPreWaiverFilterComposite = new Composite(fStackComposite, SWT.NONE);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gl = new GridLayout(1, true);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    fPreWaiverFilterComposite.setLayout(gl);

    Composite applyOnComposite = new Composite(fPreWaiverFilterComposite, SWT.LEFT);
    applyOnComposite.setLayout(new GridLayout(2, false));

    label = new Label(applyOnComposite, SWT.LEFT);
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    gd.widthHint = mainPartWidthOffset;
    label.setLayoutData(gd);
    label.setText("Apply on:");

    Composite applyOnButtonsComposite = new Composite(applyOnComposite, SWT.NONE);
    applyOnButtonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
    gl = new GridLayout(2, false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    applyOnButtonsComposite.setLayout(gl);

    fPreWaiverApplyOnMatched = new Button(applyOnButtonsComposite, SWT.RADIO);
    fPreWaiverApplyOnMatched.setLayoutData(new GridData());
    fPreWaiverApplyOnMatched.setText("matched".toUpperCase());
    fPreWaiverApplyOnNonMatched = new Button(applyOnButtonsComposite, SWT.RADIO);
    fPreWaiverApplyOnNonMatched.setLayoutData(new GridData());
    fPreWaiverApplyOnNonMatched.setText("not-matched".toUpperCase());

    content = new Composite(fPreWaiverFilterComposite, SWT.NONE);
    content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    content.setLayout(new GridLayout(1, true));
    
    TabFolder tPreWaiverFolder = new TabFolder(content, SWT.BORDER);
    tPreWaiverFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite preWaiverPathComposite = new Composite(tPreWaiverFolder, SWT.NONE);
        preWaiverPathComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        preWaiverPathComposite.setLayout(new GridLayout(1, false));

        Composite preWaiverPathChoicesComposite = new Composite(preWaiverPathComposite, SWT.FILL);
        preWaiverPathChoicesComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 6, 1));
        gl = new GridLayout(6, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        preWaiverPathChoicesComposite.setLayout(gl);

        Label preWaiverPathsApplyOnLabel = new Label(preWaiverPathChoicesComposite, SWT.LEFT);
        preWaiverPathsApplyOnLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        preWaiverPathsApplyOnLabel.setText("Apply On:");
        Composite preWaiverPathApplyOnComposite = new Composite(preWaiverPathChoicesComposite, SWT.LEFT);
        preWaiverPathApplyOnComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
        gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        preWaiverPathApplyOnComposite.setLayout(gl);
        fPreWaiverPathsApplyOnMatched = new Button(preWaiverPathApplyOnComposite, SWT.RADIO);
        fPreWaiverPathsApplyOnMatched.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fPreWaiverPathsApplyOnMatched.setText(StringUtils.capitalize("matched"));
        fPreWaiverPathsApplyOnNonMatched = new Button(preWaiverPathApplyOnComposite, SWT.RADIO);
        fPreWaiverPathsApplyOnNonMatched.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fPreWaiverPathsApplyOnNonMatched.setText(StringUtils.capitalize("not-matched"));

        Label preWaiverPathRegexTypeLabel = new Label(preWaiverPathChoicesComposite, SWT.RIGHT);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint = 90;
        preWaiverPathRegexTypeLabel.setLayoutData(gd);
        preWaiverPathRegexTypeLabel.setText("Regex Type:");
        Composite preWaiverRegexTypeComposite = new Composite(preWaiverPathChoicesComposite, SWT.RIGHT);
        preWaiverRegexTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
        gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        preWaiverRegexTypeComposite.setLayout(gl);
        fPreWaiverPathPerlRegexRadio = new Button(preWaiverRegexTypeComposite, SWT.RADIO);
        fPreWaiverPathPerlRegexRadio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fPreWaiverPathPerlRegexRadio.setText("Perl");
        fPreWaiverPathSimpleRegexRadio = new Button(preWaiverRegexTypeComposite, SWT.RADIO);
        fPreWaiverPathSimpleRegexRadio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fPreWaiverPathSimpleRegexRadio.setText("Simple");

        Composite preWaiverPathButtonsComposite = new Composite(preWaiverPathComposite, SWT.FILL);
        preWaiverPathButtonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1));
        gl = new GridLayout(7, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        preWaiverPathButtonsComposite.setLayout(gl);

        fPreWaiverInsertFileButton = new Button(preWaiverPathButtonsComposite, SWT.PUSH);
        fPreWaiverInsertFileButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        fPreWaiverInsertFileButton.setText("Add File...");

        fPreWaiverInsertDirectoryButton = new Button(preWaiverPathButtonsComposite, SWT.PUSH);
        fPreWaiverInsertDirectoryButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        fPreWaiverInsertDirectoryButton.setText("Insert Directory...");
        
        // Same MATCHED / NOT MATCHED indicator as on the waiver page, driven by checkPathPatterns
        // when the PRE-WAIVER radio is selected.
        if (isWaiverForFailure()) {
          fPreWaiverIsMatchingOriginalPathLabel = new Label(preWaiverPathButtonsComposite, SWT.CHECK);
          gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
          gd.widthHint = 250;
          fPreWaiverIsMatchingOriginalPathLabel.setLayoutData(gd);
          setNotMatchedForGenericLabel(fPreWaiverPathsText, fPreWaiverIsMatchingOriginalPathLabel, null);
        }    

        Composite preWaiverTextAreaComposite = new Composite(preWaiverPathComposite, SWT.FILL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd.heightHint = 50;
        preWaiverTextAreaComposite.setLayoutData(gd);
        gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;

        // Margin lets the red or green parent background frame the pre-waiver paths text.
        if (isWaiverForFailure()) {
          gl.marginHeight = 2;
          gl.marginWidth = 2;
        }

        preWaiverTextAreaComposite.setLayout(gl);
        fPreWaiverPathsText = new Text(preWaiverTextAreaComposite,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        fPreWaiverPathsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

        if (isWaiverForFailure()) {
          Composite preWaiverFailurePathComposite = new Composite(preWaiverPathComposite, SWT.FILL);
          gd = new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1);
          gd.heightHint = 50;
          preWaiverFailurePathComposite.setLayoutData(gd);
          gl = new GridLayout(2, false);
          gl.marginHeight = 0;
          gl.marginWidth = 0;
          preWaiverFailurePathComposite.setLayout(gl);
          fPreWaiverOriginalPathPatternLabel = new Label(preWaiverFailurePathComposite, SWT.CHECK);
          fPreWaiverOriginalPathPatternLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
          fPreWaiverOriginalPathPatternLabel.setText("Failure Path: ");
          fPreWaiverOriginalPathPatternText = new Text(preWaiverFailurePathComposite,
                  SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
          fPreWaiverOriginalPathPatternText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
          fPreWaiverOriginalPathPatternText.setText(fOriginalPathPattern);
        }

        // The pre-waiver folder has only paths, check names and elements; PreWaiver carries no
        // status, line ranges or message patterns.
        reWaiverPathItems = new TabItem(tPreWaiverFolder, SWT.BORDER);
        reWaiverPathItems.setText("Paths [0]");
        reWaiverPathItems.setControl(preWaiverPathComposite);
        
        Composite preWaiverCheckComposite = new Composite(tPreWaiverFolder, SWT.NONE);
        preWaiverCheckComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        preWaiverCheckComposite.setLayout(new GridLayout());
        
        fPreWaiverInsertCheckNameButton = new Button(preWaiverCheckComposite, SWT.PUSH);
        fPreWaiverInsertCheckNameButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        fPreWaiverInsertCheckNameButton.setText("Insert Check Name...");
        
        fPreWaiverChecksText = new Text(preWaiverCheckComposite,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        fPreWaiverChecksText.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        preWaiverCheckItems = new TabItem(tPreWaiverFolder, SWT.BORDER);
        preWaiverCheckItems.setText("Check Names [0]");
        preWaiverCheckItems.setControl(preWaiverCheckComposite);
        
        Composite preWaiverElementsGroupComposite = new Composite(tPreWaiverFolder, SWT.NONE);
        preWaiverElementsGroupComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        preWaiverElementsGroupComposite.setLayout(new GridLayout(4, false));

        firstLineOfElementsGroupComposite = new Composite(preWaiverElementsGroupComposite, SWT.NONE);
        firstLineOfElementsGroupComposite.setLayoutData(
                new GridData(SWT.RIGHT, SWT.FILL, true, false, 4, 1));
        gl = new GridLayout(4, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        firstLineOfElementsGroupComposite.setLayout(gl);

        elementsRegexTypeLabel = new Label(firstLineOfElementsGroupComposite, SWT.NONE);
        elementsRegexTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        elementsRegexTypeLabel.setText("Regex Type:");
        fPreWaiverElementPerlRegexRadio = new Button(firstLineOfElementsGroupComposite, SWT.RADIO);
        fPreWaiverElementPerlRegexRadio.setLayoutData(new GridData());
        fPreWaiverElementPerlRegexRadio.setText("Perl");
        fPreWaiverElementSimpleRegexRadio = new Button(firstLineOfElementsGroupComposite, SWT.RADIO);
        fPreWaiverElementSimpleRegexRadio.setLayoutData(new GridData());
        fPreWaiverElementSimpleRegexRadio.setText("Simple");
        
        secondLineOfElementsGroupComposite = new Composite(preWaiverElementsGroupComposite, SWT.NONE);
        secondLineOfElementsGroupComposite.setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        secondLineOfElementsGroupComposite.setLayout(gl);
        
        fPreWaiverModuleBox = new Label(secondLineOfElementsGroupComposite, SWT.CHECK);
        fPreWaiverModuleBox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        fPreWaiverModuleBox.setText("Module");
        fPreWaiverModuleNamePattern = new Text(secondLineOfElementsGroupComposite,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        fPreWaiverModuleNamePattern.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        fPreWaiverInterfaceBox = new Label(secondLineOfElementsGroupComposite, SWT.CHECK);
        fPreWaiverInterfaceBox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        fPreWaiverInterfaceBox.setText("Interface");
        fPreWaiverInterfaceNamePattern = new Text(secondLineOfElementsGroupComposite,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        fPreWaiverInterfaceNamePattern.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        fPreWaiverPackageBox = new Label(secondLineOfElementsGroupComposite, SWT.CHECK);
        fPreWaiverPackageBox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        fPreWaiverPackageBox.setText("Package");
        fPreWaiverPackageNamePattern = new Text(secondLineOfElementsGroupComposite,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        fPreWaiverPackageNamePattern.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        fPreWaiverTopBox = new Label(secondLineOfElementsGroupComposite, SWT.CHECK);
        fPreWaiverTopBox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        fPreWaiverTopBox.setText("Top");
        fPreWaiverTopNamePattern = new Text(secondLineOfElementsGroupComposite,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        fPreWaiverTopNamePattern.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        
        preWaiverElementsItems = new TabItem(tPreWaiverFolder, SWT.BORDER);
        preWaiverElementsItems.setText("Elements [0]");
        preWaiverElementsItems.setControl(preWaiverElementsGroupComposite);

    // Shown when the caller reports that the code waiver will be overwritten; the line-range and
    // check-name listeners hide it once the user changes either text.
    if (fCodeWaiverEnabled && fUselessCodeWaiverWarning) {
      fUselessCodeWaiverWarningComposite = new Composite(composite, SWT.NONE);
      fUselessCodeWaiverWarningComposite.setLayoutData(
              new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
      gl = new GridLayout(2, false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      fUselessCodeWaiverWarningComposite.setLayout(gl);

      info = new Label(fUselessCodeWaiverWarningComposite, SWT.WRAP);
      info.setImage(DVTImages.imageCache.getImage(DVTImages.WARNING_ICON));

      info = new Label(fUselessCodeWaiverWarningComposite, SWT.WRAP);
      info.setFont(fontFactory.createFont("info", SWT.BOLD));
      info.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      info.setText("WARNING: This code waiver will have no effect because"
              + " it will be overwritten by another waiver!");
    }

    return container;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The OK button is what setErrorAction enables and disables through IDialogConstants.OK_ID.
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
    createButton(parent, IDialogConstants.OK_ID, "Save and apply", true);
  }

  /**
   * Adds the Listeners for the events that can appear on the Widgets
   */
  private void addWidgetListeners() {

    /**
     * Adds a modify listener for the Name text
     */
    fNameText.addModifyListener(e -> {

      // An empty name blocks saving; in code-waiver mode a rename can create or remove a clash
      // with another inline waiver, so the overlap check reruns.
      setErrorAction(INVALID_NAME_ERROR, ((Text) e.widget).getText().length() == 0);

      if (fCodeWaiverEnabled) {
        checkIfOverlappingInlineWaiverExists();
      }
    });

    /**
     * Adds a selection listener for the status buttons
     */
    for (Button button : fStatusButtons.values()) {
      // Selecting any status clears the status error that setInputValues raises for an unknown
      // stored status.
      button.addSelectionListener(new SelectionListener() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          if (getSelectedStatus() >= 0) {
            setErrorAction(INVALID_STATUS_ERROR, false);
          }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          widgetSelected(e);
        }
      });
    }

    /**
     * Adds a modify listener for the waiver file combo
     */
    if (!fCodeWaiverEnabled) {
      // The target file changes which waivers come after this one, so the override warning is
      // recomputed.
      fWaiverFileCombo.addModifyListener(e -> {
        checkEffectOfWaiver();
      });
    }

    /**
     * Adds a selection listener for the comment type buttons
     */
    if (fCodeWaiverEnabled) {
      for (Button button : fCommentTypeButtons.values()) {
        button.addSelectionListener(new SelectionListener() {
          @Override
          public void widgetSelected(SelectionEvent e) {

            // The comment type changes what WaiversUtils allows on the chosen lines, so both
            // comment and macro checks rerun against the current range.
            checkIfCommentExists();
            checkIfMacroExists();
          }

          @Override
          public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
          }
        });
      }
    }

    /**
     * Adds a modify listener for the Path text
     */
    if (!fCodeWaiverEnabled) {
      // Each paths edit refreshes the tab counts, the override warning and pattern validation; the
      // same listener shape serves the pre-waiver paths below.
      fPathsText.addModifyListener(e -> {
        updateLabelsWaiver();
        checkEffectOfWaiver();
        checkPathPatterns(((Text) e.widget).getText());
      });

      // checkPathPatterns decides from the type radios which page's regex choice and match label
      // to use, so this text is validated only while PRE-WAIVER is selected.
      fPreWaiverPathsText.addModifyListener(e -> {
        updateLabelsPreWaiver();
        checkEffectOfWaiver();
        checkPathPatterns(((Text) e.widget).getText());
      });

      /**
       * Adds a modify listener for the Message Patterns text
       */
      fMessagePatternsText.addModifyListener(e -> {
        updateLabelsWaiver();

        String content = ((Text) e.widget).getText();
        // Message patterns are validated only on the waiver page; checkMessagePatterns clears its
        // flag otherwise.
        checkMessagePatterns(content);
      });

    }

    /**
     * Adds a modify listener for the Check Names text
     */
    fChecksText.addModifyListener(e -> {
      // The override warning and the unknown-check warning both use the message area, and
      // validateCheckNames runs last so its result is what remains shown.
      updateLabelsWaiver();
      checkEffectOfWaiver();
      validateCheckNames(fChecksText);

      if (fUselessCodeWaiverWarning) {
        String content = ((Text) e.widget).getText();
        // The warning stays visible only while check names and line ranges both still equal their
        // initial text.
        fUselessCodeWaiverWarningComposite.setVisible(
                displayUselessCodeWaiverWarning(content, fLineRangesText.getText()));
      }
    });

    /**
     * Adds a modify listener for the Line ranges text
     */
    fLineRangesText.addModifyListener(e -> {
      updateLabelsWaiver();

      String content = ((Text) e.widget).getText();
      // An empty text yields one empty entry, which the empty-range test below depends on.
      String[] lines = lineSepPattern.split(content);

      for (String line : lines) {

        // Each line, including blank ones, must be accepted by LineRange.isValidRange. The empty,
        // multiple and out-of-bounds checks below depend on this passing first.
        if (!LineRange.isValidRange(line)) {

          setErrorAction(INVALID_LINE_RANGE_ERROR, true);
          return;
        }
      }
      // Format errors take priority; only well-formed input reaches the code-waiver checks.
      setErrorAction(INVALID_LINE_RANGE_ERROR, false);

      // In code-waiver mode the text drives the inline waiver directly: its ranges are cleared
      // first, and only one valid in-bounds range is written back, so after an error the waiver
      // holds no range and the comment and macro checks return without changing their flags.
      if (fCodeWaiverEnabled) {

        final IWaiver fWaiver = this.fWaiver;

        if (fWaiver instanceof PostWaiver) {
          PostWaiver inlineWaiver = (PostWaiver) fWaiver;
          inlineWaiver.clearLineRanges();

          // Example: "" splits to [""] and is reported as empty; "5:9" gives one entry; "5:9" plus
          // a separator plus "12" gives two entries and the multiple-ranges error; "5:9" followed
          // only by a trailing separator still gives one entry, because split drops trailing empty
          // strings.
          if (lines.length == 0 || lines.length == 1 && lines[0].isEmpty()) {
            setErrorAction(INVALID_EMPTY_LINE_RANGE_ERROR, true);
            return;
          }
          setErrorAction(INVALID_EMPTY_LINE_RANGE_ERROR, false);

          if (lines.length > 1) {
            setErrorAction(INVALID_MULTIPLE_LINE_RANGES_ERROR, true);
            return;
          }
          setErrorAction(INVALID_MULTIPLE_LINE_RANGES_ERROR, false);

          String line = lines[0].trim();
          LineRange lineRange = new LineRange(line.trim());

          // Bounds are checked against the document of the waiver's first path.
          if (isOutOfBounds(inlineWaiver, lineRange)) {
            setErrorAction(INVLAID_OUT_OF_FILE_LINE_RANGE_ERROR, true);
            return;
          }
          setErrorAction(INVLAID_OUT_OF_FILE_LINE_RANGE_ERROR, false);
          inlineWaiver.addLineRange(lineRange);

          // The new range may now overlap an inline waiver with the same name.
          checkIfOverlappingInlineWaiverExists();
        }
        
        // Runs whenever the text changes in code-waiver mode, after the range has been stored into
        // the waiver.
        checkIfCommentExists();
        checkIfMacroExists();

        if (fUselessCodeWaiverWarning) {
          fUselessCodeWaiverWarningComposite.setVisible(displayUselessCodeWaiverWarning(
                  fChecksText.getText(), content));
        }

      }
    });

    /**
     * Adds a selection listener for the Type Waiver Button
     */
    if (!fCodeWaiverEnabled) {
      fTypeWaiver.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          // SWT fires selection on both the newly selected and the deselected radio, so values are
          // copied only for the radio that is now selected; the page switch still runs either way.
          if (fTypeWaiver.getSelection()) {
            swapValuesFromPreWaiversToWaivers();
          }

          // The pre-waiver page has no status row, so returning to WAIVER with no status selected
          // picks the first valid status.
          if (getSelectedStatus() < 0) {
            fStatusButtons.get(WaiverStatus.getValid()[0].toString()).setSelection(true);
          }
          checkPathPatterns(fPathsText.getText());
          checkMessagePatterns(fMessagePatternsText.getText());
          // Revalidates the page being shown so errors from the hidden page do not linger; the
          // element check clears the shared element-pattern flag when its page is not selected.
          checkElementPatternsPostWaiver();

          // Change page
          ((StackLayout) fStackComposite.getLayout()).topControl = fWaiverFilterComposite;
          fStackComposite.layout();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          widgetSelected(e);
        }
      });

      /**
       * Adds a selection listener for the Type Pre-Waiver Button
       */
      fTypePreWaiver.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          if (fTypePreWaiver.getSelection()) {
            swapValuesFromWaiversToPreWaivers();
          }

          // Message patterns are not part of a pre-waiver, so checkMessagePatterns here only
          // clears its flag.
          checkPathPatterns(fPreWaiverPathsText.getText());
          checkMessagePatterns(fMessagePatternsText.getText());
          checkElementPatternsPreWaiver();

          // Change page
          ((StackLayout) fStackComposite.getLayout()).topControl = fPreWaiverFilterComposite;
          fStackComposite.layout();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          widgetSelected(e);
        }
      });

      // Changing "apply on" changes how later waivers are compared in compareWaiver, so the
      // override warning is recomputed.
      fApplyOnMatched.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          checkEffectOfWaiver();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          widgetSelected(e);
        }
      });

      fApplyOnNonMatched.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          checkEffectOfWaiver();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          widgetSelected(e);
        }
      });

      fPreWaiverApplyOnMatched.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          checkEffectOfWaiver();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          widgetSelected(e);
        }
      });

      fPreWaiverApplyOnNonMatched.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          checkEffectOfWaiver();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          widgetSelected(e);
        }
      });

      /**
       * Adds a selection listener for the "Insert File" button
       */
      fInsertFileButton.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          // The tab counts update again when the appended path fires the text's modify listener.
          updateLabelsWaiver();
          insertFileAction();
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });

      /**
       * Adds a selection listener for the "Insert Directory" button
       */
      fInsertDirectoryButton.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          updateLabelsWaiver();
          insertDirectoryAction();
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });

      /**
       * Adds a selection listener for the "Insert File" button
       */
      fPreWaiverInsertFileButton.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          updateLabelsPreWaiver();
          insertFileAction();
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });

      /**
       * Adds a selection listener for the "Insert Directory" button
       */
      fPreWaiverInsertDirectoryButton.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          updateLabelsPreWaiver();
          insertDirectoryAction();
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });
    }

    /**
     * Adds a selection listener for the "Insert Check Name" button
     */
    fInsertCheckNameButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {

        updateLabelsWaiver();
        insertCheckNameAction();
      }

      public void widgetDefaultSelected(SelectionEvent e) {

        widgetSelected(e);
      }
    });

    /**
     * Adds a selection listener for the "Waive Entire File" button
     */
    if (fCodeWaiverEnabled) {
      fWaiveEntireFileButton.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          updateLabelsWaiver();
          waiveEntireFileAction();
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });
    }

    // Switching between Perl and Simple changes which patterns are valid, so the paths are
    // revalidated under the new syntax.
    if (!fCodeWaiverEnabled) {
      /**
       * Adds a selection listener for the "Perl" regex radio button (for paths)
       */
      fPathPerlRegexRadio.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          checkPathPatterns(fPathsText.getText());
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });

      /**
       * Adds a selection listener for the "Simple" regex radio button (for path)
       */
      fPathSimpleRegexRadio.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          checkPathPatterns(fPathsText.getText());
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });

      /**
       * Adds a selection listener for the "Perl" regex radio button (for paths)
       */
      fPreWaiverPathPerlRegexRadio.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          checkPathPatterns(fPreWaiverPathsText.getText());
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });

      /**
       * Adds a selection listener for the "Simple" regex radio button (for path)
       */
      fPreWaiverPathSimpleRegexRadio.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          checkPathPatterns(fPreWaiverPathsText.getText());
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });
    }

    /**
     * Adds a selection listener for the "Insert Check Name" button
     */
    fPreWaiverInsertCheckNameButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {

        updateLabelsPreWaiver();
        insertCheckNameAction();
      }

      public void widgetDefaultSelected(SelectionEvent e) {

        widgetSelected(e);
      }
    });

    /**
     * Adds a modify listener for the Check Names text
     */
    fPreWaiverChecksText.addModifyListener(e -> {
      // Registered in both modes; the pre-waiver text only changes while its page is in use or
      // while values are being swapped.
      updateLabelsPreWaiver();
      checkEffectOfWaiver();
      validateCheckNames(fPreWaiverChecksText);
    });

    /**
     * Adds a selection listener for the "Perl" regex radio button, postWaiver elements
     */
    fElementPerlRegexRadio.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {

        // Each Perl/Simple change on the element radios revalidates all four element fields.
        checkElementPatternsPostWaiver();
      }

      public void widgetDefaultSelected(SelectionEvent e) {

        widgetSelected(e);
      }
    });

    /**
     * Adds a selection listener for the "Simple" regex radio button, postWaiver elements
     */
    fElementSimpleRegexRadio.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {

        checkElementPatternsPostWaiver();
      }

      public void widgetDefaultSelected(SelectionEvent e) {

        widgetSelected(e);
      }
    });

    /**
     * Adds a selection listener for the "Perl" regex radio button, preWaiver elements
     */
    fPreWaiverElementPerlRegexRadio.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {

        checkElementPatternsPreWaiver();
      }

      public void widgetDefaultSelected(SelectionEvent e) {

        widgetSelected(e);
      }
    });

    /**
     * Adds a selection listener for the "Simple" regex radio button, preWaiver elements
     */
    fPreWaiverElementSimpleRegexRadio.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {

        checkElementPatternsPreWaiver();
      }

      public void widgetDefaultSelected(SelectionEvent e) {

        widgetSelected(e);
      }
    });

    if (!fCodeWaiverEnabled) {
      /**
       * Adds a selection listener for the "Perl" regex radio button, postWaiver msg patterns
       */
      fMessagePerlRegexRadio.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          checkMessagePatterns(fMessagePatternsText.getText());
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });

      /**
       * Adds a selection listener for the "Simple" regex radio button, postWaiver msg patterns
       */
      fMessageSimpleRegexRadio.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {

          checkMessagePatterns(fMessagePatternsText.getText());
        }

        public void widgetDefaultSelected(SelectionEvent e) {

          widgetSelected(e);
        }
      });

      /**
       * Adds modify listeners to each of the Module, Interface, etc. fields (for postWaiver element
       * checks)
       */
      fModuleNamePattern.addModifyListener(e -> {
        // Element fields are validated on every keystroke; the tab counter shows how many of the
        // four fields have content.
        checkElementPatternsPostWaiver();
        updateLabelsWaiver();
      });
      fInterfaceNamePattern.addModifyListener(e -> {
        checkElementPatternsPostWaiver();
        updateLabelsWaiver();
      });
      fPackageNamePattern.addModifyListener(e -> {
        checkElementPatternsPostWaiver();
        updateLabelsWaiver();
      });
      fTopNamePattern.addModifyListener(e -> {
        checkElementPatternsPostWaiver();
        updateLabelsWaiver();
      });

      /**
       * Adds modify listeners to each of the Module, Interface, etc. fields (for preWaiver element
       * checks)
       */
      fPreWaiverModuleNamePattern.addModifyListener(e -> {
        checkElementPatternsPreWaiver();
        updateLabelsPreWaiver();
      });
      fPreWaiverInterfaceNamePattern.addModifyListener(e -> {
        checkElementPatternsPreWaiver();
        updateLabelsPreWaiver();
      });
      fPreWaiverPackageNamePattern.addModifyListener(e -> {
        checkElementPatternsPreWaiver();
        updateLabelsPreWaiver();
      });
      fPreWaiverTopNamePattern.addModifyListener(e -> {
        checkElementPatternsPreWaiver();
        updateLabelsPreWaiver();
      });

    }
  }

  /**
   * update pre-waiver fields with data inserted into waiver
   */
  private void swapValuesFromWaiversToPreWaivers() {
    // notifyListeners makes each copied radio run its selection listener as if it were clicked,
    // and setText fires the modify listeners, so the pre-waiver page is revalidated with the
    // copied values.
    fPreWaiverApplyOnMatched.setSelection(fApplyOnMatched.getSelection());
    fPreWaiverApplyOnMatched.notifyListeners(SWT.Selection, new Event());
    fPreWaiverApplyOnNonMatched.setSelection(fApplyOnNonMatched.getSelection());
    fPreWaiverApplyOnNonMatched.notifyListeners(SWT.Selection, new Event());
    fPreWaiverPathsApplyOnMatched.setSelection(fPathsApplyOnMatched.getSelection());
    fPreWaiverPathsApplyOnMatched.notifyListeners(SWT.Selection, new Event());
    fPreWaiverPathsApplyOnNonMatched.setSelection(fPathsApplyOnNonMatched.getSelection());
    fPreWaiverPathsApplyOnNonMatched.notifyListeners(SWT.Selection, new Event());
    fPreWaiverPathsText.setText(fPathsText.getText());
    fPreWaiverPathPerlRegexRadio.setSelection(fPathPerlRegexRadio.getSelection());
    fPreWaiverPathPerlRegexRadio.notifyListeners(SWT.Selection, new Event());
    fPreWaiverPathSimpleRegexRadio.setSelection(fPathSimpleRegexRadio.getSelection());
    fPreWaiverPathSimpleRegexRadio.notifyListeners(SWT.Selection, new Event());
    fPreWaiverChecksText.setText(fChecksText.getText());
    fPreWaiverElementPerlRegexRadio.setSelection(fElementPerlRegexRadio.getSelection());
    fPreWaiverElementPerlRegexRadio.notifyListeners(SWT.Selection, new Event());
    fPreWaiverElementSimpleRegexRadio.setSelection(fElementSimpleRegexRadio.getSelection());
    fPreWaiverElementSimpleRegexRadio.notifyListeners(SWT.Selection, new Event());
    fPreWaiverModuleNamePattern.setText(fModuleNamePattern.getText());
    fPreWaiverInterfaceNamePattern.setText(fInterfaceNamePattern.getText());
    fPreWaiverPackageNamePattern.setText(fPackageNamePattern.getText());
    fPreWaiverTopNamePattern.setText(fTopNamePattern.getText());
  }

  /**
   * update waiver fields with data inserted into pre-waiver
   */
  private void swapValuesFromPreWaiversToWaivers() {
    // Mirror of swapValuesFromWaiversToPreWaivers; status, line ranges and message patterns have
    // no pre-waiver counterpart and are kept as they are.
    fApplyOnMatched.setSelection(fPreWaiverApplyOnMatched.getSelection());
    fApplyOnMatched.notifyListeners(SWT.Selection, new Event());
    fApplyOnNonMatched.setSelection(fPreWaiverApplyOnNonMatched.getSelection());
    fApplyOnNonMatched.notifyListeners(SWT.Selection, new Event());
    fPathsApplyOnMatched.setSelection(fPreWaiverPathsApplyOnMatched.getSelection());
    fPathsApplyOnMatched.notifyListeners(SWT.Selection, new Event());
    fPathsApplyOnNonMatched.setSelection(fPreWaiverPathsApplyOnNonMatched.getSelection());
    fPathsApplyOnNonMatched.notifyListeners(SWT.Selection, new Event());
    fPathsText.setText(fPreWaiverPathsText.getText());
    fPathPerlRegexRadio.setSelection(fPreWaiverPathPerlRegexRadio.getSelection());
    fPathPerlRegexRadio.notifyListeners(SWT.Selection, new Event());
    fPathSimpleRegexRadio.setSelection(fPreWaiverPathSimpleRegexRadio.getSelection());
    fPathPerlRegexRadio.notifyListeners(SWT.Selection, new Event());
    fChecksText.setText(fPreWaiverChecksText.getText());
    fElementPerlRegexRadio.setSelection(fPreWaiverElementPerlRegexRadio.getSelection());
    fElementPerlRegexRadio.notifyListeners(SWT.Selection, new Event());
    fElementSimpleRegexRadio.setSelection(fPreWaiverElementSimpleRegexRadio.getSelection());
    fElementSimpleRegexRadio.notifyListeners(SWT.Selection, new Event());
    fModuleNamePattern.setText(fPreWaiverModuleNamePattern.getText());
    fInterfaceNamePattern.setText(fPreWaiverInterfaceNamePattern.getText());
    fPackageNamePattern.setText(fPreWaiverPackageNamePattern.getText());
    fTopNamePattern.setText(fPreWaiverTopNamePattern.getText());
  }

  /**
   * Updates the number of line contents in a text labels for the Path, Check Names, Line Ranges,
   * Message Patterns, and Elements tabs (postWaiver)
   */
  private void updateLabelsWaiver() {

    // Element count adds min(lines, 1) for each of the four fields, so it counts filled fields,
    // not lines; a module field with two lines plus a top field with one line shows "Elements
    // [2]".
    pathItems.setText("Path [" + getNumberOfLines(fPathsText.getText()) + "]");
    checkItems.setText("Check Names [" + getNumberOfLines(fChecksText.getText()) + "]");
    lRangesItems.setText("Line Ranges [" + getNumberOfLines(fLineRangesText.getText()) + "]");
    if (!fCodeWaiverEnabled) {
      mPatternsItems.setText(
              "Message Patterns [" + getNumberOfLines(fMessagePatternsText.getText()) + "]");
      elementsItems.setText("Elements [" + (Math.min(getNumberOfLines(fModuleNamePattern.getText()),
              1) + Math.min(getNumberOfLines( fInterfaceNamePattern.getText()), 1)
              + Math.min(getNumberOfLines(fPackageNamePattern.getText()), 1)
              + Math.min(getNumberOfLines(fTopNamePattern.getText()), 1)) + "]");
    }
  }

  /**
   * Updates the number of line contents in a text labels for the Path, Check Names and Elements
   * tabs (preWaiver)
   */
  private void updateLabelsPreWaiver() {

    // Same counting as updateLabelsWaiver for the three pre-waiver tabs.
    reWaiverPathItems.setText("Path [" + getNumberOfLines(fPreWaiverPathsText.getText())+ "]");
    preWaiverCheckItems.setText("Check Names [" + getNumberOfLines(fPreWaiverChecksText.getText()) + "]");
    preWaiverElementsItems.setText("Elements [" + (Math.min(getNumberOfLines(fPreWaiverModuleNamePattern.getText()),
              1) + Math.min(getNumberOfLines(fPreWaiverInterfaceNamePattern.getText()), 1)
              + Math.min(getNumberOfLines(fPreWaiverPackageNamePattern.getText()), 1)
              + Math.min(getNumberOfLines(fPreWaiverTopNamePattern.getText()), 1)) + "]");
  }

  /**
   * Computes number of not empty lines in string.
   *
   * @param str
   *          String to compute lines number.
   * @return number of lines not empty lines in str.
   */
  private int getNumberOfLines(String str) {

    // Example: "a", "", "  ", "b" on four lines gives 2, since blank and whitespace-only lines are
    // skipped; an empty string gives 0.
    String[] lines = lineSepPattern.split(str);
    int count = 0;

    for (String line : lines) {

      if (!"".equals(line.trim())) {
        ++count;
      }
    }

    return count;
  }

  /**
   * Marks a match label red and, when a text is given, colours the text's parent composite red;
   * the margins set in createDialogArea make that colour show as a frame.
   */
  private void setNotMatchedForGenericLabel(Text textArea, Label isMatchingLabel,
          String additionalText) {
    if (additionalText == null) {
      isMatchingLabel.setText(notMatchedText);
    }
    else {
      isMatchingLabel.setText(notMatchedText + " " + additionalText);
    }

    isMatchingLabel.setForeground(isMatchingLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
    
    if (textArea != null) {
      textArea.getParent().setBackground(
          isMatchingLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
    }
  }

  /**
   * Green counterpart of setNotMatchedForGenericLabel.
   */
  private void setMatchedForGenericLabel(Text textArea, Label isMatchingLabel, String additionalText) {
    if (additionalText == null) {
      isMatchingLabel.setText(matchedText);
    }
    else {
      isMatchingLabel.setText(matchedText + " " + additionalText);
    }
    
    isMatchingLabel.setForeground(fIsMatchingOriginalMessageLabel.getDisplay()
            .getSystemColor(SWT.COLOR_GREEN));
    
    if (textArea !=null) {
      textArea.getParent().setBackground(
          isMatchingLabel.getDisplay().getSystemColor(SWT.COLOR_GREEN));
    }
  }

  /**
   * Returns the selected comment type.
   * 
   * @return the comment type of the selected button or <code>null</code> if none is selected
   */
  private String getCommentType() {

    // Returns the first selected key in LINE_MODES order, or null when none is selected.
    for (Map.Entry<String, Button> entry : fCommentTypeButtons.entrySet()) {

      if (entry.getValue().getSelection()) {

        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * Returns the GUI index of the selected status.
   * 
   * @return the index of the selected status button or -1 if none is selected
   */
  private int getSelectedStatus() {

    // The counter follows the map's insertion order, which is WaiverStatus.getValid() order, so
    // the result can index that array; -1 means no status is selected.
    int index = 0;

    for (Map.Entry<String, Button> entry : fStatusButtons.entrySet()) {

      if (entry.getValue().getSelection()) {

        return index;
      }
      ++index;
    }
    return -1;
  }

  /**
   * Code waivers always report "matched"; otherwise the page's "matched" radio decides, and any
   * other state, including neither radio selected, yields "not-matched".
   */
  private String getApplyOnStatus(boolean isWaiver) {

    if (fCodeWaiverEnabled) {
      return "matched";
    }
    
    if (isWaiver) {
      if (fApplyOnMatched.getSelection()) {
        return "matched";
      }
      else {
        return "not-matched";
      }
    }
    else {
      if (fPreWaiverApplyOnMatched.getSelection()) {
        return "matched";
      }
      else {
        return "not-matched";
      }
    }
    
  }

  /**
   * Same rule as getApplyOnStatus, for the path "apply on" radios.
   */
  private String getPathsApplyOnStatus(boolean isWaiver) {

    if (fCodeWaiverEnabled) {
      return "matched";
    }
    
    if (isWaiver) {
      if (fPathsApplyOnMatched.getSelection()) {
        return "matched";
      }
      else {
        return "not-matched";
      }
    }
    else {
      if (fPreWaiverPathsApplyOnMatched.getSelection()) {
        return "matched";
      }
      else {
        return "not-matched";
      }
    }
  }

  /**
   * Validates element name pattern fields (postWaiver) for the selected regex style
   */
  private void checkElementPatternsPostWaiver() {
    // The element-pattern flag is shared by both pages, so when the waiver page is not active the
    // flag is cleared. Checking stops at the first invalid field, and a valid set clears the flag.
    if (!fTypeWaiver.getSelection()) {
      setErrorAction(INVALID_ELEMENT_PATTERN, false);
      return;
    }

    if (!PathEntry.isValidPattern(fModuleNamePattern.getText(),
            !fElementPerlRegexRadio.getSelection() && fElementSimpleRegexRadio.getSelection())) {
      setErrorAction(INVALID_ELEMENT_PATTERN, true);
      return;
    }

    if (!PathEntry.isValidPattern(fInterfaceNamePattern.getText(),
            !fElementPerlRegexRadio.getSelection() && fElementSimpleRegexRadio.getSelection())) {
      setErrorAction(INVALID_ELEMENT_PATTERN, true);
      return;
    }

    if (!PathEntry.isValidPattern(fPackageNamePattern.getText(),
            !fElementPerlRegexRadio.getSelection() && fElementSimpleRegexRadio.getSelection())) {
      setErrorAction(INVALID_ELEMENT_PATTERN, true);
      return;
    }

    if (!PathEntry.isValidPattern(fTopNamePattern.getText(),
            !fElementPerlRegexRadio.getSelection() && fElementSimpleRegexRadio.getSelection())) {
      setErrorAction(INVALID_ELEMENT_PATTERN, true);
      return;
    }
    setErrorAction(INVALID_ELEMENT_PATTERN, false);
  }

  /**
   * Validates element name pattern fields (preWaiver) for the selected regex style
   */
  private void checkElementPatternsPreWaiver() {
    // Mirror of checkElementPatternsPostWaiver for the pre-waiver fields.
    if (!fTypePreWaiver.getSelection()) {
      setErrorAction(INVALID_ELEMENT_PATTERN, false);
      return;
    }

    if (!PathEntry.isValidPattern(fPreWaiverModuleNamePattern.getText(),
            !fPreWaiverElementPerlRegexRadio.getSelection()
                    && fPreWaiverElementSimpleRegexRadio.getSelection())) {
      setErrorAction(INVALID_ELEMENT_PATTERN, true);
      return;
    }

    if (!PathEntry.isValidPattern(fPreWaiverInterfaceNamePattern.getText(),
            !fPreWaiverElementPerlRegexRadio.getSelection()
                    && fPreWaiverElementSimpleRegexRadio.getSelection())) {
      setErrorAction(INVALID_ELEMENT_PATTERN, true);
      return;
    }

    if (!PathEntry.isValidPattern(fPreWaiverPackageNamePattern.getText(),
            !fPreWaiverElementPerlRegexRadio.getSelection()
                    && fPreWaiverElementSimpleRegexRadio.getSelection())) {
      setErrorAction(INVALID_ELEMENT_PATTERN, true);
      return;
    }

    if (!PathEntry.isValidPattern(fPreWaiverTopNamePattern.getText(),
            !fPreWaiverElementPerlRegexRadio.getSelection()
                    && fPreWaiverElementSimpleRegexRadio.getSelection())) {
      setErrorAction(INVALID_ELEMENT_PATTERN, true);
      return;
    }
    setErrorAction(INVALID_ELEMENT_PATTERN, false);
  }

  /**
   * Checks if the path pattern is correct
   */

  private void checkPathPatterns(String content) {

    // Each trimmed line is validated under the active page's syntax; the first invalid line sets
    // the error and marks the label. With a known failure, the first empty line or the first line
    // matching the failure path turns the label green and ends the loop, so lines after it are not
    // validated.
    String[] lines = lineSepPattern.split(content);
    for (String line : lines) {

      if (fTypeWaiver.getSelection() && !PathEntry.isValidPattern(line.trim(),
              !fPathPerlRegexRadio.getSelection() && fPathSimpleRegexRadio.getSelection())) {
        if (isWaiverForFailure()) {
          setNotMatchedForGenericLabel(fPathsText, fIsMatchingOriginalPathLabel,
                  "(Invalid Pattern)");
        }
        setErrorAction(INVALID_PATH_PATTERN, true);
        return;
      }

      if (fTypePreWaiver.getSelection() && !PathEntry.isValidPattern(line.trim(),
              !fPreWaiverPathPerlRegexRadio.getSelection() && fPreWaiverPathSimpleRegexRadio
                      .getSelection())) {
        if (isWaiverForFailure()) {
          setNotMatchedForGenericLabel(fPreWaiverPathsText, fPreWaiverIsMatchingOriginalPathLabel,
                  "(Invalid Pattern)");
        }
        setErrorAction(INVALID_PATH_PATTERN, true);
        return;
      }

      if (isWaiverForFailure()) {
        PathEntry pathEntry = fTypeWaiver.getSelection() ? new PathEntry(line.trim(),
                !fPathPerlRegexRadio.getSelection() && fPathSimpleRegexRadio.getSelection())
                : new PathEntry(line.trim(), !fPreWaiverPathPerlRegexRadio.getSelection()
                        && fPreWaiverPathSimpleRegexRadio.getSelection());
        // The failure path comes from the active page's read-only text.
        final String originalPath = fTypeWaiver.getSelection()
                ? fOriginalPathPatternText.getText().trim()
                : fPreWaiverOriginalPathPatternText.getText();
        // An empty line, such as the single "" that an empty paths text yields, matches
        // everything, in line with the rule that an undefined filter counts as matched.
        if (line.trim().isEmpty()) {
          setMatchedForGenericLabel(fTypeWaiver.getSelection() ? fPathsText : fPreWaiverPathsText,
                  fTypeWaiver.getSelection() ? fIsMatchingOriginalPathLabel
                          : fPreWaiverIsMatchingOriginalPathLabel,
                  "(Matches Everything)");
          setErrorAction(INVALID_PATH_PATTERN, false);
          return;
        }
        else if (pathEntry.matchesPath(originalPath)) {
          setMatchedForGenericLabel(fTypeWaiver.getSelection() ? fPathsText : fPreWaiverPathsText,
                  fTypeWaiver.getSelection() ? fIsMatchingOriginalPathLabel
                          : fPreWaiverIsMatchingOriginalPathLabel,
                  null);
          setErrorAction(INVALID_PATH_PATTERN, false);
          return;
        }
      }
    }

    // No line matched the failure path; the label turns red but this is not an error, since the
    // waiver may target other failures.
    if (isWaiverForFailure()) {
      setNotMatchedForGenericLabel(fTypeWaiver.getSelection() ? fPathsText : fPreWaiverPathsText,
              fTypeWaiver.getSelection() ? fIsMatchingOriginalPathLabel
                      : fPreWaiverIsMatchingOriginalPathLabel,
              null);
    }
    setErrorAction(INVALID_PATH_PATTERN, false);

  }

  /**
   * Checks if the message pattern is correct
   */
  private void checkMessagePatterns(String content) {

    // Only waivers carry message patterns, so on the pre-waiver page the flag is cleared.
    if (!fTypeWaiver.getSelection()) {
      setErrorAction(INVALID_MESSAGE_PATTERN, false);
      return;
    }

    String[] lines = lineSepPattern.split(content);

    for (String line : lines) {

      MessagePattern messagePattern;
      try {
        // The MessagePattern constructor is what detects syntax errors, by throwing
        // PatternSyntaxException.
        messagePattern = new MessagePattern(line.trim(),
                !fMessagePerlRegexRadio.getSelection() && fMessageSimpleRegexRadio.getSelection(),
                false);
      }
      catch (PatternSyntaxException e) {
        // getIndex is zero-based and -1 when unknown, so index 3 is shown as "(index 4)" and an
        // unknown position as "(index 0)".
        String error = e.getDescription() + " " + "(index " + (e.getIndex() + 1) + ")";

        if (isWaiverForFailure()) {
          setNotMatchedForGenericLabel(fMessagePatternsText, fIsMatchingOriginalMessageLabel,
                  "(Invalid Pattern)");
        }
        setErrorAction(INVALID_MESSAGE_PATTERN, true, error);
        return;
      }

      // With a known failure, the first empty pattern or the first pattern matching the failure
      // message turns the label green and ends the loop.
      if (isWaiverForFailure()) {
        final String originalMessage = fOriginalMessagePatternText.getText();
        if (line.trim().isEmpty()) {
          setMatchedForGenericLabel(fMessagePatternsText, fIsMatchingOriginalMessageLabel,
                  "(Matches Everything)");
          setErrorAction(INVALID_MESSAGE_PATTERN, false);
          return;
        }
        else if (messagePattern.matches(originalMessage)) {
          setMatchedForGenericLabel(fMessagePatternsText, fIsMatchingOriginalMessageLabel, null);
          setErrorAction(INVALID_MESSAGE_PATTERN, false);
          return;
        }
      }
    }

    if (isWaiverForFailure()) {
      setNotMatchedForGenericLabel(fMessagePatternsText, fIsMatchingOriginalMessageLabel, null);
    }
    setErrorAction(INVALID_MESSAGE_PATTERN, false);
  }

  /**
   * An OK button was pressed
   */
  @Override
  protected void okPressed() {

    // The widgets must be read before super.okPressed closes the dialog and disposes them.
    collectResults();
    super.okPressed();
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  /**
   * Collects the results of the Waiver Dialog (name, description, status, path(s), message
   * pattern(s), line range(s), element pattern(s)) and puts them in the waiver that will be saved
   */
  private void collectResults() {

    // Code waivers are always WAIVER; in normal mode the type radios decide, and with neither
    // selected the type stays empty.
    String waiverType = "";

    if (fCodeWaiverEnabled || fTypeWaiver.getSelection()) {
      waiverType = "WAIVER";
    }
    else if (fTypePreWaiver.getSelection()) {
      waiverType = "PRE-WAIVER";
    }

    // A null input is created from the chosen type, and an empty type returns without creating
    // anything. When the type was switched, a fresh instance of the other class replaces the
    // input, and every field below is filled from the widgets.
    if (fWaiver == null) {
      if (waiverType.equals("WAIVER")) {
        fWaiver = new PostWaiver();
      }
      else if (waiverType.equals("PRE-WAIVER")) {
        fWaiver = new PreWaiver();
      }
      else {
        return;
      }
    }
    else if (fWaiver instanceof PostWaiver && waiverType.equals("PRE-WAIVER")) {
      fWaiver = new PreWaiver();
    }
    else if (fWaiver instanceof PreWaiver && waiverType.equals("WAIVER")) {
      fWaiver = new PostWaiver();
    }

    fWaiver.setName(fNameText.getText());
    fWaiver.setDescription(fDescriptionText.getText());

    if (!fCodeWaiverEnabled) {
      // A selection index of -1 leaves the waiver's existing file path unchanged.
      int waiverFileIndex = fWaiverFileCombo.getSelectionIndex();

      if (waiverFileIndex >= 0) {
        fWaiver.setFilePath(fWaiverFileCombo.getItem(waiverFileIndex));
      }
    }

    if (fCodeWaiverEnabled) {
      fWaiver.setLineMode(getCommentType());
    }

    if (fWaiver instanceof PostWaiver) {

      fWaiver.setMessageState(getApplyOnStatus(true));
      fWaiver.setPathState(getPathsApplyOnStatus(true));
      
      boolean isPerlRegex;
      if (fCodeWaiverEnabled) {
        isPerlRegex = false;
      }
      else {
        // Perl is kept unless Simple alone is selected; code waivers are stored with "simple" path
        // syntax.
        isPerlRegex = fPathPerlRegexRadio.getSelection() || !fPathSimpleRegexRadio.getSelection();
      }
      
      fWaiver.setPathSyntax(isPerlRegex ? "perl" : "simple");

      String content = null;
      String[] lines = null;

      // Paths and files are cleared first so that lines removed in the dialog disappear from the
      // waiver.
      fWaiver.clearPaths();
      fWaiver.clearFiles();

      content = fPathsText.getText();
      lines = lineSepPattern.split(content);

      for (String line : lines) {
        if (line.trim().length() > 0) {

          // Simple-syntax paths are canonicalised when the file exists, while Perl patterns are
          // kept as typed; each path is interned and recorded both as a path and as a file.
          String path = !isPerlRegex ? DVTStringUtil.intern(Utils.toCanonicalPathIfExists(line.trim(), false))
                  : DVTStringUtil.intern(line.trim());
          fWaiver.addPath(path);
          fWaiver.addFile(path);
        }
      }

      // The index comes from the status radios, which were created in WaiverStatus.getValid()
      // order.
      int statusIndex = getSelectedStatus();
      ((PostWaiver) fWaiver).setStatus(WaiverStatus.getValid()[statusIndex]);

      ((PostWaiver) fWaiver).clearRuleNames();
      content = fChecksText.getText();
      lines = lineSepPattern.split(content);

      for (String line : lines) {
        if (line.trim().length() > 0) {
          ((PostWaiver) fWaiver).addRuleName(line.trim());
        }
      }

      // Only normal mode has the "Inside Macro" check box; code waivers keep whatever the input
      // had.
      if (!fCodeWaiverEnabled) {
        ((PostWaiver) fWaiver).setHierarchical(fInsideMacroPathCheckBox.getSelection());
      }

      ((PostWaiver) fWaiver).clearLineRanges();
      // Ranges are reparsed from the text even in code-waiver mode, where the line-range listener
      // already stored the single validated range.
      content = fLineRangesText.getText();
      lines = lineSepPattern.split(content);
      for (String line : lines) {
        if (line.trim().length() > 0) {
          ((PostWaiver) fWaiver).addLineRange(new LineRange(line.trim()));
        }
      }

      ((PostWaiver) fWaiver).setSourceLanguage(!fMessagePerlRegexRadio.getSelection()
              && fMessageSimpleRegexRadio.getSelection() ? "simple" : "perl");

      ((PostWaiver) fWaiver).clearMessagePatterns();
      // Patterns are rebuilt from the text under the current message syntax; blank lines are
      // skipped.
      content = fMessagePatternsText.getText();
      lines = lineSepPattern.split(content);

      for (String line : lines) {
        if (line.trim().length() > 0) {
          ((PostWaiver) fWaiver).addMessagePattern(
                  new MessagePattern(line.trim(), !fMessagePerlRegexRadio.getSelection()
                          && fMessageSimpleRegexRadio.getSelection()));
        }
      }

      ((PostWaiver) fWaiver).setRuleLanguage(
              !fElementPerlRegexRadio.getSelection() && fElementSimpleRegexRadio.getSelection()
                      ? "simple" : "perl");

      ((PostWaiver) fWaiver).clearAttributes();

      // Each non-empty field becomes one attribute holding the whole untrimmed text, line
      // separators included; an empty field leaves that key out.
      if (!"".equals(fModuleNamePattern.getText())) {
        ((PostWaiver) fWaiver).addAttribute("module",
                fModuleNamePattern.getText());
      }

      if (!"".equals(fInterfaceNamePattern.getText())) {
        ((PostWaiver) fWaiver).addAttribute("interface",
                fInterfaceNamePattern.getText());
      }

      if (!"".equals(fPackageNamePattern.getText())) {
        ((PostWaiver) fWaiver).addAttribute("package",
                fPackageNamePattern.getText());
      }

      if (!"".equals(fTopNamePattern.getText())) {
        ((PostWaiver) fWaiver).addAttribute("top", fTopNamePattern.getText());
      }
    }

    else if (fWaiver instanceof PreWaiver) {
      
      // A pre-waiver stores paths, check names and element patterns only; status, line ranges and
      // message patterns are not written.
      fWaiver.setMessageState(getApplyOnStatus(false));
      fWaiver.setPathState(getPathsApplyOnStatus(false));
      
      boolean isPerlRegex;
      if (fCodeWaiverEnabled) {
        isPerlRegex = false;
      }
      else {
        isPerlRegex = fPreWaiverPathPerlRegexRadio.getSelection() || !fPreWaiverPathSimpleRegexRadio.getSelection();
      }

      fWaiver.setPathSyntax(isPerlRegex ? "perl" : "simple");

      String content = null;
      String[] lines = null;

      fWaiver.clearPaths();
      fWaiver.clearFiles();

      content = fPreWaiverPathsText.getText();
      lines = lineSepPattern.split(content);

      for (String line : lines) {
        if (line.trim().length() > 0) {

          // Same path handling as the waiver branch, using the pre-waiver syntax radios.
          String path = !isPerlRegex ? DVTStringUtil.intern(Utils.toCanonicalPathIfExists(line.trim(), false))
                  : DVTStringUtil.intern(line.trim());
          fWaiver.addPath(path);
          fWaiver.addFile(path);
        }
      }

      ((PreWaiver) fWaiver).clearRuleNames();
      content = fPreWaiverChecksText.getText();
      lines = lineSepPattern.split(content);

      for (String line : lines) {
        if (line.trim().length() > 0) {
          ((PreWaiver) fWaiver).addRuleName(line.trim());
        }
      }

      ((PreWaiver) fWaiver).setElementsRegexType(!fPreWaiverElementPerlRegexRadio.getSelection()
              && fPreWaiverElementSimpleRegexRadio.getSelection() ? "simple" : "perl");

      ((PreWaiver) fWaiver).clearElements();

      // Stored as elements of the PreWaiver under the same four keys the waiver branch uses for
      // attributes.
      if (!"".equals(fPreWaiverModuleNamePattern.getText())) {
        ((PreWaiver) fWaiver).addElement("module",
                fPreWaiverModuleNamePattern.getText());
      }

      if (!"".equals(fPreWaiverInterfaceNamePattern.getText())) {
        ((PreWaiver) fWaiver).addElement("interface",
                fPreWaiverInterfaceNamePattern.getText());
      }

      if (!"".equals(fPreWaiverPackageNamePattern.getText())) {
        ((PreWaiver) fWaiver).addElement("package",
                fPreWaiverPackageNamePattern.getText());
      }

      if (!"".equals(fPreWaiverTopNamePattern.getText())) {
        ((PreWaiver) fWaiver).addElement("top",
                fPreWaiverTopNamePattern.getText());
      }
    }
  }

  /**
   * Initializes the Widgets from the input waiver, or with default values if there is none
   */
  private void setInputValues() {

    // Perl is the default for every regex choice; a loaded waiver can override these below.
    fMessagePerlRegexRadio.setSelection(true);
    fElementPerlRegexRadio.setSelection(true);
    fPreWaiverPathPerlRegexRadio.setSelection(true);
    fPreWaiverElementPerlRegexRadio.setSelection(true);

    if (!fCodeWaiverEnabled) {
      fPathPerlRegexRadio.setSelection(true);
    }

    // Defaults for a new waiver: a placeholder name, the first valid status, the first listed
    // file, the WAIVER type and "matched" for all apply-on choices.
    if (fWaiver == null) {
      fNameText.setText("Waiver Name");

      for (Map.Entry<String, Button> entry : fStatusButtons.entrySet()) {
        entry.getValue().setSelection(false);
      }

      fStatusButtons.get(WaiverStatus.getValid()[0].toString()).setSelection(true);

      if (!fCodeWaiverEnabled) {
        fDescriptionText.setText("");

        fWaiverFileCombo.select(0);

        fTypeWaiver.setSelection(true);
        fTypePreWaiver.setSelection(false);

        fApplyOnMatched.setSelection(true);
        fApplyOnNonMatched.setSelection(false);

        fPreWaiverApplyOnMatched.setSelection(true);
        fPreWaiverApplyOnNonMatched.setSelection(false);

        fPathsApplyOnMatched.setSelection(true);
        fPathsApplyOnNonMatched.setSelection(false);

        fPreWaiverPathsApplyOnMatched.setSelection(true);
        fPreWaiverPathsApplyOnNonMatched.setSelection(false);
      }

      if (fCodeWaiverEnabled) {

        for (Map.Entry<String, Button> entry : fCommentTypeButtons.entrySet()) {
          entry.getValue().setSelection(false);
        }

        // The first line mode is the default comment type.
        fCommentTypeButtons.get(IWaiver.LINE_MODES[0]).setSelection(true);
      }

      // Change page
      ((StackLayout) fStackComposite.getLayout()).topControl = fWaiverFilterComposite;
      return;
    }

    // Setting the name fires its listener, so a blank stored name raises the name error at once.
    fNameText.setText(fWaiver.getName());
    int index = 0;

    if (!fCodeWaiverEnabled) {
      fDescriptionText.setText(fWaiver.getDescription());

      String filePath = fWaiver.getFilePath();

      if (filePath == null) {
        fWaiverFileCombo.select(0);
      }
      else {
        // indexOf gives -1 for a file not in the combo, such as a read-only one, and SWT ignores
        // an out-of-range select, so nothing is selected and collectResults keeps the stored path.
        fWaiverFileCombo.select(fWaiverFileCombo.indexOf(filePath));
      }

      // The loop leaves index at the stored state's position in MATCH_STATES, or at the array
      // length when it is not found; only position 0 selects MATCHED, so an unknown message state
      // selects NOT-MATCHED on both pages.
      String applyOn = fWaiver.getMessageState();
      for (index = 0; index < IWaiver.MATCH_STATES.length; ++index) {
        if (IWaiver.MATCH_STATES[index].equals(applyOn)) {
          break;
        }
      }

      fApplyOnMatched.setSelection(false);
      fPreWaiverApplyOnMatched.setSelection(false);
      fApplyOnNonMatched.setSelection(false);
      fPreWaiverApplyOnNonMatched.setSelection(false);
      if (index == 0) {
        fApplyOnMatched.setSelection(true);
        fPreWaiverApplyOnMatched.setSelection(true);
      }
      else {
        fApplyOnNonMatched.setSelection(true);
        fPreWaiverApplyOnNonMatched.setSelection(true);
      }

      String pathsApplyOn = fWaiver.getPathState();
      // Here only position 1 selects Not-matched, so an unknown path state falls back to Matched
      // on both pages.
      for (index = 0; index < IWaiver.MATCH_STATES.length; ++index) {
        if (IWaiver.MATCH_STATES[index].equals(pathsApplyOn)) {
          break;
        }
      }

      fPathsApplyOnMatched.setSelection(false);
      fPathsApplyOnNonMatched.setSelection(false);
      fPreWaiverPathsApplyOnMatched.setSelection(false);
      fPreWaiverPathsApplyOnNonMatched.setSelection(false);
      if (index == 1) {
        fPathsApplyOnNonMatched.setSelection(true);
        fPreWaiverPathsApplyOnNonMatched.setSelection(true);
      }
      else {
        fPathsApplyOnMatched.setSelection(true);
        fPreWaiverPathsApplyOnMatched.setSelection(true);
      }
    }

    // A code waiver's comment type is reset to the first line mode whatever the input held.
    if (fCodeWaiverEnabled) {

      for (Map.Entry<String, Button> entry : fCommentTypeButtons.entrySet()) {
        entry.getValue().setSelection(false);
      }

      fCommentTypeButtons.get(IWaiver.LINE_MODES[0]).setSelection(true);
    }

    if (fWaiver instanceof PostWaiver) {

      if (!fCodeWaiverEnabled) {
        // Firing the type listener first switches the page and copies the still-empty pre-waiver
        // fields over, so the waiver fields must be filled after this call or they would be
        // overwritten.
        fTypeWaiver.setSelection(true);
        fTypeWaiver.notifyListeners(SWT.Selection, new Event());

        fPathPerlRegexRadio.setSelection("perl".equals(fWaiver.getPathSyntax()));
        fPathSimpleRegexRadio.setSelection("simple".equals(fWaiver.getPathSyntax()));
        fInsideMacroPathCheckBox.setSelection(((PostWaiver) fWaiver).isHierarchical());
      }

      StringBuilder sb = new StringBuilder();
      WaiverStatus status = ((PostWaiver) fWaiver).getStatus();
      WaiverStatus[] validStatuses = WaiverStatus.getValid();

      for (index = 0; index < validStatuses.length; ++index) {
        if (validStatuses[index] == status) {
          break;
        }
      }

      // A stored status that is not among the valid ones raises the status error and leaves all
      // status buttons unselected until the user picks one.
      if (index == validStatuses.length) {
        setErrorAction(INVALID_STATUS_ERROR, true);
      }

      for (Map.Entry<String, Button> entry : fStatusButtons.entrySet()) {
        entry.getValue().setSelection(false);
      }

      // An unknown status leaves all status buttons unselected
      if (index < validStatuses.length) {
        fStatusButtons.get(WaiverStatus.getValid()[index].toString()).setSelection(true);
      }

      List<String> paths = fWaiver.getFiles();

      for (String path : paths) {
        sb.append(path).append(DVTStringUtil.lineSeparator);
      }

      // Paths and check names go to both pages so that switching the type keeps them.
      fPathsText.setText(sb.toString());
      fPreWaiverPathsText.setText(sb.toString());

      sb = new StringBuilder();
      List<String> checkNames = ((PostWaiver) fWaiver).getRuleNames();

      for (String checkName : checkNames) {
        sb.append(checkName).append(DVTStringUtil.lineSeparator);
      }

      fChecksText.setText(sb.toString());
      fPreWaiverChecksText.setText(sb.toString());
      
      if (fUselessCodeWaiverWarning) {
        // Snapshot used by displayUselessCodeWaiverWarning to tell whether the user has changed
        // the checks yet.
        fInitialChecksText = fChecksText.getText();
      }

      sb = new StringBuilder();
      List<LineRange> lineRanges = ((PostWaiver) fWaiver).getLineRanges();

      for (LineRange lineRange : lineRanges) {
        sb.append(lineRange.toString()).append(DVTStringUtil.lineSeparator);
      }

      fLineRangesText.setText(sb.toString());
      
      if (fUselessCodeWaiverWarning) {
        fInitialLineRangesText = fLineRangesText.getText();
      }

      fMessagePerlRegexRadio.setSelection("perl".equals(((PostWaiver) fWaiver).getSourceLanguage()));
      fMessageSimpleRegexRadio.setSelection("simple"
              .equals(((PostWaiver) fWaiver).getSourceLanguage()));
      sb = new StringBuilder();
      LinkedList<MessagePattern> messagePatterns = ((PostWaiver) fWaiver).getMessagePatterns();

      for (MessagePattern messagePattern : messagePatterns) {
        sb.append(messagePattern.toString()).append(DVTStringUtil.lineSeparator);
      }

      fMessagePatternsText.setText(sb.toString());

      // The override warning is only computed when no message is showing, so an error raised while
      // loading is not replaced.
      if (getMessage() == null || getMessage().isEmpty()) {
        checkEffectOfWaiver();
      }

      fElementPerlRegexRadio.setSelection("perl".equals(((PostWaiver) fWaiver).getRuleLanguage()));

      fElementSimpleRegexRadio.setSelection("simple".equals(((PostWaiver) fWaiver).getRuleLanguage()));
      HashMap<String, String> elements = ((PostWaiver) fWaiver).getAttributes();

      // Missing keys leave their field empty; attributes are shown as stored, possibly multi-line.
      if (elements != null && !elements.isEmpty()) {

        String moduleNamePattern = elements.get("module");
        if (moduleNamePattern != null) {
          fModuleNamePattern.setText(moduleNamePattern);
        }

        String interfaceNamePattern = elements.get("interface");
        if (interfaceNamePattern != null) {
          fInterfaceNamePattern.setText(interfaceNamePattern);
        }

        String packageNamePattern = elements.get("package");
        if (packageNamePattern != null) {
          fPackageNamePattern.setText(packageNamePattern);
        }

        String topNamePattern = elements.get("top");
        if (topNamePattern != null) {
          fTopNamePattern.setText(topNamePattern);
        }
      }

      // Change page
      ((StackLayout) fStackComposite.getLayout()).topControl = fWaiverFilterComposite;
      fStackComposite.layout();
    }
    else if (fWaiver instanceof PreWaiver) {

      StringBuilder sb = new StringBuilder();

      // As in the PostWaiver branch, the fired listener copies the empty waiver-page fields onto
      // this page, so its values are set afterwards.
      fTypePreWaiver.setSelection(true);
      fTypePreWaiver.notifyListeners(SWT.Selection, new Event());

      fPreWaiverPathPerlRegexRadio.setSelection("perl".equals(fWaiver.getPathSyntax()));
      fPreWaiverPathSimpleRegexRadio.setSelection("simple".equals(fWaiver.getPathSyntax()));

      List<String> paths = fWaiver.getFiles();
      for (String path : paths) {
        sb.append(path).append(DVTStringUtil.lineSeparator);
      }

      fPathsText.setText(sb.toString());
      fPreWaiverPathsText.setText(sb.toString());

      sb = new StringBuilder();
      List<String> checkNames = ((PreWaiver) fWaiver).getRuleNames();
      for (String checkName : checkNames) {
        sb.append(checkName).append(DVTStringUtil.lineSeparator);
      }

      fPreWaiverChecksText.setText(sb.toString());
      fChecksText.setText(sb.toString());

      fPreWaiverElementPerlRegexRadio.setSelection("perl".equals(((PreWaiver) fWaiver).getElementsRegexType()));

      fPreWaiverElementSimpleRegexRadio.setSelection("simple".equals(((PreWaiver) fWaiver).getElementsRegexType()));
      HashMap<String, String> elements = ((PreWaiver) fWaiver).getElements();

      if (elements != null && !elements.isEmpty()) {

        String moduleNamePattern = elements.get("module");
        if (moduleNamePattern != null) {
          fPreWaiverModuleNamePattern.setText(moduleNamePattern);
        }

        String interfaceNamePattern = elements.get("interface");
        if (interfaceNamePattern != null) {
          fPreWaiverInterfaceNamePattern.setText(interfaceNamePattern);
        }

        String packageNamePattern = elements.get("package");
        if (packageNamePattern != null) {
          fPreWaiverPackageNamePattern.setText(packageNamePattern);
        }

        String topNamePattern = elements.get("top");
        if (topNamePattern != null) {
          fPreWaiverTopNamePattern.setText(topNamePattern);
        }
      }

      // Change page
      ((StackLayout) fStackComposite.getLayout()).topControl = fPreWaiverFilterComposite;
      fStackComposite.layout();
    }
  }

  /**
   * Handles the "Add File" button by displaying a file selection dialog
   */
  private void insertFileAction() {

    // Starts in the last directory used; a cancelled dialog returns null and nothing is inserted.
    FileDialog dialog = new FileDialog(this.getShell());
    dialog.setFilterPath(DVTFileUtils.getInstance().getLastDirectory());
    String path = dialog.open();

    if (path == null || path.length() == 0) {
      return;
    }

    insertCommonAction(path);
  }

  /**
   * Handles the "Insert Directory" button by displaying a directory selection dialog
   */
  private void insertDirectoryAction() {

    DirectoryDialog dialog = new DirectoryDialog(this.getShell());
    dialog.setFilterPath(DVTFileUtils.getInstance().getLastDirectory());
    String path = dialog.open();

    if (path == null || path.length() == 0) {
      return;
    }

    insertCommonAction(path);
  }

  /**
   * Appends the path to the paths text of the selected waiver type, escaped when Perl regexes are
   * used, and remembers it as the last directory
   */
  private void insertCommonAction(String path) {

    // Appends to the active page's paths text; with Perl syntax the path is escaped through
    // escapeNonAlphanumeric so the pattern matches that path literally.
    String waiverType = "";

    if (fTypeWaiver.getSelection()) {
      waiverType = "WAIVER";
    }
    else if (fTypePreWaiver.getSelection()) {
      waiverType = "PRE-WAIVER";
    }

    boolean isPerlRegex = false;

    if (waiverType.equals("WAIVER")) {
      isPerlRegex = fPathPerlRegexRadio.getSelection();
    }
    else if (waiverType.equals("PRE-WAIVER")) {
      isPerlRegex = fPreWaiverPathPerlRegexRadio.getSelection();
    }

    Text pathText = null;

    // Any state other than WAIVER, including neither radio selected, writes into the pre-waiver
    // text.
    if (waiverType.equals("WAIVER")) {
      pathText = fPathsText;
    }
    else {
      pathText = fPreWaiverPathsText;
    }

    pathText.append(isPerlRegex ? DVTStringUtil.escapeNonAlphanumeric(path) : path);
    pathText.append(DVTStringUtil.lineSeparator);
    // The chosen path itself, file or directory, becomes the starting point for the next dialog.
    DVTFileUtils.getInstance().setLastDirectory(path);
  }

  /**
   * Displays the select check dialog, and for each selected check, it puts its name in the Check
   * Names List (on a new line)
   */
  private void insertCheckNameAction() {

    // Entries are shown as "name : title"; only the name is inserted.
    ILabelProvider labelProvider = new LabelProvider() {

      @Override
      public String getText(Object element) {
        if (element != null && element instanceof OVMComplianceCheck) {
          return ((OVMComplianceCheck) element).getName() + " : "
                  + ((OVMComplianceCheck) element).getTitle();
        }

        return super.getText(element);
      }
    };

    ElementListSelectionDialog dialog = new ElementListSelectionDialog(this.getShell(),
            labelProvider);
    dialog.setTitle("Choose Check Name");
    dialog.setMessage("Choose one or more check names from the list.");
    dialog.setMultipleSelection(true);

    // Offers every check of the project with multiple selection; each chosen name is added on its
    // own line.
    ArrayList<OVMComplianceCheck> checks = fOVMProject.getChecks();
    dialog.setElements(checks.toArray(new OVMComplianceCheck[checks.size()]));

    if (dialog.open() != Dialog.OK) {
      return;
    }

    Object[] result = dialog.getResult();
    StringBuilder sb = new StringBuilder();

    for (Object check : result) {
      sb.append(((OVMComplianceCheck) check).getName()).append(DVTStringUtil.lineSeparator);
    }

    String waiverType = "";

    // Code waivers have only the waiver page; otherwise the active type picks the target text, and
    // with no type selected nothing is inserted.
    if (fCodeWaiverEnabled) {
      fChecksText.append(sb.toString());
      return;
    }
    else if (fTypeWaiver.getSelection()) {
      waiverType = "WAIVER";
    }
    else if (fTypePreWaiver.getSelection()) {
      waiverType = "PRE-WAIVER";
    }

    if (waiverType.equals("WAIVER")) {
      fChecksText.append(sb.toString());
    }
    else if (waiverType.equals("PRE-WAIVER")) {
      fPreWaiverChecksText.append(sb.toString());
    }
  }

  /**
   * Waives the entire file by adding the line range from line 1 to the end of the file
   */
  private void waiveEntireFileAction() {

    // Uses the document of the waiver's first path; a 120-line file gives LineRange(1, 120).
    // Setting the text fires the line-range listener, which validates the range and stores it in
    // the waiver.
    final IWaiver fWaiver = this.fWaiver;

    if (fWaiver instanceof PostWaiver) {

      PostWaiver inlineWaiver = (PostWaiver) fWaiver;
      inlineWaiver.clearLineRanges();

      String path = inlineWaiver.getPaths().get(0);
      final ParserPath parserPath = new ParserPath(path);
      final IDocument document = fDocumentManager.getDocument(parserPath, fOVMProject.getProject());
      LineRange entireFileLineRange = new LineRange(1, document.getNumberOfLines());
      fLineRangesText.setText(entireFileLineRange.toString());
    }
  }

  /**
   * Calls the {@link #setErrorAction(int, boolean, String)} method.
   * 
   * @param error
   *          the error flag (for example INVALID_NAME_ERROR)
   * @param set
   *          whether the error is set or cleared
   */
  private void setErrorAction(int error, boolean set) {

    // No extra text is appended to the message.
    setErrorAction(error, set, null);
  }

  /**
   * Sets or clears the error flag and shows the message of the most important active error in the
   * message bar at the top of the dialog.
   * 
   * @param error
   *          the error flag (for example INVALID_NAME_ERROR)
   * @param set
   *          whether the error is set or cleared
   * @param additionalMessage
   *          if exists show this alongside the displayed message
   */
  private void setErrorAction(int error, boolean set, String additionalMessage) {

    // Sets or clears one bit; with fErrors == 5, clearing INVALID_NAME_ERROR gives 5 & ~1 == 4,
    // leaving only the status error.
    fErrors = set ? fErrors | error : fErrors & ~error;

    // Only one message is shown, chosen by the order of the tests below: name first, then
    // line-range errors, overlap, status, macro, comment, message, type, path and element errors;
    // "Error!" remains if no known bit matches.
    if (fErrors != NONE) {
      StringBuilder message = new StringBuilder("Error!");

      if ((fErrors & INVALID_NAME_ERROR) == INVALID_NAME_ERROR) {
        message = new StringBuilder("Insert waiver name!");
      }
      else if ((fErrors & INVALID_LINE_RANGE_ERROR) == INVALID_LINE_RANGE_ERROR) {
        message = new StringBuilder(
                "Line range format error (use single value or min_line:max_line)!");
      }
      else if ((fErrors & INVALID_EMPTY_LINE_RANGE_ERROR) == INVALID_EMPTY_LINE_RANGE_ERROR) {
        message = new StringBuilder("Line range is empty!");
      }
      else if ((fErrors & INVALID_MULTIPLE_LINE_RANGES_ERROR)
              == INVALID_MULTIPLE_LINE_RANGES_ERROR) {
        message = new StringBuilder(
                "You cannot add multiple line ranges (use single value or min_line:max_line)!");
      }
      else if ((fErrors & INVLAID_OUT_OF_FILE_LINE_RANGE_ERROR)
              == INVLAID_OUT_OF_FILE_LINE_RANGE_ERROR) {
        message = new StringBuilder("Line range is out of bounds!");
      }
      else if ((fErrors & INVALID_OVERLAPPING_INLINE_WAIVERS_ERROR)
              == INVALID_OVERLAPPING_INLINE_WAIVERS_ERROR) {
        message = new StringBuilder("There is an overlapping inline waiver with the same name!");
      }
      else if ((fErrors & INVALID_STATUS_ERROR) == INVALID_STATUS_ERROR) {
        message = new StringBuilder("Invalid status value!");
      }
      else if ((fErrors & INVALID_MACRO_ERROR) == INVALID_MACRO_ERROR) {
        message = new StringBuilder("You cannot add a single line comment on a line with a define!");
      }
      else if ((fErrors & INVALID_MULTI_LINE_MACRO_ERROR) == INVALID_MULTI_LINE_MACRO_ERROR) {
        message = new StringBuilder("You cannot add a comment on a line with a multi-line define!");
      }
      else if ((fErrors & INVALID_COMMENT_ERROR) == INVALID_COMMENT_ERROR) {
        message = new StringBuilder(
                "You cannot add a code waiver, this line already contains a comment!");
      }
      else if ((fErrors & INVALID_SINGLE_LINE_COMMENT_ERROR)
              == INVALID_SINGLE_LINE_COMMENT_ERROR) {
        message = new StringBuilder(
                "You cannot add a single line comment, this line already contains a comment!");
      }
      else if ((fErrors & INVALID_MESSAGE_PATTERN) == INVALID_MESSAGE_PATTERN) {
        message = new StringBuilder("Invalid message pattern!");
      }
      else if ((fErrors & INVALID_WAIVER_TYPE_PATTERN) == INVALID_WAIVER_TYPE_PATTERN) {
        message = new StringBuilder("Invalid waiver type!");
      }
      else if ((fErrors & INVALID_PATH_PATTERN) == INVALID_PATH_PATTERN) {
        message = new StringBuilder("Invalid path pattern!");
      }
      else if ((fErrors & INVALID_ELEMENT_PATTERN) == INVALID_ELEMENT_PATTERN) {
        message = new StringBuilder("Invalid element pattern!");
      }

      // The extra text is appended to whichever message was chosen, even when a higher-priority
      // error hides the one that produced it.
      if (additionalMessage != null) {
        message.append(" ");
        message.append(additionalMessage);
      }

      // OK stays disabled as long as any bit is set.
      setMessage(message.toString(), IMessageProvider.ERROR);
      getButton(IDialogConstants.OK_ID).setEnabled(false);
    }
    else {

      // With no errors left, OK is enabled and the two warnings are recomputed, since warnings are
      // only shown when no error message occupies the area.
      setMessage(null);
      getButton(IDialogConstants.OK_ID).setEnabled(true);
      checkEffectOfWaiver();
      validateCheckNames(fChecksText);
    }
  }

  /**
   * Warns when a disabling waiver may be overridden by waivers defined after it
   */
  private void checkEffectOfWaiver() {

    // Only normal-mode waivers on the WAIVER page can be overridden by later waivers in this way.
    if (fCodeWaiverEnabled || !fTypeWaiver.getSelection()) {
      return;
    }

    // The warning only concerns waivers that consist of check names with the DISABLE status.
    if (!isDisableCheckWaiver()) {
      setMessage(null);
      return;
    }

    final WaiversModel waiversModel = fOVMProject.getProjectWaivers();
    String file = fWaiverFileCombo.getText();
    // The scan runs over a copy of the project's post-waivers from last to first, so waivers
    // defined later are compared first.
    LinkedList<PostWaiver> waivers = new LinkedList<PostWaiver>();

    if (waiversModel.getPostWaivers() != null) {
      waivers.addAll(waiversModel.getPostWaivers());
    }

    // The trimmed, non-empty check-name lines form the set that later waivers must not re-enable.
    Set<String> disabledChecks = new HashSet<String>();
    String content = fChecksText.getText();
    String[] lines = lineSepPattern.split(content);

    for (String line : lines) {
      if (line.trim().length() > 0) {
        disabledChecks.add(line.trim());
      }
    }

    boolean showWarning = false;
    boolean applyOnMatched = false;
    String applyOn = getApplyOnStatus(true);

    if (applyOn.equals("matched")) {
      applyOnMatched = true;
    }

    // Three scans follow. A moved existing waiver drops its old entry and stops at the target
    // file's waivers; an edited waiver stops at its own entry; a new waiver stops like a moved
    // one. Each scan ends at the first waiver that compareWaiver reports.
    if (fPreviousWaiver != null) {

      // The waiver is moving to another file, so its old entry is removed before the scan.
      if (file != null && !file.equals(fPreviousWaiver.getFilePath())) {
        waivers.remove(fPreviousWaiver);
        Iterator<PostWaiver> iterator = waivers.descendingIterator();

        while (iterator.hasNext()) {

          final PostWaiver waiver = iterator.next();

          // The scan stops at the first waiver that is in the chosen file or for which
          // isFileAfter(chosen file, its file) is true.
          if (waiver.getFilePath().equals(file)
                  || isFileAfter(waiversModel.getParserFilePaths(), file, waiver.getFilePath())) {
            break;
          }
          else {
            showWarning = compareWaiver(disabledChecks, applyOnMatched, waiver);

            if (showWarning) {
              break;
            }
          }
        }
      }
      else {
        Iterator<PostWaiver> iterator = waivers.descendingIterator();

        while (iterator.hasNext()) {

          final PostWaiver waiver = iterator.next();

          // The same file is kept, so only waivers after this one's own entry in the list are
          // compared.
          if (waiver.equals(fPreviousWaiver)) {
            break;
          }
          else {
            showWarning = compareWaiver(disabledChecks, applyOnMatched, waiver);

            if (showWarning) {
              break;
            }
          }
        }
      }
    }
    else {
      // A new waiver has no entry yet; the stop rule is the same as for a moved one.
      Iterator<PostWaiver> iterator = waivers.descendingIterator();

      while (iterator.hasNext()) {

        PostWaiver waiver = iterator.next();

        if (file.equals(waiver.getFilePath())
                || isFileAfter(waiversModel.getParserFilePaths(), file, waiver.getFilePath())) {
          break;
        }
        else {
          showWarning = compareWaiver(disabledChecks, applyOnMatched, waiver);

          if (showWarning) {
            break;
          }
        }
      }
    }

    if (showWarning) {
      setWarningAction();
    }
    else {
      setMessage(null);
    }
  }

  /**
   * Warns when a check name is not known to the project; otherwise clears the message area,
   * including any warning set before it.
   */
  private void validateCheckNames(Text checksText) {
    if (isInvalidCheckWaiver(checksText)) {
      setMessage("Inexistent rule name specified for waiver!", IMessageProvider.WARNING);
    }
    else {
      setMessage(null);
    }
  }

  /**
   * Checks if the given waiver may re-enable some of the disabled checks
   */
  private boolean compareWaiver(Set<String> disabledChecks, boolean applyOnMatched,
          PostWaiver waiver) {

    // When both apply on matched failures, any shared check name on a non-DISABLE waiver triggers
    // the warning; with disabled {A, B} and a later matched ENABLE-type waiver on {B}, the result
    // is true. When the states differ, any difference between the two name sets triggers it; when
    // both are not-matched, the result is false.
    if (applyOnMatched && waiver.getMessageState().equals("matched")) {
      if (!Collections.disjoint(waiver.getRuleNames(), disabledChecks)
              && waiver.getStatus() != WaiverStatus.DISABLE) {

        return true;
      }
    }
    else if (applyOnMatched != waiver.getMessageState().equals("matched")) {
      if ((!disabledChecks.containsAll(waiver.getRuleNames())
              || !waiver.getRuleNames().containsAll(disabledChecks))
              && waiver.getStatus() != WaiverStatus.DISABLE) {

        return true;
      }
    }

    return false;
  }

  /**
   * Checks if the current file comes before the waiver file in the waiver files order
   */
  private boolean isFileAfter(Set<String> waiverFiles, String currentFile, String waiverfile) {

    // Whichever of the two names appears first in the set's iteration order decides. With order
    // [a, b, c]: current b, waiver c gives true; current c, waiver a gives false; neither present
    // gives false; equal names give true.
    String lastFound = "";
    for (String file : waiverFiles) {
      if (file.equals(currentFile)) {
        lastFound = currentFile;
        break;
      }
      else if (file.equals(waiverfile)) {
        lastFound = waiverfile;
        break;
      }
    }

    if (lastFound.equals(currentFile)) {
      return true;
    }
    else if (lastFound.equals(waiverfile)) {
      return false;
    }
    else {
      return false;
    }
  }

  private boolean isDisableCheckWaiver() {

    // True only when paths, line ranges and message patterns are all blank, some check-name text
    // is present and the DISABLE status is selected.
    String path = fPathsText.getText();
    String lineRanges = fLineRangesText.getText();
    String messagePatterns = fMessagePatternsText.getText();
    String checkNames = fChecksText.getText();

    if (path.trim().isEmpty() && lineRanges.trim().isEmpty() && messagePatterns.trim().isEmpty()
            && !checkNames.isEmpty()) {

      if (fStatusButtons.get(WaiverStatus.DISABLE.toString()).getSelection()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Blank lines are ignored, so an empty text is never reported; a single unknown trimmed name is
   * enough.
   */
  private boolean isInvalidCheckWaiver(Text checksText) {
    String checkNames = checksText.getText();
    final String[] checkNamesArray = lineSepPattern.split(checkNames);
    ArrayList<OVMComplianceCheck> rulesetChecks = fOVMProject.getChecks();
    Set<String> ruleNames = new HashSet<String>();

    for (OVMComplianceCheck rule : rulesetChecks) {
      ruleNames.add(rule.getName());
    }
    for (String check : checkNamesArray) {
      String checkName = check.trim();
      if (!checkName.isEmpty() && !ruleNames.contains(checkName)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Ranges are 1-based and inclusive. For a 50-line document, "10:50" is accepted, "10:60" fails
   * because the end is past 50, and "0" fails because it is below 1.
   */
  private boolean isOutOfBounds(PostWaiver inlineWaiver, LineRange lineRange) {

    final String path = inlineWaiver.getPaths().get(0);
    final ParserPath parserPath = new ParserPath(path);
    final IDocument document = fDocumentManager.getDocument(parserPath, fOVMProject.getProject());
    final int nofLines = document.getNumberOfLines();

    final int startLine = lineRange.getStart();
    final int endLine = lineRange.getEnd();

    if (startLine > nofLines || endLine > nofLines || startLine < 1 || endLine < 1) {
      return true;
    }

    return false;
  }

  private void setWarningAction() {

    // Shown as a warning, so it does not disable OK.
    setMessage(
            "This waiver will not fully disable the specified checks because there are other waivers defined after it that might re-enable its failures.",
            IMessageProvider.WARNING);
  }

  /**
   * Only the first line range is checked, against the first path's document and the selected
   * comment type. WaiversUtils returns one result for the range's start line and one for its end
   * line, and a problem on either sets the flag. Any exception is logged and leaves both flags
   * unchanged.
   */
  private void checkIfCommentExists() {

    try {
      String path = fWaiver.getPaths().get(0);
      final ParserPath parserPath = new ParserPath(path);
      final IDocument document = fDocumentManager.getDocument(parserPath, fOVMProject.getProject());
      final LinkedList<LineRange> lineRanges = ((PostWaiver) fWaiver).getLineRanges();

      if (lineRanges == null || lineRanges.isEmpty()) {
        return;
      }

      final LineRange lineRange = lineRanges.get(0);

      final DVTPair<WaiversUtils.CommentError, WaiversUtils.CommentError> commentErrors = WaiversUtils.INSTANCE
              .checkIfCommentExists(fOVMProject.getProject(), document, path, lineRange, getCommentType());

      if (commentErrors == null) {
        return;
      }

      final WaiversUtils.CommentError commentErrorOnStartLine = commentErrors.getKey();
      final WaiversUtils.CommentError commentErrorOnEndLine = commentErrors.getValue();

      boolean unallowedSingleLine = commentErrorOnStartLine == WaiversUtils.CommentError.UNALLOWED_SINGLE_LINE
              || commentErrorOnEndLine == WaiversUtils.CommentError.UNALLOWED_SINGLE_LINE;

      boolean breakingMultiLine = commentErrorOnStartLine == WaiversUtils.CommentError.BREAKING_MULTI_LINE
              || commentErrorOnEndLine == WaiversUtils.CommentError.BREAKING_MULTI_LINE;

      setErrorAction(INVALID_SINGLE_LINE_COMMENT_ERROR, unallowedSingleLine);
      setErrorAction(INVALID_COMMENT_ERROR, breakingMultiLine);
    }
    catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
  }

  /**
   * Same inputs as checkIfCommentExists but with no exception handling. Besides the two error
   * flags it records whether either boundary line holds a define, for isDefineOnStartLine and
   * isDefineOnEndLine.
   */
  private void checkIfMacroExists() {

    final String path = fWaiver.getPaths().get(0);
    final ParserPath parserPath = new ParserPath(path);
    final IDocument document = fDocumentManager.getDocument(parserPath, fOVMProject.getProject());
    final LinkedList<LineRange> lineRanges = ((PostWaiver) fWaiver).getLineRanges();

    if (lineRanges == null || lineRanges.isEmpty()) {
      return;
    }

    final LineRange lineRange = lineRanges.get(0);

    final DVTPair<WaiversUtils.MacroError, WaiversUtils.MacroError> macroExists = WaiversUtils.INSTANCE
            .checkIfMacroExists(fOVMProject.getProject(), document, path, lineRange, getCommentType());

    if (macroExists == null) {
      return;
    }

    final WaiversUtils.MacroError macroExistsOnStartLine = macroExists.getKey();
    final WaiversUtils.MacroError macroExistsOnEndLine = macroExists.getValue();

    fDefineOnStartLine = macroExistsOnStartLine != WaiversUtils.MacroError.NO_MACRO;
    fDefineOnEndLine = macroExistsOnEndLine != WaiversUtils.MacroError.NO_MACRO;

    setErrorAction(INVALID_MACRO_ERROR,
            macroExistsOnStartLine == WaiversUtils.MacroError.UNALLOWED_SINGLE_LINE
                    || macroExistsOnEndLine == WaiversUtils.MacroError.UNALLOWED_SINGLE_LINE);

    setErrorAction(INVALID_MULTI_LINE_MACRO_ERROR,
            macroExistsOnStartLine == WaiversUtils.MacroError.BREAKING_MULTI_LINE
                    || macroExistsOnEndLine == WaiversUtils.MacroError.BREAKING_MULTI_LINE);
  }

  /**
   * Uses the current name and the first line range; WaiversUtils decides whether another inline
   * waiver with that name overlaps the range.
   */
  private void checkIfOverlappingInlineWaiverExists() {

    final String waiverName = fNameText.getText();
    final LinkedList<LineRange> lineRanges = ((PostWaiver) fWaiver).getLineRanges();

    if (lineRanges == null || lineRanges.isEmpty()) {
      return;
    }

    final LineRange lineRange = lineRanges.get(0);

    boolean overlappingWaiverExists = WaiversUtils.INSTANCE
            .checkIfOverlappingInlineWaiverExists(fOVMProject, waiverName, lineRange);
    setErrorAction(INVALID_OVERLAPPING_INLINE_WAIVERS_ERROR, overlappingWaiverExists);
  }

  /**
   * Result of the last checkIfMacroExists run; false until that runs.
   */
  public boolean isDefineOnStartLine() {
    return fDefineOnStartLine;
  }

  public boolean isDefineOnEndLine() {
    return fDefineOnEndLine;
  }

  /**
   * True only while the trimmed texts equal the snapshots from setInputValues; for example initial
   * checks "A" plus a separator compared with "A" is still true, while adding "B" makes it false.
   * With the flag off or no snapshots taken, the result is false.
   */
  public boolean displayUselessCodeWaiverWarning(String checksText, String lineRangesText) {

    if (fUselessCodeWaiverWarning && fInitialChecksText != null && fInitialLineRangesText != null
            && checksText.trim().equals(fInitialChecksText.trim())
            && lineRangesText.trim().equals(fInitialLineRangesText.trim())) {
      return true;
    }

    return false;
  }
  
  /**
   * Returns the object collectResults filled, which may be a new instance rather than the one
   * given to setInput.
   */
  IWaiver getWaiver() {
    return fWaiver;
  }
}
