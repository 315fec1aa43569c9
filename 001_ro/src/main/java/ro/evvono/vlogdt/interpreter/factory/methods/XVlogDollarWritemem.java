/*
 * Writes the elements of a memory argument to a text file in the radix given at construction, for
 * the $writememb and $writememh tasks. invokeOn collects the "filename", "mem", "start_addr" and
 * "end_addr" arguments and hands them to writeMem, which validates them in order, prepares the
 * file, clamps the address range to the memory bounds and walks it in either direction. Failures
 * are logged through the factory's guardian instead of being thrown.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Class implements $writememb and $writememh system tasks
 */
public class XVlogDollarWritemem extends XVlogDollarReadmem {

	public XVlogDollarWritemem(XVlogValueHolderFactory factory, XNamedElement element, IELParamValue declValue, XInstValueHolder parentHolder, int radix, boolean performDeepCopy) {
		super(factory, element, declValue, parentHolder, radix, performDeepCopy);
		this.radix = radix;
		// Radix 2 names the task $writememb; any other radix is reported as $writememh.
		this.taskName = "$writemem" + ((radix == 2) ? "b" : "h");
	}

	@Override
	public void updateValue(String name, IRfNamedElement element, IELParamValue value, boolean appendValue) {
		putValueDirectly(name, value);
	}

