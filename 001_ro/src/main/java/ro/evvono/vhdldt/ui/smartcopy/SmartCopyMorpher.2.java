/*
 * Turns VHDL reflection elements into smart-copy model objects. It also supplies the static
 * getters that those objects call lazily for names, directions, types, ranges, initial values,
 * ports and generics. morph accepts only an RfDefElement for VHDL, and wraps its named element in
 * an SCEntity when that element is an RfEntity; anything else yields null. Each getter validates
 * its argument with checkArguments and requires one reflection type, throwing
 * IllegalMorphException otherwise, then passes string results through sanitize. The list getters
 * skip members whose wrapping throws IllegalMorphException and return unmodifiable lists.
 */
package ro.evvono.vhdldt.ui.smartcopy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyMorpher;
import ro.evvono.dvt.ui.smartcopy.IllegalMorphException;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCGeneric;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;
import ro.evvono.dvt.ui.smartcopy.model.ISCPortDirection;
import ro.evvono.dvt.ui.smartcopy.model.ISCVhdlPort;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.ui.smartcopy.model.SCEntity;
import ro.evvono.vhdldt.ui.smartcopy.model.SCGeneric;
import ro.evvono.vhdldt.ui.smartcopy.model.SCPort;

public class SmartCopyMorpher implements ISmartCopyMorpher, ISCPortDirection {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public ISCObject morph(IRfScopeElement morphMeFrom, LanguageKind rightType) {
		
		// Every IllegalMorphException raised by the checks below, directly or via
		// throwIllegalMorph, lands in the catch, is logged, and becomes a null result instead of
		// propagating.
		try {
			/* Preconditions */
			checkArguments(morphMeFrom, rightType);
			// The target language must be VHDL; the source only has to be an RfDefElement, whose
			// named element is unwrapped below.
			if (rightType != getLanguageKind())
				throwIllegalMorph();
			if (!(morphMeFrom instanceof RfDefElement))
				throwIllegalMorph();
			
			/* Morphe */
			ISCObject result = null;
			RfDefElement definition = (RfDefElement) morphMeFrom;
			RfNamedElement element = definition.getNamedElement();
			
			/* Entity */
			if (element instanceof RfEntity) {
				result = new SCEntity(element);
			}

			/* Postconditions */
			return result;
		}
		
