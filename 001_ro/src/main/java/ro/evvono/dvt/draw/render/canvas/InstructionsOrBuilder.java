package ro.evvono.dvt.draw.render.canvas;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read-only view shared by Instructions and its Builder, so code can read the instruction list
 * without knowing which of the two it has.
 */
public interface InstructionsOrBuilder extends
    // @@protoc_insertion_point(interface_extends:ro.evvono.dvt.draw.render.canvas.Instructions)
    MessageOrBuilder {

  /**
   * <code>repeated .waveviewer.Instruction instruction = 1;</code>
   */
  List<Instruction>
      getInstructionList();
  /**
   * <code>repeated .waveviewer.Instruction instruction = 1;</code>
   */
  Instruction getInstruction(int index);
  /**
   * <code>repeated .waveviewer.Instruction instruction = 1;</code>
   */
  int getInstructionCount();
  /**
   * <code>repeated .waveviewer.Instruction instruction = 1;</code>
   */
  List<? extends InstructionOrBuilder>
      getInstructionOrBuilderList();
  /**
   * <code>repeated .waveviewer.Instruction instruction = 1;</code>
   */
  InstructionOrBuilder getInstructionOrBuilder(
      int index);
}
