/*
 * Groups constants for the AI features into nested enums, most of which have a single INSTANCE and
 * serve only as namespaces for static fields. Commands is the exception: each of its constants
 * pairs a display name with a command id, and a static lookup maps a name back to its id. Settings
 * and MCP.Settings hold preference keys, SessionTarget holds blueprint target values, SnippetNames
 * holds prompt snippet names, and CodeActions holds action ids.
 */
package ro.evvono.dvt.ai;

/**
 * This class has constants used in the project.
 */
public enum AIConstants {
	/**
	 * Static fields are reached through the type name, so INSTANCE carries no data of its own.
	 */
	INSTANCE;
	
	/**
	 * Timeout for the Verissimo auto-correct future
	 */
	public enum VerissimoAutocorrect {
		INSTANCE;
		/**
		 * Going by its name the unit is milliseconds, which makes 100 a tenth of a second for the
		 * future to finish.
		 */
		public static final int VERISSIMO_AUTOCORRECT_FUTURE_TIMEOUT_MILISECONDS = 100;
	}
	/**
	 * Represents the symbol requests made for getting symbol autocompletions and symbol solving
	 */
	public enum SymbolRequests {
		INSTANCE;
		/**
		 * Plain labels that tell the two kinds of symbol request apart.
		 */
		public static final String AUTOCOMPLETE = "Symbol autocomplete";
		public static final String SOLVING = "Symbol solving";
	}

	/**
	 * Used names for special prompt snippets instances.
	 */
	public enum SnippetNames {
		INSTANCE;
		/**
		 * Values are lowercase phrases with spaces rather than identifiers, and the value is the
		 * snippet name itself, so it must be spelled exactly.
		 */
		public static final String LANGUAGE				= "language";
		public static final String SELECTED				= "selected";
		public static final String EXAMPLES_OF 			= "examples of";
		public static final String USAGES_OF 			= "usages of";
		public static final String RECENT_CODE_SECTIONS = "recent code sections";
		public static final String RECENT_CODE_SECTIONS_FROM_OPEN_EDITORS = "recent code sections from open editors";
		public static final String OUTLINE_OF			= "outline of";
		public static final String FILENAME_OF			= "filename of";
		public static final String SYMBOL				= "symbol";
		public static final String DESIGN_HIERARCHY		= "design hierarchy";
		public static final String VERIFICATION_HIERARCHY = "verification hierarchy";
		
		public static final String PROBLEMS_FROM_SELECTED = "problems from selected";
		
		public static final String DEPENDENCIES_OF		= "dependencies of";
		public static final String CODE_BEFORE_SELECTION = "code before selection";
		public static final String CODE_AFTER_SELECTION = "code after selection";
		public static final String CLIPBOARD = "clipboard";
		public static final String KIND_OF_SELECTED_CONTAINER = "kind of selected container";
		public static final String NAME_OF_SELECTED_CONTAINER = "name of selected container";
	}

	/**
	 * Settings properties
	 */
	public enum Settings {
		INSTANCE;
		/**
		 * Preference keys: renaming one would leave any value already stored under the old key
		 * unread. Most use the "DVT.AI." prefix, but TOOLTIP_MARKUP_LANGUAGE uses "DVT.tooltips.".
		 */
		public static final String LANGUAGE_MODELS	 			= "DVT.AI.languageModels";
		public static final String CLIPBOARD_PROMPT_SNIPPET 	= "DVT.AI.clipboardPromptSnippet.enabled";
		public static final String CODE_COMPLETION				= "DVT.AI.codeCompletion.enabled";
		public static final String TOOLTIP_MARKUP_LANGUAGE		= "DVT.tooltips.markupLanguage";
		public static final String SEND_KEY_PREFERENCE			= "DVT.AI.chat.prompt.sendKey";
		public static final String BASH_TOOL_UNRESTRICTED_COMMANDS = "DVT.AI.bashToolUnrestrictedCommands";
	}

