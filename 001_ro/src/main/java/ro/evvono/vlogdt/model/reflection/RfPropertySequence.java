package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfArgumentsHolder;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.predefined.RfDeprecatedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * A reflection entity to describe SystemVerilog property and sequence declarations.
 * The kind is marked with PROPERTY or SEQUENCE, so we can easily check if this is a property or a sequence
 *
 */
public class RfPropertySequence extends RfMembersHolder implements IRfArgumentsHolder, IRfPropertySequence {

	private static final long serialVersionUID = 1L;

	/**
	 * Bit to signal a property
	 */
	public static final int PROPERTY = 1;
	/**
	 * Bit to signal a sequence
	 */
	public static final int SEQUENCE = 1 << 1;

	/**
	 * Flag used to specify the kinds (property/sequence) <br />
	 * By default it is a PROPERTY
	 */
	private short fKind = PROPERTY;

	/**
	 * Create a new RfPropertySequence reflection entity
	 * 
	 * @param ident
	 *            the element's name
	 * @param pendingRefs
	 *            - if the kids have to be checked for pending references
	 * @param kind
	 *            - the kind of element: property or sequence
	 */
	public RfPropertySequence(String ident, boolean pendingRefs, int kind) {
		super(ident, pendingRefs);
		fKind = (short) kind;

		// Only sequences get the predefined triggered, matched and the deprecated ended members; a
		// combined kind value would add none of them.
		if (kind == SEQUENCE) {
			addMember(new RfPredefinedFunction("triggered", RfProject.getSimpleDataType("boolean"), null, //$NON-NLS-1$ //$NON-NLS-2$
					0,
					"It tests whether its operand sequence has reached its end point at that particular point in time"));
            addMember(new RfPredefinedFunction("matched", RfProject.getSimpleDataType("boolean"), null, //$NON-NLS-1$ //$NON-NLS-2$
					0,
					"Provides synchronization between two clocks by storing the result of the source sequence until the arrival of the first clock tick of the destination sequence after the match"));
            addMember(new RfDeprecatedFunction("ended", RfProject.getSimpleDataType("boolean"), null, 0, //$NON-NLS-1$ //$NON-NLS-2$
					"It tests whether its operand sequence has reached its end point at that particular point in time"));
		}

	}

	/**
	 * The expression of this property/sequence
	 */
	private IHidObject expression;

	public IHidObject getExpression() {
		return expression;
	}

	public void setExpression(IHidObject expression) {
		this.expression = expression;
	}

	public List<IHidOperator> getClockingEvents() {
		return getHidOperators(RfAssertExpect.CLOCKING_EVENT_QUALIFIERS, true, true);
	}

	@Override
	public String getSignature(RfTypesResolver resolver) {
		// A kind other than exactly PROPERTY or SEQUENCE yields an empty signature.
		switch (fKind) {
		case PROPERTY:
			return "property " + getName(); //$NON-NLS-1$
		case SEQUENCE:
			return "sequence " + getName(); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean isStaticLikeAccessible() {
		return true;
	}

	@Override
	public boolean hasProperty(int methodKind) {
		// Tests any shared bit, so a mask of PROPERTY | SEQUENCE matches either kind.
		if ((fKind & methodKind) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Return true if this reflection entity represents a property
	 * 
	 * @return true if this reflection entity represents a property
	 */
	public boolean isProperty() {
		// Exact comparison, unlike hasProperty, so a combined kind is neither a property nor a
		// sequence.
		if (fKind == PROPERTY) {
			return true;
		}
		return false;
	}

	/**
	 * Return true if this reflection entity represents a sequence
	 * 
	 * @return true if this reflection entity represents a sequence
	 */
	public boolean isSequence() {
		if (fKind == SEQUENCE) {
			return true;
		}
		return false;
	}

	/**
	 * Return the kind of this reflection entity
	 * 
	 * @return the kind content - PROPERTY or SEQUENCE
	 */
	public short getKind() {
		return fKind;
	}

	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}

	/*-
	 * For all the lookups below - a property/sequence has no such members, so they return null
	 */
	@Override
	public List<RfStruct> getStructsUnionsWithPrefix(String prefix, int matchMode, int structKind) {
		return null;
	}

	@Override
	public RfStruct getStructUnionWithPrefix(String prefix, int matchMode, int structKind) {
		return null;
	}

	@Override
	public List<RfStruct> getEnumTypesWithPrefix(String prefix, int matchMode, int onlyStaticMembers) {
		return null;
	}

	@Override
	public RfStruct getEnumTypeWithPrefix(String prefix, int matchMode, int onlyStaticMembers) {
		return null;
	}

	@Override
	public List<RfField> getEnumElementsWithPrefix(String prefix, int matchMode, int onlyStaticMembers) {
		return null;
	}

	@Override
	public List<RfTypeAlias> getTypeAliasesWithPrefix(String prefix, int matchMode, int onlyStaticMembers,
			IRfNamedElement.AccessModifier memberModif) {
		return null;
	}

	@Override
	public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int matchMode) {
		return null;
	}

	@Override
	public RfScalarType getScalarTypeWithPrefix(String prefix, int matchMode) {
		return null;
	}

	@Override
	public List<RfFunction> getTasksWithPrefix(String prefix, int matchMode, int onlyStaticMembers,
			IRfNamedElement.AccessModifier memberModif) {
		return null;
	}

	@Override
	public List<RfField> getEventsWithPrefix(String prefix, int matchMode, int onlyStaticMembers, IRfNamedElement.AccessModifier memberModif) {
		return null;
	}

	@Override
	public List<RfModule> getModulesWithPrefix(String prefix, int matchMode, int onlyStaticMembers) {
		return null;
	}

	@Override
	public List<RfInterface> getInterfacesWithPrefix(String prefix, int matchMode, int onlyStaticMembers) {
		return null;
	}

	@Override
	public List<RfProgram> getProgramsWithPrefix(String prefix, int matchMode, int onlyStaticMembers) {
		return null;
	}

	@Override
	public List<RfCovergroup> getCovergroupsWithPrefix(String prefix, int matchMode, int onlyStaticMembers) {
		return null;
	}

	@Override
	public List<RfPort> getPortsWithPrefix(String prefix, int matchMode) {
		return null;
	}

	@Override
	public List<RfActionBlock> getNamedBlocksWithPrefix(String prefix, int matchMode, int onlyStaticMembers) {
		return null;
	}

	@Override
	public List<RfAssertExpect> getAssertsExpectsWithPrefix(String prefix, int matchMode, int onlyStaticMembers) {
		return null;
	}

	@Override
	public RfThisImplicitVariable getThisImplicitVariable(String prefix, int matchMode) {
		return null;
	}

	@Override
	public Image getImage() {
		// Anything that is not exactly a property gets the sequence icon.
		if (isProperty()) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROPERTY);
		}
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
	}

}
