/*
 * Writes a ClassEncap holding one TransientField to bytes with Java object streams, reads it back,
 * and checks that the transient field list still names t.
 */
package ro.evvono.edt.base.model.reflection.ascomputed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A field's class text with the model-typed members it emits as transient, written and read back.
 */
class ClassEncapTest {

	@Test
	void transientFieldsSurviveSerialization() throws Exception {
		ClassEncap encap = new ClassEncap("transient RfType t = null;", "t", "RfType", null, false,
				List.of(new TransientField("RfType", "t")));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream at the end of the try block flushes it, so the bytes are complete
		// before they are read.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(encap);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			// get(0) needs the list to come back non-empty; a null or empty list would fail here.
			assertEquals("t", ((ClassEncap) in.readObject()).getTransientFields().get(0).name);
		}
	}
}
