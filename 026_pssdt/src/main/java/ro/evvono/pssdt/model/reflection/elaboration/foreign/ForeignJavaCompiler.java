/*
 * Compiles Java sources held as strings entirely in memory with the Eclipse compiler, keeps the
 * resulting bytecode and hands it out through a class loader. doCompile checks the given
 * name-to-source map against a hash cache and compiles only the changed sources through
 * MemoryFileManager, which stores each class file in an Output buffer. It then records a per-class
 * error flag from the collected diagnostics. getClassLoader defines classes on demand from those
 * buffers via getBytecode, and printErrors sends the last run's errors to the project's solver
 * console. The single enum instance shares the file manager, cache, options and loader across
 * calls, and clean empties them.
 */
package ro.evvono.pssdt.model.reflection.elaboration.foreign;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

import org.apache.commons.io.output.NullWriter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.compiler.tool.EclipseCompiler;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.model.reflection.elaboration.util.SolverConsole;
import ro.evvono.pssdt.model.reflection.elaboration.util.SolverConsoleRegistry;

public enum ForeignJavaCompiler {
    INSTANCE;

    /**
     * In-memory class file written by the compiler; the same buffer serves both writing and later
     * reading of the bytecode.
     */
    private final class Output extends SimpleJavaFileObject {

		private ByteArrayOutputStream fOutput = new ByteArrayOutputStream();

		protected Output(String name, Kind kind) {
			super(URI.create("memo:///" + name + kind.extension), kind);
		}

		@Override
		public ByteArrayOutputStream openOutputStream() {
			return fOutput;
		}

		@Override
		public InputStream openInputStream() throws IOException {
			// Each read gets a copy of the bytes written so far.
			return new ByteArrayInputStream(fOutput.toByteArray());
		}
    }

    private final class MemoryFileManager extends ForwardingJavaFileManager<JavaFileManager> {

		/**
		 * Keyed by the name the compiler passes to getJavaFileForOutput; entries survive across
		 * compilations until clear is called.
		 */
		private Map<String, Output> fMap = new HashMap<String, Output>();
	
		protected MemoryFileManager(JavaCompiler compiler) {
			super(compiler.getStandardFileManager(null, null, null));
		}
	
		@Override
		public Output getJavaFileForOutput(Location location, String name, JavaFileObject.Kind kind, FileObject source) {
		    Output mc = new Output(name.replace('/', '.'), kind);
		    // A later output for the same name replaces the earlier buffer.
		    fMap.put(name, mc);
			return mc;
		}
	
		protected ByteArrayOutputStream getOutputStream(String name) {
			// Dots become slashes before the lookup, so a.b.C is looked up as a/b/C; the result is
			// null when nothing was stored under that key.
			Output clazz = fMap.get(name.replace('.', '/'));
		    if(clazz == null) {
		    	return null;
		    }
			return clazz.openOutputStream();
		}

		@Override
		public JavaFileObject getJavaFileForInput(Location location, String className, JavaFileObject.Kind kind) throws IOException {
			// A class produced in memory and stored under this exact name takes precedence over
			// the standard file manager.
			Output clazz = fMap.get(className);
		    if (clazz != null) {
		    	return clazz;
		    }

		    return super.getJavaFileForInput(location, className, kind);
		}
	
		@Override
		public Iterable<JavaFileObject> list(Location location, String pPackageName, Set<JavaFileObject.Kind> kinds, boolean recurse) throws IOException {
			if(pPackageName.replace('.', '/').equals(IForeingJavaConstants.DVT_FOREIGN_JAVA_PACKAGE)) {
				List<JavaFileObject> result = new ArrayList<JavaFileObject>(fMap.values());
				return result;
			}
		    
			// Any other package is listed by the standard file manager, with slashes turned into
			// dots first.
			return super.list(location, pPackageName.replace('/', '.'), kinds, recurse);
		}

	    @Override
	    public String inferBinaryName(Location location, JavaFileObject file) {
	        if (file instanceof Output) {
	            return file.getName().substring(1).replace(".class", "").replace('/', '.');
	        }
	
            String result = super.inferBinaryName(location, file);
	        return result;
	    }	

		public void clear() {
			fMap.clear();
		}
    }

