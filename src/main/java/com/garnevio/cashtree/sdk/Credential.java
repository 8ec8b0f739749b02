package com.garnevio.cashtree.sdk;

/**
 * The game's token and session, sent with every track call and with the referrer code.
 */
public class Credential {
    /**
     * Both values are fixed at construction; the class has no setters.
     */
    private String token;
    private String session;

    public Credential(String token, String session) {
        this.token = token;
        this.session = session;
    }

    public String getToken() {
        return token;
    }

    public String getSession() {
        return session;
    }
}
