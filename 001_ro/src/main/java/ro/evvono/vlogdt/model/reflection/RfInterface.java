/*
 * Models a SystemVerilog interface in the reflection tree, supplying its signature, kind, image
 * and duplicate-error text. It keeps optional local timeunit and timeprecision values in a
 * two-slot array, and falls back to an enclosing non-library instance holder when a slot is empty;
 * removeDef clears both slots. checkUnused visits the interface's hid objects with a
 * SignalReadWriteVisitor when it has fields or ports. xComputeCoerceInout marks interface ports
 * whose direction differs from a same-named clocking block port.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RTLChecksUtil;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vlogdt.linter.rules.ILintingInstanceHolderCallback;

/**
 * Reflection model element for System Verilog interface
 * 
 */
public class RfInterface extends RfInstanceHolder implements IRfInterface {

	private static final long serialVersionUID = 2L;

	// HidImplicit for timeunit and timeprecision
	private HidImplicit[] localTimescale;

	public RfInterface ( String name, boolean isOverloaded, String packageName, HidImplicit[] packagesHid ) {
		super(name, isOverloaded, packageName, packagesHid);
	}

	@Override
	public String getSignature ( RfTypesResolver typesHolder ) {
		StringBuilder sb = new StringBuilder();
		sb.append("interface ");
		sb.append(printScope());
		sb.append(getName());
		return sb.toString();
	}

	@Override
	public String getContextType ( ) {
		return "ro.evvono.vlogdt.templates.contextType.member";
	}

	/**
	 * Slot 0 holds the timeunit and slot 1 the timeprecision. Whichever setter runs first creates
	 * the array, so either setter may be called alone.
	 */
	public void setLocalTimeunit ( HidImplicit hid ) {
		if ( localTimescale == null ) {
			localTimescale = new HidImplicit[2];
		}
		localTimescale[0] = hid;
	}

	public void setLocalTimeprecision ( HidImplicit hid ) {
		if ( localTimescale == null ) {
			localTimescale = new HidImplicit[2];
		}
		localTimescale[1] = hid;
	}

