package ro.evvono.vlogdt.linter.utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.IOVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;

public class SVTBWhitespaceParser {

	public enum ZoneType {
		CODE, SINGLE_COMMENT, MULTILINE_COMMENT, STRING, ESCAPE_IDENTIFIER,
	}
	
	public static final String DEBUG_DATA_ENV_NAME = "DVT_DEBUG_DATA_WHITESPACE_PARSER";
	public static final String SINGLE_LINE_COMMENT_PREFIX = "//";

	private static final String FORMATTER_OFF = "@formatter:off";
	private static final String FORMATTER_ON = "@formatter:on";
	private static final String FORMATTER_SKIP = "@formatter:skip";
	private static final char BACKSLASH = '\\';
	private static final char LF = '\n';
	private static final char CR = '\r';
	
	// Step 0: Configurable options

	private boolean tokenListMode;

	// Step 1: Container object(s) used in storing the tokens
	private List<LiteralToken> tokenList;
	private Map<Integer, LiteralToken> tokensByStart;
	private Map<Integer, List<LiteralToken>> tokensByLine;

	// Step 2: The output maps, indexed by ParserPath
	private HashMap<ParserPath, Map<Integer, LiteralToken>> offsetTokens; // token start offset as key
	private HashMap<ParserPath, List<LiteralToken>> flatTokens; // token list per file
	private HashMap<ParserPath, Map<Integer, LiteralToken>> endOffsetTokens; // token end offset as key
	private HashMap<ParserPath, Map<Integer, List<LiteralToken>>> lineTokens; // token line number as key
	private HashMap<ParserPath, Set<DVTPair<Integer, Integer>>> formatterRegions;

	// Step 3: Cached token list per file; saves list computation when using
	// getTokenContaining
	private HashMap<ParserPath, List<LiteralToken>> tokenListCache;

	// Special use containers
	private LiteralToken lastToken; // Keeps a reference to the last token found

	private HashSet<ParserPath> projectPaths;
	private boolean whitespaceChecked; // true if the project has been through making the end-of-token maps
	private Set<ParserPath> whitespaceDonePaths = new HashSet<ParserPath>(); // For incremental project end-of-token map building
	private boolean parseDone; // true if the project has been through tokenization
	private Set<String> completedChecks = new HashSet<>();

	private Map<ParserPath, LiteralToken> firstCodeTokens;
	private Map<ParserPath, LiteralToken> lastCodeTokens;
	private boolean firstCodeSeen;
	private LiteralToken lastCodeToken;
	private Set<ParserPath> parsedPaths = new HashSet<ParserPath>(); // For incremental project tokenization
	private Map<ParserPath, String> lineSeparators; // For each file, stores the type of line ending encountered.

	private void buildEndOffsetMap(OVMProject project, IOVMComplianceCheck check) {

		if (this.endOffsetTokens == null) {
			this.endOffsetTokens = new HashMap<>();
		}

		projectPaths = project.getAllImportedFiles();

		for (ParserPath parserPath : projectPaths) {
			if (check instanceof OVMComplianceCheck) {
				if (project.getProjectWaivers().isPathWaived(parserPath, (OVMComplianceCheck) check)) {
					continue;
				}
			}
			
			Map<Integer, LiteralToken> tokens = offsetTokens.get(parserPath);
			if (tokens == null || whitespaceDonePaths.contains(parserPath)) {
				continue;
			}
			whitespaceDonePaths.add(parserPath);
			
			Map<Integer, LiteralToken> tokensEnd = new HashMap<>();

			for (Map.Entry<Integer, LiteralToken> entry : tokens.entrySet()) {
				tokensEnd.put(
						entry.getKey().intValue() + entry.getValue().getLength(), // end offset
						entry.getValue());
			}
			endOffsetTokens.put(parserPath, tokensEnd);
		}
	}

	/** reset and initialize the flat token array. used in incremental tokenization */
	private void resetTokenList() {
		tokenList = new ArrayList<>();
	}

	/** init the offset-token map */
	private void resetTokenMap() {
		tokensByStart = new LinkedHashMap<>();
	}

	/** init the line-token map */
	private void resetLineMap() {
		tokensByLine = new LinkedHashMap<>();
	}

	private List<LiteralToken> getTokenList() {
		return tokenList;
	}

	private Map<Integer, LiteralToken> getTokenMap() {
		return tokensByStart;
	}

	private Map<Integer, List<LiteralToken>> getLineMap() {
		return tokensByLine;
	}

