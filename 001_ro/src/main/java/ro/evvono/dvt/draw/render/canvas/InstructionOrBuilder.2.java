package ro.evvono.dvt.draw.render.canvas;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read access to the protobuf instruction message. Each field has a has-method because the fields
 * are optional, and an unset field reads as its default.
 */
public interface InstructionOrBuilder extends
    MessageOrBuilder {

  /**
   * @return Whether the instruction field is set.
   */
  boolean hasInstruction();
  /**
   * @return The instruction.
   */
  String getInstruction();
  /**
   * @return The bytes for instruction.
   */
  ByteString
      getInstructionBytes();

  /**
   * @return Whether the x field is set.
   */
  boolean hasX();
  /**
   * @return The x.
   */
  int getX();

  /**
   * @return Whether the y field is set.
   */
  boolean hasY();
  /**
   * @return The y.
   */
  int getY();

  /**
   * @return Whether the width field is set.
   */
  boolean hasWidth();
  /**
   * @return The width.
   */
  int getWidth();

  /**
   * @return Whether the height field is set.
   */
  boolean hasHeight();
  /**
   * @return The height.
   */
  int getHeight();

  /**
   * @return Whether the x1 field is set.
   */
  boolean hasX1();
  /**
   * @return The x1.
   */
  int getX1();

  /**
   * @return Whether the y1 field is set.
   */
  boolean hasY1();
  /**
   * @return The y1.
   */
  int getY1();

  /**
   * @return Whether the x2 field is set.
   */
  boolean hasX2();
  /**
   * @return The x2.
   */
  int getX2();

  /**
   * @return Whether the y2 field is set.
   */
  boolean hasY2();
  /**
   * @return The y2.
   */
  int getY2();

  /**
   * @return Whether the strokeColor field is set.
   */
  boolean hasStrokeColor();
  /**
   * @return The strokeColor.
   */
  String getStrokeColor();
  /**
   * @return The bytes for strokeColor.
   */
  ByteString
      getStrokeColorBytes();

  /**
   * @return Whether the cap field is set.
   */
  boolean hasCap();
  /**
   * @return The cap.
   */
  String getCap();
  /**
   * @return The bytes for cap.
   */
  ByteString
      getCapBytes();

  /**
   * @return Whether the join field is set.
   */
  boolean hasJoin();
  /**
   * @return The join.
   */
  String getJoin();
  /**
   * @return The bytes for join.
   */
  ByteString
      getJoinBytes();

  /**
   * @return Whether the lineWidth field is set.
   */
  boolean hasLineWidth();
  /**
   * @return The lineWidth.
   */
  int getLineWidth();

  /**
   * @return Whether the text field is set.
   */
  boolean hasText();
  /**
   * @return The text.
   */
  String getText();
  /**
   * @return The bytes for text.
   */
  ByteString
      getTextBytes();

  /**
   * @return Whether the fontWeight field is set.
   */
  boolean hasFontWeight();
  /**
   * @return The fontWeight.
   */
  String getFontWeight();
  /**
   * @return The bytes for fontWeight.
   */
  ByteString
      getFontWeightBytes();

  /**
   * @return Whether the fontName field is set.
   */
  boolean hasFontName();
  /**
   * @return The fontName.
   */
  String getFontName();
  /**
   * @return The bytes for fontName.
   */
  ByteString
      getFontNameBytes();

  /**
   * @return Whether the fillColor field is set.
   */
  boolean hasFillColor();
  /**
   * @return The fillColor.
   */
  String getFillColor();
  /**
   * @return The bytes for fillColor.
   */
  ByteString
      getFillColorBytes();

  /**
   * @return Whether the points field is set.
   */
  boolean hasPoints();
  /**
   * @return The points.
   */
  String getPoints();
  /**
   * @return The bytes for points.
   */
  ByteString
      getPointsBytes();

  /**
   * @return Whether the arcWidth field is set.
   */
  boolean hasArcWidth();
  /**
   * @return The arcWidth.
   */
  int getArcWidth();

  /**
   * @return Whether the arcHeight field is set.
   */
  boolean hasArcHeight();
  /**
   * @return The arcHeight.
   */
  int getArcHeight();

  /**
   * @return Whether the lineStyle field is set.
   */
  boolean hasLineStyle();
  /**
   * @return The lineStyle.
   */
  String getLineStyle();
  /**
   * @return The bytes for lineStyle.
   */
  ByteString
      getLineStyleBytes();

  /**
   * @return Whether the startAngle field is set.
   */
  boolean hasStartAngle();
  /**
   * @return The startAngle.
   */
  int getStartAngle();

  /**
   * @return Whether the arcAngle field is set.
   */
  boolean hasArcAngle();
  /**
   * @return The arcAngle.
   */
  int getArcAngle();

  /**
   * @return Whether the instructionStartIndex field is set.
   */
  boolean hasInstructionStartIndex();
  /**
   * @return The instructionStartIndex.
   */
  int getInstructionStartIndex();

  /**
   * @return Whether the instructionEndIndex field is set.
   */
  boolean hasInstructionEndIndex();
  /**
   * @return The instructionEndIndex.
   */
  int getInstructionEndIndex();

  /**
   * @return Whether the waveOffset field is set.
   */
  boolean hasWaveOffset();
  /**
   * @return The waveOffset.
   */
  int getWaveOffset();
}
