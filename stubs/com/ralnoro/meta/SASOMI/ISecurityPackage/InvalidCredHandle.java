/* Stand-in for the metadata server's security interface (SASOMI): an unusable credential handle. Not the real library. */
package com.ralnoro.meta.SASOMI.ISecurityPackage;

public class InvalidCredHandle extends Exception {
	private static final long serialVersionUID = 1L;
}
