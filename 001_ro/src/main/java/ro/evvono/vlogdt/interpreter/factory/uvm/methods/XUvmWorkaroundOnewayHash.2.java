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
 * Evaluates the UVM one-way string hash as a CRC over the input bits, mixed and offset by a seed.
 */
public class XUvmWorkaroundOnewayHash extends XVlogMethodValueHolder {

    public XUvmWorkaroundOnewayHash(XVlogValueHolderFactory inFactory, XNamedElement inNamedObject,
            IELParamValue inNewValue, XInstValueHolder inParentInstValueHolder, boolean isIn) {
        super(inFactory, inNamedObject, inNewValue, inParentInstValueHolder, isIn);
    }

    @Override
    public IELParamValue evaluate(IHidOperator inContext, IHidEvaluator inPEvaluatorImpl,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> inArgs) {
        IELParamValue inputString = getValueDirectly("string_in");
        if (ELUtils.isUndefined(inputString)) {
            return ELParamValues.ParamValueNumber.create(VlogBitVector.UNDEFINED);
        }

        IELParamValue inSeed = getValueDirectly("seed");
        if (ELUtils.isUndefined(inSeed)) {
            return ELParamValues.ParamValueNumber.create(VlogBitVector.UNDEFINED);
        }

        // The global seed and the polynomial are read from the design's own scopes, so the hash is
        // undefined until both resolve.
        ELParamValueScope scope = findScope("uvm_global_random_seed", null, false, false, true, null);
        if (ELUtils.isUndefinedScope(scope)) {
            return ELParamValues.ParamValueNumber.create(VlogBitVector.UNDEFINED);
        }

        ELParamValueScope polynomialScope = findScope("UVM_STR_CRC_POLYNOMIAL", null, false, false, true, null);
        if (ELUtils.isUndefinedScope(polynomialScope)) {
            return ELParamValues.ParamValueNumber.create(VlogBitVector.UNDEFINED);
        }

        String stringIn = ELUtils.getString(inputString);
        // An empty or null string yields undefined rather than the hash of no bytes.
        if (stringIn == null || stringIn.isEmpty()) {
            return ELParamValues.ParamValueNumber.create(VlogBitVector.UNDEFINED);
        }

        // TODO: no idea why they need that, seems redundant
        long inConstant = 0xFFFFFFFFFFFFFFFFL;
        // A zero seed argument keeps the offset at zero; any nonzero seed is replaced by
        // uvm_global_random_seed.
        long seedVal = inSeed.getNumber().longValue() & inConstant;
        if (seedVal != 0) {
            seedVal = XUtils.getScopeValue(scope).getNumber().longValue() & inConstant;
        }

        long crc = 0xFFFFFFFFFFFFFFFFL;

        final long seedTotal = seedVal;

        long polynomial = XUtils.getScopeValue(polynomialScope).getNumber().longValue();

        // Iterates on the total string length
        for (int lengthCount = 0; lengthCount < stringIn.length(); lengthCount++) {
            // Takes the low byte of the char
            byte bt = (byte) stringIn.charAt(lengthCount);
            // If EOS char
            if (bt == ((byte) 0x00)) {
                // A NUL character ends hashing early, so the characters after it never affect the
                // result.
                break;
            }

            // Iterates 8 times to process a single byte
            for (int bit = 0; bit < 8; bit++) {
                // TODO: actually we are potentially treating the 31st bit as right
                // most. Not sure if this is the correct intention.
                boolean xor = ((crc >> 31) & 1) == 1;
                // Shifts crc left by one bit
                crc <<= 0x01;
                // If crc's 31st bit xor'd with the bit val at the ith bit position in the byte
                if (xor ^ (((bt >> bit) & 1) == 1)) {
                    // The polynomial is applied after the shift, and bit 0 is then forced to 1.
                    crc ^= (polynomial & 0xFFFFFFFFFFFFFFFFL);
                    crc |= 1L;
                }
            }
        }
        // Mixes the crc bytes, then adds the seed
        crc = (crc ^ 0xFF) << 0x18 | (crc ^ 0xFF00) << 0x08 | (crc ^ 0xFF0000) >> 0x08
                | (crc ^ 0xFF000000) >> 0x18;
        // crc is a long and is not masked before being added, so bits above 31 remain in the value
        // passed to the 32-bit vector.
        crc += seedTotal;

        return ELParamValues.ParamValueNumber.create(VlogBitVector.create(false, 31, 0, BigInteger.valueOf(crc)));
    }

}
