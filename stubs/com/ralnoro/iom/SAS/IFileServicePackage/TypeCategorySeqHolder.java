/* Stand-in for the SAS workspace server (IOM) client library: out parameter carrying the type categories of listed files. Not the real library. */
package com.ralnoro.iom.SAS.IFileServicePackage;

public final class TypeCategorySeqHolder
{
	public TypeCategory[] value;

	public TypeCategorySeqHolder()
	{
	}

	public TypeCategorySeqHolder(TypeCategory[] initial)
	{
		value = initial;
	}
}
