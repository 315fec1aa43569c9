/*
 * Records one macro reference found while parsing: where it sits (parser path, line, start
 * offset), its attached comment, the macro name, its argument strings and a call flag. All of
 * these are set once by the constructor and read back through getters, with no setters. A static
 * name set, built once when the class loads, joins a fixed list of ovm_ and uvm_ macro names with
 * the macro names supplied by DVTBreakpointUtils. Two getters derive text: one joins the arguments
 * with ", " and one adds a leading backtick to the name.
 */
package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;

import ro.evvono.dvt.debug.ui.breakpoints.DVTBreakpointUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfMacroRefInfo implements Serializable
{
	/**
	 * Public and mutable; the static block fills it. Lookups with contains are exact,
	 * case-sensitive matches on names without the leading backtick.
	 */
	public static final HashSet<String> ALLOWED_REFERENCES;
	
	static
	{
		// Names listed here have no backtick, matching what getMacroName returns rather than
		// getFullMacroName.
		String[] macros = {			
			"ovm_field_utils_begin",
			"ovm_field_utils_end",
			"ovm_component_utils",
			"ovm_component_param_utils",
			"ovm_component_utils_begin",
			"ovm_component_param_utils_begin",
			"ovm_component_utils_end",
			"ovm_object_utils",
			"ovm_object_param_utils",
			"ovm_object_utils_begin",
			"ovm_object_param_utils_begin",
			"ovm_object_utils_end",
			"ovm_sequence_utils",
			"ovm_sequence_utils_begin",
			"ovm_sequence_utils_end",
			"ovm_sequencer_utils",
			"ovm_sequencer_param_utils",
			"ovm_sequencer_utils_begin",
			"ovm_sequencer_param_utils_begin",
			"ovm_sequencer_utils_end",
			"ovm_field_int",
			"ovm_field_object",
			"ovm_field_string",
			"ovm_field_enum",
			"ovm_field_real",
			"ovm_field_event",
			"ovm_field_sarray_int",
			"ovm_field_sarray_object",
			"ovm_field_sarray_string",
			"ovm_field_sarray_enum",
			"ovm_field_array_int",
			"ovm_field_array_object",
			"ovm_field_array_string",
			"ovm_field_array_enum",
			"ovm_field_queue_int",
			"ovm_field_queue_object",
			"ovm_field_queue_string",
			"ovm_field_queue_enum",
			"ovm_field_aa_int_string",
			"ovm_field_aa_object_string",
			"ovm_field_aa_string_string",
			"ovm_field_aa_object_int",
			"ovm_field_aa_int_int",
			"ovm_field_aa_int_int_unsigned",
			"ovm_field_aa_int_integer",
			"ovm_field_aa_int_integer_unsigned",
			"ovm_field_aa_int_byte",
			"ovm_field_aa_int_byte_unsigned",
			"ovm_field_aa_int_shortint",
			"ovm_field_aa_int_shortint_unsigned",
			"ovm_field_aa_int_longint",
			"ovm_field_aa_int_longint_unsigned",
			"ovm_field_aa_int_key",
			"ovm_field_aa_int_enumkey",
			"ovm_do",
			"ovm_do_pri",
			"ovm_do_with",
			"ovm_do_pri_with",
			"ovm_do_on",
			"ovm_do_on_pri",
			"ovm_do_on_with",
			"ovm_do_on_pri_with",
			"ovm_send",
			"ovm_send_pri",
			"ovm_rand_send",
			"ovm_rand_send_pri",
			"ovm_rand_send_with",
			"ovm_rand_send_pri_with",
			"uvm_field_utils_begin",
			"uvm_field_utils_end",
			"uvm_component_utils",
			"uvm_component_param_utils",
			"uvm_component_utils_begin",
			"uvm_component_param_utils_begin",
			"uvm_component_utils_end",
			"uvm_object_utils",
			"uvm_object_param_utils",
			"uvm_object_utils_begin",
			"uvm_object_param_utils_begin",
			"uvm_object_utils_end",
			"uvm_sequence_utils",
			"uvm_sequence_utils_begin",
			"uvm_sequence_utils_end",
			"uvm_sequencer_utils",
			"uvm_sequencer_param_utils",
			"uvm_sequencer_utils_begin",
			"uvm_sequencer_param_utils_begin",
			"uvm_sequencer_utils_end",
			"uvm_field_int",
			"uvm_field_object",
			"uvm_field_string",
			"uvm_field_enum",
			"uvm_field_real",
			"uvm_field_event",
			"uvm_field_sarray_int",
			"uvm_field_sarray_object",
			"uvm_field_sarray_string",
			"uvm_field_sarray_enum",
			"uvm_field_array_int",
			"uvm_field_array_object",
			"uvm_field_array_string",
			"uvm_field_array_enum",
			"uvm_field_queue_int",
			"uvm_field_queue_object",
			"uvm_field_queue_string",
			"uvm_field_queue_enum",
			"uvm_field_aa_int_string",
			"uvm_field_aa_object_string",
			"uvm_field_aa_string_string",
			"uvm_field_aa_object_int",
			"uvm_field_aa_int_int",
			"uvm_field_aa_int_int_unsigned",
			"uvm_field_aa_int_integer",
			"uvm_field_aa_int_integer_unsigned",
			"uvm_field_aa_int_byte",
			"uvm_field_aa_int_byte_unsigned",
			"uvm_field_aa_int_shortint",
			"uvm_field_aa_int_shortint_unsigned",
			"uvm_field_aa_int_longint",
			"uvm_field_aa_int_longint_unsigned",
			"uvm_field_aa_int_key",
			"uvm_field_aa_int_enumkey",
			"uvm_do",
			"uvm_do_pri",
			"uvm_do_with",
			"uvm_do_pri_with",
			"uvm_do_on",
			"uvm_do_on_pri",
			"uvm_do_on_with",
			"uvm_do_on_pri_with",
			"uvm_send",
			"uvm_send_pri",
			"uvm_rand_send",
			"uvm_rand_send_pri",
			"uvm_rand_send_with",
			"uvm_rand_send_pri_with",
			"uvm_object_abstract_utils",
			"uvm_object_abstract_param_utils",
			"uvm_object_abstract_utils_begin",
			"uvm_object_abstract_param_utils_begin",
			"uvm_component_abstract_utils",
			"uvm_component_abstract_param_utils",
			"uvm_component_abstract_utils_begin",
			"uvm_component_abstract_param_utils_begin"
		};

		ALLOWED_REFERENCES = new HashSet<String>(Arrays.asList(macros));
		// Runs after the fixed list is added, so the DVTBreakpointUtils singleton is reached
		// whenever this class is initialized. Any names it returns that are already present are
		// kept once, because the set drops duplicates.
		ALLOWED_REFERENCES.addAll(DVTBreakpointUtils.INSTANCE.getUvmMessageMacros());
	}
	
	private static final long serialVersionUID = 1L;
	private String[] fMacroParameters;
	private int fLine;
	private ParserPath fParserPath;
	private CommentBlock fComment;
	private String fMacroName;
	private boolean fCall;
	private int fStartOffset;
	
	/**
	 * The parameters array is stored as passed, not copied, so later changes the caller makes to
	 * it show through getParams and getParamsString.
	 */
	public RfMacroRefInfo(ParserPath currentPath, int line, int startOffset, CommentBlock comment, String macroName, String[] parameters, boolean call)
	{
		fMacroParameters = parameters;
		fLine = line;
		fStartOffset = startOffset;
		fParserPath = currentPath;
		fMacroName = macroName;
		fComment = comment;
		fCall = call;
	}
	
	public String[] getParams()
	{
		return fMacroParameters;
	}
	
	/**
	 * Builds the argument list as one string for display, in array order.
	 */
	public String getParamsString()
	{
		String str = "";
		// Each argument is followed by ", ". For {"a", "b"} this gives "a, b, ". A null array
		// throws NullPointerException here.
		for (String p : fMacroParameters)
			str += p + ", ";
		
		// Drops the trailing ", ", so "a, b, " becomes "a, b". An empty array leaves str as "",
		// which is returned unchanged and never reaches substring.
		if (str.length() > 2)
			return str.substring(0, str.length() - 2);
		else
			return str;
	}

	public int getLine()
	{
		return fLine;
	}
	
	public int getStartOffset()
	{
		return fStartOffset;
	}

	public ParserPath getParserPath()
	{
		return fParserPath;
	}

	public CommentBlock getComment()
	{
		return fComment;
	}

	public String getMacroName()
	{
		return fMacroName;
	}
	
	/**
	 * Adds the backtick that SystemVerilog puts before a macro use. For example, "uvm_info"
	 * becomes "`uvm_info".
	 */
	public String getFullMacroName()
	{
		return "`" + fMacroName;
	}

	/**
	 * Returns the call flag exactly as given to the constructor; nothing in this class derives or
	 * changes it.
	 */
	public boolean isCall()
	{
		return fCall;
	}
}
