/*
 * Holds the two lists shown together on one screen, carousel items and games, which
 * ChuanQiPresenter fills in one step from a zipped pair of requests. The lists are stored and
 * returned as given, and toString prints both.
 */
package com.qw.game.model.entity;

import java.util.List;

/**
 * @用途: 传奇实体类
 */
public class ChuanQiEntity {
    private List<CarouselEntity> carouselList;
    private List<GameEntity> gameList;

    /**
     * Leaves both lists null until the setters are called.
     */
    public ChuanQiEntity() {
    }

    public ChuanQiEntity(List<CarouselEntity> carouselList, List<GameEntity> gameList) {
        this.carouselList = carouselList;
        this.gameList = gameList;
    }

    public List<CarouselEntity> getCarouselList() {
        return carouselList;
    }

    public void setCarouselList(List<CarouselEntity> carouselList) {
        this.carouselList = carouselList;
    }

    public List<GameEntity> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameEntity> gameList) {
        this.gameList = gameList;
    }

    @Override
    public String toString() {
        return "ChuanQiEntity{" +
                "carouselList=" + carouselList +
                ", gameList=" + gameList +
                '}';
    }
}
