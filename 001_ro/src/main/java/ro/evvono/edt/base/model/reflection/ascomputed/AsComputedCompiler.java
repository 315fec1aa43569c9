package ro.evvono.edt.base.model.reflection.ascomputed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Compiles the Java classes generated for the as_computed macros (package
 * ro.evvono.edt.base.debug.ascomputed) in memory with the system Java compiler, and loads them
 * with a class loader of its own, renewed after each compilation so that changed classes load
 * again. The classes compile against the class path of the program and the model classes.
 */
public final class AsComputedCompiler {

	/** Lock for generating, compiling and running the classes. */
	public static final Object fSyncInstance = new Object();

	/**
	 * Generated sources and class files are named under this package.
	 */
	private static final String PACKAGE = "ro.evvono.edt.base.debug.ascomputed";

	private static final AsComputedCompiler INSTANCE = new AsComputedCompiler();

	public static AsComputedCompiler getInstance() {
		return INSTANCE;
	}

	/** Byte code of the compiled classes by binary name. */
	private final Map<String, byte[]> classBytes = new HashMap<String, byte[]>();

	/** Source of each compiled class by simple name, to tell what changed. */
	private final Map<String, String> compiledSources = new HashMap<String, String>();

	/**
	 * Only errors are kept. They are cleared at the start of a compilation, so they still describe
	 * the last real compilation when nothing changed.
	 */
	private final List<Diagnostic<? extends JavaFileObject>> errors = new ArrayList<Diagnostic<? extends JavaFileObject>>();

	/**
	 * Starts empty, so no class loads from it before a compilation.
	 */
	private ClassLoader classLoader = new BytesClassLoader(new HashMap<String, byte[]>());

	private boolean debugLog;

