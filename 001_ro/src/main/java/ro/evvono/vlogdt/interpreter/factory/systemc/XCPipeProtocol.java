/*
 * Links the interpreter to an external process through two channel files under /tmp, numbered by
 * connection. Commands are written MessagePack-encoded to the .in file and replies are read from
 * the .out file. The constructor opens the write side first and the read side second, waiting for
 * each file with bounded retries. It then wraps the two streams in a packer and an unpacker.
 * Everything it opens is recorded in closeables so that cleanup can close it and then delete both
 * files.
 */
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

public class XCPipeProtocol implements IXCPipeProtocol {

     /**
      * Each channel gets up to 50 retries after the first failed open, 500 ms apart, so about 25
      * seconds of waiting before the error is logged.
      */
     private static final int MAX_RETRIES = 50 ;
     /**
      * With connectionNumber 3 this gives /tmp/channel3.in, and /tmp/channel3.out for the reply
      * side.
      */
     private static final String INPUT_PATH_FORMAT = "/tmp/channel%d.in";
     private static final String OUTPUT_PATH_FORMAT = "/tmp/channel%d.out";

     /**
      * Built by the private no-argument constructor, so its streams, coders, paths and files all
      * stay null.
      */
     public static final XCPipeProtocol INSTANCE = new XCPipeProtocol();

     /**
      * Writes to the .in file, which is the other process's input, despite being an output stream.
      */
     public BufferedOutputStream inputChannelStream;
     public BufferedInputStream outputChannelStream;
     public MessagePacker packer;
     public MessageUnpacker unpacker;
     /**
      * Filled in open order: write stream, read stream, packer, unpacker; cleanup closes them in
      * that same order.
      */
     private List<Closeable> closeables = new ArrayList<Closeable>();
     private String inPath;
     private String outPath;
     private File inFile;
     private File outFile;

     private XCPipeProtocol()
     {
     }

     public XCPipeProtocol (int selfInstance, int connectionNumber) throws IOException
     {
         inPath = String.format(INPUT_PATH_FORMAT,connectionNumber);
         outPath = String.format(OUTPUT_PATH_FORMAT,connectionNumber);

         inFile = new File(inPath);
         outFile = new File(outPath);
         int retryCounter=0;

         while (true) {
             try {
                 inputChannelStream = new BufferedOutputStream(new FileOutputStream(inPath));
             } catch (Exception e) {
                 // Post-increment compares the old count, so attempts 0 through 49 sleep and
                 // retry, and the 51st failure is logged and the loop ends.
                 if(retryCounter++<MAX_RETRIES) {
                     try {
                         Thread.sleep(500);
                     } catch (InterruptedException e1) {
                     }
                     continue;
                 }
                 DVTLogger.INSTANCE.logError(e);
             }
             break;
         }
         closeables.add(inputChannelStream);
         retryCounter = 0;

         while (true) {
             try {
                 outputChannelStream = new BufferedInputStream(new FileInputStream(outPath));
             } catch (Exception e) {
                 if(retryCounter++ < MAX_RETRIES) {
                     try {
                         Thread.sleep(500);
                     } catch (InterruptedException e1) {
                     }
                     continue;
                 }
                 DVTLogger.INSTANCE.logError(e);
             }
             break;
         }

         closeables.add(outputChannelStream);
         // The packer writes through the buffered .in stream and the unpacker reads through the
         // buffered .out stream.
         packer = MessagePack.newDefaultPacker(inputChannelStream);
         closeables.add(packer);
         unpacker = MessagePack.newDefaultUnpacker(outputChannelStream);
         closeables.add(unpacker);
     }

     /**
      * IOException on close is dropped silently, while any other exception is logged and the loop
      * goes on to the next closeable.
      */
     public void cleanup() {
         for (Closeable closeable : closeables) {
             try {
                 closeable.close();
             } catch (IOException e) {
                 // ignored
             } catch (Exception e) {
                 DVTLogger.INSTANCE.logError(e);
             }
         }

         // remove both channel files, each independently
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
      * True while a reply of the server waits unread on the output channel, so no new command may
      * be sent yet.
      */
     public boolean isBusy() {
         try {
             // BufferedInputStream.available throws IOException once the stream is closed, and
             // that case is reported as not busy.
             return outputChannelStream != null && outputChannelStream.available() > 0;
         } catch (IOException e) {
             return false;
         }
     }

     /**
      * Returns true when at least one channel file is missing. Both files are checked so that each
      * missing one gets its own log entry.
      */
     public boolean checkChannelsExist() {
         boolean ret = false;
         if (!inFile.exists()) {
             DVTLogger.INSTANCE.logError ("DPI-C input channel '" + inFile + "' does not exist");
             ret = true;
         }
         if (!outFile.exists()) {
             DVTLogger.INSTANCE.logError ("DPI-C output channel '" + outFile + "' does not exist");
             ret = true;
         }
         return ret;
     }
}
