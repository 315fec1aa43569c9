package ro.evvono.vlogdt.ui.macroexpansion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.IDefinesProvider;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.ui.actions.MacroExpandActionUtils;

/**
 * Expands the Verilog macro calls found in a text, level by level, using the macros that the
 * project knows at the given line of the given file.
 * 
 * A macro met again inside its own expansion is left as written, so a self-referencing macro
 * ends the expansion instead of recursing forever.
 */
public class MacroExpander {

	/**
	 * Expands the macro calls of a text that stands on a single line of a file.
	 * 
	 * @param scanner the scanner that isolates the macro calls
	 * @param monitor progress monitor; a cancel stops the expansion (may be null)
	 * @param defines the defines used for nested macro references in the replacements (may be null)
	 * @param text the text to expand
	 * @param project the project that holds the macro definitions
	 * @param contentType the partition the text starts in (comment, string, escaped id or code)
	 * @param maxLevel how many levels of macro calls are expanded (1 expands only the calls of the text)
	 * @param line the line of the text in its file; the macros defined before it are used
	 * @param path the file of the text
	 * @param format true to put each statement of the result on its own line
	 * @param keepQuotedArgs true to keep the arguments holding quotes as they are given
	 * @return the expanded text, the text itself when it calls no known macro
	 */
	public static String expand(MacroScanner scanner, IProgressMonitor monitor, IDefinesProvider defines, String text,
			RfProject project, String contentType, int maxLevel, int line, ParserPath path, boolean format,
			boolean keepQuotedArgs) throws VlogException {
		return expand(scanner, monitor, defines, text, project, contentType, maxLevel, line, line, path, format,
				keepQuotedArgs, false);
	}

	/**
	 * Expands the macro calls of a text that spans the lines startLine..endLine of a file. The
	 * macros are the ones defined before endLine; a `define inside the text hides the name for the
	 * rest of the text.
	 * 
	 * @param inline true to wrap every expanded call of the text in the inline expansion markers
	 */
	public static String expand(MacroScanner scanner, IProgressMonitor monitor, IDefinesProvider defines, String text,
			RfProject project, String contentType, int maxLevel, int startLine, int endLine, ParserPath path,
			boolean format, boolean keepQuotedArgs, boolean inline) throws VlogException {
		if (text == null)
			return null;
		scanner.setStateForToken(contentType);
		Expansion expansion = new Expansion(scanner, monitor, defines, project, path, endLine, keepQuotedArgs, inline,
				null);
		String result = expansion.expandLevel(text, maxLevel, startLine, new HashSet<String>(), true, null);
		return format ? format(result, "\n") : result;
	}

	/**
	 * Expands all the macro calls of a whole file.
	 * 
	 * @param document the document of the file; gives the line delimiter of the result (may be null)
	 * @param editor the editor of the file; gives the line delimiter of the inline markers
	 * @param targetOffset an offset in the text, moved to the same place in the expanded text
	 *        (into the start of an expansion when it stood inside a macro call); may be null
	 */
	public static String expandAll(MacroScanner scanner, IProgressMonitor monitor, IDefinesProvider defines,
			String text, RfProject project, int maxLevel, int endLine, ParserPath path, boolean format,
			boolean keepQuotedArgs, boolean inline, IDocument document, ITextEditor editor, AtomicInteger targetOffset)
			throws VlogException {
		if (text == null)
			return null;
		scanner.setStateForToken(null);
		Expansion expansion = new Expansion(scanner, monitor, defines, project, path, endLine, keepQuotedArgs, inline,
				editor);
		String result = expansion.expandLevel(text, maxLevel, 0, new HashSet<String>(), true, targetOffset);
		if (!format)
			return result;
		String delimiter = document == null ? "\n" : TextUtilities.getDefaultLineDelimiter(document);
		return format(result, delimiter);
	}

	/**
	 * The state of one expansion run.
	 */
	private static class Expansion {
		private final MacroScanner scanner;
		private final IProgressMonitor monitor;
		private final IDefinesProvider defines;
		private final RfProject project;
		private final ParserPath path;
		private final int lookupLine;
		private final boolean keepQuotedArgs;
		private final boolean inline;
		private final ITextEditor editor;

		Expansion(MacroScanner scanner, IProgressMonitor monitor, IDefinesProvider defines, RfProject project,
				ParserPath path, int lookupLine, boolean keepQuotedArgs, boolean inline, ITextEditor editor) {
			this.scanner = scanner;
			this.monitor = monitor;
			this.defines = defines;
			this.project = project;
			this.path = path;
			this.lookupLine = lookupLine;
			this.keepQuotedArgs = keepQuotedArgs;
			this.inline = inline;
			this.editor = editor;
		}

