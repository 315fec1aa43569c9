/*
 * Exposes an entity's ports and generics to templates, building each list once through
 * SmartCopyMorpher and caching it in a field. A failed build is logged and leaves the field null,
 * so the next call retries, and meanwhile the caller gets an empty list. The has methods call the
 * getter first so the cache is filled before they test it.
 */
package ro.evvono.vhdldt.ui.smartcopy.model;

import java.util.List;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCEntityElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCGeneric;
import ro.evvono.dvt.ui.smartcopy.model.ISCVhdlPort;
import ro.evvono.vhdldt.ui.smartcopy.SmartCopyMorpher;

public class SCEntity extends SCDesign implements ISCEntityElement {
	
	private List<ISCVhdlPort> ports;
	private List<ISCGeneric> generics;

	public SCEntity(Object theObject) {
		super(theObject);
	}
	
	@Override
	public List<ISCVhdlPort> getPorts() {
		try {
			if (ports == null) {
				ports = SmartCopyMorpher.portsOf(super.target);
			}
		}
		catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
		}
		return SmartCopyUtilsCommon.nullToEmptyList(ports);
	}
	
	@Override
	public List<ISCGeneric> getGenerics() {
		try {
			if (generics == null) {
				generics = SmartCopyMorpher.genericsOf(super.target);
			}
		}
		catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
		}
		return SmartCopyUtilsCommon.nullToEmptyList(generics);
	}

	@Override
	public boolean hasPorts() {
		getPorts();
		return SmartCopyUtilsCommon.isNonEmptyList(ports);
	}

	
	@Override
	public boolean hasGenerics() {
		getGenerics();
		return SmartCopyUtilsCommon.isNonEmptyList(generics);
	}

}