    private final class Source extends SimpleJavaFileObject {

		private final String fContent;
		private final String fName;

		protected Source(String className, Kind kind, String content) {
			super(URI.create("memo:///" + className.replace('.', '/') + kind.extension), kind);
	
			fName = className;
			fContent = content;
		}

		public String getRawName() {
			return fName;
		}
	
		@Override
		public CharSequence getCharContent(boolean ignore) {
		    return fContent;
		}
    }

    // Custom Error Collector
	public final class ErrorsCollector<S> implements DiagnosticListener<S> {
		
	    private List<Diagnostic<? extends S>> fDiagnostics;

	    public ErrorsCollector() {
	    	fDiagnostics = new ArrayList<Diagnostic<? extends S>>();
	    }
	
	    @Override
	    public void report(Diagnostic<? extends S> diagnostic) {
	    	// Only ERROR diagnostics are kept; warnings and notes are dropped here.
	    	if(diagnostic.getKind() == Diagnostic.Kind.ERROR) {
	    		fDiagnostics.add(diagnostic);
	    	}
	    }
	
	    public List<Diagnostic<? extends S>> getDiagnostics() {
	        // Read-only view over the live list, so it reflects later reports.
	        return Collections.unmodifiableList(fDiagnostics);
	    }
	    
	    public void clear() {
	    	if(!fDiagnostics.isEmpty()) {
	    		fDiagnostics.clear();
	    	}
	    }
	}

	/**
	 * Cache entry per class name: the String hash of the source last compiled and whether that
	 * compile reported an error in it.
	 */
	public final class Property {

		int fHashCode;
		boolean fHasErrors;

		public Property(int hashCode) {
			fHashCode = hashCode;
		}
		
		public int getHashCode() {
			return fHashCode;
		}
	
		public void setHasErrors() {
			fHasErrors = true;
		}
	
		public boolean hasErrors() {
			return fHasErrors;
		}
	}

    /**
     * The Eclipse compiler's javax.tools implementation, created once with the enum instance.
     */
    private JavaCompiler fCompiler = new EclipseCompiler();
    private MemoryFileManager fManager;
    /**
     * Compiler options from ForeignJavaUtils, built on the first compile and then reused.
     */
    private List<String> fOptions;
    private ErrorsCollector<JavaFileObject> fDiagCollector;
	/**
	 * Source-hash cache keyed by class name, used to skip unchanged sources.
	 */
	private Map<String, Property> fCompiledClasses;
    /**
     * Reset to null whenever the bytecode may have changed, so getClassLoader builds a fresh
     * loader.
     */
    private ForeignClassLoader fClassLoader;
	private boolean fDebugLog;

	/**
	 * Matches the URI scheme prefix that printErrors swaps for the debug path.
	 */
	private static final Pattern MEMO_PATH = Pattern.compile("memo://");
	
