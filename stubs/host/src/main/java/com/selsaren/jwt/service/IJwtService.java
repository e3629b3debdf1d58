/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.jwt.service;

import org.springframework.security.core.userdetails.UserDetails;

/** Issues the tokens that authenticate a user to other services. */
public interface IJwtService {
	String getToken(UserDetails user);
}