	/**
	 * Goes through each file found in OVMProject object project and tokenizes it
	 * If token list mode is true tokens are stored in a list ; else tokens are
	 * stored in maps ; tokens are indexed by both start offsets and line numbers
	 * Also builds formatterRegions
	 *
	 * @param project
	 *            - the current linting project
	 * @param check
	 *            - the current executing check
	 * @throws IOException
	 */
	private void tokenizeProject(OVMProject project, IOVMComplianceCheck check) throws IOException {
		if (this.offsetTokens == null) {
			this.offsetTokens = new HashMap<>();
		}
		if (this.flatTokens == null) {
			this.flatTokens = new HashMap<>();
		}
		if (this.lineTokens == null) {
			this.lineTokens = new HashMap<>();
		}
		if (this.firstCodeTokens == null) {
			this.firstCodeTokens = new HashMap<>();
		}
		if (this.lastCodeTokens == null) {
			this.lastCodeTokens = new HashMap<>();
		}
		projectPaths = new HashSet<>(project.getAllImportedFiles());

		if (this.tokenListCache == null) {
			this.tokenListCache = new HashMap<>();
		}
		if (this.formatterRegions == null) {
			this.formatterRegions = new HashMap<>();
		}

		if (this.lineSeparators == null) {
			this.lineSeparators = new HashMap<>();
		}

		for (ParserPath parserPath : projectPaths) {
			if (check instanceof OVMComplianceCheck) {
				if (project.getProjectWaivers().isPathWaived(parserPath, (OVMComplianceCheck) check)) {
					continue;
				}
			}
			
			if (parsedPaths.contains(parserPath)) {
				continue;
			}
			parsedPaths.add(parserPath);
			
			// library files are not tokenized
			if (parserPath.path.startsWith("__vlog__") && parserPath.path.endsWith(".libfile")) {
				continue;
			}
			
			check.checkTimeout();

			resetTokenList();
			resetTokenMap();
			resetLineMap();

			ZoneType currentZone = ZoneType.CODE;

			StringBuilder token = new StringBuilder();

			int offset = 0;
			short offsetInLine = 0;
			short lineNumber = 1; // File numbered as 1-based
			short noSpacesBefore = 0;
			short noTabsBefore = 0;
			char lastChar = '\0';
			int lastIndex = 0;

			boolean isLineFirst = true;
			lastToken = null;
			firstCodeSeen = false;
			lastCodeToken = null;

			BufferedReader reader = null;
			try {

				reader = new BufferedReader(new FileReader(parserPath.path));
				int c = -1;
				while ((c = reader.read()) != -1) {
					// Characters read one at a time; offset is the 0-based index of currentChar in
					// the file and offsetInLine its column. Each branch leaves offsetInLine one
					// short of the next column, because both counters are incremented after the
					// switch.
					char currentChar = (char) c;
					switch (currentZone) {
					case ESCAPE_IDENTIFIER:
						/*
						 * Since escaped identifiers are separated from code by whitespace, the only other input that will be
						 * read until we cannot possibly have more characters from an escaped identifier in it is whitespace.
						 */
						if (lastChar == CR && currentChar != LF) {
							boolean b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
									noSpacesBefore, noTabsBefore, true, isLineFirst, parserPath);
							if (lastToken != null) {
								lastToken.setNextOffset(offset);
								if (!b && lastToken.getLineNumber() == lineNumber) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setLineLast(true);
								}
							}						
							
							currentZone = ZoneType.CODE;
							isLineFirst = true;
							noSpacesBefore = 0;
							noTabsBefore = 0;
							offsetInLine = 0;
							lineNumber++;
							
							// putIfAbsent keeps the first separator kind met in the file, so a
							// mixed-ending file reports its earliest style.
							lineSeparators.putIfAbsent(parserPath, "\r");
						}

						// Whitespace ends an escaped identifier, so the token is flushed and
						// scanning returns to CODE before the whitespace is counted.
						if (currentChar == '\t') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							currentZone = ZoneType.CODE;
							noTabsBefore++;
						} else if (currentChar == ' ') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							currentZone = ZoneType.CODE;
							noSpacesBefore++;
						} else if (currentChar == LF) {
													
							// A token of length 1 is only the backslash, so the zone is switched
							// to CODE before flushing.
							if(token.length() == 1) currentZone = ZoneType.CODE;
							
							boolean b;
							// For CRLF the token ends before the CR at offset - 1; for a bare LF
							// it ends at offset.
							if (lastChar == CR) {
								b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
										noSpacesBefore, noTabsBefore, true, isLineFirst, parserPath);
								lineSeparators.putIfAbsent(parserPath, "\r\n");
							} else {
								b = flushToken(currentZone, token, offset, offsetInLine, lineNumber, noSpacesBefore,
										noTabsBefore, true, isLineFirst, parserPath);
								lineSeparators.putIfAbsent(parserPath, "\n");
							}
							if (lastToken != null) {
								// nextOffset points at the line break for now; it is overwritten
								// when the next real token starts on a later line.
								lastToken.setNextOffset(offset);
								// A false flush result means the text before the break was only
								// whitespace, so the previous token on this line takes that
								// whitespace as trailing and is marked last on its line.
								if (!b && lastToken.getLineNumber() == lineNumber) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setLineLast(true);
								}
							}
							
