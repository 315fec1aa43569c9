/*
 * Gives each distinct string a BigInteger code in order of first appearance, so string values can
 * be handled as integers and turned back into text. Looking up an unknown string registers it, so
 * calls change the shared map.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.csp.solver.string.IStringMapping;

public class StringVariableMapping implements IStringMapping, Serializable {
	
	private static final long serialVersionUID = 1L;

	// Store string variable mappings, if any string variables included
	private Map<String, BigInteger> stringVariableMappings = new HashMap<>();
	
	public BigInteger strValueAsInt(String strValue) {
		BigInteger intValue = stringVariableMappings.get(strValue);
		if (intValue != null) return intValue;
		// Codes count up from the current size. For example, the first new string gets 0 and a
		// second distinct one gets 1. Entries are never removed here, so a code is never handed
		// out twice.
		intValue = BigInteger.valueOf(stringVariableMappings.size());
		stringVariableMappings.put(strValue, intValue);
		return intValue;
	}

	@Override
	public BigInteger[] strValueAsInt(String[] strValues) {
		BigInteger[] intValues = new BigInteger[strValues.length];
		for (int i = 0; i < strValues.length; ++i) {
			intValues[i] = strValueAsInt(strValues[i]);
		}
		return intValues;
	}

	@Override
	public String intValueAsStr(BigInteger intValue) {
		// The reverse lookup scans every entry. It returns null when no string holds the code.
		for (Map.Entry<String,BigInteger> stringMapEntry : stringVariableMappings.entrySet()) {
			if (stringMapEntry.getValue().equals(intValue)) {
				return stringMapEntry.getKey();
			}
		}
		return null;
	}

	public int size() {
		return stringVariableMappings.size();
	}
}
