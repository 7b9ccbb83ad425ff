/*
 * Plain holder for three lists that are loaded together: carousel items, a header game list and
 * the main game list. RPGPresenter builds it from one banner request and two game-list requests,
 * so the two game lists come from separate query maps. Fields are assigned directly, with no
 * copying or null checks.
 */
package com.qw.game.model.entity;

import java.util.List;

/**
 * @用途: 角色扮演实体类
 */
public class RPGEntity {
    private List<CarouselEntity> carouselList;
    private List<GameEntity> headerGameList;
    private List<GameEntity> gameList;

    /**
     * Leaves all three lists null until the setters are called.
     */
    public RPGEntity() {
    }

    public RPGEntity(List<CarouselEntity> carouselList, List<GameEntity> headerGameList, List<GameEntity> gameList) {
        this.carouselList = carouselList;
        this.headerGameList = headerGameList;
        this.gameList = gameList;
    }

    public List<CarouselEntity> getCarouselList() {
        return carouselList;
    }

    public void setCarouselList(List<CarouselEntity> carouselList) {
        this.carouselList = carouselList;
    }

    public List<GameEntity> getHeaderGameList() {
        return headerGameList;
    }

    public void setHeaderGameList(List<GameEntity> headerGameList) {
        this.headerGameList = headerGameList;
    }

    public List<GameEntity> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameEntity> gameList) {
        this.gameList = gameList;
    }

    @Override
    public String toString() {
        return "RPGEntity{" +
                "carouselList=" + carouselList +
                ", headerGameList=" + headerGameList +
                ", gameList=" + gameList +
                '}';
    }
}