							currentZone = ZoneType.CODE;
							isLineFirst = true;
							noSpacesBefore = 0;
							noTabsBefore = 0;
							// -1 so that the increment after the switch makes the next character
							// column 0.
							offsetInLine = -1;
							lineNumber++;
						} else if(currentChar == CR) {
							// CR is handled when the next character is read
						} else {
							// On the first character of a new token the previous token learns
							// where the next one starts and, if not at line start, the whitespace
							// between them.
							if (token.length() == 0 && lastToken != null) {
								if (!isLineFirst) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
								}
								lastToken.setNextOffset(offset);
							}
							token.append(currentChar);
						}
						break;
					case STRING:
						if (lastChar == CR && currentChar != LF) {
							boolean b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
									noSpacesBefore, noTabsBefore, true, isLineFirst, parserPath);
							if (lastToken != null) {
								lastToken.setNextOffset(offset);
								if (!b && lastToken.getLineNumber() == lineNumber) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setLineLast(true);
								}
							}						
							
							isLineFirst = true;
							noSpacesBefore = 0;
							noTabsBefore = 0;
							offsetInLine = 0;
							lineNumber++;
							
							lineSeparators.putIfAbsent(parserPath, "\r");
						}

						// A quote ends the string only if it is preceded by an even number of
						// backslashes, for example "a\\" closes but "a\" does not. The closing
						// quote is included, so the flush end is offset + 1.
						if (currentChar == '"' && !isEscaped(token)) {
							token.append(currentChar);
							// A length of 1 is a lone closing quote with no opening text in the
							// builder, so the neighbour links are set here before the flush.
							if (token.length() == 1) {
								if (!isLineFirst) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
								}
								lastToken.setNextOffset(offset);
							}
							boolean b = flushToken(currentZone, token, offset + 1, offsetInLine + 1, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							currentZone = ZoneType.CODE;
						} else if (currentChar == '\t') {
							// Whitespace inside a string splits it into separate STRING tokens, so
							// spacing counts stay per token just as in code.
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							noTabsBefore++;
						} else if (currentChar == ' ') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							noSpacesBefore++;
						} else if (currentChar == LF) {
							
							boolean b;
							if (lastChar == CR) {
								b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
										noSpacesBefore, noTabsBefore, true, isLineFirst, parserPath);
								lineSeparators.putIfAbsent(parserPath, "\r\n");
							} else {
								b = flushToken(currentZone, token, offset, offsetInLine, lineNumber, noSpacesBefore,
										noTabsBefore, true, isLineFirst, parserPath);
								lineSeparators.putIfAbsent(parserPath, "\n");
							}
							if (lastToken != null) {
								lastToken.setNextOffset(offset);
								if (!b && lastToken.getLineNumber() == lineNumber) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setLineLast(true);
								}
							}
							
							isLineFirst = true;
							noSpacesBefore = 0;
							noTabsBefore = 0;
							offsetInLine = -1;
							lineNumber++;
						}  else if(currentChar == CR) {
							// CR is handled when the next character is read
						}else {
							if (token.length() == 0 && lastToken != null) {
								if (!isLineFirst) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
								}
								lastToken.setNextOffset(offset);
							}
							token.append(currentChar);
						}
						break;
					case SINGLE_COMMENT:
						// In a single-line comment a lone CR also ends the comment, so the zone
						// goes back to CODE.
						if (lastChar == CR && currentChar != LF) {
							boolean b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
									noSpacesBefore, noTabsBefore, true, isLineFirst, parserPath);
							if (lastToken != null) {
								if (!b && lastToken.getLineNumber() == lineNumber) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setLineLast(true);
								}
							}						
							
							isLineFirst = true;
							noSpacesBefore = 0;
							noTabsBefore = 0;
							offsetInLine = 0;
							lineNumber++;
							
							currentZone = ZoneType.CODE;
							lineSeparators.putIfAbsent(parserPath, "\r");
						}
						if (currentChar == '\t') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							noTabsBefore++;
						} else if (currentChar == ' ') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							noSpacesBefore++;
						} else if (currentChar == LF) {
							
							boolean b;
							if (lastChar == CR) {
								b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
										noSpacesBefore, noTabsBefore, true, isLineFirst, parserPath);
								lineSeparators.putIfAbsent(parserPath, "\r\n");
							} else {
								b = flushToken(currentZone, token, offset, offsetInLine, lineNumber, noSpacesBefore,
										noTabsBefore, true, isLineFirst, parserPath);
								lineSeparators.putIfAbsent(parserPath, "\n");
							}
							if (lastToken != null) {
								if (!b && lastToken.getLineNumber() == lineNumber) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setLineLast(true);
								}
							}
							
							// A line comment always ends at the line break.
							currentZone = ZoneType.CODE;
							isLineFirst = true;
							noSpacesBefore = 0;
							noTabsBefore = 0;
							offsetInLine = -1;
							lineNumber++;
							
						} else if(currentChar == CR) {
							// CR is handled when the next character is read
						} else {
							if (token.length() == 0 && lastToken != null) {
								if (!isLineFirst) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
								}
								lastToken.setNextOffset(offset);
							}
							token.append(currentChar);
						}
						break;
					case MULTILINE_COMMENT:
						if (lastChar == CR && currentChar != LF) {
							boolean b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
									noSpacesBefore, noTabsBefore, true, isLineFirst, parserPath);
							if (lastToken != null) {
								lastToken.setNextOffset(offset);
								if (!b && lastToken.getLineNumber() == lineNumber) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setLineLast(true);
								}
							}
							
							isLineFirst = true;
							noSpacesBefore = 0;
							noTabsBefore = 0;
							offsetInLine = 0;
							lineNumber++;

							lineSeparators.putIfAbsent(parserPath, "\r");
						}
						if (currentChar == '/' && lastChar == '*'
								&& offset - 1 > lastToken.getOffset() + 1) {
							token.append(currentChar);
							if (token.length() > 2) {
								token.delete(token.length() - 2, token.length());
								boolean b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
										noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
								if (b) {
									noSpacesBefore = 0;
									noTabsBefore = 0;
									isLineFirst = false;
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setNextOffset(offset - 1);
								}
							}
							flushToken(ZoneType.MULTILINE_COMMENT, new StringBuilder("*/"), offset + 1,
									offsetInLine + 1, lineNumber, noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							token.setLength(0);
							noSpacesBefore = 0;
							noTabsBefore = 0;
							isLineFirst = false;
							currentZone = ZoneType.CODE;
						} else if (currentChar == '\t') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							noTabsBefore++;
						} else if (currentChar == ' ') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							noSpacesBefore++;
						} else if (currentChar == LF) {
														
							boolean b;
							if (lastChar == CR) {
								b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
										noSpacesBefore, noTabsBefore, true, isLineFirst, parserPath);
								lineSeparators.putIfAbsent(parserPath, "\r\n");
							} else {
								b = flushToken(currentZone, token, offset, offsetInLine, lineNumber, noSpacesBefore,
										noTabsBefore, true, isLineFirst, parserPath);
								lineSeparators.putIfAbsent(parserPath, "\n");
							}
							if (lastToken != null) {
								lastToken.setNextOffset(offset);
								if (!b && lastToken.getLineNumber() == lineNumber) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setLineLast(true);
								}
							}
							
							isLineFirst = true;
							noSpacesBefore = 0;
							noTabsBefore = 0;
							offsetInLine = -1;
							lineNumber++;
							
						} else if(currentChar == CR) {
							// CR is handled when the next character is read
						} else {
							if (token.length() == 0 && lastToken != null) {
								if (!isLineFirst) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
								}
								lastToken.setNextOffset(offset);
							}
							token.append(currentChar);
						}
						break;
					case CODE:
						if (lastChar == CR && currentChar != LF) {
							boolean b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
									noSpacesBefore, noTabsBefore, true, isLineFirst, parserPath);
							if (lastToken != null) {
								lastToken.setNextOffset(offset);
								if (!b && lastToken.getLineNumber() == lineNumber) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setLineLast(true);
								}
							}
							
							currentZone = ZoneType.CODE;
							isLineFirst = true;
							noSpacesBefore = 0;
							noTabsBefore = 0;
							offsetInLine = 0;
							lineNumber++;

							lineSeparators.putIfAbsent(parserPath, "\r");
						}
						// On the second '/', any code collected before the first '/' is flushed on
						// its own, ending at offset - 1. The "//" is then appended back and
						// flushed as a SINGLE_COMMENT opener token.
						if (currentChar == '/' && lastChar == '/' && token.length() != 0) {
							// If the builder holds only the first '/', there is nothing to split
							// off.
							if (!token.toString().equals(Character.toString(lastChar))) {
								token.setLength(token.length() - 1);
								boolean b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
										noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
								if (b) {
									noSpacesBefore = 0;
									noTabsBefore = 0;
									isLineFirst = false;
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setNextOffset(offset - 1);
								}
								token.append(lastChar);
							}
							token.append(currentChar);
							boolean b = flushToken(ZoneType.SINGLE_COMMENT, token, offset + 1, offsetInLine + 1,
									lineNumber, noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							currentZone = ZoneType.SINGLE_COMMENT;
						} else if (currentChar == '*'
								&& lastChar == '/') {
							if(token.length() != 0 && !token.toString().equals(Character.toString(lastChar))) {
								token.setLength(token.length() - 1);
								boolean b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
										noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
								if (b) {
									noSpacesBefore = 0;
									noTabsBefore = 0;
									isLineFirst = false;
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setNextOffset(offset - 1);
								}
								token.append(lastChar);
							}
							token.append(currentChar);							
							boolean b = flushToken(ZoneType.MULTILINE_COMMENT, token, offset + 1, offsetInLine + 1,
									lineNumber, noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							currentZone = ZoneType.MULTILINE_COMMENT;
						} else if (currentChar == '\\') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							if (token.length() == 0 && lastToken != null) {
								if (!isLineFirst) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
								}
								lastToken.setNextOffset(offset);
							}
							token.append(currentChar);
							currentZone = ZoneType.ESCAPE_IDENTIFIER;
						} else if (currentChar == '"') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							if (token.length() == 0 && lastToken != null) {
								if (!isLineFirst) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
								}
								lastToken.setNextOffset(offset);
							}
							token.append(currentChar);
							currentZone = ZoneType.STRING;
						} else if (currentChar == '\t') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							noTabsBefore++;
						} else if (currentChar == ' ') {
							boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
									noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
							if (b) {
								noSpacesBefore = 0;
								noTabsBefore = 0;
								isLineFirst = false;
							}
							noSpacesBefore++;
						} else if (currentChar == LF) {
							
							boolean b;
							if (lastChar == CR) {
								b = flushToken(currentZone, token, offset - 1, offsetInLine - 1, lineNumber,
										noSpacesBefore, noTabsBefore, true, isLineFirst, parserPath);
								lineSeparators.putIfAbsent(parserPath, "\r\n");
							} else {
								b = flushToken(currentZone, token, offset, offsetInLine, lineNumber, noSpacesBefore,
										noTabsBefore, true, isLineFirst, parserPath);
								lineSeparators.putIfAbsent(parserPath, "\n");
							}
							if (lastToken != null) {
								lastToken.setNextOffset(offset);
								if (!b && lastToken.getLineNumber() == lineNumber) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
									lastToken.setLineLast(true);
								}
							}
							
							isLineFirst = true;
							noSpacesBefore = 0;
							noTabsBefore = 0;
							offsetInLine = -1;
							lineNumber++;
							
						} else if(currentChar == CR) {
							// CR is handled when the next character is read
						} else {
							if (token.length() == 0 && lastToken != null) {
								if (!isLineFirst) {
									lastToken.setSpacesAfter(noSpacesBefore);
									lastToken.setTabsAfter(noTabsBefore);
								}
								lastToken.setNextOffset(offset);
							}
							// In token list mode a character that cannot continue an identifier
							// (or any character after a non-identifier) cuts the token. For
							// example "a+b" gives "a", "+" and "b" even without whitespace, while
							// in map mode it stays one token.
							if (tokenListMode
									&& !(Character.isJavaIdentifierPart(currentChar)
											&& DVTStringUtil.isJavaIdentifier(token.toString()))) {
								// token list has to split escapes etc. even without whitespaces
								boolean b = flushToken(currentZone, token, offset, offsetInLine, lineNumber,
										noSpacesBefore, noTabsBefore, false, isLineFirst, parserPath);
								if (b) {
									noSpacesBefore = 0;
									noTabsBefore = 0;
									isLineFirst = false;
								}
								if (token.length() == 0 && lastToken != null) {
									if (!isLineFirst) {
										lastToken.setSpacesAfter(noSpacesBefore);
										lastToken.setTabsAfter(noTabsBefore);
									}
									lastToken.setNextOffset(offset);
								}
							}
							token.append(currentChar);
						}
						break;
					}
					lastChar = currentChar;
					offset++;
					offsetInLine++;
				}

				// File ended while building the last token
				flushToken(currentZone, token, offset, offsetInLine, lineNumber, noSpacesBefore,
						noTabsBefore, true, isLineFirst, parserPath);
				if (lastToken != null) {
					// -1 means the trailing whitespace was never set; the whitespace counted
					// before end of file is used then.
					if (lastToken.getSpacesAfter() == -1)
						lastToken.setSpacesAfter(noSpacesBefore);
					if (lastToken.getTabsAfter() == -1)
						lastToken.setTabsAfter(noTabsBefore);
					lastToken.setLineLast(true);
					lastToken.setNextOffset(-1);
				}
			} catch (Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
			} finally {
				if (reader != null) {
					reader.close();
				}
			}

			// Add tokens from current file after they are collected
			// The previous token list, if any, is no more.
			if (tokenListMode)
				this.flatTokens.put(parserPath, getTokenList());
			else {
				offsetTokens.put(parserPath, getTokenMap());
				lineTokens.put(parserPath, getLineMap());
				addFormatterRegions(parserPath, getTokenMap());
			}
			// lastCodeToken is reset per file, so a file with no CODE token records null.
			lastCodeTokens.put(parserPath, lastCodeToken);
		}

		// The token dump is written only when the debug environment variable is defined.
		String val = BuildConfigManager.getEnvVarByPolicy(project.getProject(),
				DEBUG_DATA_ENV_NAME, BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION);
		if (val != null) {
			dumpTokensToFile();
		}

		// don't clear the flat token list
		resetTokenList();
		resetTokenMap();
		resetLineMap();
	}


	/**
	 * Returns true when the builder ends in an odd number of backslashes, meaning the next
	 * character is escaped: "\" gives 1, which is escaped, and "\\" gives 2, which is not. An
	 * empty builder gives false.
	 */
	private boolean isEscaped(StringBuilder stringLiteral) {
		// Check the number of backslashes before the quote
		int backslashCount = 0;
		for (int i = stringLiteral.length() - 1; i >= 0 && stringLiteral.charAt(i) == BACKSLASH; i--) {
			backslashCount++;
		}

		if ((backslashCount % 2) == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Writes every file's tokens, plus the results of prev/next offset chain checks between
	 * neighbours, to dump_whitespace_parser.txt in the working directory. Only offsetTokens is
	 * read, so token list mode produces no rows.
	 */
	private void dumpTokensToFile() {
		String headerFormatString = "%-40s %25s %8s %8s %8s %8s %8s %8s %8s %8s %8s %8s %8s \n";
		String tokenFormatString = "%-40s %25s %8s %8s %8s %8s %8s %8s %8s %8s %8s %8s %8s \n";
		String tokenNameCol = "Token";
		String zoneNameCol = "Zone";
		String prevOffsetCol = "OffsetP";
		String offsetCol = "Offset";
		String nextOffsetCol = "OffsetN";
		String lineNoCol = "LineNo";
		String offsetInLineCol = "OffsetL";
		String noSpacesBeforeCol = "NoSpaceB";
		String noSpacesAfterCol = "NoSpaceA";
		String noTabsBeforeCol = "NoTabsB";
		String noTabsAfterCol = "NoTabsA";
		String isLineFirst = "FirstL";
		String isLineLast = "LastL";

		StringBuilder dumpString = new StringBuilder();

		List<ParserPath> projectPaths = offsetTokens.keySet().stream().sorted((p1, p2) -> p1.compareTo(p2))
				.collect(Collectors.toList());
		for (ParserPath parserPath : projectPaths) {
			String shortPath = parserPath.toString().substring(parserPath.toString().lastIndexOf('/') + 1);
			dumpString.append("Path = ").append(shortPath).append("\n");
			dumpString.append(String.format(headerFormatString, tokenNameCol, zoneNameCol, prevOffsetCol, offsetCol,
					nextOffsetCol, lineNoCol, offsetInLineCol, noSpacesBeforeCol, noSpacesAfterCol, noTabsBeforeCol,
					noTabsAfterCol, isLineFirst, isLineLast));

			List<LiteralToken> tokenList = new LinkedList<>(offsetTokens.get(parserPath).values());
			// Adjacent tokens in offset order must link both ways: t1.nextOffset == t2.offset and
			// t2.prevOffset == t1.offset.
			for (int i = 0; i < tokenList.size() - 1; i++) {

				LiteralToken t1 = tokenList.get(i);
				LiteralToken t2 = tokenList.get(i + 1);
				if (t1.getNextOffset() != t2.getOffset()) {
					dumpString.append("Offfset next-chain check FAILED: error at token: '")
							.append(t1.getText())
							.append("' at line ").append(t1.getLineNumber()).append("!\n");

				}
				if (t1.getOffset() != t2.getPrevOffset()) {
					dumpString.append("Offfset prev-chain check FAILED: error at token: '")
							.append(t1.getText())
							.append("' at line ").append(t1.getLineNumber()).append("!\n");
				}
			}

			for (LiteralToken token : tokenList) {
				dumpString.append(String.format(tokenFormatString, token.getText(), token.getZone().toString(),
						token.getPrevOffset(), token.getOffset(), token.getNextOffset(),
						token.getLineNumber(), token.getOffsetInLine(),
						token.getSpacesBefore(), token.getSpacesAfter(), token.getTabsBefore(),
						token.getTabsAfter(), token.isLineFirst(), token.isLineLast()));
			}
			dumpString.append("\n");
		}

		try {
			PrintStream dumpStream = new PrintStream(
					new BufferedOutputStream(new FileOutputStream(new File("dump_whitespace_parser.txt"))));
			dumpStream.println(dumpString.toString());
			dumpStream.close();
		} catch (FileNotFoundException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Constructs a token from the characters in the token builder and adds it
	 * to the token collections (list or maps)
	 *
	 * @param type
	 *            ; the zone of the token built
	 * @param token
	 *            ; token builder ; its string value is used for the new token
	 * @param offset
	 *            ; the current offset: offset for the last character + 1
	 * @param offsetInLine
	 *            ; the current offset in the line
	 * @param lineNumber
	 *            ; the current line number; used as 1-based
	 * @param noSpacesBefore
	 *            ; how many spaces have appeared before the new token
	 * @param noTabsBefore
	 *            ; how many tabs appeared before new token such as noSpacesBefore
	 * @param isLineEnd
	 *            ; boolean marking that this flushToken is at the end of the line
	 * @param isLineFirst
	 *            ; boolean marking that the token is the first one on its line
	 * @param parserPath
	 *            ; the file being tokenized
	 * @return boolean if a new token is created
	 */
	private boolean flushToken(ZoneType type, StringBuilder token, int offset, int offsetInLine, int lineNumber,
			short noSpacesBefore, short noTabsBefore, boolean isLineEnd, boolean isLineFirst, ParserPath parserPath) {
		// An empty builder creates no token and returns false. Callers use that result to decide
		// whether the whitespace counters belong to a new token or stay pending.
		if (token.length() == 0) {
			return false;
		}

		LiteralToken l = createToken(token, offset, offsetInLine, lineNumber);
		l.setZone(type);
		l.setSpacesBefore(noSpacesBefore);
		l.setTabsBefore(noTabsBefore);
		// A token flushed at a line end has no trailing whitespace on its own line.
		if (isLineEnd) {
			l.setSpacesAfter((short) 0);
			l.setTabsAfter((short) 0);
		}
		l.setLineLast(isLineEnd);
		l.setLineFirst(isLineFirst);
		// The first token of a file gets no prevOffset from here.
		if (lastToken != null) {
			l.setPrevOffset(lastToken.getOffset());
		}

		addToken(l);
		lastToken = l;

		// Only CODE tokens update the first and last code token. firstCodeSeen is reset per file,
		// so each file records its own first one.
		if (type == ZoneType.CODE) {
			if (!firstCodeSeen) {
				firstCodeSeen = true;
				firstCodeTokens.put(parserPath, l);
			}
			lastCodeToken = l;
		}

		// Clearing the builder here is what lets callers keep reusing the same StringBuilder.
		token.setLength(0);

		return true;
	}

	/**
	 * Adds the token t to the tokens collection (list or maps)
	 *
	 * @param t
	 */
	private void addToken(LiteralToken t) {
		if (tokenListMode) {
			// Comments are dropped from the flat list but are kept in the maps.
			if (t.getZone() == ZoneType.SINGLE_COMMENT || t.getZone() == ZoneType.MULTILINE_COMMENT)
				return;
			getTokenList().add(t);
		} else {
			// Tokens are added in reading order, so the LinkedHashMap iterates by increasing
			// offset, and getTokenContaining and addFormatterRegions rely on that order.
			getTokenMap().put(t.getOffset(), t);
			List<LiteralToken> lst = getLineMap().get(t.getLineNumber());
			if (lst == null) {
				lst = new LinkedList<>();
				getLineMap().put(t.getLineNumber(), lst);
			}
			lst.add(t);
		}
	}

	/**
	 * Constructs a new LiteralToken based on the of offset and lineNumber
	 *
	 * @param token
	 * @param offset
	 * @param offsetInLine
	 * @param lineNumber
	 * @return the created LiteralToken
	 */
	private LiteralToken createToken(StringBuilder token, int offset, int offsetInLine, int lineNumber) {
		String value = token.toString();
		// The offset passed in is one past the last character, so the start is offset minus the
		// length: "abc" flushed at 10 starts at 7.
		return LiteralToken.create(tokenListMode, value, offset - token.length(), offsetInLine - token.length(), lineNumber);
	}

	/**
	 *
	 * @return the list of all tokens in the project
	 */
	public HashMap<ParserPath, List<LiteralToken>> getFlatTokens() {
		return flatTokens;
	}

	/**
	 * @param parserPath
	 * @return the map of (token starting offset, token) of the given filePath; null
	 *         if project or project key not found
	 */
	public Map<Integer, LiteralToken> getTokensByOffset(ParserPath parserPath) {
		if (offsetTokens == null || offsetTokens.isEmpty()) // project not found
			return null;
		return offsetTokens.get(parserPath);
	}

	/**
	 * @param parserPath
	 * @return the map of (line number, list of tokens) of the given filePath; null
	 *         if project or project key not found
	 */
	public Map<Integer, List<LiteralToken>> getTokensByLine(ParserPath parserPath) {
		if (lineTokens == null || lineTokens.isEmpty()) // project not found
			return null;
		return lineTokens.get(parserPath);
	}

	public LiteralToken getTokenAt(int offset, ParserPath parserPath) {
		if (offsetTokens == null || offsetTokens.isEmpty())
			return null;
		if (parserPath == null || offset == -1)
			return null;
		Map<Integer, LiteralToken> offTokens = offsetTokens.get(parserPath);
		return offTokens == null ? null : offTokens.get(offset);
	}

	public LiteralToken getEndOffsetToken(int offset, ParserPath parserPath) {
		if (endOffsetTokens == null || endOffsetTokens.isEmpty())
			return null;
		if (parserPath == null || offset == -1)
			return null;
		Map<Integer, LiteralToken> offTokens = endOffsetTokens.get(parserPath);
		return offTokens == null ? null : offTokens.get(offset);
	}

	/**
	 * Finds the token whose range [offset, offset + length) covers the offset, using a binary
	 * search over a cached, offset-ordered list of the file's tokens.
	 */
	public LiteralToken getTokenContaining(int offset, ParserPath parserPath) {
		LiteralToken exactMatch = getTokenAt(offset, parserPath);
		if (exactMatch != null)
			return exactMatch;

		if (offsetTokens == null || offsetTokens.isEmpty())
			return null;
		Map<Integer, LiteralToken> offTokens = offsetTokens.get(parserPath);
		if (offTokens == null || tokenListCache == null)
			return null;

		// -1 is never a token start, since it is the end-of-file nextOffset marker.
		if (parserPath == null || offset == -1)
			return null;
		// The probe token only carries the offset that the comparator reads.
		LiteralToken key = LiteralToken.create(tokenListMode, null, offset, -1, -1);
		List<LiteralToken> tokenList = tokenListCache.get(parserPath);
		if (tokenList == null) {
			tokenList = new ArrayList<>(offsetTokens.get(parserPath).values());
			tokenListCache.put(parserPath, tokenList);
		}

		// An exact hit returned earlier, so binarySearch gives -(insertion) - 1, and this formula
		// yields insertion - 1, the last token starting before offset. For starts 0, 5 and 9 with
		// offset 7: the insertion point is 2, the result is -3, and the index becomes 3 - 2 = 1,
		// the token at 5. An offset before the first token gives -1, and the method returns null.
		int tokenIndex = Math.abs(indexOfToken(tokenList, key)) - 2;

		if (tokenIndex < 0 || tokenIndex >= tokenList.size())
			return null;

		LiteralToken token = tokenList.get(tokenIndex);
		// An offset lying in whitespace after that token's end matches nothing.
		return token.getOffset() <= offset && offset < token.getOffset() + token.getLength() ? token : null;
	}

	/**
	 * @param parserPath
	 * @param lineNumber
	 * @return the tokens ordered by offset on the given line from the given file
	 */
	public List<LiteralToken> getTokensOnLine(ParserPath parserPath, int lineNumber) {
		// The list is never null, so callers can iterate it directly.
		if (lineTokens == null || lineTokens.isEmpty())
			return new ArrayList<>();
		if (lineTokens.get(parserPath) == null)
			return new ArrayList<>();
		List<LiteralToken> tokenList = lineTokens.get(parserPath).get(lineNumber);
		if (tokenList == null)
			tokenList = new ArrayList<>();
		return tokenList;
	}

	/**
	 * @param parserPath
	 * @param lineNumber
	 * @return the first token marked as first on the given line in given
	 *         parserPath
	 */
	public LiteralToken getFirstTokenOnLine(ParserPath parserPath, int lineNumber) {
		List<LiteralToken> tokenList = getTokensOnLine(parserPath, lineNumber);
		for (LiteralToken token : tokenList)
			if (token.isLineFirst())
				return token;
		return null;
	}

	/**
	 * Subtracting offsets cannot overflow, because offsets are non-negative ints bounded by the
	 * file length.
	 */
	private static int indexOfToken(List<LiteralToken> list, LiteralToken t) {
		return Collections.binarySearch(list, t, new Comparator<LiteralToken>() {

			@Override
			public int compare(LiteralToken o1, LiteralToken o2) {
				return o1.getOffset() - o2.getOffset();
			}
		});
	}

	/**
	 * @param token
	 * @param parserPath
	 * @return the token from the same file positioned before the given token
	 *
	 *         (in the filePath); if none is found null is returned
	 */
	public LiteralToken getPreviousToken(LiteralToken token, ParserPath parserPath) {
		if (token == null || parserPath == null)
			return null;
		return getTokenAt(token.getPrevOffset(), parserPath);
	}

	/**
	 * @param token
	 * @param parserPath
	 * @return the token from the same file positioned right after the given token;
	 *         if none is found null is returned (in the filePath)
	 */
	public LiteralToken getNextToken(LiteralToken token, ParserPath parserPath) {
		if (token == null || parserPath == null)
			return null;
		return getTokenAt(token.getNextOffset(), parserPath);
	}

	/** the token before the token that holds the given offset */
	public LiteralToken getPreviousToken(int offset, ParserPath parserPath) {
		return getPreviousToken(getTokenContaining(offset, parserPath), parserPath);
	}

	public Set<DVTPair<Integer, Integer>> getFormatterRegions(ParserPath parserPath) {
		if (formatterRegions == null || formatterRegions.isEmpty())
			return null;
		return formatterRegions.get(parserPath);
	}

	public String getLineSeparator(ParserPath parserPath) {
		if (lineSeparators == null || lineSeparators.isEmpty())
			return null;
		return lineSeparators.get(parserPath);
	}

	/**
	 * Resets every progress flag and per-path record so the next collect call tokenizes all files
	 * again. firstCodeTokens, lastCodeTokens and lineSeparators are not cleared here.
	 */
	public void clearAll() {
		parseDone = false;
		whitespaceChecked = false;

		if (parsedPaths != null) {
			parsedPaths.clear();
		}
		if (whitespaceDonePaths != null) {
			whitespaceDonePaths.clear();
		}
		if (completedChecks != null) {
			completedChecks.clear();
		}
		lastToken = null;

		if (offsetTokens != null)
			offsetTokens.clear();
		if (flatTokens != null) {
			flatTokens.clear();
		}
		if (endOffsetTokens != null)
			endOffsetTokens.clear();
		if (lineTokens != null)
			lineTokens.clear();
		if (tokenListCache != null)
			tokenListCache.clear();

		if (projectPaths != null) {
			this.projectPaths.clear();
		}
		if (formatterRegions != null) {
			formatterRegions.clear();
		}
	}

	public void collect2(OVMProject project, IOVMComplianceCheck check) {
		collectWithMode(project, check, false);
	}

	/**
	 * Each check id is processed once. Tokenization and the end-offset pass are shared between
	 * checks and are skipped per path once done.
	 */
	public void collectWithMode(OVMProject project, IOVMComplianceCheck check, boolean isTokenListMode) {
		try {
			// The mode is set before the early return, so it changes even for an already completed
			// check.
			tokenListMode = isTokenListMode;

			if (completedChecks.contains(check.getId())) {
				return;
			}

			if (needsTokenization(project)) {
				tokenizeProject(project, check);
			}

			if (check instanceof IWhitespaceParserCheck) {
				if (needsWhitespacePass(project)) {
					if (((IWhitespaceParserCheck) check).isWhitespaceParserEnabled()) {
						buildEndOffsetMap(project, check);
					}
				}
			}

			completedChecks.add(check.getId());
		} catch (IOException e) {
			project.notifyCheckException(check, e);
			DVTLogger.INSTANCE.logError(e);
			// After an I/O failure all state is dropped, so the next call starts from scratch.
			clearAll();
		}
	}

	/**
	 * @param project
	 * @return true if the project needs the parsing step
	 */
	public boolean needsTokenization(OVMProject project) {
		if (parseDone) {
			return false;
		}

		// Completion is judged only by comparing counts. Waived paths are skipped before being
		// marked parsed, so while any path is waived the counts differ and tokenizeProject runs
		// again, skipping paths already done.
		if (project.getAllImportedFiles().size() != parsedPaths.size()) {
			// The project opens files that this WhitespaceParser did not yet record
			// The parser will parse them all again in this case
			// FIXME: Use a set to add new paths one by one instead?
			return true;
		}

		// Once set, parseDone stays true until clearAll, even if the project later gains files.
		parseDone = true;
		return false;
	}

	/**
	 * @param project
	 * @return true if the project needs the end-of-token step
	 */
	public boolean needsWhitespacePass(OVMProject project) {
		if (whitespaceChecked) {
			return false;
		}

		// Same count comparison as needsTokenization, against paths that already have an
		// end-offset map.
		if (project.getAllImportedFiles().size() != whitespaceDonePaths.size()) {
			// The project opens files that this WhitespaceParser did not yet record
			// The parser will parse them all again in this case
			// FIXME: Use a set to add new paths one by one instead?
			return true;
		}

		whitespaceChecked = true;
		return false;
	}

	/**
	 * Find the formatterRegions in tokens and add them into formatterRegions
	 *
	 * @param parserPath
	 * @param tokens
	 */
	private void addFormatterRegions(ParserPath parserPath, Map<Integer, LiteralToken> tokens) {
		boolean isOff = false;
		int offLine = -1;
		for (Map.Entry<Integer, LiteralToken> entry : tokens.entrySet()) {
			LiteralToken token = entry.getValue();
			if (token.getZone() == ZoneType.SINGLE_COMMENT || token.getZone() == ZoneType.MULTILINE_COMMENT) {
				// The "off" check is done first, so a comment containing both markers counts as
				// "off".
				if(token.getText().contains(FORMATTER_OFF)) {
					isOff = true;
					offLine = token.getLineNumber();
					continue;
				} else if (token.getText().contains(FORMATTER_ON)) {
					if (!isOff)
						continue;
					regionsFor(parserPath).add(new DVTPair<Integer, Integer>(offLine, token.getLineNumber()));
					isOff = false;
					offLine = -1;
				} else if(token.getText().contains(FORMATTER_SKIP)) {
					regionsFor(parserPath).add(new DVTPair<>(token.getLineNumber(), token.getLineNumber()));
					isOff = false;
					offLine = -1;
				}
			}
		}
	}

	/**
	 * Creates the region set on first use; insertion order follows token order.
	 */
	private Set<DVTPair<Integer, Integer>> regionsFor(ParserPath parserPath) {
		Set<DVTPair<Integer, Integer>> regions = formatterRegions.get(parserPath);
		if (regions == null) {
			regions = new LinkedHashSet<>();
			formatterRegions.put(parserPath, regions);
		}
		return regions;
	}

	/**
	 * @param filePath
	 *            the path of the file
	 * @return the first token of type CODE found in the file
	 */
	public LiteralToken getFirstCodeToken(ParserPath filePath) {
		if (firstCodeTokens == null || firstCodeTokens.isEmpty()) {
			return null;
		}
		if (firstCodeTokens.get(filePath) == null) {
			return null;
		}
		return firstCodeTokens.get(filePath);
	}

	/**
	 * @param filePath
	 *            the path of the file
	 * @return The last token of type CODE found in the file
	 */
	public LiteralToken getLastCodeToken(ParserPath filePath) {
		if (lastCodeTokens == null || lastCodeTokens.isEmpty()) {
			return null;
		}
		if (lastCodeTokens.get(filePath) == null) {
			return null;
		}
		return lastCodeTokens.get(filePath);
	}

	/**
	 * @param token
	 *            a valid token
	 * @param parserPath
	 * @return The next token of type CODE from this token
	 */
	public LiteralToken getNextCodeToken(LiteralToken token, ParserPath parserPath) {
		if (token == null || parserPath == null)
			return null;
		LiteralToken nextToken = getTokenAt(token.getNextOffset(), parserPath);
		// Follows nextOffset links, skipping comments and other non-CODE tokens. It returns null
		// at the end of the file or where a link does not land on a token start.
		while (nextToken != null && nextToken.getZone() != ZoneType.CODE) {
			nextToken = getTokenAt(nextToken.getNextOffset(), parserPath); // FIXME duplicated getTokenAt() calls
		}
		return nextToken;
	}

	/**
	 * @param token
	 *            a valid token
	 * @param parserPath
	 * @return The previous token of type CODE from this token
	 */
	public LiteralToken getPrevCodeToken(LiteralToken token, ParserPath parserPath) {
		if (token == null || parserPath == null)
			return null;
		LiteralToken prevToken = getTokenAt(token.getPrevOffset(), parserPath);
		// Same walk backwards through prevOffset links.
		while (prevToken != null && !prevToken.getZone().equals(ZoneType.CODE)) {
			prevToken = getTokenAt(prevToken.getPrevOffset(), parserPath); // FIXME duplicated getTokenAt() calls
		}
		return prevToken;
	}

	/**
	 * @param filePath
	 *            the path of the file
	 * @return the line number of the first token of type CODE
	 */
	public Integer getFirstCodeLine(ParserPath filePath) {
		if (filePath == null) {
			return null;
		}

		LiteralToken firstCodeToken = getFirstCodeToken(filePath);
		if (firstCodeToken == null) {
			return null;
		}

		return firstCodeToken.getLineNumber();
	}

	/**
	 * @param filePath
	 *            the path of the file
	 * @return the line number of the last token of type CODE
	 */
	public Integer getLastCodeLine(ParserPath filePath) {
		if (filePath == null) {
			return null;
		}

		LiteralToken lastCodeToken = getLastCodeToken(filePath);
		if (lastCodeToken == null) {
			return null;
		}

		return lastCodeToken.getLineNumber();
	}

	// The names below are the ones the checks call; each hands on to the method of this parser
	// that does the same.

	// Named so for the checks that call them; each hands on to the method of this parser that
	// does the same.
	public LiteralToken findLiteralToken(ParserPath parserPath, int offset) {
		return getTokenContaining(offset, parserPath);
	}

	public LiteralToken getLineStartToken(LiteralToken token, ParserPath parserPath) {
		return token == null ? null : getFirstTokenOnLine(parserPath, token.getLineNumber());
	}

}
