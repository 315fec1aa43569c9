package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedTypeWrapper;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * 
 * Encapsulates all the information about a Field Registration Area.
 * 
 * scanRegion() - initializes the registration area status and collects
 * 				the registration macros found inside it
 * loadModels() - creates the class and field models
 * clearModels() - empties the models from memory
 *
 */
public class FERegistrationArea {
	
	// TRUE if the Field Registration Macros Area is found. FALSE otherwise
	private boolean regionActive;
	// TRUE if the registration is done through a single line macro
	// (no separate end macro)
	private boolean startOpened;
	
	private int regionStartLine;
	private int regionEndLine;
	// Line where the class declaration ends
	private int declEndLine;
	// if 2 . finish is present start is not
	// if 3 . start is present finish is not
	// if 4 . conflicting single qualifiers
	// if 5 . invalid qualifier
	// if 7 . class declaration missing or in another file
	// if 8 . no usable registration macros
	private int errorCode = 0;
	
	private HashMap<String, RfMacroRefInfo> paramMacros = new HashMap<String, RfMacroRefInfo>();
	private RfMacroRefInfo headerMacro;
	
	// Instance name used as extra parameter of the header macro
	private String instanceName;
	
	private IDocument document;
	private IFile file;
	
	// Line to insert new elements if the Registration area is not active
	private int insertLine;
	
	private RfProject project;
	private RfClass rfClass;
	
	private List<XVMElementModel> elementModels;
	private ClassModel classModel;
	
	private FEConstants constants;
	
	public FERegistrationArea(IDocument document, IFile file, int insertLineStart, 
			RfProject project, RfClass rfClass, FEConstants constants) {
		this.document = document;
		this.file = file;
		this.project = project;		
		this.rfClass = rfClass;	
		this.constants = constants;
		
		try {
			//Here we detect the line where the first new macro usage will be inserted in THIS FILE AREA
			//if it is negative then it will be calculated later, when the scan region is called
			insertLine = document.getLineOfOffset(insertLineStart)+1;
		
			//Check if it is inserted in class declaration (case when there is no previous area)
			if(this.rfClass.getDeclaration() != null && insertLine == this.rfClass.getDeclaration().getStartLine())
				insertLine++;
			
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			insertLine = -1;
		}	
		

	}
	
	/**
	 * Checks if there are usable macros form this registration area.
	 * The error code is set accordingly
	 */
	public void checkMacroPrefix() {
		// First check the local prefix
		errorCode = 0;
		// The object base class is checked against itself, which only succeeds when the project
		// can resolve that class; otherwise error 8 is reported.
		if (!FEUtils.classExtends(project, constants.object, constants.object)) {
			// No local macros available
			errorCode = 8;
			return;
		}
		
		// Check if there are macros using the project macro prefix
		List<?> prefixedMacros = project.getMacrosWithPrefix(constants.prefix+"_", 2);
		
		// Here we know that the local prefix is ok
		if(prefixedMacros == null || prefixedMacros.isEmpty()) {
			// No prefixed macros are available
			errorCode = 8;
		}
	}
	
	public void loadModels() {
		if(rfClass != null) {
			// Create class model
			classModel = createClassModel(rfClass);
			
			// Class fields
			List<RfField> childrenFields = rfClass.getFields();
			// Get class events too
			if(childrenFields != null) {
				// addAll writes into the list returned by getFields, so that list must be mutable;
				// the events are then filtered the same way as the fields.
				childrenFields.addAll(rfClass.getEvents());
			}
			
			elementModels = new ArrayList<XVMElementModel>();
			
			if(childrenFields != null) {
				// FIELDS
				for (RfField field : childrenFields) {
					
					// Exclude predefined registered fields
					if(field == null || FEConstants.reservedNames.contains(field.getName())) {
						// Ignore these fields
						continue;
					}
					FieldModel fieldModel = createFieldModel(field);
					if(fieldModel == null) {
						continue;
					}
					elementModels.add(fieldModel);
				}								
			}					
		}					
	}
	
