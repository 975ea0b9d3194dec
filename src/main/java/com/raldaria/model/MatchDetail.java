/*
 * One match event with minute, player, action, side, score and assist as text, plus a Boolean
 * penal flag that starts as false.
 */
package com.raldaria.model;

public class MatchDetail {

    public String min;
    public String player;
    public String action;
    public String side;
    public String score;
    public String assistPlayer;
    public Boolean penal;

    public MatchDetail() {
        min = "";
        player = "";
        action = "";
        side = "";
        score = "";
        assistPlayer = "";
        penal = false;
    }

}