	/**
	 * SessionTarget properties
	 */
	public enum SessionTarget {
		INSTANCE;
		/**
		 * AIBlueprintsManager also puts this value on a blueprint that has no target before
		 * showing it.
		 */
		public static final String CHAT							= "chat"; //default target
		public static final String CODE_COMPLETION				= "code-completion"; //target for code completion blueprint
		public static final String PROBLEM_AUTOCORRECT			= "problem-autocorrect"; //target for problem auto correct blueprint
		public static final String VERISSIMO_AUTOCORRECT		= "verissimo-autocorrect";
		public static final String PROBLEM_EXPLAIN				= "problem-explain"; //target for problem explain blueprint
		public static final String VERISSIMO_FAILURE_EXPLAIN 	= "verissimo-failure-explain";
		public static final String SPECADOR_LIVE_PREVIEW 		= "specador-live-preview";
		/**
		 * The constant name and its value differ; the value "git-source-control" is what code
		 * actually gets.
		 */
		public static final String COMMIT_MESSAGE			 	= "git-source-control";
	}

	/**
	 * Represents the AI property tester properties
	 */
	public enum PropertyTester {
		INSTANCE;
		/**
		 * Property name used by the AI property tester to check whether AI is enabled.
		 */
		public static final String DVT_IS_AI_ENABLED = "isAIEnabled";
	}
	
	/**
	 * This class holds the constants needed for the functionality for Problem Autocorrect Command
	 */
	public enum ProblemAutocorrect{
		INSTANCE;
		/**
		 * The default blueprint name and the dialog title hold the same text but are separate
		 * constants, so changing one leaves the other as it is.
		 */
		public static final String PROBLEM_AUTOCORRECT_DEFAULT_BLUEPRINT_NAME = "Problem Auto-correct";
		public static final String PROBLEM_AUTOCORRECT_DIALOG_TITLE = "Problem Auto-correct";
		public static final String PROBLEM_AUTOCORRECT_ERROR = "Problem Auto-correct Error";
		public static final String BLUEPRINT_NOT_FOUND_ERROR_MSG = "Problem Auto-correct Error: No blueprint was found!";
		public static final String MODEL_NOT_FOUND_ERROR_MSG = "Problem Auto-correct Error: No model was found!";
		/**
		 * Counts and timeouts are plain ints: 3 surrounding lines, and 10 seconds for each of the
		 * two waits.
		 */
		public static final int NUMBER_OF_SURROUNDING_LINES_FOR_PROBLEMS = 3;
		public static final int MODEL_AVAILABILITY_TIMEOUT_SECONDS = 10;
		public static final int GET_BLUEPRINTS_FOR_PROBLEM_REQUEST_TIMEOUT_SECONDS = 10;
		
	}
	
	/**
	 * MCP properties
	 */
	public enum MCP {
		INSTANCE;
		
		/**
		 * This nested Settings shares its simple name with AIConstants.Settings, so refer to it as
		 * AIConstants.MCP.Settings to avoid picking the wrong key set.
		 */
		public enum Settings {
			INSTANCE;
			public static final String NOTIFY_AGENT_SKILLS_UPDATE	= "DVT.MCP.notifyAgentSkillsUpdate.enabled";
		}
	}
	
