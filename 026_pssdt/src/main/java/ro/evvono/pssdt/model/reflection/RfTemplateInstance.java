/*
 * Wraps a template struct together with the ordered argument list of one instantiation, and sends
 * most structural questions (qualifiers, kind, parameters, enclosing component, packing, core-lib
 * identity) to the wrapped template. The element name is the template name followed by the
 * arguments' qualified names in angle brackets. A shorter variant built from plain argument names
 * serves as the elaboration and diagram name. Looking up a template parameter name yields the
 * argument at that parameter's index, so the argument list must follow the template's parameter
 * order. Size and endianness queries add special cases for two address-register-package structs.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.RfTemplateParam.RfInstanceTypeParam;
import ro.evvono.pssdt.model.reflection.RfTemplateParam.RfInstanceValueParam;
import ro.evvono.pssdt.model.reflection.RfTemplateParam.RfTemplateTypeParam;
import ro.evvono.pssdt.model.reflection.RfTemplateParam.RfTemplateValueParam;
import ro.evvono.pssdt.model.reflection.util.VisitedCheck;

/**
 * Represents a template instantiation of a template struct. This is generally a 
 * handler to the template used in the instantiation.
 */
public class RfTemplateInstance extends RfTemplateStruct {

	private List<RfNamedElement> instanceParameters;
	private RfTemplateStruct templateStruct;
	private String unqualifiedName;

	public RfTemplateInstance(RfTemplateStruct templateStruct, List<RfNamedElement> instanceParameters) {
		// The qualified form becomes the element name. For an empty argument list, toString still
		// yields "<>", so the name is the template name plus "<>".
		super(DVTStringUtil.concat(templateStruct.getName(), toString(instanceParameters, true)));
		// Kept apart from the element name because getElabName and getNameForDiagram need the form
		// without qualification.
		this.unqualifiedName = DVTStringUtil.concat(templateStruct.getName(), toString(instanceParameters, false));

		this.instanceParameters = instanceParameters;
		this.templateStruct = templateStruct;

		// Copies the template's kind into inherited state, although getStructKind below still
		// reads it from the template on every call.
		setStructKind(templateStruct.getStructKind());
	}

	@Override
	public boolean hasQualifier(int qualifier) {
		return templateStruct.hasQualifier(qualifier);
	}

	/**
	 * Looks up by the parameter's index and returns the raw argument without unwrapping type
	 * arguments. List.get throws if the instance has fewer arguments than that index.
	 */
	public RfNamedElement getParameterReplacement(RfTemplateParam templateParam) {
		return instanceParameters.get(templateParam.getIndex());
	}

	@Override
	public List<RfTemplateParam> getParameters() {
		return templateStruct.getParameters();
	}

	@Override
	public void addLayer(RfProject rfProject, RfDefElement layer) {
		// Goes to rawAddLayer, skipping RfTemplateStruct's own addLayer override.
		super.rawAddLayer(rfProject, layer);
	}

	@Override
	public StructKind getStructKind() {
		return templateStruct.getStructKind();
	}

	@Override
	public boolean isComponent() {
		return templateStruct.isComponent();
	}

	@Override
	public boolean isLike(IRfClassType likeClassType) {
		return super.isLike(likeClassType);
	}

	public RfTemplateStruct getTemplateStruct() {
		return templateStruct;
	}

	/**
	 * Type arguments are unwrapped to the type they stand for. Value arguments and anything else
	 * come back as stored.
	 */
	public RfNamedElement getInstanceParameter(int index) {
		final RfNamedElement instanceParam = instanceParameters.get(index);
		if (instanceParam instanceof RfInstanceTypeParam) {
			return ((RfInstanceTypeParam) instanceParam).getAssociatedType();
		}

		return instanceParam;
	}

	public List<RfNamedElement> getInstanceParameters() {
		// Returns the very list passed to the constructor, so changes made through it also change
		// this instance.
		return instanceParameters;
	}

	@Override
	public List<RfNamedElement> getLocalMembers(Determinant excludeAfter, Set<Class<? extends IRfNamedElement>> classes) {
		return super.getLocalMembers(excludeAfter, classes);
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Determinant excludeAfter, Class<T> clazz, String prefix, int matchPrefix, boolean localCheck,
			IRfElementFilter elementFilter) throws MaxSizeReachedException {
		super.getLocalMembers(result, excludeAfter, clazz, prefix, matchPrefix, localCheck, elementFilter);
	}

	@Override
	public RfNamedElement getLocalMember(Determinant excludeAfter, Set<Class<? extends IRfNamedElement>> classes, String name, boolean inAmbiguousChecking, IRfElementFilter elementFilter) {
		// A null class set means any kind of member, so template parameter names are checked
		// first. If a name matches but the filter rejects the parameter, the loop goes on and the
		// inherited lookup is tried. The filter is applied to the formal parameter, not to the
		// argument that is returned.
		if (classes == null || classes.contains(RfTemplateTypeParam.class) || classes.contains(RfTemplateValueParam.class)) {
			final List<RfTemplateParam> templateParameters = templateStruct.getParameters();
			for (RfTemplateParam templateParameter : templateParameters) {
				if (name.equals(templateParameter.getName())) {
					if ((elementFilter == null) || elementFilter.validElement(templateParameter)) {
						return instanceParameters.get(templateParameter.getIndex());
					}
				}
			}

		}

		return super.getLocalMember(excludeAfter, classes, name, inAmbiguousChecking, elementFilter);
	}

