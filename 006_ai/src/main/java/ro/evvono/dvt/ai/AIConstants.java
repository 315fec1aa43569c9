/*
 * Groups the AI feature's constants into nested enums that each have one INSTANCE, so they act as
 * namespaces rather than as sets of values. Commands pairs each user-facing title with a command
 * ID, and getCommandIDFromCommandName turns a title into its ID. SessionTarget and
 * ProblemAutocorrect only hold static constants for session kinds and for the problem autocorrect
 * dialog, errors and limits.
 */
package ro.evvono.dvt.ai;

public enum AIConstants {
	INSTANCE;

	/**
	 * Enum for AI command names
	 */
	public enum Commands {
		/**
		 * Constructor order is name first, then ID; swapping the two arguments would still compile
		 * but would break title lookups.
		 */
		OPEN_PROTECT_FILE("DVT AI: Open Protect File", "ro.evvono.dvt.ai.OpenProtectFile"),
		RUN_LAST_SESSION_IN_CHAT("DVT AI: Run Last Session in Chat", "ro.evvono.dvt.ai.RunLastSessionInChat"),
		SAVE_CHAT_SESSION_AS_BLUEPRINT("DVT AI: Save Chat Session as Blueprint", "ro.evvono.dvt.ai.SaveChatSessionAsBlueprint"),
		SHOW_ALL_COMMANDS("DVT AI: Show All Commands", "ro.evvono.dvt.ai.SelectCommand"),
		SHOW_CHAT_HISTORY("DVT AI: Show Chat History", "ro.evvono.dvt.ai.ShowHistory"),
		SHOW_LAST_CHAT_SESSION("DVT AI: Show Last Chat Session", "ro.evvono.dvt.ai.ShowConversation"),
		START_A_NEW_CHAT_SESSION("DVT AI: Start a New Chat Session", "ro.evvono.dvt.ai.OpenNewSession"),
		START_NEW_SESSION_FROM_BLUEPRINT("DVT AI: Start a New Session from Blueprint", "ro.evvono.dvt.ai.StartNewSessionFromBlueprint"),
		SEND_FILE_TO_PROMPT("DVT AI: Send File to Prompt", "ro.evvono.dvt.ai.SendFileToPrompt"),
		SEND_SELECTED_LINES_TO_PROMPT_AS_ANCHOR("DVT AI: Send Selected Lines to Prompt as Anchor", "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsAnchor"),
		SEND_SELECTED_LINES_TO_PROMPT_AS_CODE_BLOCK("DVT AI: Send Selected Lines to Prompt as Code Block", "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsCodeBlock"),
		STOP_GENERATION("DVT AI: Stop Generation", "ro.evvono.dvt.ai.StopEditorGeneration"),
		EDIT_PREDEFINED_BLUEPRINT("DVT AI: Edit Predefined Blueprint", "ro.evvono.dvt.ai.editPredefinedBlueprint"),
		EDIT_PREDEFINED_SNIPPET("DVT AI: Edit Predefined Snippet", "ro.evvono.dvt.ai.editPredefinedSnippet"),
		EDIT_CODE_COMPLETION_BLUEPRINT("DVT AI: Edit Code Completion Blueprint", "ro.evvono.dvt.ai.editCodeCompletionBlueprint"),
		CREATE_NEW_BLUEPRINT("DVT AI: Create New Blueprint", "ro.evvono.dvt.ai.createNewBlueprint"),
		CREATE_NEW_PROBLEM_AUTOCORRECT_BLUEPRINT("DVT AI: Create New Problem Autocorrect Blueprint", "ro.evvono.dvt.ai.CreateNewProblemAutocorrectBlueprint"),
		CREATE_NEW_SNIPPET("DVT AI: Create New Snippet", "ro.evvono.dvt.ai.createNewSnippet")
		;

		/**
		 * This exact text is what getCommandIDFromCommandName compares against, so editing a title
		 * changes which input strings resolve to this command.
		 */
		private final String commandName;
		private final String commandID;

		private Commands(String commandName, String commandID) {
			this.commandName = commandName;
			this.commandID = commandID;
		}

		public String getCommandID() {
			return commandID;
		}
		
		public String getCommandName() {
			return commandName;
		}

		/**
		 * Scans values() in declaration order with case-sensitive equals and returns the first
		 * match's ID; for example, "DVT AI: Stop Generation" yields
		 * "ro.evvono.dvt.ai.StopEditorGeneration". A null argument throws NullPointerException
		 * because equals is called on it.
		 */
		public static String getCommandIDFromCommandName(String commandName) {
			for (Commands command : Commands.values()) {
				if (commandName.equals(command.commandName)) {
					return command.commandID;
				}
			}
			
			// An unknown title gives null rather than an exception, so callers must check the
			// result.
			return null;
		}
	}

	/**
	 * Enum for AI session targets
	 */
	public enum SessionTarget {
		/**
		 * The targets are plain String constants rather than enum values, so they can be passed
		 * wherever a string is expected.
		 */
		INSTANCE;

		// Chat constants for session types and targets
		public static final String CHAT = "chat";
		public static final String EDITOR = "editor";
		public static final String CODE_COMPLETION = "code-completion";
		public static final String PROBLEM_AUTOCORRECT = "problem-autocorrect";
		public static final String PROBLEM_EXPLAIN = "problem-explain";
		public static final String SPECADOR_LIVE_PREVIEW = "specador-live-preview";
	}

	/**
	 * Enum for problem autocorrect constants
	 */
	public enum ProblemAutocorrect {
		INSTANCE;

		public static final String PROBLEM_AUTOCORRECT_DEFAULT_BLUEPRINT_NAME = "Problem Autocorrect";
		public static final String PROBLEM_AUTOCORRECT_DIALOG_TITLE = "Problem Autocorrect";
		public static final String PROBLEM_AUTOCORRECT_ERROR = "Problem Autocorrect Error";
		/**
		 * Concatenation of constants is done at compile time, giving "Problem Autocorrect Error:
		 * No blueprint was found!".
		 */
		public static final String BLUEPRINT_NOT_FOUND_ERROR_MSG = PROBLEM_AUTOCORRECT_ERROR + ": No blueprint was found!";
		public static final String MODEL_NOT_FOUND_ERROR_MSG = PROBLEM_AUTOCORRECT_ERROR + ": No model was found!";
		/**
		 * These static final ints are compile-time constants that get inlined into the classes
		 * that use them, so those classes must be recompiled after a change.
		 */
		public static final int NUMBER_OF_SURROUNDING_LINES_FOR_PROBLEMS = 3;
		public static final int MODEL_AVAILABILITY_TIMEOUT_SECONDS = 10;
		public static final int GET_BLUEPRINTS_FOR_PROBLEM_REQUEST_TIMEOUT_SECONDS = 10;
	}
}
