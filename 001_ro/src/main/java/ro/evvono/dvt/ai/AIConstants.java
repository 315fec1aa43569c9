package ro.evvono.dvt.ai;

/**
 * @category info
 */
public enum AIConstants {
	/**
	 * Each holder is a single-value enum, so it cannot be instantiated or subclassed and serves
	 * only as a namespace for its static constants.
	 */
	INSTANCE;

	/**
	 * Settings for the Verissimo Auto-correct request that runs asynchronously.
	 */
	public enum VerissimoAutocorrect {
		INSTANCE;

		/**
		 * Timeout in miliseconds for the Verissimo Auto-correct future.
		 */
		public static final int VERISSIMO_AUTOCORRECT_FUTURE_TIMEOUT_MILISECONDS = 100;

	}

	/**
	 * Labels that tell which feature issued a symbol request, so one symbol lookup can serve both
	 * autocomplete and solving.
	 */
	public enum SymbolRequests {
		INSTANCE;

		/**
		 * Constant for string "Symbol autocomplete" (symbol request source).
		 * 
		 */
		public static final String AUTOCOMPLETE = "Symbol autocomplete";

		/**
		 * Constant for string "Symbol solving" (symbol request source).
		 * 
		 */
		public static final String SOLVING = "Symbol solving";

	}

	/**
	 * Lowercase keys and name prefixes used to build and recognise automatic prompt snippets;
	 * matching is by exact string, so any change must be made on every side that sends or parses
	 * them.
	 */
	public enum SnippetNames {
		INSTANCE;

		/**
		 * name for "language" value in message body to send snippet name;
		 *
		 */
		public static final String LANGUAGE = "language";

		/**
		 * name for "selected" value in message body that is sent to symbol info to compute snippet
		 * name;
		 * 
		 */
		public static final String SELECTED = "selected";

		/**
		 * name that prefixes the symbol info response for the automatic snippet "Examples of";
		 *
		 */
		public static final String EXAMPLES_OF = "examples of";

		/**
		 * name that prefixes the symbol info response for the automatic snippet "Usages of";
		 * 
		 */
		public static final String USAGES_OF = "usages of";

		/**
		 * name that prefixes the symbol info response for the automatic snippet "Recent code
		 * sections";
		 * 
		 */
		public static final String RECENT_CODE_SECTIONS = "recent code sections";

		/**
		 * name that prefixes the symbol info response for the automatic snippet "Recent code
		 * sections from open editors";
		 *
		 */
		public static final String RECENT_CODE_SECTIONS_FROM_OPEN_EDITORS = "recent code sections from open editors";

		/**
		 * name that prefixes the symbol info response for the automatic snippet "Outline of";
		 * 
		 */
		public static final String OUTLINE_OF = "outline of";

		/**
		 * name that prefixes the automatic snippet name with the filename;
		 * 
		 */
		public static final String FILENAME_OF = "filename of";

		/**
		 * name used to decide which selection type snippet should be sent;
		 * 
		 */
		public static final String SYMBOL = "symbol";

		/**
		 * name that prefixes the automatic snippet name with the design hierarchy;
		 * 
		 */
		public static final String DESIGN_HIERARCHY = "design hierarchy";

		/**
		 * name that prefixes the automatic snippet name with the verification hierarchy;
		 * 
		 */
		public static final String VERIFICATION_HIERARCHY = "verification hierarchy";

		/**
		 * name that prefixes the automatic snippet name with the problems from selected;
		 *
		 */
		public static final String PROBLEMS_FROM_SELECTED = "problems from selected";

		/**
		 * name that prefixes the automatic snippet name with the dependencies of;
		 * 
		 */
		public static final String DEPENDENCIES_OF = "dependencies of";

		/**
		 * name used to decide which selection type snippet should be sent;
		 * 
		 */
		public static final String CODE_BEFORE_SELECTION = "code before selection";

		/**
		 * name used to decide which selection type snippet should be sent;
		 * 
		 */
		public static final String CODE_AFTER_SELECTION = "code after selection";

		/**
		 * name of the clipboard snippet;
		 * 
		 */
		public static final String CLIPBOARD = "clipboard";

		/**
		 * Prefix for the automatic snippet that gives the kind of the container enclosing the
		 * selection.
		 */
		public static final String KIND_OF_SELECTED_CONTAINER = "kind of selected container";

