/* Stand-in for the vendor's authentication helper library: TrustedUserFactory is only handed to the logon handlers,
   which call none of its members. Not the real library. */
package com.ralnoro.svcs.authentication.helper;

public class TrustedUserFactory {
}
