/*
 * Supplies user details for any requested name without a lookup: each call returns a new User with
 * that name, the fixed password "x" and no granted authorities, and it never throws
 * UsernameNotFoundException itself.
 */
package com.ralnoro.svcs.security.authentication;

import java.util.ArrayList;

import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Really simple user details service
 */
public class SimpleUserDetailsService implements UserDetailsService {
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        return new User(username, "x", new ArrayList<>());
    }
}
