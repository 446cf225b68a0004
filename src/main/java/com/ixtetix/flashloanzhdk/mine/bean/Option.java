/*
 * A single choice: the integer key the server takes and the name shown for it.
 */
package com.ixtetix.flashloanzhdk.mine.bean;

import java.io.Serializable;

/**
 * 单选项：服务端的key和显示的名称
 */
public class Option implements Serializable {
    private int key;
    private String name;

    public Option(int key, String name) {
        this.key = key;
        this.name = name;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
