package ro.evvono.dvt.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stream wrapper over DigestInputStream that makes getting the file instance
 * from the stream possible
 * 
 */
public class MD5InputStream extends DigestInputStream {
	private File file = null;
	private boolean closed;
	private final ByteArrayOutputStream content = new ByteArrayOutputStream();

	public MD5InputStream(File file) throws NoSuchAlgorithmException,
			IOException {
		// The digest is updated only by bytes read through this stream, so read the whole stream
		// before calling digest2.
		super(FileInputStreamUtils.openInputStream(file), MessageDigest.getInstance("MD5"));
		this.file = file;
	}

	public MD5InputStream(InputStream stream, File file)
			throws NoSuchAlgorithmException {
		super(stream, MessageDigest.getInstance("MD5"));
		this.file = file;
	}

	public byte[] digest2() throws IOException {
		// Returns the hash of the bytes read so far and resets the digest, so a second call
		// without more reads gives the hash of no input.
		return getMessageDigest().digest();
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1) {
			content.write(b);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) {
			content.write(b, off, n);
		}
		return n;
	}

	/**
	 * The bytes read through this stream so far, one char per byte, so its length is the number
	 * of bytes read (the file size once the stream was read to the end).
	 */
	public String getContent() {
		return new String(content.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	public File getFile() {
		return file;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() throws IOException {
		super.close();
		// Set only after the parent close returns; if closing throws, isClosed stays false.
		closed = true;
	}

}