	public void clearModels() {
		elementModels = null;		
	}
	
	
	/**
	 * Compute the startLine, endLine and other info about the registration area
	 * such as whether it is a single line registration macro or a begin-end area
	 * @throws BadLocationException 
	 */
	public void scanRegion() throws BadLocationException {
		// Reset ordered models from previous call
		startOpened = false;
		headerMacro = null;
		paramMacros.clear();
		
		// Error 7 stops the scan before any line is computed, so the region fields keep the values
		// from an earlier scan.
		if(rfClass.getDeclaration() == null){
			errorCode = 7;
			return;
		}
		int classStartLine = rfClass.getDeclaration().getStartLine();
		
		if (!rfClass.getFile().getFileAdapter().equals( file)) {
			//-- Class not from same file
			// We need to signal this for upper levels
			errorCode = 7;	
			return;
		}
		
		// Correctly compute the declaration end line
		int classOffsetEnd = rfClass.getDeclaration().getEndOffset();			
		// getLineOfOffset is zero based while the macro lines compared below are one based, hence
		// the +1; isInScope subtracts 1 again for the same reason.
		declEndLine = document.getLineOfOffset(classOffsetEnd)+1;
		
		if(insertLine==-1)
			insertLine = declEndLine;
		
		//-- Find the preprocessed file for this class
		ParserPath filePath = rfClass.getFile().getParserPath();		
		List<RfMacroRefInfo> macroRefInfos = project.getPreprocessingTable()
		.getMacroRefsMapByFile().get(filePath);		
		
		if (macroRefInfos == null ) {
			regionActive = false;		
			return;
		}
		
		// Build the list of all macros from the class declaration area
		List<RfMacroRefInfo> classMacros = new ArrayList<RfMacroRefInfo>();
		for (RfMacroRefInfo macroRefInfo : macroRefInfos) {
			 // Both bounds are strict, so macros on the class header line or on the closing line
			 // are never collected.
			 if ( (macroRefInfo.getLine() > classStartLine) && 
				  (macroRefInfo.getLine() < declEndLine)) {
				classMacros.add(macroRefInfo);
			}
		}
		
		// Search (from top to bottom) for a single line registration macro
		for (RfMacroRefInfo classMacro : classMacros) {	
			// A single-line utils macro takes precedence over any begin-end pair; the first one in
			// scope wins and the area is one line long.
			if (constants.utilityNames.contains(classMacro.getMacroName())) {
				// Check if it's in scope
				if (!isInScope(classMacro))
					continue;
								
				regionActive = true;
				startOpened = true;
				// Start will also be endLine when working inline
				regionStartLine = regionEndLine = classMacro.getLine();
				// Remember the headerMacro			
				if (classMacro.getMacroName().equals(constants.sequenceUtils) && 
						(classMacro.getParams().length==2)) {
					instanceName = classMacro.getParams()[1];
				}
				headerMacro = classMacro;
				return;
			}
		}
		//---------------------------------------------------------------------------------------------		
		// find the 'endLine', 'beginLine' macros that belong to this class
		regionEndLine = -1;
		regionStartLine = -1;
		// With several matches, the last begin and the last end in scope win.
		for (RfMacroRefInfo classMacro : classMacros) {			
			if (constants.beginMarkers.contains(classMacro.getMacroName()) && isInScope(classMacro)) {
				regionStartLine = classMacro.getLine();
			}
			if (constants.endMarkers.contains(classMacro.getMacroName()) && isInScope(classMacro)) {
				regionEndLine = classMacro.getLine();
			}
		}
			
		if (regionStartLine != -1 && regionEndLine != -1) {
			regionActive = true;
		} else if (regionStartLine == -1 && regionEndLine == -1) {
			// If there are no registration macros writing one will bypass this error flag
			regionActive = false;
		} else {
			// One is present while the other is not
			if (regionStartLine == -1 && regionEndLine != -1) {
				errorCode = 2;
				return;
			} if (regionStartLine != -1 && regionEndLine == -1)	{
				// The end macro is missing
				errorCode = 3;
				return;
			}
		}
		
		// Now the active region is registered correctly. Collect the registration macros inside it
		if (regionActive) {
			for (RfMacroRefInfo classMacro : classMacros) {
				// The end line itself is excluded, while the begin line is included, so the begin
				// macro can be picked up as headerMacro.
				if (classMacro.getLine() < regionStartLine || classMacro.getLine() >= regionEndLine)
					continue;	// Outside region
				if (!constants.allFieldTypes.contains(classMacro.getMacroName())
						&& !constants.nonEndMarkers.contains(classMacro.getMacroName()))
					continue;	// Neither a class nor a field registration
				String[] params = classMacro.getParams();
				String fieldName = null;
				
				if (constants.beginMarkers.contains(classMacro.getMacroName()) && params.length == 1) {					
					//this is the registration macro
					headerMacro = classMacro;
				}
				
				// A two-parameter macro names its field first; a three-parameter one has a leading
				// type argument, so the field is second. Later macros with the same field name
				// replace earlier ones in the map.
				if (params.length == 2) {
					fieldName = params[0];
				} else if (params.length == 3) {
					fieldName = params[1];
				} else
					//Not a valid syntax
					continue;	
				
				if(fieldName == null) 
					continue;
				
				paramMacros.put(fieldName, classMacro);
			}
		}		
	}
	
