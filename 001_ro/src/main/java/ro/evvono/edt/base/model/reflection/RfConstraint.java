/*
 * A struct member for one named constraint, whose signature reads "constraint Struct.name". When a
 * constraint layer is given, performAdditionalSemanticChecks compares it with the earlier layers
 * that findFirstAndPrevLayer finds and reports undefined or redefined constraints. The
 * type-related accessors give null or do nothing.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;

public class RfConstraint extends RfStructMember {

	public RfConstraint(RfProject proj, RfStruct owner, FullName name) {
		super(proj, name, owner);
	}

	@Override
	public String getSignature() {
		return getSignature(null);
	}

	@Override
	public String getSignature(String moduleName) {
		// moduleName is ignored. For example, struct packet with constraint c1 gives "constraint
		// packet.c1".
		return "constraint " + getParentStruct().getName() + "." + getName();
	}

	@Override
	public void performAdditionalSemanticChecks(RfProject proj, RfDefElement layer, LineInfo lineInfo, ParserPath parserPath) {
		try {
		    // Layers of any other class get no checks.
		    if (!(layer instanceof RfConstraintLayer)) {
		        return;
		    }
		    
		    final String name = getName();

			RfStructMember.FirstAndPrevLayer nwl = findFirstAndPrevLayer(proj, (RfConstraintLayer) layer);
			RfStruct parentStruct = getParentStruct();
			// No earlier layer exists.
			if (nwl == null || nwl.lastLayer == null) {
				RfStruct nearStruct = nwl == null ? null : nwl.ownerStruct;
				boolean isInherit = isInheritedLayer(layer);
				// Read as (owner found and different from this struct) or inherited kind; either
				// case suppresses the error.
				if (nearStruct != null && nearStruct != parentStruct || isInherit) {
					// nothing to report
				} else {
					// The error span starts at realOffset and covers the name. For example, offset
					// 120 and name c1 mark 120 to 122.
					proj.addSemanticError1(1, "UNDEFINED_CONSTRAINT: Constraint ''{0}.{1}'' was not defined previously",
							lineInfo.realOffset, lineInfo.realOffset + name.length(), null, lineInfo.line, parserPath,
							parentStruct.getName(), getName());
				}
				return;
			}
			
			RfDefElement first = nwl.firstLayer;
			RfDefElement prev = nwl.lastMatchingLayer;
			RfDefElement lst = nwl.lastLayer;
			// A previous layer exists and this layer has the inherited kind, so the error points
			// at the last layer's line and module.
			if (lst != null && isInheritedLayer(layer)) {
				proj.addSemanticError1(1, "REDEFINED_CONSTRAINT: Constraint ''{0}.{1}'' was previously defined (must use ''is only'')\n    at line {2,number,#######} in {3}",
						lineInfo.realOffset, lineInfo.realOffset + name.length(), null, lineInfo.line, parserPath,
						parentStruct.getName(), name, lst.getStartLine(), lst.getLayerModule().getParserPath());
			} else if (first instanceof RfConstraintLayer && prev != null && ((RfConstraintLayer) layer).getNamedElement() == ((RfConstraintLayer) prev).getNamedElement() && isInheritedLayer(layer) && isInheritedLayer(prev)) {
				proj.addSemanticError1(1, "REDEFINED_CONSTRAINT: Constraint ''{0}.{1}'' was previously defined (must use ''is only'')\n    at line {2,number,#######} in {3}",
						lineInfo.realOffset, lineInfo.realOffset + name.length(), null, lineInfo.line, parserPath,
							parentStruct.getName(), name, prev.getStartLine(), prev.getLayerModule().getParserPath());
			}
		} catch (BuildCancelException e) {
			// Cancellation must reach the build, so it is rethrown.
			throw e;
		} catch (Exception e) {
			// Other failures are only logged, so the check produces no diagnostic instead of
			// aborting.
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Only layer kind 378 counts as inherited.
	 */
	private boolean isInheritedLayer(RfDefElement layer) {
		switch (layer.getLayerKind()) {
			case 378:
				return true;
			default:
				return false;
		}
	}
	
	@Override
	public boolean isLocalPredefined() {
		return false;
	}

	@Override
	public String getAssociatedFullTypeName() {
		return null;
	}

	@Override
	public void setAssociatedType(RfModule module, WrapperType type) {}

	@Override
	public String getAssociatedTypeName() {
		return null;
	}
	
	@Override
	public String getDefStructLayerName() {
		return null;
	}

	@Override
	int getMemberKind() {
		return 7;
	}
}