		/**
		 * Replaces every call of the text with its replacement, expanded itself for levels - 1 more
		 * levels. Calls of a macro in activeMacros (being expanded around this text) stay as written.
		 * In inline mode the calls of the outer text (top) are wrapped in the inline expansion markers.
		 */
		String expandLevel(String text, int levels, int firstLine, Set<String> activeMacros, boolean top,
				AtomicInteger targetOffset) throws VlogException {
			if (levels <= 0 || (monitor != null && monitor.isCanceled()))
				return text;
			List<MacroScanner.Match> matches = scanner.scanMacros(text, project, lookupLine, path, new HashSet<String>(),
					false);
			// Nested texts are plain code, whatever partition the outer text started in.
			scanner.setStateForToken(null);
			if (matches.isEmpty())
				return text;

			StringBuilder result = new StringBuilder(text);
			// From the last call to the first, so that the offsets of the earlier calls stay valid.
			for (int i = matches.size() - 1; i >= 0; i--) {
				if (monitor != null && monitor.isCanceled())
					return text;
				MacroScanner.Match match = matches.get(i);
				if (match.getInfo() == null || activeMacros.contains(match.getName()))
					continue;
				int line = firstLine + match.getLineIndex();
				String replacement = match.getInfo().getReplacement(defines, false, splitParams(match),
						!keepQuotedArgs, line, path, null, false, false);
				if (levels > 1) {
					activeMacros.add(match.getName());
					replacement = expandLevel(replacement, levels - 1, line, activeMacros, false, null);
					activeMacros.remove(match.getName());
				}
				int start = match.getStart();
				int end = Math.min(match.getEnd(), result.length());
				if (inline && top)
					replacement = MacroExpandActionUtils.wrapInlineExpansion(text.substring(start, end), replacement,
							editor);
				result.replace(start, end, replacement);
				if (targetOffset != null) {
					int target = targetOffset.get();
					if (target >= end)
						targetOffset.set(target + replacement.length() - (end - start));
					else
						if (target > start)
							targetOffset.set(start);
				}
			}
			return result.toString();
		}

		/**
		 * @return the actual arguments of the call: null for a macro without parameters, an empty
		 *         array for a call without parentheses
		 */
		private static String[] splitParams(MacroScanner.Match match) {
			if (!match.getInfo().hasParams())
				return null;
			String params = match.getParams();
			if (params == null)
				return new String[0];
			// The scanner marks the end of an escaped identifier with U+FFF0 where its whitespace stood.
			params = params.replace('\uFFF0', ' ');
			List<String> args = new ArrayList<String>();
			int depth = 0;
			boolean inString = false;
			int argStart = 0;
			for (int i = 0; i < params.length(); i++) {
				char c = params.charAt(i);
				if (inString) {
					if (c == '\\')
						i++;
					else
						if (c == '"')
							inString = false;
				} else
					if (c == '"')
						inString = true;
					else
						if (c == '(' || c == '[' || c == '{')
							depth++;
						else
							if (c == ')' || c == ']' || c == '}')
								depth--;
							else
								if (c == ',' && depth == 0) {
									args.add(params.substring(argStart, i).trim());
									argStart = i + 1;
								}
			}
			args.add(params.substring(argStart).trim());
			return args.toArray(new String[args.size()]);
		}
	}

	/**
	 * Puts each statement on its own line: breaks after every ';' that stands outside parentheses
	 * and strings, removes line continuations and drops the blank lines.
	 */
	static String format(String text, String delimiter) {
		StringBuilder out = new StringBuilder();
		int depth = 0;
		boolean inString = false;
		String normalized = text.replace("\\\r\n", "\n").replace("\\\n", "\n").replace("\r\n", "\n").replace('\r', '\n');
		for (int i = 0; i < normalized.length(); i++) {
			char c = normalized.charAt(i);
			out.append(c);
			if (inString) {
				if (c == '\\' && i + 1 < normalized.length())
					out.append(normalized.charAt(++i));
				else
					if (c == '"')
						inString = false;
			} else
				if (c == '"')
					inString = true;
				else
					if (c == '(')
						depth++;
					else
						if (c == ')')
							depth--;
						else
							if (c == ';' && depth <= 0)
								out.append('\n');
		}
		StringBuilder result = new StringBuilder();
		for (String line : out.toString().split("\n")) {
			String trimmed = line.trim();
			if (trimmed.isEmpty())
				continue;
			if (result.length() > 0)
				result.append(delimiter);
			result.append(line.replaceAll("\\s+$", ""));
		}
		return result.toString();
	}
}