	/**
	 * This is the entry point of the update feature. 
	 * It checks if the new elements can be added in the opened 'begin-end' area of if a new area should be created based on 
	 * the isActive, isStartOpened checks.
	 * @param modifiedModelsElements
	 * @param modifiedModelsClasses
	 * @param allRegistered
	 * @return the mirror holding the changes or null if nothing changed
	 * @throws BadLocationException 
	 */
	public DocumentMirror buildMirror(List<XVMElementModel> modifiedModelsElements, 
		List<ClassModel> modifiedModelsClasses, boolean allRegistered) throws BadLocationException {
		List<XVMElementModel> allModifiedModels = new ArrayList<XVMElementModel>(modifiedModelsElements);
		allModifiedModels.addAll(modifiedModelsClasses);
		
		if (allModifiedModels.isEmpty()) {
			// No elements 
			return null;
		}
		
		// Check for changes 
		List<XVMElementModel> knownModels = new ArrayList<XVMElementModel>(elementModels);
		knownModels.add(classModel);
		
		boolean modelsModified = false;
		for (XVMElementModel model : allModifiedModels) {
			if (!knownModels.contains(model)) {
				modelsModified = true;
				break;
			}
		}
		
		if (!modelsModified) {
			// Nothing to change
			return null;
		}
		
		// Store oldRegion endLine
		int oldEndLine = regionEndLine;
		
		// buildMacroPrefix may set startOpened to true when it picks a single-line macro, and
		// createInsertMirror reads startOpened, so this call has to come first.
		String macroPrefix = buildMacroPrefix(allModifiedModels);	
		
		DocumentMirror eclipseMirror = createInsertMirror(macroPrefix);
				
		// lastInsertLine tracks the last line written inside the region, and counter tracks how
		// far original lines have shifted downward from earlier inserts, so later removals of
		// existing macros still hit the right line.
		int lastInsertLine=-1;
		int counter = 0;
		// Iterate over elements and call the UPDATE operation on each of them
		for (XVMElementModel model : allModifiedModels) {
			RfMacroRefInfo paramMacro = paramMacros.get(model.getName());
						
			if (model.isRegistered()) {											
				if(model instanceof FieldModel) {
					FERegistration fieldRegistration = createFieldRegistration(((FieldModel) model).getReflectField());
					if(fieldRegistration == null) {
						// Non registrable
						continue;
					}
					
					if(allRegistered) {
						fieldRegistration.addArgument("${"+((FieldModel) model).getDisplayValue()+"}");
					}
					else {
						fieldRegistration.addArgument(((FieldModel) model).getDisplayValue());
					}
					
					// Set also the right macro to be used
					if(((FieldModel) model).getMacroRef() != null) {
						fieldRegistration.macroName = ((FieldModel) model).getMacroRef().getMacroName();
					}
					if (paramMacro == null) {
						// Macro does NOT exist. Insert the whole registration
						int nextLine = lastInsertLine!=-1?lastInsertLine+1:regionStartLine+1;

						eclipseMirror.insertLines(nextLine, fieldRegistration.toString());
						// Update the regionEndLine for the next batch of 
						// field registrations
						regionEndLine += fieldRegistration.getLineCount();
						// Remember last insert line
						lastInsertLine = lastInsertLine==-1?regionStartLine+fieldRegistration.getLineCount() : lastInsertLine + fieldRegistration.getLineCount();
						counter += fieldRegistration.getLineCount();
					} else {
						// A macro exists. Remove it and insert the new registration macro
						eclipseMirror.markLineRemoved(paramMacro.getLine()+counter);	
						
						int nextLine = lastInsertLine!=-1?lastInsertLine+1:regionStartLine+1;
						eclipseMirror.insertLines(nextLine, fieldRegistration.toString());
						// Removal plus insertion leaves the total line count unchanged, yet
						// counter still grows by one here; later offsets rely on this exact
						// bookkeeping.
						counter++;
						
						// Not updating the regionEndLine
						// Remember last insert line
						lastInsertLine = lastInsertLine==-1?regionStartLine+fieldRegistration.getLineCount() : lastInsertLine + fieldRegistration.getLineCount();
					}
				}
				// Update the class registration 
				else if(model instanceof ClassModel) {
					// Overwrite the header macro if the class is registered with another macro
					if(headerMacro != null && !headerMacro.getMacroName().equals(model.getRegisteredName())) {
						if(model.getMacroRef() == null) {
							// Only the begin line is rewritten, keeping the old header parameters,
							// when the user picked another class macro without giving a macro
							// reference.
							eclipseMirror.replaceLine(regionStartLine, "`"+model.getRegisteredName()+"("+headerMacro.getParamsString()+")");
												
							if(!startOpened) {
								// Replace the end macro if it's supported																
								if(constants.toEndMap.keySet().contains(model.getRegisteredName())) {
									// continue skips the removal below, so a supported end macro
									// is replaced rather than deleted.
									eclipseMirror.replaceLine(regionEndLine+counter, "`"+constants.toEndMap.get(model.getRegisteredName()));
									continue;
								}
								// Unsupported region end macro
								eclipseMirror.markLineRemoved(regionEndLine);			
							}
						}
						else {	
							if(constants.beginMarkers.contains(headerMacro.getMacroName()) && constants.utilityNames.contains(model.getRegisteredName())) {
								// Moving from a begin-end area to a single line macro
								// Remove the begin
								eclipseMirror.markLineRemoved(headerMacro.getLine()+counter);
								
								// Then add a new macro. Insert at the end
								int insertReg1Line = lastInsertLine!=-1?lastInsertLine+1:regionStartLine+1;
								eclipseMirror.insertLines(insertReg1Line, "`"+constants.beginToUtilsMap.get(headerMacro.getMacroName())+"("+model.getMacroRef().getParamsString()+")");
								counter++;
								
								lastInsertLine = lastInsertLine==-1?regionStartLine+1 : lastInsertLine + 1;
								
								// Remove the old end macro
								eclipseMirror.markLineRemoved(oldEndLine+counter);
							}
							else if(constants.beginMarkers.contains(model.getRegisteredName()) && constants.utilityNames.contains(headerMacro.getMacroName())) {
								// Moving from a single line macro to a begin-end area					
								if(!constants.beginToUtilsMap.get(model.getRegisteredName()).equals(headerMacro.getMacroName())) {
									// Replace the macro with the begin one
									eclipseMirror.replaceLine(regionStartLine, "`"+constants.utilsToBeginMap.get(headerMacro.getMacroName())+"("+model.getMacroRef().getParamsString()+")");
									
									// Replace the end macro
									eclipseMirror.replaceLine(regionEndLine, "`"+constants.toEndMap.get(constants.utilsToBeginMap.get(headerMacro.getMacroName())));
								}
								
							}																					
						}
					}											
				}
			} else {										
				// Not registered. Check if a registration macro has been used
				if(model instanceof ClassModel) {
					// An unregistered class has no entry in paramMacros, so its header macro is
					// the one to remove.
					paramMacro = headerMacro;
				}
				
				if(paramMacro != null) {
					// There it is. Remove it in all cases
					
					// test if it's a class registration macro
					if(constants.nonEndMarkers.contains(paramMacro.getMacroName())) {
						// Removing a class registration macro removes the whole region, from start
						// to the shifted end, including every field macro in it.
						for (int i = regionStartLine; i <= regionEndLine+counter; i++) {
							eclipseMirror.markLineRemoved(i);
						}
					} 
					
					// Mark the registration macro for removal
					eclipseMirror.markLineRemoved(paramMacro.getLine()+counter);
					// When the line just after the last insert is removed, the insert point moves
					// with it so the next insert does not land on a deleted line.
					if(lastInsertLine+1 == paramMacro.getLine()+counter) {
						// This line will be removed. Keep the lastInsertLine up to date
						// for the next iterations
						lastInsertLine++;
					}
				}								
			}
		}
		// Revert 
		
		regionEndLine = oldEndLine;
		
		if(!isRegionActive()) {
			// The macro region was inactive: add an empty line after the new registration
			eclipseMirror.appendLines("");	
		}				
			
		return eclipseMirror;		
	}
	
	/**
	 * Builds the mirror for the modified models and commits it.
	 * @param modifiedModelsElements
	 * @param modifiedModelsClasses
	 * @return true if changes were committed
	 * @throws BadLocationException 
	 */
	public boolean commitModels(List<XVMElementModel> modifiedModelsElements, 
		List<ClassModel> modifiedModelsClasses) throws BadLocationException {
		
		DocumentMirror patch = buildMirror(modifiedModelsElements, modifiedModelsClasses, false);
		if (patch == null) {
			return false;
		}
		
		patch.commit();
										
		return true;
	}
	
