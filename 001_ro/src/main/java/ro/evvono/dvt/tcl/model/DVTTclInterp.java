package ro.evvono.dvt.tcl.model;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;

import tcl.lang.FileUtil;
import tcl.lang.Interp;
import tcl.lang.Namespace;
import tcl.lang.Resolver;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.Var;
import tcl.lang.WrappedCommand;
import tcl.lang.cmd.PutsCmd;

/**
 * Base for Tcl interpreters that run a build script between optional pre and post interpret files;
 * subclasses supply readiness, hooks, error reporting and the project and debug settings.
 */
public abstract class DVTTclInterp extends Interp implements IGnuCommandErrorHandler {

	public static final String preInterpretScript = "dvt_pre_interpret.tcl";
	public static final String postInterpretScript = "dvt_post_interpret.tcl";
	protected IProgressMonitor progressMonitor;

	/**
	 * One stopwatch per nested evalFile; only the innermost runs, so each file's time excludes the
	 * files it sources.
	 */
	Deque<StopWatch> stopWatches = new ArrayDeque<>();

	protected DVTTclInterp(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	/**
	 * Runs the configured pre, post and normal scripts in this object if there
	 * is no exception
	 * 
	 * @param scriptFile
	 *            the script file to evaluate
	 * @param compilationRoot
	 *            the root directory used as working directory
	 */
	public void runScripts(String scriptFile, String compilationRoot, IProject project) {
		try {

			if (compilationRoot == null) {
				DVTLogger.INSTANCE.logError("DVTTclInterp: Compilation root is null!");
				return;
			}

			// The working directory is set before the readiness check, so isReady can depend on
			// it.
			setWorkingDir(compilationRoot);
			// abort this run if the interp is not ready
			if (!isReady()) {
				return;
			}
			// The steps run in this order: env variables, puts, the beforeEval hook, the resolver,
			// then the scripts; a TclException at any step skips everything after it, including
			// afterEval and the post files.
			defineBuildConfigVars(project);
			registerPutsCommand();
			beforeEval();
			addDummyResolver();
			evalPreInterpretFiles();
			evalFile(scriptFile);
			afterEval();
			evalPostInterpretFiles();

		} catch (TclException e) {
			// The error line is the last frame's line plus every frame line from the same file,
			// the last frame counted twice; frames 3 and 5 of one file give 5 + 5 + 3 = 13.
			StackTraceElement[] stackTrace = stackTrace(e);
			if (stackTrace != null && stackTrace.length > 0) {
				String fileName = stackTrace[stackTrace.length - 1].getFileName();
				int line = stackTrace[stackTrace.length - 1].getLineNumber();
				for (int i = stackTrace.length - 1; i >= 0; i--) {
					StackTraceElement e1 = stackTrace[i];
					if (fileName != null && fileName.equals(e1.getFileName())) {
						line += e1.getLineNumber();
					}
				}
				reportError(this.getResult().toString(), line, fileName);
			} else {
				DVTTclUtils.printMessage("DVTTclInterp: " + this.getResult().toString(), getProject(), getDebugLevel(),
						DVTDebugKind.TCL_ERROR, false);
			}
		}
	}

	private void registerPutsCommand() {
		this.createCommand("puts", new PutsCmd() {

			@Override
			public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
				// Cancelling stops the run at the next puts without printing its text.
				if (progressMonitor.isCanceled()) {
					setInterrupted();
					return;
				}
				super.cmdProc(interp, argv);
				// argv[1] is logged, so this assumes puts received at least one argument after the
				// command name.
				int line = getLine(argv[0]);
				String scriptFile = interp.scriptFile;
				DVTTclUtils.printMessage(
						"    TCL puts " + scriptFile + " @ " + line + " : " + argv[1], getProject(), getDebugLevel(),
						DVTDebugKind.TCL_DEBUG_INFO, isDebugEnabled());
			}
		});

	}

	/**
	 * Defines the saved build config variables into this interpreter
	 * 
	 * @param project
	 *            the project whose build config variables are defined
	 * @throws TclException
	 *             on any error
	 */
	private void defineBuildConfigVars(IProject project) throws TclException {
		Map<String, String> variables = BuildConfigManager.getGlobalEnvVars(project);
		if (variables == null || variables.isEmpty()) {
			return;
		}
		for (Map.Entry<String, String> entry : variables.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Each variable becomes an element of the global env array, which the scripts read as
			// $env(key).
			this.setVar("env", key, value, 1);
			DVTTclUtils.printMessage("[DVTTclInterp] Defined build config var '" + key + "=" + value + "'", getProject(),
					getDebugLevel(), DVTDebugKind.TCL_DEBUG_INFO, isDebugEnabled());
		}
	}

