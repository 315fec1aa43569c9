/*
 * Hosts the AI chat as an Eclipse view. Once AIManager's future completes, the browser it provides
 * is reparented into the view on the UI thread, focus handling is attached and the toolbar is
 * built. Three boolean context clauses drive the toolbar: IS_AI_ENABLED empties or fills it, and
 * IS_CONVERSATION_DISPLAYED and IS_BLUEPRINTS_DISPLAYED choose which set of actions is shown.
 * Every toolbar rebuild is posted through asyncExec, so rebuilds run on the display thread in the
 * order they were requested. dispose detaches the listeners from the clauses and drops the
 * actions.
 */
package ro.evvono.dvt.ai.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.ai.AIConsole;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.BooleanContextClauses;
import ro.evvono.dvt.ai.ContextChangeListener;
import ro.evvono.dvt.ai.ui.actions.SaveChatAsBlueprintAction;
import ro.evvono.dvt.ai.ui.actions.ShowBlueprintsAction;
import ro.evvono.dvt.ai.ui.actions.ShowChatHistoryAction;
import ro.evvono.dvt.ai.ui.actions.ShowLastChatAction;
import ro.evvono.dvt.ai.ui.actions.ShowMoreAction;
import ro.evvono.dvt.ai.ui.actions.StartNewChatAction;
import ro.evvono.dvt.ai.ui.browser.BrowserUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;

/**
 * This view represents the chat window
 */
public class ChatView extends ViewPart {
  public static final String ID = "ro.evvono.dvt.ai.eclipse.AIChat";

  /** The browser that contains the chat UI */
  private Browser browser;

  /**
   * Created once by initializeActions and reused by every toolbar rebuild, so switching screens
   * only re-adds these same instances; all are set to null in dispose.
   */
  private Action startChatSessionAction;
  private Action saveChatAsBlueprintAction;
  private Action showBlueprintsAction;
  private Action showChatHistoryAction;
  private Action showLastChatAction;
  private Action showMoreAction;

  /**
   * Kept in fields so that dispose can remove exactly the instances registered in createActions.
   */
  private ContextChangeListener<Boolean> conversationDisplayedListener;
  private ContextChangeListener<Boolean> blueprintsDisplayedListener;
  private ContextChangeListener<Boolean> acknowledgmentListener;

  /**
   * Kept so uninstallFocusListener can remove the same instance that installFocusListener added.
   */
  private FocusListener focusListener;

