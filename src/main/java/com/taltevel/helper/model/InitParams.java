/*
 * Mutable holder for the game id, which is null until setGameId is called.
 */
package com.taltevel.helper.model;

/**
 * 初始化参数
 */
public class InitParams {

    private String gameId;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
