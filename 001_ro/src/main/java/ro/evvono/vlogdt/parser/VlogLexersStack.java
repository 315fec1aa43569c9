/*
 * Turns a stack of lexers into one token stream for the parser. pushLexer starts a nested file or
 * macro body on top of the stack, and popLexer resumes the lexer below. Both keep nesting counts
 * per include path and per macro name, so repeated nesting past a fixed depth is reported as
 * cyclic. fetchToken reads raw tokens from the top lexer and carries on across stack changes; it
 * stamps each token with file, macro zone, source token and reparse data, and routes it through
 * the encrypted-code wrapper when that is enabled. nextToken consumes several directive token
 * types to update time unit, time scale and library state, and returns the rest. In threaded mode
 * a background thread runs fetchToken and passes tokens, exceptions, parsing info and problems to
 * the parser thread through one queue, in the order they were produced.
 */
package ro.evvono.vlogdt.parser;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.MD5InputStream;
import ro.evvono.dvt.utils.parser.DVTLexerStack;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.util.EncryptedCodeAutoWrapper;

public final class VlogLexersStack extends DVTLexerStack implements TokenStream {
	/**
	 * End-of-file token. The copying constructor takes text, position, file, macro zone, source
	 * token and splice state from another token, so the EOF reports where the stream stopped
	 * instead of the fixed text.
	 */
	static class TokenEOF extends DVTCustomToken {
		public TokenEOF() {
			super(Token.EOF_TYPE, "FORCE INTERRUPT");
		}

		public TokenEOF(DVTCustomToken t) {
			this();
			if (t != null) {
				setText(t.getText());
				setColumn(t.getColumn());
				setLine(t.getLine());
				setFileInstance(t.getFileInstance());
				setMacroZone(t.getMacroZone());
				setSourceToken(t.getSourceToken());
				setSpliced(t.isSpliced());
			}
		}

		@Override
		public String getFilename() {
			// An EOF built without a reference token has no file instance, and it reports an empty
			// name instead of delegating to the superclass.
			if (getFileInstance() == null) {
				return "";
			} else {
				return super.getFilename();
			}
		}
	}

	/**
	 * Nesting count per include path. pushLexer raises it and popLexer lowers it, removing the
	 * entry at zero. A push that finds the count already at MAX_INCLUDE_DEPTH is reported as a
	 * cyclic include.
	 */
	private Object2IntMap<ParserPath> includeCounts = new Object2IntOpenHashMap<>();

	/**
	 * Same bookkeeping as includeCounts, keyed by macro name and limited by MAX_DEFINE_DEPTH.
	 */
	private Object2IntMap<String> defineCounts = new Object2IntOpenHashMap<>();

	private ParserPath currentPath;

	private VlogLexer currentLexer;

	/**
	 * The top of this deque is always the lexer held in currentLexer while the stack is non-empty.
	 */
	private Deque<VlogLexer> lexerStack;

	protected static final int KIND_FILE = 0;

	protected static final int KIND_DEFINE = 1;

	protected static final int KIND_RESERVED_TWO = 2;

	protected static final int KIND_RESERVED_THREE = 3;

	/**
	 * A macro push that finds its name's count already at 10 is reported as a cyclic define and
	 * popped again.
	 */
	private static final int MAX_DEFINE_DEPTH = 10;

	/**
	 * The first push of a path stores 1, and the next three raise it to 4. The fifth nested push
	 * of the same path sees 4 and is reported as a cyclic include.
	 */
	private static final int MAX_INCLUDE_DEPTH = 4;

	public static final int MAX_LEXER_STEPS = 100000;

	private VlogUtil util;

	private DVTCustomToken eofToken;

	/**
	 * Separate EOF instance for the parser side. Once it is set and the queue is empty, threaded
	 * nextToken returns it instead of blocking on take().
	 */
	private DVTCustomToken bufferedEofToken;

	private DVTCustomToken lastToken;

	/**
	 * File instance of the previous read, reset to currentFile after each fetch. An EOF that ends
	 * a popped lexer is attributed to this file rather than to the file that is now current.
	 */
	private VlogFileInstance macroFile;

	private VlogFileInstance currentFile;

	/**
	 * While this set is non-empty, fetchToken keeps reading instead of returning, and waiver
	 * scopes are neither pushed nor popped.
	 */
	protected Set<VlogLexer> pendingLexers;

	/**
	 * Current line of the including file. It is saved when a file-starting lexer is pushed and
	 * restored when that lexer is popped.
	 */
	private int savedFileState;

	private String timeUnit;

	private HidImplicit[] timeScale;

	private Thread lexerThread;

	private VlogConcurrentArray lexerQueue;

	private boolean threaded;

	/**
	 * Written by interrupt() on the parser side and read by the lexer thread, so it is volatile.
	 */
	private volatile boolean interrupted;

