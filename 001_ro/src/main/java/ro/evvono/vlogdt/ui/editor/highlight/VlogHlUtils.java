/*
 * Maps reflection elements to semantic highlight kinds and adds highlight positions for type
 * references and whole ranges. getHighlightKind tests the element's category in a fixed order; for
 * variables, arguments, fields and static members it asks resolveColorObjectResult whether the
 * declared type is a class, and whether that class comes from uvm_pkg. Object-typed names get
 * their own kinds only when the style defines distinct colours for them. highlightType marks a
 * type reference, its package scope and inner classes, and recurses into parameter assignments,
 * passing parameter value expressions to a hid visitor such as HighlightHidVisitor. All results go
 * into the caller's position map.
 */
package ro.evvono.vlogdt.ui.editor.highlight;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.IToken;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightPosition;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataExpressionType;
import ro.evvono.vlogdt.model.reflection.DataSelectType;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureAttr;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.ui.editor.VlogStyle;

public class VlogHlUtils extends DVTHlUtils{

	/**
	 * The order of the checks decides the result: a const element is CONSTANT whatever else it is.
	 * Returns null when no category matches, and HighlightHidVisitor then picks a kind from the
	 * hid's qualifiers.
	 */
	public static HighlightKind getHighlightKind(IRfNamedElement pElement) {
		if (pElement instanceof RfElement && ((RfElement) pElement).isConst()) {
			return HighlightKind.CONSTANT;
		}
		if (pElement instanceof RfNamedActionBlock || pElement instanceof RfAssertExpect) {
			return HighlightKind.LABEL;
		}
		if (pElement instanceof RfInstance) {
			return HighlightKind.DEFAULT;
		}
		if (pElement instanceof RfConstraint) {
			return HighlightKind.CONSTRAINT;
		}
		if (pElement instanceof IRfFieldElement) {
			IRfFieldElement fieldElement = (IRfFieldElement) pElement;
			IRfScopeElement enclosingScope = fieldElement.getEnclosingScope();
			// numeric field kind codes of IRfFieldElement
			int fieldKind = fieldElement.getFieldKind();
			// These two field kind codes return before the event, static, enum and port tests, so
			// they take precedence over them.
			if(fieldKind == 128){
				return HighlightKind.CONSTANT;
			}
			if(fieldKind == 256){
				return HighlightKind.TYPE;
			}
			
			if (fieldElement instanceof RfField && ((RfField)fieldElement).isEvent()) {
				return HighlightKind.EVENT;
			}
			// Static storage only counts for fields declared directly in a class, function or
			// action block; a static field declared elsewhere falls through to the later tests.
			if ((fieldElement instanceof RfField && (enclosingScope instanceof RfClass || fieldElement.getEnclosingScope() instanceof RfFunction 
					   	|| fieldElement.getEnclosingScope() instanceof RfActionBlock) && ((RfField)fieldElement).isStorageStatic())) {
				ColorObjectResult result = resolveColorObjectResult("highlight.semantic_static_member", "highlight.semantic_static_object_member", 
						"highlight.semantic_uvm_static_object_member", fieldElement);
				if (result == null) {
					return HighlightKind.STATIC_CLASS_MEMBER;
				}
				// Example: a static field whose type is a class declared in uvm_pkg gives
				// SV_UVM_STATIC_OBJECT_VARIABLES, while a static int gives STATIC_CLASS_MEMBER
				// because isClass is false.
				return result.isClass ? (result.isUvmPackage ? HighlightKind.SV_UVM_STATIC_OBJECT_VARIABLES : HighlightKind.SV_STATIC_OBJECT_VARIABLES) : HighlightKind.STATIC_CLASS_MEMBER;
			}
			// Fields enclosed by an enum struct are its values and are shown as constants.
			if (enclosingScope instanceof RfStruct && ((RfStruct)enclosingScope).isEnum()) {
				return HighlightKind.CONSTANT;
			}
			// Ports are sorted only by direction and return before the kind-code tests below.
			if (fieldElement instanceof IRfPortElement) {
				return ((IRfPortElement)fieldElement).isOutput()?HighlightKind.OUT_PORT:HighlightKind.PORT;
			}
			// Same three-way choice as for static members: the plain kind when the style has no
			// distinct object colour or the declared type is not a class.
			if ((fieldKind == 8192 || fieldKind == 4)) {
				ColorObjectResult result = resolveColorObjectResult("highlight.semantic_variable", "highlight.semantic_object_variable", 
						"highlight.semantic_uvm_object_variable", fieldElement);
				if (result == null) {
					return HighlightKind.VARIABLE;
				}
				return result.isClass ? (result.isUvmPackage ? HighlightKind.SV_UVM_OBJECT_VARIABLE : HighlightKind.SV_OBJECT_VARIABLE) : HighlightKind.VARIABLE;
			} 
			if (fieldKind == 2) {
				ColorObjectResult result = resolveColorObjectResult("highlight.semantic_argument", "highlight.semantic_object_argument", 
						"highlight.semantic_uvm_object_argument", fieldElement);
				if (result == null) {
					return HighlightKind.ARGUMENT;
				}
				return result.isClass ? (result.isUvmPackage ? HighlightKind.SV_UVM_OBJECT_ARGUMENT : HighlightKind.SV_OBJECT_ARGUMENT) : HighlightKind.ARGUMENT;
			} 
			else {
				// Every other field kind code ends here, as FIELD or one of its object variants.
				ColorObjectResult result = resolveColorObjectResult("highlight.semantic_field", "highlight.semantic_object_field", 
						"highlight.semantic_uvm_object_field", fieldElement);
				if (result == null) {
					return HighlightKind.FIELD;
				}
				return result.isClass ? (result.isUvmPackage ? HighlightKind.SV_UVM_OBJECT_FIELD : HighlightKind.SV_OBJECT_FIELD) : HighlightKind.FIELD;
			}
		}
		if (pElement instanceof IRfMethodElement) {
			IRfMethodElement method = (IRfMethodElement) pElement;
			IRfScopeElement enclosingScope = method.getEnclosingScope();
			// Only an object-static function inside a class gets STATIC_METHOD; every other method
			// element is METHOD.
			if (method instanceof RfFunction && enclosingScope instanceof RfClass && ((RfFunction)method).isObjectStatic()) {
				return HighlightKind.STATIC_METHOD;
			}
			return HighlightKind.METHOD;
		}
		// Containers and type-like elements, type aliases and disciplines all share TYPE, while
		// associated types stay DEFAULT and nature attributes are shown as METHOD.
		if (pElement instanceof RfListType || pElement instanceof RfClass || pElement instanceof RfInterface || pElement instanceof RfModule
				|| pElement instanceof RfCoverpoint || pElement instanceof RfCovergroup || pElement instanceof RfModport 
				|| pElement instanceof RfClockingBlock || pElement instanceof RfPackage || pElement instanceof RfProgram ||
				pElement instanceof RfPrimitive) {
			return HighlightKind.TYPE;
		} 
		if (pElement instanceof IRfTypeAliasElement) {
			return HighlightKind.TYPE;
		} 	
		if (pElement instanceof RfAssociatedType) {
			return HighlightKind.DEFAULT;
		} 
		if (pElement instanceof RfDiscipline) {
			return HighlightKind.TYPE;
		} 
		if (pElement instanceof RfNatureAttr) {
			return HighlightKind.METHOD;
		} 
		


		return null;
		
	}
	
