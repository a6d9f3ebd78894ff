/* Stand-in for the metadata server client library: What the transformations share (role, source code, the transformations they feed). Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class AbstractTransformation extends Root {

	public String getTransformRole() throws RemoteException {
		return attr("TransformRole");
	}

	public void setTransformRole(String value) throws RemoteException {
		attr("TransformRole", value);
	}

	public double getUsageVersion() throws RemoteException {
		String v = attr("UsageVersion");
		return v.length() == 0 ? 0 : Double.parseDouble(v.trim());
	}

	public void setUsageVersion(String value) throws RemoteException {
		attr("UsageVersion", value);
	}

	public void setPublicType(String value) throws RemoteException {
		attr("PublicType", value);
	}

	public int getIsUserDefined() throws RemoteException {
		return intAttr("IsUserDefined");
	}

	public void setIsUserDefined(int value) throws RemoteException {
		attr("IsUserDefined", value);
	}

	public AssociationList getSourceTransformations() throws RemoteException, MdException {
		return assoc("SourceTransformations");
	}

	public AssociationList getTargetTransformations() throws RemoteException, MdException {
		return assoc("TargetTransformations");
	}

	public AssociationList getSourceCodes() throws RemoteException, MdException {
		return assoc("SourceCode");
	}

	public File getSourceCode() throws RemoteException, MdException {
		return (File) single("SourceCode");
	}

	public void setSourceCode(File value) throws RemoteException {
		single("SourceCode", value);
	}

	public AssociationList getTransformationSources() throws RemoteException, MdException {
		return assoc("TransformationSources");
	}

	public AssociationList getTransformationSources(boolean fromServer) throws RemoteException, MdException {
		return assoc("TransformationSources", fromServer);
	}
}
