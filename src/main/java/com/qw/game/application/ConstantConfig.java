/*
 * Gathers shared constants: integer codes for game categories and banners, request parameter keys,
 * intent action strings, storage names and page sizes. Nothing here computes; callers pass these
 * values into requests and broadcasts.
 */
package com.qw.game.application;

public final class ConstantConfig {
    /**
     * Category and banner codes; BANNER_CLASSIC and HOT_STRATEGY both equal 2, so a single switch
     * cannot use them as separate case labels.
     */
    public static final int GAME_TYPE_CHUANQI_LIGHT = 13,
            GAME_TYPE_SPECIAL_SERVICE = 14,
            GAME_TYPE_CHUANQI_CLASSIC = 12,
            GAME_TYPE_FIGHTING = 11,
            GAME_TYPE_STRATEGY = 10,
            GAME_TYPE_RPG = 9,
            GAME_TYPE_CARD = 8,
            BANNER_RPG = 7,
            BANNER_LIGHT = 3,
            BANNER_CLASSIC = 2,
            HOT_STRATEGY = 2;

    /**
     * Several keys hold the same text: GAME_OFFSET, HISTORY_OFFSET and GIFT_OFFSET are all
     * "offset", so any of them selects the same request parameter.
     */
    public static final String ACTION_UPDATE_USER_INFO = "action.update.user_info",
            USER_AGREEMENT_URL = "http://www.gameportal.example/index.php/Web/new/xieyi",
            ACTION_TOKEN_INVALID = "COM.QW.GAME.TOKEN_INVALID",
            CUSTOMER_QR_CODE = "http://www.gameportal.example/sdk3.0/imgmm/qrcode_wxopen.png",
            PATH_FILE_CHANNEL = "META-INF/gamechannel",
            PAY_UPDATE_MONEY = "update_money",
            GAME_OFFSET = "offset",
            GAME_TYPE = "type",
            GAME_PAGE = "page",
            GAME_HOT = "hot",
            GAME_ORDER = "order",
            GAME_CNT = "cnt",
            GAME_CATEGORY = "category",
            DB_NAME = "qw-db",
            GIFT_USER = "usergift",
            HISTORY_OFFSET = "offset",
            HISTORY_PAGE = "page",
            GIFT_OFFSET = "offset",
            GIFT_PAGE = "page",
            FIRST_OPEN = "first_open";

    /**
     * Items per page for the game, history and gift lists; all three are 10.
     */
    public static final int GAME_OFFSET_COUNT = 10,
            HISTORY_OFFSET_COUNT = 10,
            GIFT_OFFSET_COUNT = 10;
}
