/*
 * Hashes the string_in argument into a 32-bit number. The string_in and seed arguments are read
 * from this method holder, and the global seed and the CRC polynomial are resolved as members. The
 * string's bytes then run through a bit-serial CRC, and the register's low 32 bits are inverted,
 * byte-swapped and offset by a seed. Any missing or empty input yields a zero-bit number instead
 * of a hash.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Emulate UVM behavior.
 * 
 */
public class XUvmWorkaroundOnewayHash extends XVlogMethodValueHolder {

    public XUvmWorkaroundOnewayHash(final XVlogValueHolderFactory factory, final XNamedElement parent, final IELParamValue value,
            final XInstValueHolder elementClass, final boolean clone) {
        super(factory, parent, value, elementClass, clone);
    }
    
    /**
     * Arguments are read through getValueDirectly, and inputArgs is not consulted. Each of the
     * five guards below returns ZERO_BIT, so an empty string, a missing argument and an unresolved
     * member all give the same result.
     */
    @Override
    public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> inputArgs) {
        
        IELParamValue org = getValueDirectly("string_in");
        if (ELUtils.isEmptyParamValue(org)) {
            return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
        }
        IELParamValue valueDirectly = getValueDirectly("seed");
        if (ELUtils.isEmptyParamValue(valueDirectly)) {
            return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
        }
        ELParamValueScope seed = resolveMember("uvm_global_random_seed", null, false, false, false, true, null);
        if (ELUtils.isEmptyScope(seed)) {
            return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
        }
        ELParamValueScope poly = resolveMember("UVM_STR_CRC_POLYNOMIAL", null, false, false, false, true, null);
        if (ELUtils.isEmptyScope(poly)) {
            return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
        }
        

        String str = ELUtils.toDisplayString(org);
        if (str == null || str.isEmpty()) {
            return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
        }

        // A zero seed argument leaves the offset at zero. Any other value is replaced by
        // uvm_global_random_seed, so the argument only decides whether the global seed is added.
        long seedLong = valueDirectly.getBigValue().longValue() + 0x00L;
        if(seedLong!=0) {
            seedLong = XUtils.getScopeValue(seed).getBigValue().longValue() & 0xFFFFFFFFFFFFFFFFL;
        }
        
        long _seed = seedLong;
        long poly2 = XUtils.getScopeValue(poly).getBigValue().longValue() + 0x0L;

        // The register starts as all ones, and each byte is fed least significant bit first. The
        // feedback bit is bit 31, so only the low 32 bits steer the result even though the long is
        // 64 bits wide.
        long crc = 0xFFFFFFFFFFFFFFFFL;

        for (int idx = 0; idx < str.length(); idx++) {
            // Only the low byte of each char is used, and a byte of zero ends the input early, as
            // in a C string.
            byte data = (byte) str.charAt(idx);
            if (data == (byte) 0) {
                break;
            }
            for (int i = 0; i < 8; i++) {
                boolean bit = ((crc >> 31) & 0x01 )==1;
                crc = crc << 1;
                boolean c07 = ((data >> i) & 0x01)==1;
                // When the bit shifted out differs from the data bit, the polynomial is XORed in
                // and bit 0 is forced to one. Example: with crc all ones and data bit 1, bit and
                // c07 are both true, so only the shift is kept.
                if (bit ^ c07) {
                    crc = (crc ^ poly2) | 0x00000001;
                }
            }
        }

        // Each term XORs the register with a byte mask, keeps only that byte and shifts it, so the
        // low 32 bits are inverted and byte-swapped. For example, the first term moves the low
        // byte, inverted, up to bits 24..31.
        crc = ((((crc ^ 0xFFL) & 0xFFL) << 24) | (((crc ^ 0xFF00L) & 0xFF00L) << 8) | (((crc ^ 0xFF0000L) & 0xFF0000L) >> 8) | (((crc ^ 0xFFFFFFFFFF000000L) & 0xFF000000L) >> 24));
        // The byte-swapped value lies in 0..0xFFFFFFFF before the seed is added.
        crc = _seed + crc;
        return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, 31, 0, BigInteger.valueOf(crc)));
    }
}
