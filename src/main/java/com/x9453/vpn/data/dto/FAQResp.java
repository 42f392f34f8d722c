package com.x9453.vpn.data.dto;

/**
 * One FAQ entry, read from the keys "a" and "q".
 */
public class FAQResp {
    // Field names are the JSON keys: "a" is the answer, "q" the question.
    private String a;
    private String q;

    public String getA() {
        return a;
    }

    public String getQ() {
        return q;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setQ(String q) {
        this.q = q;
    }
}
