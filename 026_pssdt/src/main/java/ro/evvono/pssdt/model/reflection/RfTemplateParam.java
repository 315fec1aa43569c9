/*
 * Models template parameters, each carrying its position in the template's parameter list. Nested
 * classes cover formal type and value parameters, and the actual type and value arguments an
 * instance supplies. create chooses the formal kind. RfTemplateInstance uses a formal parameter's
 * index to pick the matching argument. getDefault yields a default argument: none in the base
 * class, the explicit associated type for type parameters, and a value built from the declared
 * initial value for value parameters.
 */
package ro.evvono.pssdt.model.reflection;

import antlr.collections.AST;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.RfWalker;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

public class RfTemplateParam extends RfField {

	/**
	 * Template X<type_t>, where type_t is a place holder, instantiated in
	 * the template instance with a type.
	 */
	public static class RfTemplateTypeParam extends RfTemplateParam implements IRfClassType {

		private StructKind structKind;

		private IRfClassType parent;

		public RfTemplateTypeParam(int index, String name, StructKind structKind) {
			super(index, name, null);
			this.structKind = structKind;
		}

		@Override
		public String getSignature() {
			// For example, name "T", empty dimension text and associated type "int" give
			// "parameter type T : int".
			return new StringBuilder("parameter type ").append(getName()).append(getAssociatedTypeArrayDim()).append(" : ").append(getAssociatedTypeName()).toString();
		}

		@Override
		public Image getImage() {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE_PARAM);
		}

		@Override
		public boolean isTypeParameter() {
			return true;
		}

		@Override
		public void setParent(IRfClassType parent) {
			this.parent = parent;
		}

		@Override
		public String getAssociatedTypeName() {
			return getAssociatedType().getName();
		}

		@Override
		public RfNamedElement getAssociatedType() {
			// Falls back from the explicit associated type to the parent and then to the parameter
			// itself, so the result is never null.
			if (super.getAssociatedType() != null) {
				return super.getAssociatedType();
			}
			else if (parent != null) {
				return (RfNamedElement) parent;
			}

			return this;
		}

		@Override
		public StructKind getStructKind() {
			return structKind;
		}

		@Override
		public IRfClassType getParent() {
			return parent;
		}

		@Override
		public List<IRfClassType> getParentInterfaces() {
			// Returns null rather than an empty list, so callers must check for null; getChildren
			// does the same.
			return null;
		}

		@Override
		public Collection<IRfClassType> getChildren() {
			return null;
		}

		@Override
		public void addChild(IRfClassType rfField) {
		}

		@Override
		public boolean isInterfaceClass() {
			return false;
		}

		@Override
		public RfNamedElement getDefault() {
			// Unlike getAssociatedType, this does not fall back to the parent or to the parameter
			// itself, so it is null when no type was set.
			return super.getAssociatedType();
		}

		@Override
		public boolean isLike(IRfClassType parentClass) {
			if (parent == null) {
				return false;
			}

			return parent.isLike(parentClass);
		}

