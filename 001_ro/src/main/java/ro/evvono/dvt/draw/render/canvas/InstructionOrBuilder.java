package ro.evvono.dvt.draw.render.canvas;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read view of one drawing instruction. Each optional field has a has-check that tells an unset
 * value apart from the default 0 or empty string.
 * <p>
 * Read access to the protobuf instruction message. Each field has a has-method because the fields
 * are optional, and an unset field reads as its default.
 */
public interface InstructionOrBuilder extends
        com.google.protobuf.MessageOrBuilder {


    boolean hasInstruction();

    java.lang.String getInstruction();

    /**
     * UTF-8 bytes of the tag string.
     */
    com.google.protobuf.ByteString
        getInstructionBytes();

    boolean hasX();

    int getX();

    boolean hasY();

    int getY();

    boolean hasWidth();

    int getWidth();

    boolean hasHeight();

    int getHeight();

    boolean hasX1();

    int getX1();

    boolean hasY1();

    int getY1();

    boolean hasX2();

    int getX2();

    boolean hasY2();

    int getY2();

    boolean hasStrokeColor();

    java.lang.String getStrokeColor();

    com.google.protobuf.ByteString
        getStrokeColorBytes();

    boolean hasCap();

    java.lang.String getCap();

    com.google.protobuf.ByteString
        getCapBytes();

    boolean hasJoin();

    java.lang.String getJoin();

    com.google.protobuf.ByteString
        getJoinBytes();

    boolean hasLineWidth();

    int getLineWidth();

    boolean hasText();

    java.lang.String getText();

    com.google.protobuf.ByteString
        getTextBytes();

    boolean hasFontWeight();

    java.lang.String getFontWeight();

    com.google.protobuf.ByteString
        getFontWeightBytes();

    boolean hasFontName();

    java.lang.String getFontName();

    com.google.protobuf.ByteString
        getFontNameBytes();

    boolean hasFillColor();

    java.lang.String getFillColor();

    com.google.protobuf.ByteString
        getFillColorBytes();

    boolean hasPoints();

    /**
     * Flat coordinate list stored as text, for example "[0, 0, 10, 5]".
     */
    java.lang.String getPoints();

    com.google.protobuf.ByteString
        getPointsBytes();

    boolean hasArcWidth();

    int getArcWidth();

    boolean hasArcHeight();

    int getArcHeight();

    boolean hasLineStyle();

    java.lang.String getLineStyle();

    com.google.protobuf.ByteString
        getLineStyleBytes();

    boolean hasStartAngle();

    int getStartAngle();

    boolean hasArcAngle();

    int getArcAngle();

    /**
     * These index and offset fields are never set by either graphics backend; readers should use
     * the has-checks before trusting them.
     */
    boolean hasInstructionStartIndex();

    int getInstructionStartIndex();

    boolean hasInstructionEndIndex();

    int getInstructionEndIndex();

    boolean hasWaveOffset();

    int getWaveOffset();
}
