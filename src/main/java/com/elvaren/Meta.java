package com.elvaren;

/**
 * One meta tag of a page: its property and content attributes.
 */
public class Meta {

    private String property;
    private String content;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
