/*
 * Represents a declared field, parameter, coverage item or scenario invocation, told apart by a
 * FieldModifier, together with an access kind. The modifier drives the text of getSignature and
 * the outline icon chosen by getImage, and the is-predicates read either the modifier or the
 * access kind. Both setters replace null with a default (NONE and PUBLIC), matching the field
 * initializers. Semantic checking adds a duplicate-argument check for method parameters and hands
 * every other case to the superclass.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;

public class RfField extends RfAssociatedType implements IRfFieldElement
{
	/* Placeholder field standing for any field. */
	public final static RfField ANY_FIELD = new RfField("[*]", null);

	private FieldModifier fieldModifier = FieldModifier.NONE;

	private AccessKind accessKind = AccessKind.PUBLIC;
	
	public RfField(String name, DataType dataType)
	{
		super(name, dataType);
	}

	public boolean isPublic()
	{
		if (accessKind == AccessKind.PUBLIC)
		{
			return true;
		}

		return false;
	}

	public boolean isProtected()
	{
		if (accessKind == AccessKind.PROTECTED)
		{
			return true;
		}

		return false;
	}

	public boolean isPrivate()
	{
		if (accessKind == AccessKind.PRIVATE)
		{
			return true;
		}

		return false;
	}

	public Object clone() throws CloneNotSupportedException
	{
		RfField objClone = (RfField) super.clone();

		return objClone;
	}

	public String getSignature()
	{

		String initialValue = "";
		// getInitialValue as written here returns null, which leaves the suffix empty; a non-null
		// value v would append " = v".
		if ((initialValue = getInitialValue(false)) == null)
		{
			initialValue = "";
		}
		else
		{
			initialValue = " = " + initialValue;
		}

		// Each modifier has its own prefix, e.g. RAND with name x, an empty array-dimension string
		// and type name int gives "field rand x : int". Covergroup inline instances show no type,
		// and scenario invocations show no initial value.
		switch (fieldModifier)
		{

		case RAND:
			return "field rand " + getName() + getAssociatedTypeArrayDim() + " : " + getAssociatedTypeName() + initialValue;

		case PARAMETER:
			return "parameter " + getName() + getAssociatedTypeArrayDim() + " : " + getAssociatedTypeName() + initialValue;

		case COVERGROUP_PORT:
			return "covergroup argument " + getName() + getAssociatedTypeArrayDim() + " : " + getAssociatedTypeName() + initialValue;

		case COVERGROUP_INLINE:
			return "covergroup inline instance " + getName() + initialValue;

		case COVERPOINT:
			return "coverpoint " + getName() + getAssociatedTypeArrayDim() + " : " + getAssociatedTypeName() + initialValue;

		case COVERCROSS:
			return "covercross " + getName() + getAssociatedTypeArrayDim() + " : " + getAssociatedTypeName() + initialValue;

		case CONST:

			return "field const " + getName() + getAssociatedTypeArrayDim() + " : " + getAssociatedTypeName() + initialValue;

		case STATIC_CONST:

			return "field static const " + getName() + getAssociatedTypeArrayDim() + " : " + getAssociatedTypeName() + initialValue;

		case SCENARIO_INVOCATION:
			return "scenario invocation " + getName() + getAssociatedTypeArrayDim() + " : " + getAssociatedTypeName();

		default:
			break;
		}

		// Modifiers not handled above, such as NONE, are called variables when an enclosing
		// RfMethod is found and fields otherwise.
		if (isFunctionVariable())
		{
			return "variable " + getName() + getAssociatedTypeArrayDim() + " : " + getAssociatedTypeName() + initialValue;
		}

		return "field " + getName() + getAssociatedTypeArrayDim() + " : " + getAssociatedTypeName() + initialValue;
	}

	private boolean isFunctionVariable()
	{
		RfMethod method = getEnclosingScope(RfMethod.class);

		if (method != null)
		{
			return true;
		}
		return false;
	}

	public boolean isScenarioInvocation()
	{
		if (fieldModifier == FieldModifier.SCENARIO_INVOCATION)
		{
			return true;
		}

		return false;
	}

	public String getInitialValue(boolean forceCompute)
	{
		return null;
	}

	public boolean isCovercross()
	{
		if (fieldModifier == FieldModifier.COVERCROSS)
		{
			return true;
		}

		return false;
	}

	public boolean isCoverpoint()
	{
		if (fieldModifier == FieldModifier.COVERPOINT)
		{
			return true;
		}

		return false;
	}

	public boolean isLinkage()
	{
		return false;
	}

	public boolean isBuffer()
	{
		return false;
	}

	public boolean isInput()
	{
		return false;
	}

	public boolean isInout()
	{
		return false;
	}

	public boolean isOutput()
	{
		return false;
	}

	public boolean isRef()
	{
		return false;
	}

	public boolean isTypeParameter()
	{
		return false;
	}

	public boolean isParameterNoDataType()
	{
		return false;
	}

	public FieldModifier getFieldModifier()
	{
		return this.fieldModifier;
	}

	public int getFieldKind()
	{
		return -1;
	}

	public int getInterfaceKind()
	{
		return -1;
	}

	public String getSemanticErrorCodeForDuplicate()
	{
		// MessageFormat-style pattern in which '' stands for one quote and {1,number,#######}
		// formats the line number without grouping.
		return "DUPLICATE_FIELD: Duplicate field ''{0}'' already declared\n" + "    at line {1,number,#######} in {2}";
	}

	@Override
	public String getContextType()
	{
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	public boolean isEnumElement()
	{
		return false;
	}

	public boolean isPhysicalUnit()
	{
		return false;
	}
	
	@Override
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement currentLayer)
	{

		// Only parameters whose direct enclosing scope is a method get the argument check; all
		// other fields, including parameters elsewhere, go to the superclass check.
		if (fieldModifier == FieldModifier.PARAMETER && getEnclosingScope() instanceof RfMethod)
		{
			// additional check method args
			// ----------------------------

			RfDefElement currentDefLayer = currentLayer;

			if (currentDefLayer == null || !currentDefLayer.isIs())
			{
				return; // check just IS declarations
			}

			List<RfDefElement> currentArgLayers = getLayers();

			// A single layer cannot clash with itself, so at least two are needed.
			if (currentArgLayers.size() <= 1)
			{
				return;
			}

			// for each method layer
			List<RfDefElement> methodLayers = getEnclosingScope().getLayers();

			// Duplicates are looked for one method layer at a time: an argument layer counts only
			// when it and the current layer are both children of the same method layer, so
			// same-named arguments in different method layers are not reported.
			for (RfDefElement methodLayer : methodLayers)
			{

				List<RfDefElement> previousArgLayersInCurrentMethodLayer = new ArrayList<RfDefElement>();

				Set<RfDefElement> methodLayerContent = methodLayer.getChildren() == null ? Collections.<RfDefElement> emptySet() : new HashSet<RfDefElement>(methodLayer.getChildren());

				// Walking the argument layers in order and stopping at the current one limits the
				// collection to earlier declarations, so the first declaration never gets an
				// error.
				for (RfDefElement defB : currentArgLayers)
				{
					if (defB == currentDefLayer)
					{
						break; //allow first arg (if in this method layer)
					}

					if (!methodLayerContent.contains(currentLayer))
					{
						continue; // no an element from this method layer
					}

					if (!methodLayerContent.contains(defB))
					{
						continue; // no an element from this method layer
					}

					// add this args in current method scope
					previousArgLayersInCurrentMethodLayer.add(defB);
				}

				if (previousArgLayersInCurrentMethodLayer.isEmpty())
				{
					continue; // no error in current method layer
				}

				//add error
				for (RfDefElement defB : previousArgLayersInCurrentMethodLayer)
				{
					// pozitiile celor 2 def
					int startOffset = currentDefLayer.getStartOffset();
					int endOffset = startOffset + getName().length();
					int nameLineNum = currentDefLayer.getStartLine();
					ParserPath filePath = currentDefLayer.getParserPath();
					int previousLineNum = defB.getStartLine();
					ParserPath oldFilePath = defB.getParserPath();

					project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null, startOffset, endOffset, null, nameLineNum, filePath, getName(),
							previousLineNum, oldFilePath);

				}
			}

		}
		else
		{
			// all other checks
			super.performAdditionalSemanticChecks(project, currentLayer);
		}

	}
	
	

	public void setFieldModifier(FieldModifier fieldModifier)
	{
		this.fieldModifier = fieldModifier == null ? FieldModifier.NONE : fieldModifier;
	}

	public void setAccessKind(AccessKind accessKind)
	{
		this.accessKind = accessKind == null ? AccessKind.PUBLIC : accessKind;
	}

	public boolean isInstance()
	{
		// True only when the associated base type itself is an RfStruct of kind ACTOR; the type is
		// not unwrapped through aliases here.
		RfNamedElement assocBaseType = getAssociatedBaseType();
		if ((assocBaseType instanceof RfStruct) && ((RfStruct) assocBaseType).getStructKind() == StructKind.ACTOR)
		{
			return true;
		}

		return false;
	}

	public boolean isRand()
	{
		if (this.fieldModifier == FieldModifier.RAND)
		{
			return true;
		}
		return false;
	}
	
	public boolean isArgument()
	{
		return false;
	}
	
	@Override
	public Image getImage()
	{
		// RAND shares the plain field icon with the default path, and PARAMETER and
		// COVERGROUP_PORT share the argument icon; the other modifiers leave the switch and get
		// the field icon.
		switch (fieldModifier)
		{

		case RAND:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
		case PARAMETER:

			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);

		case COVERGROUP_PORT:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);

		case COVERGROUP_INLINE:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER_IMMEDIATE);

		case COVERPOINT:
			return DVTImages.imageCache.getImage(DVTImages.COVER_ITEM);

		case COVERCROSS:
			return DVTImages.imageCache.getImage(DVTImages.COVER_CROSS);

		case SCENARIO_INVOCATION:
			return DVTImages.imageCache.getImage(DVTImages.MSDL_SCENARIO_INVOCATION);

		}

		// resolve type aliases
		RfNamedElement dataTypeRf = getAssociatedBaseType();
		while (dataTypeRf instanceof RfTypeAlias)
		{
			dataTypeRf = ((RfTypeAlias) dataTypeRf).getAssociatedBaseType();
		}

		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
	}

	
	@Override
	public void deepClean()
	{
		super.deepClean();
	}

}