	/**
	 * classes maps class names to source text; nothingToCompile must have at least one element and
	 * receives whether the call compiled nothing. Returns whether compilation succeeded, or true
	 * when every source was unchanged and error-free.
	 */
	public boolean doCompile(Map<String, String> classes, boolean[] nothingToCompile, File classPathDir) {

    	if(fCompiler == null) {
    		return false;
    	}

    	if(fManager == null) {
        	fManager = new MemoryFileManager(fCompiler);
    	}

    	if(fCompiledClasses == null) {
    		fCompiledClasses = new HashMap<String, Property>();
    	}

    	// A fresh collector for each run, so printErrors only shows the errors of the latest
    	// compilation.
    	fDiagCollector = new ErrorsCollector<>();
		List<Source> list = new ArrayList<>();

		for(Map.Entry<String, String> entry : classes.entrySet()) {

			String javaTypeClass = entry.getValue();
			// Entries without source text are ignored.
			if(javaTypeClass == null) {
				continue;
			}

			String javaTypeName = entry.getKey();

			Property oldProperty = fCompiledClasses.get(javaTypeName);
			int newHash = javaTypeClass.hashCode();
			// An unchanged source whose last compile was clean is skipped; an unchanged source
			// whose last compile failed ends the whole call with nothingToCompile true and a false
			// result, without compiling the other entries.
			if(oldProperty != null && oldProperty.getHashCode() == newHash) {
				if(oldProperty.hasErrors()) {
					nothingToCompile[0] = true;
					return false;
				}
				continue;
			}

			Source javaSource = new Source(javaTypeName, JavaFileObject.Kind.SOURCE, javaTypeClass);
			list.add(javaSource);
		}

		// All sources are unchanged and error-free, so there is nothing to do and the existing
		// bytecode remains valid.
		if(list.isEmpty()) {
			nothingToCompile[0] = true;
			return true;
		}

		if(fDebugLog) {
	    	DVTLogger.INSTANCE.logDebug("FOREIGN_JAVA_IO: *** Info:  Recompiling list (removed cached classes): " + list.toString());
		}
    	
		// Dropped before compiling because the old loader has already defined and cached the
		// previous classes, and one loader cannot define the same name twice.
		fClassLoader = null;
		boolean success = doCompile(list, classPathDir);
		// Every compiled source gets a fresh entry, which clears any earlier error flag; the flags
		// are set again below from this run's diagnostics.
		for(Source javaSource : list) {

			String javaTypeClass = (String) javaSource.getCharContent(false);
			String javaTypeName = javaSource.getRawName();
			int newHash = javaTypeClass.hashCode();
			fCompiledClasses.put(javaTypeName, new Property(newHash));
		}

		if(!success) {
			for (Diagnostic<? extends JavaFileObject> diagnostic : fDiagCollector.getDiagnostics()) {
				if(diagnostic.getKind() != Diagnostic.Kind.ERROR) {
					continue;
				}
				JavaFileObject source = diagnostic.getSource();
				// Only diagnostics that point at one of the in-memory sources can be mapped back
				// to a class name.
				if(source instanceof Source) {
					String javaTypeName = ((Source)source).getRawName();
					Property property = fCompiledClasses.get(javaTypeName);
					if(property != null) {
						property.setHasErrors();
					}
				}
			}
		}

		nothingToCompile[0] = false;
		return success;
	}

	/**
	 * With true, the stored bytecode and the hash cache are dropped as well, so every source is
	 * recompiled next time; otherwise only the loader and diagnostics are reset.
	 */
	public synchronized void clean(boolean cleanCompiledClasses) {
    	if(cleanCompiledClasses) {
    		if(fManager != null) {
    			fManager.clear();
    		}
    		if(fCompiledClasses != null) {
    			fCompiledClasses.clear();
    		}
    	}
    	fClassLoader = null;
    	fDiagCollector = new ErrorsCollector<JavaFileObject>();
	}

	public byte[] getBytecode(String className) {
	  
		try {
			// The name is dotted here and turned back into slash form by getOutputStream.
			ByteArrayOutputStream output = fManager.getOutputStream(className.replace('/', '.'));
			if(output == null) {
			    return null;
			}

			// toByteArray returns a copy, and closing a ByteArrayOutputStream has no effect, so
			// the buffer stays readable for later calls.
			byte[] bytecode = output.toByteArray();
			output.close();
			return bytecode;

		} catch(Exception ex) {}

		return null;
	}

	private boolean doCompile(List<Source> list, File classPathDir) {
		// The compiler's text output is discarded; errors reach the caller only through
		// fDiagCollector.
		try(NullWriter out = new NullWriter()) {

			initClassPath(classPathDir);
			// The null argument passes no class names for annotation processing.
			JavaCompiler.CompilationTask compilationTask = fCompiler.getTask(out, fManager, fDiagCollector, fOptions, null, list);
			if(compilationTask == null) {
				return false;
			}

			return compilationTask.call();

		} catch(Exception ex) {
	    	DVTLogger.INSTANCE.logError(ex);
		}

		return false;
	}

	private void initClassPath(File classPathDir) {

		// Options are built only once, so a different classPathDir on later calls has no effect.
		if(fOptions != null) {
			return;
		}
 	
		fOptions = ForeignJavaUtils.initClassPath(classPathDir);
	}

    /**
     * Parent-first loader: findClass runs only after the parent, the loader of the given class,
     * cannot find the name, and then defines the class from in-memory bytecode.
     */
    class ForeignClassLoader extends ClassLoader {