	/**
	 * Builds the header macro for the registration area given the currently modifiedModels
	 * @param modifiedModels 
	 * 
	 * @return
	 */
	private String buildMacroPrefix(List<XVMElementModel> modifiedModels) {
		
		String macroBeginStr = "`";
		String macroEndStr = "`";
		
		boolean hasParams = rfClass.hasPortListParameters();
		String paramsStr = FEUtils.getClassNameWithParams(rfClass, hasParams);
		
		boolean isMultipleInheritance = FEUtils.hasDeclaredChildren(rfClass, hasParams);
		boolean isVirtualClass = rfClass.hasVirtualQualifier();		
		String lineSeparatorString = DVTDocumentCommon.getLineSeparatorForProject(project!=null?project.getProject():null);
		
		if(!isVirtualClass)	{
			if (FEUtils.hasAncestorNamed(rfClass, constants.sequence)) {
				if (constants.methodology == 1) {
					if(!isMultipleInheritance) {
						if(!hasParams) {
							macroBeginStr += constants.objectParamUtils + "("+paramsStr+")";
							// Style 1 sequences register like objects, plus a second line
							// declaring the instance; instanceName must be set by now, or the text
							// "null" is written.
							macroEndStr += "`"+constants.declarePSequencer+"("+instanceName+")";
						} else {
							macroBeginStr += constants.objectUtils + "("+paramsStr+")";
							macroEndStr += "`"+constants.declarePSequencer+"("+instanceName+")";
						}
					} else {
						if(!hasParams) {
							// for regular
							macroBeginStr += constants.objectUtilsBegin + "("+paramsStr+")";
							macroEndStr += constants.objectUtilsEnd;
							macroEndStr += lineSeparatorString + "`"+constants.declarePSequencer+"("+instanceName+")";
						} else {
							// for params
							macroBeginStr += constants.objectParamUtilsBegin + "("+paramsStr+")";
							macroEndStr += constants.objectUtilsEnd;
							macroEndStr += lineSeparatorString + "`"+constants.declarePSequencer+"("+instanceName+")";
						}
					}
				} else {
					// There are no param variants here
					if(!isMultipleInheritance) {
						// Without multiple inheritance the sequence utils macro stands alone, so
						// startOpened is set and no end macro is emitted.
						macroBeginStr += constants.sequenceUtils + "("+paramsStr+", "+instanceName+")";
						startOpened = true;
						return macroBeginStr + lineSeparatorString;
					} else {
						macroBeginStr += constants.sequenceUtilsBegin + "("+paramsStr+", "+instanceName+")";
						macroEndStr += constants.sequenceUtilsEnd;
					} 
				}		
										
			} else if(FEUtils.hasAncestorNamed(rfClass, constants.component)) {
				if(!isMultipleInheritance) {
					if(!hasParams) {
						// regular
						macroBeginStr += constants.componentUtils + "("+paramsStr+")";
						startOpened = true;
					} else {
						// param
						macroBeginStr += constants.componentParamUtils + "("+paramsStr+")";
						startOpened = true;
					} 
					return macroBeginStr+lineSeparatorString;
				} else {
					if(!hasParams) {
						// regular
						macroBeginStr += constants.componentUtilsBegin + "("+paramsStr+")";
						macroEndStr += constants.componentUtilsEnd;
					} else {
						// param
						macroBeginStr += constants.componentParamUtilsBegin + "("+paramsStr+")";
						macroEndStr += constants.componentUtilsEnd;
					}
				}
			} else if(FEUtils.hasAncestorNamed(rfClass, constants.object)) {
				if(!isMultipleInheritance) {
					if(!hasParams) {
						// regular
						macroBeginStr += constants.objectUtils + "("+paramsStr+")";
						startOpened = true;
					} else {
						// param
						macroBeginStr += constants.objectParamUtils + "("+paramsStr+")";
						startOpened = true;
					}
					return macroBeginStr+lineSeparatorString;
				} else {
					if(!hasParams) {
						// for regular
						macroBeginStr += constants.objectUtilsBegin + "("+paramsStr+")";
						macroEndStr += constants.objectUtilsEnd;
					} else {
						// for params
						macroBeginStr += constants.objectParamUtilsBegin + "("+paramsStr+")";
						macroEndStr += constants.objectUtilsEnd;
					}
				}							
			}
			else  
			{
				macroBeginStr += constants.fieldUtilsBegin + "("+paramsStr+")";
				macroEndStr += constants.fieldUtilsEnd;
			}
		} else {
			// The class is virtual			
			macroBeginStr += constants.fieldUtilsBegin + "("+paramsStr+")";
			macroEndStr += constants.fieldUtilsEnd;
		}
				
		
		if(modifiedModels != null && !modifiedModels.isEmpty()) {
			String returnMacro = macroBeginStr;
			for (XVMElementModel elementModel : modifiedModels) {
				// A registered class model that names a single-line macro overrides the computed
				// begin-end pair; any other registered class model stops the search and keeps the
				// pair.
				if(elementModel instanceof ClassModel && elementModel.isRegistered()) {
					// As there is only one for every call of this method
					if(constants.utilityNames.contains(elementModel.getRegisteredName())) {
						returnMacro = "`"+elementModel.getRegisteredName()+"("+paramsStr+")";
						
						if(FEUtils.hasAncestorNamed(rfClass, constants.sequence)) {
							if(constants.methodology == 1) {
								returnMacro += lineSeparatorString;
								returnMacro += "`"+constants.declarePSequencer+"("+instanceName+")";
							}
							else {
								// here there is an extra param
								returnMacro = "`"+elementModel.getRegisteredName()+"("+paramsStr+", "+instanceName+")";
							}
						}
						
						startOpened = true;
						return returnMacro+lineSeparatorString;
					} else {
						// No more checks
						break;
					}
				}
			}
			// The begin-end case yields two lines, begin and end, each followed by the project's
			// line separator, which createInsertMirror counts as start and start+1.
			return macroBeginStr+lineSeparatorString+macroEndStr+lineSeparatorString;
		}
		
		return macroBeginStr+lineSeparatorString+macroEndStr+lineSeparatorString;
					
	}
	
