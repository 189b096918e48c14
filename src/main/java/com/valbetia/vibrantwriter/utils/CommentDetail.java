/*
 * Immutable holder for one comment's id, parent id, URL, author name, date and content, all set in
 * the constructor. Only the name, date and content have getters.
 */
package com.valbetia.vibrantwriter.utils;

/**
 * One comment on a blog post.
 */
public class CommentDetail {
    private final int id, parent;
    private final String url, name, date, content;

    public CommentDetail(int id, int parent, String url, String name, String date, String content) {
        this.id = id;
        this.parent = parent;
        this.url = url;
        this.name = name;
        this.date = date;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
