package ro.evvono.vlogdt.interpreter.factory.systemc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;

import ro.evvono.dvt.interpreter.dpi.IXCPipeProtocol;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * One channel is a pair of named files under /tmp: the ".in" file is written by this side, the
 * ".out" file is read.
 */
public class XCPipeProtocol implements IXCPipeProtocol {
	/**
	 * Each open is retried up to 50 times with a 500 ms pause, so one open waits about 25 seconds
	 * at most.
	 */
	private static final int MAX_RETRIES = 50; // 50 retries * 500 ms = 25 sec

	private static final String IN_PATH_FORMAT = "/tmp/channel%d.in";
	private static final String OUT_PATH_FORMAT = "/tmp/channel%d.out";

	public static final XCPipeProtocol INSTANCE = new XCPipeProtocol();

	private String inPath;

	private String outPath;

	public BufferedOutputStream inStream;

	public BufferedInputStream outStream;

	public MessagePacker packer;

	public MessageUnpacker unpacker;

	private List<Closeable> closeables = new ArrayList<>();

	private File inFile;
	private File outFile;

	/**
	 * The singleton has no paths or streams; calling close or checkChannels on it would touch null
	 * fields.
	 */
	private XCPipeProtocol() {
		//to create singleton
	}

	public XCPipeProtocol(int portColumnIdx, int entityId) throws IOException {
		// With entityId 3 the paths are /tmp/channel3.in and /tmp/channel3.out.
		this.inPath = String.format(IN_PATH_FORMAT, entityId);
		this.outPath = String.format(OUT_PATH_FORMAT, entityId);

		inFile = new File(inPath);
		outFile = new File(outPath);
		
		int retries = 0;
		while (true) {
			try {
				// The write side is opened first; the read side is only attempted after it
				// succeeds or gives up.
				inStream = new BufferedOutputStream(new FileOutputStream(inPath));
				break;
			} catch (Exception e) {
				if (retries++ < MAX_RETRIES) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						//do nothing
					}
				} else {
					DVTLogger.INSTANCE.logError(e);
					// After the last retry the error is logged and construction goes on, leaving
					// inStream null.
					break;
				}
			}
		}

		closeables.add(inStream);

		retries = 0;
		while (true) {
			try {
				outStream = new BufferedInputStream(new FileInputStream(outPath));
				break;
			} catch (Exception e) {
				if (retries++ < MAX_RETRIES) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						//do nothing
					}
				} else {
					DVTLogger.INSTANCE.logError(e);
					break;
				}
			}
		}

		closeables.add(outStream);

		// Packer and unpacker wrap the streams above, so they are built after both opens finish.
		packer = MessagePack.newDefaultPacker(inStream);

		closeables.add(packer);

		unpacker = MessagePack.newDefaultUnpacker(outStream);

		closeables.add(unpacker);
	}

	/**
	 * Closes in the order the resources were added, then removes both channel files; each failure
	 * is logged and does not stop the rest.
	 */
	public void close() {
		for (Closeable closeable : closeables) {
			try {
				closeable.close();
			} catch (IOException e) {
				//do nothing
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		try {
			Files.deleteIfExists(Paths.get(outPath));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		try {
			Files.deleteIfExists(Paths.get(inPath));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}
	
	/**
	 * Returns true when either channel file is missing, not when both are present.
	 */
	public boolean checkChannels() {
		boolean error = false;
		if(!inFile.exists()) {
			DVTLogger.INSTANCE.logError("DPI-C input channel '"+ inFile +"' does not exist");
			error = true;
		}
		
		if(!outFile.exists()   ) {
			DVTLogger.INSTANCE.logError("DPI-C output channel '"+ outFile +"' does not exist");
			error = true;
		}
		return error;
	}

}
