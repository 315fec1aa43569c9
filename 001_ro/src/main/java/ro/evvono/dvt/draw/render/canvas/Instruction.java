/*
 * Holds one record of 26 optional fields, 16 signed 32-bit integers and 10 UTF-8 strings, as an
 * immutable protobuf message with a mutable nested Builder. Each field's presence is one bit in an
 * int bit set, so a field explicitly set to zero or to the empty string differs from an absent one
 * in serialization, equality and hashing. Data enters through Builder setters or
 * Builder.mergeFrom, which decodes wire tags into builder fields and bits; buildPartial then
 * copies only the set fields into a new message. PARSER parses through a fresh Builder, and
 * writeTo and getSerializedSize emit present fields in ascending field-number order.
 */
package ro.evvono.dvt.draw.render.canvas;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Instances come only from the Builder (through buildPartial) or from the private no-argument
 * constructor for the default instance. After that, field values do not change; the only later
 * writes swap a string field between its String and ByteString forms and fill the memoized size,
 * hash and initialization caches.
 */
public final class Instruction extends com.google.protobuf.GeneratedMessage implements
        InstructionOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * super(builder) takes over the builder's unknown fields, but field values and presence bits
     * are not copied here. They arrive afterwards through Builder.buildPartial0, so until that
     * call every field keeps its initializer default and bitField0_ is zero.
     */
    private Instruction(GeneratedMessage.Builder<?> builder) {
        super(builder);
    }

    /**
     * Called only once, to create DEFAULT_INSTANCE in the static block. The assignments match the
     * field initializers, and bitField0_ is left at zero, so every has-method of the default
     * instance returns false and every getter returns 0 or the empty string.
     */
    private Instruction() {
        instruction_ = "";
        strokeColor_ = "";
        cap_ = "";
        join_ = "";
        text_ = "";
        fontWeight_ = "";
        fontName_ = "";
        fillColor_ = "";
        points_ = "";
        lineStyle_ = "";
    }

    /**
     * The same descriptor object is returned by Builder.getDescriptor and
     * Builder.getDescriptorForType, and hashCode mixes its hash into every message hash. This
     * makes two messages with equal fields but different descriptors hash differently.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return InstructionsProto.instructionDescriptor;
    }

    /**
     * Reflection-based access (for example, by field descriptor) goes through this table.
     * ensureFieldAccessorsInitialized binds it to this class and Builder on first use, so the
     * shared table is prepared before any accessor runs.
     */
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return InstructionsProto.instructionFieldAccessorTable
                .ensureFieldAccessorsInitialized(Instruction.class, Builder.class);
    }

    /**
     * Presence bit set: field number n uses bit 1 << (n - 1). For example, strokeColor (field 10)
     * uses 1 << 9 = 0x200, and waveOffset (field 26) uses 1 << 25 = 0x02000000. Only the low 26
     * bits are used. A set bit, not a non-zero value, decides whether a field is written, compared
     * and hashed.
     */
    private int bitField0_;
    public static final int INSTRUCTION_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString of UTF-8 bytes. Parsing stores a String here, while
     * Builder.setInstructionBytes can leave a ByteString. The getters below convert lazily and
     * cache the converted form. The field is volatile, so a swap made by one thread is published
     * as a complete reference to other threads; both forms stand for the same text, so a race only
     * repeats a conversion.
     */
    private volatile Object instruction_ = "";

    /**
     * Presence is separate from content. After setInstruction(""), this returns true and the field
     * is written with a zero-length payload. A message that never set it returns false and writes
     * nothing for field 1.
     */
    @Override
    public boolean hasInstruction() {
        return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * If the cached form is a ByteString, it is decoded once and the resulting String replaces it.
     * Later calls then take the cheap instanceof branch. The bytes were UTF-8-checked by
     * readStringRequireUtf8 or checkByteStringIsUtf8 on the way in, so decoding loses nothing.
     */
    @Override
    public String getInstruction() {
        Object ref = instruction_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            instruction_ = s;
            return s;
        }
    }
    /**
     * This is the mirror of getInstruction. A String is encoded to UTF-8 once and cached as a
     * ByteString. A caller that alternates between the two getters keeps converting back and
     * forth, because each call replaces the cached form.
     */
    @Override
    public com.google.protobuf.ByteString
    getInstructionBytes() {
        Object ref = instruction_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            instruction_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * The field number serves three purposes: it forms the wire tag (2 << 3 | 0 = 16, read in
     * Builder.mergeFrom), it is the number passed to writeInt32, and hashCode mixes it in ahead of
     * the value.
     */
    public static final int X_FIELD_NUMBER = 2;
    /**
     * Stays 0 when absent, so getX alone cannot tell an absent x from an explicit zero; hasX makes
     * that distinction. The same holds for every integer field below.
     */
    private int x_ = 0;
    @Override
    public boolean hasX() {
        // Bit 0x2 is bit 1 and belongs to field number 2, following the rule that field n uses bit
        // 1 << (n - 1). The other has-methods follow the same mapping through 0x02000000.
        return ((bitField0_ & 0x00000002) != 0);
    }
    @Override
    public int getX() {
        return x_;
    }

    public static final int Y_FIELD_NUMBER = 3;
    private int y_ = 0;
    @Override
    public boolean hasY() {
        return ((bitField0_ & 0x00000004) != 0);
    }
    @Override
    public int getY() {
        return y_;
    }

    public static final int WIDTH_FIELD_NUMBER = 4;
    private int width_ = 0;
    @Override
    public boolean hasWidth() {
        return ((bitField0_ & 0x00000008) != 0);
    }
    @Override
    public int getWidth() {
        return width_;
    }

    public static final int HEIGHT_FIELD_NUMBER = 5;
    private int height_ = 0;
    @Override
    public boolean hasHeight() {
        return ((bitField0_ & 0x00000010) != 0);
    }
    @Override
    public int getHeight() {
        return height_;
    }

    public static final int X1_FIELD_NUMBER = 6;
    private int x1_ = 0;
    @Override
    public boolean hasX1() {
        return ((bitField0_ & 0x00000020) != 0);
    }
    @Override
    public int getX1() {
        return x1_;
    }

    public static final int Y1_FIELD_NUMBER = 7;
    private int y1_ = 0;
    @Override
    public boolean hasY1() {
        return ((bitField0_ & 0x00000040) != 0);
    }
    @Override
    public int getY1() {
        return y1_;
    }

    public static final int X2_FIELD_NUMBER = 8;
    private int x2_ = 0;
    @Override
    public boolean hasX2() {
        return ((bitField0_ & 0x00000080) != 0);
    }
    @Override
    public int getX2() {
        return x2_;
    }

    public static final int Y2_FIELD_NUMBER = 9;
    private int y2_ = 0;
    @Override
    public boolean hasY2() {
        return ((bitField0_ & 0x00000100) != 0);
    }
    @Override
    public int getY2() {
        return y2_;
    }

    /**
     * Field 10 is length-delimited, so its wire tag is 10 << 3 | 2 = 82. That value matches case
     * 82 in Builder.mergeFrom.
     */
    public static final int STROKECOLOR_FIELD_NUMBER = 10;
    /**
     * Uses the same String-or-ByteString caching as instruction_. cap_, join_, text_, fontWeight_,
     * fontName_, fillColor_, points_ and lineStyle_ below work identically, each with its own
     * presence bit.
     */
    private volatile Object strokeColor_ = "";
    @Override
    public boolean hasStrokeColor() {
        return ((bitField0_ & 0x00000200) != 0);
    }
    @Override
    public String getStrokeColor() {
        Object ref = strokeColor_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            strokeColor_ = s;
            return s;
        }
    }
    @Override
    public com.google.protobuf.ByteString getStrokeColorBytes() {
        Object ref = strokeColor_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            strokeColor_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Wire tag 11 << 3 | 2 = 90, which is case 90 in the parser.
     */
    public static final int CAP_FIELD_NUMBER = 11;
    private volatile Object cap_ = "";
    @Override
    public boolean hasCap() {
        return ((bitField0_ & 0x00000400) != 0);
    }
    @Override
    public String getCap() {
        Object ref = cap_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            cap_ = s;
            return s;
        }
    }
    @Override
    public com.google.protobuf.ByteString getCapBytes() {
        Object ref = cap_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            cap_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int JOIN_FIELD_NUMBER = 12;
    private volatile Object join_ = "";
    @Override
    public boolean hasJoin() {
        return ((bitField0_ & 0x00000800) != 0);
    }
    @Override
    public String getJoin() {
        Object ref = join_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            join_ = s;
            return s;
        }
    }
    @Override
    public com.google.protobuf.ByteString getJoinBytes() {
        Object ref = join_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            join_ =b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * This is a varint field, so its tag is 13 << 3 | 0 = 104.
     */
    public static final int LINEWIDTH_FIELD_NUMBER = 13;
    /**
     * Stored and written as a signed int32 with no range check. A negative width is kept as given
     * and costs ten varint bytes on the wire.
     */
    private int lineWidth_ = 0;
    @Override
    public boolean hasLineWidth() {
        return ((bitField0_ & 0x00001000) != 0);
    }
    @Override
    public int getLineWidth() {
        return lineWidth_;
    }

    /**
     * Tag 14 << 3 | 2 = 114. Text of any length, including the empty string, is stored once its
     * bytes are valid UTF-8.
     */
    public static final int TEXT_FIELD_NUMBER = 14;
    private volatile Object text_ = "";
    @Override
    public boolean hasText() {
        return ((bitField0_ & 0x00002000) != 0);
    }
    @Override
    public String getText() {
        Object ref = text_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            text_ = s;
            return s;
        }
    }
    @Override
    public com.google.protobuf.ByteString getTextBytes() {
        Object ref = text_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            text_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Field numbers from 16 upward produce tags of 128 or more, so their tags take two varint
     * bytes instead of one. For this field the tag is 15 << 3 | 2 = 122, which still fits in one
     * byte.
     */
    public static final int FONTWEIGHT_FIELD_NUMBER = 15;
    private volatile Object fontWeight_ = "";
    @Override
    public boolean hasFontWeight() {
        return ((bitField0_ & 0x00004000) != 0);
    }
    @Override
    public String getFontWeight() {
        Object ref = fontWeight_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            fontWeight_ = s;
            return s;
        }
    }
    @Override
    public com.google.protobuf.ByteString
    getFontWeightBytes() {
        Object ref = fontWeight_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            fontWeight_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Tag 16 << 3 | 2 = 130 is the first tag in this message that needs two varint bytes.
     * getSerializedSize accounts for this through computeStringSize.
     */
    public static final int FONTNAME_FIELD_NUMBER = 16;
    private volatile Object fontName_ = "";
    @Override
    public boolean hasFontName() {
        return ((bitField0_ & 0x00008000) != 0);
    }
    @Override
    public String getFontName() {
        Object ref = fontName_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            fontName_ = s;
            return s;
        }
    }
    @Override
    public com.google.protobuf.ByteString getFontNameBytes() {
        Object ref = fontName_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            fontName_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int FILLCOLOR_FIELD_NUMBER = 17;
    private volatile Object fillColor_ = "";
    @Override
    public boolean hasFillColor() {
        return ((bitField0_ & 0x00010000) != 0);
    }
    @Override
    public String getFillColor() {
        Object ref = fillColor_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            fillColor_ = s;
            return s;
        }
    }
    @Override
    public com.google.protobuf.ByteString getFillColorBytes() {
        Object ref = fillColor_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            fillColor_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Tag 18 << 3 | 2 = 146. The value is held as a single string; nothing in this class parses or
     * validates its contents.
     */
    public static final int POINTS_FIELD_NUMBER = 18;
    private volatile Object points_ = "";
    @Override
    public boolean hasPoints() {
        return ((bitField0_ & 0x00020000) != 0);
    }
    @Override
    public String getPoints() {
        Object ref = points_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            points_ = s;
            return s;
        }
    }
    @Override
    public com.google.protobuf.ByteString getPointsBytes() {
        Object ref = points_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            points_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * A varint field with tag 19 << 3 = 152.
     */
    public static final int ARCWIDTH_FIELD_NUMBER = 19;
    private int arcWidth_ = 0;
    @Override
    public boolean hasArcWidth() {
        return ((bitField0_ & 0x00040000) != 0);
    }
    @Override
    public int getArcWidth() {
        return arcWidth_;
    }

    public static final int ARCHEIGHT_FIELD_NUMBER = 20;
    private int arcHeight_ = 0;
    @Override
    public boolean hasArcHeight() {
        return ((bitField0_ & 0x00080000) != 0);
    }
    @Override
    public int getArcHeight() {
        return arcHeight_;
    }

    /**
     * Tag 21 << 3 | 2 = 170. It is the last string field in the message; fields 22 to 26 are all
     * integers.
     */
    public static final int LINESTYLE_FIELD_NUMBER = 21;
    private volatile Object lineStyle_ = "";
    @Override
    public boolean hasLineStyle() {
        return ((bitField0_ & 0x00100000) != 0);
    }
    @Override
    public String getLineStyle() {
        Object ref = lineStyle_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            lineStyle_ = s;
            return s;
        }
    }
    @Override
    public com.google.protobuf.ByteString getLineStyleBytes() {
        Object ref = lineStyle_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            lineStyle_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Tag 22 << 3 = 176. The angle is stored exactly as given, with no normalization, so 370 and
     * 10 remain distinct values and compare unequal.
     */
    public static final int STARTANGLE_FIELD_NUMBER = 22;
    private int startAngle_ = 0;
    @Override
    public boolean hasStartAngle() {
        return ((bitField0_ & 0x00200000) != 0);
    }
    @Override
    public int getStartAngle() {
        return startAngle_;
    }

    /**
     * Tag 23 << 3 = 184. Any int, positive, negative or zero, is stored as given.
     */
    public static final int ARCANGLE_FIELD_NUMBER = 23;
    private int arcAngle_ = 0;
    @Override
    public boolean hasArcAngle() {
        return ((bitField0_ & 0x00400000) != 0);
    }
    @Override
    public int getArcAngle() {
        return arcAngle_;
    }

    /**
     * Tag 24 << 3 = 192. No code here relates this field to instructionEndIndex, so an end index
     * smaller than the start index is stored and serialized without complaint.
     */
    public static final int INSTRUCTIONSTARTINDEX_FIELD_NUMBER = 24;
    private int instructionStartIndex_ = 0;
    @Override
    public boolean hasInstructionStartIndex() {
        return ((bitField0_ & 0x00800000) != 0);
    }
    @Override
    public int getInstructionStartIndex() {
        return instructionStartIndex_;
    }

    /**
     * Tag 25 << 3 = 200. It is independent of instructionStartIndex in every method of this class.
     */
    public static final int INSTRUCTIONENDINDEX_FIELD_NUMBER = 25;
    private int instructionEndIndex_ = 0;
    @Override
    public boolean hasInstructionEndIndex() {
        return ((bitField0_ & 0x01000000) != 0);
    }
    @Override
    public int getInstructionEndIndex() {
        return instructionEndIndex_;
    }

    /**
     * Field 26 has the highest number. Its tag is 26 << 3 = 208, and its presence bit 0x02000000
     * is the highest bit used in bitField0_.
     */
    public static final int WAVEOFFSET_FIELD_NUMBER = 26;
    private int waveOffset_ = 0;
    @Override
    public boolean hasWaveOffset() {
        return ((bitField0_ & 0x02000000) != 0);
    }
    @Override
    public int getWaveOffset() {
        return waveOffset_;
    }

    /**
     * Tri-state cache: -1 means not yet computed, 1 means initialized and 0 means not. Nothing in
     * this class ever stores 0, so after the first isInitialized call the value stays at 1.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Every field is optional, so there are no required fields to check and the result is always
     * true. The first call records 1, and every later call returns from the first test.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Emits fields in ascending field-number order and skips any field whose presence bit is
     * clear. For example, a message with only x = 5 and y = 0 set writes tag 16, varint 5, tag 24,
     * varint 0. The output length must agree with getSerializedSize.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // The test is on the presence bit, not on the value, so an explicitly set empty string is
        // still written as tag 10 followed by length 0.
        if (((bitField0_ & 0x00000001) != 0)) {
            // GeneratedMessage.writeString accepts the field in either cached form, a String or a
            // ByteString, so writing never forces a conversion or changes the cached
            // representation.
            GeneratedMessage.writeString(output, 1, instruction_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            // int32 values go out as varints, so a negative value such as -1 is sign-extended and
            // takes ten bytes after the one-byte tag.
            output.writeInt32(2, x_);
        }
        if (((bitField0_ & 0x00000004) != 0)) {
            output.writeInt32(3, y_);
        }
        if (((bitField0_ & 0x00000008) != 0)) {
            output.writeInt32(4, width_);
        }
        if (((bitField0_ & 0x00000010) != 0)) {
            output.writeInt32(5, height_);
        }
        if (((bitField0_ & 0x00000020) != 0)) {
            output.writeInt32(6, x1_);
        }
        if (((bitField0_ & 0x00000040) != 0)) {
            output.writeInt32(7, y1_);
        }
        if (((bitField0_ & 0x00000080) != 0)) {
            output.writeInt32(8, x2_);
        }
        if (((bitField0_ & 0x00000100) != 0)) {
            output.writeInt32(9, y2_);
        }
        if (((bitField0_ & 0x00000200) != 0)) {
            GeneratedMessage.writeString(output, 10, strokeColor_);
        }
        if (((bitField0_ & 0x00000400) != 0)) {
            GeneratedMessage.writeString(output, 11, cap_);
        }
        if (((bitField0_ & 0x00000800) != 0)) {
            GeneratedMessage.writeString(output, 12, join_);
        }
        if (((bitField0_ & 0x00001000) != 0)) {
            output.writeInt32(13, lineWidth_);
        }
        if (((bitField0_ & 0x00002000) != 0)) {
            GeneratedMessage.writeString(output, 14, text_);
        }
        if (((bitField0_ & 0x00004000) != 0)) {
            GeneratedMessage.writeString(output, 15, fontWeight_);
        }
        if (((bitField0_ & 0x00008000) != 0)) {
            GeneratedMessage.writeString(output, 16, fontName_);
        }
        if (((bitField0_ & 0x00010000) != 0)) {
            GeneratedMessage.writeString(output, 17, fillColor_);
        }
        if (((bitField0_ & 0x00020000) != 0)) {
            GeneratedMessage.writeString(output, 18, points_);
        }
        if (((bitField0_ & 0x00040000) != 0)) {
            output.writeInt32(19, arcWidth_);
        }
        if (((bitField0_ & 0x00080000) != 0)) {
            output.writeInt32(20, arcHeight_);
        }
        if (((bitField0_ & 0x00100000) != 0)) {
            GeneratedMessage.writeString(output, 21, lineStyle_);
        }
        if (((bitField0_ & 0x00200000) != 0)) {
            output.writeInt32(22, startAngle_);
        }
        if (((bitField0_ & 0x00400000) != 0)) {
            output.writeInt32(23, arcAngle_);
        }
        if (((bitField0_ & 0x00800000) != 0)) {
            output.writeInt32(24, instructionStartIndex_);
        }
        if (((bitField0_ & 0x01000000) != 0)) {
            output.writeInt32(25, instructionEndIndex_);
        }
        if (((bitField0_ & 0x02000000) != 0)) {
            output.writeInt32(26, waveOffset_);
        }
        // Fields read from the wire but not recognised by the parser are kept and written last.
        // They therefore survive a parse-then-write round trip, though not necessarily at their
        // original positions in the stream.
        getUnknownFields().writeTo(output);
    }

    /**
     * Must count exactly the bytes writeTo produces, using the same presence tests in the same
     * order. Any field added to one method has to be added to the other.
     */
    @Override
    public int getSerializedSize() {
        // memoizedSize, inherited from the protobuf base class, starts at -1. Caching is sound
        // here because field values do not change after build, and the lazy string swaps do not
        // change the encoded bytes.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) != 0)) {
            // computeStringSize adds the tag, the length varint and the UTF-8 byte count. For
            // example, instruction "abc" costs 1 + 1 + 3 = 5 bytes; the same text in fontName
            // (field 16) costs 2 + 1 + 3 = 6 because its tag needs two bytes.
            size += GeneratedMessage.computeStringSize(1, instruction_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            // computeInt32Size adds the tag plus the varint length. For example, x = 5 gives 1 + 1
            // = 2 bytes, x = 300 gives 1 + 2 = 3, and x = -1 gives 1 + 10 = 11.
            size += CodedOutputStream
                    .computeInt32Size(2, x_);
        }
        if (((bitField0_ & 0x00000004) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(3, y_);
        }
        if (((bitField0_ & 0x00000008) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(4, width_);
        }
        if (((bitField0_ & 0x00000010) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(5, height_);
        }
        if (((bitField0_ & 0x00000020) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(6, x1_);
        }
        if (((bitField0_ & 0x00000040) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(7, y1_);
        }
        if (((bitField0_ & 0x00000080) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(8, x2_);
        }
        if (((bitField0_ & 0x00000100) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(9, y2_);
        }
        if (((bitField0_ & 0x00000200) != 0)) {
            size += GeneratedMessage.computeStringSize(10, strokeColor_);
        }
        if (((bitField0_ & 0x00000400) != 0)) {
            size += GeneratedMessage.computeStringSize(11, cap_);
        }
        if (((bitField0_ & 0x00000800) != 0)) {
            size += GeneratedMessage.computeStringSize(12, join_);
        }
        if (((bitField0_ & 0x00001000) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(13, lineWidth_);
        }
        if (((bitField0_ & 0x00002000) != 0)) {
            size += GeneratedMessage.computeStringSize(14, text_);
        }
        if (((bitField0_ & 0x00004000) != 0)) {
            size += GeneratedMessage.computeStringSize(15, fontWeight_);
        }
        if (((bitField0_ & 0x00008000) != 0)) {
            size += GeneratedMessage.computeStringSize(16, fontName_);
        }
        if (((bitField0_ & 0x00010000) != 0)) {
            size += GeneratedMessage.computeStringSize(17, fillColor_);
        }
        if (((bitField0_ & 0x00020000) != 0)) {
            size += GeneratedMessage.computeStringSize(18, points_);
        }
        if (((bitField0_ & 0x00040000) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(19, arcWidth_);
        }
        if (((bitField0_ & 0x00080000) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(20, arcHeight_);
        }
        if (((bitField0_ & 0x00100000) != 0)) {
            size += GeneratedMessage.computeStringSize(21, lineStyle_);
        }
        if (((bitField0_ & 0x00200000) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(22, startAngle_);
        }
        if (((bitField0_ & 0x00400000) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(23, arcAngle_);
        }
        if (((bitField0_ & 0x00800000) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(24, instructionStartIndex_);
        }
        if (((bitField0_ & 0x01000000) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(25, instructionEndIndex_);
        }
        if (((bitField0_ & 0x02000000) != 0)) {
            size += CodedOutputStream
                    .computeInt32Size(26, waveOffset_);
        }
        // Unknown fields are counted last, matching where writeTo emits them.
        size += getUnknownFields().getSerializedSize();
        // Cached without any lock. Two threads racing on this store compute the same number, so
        // either write is correct.
        memoizedSize = size;
        return size;
    }

    /**
     * Two messages are equal only if, field by field, both have the same presence and, where
     * present, the same value, and their unknown fields are equal as well.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Instruction)) {
            // An object that is not an Instruction goes to the inherited comparison rather than
            // straight to false, so the decision for other message types stays with the library.
            return super.equals(obj);
        }
        Instruction other = (Instruction) obj;

        // Presence is compared before values. An absent field and a field explicitly set to its
        // default therefore make two messages unequal, even though their getters return the same
        // value.
        if (hasInstruction() != other.hasInstruction()) return false;
        if (hasInstruction()) {
            // Both getters may convert and cache a ByteString as a String during the comparison,
            // so equals can change the cached form of both messages without changing their
            // meaning.
            if (!getInstruction()
                    .equals(other.getInstruction())) return false;
        }
        if (hasX() != other.hasX()) return false;
        if (hasX()) {
            if (getX()
                    != other.getX()) return false;
        }
        if (hasY() != other.hasY()) return false;
        if (hasY()) {
            if (getY()
                    != other.getY()) return false;
        }
        if (hasWidth() != other.hasWidth()) return false;
        if (hasWidth()) {
            if (getWidth()
                    != other.getWidth()) return false;
        }
        if (hasHeight() != other.hasHeight()) return false;
        if (hasHeight()) {
            if (getHeight()
                    != other.getHeight()) return false;
        }
        if (hasX1() != other.hasX1()) return false;
        if (hasX1()) {
            if (getX1()
                    != other.getX1()) return false;
        }
        if (hasY1() != other.hasY1()) return false;
        if (hasY1()) {
            if (getY1()
                    != other.getY1()) return false;
        }
        if (hasX2() != other.hasX2()) return false;
        if (hasX2()) {
            if (getX2()
                    != other.getX2()) return false;
        }
        if (hasY2() != other.hasY2()) return false;
        if (hasY2()) {
            if (getY2()
                    != other.getY2()) return false;
        }
        if (hasStrokeColor() != other.hasStrokeColor()) return false;
        if (hasStrokeColor()) {
            if (!getStrokeColor()
                    .equals(other.getStrokeColor())) return false;
        }
        if (hasCap() != other.hasCap()) return false;
        if (hasCap()) {
            if (!getCap()
                    .equals(other.getCap())) return false;
        }
        if (hasJoin() != other.hasJoin()) return false;
        if (hasJoin()) {
            if (!getJoin()
                    .equals(other.getJoin())) return false;
        }
        if (hasLineWidth() != other.hasLineWidth()) return false;
        if (hasLineWidth()) {
            if (getLineWidth()
                    != other.getLineWidth()) return false;
        }
        if (hasText() != other.hasText()) return false;
        if (hasText()) {
            if (!getText()
                    .equals(other.getText())) return false;
        }
        if (hasFontWeight() != other.hasFontWeight()) return false;
        if (hasFontWeight()) {
            if (!getFontWeight()
                    .equals(other.getFontWeight())) return false;
        }
        if (hasFontName() != other.hasFontName()) return false;
        if (hasFontName()) {
            if (!getFontName()
                    .equals(other.getFontName())) return false;
        }
        if (hasFillColor() != other.hasFillColor()) return false;
        if (hasFillColor()) {
            if (!getFillColor()
                    .equals(other.getFillColor())) return false;
        }
        if (hasPoints() != other.hasPoints()) return false;
        if (hasPoints()) {
            if (!getPoints()
                    .equals(other.getPoints())) return false;
        }
        if (hasArcWidth() != other.hasArcWidth()) return false;
        if (hasArcWidth()) {
            if (getArcWidth()
                    != other.getArcWidth()) return false;
        }
        if (hasArcHeight() != other.hasArcHeight()) return false;
        if (hasArcHeight()) {
            if (getArcHeight()
                    != other.getArcHeight()) return false;
        }
        if (hasLineStyle() != other.hasLineStyle()) return false;
        if (hasLineStyle()) {
            if (!getLineStyle()
                    .equals(other.getLineStyle())) return false;
        }
        if (hasStartAngle() != other.hasStartAngle()) return false;
        if (hasStartAngle()) {
            if (getStartAngle()
                    != other.getStartAngle()) return false;
        }
        if (hasArcAngle() != other.hasArcAngle()) return false;
        if (hasArcAngle()) {
            if (getArcAngle()
                    != other.getArcAngle()) return false;
        }
        if (hasInstructionStartIndex() != other.hasInstructionStartIndex()) return false;
        if (hasInstructionStartIndex()) {
            if (getInstructionStartIndex()
                    != other.getInstructionStartIndex()) return false;
        }
        if (hasInstructionEndIndex() != other.hasInstructionEndIndex()) return false;
        if (hasInstructionEndIndex()) {
            if (getInstructionEndIndex()
                    != other.getInstructionEndIndex()) return false;
        }
        if (hasWaveOffset() != other.hasWaveOffset()) return false;
        if (hasWaveOffset()) {
            if (getWaveOffset()
                    != other.getWaveOffset()) return false;
        }
        // Unknown fields take part in equality. Two messages parsed from bytes that differ only in
        // unrecognised fields compare unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    /**
     * Uses the same presence rules as equals, so equal messages always produce equal hashes.
     */
    @Override
    public int hashCode() {
        // memoizedHashCode uses 0 to mean "not computed". A message whose hash happens to be
        // exactly 0 is therefore recomputed on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // The seed 19 is mixed with the descriptor hash, so messages with the same field values
        // but different descriptors start from different values.
        int hash = 19;
        hash = (41 * hash) + getDescriptor().hashCode();
        if (hasInstruction()) {
            // Each present field contributes its number and then its value. For example, with only
            // x = 5 set and h0 as the seeded hash, the hash becomes 53 * (37 * h0 + 2) + 5, and
            // then 29 * that + the unknown-fields hash. int arithmetic wraps silently.
            hash = (37 * hash) + INSTRUCTION_FIELD_NUMBER;
            hash = (53 * hash) + getInstruction().hashCode();
        }
        if (hasX()) {
            hash = (37 * hash) + X_FIELD_NUMBER;
            // The int value is added directly without further scrambling. x = 5 and x = -5
            // contribute different terms, and because the field number is mixed in first, equal
            // values in different fields also land differently.
            hash = (53 * hash) + getX();
        }
        if (hasY()) {
            hash = (37 * hash) + Y_FIELD_NUMBER;
            hash = (53 * hash) + getY();
        }
        if (hasWidth()) {
            hash = (37 * hash) + WIDTH_FIELD_NUMBER;
            hash = (53 * hash) + getWidth();
        }
        if (hasHeight()) {
            hash = (37 * hash) + HEIGHT_FIELD_NUMBER;
            hash = (53 * hash) + getHeight();
        }
        if (hasX1()) {
            hash = (37 * hash) + X1_FIELD_NUMBER;
            hash = (53 * hash) + getX1();
        }
        if (hasY1()) {
            hash = (37 * hash) + Y1_FIELD_NUMBER;
            hash = (53 * hash) + getY1();
        }
        if (hasX2()) {
            hash = (37 * hash) + X2_FIELD_NUMBER;
            hash = (53 * hash) + getX2();
        }
        if (hasY2()) {
            hash = (37 * hash) + Y2_FIELD_NUMBER;
            hash = (53 * hash) + getY2();
        }
        if (hasStrokeColor()) {
            hash = (37 * hash) + STROKECOLOR_FIELD_NUMBER;
            hash = (53 * hash) + getStrokeColor().hashCode();
        }
        if (hasCap()) {
            hash = (37 * hash) + CAP_FIELD_NUMBER;
            hash = (53 * hash) + getCap().hashCode();
        }
        if (hasJoin()) {
            hash = (37 * hash) + JOIN_FIELD_NUMBER;
            hash = (53 * hash) + getJoin().hashCode();
        }
        if (hasLineWidth()) {
            hash = (37 * hash) + LINEWIDTH_FIELD_NUMBER;
            hash = (53 * hash) + getLineWidth();
        }
        if (hasText()) {
            hash = (37 * hash) + TEXT_FIELD_NUMBER;
            hash = (53 * hash) + getText().hashCode();
        }
        if (hasFontWeight()) {
            hash = (37 * hash) + FONTWEIGHT_FIELD_NUMBER;
            hash = (53 * hash) + getFontWeight().hashCode();
        }
        if (hasFontName()) {
            hash = (37 * hash) + FONTNAME_FIELD_NUMBER;
            hash = (53 * hash) + getFontName().hashCode();
        }
        if (hasFillColor()) {
            hash = (37 * hash) + FILLCOLOR_FIELD_NUMBER;
            hash = (53 * hash) + getFillColor().hashCode();
        }
        if (hasPoints()) {
            hash = (37 * hash) + POINTS_FIELD_NUMBER;
            hash = (53 * hash) + getPoints().hashCode();
        }
        if (hasArcWidth()) {
            hash = (37 * hash) + ARCWIDTH_FIELD_NUMBER;
            hash = (53 * hash) + getArcWidth();
        }
        if (hasArcHeight()) {
            hash = (37 * hash) + ARCHEIGHT_FIELD_NUMBER;
            hash = (53 * hash) + getArcHeight();
        }
        if (hasLineStyle()) {
            hash = (37 * hash) + LINESTYLE_FIELD_NUMBER;
            hash = (53 * hash) + getLineStyle().hashCode();
        }
        if (hasStartAngle()) {
            hash = (37 * hash) + STARTANGLE_FIELD_NUMBER;
            hash = (53 * hash) + getStartAngle();
        }
        if (hasArcAngle()) {
            hash = (37 * hash) + ARCANGLE_FIELD_NUMBER;
            hash = (53 * hash) + getArcAngle();
        }
        if (hasInstructionStartIndex()) {
            hash = (37 * hash) + INSTRUCTIONSTARTINDEX_FIELD_NUMBER;
            hash = (53 * hash) + getInstructionStartIndex();
        }
        if (hasInstructionEndIndex()) {
            hash = (37 * hash) + INSTRUCTIONENDINDEX_FIELD_NUMBER;
            hash = (53 * hash) + getInstructionEndIndex();
        }
        if (hasWaveOffset()) {
            hash = (37 * hash) + WAVEOFFSET_FIELD_NUMBER;
            hash = (53 * hash) + getWaveOffset();
        }
        // Unknown fields are mixed in last, matching their role in equals.
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload hands off to PARSER. Malformed input raises
     * InvalidProtocolBufferException, and fields present in the input overwrite the defaults one
     * by one.
     */
    public static Instruction parseFrom(
            ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    /**
     * The extension registry is passed through to the parser; Builder.mergeFrom throws
     * NullPointerException if it is null.
     */
    public static Instruction parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Instruction parseFrom(
            ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Instruction parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The whole array is taken as one message. An empty array parses to a message with no fields
     * set, which equals the default instance.
     */
    public static Instruction parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Instruction parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the stream until it ends. parseWithIOException reports underlying I/O failures as
     * IOException rather than wrapping them in a protobuf exception.
     */
    public static Instruction parseFrom(java.io.InputStream input)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input);
    }
    public static Instruction parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from the same stream. When the stream is already at its end, the
     * library returns null instead of a message.
     */
    public static Instruction parseDelimitedFrom(java.io.InputStream input)
            throws IOException {
        return GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static Instruction parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads from the current position of the given coded stream until a zero tag or the end of the
     * input.
     */
    public static Instruction parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input);
    }
    public static Instruction parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Gives reflective callers a fresh Builder, the same as newBuilder().
     */
    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * The default instance is the one case where toBuilder skips merging, so this always returns
     * an empty new Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Starts empty and copies in every field that is set in the prototype, along with the
     * prototype's unknown fields.
     */
    public static Builder newBuilder(Instruction prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * The identity check avoids a merge that would copy nothing. For any other message, mergeFrom
     * copies only the fields whose presence bits are set.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder()
                : new Builder().mergeFrom(this);
    }

    /**
     * A builder made here reports its changes to the given parent. This lets a builder nested
     * inside another message's builder notify its owner when it changes.
     */
    @Override
    protected Builder newBuilderForType(
            AbstractMessage.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Mutable staging area with the same fields, field numbers and presence-bit layout as the
     * message. Its fields are plain rather than volatile. build and buildPartial return new
     * messages, and the builder stays usable afterwards.
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder> implements
            InstructionOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return InstructionsProto.instructionDescriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return InstructionsProto.instructionFieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Instruction.class, Builder.class);
        }

        /**
         * Creates a builder with no parent. All fields start at their initializers and bitField0_
         * at zero.
         */
        private Builder()  {
        }

        private Builder(
                AbstractMessage.BuilderParent parent) {
            super(parent);
        }
        /**
         * Resets every field to its default and clears all presence bits. The builder then builds
         * a message equal to the default instance, apart from any unknown fields handled by
         * super.clear.
         */
        @Override
        public Builder clear() {
            super.clear();
            // The expression 0 & ~0x00000001 evaluates to 0, which clears all 26 presence bits at
            // once, not just bit 0.
            bitField0_ = (0 & ~0x00000001);
            instruction_ = "";
            x_ = 0;
            y_ = 0;
            width_ = 0;
            height_ = 0;
            x1_ = 0;
            y1_ = 0;
            x2_ = 0;
            y2_ = 0;
            strokeColor_ = "";
            cap_ = "";
            join_ = "";
            lineWidth_ = 0;
            text_ = "";
            fontWeight_ = "";
            fontName_ = "";
            fillColor_ = "";
            points_ = "";
            arcWidth_ = 0;
            arcHeight_ = 0;
            lineStyle_ = "";
            startAngle_ = 0;
            arcAngle_ = 0;
            instructionStartIndex_ = 0;
            instructionEndIndex_ = 0;
            waveOffset_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return InstructionsProto.instructionDescriptor;
        }

        @Override
        public Instruction getDefaultInstanceForType() {
            return Instruction.getDefaultInstance();
        }

        /**
         * Instruction.isInitialized always returns true, so this check never throws and build
         * yields the same result as buildPartial.
         */
        @Override
        public Instruction build() {
            Instruction result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * The message constructor takes the unknown fields. buildPartial0 then copies field values
         * only when at least one presence bit is set, so an empty builder yields a message whose
         * fields are all defaults.
         */
        @Override
        public Instruction buildPartial() {
            Instruction result = new Instruction(this);
            if (bitField0_ != 0) { buildPartial0(result); }
            // onBuilt lets the library mark this builder's state as handed off.
            onBuilt();
            return result;
        }

        /**
         * Copies each set field and records its bit in a local mask, then applies the whole mask
         * once at the end. Fields whose bits are clear keep the message's own defaults.
         */
        private void buildPartial0(Instruction result) {
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                // Copies the cached reference as it is, whether String or ByteString. Both types
                // are immutable, so sharing the reference between the builder and the message is
                // sound.
                result.instruction_ = instruction_;
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.x_ = x_;
                to_bitField0_ |= 0x00000002;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.y_ = y_;
                to_bitField0_ |= 0x00000004;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.width_ = width_;
                to_bitField0_ |= 0x00000008;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.height_ = height_;
                to_bitField0_ |= 0x00000010;
            }
            if (((from_bitField0_ & 0x00000020) != 0)) {
                result.x1_ = x1_;
                to_bitField0_ |= 0x00000020;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                result.y1_ = y1_;
                to_bitField0_ |= 0x00000040;
            }
            if (((from_bitField0_ & 0x00000080) != 0)) {
                result.x2_ = x2_;
                to_bitField0_ |= 0x00000080;
            }
            if (((from_bitField0_ & 0x00000100) != 0)) {
                result.y2_ = y2_;
                to_bitField0_ |= 0x00000100;
            }
            if (((from_bitField0_ & 0x00000200) != 0)) {
                result.strokeColor_ = strokeColor_;
                to_bitField0_ |= 0x00000200;
            }
            if (((from_bitField0_ & 0x00000400) != 0)) {
                result.cap_ = cap_;
                to_bitField0_ |= 0x00000400;
            }
            if (((from_bitField0_ & 0x00000800) != 0)) {
                result.join_ = join_;
                to_bitField0_ |= 0x00000800;
            }
            if (((from_bitField0_ & 0x00001000) != 0)) {
                result.lineWidth_ = lineWidth_;
                to_bitField0_ |= 0x00001000;
            }
            if (((from_bitField0_ & 0x00002000) != 0)) {
                result.text_ = text_;
                to_bitField0_ |= 0x00002000;
            }
            if (((from_bitField0_ & 0x00004000) != 0)) {
                result.fontWeight_ = fontWeight_;
                to_bitField0_ |= 0x00004000;
            }
            if (((from_bitField0_ & 0x00008000) != 0)) {
                result.fontName_ = fontName_;
                to_bitField0_ |= 0x00008000;
            }
            if (((from_bitField0_ & 0x00010000) != 0)) {
                result.fillColor_ = fillColor_;
                to_bitField0_ |= 0x00010000;
            }
            if (((from_bitField0_ & 0x00020000) != 0)) {
                result.points_ = points_;
                to_bitField0_ |= 0x00020000;
            }
            if (((from_bitField0_ & 0x00040000) != 0)) {
                result.arcWidth_ = arcWidth_;
                to_bitField0_ |= 0x00040000;
            }
            if (((from_bitField0_ & 0x00080000) != 0)) {
                result.arcHeight_ = arcHeight_;
                to_bitField0_ |= 0x00080000;
            }
            if (((from_bitField0_ & 0x00100000) != 0)) {
                result.lineStyle_ = lineStyle_;
                to_bitField0_ |= 0x00100000;
            }
            if (((from_bitField0_ & 0x00200000) != 0)) {
                result.startAngle_ = startAngle_;
                to_bitField0_ |= 0x00200000;
            }
            if (((from_bitField0_ & 0x00400000) != 0)) {
                result.arcAngle_ = arcAngle_;
                to_bitField0_ |= 0x00400000;
            }
            if (((from_bitField0_ & 0x00800000) != 0)) {
                result.instructionStartIndex_ = instructionStartIndex_;
                to_bitField0_ |= 0x00800000;
            }
            if (((from_bitField0_ & 0x01000000) != 0)) {
                result.instructionEndIndex_ = instructionEndIndex_;
                to_bitField0_ |= 0x01000000;
            }
            if (((from_bitField0_ & 0x02000000) != 0)) {
                result.waveOffset_ = waveOffset_;
                to_bitField0_ |= 0x02000000;
            }
            // The result is new and its bitField0_ is still zero, so after this OR the message's
            // bits equal exactly the builder's bits.
            result.bitField0_ |= to_bitField0_;
        }

        /**
         * Any other Instruction goes through the typed merge. Other message types fall back to the
         * library's reflective merge, which takes this class's descriptor into account.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof Instruction) {
                return mergeFrom((Instruction) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Follows protobuf merge rules: each field set in other overwrites the value here, fields
         * unset in other keep their current values here, and unknown fields are combined.
         */
        public Builder mergeFrom(Instruction other) {
            // The default instance has no set fields, so merging it would change nothing.
            // Returning early also skips the final onChanged call.
            if (other == Instruction.getDefaultInstance()) return this;
            if (other.hasInstruction()) {
                // String fields are copied in their cached form without going through a setter,
                // which avoids a UTF-8 conversion and a second null check. The presence bit is
                // then set by hand.
                instruction_ = other.instruction_;
                bitField0_ |= 0x00000001;
                onChanged();
            }
            if (other.hasX()) {
                // Integer fields go through their setters, which set the value and the bit and
                // call onChanged each time.
                setX(other.getX());
            }
            if (other.hasY()) {
                setY(other.getY());
            }
            if (other.hasWidth()) {
                setWidth(other.getWidth());
            }
            if (other.hasHeight()) {
                setHeight(other.getHeight());
            }
            if (other.hasX1()) {
                setX1(other.getX1());
            }
            if (other.hasY1()) {
                setY1(other.getY1());
            }
            if (other.hasX2()) {
                setX2(other.getX2());
            }
            if (other.hasY2()) {
                setY2(other.getY2());
            }
            if (other.hasStrokeColor()) {
                strokeColor_ = other.strokeColor_;
                bitField0_ |= 0x00000200;
                onChanged();
            }
            if (other.hasCap()) {
                cap_ = other.cap_;
                bitField0_ |= 0x00000400;
                onChanged();
            }
            if (other.hasJoin()) {
                join_ = other.join_;
                bitField0_ |= 0x00000800;
                onChanged();
            }
            if (other.hasLineWidth()) {
                setLineWidth(other.getLineWidth());
            }
            if (other.hasText()) {
                text_ = other.text_;
                bitField0_ |= 0x00002000;
                onChanged();
            }
            if (other.hasFontWeight()) {
                fontWeight_ = other.fontWeight_;
                bitField0_ |= 0x00004000;
                onChanged();
            }
            if (other.hasFontName()) {
                fontName_ = other.fontName_;
                bitField0_ |= 0x00008000;
                onChanged();
            }
            if (other.hasFillColor()) {
                fillColor_ = other.fillColor_;
                bitField0_ |= 0x00010000;
                onChanged();
            }
            if (other.hasPoints()) {
                points_ = other.points_;
                bitField0_ |= 0x00020000;
                onChanged();
            }
            if (other.hasArcWidth()) {
                setArcWidth(other.getArcWidth());
            }
            if (other.hasArcHeight()) {
                setArcHeight(other.getArcHeight());
            }
            if (other.hasLineStyle()) {
                lineStyle_ = other.lineStyle_;
                bitField0_ |= 0x00100000;
                onChanged();
            }
            if (other.hasStartAngle()) {
                setStartAngle(other.getStartAngle());
            }
            if (other.hasArcAngle()) {
                setArcAngle(other.getArcAngle());
            }
            if (other.hasInstructionStartIndex()) {
                setInstructionStartIndex(other.getInstructionStartIndex());
            }
            if (other.hasInstructionEndIndex()) {
                setInstructionEndIndex(other.getInstructionEndIndex());
            }
            if (other.hasWaveOffset()) {
                setWaveOffset(other.getWaveOffset());
            }
            // Unknown fields from other are combined with those already held here rather than
            // replacing them.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        /**
         * The builder has no required fields to check, so it reports itself initialized in every
         * state.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Decodes wire data field by field into this builder. A field number that appears more
         * than once keeps its last value. Bytes before a failure stay applied, which lets PARSER
         * attach a partial message to the error.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Rejects a null registry before reading anything, so the builder is left untouched in
            // that case.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of the input. Any other value is (field number
                    // << 3) | wire type.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 = 1 << 3 | 2, meaning field 1 with length-delimited wire type.
                        // The string fields follow the same pattern at tags 82, 90, 98, 114, 122,
                        // 130, 138, 146 and 170.
                        case 10: {
                            // readStringRequireUtf8 throws on invalid UTF-8, so a String stored
                            // here is always valid text.
                            instruction_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        // Tag 16 = 2 << 3 | 0, meaning field 2 as a varint. A value for field 2
                        // arriving with any other wire type does not match this case and goes to
                        // the default branch instead.
                        case 16: {
                            // readInt32 reads a varint and keeps its low 32 bits, so a ten-byte
                            // encoding of -1 yields -1.
                            x_ = input.readInt32();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        case 24: {
                            y_ = input.readInt32();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 24
                        case 32: {
                            width_ = input.readInt32();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 32
                        case 40: {
                            height_ = input.readInt32();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 40
                        case 48: {
                            x1_ = input.readInt32();
                            bitField0_ |= 0x00000020;
                            break;
                        } // case 48
                        case 56: {
                            y1_ = input.readInt32();
                            bitField0_ |= 0x00000040;
                            break;
                        } // case 56
                        case 64: {
                            x2_ = input.readInt32();
                            bitField0_ |= 0x00000080;
                            break;
                        } // case 64
                        case 72: {
                            y2_ = input.readInt32();
                            bitField0_ |= 0x00000100;
                            break;
                        } // case 72
                        case 82: {
                            strokeColor_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000200;
                            break;
                        } // case 82
                        case 90: {
                            cap_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000400;
                            break;
                        } // case 90
                        case 98: {
                            join_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000800;
                            break;
                        } // case 98
                        case 104: {
                            lineWidth_ = input.readInt32();
                            bitField0_ |= 0x00001000;
                            break;
                        } // case 104
                        case 114: {
                            text_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00002000;
                            break;
                        } // case 114
                        case 122: {
                            fontWeight_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00004000;
                            break;
                        } // case 122
                        // Tag 130 = 16 << 3 | 2. This is the first case whose tag arrives on the
                        // wire as two varint bytes.
                        case 130: {
                            fontName_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00008000;
                            break;
                        } // case 130
                        case 138: {
                            fillColor_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00010000;
                            break;
                        } // case 138
                        case 146: {
                            points_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00020000;
                            break;
                        } // case 146
                        case 152: {
                            arcWidth_ = input.readInt32();
                            bitField0_ |= 0x00040000;
                            break;
                        } // case 152
                        case 160: {
                            arcHeight_ = input.readInt32();
                            bitField0_ |= 0x00080000;
                            break;
                        } // case 160
                        case 170: {
                            lineStyle_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00100000;
                            break;
                        } // case 170
                        case 176: {
                            startAngle_ = input.readInt32();
                            bitField0_ |= 0x00200000;
                            break;
                        } // case 176
                        case 184: {
                            arcAngle_ = input.readInt32();
                            bitField0_ |= 0x00400000;
                            break;
                        } // case 184
                        case 192: {
                            instructionStartIndex_ = input.readInt32();
                            bitField0_ |= 0x00800000;
                            break;
                        } // case 192
                        case 200: {
                            instructionEndIndex_ = input.readInt32();
                            bitField0_ |= 0x01000000;
                            break;
                        } // case 200
                        // Tag 208 = 26 << 3 | 0 belongs to the highest-numbered field.
                        case 208: {
                            waveOffset_ = input.readInt32();
                            bitField0_ |= 0x02000000;
                            break;
                        } // case 208
                        // Unrecognised tags are stored as unknown fields. parseUnknownField
                        // returns false on an end-group tag, and that stops the loop just as a
                        // zero tag does.
                        default: {
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // If the protobuf exception wraps an I/O failure, that original IOException is
                // rethrown instead, so callers see the underlying cause.
                throw e.unwrapIOException();
            } finally {
                // Runs even when parsing fails, so a parent builder still hears about the fields
                // that were merged before the failure.
                onChanged();
            } // finally
            return this;
        }
        /**
         * The builder keeps its own presence bits, using the same layout as the message. They are
         * copied into the message only in buildPartial0.
         */
        private int bitField0_;

        /**
         * Holds either a String or a ByteString, just as in the message, but is not volatile.
         */
        private Object instruction_ = "";

        @Override
        public boolean hasInstruction() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        /**
         * Decodes a cached ByteString once and keeps the String. The bytes were checked as UTF-8
         * when they entered the builder.
         */
        @Override
        public String getInstruction() {
            Object ref = instruction_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                instruction_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * Rejects null with NullPointerException. An empty string is accepted and marks the field
         * present.
         */
        public Builder
        setInstruction(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            instruction_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * Restores the default value, the empty string, and clears the bit, so the field is no
         * longer written or compared.
         */
        public Builder clearInstruction() {
            instruction_ = getDefaultInstance().getInstruction();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }
        /**
         * Checks that the bytes are valid UTF-8 before storing them. Invalid bytes throw here
         * instead of failing later when the message is decoded.
         */
        public Builder
        setInstructionBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            instruction_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * Encodes a cached String to UTF-8 once and keeps the ByteString for later writes and
         * reads.
         */
        @Override
        public com.google.protobuf.ByteString
        getInstructionBytes() {
            Object ref = instruction_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                instruction_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        private int x_ = 0 ;
        @Override
        public boolean hasX() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        @Override
        public int getX() {
            return x_;
        }
        /**
         * Accepts any int, including negatives and zero, and marks the field present even when the
         * value equals the default.
         */
        public Builder setX(int value) {

            x_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * Clears the bit as well as the value, so getX returns 0 and hasX returns false.
         */
        public Builder clearX() {
            bitField0_ = (bitField0_ & ~0x00000002);
            x_ = 0;
            onChanged();
            return this;
        }
        private int y_ = 0 ;
        @Override
        public boolean hasY() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        @Override
        public int getY() {
            return y_;
        }
        public Builder setY(int value) {

            y_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        public Builder clearY() {
            bitField0_ = (bitField0_ & ~0x00000004);
            y_ = 0;
            onChanged();
            return this;
        }
        private int width_ = 0 ;
        @Override
        public boolean hasWidth() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        @Override
        public int getWidth() {
            return width_;
        }
        public Builder setWidth(int value) {

            width_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        public Builder clearWidth() {
            bitField0_ = (bitField0_ & ~0x00000008);
            width_ = 0;
            onChanged();
            return this;
        }
        private int height_ = 0 ;
        @Override
        public boolean hasHeight() {
            return ((bitField0_ & 0x00000010) != 0);
        }
        @Override
        public int getHeight() {
            return height_;
        }
        public Builder setHeight(int value) {

            height_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }
        public Builder clearHeight() {
            bitField0_ = (bitField0_ & ~0x00000010);
            height_ = 0;
            onChanged();
            return this;
        }
        private int x1_ = 0 ;
        @Override
        public boolean hasX1() {
            return ((bitField0_ & 0x00000020) != 0);
        }
        @Override
        public int getX1() {
            return x1_;
        }
        public Builder setX1(int value) {

            x1_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }
        public Builder clearX1() {
            bitField0_ = (bitField0_ & ~0x00000020);
            x1_ = 0;
            onChanged();
            return this;
        }
        private int y1_ = 0 ;
        @Override
        public boolean hasY1() {
            return ((bitField0_ & 0x00000040) != 0);
        }
        @Override
        public int getY1() {
            return y1_;
        }
        public Builder setY1(int value) {

            y1_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }
        public Builder clearY1() {
            bitField0_ = (bitField0_ & ~0x00000040);
            y1_ = 0;
            onChanged();
            return this;
        }
        private int x2_ = 0 ;
        @Override
        public boolean hasX2() {
            return ((bitField0_ & 0x00000080) != 0);
        }
        @Override
        public int getX2() {
            return x2_;
        }
        public Builder setX2(int value) {

            x2_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }
        public Builder clearX2() {
            bitField0_ = (bitField0_ & ~0x00000080);
            x2_ = 0;
            onChanged();
            return this;
        }
        private int y2_ = 0 ;
        @Override
        public boolean hasY2() {
            return ((bitField0_ & 0x00000100) != 0);
        }
        @Override
        public int getY2() {
            return y2_;
        }
        public Builder setY2(int value) {

            y2_ = value;
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }
        public Builder clearY2() {
            bitField0_ = (bitField0_ & ~0x00000100);
            y2_ = 0;
            onChanged();
            return this;
        }
        /**
         * Holds either a String or a ByteString. The same caching applies to the other builder
         * string fields below.
         */
        private Object strokeColor_ = "";
        @Override
        public boolean hasStrokeColor() {
            return ((bitField0_ & 0x00000200) != 0);
        }
        @Override
        public String getStrokeColor() {
            Object ref = strokeColor_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                strokeColor_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * Null is rejected. The value is then stored as given, with no check on its format.
         */
        public Builder
        setStrokeColor(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            strokeColor_ = value;
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }
        /**
         * Resets to the default instance's value, which is the empty string, and clears bit 0x200.
         */
        public Builder clearStrokeColor() {
            strokeColor_ = getDefaultInstance().getStrokeColor();
            bitField0_ = (bitField0_ & ~0x00000200);
            onChanged();
            return this;
        }
        /**
         * Validates the bytes as UTF-8 before keeping them. A failure throws and leaves the old
         * value and bit in place.
         */
        public Builder
        setStrokeColorBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            strokeColor_ = value;
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }
        @Override
        public com.google.protobuf.ByteString
        getStrokeColorBytes() {
            Object ref = strokeColor_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                strokeColor_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        private Object cap_ = "";
        @Override
        public boolean hasCap() {
            return ((bitField0_ & 0x00000400) != 0);
        }
        @Override
        public String getCap() {
            Object ref = cap_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                cap_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        public Builder
        setCap(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            cap_ = value;
            bitField0_ |= 0x00000400;
            onChanged();
            return this;
        }
        public Builder clearCap() {
            cap_ = getDefaultInstance().getCap();
            bitField0_ = (bitField0_ & ~0x00000400);
            onChanged();
            return this;
        }
        public Builder
        setCapBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            cap_ = value;
            bitField0_ |= 0x00000400;
            onChanged();
            return this;
        }
        @Override
        public com.google.protobuf.ByteString
        getCapBytes() {
            Object ref = cap_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                cap_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        private Object join_ = "";
        @Override
        public boolean hasJoin() {
            return ((bitField0_ & 0x00000800) != 0);
        }
        @Override
        public String getJoin() {
            Object ref = join_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                join_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        public Builder
        setJoin(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            join_ = value;
            bitField0_ |= 0x00000800;
            onChanged();
            return this;
        }
        public Builder clearJoin() {
            join_ = getDefaultInstance().getJoin();
            bitField0_ = (bitField0_ & ~0x00000800);
            onChanged();
            return this;
        }
        public Builder
        setJoinBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            join_ = value;
            bitField0_ |= 0x00000800;
            onChanged();
            return this;
        }
        @Override
        public com.google.protobuf.ByteString
        getJoinBytes() {
            Object ref = join_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                join_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Stored exactly as given. Because the bit is separate, an explicit lineWidth of 0 is
         * present and therefore serialized.
         */
        private int lineWidth_ = 0 ;
        @Override
        public boolean hasLineWidth() {
            return ((bitField0_ & 0x00001000) != 0);
        }
        @Override
        public int getLineWidth() {
            return lineWidth_;
        }
        /**
         * No range check; negative widths are stored as given.
         */
        public Builder setLineWidth(int value) {

            lineWidth_ = value;
            bitField0_ |= 0x00001000;
            onChanged();
            return this;
        }
        public Builder clearLineWidth() {
            bitField0_ = (bitField0_ & ~0x00001000);
            lineWidth_ = 0;
            onChanged();
            return this;
        }
        private Object text_ = "";
        @Override
        public boolean hasText() {
            return ((bitField0_ & 0x00002000) != 0);
        }
        @Override
        public String getText() {
            Object ref = text_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                text_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * Any non-null text is accepted, including the empty string and any length.
         */
        public Builder
        setText(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            text_ = value;
            bitField0_ |= 0x00002000;
            onChanged();
            return this;
        }
        public Builder clearText() {
            text_ = getDefaultInstance().getText();
            bitField0_ = (bitField0_ & ~0x00002000);
            onChanged();
            return this;
        }
        /**
         * Throws if the bytes are not valid UTF-8, so the conversion in getText never meets
         * malformed data.
         */
        public Builder
        setTextBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            text_ = value;
            bitField0_ |= 0x00002000;
            onChanged();
            return this;
        }
        @Override
        public com.google.protobuf.ByteString
        getTextBytes() {
            Object ref = text_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                text_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        private Object fontWeight_ = "";
        @Override
        public boolean hasFontWeight() {
            return ((bitField0_ & 0x00004000) != 0);
        }
        @Override
        public String getFontWeight() {
            Object ref = fontWeight_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                fontWeight_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        public Builder
        setFontWeight(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            fontWeight_ = value;
            bitField0_ |= 0x00004000;
            onChanged();
            return this;
        }
        public Builder clearFontWeight() {
            fontWeight_ = getDefaultInstance().getFontWeight();
            bitField0_ = (bitField0_ & ~0x00004000);
            onChanged();
            return this;
        }
        public Builder
        setFontWeightBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            fontWeight_ = value;
            bitField0_ |= 0x00004000;
            onChanged();
            return this;
        }
        @Override
        public com.google.protobuf.ByteString
        getFontWeightBytes() {
            Object ref = fontWeight_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                fontWeight_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        private Object fontName_ = "";
        @Override
        public boolean hasFontName() {
            return ((bitField0_ & 0x00008000) != 0);
        }
        @Override
        public String getFontName() {
            Object ref = fontName_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                fontName_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        public Builder
        setFontName(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            fontName_ = value;
            bitField0_ |= 0x00008000;
            onChanged();
            return this;
        }
        public Builder clearFontName() {
            fontName_ = getDefaultInstance().getFontName();
            bitField0_ = (bitField0_ & ~0x00008000);
            onChanged();
            return this;
        }
        public Builder
        setFontNameBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            fontName_ = value;
            bitField0_ |= 0x00008000;
            onChanged();
            return this;
        }
        @Override
        public com.google.protobuf.ByteString
        getFontNameBytes() {
            Object ref = fontName_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                fontName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        private Object fillColor_ = "";
        @Override
        public boolean hasFillColor() {
            return ((bitField0_ & 0x00010000) != 0);
        }
        @Override
        public String getFillColor() {
            Object ref = fillColor_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                fillColor_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        public Builder
        setFillColor(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            fillColor_ = value;
            bitField0_ |= 0x00010000;
            onChanged();
            return this;
        }
        public Builder clearFillColor() {
            fillColor_ = getDefaultInstance().getFillColor();
            bitField0_ = (bitField0_ & ~0x00010000);
            onChanged();
            return this;
        }
        public Builder
        setFillColorBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            fillColor_ = value;
            bitField0_ |= 0x00010000;
            onChanged();
            return this;
        }
        @Override
        public com.google.protobuf.ByteString
        getFillColorBytes() {
            Object ref = fillColor_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                fillColor_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Holds the points text as one string with no parsing, using the same String-or-ByteString
         * caching.
         */
        private Object points_ = "";
        @Override
        public boolean hasPoints() {
            return ((bitField0_ & 0x00020000) != 0);
        }
        @Override
        public String getPoints() {
            Object ref = points_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                points_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * Stores the text as given. This class puts no structure on its contents.
         */
        public Builder
        setPoints(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            points_ = value;
            bitField0_ |= 0x00020000;
            onChanged();
            return this;
        }
        public Builder clearPoints() {
            points_ = getDefaultInstance().getPoints();
            bitField0_ = (bitField0_ & ~0x00020000);
            onChanged();
            return this;
        }
        public Builder
        setPointsBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            points_ = value;
            bitField0_ |= 0x00020000;
            onChanged();
            return this;
        }
        @Override
        public com.google.protobuf.ByteString
        getPointsBytes() {
            Object ref = points_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                points_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * A plain int with presence tracked by bit 0x40000.
         */
        private int arcWidth_ = 0 ;
        @Override
        public boolean hasArcWidth() {
            return ((bitField0_ & 0x00040000) != 0);
        }
        @Override
        public int getArcWidth() {
            return arcWidth_;
        }
        public Builder setArcWidth(int value) {

            arcWidth_ = value;
            bitField0_ |= 0x00040000;
            onChanged();
            return this;
        }
        public Builder clearArcWidth() {
            bitField0_ = (bitField0_ & ~0x00040000);
            arcWidth_ = 0;
            onChanged();
            return this;
        }
        private int arcHeight_ = 0 ;
        @Override
        public boolean hasArcHeight() {
            return ((bitField0_ & 0x00080000) != 0);
        }
        @Override
        public int getArcHeight() {
            return arcHeight_;
        }
        public Builder setArcHeight(int value) {

            arcHeight_ = value;
            bitField0_ |= 0x00080000;
            onChanged();
            return this;
        }
        public Builder clearArcHeight() {
            bitField0_ = (bitField0_ & ~0x00080000);
            arcHeight_ = 0;
            onChanged();
            return this;
        }
        private Object lineStyle_ = "";
        @Override
        public boolean hasLineStyle() {
            return ((bitField0_ & 0x00100000) != 0);
        }
        @Override
        public String getLineStyle() {
            Object ref = lineStyle_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                lineStyle_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        public Builder
        setLineStyle(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            lineStyle_ = value;
            bitField0_ |= 0x00100000;
            onChanged();
            return this;
        }
        public Builder clearLineStyle() {
            lineStyle_ = getDefaultInstance().getLineStyle();
            bitField0_ = (bitField0_ & ~0x00100000);
            onChanged();
            return this;
        }
        public Builder
        setLineStyleBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            lineStyle_ = value;
            bitField0_ |= 0x00100000;
            onChanged();
            return this;
        }
        @Override
        public com.google.protobuf.ByteString
        getLineStyleBytes() {
            Object ref = lineStyle_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                lineStyle_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Stored exactly as given, with no wrap-around into a fixed range.
         */
        private int startAngle_ = 0 ;
        @Override
        public boolean hasStartAngle() {
            return ((bitField0_ & 0x00200000) != 0);
        }
        @Override
        public int getStartAngle() {
            return startAngle_;
        }
        /**
         * Marks the field present even for 0, so an explicit zero start angle is written to the
         * wire.
         */
        public Builder setStartAngle(int value) {

            startAngle_ = value;
            bitField0_ |= 0x00200000;
            onChanged();
            return this;
        }
        public Builder clearStartAngle() {
            bitField0_ = (bitField0_ & ~0x00200000);
            startAngle_ = 0;
            onChanged();
            return this;
        }
        /**
         * A plain int with presence tracked by bit 0x400000.
         */
        private int arcAngle_ = 0 ;
        @Override
        public boolean hasArcAngle() {
            return ((bitField0_ & 0x00400000) != 0);
        }
        @Override
        public int getArcAngle() {
            return arcAngle_;
        }
        public Builder setArcAngle(int value) {

            arcAngle_ = value;
            bitField0_ |= 0x00400000;
            onChanged();
            return this;
        }
        public Builder clearArcAngle() {
            bitField0_ = (bitField0_ & ~0x00400000);
            arcAngle_ = 0;
            onChanged();
            return this;
        }
        private int instructionStartIndex_ = 0 ;
        @Override
        public boolean hasInstructionStartIndex() {
            return ((bitField0_ & 0x00800000) != 0);
        }
        @Override
        public int getInstructionStartIndex() {
            return instructionStartIndex_;
        }
        /**
         * No check against instructionEndIndex or against negatives; the value is kept exactly as
         * given.
         */
        public Builder setInstructionStartIndex(int value) {

            instructionStartIndex_ = value;
            bitField0_ |= 0x00800000;
            onChanged();
            return this;
        }
        public Builder clearInstructionStartIndex() {
            bitField0_ = (bitField0_ & ~0x00800000);
            instructionStartIndex_ = 0;
            onChanged();
            return this;
        }
        private int instructionEndIndex_ = 0 ;
        @Override
        public boolean hasInstructionEndIndex() {
            return ((bitField0_ & 0x01000000) != 0);
        }
        @Override
        public int getInstructionEndIndex() {
            return instructionEndIndex_;
        }
        /**
         * The value is stored independently of the start index; neither setter reads the other
         * field.
         */
        public Builder setInstructionEndIndex(int value) {

            instructionEndIndex_ = value;
            bitField0_ |= 0x01000000;
            onChanged();
            return this;
        }
        public Builder clearInstructionEndIndex() {
            bitField0_ = (bitField0_ & ~0x01000000);
            instructionEndIndex_ = 0;
            onChanged();
            return this;
        }
        private int waveOffset_ = 0 ;
        @Override
        public boolean hasWaveOffset() {
            return ((bitField0_ & 0x02000000) != 0);
        }
        @Override
        public int getWaveOffset() {
            return waveOffset_;
        }
        /**
         * Sets the highest presence bit in use, 0x02000000.
         */
        public Builder setWaveOffset(int value) {

            waveOffset_ = value;
            bitField0_ |= 0x02000000;
            onChanged();
            return this;
        }
        /**
         * Clears the bit and restores 0, so the message built afterwards omits field 26.
         */
        public Builder clearWaveOffset() {
            bitField0_ = (bitField0_ & ~0x02000000);
            waveOffset_ = 0;
            onChanged();
            return this;
        }

    }
    /**
     * Shared empty message. Builder.clear, the clear methods for string fields, and newBuilder all
     * rely on it.
     */
    private static final Instruction DEFAULT_INSTANCE;
    static {
        // Checks the protobuf runtime against the numbers recorded here before any instance
        // exists. An incompatible runtime makes class initialization fail here, rather than
        // producing errors later on first use.
        RuntimeVersion.validateProtobufGencodeVersion(
                RuntimeVersion.RuntimeDomain.PUBLIC,
                /* major= */ 4,
                /* minor= */ 31,
                /* patch= */ 1,
                /* suffix= */ "",
                Instruction.class.getName());
        // Created after the version check has passed. Because the constructor reads no other
        // static state, declaring PARSER later in the class is harmless.
        DEFAULT_INSTANCE = new Instruction();
    }

    /**
     * Returns the same object on every call. Comparing with == against it lets mergeFrom and
     * toBuilder take their shortcuts.
     */
    public static Instruction getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single shared parser used by every static parseFrom, parser() and getParserForType. It keeps
     * no per-call state and builds a new Builder for each parse.
     */
    private static final Parser<Instruction>
            PARSER = new AbstractParser<Instruction>() {
        @Override
        public Instruction parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            // A fresh builder per call, so concurrent parses do not share mutable state.
            Builder builder = newBuilder();
            try {
                // Decodes the whole input into the builder. Fields may arrive in any order, and a
                // repeated field number keeps its last value.
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Attaches what was decoded before the failure, so callers can inspect the partial
                // message from the exception.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // The message has no required fields, so this branch is not reached through this
                // class's own checks. It still converts such a failure into the same protobuf
                // exception type, with the partial message attached.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other I/O failure is wrapped in a protobuf exception that carries the
                // partial message, so every failure reaches the caller as one exception type.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial rather than build is used. Because isInitialized is always true here,
            // both would give the same message.
            return builder.buildPartial();
        }
    };

    /**
     * Exposes the shared parser for streaming or reflective callers, such as a caller that reads
     * many delimited messages in a row.
     */
    public static Parser<Instruction> parser() {
        return PARSER;
    }

    /**
     * Returns the same shared PARSER, so generic code that starts from a message instance parses
     * exactly as the static parseFrom methods do.
     */
    @Override
    public Parser<Instruction> getParserForType() {
        return PARSER;
    }

    /**
     * The instance-level form of getDefaultInstance, returning the same empty shared message.
     */
    @Override
    public Instruction getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
