package com.ixtetix.flashloanzhdk.main.bean;

/** One row of a detail list: a title and its content. */
public class PartnerCondition {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