  /**
   * The createPartControl method obtains the browser and adds it to the parent
   */
  @Override
  public void createPartControl(Composite parent) {
    AIConsole.MAIN.logDebug("Starting AI Chat View creation...");

    /* Set grid layout */
    parent.setLayout(new GridLayout(1, false));

    // The browser is only available once the manager future completes, and that may happen off the
    // UI thread, so all widget work is posted with asyncExec; until then browser stays null, which
    // is why setFocus and the focus helpers check it. When the view's composite is disposed, the
    // browser is handed to BrowserUtils.changeToHeadlessBrowser instead of being left under a
    // disposed parent.
    AIManager.getInstance().thenAccept((aiManager) -> PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      /* Obtain browser from manager */
      browser = aiManager.getBrowser();
      /* Set browser parent */
      browser.setParent(parent);
      /* Set grid data */
      browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      /* Set dispose listener for parent */
      parent.addDisposeListener((e) -> BrowserUtils.INSTANCE.changeToHeadlessBrowser(browser));
      // Must run after browser is assigned, because initializeActions passes this.browser to
      // ShowMoreAction.
      createActions();

      /*
       * Relayout the composite
       */
      parent.layout(true, true);

      /* Add focus listeners */
      installFocusListener();

      AIConsole.MAIN.logDebug("AI Chat View created succesfully");
    })).exceptionally(ex -> {
      // Returning null turns a failed manager future into a completed one after logging, so the
      // failure is not rethrown.
      DVTLogger.INSTANCE.logError(ex);
      return (null);
    });
  }

  /** Create the view actions and add them to the ToolBar */
  private void createActions() {

    /* Get view site toolbar */
    IActionBars actionBars = getViewSite().getActionBars();

    /*
     * Set listeners for status context clauses
     */
    this.conversationDisplayedListener = (oldValue, newValue) -> {
      /* Check if the value is the same */
      if (oldValue.equals(newValue)) {
        // An unchanged value needs no rebuild; skipping it avoids clearing and refilling the
        // toolbar for nothing.
        return;
      }

      // When the conversation is hidden, the history toolbar is shown only if blueprints are not
      // on screen, because in that case the blueprints toolbar already applies.
      if (newValue) {
        this.addConversationActions(actionBars);
      } else if (!BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.getValue()) {
        this.addChatHistoryActions(actionBars);
      }
    };
    // Mirrors the conversation listener: blueprints shown selects the blueprints toolbar, and
    // hiding them falls back to history only when no conversation is displayed.
    this.blueprintsDisplayedListener = (oldValue, newValue) -> {
      if (oldValue.equals(newValue)) {
        return;
      }

      if (newValue) {
        this.addBlueprintsActions(actionBars);
      } else if (!BooleanContextClauses.IS_CONVERSATION_DISPLAYED.getValue()) {
        this.addChatHistoryActions(actionBars);
      }
    };
    // Reacts to IS_AI_ENABLED. On true it picks the toolbar with the same precedence as
    // createActions (conversation, then blueprints, then history); on false it empties the
    // toolbar.
    this.acknowledgmentListener = (oldValue, newValue) -> {
      if (oldValue.equals(newValue)) {
        return;
      }

      if (newValue) {
        if (BooleanContextClauses.IS_CONVERSATION_DISPLAYED.getValue()) {
          this.addConversationActions(actionBars);
        } else if (BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.getValue()) {
          this.addBlueprintsActions(actionBars);
        } else {
          this.addChatHistoryActions(actionBars);
        }
      } else {
        this.hideAction(actionBars);
      }
    };

    /* Add the listeners to the status keys */
    BooleanContextClauses.IS_CONVERSATION_DISPLAYED.addContextChangeListener(this.conversationDisplayedListener);
    BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.addContextChangeListener(this.blueprintsDisplayedListener);
    BooleanContextClauses.IS_AI_ENABLED.addContextChangeListener(this.acknowledgmentListener);

    /*
     * Create the actions
     */
    this.initializeActions();

    /* Set the actions */

    if (!BooleanContextClauses.IS_AI_ENABLED.getValue()) {
      // With AI disabled the toolbar stays empty. The listeners were already registered above, so
      // acknowledgmentListener fills it once the clause turns true.
      return;
    }

    if (BooleanContextClauses.IS_CONVERSATION_DISPLAYED.getValue()) {
      this.addConversationActions(actionBars);
    } else if (BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.getValue()) {
      this.addBlueprintsActions(actionBars);
    } else {
      this.addChatHistoryActions(actionBars);
    }
  }

  private void initializeActions() {
    IWorkbenchWindow workbenchWindow = Utils.getActiveWindow();
    // Without an active workbench window there is no handler service, so the action fields stay
    // null.
    if (workbenchWindow == null) {
      return;
    }

    // All six actions share the active window's handler service.
    IHandlerService handlerService = workbenchWindow.getService(IHandlerService.class);

    this.startChatSessionAction = new StartNewChatAction(handlerService);
    this.saveChatAsBlueprintAction = new SaveChatAsBlueprintAction(handlerService);
    this.showBlueprintsAction = new ShowBlueprintsAction(handlerService);
    this.showChatHistoryAction = new ShowChatHistoryAction(handlerService);
    this.showLastChatAction = new ShowLastChatAction(handlerService);
    this.showMoreAction = new ShowMoreAction(this.browser, handlerService);
  }

  /**
   * Empties the toolbar on the display thread. Because it is queued like the add methods, a later
   * queued rebuild still replaces it.
   */
  public void hideAction(IActionBars actionBars) {
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      IToolBarManager toolBarManager = actionBars.getToolBarManager();
      toolBarManager.removeAll();
      actionBars.updateActionBars();
    });
  }

  /**
   * Clears first and publishes the empty bar with updateActionBars, then adds and publishes again.
   * Each set leaves out the button for the screen already on view: conversation gets new chat,
   * save as blueprint, blueprints, history and more.
   */
  private void addConversationActions(IActionBars actionBars) {
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      IToolBarManager toolBarManager = actionBars.getToolBarManager();
      toolBarManager.removeAll();
      actionBars.updateActionBars();
      toolBarManager.add(this.startChatSessionAction);
      toolBarManager.add(this.saveChatAsBlueprintAction);
      toolBarManager.add(this.showBlueprintsAction);
      toolBarManager.add(this.showChatHistoryAction);
      toolBarManager.add(this.showMoreAction);
      actionBars.updateActionBars();
    });
  }

  /**
   * The blueprints set has new chat, last chat, history and more, with no blueprints button
   * because that screen is already shown.
   */
  private void addBlueprintsActions(IActionBars actionBars) {
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      IToolBarManager toolBarManager = actionBars.getToolBarManager();
      toolBarManager.removeAll();
      actionBars.updateActionBars();
      toolBarManager.add(this.startChatSessionAction);
      toolBarManager.add(this.showLastChatAction);
      toolBarManager.add(this.showChatHistoryAction);
      toolBarManager.add(this.showMoreAction);
      actionBars.updateActionBars();
    });
  }

  /**
   * The history set has new chat, blueprints, last chat and more; it is the fallback when neither
   * a conversation nor blueprints is displayed.
   */
  private void addChatHistoryActions(IActionBars actionBars) {
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      IToolBarManager toolBarManager = actionBars.getToolBarManager();
      toolBarManager.removeAll();
      actionBars.updateActionBars();
      toolBarManager.add(this.startChatSessionAction);
      toolBarManager.add(this.showBlueprintsAction);
      toolBarManager.add(this.showLastChatAction);
      toolBarManager.add(this.showMoreAction);
      actionBars.updateActionBars();
    });
  }

  /**
   * Add a focus listener to the browser
   */
  private void installFocusListener() {
    // Without a browser there is nothing to listen on, and focusListener stays null.
    if (this.browser == null) {
      return;
    }

    this.focusListener = new FocusListener() {
      @Override
      public void focusLost(FocusEvent e) {
      }

      @Override
      public void focusGained(FocusEvent e) {
        // Whenever the browser widget gains focus, the manager's host core is asked to focusInput;
        // any failure of that future is only logged.
        AIManager.getInstance().thenAccept(aiManager -> aiManager.getHost().getCore().focusInput()).exceptionally(ex -> {
          DVTLogger.INSTANCE.logError(ex);
          return (null);
        });
      }
    };

    this.browser.addFocusListener(this.focusListener);
  }

  /**
   * Remove the focus listener from the browser
   */
  private void uninstallFocusListener() {
    // If the browser was never assigned, no listener was added, so there is nothing to remove.
    if (this.browser == null) {
      return;
    }

    this.browser.removeFocusListener(this.focusListener);
  }

  /** Set focus to the browser */
  @Override
  public void setFocus() {
    // setFocus can arrive before the asynchronous creation has assigned the browser; the call is
    // then ignored.
    if (this.browser == null) {
      return;
    }

    this.browser.setFocus();
  }

  @Override
  public void dispose() {
    super.dispose();

    this.uninstallFocusListener();

    // The clauses would otherwise keep calling this view's listeners, which post rebuilds to its
    // action bars after the view is gone.
    BooleanContextClauses.IS_CONVERSATION_DISPLAYED.removeContextChangeListener(conversationDisplayedListener);
    this.conversationDisplayedListener = null;

    BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.removeContextChangeListener(blueprintsDisplayedListener);
    this.blueprintsDisplayedListener = null;

    BooleanContextClauses.IS_AI_ENABLED.removeContextChangeListener(acknowledgmentListener);
    this.acknowledgmentListener = null;

    this.startChatSessionAction = null;
    this.saveChatAsBlueprintAction = null;
    this.showBlueprintsAction = null;
    this.showChatHistoryAction = null;
    this.showLastChatAction = null;
    this.showMoreAction = null;
  }
}