		/**
		 * Prefix for the automatic snippet that gives the name of the container enclosing the
		 * selection.
		 */
		public static final String NAME_OF_SELECTED_CONTAINER = "name of selected container";

	}

	/**
	 * public enum containing names for some DVT AI settings.
	 * 
	 */
	public enum Settings {
		/**
		 * Each value is a full preference key, so renaming one drops any value users have already
		 * stored under the old key.
		 */
		INSTANCE;

		/**
		 * Language models.
		 * 
		 */
		public static final String LANGUAGE_MODELS = "DVT.AI.languageModels";

		/**
		 * If to pass the prompts from clipboard to the AI command.
		 * 
		 */
		public static final String CLIPBOARD_PROMPT_SNIPPET = "DVT.AI.clipboardPromptSnippet.enabled";

		/**
		 * AI Code Completion.
		 * 
		 */
		public static final String CODE_COMPLETION = "DVT.AI.codeCompletion.enabled";

		/**
		 * Markup language.
		 * 
		 */
		public static final String TOOLTIP_MARKUP_LANGUAGE = "DVT.tooltips.markupLanguage";

		/**
		 * Prompt send key.
		 * 
		 */
		public static final String SEND_KEY_PREFERENCE = "DVT.AI.chat.prompt.sendKey";

		/**
		 * Unrestricted bash tool commands.
		 * 
		 */
		public static final String BASH_TOOL_UNRESTRICTED_COMMANDS = "DVT.AI.bashToolUnrestrictedCommands";
	}

	/**
	 * public enum containing names for some session targets.
	 * 
	 */
	public enum SessionTarget {
		/**
		 * Identifiers sent as the target of an AI session; they are compared as exact strings.
		 */
		INSTANCE;

		/**
		 * Chat session.
		 * 
		 */
		public static final String CHAT = "chat";

		/**
		 * Code completion session.
		 * 
		 */
		public static final String CODE_COMPLETION = "code-completion";

		/**
		 * Problem Auto-correct session.
		 * 
		 */
		public static final String PROBLEM_AUTOCORRECT = "problem-autocorrect";

		/**
		 * Verissimo Auto-correct session.
		 * 
		 */
		public static final String VERISSIMO_AUTOCORRECT = "verissimo-autocorrect";

		/**
		 * Problem Explain session.
		 * 
		 */
		public static final String PROBLEM_EXPLAIN = "problem-explain";

		/**
		 * Verissimo failure explain session.
		 * 
		 */
		public static final String VERISSIMO_FAILURE_EXPLAIN = "verissimo-failure-explain";

		/**
		 * Specador Live Preview.
		 * 
		 */
		public static final String SPECADOR_LIVE_PREVIEW = "specador-live-preview";

		/**
		 * Commit message session.
		 * 
		 */
		public static final String COMMIT_MESSAGE = "git-source-control";

	}

	/**
	 * public enum containing names for property testers.
	 * 
	 */
	public enum PropertyTester {
		/**
		 * Property names used by property testers to enable or disable AI-dependent UI.
		 */
		INSTANCE;

		/**
		 * Property tester checking whether DVT AI is enabled.
		 * 
		 */
		public static final String DVT_IS_AI_ENABLED = "isAIEnabled";
	}

	/**
	 * Texts and limits for Problem Auto-correct; the default blueprint name matches the dialog
	 * title, but they are separate constants so either can change alone.
	 */
	public enum ProblemAutocorrect {
		INSTANCE;

		/**
		 * default blueprint name for Problem Auto-correct command.
		 * 
		 */
		public static final String PROBLEM_AUTOCORRECT_DEFAULT_BLUEPRINT_NAME = "Problem Auto-correct";

		/**
		 * Problem Auto-correct dialog title.
		 * 
		 */
		public static final String PROBLEM_AUTOCORRECT_DIALOG_TITLE = "Problem Auto-correct";

		/**
		 * Problem Auto-correct error title.
		 * 
		 */
		public static final String PROBLEM_AUTOCORRECT_ERROR = "Problem Auto-correct Error";

		/**
		 * Error message that shows a message saying that no blueprint was found.
		 * 
		 */
		public static final String BLUEPRINT_NOT_FOUND_ERROR_MSG = "Problem Auto-correct Error: No blueprint was found!";

		/**
		 * Error message that shows a message saying that no model was found.
		 * 
		 */
		public static final String MODEL_NOT_FOUND_ERROR_MSG = "Problem Auto-correct Error: No model was found!";

