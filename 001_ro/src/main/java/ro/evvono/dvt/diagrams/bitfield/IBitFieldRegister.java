/*
 * Contract for elements that can be drawn as bit-field diagrams: a size and a set of fields
 * computed for a given traversed path, a header string, and a kind. The fields are returned
 * grouped under integer keys, and bitsPerLane is handed to the implementation.
 */
package ro.evvono.dvt.diagrams.bitfield;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ElementPath;

public interface IBitFieldRegister {
    
    int getBitFieldDiagramSize(ElementPath traversedPaths);

    String getBitFieldDiagramHeader();

    
    Map<Integer, List<BitField>> getBitFields(ElementPath traversedPaths, int bitsPerLane);

    BitFieldKind getBitFieldKind();

    /**
     * Each kind fixes the column headers of the bit-field table for one language construct.
     */
    public enum BitFieldKind {
        VLOG_PACKED_STRUCT("Name", "Type", "Position", "Size"),
        VLOG_UVM_REG("Field", "Size", "Position", "Access", "Volatility","Reset", "Has Reset","Randomized","Accessible"),
        VHDL_RECORD("Name", "Type", "Position", "Size"),
        ELANG_VR_AD("Field", "Type", "Position", "Size", "Access", "Reset");

        private List<String> tableHeaders;

        /**
         * Arrays.asList wraps the varargs array in a fixed-size list, so getTableHeaders callers
         * can replace headers but cannot add or remove any.
         */
        BitFieldKind(String ... headers) {
            this.tableHeaders = Arrays.asList(headers);
        }

        public List<String> getTableHeaders() {
            return tableHeaders;
        }
    }
}
