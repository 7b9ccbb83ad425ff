/*
 * One wallet record with amount, status, order id and creation time, all kept as the strings
 * received.
 */
package com.qw.game.model.entity;

/**
 * @用途: 钱包记录实体类
 */
public class WalletEntity {
    /**
     * An int as text; negative for spending.
     */
    private String amount;
    private String status;
    private String orderid;
    private String createtime;

    /**
     * Returns text, so callers must parse it before comparing; for example "-30" becomes -30, a
     * spending record.
     */
    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getCreatetime() {
        return createtime;
    }

    @Override
    public String toString() {
        return "WalletEntity{" +
                "amount='" + amount + '\'' +
                ", status='" + status + '\'' +
                ", orderid='" + orderid + '\'' +
                ", createtime='" + createtime + '\'' +
                '}';
    }
}
