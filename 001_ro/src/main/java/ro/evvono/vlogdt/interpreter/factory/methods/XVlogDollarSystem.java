/*
 * Runs a host shell command for a Verilog system method call and returns its exit status as a
 * bit-vector value. Arguments arrive through updateValue, which stores them by member name, and
 * invokeOn later reads the "terminal_command_line" entry from that store. The command runs in the
 * simulator's working directory with the project's merged environment variables. Both output
 * streams are collected on background threads, and text is logged only when the exit code is
 * non-zero.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTProfilingUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarSystem extends XVlogMethodValueHolder {
	public XVlogDollarSystem(XVlogValueHolderFactory p_factory, XNamedElement p_namedElem, IELParamValue p_paramValue, XInstValueHolder p_member, boolean p_isMapPattern) {
		super(p_factory, p_namedElem, p_paramValue, p_member, p_isMapPattern);
	}
	
	@Override
	public BitVectorContext getFieldContext(IRfFieldElement p_fieldElem, IHidObject p_from) {
		// No bit-vector context is given for any field, whatever the source object.
		return null;
	}
	
	@Override
	public void updateValue(String p_memberName, IRfNamedElement p_namedElem, IELParamValue p_val, boolean p_isFork) {
		// The fork flag and named element are ignored, so a later value for the same member name
		// replaces the earlier one.
		putValueDirectly(p_memberName, p_val);
	}
	
	@Override
	public IELParamValue invokeOn(IHidOperator p_operator, IHidEvaluator p_evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> p_byName) {
		IELParamValue commandParamValue = getValueDirectly("terminal_command_line");
		
		// A missing or undefined command launches nothing and returns the same zero bit as a
		// successful run.
		if(ELUtils.isEmptyParamValue(commandParamValue) ||
		   DVTNumber.isNullOrUndefined(commandParamValue.getNumber())) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		}
		
		try {
			// prepare environment maps
			Map<String, String> envMap = BuildConfigManager.getMergedEnvVars(getFactory().getProject());
			// Because a non-null array is passed to exec, the child process gets exactly these
			// "KEY=value" entries instead of inheriting this JVM's environment.
			String[] envStrings = new String[envMap.size()];
			int i = 0;
			for(Map.Entry<String, String> each : envMap.entrySet()) {
				envStrings[i++] = DVTStringUtil.concat(each.getKey(), "=", each.getValue());
			}
		
			String command = commandParamValue.getNumber().toString();
			command = DVTStringUtil.unquoteDouble(command);
			command = DVTStringUtil.unescapeJava(command);

			File loc = new File(getFactory().simulator.getWorkingDir());
			Process p;
			
			// The single-string exec splits the command on whitespace and uses no shell, so pipes
			// and redirects work only on the Unix path, where the whole string goes to the shell
			// through "-c".
			if (DVTProfilingUtils.isWindows()) {
				// windows
				p = Runtime.getRuntime().exec(command, envStrings, loc);
			} else {
				// unix
				String shell = envMap.get("SHELL");
				shell = shell == null ? "/bin/sh" : shell;
				p = Runtime.getRuntime().exec(new String[] {shell, "-c", command}, envStrings, loc);
			}
			
			// Both pipes are drained while the command runs, so a full pipe cannot block it. A zero
			// return does not wait for the pipes: a command left running in the background may keep
			// them open.
			StringBuilder out = new StringBuilder();
			StringBuilder str = new StringBuilder();
			Thread outReader = drain(p.getInputStream(), out);
			Thread errReader = drain(p.getErrorStream(), str);

			int returnCode = p.waitFor();

			if (returnCode == 0) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
			}

			// Joining the readers first means all output has been read, and their appends are
			// visible before the builders are read here.
			errReader.join();
			outReader.join();
			// Standard output is used only when standard error is empty. Each line is stored with
			// a leading newline, so one stderr line "fail" gives the message "\nfail".
			if (str.length() == 0) {
				str.append(out);
			}
			String msg = str.toString();
			if (msg.length() > 0) {
				getFactory().getGuardian(false).logMessage("Shell returned code '" + p.exitValue() + "', error message: " + msg);
			}
			
			// For example, exit code 3 returns a bit vector holding 3.
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(returnCode));
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// signal error in the interpreter, to be reported.
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
	}

	/**
	 * The reader is a daemon thread, so it cannot keep the JVM alive, and it closes the stream
	 * when it reaches the end or fails.
	 */
	private static Thread drain(InputStream stream, StringBuilder sb) {
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
				String line;
				while ((line = in.readLine()) != null) {
					sb.append("\n").append(line);
				}
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
		reader.setDaemon(true);
		reader.start();
		return reader;
	}
}
