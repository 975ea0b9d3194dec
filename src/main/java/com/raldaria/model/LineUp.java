/*
 * One line-up row that pairs a player and a minute text for each side, all empty by default.
 */
package com.raldaria.model;

public class LineUp {

    public String leftPlayer;
    public String leftMin;
    public String rightPlayer;
    public String rightMin;

    public LineUp() {
        leftPlayer = "";
        leftMin = "";
        rightPlayer = "";
        rightMin = "";
    }

}
