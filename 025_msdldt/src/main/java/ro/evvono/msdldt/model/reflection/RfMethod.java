/*
 * Models a method as a member container whose parameters are RfField members marked PARAMETER. It
 * carries both a declared DataType and a resolved type element that may hold an unresolved marker.
 * getArguments collects the parameters, and getArgs and getSignature format them for display or as
 * template variables. performAdditionalSemanticChecks compares the method's layers and reports a
 * duplicate when two layers give the same empty or undefined kind.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;

/**
 * RfMethod class.
 */
public class RfMethod extends RfMembersContainer implements IRfAssociatedType {

//------------------------------------------------------------------------------
	
	public RfMethod(String name, DataType dataType) {
		super(name);
		associatedDataType = dataType;
	}
	
	public Object clone() throws CloneNotSupportedException {
		RfMethod rfMethod = (RfMethod) super.clone();
		return rfMethod;
	}
	
	@Override
	public void performAdditionalSemanticChecks(RfProject rfProject, RfDefElement currentLayer) {
		// The check runs only for a layer flagged isIs and only when there is more than one layer.
		// Each layer is cast to RfDefMethod, so every layer must be one.
		if (currentLayer != null && currentLayer.isIs()) {
			List<RfDefElement> layers = getLayers();
			if (layers.size() > 1) {
				RfDefMethod firstLayer = (RfDefMethod)layers.get(0);
				// Only the first layer is compared with each later layer, not every pair.
				for (int i = 1; i < layers.size(); i++) {
					RfDefMethod layer = (RfDefMethod)layers.get(i);
					// An error is reported when both layers declare the method as empty, or both as
					// undefined.
					if ((firstLayer.getMethodKind() == MethodKind.METHOD_EMPTY &&
						layer.getMethodKind() == MethodKind.METHOD_EMPTY) ||
						(firstLayer.getMethodKind() == MethodKind.METHOD_UNDEFINED &&
						layer.getMethodKind() == MethodKind.METHOD_UNDEFINED)) 
					{
						// The error range covers the method name from the layer's start. For
						// example, offset 120 and name "run" give the range 120 to 123.
						int start_offset = currentLayer.getStartOffset();
						int end_offset = start_offset + getName().length();
						int line_number = currentLayer.getStartLine();
						ParserPath parser_path = currentLayer.getParserPath();
					
						int prev_line_number = layer.getStartLine();
						ParserPath prev_parser_path = layer.getParserPath();
						// The last three arguments feed the pattern's {0}, {1} and {2}: the name,
						// the earlier layer's line and its parser path.
						rfProject.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null,
								start_offset, end_offset, null, line_number, parser_path, getName(),
								prev_line_number, prev_parser_path);
					}									
				}				
			}
		}
		
		
	}

//------------------------------------------------------------------------------
	
	public void setDataType(DataType dataType) {
		associatedDataType = dataType;
	}

	public DataType getDataType() {
		return associatedDataType;
	}

	public String getInitialValue() {
		return null;
	}

	public boolean isArgumentsCheck() {
		// Arguments are checked by default; RfPredefinedMethod makes this configurable.
		return true;
	}
	
	public boolean getAssociatedTypeArray() {
		if (associatedDataType == null) {
			return false;
		}
		else {
			return associatedDataType.isList();
		}
	}

//------------------------------------------------------------------------------
	
	public String getSemanticErrorCodeForDuplicate() {
		// The pattern is in java.text.MessageFormat syntax: two single quotes print a literal
		// quote, and the number format prints the line without grouping separators.
		return "DUPLICATE_FUNCTION: Duplicate function ''{0}'' already declared\n    at line {1,number,#######} in {2}";		
	}

	public String getAssociatedTypeArrayDim() {
		return null;
	}

	public String getAssociatedTypeName() {
		if (associatedDataType == null) {
			return "";
		}
		else {
			return associatedDataType.getTypeName();	
		}
	}
	
	public RfNamedElement getAssociatedBaseType() {
		// An unresolved marker reads as null. An array type gives its element's base type, and
		// anything else, null included, is returned as is.
		if (resolvedType instanceof RfAssociatedType.RfUnresolvedInfo) {
			return null;
		}
		if (resolvedType instanceof RfArrayType) {
			return ((RfArrayType) resolvedType).getAssociatedBaseType();
		}
		return resolvedType;
	}
	
	public RfNamedElement getAssociatedType() {
		return (resolvedType instanceof RfAssociatedType.RfUnresolvedInfo ? null: resolvedType);
	}
	
	public void setAssociatedType(RfNamedElement namedElement) {
		resolvedType = namedElement;
	}
	
//------------------------------------------------------------------------------

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
	}

	public String getSignature() {
		// Example: a method foo with one int parameter a and an int data type gives "method foo(a
		// : int) : int". The " : type" suffix is dropped when no data type is set.
		String assocTypeName = (associatedDataType == null ? "" : " : " + getAssociatedTypeName());
		return "method " + getName()
				+ "(" + getArgs(true, true, false) + ")"
				+ assocTypeName;
	}

	
	public String getContextType() {
		return null;
	}

	public List<RfNamedElement> getArguments() {
		List<RfNamedElement> result = new ArrayList<RfNamedElement>();
		if (members == null || members.isEmpty()) {
			return result;
		}
		for (Iterator iterator = members.iterator(); iterator.hasNext();) {
			RfNamedElement member = (RfNamedElement) iterator.next();
			// Only RfField members with the PARAMETER modifier count as arguments, in the map's
			// iteration order. Other fields and other kinds of member are skipped.
			if (member instanceof RfField == false) {
				continue;
			}
			FieldModifier fieldModifier = ((RfField) member).getFieldModifier();
			if(fieldModifier == FieldModifier.PARAMETER) {
				result.add(member);
			}
		}
		return result;				
	}
	
	public String getArgs(boolean addName, boolean hasType, boolean asTemplateVariables) {
		StringBuilder result = new StringBuilder();
		Collection<RfNamedElement> arguments = getArguments();
		if (arguments == null || arguments.isEmpty()) {
			return result.toString();
		} else {
			for (Iterator<RfNamedElement> argIt = arguments.iterator(); argIt.hasNext();) {
				RfNamedElement arg = argIt.next();
				// For parameters a:int and b:string: (true, true, false) gives "a : int, b :
				// string", (true, false, true) gives "${a}, ${b}", and (false, true, false) gives
				// "int, string". The RfField cast holds because getArguments returns only RfField
				// members.
				if (addName && asTemplateVariables) {
					result.append("${").append(arg.getName()).append("}");
				} 
				else if (addName){
					result.append(arg.getName());
				}
				if (addName && hasType) {
					result.append(" : "); 
				}
				if (hasType) {
					result.append(((RfField)arg).getAssociatedTypeName());
				}
				if (argIt.hasNext())
					result.append(", ");
			}
			return result.toString();
		}
	}
	
	//Fields
	
	private DataType associatedDataType;
	/**
	 * Set through setAssociatedType; it may hold an RfAssociatedType.RfUnresolvedInfo marker,
	 * which the getters turn into null.
	 */
	protected RfNamedElement resolvedType;
}
