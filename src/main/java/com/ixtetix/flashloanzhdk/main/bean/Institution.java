package com.ixtetix.flashloanzhdk.main.bean;

/** A lending institution of the loan list: its id, name and the terms its row shows. */
public class Institution {
    private int id;
    private String name;
    private int limit_min;
    private int limit_max;
    private double rate;
    private int date_max;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLimit_min() {
        return limit_min;
    }

    public int getLimit_max() {
        return limit_max;
    }

    public double getRate() {
        return rate;
    }

    public int getDate_max() {
        return date_max;
    }
}
