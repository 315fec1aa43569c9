/*
 * Pairs a compile index with an invocNumber, both fixed at construction, so a file instance can
 * report its index and invocation number from one serializable object.
 */
package ro.evvono.vhdldt.parser;

import java.io.Serializable;

public class VhdlCompileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
    private int compileIndex;

    private int invocNumber;

    public VhdlCompileInfo(int p_compileIndex, int p_invocNumber) {
        compileIndex = p_compileIndex;
        invocNumber = p_invocNumber;
    }

    public int getCompileIndex() {
        return compileIndex;
    }

    public int getInvocNumber() {
        return invocNumber;
    }
}
