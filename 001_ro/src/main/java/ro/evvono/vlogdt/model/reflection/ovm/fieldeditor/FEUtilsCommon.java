package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;
import ro.evvono.vlogdt.r2lparser.R2LTooltipManager;

public class FEUtilsCommon {
	
  public static final String OVM_VOID = "ovm_void";
  
  public static final String UVM_VOID = "uvm_void";
	
	/**
	 * The message to appear in the dialog box when the cursor is not inside a class.
	 */
	public static final String CURSOR_MESSAGE = "Please place the cursor inside the class you want to use with Field Editor.";
	
	/**
	 * The message to appear in the dialog box when the enclosing class does not extend an OVM/UVM class.
	 */
	public static final String NOT_OVM_MESSAGE = "The enclosing class must extend a class from the OVM/UVM library!";
	
	/**
	 * 
	 * @param rfNamedElement the member to be tested
	 * @return true if this member corresponds to an leaf enum type
	 */
	public static boolean isEnumType(IRfNamedElement rfNamedElement) {
		if(rfNamedElement instanceof RfStruct &&
				((RfStruct)rfNamedElement).isEnum()){
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param rfNamedElement the member to be tested
	 * @return true if this member corresponds to an leaf packed struct type
	 */
	public static boolean isPackedStruct(IRfNamedElement rfNamedElement) {
		if( rfNamedElement instanceof RfStruct &&
				((RfStruct)rfNamedElement).isStruct() && 
				((RfStruct)rfNamedElement).isPacked()){
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param rfNamedElement the member to be tested
	 * @return true if this member corresponds to an leaf packed union type
	 */
	public static boolean isPackedUnion(IRfNamedElement rfNamedElement) {
		if( rfNamedElement instanceof RfStruct &&
				((RfStruct)rfNamedElement).isUnion() && 
				((RfStruct)rfNamedElement).isPacked()){
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param rfNamedElement the member to be tested
	 * @return true if this member corresponds to an leaf type with packed dimension only
	 */
	public static boolean isPackedDimensionOnly(IRfNamedElement rfNamedElement) {
		if( ! (rfNamedElement instanceof RfListType)){
			return false;
		}
		// Only list types with a non-empty packed dimension and no unpacked dimension qualify.
		String packedDimension = ((RfListType)rfNamedElement).getPackedDimension();
		String unpackedDimension = ((RfListType)rfNamedElement).getUnpackedDimension();
		if(packedDimension == null || packedDimension.isEmpty()){
			return false;
		}
		if(unpackedDimension == null || unpackedDimension.isEmpty()){	
			return true;
		}
		return false;
	}
	
	/**
	 * This method checks if a given class extends another class
	 * 
	 * @param project the RfProject where the search takes place
	 * @param  clazz - the name of the RfClass we want to check
	 * @param extendedClazz - the name of the RfClass that the former should extend
	 * @return true if clazz extends extendedClazz, false otherwise
	 */
	public static boolean classExtends(RfProject project, String clazz, String extendedClazz) {
		
		// The first class whose name matches decides the result, so when two classes share a name
		// only that first one's ancestry is checked.
		RfNamedElement[] allTypes = project.getAllTypes(false, false);
		if(allTypes == null || allTypes.length == 0 ){
			return false;
		}
		for(RfNamedElement rfNamedElement : allTypes){
			if(rfNamedElement instanceof RfClass)
				if(rfNamedElement.getName().equals(clazz))
					return hasAncestorNamed((RfClass) rfNamedElement, extendedClazz);
		}
				
		return false;
	}
	
	/**
	 * This method checks if an RfClass has an ancestor with a given name
	 * 
	 * @param rf - the RClass to be checked
	 * @param ancestor - the name of the expected ancestor
	 * @return true if the RfClass has an ancestor with the ancestor name, false otherwise
	 */
	public static boolean hasAncestorNamed(RfClass rf, String ancestor) {
		 // The class itself counts as its own ancestor, so a class "extends" its own name.
		 RfClass currentElement = rf;
         do{
               if(currentElement.getName().equals(ancestor)){
                     return true;
               }
         } while ((currentElement = currentElement.getParent()) != null);
         
         return false;
	}
	
	/**
	 * Returns the closest class enclosing the given scope element
	 * 
	 * @param scopeElement the scope element
	 * @return the RfClass enclosing the element given as argument
	 */
	public static RfClass getEnclosingClass(IRfScopeElement scopeElement) {
		 // Only definition elements carry a named element; other scope kinds give null.
		 if (scopeElement == null || ! (scopeElement instanceof RfDefElement)) {
	            return null;
	     }
		 
	     RfDefElement startElement = (RfDefElement) scopeElement;
	     RfNamedElement currentElement = startElement.getNamedElement();
	     	while (currentElement != null) {
	            if (currentElement instanceof RfClass) {
	                   return (RfClass) currentElement;
	            	}
	            // The walk climbs through enclosing scopes, so a method or nested block still
	            // finds its class.
	            currentElement = currentElement.getEnclosingScope();
	     	}

	     return null;
	}
	
	/**
	 * Verifies if the current offset is in the class boundaries. Also verifies if the class 
	 * is found between the class creation macro and end_scope macro
	 * @param project the RfProject
	 * @param fileDef the file where the RfClass we want to check is located
	 * @param doc the IDocument of the parsed file
	 * @param rc the RfClass we want to check (the earliest defined RfClass)
	 * @param fieldEditorChoice - the field editor library choice
	 * @param offset - the current line where the curson is placed
	 */
	public static boolean isLineInFieldEditorRegion(RfProject project, RfFileDef fileDef, IDocument doc, RfClass rc, int fieldEditorChoice, int offset) {
		FEConstants constants = FEConstants.forMethodology(fieldEditorChoice);
        // Not used below.
        HashMap<String, Integer> macroNameToFrequency = new HashMap<String, Integer>();
        macroNameToFrequency.clear();
        if(rc.getDeclaration() == null){
        	return false;
        }
		int rcStartOffset = rc.getDeclaration().getStartOffset();
		int rcEndOffset = rc.getDeclaration().getEndOffset();
		ParserPath fileParserPath = rc.getFile().getParserPath();
		List<RfMacroRefInfo> macroRefs = project.getPreprocessingTable().getMacroRefsMapByFile().get(fileParserPath);
		if(macroRefs == null){
			return false;
		}
		List<RfMacroRefInfo> filteredMacroRefs = new ArrayList<RfMacroRefInfo>();
		for(RfMacroRefInfo mri: macroRefs){
			// Only macros strictly inside the class declaration offsets count; one right on the
			// boundary is excluded.
			if(mri.getStartOffset() > rcStartOffset && mri.getStartOffset() < rcEndOffset)
				filteredMacroRefs.add(mri);
		}
		// A standalone macro matches only when the cursor line is exactly the macro's line.
		for(RfMacroRefInfo mri: filteredMacroRefs) {
				if(constants.utilityNames.contains(mri.getMacroName())) 
					if(isMacroInClass(project, fileDef, doc, rc, mri)) 
						if(offset == mri.getLine())
								return true;			
		}
		int offset1 = -1, offset2 = -1;
		// When several start or end macros occur, the last one in list order wins for each.
		for(RfMacroRefInfo mri: filteredMacroRefs) {
				if(constants.beginMarkers.contains(mri.getMacroName()))
					if(isMacroInClass(project, fileDef, doc, rc, mri)) 
							offset1 = mri.getLine();
					
				if(constants.endMarkers.contains(mri.getMacroName()))
					if(isMacroInClass(project, fileDef, doc, rc, mri)) 
							offset2 = mri.getLine();
		}
		// The region is inclusive of both macro lines. Example: start at line 5 and end at line 12
		// accept cursor lines 5 through 12.
		if(offset1 != -1 && offset2 != -1)
			if(offset1 <= offset && offset <= offset2) 
				return true;
		// If either the start or the end macro is missing, the cursor is never in the region.
		if(offset1 == -1 && offset2 == -1){
			return false;
		} else { 
			if(offset1 == -1 && offset2 != -1) 
				return false;
			if(offset1 != -1 && offset2 == -1) 
				return false;
		}	
		return false;
	}
	
	private static boolean isMacroInClass(RfProject project, RfFileDef fileDef, IDocument doc, RfClass rc, RfMacroRefInfo mri) {
		boolean isInClass = false;
		try {
			// Resolves the scope at the start of the macro's line and checks that its enclosing
			// class is rc itself, so a macro in a nested class does not count.
			int offset = doc.getLineOffset(mri.getLine()-1);
			RfDefElement rde = fileDef.getScope(offset, true);
			R2LTooltipManager resolver = new R2LTooltipManager(null, project, rde, null, fileDef.getParserPath(), doc, offset, offset, null, false, false, false);
			if(rc == getEnclosingClass(resolver.resolveTooltip().getScope()))
				isInClass = true;
		} catch (Exception e) {
			isInClass = false;
		}
		return isInClass;
	}
	
	/**
	 * Returns whether the class passed as parameter has declared children 
	 * or not.
	 * @param rc - the class that will be verified.
	 * @param includeParameters - if true, then the children that are parameters
	 * from the parameter port list of the class are not counted.
	 * @return true if the class has declared children, otherwise returns false.
	 */
	public static boolean hasDeclaredChildren(RfClass rc, boolean includeParameters) {
		// Parameters from the port list count as declaration children, so they are subtracted when
		// includeParameters is set.
		boolean hasDeclaredChildren = true;
		int paramCount = 0;
		
		if(rc.getDeclaration().getChildren() == null || rc.getDeclaration().getChildren().isEmpty()){
			hasDeclaredChildren = false;
		}
				
		if(includeParameters) {
			List<RfField> localParameters = rc.getLocalParameters();
			for(RfField localParameter : localParameters) {
				if(localParameter.isInParameterPortList()){
					paramCount++;
				}
			}
			
			// A class whose only children are port-list parameters is reported as having no
			// declared children.
			if(hasDeclaredChildren && rc.getDeclaration().getChildren().size() == paramCount) {
				hasDeclaredChildren = false;
			}
		}
			
		return hasDeclaredChildren;
	}
	
	/**
	 * Returns the name of the RfClass with or without its 
	 * local parameter port list.
	 * 
	 * @param rc - the class to get the name from.
	 * @param includeParameters - if true, then the local parameters of the class 
	 * will be added to the class name.
	 * @return the class name with or without local parameters.
	 */
	public static String getClassNameWithParams(RfClass rc, boolean includeParameters) {
		StringBuilder className = new StringBuilder(rc.getName());
		
		if(includeParameters){
			className.append("#(");
			List<RfField> localParameters = rc.getLocalParameters();
			for(RfField localParameter : localParameters) {
				if(localParameter.isInParameterPortList()){
					className.append(localParameter.getName()).append(", ");
				}
			}
			// Drops the trailing ", " when a parameter was appended. With no port-list parameters the
			// name gets "#()" (for example "c#()").
			if(className.length() > rc.getName().length() + 2){
				className.delete(className.length() - 2, className.length());
			}
			className.append(")");
		}
		
		return className.toString();
	}
	
	/**
	 * Returns the list of compatible field class names.
	 * @param project - the working project.
	 * @param rc - the enclosing class.
	 * @param fec - FEConstants 
	 * @return the list of compatible class names.
	 */
	public static List<String> getCompatibleClassNames(RfProject project, RfClass rc, FEConstants fec) {
		// Null is returned both for null arguments and when rc does not extend the enclosing base
		// class; an empty list means no compatible field classes were found.
		List<String> returnList = null;
		
		if(project == null || rc == null || fec == null ){
			return null;
		}
			
		if(FEUtils.hasAncestorNamed(rc, fec.sequence)) {
			returnList = new ArrayList<String>();
			for(RfClass clazz : project.getAllClasses()){
				if(clazz != null && FEUtils.hasAncestorNamed(clazz, fec.sequencer)){
					returnList.add(clazz.getName());
				}
			}
		}
		
		return returnList;
	}
}
