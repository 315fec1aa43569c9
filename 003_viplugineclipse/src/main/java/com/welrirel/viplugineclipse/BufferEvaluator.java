/*
 * Turns the keys collected in the shared command buffer into editor actions for a modal,
 * keyboard-driven editing mode. Each key is appended to the buffer, and eval() parses the whole
 * buffer again. An incomplete command returns early and waits for more keys; a recognised one runs
 * its action objects against the current layer and then clears the buffer. eval() routes a key
 * first to an open interactive replace, then to a pending search prompt, then to visual or block
 * selection handling, and only then to a fixed chain of normal, colon, motion, mode-change, yank,
 * indent, delete, shift and case handlers. State kept between calls includes the last search, the
 * last substitution, the last t/f/T/F motion, a macro being recorded and whether the last yank was
 * a block, and '.' repeats by feeding the saved command back through eval() one key at a time.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.utils.ActionUtils;
import com.welrirel.viplugineclipse.utils.ExecuteVim;
import com.welrirel.viplugineclipse.utils.MessageDialogUtils;
import com.welrirel.viplugineclipse.viimplementation.command.actions.AddBookmark;
import com.welrirel.viplugineclipse.viimplementation.command.actions.AddMacro;
import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.ExecuteMacro;
import com.welrirel.viplugineclipse.viimplementation.command.actions.ExtendSelectionToOffset;
import com.welrirel.viplugineclipse.viimplementation.command.actions.GroupCommand;
import com.welrirel.viplugineclipse.viimplementation.command.actions.HighlightWord;
import com.welrirel.viplugineclipse.viimplementation.command.actions.PatternDeleteCommand;
import com.welrirel.viplugineclipse.viimplementation.command.actions.PatternYankCommand;
import com.welrirel.viplugineclipse.viimplementation.command.actions.ReplaceExpressionInSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.SearchDelegate;
import com.welrirel.viplugineclipse.viimplementation.command.actions.SwitchToInsertModeCommand;
import com.welrirel.viplugineclipse.viimplementation.command.actions.YankSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.ChangeCaseSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.IndentSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.JoinLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.NewLineAbove;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.NewLineBelow;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.PasteAbove;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.PasteBelow;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.ReplaceSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.ReplayInsertCommand;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.ShiftSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.delete.DeleteCommandFactory;
import com.welrirel.viplugineclipse.viimplementation.command.actions.delete.DeleteSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.GotoBookmark;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.GotoLastLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.GotoLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MotionCommand;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MotionCommandFactory;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveCurrentWord;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveLeft;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveRight;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveToCharacter;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveToFirstChar;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveToLineBegin;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveToLineEnd;
import com.welrirel.viplugineclipse.viimplementation.command.actions.scroll.BottomLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.scroll.CenterLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.scroll.TopLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectCharacters;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectLines;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToBookmark;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectionCommandFactory;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.VisualModeSelectionCommandFactory;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IDocumentAdapter;
import com.welrirel.viplugineclipse.viimplementation.layer.SelectionManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.parser.Abbreviations;
import com.welrirel.viplugineclipse.viimplementation.parser.CommandProperties;
import com.welrirel.viplugineclipse.viimplementation.parser.Mappings;
import com.welrirel.viplugineclipse.viimplementation.parser.ParsedCommand;
import com.welrirel.viplugineclipse.viimplementation.parser.Parser;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.search.SearchFactory;
import com.welrirel.viplugineclipse.viimplementation.util.History;
import com.welrirel.viplugineclipse.viimplementation.util.Macro;
import com.welrirel.viplugineclipse.viimplementation.util.RangeCommandEvaluator;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;
import com.welrirel.viplugineclipse.viimplementation.util.VersionUtils;
import com.welrirel.viplugineclipse.viimplementation.util.ViMode;
import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.editors.text.UntitledTextFileWizard;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A single shared evaluator. Every handler looks up the current layer from ViLayerManager when it
 * runs, so the same instance serves whichever editor is current, while its fields carry state from
 * one editor to the next.
 */
public class BufferEvaluator {
	/**
	 * Created on the first call to getInstance() and reused afterwards.
	 */
	private static BufferEvaluator instance = null;

	/**
	 * The command buffer is itself a shared instance: typed keys, the saved repeat command and the
	 * insert text all live there, and this class reads and rewrites all three.
	 */
	private Buffer buffer = Buffer.getInstance();

	/**
	 * One regular-expression search object serves /, ?, n, N, yn, dn and the search-bounded yank
	 * and delete, so n and N continue with whatever pattern it last used.
	 */
	private final Search search = SearchFactory.getRegExpSearch();

	/**
	 * Non-null while a / or ? prompt, or a search-bounded yank or delete, is collecting its
	 * pattern. eval() hands every key to it until it ends, and clear() drops it.
	 */
	private SearchDelegate searchDelegate;

	/**
	 * Static, so colon and search history are kept for the whole session and shared by every
	 * editor.
	 */
	private static final History extendedCommandHistory = new History();
	/**
	 * history of '/' and '?' search commands
	 */
	private static final History searchCommandHistory = new History();

	// saves last t/f/T/F motion for repetition with ; and ,
	private char lastMoveToChar = ' ';
	/**
	 * Direction value handed to MoveToCharacter by ;. The , key flips it between 0 and 1, and the
	 * initial value is 0.
	 */
	private int lastMoveToDirection = 0;
	/**
	 * Text after the first slash of the last :s or :g command, e.g. a/b/g after :s/a/b/g. It is
	 * appended to %s when that command is given without a pattern.
	 */
	private String lastSubstitution = "";
	/**
	 * Pattern of the last finished search with its final key still attached. Every reader strips
	 * the last character before using it as search text or status text.
	 */
	private String lastSearch = "";
	/**
	 * Inclusive flag of the last t/f/T/F move; true for f and F, false for t and T.
	 */
	private boolean lastMoveToInclusive = true;

	/**
	 * reference to a macro that is being recorded
	 */
	private Macro macro = null;

	/**
	 * Holds an interactive replace across several key presses. While it is unfinished, eval()
	 * passes each key to it as an answer instead of parsing a command.
	 */
	private ReplaceExpressionInSelection replaceExpressionInSelection = null;

	/**
	 * Whether the last yank copied a block selection; decides how p and P
	 * paste.
	 */
	private boolean lastYankWasABlock;

	/**
	 * Interprets and evaluates commands from the buffer
	 */
	private BufferEvaluator() {
	}

	/**
	 * Get (global) instance
	 */
	public static BufferEvaluator getInstance() {
		// Lazy creation on the first call; every later call returns the same object.
		if (instance == null) {
			instance = new BufferEvaluator();
		}
		return instance;
	}

	/**
	 * Append a char to the buffer and evaluate the command
	 */
	public void appendAndEval(char command) {
		// Goes through the same append-and-reparse path as the String overload.
		appendAndEval(String.valueOf(command));
	}

	/**
	 * Append a string to the buffer and evaluate the command
	 */
	public void appendAndEval(String command) {
		// The whole buffer is reparsed on every call, so a multi-key command completes only when
		// its last key makes the parse valid.
		buffer.append(command);
		eval();
	}

	/**
	 * Maps the the backspace key to h in command mode
	 */
	public void backspacePressed() {
		// While a colon or search line is being typed, backspace edits that line instead of acting
		// as a motion.
		if (buffer.isColonOrSearchCommand()) {
			String command = buffer.getCommand();
			// Removing the last remaining character ends the prompt completely; clear() also drops
			// any pending search delegate.
			if (command.length() == 1) {
				clear();
			} else {
				buffer.setCommand(command.substring(0, command.length() - 1));
			}
		}

		else {
			// Outside a prompt, backspace on an empty buffer becomes h, and backspace during a
			// half-typed command discards it. The command is only placed in the buffer; it is not
			// evaluated here.
			if (buffer.getCommand().length() == 0)
				buffer.setCommand("h");
			else
				buffer.setCommand("");
		}
	}

	/**
	 * Maps the the DEL key to x in command mode
	 */
	public void deletePressed() {
		// DEL on an empty buffer becomes x; with keys already pending it abandons them instead.
		// Nothing is evaluated here.
		if (buffer.getCommand().length() == 0) {
			buffer.setCommand("x");
		} else {
			buffer.setCommand("");
		}
	}

	/**
	 * Clears the buffer
	 */
	public void clear() {
		// Dropping the delegate as well is what ends a pending search prompt, so handlers call
		// this once their command is done.
		buffer.setCommand("");
		searchDelegate = null;
	}

