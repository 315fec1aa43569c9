/*
 * Stores a replacement string deflate-compressed and inflates it again on each getString call,
 * trading CPU for memory. Null input leaves the byte array null, and an empty string is kept as a
 * zero-length array. That way getString can return null or "" without touching the inflater.
 */
package ro.evvono.vlogdt.parser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A compressed StringReplace implementation. Keeps the replacement text deflate-compressed in
 * fBarr, and inflates it back on each getString call.
 */
public final class CompactStringReplace extends StringReplace {

	private static final long serialVersionUID = 1L;
	public byte[] fBarr;

	public CompactStringReplace(String str, boolean gps) {
		super(gps);
		if (str == null) {
			return;
		}
		
		if (str.isEmpty()) {
			fBarr = new byte[0];
			return;
		}
		
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
				OutputStream deflaterOut = new BufferedOutputStream(
						     new DeflaterOutputStream(baos, true))) {
			deflaterOut.write(str.getBytes());
			// Closing here flushes the buffer and finishes the deflate stream before the bytes are
			// read. Reading earlier would miss the trailing compressed data, and the later close
			// by try-with-resources adds nothing.
			deflaterOut.close();
			fBarr = baos.toByteArray();
		} catch (IOException e) {
			// On failure fBarr stays null, so getString later returns null.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Retrieve the uncompressed string
	 * @return the uncompressed string 
	 */
	@Override
	public String getString() {
		if (fBarr == null) {
			return null;
		}
		
		if (fBarr.length == 0) {
			return "";
		}
		
		try (ByteArrayInputStream bais = new ByteArrayInputStream(fBarr);
				InputStream in = new BufferedInputStream(
						                 new InflaterInputStream(bais))) {
			return IOUtils.toString(in);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Hashes the compressed bytes rather than the text, matching equals; a null array hashes
		// as 0.
		result = prime * result + Arrays.hashCode(fBarr);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CompactStringReplace other = (CompactStringReplace) obj;
		if (!Arrays.equals(fBarr, other.fBarr)) {
			return false;
		}
		return true;
	}

}