	private boolean isInScope(RfMacroRefInfo macro) {
		// Get the scope surrounding the macro
		try {
			IRfNamedElementAndScope scopeInfo = RfBatchUtils.resolveElementInFile(project, 
					file, 
					document, 
					document.getLineOffset(macro.getLine()-1), null, false, 
					null);
			
			// A macro belongs to this area only when the scope at its line start resolves to this
			// very class object, so macros in nested or other classes are skipped; any bad offset
			// counts as out of scope.
			if (rfClass == FEUtils.getEnclosingClass(scopeInfo.getScope())) {
				return true;
			}
		} catch (BadLocationException e) {
			return false;
		}
				
		return false;
	}
	
	/**
	 * Create a {@link ClassModel} appropriate to the registration macro
	 * 
	 * @param cl The class to create the model from	
	 * 
	 */
	private ClassModel createClassModel(RfClass cl) {
		
		FERegistration fieldRegistration = createClassRegistration(cl);
		if(fieldRegistration == null) {
			return null;
		}
		
		// Get class parametrization
		String classDoParam = FEUtils.getClassNameWithParams(cl, cl.hasPortListParameters());
				
		if(headerMacro != null) {
			if (constants.nonEndMarkers.contains(headerMacro.getMacroName())) {
				String[] params = headerMacro.getParams();
				// The header macro is taken as this class's registration only when its first
				// parameter matches the class type string exactly.
				if (params.length >= 1 && params[0].equals(classDoParam)) 
				{
					return new ClassModel(cl, fieldRegistration.macroName, headerMacro, classDoParam, constants );
				}
			}
		}
		
		return new ClassModel(cl, fieldRegistration.macroName, 
				classDoParam, false, false, constants.messages.get(errorCode), constants); 
	}
	
	/**Create a {@link FieldModel} appropriate to the registration qualifiers
	 * 
	 * @param field The field to create the element Model from	
	 * 
	 */
	private FieldModel createFieldModel(RfField field) {
				
		FERegistration fieldRegistration = createFieldRegistration(field);
		if(fieldRegistration == null) {
			// Return null for non-registrable
			return null;
		}
		
		String paramName = field.getName();
		String paramType = field.getSigningString();
		String fieldTypeDisplay = field.getAssociatedTypeName() + (!paramType.isEmpty()?" "+paramType:paramType); 												
		
		for (RfMacroRefInfo macroRefInfo : paramMacros.values()) {
			if (constants.allFieldTypes.contains(macroRefInfo.getMacroName())) {
				// 2 params. The first is the field
				String[] params = macroRefInfo.getParams();
				// Only the field-type macros are matched here, by field name at the same positions
				// scanRegion used; invalid qualifiers produce an error model that carries the
				// error code set while parsing.
				if(params.length == 2 && params[0].equals(paramName)) {
					Set<String> qualifiers = parseQualifiers(params[1]);
					String singleQualifier = parseSingleQualifier(params[1]);
					if (qualifiers == null || singleQualifier == null) {
						// Error while reading qualifiers
						return new FieldModel(field, fieldRegistration.macroName, paramName, 
								fieldTypeDisplay, true, true, constants.messages.get(errorCode), constants);
					}
					return new FieldModel(field, fieldRegistration.macroName, macroRefInfo, paramName, 
							fieldTypeDisplay, singleQualifier, qualifiers, constants);					
				}
				
				// 3 params. The second is the field
				else if(params.length == 3 && params[1].equals(paramName)) {
					Set<String> qualifiers = parseQualifiers(params[2]);
					String singleQualifier = parseSingleQualifier(params[2]);
					if (qualifiers == null || singleQualifier == null) {
						// Error while reading qualifiers
						return new FieldModel(field, fieldRegistration.macroName, paramName, 
								fieldTypeDisplay, true, true, constants.messages.get(errorCode), constants);
					}
					return new FieldModel(field, fieldRegistration.macroName, macroRefInfo, paramName, 
							fieldTypeDisplay, singleQualifier, qualifiers, constants);					
				}												
			}					
		}
					
		// Here it is not registered
		return new FieldModel(field, fieldRegistration.macroName, paramName, fieldTypeDisplay, false, false, constants.messages.get(errorCode), constants);						
	}
	
	public FERegistration createClassRegistration(RfClass cl) {
		String registrationClType = null;
		
		boolean hasParams = cl.hasPortListParameters();
		String paramsStr = FEUtils.getClassNameWithParams(cl, hasParams);
		boolean isMultipleInheritance = FEUtils.hasDeclaredChildren(cl, hasParams);
		
		if(cl.isVirtual()) {
			registrationClType = constants.fieldUtilsBegin;
		} else {
			// The base-class checks use rfClass, not the cl argument, so the two must refer to the
			// same class.
			if( FEUtils.hasAncestorNamed(rfClass, constants.sequence)) {
				if (constants.methodology == 1) {
					// The begin variant is chosen only for multiple inheritance with no
					// single-line macro already open.
					if(isMultipleInheritance && !startOpened) {
						if(hasParams) {
							// for param
							registrationClType = constants.objectParamUtilsBegin;
						} else {
							// for regular
							registrationClType = constants.objectUtilsBegin;
						}
					} else {
						if(hasParams) {
							// param
							registrationClType = constants.objectParamUtils;
						} else {
							// regular
							registrationClType = constants.objectUtils;
						}
					}											
				} else {
					// There are no param variants here
                    if(isMultipleInheritance && !startOpened) {
                        registrationClType = constants.sequenceUtilsBegin;
                    } else {
                        registrationClType = constants.sequenceUtils;
                    } 
				}
			} else if(FEUtils.hasAncestorNamed(rfClass, constants.component)){
				if(isMultipleInheritance && !startOpened) {
					if(hasParams) {
						// param
						registrationClType = constants.componentParamUtilsBegin;						
					} else {
						// regular
						registrationClType = constants.componentUtilsBegin;						
					}					
				} else {
					if(hasParams) {
						// param
						registrationClType = constants.componentParamUtils;
					} else {
						// regular
						registrationClType = constants.componentUtils;
					}
				}
				
			} else if(FEUtils.hasAncestorNamed(rfClass, constants.object)) {
				if(isMultipleInheritance && !startOpened) {
					if(hasParams) {
						// for param
						registrationClType = constants.objectParamUtilsBegin;
					} else {
						// for regular
						registrationClType = constants.objectUtilsBegin;
					}
				} else {
					if(hasParams) {
						// param
						registrationClType = constants.objectParamUtils;
					} else {
						// regular
						registrationClType = constants.objectUtils;
					}
				}
			}
			else  
			{
				registrationClType = constants.fieldUtilsBegin;
			}
		}
		
		FERegistration fieldRegistration = new FERegistration(registrationClType, project, constants);
		fieldRegistration.addArgument(paramsStr);
		
		return fieldRegistration;
	}
	
