/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.jwt.service.impl;

import com.selsaren.jwt.service.IJwtService;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

import org.springframework.security.core.userdetails.UserDetailsService;

/** Sets on every request the Authorization header carrying the token of one user. */
public class JwtUserAuthenticator implements ClientRequestFilter {
	protected final String username;
	protected final IJwtService jwtService;
	protected final UserDetailsService userDetailsService;

	public JwtUserAuthenticator(String username, IJwtService jwtService, UserDetailsService userDetailsService) {
		this.username = username;
		this.jwtService = jwtService;
		this.userDetailsService = userDetailsService;
	}

	@Override
	public void filter(ClientRequestContext request) {
		final String token = jwtService.getToken(userDetailsService.loadUserByUsername(username));
		request.getHeaders().putSingle(HttpHeaders.AUTHORIZATION, "Bearer " + token);
	}
}
