package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

/**
 * Maps VPI value format constants to a numeric radix and a Verilog base prefix.
 */
public enum XVPIBaseConverter {

    BIN_STR(1, 2, "'b"), DEC_STR(3, 10, "'d"), HEX_STR(4, 16, "'h"), OCT_STR(2, 8, "'o"), DEC_VAL(6, 10, "'d"),
    /**
     * Several entries share a radix, e.g. radix 2 is used by BIN_STR, SCALAR_VAL and STRING_VAL,
     * and VECTOR_VAL uses radix 9.
     */
    SCALAR_VAL(5, 2, "'b"), STRING_VAL(8, 2, "'b"), VECTOR_VAL(9, 9, "'b");

    private final int vpiConst;
    private final int radix;
    private String vlogBase;

    XVPIBaseConverter(int vpiConst, int radix, String vlogBase) {
        this.vpiConst = vpiConst;
        this.radix = radix;
        this.vlogBase = vlogBase;
    }

    /**
     * Get enum XVPIBaseConverter from vpiConst.
     * 
     * @param vpiConst
     *            - vpiConst
     * @return the type
     */
    public static XVPIBaseConverter getBaseByVPIConst(int vpiConst) {
        // Returns the first match in declaration order, or null when no constant matches.
        for (int i = 0; i < XVPIBaseConverter.values().length; i++) {
            if (XVPIBaseConverter.values()[i].vpiConst == vpiConst)
                return XVPIBaseConverter.values()[i];
        }
        return null;
    }

    /**
     * Get enum XVPIBaseConverter from radix.
     * 
     * @param radix A radix constant.
     * @return the type
     */
    public static XVPIBaseConverter getBaseByRadix(int radix) {
        // Because radixes repeat, this returns the first declared entry, so radix 10 gives DEC_STR
        // and never DEC_VAL; it returns null when nothing matches.
        for (int i = 0; i < XVPIBaseConverter.values().length; i++) {
            if (XVPIBaseConverter.values()[i].radix == radix)
                return XVPIBaseConverter.values()[i];
        }
        return null;
    }

    /**
     * @return the vpiConst
     */
    public int getVpiConst() {
        return vpiConst;
    }

    /**
     * @return the radix
     */
    public int getRadix() {
        return radix;
    }

    /**
     * @return the vlogBase
     */
    public String getVlogBase() {
        return vlogBase;
    }

}