        protected Map<String, Class<?>> fLoadedClasses;

        public ForeignClassLoader(Class<?> classLoaderFromClass) {
            super(classLoaderFromClass.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String className) throws ClassNotFoundException {
            if (fLoadedClasses == null) {
            	fLoadedClasses = new HashMap<>();
            }

            // Reuses a class already defined here, since defining the same name twice in one
            // loader throws LinkageError.
            if (fLoadedClasses.containsKey(className)) {
                return fLoadedClasses.get(className);
            }

			byte[] bytecode = getBytecode(className);
			if(bytecode == null) {
				return null;
			}
			
			Class<?> clazz = defineClass(className, bytecode, 0, bytecode.length);
            fLoadedClasses.put(className, clazz);
            return clazz;
        }
	}

    /**
     * Created lazily and kept until the next compile or clean, so the classes loaded through it
     * all come from the same compiled bytecode.
     */
    public ClassLoader getClassLoader() {
		if (fClassLoader == null) {
			fClassLoader = new ForeignClassLoader(getClass());
		}
		return fClassLoader;
	}

	public void printErrors(IProject project, String debugPath) {

		if(project == null || fDiagCollector == null) {
			return;
		}
		
		String fullDebugPath = debugPath == null ? "" : Path.fromOSString(debugPath).append(IForeingJavaConstants.DVT_FOREIGN_JAVA_PACKAGE.replace('.', '/')).toOSString();

        for (Diagnostic<? extends JavaFileObject> diagnostic : fDiagCollector.getDiagnostics()) {
			try {
            	if(diagnostic.getKind() != Diagnostic.Kind.ERROR) {
            		continue;
            	}

            	String message = diagnostic.getMessage(null);
            	if(message == null) {
            		continue;
            	}

            	message = MEMO_PATH.matcher(message).replaceFirst(fullDebugPath);
            	if(fDebugLog) {
            		DVTLogger.INSTANCE.logDebug("FOREIGN_JAVA_IO: *** COMPILER ERROR: " + message);
            	}

    			SolverConsole console = SolverConsoleRegistry.getConsole(project);
	            if (console == null) {
	            	// Without a console nothing can be shown, so the remaining diagnostics are
	            	// skipped too.
	            	break;
	            }

            	// Strips a file-and-line prefix: for Foo.java:12: cannot find symbol, the search
            	// after .java: skips the line number and keeps cannot find symbol.
            	int index = message.lastIndexOf(".java:");
            	if(index > 0) {
            		index = message.indexOf(':', index + 6);
            		if(index > 0) {
            			message = message.substring(index + 1).trim();
            		}
            	}
            	// Indents continuation lines under the error header.
            	message = message.replace("\n", "\n    ");

            	String fileName = null;
            	JavaFileObject source = diagnostic.getSource();
				if(source != null) {
					URI uri = source.toUri();
					if(uri != null) {
						fileName = uri.toString();
					}
				}

            	if(fileName == null) {
            		// Diagnostics without a source keep the file name in a synthetic field of the compiler's anonymous class
            		Field fileNameField = diagnostic.getClass().getDeclaredField("val$originatingFileName");
            		fileNameField.setAccessible(true);
					char[] fileNameCharArray = (char[])fileNameField.get(diagnostic);
            		fileName = "memo://" + new String(fileNameCharArray);
            	}
            	
            	fileName = MEMO_PATH.matcher(fileName).replaceFirst(fullDebugPath);

            	String messageToPrint = "*** Error: COMPILER_ERROR: " + message + "\n" + 
		                "    at line " + (diagnostic.getLineNumber() - 1) + " in " +
		                fileName;

                console.print(messageToPrint);
			} catch(NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException ex) {
				// Failures of the reflective file-name lookup are logged, and that diagnostic is
				// skipped.
				DVTLogger.INSTANCE.logError(ex);
			} catch (Exception ex) {
	            // Any other failure silently skips that diagnostic.
	            continue;
            }
        }
	}

	/**
	 * Turns on debug logging of recompiled source lists and of each compiler error.
	 */
	protected void setDebugLog(boolean debugLog) {
		fDebugLog = debugLog;
	}
}