		/* IllegalMorphException */
		catch (IllegalMorphException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	/**
	 * IllegalMorphException is unchecked, since none of the static getters declare it, so the SC
	 * model getters catch it as a plain Exception.
	 */
	private static void throwIllegalMorph() {
		throw new IllegalMorphException();
	}
	
	private static void checkArguments(Object ...theObject) {
		SmartCopyUtilsCommon.checkMorphArguments(theObject);
	}

	// PORT
	
	protected static String sanitize(String theString) {
		return SmartCopyUtilsCommon.escapeReplacement(theString);
	}

	/** Name for RfDefElements (in general). */
	static public String nameOf(Object theObject) {
		checkArguments(theObject);
		if (!(theObject instanceof IRfNamedElement))
			throwIllegalMorph();
		IRfNamedElement getter = (IRfNamedElement) theObject;
		String result = getter.getName();
		// A missing name is an error rather than an empty string, so the caller's cached name
		// stays null and is retried later.
		if (result == null)
			throwIllegalMorph();
		return sanitize(result);
	}
	
	/**
	 * Direction for RfPort.
	 */
	static public String directionOf(Object theObject) {
		checkArguments(theObject);
		if (!(theObject instanceof RfPort))
			throwIllegalMorph();
		RfPort getter = (RfPort) theObject;
		String result = getter.getDirection();
		boolean isMappedDirection = false;
		// The direction is accepted only if it equals, ignoring case, the toString of some
		// VHDL_DIRECTION constant; a null direction never matches because equalsIgnoreCase(null)
		// is false. The port's own spelling is returned, not the constant's.
		for (VHDL_DIRECTION direction : ISCPortDirection.VHDL_DIRECTION.values()) {
			isMappedDirection = direction.toString().equalsIgnoreCase(result);
			if (isMappedDirection)
				break;
		}
		if (!isMappedDirection)
			throwIllegalMorph();
		return sanitize(result);
	}
	
	/**
	 * Type name for RfPort
	 */
	static public String typeNameOf(Object theObject) {
		checkArguments(theObject);
		if (!(theObject instanceof RfPort))
			throwIllegalMorph();
		RfPort getter = (RfPort) theObject;
		String result = getter.getAssociatedTypeName();
		// Unlike rangeOf and initialValueOf, a null type name is rejected here.
		if (result == null)
			throwIllegalMorph();
		return sanitize(result);
	}
	
	/**
	 * Range for RfPort
	 */
	static public String rangeOf(Object theObject) {
		checkArguments(theObject);
		if (!(theObject instanceof RfPort))
			throwIllegalMorph();
		RfPort getter = (RfPort) theObject;
		return sanitize(getter.getRange());
	}
	
	/**
	 * Initial Value for RfPort
	 */
	static public String initialValueOf(Object theObject) {
		checkArguments(theObject);
		if (!(theObject instanceof RfPort))
			throwIllegalMorph();
		RfPort getter = (RfPort) theObject;
		return sanitize(getter.getInitialValue(false));
	}
	
	/** Lists the member ports of RfEntity. */
	static public List<ISCVhdlPort> portsOf(Object theObject) {
		checkArguments(theObject);
		if (!(theObject instanceof RfEntity))
			throwIllegalMorph();
		List<ISCVhdlPort> result = new ArrayList<>();
		RfEntity getter = (RfEntity) theObject;
		ISCVhdlPort morphedMember = null;
		// Only ports declared directly on the entity, as returned by getLocalMembers, are
		// collected; a null collection yields an empty list.
		Collection<RfPort> ports = getter.getLocalMembers(RfPort.class);
		if (ports != null) {
			for(RfPort port : ports) {
				try {
					// A port whose SCPort construction throws IllegalMorphException is dropped,
					// and the remaining ports keep the collection's iteration order.
					morphedMember = new SCPort(port);
					result.add(morphedMember);
				}
				catch(IllegalMorphException e) {
					// Continue; 
					// Makes result valid despite invalid member.
				}
			}
		}
		// The list is read-only, so SCEntity's cached copy cannot be changed through the list that
		// getPorts returns.
		return Collections.unmodifiableList(result);		
	}
	
	// VARIABLE 
	
	/**
	 * Initial value for RfVariable
	 */
	static public String variableInitialValueOf(Object theObject) {
		checkArguments(theObject);
		if (!(theObject instanceof RfVariable))
			throwIllegalMorph();
		RfVariable getter = (RfVariable) theObject;
		return sanitize(getter.getInitialValue(false));
	}
	
	/**
	 * Type name for RfVariable
	 */
	static public String variableTypeNameOf(Object theObject) {
		checkArguments(theObject);
		if (!(theObject instanceof RfVariable))
			throwIllegalMorph();
		RfVariable getter = (RfVariable) theObject;
		// Unlike typeNameOf for ports, a null type name is not rejected for variables.
		return sanitize(getter.getAssociatedTypeName());
	}
	
	/**
	 * Range for RfVariable
	 */
	static public String variableRangeOf(Object theObject) {
		checkArguments(theObject);
		if (!(theObject instanceof RfVariable))
			throwIllegalMorph();
		RfVariable getter = (RfVariable) theObject;
		return sanitize(getter.getRange());
	}
	
	// Collections
	
	static public List<ISCGeneric> genericsOf(Object theObject) {
		checkArguments(theObject);
		if (!(theObject instanceof RfEntity))
			throwIllegalMorph();
		List<ISCGeneric> result = new ArrayList<>();
		RfEntity getter = (RfEntity) theObject;
		ISCGeneric morphedMember = null;
		// Variables come from getVariablesWithPrefix with an empty prefix; only those whose
		// isParameter is true are wrapped below, and the others are discarded.
		Collection<RfVariable> variables = getter.getVariablesWithPrefix("", 2, false);
		
		if (variables != null) {
			for (RfVariable variable : variables) {
				try {
					if (!variable.isParameter())
						continue; // Discard variables which are not parameters.
					// An SCGeneric that fails to construct is skipped, as a failing port is in
					// portsOf.
					morphedMember = new SCGeneric(variable);
					result.add(morphedMember);
				} 
				catch (IllegalMorphException e) {
					// Continue; 
					// Makes result valid despite invalid member.
				}
			}
		}
		
		return Collections.unmodifiableList(result);
	}
}
