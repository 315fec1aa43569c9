package ro.evvono.edt.base.model.reflection;

import antlr.collections.AST;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.base.model.PePe;
import ro.evvono.edt.base.model.reflection.ascomputed.AsComputedCompiler;
import ro.evvono.edt.base.model.reflection.ascomputed.AsComputedProcessor;
import ro.evvono.edt.base.model.reflection.ascomputed.AsComputedWalker;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.model.reflection.ascomputed.ExprEvalWalker;
import ro.evvono.edt.base.model.reflection.ascomputed.RfValueHolder;
import ro.evvono.edt.base.model.reflection.ascomputed.base.AsComputedBase;
import ro.evvono.edt.base.model.reflection.ascomputed.base._Int;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.semantic.SemanticWalker;
import ro.evvono.etools.eparser.EGroup;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.IParsingInfo;
import ro.evvono.etools.eparser.IParsingListener;
import ro.evvono.etools.eparser.ModuleLoadedParsingInfo;

/**
 * Evaluates an e expression for a project and module, first by direct tree walking and then by
 * compiling a generated Java wrapper class and calling its evaluate method.
 */
public class ExpEvaluator {

	private static final String DUMMY_CLASS_NAME = "ExpEvalDummy";

	private static final String WRAPPER_CLASS_PREFIX = "ExpEvalWrapper";

	// increasing instance counter
	private static int instanceCounter = 0;
	
	// temp file for "state"
	private static final File tempFile;
	
	static {
		// The temp file is created once per class load; if creation fails it stays null and every
		// later eval stops at checkTempFile.
		File file = null;
		try {
			file = File.createTempFile("__dvt__exp_eval", ".e"); 
		} catch (Throwable exc) {
			DVTLogger.INSTANCE.logError(exc);
		}
		tempFile = file;
	}
	
	// the wrapper class name
	private String wrapperClassName = WRAPPER_CLASS_PREFIX + (instanceCounter++);

	// the parent RfProject
	private RfProject project;

	// the e module info
	private EModuleInfo moduleInfo;

	// the parent module
	private RfModule module;

	//the eproject
	private IEProject eProject;
	
	//processor
    private AsComputedProcessor processor;

    public ExpEvaluator(RfProject prj, EModuleInfo mi, RfModule m, AsComputedProcessor processor) {
		project = prj;
		moduleInfo = mi;
		module = m;
		this.processor = processor;
	}
	
	/**
	 * If the given text represents an integer then return a _Int instance
	 * otherwise return null.
	 * @pre text != null
	 */
    private _Int parseInteger(String text) {
    	if(!DVTStringUtil.isNumeric(text))
    		return null;

    	return new _Int(text);
    }

    /**
	 * If the given expression represents a quoted string then return a __etools_string instance
	 * holding the unescaped content, otherwise return null.
	 */
    private __etools_string parseString(String value) {
    	if(value.length() < 2 ||
    			!value.startsWith("\"") ||
    			!value.endsWith("\""))
    		return null;
    	
    	// A body ending in a single backslash before the closing quote means that quote is
    	// escaped, so the literal is not closed; a double backslash is allowed through.
    	if(value.charAt(value.length() - 2) == '\\' &&
    			value.length() > 2 &&
    			value.charAt(value.length() - 3) != '\\')
    		return null;
    	
    	// scan for invalid characters
		for(int i = 1; i < value.length() - 1; i++) {
			if(value.charAt(i) == '"') {
				if(value.charAt(i - 1) != '\\') {
					// invalid string. unescaped " detected
					return null;
				}
				// An inner quote preceded by two backslashes is rejected, because the backslashes
				// escape each other and leave the quote unescaped.
				if(i > 2) {
					if(value.charAt(i - 2) == '\\') {
						// invalid string. ""
						return null;
					}
				}
			}
		}
    	
    	// Only the inner text is unescaped, so for "a\"b" with its outer quotes the holder
    	// contains a"b.
    	value = StringEscapeUtils.unescapeJava(value.substring(1, value.length() - 1));
    	return new __etools_string(value);
    }
    
