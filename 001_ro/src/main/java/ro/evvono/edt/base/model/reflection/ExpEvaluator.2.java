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
 * Class able to evaluate expressions.
 * 
 * The role of the class is to transform the expression to a 'java.lang.Object'.
 * The class uses two phases to achieve this result:
 * - First it tries to evaluate the expression without compiling the entire expression
 * - If this does not succeed then it tries to as-compute and translate the
 * expression in a class that extends the '__etools_main_ntv'
 */
public class ExpEvaluator {
	
	private static final String DUMMY_CLASS_NAME="ExpEvalDummy";
	private static final String WRAPPER_CLASS_NAME="ExpEvalWrapper";
	private static final File tempFile;
	
	private String wrapperClassName;
	private RfProject project;
	private EModuleInfo moduleInfo;
	private RfModule module;
	private IEProject eProject;
	private AsComputedProcessor processor;
	
	/**
	 * Number of expression evaluator instances created. The count is used to
	 * create unique class names for each evaluation. 
	 */
	private static int instanceCount = 0;
	
	static{
		File _tempFile = null;
		try{
			// A failure here is only logged; tempFile stays null and every later as-computed
			// evaluation fails in checkTempFile instead of the class failing to load.
			_tempFile=File.createTempFile("__dvt__exp_eval", ".e");
		} 
		catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
		tempFile= _tempFile;
	}
	
	
	/**
	 * Each instance takes the next counter value, so two evaluators never share a wrapper class
	 * name or a code cache entry. The counter is not synchronized.
	 */
	public ExpEvaluator(RfProject project, EModuleInfo moduleInfo, RfModule module, AsComputedProcessor processor) {
		
		// create unique names for object
		wrapperClassName=WRAPPER_CLASS_NAME + instanceCount++; 
		
		this.project=project;
		this.moduleInfo=moduleInfo;
		this.module=module;
		this.processor=processor;
	}
	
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
	
