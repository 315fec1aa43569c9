package ro.evvono.dvt.ls.extendedDataTypes;

public class LineBreakpoint {

}