    /**
     * Evaluates the given expression. Integer and string literals are returned
     * directly; other expressions are evaluated by direct method calls or, if that
     * fails, by compiling and running a wrapper class. Returns null on failure.
     */
    public RfValueHolder eval(__etools_string exp) {

    	// quick return for obvious situations
    	if(exp == null)
    		return null;

    	// test for an integer
    	String value = exp.toString();
    	// Literals are handled before any parsing, so for example 42 or "x" never need a project,
    	// parser or temp file.
    	_Int vi = parseInteger(value);
    	if(vi != null) {
    		return new RfValueHolder(project, vi);
    	}
    	
    	// test for a string
    	__etools_string vs = parseString(value);
    	if(vs != null) {
    		return new RfValueHolder(project, vs);
    	}

    	AST expAST = null;
    	try {
    		// check if tempfile is present
    		checkTempFile();
    		
    		// the evaluation result
    		Object wrapper;
    		
    		//get the eproject
    		IProject prj = project.getProject();
    		// The eProject is looked up again on every call and kept in the field, so a later
    		// translation always uses the current one.
    		eProject = project.getModelManager().getModel().getEProject(prj);
    		
    		if(eProject == null)
    			throw new ExpEvaluatorException("Internal error: eProject is null.");
    		
    		//get the parser
    		EParser parser = project.fFullBuildEParser; 
    		if(parser == null)
    			parser = eProject.getEParser();
    		
    		// parse the expression
    		expAST = parseExpression(parser, value);
    		if(expAST == null) {
    			throw new ExpEvaluatorException("Failed to parse expression:'" + value + "'");
    		}

    		// first try to resolve the expressions via direct method calls
    		ExprEvalWalker ew = null;
			// The direct walker is tried first; any exception it throws switches to the slower
			// compile path instead of failing.
			try {
				ew = new ExprEvalWalker();
				return new RfValueHolder(project, ew.expr(expAST));
			} catch(Exception exc) {
				// something went wrong
				// try the slow method via compilation and ClassLoader
				
				// the compilation variant
				// do not report errors anymore
	    		project.setTempDisableSemanticErrorReporting(true);
				
	    		// do the type resolution
				TypesWalker tw = new TypesWalker(project, moduleInfo, module);
				// Type resolution must run before the semantic and translation walkers, which walk
				// the same tree after it.
				tw.setMaxModuleIndex();
				tw.expr(expAST);
				
				// collect semantic errors
				SemanticWalker sw = new SemanticWalker(project, moduleInfo, module, false);
				sw.setMaxModuleIndex();
				sw.expr(expAST);
				
				// create a translator
				AsComputedWalker t = new AsComputedWalker(project, moduleInfo, module, eProject, false, true);
				t.start();
				
				// translate the expression
				String expValue = t.expr(expAST);
				
				// exceptions? 
				if (expValue == null) {
					throw new ExpEvaluatorException("Translation failed.");
				}
				
				wrapper = compileAndEvaluate(expValue, t.getReferredTypes());
				if (wrapper == null) {
					throw new ExpEvaluatorException("Wrapper execution failed.");
				}
				return new RfValueHolder(project, wrapper);
			}

    	} catch(Exception exc) {
    		// log the error on the debug console if applicable
			if(exc instanceof ExpEvaluatorException)
	    		logEvalError(value, exc.getMessage());
			else
	    		logEvalError(value, "Internal error: " + exc.getMessage());
    		DVTLogger.INSTANCE.logError(exc);
    		return null;
    	} finally {
    		// restore old state
    		project.setTempDisableSemanticErrorReporting(false);
    	}
    }

    /** checks if temp file is present */
    private void checkTempFile() throws ExpEvaluatorException {
    	if(tempFile == null)
    		throw new ExpEvaluatorException("Failed to create temp file");
    }
    
