/*
 * Holds the server's answer to a payment request. Gson fills the fields and nothing writes them
 * afterwards, so the order string and the WeChat Pay fields stay exactly as sent.
 */
package com.qw.game.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * @用途: 支付实体类
 * A non-empty signature is an Alipay order string; otherwise the other fields form a WeChat request.
 */
public class PayEntity {
    private String signature;
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * "package" is a Java keyword, so the JSON key is mapped to packageX through the annotation.
     */
    @SerializedName("package")
    private String packageX;
    private String noncestr;
    /**
     * timestamp is kept as text, as received.
     */
    private String timestamp;
    private String sign;

    public String getSignature() {
        return signature;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        // Prints every field except sign.
        return "PayEntity{" +
                "signature='" + signature + '\'' +
                ", appid='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", packageX='" + packageX + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
