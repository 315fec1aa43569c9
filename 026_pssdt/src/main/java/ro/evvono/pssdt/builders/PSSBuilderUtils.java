/*
 * Runs a full PSS build of a project, invocation by invocation, feeding every source to one shared
 * PSSCompiler. For each invocation with PSS top files, a generated file holding the invocation's
 * static const overrides is parsed first, then the predefined library files, then the configured
 * top files. Top files tied to a CSV sheet are first turned into PSS source in a sibling ".pss"
 * file, and that file is parsed instead. The caller's IBuildStatusProvider receives console text,
 * invocation begin and end events, cancel checks and start and stop of a cancel-polling thread
 * around each parse. The file index returned by one parse is passed into the next, so numbering
 * runs on across files and invocations.
 */
package ro.evvono.pssdt.builders;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.csv.SLNTableDataCSV;
import ro.evvono.pssdt.model.reflection.csv.SLNTableRow;
import ro.evvono.pssdt.model.reflection.csv.SLNTablesFromCSVFile;
import ro.evvono.pssdt.model.reflection.predefined.corelib.RfPredefinedCodeLoader;
import ro.evvono.pssdt.parser.PSSCompiler;
import ro.evvono.pssdt.ui.persistenttask.PersistentTaskManager;

/**
 * Holds only static helpers; internalFullBuild and getPSSTopPath are the public methods.
 */
public class PSSBuilderUtils {

	/**
	 * Callbacks the build makes to report progress, to mark invocation boundaries and to poll for
	 * cancellation while a file is parsed.
	 */
	public interface IBuildStatusProvider {		
		public void consolePrint(String string);
		public void consolePrintSection(String section);
		public void newCancelPoolingThread();
		public void startCancelPoolingThread(PSSCompiler pssParser, IProject project, boolean canceled);
		public void setCancelPoolingThreadFileName(String filePath);
		public void stopCancelPoolingThread();
		public void setTimestamp();
		public boolean checkCancel();
		public void beginInvocation(int invocNumber);
		public void endInvocation(int invocNumber);
		public int getFileIndex();
	}
	
