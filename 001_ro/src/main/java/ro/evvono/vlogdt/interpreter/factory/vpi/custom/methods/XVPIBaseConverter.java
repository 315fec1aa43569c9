package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

/**
 * Keep the constant value used by vpi (VCS) and the correspondent vlog base and
 * scala radix.<br>
 */
public enum XVPIBaseConverter {

    /**
     * Each entry holds a VPI constant, a radix and a Verilog base prefix; lookups return the first
     * match.
     */
    BIN_STR(1, 2, "'b"),
    DEC_STR(3, 10, "'d"),
    HEX_STR(4, 16, "'h"),
    OCT_STR(2, 8, "'o"),
    /**
     * DEC_VAL shares radix 10 with DEC_STR, so getBaseByRadix(10) always returns DEC_STR.
     */
    DEC_VAL(6, 10, "'d"),
    SCALAR_VAL(5, 2, "'b"),
    STRING_VAL(8, 2, "'b"),
    /**
     * VECTOR_VAL has radix 9, so it is reached only through its VPI constant.
     */
    VECTOR_VAL(9, 9, "'b");

    /**
     * Vpi const value.
     */
    private final int vpiConst;
    /**
     * Scala radix
     */
    private final int radix;
    /**
     * Vlog base
     */
    private String vlogBase;

    /**
     * @param vpiConst vpiConst
     * @param radix radix
     * @param vlogBase vlogBase
     */
    private XVPIBaseConverter(final int vpiConst, final int radix, final String vlogBase) {
        this.vpiConst = vpiConst;
        this.radix = radix;
        this.vlogBase = vlogBase;
    }

    /**
     * @param aVpiConst a vpi constant (used by VCS)
     * @return return the converter whose vpiConst is aVpiConst
     */
    public static XVPIBaseConverter getBaseByVPIConst(final int aVpiConst) {
        XVPIBaseConverter[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].vpiConst == aVpiConst) {
                return values[i];
            }
        }
        // Returns null when no constant matches, so callers must check.
        return null;
    }

    /**
     * @param aRadix a scala radix
     * @return return the converter whose radix is aRadix
     */
    public static XVPIBaseConverter getBaseByRadix(final int aRadix) {
        XVPIBaseConverter[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].radix == aRadix) {
                return values[i];
            }
        }
        // Returns null for an unmatched radix. For radix 2 it always returns BIN_STR, never
        // SCALAR_VAL or STRING_VAL.
        return null;
    }

    /**
     * Get the vpiConst.
     * 
     * @return the vpiConst
     */
    public int getVpiConst() {
        return vpiConst;
    }

    /**
     * Get the scala radix.
     * 
     * @return the radix
     */
    public int getRadix() {
        return radix;
    }

    /**
     * Get the vlog base.
     * 
     * @return the vlogBase
     */
    public String getVlogBase() {
        return vlogBase;
    }

}