	/**
	 * Checks if the tcl interp was stopped and prevents the eval
	 */
	@Override
	public void eval(String script, int flags) throws TclException {
		// Cancelling turns every later eval into an interrupt, not a TclException.
		if (progressMonitor != null && progressMonitor.isCanceled()) {
			this.setInterrupted();
			return;
		}
		super.eval(script, flags);
	}

	@Override
	public void eval(TclObject tobj, int flags) throws TclException {
		if (progressMonitor != null && progressMonitor.isCanceled()) {
			this.setInterrupted();
			return;
		}
		// The token is pushed for the length of this eval and popped in finally, so the stack
		// stays balanced when the eval throws.
		this.pushEvalToken(tobj);
		try {
			super.eval(tobj, flags);
		} catch (TclException e) {
			throw e;
		} finally {
			this.popEvalToken();
		}
	}

	@Override
	public void evalFile(String fileName) throws TclException {
		if (progressMonitor != null && progressMonitor.isCanceled()) {
			this.setInterrupted();
			return;
		}
		// The parent file's stopwatch is paused while a nested file runs and restarted afterward.
		if (!stopWatches.isEmpty()) {
			stopWatches.peek().stop();
		}

		stopWatches.push(new StopWatch("").start());
		// If evalFile throws, the new stopwatch stays on the stack and the parent's stays stopped.
		super.evalFile(fileName);
		StopWatch sw = stopWatches.pop();
		sw.stop();
		if (!stopWatches.isEmpty()) {
			stopWatches.peek().start();
		}

		DVTTclUtils.printMessage("    TCL done " + fileName + " [" + sw.getFormattedElapsed() + "]", getProject(), getDebugLevel(),
				DVTDebugKind.TCL_DEBUG_INFO, isDebugEnabled());

	}

	/**
	 * Registers the given command in the current interpreter
	 * 
	 * @param cmd
	 *            the command to register
	 */
	protected void registerCommand(DVTTclCommand cmd) {
		this.createCommand(cmd.getName(), cmd);
	}

	private void evalPreInterpretFiles() throws TclException {
		// A null list means there are no files; missing or empty paths are skipped in evalFiles.
		List<File> preInterpretFiles = DVTSFiles.DVT_PRE_TCL_INTERPRET_FILE.getAllFiles(true);
		if (preInterpretFiles == null) {
			return;
		}
		evalFiles(preInterpretFiles);
	}

	private void evalPostInterpretFiles() throws TclException {
		List<File> postInterpretFiles = DVTSFiles.DVT_POST_TCL_INTERPRET_FILE.getAllFiles(true);
		if (postInterpretFiles == null) {
			return;
		}
		evalFiles(postInterpretFiles);
	}

	private void evalFiles(List<File> files) throws TclException {
		for (File f : files) {
			if (!f.exists()) {
				continue;
			}
			String filePath = f.getAbsolutePath();
			if (filePath == null || filePath.isEmpty()) {
				continue;
			}
			evalFile(filePath);
		}
	}

	/**
	 * Guards resolveCmd against re-entry while it is looking up or registering a command.
	 */
	private boolean resolvingCommand = false;

	private void addDummyResolver() throws TclException {
		addInterpResolver("dummy_resolver", new Resolver() {

			@Override
			public Var resolveVar(Interp interp, String name, Namespace namespace, int flags) throws TclException {
				return null;
			}

			@Override
			public WrappedCommand resolveCmd(Interp interp, String name, Namespace namespace, int flags)
					throws TclException {
				// A nested lookup falls through to normal resolution, which avoids endless
				// recursion.
				if (resolvingCommand) {
					return null;
				}

				resolvingCommand = true;

				// An unknown command name becomes a dummy command, so the script keeps running and
				// does not fail with an invalid command error.
				WrappedCommand cmd = interp.getWrappedCommand(name);

				if (cmd == null) {
					registerCommand(new DVTTclDummyCommand(name, getProject()));
					cmd = interp.getWrappedCommand(name);
				}

				// The flag is not reset if lookup or registration throws, which leaves the
				// resolver inactive from then on.
				resolvingCommand = false;

				return cmd;
			}

		});
	}

