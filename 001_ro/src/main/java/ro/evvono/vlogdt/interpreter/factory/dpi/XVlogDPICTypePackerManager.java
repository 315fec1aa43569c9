/*
 * Translates SystemVerilog values to and from the MessagePack stream of a DPI-C pipe protocol.
 * invokeDpiMethod drives an outgoing call: it stores a size option, sends each argument through
 * sendArguments and pack, then sends a task marker or the packed return value, and flushes. pack
 * tries packTypedValue for bit vectors and packed structs before packPredefinedValue, which writes
 * scalars and strings by type name. unpackValue reads a value back, recursing into unpacked struct
 * members and fixed-size array elements and passing packed vectors to unpackLogicVector and
 * unpackBitVector. Every read and write for a call goes through the pipe protocol chosen by the
 * factory's thread index.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XChandleValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.dpi.IXCServer;
import ro.evvono.dvt.interpreter.dpi.IXSystemCFactory;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.interpreter.dpi.types.IXDPITypePackerManager;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVCustomMethodsUtils;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCFactory;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;

/**
 * Stateless singleton that packs and unpacks DPI-C values, so one instance can serve every caller;
 * the protocol objects it writes to come from each method holder's factory.
 */
public class XVlogDPICTypePackerManager implements IXDPITypePackerManager, IXDPITypeConstants {
    /**
     * Created lazily by getInstance on first use and never replaced afterwards.
     */
    private static XVlogDPICTypePackerManager instance;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private XVlogDPICTypePackerManager() {
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static XVlogDPICTypePackerManager getInstance() {
        if (instance == null) {
            instance = new XVlogDPICTypePackerManager();
        }
        return instance;
    }

    /**
     * Writes every argument value to the pipe, in the iteration order of the map, without
     * flushing; invokeDpiMethod flushes afterwards. A null or empty map sends nothing.
     */
    private void sendArguments(final Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments, final XMethodValueHolder methodHolder)
            throws Exception {
        if ((arguments == null) || arguments.isEmpty()) {
            return;
        }
        // The server is looked up once and checked again before each argument, so a connection
        // lost partway through stops the loop with an exception instead of writing a partial
        // argument list.
        final IXCServer server = methodHolder.getFactory().getContributor().getSystemCFactory().getServer();
        // The protocol is picked by the factory's thread index, so each thread writes to its own
        // packer.
        final XCPipeProtocol protocol = (XCPipeProtocol) server.getPipeProtocol(XDPICSVCustomMethodsUtils.getThreadIndex(methodHolder.getFactory()));
        for (Map.Entry<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInfoEntry : arguments.entrySet()) {
            final String argName = argumentInfoEntry.getKey();
            final HidEvalCenter.MethodCallStatement.ArgumentInfo argInfo = argumentInfoEntry.getValue();
            if (!server.isConnected()) {
                throw new UnknownMethodEvaluationException("Unable to evaluate DPI-C argument '" + argName + "' " + "when executing '" +
                        methodHolder + "' value='" + IELParamValue.UNDEFINED + "'");
            }
            // An argument with no info, or whose scope value is UNDEFINED, cannot be sent and
            // fails the whole call through the else branch below.
            if ((argInfo != null) && (XUtils.getScopeValue(argInfo.argValueScope) != IELParamValue.UNDEFINED)) {
                // Type aliases are resolved first so that pack dispatches on the underlying type;
                // the boolean passed to getResolvedType is kept as the other resolution calls in
                // this class use it.
                IRfNamedElement argType = IXDPICUtils.resolveTypeAlias(argInfo.formalArg.getResolvedType(true));
                if (argType == null) {
                    throw new UnknownMethodEvaluationException("Unable to send argument " + argName +
                            " when executing " + methodHolder + " ' associated type is null");
                }
                // option 1: output/inout argument, option 2: fixed size unpacked array
                int packOptions = 0 | (argInfo.formalArg.isOutput() || argInfo.formalArg.isInout() ? 1 : 0);
                // Options combine as bits: for example an inout argument declared as a fixed-size
                // unpacked array gets 1 | 2 = 3, while a plain input scalar gets 0.
                packOptions |= ((argInfo.formalArg.getDataType() != null) &&
                        ((DataType) argInfo.formalArg.getDataType()).isFixedSizeUnpackedArray() ? 2 : 0);
                pack(XUtils.getScopeValue(argInfo.argValueScope),
                        argType, protocol.packer, packOptions, false);
            } else {
                throw new UnknownMethodEvaluationException("Unable to send argument '" + argName + "' when executing '" +
                        methodHolder + "' value='" + IELParamValue.UNDEFINED + "'");
            }

        }
    }

    /**
     * Enums are packed as their base type. packTypedValue handles bit vectors and packed
     * composites; anything it declines is written by type name in packPredefinedValue, the only
     * step here that honours noTag.
     */
    @Override
    public void pack(IELParamValue value, IRfNamedElement type, MessagePacker out, int packOptions, boolean noTag) throws IOException {
        if (type instanceof RfStruct && ((RfStruct) type).isEnum()) {
            type = ((RfStruct) type).getEnumBaseType();
        }
        if (packTypedValue(value, packOptions, type, out, false)) {
            return;
        }
        packPredefinedValue(value, type.getName(), out, noTag);
    }

    /**
     * Returns true only if it wrote the value. Option bit 8 switches the 32-bit word order from
     * big-endian to the other order. Only list types, or any type when noTag is set, reach the
     * vector branch, and only when the value's number is a VlogBitVector.
     */
    public boolean packTypedValue(IELParamValue value, int packerOptions, IRfNamedElement type, MessagePacker out, boolean noTag) throws IOException {
        boolean bigEndianWords = !(IXDPITypePackerManager.DPIPackerOptions.hasFlag(8, packerOptions));
        if ((type instanceof RfListType) || noTag) {
            // For a list the element type name from its DataType replaces the list's own name, so
            // a packed logic array is matched as "logic".
            String typeName = type.getName();
            if (type instanceof RfListType) {
                DataType dataType = ((RfListType) type).getDataType();
                if (dataType != null) {
                    typeName = dataType.getType();
                }
            }
            // Because of operator precedence this reads as (bit with noTag, or logic, or reg) and
            // a VlogBitVector value; four-state element types are therefore always sent as 32-bit
            // chunks.
            if ((("bit".equals(typeName)) && (noTag) ||
                    ("logic".equals(typeName)) || ("reg".equals(typeName))) &&
                    (value.getNumber() instanceof VlogBitVector)) {
                ((VlogBitVector) value.getNumber()).packAs32BitChunks(out, bigEndianWords);
                // Reaching here means the element type is "bit" without noTag, so the value goes
                // out as a single big integer.
                return true;
            } else if (("bit".equals(typeName)) &&
                    (value.getNumber() instanceof VlogBitVector)) {
                ((VlogBitVector) value.getNumber()).packBigInteger(out, bigEndianWords);
                return true;
            }
        }
        // Precedence groups this as (composite that is a packed struct or enum) or noTag, so with
        // noTag set any type with a VlogBitVector value is packed here.
        if ((type instanceof IRfCompositeTypeElement) &&
                (((IRfCompositeTypeElement) type).isStruct() || ((IRfCompositeTypeElement) type).isEnum()) &&
                ((IRfCompositeTypeElement) type).isPacked() || noTag) {
            if (value.getNumber() instanceof VlogBitVector) {
                VlogBitVector vlogBitVector = (VlogBitVector) value.getNumber();
                // A vector that is not real-valued is sent as one big integer; a real-valued one
                // is sent as 32-bit chunks.
                if (!vlogBitVector.isRealValued()) {
                    vlogBitVector.packBigInteger(out, bigEndianWords);
                } else {
                    vlogBitVector.packAs32BitChunks(out, bigEndianWords);
                }
                return true;
            }
        }
        // Nothing was written; the caller falls back to packing by type name.
        return false;
    }

    /**
     * Writes a scalar or string chosen by its type name. When noTag is true a negative int type
     * tag precedes each value; "void" writes nothing, and an unrecognised name writes nothing
     * unless it has a signed/unsigned qualifier.
     */
    private void packPredefinedValue(IELParamValue value, String typeName, MessagePacker out, boolean noTag) throws IOException {
        switch (typeName) {
            case "int":
                if (noTag) out.packInt(-46);
                out.packBigInteger(value.getBigValue());
                break;
            case "shortint":
                if (noTag) out.packInt(-47);
                out.packBigInteger(value.getBigValue());
                break;
            case "longint":
                if (noTag) out.packInt(-45);
                out.packBigInteger(value.getBigValue());
                break;
            case "byte":
            case "bit":
            case "logic":
            case "reg":
                // Single four-state bits use the codes 0 and 1 from the low byte of the value, 3
                // for X and 2 for Z; X is checked first, so a value carrying both masks is sent as
                // 3. unpackValue decodes the same four codes.
                byte b = value.getBigValue().byteValue();
                final BitSet xMask = value.getNumber().getMaskBits(MaskType.X);
                if ((xMask != null) && !xMask.isEmpty()) {
                    b = 3;
                } else {
                    final BitSet zMask = value.getNumber().getMaskBits(MaskType.Z);
                    if ((zMask != null) && !zMask.isEmpty()) {
                        b = 2;
                    }
                }
                if (noTag) out.packInt(-52);
                out.packByte(b);
                break;
            case "real":
                if (noTag) out.packInt(-53);
                // doubleValue2 and floatValue keep real and shortreal at their own widths on the
                // wire.
                out.packDouble(value.getNumber().doubleValue2());
                break;
            case "shortreal":
                if (noTag) out.packInt(-54);
                out.packFloat(value.getNumber().floatValue());
                break;
            case "string":
                if (noTag) out.packInt(-37);
                // Strings are sent in their display form, as produced by ELUtils.toDisplayString.
                out.packString(ELUtils.toDisplayString(value));
                break;
            case "void":
                break;
            default:
                // A name such as "int unsigned" splits into ["int", "unsigned"] and is packed
                // again as "int"; any other unknown name leaves the stream untouched.
                String[] nameSplit = DVTStringUtil.splitLiteral(" ", typeName);
                if ((nameSplit != null) && (nameSplit.length >= 2) &&
                        ("signed".equals(nameSplit[1]) || "unsigned".equals(nameSplit[1]))) {
                    packPredefinedValue(value, nameSplit[0], out, noTag);
                }
        }
    }

    /**
     * Reads one value from the pipe for arg, with the resolved type deciding how many items are
     * read and how they are decoded. The order of the checks matters because several branches test
     * the same type class; value is the current holder or number, used as a template for widths or
     * updated in place.
     */
    public IELParamValue unpackValue(final XMethodValueHolder methodHolder, IELParamValue value, IRfAssociatedTypeElement arg,
    				IRfNamedElement resolvedType) throws Exception {
    	final XValueHolderFactory factory = methodHolder.getFactory();
        // The protocol is picked by the same thread index as on the sending side, so both
        // directions of a call use one pipe.
        final XSystemCFactory systemC = ((XVlogValueHolderFactory) factory.getContributor()).getSystemC();
        final XCPipeProtocol protocol = (XCPipeProtocol) systemC.getServer().getPipeProtocol(XDPICSVCustomMethodsUtils.getThreadIndex(factory));
        final IHidEvaluationGuardian evalGuardian = factory.getGuardian(false);
        // A task's result is read first as a plain integer and parsed against resolvedType, before
        // the null-type check below.
        if (arg instanceof RfFunction && ((RfFunction) arg).isTask()) {
            if (!systemC.isServerRunning()) {
                throw new IllegalStateException("Error: DPI-C Server Died!");
            }
            DVTNumber refValue = XVlogContributorUtils.parseNumber(protocol.unpacker.unpackValue().asNumberValue().toBigInteger().toString(), resolvedType, false);
            if (refValue == null) {
                return IELParamValue.UNDEFINED;
            }
            return ELParamValues.ParamValueNumber.create(refValue, arg, null);
        }

        if (resolvedType == null) {
            return IELParamValue.UNDEFINED;
        }

        // Enums are decoded as their base type, matching how pack sent them.
        if (resolvedType instanceof RfStruct && ((RfStruct) resolvedType).isEnum()) {
            resolvedType = ((RfStruct) resolvedType).getEnumBaseType();
        }

        if ((resolvedType instanceof RfStruct)) {
            if (((RfStruct) resolvedType).isPacked()) {
                // A packed struct is read as a logic or bit vector depending on how the type
                // mapper maps the argument; any other mapping yields UNDEFINED without reading
                // from the pipe.
                XAbstractCAPIType capiType = systemC.getTypeMapperManager().mapType(arg);
                if (capiType == XCAPILogicVecValType.LOGIC_VEC_VAL_TYPE) {
                    return unpackLogicVector(value, arg, systemC, protocol);
                }
                if (capiType == XCAPIBitVecValType.INSTANCE) {
                    return unpackBitVector(value, arg, systemC, protocol);
                }
                return IELParamValue.UNDEFINED;
            } else {
                // An unpacked struct is filled in place member by member, so the pipe is read in
                // declaration order. A value that is not an XValueHolder is returned unchanged and
                // nothing is read.
                if (value instanceof XValueHolder) {
                    final Collection<? extends IRfNamedElement> structMembers = resolvedType.xGetLocalMembers();
                    if ((structMembers == null) || structMembers.isEmpty()) {
                        return IELParamValue.UNDEFINED;
                    }
                    for (IRfNamedElement member : structMembers) {
                        // members without an associated type are skipped
                        if (!(member instanceof IRfAssociatedTypeElement)) {
                            continue;
                        }
                        final String memberName = member.getName();
                        final IELParamValue child = ((XValueHolder) value).getValueDirectly(memberName);
                        IRfNamedElement memberType = IXDPICUtils.resolveTypeAlias(((IRfAssociatedTypeElement) member).getResolvedType(true));
                        // The recursion receives the member itself as arg, so a nested vector
                        // member sees a struct as its enclosing scope and does not send a subvalue
                        // count.
                        IELParamValue childNewValue = unpackValue(methodHolder, child, (IRfAssociatedTypeElement) member, memberType);
                        ((XValueHolder) value).putValueDirectly(memberName, childNewValue);
                    }
                    return value;
                } else {
                    return value;
                }
            }
        }

        if (resolvedType instanceof RfListType) {
            DataType elementType = ((RfListType) resolvedType).getDataType();
            // Packed bit arrays and packed logic/reg arrays are read as vectors, just as
            // packTypedValue sent them.
            if ((elementType != null) && "bit".equals(elementType.getType()) && resolvedType.isPackedBitStream()) {
                return unpackBitVector(value, arg, systemC, protocol);
            }
            if ((elementType != null) && (("logic".equals(elementType.getType())) || ("reg".equals(elementType.getType()))) && resolvedType.isPackedBitStream()) {
                return unpackLogicVector(value, arg, systemC, protocol);
            }
            // check if we have a fixed size array with unpacked dimensions
            boolean isFixArray = ((arg.getDataType() != null) && ((DataType) arg.getDataType()).isFixedSizeUnpackedArray()) && ((value instanceof XArrayValueHolder));
            if (isFixArray) {
                XArrayValueHolder arrayValueHolder = (XArrayValueHolder) value;
                // A fixed-size array starts with an "[array]" string; the reply with the flat
                // element count lets the C side know how many elements to send.
                if (!protocol.unpacker.unpackString().equals("[array]")) {
                    evalGuardian.logError("Fail to read fixed size array from C side");
                    return arrayValueHolder;
                }
                protocol.packer.packInt(arrayValueHolder.getFlatSize()).flush();
                // Depth-first walk with a stack of iterators: nested arrays push their own
                // iterator, leaves are read one by one in item order, and an exhausted iterator is
                // popped. For a 2x3 array this reads six leaves, row by row.
                final Deque<Iterator<IELParamValue>> valueStack = new ArrayDeque<>();
                valueStack.push(arrayValueHolder.getItems().iterator());
                IRfNamedElement el = arrayValueHolder.getElementType();
                while (!valueStack.isEmpty()) {
                    Iterator<IELParamValue> oneDimension = valueStack.peek();
                    if (oneDimension.hasNext()) {
                        IELParamValue parValue = oneDimension.next();
                        // if array dimension then push it in stack and unpack next element
                        if (parValue instanceof XArrayValueHolder) {
                            valueStack.push(((XArrayValueHolder) parValue).getItems().iterator());
                            //update el
                            el = ((XArrayValueHolder) parValue).getElementType();
                            continue;
                        } else {
                            //unpack element
                            parValue.applyValue(unpackValue(methodHolder, parValue, arg, el), evalGuardian);
                        }
                    } else {
                        //Remove dimension collection from stack when its enumeration is finished
                        valueStack.pop();
                    }
                }
                return arrayValueHolder;
            }
        }

        // A chandle is read as a long and wrapped in a new chandle holder, which is also stored in
        // the method holder under the argument name.
        if (resolvedType == RfPredefinedScalarType.CHANDLE) {
            if (!systemC.isServerRunning()) {
                return IELParamValue.UNDEFINED;
            }
            final long point = protocol.unpacker.unpackValue().asNumberValue().toBigInteger().longValue();
            final XInstValueHolder instValueHolder = methodHolder.getInstanceHolder();
            XChandleValueHolder ret = new XChandleValueHolder(factory, XNamedElement.fromEvaluator(resolvedType, instValueHolder, true, evalGuardian.isLinterStaticAnalysisMode()),
                    methodHolder.getOuterValue(), instValueHolder, true, point);
            methodHolder.putValueDirectly(arg.getName(), ret);
            return ret;
        }

        // Lists that are not packed bit streams and were not handled as fixed arrays arrive as an
        // int reference, looked up through getArrayHolder.
        if ((resolvedType instanceof RfListType)) {
            final RfListType arrayType = (RfListType) resolvedType;
            if (!arrayType.isPackedBitStream()) {
                final int arrayRef = protocol.unpacker.unpackValue().asNumberValue().toBigInteger().intValue();
                return systemC.getArrayHolder(arrayRef);
            }
        }

        // Two-state integral types arrive as one MessagePack integer and are parsed back as text
        // against the exact type, so signedness and width come from resolvedType.
        if (resolvedType == RfBitVectorScalarType.INT || resolvedType == RfBitVectorScalarType.INT_UNSIGNED ||
                resolvedType == RfBitVectorScalarType.SHORTINT || resolvedType == RfBitVectorScalarType.SHORTINT_UNSIGNED ||
                resolvedType == RfBitVectorScalarType.LONGINT || resolvedType == RfBitVectorScalarType.LONGINT_UNSIGNED ||
                resolvedType == RfBitVectorScalarType.BYTE || resolvedType == RfBitVectorScalarType.BYTE_UNSIGNED ||
                resolvedType == RfBitVectorScalarType.BIT || resolvedType == RfBitVectorScalarType.BIT_SIGNED) {
            DVTNumber refValue = XVlogContributorUtils.parseNumber(protocol.unpacker.unpackValue().asNumberValue().toBigInteger().toString(), resolvedType, false);
            if (refValue == null) {
                return IELParamValue.UNDEFINED;
            }
            return ELParamValues.ParamValueNumber.create(refValue, arg, null);
        }
        if (resolvedType == RfBitVectorScalarType.REG || resolvedType == RfBitVectorScalarType.REG_SIGNED ||
                resolvedType == RfBitVectorScalarType.LOGIC || resolvedType == RfBitVectorScalarType.LOGIC_SIGNED) {
            // Single four-state bits arrive as the byte codes written by packPredefinedValue: 0,
            // 1, 2 for Z and 3 for X; any other byte stops unpacking with an exception.
            byte idx = protocol.unpacker.unpackByte();
            switch (idx) {
                case 0:
                    return ELParamValues.ParamValueNumber.create(VlogBitVector.ZERO_32, arg, null);
                case 1:
                    return ELParamValues.ParamValueNumber.create(VlogBitVector.ONE_32, arg, null);
                case 2:
                    return ELParamValues.ParamValueNumber.create(VlogBitVector.Z_BIT, arg, null);
                case 3:
                    return ELParamValues.ParamValueNumber.create(VlogBitVector.X_BIT, arg, null);
                default:
                    throw new IllegalStateException("Unknown byte value " + idx);
            }
        }
        if (resolvedType == RfRealScalarType.REAL) {
            // Both real kinds are parsed from their decimal text; REAL reads the number as a
            // double and SHORTREAL reads it as a float.
            DVTNumber refValue = XVlogContributorUtils.parseNumber(String.valueOf(protocol.unpacker.unpackValue().asNumberValue().asFloatValue().toDouble()), resolvedType, true);
            if (refValue == null) {
                return IELParamValue.UNDEFINED;
            }
            return ELParamValues.ParamValueNumber.create(refValue, arg, null);
        }
        if (resolvedType == RfRealScalarType.SHORTREAL) {
            DVTNumber refValue = XVlogContributorUtils.parseNumber(String.valueOf(protocol.unpacker.unpackValue().asNumberValue().asFloatValue().toFloat()), resolvedType, true);
            if (refValue == null) {
                return IELParamValue.UNDEFINED;
            }
            return ELParamValues.ParamValueNumber.create(refValue, arg, null);
        }
        if (resolvedType == RfStringType.INSTANCE) {
            return ELUtils.parseParamValue(protocol.unpacker.unpackString());
        }
        // For types listed in STRING_CAPI_TYPE_MAP, only the one named "string" is read; a nil
        // item becomes NULL, and any other listed type yields UNDEFINED without reading.
        if (STRING_CAPI_TYPE_MAP.containsKey(resolvedType)) {
        	String typeName = resolvedType.getName();
            switch (typeName) {
                case "string":
                    if (protocol.unpacker.tryUnpackNil()) {
                        return IELParamValue.NULL;
                    }
                    return ELUtils.parseParamValue(protocol.unpacker.unpackString());
            }
            return IELParamValue.UNDEFINED;
        }
        return IELParamValue.UNDEFINED;
    }

    /*
    Reads one svLogicVecVal value from the pipe.
     */
	public IELParamValue unpackLogicVector(final IELParamValue refValue, final IRfAssociatedTypeElement expectedDecl,
			final XSystemCFactory systemC, final XCPipeProtocol protocol)
			throws IOException {
		// The reference number supplies the width and bit order; without it nothing is read.
		DVTNumber refParamValue = refValue.getNumber();
		if (DVTNumber.isNullOrUndefined(refParamValue)) {
			return IELParamValue.UNDEFINED;
		}
		if (!systemC.isServerRunning()) {
			return IELParamValue.UNDEFINED;
		}

		// consume the 'svLogicVecVal *' tag
		if (!protocol.unpacker.unpackString().equals("svLogicVecVal *")) {
			return IELParamValue.UNDEFINED;
		}

		// since we know expected data size we can determine how many ints we
		// must expect to read from server
		int dataSize = (refParamValue).getWidth();
		// compute number of subvalues in svLogicVecVal
		int nrSubVals = (dataSize / 32) + (dataSize % 32 == 0 ? 0 : 1);
		IRfNamedElement refType = IXDPICUtils.resolveTypeAlias(expectedDecl.getResolvedType(true));
		// zero-width packed structs still read one subvalue
		if ((refType instanceof RfStruct) && ((RfStruct) refType).isPackedBitStream() && (dataSize == 0) && (nrSubVals == 0)) {
			nrSubVals = 1;
		}
		// the subvalue count is not sent for struct members
		if (!(expectedDecl.getEnclosingScope() instanceof RfStruct)) {
			protocol.packer.packInt(nrSubVals).flush();
		}

		EnumMap<MaskType, BitSet> maskMap = new EnumMap<>(MaskType.class);
		BitSet bSet = new BitSet(0);
		BitSet cSet = new BitSet(0);
		BitSet aSet = new BitSet(0);
		// On a non-ascending vector subvalue bit k maps to index k. On an ascending one the index
		// is mirrored: with width 40 the first word's bit 0 lands at index 39, the second word's
		// bit 7 at index 0, and the next bit's index would be -1, which ends that word.
		boolean isLittleEndian = !((VlogBitVector) refParamValue).isAscending();
		int bitIndex = 0;
		for (int i = 0; i < nrSubVals; i++) {
			// Before each word read the server is checked again; if it has stopped, unpacking
			// gives UNDEFINED and nothing more is read.
			if (!systemC.isServerRunning()) {
				return IELParamValue.UNDEFINED;
			}
			// aval word
			int aVal = protocol.unpacker.unpackInt();
			if (!systemC.isServerRunning()) {
				return IELParamValue.UNDEFINED;
			}
			// bval word
			int bVal = protocol.unpacker.unpackInt();
			// Each bit position decodes an aval/bval pair: 1/0 is a one, 1/1 is X, 0/1 is Z and
			// 0/0 leaves all three sets clear, meaning zero.
			for (int bit = 0; bit < 32; bit++) {
				int aBit = aVal >> bit & 1;
				int bBit = bVal >> bit & 1;
				int currentIndex = isLittleEndian ? bitIndex : dataSize - 1 - bitIndex;
				if (currentIndex >= 0) {
					if ((aBit == 1) && (bBit == 0)) {
						// 1
						bSet.set(currentIndex);
					} else if ((aBit == 1) && (bBit == 1)) {
						// x
						cSet.set(currentIndex);
					} else if ((aBit == 0) && (bBit == 1)) {
						// z
						aSet.set(currentIndex);
					}
					bitIndex++;
				} else {
					break;
				}
			}
		}
		// X and Z positions become masks, and the ones set becomes the numeric value, built on top
		// of the reference vector.
		maskMap.put(MaskType.X, VlogBitVector.maskBitsOrNull(dataSize, cSet));
		maskMap.put(MaskType.Z, VlogBitVector.maskBitsOrNull(dataSize, aSet));
		VlogBitVector value = VlogBitVector.withValueAndMasks((VlogBitVector) refParamValue, BitSetUtils.toBigInteger(bSet), maskMap);
		return ELParamValues.ParamValueNumber.ParamValueNumber_Element.create(value, expectedDecl, null);
	}

    /**
	 * Basically the same as unpackLogicVector but read the data from a less
	 * complex message
	 */
    private IELParamValue unpackBitVector(IELParamValue value, IRfAssociatedTypeElement associatedType, XSystemCFactory systemC, XCPipeProtocol protocol) throws IOException {
        // Same preconditions as unpackLogicVector: a defined reference number, a running server
        // and the expected type tag; otherwise UNDEFINED.
        DVTNumber refValue = value.getNumber();
        if (DVTNumber.isNullOrUndefined(refValue)) {
            return IELParamValue.UNDEFINED;
        }
        if (!systemC.isServerRunning()) {
            return IELParamValue.UNDEFINED;
        }
        // consume the 'svBitVecVal *' tag
        if (!protocol.unpacker.unpackString().equals("svBitVecVal *")) {
            return IELParamValue.UNDEFINED;
        }
        final int size = value.getWidth();
        int elementSize = 32;
        // Word count rounds up, so a 40-bit value reads two ints; as for logic vectors, the count
        // is only sent when the argument is not a struct member.
        int subValuesCount = (size / elementSize) + (size % elementSize == 0 ? 0 : 1);
        // the subvalue count is not sent for struct members
        if (!(associatedType.getEnclosingScope() instanceof RfStruct)) {
            protocol.packer.packInt(subValuesCount).flush();
        }
        byte[] byteBuf = new byte[subValuesCount * 4];
        // Words fill the buffer from its end, each written big-endian: with two words the first
        // lands in bytes 4..7 and the second in bytes 0..3, so the first word read is the least
        // significant.
        for (int i = 4 * subValuesCount - 1, j = 0; j < subValuesCount && i >= 0; ++j, i -= 4) {
            if (systemC.isServerRunning()) {
                int vecVal = protocol.unpacker.unpackInt();
                byteBuf[i - 0] = (byte) (vecVal & 0xFF);
                byteBuf[i - 1] = (byte) ((vecVal >> 8) & 0xFF);
                byteBuf[i - 2] = (byte) ((vecVal >> 16) & 0xFF);
                byteBuf[i - 3] = (byte) ((vecVal >> 24) & 0xFF);
            } else {
                return IELParamValue.UNDEFINED;
            }
        }
        // BigInteger(byte[]) reads the buffer as a big-endian two's-complement number; the result
        // takes its remaining properties from the reference vector.
        VlogBitVector value1 = VlogBitVector.withValue((VlogBitVector) value.getNumber(), new BigInteger(byteBuf));
        return ELParamValues.ParamValueNumber.ParamValueNumber_Element.create(value1, associatedType, null);
    }

    /**
     * Sends one call over the pipe: it stores size under suffix, writes the arguments, then for
     * non-imported methods a task marker or the return value, and always ends with a flush.
     */
    public void invokeDpiMethod(final Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments, final XMethodValueHolder methodHolder, final String suffix,
                                final int size, IELParamValue ret) throws Exception {
        IXSystemCFactory systemCFactory = methodHolder.getFactory().getContributor().getSystemCFactory();
        systemCFactory.setIntValue(suffix, size);
        sendArguments(arguments, methodHolder);
        // impl supplies the task flag and return type; it is used only after the import check
        // below.
        final IRfMethodElement impl = methodHolder.findStructHolder();
        final XCPipeProtocol protocol = (XCPipeProtocol) systemCFactory.getServer().getPipeProtocol(XDPICSVCustomMethodsUtils.getThreadIndex(methodHolder.getFactory()));
        // imported methods only flush their arguments
        if (methodHolder instanceof XVlogImportDPICMethodValueHolder) {
            protocol.packer.flush();
            return;
        }
        // tasks send 0; an ignored function return value is not sent
        if (impl.isTask()) {
            protocol.packer.packInt(0);
        }
        else if (ret != IELParamValue.VOID) {
            IRfNamedElement resolvedRetType = IXDPICUtils.resolveTypeAlias(impl.getResolvedType(true));
            if (resolvedRetType == null) {
                throw new UnknownMethodEvaluationException("Unable to send return value of exported method '" + impl +
                        "' associated type is null");
            }
            // The return value is packed with no options and tagged form, the same way as an input
            // argument.
            pack(ret, resolvedRetType, protocol.packer, 0, false);
        }
        protocol.packer.flush();
    }

    /**
     * Forwards a string option to the contributor's SystemC factory.
     */
    public void setStringProperty(final XMethodValueHolder methodHolder, final String key, final String value) {
        methodHolder.getFactory().getContributor().getSystemCFactory().setStringOption(key, value);
    }

    /**
     * Forwards an int option to the contributor's SystemC factory.
     */
    public void setIntProperty(final XMethodValueHolder methodHolder, final String key, int value) {
        methodHolder.getFactory().getContributor().getSystemCFactory().setIntOption(key, value);
    }


}
