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
 * Keeps the replacement text deflate-compressed in fBarr, and inflates it back on each getString
 * call.
 */
public final class CompactStringReplace extends StringReplace {

	private static final long serialVersionUID = 1L;
	public byte[] fBarr;
	
	public CompactStringReplace(String string, boolean regex)
	{	
		super(regex);
		// A null string leaves fBarr null, so getString returns null; an empty string gets a
		// zero-length array and comes back as "".
		if (string == null)
			return;
		
		if (string.isEmpty())
		{
			fBarr = new byte[0];
			return;		
		}
		
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream())
		{
			try (OutputStream dos = new BufferedOutputStream(new DeflaterOutputStream(bos, true)))
			{
				// Encodes with the platform default charset, and IOUtils.toString decodes with the
				// default too, so the text only round-trips when both sides share that charset.
				dos.write(string.getBytes());
				// The stream must be closed before reading bos so the deflater flushes its final
				// block; the outer try-with-resources closes it again.
				dos.close();
				fBarr = bos.toByteArray();
			}
		}
		catch (IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public String getString()
	{
		if (fBarr == null)
			return null;
		
		if (fBarr.length == 0)
			return ""; //$NON-NLS-1$
		
		try (ByteArrayInputStream bis = new ByteArrayInputStream(fBarr))
		{
			try (InputStream in = new BufferedInputStream(new InflaterInputStream(bis)))
			{
				return IOUtils.toString(in);
			}
		} 
		catch (IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(fBarr);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CompactStringReplace other = (CompactStringReplace) obj;
		// Equality compares the compressed bytes rather than the decoded text.
		if (!Arrays.equals(fBarr, other.fBarr))
			return false;
		return true;
	}
	
	
}
