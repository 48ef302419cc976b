package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

import java.io.Serializable;

/**
 * style starts at 0 and the string fields start at null.
 */
public class Wish implements Payload, Serializable {

    private String text;
    private String author;
    private String recipient;
    /**
     * date is kept as plain text; nothing here parses it or checks its format.
     */
    private String date;
    private String color;
    private int style = 0;

    public String getText() {
        return this.text;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStyle() {
        return this.style;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getRecipient() {
        return this.recipient;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }

    public String getTitle() {
        return this.author;
    }
}