	/**
	 * Processes command in the buffer.
	 * 
	 */
	public void eval() {
		// The layer is looked up on every call, so the command always acts on the editor that
		// ViLayerManager currently reports.
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		EditorImplementation editor = layer.getEditor();
		SelectionManager selectionManager = layer.getSelectionManager();

		ParsedCommand pc = null;

		pc = Parser.parse(buffer.getCommand());

		// invalid parsed command
		if (pc == null) {
			clear();
			return;
		}

		// no operation yet
		if (pc.getOperation().length() == 0) {
			return;
		}

		// parsed parameters of command
		boolean uc = pc.isCounterUsed();
		int c = pc.getCounter();
		String o = pc.getOperation();
		String m = pc.getModifier();
		String r = pc.getRegister();
		// The register is set before any dispatch, so every action that asks YankBufferHandler for
		// the current key sees this command's register.
		YankBufferHandler.getInstance().setCurrentKey(r);

		// initialise selection
		Region visualSelection = null;
		// An internal selection is prepared for every command. In visual modes it is the visual
		// selection; otherwise it is any existing editor selection, or failing that an empty
		// region at the caret. Shift, delete and yank act on it when no motion supplies another
		// range.
		if (layer.isInAnyVisualMode()) {
			visualSelection = selectionManager.getSelection();
			selectionManager.setInternalSelection(visualSelection.getOffset(),
					visualSelection.getLength());
		} else {

			// check if there is a non selected selection in eclipse
			// mark current position as start and use current selection as end
			// for variable visualSelection (needed for shift command for
			// example)
			if (editor.getVisualSelection().getLength() > 0) {
				visualSelection = editor.getVisualSelection();
				selectionManager.setInternalSelection(
						visualSelection.getOffset(),
						visualSelection.getLength());
			} else {
				selectionManager.setInternalSelection(
						editor.getCaretPosition(), 0);
			}
		}

		// if there is a open replaceExpressionInSelection
		if (replaceExpressionInSelection != null) {
			// An unfinished replace takes the key as its answer. The buffer is cleared after each
			// answer, so the next key is read fresh.
			if (!replaceExpressionInSelection.isFinished()) {
				replaceExpressionInSelection.next(o);
				clear();

				// After the final answer the replace is dropped and no prompt is shown. Otherwise
				// the y/n/a/q prompt is shown again for the next occurrence.
				if (replaceExpressionInSelection.isFinished()) {
					replaceExpressionInSelection = null;
					return;
				}

				layer.setCommandBufferStatusMessage("Replace occurence: y/n/a/q");
				return;
			}
		}

		// if the search delegate is contains something
		if (searchDelegate != null) {

			// if there are past searches and the <CU> (key up) is pressed
			if (((o.startsWith("/") || o.startsWith("?")) && o.endsWith("<CU>"))) {
				// History recall restarts the prompt with the recalled entry and always creates a
				// forward delegate, even when the prompt was opened with ?.
				clear();
				String searchString = searchCommandHistory.up();
				buffer.append(searchString);
				layer.setCommandBufferStatusMessage(searchString);
				searchDelegate = new SearchDelegate(search,
						Search.Direction.FORWARD);
				return;
			}

			// if there are past search and the <CD> (key down) is pressed
			if (((o.startsWith("/") || o.startsWith("?")) && o.endsWith("<CD>"))) {
				clear();
				// <CD> mirrors <CU>, stepping the other way through the same history.
				String searchString = searchCommandHistory.down();
				buffer.append(searchString);
				layer.setCommandBufferStatusMessage(searchString);
				searchDelegate = new SearchDelegate(search,
						Search.Direction.FORWARD);
				return;
			}

			// check for repeat last search commands
			if (o.equals("/" + '\n')) {
				// An empty pattern repeats lastSearch. With nothing searched yet, the prompt is
				// simply dropped.
				if (lastSearch.length() <= 0) {
					clear();
					return;
				}

				// move cursor to next position and search again
				new MoveRight(1, 0).execute();
				// The command is rebuilt from lastSearch, which keeps its final key, so the
				// delegate receives a completed search such as / followed by foo and that key.
				buffer.setCommand("/" + lastSearch);
				o = "/" + lastSearch;
			} else if (o.equals("?" + '\n')) {
				if (lastSearch.length() <= 0) {
					clear();
					return;
				}

				// A backward repeat rebuilds the command the same way but leaves the caret where
				// it is.
				buffer.setCommand("?" + lastSearch);
				o = "?" + lastSearch;
			}

			// execute search
			searchDelegate.search(o);

			// check for finished search
			if (searchDelegate != null
					&& searchDelegate.getSearchState() == 2) {
				// At state 2 the full command without its final key goes to history, e.g. /foo
				// plus the closing key is stored as /foo. lastSearch keeps everything after the
				// leading / including that key.
				if (buffer.getCommand().length() > 0) {
					searchCommandHistory.add(buffer.getCommand().substring(0,
							buffer.getCommand().length() - 1));
					lastSearch = buffer.getCommand().substring(1);
				}

				selectionManager.resetSelection();

				// The repeat command is replaced only when the delegate supplies a non-null one.
				String command = searchDelegate.getSaveForRepetition();
				if (command != null)
					saveForRepetition(command);

				// The history cursor is reset here, so browsing with <CU> or <CD> starts afresh at
				// the next prompt.
				searchCommandHistory.resetIndex();
				clear();
			} else if (searchDelegate != null
					&& searchDelegate.getSearchState() == 1) {
				selectionManager.resetSelection();
				clear();
			}
			// Whatever the state, a pending search consumes the key, so none of the commands below
			// are considered.
			return;
		} else if (visualSelection != null && !layer.isInVisualBlockMode()) {
			// block mode doesn't seem to update the actual eclipse text
			// selection, so its not usefull someone try to interact with
			// selection

			if (evalVisualSelectionCommands(pc))
				return;
		} else if (layer.isInVisualBlockMode()) {
			// see if a block selection command was pressed

			if (evalBlockSelectionCommand(pc))
				return;
		}

		// Keys not consumed by the visual or block handlers reach this chain. The first matching
		// test wins, so the order matters: colon commands are tested before motions, and motions
		// before mode changes, yank, indent, delete and shift.
		if (o.equals("ZZ")) {
			editor.save();
			editor.quit(true);
		} else if (o.equals("ZQ")) {
			editor.quit(true);
		} else if (o.equals("zo")) {
			editor.callAction("FOLD_OPEN");
			clear();
		} else if (o.equals("zc")) {
			editor.callAction("FOLD_CLOSE");
			clear();
		} else if (o.equals("za")) {

			// za toggles a fold by measuring the effect. If opening leaves the widget's line count
			// unchanged, nothing was folded there, so the fold is closed instead.
			int numberOfLinesBefore = editor.getNumerOfLinesInWidget();
			editor.callAction("FOLD_OPEN");
			int numberOfLinesAfter = editor.getNumerOfLinesInWidget();

			if (numberOfLinesAfter == numberOfLinesBefore) {
				editor.callAction("FOLD_CLOSE");
			}

			clear();
		} else if (o.equals("zO")) {
			editor.callAction("FOLD_OPEN_ALL");
			clear();
		} else if (o.equals("gd")) {
			editor.callAction("OPEN_DECLARATION");
			clear();
		} else if (o.equals("gv")) {
			layer.switchToVisualModeWithLastSelection(ViMode.VISUAL_MODE);
			clear();
		}

		else if (o.equals("gt")) {
			// With a count, gt jumps to the editor with that number; without one it moves to the
			// next tab.
			if (uc) {
				ViLayerManager.getInstance().getEditorManager()
						.gotoEditor(c);
			} else {
				ViLayerManager.getInstance().getEditorManager()
						.gotoNextEditorTab();
			}
			clear();
		} else if (o.equals("gT")) {
			// gT with a count steps back one tab per count, e.g. 3gT moves three tabs to the left.
			if (uc) {
				for (int i = 0; i < c; i++) {
					ViLayerManager.getInstance().getEditorManager()
							.gotoPreviousEditorTab();
				}
			} else {
				ViLayerManager.getInstance().getEditorManager()
						.gotoPreviousEditorTab();
			}
			clear();
		} else if (o.startsWith("q")) {

			// start or stop macro record
			if (macro != null) {
				// While recording, any q-prefixed operation stops and stores the macro, whatever
				// register follows. Starting needs a register in the modifier; q with no register
				// and no recording leaves the buffer waiting for one.
				macro.finish();
				new AddMacro(macro).execute();
				macro = null;
				clear();
			}

			else {
				if (m.length() > 0) {
					macro = new Macro(m);
					clear();
				}
			}

		} else if (o.startsWith("@") && m.length() > 0) {
			// The register name is copied before clear() empties the buffer. The replay, given the
			// count c, runs between beginCompoundChange and endCompoundChange, so its edits form
			// one compound change.
			String key = m;
			clear();
			layer.getUndoManager().beginCompoundChange();
			new ExecuteMacro(c, key).execute();
			layer.getUndoManager().endCompoundChange();

		} else if (o.equals("z\n") || o.equals("zt") || o.equals("z+")) {
			new TopLine().execute();
			clear();

		} else if (o.equals("zz") || o.equals("z.")) {
			new CenterLine().execute();
			clear();

		} else if (o.equals("zb") || o.equals("z-")) {
			new BottomLine().execute();
			clear();
		} else if (isColonCommandComplete(o)) {
			// A colon line runs only once it ends with a newline; until then its keys just
			// accumulate in the buffer.
			evalColonCommand(pc);
		} 
		
		// if there are past colon (:) command and the <CU> (key up) is pressed
		else if (o.startsWith(":") && o.endsWith("<CU>")) {
			// Recall replaces the typed line with a history entry and then waits for more keys.
			clear();
			buffer.append(extendedCommandHistory.up());
		} 
		
		// if there are past colon (:)command and the <CD> (key down) is pressed
		else if (o.startsWith(":") && o.endsWith("<CD>")) {
			clear();
			buffer.append(extendedCommandHistory.down());
		} else if (evalMotionCommand(o, c, uc)) {
			return;
		}

		else if (evalViModeChangeCommand(o, c, r)) {
			return;
		} else if (pc.isYankCommand()) {
			evalYankCommand(pc);
		} else if (pc.isIndentCommand()) {
			evalIndentCommand(pc);
		} else if (pc.isDeleteCommand()) {
			evalDeleteCommand(pc);
		} else if (evalShiftCommand(pc)) {
			return;
		} else if (pc.isChangeCaseCommand()) {
			evalChangeCaseCommand(pc);
		} else if (o.equals(".")) {
			repeatLastCommand(c);
		} else if (o.equals("/")) {
			// A lone / or ? only opens the prompt. The following keys reach the delegate through
			// the branch near the top of eval().
			searchDelegate = new SearchDelegate(search,
					Search.Direction.FORWARD);
		} else if (o.equals("?")) {
			searchDelegate = new SearchDelegate(search,
					Search.Direction.BACKWARD);
		} else if (o.equals("P")) {
			// The block flag is handed to the editor first. A block yank is then pasted with
			// pasteBlock, and anything else through the register-based paste with count c.
			saveForRepetition();

			// pastes as block only if the last yank was a block
			editor.setBlockSelection(lastYankWasABlock);

			if (lastYankWasABlock) {
				editor.pasteBlock();
			} else {
				new PasteAbove(c, r).execute();
			}
			

			clear();
		} else if (o.equals("p")) {
			saveForRepetition();

			// pastes as block only if the last yank was a block
			editor.setBlockSelection(lastYankWasABlock);

			if (lastYankWasABlock) {
				editor.pasteBlock();
			} else {
				new PasteBelow(c, r).execute();
			}

			clear();
		} else if (o.startsWith("r") && o.length() > 1) {
			saveForRepetition();
			new SelectCharacters(c).execute();
			new ReplaceSelection(m.charAt(0)).execute();
			clear();
		} else if (o.equals("J")) {
			saveForRepetition();
			new JoinLine(c).execute();
			clear();
		} else if (o.startsWith("m") && m.length() == 1) {
			// m sets a bookmark; ' and ` jump to it and differ only in the mode value 0 or 1 given
			// to GotoBookmark.
			new AddBookmark(m).execute();
			clear();
		} else if (o.startsWith("'") && m.length() == 1) {
			new GotoBookmark(m, 0).execute();
			clear();
		} else if (o.startsWith("`") && m.length() == 1) {
			new GotoBookmark(m, 1).execute();
			clear();
		} else if (o.equals("u")) {
			// With undolevels above 1, u undoes c steps. At 1 or below, including 0, u undoes when
			// it can and redoes otherwise, so pressing it twice brings the text back.
			int levels = PreferenceService.getInstance().getInt(
					"undolevels");
			// undolevel is set we do normal undo
			if (levels > 1) {
				for (int i = 0; i < c; i++) {
					layer.getUndoManager().undo();
				}
			}
			// undolevel = 1 means we use undo/redo toggle
			else {
				if (layer.getUndoManager().canUndo()) {
					layer.getUndoManager().undo();
				} else {
					layer.getUndoManager().redo();
				}
			}
			clear();
		} 
		
		else if (o.equals("U")) {
			// U is a redo repeated c times.
			for (int i = 0; i < c; i++) {
				layer.getUndoManager().redo();
			}
			clear();
		} 
		
		else if (o.charAt(o.length() - 1) == '\033') {
			// A command ending in the escape character is abandoned. The operation is non-empty
			// here, so charAt stays in range. Any other unmatched sequence stays in the buffer for
			// later keys.
			clear();
		}
	}

