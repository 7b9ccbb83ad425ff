/*
 * Gathers what the game detail page shows into one object: the detail record, the game's gifts and
 * a list of further games. The three outer fields are set once in the constructor and only read
 * afterwards. The nested Data type is filled by Gson from the detail response and offers getters
 * only.
 */
package com.qw.game.model.entity;

import java.util.List;

/**
 * @用途: 游戏详情实体类
 * Not JSON: GameDetailsPresenter zips the detail, its gift list and the related games into it.
 */
public class GameDetailsEntity {
    /**
     * Each of the three may be null if the caller passes null; the constructor makes no checks.
     */
    private Data data;
    private List<GiftEntity> giftList;
    private List<GameEntity> gameList;

    public GameDetailsEntity(Data data, List<GiftEntity> giftList, List<GameEntity> gameList) {
        this.data = data;
        this.giftList = giftList;
        this.gameList = gameList;
    }

    public Data getData() {
        return data;
    }

    public List<GiftEntity> getGiftList() {
        return giftList;
    }

    public List<GameEntity> getGameList() {
        return gameList;
    }

    /**
     * The "data" of game/detail.
     */
    public static class Data {
        private String gameid;
        private String gamename;
        private String oneword;
        private String icon;
        private String packageName;
        /**
         * Stays 0 when the response has no versionCode.
         */
        private int versionCode;
        /**
         * downcnt and size arrive as text, so any arithmetic on them needs parsing first.
         */
        private String downcnt;
        private String downlink;
        private String size;
        /**
         * Type name such as "角色扮演".
         */
        private String type;
        /**
         * Description.
         */
        private String disc;
        /**
         * Screenshot URLs.
         */
        private List<String> image;

        public String getGameid() {
            return gameid;
        }

        public String getGamename() {
            return gamename;
        }

        public String getOneword() {
            return oneword;
        }

        public String getIcon() {
            return icon;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getDowncnt() {
            return downcnt;
        }

        public String getDownlink() {
            return downlink;
        }

        public String getSize() {
            return size;
        }

        public String getType() {
            return type;
        }

        public String getDisc() {
            return disc;
        }

        public List<String> getImage() {
            return image;
        }

        @Override
        public String toString() {
            // Leaves out oneword, icon and disc, so logs show identifiers, download data and
            // screenshot URLs only.
            return "Data{" +
                    "gameid='" + gameid + '\'' +
                    ", gamename='" + gamename + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", versionCode=" + versionCode +
                    ", downcnt='" + downcnt + '\'' +
                    ", downlink='" + downlink + '\'' +
                    ", size='" + size + '\'' +
                    ", type='" + type + '\'' +
                    ", image=" + image +
                    '}';
        }
    }
}