	@Override
	public boolean hasDirectiveTimeunit ( ) {
		if ( localTimescale == null || localTimescale[0] == null ) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasDirectiveTimeprecision ( ) {
		if ( localTimescale == null || localTimescale[1] == null ) {
			return false;
		}
		return true;
	}

	@Override
	public HidImplicit getLocalTimeunit ( ) {

		// The local value wins. Otherwise the enclosing scope is asked only when it is an
		// RfInstanceHolder that is not an RfLibrary, and null is returned when neither has a
		// value.
		HidImplicit localHid = localTimescale != null ? localTimescale[0] : null;
		if ( localHid != null ) {
			return localHid;
		}
		RfNamedElement enclosingScope = getEnclosingScope();
		if ( enclosingScope instanceof RfInstanceHolder && !( enclosingScope instanceof RfLibrary ) ) {
			localHid = ( (RfInstanceHolder)enclosingScope ).getLocalTimeunit();
			if ( localHid != null ) {
				return localHid;
			}
		}
		return null;
	}

	@Override
	public HidImplicit getLocalTimeprecision ( ) {

		// Same lookup order as getLocalTimeunit, on slot 1.
		HidImplicit localHid = localTimescale != null ? localTimescale[1] : null;
		if ( localHid != null ) {
			return localHid;
		}
		RfNamedElement enclosingScope = getEnclosingScope();
		if ( enclosingScope instanceof RfInstanceHolder && !( enclosingScope instanceof RfLibrary ) ) {
			localHid = ( (RfInstanceHolder)enclosingScope ).getLocalTimeprecision();
			if ( localHid != null ) {
				return localHid;
			}
		}
		return null;
	}

	@Override
	public void removeDef ( IncrementalDeltaContainer deltaContainer, RfDefElement defElement ) {
		// Both slots are dropped on any def removal, and only the setters fill them again.
		super.removeDef(deltaContainer, defElement);
		// we also need to clear the local timescales
		localTimescale = null;
	}

	@Override
	public RfThisImplicitVariable getThisImplicitVariable ( String namespace, int paramCount ) {
		// interfaces do not have this implicit variable
		return null;
	}

	/**
	 * Argument lookups by prefix return null for interfaces, as does getArgumentWithPrefix.
	 */
	@Override
	public List<RfField> getArgumentsWithPrefix ( String namespace, int paramCount ) {
		return null;
	}

	@Override
	public RfField getArgumentWithPrefix ( String namespace, int paramCount ) {
		return null;
	}

	@Override
	public IRfModportElement getModportWithPrefix ( String namespace, int paramCount ) {
		return getModportWithPrefix(namespace, paramCount, 1);
	}

	@Override
	public String getSemanticErrorCodeForDuplicate ( ) {
		// In MessageFormat syntax the doubled quotes print as single quotes around {0}, and {1}
		// prints as a plain integer with no grouping separators.
		return "DUPLICATE_INTERFACE: Duplicate interface ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}

	@Override
	public int getSemanticErrorSeverityForDuplicate ( ) {
		return 2;
	}

	@Override
	public ElementKind getKind ( ) {
		return ElementKind.VLOG_INTERFACE;
	}

	@Override
	public Image getImage ( ) {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_INTERFACE);
	}

	@Override
	public boolean xIsNullableXValueHolder ( ) {
		return true;
	}

	@Override
	protected void getQualifiedName ( StringBuilder concatenation, RfTypesResolver typesHolder, IRfScopeElement fromScope, int source,
			RfNamedElement outMostInstanceorScope ) {
		// if a RfSpecializedVirtualInterface refers to this interface,
		// take the qualified name from that specialized interface
		RfNamedElement refering = typesHolder.resolveNamedElement(this);
		// Redirects only when the specialized interface's generic element equals this interface.
		// The specialized element then writes the name, with itself passed as the scope, and the
		// default path is skipped.
		if ( refering instanceof RfSpecializedVirtualInterface ) {
			if ( equals( ( (RfSpecializedVirtualInterface)refering ).getGenericElement() ) ) {
				( (RfSpecializedVirtualInterface)refering ).getQualifiedName(concatenation, typesHolder, refering, source,
						outMostInstanceorScope);
				return;
			}
		}

		// if we are not in that case, use the default getQualifiedName
		super.getQualifiedName(concatenation, typesHolder, fromScope, source, outMostInstanceorScope);
	}

	@Override
	protected void checkUnused ( RfProject project, boolean checkDeps ) throws BuildCancelException {
		// Runs the full check with no linter callback.
		checkUnused(project, checkDeps, null);
	}

	@Override
	public void checkUnused ( RfProject project, boolean checkDeps, final ILintingInstanceHolderCallback linterCallback ) throws BuildCancelException {

		// Exits early when semantic checks are off, when the unit is shallow compiled, or when it
		// comes from a precompiled database while dependencies are being checked.
		if ( !getSemanticEnable() ) {
			return;
		}

		if ( isShallowCompiled() ) {
			return;
		}

		if ( isPrecompiledDB() && checkDeps ) {
			return;
		}

		// Called outside the try, so a cancel here reaches the caller instead of being logged.
		project.checkBuildCanceled();

		LibraryPackageScope libPkgScope = getLibPkgScope();

		try {

			// a map with all the fields declared in this unit
			IdentityHashMap fieldsOccurences = new IdentityHashMap<>();
			// get fields declared in this instance holder
			List<RfField> fields = getLocalMembers(RfField.class);
			// get ports
			List<RfPort> ports = getLocalMembers(RfPort.class);
			RTLChecksUtil rtlChecksUtil = new RTLChecksUtil();


			Set<IRfNamedElement> instancesDeps = getAllDepencies(project, ports, fields);

			// && binds tighter than ||, so the visit runs when either fields or ports is
			// non-empty.
			if ( fields != null && !fields.isEmpty() || ports != null && !ports.isEmpty() ) {

				// With no dependencies only this unit's hid objects are visited; otherwise the
				// visit also follows instancesDeps.
				if ( instancesDeps == null || instancesDeps.isEmpty() ) {
					visitHidObject(project, new SignalReadWriteVisitor(project, fieldsOccurences, libPkgScope, rtlChecksUtil, null));
				} else {// go deep to all the hid objects in this unit WITH DEPENDENCIES that are instance holders
					visitHidObjectWithDependencies(project,
							new SignalReadWriteVisitor(project, fieldsOccurences, libPkgScope, rtlChecksUtil, null), instancesDeps);
				}
			}

		} catch ( Exception e ) {
			// Any exception thrown inside the try is logged, and checkUnused still returns
			// normally.
			DVTLogger.INSTANCE.logError(e);

		}
	}
	
	@Override
	public void xComputeCoerceInout () {
		// For each clocking block among the local members, each of its modport ports is matched by
		// name to an interface member. An RfPort that is not inout is marked coerced to inout
		// unless both are inputs or both are outputs. For example, an interface input driven as a
		// clocking output is coerced.
		DVTLinkedHashMap<String, RfNamedElement> orderedElements = getLocalMembers(true);
		if ( orderedElements == null || orderedElements.isEmpty() ) {
			return;
		}
		for (RfNamedElement element : orderedElements.values()) {
			if ( !(element instanceof RfClockingBlock) ) {
				continue;
			}
			List<RfModportPort> clockingPorts = element.getLocalMembers(RfModportPort.class);
			if ( clockingPorts == null || clockingPorts.isEmpty() ) {
				continue;
			}
			for (RfModportPort clockingPort : clockingPorts) {
				// Matching is by name in the same local member map, so a clocking port with no
				// same-named RfPort is skipped.
				RfNamedElement e = orderedElements.get(clockingPort.getName());
				if ( e instanceof RfPort == false ) {
					continue;
				}
				RfPort interfacePort = (RfPort)e;
				if ( interfacePort.isInout() ) {
					continue;
				}
				if ( interfacePort.isInput() && clockingPort.isInput() ) {
					continue;
				}
				if ( interfacePort.isOutput() && clockingPort.isOutput() ) {
					continue;
				}
				interfacePort.setCoerceInout();
			}
		}
	}
	
	@Override
	public boolean xIsStaticValueHolder (XValueHolderFactory factory) {
		// Static only while the factory's guardian reports linter static-analysis mode.
		return factory.getGuardian(false).isLinterStaticAnalysisMode();
	}

}
