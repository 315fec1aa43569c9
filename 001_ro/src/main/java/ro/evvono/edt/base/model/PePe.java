/*
 * Static helpers that forward calls to EParser, most of them inside a block locked on the parser
 * instance. Calls from different threads that share one parser therefore run one at a time.
 * newParser, and its alias createParser, build a parser and configure it. Most other methods
 * forward one setter or query. Several are aliases that delegate to another helper and so reuse
 * that helper's lock. interrupt and setStringConversion take no parser lock.
 */
package ro.evvono.edt.base.model;

import antlr.collections.AST;

import java.io.BufferedReader;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.builders.StringPool;
import ro.evvono.edt.base.core.ELogger;
import ro.evvono.etools.eparser.EGroup;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.etools.eparser.IFileFilter;
import ro.evvono.etools.eparser.IIdentifierIndexer;
import ro.evvono.etools.eparser.IStringPool;
import ro.evvono.etools.eparser.ascomputed.IAsComputedExecutionPrintStream;
import ro.evvono.etools.eparser.ascomputed.IAsComputedExecutionProvider;
import ro.evvono.etools.eparser.ascomputed.IRfManager;

/**
 * Synchronized wrappers around the EParser API.
 */
public class PePe {
	
	/**
	 * Configures in a fixed order. The SLN and SDL flags come first. Then, only when isSLN is
	 * true, the extensions registered for the SLN source content type are set. Last, string
	 * conversion mode 2 is applied, the given indexer is installed and a new StringPool is
	 * attached.
	 */
	static EParser newParser(String etFileName, ELogger err, IIdentifierIndexer definitionFinder, boolean isSLN, boolean isSDL){
		EParser parser = new EParser(etFileName, err);
		parser.setSLNMode(isSLN);
		parser.setSDLMode(isSDL);
		if(isSLN){
			String[] extensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.slndt.SLNSource", false);
			parser.setSLNFilesExtension(extensions);
		}
		// Runs through a static library call, so it is not tied to this parser and is repeated on
		// every creation.
		PePe.setStringConversion(2);
		PePe.installIndexer(parser, definitionFinder);
        PePe.set(parser, new StringPool());
		return parser;
	}

	/**
	 * Calls the static library initializer without taking any parser lock and passes mode through
	 * unchanged.
	 */
	static void setStringConversion(int mode){
		EParser.initLibrary("", mode, false);
	}

	/**
	 * The lock is held for the whole restore, so no other locked call on this parser can
	 * interleave with it.
	 */
	public static void restore(EParser parser, String fileName) throws EToolsException {
		synchronized (parser) {
			parser.restoreState(fileName, 0, true);
		}	
	}
	

	/**
	 * The value is read under the lock and returned after the lock is released.
	 */
	static String getRestoreFileName(EParser parser){
		String result;
		synchronized (parser) {
			result = parser.getNamespaceFile();
		}
		return result;
	}
	

	/**
	 * The lock makes this call wait for any other call holding the same parser's lock. The fixed
	 * null and 0 arguments are passed as they are.
	 */
	static void setMultipleErrors(EParser parser, boolean state){
		synchronized (parser) {	
			parser.setMultipleErrors(null, 0, state);
		}
	}
	
	static void setFollowImports(EParser parser, boolean state){
		synchronized (parser) {
			parser.setFollowImports(null, 0, state);
		}	
	}
	
	static void setForceReturnAST(EParser parser, boolean state){
		synchronized (parser) {
			parser.setForceReturnAST(null, 0, state);
		}	
	}
	
	static List getRestoredModules(EParser parser){
		List result;
		synchronized (parser) {
			result = parser.getRestoredModules(null, 0, false);
		}
		return result;
	}

	/**
	 * Calls the same EParser.setUserPaths as setUserPaths below.
	 */
	static void setSpecmanPath(EParser parser, String path){
		synchronized (parser) {
			parser.setUserPaths(path);
		}	
	}
	
	static void setSLNDashfPath(EParser parser, String path){
		synchronized (parser) {
			parser.setSLNDashfPath(path, 0, false);
		}	
	}

	static void goToModule(EParser parser, String moduleName){
		synchronized (parser) {
			parser.goToModule(moduleName, 0, false);
		}	
	}

