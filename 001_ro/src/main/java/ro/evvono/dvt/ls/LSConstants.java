/*
 * Collects constants used by the language server: a license error message, a relative tasks.json
 * path, and enums for VS Code command ids, UI part ids, diagram kinds, design-diagram action
 * labels and DVT command ids.
 */
package ro.evvono.dvt.ls;

public class LSConstants {
	// license
	public final static String LICENSE_CHECKOUT_ERROR = "Error while checking-out the license!";
	
	/**
	 * Built with the platform's file.separator and starting with a separator, so it must be
	 * appended to a folder path, e.g. "/.vscode/tasks.json" on Unix.
	 */
	private final static String vscodeDirectory = System.getProperty("file.separator") + ".vscode";
	public final static String tasksJsonPath = vscodeDirectory + System.getProperty("file.separator") + "tasks.json";
	
	/**
	 * Each id is a built-in VS Code command identifier passed to the editor to execute.
	 */
	public enum VSCodeCommands {
		TRIGGER_CONTENT_ASSIST("editor.action.triggerSuggest"), 
		OPEN_SETTINGS("workbench.action.openSettings");
		
		/**
		 * Reachable both directly, because it is public, and through getId.
		 */
		public final String id;
		
		private VSCodeCommands(String id) {
			this.id = id;
		}
		
		public String getId() {
			return this.id;
		}
	}
	
	
	/**
	 * Carries no payload, so only the constant's name identifies each part.
	 */
	public enum PartsIDs {
		EDITOR,
		DH_BREADCRUMB,
		LAZY_DH_VIEW_INSTANCE_PANEL,
		LAZY_DH_VIEW_PORTS_PANEL,
		LAZY_VERIFICATION_HIERARCHY_VIEW,
		REGISTERS_VIEW,
		LAYERS_VIEW,
	}
	
	public enum DiagramKinds {
		GENERATING,
		WAVEDROM,
		BITFIELD,
		MERMAID,
		UML,
		SCHEMATIC,
		BLOCK,
		FLOW,
		FSM,
		CH,
		CH_FILE,
		WAVE_VIEWER;
	}

	/**
	 * The text field holds the human-readable menu label, not an identifier.
	 */
	public enum DesignDiagramActions {
		STEP_INTO("Step Into"),
		STEP_OUT("Step Out"),
		GO_TO_DECLARATION("Go to Declaration"),
		GO_TO_SOURCE("Go to Source"),
		SHOW_CONNECTIONS("Show Connections"),
		SHOW_CONNECTIONS_BETWEEN("Show Connections Between"),
		SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC("Show Connections Between (Schematic)"),
		DELETE("Delete"),
		COLLAPSE("Collapse"),
		EXPAND("Expand"),
		SHOW_DESTINATIONS("Show Destinations"),
		SHOW_SOURCES("Show Sources"),
		REFRESH("Refresh");
		
		private final String text;
		
		private DesignDiagramActions(String text) {
			this.text = text;
		}
		
		public String getText() {
			return this.text;
		}
	}

	/**
	 * Ids use the "dvt." prefix, unlike the built-in ids in VSCodeCommands.
	 */
	public enum DVTCommands {
		CODE_FACTORY_LOAD_TEMPLATE("dvt.codeFactory.loadTemplate"), 
		CODE_FACTORY_CLEAR_INPUT("dvt.codeFactory.clearFactoryInput"), 
		SHOW_CONSTRAINTS("dvt.references.showConstraints"),
		SHOW_BC_QUICK_REFERENCE("dvt.buildConfig.showQuickReference"),
		SHOW_LANGUAGE_SERVERS("dvt.languageServer.showView"),
		REPOR_AN_ISSUE("dvt.reportIssue"),
		OPEN_LICENSE_OUTPUT("dvt.license.openLicenseOutput");
		
		public final String id;
		
		private DVTCommands(String id) {
			this.id = id;
		}
		
		public String getId() {
			return this.id;
		}
	}
	
	
}