	/**
	 * Write the memory contents in the text file
	 */
	@Override
	public IELParamValue invokeOn(IHidOperator caller, IHidEvaluator evaluator, 
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {
		IELParamValue filenamePValue = getValueDirectly("filename");
		IELParamValue memoryPValue = getValueDirectly("mem");
		IELParamValue startAddrPValue = getValueDirectly("start_addr");
		IELParamValue endAddrPValue = getValueDirectly("end_addr");
		writeMem(filenamePValue, memoryPValue, startAddrPValue, endAddrPValue,  radix);
		return IELParamValue.VOID;
	}

	@Override
	public boolean resolveThisValue() {
		return true;
	}

	/**
	 * Returns false after logging when the file is missing and cannot be created, or exists but is
	 * not writable.
	 */
	private boolean prepareFile(String taskname, String fileName) {
		try {
			fileName = getFactory().resolveVariables(fileName);
			File f = new File(fileName);
			boolean fileExists = f.exists();
			if (!fileExists) {
				// When the parent directories are created here, the file itself is left for the
				// output stream to create; when there is no parent or mkdirs fails, createNewFile
				// is tried directly.
				if (f.getParentFile() == null || !f.getParentFile().mkdirs()) {
					if (!f.createNewFile()) {
						getFactory().getGuardian(false).logError(String.valueOf(taskname) + ": Failed to create file '"+fileName+"' \n\u2007" + "\n");
						return false;
					}
				}
			} else {
				if (fileExists && !f.canWrite()) {
					getFactory().getGuardian(false).logError(String.valueOf(taskname) + ": Could not access existing file '"+fileName+"' \n\u2007" + "\n");
					return false;
				}
			}
		} catch (IOException e) {
			getFactory().getGuardian(false).logError(String.valueOf(taskname) + ": Failed to create file '"+fileName+"'");
			return false;
		}
		return true;
	}
	
	/**
	 * Checks run in a fixed order of file name, file preparation, memory, then addresses, and the
	 * first failure logs an error and returns; the file may therefore already exist when a later
	 * memory check fails.
	 */
	public void writeMem(IELParamValue filenamePValue, IELParamValue memoryPValue, IELParamValue startAddrPValue, IELParamValue endAddrPValue, int defaultBase) {
		try {
			if (filenamePValue == null || ELUtils.isEmptyParamValue(filenamePValue)) {
				getFactory().getGuardian(false).logError(this.taskName + ": " + "First argument is not a valid file name");
				return;
			}
			String fileName = resolveFileName(filenamePValue);
			if (fileName == null) {
				getFactory().getGuardian(false).logError(this.taskName + ": " + "First argument is not a valid file name");
				return;
			}
			if (!prepareFile(this.taskName, fileName)) {
				return;
			}
			if (memoryPValue == null || !(memoryPValue instanceof XArrayValueHolder) || ELUtils.isEmptyParamValue(memoryPValue)){
				getFactory().getGuardian(false).logError(this.taskName + ": " + "Second argument is not a valid memory location");
				return;
			}
			XArrayValueHolder memoryHolder = (XArrayValueHolder)memoryPValue;

			// An omitted address is allowed and later defaults to a memory bound; only a given but
			// undefined address stops the task.
			if (startAddrPValue != null && DVTNumber.isNullOrUndefined(startAddrPValue.getNumber())){
				getFactory().getGuardian(false).logError(this.taskName + ": " + "Start address is not a memory adress (valid address range ["+memoryHolder.getRightBound()+": "+memoryHolder.getLeftBound()+"])");
				return;
			}
			if (endAddrPValue != null && DVTNumber.isNullOrUndefined(endAddrPValue.getNumber())){
				getFactory().getGuardian(false).logError(this.taskName + ": " + "End address is not a memory adress (valid address range ["+memoryHolder.getRightBound()+": "+memoryHolder.getLeftBound()+"])");
				return;
			}
			
			int validlr = Math.min(memoryHolder.getRightBound(), memoryHolder.getLeftBound());
			int validrl = Math.max(memoryHolder.getRightBound(), memoryHolder.getLeftBound());
			// Defaults cover the whole memory from its lower to its upper index, whichever bound
			// is declared first.
			int startAddress = startAddrPValue == null ? validlr : startAddrPValue.getIntValue();
			int endAddress   = endAddrPValue == null ? validrl : endAddrPValue.getIntValue();
			
			// Normalize indexes
			boolean reverseDirection = endAddress < startAddress; 
			// Out-of-range addresses only warn; the range is clamped to the memory bounds below.
			if (startAddress < validlr || startAddress > validrl) {
				getFactory().getGuardian(false).logWarning(this.taskName + ": " + "Start address is out of bounds" +" (valid address range ["+memoryHolder.getRightBound()+": "+memoryHolder.getLeftBound()+"])");
			}
			if (endAddress < validlr || endAddress > validrl) {
				getFactory().getGuardian(false).logWarning(this.taskName + ": " + "End address is out of bounds"+" (valid address range ["+memoryHolder.getRightBound()+": "+memoryHolder.getLeftBound()+"])");
			}
			// Example: for bounds 0 and 15 with start 12 and end 4, the direction is reversed,
			// lowIndex is 4, highIndex is 12, and the loop writes indices 12 down to 4. If both
			// addresses lie past the same end, e.g. 20 and 30, lowIndex 20 exceeds highIndex 15
			// and nothing is written.
			int lowIndex  = reverseDirection ? Math.max(validlr, endAddress) : Math.max(validlr, startAddress);
			int highIndex = reverseDirection ? Math.min(validrl, startAddress) : Math.min(validrl, endAddress);
			int initial = reverseDirection ? highIndex : lowIndex;
			int step = reverseDirection ? -1 : +1;
			
			// FileOutputStream opens the file for overwrite, so earlier contents are replaced even
			// when the range is empty.
			try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileName))) {
				try (Writer outputWriter = new BufferedWriter(new OutputStreamWriter(outputStream))) {
					for (int idx=initial; reverseDirection ? idx>lowIndex-1 : idx<highIndex+1; idx+=step) {
						writeElement(memoryHolder, defaultBase, outputWriter, idx);							
					}
				}
			}	
		} catch (Exception ex) {
			// Any exception, including an I/O error while writing, ends the task with an error
			// carrying only the exception message.
			getFactory().getGuardian(false).logError(this.taskName + ": " + ex.getMessage());
		}
	}

	/**
	 * A number element becomes one line; an array element is written through writeValue; an
	 * element of any other kind writes nothing.
	 */
	private void writeElement(XArrayValueHolder memoryHolder, int defaultBase, Writer outputWriter, int idx) throws IOException {
		IELParamValue paramValue = memoryHolder.getItem(idx);
		if (paramValue instanceof ELParamValues.ParamValueNumber) {
			String strValue = paramValue.getNumber().formatBase(defaultBase, false, true);
			outputWriter.write(strValue + System.lineSeparator());
		} else if (paramValue instanceof XArrayValueHolder){
			writeValue(paramValue, defaultBase, outputWriter);
		} 
	}

	/**
	 * Numbers are followed by a space; an array is walked from its left bound to its right bound
	 * in either direction, recursing into each item, and closed by a line separator, so a
	 * two-element row prints "a b " and then a newline.
	 */
	private void writeValue(IELParamValue paramValue, int defaultBase, Writer outputWriter) throws IOException {
		if (paramValue instanceof ELParamValues.ParamValueNumber) {
			String strValue = paramValue.getNumber().formatBase(defaultBase, false, true);
			outputWriter.write(strValue + " ");
		} else {
			int lowIndex  = ((XArrayValueHolder)paramValue).getLeftBound();
			int highIndex = ((XArrayValueHolder)paramValue).getRightBound();
			boolean reverseDirection = lowIndex > highIndex; 
			int step = reverseDirection ? -1 : +1;
			// recursively write the values
			for (int idx=lowIndex; reverseDirection ? idx>=highIndex : idx<=highIndex; idx+=step) {
				writeValue(((XArrayValueHolder)paramValue).getItem(idx), defaultBase, outputWriter);					
			}
			outputWriter.write(System.lineSeparator());
		}
	}
}