	/**
	 * Tries the cheap paths in order (integer literal, string literal, direct walker evaluation)
	 * and compiles a wrapper class only when all of them fail. Returns null on any failure after
	 * reporting it.
	 */
	public RfValueHolder eval(__etools_string expObj){
		if(expObj==null)
			return null;
		
		String exp = expObj.toString();
		
		// first try to parse expressions that are common for 
		// integer and string data types
		
		_Int _int=parseIntLiteral(exp);
		if(_int!=null)
			return new RfValueHolder(project, _int);
		
		__etools_string _str=parseStringLiteral(exp);
		if(_str!=null)
			return new RfValueHolder(project, _str);
		
		// try to as-compute the expression
		
		try{
			checkTempFile();
			
			IProject eclProject=project.getProject();
			eProject=project.getModelManager().getEModel().getEProject(eclProject);
			
			if(eProject==null)
				throw new ExpEvaluatorException("Internal error: eProject is null.");
			
			// The full-build parser is preferred when one is set; the project's own parser is used
			// otherwise.
			EParser parser = project.fFullBuildEParser;
			if(parser==null)
				parser=eProject.getParser();
			
			AST exprAST=parseExpression(parser, exp);
			
			if(exprAST==null)
				throw new ExpEvaluatorException("Failed to parse expression:'"+exp+"'");
			
			try{
				ExprEvalWalker expEvalWalker=new ExprEvalWalker();
				
				Object result = expEvalWalker.expr(exprAST);
				return new RfValueHolder(project, result);
			}
			catch (Exception e) {
				
				// don't print any errors on the console while as-computing the expression
				project.setTempDisableSemanticErrorReporting(true);
				
				// run the types and semantic walkers before the as-computed walker
				
				TypesWalker typesWalker = new TypesWalker(project, moduleInfo, module);
				// The types walker must run before the semantic walker, and both must run before
				// AsComputedWalker, which reads what they record on the AST.
				typesWalker.setMaxModuleIndex();
				typesWalker.expr(exprAST);
				
				SemanticWalker sm = new SemanticWalker(project, moduleInfo, module, false);
				sm.setMaxModuleIndex();
				sm.expr(exprAST);
				
				AsComputedWalker acw = new AsComputedWalker(project, moduleInfo, module, eProject, false, true);
				acw.start();
				String acwExpression = acw.expr(exprAST);
				
				if(acwExpression==null)
					throw new ExpEvaluatorException("Translation failed.");
				
				Set<RfType> refered = acw.getReferredTypes();
				Object result = compileAndEvaluate(acwExpression, refered);
				
				if(result==null)
					throw new ExpEvaluatorException("Wrapper execution failed.");
				
				return new RfValueHolder(project, result);
			}
		}
		catch (Exception e) {
			// Errors raised here keep their own message; any other exception is labelled as an
			// internal error.
			if(e instanceof ExpEvaluatorException)
				reportError(exp, e.getMessage());
			else
				reportError(exp, "Internal error: "+e.getMessage());
			
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		finally{
			project.setTempDisableSemanticErrorReporting(false);
		}
	}

	private void checkTempFile() throws ExpEvaluatorException {
		if(tempFile==null)
			throw new ExpEvaluatorException("Failed to create temp file");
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


	private AST parseExpression(EParser parser, String exp) {
		try{
			if(parser!=null)
			{
				// Both branches build the same EGroup. The project parser is used when one is
				// available; otherwise the loaded module's parser is tried, and null is returned
				// if it is absent.
				return PePe.parse(parser, new EGroup(exp, -1234567890, 0, 1, exp.length(), false), "exp", false);
			}
			else
			{
				EGroup expG = new EGroup(exp, -1234567890, 0, 1, exp.length(), false);
				if(AsComputedBase.__etools_e_module==null)
					return null;
			
				return AsComputedBase.__etools_e_module.pE(expG, "exp", false);
			}
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		} 
	}

	/**
	 * Generates Java source for a class that extends __etools_main_ntv and returns the translated
	 * expression from evaluate(). The class is compiled together with the classes it refers to,
	 * loaded and invoked. Returns null on any failure.
	 */
	private Object compileAndEvaluate(String expression, Set<RfType> refered) {
		try{
			AsComputedCompiler.getInstance().clean(false);
			
			boolean debugLog = processor.debugLog();
			
			StringBuilder builder = new StringBuilder("package ").append("ro.evvono.edt.base.debug.ascomputed").append(";\n").
			append("import ro.evvono.dvt.model.reflection.*;\n").
			append("import static ro.evvono.edt.base.debug.ascomputed.__etools_main_global.*;\n").
			append("import ro.evvono.edt.base.model.reflection.*;\n").
			append("import ro.evvono.edt.base.model.reflection.ascomputed.*;\n\n").
			append("import ro.evvono.etools.eparser.EModuleLexer;\n").
			append("import ro.evvono.edt.base.model.reflection.ascomputed.base.*;\n\n").
			append("import java.util.regex.*;\n").
			append("import java.util.*;\n").
			append("\npublic final class ").append(wrapperClassName).append(" extends __etools_main_ntv {\n\n")
			.append("    public final Object evaluate() throws Exception {\n")
			.append("        try {\n")
			.append("return ").append(expression).append(";")
			.append("        \n")
			.append("        } catch (AsComputedReturnException e) {\n")
			.append("                return null;\n")
			.append("        } catch (Exception e) {\n")
			.append("        } finally {\n")
			.append("        }\n")
			.append("        return null;\n")
			.append("    }\n\n")
			.append("}\n");
			
			// The base types are always added because the generated wrapper extends and imports
			// them, even when the expression itself does not refer to them.
			refered.add(project.getType("main", true, 1 , "base_struct", -1));
			refered.add(project.getType("main", true, 1 , "any_struct", -1));
			refered.add(project.getType("main", true, 1 , "ntv", -1));
			refered.add(project.getType("main", true, 1 , "global", -1));
			
			ClassEncap encap = new ClassEncap(builder.toString(), refered, false);
			
			// config compiler logging 
			AsComputedCompiler.getInstance().setDebugLog(debugLog);
			
			// retrieve memory cache
			Map<String, Map<String, String>> cachedModuleClasses=processor.getCachedModuleClasses();
			
			// create module code cache if missing
			boolean compile = false;
			// The cache key is this instance's unique wrapper name, so a second eval on the same
			// instance reuses the cached code instead of compiling again.
			Map<String, String> codeCache = cachedModuleClasses.get(wrapperClassName);
			if(codeCache==null)
			{
				codeCache=new HashMap<String, String>();
				cachedModuleClasses.put(wrapperClassName, codeCache);
				
				// update status flag
				compile=true;
			}
			
			if(compile)
			{
				try {
					boolean gen_again = true;
					
					// genClassEncaps returns true when it must be run again, and the cache is
					// cleared before each pass.
					while(gen_again) {
						codeCache.clear();
						gen_again = processor.genClassEncaps(codeCache, encap.getRefered());
					}
				} 
				catch (final Throwable t) {
					DVTLogger.INSTANCE.logError(t);
				}
				
				// add wrapper code
				codeCache.put(wrapperClassName, encap.getContent());
				
				boolean[] ostream_del = new boolean[1];
				boolean error = !AsComputedCompiler.getInstance().doCompile(codeCache, null, ostream_del);
	
				if(error) {
					// Clearing the cache removes any partial code, but the map stays registered
					// under this wrapper name.
					codeCache.clear();
					
					if(debugLog) {
						DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** ERROR: Java class '"+wrapperClassName+"' or a dependency has compilation errors.");
						AsComputedCompiler.getInstance().printErrors(getProject(), processor.getDebugPath());
					}
					
					return null;
				}
			}
			
			// execute
			Object res = null;
			
			ClassLoader cloader = AsComputedCompiler.getInstance().getClassLoader();
			Class<?> cls = cloader.loadClass("ro.evvono.edt.base.debug.ascomputed" + '.' + wrapperClassName);
	
			if (cls == null) {
				DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** ERROR: Cannot load compiled class '"+wrapperClassName+"'");
	
				if(debugLog) {
					DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(getProject());
					if(console != null)
						console.logMessage("*** Error: COMPILER_ERROR: Cannot load compiled class '"+wrapperClassName+"'");
				}
				return null;
			}
			else{
				if(debugLog)
					DVTLogger.INSTANCE.logDebug("AS_COMPUTED: Look for class '"+DUMMY_CLASS_NAME+"' ...");
			}
	
			if(debugLog) {
				DVTLogger.INSTANCE.logDebug("AS_COMPUTED: Class '"+DUMMY_CLASS_NAME+"' found. Invoke constructor...");
			}
			
			Constructor<?> constructor = cls.getConstructor();
			Object inst = constructor.newInstance();
			Method m = cls.getDeclaredMethod("evaluate");
			try {
				// A null result and an exception thrown inside evaluate both end with a null
				// return from this method.
				res = m.invoke(inst);
				if(res==null)
					return null;
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				
				if(debugLog) {
					DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project.getProject());
					if(console != null)
						printExecutionError(cause, console);
				}
				DVTLogger.INSTANCE.logError(cause);
			}
			
			if(res == null) {
				if(debugLog)
					DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** CLASS RESULT IS NULL: "+wrapperClassName);
				
				return null;
			}
			
			return res;
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	private void printExecutionError(Throwable cause, DVTBuildConsole console) {
		StackTraceElement[] stack = cause.getStackTrace();
		// A trace with no first frame is printed without a location.
		if(stack==null || stack[0]==null)
		{
			console.logMessage("*** Error: EXECUTION_ERROR: "+cause);
		}
		else
		{
			console.logMessage("*** Error: EXECUTION_ERROR: "+cause +
					"\n    at line "+stack[0].getLineNumber()+" in "+stack[0].getFileName());
		}	
	}
	
	private IProject getProject() {
		return project.getProject();
	}
	
	/**
	 * Depth-first search of the child chain first, then the sibling chain. The first node whose
	 * text equals funcName wins.
	 */
	private AST findNodeByText(AST node, String funcName) {
		if(funcName==null || node==null)
			return null;
		
		final String currText = node.getText();
		if(funcName.equals(currText))
			return node;
		
		AST found = findNodeByText(node.getFirstChild(), funcName);
		if(found!=null)
			return found;
		
		return findNodeByText(node.getNextSibling(), funcName);
	}
	
	/**
	 * Keeps only the AST of the last module-loaded event; other parsing events are ignored.
	 */
	static class AstCollector implements IParsingListener {
		private AST lastAst;
		
		@Override
		public void parsing(IParsingInfo parsingInfo) {
			try{
				if(!(parsingInfo instanceof ModuleLoadedParsingInfo))
					return;
					
				lastAst=((ModuleLoadedParsingInfo)parsingInfo).getModuleAST();
			}
			catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		

		public AST getAst() {
			return lastAst;
		}
	}
	
	static class ExpEvaluatorException extends Exception{
		private static final long serialVersionUID = 1L;

		public ExpEvaluatorException(String message) {
			super(message);
		}		
	}
}
