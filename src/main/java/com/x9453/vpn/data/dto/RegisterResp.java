package com.x9453.vpn.data.dto;

/**
 * Answer to HX_Account_CRUD: the username that was created.
 */
public class RegisterResp {
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
