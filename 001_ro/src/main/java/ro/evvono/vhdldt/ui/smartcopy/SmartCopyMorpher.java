/*
 * Turns VHDL reflection elements into smart-copy model objects. It also supplies the static
 * accessors through which SCObject, SCPort and SCGeneric read names, directions, types, ranges,
 * initial values, ports and generics from their wrapped element. Each accessor checks its argument
 * and the element's type, and any mismatch throws IllegalMorphException through failMorph.
 * Returned text passes through escapeReplacement. Port and generic lists skip elements that fail
 * to wrap and are returned read-only.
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
  public LanguageKind getLanguageKind()
  {
    return LanguageKind.VHDL;
  }
  
  @Override
  public ISCObject morph(IRfScopeElement element, LanguageKind lkind) {
  	try {
  		checkArgs(element, lkind);
  		
	  	if (lkind != getLanguageKind()) {
	  		// failMorph always throws, so the cast below only runs on an RfDefElement, and the
	  		// exception lands in the catch that logs and returns null.
	  		failMorph();
	  	}
	  	
	  	if (!(element instanceof RfDefElement)) {
	  		failMorph();
	  	}
	  	
	  	SCEntity entity = null;
	  	RfNamedElement namedElement = ((RfDefElement) element).getNamedElement();
	  	// A definition whose named element is not an entity leaves entity null, so null is
	  	// returned without anything being logged.
	  	if (namedElement instanceof RfEntity) {
	  		entity = new SCEntity(namedElement);
	  	}
	  	
	  	return entity;
  	} catch (IllegalMorphException e) {
			DVTLogger.INSTANCE.logError(e);
		}
			
  	return null;
  }
  
	private static void failMorph()
	{
		throw new IllegalMorphException();
	}

	private static void checkArgs(Object... args)
	{
		SmartCopyUtilsCommon.validateNoNullArgs(args);
	}

	protected static String sanitize(String backing)
	{
		// Every string accessor below routes its value through here before returning it.
		return SmartCopyUtilsCommon.escapeReplacement(backing);
	}

	public static String nameOf(Object object)
	{
		checkArgs(object);

		if (! (object instanceof IRfNamedElement)) {
			failMorph();
		}

		String backing = ((IRfNamedElement) object).getName();
	
		if (backing == null) {
			failMorph();
		}

		return sanitize(backing);
	}
	
	public static String directionOf(Object object) {
		checkArgs(object);

		if (! (object instanceof RfPort)) {
			failMorph();
		}

		String backing = ((RfPort) object).getDirection();
		
		// The direction is accepted only if it equals, ignoring case, the toString of some
		// VHDL_DIRECTION constant. A null direction never matches, because equalsIgnoreCase(null)
		// is false, so it ends in failMorph.
		boolean bVHDLDirection = false;
		for (VHDL_DIRECTION direction : VHDL_DIRECTION.values()) {
			if (direction.toString().equalsIgnoreCase(backing)) {
				bVHDLDirection = true;
				break;
			}
		}
		
		if (!bVHDLDirection) {
			failMorph();
		}
		
		return sanitize(backing);
	}
	
	public static String typeOf(Object object)
	{
		checkArgs(object);

		if (! (object instanceof RfPort)) {
			failMorph();
		}

		String backing = ((RfPort) object).getAssociatedTypeName();

		if (backing == null) {
			failMorph();
		}

		return sanitize(backing);
	}

	public static String rangeOf(Object object) {
		checkArgs(object);
		
		if (! (object instanceof RfPort)) {
			failMorph();
		}

		String backing = ((RfPort) object).getRange();

		return sanitize(backing);
	}

	public static String initialValueOf(Object object) {
		checkArgs(object);

		if (! (object instanceof RfPort)) {
			failMorph();
		}

		String initialValue = ((RfPort) object).getInitialValue(false);

		return sanitize(initialValue);
	}
	
	public static List<ISCVhdlPort> portsOf(Object object) {
		checkArgs(object);
		
		if (!(object instanceof RfEntity)) {
			failMorph();
		}
		
		List<ISCVhdlPort> ports = new ArrayList<ISCVhdlPort>();
		
		Collection<RfPort> originalPorts = null;
		// Only members declared directly on the entity with type RfPort are taken.
		originalPorts = ((RfEntity)object).getLocalMembers(RfPort.class);
		
		if (originalPorts != null) {
			for (RfPort port : originalPorts) {
				try {
					// A port that SCPort refuses to wrap is left out, so the list can be shorter
					// than the entity's port count.
					SCPort scPort = new SCPort(port);
					ports.add(scPort);
				} catch (IllegalMorphException e) {
					// do not add port to list
				}
			}
		}
		
		// Callers get a read-only view; adding to it throws UnsupportedOperationException.
		return Collections.unmodifiableList(ports);
	}

	public static String variableInitialValueOf(Object object) {
		checkArgs(object);

		if (! (object instanceof RfVariable)) {
			failMorph();
		}

		String initialValue = ((RfVariable) object).getInitialValue(false);

		return sanitize(initialValue);
	}


	public static String variableTypeOf(Object object) {
		checkArgs(object);

		if (! (object instanceof RfVariable)) {
			failMorph();
		}

		String type = ((RfVariable) object).getAssociatedTypeName();

		return sanitize(type);
	}

	public static String variableRangeOf(Object object) {
		checkArgs(object);

		if (! (object instanceof RfVariable)) {
			failMorph();
		}

		String range = ((RfVariable) object).getRange();

		return sanitize(range);
	}

	public static List<ISCGeneric> genericsOf(Object object) {
		checkArgs(object);
		
		if (!(object instanceof RfEntity)) {
			failMorph();
		}
		
		List<ISCGeneric> generics = new ArrayList<ISCGeneric>();
		
		Collection<RfVariable> originalGenerics = null;
		
		// The arguments to getVariablesWithPrefix are passed as they stand; of the variables
		// returned, only those reporting isParameter() are kept.
		originalGenerics = ((RfEntity)object).getVariablesWithPrefix("", 2, false);
		if (originalGenerics != null) {
			for (RfVariable generic : originalGenerics) {
				try {
					if (!generic.isParameter()) {
						// this is not a generic => do not add it to the list
						continue;
					}
					
					// Generics that SCGeneric cannot wrap are skipped in the same way as ports
					// above.
					SCGeneric scGeneric = new SCGeneric(generic);
					generics.add(scGeneric);
				} catch (IllegalMorphException e) {
					// do not add generic to list
				}
			}
		}
		
		return Collections.unmodifiableList(generics);
	}
}
