/*
 * Holds the descriptors and reflection accessor tables for the Instruction and Instructions
 * message types, built once from an embedded serialized file descriptor. The static blocks run in
 * source order: the runtime version check first, then building the FileDescriptor, looking up both
 * message types by index, creating their accessor tables and freezing resolved features. The
 * message classes read these package-private fields, so any first access to them forces this
 * initialization to finish beforehand.
 */
package ro.evvono.dvt.draw.render.canvas;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.RuntimeVersion;

public final class InstructionsProto {
  private InstructionsProto() {}
  static {
    // Fails class loading if the protobuf runtime does not accept the major, minor and patch
    // values stated here.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 31,
      /* patch= */ 1,
      /* suffix= */ "",
      InstructionsProto.class.getName());
  }
  /**
   * No extensions are declared, so there is nothing to register; the ExtensionRegistry overload
   * only forwards to this one.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Assigned exactly once in the static block below and read by Instruction and Instructions for
   * their descriptors and accessors.
   */
  static final Descriptors.Descriptor
    instructionDescriptor;
  static final 
    GeneratedMessage.FieldAccessorTable
      instructionFieldAccessorTable;
  static final Descriptors.Descriptor
    instructionsDescriptor;
  static final 
    GeneratedMessage.FieldAccessorTable
      instructionsFieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized file descriptor, split into string chunks; it must stay byte-exact, because
    // any change alters or breaks the schema that the descriptors report.
    String[] descriptorData = {
      "\n\ntest.proto\022\nwaveviewer\"\221\007\n\013Instruction\022" +
      "\030\n\013instruction\030\001 \001(\tH\000\210\001\001\022\016\n\001x\030\002 \001(\005H\001" +
      "\210\001\001\022\016\n\001y\030\003 \001(\005H\002\210\001\001\022\022\n\005width\030\004 \001(\005H\003\210\001\001" +
      "\022\023\n\006height\030\005 \001(\005H\004\210\001\001\022\017\n\002x1\030\006 \001(\005H\005\210\001\001" +
      "\022\017\n\002y1\030\007 \001(\005H\006\210\001\001\022\017\n\002x2\030\010 \001(\005H\007\210\001\001\022\017\n\002" +
      "y2\030\t \001(\005H\010\210\001\001\022\030\n\013strokeColor\030\n \001(\tH\t\210\001" +
      "\001\022\020\n\003cap\030\013 \001(\tH\n\210\001\001\022\021\n\004join\030\014 \001(\tH\013\210\001\001\022" +
      "\026\n\tlineWidth\030\r \001(\005H\014\210\001\001\022\021\n\004text\030\016 \001(\tH" +
      "\r\210\001\001\022\027\n\nfontWeight\030\017 \001(\tH\016\210\001\001\022\025\n\010fontNa" +
      "me\030\020 \001(\tH\017\210\001\001\022\026\n\tfillColor\030\021 \001(\tH\020\210\001\001\022\023" +
      "\n\006points\030\022 \001(\tH\021\210\001\001\022\025\n\010arcWidth\030\023 \001(\005H\022" +
      "\210\001\001\022\026\n\tarcHeight\030\024 \001(\005H\023\210\001\001\022\026\n\tlineStyle" +
      "\030\025 \001(\tH\024\210\001\001\022\027\n\nstartAngle\030\026 \001(\005H\025\210\001\001\022\025\n\b" +
      "arcAngle\030\027 \001(\005H\026\210\001\001\022\"\n\025instructionStartI" +
      "ndex\030\030 \001(\005H\027\210\001\001\022 \n\023instructionEndIndex\030\031" +
      " \001(\005H\030\210\001\001\022\027\n\nwaveOffset\030\032 \001(\005H\031\210\001\001B\016\n\014_in" +
      "structionB\004\n\002_xB\004\n\002_yB\b\n\006_widthB\t\n\007_heig" +
      "htB\005\n\003_x1B\005\n\003_y1B\005\n\003_x2B\005\n\003_y2B\016\n\f_stro" +
      "keColorB\006\n\004_capB\007\n\005_joinB\f\n\n_lineWidthB" +
      "\007\n\005_textB\r\n\013_fontWeightB\013\n\t_fontNameB\014\n" +
      "\n_fillColorB\t\n\007_pointsB\013\n\t_arcWidthB\014\n\n" +
      "_arcHeightB\014\n\n_lineStyleB\r\n\013_startAngleB" +
      "\013\n\t_arcAngleB\030\n\026_instructionStartIndexB\026\n" +
      "\024_instructionEndIndexB\r\n\013_waveOffset\"<\n\014" +
      "Instructions\022,\n\013instruction\030\001 \003(\0132\027.wave" +
      "viewer.InstructionB5\n\036ro.amiq.dvt.draw.re" +
      "nder.canvasB\021InstructionsProtoP\001b\006proto3"
    };
    // Parses the data into a FileDescriptor with an empty dependency array, so the schema refers
    // to no other descriptor files.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    // Message types are looked up by their position in the descriptor; this class uses index 0 for
    // Instruction and index 1 for Instructions.
    instructionDescriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names follow field order, and each one is matched to accessor methods of the same name,
    // for example "X" to getX and setX on the message and its builder.
    instructionFieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        instructionDescriptor,
        new String[] { "Instruction", "X", "Y", "Width", "Height", "X1", "Y1", "X2", "Y2", "StrokeColor", "Cap", "Join", "LineWidth", "Text", "FontWeight", "FontName", "FillColor", "Points", "ArcWidth", "ArcHeight", "LineStyle", "StartAngle", "ArcAngle", "InstructionStartIndex", "InstructionEndIndex", "WaveOffset", });
    instructionsDescriptor =
      getDescriptor().getMessageTypes().get(1);
    instructionsFieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        instructionsDescriptor,
        new String[] { "Instruction", });
    // Finishes resolving features and freezes them before any message class uses the descriptors.
    descriptor.resolveAllFeaturesImmutable();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
