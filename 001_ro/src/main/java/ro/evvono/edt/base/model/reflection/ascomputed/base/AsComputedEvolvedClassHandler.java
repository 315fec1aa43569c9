/*
 * Keeps one global object alive across recompilations, with its state held in the single enum
 * constant and shared by all callers. init records the project and forgets the previous object.
 * Each later call of getEvolvedRestoredObject rebuilds the object stored last: it serializes that
 * object and reads it back through the compiler's current class loader. Every failure on the way
 * is logged, and the object passed in is then stored and returned instead.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.ascomputed.AsComputedCompiler;

public enum AsComputedEvolvedClassHandler {
	INSTANCE;

	private RfProject fRfProject;
	private Object fLastGlobalObject;
	
	public RfProject getRfProject() {
		return fRfProject;
	}

	public void init(RfProject rfProject) {
		fRfProject = rfProject;
		fLastGlobalObject = null;
	}

	public Object getEvolvedRestoredObject(Object currentGlobalObject) {
		try {
			// On the first call after init there is nothing to restore, so the current object is
			// kept and returned.
			if(fLastGlobalObject == null) {
				fLastGlobalObject = currentGlobalObject;
				return fLastGlobalObject;
			}
			
			// round-trip the previous object through serialization so it is rebuilt with the compiler's class loader
			byte[] ser = serialize(fLastGlobalObject);
			if(ser == null) {
				fLastGlobalObject = currentGlobalObject;
				return fLastGlobalObject;
			}
			
			Object obj = deserialize(ser, AsComputedCompiler.getInstance().getClassLoader());
			if(obj == null) {
				fLastGlobalObject = currentGlobalObject;
				return fLastGlobalObject;
			}
			
			// On success the rebuilt previous object replaces the one passed in, which the caller
			// therefore gets back only when restoring fails.
			fLastGlobalObject = obj;
			return fLastGlobalObject;
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			fLastGlobalObject = currentGlobalObject;
			return fLastGlobalObject;
		}
	}
	
	private byte[] serialize(Object obj) {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		byte[] result = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			bos.close();
			// Reading the bytes after close works because closing a ByteArrayOutputStream keeps
			// its contents; the repeated close in finally has no further effect.
			result = bos.toByteArray();
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			try {
				if(oos != null) {
					oos.close();
				}
				
				if(bos!= null) {
					bos.close();
				}
			} catch (Exception e2) {
				DVTLogger.INSTANCE.logError(e2);
			}
		}
		
		return result;
	}
	
	
	private Object deserialize(byte[] data, final ClassLoader classLoader) {
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		Object res = null;
		try {
			bis = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bis) {
				
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Classes are looked up in the supplied loader without being initialised, so
					// the restored object is built from that loader's versions of its classes.
					Class<?> cls = Class.forName(desc.getName(), false, classLoader);
					if (cls != null) {
						return cls;
					}
					return super.resolveClass(desc);
				}
			};
			
			res = ois.readObject();
			ois.close();
			bis.close();
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			try {
				if(ois != null) {
					ois.close();
				}
				
				if(bis!= null) {
					bis.close();
				}
			} catch (Exception e2) {
				DVTLogger.INSTANCE.logError(e2);
			}
		}
		
		return res;
	}
}