	/**
	 * Complete means the line starts with ':' and ends with a newline, e.g. :w followed by a
	 * newline.
	 */
	private boolean isColonCommandComplete(String o) {
		if (o.startsWith(":") && o.endsWith(String.valueOf('\n'))) {
			return true;
		}

		return false;
	}

	/**
	 * Returns false without saving anything when no mode-changing command matches. i and a act
	 * only from command or block mode, so in other visual modes they fall through.
	 */
	private boolean evalViModeChangeCommand(String o, int c, String r) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();

		// Captured before any mode switch and saved for '.' only after a branch matched.
		String saveForRepition = buffer.getCommand();

		if (o.equals("i")
				&& (layer.isInCommandMode() || layer.isInVisualBlockMode())) {
			layer.switchToInsertMode();
		} else if (o.equals("a")
				&& (layer.isInCommandMode() || layer.isInVisualBlockMode())) {
			// a moves one position right before entering insert mode, so typing starts after the
			// character under the caret.
			new MoveRight(1, 1).execute();
			layer.switchToInsertMode();
		} else if (o.equals("I")) {
			if (layer.isInVisualBlockMode()) {
				layer.getEditor().reduceBlockSelectionToLeft();
			} else {
				new MoveToFirstChar().execute();
			}

			layer.switchToInsertMode();
		} 
		
		else if (o.equals("gI")) {
			new MoveToLineBegin().execute();
			layer.switchToInsertMode();
		} 
		
		else if (o.equals("A")) {
			if (layer.isInVisualBlockMode()) {
				layer.getEditor().reduceBlockSelectionToRight();
			} else {
				new MoveToLineEnd(true).execute();
			}
			layer.switchToInsertMode();
		} else if (o.equals("s")) {
			// s, o and O open a compound change before editing and then enter insert mode; s
			// deletes c characters into register r first.
			layer.getUndoManager().beginCompoundChange();
			new SelectCharacters(c).execute();
			new DeleteSelection(r, false).execute();
			layer.switchToInsertMode();
		} else if (o.equals("o")) {
			layer.getUndoManager().beginCompoundChange();
			new NewLineBelow(true).execute();
			layer.switchToInsertMode();
		} else if (o.equals("O")) {
			layer.getUndoManager().beginCompoundChange();
			new NewLineAbove(true).execute();
			layer.switchToInsertMode();
		} else if (o.equals("v")) {
			layer.toggleVisualMode();

		} else if (o.equals("V")) {
			layer.toggleVisualLineMode();
		} else if ((o.equals("\ufffd")
				|| o.equals("!"))
				&& VersionUtils.isVersionHigherOrEqual("3.5.0")) {
			// Block mode is toggled only when VersionUtils reports 3.5.0 or higher; otherwise
			// these keys fall through unrecognised.
			layer.toggleVisualBlockMode();
		} else if (o.equals("R")) {
			layer.switchToReplaceMode();
		} else {
			return false;
		}

