/*
 * A data type that keeps a port expression (a hid, a hid access or an operator) and computes the
 * port's real type on demand from the port's declarations. getPortDataType first finds the port.
 * It uses the hid's bound element, or else looks the name up as a local member of the enclosing
 * scope, and binds what it finds. derivePortDataType then merges the types of the RfPortDef
 * declarations. combineWithAnother and splitWithAnother keep the expression in step when two data
 * types are merged or separated.
 */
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

public class DataSelectType extends DataType implements Serializable {

	private static final long serialVersionUID = 2L;
	
	// NOTE: UPDATE SERIALVERSIONUID AFTER ADDING/REMOVING ATTRIBUTES
	
	IHidObject portExpression;
	
	Set<HidFlatteningOption> FLATTENING_OPTIONS_NO_SELECT = 
			Collections.unmodifiableSet(EnumSet.of(
					HidFlatteningOption.IGNORE_CONSTANTS,
					HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
					HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS
			));
	
	public DataSelectType(IHidObject portExpression) {
		super();

		this.portExpression = portExpression;
	}
	
	@Override
	public DataType copy() {
		return new DataSelectType(portExpression);
	}
	
	/**
	 * Returns the associated data type of the port, after having derived the
	 * data type in accordance with the referenced element.
	 * 
	 * @param port - the element whose enclosing scope is used to resolve the port
	 *               
	 * @return the port data type; if the port has additional select operators on it,
	 *         it is adjusted accordingly; this type if it cannot be derived
	 */
	public DataType getPortDataType(IRfNamedElement port) {
		// Every failure path returns this unchanged instead of null, so callers always get a
		// usable type.
		if (port == null || portExpression == null)
			return this;
		
		IRfNamedElement portElement = null;
		DataType portDataType = null;
		switch (portExpression.getHidKind()) {
			case HID:
				Hid portHid = (Hid)portExpression;
				
				// The element already bound to the hid wins; only otherwise is a lookup made,
				// which also binds the hid for later calls.
				if ((portElement = portHid.getElement()) == null)
					portElement = resolvePort(portHid, port.getEnclosingScope());
				
				if (!(portElement instanceof RfPort))
					return this;
				
				if ((portDataType = derivePortDataType((RfPort)portElement)) == null)
					return this;
				
				return portDataType;
			// For an access, the port is the parent hid. Each plain select removes one dimension,
			// unpacked before packed. E.g. for a port with one unpacked and one packed dimension,
			// p[i][j] drops the unpacked dimension and then the packed one, while the range select
			// p[3:0] drops none.
			case ACCESS:
				HidAccess portHidAccess = (HidAccess)portExpression;
				Hid hidSelected = portHidAccess.getParentHid();
				
				if (hidSelected == null)
					return this;
					
				if ((portElement = hidSelected.getElement()) == null)
					portElement = resolvePort(hidSelected, port.getEnclosingScope());
				
				if (!(portElement instanceof RfPort))
					return this;
				
				if ((portDataType = derivePortDataType((RfPort)portElement)) == null)
					return this;
						
				List<IHidObject> selects = portHidAccess.getSelects();
				if (selects != null && !selects.isEmpty()) {
					
					// Works on a copy so that portDataType itself is left intact.
					DataType result = portDataType.copy();
					for (IHidObject select : selects) {
						
						if (HidUtils.isOperator(select) && ((HidOperator)select).isRangeOrPartSelect())
							continue;
							
						if (result.hasUnpackedDimension())
							result.decreaseUnpackedDimension();
						else if (result.hasPackedDimension())
							result.decreasePackedDimension();
				    }
					
					return result;
				} else // no selects exist => the resolved port data type is returned
					return portDataType;
				
			case OPERATOR: 
				// Every hid on the right-hand side must resolve to a port, or the whole expression
				// falls back to this. Entries that are not hids are skipped.
				Set<IHid> rhHids = ((HidOperator)portExpression).getRHHids(HidFlatteningOption.IMPLICITS_AND_SELECT_OBJECTS_EXCLUDED);
				if (rhHids.isEmpty())
					return this;
				
				for (IHid hid : rhHids) {
					if (!HidUtils.isHid(hid))
						continue;
					
					RfHid portHid1= (RfHid)hid;
			 			
					if ((portElement = portHid1.getElement()) == null)
						portElement = resolvePort(portHid1, port.getEnclosingScope());
			 		
					if (!(portElement instanceof RfPort))
						return this;
				}
				
				List<IHid> rhHidsList = new ArrayList<IHid>(rhHids);
				// The last element in the set's iteration order is taken as the right operand; its
				// element was bound by the loop above.
				IHid selectHidOperand = rhHidsList.get(rhHidsList.size() - 1); // last hid is the right operand
				if (!HidUtils.isHid(selectHidOperand))
					return this;
				IRfNamedElement lastSelElement = ((Hid)selectHidOperand).getElement();
				if (!(lastSelElement instanceof RfPort))
					return this;
				
				return derivePortDataType((RfPort)lastSelElement);
			default: 
				return this;
		}
	}

