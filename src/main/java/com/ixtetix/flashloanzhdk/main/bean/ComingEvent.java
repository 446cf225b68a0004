/*
 * Holds the id, title and url of an ad's activity, and toString prints all three on one line.
 */
package com.ixtetix.flashloanzhdk.main.bean;

import java.io.Serializable;

/** The activity an ad announces. */
public class ComingEvent implements Serializable {
    private int id;
    private String title;
    private String url;

    @Override
    public String toString() {
        return "ComingEvent{id=" + id + ", title=" + title + ", url=" + url + "}";
    }
}
