package com.lorrodex.teritorio.data.models;

/**
 * The OAuth token that oauth/token returns. A client token stands for the app, not for a player.
 */
public class AccessToken {
    private String access_token;
    private String token_type;
    private boolean client_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public boolean isClient_token() {
        return client_token;
    }
}
