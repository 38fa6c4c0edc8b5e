/* Stand-in for the Zendesk SDK's JwtIdentity: the help-desk user, named by a JWT user identifier (here the e-mail). */
package com.zendesk.sdk.model.access;

public class JwtIdentity {

    private final String jwtUserIdentifier;

    public JwtIdentity(String jwtUserIdentifier) {
        this.jwtUserIdentifier = jwtUserIdentifier;
    }

    public String getJwtUserIdentifier() {
        return jwtUserIdentifier;
    }
}