	/**
	 * Actual build
	 * 
	 * @param buildStatusProvider
	 * @param pssParser
	 * @param rfProject
	 * @param customPragmas
	 * @param commentsPreferences
	 * @param maxIssuesKindNumber
	 * @return false if the project is missing, there are no invocations, the build was canceled or an error occurred
	 */
	public static boolean internalFullBuild(
			IBuildStatusProvider buildStatusProvider, 
			PSSCompiler pssParser, 
			RfProject rfProject, 
			List<CustomPragma> customPragmas,
			DVTCodeCommentsPreferences commentsPreferences,
			int maxIssuesKindNumber) {
		
		// Any exception escaping the steps below is logged and turns the result into false.
		try {
			IProject project = rfProject.getProject();
			if(project == null)
				return false;
			
			List<Invocation> invocations = BuildConfigManager.getInvocations(project);
			// A null or empty invocation list stops the build before anything is written or
			// parsed.
			if ((invocations == null) || invocations.isEmpty())
				return false;

			// retrieve task information only once per build
			Set<String> taskNames = PersistentTaskManager.getInstance().getAllTaskNames();
			boolean hideTaskTags = PersistentTaskManager.getInstance().getHideTaskTags();
			boolean caseSensitiveTaskTags = PersistentTaskManager.getInstance().getCaseSensitiveTaskTags();
			
			// Each parseFile call returns the index to pass to the next call, so file numbering is
			// not reset per invocation.
			int invocOffset = 0;
			int fileIndex = 0;
			for (int invocNumber = 0; invocNumber < invocations.size(); invocNumber++) {
				Invocation invocation = invocations.get(invocNumber);

				// Begin and end are reported even for an invocation with no PSS top files; a
				// return from inside the loop skips endInvocation for the current invocation.
				buildStatusProvider.beginInvocation(invocNumber);
				
				List<BuildConfigProperty> buildTopFiles = BuildConfigManager.getLanguageProperties(invocation, LanguageKind.PSS);
				
				// predefined files are loaded ahead of the build top files
				List<IPath> predefinedFilePaths = RfPredefinedCodeLoader.getPredefinedFilePaths(project);
				SkipCompileFilter skipCompileFilter = BuildConfigManager.getSkipCompileFilterFor(project, invocation);
				
				// With no PSS top files, the invocation parses nothing, not even the override file
				// or the predefined files.
				if (!buildTopFiles.isEmpty()) {
					// re-initialize to include predefined file paths + buildTopFiles
					List<BuildConfigProperty> topFiles = new ArrayList<BuildConfigProperty>(buildTopFiles.size() + predefinedFilePaths.size());
					// Predefined files are wrapped as PATH properties ahead of the configured
					// ones; with 2 predefined and 3 configured files, indices 0-1 are predefined
					// and 2-4 configured.
					for (IPath predefinedFilePath : predefinedFilePaths) {
						topFiles.add(new BuildConfigProperty(0, predefinedFilePath.toOSString()));
					}
					topFiles.addAll(buildTopFiles);					
					
					buildStatusProvider.consolePrint("*** Loading top files ***");

					// Starting at -1 adds one extra pass for the generated override file; with 5
					// entries the loop runs 6 times, i = -1 to 4.
					for (int i = -1; i < topFiles.size(); i++) {
						String pathValue = null;
						IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax.PSS;
						// pss top file is an artificial file generated internally, which contains the
						//   static const overrides of this invocation
						if (i == -1) {
							// The path depends only on the project, so each invocation overwrites
							// the file written by the previous one.
							IPath topFilePath = getPSSTopPath(project);
							pathValue = topFilePath.toOSString();
							String fileContent = collectStaticConstOverride(project, invocation.getProperties());
							writeFile(pathValue, fileContent);
						} else {
							BuildConfigProperty topFileProperty = topFiles.get(i);
							// An entry with no syntax attribute is parsed as PSS.
							languageSyntax = (IBuildConfigParserConstants.LanguageSyntax)topFileProperty.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
							if (languageSyntax == null) languageSyntax = IBuildConfigParserConstants.LanguageSyntax.PSS;
							
							// kind 0 marks a top file property
							if (topFileProperty.getKind() != BuildConfigProperty.PATH) {
								// Properties of other kinds are skipped before the cancel check is
								// reached.
								continue;
							}
							
							// Cancellation is checked only before configured entries, never before
							// the generated file at i == -1.
							if (buildStatusProvider.checkCancel()) {
								return false;
							}							
							pathValue = topFileProperty.getValue();
							pathValue = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(pathValue);
							
							// A null substitute drops the entry silently.
							pathValue = DVTUtilsCommon.INSTANCE.getFileSubstitute(project, pathValue);
							if (pathValue == null) {
								continue;
							}
							
							// A String sheet attribute marks the path as a CSV file; for example
							// "tables.csv" yields generated source in "tables.csv.pss", which is
							// what gets parsed.
							Object csvSheet = topFileProperty.getAttribute("ATTRIBUTE_CSV_SHEET");
							if (csvSheet instanceof String) {
								String fileContent = readCSV(rfProject, pathValue, (String)csvSheet);
								// store the contents into the *.pss auxiliary file
								pathValue = pathValue + ".pss";
								writeFile(pathValue, fileContent);
							}
						}
	
						// The file is registered as a top file before parsing, so it stays
						// registered even if its parse fails.
						PSSModelManager.getInstance().addTopFile(pathValue);
	
						// Holding the parser's monitor keeps other code locking the same parser
						// out while it parses; an interrupted parser ends the build with true, not
						// false.
						synchronized (pssParser) {
							try {
								if (pssParser.isInterrupted()) {
									return true;
								}
								
								buildStatusProvider.setTimestamp();							
								buildStatusProvider.newCancelPoolingThread();
								buildStatusProvider.startCancelPoolingThread(pssParser, project, false);
	
								fileIndex = pssParser.parseFile(pathValue, invocation.getLibName(), languageSyntax,
										rfProject, null, false, fileIndex, invocNumber + invocOffset, maxIssuesKindNumber, customPragmas, 
										commentsPreferences, taskNames, caseSensitiveTaskTags, hideTaskTags, skipCompileFilter);
							} catch (Exception e) {
								DVTLogger.INSTANCE.logError(e);
							} finally {
								// Runs even when parseFile throws, so each polling thread started
								// above is stopped; a failed file is logged and the loop goes on
								// to the next entry.
								buildStatusProvider.stopCancelPoolingThread();
							}
						}
					}	
				}
	
				buildStatusProvider.endInvocation(invocNumber);
			}
			// Reached once every invocation has been handled without cancellation or interruption.
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}


	/**
	 * Builds text made of a comment naming the active build config, then a
	 * __DVT__STATIC__CONST__OVERRIDE__ block with one line per String key and String value found
	 * in the pssOverride attribute maps of DVT_CONFIG properties; for example, a map {WIDTH=8}
	 * gives "    WIDTH    8;".
	 */
	private static String collectStaticConstOverride(IProject project, List<BuildConfigProperty> topFiles) {
		StringBuilder result = new StringBuilder();
		try {
			String activeBuildConfigName = BuildConfigManager.getActiveBuildConfigName(project);
			result.append("// see +define directives in '").append(activeBuildConfigName).append(".build' file:\n");
			
			result.append("__DVT__STATIC__CONST__OVERRIDE__ {\n");
			for (int i = 0; i < topFiles.size(); i++) {
				BuildConfigProperty property = topFiles.get(i);
				
				// kind 11 marks a directive property
				if ((property.getKind() == BuildConfigProperty.DVT_CONFIG) && (property.getAttribute(IBuildConfigParserConstants.Directive.pssOverride.toString()) != null)) {
					@SuppressWarnings("unchecked")
					Map<Object, Object> definesMap = (Map<Object, Object>)property.getAttribute(IBuildConfigParserConstants.Directive.pssOverride.toString());
					
					if (definesMap != null) {
						for (Object definesEntry : definesMap.entrySet()) {
							Object key = ((Map.Entry<?, ?>)definesEntry).getKey();
							Object value = ((Map.Entry<?, ?>)definesEntry).getValue();
							
							// Entries whose key or value is not a String are dropped without
							// notice.
							if ((key instanceof String) && (value instanceof String)) {
								result.append("    ").append(key).append("    ").append(value).append(";\n");
							}
						}
					}				
				}
			}
			// If an exception is thrown earlier, this closing line is never added and the partial
			// text is returned.
			result.append("};\n\n");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return result.toString();
	}

	/**
	 * Turns each defined table of the sheet into PSS: a package block with an optional size
	 * constant, an <key>_init function assigning every non-empty cell to an array element, and
	 * "extend enum" lines for cell values the field's enum type lacks. Errors of any kind are
	 * logged and the text built so far is returned.
	 */
	private static String readCSV(RfProject rfProject,
			String csvFilePath, String sheetName) {

		StringBuilder tablesOutput = new StringBuilder();
		try {
			SLNTablesFromCSVFile table = SLNTablesFromCSVFile.readTablesFromFile(csvFilePath, sheetName);

			for(String key : table.getTablesKeys()) {
				// Tables with a null or empty key produce no output.
				if (key == null || key.isEmpty()) {
					continue;
				}
				
				StringBuilder tableOutput = new StringBuilder();
				SLNTableDataCSV tableData = table.getTableData(key);
				List<SLNTableRow> lines = tableData.getLines();
	
				if (!tableData.hasDefinitions()) {
					continue;
				}
				RfStruct rfStruct = null;
				String packageName = tableData.getDefinition("package");
				String structName = tableData.getDefinition("struct");
				String sizeConstName = tableData.getDefinition("size_const");
				RfPackage rfPackage = rfProject.getPackage(packageName);
				// Without the package or the struct, every field lookup below gives null, and cell
				// values are written unchanged.
				rfStruct = rfPackage == null?null:(RfStruct)rfPackage.getLocalMember(null, Collections.singleton(RfStruct.class), structName, false, null);
	
				tablesOutput.append("package ").append(packageName).append(" {\n\n");
				// write the size const, unless it's already defined within same package as this table
				if (rfPackage == null || rfPackage.getMember(null, null, sizeConstName, false, true, Collections.singleton(RfField.class), null) == null) {
					tablesOutput.append("    static const int ").append(sizeConstName).append(" = ").append(lines.size()).append(";\n\n");
				}
				tableOutput.append("    function void ").append(key).append("_init(").append(structName).append(" ").
					append(key).append("[").append(sizeConstName).append("]) {\n");
	
				// fieldNames, rfFields and columnIndexes stay parallel: entry j of each refers to
				// the same column.
				Map<RfNamedElement, Set<String>> enumExtends = new LinkedHashMap<>();	 // enumType -> [ enumItemName ]
				List<String> fieldNames = new ArrayList<>();	 
				List<RfField> rfFields = new ArrayList<>();
				List<Integer> columnIndexes = new ArrayList<>();
				if (!lines.isEmpty()) {
					SLNTableRow line = lines.get(0);
					// Column names come only from the first row and are 1-based, hence i + 1;
					// unnamed columns are skipped while kept indexes still point at the real
					// column, so columns A, unnamed, C give names [A, C] and indexes [0, 2].
					for (int i = 0; i < line.getNofColumns(); i++) {
						String columnName = line.getColumnName(i + 1);
						if (columnName != null) {
							fieldNames.add(columnName);
							columnIndexes.add(i);
							
							RfField rfField = rfStruct == null?null:(RfField)rfStruct.getLocalMember(null, Collections.singleton(RfField.class), columnName, false, null);
							rfFields.add(rfField);
						}
					}
	
				}
				for (int i = 0; i < lines.size(); i++) {
					SLNTableRow line = lines.get(i);
	
					for (int j = 0; j < fieldNames.size(); j++) {
						RfField rfField = rfFields.get(j);
						String fieldName = fieldNames.get(j);
						// Values are matched to names by column index; an empty or missing cell
						// (getColumnValue gives "" past the row's end) produces no assignment for
						// that field.
						String fieldValue = line.getColumnValue(columnIndexes.get(j) + 1);
						if (fieldValue != null) {
							fieldValue = fieldValue.trim();
						}
						if (fieldValue == null || fieldValue.isEmpty()) {
							continue;
						}
						
						if (rfField != null) {
							RfNamedElement assocType = rfField.getAssociatedBaseType();
							// resolve type aliases, at most 20 levels deep
							for (int count = 0; assocType instanceof RfTypeAlias && count < 20; assocType = ((RfTypeAlias)assocType).getAssociatedBaseType(), count++);
							if (assocType instanceof RfEnumType) {
								// Missing enum items are gathered per enum type in an
								// insertion-ordered set, so repeats across rows appear only once.
								if (!((RfEnumType)assocType).hasEnumItem(fieldValue)) {
									Set<String> enumItems = enumExtends.get(assocType);
									if (enumItems == null) {
										enumExtends.put(assocType, enumItems = Collections.newSetFromMap(new LinkedHashMap<>()));
									}
									enumItems.add(fieldValue);
								}
							} else if (assocType instanceof RfPredefinedType) {
								// Values of predefined types are lowercased, so "TRUE" becomes
								// "true".
								fieldValue = fieldValue.toLowerCase();
							}
						}
						// For table "regs", row 0 and field "addr" with value 0x10, this writes "
						// regs[0].addr = 0x10;".
						tableOutput.append("        ").append(key).append("[").append(i).append("].").
							append(fieldName).append(" = ").append(fieldValue).append(";\n");									
					}
					// A blank line separates rows, with none after the last.
					if (i < lines.size() - 1) {
						tableOutput.append("\n");
					}
				}
				tableOutput.append("    }\n\n");
				// The package brace opened in tablesOutput is closed here in tableOutput, so the
				// enum extensions written next end up inside the package block, before the
				// function.
				tableOutput.append("}\n\n");
	
				for(Map.Entry<RfNamedElement, Set<String>> enumExtendEntry : enumExtends.entrySet()) {
					RfNamedElement rfEnumType = enumExtendEntry.getKey();
					tablesOutput.append("    extend enum ").append(getQualifiedName(rfEnumType)).append(" { ");
	
					Set<String> enumItems = enumExtendEntry.getValue();
					boolean first = true;
					for(String enumItem : enumItems) {
						if (!first) {
							tablesOutput.append(", ");
						}
						tablesOutput.append(enumItem);
						first = false;
					}
					tablesOutput.append(" }\n\n");
				}
				// append table content
				tablesOutput.append(tableOutput.toString());
			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return tablesOutput.toString();
	}

	// qualified name up to and including the enclosing package
	private static String getQualifiedName(RfNamedElement element) {
		// Prepends enclosing scope names until a package has been added or no scope is left; enum
		// E in struct S of package P gives "P::S::E".
		String result = element.getName();
		while((element = element.getEnclosingScope()) != null) {
			result = DVTStringUtil.concat(element.getName(), "::", result);
			if (element instanceof RfPackage) {
				break;
			}
		}
		return result;		
	}

	private static void writeFile(String filePath, String content) {
		DVTFileUtils.getInstance().writeToFile(new File(filePath), content, false);
	}
	
	/**
	 * The generated override file lives in the plugin's state location; project "demo" gives
	 * "__pss__demo.pss" there.
	 */
	public static IPath getPSSTopPath(IProject project) {
		IPath stateLocation = PSSPlugin.getDefault().getStateLocation();
		IPath topLocation = stateLocation.addTrailingSeparator().append("__pss__" + project.getName() + ".pss");
		return topLocation;
	}
}
