/*
 * Contract for packing a parameter value of a given type into a MessagePack stream, steered by an
 * int of option bits that the nested helper builds and tests.
 */
package ro.evvono.dvt.interpreter.dpi.types;

import java.io.IOException;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IXDPITypePackerManager {

    public static final class DPIPackerOptions {

        public static final int NONE = 0x00;

        public static final int BIT_0 = 0x01;

        public static final int BIT_1 = 0x02;

        public static final int BIT_2 = 0x04;

        public static final int BIT_3 = 0x08;

        /**
         * ORs every argument together; with no arguments it returns NONE, and combine(BIT_0,
         * BIT_2) gives 0x05.
         */
        public static int combine(int... values) {
            int result = NONE;
            for (int value : values) {
                result |= value;
            }
            return result;
        }

        /**
         * Takes the flag first; it is true when any bit is shared, so hasFlag(BIT_2, 0x05) is true
         * and hasFlag(BIT_1, 0x05) is false.
         */
        public static boolean hasFlag(int flag, int options) {
            if ((options & flag) != 0) {
                return true;
            }
            return false;
        }
    }

    void pack(IELParamValue valueHolder, IRfNamedElement type, MessagePacker messagePacker, int options, boolean isTopLevel) throws IOException;
}
