/*
 * Part of the replacement for the Umeng feedback service: one reply of a conversation.
 */
package com.umeng.fb.model;

import java.util.Date;

public class Reply {

    final String content;
    final Date datetime;

    Reply(String content, Date datetime) {
        this.content = content;
        this.datetime = datetime;
    }

    public String getContent() {
        return content;
    }

    public Date getDatetime() {
        return datetime;
    }
}
