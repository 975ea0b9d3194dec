/*
 * Holds one fixture's time, teams, score, date and details link as text, all set to empty strings
 * so a new instance has no null fields.
 */
package com.raldaria.model;

public class Match {
    public String time;
    public String leftTeam;
    public String score;
    public String rightTeam;
    public String matchDetailsURL;
    public String date;

    public Match() {
        time = "";
        leftTeam = "";
        score = "";
        rightTeam = "";
        matchDetailsURL = "";
        date = "";
    }
}
