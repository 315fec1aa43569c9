package ro.evvono.dvt.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;

import com.google.common.collect.Sets;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;

/**
 * Provides basic utilities for files, paths, comment text, problems and templates.
 */
public class BaseUtils {
	
	/**
	 * Gets the file extension for a file.
	 * @param file the file to get the extension from
	 * @return Extension of the file, or null if it has none
	 */
	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}
	
	/**
	 * Gets the file extension for a file name.
	 * @param fname the file name to get the extension from
	 * @return Extension of the file, or null if it has none
	 */
	public static String getFileExtension(String fname) {
		// A dot at index 0 is not treated as an extension separator, so a hidden name like
		// ".project" has no extension and yields null; a trailing dot ("a.") yields the empty
		// string.
		int lastIndexOfDot = fname.lastIndexOf('.');
		if (lastIndexOfDot > 0) {
			return fname.substring(lastIndexOfDot + 1);
		}
		else {
			return null;
		}
	}
	
	public static String getFileNameWithoutExtension(File file) {
		return stripFileExtension(file.getName());
	}
	
	public static String stripFileExtension(String fname) {
		// Same rule as getFileExtension: a leading dot does not count, so ".project" is returned
		// unchanged and "a.b.c" becomes "a.b".
		int lastIndexOfDot = fname.lastIndexOf('.');
		if (lastIndexOfDot > 0) {
			return fname.substring(0, lastIndexOfDot);
		}
		else {
			return fname;
		}
	}
	
	/**
	 * Convert a path to its canonical form.
	 * 
	 * @param path
	 *            - Path to convert
	 * @param toExisting
	 *            - If path does not exist, should it be converted?
	 */
	public static String toCanonicalPathIfExists(String path, boolean toExisting) {
		try {
			File f = new File(path);
			// With toExisting set, the path is canonicalized even when nothing exists at it;
			// otherwise a missing path is returned as given.
			if (toExisting || f.exists()) {
				return f.getCanonicalPath();
			}

			// Otherwise return the path unchanged
			return path;
		}
		catch (Exception e) {
			// Any failure while canonicalizing falls back to the input string, so callers never
			// see an exception from here.
			return path;
		}
	}
	
	/**
	 * Converts the given path to canonical if it points to something existing, otherwise to absolute
	 * @param pth the path to convert
	 * @return the string representing the canonical or absolute path to the file, as appropriate
	 * @see BaseUtils#toCanonicalAbsolutePath(File)
	 */
	public static String toCanonicalPath(IPath pth) {
		File file = pth.toFile();
		
		try {
			if (file.exists())
				return file.getCanonicalPath();
			else
				//the file does not exist, fall back to the absolute path
				return file.getAbsolutePath();
		} catch (Exception e) {
			// Canonicalization can fail on I/O errors even for an existing file; the absolute path
			// is the fallback in that case too.
			return file.getAbsolutePath();
		}
	}
	
	/**
	 * Converts the given path to canonical if it points to something existing, otherwise to absolute
	 * @param file the file to convert
	 * @return the string representing the canonical or absolute path to the file, as appropriate
	 * @see BaseUtils#toCanonicalAbsolutePath(File)
	 */
	public static String toCanonicalPath(File file) {
		try {
			if (file.exists())
				return file.getCanonicalPath();
			else
				//the file does not exist, fall back to the absolute path
				return file.getAbsolutePath();
		} catch (Exception e) {
			return file.getAbsolutePath();
		}
	}
	
	/**
	 * Resolves the path through {@link DVTFileUtils} and returns the result without its extension.
	 * 
	 * @param path the path to resolve
	 * @return the resolved path without extension, or null if path is null
	 */
	public static String resolvePathWithoutExtension(String path) {
		if (path == null) {
			return null;
		}
		// The resolved path, not the input, is what loses its extension, so the extension check
		// runs on whatever resolvePath returns.
		path = DVTFileUtils.getInstance().resolvePath(path);
		return stripFileExtension(path);
	}
	
	/**
	 * Converts the given path to a normalized string representation of the path
	 * using the {@link IPath#toOSString()} method. The only difference between
	 * this method and {@link IPath#toOSString()} is that the device id, if it
	 * exists (i.e. window device), is turned to uppercase.
	 * 
	 * @param path
	 *            - the path to convert
	 * @return the normalized string representation of the path
	 */
	public static String toNormalizedOSString(IPath path) {
		if (path == null) {
			return null;
		}		
		String device = path.getDevice(); 
		// Only a non-empty device is uppercased, so two spellings of the same drive ("c:" and
		// "C:") map to one string.
		if ((device != null) && (!device.isEmpty())){
			path = path.setDevice(device.toUpperCase());
		}
		
		return path.toOSString();
	}
	
	/**
	 * Resolves the given <b>File</b>'s absolute path through {@link #resolvePathWithoutExtension(String)}
	 * @param file the file to convert
	 * @return the resolved absolute path, without extension
	 */
	public static String toCanonicalAbsolutePath(File file) {
		// Despite the name, this does not canonicalize: it resolves the absolute path and strips
		// its extension.
		return BaseUtils.resolvePathWithoutExtension(file.getAbsolutePath());
	}
	
	/**
	 * Gets the file name (with the extension) for a file.
	 * @param file The file to get the name of
	 * @return Name of the file
	 */
	public static String getFileName(File file) {
		String fileName = file.getName();
		
		return fileName;
	}
	
	/**
	 * Gets the file name (with the extension) for a file.
	 * @param path The path of the file to get the name of
	 * @return Name of the file
	 */
	public static String getFileName(String path) {
		return getFileName(new File(path));
	}

	/**
	 * Get the parent directory for a path that points to a file or directory
	 * 
	 * @param path The path to the item
	 * @return The parent of the path
	 */
	public static String getParentPath(String path) {
		// Removing one segment from a single-segment relative path yields an empty path.
		return Path.fromOSString(path).removeLastSegments(1).toOSString();
	}
	
	/**
	 * Get the grandparent directory for a path that points to a file or a directory
	 * @param path The path to the item
	 * @return The grandparent of the path
	 */
	public static String getGrandparentPath(String path) {
		return Path.fromOSString(path).removeLastSegments(2).toOSString();
	}
	
	/**
	 * Preparse a comment text (as if obtained from Javadoc or similar) to mark on separate lines
	 * any new line, and also remove the leading and trailing decorations (composed of '-', '/' or '*').
	 * @param text the comment to process, including Javadoc-style tags
	 * @return a comment text, processed as needed
	 */
	public static String cleanCommentText(String text) {
		if ((text == null) || (text.isEmpty())) return "";
		
		StringBuilder sb = new StringBuilder();
		// First, split the text on its wrapped lines
		String[] lines = (text.contains("\n")||text.contains("\r"))?text.split("\r\n|\r|\n"):new String[]{text};
		for (int i =0;i<lines.length;i++) {
			// Trim the lines and handle things like "-----------", "*******", "/////////", "*\*****" and so on.
			lines[i]=trailingDecorationPattern.matcher(lines[i].trim()).replaceAll("").trim();
			sb.append(lines[i]);
			if (i<lines.length-1) {
				sb.append("\n");
			}
		}
		return sb.toString().trim();
	}
	
	/**
	 * Pattern for recognizing additional trailing decorations in comments: "-----", "******", "//////".<br>
	 * To be used with {@link #cleanCommentText(String)}.
	 */
	protected static final Pattern trailingDecorationPattern=
			Pattern.compile("^[-]+|[-]+$|^/+[-]*|[-]*/+$|^[*]+\\\\*|\\\\*[*]+$");

	/**
	 * Pattern for finding line breaks.<br>
	 * To be used with {@link #readLines(String, IProject, int, int)}.
	 */
	protected static final Pattern lineBreakPattern = Pattern.compile("(?:\\r\\n)|(?:[\\r\\n])");
	
	/**
	 * Delete a file or a directory recursively.<br>
	 * <b>Important:</b> Make sure you send a canonical path!
	 * @param fileOrDir <code>File</code> or directory to delete.
	 */
	public static void deleteRecursively(File fileOrDir) {
		
		try {
			// Resolve canonical paths (links and such)
			String canonicalPath = fileOrDir.getCanonicalPath();
			String absolutePath = fileOrDir.getAbsolutePath();
			
			// Check if they differ and if an exception for this case should be added
			boolean exceptionAdded = !(canonicalPath.equals(absolutePath));
			
			if (exceptionAdded) {
				
				// When the absolute path begins with the canonical one, deletion is skipped
				// entirely; this check must stay before any delete call.
				if (absolutePath.startsWith(canonicalPath)) {
					// Make sure we don't clean system files
					return;
				}
			}
		}
		catch (Exception e) {
			// If the canonical path cannot be resolved, the error is logged and deletion still
			// proceeds without the check above.
			DVTLogger.INSTANCE.logError(e);
		}
		
		if (fileOrDir.isDirectory()) {
			File[] entries = fileOrDir.listFiles();
			// listFiles returns null on an I/O error or when the directory cannot be read; the
			// directory itself is then left in place.
			if (entries == null) {
				return;
			}
			for (File child : entries) {
				if (child.isDirectory()) {
					// Subdirectories are emptied first because File.delete cannot remove a
					// non-empty directory; delete results are ignored, so partial deletion is
					// silent.
					deleteRecursively(child);
				}
				
				// Delete children
				child.delete();

			}
		}

		// Finally - delete the actual object
		fileOrDir.delete();
	}

	
	/**
	 * Combines two descriptions into one: part2 comes first and part1 is appended
	 * to it, separated by a space if part2 ends with a dot, or by a semicolon otherwise.
	 * If only one part is non-null and non-empty, only that part is used.
	 * @param part1 the first part, possibly empty or null
	 * @param part2 the second part, possibly null or empty
	 * @return the two parts combined, as described in the method description
	 */
	public static String combineDescriptions(String part1, String part2) {
		String result = "";
		if (part2 != null && !part2.isEmpty()) {
			result = Utils.formatDescription(part2);
			if (part1 != null && !part1.isEmpty()) {
				// Example: part2 "Done." and part1 "more" give "Done. more" (after formatting);
				// part2 "Done" gives "Done; more". The dot check uses the formatted part2.
				result = DVTStringUtil.concat(result, (result.endsWith("."))?" ":"; " ,Utils.formatDescription(part1));
			}
		}
		else if ((part1 != null) && (!part1.isEmpty())){
			result = Utils.formatDescription(part1);
		}
		return result;
	} 
	
	/**
	 * Read a range of lines from a file.<br>
	 * WARNING: This method will load the entire file in memory before attempting to extract the desired lines.
	 * 
	 * @param filePath - The canonical path of the file to extract lines from
	 * @param project The project to which the filePath argument is relative to
	 * @param firstLine - Zero-based, inclusive
	 * @param lastLine - Zero-based, inclusive
	 */
	public static String readLines(String filePath, IProject project, int firstLine, int lastLine) {
		
		// If the file has a document in the project, read from it
		String contents = readLinesFromDocument(filePath, project, firstLine, lastLine);
		// An open document in the project wins over the disk contents, so unsaved editor text is
		// what gets returned.
		if (contents != null) {
			return contents;
		}
		
		byte[] encoded;
		
		// Load the file in memory
		try {
			// The whole file is read into memory; an I/O error is logged and the empty string is
			// returned.
			encoded = Files.readAllBytes(Paths.get(filePath));
			
			// Decode the file as ASCII
			String fileAsString = new String(encoded, StandardCharsets.US_ASCII);
			
			// Lines are split on any of "\r\n", "\r" or "\n"; trailing empty lines are dropped by
			// String.split, so lines.length may be smaller than the file's line count.
			String[] lines = lineBreakPattern.split(fileAsString);
     	   
			// Extract lines
			firstLine = Math.max(firstLine, 0);
			// Both bounds are clamped; a range past the end, or with firstLine above lastLine,
			// yields the empty string rather than an exception.
			lastLine = Math.min(lastLine, lines.length - 1);
			
			StringBuilder sb = new StringBuilder();
			for (int i = firstLine; i <= lastLine; i++) {
				sb.append(lines[i]);
				if (i != lastLine) {
					// Lines are rejoined with the platform separator, not the file's own, and no
					// separator follows the last line.
					sb.append(System.lineSeparator());
				}
			}

			return sb.toString();
		}
		catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}
	
	/**
	 * Returns null whenever the document path cannot produce lines, which makes readLines fall
	 * back to reading the file from disk.
	 */
	private static String readLinesFromDocument(String filePath, IProject project, int firstLine, int lastLine) {
		if (project == null) {
			return null;
		}
		
		// Get the file and it's document
		IFile selectedFile = DVTFileUtils.getInstance().findFile(project, filePath);
		if (selectedFile == null) {
			return null;
		}
		IDocument document = DVTFileUtils.getInstance().getDocument(selectedFile);
		if (document == null) {
			return null;
		}
		
		// Get the lines
		firstLine = Math.max(firstLine, 0);
		lastLine = Math.min(lastLine, document.getNumberOfLines() - 1);
		
		// Empty range: return null.
		if (firstLine > lastLine) {
			// Returning null here (not "") sends an empty range on to the disk read in readLines,
			// which then returns "".
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = firstLine; i <= lastLine; i++) {
				if (i != lastLine) {
					// getLineLength includes the line's delimiter, so inner lines keep their own
					// original line breaks.
					sb.append(document.get(document.getLineOffset(i), document.getLineLength(i)));
				} else {
					String line = document.get(document.getLineOffset(i), document.getLineLength(i));
					String delim = document.getLineDelimiter(i);
					
					// Only the last line has its delimiter removed, matching the disk path where
					// no separator follows the last line.
					if (delim != null && line.endsWith(delim))
					{
					   line = line.substring(0, line.length() - delim.length());
					}
					sb.append(line);
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		return sb.toString();
	}
	
	/**
 	 * Problem categories checked per language
	 */
	private final static Map<LanguageKind, List<DVTProblemCategory>> categoriesByLanguage = new EnumMap<LanguageKind, List<DVTProblemCategory>>(LanguageKind.class) {
		private static final long serialVersionUID = 1L;

	{
		// Keys not put here, apart from none, map to null, and hasUnwaivedProblems then reports no
		// problems.
		put(LanguageKind.vho, Arrays.asList(
				// VHO
				DVTProblemCategory.vis_clone, 
				DVTProblemCategory.vis_width, 
				DVTProblemCategory.vis_type_usage, 
				DVTProblemCategory.vis_instance_comp, 
				DVTProblemCategory.vis_basics, 
				DVTProblemCategory.vis_comp_lib, 
				DVTProblemCategory.vis_if_size,
				DVTProblemCategory.vis_combinational_process,
				DVTProblemCategory.vis_reset
				));
		// The ver list repeats every vho category after its own, so ver files are also checked in
		// the vho categories.
		put(LanguageKind.ver, Arrays.asList(
				// VER
				DVTProblemCategory.vis_comp_usage,
				DVTProblemCategory.vis_instance_ports,
				DVTProblemCategory.vis_instance_size,
				DVTProblemCategory.vis_problem_stmt,
				DVTProblemCategory.vis_ifs_size,
				DVTProblemCategory.vis_temp,
				DVTProblemCategory.vis_vercomp_decls,
				DVTProblemCategory.vis_const,
				DVTProblemCategory.vis_conflict,
				DVTProblemCategory.vis_problem,
				DVTProblemCategory.vis_style,
				DVTProblemCategory.vis_comb,
				DVTProblemCategory.vis_type,
				DVTProblemCategory.vis_vlint,
				DVTProblemCategory.vis_verlog_undriven,				
				DVTProblemCategory.vis_ver_redundant_condition,				
				// VHO
				DVTProblemCategory.vis_clone, 
				DVTProblemCategory.vis_width, 
				DVTProblemCategory.vis_type_usage, 
				DVTProblemCategory.vis_instance_comp, 
				DVTProblemCategory.vis_basics, 
				DVTProblemCategory.vis_comp_lib, 
				DVTProblemCategory.vis_if_size,
				DVTProblemCategory.vis_combinational_process,
				DVTProblemCategory.vis_reset
				));
		// none maps to an empty list, so the category loop runs zero times and the result is
		// false.
		put(LanguageKind.none, Arrays.asList());
	}};
	
	/**
	 * Problem kinds checked per language by the "hasUnwaivedProblems" method
	 */	
	private final static Map<LanguageKind, Set<DVTProblemKind>> problemKindsByLanguage = new EnumMap<LanguageKind, Set<DVTProblemKind>>(LanguageKind.class) {

	private static final long serialVersionUID = 1L;

	{
		// Duplicates in this list are harmless because the values go into a set.
		put(LanguageKind.vho, Sets.newHashSet(
	    		
	    	DVTProblemKind.problem_usage_vhdl_no_default_value,
	    	DVTProblemKind.problem_usage_vhdl_no_reset_value,
	    	DVTProblemKind.problem_style_naming_const_vho,
	    	DVTProblemKind.problem_style_naming_signal_vho,
	    	DVTProblemKind.problem_style_naming_input_port_vho,
	    	DVTProblemKind.problem_style_naming_output_port_vho,
	    	DVTProblemKind.problem_style_naming_inout_port_vho,
	    	DVTProblemKind.problem_style_naming_variable_vho,
	    	DVTProblemKind.problem_style_naming_process_vho,
	    	DVTProblemKind.problem_style_one_line_multiple_instances_vho,
	    	DVTProblemKind.problem_style_more_than_one_instantiated_component_per_vhdl_design_unit,
	    	DVTProblemKind.problem_style_more_than_one_instantiated_component_per_vhdl_architecture,
	    	DVTProblemKind.problem_style_comment_not_indented_concurrent_assignment_vho,
	    	DVTProblemKind.problem_style_continuous_assignment_compress_case_vho,
	    	DVTProblemKind.problem_style_continuous_assignment_align_assignment_vho,
	    	DVTProblemKind.problem_style_generate_naming_vho,
	    	DVTProblemKind.problem_style_label_naming_vho,
	    	DVTProblemKind.problem_style_no_label,
	    	DVTProblemKind.problem_style_body_label_naming_vho,
	    	DVTProblemKind.problem_style_body_name_vho,
	    	DVTProblemKind.problem_style_body_file_name_vho,
	    	DVTProblemKind.problem_style_line_continuation_vho,
	    	DVTProblemKind.problem_style_constraint_naming_vho,
	    	DVTProblemKind.problem_style_comment_before_end_of_vho,
	    	DVTProblemKind.problem_style_generics_formal_short_name_vho,
	    	DVTProblemKind.problem_style_generics_formal_short_underscore_name_vho,
	    	DVTProblemKind.problem_style_generics_mixed_case_vho,
	    	DVTProblemKind.problem_style_generics_naming_vho,
	    	DVTProblemKind.problem_style_generics_uppercase_vho,
	    	DVTProblemKind.problem_style_ranges,
	    	DVTProblemKind.problem_style_clockname,
	    	DVTProblemKind.problem_style_line_length,
	    	
	    	DVTProblemKind.problem_usage_style_number_of_parentheses,
	    	DVTProblemKind.problem_usage_style_pfl,
	    	DVTProblemKind.problem_usage_style_remove_input_signals_from_sensitivity_list,
	    	DVTProblemKind.problem_usage_style_whitespaces_operator_vho,
	    	DVTProblemKind.problem_usage_style_whitespaces_parentheses_vho,
	    	DVTProblemKind.problem_usage_style_clog2,
	    	DVTProblemKind.problem_usage_style_no_other_clause_in_case,
	    	DVTProblemKind.problem_usage_fsm_style,
	    	DVTProblemKind.problem_usage_style_const,
	    	DVTProblemKind.problem_usage_style_pfl_no_assign_has_init,
	    	DVTProblemKind.problem_usage_style_pfl_has_assign_no_init,

	    	DVTProblemKind.problem_style_instantiation_with_named_association_vho,
	    	DVTProblemKind.problem_style_generics_named_association,
	    	DVTProblemKind.problem_style_instantiation_no_param_port_keyword,
	    	DVTProblemKind.problem_style_instantiation_logicality_vho,
	    	DVTProblemKind.problem_style_instantiation_parameter_port_connection_format_vho,
	    	DVTProblemKind.problem_style_instantiation_port_connection_sensitivity_vho,
	    	DVTProblemKind.problem_style_instantiation_port_connection_format_vho,
	    	DVTProblemKind.problem_style_no_instantiation,

	    	DVTProblemKind.problem_usage_basics_vhdl_igphic_signal_modification,
	    	DVTProblemKind.problem_usage_basics_vhdl_reset_not_used_for_all_flipflops,
	    	DVTProblemKind.problem_usage_basics_vhdl_clock_multiple_bits,
	    	DVTProblemKind.problem_usage_basics_vhdl_clock_edge_data_signal,
	    	DVTProblemKind.problem_usage_basics_vhdl_protected_identifier,
	    	DVTProblemKind.problem_usage_basics_vhdl_missing_clock,
	    	DVTProblemKind.problem_usage_basics_vhdl_reset_in_middle,
	    	DVTProblemKind.problem_usage_basics_vhdl_sensitivity_signals_missing,
	    	DVTProblemKind.problem_usage_basics_vhdl_sensitivity_signals_should_not_be,
	    	DVTProblemKind.problem_usage_basics_vhdl_sensitivity_signals_of_different_types,
	    	DVTProblemKind.problem_usage_basics_vhdl_if_else_on_bit_signals,
	    	DVTProblemKind.problem_usage_basics_vhdl_collapsing_signals,
	    	DVTProblemKind.problem_usage_basics_vhdl_attribute_maxdelay,
	    	DVTProblemKind.problem_usage_basics_vhdl_attribute_mindelay,
	    	DVTProblemKind.problem_usage_basics_vhdl_timescale_packages,
	    	DVTProblemKind.problem_usage_basics_assertions,
	    	DVTProblemKind.problem_usage_basics_vhdl_all_inputs_are_used,
	    	DVTProblemKind.problem_usage_basics_vhdl_all_assigned,
	    	DVTProblemKind.problem_usage_basics_vhdl_all_input_are_read,
	    	DVTProblemKind.problem_usage_basics_vhdl_async_if_clock_used,
	    	DVTProblemKind.problem_usage_basics_vhdl_delay_statement,
	    	DVTProblemKind.problem_usage_basics_vhdl_conditions_order_ifs,
	    	DVTProblemKind.problem_usage_basics_vhdl_default_params_always_match,
	    	DVTProblemKind.problem_usage_basics_vhdl_function_single_point,
	    	DVTProblemKind.problem_usage_basics_vhdl_constraint_verify,
	    	DVTProblemKind.problem_usage_basics_vhdl_constant_prog_assign,
	    	DVTProblemKind.problem_usage_basics_vhdl_undriven_output_signal,
	    	DVTProblemKind.problem_usage_basics_vhdl_undriven_inout_signal,
	    	DVTProblemKind.problem_usage_basics_vhdl_undriven_signal,
	    	DVTProblemKind.problem_usage_basics_vhdl_force_release,
	    	DVTProblemKind.problem_usage_basics_vhdl_wait_statement,
	    	DVTProblemKind.problem_usage_df,
	    	DVTProblemKind.problem_usage_detect_latches,
	    	DVTProblemKind.problem_usage_detect_latches_squashed,
	    	DVTProblemKind.problem_usage_style_number_of_parentheses,

	    	DVTProblemKind.problem_usage_unused_generics,
	    	DVTProblemKind.problem_usage_unused_input_port,
	    	DVTProblemKind.problem_logical_inversed_expression,
	    	DVTProblemKind.problem_logical_never_met_expression,
	    	DVTProblemKind.problem_logical_nested_if,
	    	DVTProblemKind.problem_logical_redundant_condition,
	    	DVTProblemKind.problem_usage_style_number_of_parentheses,
	    	DVTProblemKind.problem_usage_is_does_not_match,
	    	DVTProblemKind.problem_usage_operators_not_allowed,
	    	DVTProblemKind.problem_type_bit_std_implicit_conv,
	    	DVTProblemKind.no_space_before_after_comma,

	    	DVTProblemKind.incomplete_reset_condition,
	    	DVTProblemKind.redundant_asynch_logic,
	    	DVTProblemKind.redundant_comb_logic,
	    	DVTProblemKind.condition_order_if,
	    	DVTProblemKind.signal_never_read,
	    	DVTProblemKind.signal_never_assign,
	    	DVTProblemKind.signal_assign_before_tab,
	    	DVTProblemKind.signal_assign_before_and_during_tab,
	    	DVTProblemKind.signal_reset_or_assign_before,
	    	DVTProblemKind.signal_neverwritten,
	    	DVTProblemKind.wire_multiple_drivers,
	    	DVTProblemKind.never_full_case,
	    	DVTProblemKind.never_parallel_case,
	    	DVTProblemKind.structural_latch,
	    	DVTProblemKind.enum_not_defined_case,
	    	DVTProblemKind.always_not_combinatorial_assigned,
	    	DVTProblemKind.always_combinatorial_not_assigned,
	    	DVTProblemKind.wire_not_simple_assignment


	    ));
		
		// A problem counts only if its category is in categoriesByLanguage and its kind is in this
		// set; both maps must be kept in step for a language.
		put(LanguageKind.ver, Sets.newHashSet(
				DVTProblemKind.never_parallel_case,
				DVTProblemKind.never_full_case,
				DVTProblemKind.no_space_before_after_comma,
				DVTProblemKind.condition_order_if,
				DVTProblemKind.structural_latch,
				DVTProblemKind.enum_not_defined_case,
				DVTProblemKind.incomplete_reset_condition,
				DVTProblemKind.redundant_asynch_logic,
				DVTProblemKind.redundant_comb_logic,
				DVTProblemKind.signal_never_read,
				DVTProblemKind.signal_reset_or_assign_before,
				DVTProblemKind.signal_assign_before_tab,
				DVTProblemKind.always_not_combinatorial_assigned,
				DVTProblemKind.always_combinatorial_not_assigned,
				DVTProblemKind.signal_never_assign,
				DVTProblemKind.signal_neverwritten,
				DVTProblemKind.wire_not_simple_assignment,
				DVTProblemKind.wire_multiple_drivers)

	    );
	}};
	
	public static List<DVTProblemCategory> getProblemCategories(LanguageKind languageOfInterest)
	{
		return categoriesByLanguage.get(languageOfInterest);
	}
	
	private static Set<DVTProblemKind> getProblemKinds(LanguageKind languageOfInterest)
	{
		return problemKindsByLanguage.get(languageOfInterest);
	}
	
	/** 
	 * Checks whether the given file has unwaived problems of the kinds checked for the given language
	 * @param project the project of the file
	 * @param fileNameOrPath the file to check
	 * @param languageOfInterest the language whose problem categories and kinds are checked
	 * @return true if at least one such problem is found
	 */
	public static boolean hasUnwaivedProblems(IProject project, String fileNameOrPath, LanguageKind languageOfInterest) {
		
	    if ((project == null) || (fileNameOrPath == null) || (languageOfInterest == null))
	        return false;
	    
	    List<DVTProblemCategory> problemCategories = getProblemCategories(languageOfInterest);
	    Set<DVTProblemKind> problemKinds = getProblemKinds(languageOfInterest);
	    // A language missing from either map yields false instead of a NullPointerException.
	    if ((problemCategories != null) && (problemKinds != null)) { 
	    	for ( DVTProblemCategory category : problemCategories )
	    	{
				Collection<DVTProblem> categoryProblems = 
					DVTProblemManager.getInstance().getProblems(project, category, fileNameOrPath);
				if (categoryProblems != null && !categoryProblems.isEmpty())
				{
					for (DVTProblem problem : categoryProblems)
					{
						// The first unwaived problem of a listed kind ends the search; waived
						// problems never count.
						if ((!problem.isWaived()) &&
							(problemKinds.contains(problem.getKind()) ))
						{
							return true;
						}
					}
				}
	    	}
	    }
	    
	    return false;
	}	
	
	/**
	 * Returns the position where a certain operator with a given
	 * index is present.
	 * @param ops The operator list
	 * @param index The index of the operator to find the position for
	 * @return The location of the operator, or -1 if there is none
	 */
	public static int getOperatorOffset(List<IHidOperator> ops, int index) {
		
		// An out-of-range index or a null entry yields -1 instead of an exception; a null list
		// still throws.
		if ((index < 0) || (index >= ops.size()))
			return -1;
		
		IHidOperator op = ops.get(index);
		if (op == null)
			return -1;
		return op.getOccurrence().getOffset();
	}
	
	/**
	 * Tries to find the end of a "whole word" string from the given document
	 * starting from a given offset. If the behavior is uncertain, such as an
	 * empty or non-decidable input, the method returns -1.
	 * @param doc The document to get text from
	 * @param startOff The offset where to start reading
	 * @param forwards Search in which direction?
	 * @return -1 if the value cannot be determined. start of the end of the identifier if successfully determined.
	 */
	public static int findIdentifierEnd(IDocument doc, int startOff, final boolean forwards) {
		@SuppressWarnings("restriction")
		DVTCharacterScanner c = new DVTCharacterScanner(100,doc,Math.max(0,startOff),forwards);
		
		int ch = c.read();
		while (ch != -1) {
			// Check if the character is a valid identifier character, or not
			if (!Character.isJavaIdentifierPart((char)ch))
				return c.getOffset();
			ch = c.read();
		}
		
		// EOF or some other failure
		return -1;
	}

    /**
     * Checks whether any of the registered Nature contributors applies to the given project.
     * 
     * @param project
     *            - A reference to an IProject
     * @return - true if a Nature contributor applies to the project, false otherwise
     *         or on any error
     */
    public static boolean hasNatureContributor(IProject project) {
    	// Any exception from a contributor is swallowed and reported as false.
    	try {
	    	
	    	if (project == null)
	    	    return false;
	    	
	    	for (INatureContributor contributor : NatureContributors.getContributors()) {
				if (contributor.appliesTo(project)) {
					return true;
				}
	    	}
	    	
	    	return false;
    	}
    	catch (Exception ex) {
    		return false;
    	}
    }
	
	@SuppressWarnings("restriction")
	public static Template[] loadTemplates(IProject project, String templatesFileName) {
		// Templates are read from the project's ".dvt" folder; a missing or empty file gives an
		// empty array, never null.
		File file  = project.getLocation().append(".dvt").append(templatesFileName).toFile();
		
		if (file == null || !file.exists())
			return new Template[0];
		
		String contents = DVTFileUtils.getInstance().readContents(file);
		// The contents are read once only to detect an empty file; parsing rereads the file
		// through the reader below.
		if (contents.isEmpty()) {
			return new Template[0];
		}

		// Pull the templates from the locally stored template file
		TemplateReaderWriter reader = new TemplateReaderWriter();
		TemplatePersistenceData[] templateData = null;
		try (BufferedReader r = new BufferedReader(new FileReader(file)))
		{
			templateData = reader.read(r); 
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			return new Template[0];
		}

		if (templateData == null)
			return new Template[0];
			
		// Collect the enabled, non-deleted templates
		ArrayList<Template> templates = new ArrayList<Template>();
		for (TemplatePersistenceData data : templateData)
		{
			// Only enabled and non-deleted templates are returned.
			if (data.isEnabled() && !data.isDeleted()) {
				templates.add(data.getTemplate());
			}
		}

		// No templates... Return!
		if (templates.isEmpty())
			return new Template[0];
		return templates.toArray(new Template[templates.size()]);
	}
	
	@SuppressWarnings("restriction")
	public static void saveTemplates(IProject project, String templatesFileName, Template[] templateSet) {
		BufferedWriter r=null;
		try {
			// Nothing to do if the .dvt folder is missing
			File dvt = new File(project.getLocation().toFile(), ".dvt");
			// The ".dvt" folder is never created here; without it nothing is saved.
			if (!dvt.exists())
				return;
			File file = new File(dvt, templatesFileName);
		
			TemplateReaderWriter reader = new TemplateReaderWriter();
			// FileWriter truncates the existing file before the templates are written, so a
			// failure while saving can leave it empty or partial.
			r = new BufferedWriter(new FileWriter(file));
			List<TemplatePersistenceData> data = new LinkedList<TemplatePersistenceData>();
			for ( Template t : templateSet )
			{
				// Every saved template is stored as enabled.
				TemplatePersistenceData datum = new TemplatePersistenceData(t,true); 
				data.add(datum);
			}
			
			reader.save(data.toArray(new TemplatePersistenceData[0]),r);
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		} finally
		{
			// Closing happens in finally so the writer is released even when saving fails; r may
			// still be null here.
			DVTUtilsCommon.INSTANCE.closeClosable(r);
		}
	}
}
