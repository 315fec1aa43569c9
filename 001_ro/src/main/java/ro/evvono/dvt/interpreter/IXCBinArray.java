/*
 * Gives access to the XCBinValueHolder values of an implementor as a list.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

public interface IXCBinArray {
    public List<XCBinValueHolder> getBinValues();
}
