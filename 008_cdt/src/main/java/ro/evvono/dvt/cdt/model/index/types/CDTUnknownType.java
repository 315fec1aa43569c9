/*
 * Stands in for any CDT type the bridge cannot map, and prints as "?".
 */
package ro.evvono.dvt.cdt.model.index.types;

public class CDTUnknownType extends CDTAbstractType {

    public CDTUnknownType() {
        // Always built as not const, even if the source type had a const qualifier.
        super(false);
    }

    @Override
    public String print() {
        return "?";
    }

    @Override
    public String toString() {
        return print();
    }

}
