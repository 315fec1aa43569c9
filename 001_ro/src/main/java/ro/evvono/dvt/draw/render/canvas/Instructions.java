/*
 * Defines a read-only Protocol Buffers message that holds one repeated field of Instruction
 * messages under field number 1, along with a Builder that assembles it and a PARSER that reads it
 * from bytes. A parse goes from any parseFrom overload to PARSER.parsePartialFrom, then to a fresh
 * Builder's mergeFrom(CodedInputStream), which collects each tag-10 entry, and finally to
 * buildPartial, which hands the collected list to a new Instructions. The Builder keeps the list
 * in one of two forms, and only one is live at a time: a plain list in instruction_, whose
 * private-copy status is tracked by bit 0 of bitField0_, or a RepeatedFieldBuilder once nested
 * builders are requested. Descriptors and reflection accessors come from InstructionsProto, and
 * serialized size and hash code are cached after their first computation.
 */
package ro.evvono.dvt.draw.render.canvas;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code ro.evvono.dvt.draw.render.canvas.Instructions}
 */
public final class Instructions extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:ro.evvono.dvt.draw.render.canvas.Instructions)
    InstructionsOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs when the class loads and checks that the linked protobuf runtime accepts the major,
    // minor and patch values declared here; an incompatible runtime makes class loading fail.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 31,
      /* patch= */ 1,
      /* suffix= */ "",
      Instructions.class.getName());
  }
  // Use Instructions.newBuilder() to construct.
  private Instructions(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  private Instructions() {
    // Used only for DEFAULT_INSTANCE, so an empty message reports a count of 0 and its getters
    // never see a null list.
    instruction_ = Collections.emptyList();
  }

  /**
   * Reading this field forces InstructionsProto's static initialization, which builds the
   * descriptor.
   */
  public static final Descriptors.Descriptor
      getDescriptor() { return InstructionsProto.instructionsDescriptor; }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective field accessors to this class and its Builder on first use;
    // descriptor-based get and set calls go through this table.
    return InstructionsProto.instructionsFieldAccessorTable
        .ensureFieldAccessorsInitialized(
            Instructions.class, Instructions.Builder.class);
  }

  /**
   * On the wire, field 1 with length-delimited wire type 2 becomes tag (1 << 3) | 2 = 10, which is
   * the case the Builder's parser matches.
   */
  public static final int INSTRUCTION_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private List<Instruction> instruction_;
  /**
   * <code>repeated .waveviewer.Instruction instruction = 1;</code>
   */
  @Override
  public List<Instruction> getInstructionList() {
    return instruction_;
  }
  /**
   * <code>repeated .waveviewer.Instruction instruction = 1;</code>
   */
  @Override
  public List<? extends InstructionOrBuilder>
      getInstructionOrBuilderList() {
    return instruction_;
  }
  /**
   * <code>repeated .waveviewer.Instruction instruction = 1;</code>
   */
  @Override
  public int getInstructionCount() {
    return instruction_.size();
  }
  /**
   * <code>repeated .waveviewer.Instruction instruction = 1;</code>
   */
  @Override
  public Instruction getInstruction(int index) {
    // An index outside 0 to count minus 1 throws IndexOutOfBoundsException, following the List
    // contract.
    return instruction_.get(index);
  }
  /**
   * <code>repeated .waveviewer.Instruction instruction = 1;</code>
   */
  @Override
  public InstructionOrBuilder getInstructionOrBuilder(
      int index) {
    return instruction_.get(index);
  }

  /**
   * Tri-state cache: -1 means not yet checked, 0 means not initialized, 1 means initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so the first call stores 1 and every later call returns
    // true immediately.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Each element is written as a length-delimited field 1 in list order, and unknown fields are
    // written afterwards so that data read but not understood survives a round trip.
    for (int i = 0; i < instruction_.size(); i++) {
      output.writeMessage(1, instruction_.get(i));
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // A value of -1 means the size has not been computed yet; the result is cached because the
    // message's contents do not change after it is built.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < instruction_.size(); i++) {
      // Counts the tag, the length varint and the body together; for example, an Instruction with
      // a 5-byte body costs 1 + 1 + 5 = 7 bytes.
      size += CodedOutputStream
        .computeMessageSize(1, instruction_.get(i));
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects that are not Instructions are passed to the superclass comparison.
    if (!(obj instanceof Instructions)) {
      return super.equals(obj);
    }
    Instructions other = (Instructions) obj;

    // Lists are compared element by element in order, and then unknown fields are compared, so
    // equal instructions with different unknown fields still make the messages unequal.
    if (!getInstructionList()
        .equals(other.getInstructionList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A cached value of 0 counts as "not computed", so a hash that really comes out as 0 is
    // recalculated on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 19;
    hash = (41 * hash) + getDescriptor().hashCode();
    // The field adds to the hash only when it is non-empty, which makes an empty message hash from
    // just the descriptor and its unknown fields.
    if (getInstructionCount() > 0) {
      hash = (37 * hash) + INSTRUCTION_FIELD_NUMBER;
      hash = (53 * hash) + getInstructionList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER; the byte-based forms report malformed data as
   * InvalidProtocolBufferException.
   */
  public static Instructions parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Instructions parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Instructions parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Instructions parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Instructions parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Instructions parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Instructions parseFrom(InputStream input)
      throws IOException {
    // parseWithIOException passes an underlying stream failure through as a plain IOException
    // instead of a wrapped protobuf exception.
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static Instructions parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static Instructions parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several messages can sit
    // back to back on one stream; it returns null when the stream is already at its end.
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static Instructions parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static Instructions parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static Instructions parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder returns a plain new Builder, so this starts out empty.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(Instructions prototype) {
    // The prototype's list is adopted by reference rather than copied, and bit 0 is left clear so
    // that the first change to the builder copies it.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    // A builder with a parent reports its changes upward, which is how nested builders keep an
    // enclosing builder informed.
    return new Builder(parent);
  }
  /**
   * Protobuf type {@code ro.evvono.dvt.draw.render.canvas.Instructions}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:ro.evvono.dvt.draw.render.canvas.Instructions)
      InstructionsOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return InstructionsProto.instructionsDescriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return InstructionsProto.instructionsFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Instructions.class, Instructions.Builder.class);
    }

    // Construct using ro.evvono.dvt.draw.render.canvas.Instructions.newBuilder()
    private Builder() {

    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // Resetting bitField0_ marks the list as no longer a private copy; when a field builder
      // exists, it owns the list, so instruction_ is set to null and the field builder is cleared
      // instead.
      bitField0_ = 0;
      if (instructionBuilder_ == null) {
        instruction_ = Collections.emptyList();
      } else {
        instruction_ = null;
        instructionBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000001);
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return InstructionsProto.instructionsDescriptor;
    }

    @Override
    public Instructions getDefaultInstanceForType() {
      return Instructions.getDefaultInstance();
    }

    @Override
    public Instructions build() {
      // isInitialized always returns true here, so build gives the same result as buildPartial and
      // does not throw.
      Instructions result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public Instructions buildPartial() {
      // Steps run in a fixed order: construct the message, move the list into it, copy singular
      // bits, then call onBuilt so that the builder's later changes are tracked again.
      Instructions result = new Instructions(this);
      buildInstructionList(result);
      if (bitField0_ != 0) { buildPartialBits(result); }
      onBuilt();
      return result;
    }

    private void buildInstructionList(Instructions result) {
      // A privately copied list is wrapped as unmodifiable and bit 0 is cleared before the message
      // takes it, so the builder's next change copies the list instead of altering one the message
      // now holds.
      if (instructionBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          instruction_ = Collections.unmodifiableList(instruction_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.instruction_ = instruction_;
      } else {
        result.instruction_ = instructionBuilder_.build();
      }
    }

    /**
     * No singular fields exist, so there is nothing to copy; the method is called only when
     * bitField0_ is non-zero.
     */
    private void buildPartialBits(Instructions result) {
    }

    @Override
    public Builder mergeFrom(Message other) {
      // A typed merge is used when possible; any other message type goes through the superclass's
      // descriptor-based merge.
      if (other instanceof Instructions) {
        return mergeFrom((Instructions)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(Instructions other) {
      // Merging the default instance changes nothing, so the method returns early.
      if (other == Instructions.getDefaultInstance()) return this;
      if (instructionBuilder_ == null) {
        if (!other.instruction_.isEmpty()) {
          // An empty builder adopts the other message's list by reference and clears bit 0,
          // deferring any copy; otherwise the list is copied and appended to, so a builder holding
          // [a] merged with [b, c] ends up with [a, b, c].
          if (instruction_.isEmpty()) {
            instruction_ = other.instruction_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureInstructionListIsMutable();
            instruction_.addAll(other.instruction_);
          }
          onChanged();
        }
      } else {
        if (!other.instruction_.isEmpty()) {
          // An empty field builder is dropped so the other list can be adopted without copying; a
          // new field builder is created only if alwaysUseFieldBuilders is set.
          if (instructionBuilder_.isEmpty()) {
            instructionBuilder_.dispose();
            instructionBuilder_ = null;
            instruction_ = other.instruction_;
            bitField0_ = (bitField0_ & ~0x00000001);
            instructionBuilder_ = 
              alwaysUseFieldBuilders ? getInstructionFieldBuilder() : null;
          } else {
            instructionBuilder_.addAllMessages(other.instruction_);
          }
        }
      }
      // Unknown fields are merged as well, so data that cannot be interpreted still carries
      // through.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Tag 0 means the input has ended; tag 10 is field 1; any other tag is kept as an
          // unknown field, and a false result from parseUnknownField means an end-group tag, which
          // ends this message.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              Instruction m =
                  input.readMessage(
                      Instruction.parser(),
                      extensionRegistry);
              if (instructionBuilder_ == null) {
                ensureInstructionListIsMutable();
                instruction_.add(m);
              } else {
                instructionBuilder_.addMessage(m);
              }
              break;
            } // case 10
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the protobuf exception wraps a stream failure, that IOException is rethrown in its
        // place.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails partway, so parents are told about whatever elements were
        // already added.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0 set means instruction_ is this builder's own mutable ArrayList; bit 0 clear means the
     * list may be shared and must be copied before any change.
     */
    private int bitField0_;

    /**
     * Starts as the shared immutable empty list; the first change replaces it with an ArrayList.
     */
    private List<Instruction> instruction_ =
      Collections.emptyList();
    private void ensureInstructionListIsMutable() {
      // Copies the list only when it is not already private and then marks it private, so a list
      // shared with a built message is never modified in place.
      if (!((bitField0_ & 0x00000001) != 0)) {
        instruction_ = new ArrayList<Instruction>(instruction_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Created lazily by getInstructionFieldBuilder; once it is non-null, instruction_ is null and
     * every access goes through it.
     */
    private RepeatedFieldBuilder<
        Instruction, Instruction.Builder, InstructionOrBuilder> instructionBuilder_;

    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public List<Instruction> getInstructionList() {
      if (instructionBuilder_ == null) {
        // Returns a read-only view of the current list; if a later change has to copy the list
        // first, this view keeps showing the old one.
        return Collections.unmodifiableList(instruction_);
      } else {
        return instructionBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public int getInstructionCount() {
      if (instructionBuilder_ == null) {
        return instruction_.size();
      } else {
        return instructionBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Instruction getInstruction(int index) {
      if (instructionBuilder_ == null) {
        return instruction_.get(index);
      } else {
        return instructionBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Builder setInstruction(
        int index, Instruction value) {
      if (instructionBuilder_ == null) {
        // Null is rejected before the list is copied, so a failed call leaves the builder
        // unchanged.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInstructionListIsMutable();
        instruction_.set(index, value);
        onChanged();
      } else {
        instructionBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Builder setInstruction(
        int index, Instruction.Builder builderForValue) {
      if (instructionBuilder_ == null) {
        ensureInstructionListIsMutable();
        // The supplied builder is built right away, so later changes to it do not reach this list.
        instruction_.set(index, builderForValue.build());
        onChanged();
      } else {
        instructionBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Builder addInstruction(Instruction value) {
      if (instructionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInstructionListIsMutable();
        instruction_.add(value);
        onChanged();
      } else {
        instructionBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Builder addInstruction(
        int index, Instruction value) {
      if (instructionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInstructionListIsMutable();
        // Inserts at the given index and shifts later elements; an index equal to the count
        // appends, and a larger index throws.
        instruction_.add(index, value);
        onChanged();
      } else {
        instructionBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Builder addInstruction(
        Instruction.Builder builderForValue) {
      if (instructionBuilder_ == null) {
        ensureInstructionListIsMutable();
        instruction_.add(builderForValue.build());
        onChanged();
      } else {
        instructionBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Builder addInstruction(
        int index, Instruction.Builder builderForValue) {
      if (instructionBuilder_ == null) {
        ensureInstructionListIsMutable();
        instruction_.add(index, builderForValue.build());
        onChanged();
      } else {
        instructionBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Builder addAllInstruction(
        Iterable<? extends Instruction> values) {
      if (instructionBuilder_ == null) {
        ensureInstructionListIsMutable();
        // Appends the elements of values in iteration order after making sure the list is a
        // private copy.
        AbstractMessageLite.Builder.addAll(
            values, instruction_);
        onChanged();
      } else {
        instructionBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Builder clearInstruction() {
      if (instructionBuilder_ == null) {
        // The list is replaced with the shared empty list instead of being cleared in place,
        // because the current list may belong to a built message.
        instruction_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        instructionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Builder removeInstruction(int index) {
      if (instructionBuilder_ == null) {
        ensureInstructionListIsMutable();
        // Removes the element and shifts later ones down by one; an index out of range throws.
        instruction_.remove(index);
        onChanged();
      } else {
        instructionBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Instruction.Builder getInstructionBuilder(
        int index) {
      // Switches the builder permanently into field-builder mode; changes made through the
      // returned builder show up in the next build.
      return getInstructionFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public InstructionOrBuilder getInstructionOrBuilder(
        int index) {
      if (instructionBuilder_ == null) {
        return instruction_.get(index);
      } else {
        return instructionBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public List<? extends InstructionOrBuilder>
         getInstructionOrBuilderList() {
      if (instructionBuilder_ != null) {
        return instructionBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(instruction_);
      }
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Instruction.Builder addInstructionBuilder() {
      // Appends a default Instruction and returns its builder for in-place editing.
      return getInstructionFieldBuilder().addBuilder(
          Instruction.getDefaultInstance());
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public Instruction.Builder addInstructionBuilder(
        int index) {
      return getInstructionFieldBuilder().addBuilder(
          index, Instruction.getDefaultInstance());
    }
    /**
     * <code>repeated .waveviewer.Instruction instruction = 1;</code>
     */
    public List<Instruction.Builder>
         getInstructionBuilderList() {
      return getInstructionFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilder<
        Instruction, Instruction.Builder, InstructionOrBuilder>
        getInstructionFieldBuilder() {
      // Hands over the current list along with whether it is a private copy, so the field builder
      // knows whether it may change that list or must copy it first; instruction_ is then set to
      // null because the field builder now owns the elements.
      if (instructionBuilder_ == null) {
        instructionBuilder_ = new RepeatedFieldBuilder<
            Instruction, Instruction.Builder, InstructionOrBuilder>(
                instruction_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        instruction_ = null;
      }
      return instructionBuilder_;
    }

    // @@protoc_insertion_point(builder_scope:ro.evvono.dvt.draw.render.canvas.Instructions)
  }

  // @@protoc_insertion_point(class_scope:ro.evvono.dvt.draw.render.canvas.Instructions)
  private static final Instructions DEFAULT_INSTANCE;
  static {
    // Created during static initialization before PARSER, because newBuilder and the parser both
    // start from this instance.
    DEFAULT_INSTANCE = new Instructions();
  }

  public static Instructions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<Instructions>
      PARSER = new AbstractParser<Instructions>() {
    @Override
    public Instructions parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse starts from a new empty builder, so no state is shared between calls.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Every failure path attaches the partly built message to the exception, letting callers
        // inspect the elements read before the error; a plain IOException is wrapped so this
        // method throws only InvalidProtocolBufferException.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips any initialization check, which in any case always passes for this
      // message.
      return builder.buildPartial();
    }
  };

  public static Parser<Instructions> parser() {
    return PARSER;
  }

  @Override
  public Parser<Instructions> getParserForType() {
    return PARSER;
  }

  @Override
  public Instructions getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
