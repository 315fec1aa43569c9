package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * This class is used when the port datatype is resolved upon usage
 */
public class DataSelectType extends DataType implements Serializable {
	private static final long serialVersionUID = 2L;

	IHidObject portExpression;
	/**
	 * Built per instance; it is not static.
	 */
	Set<HidFlatteningOption> FLATTENING_OPTIONS_NO_SELECT =	Collections.unmodifiableSet(EnumSet.of(
			HidFlatteningOption.IGNORE_CONSTANTS, 
			HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS, 
			HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS));

	public DataSelectType(IHidObject portExpr) {
		super();
		this.portExpression = portExpr;
	}

	/** Special copy method to ensure that DataSelectType didn't get converted **/
	@Override
	public DataType copy() {
		return new DataSelectType(portExpression);
	}

	public DataType getPortDataType(IRfNamedElement rfPort) {
		// Returning this means the port type stays unresolved.
		if (rfPort == null || portExpression == null)
			return this;
		RfPort port = null;
		IRfNamedElement firstChoice = null;

		switch (portExpression.getHidKind()) {
		case ACCESS:
			HidAccess hidAccess = (HidAccess) portExpression;
			Hid firstHid = hidAccess.getParentHid();

			if (firstHid == null)
				return this;

			firstChoice = firstHid.getElement();
			if (firstChoice == null) {
				// Falls back to a member lookup by name in the port's scope, which also binds the
				// hid.
				firstChoice = findLocalPort(firstHid, rfPort.getEnclosingScope());
			}
			if ((firstChoice instanceof RfPort))
				port = (RfPort) firstChoice;
			else
				return this;

			DataType portDataType = buildPortDataType(port);
			if (portDataType == null)
				return this;
			
			
			/** find the "sub-part" of the port selected - a select just for declaring an array will not affect it */
			List<IHidObject> selects = (List<IHidObject>)hidAccess.getSelects();
			/** Decreasing datatype array depth based on selects **/
			if ( (selects != null) && !selects.isEmpty() ) {
				// Works on a copy so the type built from the declarations is not changed.
				DataType retDT = portDataType.copy();
				// Each non-range select removes one array level, unpacked before packed; ranges
				// keep the dimension.
				for (IHidObject operator : selects) {
					/** skipping range select objects **/
					if ( HidUtils.isOperator(operator) &&
							((HidOperator)operator).isRangeOrPartSelect() ) {
						continue;
					}
					if ( retDT.hasUnpackedDimension() ) {
						retDT.decreaseUnpackedDimension();
					} else if ( retDT.hasPackedDimension() ) {
						retDT.decreasePackedDimension();
					}
				}
				return retDT;
			} else {
				return portDataType;
			}

		case HID:
			firstHid = (Hid) portExpression;
			firstChoice = firstHid.getElement();
			if (firstChoice == null) {
				firstChoice = findLocalPort(firstHid, rfPort.getEnclosingScope());
			}
			if (!(firstChoice instanceof RfPort))
				return this;

			portDataType = buildPortDataType((RfPort) firstChoice);
			if (portDataType == null)
				return this;
			return portDataType;
		case OPERATOR:
			
			Set<IHid> hids = ((HidOperator)portExpression).getRHHids(HidFlatteningOption.IMPLICITS_AND_SELECT_OBJECTS_EXCLUDED);
			if ( hids.isEmpty() ) {
				return this;
			}
			for ( IHid  hid : hids ) {
				// Every real hid must resolve to a port, or the whole expression stays unresolved.
				if ( !HidUtils.isHid(hid) )  // only accept hids in case of lhs value
					continue;
				firstHid = (RfHid)hid;
				firstChoice = firstHid.getElement();
				if (firstChoice == null) {
					firstChoice = findLocalPort(firstHid, rfPort.getEnclosingScope());
				}
				if ( !(firstChoice instanceof RfPort) )
					return this;
			}
			
			List<IHid> hidList = new ArrayList<IHid>(hids);
			
			// The type is taken from the last hid in the set's iteration order.
			IHid hid = hidList.get(hidList.size()-1);
			if ( !HidUtils.isHid(hid) )  // only accept hids in case of lhs value
				return this;

			firstChoice = ((Hid)hid).getElement();
			if ( !(firstChoice instanceof RfPort) ) {
				return this;
			}
			
			// May return null when the port has no usable declarations, unlike the other branches.
			portDataType = buildPortDataType((RfPort)firstChoice);
			return portDataType;
		default:
			return this;
		}
	}

	private RfPort findLocalPort(Hid firstHid, IRfScopeElement enclosingScope) {
		if (!(enclosingScope instanceof RfNamedElement))
			return null;
		RfPort firstChoice = (RfPort)
				((RfNamedElement)enclosingScope).getLocalMember(RfPort.class, firstHid.getName(), true, false);
		if (firstChoice != null) {
			// Caches the lookup result on the hid so later calls skip the search.
			firstHid.setElement(firstChoice);
		}
		return firstChoice;
	}

	/**
	 * Build an array of data types based on all inserted port defs
	 * @param port The port which the port def may belong to
	 * @return The array of data types which will also contain line/offset for port from ANSI
	 */
	private DataType buildPortDataType(RfPort port) {
		Collection<RfDefElement> portDefs = port.getDeclarations();
		if ((portDefs == null) || portDefs.isEmpty())
			return null;
		// Returns an empty DataType, never null, when declarations exist but none is a port def
		// with a type.
		DataType retArray = new DataType();
		for (RfDefElement elementDef : portDefs) {
			if (!(elementDef instanceof RfPortDef))
				continue;
			DataType dataType = ((RfPortDef) elementDef).getDataType(port);
			if (dataType == null)
				continue;
			// A list-of-ports entry contributes only its position; the other declarations supply
			// the type.
			if (((RfPortDef) elementDef).isInListOfPorts()) {
				retArray.setLine(dataType.getLine());
				retArray.setOffset(dataType.getOffset());
			} else {
				retArray.mergePortDataType(dataType);
			}
		}
		return retArray;
	}

	public IHidObject getPortExpression() {
		return portExpression;
	}
	
	/** Copy in current data type the port expression from received data type if not set in current dt */
	@Override
	public void combineWithAnother(DataType type) {
		super.combineWithAnother(type);

		if ( type instanceof DataSelectType ) {
			if ( null == portExpression ) {
				portExpression = ((DataSelectType)type).portExpression;
			}
		}
	}

	/** If current data type shares the same port expression with the received type then reset */
	@Override
	public void splitWithAnother(DataType type, ParserPath forcedIncludeUp) {
		super.splitWithAnother(type, forcedIncludeUp);

		if ( type instanceof DataSelectType ) {
			// Cleared only for the identical expression object.
			if ( null != portExpression && portExpression == ((DataSelectType)type).portExpression  ) {
				portExpression = null;
			}
		}
	}
}
