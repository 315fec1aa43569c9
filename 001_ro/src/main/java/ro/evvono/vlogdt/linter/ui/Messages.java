package ro.evvono.vlogdt.linter.ui;

/**
 * Texts of the linter's report pages (main page, checks browser, architecture panel, top bar).
 */
public final class Messages {

	/**
	 * Holds only static texts; no instances.
	 */
	private Messages() {
	}

	// Architecture page
	public static String ArchitectureDoublePanel_Page_Title = "Architecture";
	public static String ArchitectureDoublePanel_Page_Description = "The verification components found in the project, by kind. Move a class between kinds to change how the checks see it.";

	// Checks browser: tables
	public static String ChecksTreeBrowser_Categories_Table_Column_1 = "Category";
	public static String ChecksTreeBrowser_Categories_Table_Column_2 = "Status";
	public static String ChecksTreeBrowser_Categories_Table_Column_3 = "Enabled Checks";
	public static String ChecksTreeBrowser_Categories_Table_Column_4 = "Description";
	/**
	 * The checks table has no Column_1 text here; its headers start at column 2.
	 */
	public static String ChecksTreeBrowser_Checks_Table_Column_2 = "Line";
	public static String ChecksTreeBrowser_Checks_Table_Column_3 = "File";
	public static String ChecksTreeBrowser_Checks_Table_Column_4 = "Details";
	public static String ChecksTreeBrowser_Summary_Table_Column_1 = "Check";
	public static String ChecksTreeBrowser_Summary_Table_Column_2 = "Status";
	public static String ChecksTreeBrowser_Summary_Table_Column_3 = "Hits";
	public static String ChecksTreeBrowser_Summary_Table_Column_4 = "Description";
	public static String ChecksTreeBrowser_Summary_Table_Title = "Summary";
	public static String ChecksTreeBrowser_Summary_Table_Description = "All the checks that ran, with their status and number of hits.";

	// Checks browser: page, filters, status
	public static String ChecksTreeBrowser_Page_Title = "Checks";
	public static String ChecksTreeBrowser_Page_Description = "Browse the checks by category, see their hits and change their status.";
	public static String ChecksTreeBrowser_Page_Generate_Rules_Doc_Button = "Generate Rules Documentation";
	public static String ChecksTreeBrowser_Checks_Status = "Status:";
	public static String ChecksTreeBrowser_Filter_Hide_Label = "Hide:";
	public static String ChecksTreeBrowser_Predefined_Filter_Label = "Filter:";
	/**
	 * Two equal "Show all" texts are kept apart: one is a label and one is a filter entry, so
	 * either can change on its own.
	 */
	public static String ChecksTreeBrowser_Predefined_Filter_Label_Show_All = "Show all";
	public static String ChecksTreeBrowser_Predefined_Filter_Show_All = "Show all";
	public static String ChecksTreeBrowser_Predefined_Filter_Show_All_And_Disabled = "Show all, including disabled";
	public static String ChecksTreeBrowser_Predefined_Filter_Show_Only_Disabled = "Show only disabled";
	public static String ChecksTreeBrowser_Predefined_Filter_Show_Only_Errors = "Show only errors";
	/**
	 * These entries follow the "Hide:" label, so each names what gets hidden, not what is shown.
	 */
	public static String ChecksTreeBrowser_Predefined_Filter_Hide_Automatic = "Automatic checks";
	public static String ChecksTreeBrowser_Predefined_Filter_Hide_Manual = "Manual checks";
	public static String ChecksTreeBrowser_Predefined_Filter_Hide_NonAutofixable = "Checks without autofix";
	public static String ChecksTreeBrowser_Predefined_Filter_Hide_Passed = "Passed checks";
	/**
	 * Shown only for checks done by hand; the two radio texts below are the answers it offers.
	 */
	public static String ChecksTreeBrowser_Manual_Checks_Description_Label = "This check is done by hand. Mark the result of your review:";
	public static String ChecksTreeBrowser_Manual_Checks_Radio_Passed = "Passed";
	public static String ChecksTreeBrowser_Manual_Checks_Radio_Failed = "Failed";

	// Checks browser: summary
	public static String ChecksTreeBrowser_Summary_Item = "Summary";
	public static String ChecksTreeBrowser_Summary_Score = "Score";
	public static String ChecksTreeBrowser_Summary_Hits = "Hits";
	/**
	 * Score labels end in a colon because a count is shown after them.
	 */
	public static String ChecksTreeBrowser_Summary_Checks_Score_Label = "Checks:";
	public static String ChecksTreeBrowser_Summary_Passed_Score_Label = "Passed:";
	public static String ChecksTreeBrowser_Summary_Failures_Score_Label = "Failures:";
	public static String ChecksTreeBrowser_Summary_Warnings_Score_Label = "Warnings:";
	public static String ChecksTreeBrowser_Summary_Infos_Score_Label = "Infos:";
	public static String ChecksTreeBrowser_Summary_Disabled_Score_Label = "Disabled:";