	private String qualifyName(RfField field, IRfNamedElement iTypedElement) {
		String name = iTypedElement.getName();
		
		String pathSuffix = RfBatchUtils.buildQualifiedPath(field, iTypedElement, false);

		if(!pathSuffix.isEmpty())
		{
			name = pathSuffix + "::" + name;
		}
		return name;
	}
	
	/**
	 * Creates the field registration object with all the information
	 * needed to perform a valid registration macro for this field
	 * 
	 * @param field The field to construct the parameters for
	 * 
	 * @return Field registration details for the field macros
	 */
	public FERegistration createFieldRegistration(RfField field) {
		String type = null;
		String registrationFieldType = null;
		String fieldName = field.getName();
		
		DataType ft = field.getDataType();
		if(ft == null) {
			// Return null for unregistrable fields
			return null;
		}
		String ftype = ft != null ? ft.getType() : null;
		
		//Get the type a parameter will inherit if, in child, it is just a parameter (no qualifiers or default values)
		IRfNamedElement fatype = field.getAssociatedTypeNoLastLevelParams();
		if(fatype != null) {
			//If a parameter, qualified with a name parsed in parent, from last level
			if(fatype instanceof RfField && ((RfField)fatype).isTypeParameter() && (field.getAssociatedType() != null)) {
				ftype = field.getAssociatedType().getName();
			}
			else
			if(fatype instanceof RfListType) {
				ftype = ((RfListType)fatype).getAssociatedBaseType().getName();
			}
			else 
			{
				ftype = qualifyName(field, fatype);
			}
		}
		if(ftype != null)
		{
			//Remove sign
			if(field.getDataType().getSign() == 2)
			{
				ftype = ftype.replace("unsigned", "");
			}
			else if(field.getDataType().getSign() == 1)
			{
				ftype = ftype.replace("signed", "");
			}
			
			ftype = ftype.trim();
		}
		
		if(fatype instanceof RfTypeAlias)
		{
			// Aliases are resolved before the array checks, so a typedef of a queue is still
			// recognised as a queue.
			fatype = ((RfTypeAlias)fatype).getTranslatedType(RfTypesResolver.forProject(fatype.getEnclosingScope(), field.getRfProject(), 8));
		}

		// For arrays, the element type and the index type decide the registration macro
		try{
			if(RfListType.isQueue(fatype))
			{
				RfListType laType = (RfListType)fatype;
				IRfNamedElement la_atype = laType.getAssociatedType();
				if(la_atype instanceof RfTypeAlias) {
					la_atype = ((RfTypeAlias)la_atype).getTranslatedType();
				}
				
				String la_type = la_atype.getName();
				if(FEConstants.verilogTypeNames.contains(la_type) || FEUtils.isPackedStruct(la_atype) || FEUtils.isPackedUnion(la_atype))
				{
					type = constants.fieldQueueInt;
				}
				else
				{
					if(la_type.equals("string"))
					{
						type = constants.fieldQueueString;
					}
					else if(FEUtils.isEnumType(la_atype))
					{
						type = constants.fieldQueueEnum;
						registrationFieldType = ftype;
					}
					else if(FEUtils.classExtends(project, la_type, constants.object))
					{
						type = constants.fieldQueueObject;
					}
				}
			}
			else if(RfListType.isAssociativeArray(fatype))
			{
				DataType a_itypeTmp = ((RfListType)fatype).getIndexTypeRaw();
				IRfNamedElement a_atype = ((RfListType)fatype).getAssociatedType();
				if(a_atype instanceof RfTypeAlias) {
					a_atype = ((RfTypeAlias)a_atype).getTranslatedType();
				}
				
				RfAssociatedTypeWrapper atw2 = new RfAssociatedTypeWrapper(a_itypeTmp, field);
				IRfNamedElement a_itype = atw2.getAssociatedType();
				
				String a_itypeName = a_itype.getName();
				String pathSuffix = RfBatchUtils.buildQualifiedPath(field, a_itype, false);

				if(!pathSuffix.isEmpty())
				{
					a_itypeName = pathSuffix + "::" + a_itypeName;
				}
				
				if(a_itype instanceof RfTypeAlias) {
					a_itype =  ((RfTypeAlias)a_itype).getTranslatedType();
				}
				
				if(a_itype instanceof RfBitVectorScalarType) {
					a_itype =  ((RfBitVectorScalarType)a_itype).getScalarWithDefaultSign();
				}
				
				String a_itypeType = a_itype.getName();
				String a_itypeSign = null;
				if(a_itypeTmp.getSign() != 0)
				{
					// A sign of 1 means signed and 2 means unsigned, the same encoding as above; 0
					// leaves the key sign unset, and such a key counts as signed.
					a_itypeSign = a_itypeTmp.getSign() == 1 ? "signed" : "unsigned";
				}
				if(a_itypeType.equals("string"))
				{
					if(FEConstants.verilogTypeNames.contains(ftype) || FEUtils.isPackedStruct(a_atype) || FEUtils.isPackedUnion(a_atype) || FEUtils.isPackedDimensionOnly(a_atype))
					{
						type = constants.fieldAaIntString;	
					}
					else if(FEUtils.classExtends(project, ftype, constants.object))
					{
						type = constants.fieldAaObjectString;
					}
					else if(ftype.equals("string"))
					{
						type = constants.fieldAaStringString;
					}
					
				}
				else if(a_itypeType.equals("int") && FEUtils.classExtends(project, ftype, constants.object))
				{
					type = constants.fieldAaObjectInt;
				}
				else if(FEConstants.verilogTypeNames.contains(ftype) || FEUtils.isPackedStruct(a_atype) || FEUtils.isPackedUnion(a_atype) || FEUtils.isPackedDimensionOnly(a_atype))
				{
					
					// Each named integral key type has its own macro, split by sign; other
					// integral or enum keys fall back to the generic key macros, which carry the
					// key type text as an extra parameter.
					if(a_itypeType.equals("int") && (a_itypeSign == null || a_itypeSign.equals("signed")))
					{
						type = constants.fieldAaIntInt;
					}
					else if(a_itypeType.equals("int") && a_itypeSign != null && a_itypeSign.equals("unsigned"))
					{
						type = constants.fieldAaIntIntUnsigned;
					}
					else if(a_itypeType.equals("integer") && (a_itypeSign == null || a_itypeSign.equals("signed")))
					{
						type = constants.fieldAaIntInteger;
					}
					else if(a_itypeType.equals("integer") && a_itypeSign != null && a_itypeSign.equals("unsigned"))
					{
						type = constants.fieldAaIntIntegerUnsigned;
					}
					else if(a_itypeType.equals("byte") && (a_itypeSign == null || a_itypeSign.equals("signed")))
					{
						type = constants.fieldAaIntByte;
					}
					else if(a_itypeType.equals("byte") && a_itypeSign != null && a_itypeSign.equals("unsigned"))
					{
						type = constants.fieldAaIntByteUnsigned;
					}
					else if(a_itypeType.equals("shortint") && (a_itypeSign == null || a_itypeSign.equals("signed")))
					{
						type = constants.fieldAaIntShortint;
					}
					else if(a_itypeType.equals("shortint") && a_itypeSign != null && a_itypeSign.equals("unsigned"))
					{
						type = constants.fieldAaIntShortintUnsigned;
					}
					else if(a_itypeType.equals("longint") && (a_itypeSign == null || a_itypeSign.equals("signed")))
					{
						type = constants.fieldAaIntLongint;
					}
					else if(a_itypeType.equals("longint") && a_itypeSign != null && a_itypeSign.equals("unsigned"))
					{
						type = constants.fieldAaIntLongintUnsigned;
					}
					else if(FEConstants.verilogTypeNames.contains(a_itypeType) || FEUtils.isPackedStruct(a_itype) || FEUtils.isPackedUnion(a_itype) || FEUtils.isPackedDimensionOnly(a_itype))
					{
						type = constants.fieldAaIntKey;
						registrationFieldType = a_itypeName;
						if(a_itypeSign != null)
						{
							registrationFieldType += " " + a_itypeSign;
						}
					}
					else if(FEUtils.isEnumType(a_itype))
					{
						type = constants.fieldAaIntEnumkey;
						registrationFieldType = a_itypeName;
					}
				}
				else if(a_atype instanceof RfPredefinedEventType)
				{
					type = constants.fieldEvent;
				}
				
				
				// Append the packed dimensions of the index type
				String packedDims = atw2.getDataType().getPackedDimensionString();
				if(packedDims != null) {
					if(!packedDims.trim().isEmpty()) {
						registrationFieldType += atw2.getDataType().getPackedDimensionString();
					}
				}
			}
			else if(fatype instanceof RfListType)
			{
				IRfNamedElement la_atype = ((RfListType)fatype).getAssociatedType();
				if(la_atype instanceof RfTypeAlias)
				{
					la_atype = ((RfTypeAlias)la_atype).getTranslatedType();
				}
				if(la_atype != null)
				{
					DataType dt = 	((RfListType)fatype).getDataType();
					String la_type = dt.getType();
					String la_packedDims = dt.getPackedDimensionString();
					String la_unpackedDims = dt.getUnpackedDimensionString();
					// Packed dimensions with no unpacked ones make the field one packed value,
					// which is registered as a scalar.
					if(la_packedDims != null && !la_packedDims.isEmpty() && (la_unpackedDims == null || la_unpackedDims.isEmpty()))
					{
						if(FEConstants.verilogTypeNames.contains(la_type) || FEUtils.isEnumType(la_atype) || FEUtils.isPackedStruct(la_atype) || FEUtils.isPackedUnion(la_atype))
						{
							type = constants.fieldInt;
						}
						else if(FEUtils.classExtends(project, la_type, constants.object))
						{
							type = constants.fieldObject;
						}
					}
					else if(!la_unpackedDims.startsWith("[]"))
					{
						if(FEConstants.verilogTypeNames.contains(la_type))
						{
							type = constants.fieldSarrayInt;
						}
						else if(la_type.equals("string"))
						{
							type = constants.fieldSarrayString;
						}
						else if(FEUtils.isEnumType(la_atype))
						{
							type = constants.fieldSarrayEnum;
							registrationFieldType = ftype;
						}
						else if(FEUtils.classExtends(project, la_type, constants.object))
						{
							type = constants.fieldSarrayObject;
						}
					}
					else // []
					{
						if(FEConstants.verilogTypeNames.contains(la_type))
						{
							type = constants.fieldArrayInt;
						}
						else if(la_type.equals("string"))
						{
							type = constants.fieldArrayString;
						}
						else if(FEUtils.isEnumType(la_atype))
						{
							type = constants.fieldArrayEnum;
							registrationFieldType = ftype;
						}
						else if(la_atype instanceof RfPredefinedEventType) {
							// No support
							return null;
						}
						else if(FEUtils.classExtends(project, la_type, constants.object))
						{
							type = constants.fieldArrayObject;
						}
					}
				}
				
				
				
			}
			else if(fatype !=  null && ftype != null)
			{
				String typeName = ftype;
				
				if(fatype instanceof RfPredefinedEventType) {
					type = constants.fieldEvent;
				}
				else if(FEConstants.verilogTypeNames.contains(typeName))
				{
					type = constants.fieldInt;
				}
				else
				if(typeName.equals("string"))
				{
					type = constants.fieldString;
				}
				else if(FEConstants.realTypeNames.contains(typeName))
				{
					type = constants.fieldReal;
				}
				else if(FEUtils.isEnumType(fatype))
				{
					type = constants.fieldEnum;
					//the field type is reused here in order not to declare another representation
					registrationFieldType = ftype;
				}
				else if(FEUtils.isPackedStruct(fatype) || FEUtils.isPackedUnion(fatype))
				{
					type = constants.fieldInt;
				}
				else if(FEUtils.classExtends(project, typeName, constants.object))
				{
					type = constants.fieldObject;
				}
			}
		} catch(Exception exc) {
			// Catch any exception to skip failed registrations
			DVTLogger.INSTANCE.logError(exc);
			return null;
		}
		
		// type may still be null here when no branch matched, so the registration is created
		// without a macro name.
		FERegistration fieldRegistration = new FERegistration(type, project, constants);
		// Some types require a custom associated type to be registered with
		if(registrationFieldType != null) {
			fieldRegistration.addArgument(registrationFieldType);
		}
		// The field name is always the last parameter, after the optional type parameter.
		fieldRegistration.addArgument(fieldName);
		
		return fieldRegistration;				
		
	}
	
