/*
 * Holds the game id, game key and channel id that the platform code reads, such as the appid in
 * login tokens.
 */
package com.zalvetro.kingofficial;

/**
 * The channel's identifiers of this game, as the channel SDK's console hands them out.
 */
public class Constants {
    public static final String APP_GAMEID = "YOUR_GAME_ID";
    public static final String APP_GAMEKEY = "YOUR_GAME_KEY";
    public static final String mChannelID = "YOUR_CHANNEL_ID";
}
