/*
 * Builds a drop-down menu for a toolbar button. Each press creates a fresh menu of four command
 * items plus a separator and pops it up just below the pressed tool item. Every item executes its
 * workbench command by id through the shared handler service and logs checked command failures.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

public class ShowMoreAction extends Action {
	
	private static final String NAME = "Show More";
	public static final String ID = "dvt_ai_show_more";
	/**
	 * Owner control for the pop-up; createContextMenu attaches the menu to it.
	 */
	private final Control parent;
	IHandlerService handlerService;

	public ShowMoreAction(Control parent, IHandlerService handlerService) {
		super(NAME, DVTImages.AI_SHOW_MORE);
		setId(ID);
		this.handlerService = handlerService;
		this.parent = parent;
	}
	
	/**
	 * Overrides the event-aware entry point so the pressed widget's position is available. run is
	 * inherited unchanged, so calling run without an event shows no menu.
	 */
	public void runWithEvent(Event event) {
		showMoreActionMenu(event);
	}
	
	private void showMoreActionMenu(Event event) {
		// A new menu manager and menu are built on every press rather than cached.
		MenuManager menuManager = new MenuManager();
		createActions(menuManager);
		Menu menu = menuManager.createContextMenu(parent);

		// Only a ToolItem has bounds to place the menu by. Any other source logs a debug line and
		// shows nothing.
		if (!(event.widget instanceof ToolItem)) {
			DVTLogger.INSTANCE.logDebug("dvt_ai_show_more -> instance of ToolItem failed");
			return; // Ensure it's a click from a ToolItem
		}

		ToolItem item = (ToolItem) event.widget;
		Rectangle bounds = item.getBounds();
		// Anchors the menu at the item's bottom-left corner. For example, bounds x=40, y=2,
		// height=22 give toolbar point (40, 24), which is converted to display coordinates for
		// Menu.setLocation.
		Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);

		menu.setLocation(location);
		menu.setVisible(true);
	}

	/**
	 * Adds the items in display order: three create actions, a separator, then Show All Commands.
	 * Each anonymous action reads handlerService when it is clicked.
	 */
	private void createActions(MenuManager menuManager) {
		Action memoryLibAction = new Action("Create New Prompt Snippet", Action.AS_PUSH_BUTTON) {
			public void run() {
				try {
					handlerService.executeCommand("ro.evvono.dvt.ai.createNewPromptSnippet", null);
				} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};

		Action templatesAction = new Action("Create New Blueprint",  Action.AS_PUSH_BUTTON) {
			public void run() {
				try {
					handlerService.executeCommand("ro.evvono.dvt.ai.createNewBlueprint", null);
				} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};

		Action extractExamplesAction = new Action("Create New Chat Profile",  Action.AS_PUSH_BUTTON) {
			public void run() {
				try {
					handlerService.executeCommand("ro.evvono.dvt.ai.createNewProfile", null);
				} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};
		
		menuManager.add(memoryLibAction);
		menuManager.add(templatesAction);
		menuManager.add(extractExamplesAction); 
		menuManager.add(new Separator()); 
		menuManager.add(new Action("Show All Commands", Action.AS_PUSH_BUTTON) { 
			public void run() {
				try {
					handlerService.executeCommand("ro.evvono.dvt.ai.SelectCommand", null);
				} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});
	}

}
