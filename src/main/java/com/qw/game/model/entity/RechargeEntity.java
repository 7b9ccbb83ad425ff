/*
 * One recharge option pairing a drawable with a whole amount, both fixed at construction.
 */
package com.qw.game.model.entity;

/**
 * @用途: 充值金额选项（非JSON）
 */
public class RechargeEntity {
    /**
     * Drawable resource id.
     */
    private int icon;
    /**
     * Amount in yuan (= 奇顽币).
     */
    private int text;

    public RechargeEntity(int icon, int text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public int getText() {
        return text;
    }
}
