/*
 * Holds the soscmd program name and the subcommand strings that SOSHandler places after it in
 * command lists; most subcommands end in a space, while diff and status do not.
 */
package SelleNix;

public interface SosBase {
	static final String SOSCMD = "soscmd";
	static final String SOS_HIST_CMD = "hist ";
	static final String SOS_CREATE_CMD = "create ";
	static final String SOS_CO_CMD = "co ";
	static final String SOS_CI_CMD = "ci ";
	static final String SOS_DISC_CMD = "disc ";
	static final String SOS_USEREV_CMD = "userev ";
	static final String SOS_UPDATE_CMD = "update ";
	static final String SOS_SEL_CMD = "select ";
	static final String SOS_GUI_CMD = "gui  ";
	static final String SOS_DIFF_CMD = "diff";
	static final String SOS_STATUS_CMD = "status";
}