	private Set<String> parseQualifiers(String qualifs) {
		// Qualifiers are joined with "|"; an unknown one sets error 5, and single qualifiers are
		// left to parseSingleQualifier.
		String[] parts = qualifs.split(Pattern.quote("|"));
		
		Set<String> multipleQualifs = new HashSet<String>(Arrays.asList(constants.flagNames));
		Set<String> singleQualifs = new HashSet<String>(Arrays.asList(constants.formatNames));
		
		Set<String> qualifsSet = new HashSet<String>();
		
		for (String qualif : parts) {
			qualif =qualif.trim();
			if (multipleQualifs.contains(qualif)) {
				qualifsSet.add(qualif);
			} else if (singleQualifs.contains(qualif)) {
				// Handled by parseSingleQualifier
			} else {
				// Invalid qualif
				errorCode = 5;
				return null;
			}
		}
		
		return qualifsSet;		
	}
	
	
	private String parseSingleQualifier(String qualifs) {
		String[] parts = qualifs.split(Pattern.quote("|"));
		
		Set<String> singleQualifs = new HashSet<String>(Arrays.asList(constants.formatNames));
		Set<String> multipleQualifs = new HashSet<String>(Arrays.asList(constants.flagNames));
		
		// An empty string means no single qualifier, which is different from null, the error
		// result.
		String singleQualifier = "";
		boolean wasFound = false;
		for (String qualif : parts) {
			qualif = qualif.trim();
			if (singleQualifs.contains(qualif)) {
				// A single qualifier may repeat, but two different ones set error 4.
				if (wasFound) {
					if (!singleQualifier.equals(qualif)) {
						errorCode = 4;
						return null;
					} 
				}
					
				// Arrived here first at the first qualif or the match is the same
				singleQualifier = qualif;
				wasFound = true;
			} else if (multipleQualifs.contains(qualif)) {
				// Not interested
			} else {
				// Invalid
				errorCode = 5;
				return null;
			}
		}
		
		return singleQualifier;
	}
	