		@Override
		public boolean isPacked() {
			// TODO: proper solution
			final boolean isAddrRegPkgMember = isAddrRegPkgMember();
			// packed_s in the address register package counts as packed even without a parent;
			// otherwise packing follows the parent.
			if (isAddrRegPkgMember && "packed_s".equals(getName())) {
				return true;
			}

			if (parent == null) {
				return false;
			}

			return parent.isPacked();
		}

	}

	/**
	 * Template X<int n>, where n is a place holder value, instantiated in the
	 * template instance with a value.
	 */
	public static class RfInstanceValueParam extends RfField {

		private BitVectorInt value;

		public RfInstanceValueParam(BitVectorInt value) {
			// Starts with no name and a placeholder data type, and is always marked CONST.
			super(null, new DataType("<unknown>"));

			this.value = value;
			setFieldModifier(FieldModifier.CONST);
		}

		@Override
		public void setDataType(DataType dataType) {
			super.setDataType(dataType);
		}

		@Override
		public String getName() {
			// Gives "null" without a value, then the enum item name if there is one, else the
			// value's text.
			return (value == null ? "null" : (value.getEnumItemName() != null ? value.getEnumItemName() : value.toString()));
		}

		public BitVectorInt getValue() {
			return value;
		}

		public void setValue(BitVectorInt value) {
			this.value = value;
		}

		public AST getReplacementAST() {
			return getDataType().getInitialValueAST();
		}

		@Override
		public void getQualifiedName(StringBuilder qualifiedName) {
			// Value arguments add no scope prefix, so qualified instance names show them bare.
			qualifiedName.append(getName());
		}

	}

	/**
	 * Template X<type_t>, where type_t is a place holder, instantiated in
	 * the template instance with a type.
	 */
	public static class RfInstanceTypeParam extends RfTypeAlias {

		public RfInstanceTypeParam(DataType dataType, RfNamedElement associatedType) {
			super(null, dataType);

			setAssociatedType(associatedType);
		}

		@Override
		public void setAssociatedType(RfNamedElement associatedType) {
			// A null type is stored as the walker's unresolved marker instead.
			super.setAssociatedType(associatedType == null ? RfWalker.UNRESOLVED_ELEMENT : associatedType);
		}

		@Override
		public String getName() {
			final RfNamedElement associatedType = getAssociatedType();
			String assocTypeName = null;

			// When the alias points at itself, calling associatedType.getName() would recurse into
			// this method, so the associated type name is used instead.
			if (associatedType == this) {
				assocTypeName = getAssociatedTypeName();
			}
			else {
				assocTypeName = associatedType.getName();
			}

			final int nofBits = SemanticUtils.nofBits(this);
			// A non-negative bit count is appended, so type "bit" with 8 bits gives "bit[8]".
			// Otherwise the plain name is used.
			return (nofBits >= 0 ? DVTStringUtil.concat(assocTypeName, "[", nofBits, "]") : assocTypeName);
		}

		@Override
		public void getQualifiedName(StringBuilder qualifiedName) {
			final RfNamedElement associatedType = getAssociatedType();
			if (associatedType == this) {
				qualifiedName.append(getAssociatedTypeName());
			}
			else {
				associatedType.getQualifiedName(qualifiedName);
			}

			final int nofBits = SemanticUtils.nofBits(this);
			if (nofBits >= 0) {
				qualifiedName.append("[").append(nofBits).append("]");
			}
		}

	}

	/**
	 * Template X<int n>, where n is a place holder value, instantiated in the
	 * template instance with a value.
	 */
	public static class RfTemplateValueParam extends RfTemplateParam {

		public RfTemplateValueParam(int index, String name, DataType dataType) {
			super(index, name, dataType);
		}

		@Override
		public String getSignature() {
			return new StringBuilder("parameter value ").append(getName()).append(getAssociatedTypeArrayDim()).append(" : ").append(getAssociatedTypeName()).toString();
		}

		@Override
		public Image getImage() {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PARAM);
		}

		@Override
		public RfNamedElement getDefault() {
			final DataType dataType = getDataType();
			// There is no default when there is no data type or no initial value expression.
			if (dataType == null) {
				return null;
			}

			final AST initialValueAST = dataType.getInitialValueAST();
			if (initialValueAST == null) {
				return null;
			}

			final BitVectorInt initialValueInt = dataType.getInitialValue(-1);

			// The evaluated initial value is wrapped as an instance argument carrying the same
			// data type and associated type, so it can fill an instance's argument list.
			final RfInstanceValueParam instanceValueParam = new RfInstanceValueParam(initialValueInt);
			instanceValueParam.setDataType(dataType);
			instanceValueParam.setAssociatedType(getAssociatedType());

			return instanceValueParam;
		}
	}

	/**
	 * Position in the template's parameter list and in every instance's argument list.
	 */
	private int index;

	public RfTemplateParam(int index, String name, DataType dataType) {
		super(name, dataType);
		this.index = index;
	}

	@Override
	public boolean isParameter() {
		return true;
	}

	public int getIndex() {
		return index;
	}

	public static RfTemplateParam create(int index, String name, boolean isTypeParameter, DataType dataType, StructKind structKind) {
		// A type parameter ignores dataType and a value parameter ignores structKind.
		return (isTypeParameter ? new RfTemplateTypeParam(index, name, structKind) : new RfTemplateValueParam(index, name, dataType));
	}

	public RfNamedElement getDefault() {
		return null;
	}

}
