/*
 * Immutable holder for one post, set once in the constructor with a getter for each field. It
 * holds a numeric id, category names, title, date, content, image URL, author name and link. The
 * id is read through getMsgId.
 */
package com.valbetia.vibrantwriter.utils;

import java.util.ArrayList;

/**
 * One blog post as read from a feed.
 */
public class PostDetail {
    private final int id;
    /**
     * The list is stored exactly as passed and getCat_name returns that same object, so a caller's
     * changes to it show up in this post.
     */
    private final ArrayList<String> cat_name;
    private final String title, date, content, image_url, author_name, url;

    public PostDetail(int id, ArrayList<String> cat_name, String title, String date, String content,
                      String image_url, String author_name, String url) {
        this.id = id;
        this.cat_name = cat_name;
        this.title = title;
        this.date = date;
        this.content = content;
        this.image_url = image_url;
        this.author_name = author_name;
        this.url = url;
    }

    public int getMsgId() {
        return id;
    }

    public ArrayList<String> getCat_name() {
        return cat_name;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getUrl() {
        return url;
    }
}