	@Override
	public void collectMembersForElab(Map<String, RfNamedElement> result, Determinant excludeAfter, Set<Class<? extends IRfNamedElement>> classes, boolean collectPredefinedAndActionQualifiedFields, IRfElementFilter elementFilter) {
		super.collectMembersForElab(result, excludeAfter, classes, collectPredefinedAndActionQualifiedFields, elementFilter);
	}

	@Override
	public String getElabName() {
		// For example, template "s" with arguments named "t" and "4" gives "s<t, 4>".
		return unqualifiedName;
	}

	@Override
	public String getNameForDiagram() {
		return getElabName();
	}

	/**
	 * Builds the bracketed argument text: names "a" and "b" give "<a, b>", and an empty list gives
	 * "<>". The qualified form asks each argument to append its own qualified name.
	 */
	private static String toString(List<RfNamedElement> instanceParameters, boolean qualified) {
		StringBuilder instanceName = new StringBuilder();
		boolean isFirst = true;
		for (RfNamedElement instanceParameter : instanceParameters) {
			instanceName.append(isFirst ? "<" : ", ");
			if (qualified) {
				instanceParameter.getQualifiedName(instanceName);
			}
			else {
				instanceName.append(instanceParameter.getName());
			}
			isFirst = false;
		}
		return instanceName.append(">").toString();
	}

	@Override
	protected void internalGetMember(Set<RfNamedElement> result, RfDefElement defLayer, Determinant excludeAfter, VisitedCheck vc, String name, boolean inAmbiguousChecking,
			boolean isTransitiveImport, boolean isFirst, Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter elementFilter) {
		super.internalGetMember(result, defLayer, excludeAfter, vc, name, inAmbiguousChecking, isTransitiveImport, isFirst, classes, elementFilter);
	}

	@Override
	public RfStruct getEnclosingComponent() {
		return templateStruct.getEnclosingComponent();
	}

	@Override
	public int sizeof() {
		// Size is only defined for plain structs; every other kind throws.
		if (templateStruct.getStructKind() != StructKind.STRUCT) {
			// TODO: proper exception
			throw new UnsupportedOperationException();
		}

		final boolean isAddrRegPkgMember = templateStruct.isAddrRegPkgMember();

		// SPECIAL CASE: packed_s
		if (isAddrRegPkgMember && "packed_s".equals(templateStruct.getName())) {
			// packed_s from the address register package takes no space.
			return 0;
		}

		// SPECIAL CASE: sized_addr_handle_s
		if (isAddrRegPkgMember && "sized_addr_handle_s".equals(templateStruct.getName())) {
			// sized_addr_handle_s takes its size from its first argument, which must be a value. A
			// value of 64 gives 64. intValueExact throws ArithmeticException if the value does not
			// fit in an int.
			if ((instanceParameters != null) && (instanceParameters.isEmpty() == false) && (instanceParameters.get(0) instanceof RfInstanceValueParam)) {
				return ((RfInstanceValueParam) instanceParameters.get(0)).getValue().bigIntegerValue().intValueExact();
			}

			// TODO: proper exception
			throw new UnsupportedOperationException();
		}

		// All other structs use the inherited size computation.
		return super.sizeof();
	}

	@Override
	public boolean isPacked() {
		return templateStruct.isPacked();
	}

	@Override
	public boolean isBinEndianPacking() {
		if (templateStruct.getStructKind() != StructKind.STRUCT) {
			// TODO: proper exception
			throw new UnsupportedOperationException();
		}

		final boolean isAddrRegPkgMember = templateStruct.isAddrRegPkgMember();

		// SPECIAL CASE: packed_s
		if (isAddrRegPkgMember && "packed_s".equals(templateStruct.getName())) {
			if ((instanceParameters != null) && (instanceParameters.isEmpty() == false) && (instanceParameters.get(0) instanceof RfInstanceValueParam)) {
				// Big-endian only when the first argument's name is "BIG_ENDIAN". That name is the
				// value's enum item name, or its number text when there is none.
				return "BIG_ENDIAN".equals(((RfInstanceValueParam) instanceParameters.get(0)).getName());
			}

			// TODO: proper exception
			throw new UnsupportedOperationException();
		}

		// Every struct other than packed_s reports non-big-endian packing.
		return false;
	}

	@Override
	public boolean isCoreLibInstanceOf(String... names) {
		return templateStruct.isCoreLibInstanceOf(names);
	}

	public boolean isSizeofStruct() {
		return templateStruct.isCoreLibInstanceOf("sizeof_s");
	}

	@Override
	public boolean checkEquals(Object obj) {
		// Besides plain equality, any two instances of the same template count as equivalent
		// whatever their arguments. Because an instance is itself an RfTemplateStruct, it passes
		// the first instanceof test. When the template does not equal it, the second branch
		// compares the two templates.
		if (equals(obj)) {
			return true;
		}

		// a template instance should be equivalent to its template struct
		if ((obj instanceof RfTemplateStruct) && (templateStruct.equals(obj))) {
			return true;
		}
		else if ((obj instanceof RfTemplateInstance) && (templateStruct.equals(((RfTemplateInstance) obj).getTemplateStruct()))) {
			return true;
		}

		// there is no other way to match a template instance
		return false;
	}

}