	public enum Commands {
		/**
		 * Each constant takes the display name first and the command id second; lookup scans
		 * values() in declaration order and returns the first name that matches.
		 */
		OPEN_PROTECT_FILE 										("DVT AI: Open Protect File", 													"ro.evvono.dvt.ai.OpenProtectFile"),
		RUN_LAST_SESSION_IN_CHAT								("DVT AI: Run Last Session in Chat", 											"ro.evvono.dvt.ai.RunLastSessionInChat"),
		SAVE_CHAT_SESSION_AS_BLUEPRINT							("DVT AI: Save Chat Session as Blueprint", 										"ro.evvono.dvt.ai.SaveChatSessionAsBlueprint"),
		SHOW_ALL_COMMANDS										("DVT AI: Show All Commands", 													"ro.evvono.dvt.ai.SelectCommand"),
		SHOW_CHAT_HISTORY										("DVT AI: Show Chat History", 													"ro.evvono.dvt.ai.ShowHistory"),
		SHOW_LAST_CHAT_SESSION									("DVT AI: Show Last Chat Session", 												"ro.evvono.dvt.ai.ShowConversation"),
		SHOW_BLUEPRINTS											("DVT AI: Show Blueprints", 													"ro.evvono.dvt.ai.ShowBlueprints"),
		START_A_NEW_CHAT_SESSION								("DVT AI: Start a New Chat Session", 											"ro.evvono.dvt.ai.OpenNewSession"),
		START_NEW_SESSION_FROM_BLUEPRINT						("DVT AI: Start a New Session from Blueprint", 									"ro.evvono.dvt.ai.StartNewSessionFromBlueprint"),
		SEND_FILE_TO_PROMPT										("DVT AI: Send File to Prompt", 												"ro.evvono.dvt.ai.SendFileToPrompt"),
		SEND_SELECTED_LINES_TO_PROMPT_AS_ANCHOR					("DVT AI: Send Selected Lines to Prompt as Anchor", 							"ro.evvono.dvt.ai.sendSelectedLinesToPromptAsAnchor"),
		SEND_SELECTED_LINES_TO_PROMPT_AS_CODE_BLOCK				("DVT AI: Send Selected Lines to Prompt as Code Block", 						"ro.evvono.dvt.ai.sendSelectedLinesToPromptAsCodeBlock"),
		EDIT_PREDEFINED_BLUEPRINT								("DVT AI: Edit Predefined Blueprint", 											"ro.evvono.dvt.ai.editPredefinedBlueprint"),
		EDIT_PREDEFINED_PROMPT_SNIPPET							("DVT AI: Edit Predefined Prompt Snippet", 										"ro.evvono.dvt.ai.editPredefinedPromptSnippet"),
		EDIT_PREDEFINED_PROFILE									("DVT AI: Edit Predefined Profile", 											"ro.evvono.dvt.ai.editPredefinedProfile"),
		EDIT_CODE_COMPLETION_BLUEPRINT							("DVT AI: Edit Code Completion Blueprint", 										"ro.evvono.dvt.ai.editCodeCompletionBlueprint"),
		CREATE_NEW_BLUEPRINT									("DVT AI: Create New Blueprint", 												"ro.evvono.dvt.ai.createNewBlueprint"),
		CREATE_NEW_PROBLEM_AUTOCORRECT_BLUEPRINT				("DVT AI: Create New Problem Auto-correct Blueprint",							"ro.evvono.dvt.ai.CreateNewProblemAutocorrectBlueprint"),
		CREATE_NEW_PROFILE										("DVT AI: Create New Profile",				 									"ro.evvono.dvt.ai.createNewProfile"),
		CREATE_NEW_VERISSIMO_AUTOCORRECT_BLUEPRINT				("DVT AI: Create New Verissimo Auto-correct Blueprint", 						"ro.evvono.dvt.ai.CreateNewVerissimoAutocorrectBlueprint"),
		CREATE_NEW_PROMPT_SNIPPET								("DVT AI: Create New Prompt Snippet", 											"ro.evvono.dvt.ai.createNewPromptSnippet"),
		UPDATE_LANGUAGE_MODEL_CONFIGURATION						("DVT AI: Update Language Model Configuration", 									"ro.evvono.dvt.ai.UpdateLanguageModelConfiguration"),
		/**
		 * The display name uses the prefix "DVT MCP:", unlike the others, and a lookup has to pass
		 * exactly that text.
		 */
		INSTALL_AGENT_SKILLS									("DVT MCP: Install Agent Skills",												"ro.evvono.dvt.ai.installAgentSkills"),
		/**
		 * The trailing "..." is part of the display name, so a lookup has to include it.
		 */
		CONFIGURE_AGENT_SKILLS									("DVT AI: Configure Agent Skills...",											"ro.evvono.dvt.ai.configureAgentSkills")
		;
		
		/**
		 * Both fields are final and set only by the constructor.
		 */
		private final String commandName;
		private final String commandID;
		
		Commands(String commandName, String commandID) {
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
		 * A linear, case-sensitive exact match, so "DVT AI: Show Blueprints" returns
		 * "ro.evvono.dvt.ai.ShowBlueprints". An unknown name returns null, and a null argument
		 * throws NullPointerException because equals is called on it.
		 */
		public static String getCommandIDFromCommandName(String commandName) {
			for (Commands cmd : Commands.values()) {
				if (commandName.equals(cmd.commandName)) {
					return cmd.commandID;
				}
			}
			return null;
		}
	}
	
	public enum CodeActions {
		INSTANCE;
		/**
		 * Hyphenated ids for actions on generated code, kept here as their exact string values.
		 */
		public static final String INSERT_AT_CURSOR 			= "insert-at-cursor";
		public static final String INSERT_AT_CUROSR_AND_COMPARE = "insert-at-cursor-and-compare";
		public static final String COPY_TO_CLIPBOARD 			= "copy-to-clipboard";
		public static final String INSERT_IN_NEW_FILE 			= "insert-in-new-file";
	}
}
