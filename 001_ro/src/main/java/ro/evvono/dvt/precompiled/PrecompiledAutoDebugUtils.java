/*
 * Gathers debug output while precompiled libraries are serialized: a count of serialized objects
 * per simple class name, a text trace of those objects, and the growth of the output file after
 * each scope. The single enum constant keeps this state between calls: the count map, a writer
 * opened lazily for the trace, three file paths and the last seen file size. Calls are expected in
 * this order: configureVerbosity, then initDebugging, then for each library beginLibrary, any
 * number of objectWritten and printPrecompileAutoRfdmSizeDebugData calls, and finally endLibrary.
 * While verbosity is DISABLED, each guarded method returns at once.
 */
package ro.evvono.dvt.precompiled;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.PrecompiledDbDebugVerbosity;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public enum PrecompiledAutoDebugUtils {

	INSTANCE;
	
	/**
	 * Keyed by simple class name for the current library only; beginLibrary and endLibrary both
	 * empty it.
	 */
	private Map<String, Integer> libraryObjectTypeCount = new HashMap<>();
	/**
	 * Opened in append mode on first use and closed and nulled by writeLibStats, so each library
	 * reopens it and adds to the same file.
	 */
	private Writer debugSerializationWriter;
	/**
	 * Starts as DISABLED, so nothing is written until configureVerbosity picks another level.
	 */
	private PrecompiledDbDebugVerbosity verbosity = PrecompiledDbDebugVerbosity.DISABLED;
	
	public static final String LIBRARY_HEADER = "-------- Library: ";
	public static final String DEBUG_SERIALIZATION_FILENAME = "serialized_objects.txt";
	private static final String OBJECT_STATS_FILENAME = "object_stats.txt";
	private static final String RFDM_SIZE_FILENAME = "rfdm_size.txt";
	
	private String rfdmSizeFilePath;
	private String libObjectsFilePath;
	private String serializedObjectsFilePath;
	
	/**
	 * File size seen by the previous size report; endLibrary resets it to 0, so the first growth
	 * printed for the next library equals the whole file size.
	 */
	private long lastSize = 0;

	
	/**
	 * Builds the three file paths under debugDirectory; while DISABLED they stay unset and so do
	 * the files.
	 */
	public void initDebugging(String debugDirectory) {
		if (verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
			return;
		}
		this.libObjectsFilePath = Paths.get(debugDirectory, OBJECT_STATS_FILENAME).toString();
		this.rfdmSizeFilePath = Paths.get(debugDirectory, RFDM_SIZE_FILENAME).toString();
		this.serializedObjectsFilePath = Paths.get(debugDirectory, DEBUG_SERIALIZATION_FILENAME).toString();
		// Deletes old debug files so that the appending writes below start from empty files.
		clearDebugFiles();
	}

	public void beginLibrary(String libraryName) { 
		if (verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
			return;
		}
		clearLibObjectsMap();
		writeLibraryDebugHeader(libraryName);
		// Appends a separator naming the library to the size report, ahead of its per-scope lines.
		DVTFileUtils.getInstance().writeToFile(new File(rfdmSizeFilePath), "\n------------------- " + libraryName + " -------------------\n", true);

	}

	public void endLibrary(String libraryName) { 
		if (verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
			return;
		}
		lastSize = 0;
		writeLibStats(libObjectsFilePath, libraryName);
		clearLibObjectsMap();
	}

	public void writeLibraryDebugHeader(String libraryName) {
		if (verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
			return;
		}
		try {
			if(this.debugSerializationWriter == null) {
				this.debugSerializationWriter = new BufferedWriter(new FileWriter(serializedObjectsFilePath, true));
			}
			
			// The header goes into the buffered writer and reaches the file only when
			// writeLibStats closes that writer.
			this.debugSerializationWriter.append(LIBRARY_HEADER + libraryName + "\n");
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void objectWritten(Object object) {
		if (verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
			return;
		}
		String className = object.getClass().getName();
		
		// lastIndexOf returns -1 when there is no dot, so +1 gives 0 and keeps the whole name;
		// "a.b.RfLibrary" gives "RfLibrary".
		String classNameSimple = className.substring(className.lastIndexOf('.') + 1);
		
		// Counting happens before the verbosity filter below, so the stats include objects that
		// are left out of the trace.
		libraryObjectTypeCount.put(classNameSimple, libraryObjectTypeCount.getOrDefault(classNameSimple, 0) + 1);

		try {
			
			if(this.debugSerializationWriter == null)
			{
				this.debugSerializationWriter = new BufferedWriter(new FileWriter(serializedObjectsFilePath, true));
			}
			
			// LOW traces only names that contain RfLibrary, RfProject or VlogFileInstance. MEDIUM
			// traces VlogFileInstance names and named or def elements, except names that contain
			// VlogMacroInfo. HIGH traces everything. A return here only skips the trace line.
			switch(verbosity)
			{
				case LOW: 
					if(!(classNameSimple.contains("RfLibrary") || classNameSimple.contains("RfProject") || classNameSimple.contains("VlogFileInstance"))) {
						return;
					}
					break;
				case MEDIUM: 
					if(!(classNameSimple.contains("VlogFileInstance") || object instanceof IRfNamedElement || object instanceof IRfDefElement)) {
						return;
					}
					if(classNameSimple.contains("VlogMacroInfo")) {
						return;
					}
					break;
					
				case HIGH:
					//no action
			}

			// Pads the class name on the right to 20 characters, so names line up in columns.
			this.debugSerializationWriter.append(String.format("%-20s", classNameSimple));

			if(object instanceof IRfNamedElement)
			{
				IRfNamedElement namedElement = (IRfNamedElement)object;
				this.debugSerializationWriter.append(namedElement.getName());
				
				// At HIGH the identity hash is added so that same-named instances can be told
				// apart.
				if(verbosity == PrecompiledDbDebugVerbosity.HIGH) {
					this.debugSerializationWriter.append(" @ ");
					this.debugSerializationWriter.append(String.valueOf(System.identityHashCode(object)));
				}
			}
			else if(object instanceof IRfDefElement)
			{
				IRfDefElement ele = (IRfDefElement)object;
				this.debugSerializationWriter.append(ele.getName());
			}
			else if(object instanceof IDVTFileInstance) {
				IDVTFileInstance inst = (IDVTFileInstance)object;
				this.debugSerializationWriter.append("Semantic Scope: ");
				
				if(inst.getSemanticScope()!=null)
				{
					String semanticScopeLongName = inst.getSemanticScope().getClass().getName();
					String semanticScopeSimpleName = semanticScopeLongName.substring(semanticScopeLongName.lastIndexOf('.') + 1);
					this.debugSerializationWriter.append(semanticScopeSimpleName);
				}
				this.debugSerializationWriter.append("  ").append(inst.getParserPath().path);
			}
			
			this.debugSerializationWriter.append("\n");

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The parameter hides the field of the same name; endLibrary passes the field value.
	 */
	public void writeLibStats(String libObjectsFilePath, String libraryName) {
		if (verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
			return;
		}
		
		StringBuilder objectStats = new StringBuilder();
		objectStats.append("\n --------------- ").append(libraryName).append(" --------------- \n");

		
		// Orders entries by count, largest first, so the most common types lead the report.
		List<Map.Entry<String, Integer>> entries = libraryObjectTypeCount.entrySet().stream()
		  .sorted((e1, e2) -> e2.getValue() - e1.getValue()) // Sort in decreasing order of values
		  .collect(Collectors.toList());

		
		for (Map.Entry<String, Integer> e : entries) {
			// Pads each type name to 70 characters, so the counts form a column.
			objectStats.append(String.format("%-70s", e.getKey())).append(e.getValue()).append("\n");
		}

		DVTFileUtils.getInstance().writeToFile(new File(libObjectsFilePath), objectStats.toString(), true);
		
		//on endLibrary we flush and close the debug serialization writer: 
		//in this writer we serialize the objects written during the last library that preceded the endLibrary event
		try {
			// Closing flushes everything traced since the library header; nulling the field makes
			// the next library open a new writer.
			this.debugSerializationWriter.close();
			this.debugSerializationWriter = null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Has no verbosity guard and depends on the paths that initDebugging sets.
	 */
	public void clearDebugFiles() { 
		//drop the writer for the serialized objects and delete the debug files
		debugSerializationWriter = null;
		DVTFileUtils.getInstance().deleteFile(new File(libObjectsFilePath));
		DVTFileUtils.getInstance().deleteFile(new File(rfdmSizeFilePath));
		DVTFileUtils.getInstance().deleteFile(new File(serializedObjectsFilePath));
	}

	public void clearLibObjectsMap() {
		libraryObjectTypeCount.clear();
	}
	
	public void configureVerbosity(PrecompiledDbDebugVerbosity verbosity) {
		this.verbosity = verbosity;
	}

	/**
	 * Appends one line giving the current size of the output file and its growth since the last
	 * call, both raw and in readable units.
	 */
	public void printPrecompileAutoRfdmSizeDebugData(String scope, PersistenceOutputStream op) throws IOException
	{
		if(verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
			return;
		}
	    // Flushes first so that file.length counts bytes still held in the stream's buffer.
	    op.flush();
	    File file = new File(op.getSourceName());
	    long size = file.length();
	    // With sizes of 1000 and then 1500 bytes, growth is 500 and lastSize becomes 1500.
	    long growth = size - lastSize;
	    lastSize = size;
	    String message = String.format("After %-20s the file size is %-10s  (%-8d bytes), increased by %-10s  (%d bytes) \n", scope, 
	    		DVTUtilsCommon.convertBytesToSuitableUnitString(size),  size,
	    		DVTUtilsCommon.convertBytesToSuitableUnitString(growth), growth);

	    DVTFileUtils.getInstance().writeToFile(new File(rfdmSizeFilePath), message, true);
	}
}
