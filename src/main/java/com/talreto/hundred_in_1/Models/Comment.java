/*
 * Maps the Parse class Comment: each value is read and written under a public key constant, and
 * counters change through Parse increment. Several display-state methods return fixed values
 * rather than stored ones.
 */
package com.talreto.hundred_in_1.Models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.List;

@ParseClassName("Comment")
public class Comment extends ParseObject {

    public Comment() {
        // A default constructor is required.
    }

    public static String ARTICLE_ID = "articleId";

    public String getArtciceID() {
        return getString(ARTICLE_ID);
    }

    public void setArtciceID(String value) {
        put(ARTICLE_ID, value);
    }

    public static String COMMENT = "comment";

    public String getComment() {
        return getString(COMMENT);
    }

    public void setComment(String value) {
        put(COMMENT, value);
    }

    public static String USER_NAME = "userName";

    public String getUserName() {
        return getString(USER_NAME);
    }

    public void setUserName(String value) {
        put(USER_NAME, value);
    }

    public static String USER_ID = "userId";

    public String getUserId() {
        return getString(USER_ID);
    }

    public void setUserId(String value) {
        put(USER_ID, value);
    }

    public static String COMMENT_ID = "commentId";

    /**
     * Returns the Parse objectId, which is null until the comment has been saved.
     */
    public String getCommentId() {
        return getObjectId();
    }

    /**
     * Writes the parent's id into the commentId column; getCommentId does not read this column.
     */
    public void setParentCommentID(String id) {
        put(COMMENT_ID, id);
    }

    public static String CHILD_COUNT = "childCount";

    public static String CHILD_COMMENTS = "childComments";

    public int getKidCount() {
        return getInt(CHILD_COUNT);
    }

    /**
     * Parse applies increment as an atomic add when the object is saved, so increments from
     * several clients are not lost.
     */
    public void incrementKidCount() {
        increment(CHILD_COUNT);
    }

    public static String LIKE_COUNT = "likeCount";

    /**
     * No getter here reads likeCount; ParseSearchResult reuses this key for its own like count.
     */
    public void incrementlikeCount() {
        increment(LIKE_COUNT);
    }

    public static String LEVEL = "level";

    public int getLevel() {
        return getInt(LEVEL);
    }

    public void setLevel(int level) {
        put(LEVEL, level);
    }


    public boolean isDead() {
        return false;
    }

    /**
     * Requires a saved object, because getCreatedAt is null before the first save. The text is the
     * date as dd MMM, yyyy, followed by " - " and the user name.
     */
    public String getDisplayedTime() {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy");
        return df.format(getCreatedAt()) + " - " + getUserName();
    }

    public List<Comment> getChildComments() {
        return null;
    }


    public boolean isCollapsed() {
        return false;
    }

    public boolean isContentExpanded() {
        return true;
    }

    public void setContentExpanded(boolean contentExpanded) {


    }

    public void setCollapsed(boolean collapsed) {

    }
}
