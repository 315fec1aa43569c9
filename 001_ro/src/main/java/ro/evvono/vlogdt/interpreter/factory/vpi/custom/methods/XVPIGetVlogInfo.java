/*
 * Answers vpi_get_vlog_info over the C pipe by sending the option list of the current value holder
 * factory context, followed by a fixed product tag and the plugin version. No request fields are
 * read; the reply is a result header carrying the slot, then the payload, flushed once at the end.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;

/**
 * vpi_get_vlog_info - sends the command-line arguments, the product name and the version.
 */
public class XVPIGetVlogInfo extends XAbstractVPIUserMethod {

  /**
   * Sent twice: once right after the argument count and once as the product name.
   */
  private static final String VENDOR_TAG = "DVT";

  public static final String FUNCTION_NAME = "vpi_get_vlog_info";

  public XVPIGetVlogInfo(
                          XVlogValueHolderFactory vlogValueHolderFactory,
                          XNamedElement m,
                          IELParamValue argValues,
                          XInstValueHolder defaultProvider,
                          int methodInterceptProvider) {

    super(vlogValueHolderFactory, m, argValues, defaultProvider, methodInterceptProvider);

  }

  @Override
  public String collectNumbers() {
    return FUNCTION_NAME;
  }

  @Override
  public IELParamValue evaluateCall(XValueHolder element, HidEvalCenter.MethodCallStatement methodCall) throws Exception {

    final XCPipeProtocol cPipeProtocol = hasForkJoinAncestor();
    final XValueHolderFactory factory = systemFactory.getValueHolderFactory().getContext();
    // Without a context factory, nothing is written to the pipe and the caller gets no reply.
    if (factory == null) return IELParamValue.EMPTY;

    // 1. Send method_id, so we can start the export
    cPipeProtocol.packer.packString("dvt_command_result_export_function").packInt(slot).flush();

    // arg count
    int i = factory.options.size();
    // The count covers only the options, and the receiver reads the count, the tag, then that many
    // strings; with options +a and +b, the payload is 2, DVT, +a, +b, DVT, version.
    cPipeProtocol.packer.packInt(i);
    // vendor tag
    cPipeProtocol.packer.packString(VENDOR_TAG);
    // send argv
    for(String plusArg : factory.options){
      cPipeProtocol.packer.packString(plusArg);
    }

    // send product
    cPipeProtocol.packer.packString(VENDOR_TAG);
    // send version
    cPipeProtocol.packer.packString(DVTPlugin.getInstance().getVersion());

    // A single flush sends the whole payload together.
    cPipeProtocol.packer.flush();

    return element;
  }

}