		saveForRepetition(saveForRepition);
		return true;
	}

	/**
	 * Handles < and >. A motion selection comes from SelectionCommandFactory. The doubled key, h
	 * or l instead use the internal selection that eval() prepared. Any other modifier returns
	 * false, so the case-change branch is tried next.
	 */
	private boolean evalShiftCommand(ParsedCommand pc) {
		String o = pc.getOperation();
		String m = pc.getModifier();
		int c = pc.getCounter();

		boolean left = true;

		if (o.startsWith(">"))
			left = false;
		else if (!o.startsWith("<"))
			return false;

		// The factory gets the whole parsed command and returns null when the modifier is not a
		// motion it knows.
		Command select = SelectionCommandFactory.createCommand(pc);

		if (select != null)
			select.execute();
		else if (m.equals(">") || m.equals("<") || m.equals("h")
				|| m.equals("l")) {
			// default action : no modifier
		} else
			return false;

		saveForRepetition();
		new ShiftSelection(c, left).execute();
		clear();

		return true;
	}

	/**
	 * Runs only in block mode. An empty repeat command is stored first, so '.' does nothing after
	 * a block operation.
	 */
	private boolean evalBlockSelectionCommand(ParsedCommand pc) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		EditorImplementation editor = layer.getEditor();
		DocumentAdapter document = layer.getDocument();

		saveForRepetition("");

		String o = pc.getOperation();

		if (o.equals("x") || o.equals("d")) {
			// notifyReadOnly runs before the editable check. A read-only document makes x, d and c
			// return false, so the key goes on to the normal commands.
			document.notifyReadOnly();

			if (document.isEditable()) {
				editor.cutBlock();
				layer.toggleVisualBlockMode();
				clear();
				return true;
			} else {
				return false;
			}
		} else if (o.equals("c")) {
			document.notifyReadOnly();

			if (document.isEditable()) {
				editor.cutBlock();
				layer.switchToInsertMode();
				clear();
				return true;
			} else {
				return false;
			}

		} else if (o.equals("y")) {
			// This flag makes the next p or P paste as a block. Only the yy/Y path in
			// evalYankCommand sets it back to false.
			lastYankWasABlock = true;
			editor.copyBlock();
			layer.toggleVisualBlockMode();
			clear();
			return true;
		}

		return false;
	}

	/**
	 * Handles ~, guu, gUU and g-prefixed case changes with a motion. Unknown forms return before
	 * anything is saved or cleared, leaving the keys pending.
	 */
	private void evalChangeCaseCommand(ParsedCommand pc) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();

		String o = pc.getOperation();
		String m = pc.getModifier();
		int c = pc.getCounter();

		if (o.equals("~")) {
			new SelectCharacters(c).execute();
			new MoveRight(1, 0).execute();
			layer.getUndoManager().beginCompoundChange();
			new ChangeCaseSelection(2).execute();
			layer.getUndoManager().endCompoundChange();
		} 
		
		else if (o.equals("guu")) {
			// guu and gUU always select exactly one line, whatever the count, and then put the
			// caret at the line start.
			new SelectLines(1, 1, false).execute();
			new ChangeCaseSelection(1).execute();
			new MoveToLineBegin().execute();
		} 
		
		else if (o.equals("gUU")) {
			new SelectLines(1, 1, false).execute();
			new ChangeCaseSelection(0).execute();
			new MoveToLineBegin().execute();
		}

		else if (o.startsWith("g") && m.length() > 1) {
			// 1 = lower case, 0 = upper case, 2 = invert case
			int mode = 1;

			// The second character of the operation picks the mode: U gives 0, ~ gives 2, and
			// anything else keeps 1.
			if (o.charAt(1) == 'U') {
				mode = 0;

			} else if (o.charAt(1) == '~') {
				mode = 2;
			}

			// The first modifier character is dropped and written back into pc, so
			// SelectionCommandFactory sees only the motion part. When no selection results, the
			// command is still saved for '.' and the buffer cleared.
			String mod = m.substring(1);
			pc.setModifier(mod);

			Command select = SelectionCommandFactory.createCommand(pc);
			if (select != null) {
				select.execute();
				layer.getUndoManager().beginCompoundChange();
				new ChangeCaseSelection(mode).execute();
				layer.getUndoManager().endCompoundChange();
			}
		} else {
			return;
		}

		saveForRepetition();
		clear();
	}

	/**
	 * Finds out where the caret sits and lets DeleteCommandFactory build a selecting command from
	 * that. It then deletes the selection into the command's register and, for insert-mode
	 * commands, enters insert mode.
	 */
	private void evalDeleteCommand(ParsedCommand pc) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		EditorImplementation editor = layer.getEditor();
		SelectionManager selectionManager = layer.getSelectionManager();

		boolean cursorOnWhiteSpace = false;
		boolean cursorOnWordEnd = false;

		// first, see where the cursor is
		IDocumentAdapter document = layer.getDocument();
		int pos = editor.getCaretPosition();
		// Both flags stay false on an empty document or when the caret is within the last two
		// characters. The bound keeps pos + 1 inside the text: with length 10, pos can be at most
		// 7, so offsets 7 and 8 are read.
		if (!layer.getDocument().isEmpty() && pos < document.getLength() - 2) {
			char currentChar = document.getText(pos, 1).charAt(0);
			cursorOnWhiteSpace = Character.isWhitespace(currentChar);

			// cursor is on a word end if current char is a word character
			// and the next one ends the word
			char nextChar = document.getText(pos + 1, 1).charAt(0);
			cursorOnWordEnd = WordSeparatorUtils.isWordCharacter(currentChar) && layer
					.getWordSeparatorUtils().isWordEnding(nextChar, true);

		}

		// The flags let the factory choose a different range when the caret is on whitespace or on
		// the last character of a word.
		Command select = DeleteCommandFactory.createCommand(pc, true,
				cursorOnWhiteSpace, cursorOnWordEnd);

		if (select != null) {
			select.execute();
		}

		// no modifier
		else if (pc.getModifier().equals(";") || pc.getModifier().equals(",")) {
			// do nothing
		}

		else if (pc.getOperation().startsWith("c")
				|| pc.getOperation().startsWith("d")) {

			// dn and cn select from the caret up to, but not including, the next match. When the
			// match is not after the caret, the internal selection prepared by eval() is what gets
			// deleted.
			if (pc.getModifier().equals("n")) {
				Region region = search.searchNext(layer.getDocument().get(),
						editor.getCaretPosition(), 0);
				if (region != null && editor.getCaretPosition() < region.getOffset()) {
					selectionManager.setInternalSelection(editor
							.getCaretPosition(), region.getOffset()
							- editor.getCaretPosition());
				}

			}

			else if (pc.getModifier().startsWith("/")) {
				// A delete bounded by a search is deferred. Three steps are grouped and handed to
				// a new search delegate: extend the selection to the caret offset captured now,
				// delete, and for c enter insert mode. eval() is then re-entered with the modifier
				// as the buffer, so the / prompt already holds the typed pattern.
				List<Command> commands = new ArrayList<Command>();

				commands.add(new ExtendSelectionToOffset(editor
						.getCaretPosition()));
				commands.add(new DeleteSelection(pc.getRegister(), !pc
						.isInsertModeCommand()));

				if (pc.getOperation().startsWith("c")) {
					commands.add(new SwitchToInsertModeCommand());
				}

				searchDelegate = new SearchDelegate(search,
						Search.Direction.FORWARD, new GroupCommand(commands),
						pc.getOperation().substring(0, 1));
				buffer.setCommand(pc.getModifier());
				eval();
				return;
			} else
				return;
		} else
			return;

		// The compound change opened here is closed at once only for commands that do not enter
		// insert mode; for insert-mode commands it is left open.
		layer.getUndoManager().beginCompoundChange();
		new DeleteSelection(pc.getRegister(), !pc.isInsertModeCommand())
				.execute();
		saveForRepetition();
		if (pc.isInsertModeCommand()) {
			// When the selecting command reports its flag, an empty line is opened above before
			// insert mode starts.
			if (select != null && select.getFlag()) {
				new NewLineAbove(true).execute();
			}
			layer.switchToInsertMode();
		} else {
			layer.getUndoManager().endCompoundChange();
		}
		clear();
	}

	/**
	 * evaluation of command which where performed with an actual visual
	 * selection
	 * 
	 * (Because block modes visual selection is special it is processed by
	 * evalBlockSelectionCommand)
	 * 
	 * @param pc
	 * @return true if a function was called
	 */
	private boolean evalVisualSelectionCommands(ParsedCommand pc) {

		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		EditorImplementation editor = layer.getEditor();
		SelectionManager selectionManager = layer.getSelectionManager();

		String o = pc.getOperation();
		int c = pc.getCounter();
		String r = pc.getRegister();

		boolean visualLineImprovedMode = PreferenceService.getInstance()
				.getBoolean("visuallinemodeimproved")
				&& layer.isInVisualLineMode();

		// Commands from VisualModeSelectionCommandFactory reshape the selection without leaving
		// visual mode. The caret goes to the new start, and the visual selection is redrawn from
		// its offset to its end.
		Command command = VisualModeSelectionCommandFactory.createCommand(pc);
		if (command != null) {
			command.execute();

			Region selection = selectionManager.getSelection();
			editor.setCaretPosition(selection.getOffset());
			selectionManager.activateVisualMode(layer.getMode());
			selectionManager.setVisualSelection(selection.getOffset(),
					selection.getOffsetEnd(), true);

			saveForRepetition("");
			clear();
			return true;
		}

		// Every other visual command starts from an empty repeat entry, and the branches below
		// overwrite it with a counted equivalent. Deleting 12 selected characters, for example,
		// saves 12x, so '.' then acts on 12 characters from the caret.
		saveForRepetition("");

		// In line mode the selection always covers whole lines. With the visuallinemodeimproved
		// preference set, several branches expand it again just before acting.
		if (layer.isInVisualLineMode())
			selectionManager.expandCurrentSelectionToFullLines();

		Region selection;
		int characters;
		// The start offset is kept for y, which puts the caret back there after yanking.
		int pos = selectionManager.getSelection().getOffset();

		// delete/cut command for selection in visual mode
		if (o.equals("x") || o.equals("d")) {
			if (visualLineImprovedMode) {
				selectionManager.expandCurrentSelectionToFullLines();
			}

			characters = selectionManager.getSelection().getLength();
			new DeleteSelection(r, true).execute();
			saveForRepetition(characters + "x");
		} 
		
		else if (o.equals("X") || o.equals("D")) {
			selectionManager.expandCurrentSelectionToFullLines();
			// The line count saved for '.' is one less than getNumberofLines reports on the
			// expanded selection; a reported 4 saves 3dd.
			int lines = layer.getDocument().getNumberofLines(
					selectionManager.getSelection()) - 1;

			new DeleteSelection(r, true).execute();
			saveForRepetition(lines + "dd");
		} 
		
		else if (o.equals("c") || o.equals("s")) {
			if (visualLineImprovedMode) {
				selectionManager.expandCurrentSelectionToFullLines();
			}

			// c and s save their repeat as the selection length followed by cl. Command mode is
			// entered before insert mode, so the visual mode is left first.
			characters = selectionManager.getSelection().getLength();
			new DeleteSelection(r, false).execute();
			saveForRepetition(characters + "cl");
			layer.switchToCommandMode();
			layer.switchToInsertMode();
		} else if (o.equals("C") || o.equals("S")) {
			// C and S delete whole lines, open an empty line above and save the line count
			// followed by the operation letter, e.g. 2C.
			selectionManager.expandCurrentSelectionToFullLines();

			int lines = layer.getDocument().getNumberofLines(
					selectionManager.getSelection()) - 1;
			new DeleteSelection(r, true).execute();
			new NewLineAbove(false).execute();
			saveForRepetition(lines + o);

			layer.switchToCommandMode();
			layer.switchToInsertMode();
		}

		else if (o.equals("gq")) {
			editor.callAction("FORMAT_TEXT");
		}

		else if (o.equalsIgnoreCase("y")) {
			if (visualLineImprovedMode) {
				selectionManager.expandCurrentSelectionToFullLines();
			}

			// Y always yanks whole lines, even in character-wise visual mode.
			if (o.equals("Y")) {
				selectionManager.expandCurrentSelectionToFullLines();
			}
			new YankSelection(r).execute();
			editor.setCaretPosition(pos);
		} else if (o.equals("~")) {
			if (visualLineImprovedMode) {
				selectionManager.expandCurrentSelectionToFullLines();
			}

			selection = selectionManager.getSelection();
			characters = selection.getLength();
			new ChangeCaseSelection(2).execute();
			saveForRepetition("" + characters + "~");
		} else if (o.equals("<")) {
			int lines;

			selection = selectionManager.getSelection();
			// For < and > the line count saved for '.' is reduced by one only in line mode.
			lines = layer.getDocument().getNumberofLines(selection);
			if (layer.isInVisualLineMode())
				lines--;

			new ShiftSelection(c, true).execute();
			saveForRepetition(lines + "<<");
		} else if (o.equals(">")) {
			int lines;

			selection = selectionManager.getSelection();
			lines = layer.getDocument().getNumberofLines(selection);
			if (layer.isInVisualLineMode())
				lines--;

			new ShiftSelection(c, false).execute();
			saveForRepetition(lines + ">>");
		} else if (o.equals("u")) {
			if (visualLineImprovedMode) {
				selectionManager.expandCurrentSelectionToFullLines();
			}

			selection = selectionManager.getSelection();
			characters = selection.getLength();
			new ChangeCaseSelection(1).execute();
			saveForRepetition("" + characters + "gul");
		} else if (o.equals("U")) {
			if (visualLineImprovedMode) {
				selectionManager.expandCurrentSelectionToFullLines();
			}

			selection = selectionManager.getSelection();
			characters = selection.getLength();
			new ChangeCaseSelection(0).execute();
			saveForRepetition("" + characters + "gUl");
		} else if (o.equals("=")) {
			new IndentSelection().execute();
		} else {
			return false;
		}

		// Visual mode is left only after the command has acted on the selection. The check is
		// needed because a branch such as c may already have switched modes.
		clear();

		if (layer.isInAnyVisualMode())
			layer.switchToCommandMode();

		return true;
	}

	/**
	 * == indents c lines from the caret. With a motion the selection comes from the factory, and a
	 * bookmark motion also jumps to the bookmark named by the second modifier character. Any other
	 * modifier returns with the keys left pending.
	 */
	private void evalIndentCommand(ParsedCommand pc) {
		String m = pc.getModifier();
		int c = pc.getCounter();

		Command select = SelectionCommandFactory.createCommand(pc);

		if (select != null) {
			select.execute();

			if (select instanceof SelectToBookmark) {
				new GotoBookmark(String.valueOf(m.charAt(1)),
						0).execute();
			}
		} else if (m.equals("=")) {
			new SelectLines(c, 1, true).execute();
		} else {
			return;
		}

		new IndentSelection().execute();
		clear();
	}

	private void evalYankCommand(ParsedCommand pc) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		EditorImplementation editor = layer.getEditor();

		String o = pc.getOperation();
		String m = pc.getModifier();
		int c = pc.getCounter();
		String r = pc.getRegister();

		Command select = SelectionCommandFactory.createCommand(pc);

		if (select != null) {
			select.execute();

			if (select instanceof SelectToBookmark) {
				new GotoBookmark(String.valueOf(m.charAt(1)),
						0).execute();
			}
		} else if (m.equals("y") || o.equals("Y")) {
			// yy and Y select c whole lines and mark the yank as not a block.
			new SelectLines(c, 1, true).execute();
			lastYankWasABlock = false;
		} else if (m.equals(";") || m.equals(",")) {
			// default action : no modifier
		} else if (pc.getOperation().equals("yn")) {
			// yn yanks from the caret to just before the next match. When no match lies ahead, the
			// internal selection prepared by eval() is yanked instead.
			Region region = search.searchNext(layer.getDocument().get(), editor
					.getCaretPosition(), 0);

			if (region != null && editor.getCaretPosition() < region.getOffset()) {
				layer.getSelectionManager().setInternalSelection(
						editor.getCaretPosition(),
						region.getOffset() - editor.getCaretPosition());
			}
		} 

		else if (o.startsWith("y") && m.startsWith("/")) {
			// A search-bounded yank is deferred like the delete case. The group runs when the
			// search delegate completes, and re-entering eval() with the modifier starts the
			// prompt. Other unmatched modifiers return with the keys left pending.
			List<Command> commands = new ArrayList<Command>();
			commands.add(new ExtendSelectionToOffset(editor.getCaretPosition()));
			commands.add(new YankSelection(r));

			searchDelegate = new SearchDelegate(search,
					Search.Direction.FORWARD, new GroupCommand(commands), o
							.substring(0, 1));

			buffer.setCommand(m);
			eval();
			return;
		} 

		else {
			return;
		}

		new YankSelection(r).execute();
		clear();
	}

	/**
	 * evaluation of motion commands
	 * 
	 * @param o
	 * @param c
	 * @param uc
	 * @return returns true if command is recognized and evaluated, else false
	 */
	private boolean evalMotionCommand(String o, int c, boolean uc) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		EditorImplementation editor = layer.getEditor();
		SelectionManager selectionManager = layer.getSelectionManager();

		try {
			// MotionCommandFactory handles most motions. n, N, *, #, t, f, T, F, ; and , are
			// handled here because they need the shared search or the recorded t/f state.
			MotionCommand command = MotionCommandFactory.createCommand(o, c, uc,
					layer.isInAnyVisualMode());
			if (command != null)
				command.execute();
			else if (o.equals("n")) {

				// n refreshes highlighting to get every match of lastSearch, then searches forward
				// from the caret. The match's place in that list becomes the status, e.g. the
				// second of five matches of foo shows foo(2/5). Without hlsearch the list is null
				// and no status is set.
				Vector<Region> occurences = rehighlightLastSearch();

				Region region = search.searchNext(layer.getDocument().get(),
						editor.getCaretPosition(), 0);

				if (region != null) {
					String commandStatusMessage = "";
					editor
							.setCaretPositionAndOpenFoldIfNecessary(region
									.getOffset());

					if (occurences != null) {
						for (int i = 0; i < occurences.size(); i++) {
							Region occurence = occurences.get(i);
							if (occurence.getLength() == region.getLength()
									&& occurence.getOffset() == region
											.getOffset()) {
								commandStatusMessage += lastSearch.substring(0,
										lastSearch.length() - 1)
										+ "("
										+ (i + 1)
										+ "/"
										+ occurences.size()
										+ ")";

								break;
							}
						}
					}

					if (!commandStatusMessage.equals("")) {
						layer.setCommandBufferStatusMessage(commandStatusMessage);
					}
				}
			} else if (o.equals("N")) {

				Vector<Region> occurences = rehighlightLastSearch();

				// N searches backward from the caret. Its loop has no break, so the status is set
				// for each list entry equal to the found region.
				Region region = search.searchPrevious(layer.getDocument().get(),
						editor.getCaretPosition(), 0);
				if (region != null) {
					editor
							.setCaretPositionAndOpenFoldIfNecessary(region
									.getOffset());

					if (occurences != null) {
						for (int i = 0; i < occurences.size(); i++) {
							Region occurence = occurences.get(i);
							if (occurence.getLength() == region.getLength()
									&& occurence.getOffset() == region
											.getOffset()) {
								layer.setCommandBufferStatusMessage(lastSearch
										.substring(0, lastSearch.length() - 1)
										+ "("
										+ (i + 1)
										+ "/" + occurences.size() + ")");
							}
						}
					}
				}
			} else if (o.equals("*")) {
				new MoveCurrentWord(c, true).execute();
			} else if (o.equals("#")) {
				new MoveCurrentWord(c, false).execute();
			} else if (o.startsWith("t") && o.length() > 1) {
				// t and f record their character and inclusive flag for ; and ,. In visual mode
				// the caret then steps one further right.
				new MoveToCharacter(c, o.charAt(1), false,
						0).execute();

				if (layer.isInAnyVisualMode())
					new MoveRight(1, 1)
						.execute();
				setLastMoveToCommand(o.charAt(1), false,
						0);
			} else if (o.startsWith("f") && o.length() > 1) {
				new MoveToCharacter(c, o.charAt(1), true,
						0).execute();

				if (layer.isInAnyVisualMode())
					new MoveRight(1, 1)
						.execute();
				setLastMoveToCommand(o.charAt(1), true,
						0);
			} else if (o.startsWith("T") && o.length() > 1) {
				// T and F record direction 1 and get no extra step in visual mode.
				new MoveToCharacter(c, o.charAt(1), false,
						1).execute();
				setLastMoveToCommand(o.charAt(1), false,
						1);
			} else if (o.startsWith("F") && o.length() > 1) {
				new MoveToCharacter(c, o.charAt(1), true,
						1).execute();
				setLastMoveToCommand(o.charAt(1), true,
						1);
			} else if (o.equals(";")) {
				// ; repeats the recorded move with the new count; before any t/f move it looks for
				// a space in direction 0. , keeps the character and flag but swaps direction 0 and
				// 1.
				new MoveToCharacter(c, lastMoveToChar, lastMoveToInclusive,
						lastMoveToDirection).execute();
			} else if (o.equals(",")) {
				// repeat last move in the opposite direction
				if (lastMoveToDirection == 0)
					new MoveToCharacter(c, lastMoveToChar, lastMoveToInclusive,
							1).execute();
				else
					new MoveToCharacter(c, lastMoveToChar, lastMoveToInclusive,
							0).execute();
			} else {
				return false;
			}

			// In visual mode, the selection is stretched to the new caret after any recognised
			// motion.
			if (layer.isInAnyVisualMode()) {
				int newPos = editor.getCaretPosition();
				selectionManager.updateVisualSelection(newPos);
			}

		} catch (Exception e) {
			// A failing motion is logged, and the buffer is still cleared below, so its keys do
			// not stay pending.
			DVTLogger.INSTANCE.logError(e);
		}

		clear();
		return true;
	}

	/**
	 * evaluation of colon command
	 * 
	 * @param pc
	 * @return returns true if command is recognized and evaluated, else false
	 */
	private boolean evalColonCommand(ParsedCommand pc) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		EditorImplementation editor = layer.getEditor();
		SelectionManager selectionManager = layer.getSelectionManager();

		// The leading ':' and trailing newline are cut off, e.g. :wq followed by a newline gives
		// wq. The range is kept separately by the parser.
		String o = pc.getOperation().substring(1, pc.getOperation().length() - 1);
		String range = pc.getRange();
		
		// evaluate range for colon command and add all commands to extended history
		if (range != null) {
			// A range is turned into the internal selection before any command runs. History
			// stores the line as typed, range included.
			RangeCommandEvaluator.evalRegion(range, layer.getDocument(), selectionManager, editor, layer.getBookmarkHandler());
			extendedCommandHistory.add(":" + range + o);
		} else {
			extendedCommandHistory.add(":" + o);
		}
	
		try {
			// A purely numeric line jumps to that line, converting to a zero-based index: :12 goes
			// to index 11. The number then matches none of the branches below and ends in the
			// final else.
			int line = Integer.parseInt(o);
			new GotoLine(line - 1, 0, true).execute();
		} catch (NumberFormatException nfe) {
			// no action
		}

		// debug is tested before the d prefix so it is not taken as a delete. Any other line
		// starting with d deletes the current selection, which a range has already set.
		if (o.equals("debug")) {
			Activator.getDefault().setDebug(true);
		} else if (o.startsWith("d")) {
			new DeleteSelection(pc.getRegister(), false).execute();
		} else if (o.equals("c")) {
			new DeleteSelection(pc.getRegister(), false).execute();
			new SwitchToInsertModeCommand().execute();
		} else if (o.equals("fullscreen") || o.equals("fs")) {
			ViLayerManager.getInstance().getEditorManager().setFullScreen();
		} else if (o.equals("version")) {
			MessageDialogUtils.showVersionInformation();
		}
		if (o.equals("registers")) {
			MessageDialogUtils.showDialog("Registers", YankBufferHandler.getInstance().getRegisters());
		} else if (o.equals("vim")) {
			ExecuteVim.executeVim();
		} else if (o.startsWith(">")) {
			// Each > or < in the line shifts once, and the range is evaluated again before each
			// pass so that every shift covers the same lines; :>> shifts twice.
			int countMatches = StringUtils.countMatches(o, ">");

			for (int i = 0; i < countMatches; i++) {
				if (range != null) {
					RangeCommandEvaluator.evalRegion(range, layer.getDocument(), selectionManager, editor, layer.getBookmarkHandler());
				}
				new ShiftSelection(1, false).execute();
			}
		} else if (o.startsWith("<")) {
			int countMatches = StringUtils.countMatches(o, "<");

			for (int i = 0; i < countMatches; i++) {
				if (range != null) {
					RangeCommandEvaluator.evalRegion(range, layer.getDocument(), selectionManager, editor, layer.getBookmarkHandler());
				}
				new ShiftSelection(1, true).execute();
			}
		} else if (o.startsWith("ta")) {
			// ta is tested before the t prefix, so it opens the type dialog instead of copying
			// lines.
			ActionUtils.callHandlerAction("org.eclipse.jdt.ui.navigate.open.type");
		} else if (o.startsWith("y")) {
			// yank command
			String register = pc.getRegister();

			// :y a yanks into register a; without a second word, the parsed register is used.
			String[] command = o.split(" ", 2);
			if (command.length == 2) {
				register = command[1];
			}

			new YankSelection(register).execute();
		} else if (o.equals("e#") || o.equals("b#")) {
			// go to previously opened editor
			ViLayerManager.getInstance().getEditorManager()
					.gotoPreviousOpenedEditor();
		} else if (o.startsWith("t")) {
			// copy selection to the destination line with t command in colon mode
			int destinationLinePos = RangeCommandEvaluator.convertToLineNumber(
					o.substring(1).trim(), layer.getDocument(), editor, layer.getBookmarkHandler());
			// t copies the selection to the destination line. Destination 0 pastes above, so a
			// copy to the top lands before the first line; any other destination pastes below.
			new YankSelection(pc.getRegister()).execute();
			new GotoLine(destinationLinePos, 0, false).execute();

			if (destinationLinePos == 0) {
				new PasteAbove(1, pc.getRegister()).execute();
			} else {
				new PasteBelow(1, pc.getRegister()).execute();
			}
		} else if (o.startsWith("co")) {
			// copy selection below the destination line with co command in colon mode
			int destinationLinePos = RangeCommandEvaluator.convertToLineNumber(
					o.substring(2).trim(), layer.getDocument(), editor, layer.getBookmarkHandler());
			// co always pastes below the destination line.
			new YankSelection(pc.getRegister()).execute();
			new GotoLine(destinationLinePos, 0, false).execute();
			new PasteBelow(1, pc.getRegister()).execute();
		} else if (o.startsWith("map ")) {
			// map and imap add to mapping sets 0 and 1. unmap removes the same text from both
			// sets.
			Mappings.getInstance().addMapCommand(0,
					o.substring(4));

		} else if (o.startsWith("imap ")) {
			Mappings.getInstance().addMapCommand(1,
					o.substring(5));

		} else if (o.startsWith("unmap ")) {
			Mappings.getInstance().removeMapCommand(0,
					o.substring(6));
			Mappings.getInstance().removeMapCommand(1,
					o.substring(6));

		} else if (o.startsWith("ab ")) {
			// The text after the command word is passed on unparsed.
			Abbreviations.getInstance().addAbbreviation(o.substring(3));
		} else if (o.startsWith("una ")) {
			Abbreviations.getInstance().removeAbbreviation(o.substring(4));
		} else if (o.equals("abc")) {
			Abbreviations.getInstance().clear();
		} 
		
		// move rows to a different position
		else if (o.startsWith("m")) {
			// The destination is bookmarked under a fixed name, the selection is deleted into the
			// register, and the text is pasted at the bookmark. It pastes below when the
			// destination is the last line and above elsewhere. All steps share one compound
			// change.
			layer.getUndoManager().beginCompoundChange();
			
			int destinationLinePos = RangeCommandEvaluator.convertToLineNumber(
					o.substring(1).trim(), layer.getDocument(), editor, layer.getBookmarkHandler());

			boolean isLastLine = false;
			if (destinationLinePos == layer.getDocument().getNumberOfLines() - 1) {
				isLastLine = true;
			}

			new GotoLine(destinationLinePos, 0, false).execute();
			new AddBookmark("invisible").execute();
			new DeleteSelection(pc.getRegister(), true).execute();
			new GotoBookmark("invisible", 0).execute();

			if (isLastLine) {
				new PasteBelow(1, pc.getRegister()).execute();
			} else {
				new PasteAbove(1, pc.getRegister()).execute();
			}

			layer.getUndoManager().endCompoundChange();

		} else if (o.equals("q")) {
			editor.quit(false);
		} else if (o.equals("q!")) {
			editor.quit(true);
		} else if (o.equals("u")) {
			layer.getUndoManager().undo();
		} else if (o.equals("w") || o.equals("w!")) {
			editor.save();
		} else if (o.equals("wq") || o.equals("x")) {
			editor.save();
			editor.quit(false);
		} else if (o.equals("wq!")) {
			editor.save();
			editor.quit(true);
		} else if (o.equals("wa")) {
			ViLayerManager.getInstance().getEditorManager().saveAll();
		} else if (o.equals("e!")) {
			editor.revertToSaved();
		} else if (o.startsWith("red")) {
			layer.getUndoManager().redo();
		} else if (o.equals("new")) {
			// new is matched by equality before the n prefix branch, as noh is, so neither is
			// taken as next tab.
			UntitledTextFileWizard wizard = new UntitledTextFileWizard();
			wizard.init(PlatformUI.getWorkbench(), null);
			wizard.performFinish();
		} else if (o.startsWith("noh")) {
			editor.resetHighlighting();
		} else if (o.startsWith("n")) {
			ViLayerManager.getInstance().getEditorManager()
					.gotoNextEditorTab();
		} else if (o.startsWith("prev") || o.startsWith("N")) {
			ViLayerManager.getInstance().getEditorManager()
					.gotoPreviousEditorTab();
		} else if (o.startsWith("cn")) {
			ViLayerManager.getInstance().getEditorManager().nextProblem();
		} 
		
		// go to end of document
		else if (o.equals("$")) {
			new GotoLastLine().execute();
		} else if (o.startsWith("set")) {
			// set is tested before the s prefix, so preference commands are not read as
			// substitutions.
			evalPreferenceSetting(o);
		} else if (o.startsWith("s")) {
			// s starts a substitution that may need y/n/a/q answers; it stays in
			// replaceExpressionInSelection only while unfinished. Any exception shows the usage
			// text and returns false.
			try {
				// individual replace
				replaceExpressionInSelection = new ReplaceExpressionInSelection(
						o, lastSearch);
				replaceExpressionInSelection.execute();
				saveForRepetition(":" + o + '\r');
				saveLastSubstitution(o);

				if (replaceExpressionInSelection.isFinished()) {
					replaceExpressionInSelection = null;
				}
			} catch (Exception e) {
				MessageDialogUtils.showDialog("Error: Invalid Command",
						"usage: :[%]s/search/replace[/gic]");
				clear();
				return false;
			}
		} 
		
		// repeat last substitution
		else if ((lastSubstitution.length() > 0 && o.equals("%s")) || o.equals("s")) {
			try {
				// The stored substitution is appended to the command, e.g. %s with a/b/g becomes
				// %s/a/b/g.
				new ReplaceExpressionInSelection(o + "/" + lastSubstitution, lastSearch).execute();
				saveForRepetition(":" + o + '\r');
			} catch (Exception e) {
				MessageDialogUtils.showDialog("Error: Invalid Command",
						"usage: :[%]s/search/replace[/gic]");
				clear();
				return false;
			}
		}

		else if (o.startsWith("g/") || o.startsWith("v/")) {

			// pattern commands (v = global not pattern)
			boolean isGPattern = o.startsWith("g");

			// The rest is split at its next slash: g/foo/d gives pattern foo and command d. When
			// nothing follows the slash, nothing runs.
			String command = o.substring(2);
			int idx = command.indexOf("/");
			if (idx != -1 && command.length() > idx + 1) {
				String pattern = command.substring(0, idx);

				command = command.substring(idx + 1, command.length());

				// With s, the substitution applies to the lines chosen by the pattern, and answers
				// are collected as for a plain :s.
				if (command.startsWith("s")) {
					try {
						// global replace
						replaceExpressionInSelection = new ReplaceExpressionInSelection(
								command, pattern, lastSearch);
						replaceExpressionInSelection.execute();
						saveForRepetition(":" + o + '\r');
						saveLastSubstitution(o);

						if (replaceExpressionInSelection.isFinished()) {
							replaceExpressionInSelection = null;
						}

					} catch (Exception e) {
						MessageDialogUtils.showDialog("Error: Invalid Command",
								"usage: :g/search/s//replace[/g]");
						clear();
						return false;
					}
				} else if ("d".equals(command)) {
					// delete command
					new PatternDeleteCommand(pattern, isGPattern).execute();
				} else if (command.startsWith("y")) {
					// yank command
					String[] splitCommand = command.split(" ", 2);
					// A pattern yank needs a register word, e.g. g/foo/y a; without one, nothing
					// is yanked.
					if (splitCommand.length == 2) {
						new PatternYankCommand(pattern, splitCommand[1],
								isGPattern).execute();
					}
				} else if (command.startsWith("t")) {
					// pattern copy command
					int destinationLinePos = RangeCommandEvaluator
							.convertToLineNumber(command.substring(1).trim(),
									layer.getDocument(), editor, layer.getBookmarkHandler());

					// Pattern copy and move use the _ register to carry the text from yank to
					// paste.
					new PatternYankCommand(pattern, "_", isGPattern).execute();
					new GotoLine(destinationLinePos, 0, false).execute();

					if (destinationLinePos == 0) {
						new PasteAbove(1, "_").execute();
					} else {
						new PasteBelow(1, "_").execute();
					}

				} else if (command.startsWith("m")) {
					// pattern move command
					layer.getUndoManager().beginCompoundChange();

					int destinationLinePos = RangeCommandEvaluator
							.convertToLineNumber(command.substring(1).trim(),
									layer.getDocument(), editor, layer.getBookmarkHandler());

					boolean isLastLine = false;
					if (destinationLinePos == layer.getDocument().getNumberOfLines() - 1) {
						isLastLine = true;
					}

					// As with :m, the destination is bookmarked before the matching lines are
					// deleted, and the text is pasted there afterwards.
					new GotoLine(destinationLinePos, 0, false).execute();
					new AddBookmark("invisible").execute();

					new PatternYankCommand(pattern, "_", isGPattern).execute();
					new PatternDeleteCommand(pattern, isGPattern).execute();

					new GotoBookmark("invisible", 0).execute();

					if (isLastLine) {
						new PasteBelow(1, "_").execute();
					} else {
						new PasteAbove(1, "_").execute();
					}

					layer.getUndoManager().endCompoundChange();
				}
			}
		}

		else {
			// Unknown commands clear the buffer and return false without resetting the history
			// index.
			clear();
			return false;
		}

		extendedCommandHistory.resetIndex();
		clear();
		return true;
	}

	/**
	 * Evaluates and sets preference settings
	 * 
	 * @param command
	 */
	private void evalPreferenceSetting(String command) {

		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		EditorImplementation editor = layer.getEditor();
		
		// Bare set opens the preferences. Its substring(4) then throws, and the exception is
		// caught below.
		if (command.equals("set")) {
			PreferenceService.getInstance().showPreferences();
		}

		// get preference name (set xxx=value)
		try {
			// After the 'set ' prefix, the text is split at '=': set tabstop=4 gives name tabstop
			// and value 4, and set ic gives name ic and value null.
			String preference = command.substring(4);

			// determine preference name and value by bisecting string
			StringTokenizer st = new StringTokenizer(preference, "=");
			if (st.hasMoreTokens()) {
				String name = st.nextToken();

				String value = null;
				if (st.hasMoreTokens())
					value = st.nextToken();

				PreferenceService.getInstance().executeSetCommand(name, value);
			}
		} catch (IndexOutOfBoundsException e) {
			// no preference name given
		}

		// Once the value is stored, some settings also take effect on the editor here:
		// highlighting is cleared or redrawn, and undo levels, line numbers and whitespace display
		// are applied.
		if (command.equals("set nohlsearch") || command.equals("set nohls")) {
			editor.resetHighlighting();
		} else if (command.equals("set hlsearch") || command.equals("set hls")) {
			rehighlightLastSearch();
		} else if (command.equals("set noic") || command.equals("set noincsearch") || command.equals("set ic") || command.equals("set incsearch")) {
			rehighlightLastSearch();
		} else if (command.startsWith("set undolevels")) {
			int levels = PreferenceService.getInstance().getInt(
					"undolevels");
			// An undolevels value of 0 is applied as 1.
			if (levels == 0) {
				levels = 1;
			}
			layer.getUndoManager().setUndoLevels(levels);
		} else if (command.startsWith("set number") || command.equals("set nu")) {
			PreferenceService.getInstance().setLineNumbers(true);
		} else if (command.startsWith("set nonumber")
				|| command.equals("set nonu")) {
			PreferenceService.getInstance().setLineNumbers(false);
		} else if (command.equals("set list") || command.equals("set l")) {
			PreferenceService.getInstance().setShowWhiteSpace(true);
		} else if (command.equals("set nolist") || command.equals("set nol")) {
			PreferenceService.getInstance().setShowWhiteSpace(false);
		}
	}

	private void setLastMoveToCommand(char ch, boolean inclusive, int direction) {
		lastMoveToChar = ch;
		lastMoveToInclusive = inclusive;
		lastMoveToDirection = direction;
	}

	/**
	 * Save for repetition, doesn't save the insert buffer
	 */
	private void saveForRepetition() {
		buffer.save();
	}

	/**
	 * Save for repetition, doesn't save the insert buffer Used with commands of
	 * the type <c><i>
	 * 
	 * @param command
	 */
	private void saveForRepetition(String command) {
		buffer.save(command);
	}

	/**
	 * Repeat last command
	 * 
	 * @param counter
	 *            Counter
	 */
	private void repeatLastCommand(int counter) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		// When no command has been saved, '.' only clears the buffer.
		if (buffer.getLastCommand().length() == 0) {
			clear();
			return;
		}

		// The caret offset is kept for the elvis case below.
		int cursorInLinePos = layer.getEditor().getCaretPosition();
		for (int i = 0; i < counter; i++) {

			// insert mode command must not be parsed to avoid messing the
			// register and count
			String insertBuffer = Buffer.getInstance().getInsertBuffer()
					.toString();

			// reinsert last command to buffer and evaluate it
			buffer.setCommand("");
			// Keys are fed one at a time, with eval() after each, as if typed, so multi-key
			// commands complete at the same key they did before. The insert text is captured
			// before this replay and restored after it.
			for (int j = 0; j < buffer.getLastCommand().length(); j++) {
				buffer.setCommand(buffer.getCommand()
						+ buffer.getLastCommand().charAt(j));
				eval();
			}

			// insert mode commands must be processed at this point otherwise
			// they would get chained
			ParsedCommand prevPc = Parser.parse(buffer.getLastCommand());
			// The last command is reparsed and given its properties before it is asked whether it
			// enters insert mode or is R.
			CommandProperties.setCommandProperties(prevPc);

			if (prevPc.isInsertModeCommand()) {
				// Insert-mode commands replay the captured text in mode 0, and R in mode 1. The
				// insert buffer is then restored and command mode resumed; insert commands also
				// step the caret one left first.
				new ReplayInsertCommand(insertBuffer, 0)
						.execute();
				Buffer.getInstance().setInsertBuffer(
						new StringBuffer(insertBuffer));

				// go back to command mode
				new MoveLeft(1, false).execute();
				layer.switchToCommandMode();
			}

			if (prevPc.getOperation().equals("R")) {
				new ReplayInsertCommand(insertBuffer, 1)
						.execute();
				Buffer.getInstance().setInsertBuffer(
						new StringBuffer(insertBuffer));
				layer.switchToCommandMode();
			}
		}
		
		boolean elvis = PreferenceService.getInstance().getBoolean(
				"elvis");
		
		// With the elvis preference set and a last command of i or I, the caret's in-line position
		// is set back to where it was before the repeat; otherwise it is taken from the current
		// caret.
		if (elvis && buffer.getLastCommand().equalsIgnoreCase("i")) {
			// keep the cursor in line position after an i command in elvis mode
			layer.getCursorInLinePosition().setCursorInLinePosition(cursorInLinePos);
		} else {
			layer.getCursorInLinePosition().setCurrentCursorInLinePosition();
		}
	}

	/**
	 * Keeps everything after the first slash. A command without a slash leaves the previous value.
	 */
	private void saveLastSubstitution(String command) {
		int idx = command.indexOf("/");
		if (idx != -1) {
			lastSubstitution = command.substring(idx + 1);
		}
	}

	/**
	 * Replays the text of the last simple insert mode or R command so that it
	 * appears counter times in total.
	 */
	public void executeMultipleInsertModeCommand() {
		ParsedCommand pc = Parser.parse(buffer.getLastCommand());

		// Runs only for a count above 1 on a simple insert or R command. The typed text is
		// replayed counter - 1 more times, in mode 0 for inserts and 1 for R, and the insert
		// buffer is set to all copies. With count 3 and typed text ab, abab is replayed and ababab
		// is stored.
		if (pc.getCounter() > 1
				&& (pc.isSimpleInsertModeCommand() 
						|| pc.getOperation().equals("R"))) {

			// get multiplied string
			String insertBuffer = Buffer.getInstance().getInsertBuffer()
					.toString();
			String multipliedInsertBuffer = TextUtils.multiplyString(
					insertBuffer, pc.getCounter() - 1);

			if (pc.isSimpleInsertModeCommand()) {
				new ReplayInsertCommand(multipliedInsertBuffer,
						0).execute();
			} else {
				new ReplayInsertCommand(multipliedInsertBuffer,
						1).execute();
			}

			multipliedInsertBuffer += insertBuffer;

			Buffer.getInstance().setInsertBuffer(
					new StringBuffer(multipliedInsertBuffer));
		}
	}

	public Macro getMacro() {
		return macro;
	}
	
	/*
	 * If preference for highlighting is set, 
	 * highlight last searched text. Returns the occurrences found, or null.
	 **/
	public Vector<Region> rehighlightLastSearch() {
		// Acts only with hlsearch set and a previous search: old highlights are cleared and
		// lastSearch without its final key is highlighted. In every other case null is returned,
		// and n and N then show no match index.
		if (PreferenceService.getInstance().getBoolean(
				"hlsearch")) {
			ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
			EditorImplementation editor = layer.getEditor();

			if (!"".equals(lastSearch)) {
				editor.clearHighlighting();
				HighlightWord highlightWord = new HighlightWord(lastSearch.substring(0, lastSearch.length() -1), true);
				highlightWord.execute();
				return highlightWord.getOccurences();
			}
		}
		return null;
	}
}