	/**
	 * Highlights a type reference from its offset, then recurses into its parameter assignments.
	 * Expression and select types are skipped entirely.
	 */
	public static void highlightType(DataType pDataType, IDocument pDocument, IHidVisitor<IHidObject> pVisitor, Map<Integer, Position> pPositions) throws BadLocationException, BadPositionCategoryException {
        if (pDataType == null || pDocument == null) {
            return;
        }
        if (pDataType instanceof DataExpressionType || pDataType instanceof DataSelectType) {
            return;
        }
        HighlightKind highlightKind = HighlightKind.TYPE;
        RfHidHolder param = pDataType.getParamValuesHolder();
        if (param != null) {
            // This visit runs before the offset check, so parameter value expressions are
            // highlighted even when the type's own offset is out of range.
            param.visitHidObject(null, pVisitor);
        }
        int start = pDataType.getOffset();
        if(start<0||start >= pDocument.getLength()){
			//negative length or too big for the existing document: can happen for a wrong code during on-the-fly evaluation
			return;
		}
        String text = pDataType.getType();

        int i = 0;
        if (text == null) {
			return;
		}
        // i picks the mode: -1 (enum, struct or union text, or a name with no dot) highlights only
        // the start offset, and any other value walks the dotted name.
        if (text.startsWith("enum/") || text.startsWith("struct/") || text.startsWith("union/")) {
			i = -1;
		} else {
			i = text.indexOf('.');
		}

        // start of the last highlighted segment
        boolean wasDot = false;
        int end = start;
        addHighlight(pDocument, end, highlightKind, pPositions);
        if (i != -1) {
            // The loop reads the document, not text, so it relies on the type text appearing at
            // its offset; a read past the end throws BadLocationException to the caller. Example:
            // pkg.cls at offset 10 highlights 10, then 14 after the dot; in a..b only the first
            // dot of the run starts a segment.
            for (i = 0; i < text.length(); i++) {
                char c = pDocument.getChar(start + i);
                if (c == '.') {
                    if (wasDot) {
                        continue;
                    }
                    wasDot = true;
                    end = start + i + 1;
                    addHighlight(pDocument, end, highlightKind, pPositions);
                } else {
                    wasDot = false;
                }
            }
            // Highlights the start of the last segment again (14 in the example); this is skipped
            // when the text ends in a dot.
            if (!wasDot) {
                addHighlight(pDocument, end, highlightKind, pPositions);
            }
        }

        // The package prefix and each inner class name are highlighted at their own offsets.
        DataType packageScope = pDataType.getPackageScope();
        if (packageScope != null) {
            addHighlight(pDocument, packageScope.getOffset(), highlightKind, pPositions);
        }

        List<DataType> innerClassesInfo = pDataType.getInnerClassesInfo();
        if (innerClassesInfo != null) {
            for (DataType innerClassInfo : innerClassesInfo) {
                addHighlight(pDocument, innerClassInfo.getOffset(), highlightKind, pPositions);
            }
        }

        // Positional and named parameter types go through this same method, so nested
        // parameterizations are highlighted at any depth; null types stop at the first check.
        List<DataType> orderedParamAssignments = pDataType.getOrderedParamAssignments();
        if (orderedParamAssignments != null) {
            for (DataType orderedParamAssignment : orderedParamAssignments) {
                highlightType(orderedParamAssignment, pDocument, pVisitor, pPositions);
            }
        }
        Map<String, ArgInfo> namedParamAssignments = pDataType.getNamedParamAssignments();
        if (namedParamAssignments != null) {
            for (ArgInfo namedParamAssignment : namedParamAssignments.values()) {
                highlightType(namedParamAssignment.getDataType(), pDocument, pVisitor, pPositions);
            }
        }
    }
	 