	/**
	 * Checks if the interp is ready to run the script files
	 * 
	 * @return <code>true</code> if ready, <code>false</code> otherwise
	 */
	protected abstract boolean isReady();

	/**
	 * Executes before the eval is started
	 */
	protected abstract void beforeEval();

	/**
	 * Executes after the eval is finished with no exception
	 */
	protected abstract void afterEval();

	/**
	 * Reports the given error to the user to see
	 * 
	 * @param result
	 *            describes what happened
	 * @param currentLine
	 *            the TCL line of the error
	 * @param scriptFile
	 *            the script file of the error
	 */
	protected abstract void reportError(String result, int currentLine, String scriptFile);

	public abstract IProject getProject();

	public abstract int getDebugLevel();

	public abstract boolean isDebugEnabled();

	public void logCommand(DVTTclInterp interp, String commandName, TclObject[] objv, DVTDebugKind type) {
		// The message is built lazily, so objv and the line are read only when the log level lets
		// the message through.
		DVTTclUtils.printProvidedMessage(
				() -> "    TCL " + commandName + " " + interp.scriptFile + " @ " + interp.getLine(objv[0]) + " : "
						+ DVTStringUtil.joinArray(objv, ", "),
				getProject(), getDebugLevel(), type, isDebugEnabled());

	}


  public static final String PRE_INTERPRET_FILE_NAME = "dvt_pre_interpret.tcl";
  public static final String POST_INTERPRET_FILE_NAME = "dvt_post_interpret.tcl";

  private boolean evaluatingResolver = false;
  protected IProgressMonitor monitor;

  public void run(String mainFilePath, String workingDir, IProject selectedProject) {
    try {
      // Without a working directory nothing is evaluated and only an error is logged.
      if (workingDir == null) {
        DVTLogger.INSTANCE.logError("DVTTclInterp: Compilation root is null!");
        return;
      }
      setWorkingDir(workingDir);

      if (!isReady()) {
        return;
      }

      // Build config vars go into the global env array before any script runs, so every script can
      // read them.
      defineBuildConfigVars(selectedProject);

      registerPutsCommand();

      beforeEval();

      // Registered before scripts run so that unknown commands resolve to dummy commands and do
      // not fail.
      addDummyResolver();

      evalPreInterpretFiles();

      // afterEval runs before the post-interpret files; any TclException skips both.
      evalFile(mainFilePath);

      afterEval();
      
      evalPostInterpretFiles();

    } catch (tcl.lang.TclException e) {
      StackTraceElement[] stackTrace = stackTrace(e);
      if (stackTrace != null && stackTrace.length > 0) {

        // The outermost frame names the file that is reported.
        String fileName = stackTrace[stackTrace.length - 1].getFileName();
        int lineNumber = stackTrace[stackTrace.length - 1].getLineNumber();

        // fix line number for this file
        for (int i = stackTrace.length - 1; i >= 0; i--) {
          StackTraceElement src = stackTrace[i];
          if (fileName != null && fileName.equals(src.getFileName())) {
            // Line numbers of all frames in that file are added up to get a line in the file.
            lineNumber += src.getLineNumber();
          }
        }

        reportError(getResult().toString(), lineNumber, fileName);
        return;
      }

      // Without stack info the error only goes to the console, and reportError is not called.
      DVTTclUtils.printMessage("DVTTclInterp: " + getResult().toString(), getProject(),
                               getDebugLevel(), DVTDebugKind.TCL_ERROR, false);
    }
  }

  /**
   * jtcl keeps no place of the words it evaluates (its getArgLineNumber answers 0), so they are
   * looked up in the text of the script file: a token holds where a script under evaluation starts
   * in its file and where its last word was found.
   */
  private static class EvalToken {
    final String file;
    final int start;
    int cursor;

    EvalToken(String file, int start) {
      this.file = file;
      this.start = start;
      this.cursor = start;
    }
  }

  /** The evaluation stack: a token per script object under evaluation (a proc or loop body). */
  private final Deque<EvalToken> evalTokens = new ArrayDeque<>();
  /** The token of each file's own commands, which evalFile evaluates with no push. */
  private final Map<String, EvalToken> fileTokens = new HashMap<>();
  private final Map<String, String> scriptTexts = new HashMap<>();
  private final Map<String, int[]> lineStarts = new HashMap<>();
  /** The words already found, so a word asked for again keeps its place. */
  private final Map<TclObject, Integer> wordOffsets = new IdentityHashMap<>();

