/*
 * Keeps a list of LightToken objects either as an ArrayList in memory or as a deflate-compressed,
 * Java-serialized byte array. At most one of the two forms is held at a time: serialize writes the
 * list to bytes and drops the list. add and getList call deserialize first whenever the list is
 * null. Failures in either direction are logged and not thrown.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * This class is used to store a list of tokens, which can be kept compressed.
 */
public class LightTokenList implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The list of tokens */
  private ArrayList<LightToken> list;

  /** Used to zip/unzip the list */
  private byte[] serialized;

  /**
   * Once both fields are null, a later add or getList goes through deserialize, which finds no
   * bytes and starts a fresh empty list.
   */
  public void clean() {
    if (list != null) {
      list.clear();
    }
    list = null;
    serialized = null;
  }

  public LightTokenList() {
    list = new ArrayList<LightToken>(0);
  }

  public void add(LightToken token) {
    if (list == null) {
      deserialize();
    }
    list.add(token);
  }

  public List<LightToken> getList() {
    if (list == null) {
      deserialize();
    }
    return list;
  }

  /**
   * Used to zip this light token list
   */
  public void serialize() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try (ObjectOutputStream oos =
      new ObjectOutputStream(new BufferedOutputStream(new DeflaterOutputStream(baos)))) {
      oos.writeObject(list);
      oos.flush();
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
    serialized = baos.toByteArray();
    list = null;
  }

  /** Used to unzip this light token list */
  public void deserialize() {
    // With no stored bytes, any list already present is kept as it is.
    if (serialized == null) {
      if (list == null) {
        list = new ArrayList<LightToken>(0);
      }
      return;
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
    try (ObjectInputStream ois =
      new ObjectInputStream(new BufferedInputStream(new InflaterInputStream(bais)))) {
      list = (ArrayList<LightToken>)ois.readObject();
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
    // The bytes are dropped whether or not reading worked; after a failed read the list falls back
    // to empty.
    serialized = null;
    if (list == null) {
      list = new ArrayList<LightToken>(0);
    }
  }
}