    /** log the specified message on the debug console if applicable */
    private void logEvalError(String expression, String message) {
		if(!processor.debugLog())
			// not in debug mode
			return;

		// Long expressions are cut to their first 99 characters plus "..." so the console line
		// stays readable.
		if(expression.length() > 100)
			expression = expression.substring(0, 99).concat("...");

		// get the console to log in
		DVTBuildConsole cnsl = DVTBuildConsoleRegistry.getConsole(getProject());
		if(cnsl == null)
			return;
		
		// write line in console
		cnsl.println("*** Error: '" + message + 
				"' \n while evaluating expression: '" + expression + "'");
    }

    /**
     * Parse the global expression into an e module.
     */
    private AST parseExpression(EParser parser, String expression) {
    	try {
    		// The placeholder group offset, line and length describe the whole expression text,
    		// starting at line 1, column 0.
    		if(parser != null)
        		return PePe.parse(parser, 
        				new EGroup(expression, -1234567890, 0, 1, expression.length(), false), 
        				"exp", false);
        	else {
        		EGroup group = new EGroup(expression,
        				-1234567890, 0, 1, expression.length(), false);

        		// With no parser and no loaded base e module there is no way to parse, so null is
        		// returned and eval reports a parse failure.
        		if(AsComputedBase.__etools_e_module == null)
        			return null;

        		return AsComputedBase.__etools_e_module.parseExpression(
        				group, 
        				"exp", false);

        	}
    	} catch(Exception exc) {
    		DVTLogger.INSTANCE.logError(exc);
    	}
    	return null;
   }

    /**
     * Creates the source file, compiles it and loads it in the current class loader.
     */
    private Object compileAndEvaluate(String expression, Set<RfType> referredTypes) {
		try {
			// clean the compiler
			AsComputedCompiler.getInstance().clean(false);
			boolean logging = processor.debugLog();
			
			String qualifiedClassName = "ro.evvono.edt.base.debug.ascomputed" + "." + wrapperClassName;
			
			StringBuilder sb = new StringBuilder();
			sb.append("package ").append("ro.evvono.edt.base.debug.ascomputed").append(";\n")
				.append("import ro.evvono.dvt.model.reflection.*;\n")
				.append("import static ro.evvono.edt.base.debug.ascomputed.__etools_main_global.*;\n")
				.append("import ro.evvono.edt.base.model.reflection.*;\n")
				.append("import ro.evvono.edt.base.model.reflection.ascomputed.*;\n\n")
				.append("import ro.evvono.etools.eparser.EModuleLexer;\n")
				.append("import ro.evvono.edt.base.model.reflection.ascomputed.base.*;\n\n")
				.append("import java.util.regex.*;\n")
				.append("import java.util.*;\n\n")
				.append("public final class ").append(wrapperClassName).append(" extends ").append("__etools_main_ntv").append(" {\n\n")
				.append("    public final Object evaluate() throws Exception {\n")
				.append("        try {\n")
				.append("return ").append(expression).append(";")
				.append("        \n").append("        } catch (AsComputedReturnException e) {\n")
				.append("                return null;\n")
				.append("        } catch (Exception e) {\n")
				.append("        } finally {\n")
				.append("        }\n")
				.append("        return null;\n")
				.append("    }\n\n")
				.append("}\n");
			
			// add base classes
			referredTypes.add(project.getType("main", true, 1, "base_struct", -1));
			referredTypes.add(project.getType("main", true, 1, "any_struct", -1));
			referredTypes.add(project.getType("main", true, 1, "ntv", -1));
			referredTypes.add(project.getType("main", true, 1, "global", -1));
			
			// generate the ClassEncap
			ClassEncap encap = new ClassEncap(sb.toString(), referredTypes, false);
			
			// configure compiler logging
			AsComputedCompiler.getInstance().setDebugLog(logging);

			Map sources = processor.getCachedModuleClasses();
			
			// generate and compile only when not already cached
			boolean isNew = false;

			// The generated sources are cached by wrapper name, so a later call on the same
			// evaluator with the same wrapper source reuses the cached classes and skips
			// generation and compilation.
			Map classes = (Map) sources.get(wrapperClassName);
			if (classes == null || !encap.getContent().equals(classes.get(wrapperClassName))) {
				classes = new HashMap<String, String>();
				sources.put(wrapperClassName, classes);
				isNew = true;
			}

			if(isNew) {
				try {
					boolean changed = true;
					// Generation repeats from an empty map until genClassEncaps reports no change,
					// because each pass may pull in further referred types.
					while (changed) {
						classes.clear();
						// generate java class
						changed = processor.genClassEncaps(classes, encap.getRefered());
					}
				} catch(Throwable exc) {
					DVTLogger.INSTANCE.logError(exc);
				}
				// add the new ClassEncap
				String content = encap.getContent();
				classes.put(wrapperClassName, content);

				// compile
				boolean[] changedArray = new boolean[1];
					
				// On compile failure the cache entry is emptied, not removed, so no stale sources
				// are reused.
				if(!AsComputedCompiler.getInstance().doCompile(classes, null, changedArray)) {
						// avoid any invalid caching
						classes.clear();
					
						if(logging) {
							DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** ERROR: " +
									"Java class '" + wrapperClassName + "' or a dependency" +
									" has compilation errors.");
							AsComputedCompiler.getInstance().printErrors(getProject(),
									processor.getDebugPath());
						}

						return null;
				}
			}
			
			// Load the compiled class
			Object audioRef = null;
			Class<?> auClass = AsComputedCompiler.getInstance().getClassLoader().loadClass(qualifiedClassName);
			
			if(auClass == null)  {
				DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** ERROR: " +
						"Cannot load compiled class '" + wrapperClassName +
						"'");
				if(logging) {
					DVTBuildConsole cnsl = DVTBuildConsoleRegistry.getConsole(getProject());
					if(cnsl != null) {
						cnsl.println("*** Error: COMPILER_ERROR: Cannot load compiled class '" + wrapperClassName +
								"'");
						// audioRef is still null at this point, so this branch also returns null.
						return audioRef;
					}
				}
				return null;
			}

