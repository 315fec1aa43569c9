/*
 * Lazily loads a primitive's ports and parameters through SmartCopyMorpher from the inherited
 * target and caches each list in its own field. An exception is logged rather than thrown. Because
 * a field stays null after a failure or a null result, the next call tries the load again.
 */
package ro.evvono.vlogdt.ui.smartcopy.model;

import java.util.List;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCParameter;
import ro.evvono.dvt.ui.smartcopy.model.ISCPrimitive;
import ro.evvono.dvt.ui.smartcopy.model.ISCVlogPort;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

public class SCPrimitive extends SCDesign implements ISCPrimitive {
	private List<ISCVlogPort> ports;
	private List<ISCParameter> parameters;

	public SCPrimitive(Object origin) {
		super(origin);
	}

	@Override
	public List<ISCVlogPort> getPorts() {
		try {
			if (ports == null)
				ports = SmartCopyMorpher.getPrimitivePorts(target);
		} catch (Exception e) {
			SmartCopyUtilsCommon.logError(e);
		}
		return SmartCopyUtilsCommon.nullToEmptyList(ports);
	}

	@Override
	public List<ISCParameter> getParameters() {
		try {
			if (parameters == null)
				parameters = SmartCopyMorpher.getPrimitiveParameters(target);
		} catch (Exception e) {
			SmartCopyUtilsCommon.logError(e);
		}
		return SmartCopyUtilsCommon.nullToEmptyList(parameters);
	}

	@Override
	public boolean hasPorts() {
		// Populates the cached field before it is tested. Otherwise a fresh object would report no
		// ports.
		getPorts();
		return SmartCopyUtilsCommon.isNonEmptyList(ports);
	}

	@Override
	public boolean hasParameters() {
		// Populates the cached field the same way hasPorts does.
		getParameters();
		return SmartCopyUtilsCommon.isNonEmptyList(parameters);
	}
}
