package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Abstract base for a check that identifies Functions/Tasks multi-line declarations.
 */
public abstract class AbstractMultilineMethodDeclarationCheck extends OVMComplianceCheck {
	/** caches the lines of each parser path */
	protected CharacterNumbersPerLineCache lineCache = new CharacterNumbersPerLineCache(this);

	protected AbstractMultilineMethodDeclarationCheck(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}
	
	@Override
	public void runCheck() {
		
		try {
			// build the visitor
			IRfDefElementVisitor visitor = new FunctionDefVisitor(this);

			project.getRfProject().accept(visitor);

		} catch (Exception e) {

			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}

	}
	
	/**
	 * Visits function definitions and reports issues.
	 */
	private final class FunctionDefVisitor implements IRfDefElementVisitor {

		private OVMComplianceCheck check;

		public FunctionDefVisitor(OVMComplianceCheck check) {
			this.check = check;
		}

		@Override
		public boolean preVisit(RfDefElement element)
				throws Exception {
			return false;
		}

		@Override
		public void visit(RfDefElement element)
				throws Exception {

			if(!(element instanceof RfFunctionDef)) {
				// ignore anything except functions
				return;
			}
			checkTimeout();
			
			RfFunctionDef funDef = (RfFunctionDef) element;

			ParserPath path = funDef.getParserPath();

			// Waivers are checked per file, so a waived path skips every function definition in
			// it.
			if(project.getProjectWaivers().isPathWaived(path, check)) {
				return;
			}

			// Non-ANSI definitions and those with virtual offsets are never analyzed, since their
			// argument line numbers cannot be compared with the file text.
			if(funDef.isANSIStyle() && !funDef.hasVirtualOffsets()) {
				// only analyze ANSI style function definitions
				RfNamedElement named = funDef.getNamedElement();

				if(named instanceof RfFunction &&
						!((RfFunction)named).isLet() &&
						!((RfFunction)named).isDPI() &&
						!named.isPredefined()) {

					// Only children whose named element is an argument field count; other
					// declarations inside the body are ignored.
					ArrayList<RfFieldDef> funFields = getFormalArguments(funDef);
					
					if(funFields == null || funFields.isEmpty()) {
						// ignore functions without arguments
						return;
					}
					
					int firstLine = element.getStartLine();

					// The subclass decides from the first line whether the declaration is subject
					// to the rule; false means nothing is reported for this function.
					if(!isSingleLineDecl(path, firstLine, funFields)) {
						return;
					}

					// Keyed by start line, e.g. arguments a and b on line 10 and c on line 11 give
					// {10: [a, b], 11: [c]}; within a line the order follows the children order.
					Map<Integer, ArrayList<RfFieldDef>> argsPerLine = new HashMap<>();

					for(RfFieldDef funField : funFields) {
						// build the arguments per line mapping.
						int line = funField.getStartLine();

						argsPerLine.putIfAbsent(line, new ArrayList<>());
						argsPerLine.get(line).add(funField);
					}

					reportMultilineDef(path, argsPerLine, element);
				}				
			}	
		}

		/**
		 * Gets all formal arguments defined in the provided function definition
		 */
		private ArrayList<RfFieldDef> getFormalArguments(RfFunctionDef funDef) {

			ArrayList<RfFieldDef> formals = new ArrayList<>();
			
			Collection<RfDefElement> children = funDef.getChildren();
			
			if(children == null || children.isEmpty()) {
				return formals;
			}
			
			for(RfDefElement child : children) {
				
				if((child instanceof RfFieldDef)) {
					RfFieldDef fieldDef = (RfFieldDef) child;
					
					if(!(fieldDef.getNamedElement() instanceof RfField)) {
						continue;
					}
					
					RfField field = (RfField) fieldDef.getNamedElement();
					
					if(!field.isArgument()) {
						continue;
					}
					
					formals.add(fieldDef);
				}
			}
			
			return formals;
		}

		@Override
		public void postVisit(RfDefElement element)
				throws Exception {
			
		}
		
	}
	
	/**
	 * CharacterNumbersPerLineCache
	 * maps parser paths to the trimmed lines of the file, used for line character counts.
	 */
	class CharacterNumbersPerLineCache {
		/** maps a parser path to an ordered list of strings representing each line */
		private Map<ParserPath, List<String>> linesCache;
		
		/** the check which uses this cache */
		private AbstractMultilineMethodDeclarationCheck owner;
		
		public CharacterNumbersPerLineCache(AbstractMultilineMethodDeclarationCheck owner) {
			this.linesCache = new HashMap<>();
			this.owner = owner;
		}
		
		/**
		 * Gets the character count for a given line inside a given file.
		 * @param path file parser path
		 * @param lineIdx line index
		 */
		Integer getLineLength(ParserPath path, Integer lineIdx) {
			// A missing line counts as length 0, so unreadable files behave like files of empty
			// lines.
			String line = getLine(path, lineIdx);

			if(line == null) {
				return 0;
			}
			
			return line.length();
		}
		
		/**
		 * Loads lines contained in a file.
		 */
		private void loadLines(ParserPath path) {
			
			BufferedReader lineReader = null;		
			
			try {
				// FileReader decodes with the platform default charset.
				lineReader = new BufferedReader(new FileReader(path.path));
				
				String line;
				
				while((line = lineReader.readLine()) != null) {
					
					// The entry is created only when a line is read, so an empty file gets no
					// entry and is read again on every lookup; an IOException partway leaves the
					// lines read so far cached.
					linesCache.putIfAbsent(path, new ArrayList<>());
					
					// Lines are trimmed, so lengths exclude indentation and trailing whitespace.
					linesCache.get(path).add(line.trim());
				}				
			} catch (IOException e) {

				project.notifyCheckException(owner, e);
				
				DVTLogger.INSTANCE.logError(e);
				
			} finally {

				try {
					if(lineReader != null) {
						lineReader.close();
					}
				} catch (IOException e) {

					project.notifyCheckException(owner, e);
					
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		
		/**
		 * Clears the cache
		 */
		private void clearCache() {
			this.linesCache.clear();
		}

		/**
		 * Retrieves the line with the provided index from the provided file
		 * @param path the parser path to the file
		 * @param lineIdx the line index
		 * @return string representing the line or null if the line does not exist.
		 */
		public String getLine(ParserPath path, int lineIdx) {
			// Each path is read from disk once and then served from the cache until clearCache.
			if(!linesCache.containsKey(path)) {
				// load lines
				loadLines(path);
			}
			
			List<String> lines = linesCache.get(path);
			
			// lineIdx is 1-based: index 1 returns the first line, and an index past the last line
			// yields null.
			if(lines == null || lines.size() < lineIdx) {
				return null;
			}
			
			return lines.get(lineIdx - 1);
		}	
	}
	
	
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Dropped together with the base caches so file contents from an earlier run are not
		// reused.
		lineCache.clearCache();
	}
	
	/**
	 * Reports a multi-line function decl. error.
	 */
	protected abstract void reportMultilineDef(
			ParserPath parserPath, Map<Integer, ArrayList<RfFieldDef>> paramsPerLineDefs, RfDefElement element);

	/**
	 * Tells if function needs to be a single line one.
	 */
	protected abstract boolean isSingleLineDecl(
			ParserPath parserPath, int line, ArrayList<RfFieldDef> argsPerLine);
	
	/** constant representing decl. closing token */
	protected final static String CLOSING_DECL_TOKEN = ");";
}
