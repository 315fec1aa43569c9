/*
 * Holds one build-config parameter override as a value object made of a parser path, an offset and
 * the overriding text. It is serializable, and equality uses all three fields, so two overrides
 * with the same path, offset and value collapse into one entry in hash-based sets or maps.
 */
package ro.evvono.dvt.elaboration.core;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.ParserPath;

public class ELBuildConfigOverriddenParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private so code in this package reads them directly; every field takes part in both
     * equals and hashCode.
     */
    ParserPath parserPath;
    int offset;
    String value;

    /**
     * Class constructor
     *
     * @param parserPath
     *        the parser path where to apply the override
     * @param offset
     *        the offset of the overridden parameter
     * @param value
     *        the overriding value
     */
    public ELBuildConfigOverriddenParameter(ParserPath parserPath, int offset, String value) {
        this.parserPath = parserPath;
        this.offset = offset;
        this.value = value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Prime-31 combination of offset, path and value, where a null field contributes 0; it
        // must stay in step with equals, which compares the same three fields.
        result = prime * result + offset;
        result = prime * result + ((parserPath == null) ? 0 : parserPath.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The instanceof test also rejects null, so equals(null) returns false without a separate
        // check.
        if (!(obj instanceof ELBuildConfigOverriddenParameter))
            return false;
        ELBuildConfigOverriddenParameter other = (ELBuildConfigOverriddenParameter) obj;
        if (offset != other.offset)
            return false;
        if (parserPath == null) {
            if (other.parserPath != null)
                return false;
        } else if (!parserPath.equals(other.parserPath))
            return false;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }
}