		/**
		 * Number of surrounding lines to expand surrounding code of `problem`(s).
		 * 
		 */
		public static final int NUMBER_OF_SURROUNDING_LINES_FOR_PROBLEMS = 3;

		/**
		 * Timeout for checking the model availability.
		 * 
		 */
		public static final int MODEL_AVAILABILITY_TIMEOUT_SECONDS = 10;

		/**
		 * Timeout for getting the response from AI backend when looking for blueprints with name
		 * `Problem Auto-correct`.
		 * 
		 */
		public static final int GET_BLUEPRINTS_FOR_PROBLEM_REQUEST_TIMEOUT_SECONDS = 10;

	}

	/**
	 * MCP settings kept apart from the AI settings; the nested Settings has the same simple name
	 * as AIConstants.Settings, so qualify it when both are imported.
	 */
	public enum MCP {
		INSTANCE;

		public enum Settings {
			INSTANCE;

			public static final String NOTIFY_AGENT_SKILLS_UPDATE = "DVT.MCP.notifyAgentSkillsUpdate.enabled";
		}
	}

	/**
	 * public enum containing names for AI commands.
	 * 
	 */
	public enum Commands {

		/**
		 * Open protect file command.
		 * 
		 */
		OPEN_PROTECT_FILE("DVT AI: Open Protect File", "ro.evvono.dvt.ai.OpenProtectFile"),
		/**
		 * Run last session in chat.
		 * 
		 */
		RUN_LAST_SESSION_IN_CHAT("DVT AI: Run Last Session in Chat", "ro.evvono.dvt.ai.RunLastSessionInChat"),
		/**
		 * Save chat session as blueprint command.
		 * 
		 */
		SAVE_CHAT_SESSION_AS_BLUEPRINT("DVT AI: Save Chat Session as Blueprint",
				"ro.evvono.dvt.ai.SaveChatSessionAsBlueprint"),
		/**
		 * Show all predefined commands.
		 * 
		 */
		SHOW_ALL_COMMANDS("DVT AI: Show All Commands", "ro.evvono.dvt.ai.SelectCommand"),
		/**
		 * Show chat history.
		 * 
		 */
		SHOW_CHAT_HISTORY("DVT AI: Show Chat History", "ro.evvono.dvt.ai.ShowHistory"),
		/**
		 * Show the last chat session.
		 * 
		 */
		SHOW_LAST_CHAT_SESSION("DVT AI: Show Last Chat Session", "ro.evvono.dvt.ai.ShowConversation"),
		/**
		 * Show blueprints.
		 * 
		 */
		SHOW_BLUEPRINTS("DVT AI: Show Blueprints", "ro.evvono.dvt.ai.ShowBlueprints"),
		/**
		 * Start a new chat session.
		 * 
		 */
		START_A_NEW_CHAT_SESSION("DVT AI: Start a New Chat Session", "ro.evvono.dvt.ai.OpenNewSession"),
		/**
		 * Start a new session based on a blueprint.
		 * 
		 */
		START_NEW_SESSION_FROM_BLUEPRINT("DVT AI: Start a New Session from Blueprint",
				"ro.evvono.dvt.ai.StartNewSessionFromBlueprint"),
		/**
		 * Send file to prompt.
		 * 
		 */
		SEND_FILE_TO_PROMPT("DVT AI: Send File to Prompt", "ro.evvono.dvt.ai.SendFileToPrompt"),
		/**
		 * Send selected lines to prompt as anchor.
		 * 
		 */
		SEND_SELECTED_LINES_TO_PROMPT_AS_ANCHOR("DVT AI: Send Selected Lines to Prompt as Anchor",
				"ro.evvono.dvt.ai.sendSelectedLinesToPromptAsAnchor"),
		/**
		 * Send selected lines to prompt as code block.
		 * 
		 */
		SEND_SELECTED_LINES_TO_PROMPT_AS_CODE_BLOCK("DVT AI: Send Selected Lines to Prompt as Code Block",
				"ro.evvono.dvt.ai.sendSelectedLinesToPromptAsCodeBlock"),
		/**
		 * Edit predefined blueprint.
		 * 
		 */
		EDIT_PREDEFINED_BLUEPRINT("DVT AI: Edit Predefined Blueprint", "ro.evvono.dvt.ai.editPredefinedBlueprint"),
		/**
		 * Edit predefined prompt snippet.
		 * 
		 */
		EDIT_PREDEFINED_PROMPT_SNIPPET("DVT AI: Edit Predefined Prompt Snippet",
				"ro.evvono.dvt.ai.editPredefinedPromptSnippet"),
		/**
		 * Edit predefined profile.
		 * 
		 */
		EDIT_PREDEFINED_PROFILE("DVT AI: Edit Predefined Profile", "ro.evvono.dvt.ai.editPredefinedProfile"),
		/**
		 * Edit Code Completion blueprint.
		 * 
		 */
		EDIT_CODE_COMPLETION_BLUEPRINT("DVT AI: Edit Code Completion Blueprint",
				"ro.evvono.dvt.ai.editCodeCompletionBlueprint"),
		/**
		 * Create new blueprint.
		 * 
		 */
		CREATE_NEW_BLUEPRINT("DVT AI: Create New Blueprint", "ro.evvono.dvt.ai.createNewBlueprint"),
		/**
		 * Create new Problem Auto-correct blueprint.
		 * 
		 */
		CREATE_NEW_PROBLEM_AUTOCORRECT_BLUEPRINT("DVT AI: Create New Problem Auto-correct Blueprint",
				"ro.evvono.dvt.ai.CreateNewProblemAutocorrectBlueprint"),
		/**
		 * Create new profile.
		 * 
		 */
		CREATE_NEW_PROFILE("DVT AI: Create New Profile", "ro.evvono.dvt.ai.createNewProfile"),
		/**
		 * Create new Verissimo Auto-correct blueprint.
		 * 
		 */
		CREATE_NEW_VERISSIMO_AUTOCORRECT_BLUEPRINT("DVT AI: Create New Verissimo Auto-correct Blueprint",
				"ro.evvono.dvt.ai.CreateNewVerissimoAutocorrectBlueprint"),
		/**
		 * Create new prompt snippet.
		 * 
		 */
		CREATE_NEW_PROMPT_SNIPPET("DVT AI: Create New Prompt Snippet", "ro.evvono.dvt.ai.createNewPromptSnippet"),
		/**
		 * Update language model configuration.
		 * 
		 */
		UPDATE_LANGUAGE_MODEL_CONFIGURATION("DVT AI: Update Language Model Configuration",
				"ro.evvono.dvt.ai.UpdateLanguageModelConfiguration"),
		/**
		 * Install Agent Skills command.
		 * 
		 */
		INSTALL_AGENT_SKILLS("DVT MCP: Install Agent Skills", "ro.evvono.dvt.ai.installAgentSkills"),
		/**
		 * Configure Agent Skills command.
		 *
		 */
		CONFIGURE_AGENT_SKILLS("DVT AI: Configure Agent Skills...", "ro.evvono.dvt.ai.configureAgentSkills");

