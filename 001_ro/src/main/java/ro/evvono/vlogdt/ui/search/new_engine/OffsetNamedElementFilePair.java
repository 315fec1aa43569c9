/*
 * Value key for an offset, a named element and a parser path. Equality requires the same offset,
 * elements that agree through checkEquals, and equal paths. The hash mixes the same three fields.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

public class OffsetNamedElementFilePair {

    private int offset;
    private IRfNamedElement namedElement;
    private ParserPath parserPath;

    public OffsetNamedElementFilePair(int offset, IRfNamedElement namedElement, ParserPath parserPath) {
        this.namedElement = namedElement;
        this.offset = offset;
        this.parserPath = parserPath;
    }

    @Override
    public int hashCode() {
        // The three fields are combined with the usual factor of 31, and each null field
        // contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((parserPath == null) ? 0 : parserPath.hashCode());
        result = prime * result + offset;
        result = prime * result + ((namedElement == null) ? 0 : namedElement.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Null or any other type is never equal.
        if (!(obj instanceof OffsetNamedElementFilePair)) {
            return false;
        }
        OffsetNamedElementFilePair other = (OffsetNamedElementFilePair) obj;
        if (other.offset == this.offset && other.namedElement.checkEquals(this.namedElement) && other.parserPath.equals(this.parserPath)) {
            return true;
        }
        return false;
    }
}
