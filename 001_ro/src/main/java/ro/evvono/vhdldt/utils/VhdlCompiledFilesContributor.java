package ro.evvono.vhdldt.utils;

public class VhdlCompiledFilesContributor extends VhdlCompiledFilesContributorCommon {

}
