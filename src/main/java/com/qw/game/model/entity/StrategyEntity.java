/*
 * Holds a header game list and a main game list that StrategyPresenter builds from two game-list
 * requests with different maps. It has no no-argument constructor, so both lists must be supplied
 * when it is created.
 */
package com.qw.game.model.entity;

import java.util.List;

/**
 * @用途: 策略实体类
 */
public class StrategyEntity {
    private List<GameEntity> headerGameList;
    private List<GameEntity> gameList;

    public StrategyEntity(List<GameEntity> headerGameList, List<GameEntity> gameList) {
        this.headerGameList = headerGameList;
        this.gameList = gameList;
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
        return "StrategyEntity{" +
                "headerGameList=" + headerGameList +
                ", gameList=" + gameList +
                '}';
    }
}