	/**
	 * Returns null unless the style distinguishes object colours and the field has an associated
	 * type. Otherwise it reports whether that type is a class and whether its enclosing package is
	 * named uvm_pkg.
	 */
	private static ColorObjectResult resolveColorObjectResult(String pDefaultColor, String pClassColor, String pUvmClassColor, IRfFieldElement fieldElement) {
		IToken defaultVarToken =  VlogStyle.getInstance().getToken(pDefaultColor);
		IToken classVarToken =  VlogStyle.getInstance().getToken(pClassColor);
		IToken uvmClassVarToken =  VlogStyle.getInstance().getToken(pUvmClassColor);
		
		// no distinct object colors when tokens are missing or all the same
		if (defaultVarToken == null || classVarToken == null || uvmClassVarToken == null) {
			return null;
		}
		else if (defaultVarToken.getData().equals(classVarToken.getData()) && defaultVarToken.getData().equals(uvmClassVarToken.getData())) {
			return null;
		}

		// Without a declared type the caller falls back to the plain kind.
		IRfNamedElement dataType = fieldElement.getAssociatedType();
		if (dataType == null) {
			return null;
		}
		
		RfPackage enclosedPackage = dataType.getEnclosingScope(RfPackage.class);
		if (enclosedPackage == null) {
			// A class outside any package can never get the UVM variant.
			return new ColorObjectResult((dataType instanceof RfClass), false);
		}
		
		return new ColorObjectResult((dataType instanceof RfClass), "uvm_pkg".equals(enclosedPackage.getName()));
	}
	
	/**
	 * Holds the two flags read by getHighlightKind; isUvmPackage only matters when isClass is
	 * true.
	 */
	private static class ColorObjectResult {
		private boolean isClass;
		private boolean isUvmPackage;
		
		ColorObjectResult(boolean pIsClass, boolean pIsUvmPackage) {
			isClass = pIsClass;
			isUvmPackage = pIsUvmPackage;
		}
	}
	
	
	/**
	 * Marks an inclusive offset range as one PSL_SCOPE position. A null document or map, or a
	 * range not inside the document, adds nothing.
	 */
	public static void highlightRange(IDocument document, int startOffset,int endOffset, Map<Integer, Position> positions) {
		if(document==null){
			return;
		}
		
		// endOffset must be below the document length, and the start may not pass the end.
		if (startOffset<0||endOffset >= document.getLength() || startOffset > endOffset) {
			//offset is invalid: too big or negative
			return;
		}
		
		if(positions==null){
			return;
		}
		
		//mark the whole range as PSL scope
		int length = endOffset-startOffset+1;
		// The length counts both ends: start 5 and end 9 give length 5. Map.put replaces any
		// position already stored under startOffset.
		Position toInsert = new SemanticHighlightPosition(startOffset, length, HighlightKind.PSL_SCOPE);
		positions.put(startOffset, toInsert);
	}
}