	private AsComputedCompiler() {
	}

	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}

	/**
	 * The loader of the compiled classes.
	 */
	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * Compiles the sources (class simple name to source text) unless all of them were compiled
	 * already as they are.
	 *
	 * @param processor told when there is no Java compiler, may be null
	 * @param nothingToCompile set to whether the sources were all compiled already
	 * @return false on compilation errors or without a Java compiler
	 */
	public boolean doCompile(Map<String, String> sources, AsComputedProcessor processor, boolean[] nothingToCompile) {
		synchronized (fSyncInstance) {
			boolean changed = false;
			// Only new or changed sources count. A source compiled earlier and missing now does
			// not.
			for (Map.Entry<String, String> source : sources.entrySet()) {
				changed |= !source.getValue().equals(compiledSources.get(source.getKey()));
			}
			if (nothingToCompile != null && nothingToCompile.length > 0) {
				// Only the first element is written.
				nothingToCompile[0] = !changed;
			}
			if (!changed) {
				return true;
			}
			errors.clear();
			JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
			// Null when the runtime carries no Java compiler.
			if (compiler == null) {
				if (processor != null) {
					processor.setJavaCompilerError(true);
				}
				DVTLogger.INSTANCE.logError("AS_COMPUTED: no Java compiler found, as_computed macros are not evaluated");
				return false;
			}
			List<JavaFileObject> units = new ArrayList<JavaFileObject>();
			for (Map.Entry<String, String> source : sources.entrySet()) {
				units.add(new SourceObject(source.getKey(), source.getValue()));
			}
			DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
			Map<String, byte[]> output = new HashMap<String, byte[]>();
			StandardJavaFileManager standard = compiler.getStandardFileManager(diagnostics, Locale.ROOT, null);
			List<String> options = new ArrayList<String>();
			options.add("-classpath");
			options.add(classPath());
			options.add("-nowarn");
			boolean success;
			// Closing the forwarding manager closes the standard manager too.
			try (JavaFileManager files = new MemoryFileManager(standard, output)) {
				success = compiler.getTask(null, files, diagnostics, options, null, units).call();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				success = false;
			}
			for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
				if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
					errors.add(diagnostic);
				}
			}
			// A failed compilation keeps the earlier classes and loader. compiledSources is
			// unchanged, so the same sources compile again next time.
			if (!success) {
				return false;
			}
			// Merged with earlier output, so classes no longer generated stay loadable.
			classBytes.putAll(output);
			compiledSources.putAll(sources);
			// A loader defines a name once, so changed classes need a new loader. The map is
			// copied so later compilations leave this loader unchanged. Classes already loaded
			// stay with whoever holds the old loader.
			classLoader = new BytesClassLoader(new HashMap<String, byte[]>(classBytes));
			if (debugLog) {
				DVTLogger.INSTANCE.logDebug("AS_COMPUTED: compiled " + sources.size() + " classes");
			}
			return true;
		}
	}

	/**
	 * The class path of the program and the place the model classes load from (a test or plugin
	 * class loader does not show in java.class.path).
	 */
	private static String classPath() {
		String classPath = System.getProperty("java.class.path");
		try {
			CodeSource source = AsComputedCompiler.class.getProtectionDomain().getCodeSource();
			if (source != null && source.getLocation() != null) {
				// The code source may be a jar or a directory; it is appended with the platform
				// separator.
				classPath = classPath + File.pathSeparator + new File(source.getLocation().toURI()).getPath();
			}
		} catch (URISyntaxException | SecurityException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return classPath;
	}

	/**
	 * Prints the errors of the last compilation on the build console of the project, pointing at
	 * the generated sources in the debug folder when there is one.
	 */
	public void printErrors(IProject project, String debugPath) {
		DVTBuildConsole console = project == null ? null : DVTBuildConsoleRegistry.getConsole(project);
		for (Diagnostic<? extends JavaFileObject> error : errors) {
			String className = error.getSource() == null ? "?" : ((SourceObject) error.getSource()).className;
			String file = debugPath == null ? className : new File(debugPath, className + ".java").getPath();
			String message = "*** Error: COMPILER_ERROR: " + error.getMessage(Locale.ROOT) + "\n    at line "
					+ error.getLineNumber() + " in " + file;
			if (console != null) {
				console.println(message);
			}
			DVTLogger.INSTANCE.logDebug(message);
		}
	}

	/**
	 * Forgets the errors of the last compilation; with all, also the compiled classes, so that
	 * everything compiles again and loads in a new loader.
	 */
	public void clean(boolean all) {
		synchronized (fSyncInstance) {
			errors.clear();
			if (all) {
				classBytes.clear();
				compiledSources.clear();
				classLoader = new BytesClassLoader(new HashMap<String, byte[]>());
			}
		}
	}

	/** A generated source given as text. */
	private static final class SourceObject extends SimpleJavaFileObject {
		private final String className;
		private final String source;

		SourceObject(String className, String source) {
			// The path ends in the simple name, for example
			// "mem:/ro/evvono/edt/base/debug/ascomputed/Foo.java". A public class must be named as
			// its key.
			super(uri(PACKAGE.replace('.', '/') + '/' + className + Kind.SOURCE.extension), Kind.SOURCE);
			this.className = className;
			this.source = source;
		}

		@Override
		public CharSequence getCharContent(boolean ignoreEncodingErrors) {
			return source;
		}
	}

	/** A class file written to memory. */
	private static final class ClassObject extends SimpleJavaFileObject {
		private final String binaryName;
		private final Map<String, byte[]> output;

		ClassObject(String binaryName, Map<String, byte[]> output) {
			super(uri(binaryName.replace('.', '/') + Kind.CLASS.extension), Kind.CLASS);
			this.binaryName = binaryName;
			this.output = output;
		}

		@Override
		public OutputStream openOutputStream() {
			return new ByteArrayOutputStream() {
				@Override
				public void close() {
					// The bytes are stored only when the compiler closes the stream.
					output.put(binaryName, toByteArray());
				}
			};
		}
	}

	/** Reads through the standard manager, writes class files to memory. */
	private static final class MemoryFileManager extends ForwardingJavaFileManager<StandardJavaFileManager> {
		private final Map<String, byte[]> output;

		MemoryFileManager(StandardJavaFileManager standard, Map<String, byte[]> output) {
			super(standard);
			this.output = output;
		}

		@Override
		public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
			// Every output goes to memory, whatever its location. Nested classes come with names
			// such as Outer$Inner.
			return new ClassObject(className, output);
		}
	}

	/** Loads the compiled classes, then asks the loader of the program. */
	private static final class BytesClassLoader extends ClassLoader {
		private final Map<String, byte[]> classes;

		BytesClassLoader(Map<String, byte[]> classes) {
			// The parent is asked first, so a class of the same name on the program's class path
			// wins over the compiled one.
			super(AsComputedCompiler.class.getClassLoader());
			this.classes = classes;
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			byte[] bytes = classes.get(name);
			if (bytes == null) {
				throw new ClassNotFoundException(name);
			}
			return defineClass(name, bytes, 0, bytes.length);
		}
	}

	private static URI uri(String path) {
		try {
			// The "mem" scheme marks in-memory files; the path is made absolute.
			return new URI("mem", null, "/" + path, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(path, e);
		}
	}
}