	// Report editor: tabs and main page
	public static String OVMComplianceReport_Main_Tab = "Main";
	public static String OVMComplianceReport_Checks_Tab = "Checks";
	public static String OVMComplianceReport_Architecture_Tab = "Architecture";
	public static String OVMComplianceReport_Waivers_Tab = "Waivers";
	/**
	 * Each main page entry has a Title, a Description and a Big_Button_TT text.
	 */
	public static String OVMComplianceReport_Main_Page_Checks_Title = "Checks";
	public static String OVMComplianceReport_Main_Page_Checks_Description = "Browse the checks, their status and their hits.";
	public static String OVMComplianceReport_Main_Page_Checks_Big_Button_TT = "Open the checks page";
	public static String OVMComplianceReport_Main_Page_Architecture_Title = "Architecture";
	public static String OVMComplianceReport_Main_Page_Architecture_Description = "See and edit the verification components the checks work on.";
	public static String OVMComplianceReport_Main_Page_Architecture_Big_Button_TT = "Open the architecture page";
	public static String OVMComplianceReport_Main_Page_Waivers_Title = "Waivers";
	public static String OVMComplianceReport_Main_Page_Waivers_Description = "Add and edit the waivers applied to the hits.";
	public static String OVMComplianceReport_Main_Page_Waivers_Big_Button_TT = "Open the waivers page";
	public static String OVMComplianceReport_Main_Page_Export_Title = "Export";
	public static String OVMComplianceReport_Main_Page_Export_Description = "Save the report to a file.";
	public static String OVMComplianceReport_Main_Page_Export_Big_Button_TT = "Export the report";
	public static String OVMComplianceReport_Main_Page_Open_Title = "Open";
	public static String OVMComplianceReport_Main_Page_Open_Description = "Load a report saved before.";
	public static String OVMComplianceReport_Main_Page_Open_Big_Button_TT = "Open a saved report";

	// Report editor: top bar
	public static String OVMComplianceReport_Top_Bar_Date_Format = "yyyy-MM-dd HH:mm:ss";
	public static String OVMComplianceReport_Top_Bar_Refresh_Button = "Refresh";
	public static String OVMComplianceReport_Top_Bar_Refresh_Button_TT = "Run the linter again";
	public static String OVMComplianceReport_Top_Bar_Refresh_Failed_Button = "Refresh Failed";
	public static String OVMComplianceReport_Top_Bar_Refresh_Failed_Button_TT = "Run again only the checks that failed";
	public static String OVMComplianceReport_Top_Bar_Changes_Mode_Button = "Changes";
	public static String OVMComplianceReport_Top_Bar_Current_Mode_Button = "Current";
	/**
	 * "Changes" mode compares against a baseline; "Current" shows every hit.
	 */
	public static String OVMComplianceReport_Top_Bar_Show_Changes_Button_TT = "Show only the hits that changed since the baseline";
	public static String OVMComplianceReport_Top_Bar_Show_Current_Button_TT = "Show all the current hits";
	public static String OVMComplianceReport_Top_Bar_Status_Updated = "Report is up to date.";
	/**
	 * Dirty_1 to Dirty_6 are told apart only by number, so renumbering them changes which message
	 * each case shows.
	 */
	public static String OVMComplianceReport_Top_Bar_status_Dirty_1 = "The architecture changed. Refresh to update the report.";
	public static String OVMComplianceReport_Top_Bar_status_Dirty_2 = "The source code changed. Refresh to update the report.";
	public static String OVMComplianceReport_Top_Bar_status_Dirty_3 = "The preferences changed. Refresh to update the report.";
	public static String OVMComplianceReport_Top_Bar_status_Dirty_4 = "Linting was canceled. The report is incomplete.";
	public static String OVMComplianceReport_Top_Bar_status_Dirty_5 = "The waivers changed. Refresh to update the report.";
	public static String OVMComplianceReport_Top_Bar_status_Dirty_6 = "The waivers changed. Apply them again to update the waived hits.";
	/**
	 * Errors, time limits and memory messages each say whether the report is complete, so users
	 * know whether to trust the hit counts.
	 */
	public static String OVMComplianceReport_Top_Bar_Errors = "Linting ended with errors. The report may be incomplete.";
	public static String OVMComplianceReport_Top_Bar_Timedout_Process = "Linting stopped: the process time limit was reached.";
	public static String OVMComplianceReport_Top_Bar_Timedout_Session = "Linting stopped: the session time limit was reached.";
	public static String OVMComplianceReport_Top_Bar_Timedout_Checks = "Some checks stopped: their time limit was reached.";
	public static String OVMComplianceReport_Top_Bar_Memory_Error = "Linting stopped: memory ran out. The report is incomplete.";
	public static String OVMComplianceReport_Top_Bar_Memory_Warning = "Memory is running low; the report may be incomplete.";
}