	/**
	 * Tokens of type 288 collected while searching for the next token to return, keyed by that
	 * returned token. applyIncludeScopes consumes them.
	 */
	private Map<Token, List<DVTCustomToken>> pendingTokens = new HashMap<>();

	private boolean macroAware;

	private boolean verbose;

	private boolean atEof;

	private EncryptedCodeAutoWrapper encryptedWrapper;

	/**
	 * Cached result of getReparseInfo, dropped whenever the stack changes a reparse chain or pops.
	 */
	private ReparseInfo reparseInfo;

	private boolean reparseChanged;

	/**
	 * pushLexer runs here with an empty stack, so the first lexer inherits no reparse elements.
	 */
	protected VlogLexersStack(VlogLexer s, VlogUtil util) {
		lexerStack = new ArrayDeque<>();
		pendingLexers = new HashSet<>();
		this.util = util;
		macroAware = this.util != null && this.util.hasEnabledEncryptedAuto();
		verbose = this.util != null && this.util.isFileAutoLink();
		pushLexer(s);
		eofToken = null;
		bufferedEofToken = null;

		encryptedWrapper = new EncryptedCodeAutoWrapper(this.util);
	}

	/**
	 * Must run before the first nextToken in threaded mode, because nextToken then reads only from
	 * lexerQueue, which is created here.
	 */
	protected void setThreaded(boolean threaded) {
		this.threaded = threaded;
		if (threaded) {
			lexerQueue = new VlogConcurrentArray(15);
			lexerThread = new Thread() {
				@Override
				public void run() {
					try {
						super.run();

						DVTCustomToken t = null;
						// The loop ends only after an EOF token is queued. A TokenStreamException
						// is queued ahead of a fallback EOF, so the parser rethrows it and then
						// sees the end of input.
						do {
							try {
								t = fetchToken();
								lexerQueue.put(t);
							} catch (TokenStreamException e) {
								t = makeEofToken(null);
								lexerQueue.put(e);
								lexerQueue.put(t);
							}
						} while (t == null || t.getType() != Token.EOF_TYPE);
					} catch (Throwable e) {
						DVTLogger.INSTANCE.logError(e);
						try {
							// Any other failure is queued as a Throwable so that nextToken can log
							// it and stop with a RuntimeException instead of blocking forever on
							// take(). Once the stack is interrupted nothing more is queued, because
							// the parser no longer drains the queue.
							if (!interrupted) {
								lexerQueue.put(e);
							}
						} catch (Throwable e2) {
							DVTLogger.INSTANCE.logError(e2);
						}
					}
				}
			};
			lexerThread.setPriority(Thread.MAX_PRIORITY);
			lexerThread.start();
		}
	}

	protected final ParserPath getCurrentPath() {
		return currentPath;
	}