			if(logging) {
				DVTLogger.INSTANCE.logDebug("AS_COMPUTED: Look for class '" + DUMMY_CLASS_NAME + "' ...");
				DVTLogger.INSTANCE.logDebug("AS_COMPUTED: Class '" + DUMMY_CLASS_NAME + "' found. Invoke constructor...");
			}
			
			// load a class and instantiate a Dummy Object
			Constructor<?> constr = auClass.getConstructor();
			Object instance = constr.newInstance();
			
			// grab the evaluate method
			Method method = auClass.getDeclaredMethod("evaluate");
			
			// invoke the method
			try {
				audioRef = method.invoke(instance);
				if(audioRef == null)
					return null;
			} catch (InvocationTargetException e) {
				// Exceptions thrown by the generated code arrive wrapped; the cause is what gets
				// reported.
				Throwable exception = e.getCause();
				
				// log error to console if logging enabled
				if(logging) {
					DVTBuildConsole cnsl = DVTBuildConsoleRegistry.getConsole(project.getProject());
					if(cnsl != null)
						printExecutionError(exception, cnsl);
				}
				// log to log file
				DVTLogger.INSTANCE.logError(exception);
			}

			// Class result is null
			if (audioRef == null) {
				if(logging) {
					DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** CLASS RESULT IS NULL: " + wrapperClassName);
				}
				return null;
			}

