/* Stand-in for the SAS workspace server (IOM) client library: the category of a listed directory entry. Not the real library. */
package com.ralnoro.iom.SAS.IFileServicePackage;

public enum TypeCategory
{
	TypeCategoryFile,
	TypeCategoryDirectory
}