	@Override
	public final Token nextToken() throws TokenStreamException {
		// Entries are handled in queue order, so parsing info and problems are processed on this
		// thread in the order the lexer produced them, interleaved with the tokens.
		if (threaded) {
			DVTCustomToken token = null;
			List<DVTCustomToken> tempPendingTokens = null;

			try {
				while (true) {
					// After end of input has been buffered and the queue is drained, the same EOF
					// is returned on every call.
					if (lexerQueue.isEmpty() && bufferedEofToken != null) {
						return bufferedEofToken;
					}
					Object result = lexerQueue.take();
					if (result instanceof Token) {
						token = (DVTCustomToken) result;
						// After an interrupt, the parser gets the buffered EOF, carrying this
						// token's source token, whatever the queue still holds.
						if (interrupted) {
							token = makeBufferedEofToken(token);
							return token;
						}
						// directive tokens update the stack's state and are not passed on
						if (token.getType() == 605) {
							timeUnit = "wire";
							timeScale = util.getDefaultHidImplicits() != null ? util.getDefaultHidImplicits()
									: RfInstanceHolder.DEFAULT_TIMESCALE;
						} else if (token.getType() == 600) {
							// Keeps the token text after its first two characters.
							timeUnit = token.getText().substring(2);
						} else if (token.getType() == 602) {
							String text = token.getText();
							int slashindex = text.indexOf('/');
							// The check slashindex > 0 needs a non-empty part before the slash.
							// For example, text "x / y" yields "x" and "y" after trimming. An
							// override scale from util, when set, replaces the parsed pair. Text
							// without a slash falls back to the default scale.
							if (slashindex > 0) {
								if (util.getOverrideHidImplicits() == null) {
									String partOne = text.substring(0, slashindex).trim();
									String partTwo = text.substring(slashindex + 1).trim();
									timeScale = new HidImplicit[] {
											RfHidImplicit.makeImplicit(partOne, 283),
											RfHidImplicit.makeImplicit(partTwo, 283) };
								} else {
									timeScale = util.getOverrideHidImplicits();
								}
							} else {
								timeScale = util.getDefaultHidImplicits() != null ? util.getDefaultHidImplicits()
										: RfInstanceHolder.DEFAULT_TIMESCALE;
							}
						} else if (token.getType() == 634) {
							util.getProject8().startLibrary(token.getText(), true);
						} else if (token.getType() == 635) {
							util.getProject8().resetLibraryFromPreprocessor(token.getFileInstance());
						} else if (token.getType() == 288) {
							// Type 288 tokens are held back and attached, through pendingTokens,
							// to the next token that is actually returned.
							if (tempPendingTokens == null) {
								tempPendingTokens = new ArrayList<>();
							}
							tempPendingTokens.add(token);
						} else {
							// An EOF is both returned now and buffered, so later calls return it
							// without waiting on the queue.
							if (token.getType() == Token.EOF_TYPE) {
								makeBufferedEofToken(token);
							}

							// Type 544 tokens only declare library specs; each path is loaded and
							// the token is not returned.
							if (token.getType() == 544) {
								List<LibrarySpecPath> librarySpecPaths = token.getLibrarySpecPaths();
								if (librarySpecPaths != null && !librarySpecPaths.isEmpty()) {
									for (LibrarySpecPath libPath : librarySpecPaths) {
										loadLibrarySpec(libPath);
									}
								}
								continue;
							}

							if (tempPendingTokens != null && !tempPendingTokens.isEmpty()) {
								pendingTokens.put(token, tempPendingTokens);
							}
							break;
						}
					} else if (result instanceof TokenStreamException) {
						throw (TokenStreamException) result;
					} else if (result instanceof Throwable) {
						Throwable ex = (Throwable) result;
						DVTLogger.INSTANCE.logError(ex);
						// The EOF is buffered before throwing, so any later call returns it
						// instead of blocking on an empty queue.
						makeBufferedEofToken(null);
						throw new RuntimeException("Lexer thread stopped due to exception");
					} else if (result instanceof IParsingInfo) {
						util.handleParsingInfo((IParsingInfo) result);
					} else if (result instanceof ProblemWrapper) {
						ProblemWrapper pr = (ProblemWrapper) result;
						util.reportProblem(pr.getPrefix(), pr.getFileName(), pr.getSyntax(), pr.getLine(),
								pr.getColumn(), pr.getOffset(), pr.getMessage(), pr.getSpan(), pr.getReparseInfo(),
								pr.isWarning(), pr.getProperties());
					}
				}
			} catch (InterruptedException e) {
				// An interrupted wait ends the stream with the buffered EOF.
				token = makeBufferedEofToken(null);
			}
			return token;
		} else {
			// Same token handling as the threaded branch, but fetchToken runs on the caller's
			// thread and errors propagate directly.
			DVTCustomToken token = null;
			List<DVTCustomToken> tempPendingTokens = null;
			while (true) {
				token = fetchToken();
				// directive tokens update the stack's state and are not passed on
				if (token.getType() == 605) {
					timeUnit = "wire";
					timeScale = util.getDefaultHidImplicits() != null ? util.getDefaultHidImplicits()
							: RfInstanceHolder.DEFAULT_TIMESCALE;
					continue;
				}

				if (token.getType() == 600) {
					timeUnit = token.getText().substring(2);
					continue;
				}
				if (token.getType() == 602) {
					String text = token.getText();
					int slashindex = text.indexOf('/');
					if (slashindex > 0) {
						if (util.getOverrideHidImplicits() == null) {
							String partOne = text.substring(0, slashindex).trim();
							String partTwo = text.substring(slashindex + 1).trim();
							timeScale = new HidImplicit[] {
									RfHidImplicit.makeImplicit(partOne, 283),
									RfHidImplicit.makeImplicit(partTwo, 283) };
						} else {
							timeScale = util.getOverrideHidImplicits();
						}
					} else {
						timeScale = util.getDefaultHidImplicits() != null ? util.getDefaultHidImplicits()
								: RfInstanceHolder.DEFAULT_TIMESCALE;
					}
					continue;
				}
				if (token.getType() == 634) {
					util.getProject8().startLibrary(token.getText(), true);
					continue;
				}
				if (token.getType() == 635) {
					util.getProject8().resetLibraryFromPreprocessor(token.getFileInstance());
					continue;
				}
				if (token.getType() == 288) {
					if (tempPendingTokens == null) {
						tempPendingTokens = new ArrayList<>();
					}
					tempPendingTokens.add(token);
					continue;
				}
				if (token.getType() == Token.EOF_TYPE) {
					makeBufferedEofToken(token);
				}

				if (token.getType() == 544) {
					List<LibrarySpecPath> librarySpecPaths = token.getLibrarySpecPaths();
					if (librarySpecPaths != null && !librarySpecPaths.isEmpty()) {
						for (LibrarySpecPath libPath : librarySpecPaths) {
							loadLibrarySpec(libPath);
						}
					}
					continue;
				}

				if (tempPendingTokens != null && !tempPendingTokens.isEmpty()) {
					pendingTokens.put(token, tempPendingTokens);
				}
				break;
			}
			return token;
		}
	}