			// return the evaluation result
			return audioRef;
			
		}
		catch (Exception reflectExc) {
			DVTLogger.INSTANCE.logError(reflectExc);
		}
  	  	return null;
	}

    /**
     * Prints an execution error with its first stack frame location on the console.
     */
    private void printExecutionError(Throwable exception, DVTBuildConsole cnsl) {
	    StackTraceElement[] elems = exception.getStackTrace();
	    // Only the first stack frame is printed, pointing at the failing line of the generated
	    // source.
	    if(elems != null && elems[0] != null) {
	    	cnsl.println("*** Error: EXECUTION_ERROR: " + exception + "\n    at " +
	    			"line " + elems[0].getLineNumber() + " in " +
	    					elems[0].getFileName());
	    } else {
	    	cnsl.println("*** Error: EXECUTION_ERROR: " + exception);
	    }
    }
    
    /** returns the eclipse project of the parent RfProject */
    private IProject getProject() {
	    return project.getProject();
    }

    /**
     * Depth-first search for the node whose text equals the given value.
     */
    private AST findNodeByText(AST ast, String value) {
    	
    	// Depth-first search over the first-child and next-sibling links; an empty tree or a null
    	// value gives null.
    	if(value == null || ast == null)
    		return null;
    	
    	if(value.equals(ast.getText()))
    		return ast;
    	
    	AST result = findNodeByText(ast.getFirstChild(), value);
    	if(result != null)
    		return result;

    	return findNodeByText(ast.getNextSibling(), value);
    }

	/**
	 * the exception class
	 *
	 */
	static class ExpEvaluatorException extends Exception {
		/**
		 * generated serial uid 
		 */
		private static final long serialVersionUID = 1L;

		public ExpEvaluatorException(String message) {
			super(message);
		}
		
	}

	/**
	 * the listener for parsing to get the AST reference
	 */
	static class AstCollector implements IParsingListener {

		private AST ast;

		@Override
		public void parsing(IParsingInfo pi) {
			try {
				if(!(pi instanceof ModuleLoadedParsingInfo))
					return;

				ast = ((ModuleLoadedParsingInfo)pi).getModuleAST();
			} catch(Exception exc) {
				DVTLogger.INSTANCE.logError(exc);
			}
		}

		public AST getAst() {
			return ast;
		}
	}

	private static final String WRAPPER_CLASS_NAME="ExpEvalWrapper";

	
	/**
	 * Number of expression evaluator instances created. The count is used to
	 * create unique class names for each evaluation. 
	 */
	private static int instanceCount = 0;

	
	/**
	 * Returns null, not an error, when the text is not an integer, so eval can fall through to the
	 * next attempt.
	 */
	private _Int parseIntLiteral(String exp){
		if(!DVTStringUtil.isInteger(exp))
			return null;
		
		return new _Int(exp); 
	}

	
	/**
	 * Accepts only a single double-quoted literal whose inner quotes are all escaped, for example
	 * "a\"b". Anything else returns null so eval can try the as-computed path.
	 */
	private __etools_string parseStringLiteral(String exp){
		if(exp.length() < 2 || !exp.startsWith("\"") || !exp.endsWith("\""))
			return null;
		
		// reject a closing quote that is escaped by a single backslash
		if(exp.charAt(exp.length()-2)=='\\')
		{
			// A closing quote preceded by two backslashes is a real end quote after an escaped
			// backslash, for example "a\\".
			if(exp.length()>2 && exp.charAt(exp.length()-3)!='\\')
				return null;
		}
		
		for(int i=1; i<exp.length()-1; i++)
		{
      if(exp.charAt(i)=='"')
      {
      	if(exp.charAt(i-1)!='\\')
      		return null;
      	
      	// A quote after two backslashes, as in "a\\"b", means the backslashes escape each other
      	// and the quote closes the literal early.
      	if(i>2 && exp.charAt(i-2)=='\\')
      		return null;
      }
		}
		
		// Only the text between the outer quotes is unescaped, so "a\nb" becomes a three-character
		// string holding a newline.
		return new __etools_string(StringEscapeUtils.unescapeJava(exp.substring(1, exp.length()-1)));
	}

	
	private void reportError(String exp, String errorMsg) {
		// Errors reach the console only when debug logging is on; the logger call in eval records
		// them either way.
		if(!processor.debugLog())
			return;
		
		// Long expressions are cut to 99 characters plus "..." before printing.
		if(exp.length()>100)
			exp=exp.substring(0, 99).concat("...");
		
		DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(getProject());
		if(console==null)
			return;
		
		console.logMessage("*** Error: '" + errorMsg + "' \n" +
			" while evaluating expression: '"+exp+"'");
	}

}
