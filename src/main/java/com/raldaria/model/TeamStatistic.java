/*
 * One standings row in which every value, including rank and numeric counts, is kept as display
 * text. TableFragment fills it from page cells, and every field starts as an empty string.
 */
package com.raldaria.model;

public class TeamStatistic {
    public String rank;
    public String team;
    public String wins;
    public String draws;
    public String losses;
    public String points;
    public String played;
    public String goalsFor;
    public String goalsAgainst;
    public String goalsDifference;

    public TeamStatistic () {
        rank = "";
        team = "";
        wins = "";
        draws = "";
        losses = "";
        points = "";
        played = "";
        goalsFor = "";
        goalsAgainst = "";
        goalsDifference = "";
    }
}
