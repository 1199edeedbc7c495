/*
 * Carries one page of comments with paging counts and three rating fields. Only the comment list
 * and the total page count have getters.
 */
package com.privavo.doctor.protocol;

import java.util.List;

public class GetCommentListResponse {

    private List<CommentContent> comment_list;
    private int page;
    private int numpages;
    private int pagesize;
    private int techlevel;
    private int serveattitude;
    private int replyspeed;

    public List<CommentContent> getComment_list() {
        return comment_list;
    }

    public int getNumpages() {
        return numpages;
    }
}
