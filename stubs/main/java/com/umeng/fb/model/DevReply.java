/*
 * Part of the replacement for the Umeng feedback service: a reply from the developer.
 */
package com.umeng.fb.model;

import java.util.Date;

public class DevReply extends Reply {

    DevReply(String content, Date datetime) {
        super(content, datetime);
    }
}
