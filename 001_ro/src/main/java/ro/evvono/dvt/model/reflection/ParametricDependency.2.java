package ro.evvono.dvt.model.reflection;

/**
 * Each constant sets all the bits of the ones below it, so a larger value contains every smaller
 * one as a bit subset.
 */
public final class ParametricDependency {
    
    public static final int UNDETERMINED_VALUE = 0x00000000;
    public static final int NONE_VALUE = 0x00000001;
    public static final int PARAMETER_VALUE = 0x00000003;
    public static final int TYPE_VALUE = 0x00000007;
    public static final int ELEMENT_VALUE = 0x0000000F;
    
    public int value;

    public ParametricDependency(int value) {
        this.value = value;
    }
    
}