	/**
	 * Parses from the supplied reader. The other load overload instead asks the parser to open the
	 * file by name.
	 */
	public static void load(EParser parser, String fileName, BufferedReader br) throws EToolsException {
		synchronized (parser) {
			parser.parse(fileName, br, false);
		}	
	}

    public static void load(EParser parser, String fileName) throws EToolsException {
        synchronized (parser) {
            parser.parseFile(fileName, 0, false);
        }
    }
	
	/**
	 * The lock covers only fetching the AST reference, not any later use of the tree by the
	 * caller.
	 */
	public static AST getAST(EParser parser){
		AST result;
		synchronized (parser) {
            result = parser.getAst(null, 0, false);
		}	
		return result;
	}

	/**
	 * Errors and warnings are fetched under separate locks, so another thread's parse can run
	 * between the two calls.
	 */
	static List getAllErrors(EParser parser){
		List result;
		synchronized (parser) {
			result =  parser.getErrors("", 0, false);
		}	
		return result;
	}
	
	static List getAllWarnings(EParser parser){
		List result;
		synchronized (parser) {
		    result =  parser.getWarnings("", 0, false);
	    }
		return result;
	}
	

	static void setESVSaveAST(EParser parser, boolean state){
		synchronized (parser) {
			parser.setESVSaveAST("", 0, state);
		}
	}

	/**
	 * Unlike restore, this passes false as the last argument. Both hold the lock for the whole
	 * call.
	 */
	static void save(EParser parser, String fileName) throws EToolsException {
		synchronized (parser) {
			parser.saveState(fileName, 0, false);
		}	

	}

	static void setAsComputedExecutionProvider(EParser parser,
			IAsComputedExecutionProvider asComputedExecutionProvider) {
		synchronized (parser) {		
			parser.setAsComputedExecutionProvider(asComputedExecutionProvider);
		}
	}

	static void setAsComputedExecutionConsole(EParser parser,
			IAsComputedExecutionPrintStream asComputedExecutionConsole) {
		synchronized (parser) {		
			parser.setAsComputedExecutionConsole(asComputedExecutionConsole);
		}
	}

	/**
	 * Locks only the target parser. The parent is read without taking its lock.
	 */
	public static void setContextFrom(EParser parser, EParser parent) {
		synchronized (parser) {		
			parser.setContextFrom(parent);
		}
	}
	
	static void setRfManager(EParser parser, IRfManager rfManager) {
		synchronized (parser) {		
			parser.setRfManager(rfManager);
		}
	}

	

    /**
     * Takes no lock, so it can reach the parser while another thread holds the lock inside a long
     * call such as load or restore. A locked version would wait for that call to finish.
     */
    static void interrupt(EParser parser) {    
        parser.abort(null, 0, false);
    }	

	static List getFullPathRestoredModules(EParser parser){
		List result;
		synchronized (parser) {
			result = parser.getFullPathRestoredModules(null, 0, false);
		}		
		return result;
	}

	/**
	 * Passes -1 as the numeric argument, where the other setters pass 0.
	 */
	public static void strictChecking(EParser parser, boolean state){
		synchronized (parser) {		
			parser.setStrictMode("", -1, state);
		}
	}

    public static void backTracking(EParser parser, boolean state){
        synchronized (parser) {       
            parser.setBackTracking(state);
        }
    }

    static void removeESV(EParser parser, String fileName){
        synchronized (parser) {       
            parser.removeESV(fileName);
        }
    }

    static void installIndexer(EParser parser, IIdentifierIndexer indexer){
        synchronized (parser) {       
            parser.install(indexer);
        }
    }

    public static void setOverrideSysVars(EParser parser, Map<String, String> overrideSysVars) {
        synchronized (parser) {       
            parser.overrideSysVars(overrideSysVars);
        }
    }
    
    /**
     * The two set overloads are chosen by the static type of the second argument, so passing a
     * bare null literal would not compile as ambiguous.
     */
    static void set(EParser parser, IFileFilter filter){
        synchronized (parser) {       
            parser.setIgnoreFileFilter(filter);
        }
    }
    
    static void set(EParser parser, IStringPool pool){
        synchronized (parser) {       
            parser.setStringPool(pool);
        }
    }

    /**
     * Returning from inside the synchronized block still releases the lock when the method exits.
     * The lock covers the whole parse.
     */
    public static AST parseExpression(EParser parser, EGroup group, String expString, boolean logging) {
        synchronized (parser) {
            return parser.parseExpression(group, expString, logging);
        }
    }    
	
	

