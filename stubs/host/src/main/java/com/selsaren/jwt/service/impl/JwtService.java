/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.jwt.service.impl;

import com.selsaren.jwt.service.IJwtService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.security.core.userdetails.UserDetails;

/** Gives the user name in base64 as its token: it is neither signed nor a real JWT. */
public class JwtService implements IJwtService {
	@Override
	public String getToken(UserDetails user) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(user.getUsername().getBytes(StandardCharsets.UTF_8));
	}
}
