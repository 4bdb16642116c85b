package com.lorrodex.teritorio.data.models;

/**
 * What a player signed up with (method "password", "google" or "facebook"), kept until the
 * profile is created so that the app can ask for a token with it.
 */
public class LoginParams {
    private String email;
    private String password;
    private String method;

    public LoginParams(String email, String password, String method) {
        this.email = email;
        this.password = password;
        this.method = method;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getMethod() {
        return method;
    }
}
