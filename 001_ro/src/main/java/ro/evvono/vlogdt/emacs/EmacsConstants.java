/*
 * Names of Emacs verilog-mode batch functions, the kind of function string an EmacsJob passes
 * after -f.
 */
package ro.evvono.vlogdt.emacs;

public interface EmacsConstants {
	//emacs functions
	
	public static final String FUN_AUTO = "verilog-batch-auto";
	public static final String FUN_DEL_AUTO = "verilog-batch-delete-auto";
	public static final String FUN_INJ_AUTO = "verilog-batch-inject-auto";
	public static final String FUN_INDENT = "verilog-batch-indent";
}