	/**
	 * Takes a token returned by nextToken and removes the type-288 tokens collected before it.
	 * Each one's file instance and skip flag then go to the project, so an entry is applied at
	 * most once.
	 */
	public final void applyIncludeScopes(RfProject p, Token t) {
		if (pendingTokens.isEmpty()) {
			return;
		}
		List<DVTCustomToken> tokens = pendingTokens.remove(t);
		if (tokens != null && !tokens.isEmpty()) {
			for (DVTCustomToken token : tokens) {
				p.setScopeForNewIncludedFile(token.getFileInstance(), token.isLexerSkipped());
			}
		}
	}

	public final String getTimeUnit() {
		// Before any time-unit directive is seen, the unit defaults to "wire".
		if (timeUnit == null) {
			return "wire";
		} else {
			return timeUnit;
		}
	}

	public final HidImplicit[] getTimeScale() {
		// Uses the same fallback order as directive 605: util's default scale if set, otherwise
		// RfInstanceHolder's.
		if (timeScale == null) {
			return util.getDefaultHidImplicits() != null ? util.getDefaultHidImplicits()
					: RfInstanceHolder.DEFAULT_TIMESCALE;
		} else {
			return timeScale;
		}
	}

	/**
	 * Output pending in the encrypted wrapper takes precedence over lexer tokens. With no lexer
	 * left, it posts a loaded notice for the last file and returns the shared EOF.
	 */
	private final DVTCustomToken fetchToken() throws TokenStreamException {
		DVTCustomToken t = null;
		DVTCustomToken tMacroWrapper = null;
		int lastType = 0;

		if (macroAware) {
			tMacroWrapper = encryptedWrapper.flushPending(atEof, lastToken,
					macroFile != null ? macroFile.getParserPath() : null);
			if (tMacroWrapper != null) {
				return tMacroWrapper;
			}
		}

		boolean keepLooping = false;
		if (currentLexer != null) {
			long time1 = System.currentTimeMillis();
			// currentLexer is checked on every round because an earlier round can leave it null. A
			// null lexer ends the stream with EOF.
			do {
				if (currentLexer == null) {
					return makeEofToken(null);
				}

				// Captured before reading, because reading an EOF can pop the lexer and replace
				// currentFile. The EOF is still attributed to the file it ended.
				VlogFileInstance fileInstanceRef = currentFile;

				t = (DVTCustomToken) currentLexer.nextLexerToken();
				lastType = t.getType();
				// tokens of type 291 are skipped
				while (currentLexer != null && lastType == 291) {
					t = (DVTCustomToken) currentLexer.nextLexerToken();
					lastType = t.getType();
				}

				if (macroAware) {
					// Set for an EOF with virtual offset -1 when it is not already set. Any other
					// token, or a second such EOF in a row, clears it.
					if (lastType == Token.EOF_TYPE && t.getVirtualOffset() == -1 && !atEof) {
						atEof = true;
					} else {
						atEof = false;
					}

					VlogFileInstance macroFileInstance = lastType == Token.EOF_TYPE && fileInstanceRef != null
							? fileInstanceRef
							: currentFile;

					tMacroWrapper = encryptedWrapper.flushPending(atEof, lastToken,
							macroFileInstance != null ? macroFileInstance.getParserPath() : null);
					if (tMacroWrapper != null) {
						return tMacroWrapper;
					}
				}

				int stackSize = lexerStack.size();
				// Reading continues past tokens of types 565 and 287, past an EOF while lexers
				// remain on the stack, and while any lexer is pending. Only an EOF with an empty
				// stack, or another token type with nothing pending, ends the loop.
				keepLooping = lastType == 565 || lastType == 287
						|| (lastType == Token.EOF_TYPE && stackSize != 0) || hasPendingLexers();
				// An EOF from an inner lexer is stamped with the previous file and kept as
				// lastToken. lastToken becomes the source token of the token finally returned.
				if (lastType == Token.EOF_TYPE && stackSize >= 1) {
					VlogFileInstance macroFileInstance = macroFile != null ? macroFile : currentFile;
					t.setFileInstance(macroFileInstance);
					t.setMacroZone(macroFileInstance.getCurrMacroZone());
					lastToken = t;
					macroFile = currentFile;
				}
			} while (keepLooping && !interrupted);

			setCurrentLine(t.getLine());

			VlogFileInstance fileInstance2 = lastType == Token.EOF_TYPE && macroFile != null ? macroFile
					: currentFile;
			if (fileInstance2 != null) {
				t.setFileInstance(fileInstance2);
				t.setMacroZone(fileInstance2.getCurrMacroZone());
			}
			macroFile = currentFile;

			// Reparse data is attached only while the top lexer carries a reparse chain or is
			// skipped.
			if (currentLexer != null && (currentLexer.reparseElements.length > 0 || currentLexer.isSkipped())) {
				t.setReparseInfo(getReparseInfo(), reparseChanged);
			}

			t.setSourceToken(lastToken);

			// For paths configured for encrypted auto wrapping, the wrapper may return a
			// replacement token; the read token is then kept in its state.
			if (macroAware && util.hasEncryptedAutoPath(t.getParserPath())) {
				encryptedWrapper.updateState(t);
				tMacroWrapper = encryptedWrapper.processToken(t, lastToken,
						macroFile != null ? macroFile.getParserPath() : null);
				if (tMacroWrapper != null) {
					return tMacroWrapper;
				}
			}

			// The shared EOF keeps the position of the first reference token. Later calls only
			// refresh its source token.
			if (interrupted || lastType == Token.EOF_TYPE) {
				return makeEofToken(t);
			}

			// Files not tracked by util are marked done on the first token that is not of type
			// 288.
			if (lastType != 288 && !util.isTracked(currentFile)) {
				util.markFileDone(currentFile);
			}

			// Adds the time spent in this call to a shared counter. The early returns above skip
			// this.
			TestHelper.value += System.currentTimeMillis() - time1;

			return t;

		} else {
			if (macroFile != null) {
				postParsingInfo(new VlogLoadedInfo(macroFile.getParserPath(), util, macroFile));
			}
		}
		return makeEofToken(null);
	}

