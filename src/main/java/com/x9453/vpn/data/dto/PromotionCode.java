package com.x9453.vpn.data.dto;

/**
 * Answer to HX_PromoteCode: the user's promotion code and the url that carries it.
 */
public class PromotionCode {
    private String code;
    private String url;

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
