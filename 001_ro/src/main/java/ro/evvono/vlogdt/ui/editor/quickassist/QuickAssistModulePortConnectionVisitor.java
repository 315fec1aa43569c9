/*
 * Records which hids connected to module ports are read, written, or both, and marks those hids'
 * occurrences in a caller-supplied match map. visit casts each object to RfHidOperator, the type
 * getType reports, and passes it to checkPortConnection. Only association operators qualified as
 * port connections are handled. For each hid on the right-hand side that is already in the map,
 * the direction is computed against the left-hand port element and stamped onto that hid's
 * HidMatch. The map is shared with the caller and updated in place, and every visit returns true
 * so traversal continues.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.IdentityHashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.search.HidMatch;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class QuickAssistModulePortConnectionVisitor 
implements IHidVisitor {
	/**
	 * The constructor only takes an IdentityHashMap, so lookups match Hid instances by reference;
	 * hids the caller did not register are skipped.
	 */
	private Map<Hid, HidMatch> matches;

	/**
	 * Class constructor
	 * @param matches hid matches to update
	 */
	public QuickAssistModulePortConnectionVisitor(IdentityHashMap<Hid, HidMatch> matches) {
		this.matches = matches;
	}

	/**
	 * Records read and write occurrences for the hids connected to a module port.
	 * @param hidOp the operator to inspect
	 * @return always true, so the visit continues
	 */
	public boolean checkPortConnection(RfHidOperator hidOp) {
		if (!hidOp.isAssociation()) {
			return true;
		}
		if (!hidOp.hasQualifier(HidOperatorQualifier.IS_PORT_CONNECTION.value())) {
			return true;
		}
		ListContainer<IHidObject> rhValues = hidOp.getRHValues();
		RWKind writeAccess = RWKind.NONE;
		// Computed once per operator; it is null when the left-hand value is not a hid, and that
		// null is still passed to the write-access computation.
		IRfNamedElement hidElement = getHidElement(hidOp.getLHValue());
		for (IHidObject rhValue : rhValues) {
			if (!HidUtils.isHid(rhValue) && rhValue instanceof RfHidAccess == false) {
				continue;
			}
			// For an access expression the match is looked up and recorded on its parent hid
			// rather than on the access itself.
			RfHid lightHid = rhValue instanceof RfHidAccess 
								? (RfHid) ((RfHidAccess) rhValue).getParentHid() : (RfHid) rhValue;
			HidMatch hidMatch = matches.get(lightHid);
			if (hidMatch == null) {
				continue;
			}
			// Each right-hand hid gets its own result; the value from the previous iteration is
			// overwritten, not combined, since NONE is always passed as the starting kind.
			writeAccess = RfSearchUtils.computePortArgumentConnectionWriteAccess(
					hidElement,
					lightHid.getElement(),
					true,
					RWKind.NONE);
			// READ_WRITE sets both occurrences; NONE or any other kind leaves the match untouched.
			if (writeAccess == RWKind.READ_WRITE) {
				hidMatch.setReadOccurrence(lightHid.getOccurrence());
				hidMatch.setWriteOccurrence(lightHid.getOccurrence());
				continue;
			}
			if (writeAccess == RWKind.READ) {
				hidMatch.setReadOccurrence(lightHid.getOccurrence());
				continue;
			}
			if (writeAccess == RWKind.WRITE) {
				hidMatch.setWriteOccurrence(lightHid.getOccurrence());
			}
		}
		return true;
	}

	private IRfNamedElement getHidElement(IHidObject lhValue) {
		if (!HidUtils.isHid(lhValue)) {
			return null;
		}
		return ((RfHid) lhValue).getElement();
	}

	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	@Override
	public boolean visit(IHidObject obj) {
		return checkPortConnection((RfHidOperator) obj);
	}
}