	/**
	 * Expects a current lexer. The result combines the lexer's inherited elements with one element
	 * for its own macro, or is null without a macro. While equal, the cached object is returned,
	 * so callers see the same instance and reparseChanged stays false.
	 */
	protected final ReparseInfo getReparseInfo() {
		reparseChanged = false;
		if (currentLexer.reparseMacro == null) {
			return null;
		}
		ReparseInfo.ReparseElement topElement = ReparseInfo.ReparseElement.of(currentLexer.reparseMacro,
				currentLexer.reparseArgs, currentLexer.reparseRawArgs, currentLexer.reparsePath,
				currentLexer.reparseLine);
		if (reparseInfo != null && reparseInfo.equals(currentLexer.reparseElements, topElement)) {
			return reparseInfo;
		}

		String previousMacroName = reparseInfo == null ? null : reparseInfo.getLastReparseMacroName();
		reparseInfo = new ReparseInfo(currentLexer.reparseElements, topElement);

		String newMacroName = reparseInfo.getLastReparseMacroName();
		// Example: a previous last macro name "A" and a new "A" give false; no previous info gives
		// true.
		reparseChanged = previousMacroName == null || !previousMacroName.equals(newMacroName);
		return reparseInfo;
	}

	private final DVTCustomToken makeEofToken(DVTCustomToken referenceToken) {
		if (eofToken == null) {
			eofToken = new TokenEOF(referenceToken);
		} else if (referenceToken != null) {
			eofToken.setSourceToken(referenceToken.getSourceToken());
		}

		return eofToken;
	}

	private final DVTCustomToken makeBufferedEofToken(DVTCustomToken referenceToken) {
		if (bufferedEofToken == null) {
			bufferedEofToken = new TokenEOF(referenceToken);
		} else if (referenceToken != null) {
			bufferedEofToken.setSourceToken(referenceToken.getSourceToken());
		}

		return bufferedEofToken;
	}

