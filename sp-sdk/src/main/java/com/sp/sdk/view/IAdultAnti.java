package com.sp.sdk.view;

/**
 * Answer of the anti-addiction check run before entering the game.
 */
public interface IAdultAnti {
    void isCanEnterGame(boolean isCanEnterGame);
}
