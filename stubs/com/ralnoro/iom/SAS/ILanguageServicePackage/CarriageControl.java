/* Stand-in for the SAS workspace server (IOM) client library: the carriage control of a log or list line. Not the real library. */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public enum CarriageControl
{
	CarriageControlNormal
}