	/**
	 * Returns null when the scope is not an RfNamedElement. A port that is found is bound to the
	 * hid, so the next call skips the lookup.
	 */
	private RfPort resolvePort(Hid hid, IRfScopeElement scope) {
		
		if (!(scope instanceof RfNamedElement))
			return null;
		
		RfNamedElement scopeNamedEl = (RfNamedElement)scope;
		
		RfPort port = scopeNamedEl.getLocalMember(RfPort.class, hid.getName(), true, false);
		if (port != null)
			hid.setElement(port);
		
		return port;
	}
	
	private DataType derivePortDataType(RfPort port) {
		
		Collection<RfDefElement> declarations = port.getDeclarations();
		// Null means that no type can be derived. A port with declarations that are not RfPortDef
		// still yields an empty new DataType.
		if (declarations == null || declarations.isEmpty()) {
			return null;
		}
		
		DataType dataType = new DataType();
		for (RfDefElement rfDefEl : declarations) {
			
			if (!(rfDefEl instanceof RfPortDef))
				continue;

			RfPortDef portDef = (RfPortDef)rfDefEl;
			DataType portDefDataType = portDef.getDataType(port);
			
			if (portDefDataType == null)
				continue;
			else if (portDef.isInListOfPorts()) {
				dataType.setLine(portDefDataType.getLine());
				dataType.setOffset(portDefDataType.getOffset());
			} else
				dataType.mergePortDataType(portDefDataType);
		}
		
		return dataType;
	}
	
	public IHidObject getPortExpression() {
		return portExpression;
	}
	
	@Override
	public void combineWithAnother(DataType dataType) {
		super.combineWithAnother(dataType);
		
		// The other side's expression is adopted only when this one has none.
		if (dataType instanceof DataSelectType && portExpression == null) {
			portExpression = ((DataSelectType)dataType).portExpression;
		}
	}
	
	@Override
	public void splitWithAnother(DataType dataType, ParserPath path) {
		super.splitWithAnother(dataType, path);
		
		// The expression is cleared only when both types hold the very same object, compared by
		// identity.
		if (dataType instanceof DataSelectType && portExpression != null && portExpression == ((DataSelectType)dataType).portExpression) {
			portExpression = null;
		}
	}


	/**
	 * Same lookup-and-bind rule as resolvePort.
	 */
	private RfPort findLocalPort(Hid firstHid, IRfScopeElement enclosingScope) {
		if (!(enclosingScope instanceof RfNamedElement))
			return null;
		RfPort firstChoice = (RfPort)
				((RfNamedElement)enclosingScope).getLocalMember(RfPort.class, firstHid.getName(), true, false);
		if (firstChoice != null) {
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
		// Follows the same rules as derivePortDataType: null without declarations, position only
		// from list-of-ports declarations, merge for the rest.
		Collection<RfDefElement> portDefs = port.getDeclarations();
		if ((portDefs == null) || portDefs.isEmpty())
			return null;
		DataType retArray = new DataType();
		for (RfDefElement elementDef : portDefs) {
			if (!(elementDef instanceof RfPortDef))
				continue;
			DataType dataType = ((RfPortDef) elementDef).getDataType(port);
			if (dataType == null)
				continue;
			if (((RfPortDef) elementDef).isInListOfPorts()) {
				retArray.setLine(dataType.getLine());
				retArray.setOffset(dataType.getOffset());
			} else {
				retArray.mergePortDataType(dataType);
			}
		}
		return retArray;
	}
}
