/*
 * One statistic label with its left and right values, all empty by default.
 */
package com.raldaria.model;

public class MatchStatistic {
    public String statistic;
    public String left;
    public String right;

    public MatchStatistic() {
        statistic = "";
        left = "";
        right = "";
    }
}
