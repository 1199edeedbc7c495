/*
 * Plain data holder for one wiki article summary (id, title, excerpt, cover, author and last
 * update time), each field reached only through its getter and setter.
 */
package com.privavo.doctor.ui.models;

public class Wiki {
    private int wiki_id;
    private String wiki_title;
    private String wiki_excerpt;
    private String wiki_cover;
    private String wiki_author;
    /**
     * Seconds since the epoch.
     */
    private long update_time;

    public int getWiki_id() {
        return wiki_id;
    }

    public void setWiki_id(int wiki_id) {
        this.wiki_id = wiki_id;
    }

    public String getWiki_title() {
        return wiki_title;
    }

    public void setWiki_title(String wiki_title) {
        this.wiki_title = wiki_title;
    }

    public String getWiki_excerpt() {
        return wiki_excerpt;
    }

    public void setWiki_excerpt(String wiki_excerpt) {
        this.wiki_excerpt = wiki_excerpt;
    }

    public String getWiki_cover() {
        return wiki_cover;
    }

    public void setWiki_cover(String wiki_cover) {
        this.wiki_cover = wiki_cover;
    }

    public String getWiki_author() {
        return wiki_author;
    }

    public void setWiki_author(String wiki_author) {
        this.wiki_author = wiki_author;
    }

    /**
     * Returns seconds, so multiply by 1000L before building a java.util.Date, which expects
     * milliseconds.
     */
    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
