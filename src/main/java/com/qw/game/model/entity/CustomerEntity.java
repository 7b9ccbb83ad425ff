package com.qw.game.model.entity;

/**
 * @用途: 客服信息实体类
 * Only named by ApiService.getCustomerInfo, which nothing calls; no member is read.
 */
public class CustomerEntity {
}
