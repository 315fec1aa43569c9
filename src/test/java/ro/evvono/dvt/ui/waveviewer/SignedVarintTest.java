/*
 * Decodes the same five bytes once through the stream reader and once through the buffer reader,
 * and both must give 1 << 28.
 */
package ro.evvono.dvt.ui.waveviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

/**
 * A 32-bit zigzag value of 2^28 takes five bytes, as the DST and FST value streams store it.
 */
class SignedVarintTest {

	/**
	 * Shared by both tests, so the stream and buffer paths read identical input.
	 */
	private static final byte[] FIVE_BYTES = { (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x02 };

	@Test
	void fiveByteValueDecodesFromStream() throws Exception {
		assertEquals(1 << 28, DVTVCDUtilsCommon.readSignedVarintFromStream(new ByteArrayInputStream(FIVE_BYTES)));
	}

	@Test
	void fiveByteValueDecodesFromBuffer() throws Exception {
		assertEquals(1 << 28, DVTVCDUtilsCommon.readSignedVarint(ByteBuffer.wrap(FIVE_BYTES)));
	}
}
