package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class MD5InputStreamTest
{
	/** The size recorded for change detection is the byte count, also for multi-byte text. */
	@Test
	void contentLengthIsTheByteCountAndDigestCoversAllBytes() throws Exception
	{
		byte[] bytes = "module m; // \u00e9t\u00e9\nendmodule\n".getBytes(StandardCharsets.UTF_8);
		try (MD5InputStream in = new MD5InputStream(new ByteArrayInputStream(bytes), new File("m.sv")))
		{
			// A 7-byte buffer forces several reads, so the length and the digest must add up
			// across calls.
			byte[] buf = new byte[7];
			while (in.read(buf, 0, buf.length) != -1)
			{
			}
			assertEquals(bytes.length, in.getContent().length());
			assertArrayEquals(MessageDigest.getInstance("MD5").digest(bytes), in.digest2());
		}
	}
}