	/**
	 * Pushes a file lexer (kind 0) or macro lexer (kind 1) and makes it current. A push past the
	 * nesting limits is reported and popped again at once. Any exception is logged, not rethrown.
	 */
	protected final void pushLexer(VlogLexer l) {
		try {
			if (this.lexerStack.size() > 0) {
				VlogLexer tLexer = this.lexerStack.peek();
				// A non-root lexer pushed over a skipped lexer inherits that lexer's chain plus
				// one element for its macro. A chain of exactly 100 gets an overflow marker as
				// entry 101; longer chains are shared unchanged, so the chain stops growing.
				if (tLexer.isSkipped() && !l.isReparseRoot()) {
					if (tLexer.reparseElements.length > 100) {
						l.reparseElements = tLexer.reparseElements;
					} else {
						l.reparseElements = new ReparseInfo.ReparseElement[tLexer.reparseElements.length + 1];
						System.arraycopy(tLexer.reparseElements, 0, l.reparseElements, 0,
								tLexer.reparseElements.length);
						if (tLexer.reparseElements.length == 100) {
							l.reparseElements[tLexer.reparseElements.length] = new ReparseInfo.OverflowReparseElement();
						} else {
							l.reparseElements[tLexer.reparseElements.length] = ReparseInfo.ReparseElement.of(
									tLexer.reparseMacro, tLexer.reparseArgs, tLexer.reparseRawArgs,
									tLexer.reparsePath, tLexer.reparseLine);
						}
						// A new chain invalidates the cached reparse info.
						reparseInfo = null;
					}
				}
			}
			if (l.startsFile) {
				// The started notice carries the including lexer's line and offset, or -1 for the
				// first lexer. Line counting then restarts at 0 for the new file.
				postParsingInfo(new VlogStartedInfo(l.parserPath, currentLexer == null ? -1 : currentLexer.getLine(),
						currentLexer == null ? -1 : currentLexer.getOffset(),
						currentLexer != null && currentLexer.isWarningMode()));
				savedFileState = getCurrentLine();
				setCurrentLine(0);
				currentFile = util.getCurrentInstance();
				if (currentFile != null) {
					currentFile.setLanguageSyntax(l.getLanguageSyntax());
				}
			}

			// Captured before the push, so cyclic problems are reported at the including location.
			// The local currentFile holds the including filename and shadows the field, which is
			// reached through this below.
			int lastLine = currentLexer == null ? 0 : currentLexer.getLine();
			IBuildConfigParserConstants.LanguageSyntax syntax = currentLexer == null ? VlogUtil.getDefaultSyntax()
					: currentLexer.getLanguageSyntax();
			String currentFile = currentLexer == null ? "" : currentLexer.getFilename();

			this.lexerStack.push(l);
			currentLexer = l;
			this.currentPath = l.parserPath;
			Integer depth;
			if (l.kind == 0) {
				// Waiver scopes are pushed only for non-skipped files while nothing is pending.
				// popLexer pops them under the same conditions.
				if (!l.isSkipped() && pendingLexers.isEmpty()) {
					util.pushWaiverScope();
				}

				depth = includeCounts.get(this.currentPath);
				currentLexer.includeCount++;
				if (depth == null) {
					includeCounts.put(this.currentPath, 1);
				} else if (depth >= MAX_INCLUDE_DEPTH) {
					this.util.reportProblem("*** Error: ", currentFile, syntax, lastLine, "Cyclic include detected.",
							currentLexer.includeCount, null, currentLexer.isWarningMode());
					// The rejected file still gets a loaded notice, and currentFile is refreshed
					// before the pop.
					postParsingInfo(new VlogLoadedInfo(this.currentPath, this.util, this.currentFile));
					this.currentFile = util.getCurrentInstance();
					if (this.currentFile != null) {
						this.currentFile.setLanguageSyntax(l.getLanguageSyntax());
					}
					popCurrentLexer();
				} else {
					Integer newValue = depth + 1;
					includeCounts.put(this.currentPath, newValue);
				}
			} else if (l.kind == 1) {
				depth = defineCounts.get(l.macroName);
				if (depth == null) {
					defineCounts.put(l.macroName, 1);
				} else if (depth >= MAX_DEFINE_DEPTH) {
					this.util.reportProblem("*** Error: ", currentFile, syntax, lastLine, "Cyclic define detected.",
							currentLexer.includeCount, null, currentLexer.isWarningMode());
					popCurrentLexer();
				} else {
					Integer newValue = depth + 1;
					defineCounts.put(l.macroName, newValue);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public final VlogFileInstance getCurrentFile() {
		return currentFile;
	}

	protected final void popCurrentLexer() {
		this.popLexer(false);
	}

	/**
	 * Expects a non-empty stack, since ArrayDeque.peek returns null when it is empty.
	 */
	public final boolean isTopLexerSkipped() {
		return this.lexerStack.peek().isSkipped();
	}

	/**
	 * With force set, the waiver scope pop and the unmatched-conditional report are skipped. File
	 * lexers also record checksum, modification time and size on their path and on the project's
	 * matching file definition.
	 */
	protected final void popLexer(boolean force) {
		VlogLexer tLexer = this.lexerStack.peek();
		if (this.currentPath != null && tLexer.kind == 0) {
			if (!force && !tLexer.isSkipped() && pendingLexers.isEmpty()) {
				util.popWaiverScope(currentLexer.getFilename(), currentLexer.getLanguageSyntax(),
						currentLexer.getLine(), currentLexer.isWarningMode());
			}

			Integer depth = this.includeCounts.get(this.currentPath);
			if (depth != null) {
				Integer newValue = depth - 1;
				if (newValue == 0) {
					this.includeCounts.remove(this.currentPath);
				} else {
					this.includeCounts.put(this.currentPath, newValue);
				}
			}
			currentPath.setMd5(tLexer.getMd5());
			currentPath.setLastModified(new File(currentPath.path).lastModified());
			// The size is the content length only when the input is an MD5InputStream, otherwise
			// 0.
			currentPath.setSize(tLexer.inputStream instanceof MD5InputStream
					? ((MD5InputStream) tLexer.inputStream).getContent().length()
					: 0L);

			// a parse without a project (a syntax check) has no file definitions to update
			RfProject project = tLexer.util.getProject8();
			RfFileDef def = project == null ? null : project.getFileDefUsingParserPath(currentPath);
			if (def != null) {
				def.getParserPath().setMd5(currentPath.getMd5());
				def.getParserPath().setLastModified(new File(currentPath.path).lastModified());
				def.getParserPath().setSize(currentPath.getSize());
			}
		} else if (tLexer.kind == 1) {
			Integer depth = this.defineCounts.get(tLexer.macroName);
			if (depth != null) {
				Integer newValue = depth - 1;
				if (newValue == 0) {
					this.defineCounts.remove(tLexer.macroName);
				} else {
					this.defineCounts.put(tLexer.macroName, newValue);
				}
			}
		}

		// An open conditional at pop is reported unless the last one was named "translate_off" or
		// the lexer is skipped.
		if (currentLexer.openConditionals != 0 && !force) {
			if (!currentLexer.lastConditionalName.equals("translate_off") && !currentLexer.isSkipped()) {
				this.util.reportProblem("*** Error: ", currentLexer.conditionalFile, currentLexer.getLanguageSyntax(),
						currentLexer.conditionalLine, "No matching `endif (unexpected EOF)",
						currentLexer.includeCount, null, currentLexer.isWarningMode());
			}
		}
		if (currentFile != null) {
			currentFile.setNofRawLines(currentLexer.getLine());
		}
		this.lexerStack.pop();

		reparseInfo = null;

		// Skipped after an interrupt, so no further loaded notices are posted.
		if (currentLexer.startsFile && !this.interrupted) {
			postParsingInfo(new VlogLoadedInfo(this.currentPath, this.util, currentFile));
			this.currentFile = util.getCurrentInstance();
			this.setCurrentLine(savedFileState);
		}

		// An empty stack leaves currentLexer null, which makes the next fetchToken return EOF.
		if (!this.lexerStack.isEmpty()) {
			currentLexer = this.lexerStack.peek();
			this.currentPath = currentLexer.parserPath;
		} else {
			currentLexer = null;
		}
	}

	/**
	 * Clears counts, stacks, EOF tokens and file references; any failure is logged.
	 */
	protected final void reset() {
		try {
			this.includeCounts.clear();
			this.defineCounts.clear();

			this.lexerStack = new ArrayDeque<>();
			this.pendingLexers = new HashSet<>();

			this.eofToken = null;
			this.bufferedEofToken = null;

			this.macroFile = null;
			this.currentFile = null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected final boolean hasPendingLexers() {
		return !pendingLexers.isEmpty();
	}

	protected final void addPendingLexer(VlogLexer lexer) {
		this.pendingLexers.add(lexer);
	}

	protected final void removePendingLexer(VlogLexer lexer) {
		this.pendingLexers.remove(lexer);
	}

	protected final boolean hasPendingLexer(VlogLexer lexer) {
		return this.pendingLexers.contains(lexer);
	}

	/**
	 * Only sets the flag. fetchToken then stops looping and returns EOF, threaded nextToken
	 * returns the buffered EOF, and the lexer thread queues no more failures.
	 */
	public final void interrupt() {
		interrupted = true;
	}

	public final boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Stops the stack and releases it after a parse: a lexer thread still running is interrupted,
	 * and the stack state is cleared.
	 */
	public final void dispose() {
		// The flag is set before interrupting the thread, so a failure caused by that thread
		// interrupt is not queued.
		interrupt();
		if (lexerThread != null && lexerThread.isAlive()) {
			lexerThread.interrupt();
		}
		reset();
	}

	public final VlogLexer getTopLexer() {
		return lexerStack.isEmpty() ? null : lexerStack.peek();
	}

	/**
	 * A null token gives -1 for all values. Offset and virtual offset come only from a
	 * DVTCustomToken, and the column is always -1.
	 */
	private LineInfo makeLineInfo(Token token) {
		if (token == null) {
			return new LineInfo(-1, -1, -1);
		} else {
			LineInfo rez = new LineInfo(token.getLine(),
					token instanceof DVTCustomToken ? ((DVTCustomToken) token).getOffset() : -1, -1);
			if (token instanceof DVTCustomToken) {
				rez.virtOffset = ((DVTCustomToken) token).getVirtualOffset();
			}
			return rez;
		}
	}

	protected final void postParsingInfo(IParsingInfo info) {
		try {
			// Recorded in util at once on the producing thread. Handling runs on the parser
			// thread, through the queue in threaded mode.
			this.util.recordParsingInfo(info);
			if (threaded) {
				lexerQueue.put(info);
			} else {
				util.handleParsingInfo(info);
			}
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Carries reportProblem arguments through the queue. getOffset returns the span argument and
	 * getSpan the spanEnd argument, matching the positions nextToken passes to util.reportProblem.
	 */
	static class ProblemWrapper {
		private String prefix;
		private String fileName;
		private IBuildConfigParserConstants.LanguageSyntax syntax;
		private int line;
		private int column;
		private String message;
		private ReparseInfo reparseInfo;
		private Map<String, Object> properties;
		private int span;
		private int spanEnd;
		private boolean warning;

		public ProblemWrapper(String prefix, String fileName, IBuildConfigParserConstants.LanguageSyntax syntax,
				int line, int column, int span, String message, int spanEnd, ReparseInfo parseInfo, boolean warning,
				Map<String, Object> properties) {
			this.prefix = prefix;
			this.fileName = fileName;
			this.syntax = syntax;
			this.line = line;
			this.column = column;
			this.span = span;
			this.message = message;
			this.spanEnd = spanEnd;
			this.reparseInfo = parseInfo;
			this.warning = warning;
			this.properties = properties;
		}

		public String getPrefix() {
			return prefix;
		}

		public String getFileName() {
			return fileName;
		}

		public IBuildConfigParserConstants.LanguageSyntax getSyntax() {
			return syntax;
		}

		public int getLine() {
			return line;
		}

		public int getColumn() {
			return column;
		}

		public int getOffset() {
			return span;
		}

		public String getMessage() {
			return message;
		}

		public ReparseInfo getReparseInfo() {
			return reparseInfo;
		}

		public int getSpan() {
			return spanEnd;
		}

		public Map<String, Object> getProperties() {
			return properties;
		}

		public boolean isWarning() {
			return warning;
		}
	}

	public void reportProblem(String prefix, String fileName, IBuildConfigParserConstants.LanguageSyntax syntax,
			int line, int column, int span, String message,
			int spanEnd, ReparseInfo parseInfo, boolean warning,
			Map<String, Object> properties) {
		try {
			// In threaded mode, the problem is reported by nextToken in order with the tokens. An
			// interrupted put is logged and the problem is dropped.
			if (threaded) {
				lexerQueue.put(new ProblemWrapper(prefix, fileName, syntax, line, column, span, message, spanEnd,
						parseInfo, warning, properties));
			} else {
				util.reportProblem(prefix, fileName, syntax, line, column, span, message, spanEnd, parseInfo, warning,
						properties);
			}
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public ReparseInfo getCurrentReparseInfo() {
		if (currentLexer != null) {
			// A new object on each call, holding the chain only, with no element for the current
			// macro.
			return new ReparseInfo(currentLexer.reparseElements, null);
		}
		return null;
	}

	/**
	 * Resolves a library spec against the file that declared it and registers it with the project,
	 * using the canonical path or, if that fails, the absolute one.
	 */
	public void loadLibrarySpec(LibrarySpecPath path) {
		String str = util.crossPlatformPath(path.pattern);
		File f = new File(str);
		// A relative pattern, or an absolute one that does not exist, is prefixed with the
		// declaring file's directory. For example, "lib/x.v" declared in "/p/top" becomes
		// "/p/lib/x.v".
		if (!f.isAbsolute() || !f.exists()) {
			String parentDir = path.fileName != null ? new File(path.fileName).getParent() : null;
			if (parentDir != null) {
				str = parentDir + File.separator + str;
			}
			f = new File(str);
		}

		// Patterns containing "*", "?" or "..." skip the existence check. A missing plain path is
		// reported only when the declaring file is known.
		boolean globed = str.contains("*") || str.contains("?") || str.contains("...");
		if (!globed && !f.exists()) {
			if (path.fileName != null) {
				util.reportProblem("*** Error: ", path.fileName, path.syntax, path.line,
						"No such file or directory: " + str, path.includeCount, null,
						currentLexer != null && currentLexer.isWarningMode());
			}
			return;
		}

		RfProject p = util.getProject8();
		try {
			p.cfgLibraryDecl(f.getCanonicalPath(), path.libraryName);
		} catch (IOException e) {
			p.cfgLibraryDecl(f.getAbsolutePath(), path.libraryName);
		}
	}

	/**
	 * Holds util.isFileAutoLink() as read at construction.
	 */
	public boolean isVerbose() {
		return verbose;
	}
}
