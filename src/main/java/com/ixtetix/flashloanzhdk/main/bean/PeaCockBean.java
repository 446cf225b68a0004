package com.ixtetix.flashloanzhdk.main.bean;

import java.io.Serializable;

/** The promotion ("peacock") of the loan list: shown when status is "1", its image opens the detail page. */
public class PeaCockBean implements Serializable {
    private String status;
    private String detail_url;
    private String title;
    private String img_url;

    public String getStatus() {
        return status;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }
}