	/**
	 * Allocate a mirror for a new registration area. It can start a new area
	 * or continue the existing registration 
	 * @param macroPrefix 
	 * 
	 * @return
	 * 
	 * @throws BadLocationException 
	 */
	public DocumentMirror createInsertMirror(String macroPrefix) throws BadLocationException {
		int nextLineInsert = insertLine;
		DocumentMirror eclipseMirror;
		if(!isRegionActive()) {
			// A macro region will start
			eclipseMirror = new DocumentMirror(document, nextLineInsert, project!=null?project.getProject():null);		
		
			eclipseMirror.insertLines(nextLineInsert, macroPrefix);								
						
			regionStartLine = nextLineInsert;
			if(startOpened) {
				// A single line macro is written
				regionEndLine = nextLineInsert;
			} else { 
				// A begin-end pair was added
				regionEndLine = nextLineInsert+1;
			}
		}
		else {
			// Existing region active
			eclipseMirror = new DocumentMirror(document, regionStartLine, regionEndLine);
			if(startOpened) {
				// An active single-line macro is rewritten in place with the new prefix, and the
				// end is moved below it.
				eclipseMirror.replaceLine(regionStartLine, macroPrefix);
				regionEndLine = regionStartLine+1;
			}
		}

		return eclipseMirror;
	}
	
	public List<XVMElementModel> getElementModels() {
		return elementModels;
	}

	public ClassModel getClassModel() {
		return classModel;
	}
	
	public boolean isRegionActive() {
		return regionActive;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	
	/**
	 * For the case when the registration area is new and the header registration macro doesn't have a value defined
	 * The caller MUST include this in the mirror using createInsertMirror
	 */
	public void setInstanceName(String instanceName) {
		// This must be set before buildMirror when the sequence macro needs an instance name that
		// the scan did not find.
		this.instanceName = instanceName;
	}

	public boolean isStartOpened() {
		return startOpened;
	}
	
	public RfProject getProject() {
		return project;
	}

	public int getRegionStartLine() {
		return regionStartLine;
	}

	public int getRegionEndLine() {
		return regionEndLine;
	}
	
}
