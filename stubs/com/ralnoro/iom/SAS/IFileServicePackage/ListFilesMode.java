/* Stand-in for the SAS workspace server (IOM) client library: what IFileService.ListFiles lists
 * (here: the directory given by path). Not the real library. */
package com.ralnoro.iom.SAS.IFileServicePackage;

public enum ListFilesMode
{
	ListFilesModePath
}