		private final String commandName;
		private final String commandID;

		private Commands(String commandName, String commandID) {
			this.commandName = commandName;
			this.commandID = commandID;
		}

		/**
		 * @return "command ID" field
		 * 
		 */
		public String getCommandID() {
			return this.commandID;
		}

		/**
		 * @return "command name" field
		 * 
		 */
		public String getCommandName() {
			return this.commandName;
		}

		/**
		 * Reverse lookup by exact, case-sensitive display name; returns null when nothing matches
		 * and throws if name is null, because equals is called on the argument.
		 */
		public static String getCommandIDFromCommandName(String name) {
			for (Commands command : Commands.values()) {
				if (name.equals(command.commandName)) {
					return command.commandID;
				}
			}
			return null;
		}
	}

	/**
	 * Identifiers of the actions offered on generated code blocks.
	 */
	public enum CodeActions {
		INSTANCE;

		/**
		 * Insert at cursor Code Action.
		 * 
		 */
		public static final String INSERT_AT_CURSOR = "insert-at-cursor";

		/**
		 * Insert at cursor and compare Code Action.
		 * 
		 */
		public static final String INSERT_AT_CUROSR_AND_COMPARE = "insert-at-cursor-and-compare";

		/**
		 * Copy to clipboard Code Action.
		 * 
		 */
		public static final String COPY_TO_CLIPBOARD = "copy-to-clipboard";

		/**
		 * Insert in new file Code Action.
		 * 
		 */
		public static final String INSERT_IN_NEW_FILE = "insert-in-new-file";

	}

}
