package ro.evvono.dvt.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