  private EvalToken currentToken() {
    EvalToken token = evalTokens.peek();
    if (token != null && Objects.equals(token.file, scriptFile)) {
      return token;
    }
    return fileTokens.computeIfAbsent(String.valueOf(scriptFile), f -> new EvalToken(scriptFile, 0));
  }

  private void pushEvalToken(TclObject script) {
    // jtcl's constructor runs its init scripts before these fields are set; they keep no tokens.
    if (evalTokens == null) {
      return;
    }
    EvalToken outer = currentToken();
    int start = find(outer, script.toString());
    evalTokens.push(new EvalToken(outer.file, start < 0 ? outer.cursor : start));
  }

  private void popEvalToken() {
    if (evalTokens != null) {
      evalTokens.pop();
    }
  }

  /** @return where the text is found from the token's last word on, else from the token's start */
  private int find(EvalToken token, String text) {
    String script = getScriptText(token.file);
    if (script == null || text.isEmpty()) {
      return -1;
    }
    int offset = script.indexOf(text, token.cursor);
    if (offset < 0) {
      offset = script.indexOf(text, token.start);
    }
    if (offset >= 0) {
      token.cursor = offset + text.length();
    }
    return offset;
  }

  private String getScriptText(String file) {
    if (file == null) {
      return null;
    }
    if (!scriptTexts.containsKey(file)) {
      String text = null;
      try {
        text = new String(Files.readAllBytes(FileUtil.getNewFileObj(this, file).toPath()), StandardCharsets.UTF_8);
      } catch (IOException | TclException e) {
        DVTLogger.INSTANCE.logError(e);
      }
      scriptTexts.put(file, text);
    }
    return scriptTexts.get(file);
  }

  /**
   * @return the offset of the word in the current script file; a word not written there (a
   *         substituted value) is placed after the last word found
   */
  public int getOffset(TclObject word) {
    Integer known = wordOffsets.get(word);
    if (known != null) {
      return known;
    }
    EvalToken token = currentToken();
    int offset = find(token, word.toString());
    if (offset < 0) {
      return token.cursor;
    }
    if (wordOffsets.size() > 256) {
      wordOffsets.clear();
    }
    wordOffsets.put(word, offset);
    return offset;
  }

  /** @return the line (from 1) of the word in the current script file, 0 if it cannot be read */
  public int getLine(TclObject word) {
    int offset = getOffset(word);
    String file = currentToken().file;
    String text = getScriptText(file);
    if (text == null) {
      return 0;
    }
    int[] starts = lineStarts.computeIfAbsent(file, f -> {
      List<Integer> list = new ArrayList<>();
      list.add(0);
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '\n') {
          list.add(i + 1);
        }
      }
      return list.stream().mapToInt(Integer::intValue).toArray();
    });
    int index = Arrays.binarySearch(starts, offset);
    return index >= 0 ? index + 1 : -index - 1;
  }

  /** The "(file "name" line n)" entries jtcl adds to errorInfo as an error leaves each file. */
  private static final Pattern FILE_LINE_PATTERN = Pattern.compile("\\(file \"([^\"]*)\" line (\\d+)\\)");

  /**
   * @return the Tcl frames of the error, innermost first: each file the error left, at its line
   *         (from 0), then the outermost file at line 0, where its evaluation began. jtcl's
   *         TclException carries no Tcl frames; they are read from the errorInfo jtcl writes.
   */
  private StackTraceElement[] stackTrace(TclException e) {
    List<StackTraceElement> frames = new ArrayList<>();
    String errorInfo;
    try {
      errorInfo = getVar("errorInfo", TCL.GLOBAL_ONLY).toString();
    } catch (TclException noInfo) {
      errorInfo = "";
    }
    Matcher matcher = FILE_LINE_PATTERN.matcher(errorInfo);
    String file = null;
    while (matcher.find()) {
      file = matcher.group(1);
      frames.add(new StackTraceElement("tcl", "source", file, Integer.parseInt(matcher.group(2)) - 1));
    }
    if (file != null) {
      frames.add(new StackTraceElement("tcl", "source", file, 0));
    }
    return frames.toArray(new StackTraceElement[0]);
  }

}