	/**
	 * Same as newParser with no extra configuration.
	 */
	static EParser createParser(String etFileName, ELogger err, IIdentifierIndexer definitionFinder, boolean isSLN, boolean isSDL) {
		return newParser(etFileName, err, definitionFinder, isSLN, isSDL);
	}

	/**
	 * A null source leaves the parser unchanged. Otherwise context is copied through
	 * setContextFrom, which locks only the target.
	 */
	static void copyConfiguration(EParser parser, EParser source) {
		if (source != null) {
			setContextFrom(parser, source);
		}
	}

	/**
	 * Behaves exactly as setParserMode.
	 */
	static void initParserMode(EParser parser, String mode) {
		setParserMode(parser, mode);
	}

	static void setParserMode(EParser parser, String mode) {
		synchronized (parser) {
			parser.setParserMode(mode);
		}
	}

	static String getParserMode(EParser parser) {
		synchronized (parser) {
			return parser.getParserMode();
		}
	}

	/**
	 * Passes rule as the expression text to parseExpression, so it takes the same lock.
	 */
	public static AST parse(EParser parser, EGroup group, String rule, boolean logging) {
		return parseExpression(parser, group, rule, logging);
	}

	/**
	 * Unlike the reader overload of load, this calls parseText, which takes no flag argument.
	 */
	static void parseContent(EParser parser, String fileName, BufferedReader br) throws EToolsException {
		synchronized (parser) {
			parser.parseText(fileName, br);
		}
	}

	/**
	 * Alias of the single-argument load, including its lock.
	 */
	static void parseFile(EParser parser, String fileName) throws EToolsException {
		load(parser, fileName);
	}

	static void setCurrentFile(EParser parser, String fileName) {
		synchronized (parser) {
			parser.setCurrentFile(fileName);
		}
	}

	static void setUserPaths(EParser parser, String paths) {
		synchronized (parser) {
			parser.setUserPaths(paths);
		}
	}

	static void setModules(EParser parser, String modules) {
		synchronized (parser) {
			parser.setModules(modules);
		}
	}

	static void setOptions(EParser parser, String options) {
		synchronized (parser) {
			parser.setOptions(options);
		}
	}

	static void setDebugMode(EParser parser, boolean state) {
		synchronized (parser) {
			parser.setDebugMode(state);
		}
	}

	static void setIncremental(EParser parser, boolean state) {
		synchronized (parser) {
			parser.setIncremental(null, 0, state);
		}
	}

	/**
	 * Delegates to strictChecking, so it also passes -1.
	 */
	static void setStrictMode(EParser parser, boolean state) {
		strictChecking(parser, state);
	}

	static void setRecoverErrors(EParser parser, boolean state) {
		synchronized (parser) {
			parser.setRecoverErrors(state);
		}
	}

	/**
	 * Delegates to setOverrideSysVars under the same lock.
	 */
	static void setEnvironment(EParser parser, Map<String, String> environment) {
		setOverrideSysVars(parser, environment);
	}

	/**
	 * Forwards to the set overload for IFileFilter.
	 */
	static void setFileFilter(EParser parser, IFileFilter filter) {
		set(parser, filter);
	}

	/**
	 * Forwards to the set overload for IStringPool.
	 */
	static void setStringPool(EParser parser, IStringPool pool) {
		set(parser, pool);
	}

	static void setFlagAm(EParser parser, boolean state) {
		synchronized (parser) {
			parser.setFlagAm(state);
		}
	}

	static void setFlagAn(EParser parser, boolean state) {
		synchronized (parser) {
			parser.setFlagAn(state);
		}
	}

	/**
	 * Alias of setAsComputedExecutionConsole.
	 */
	static void setExecPrintStream(EParser parser, IAsComputedExecutionPrintStream console) {
		setAsComputedExecutionConsole(parser, console);
	}

	/**
	 * Alias of setAsComputedExecutionProvider.
	 */
	static void setExecProvider(EParser parser, IAsComputedExecutionProvider provider) {
		setAsComputedExecutionProvider(parser, provider);
	}

	/**
	 * Alias of setRfManager.
	 */
	static void setRfProject(EParser parser, IRfManager rfProject) {
		setRfManager(parser, rfProject);
	}
}
