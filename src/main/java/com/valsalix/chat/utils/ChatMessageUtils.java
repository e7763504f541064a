package com.valsalix.chat.utils;

import com.valsalix.base.base.BaseApplication;
import com.valsalix.chat.R;

/** Message types and the label a reply shows for a quoted message that is not in the chat. */
public class ChatMessageUtils {
    public static final int MSG_TYPE_TEXT = 1;
    public static final int MSG_TYPE_CUSTOM = 2;
    public static final int MSG_TYPE_IMAGE = 3;
    public static final int MSG_TYPE_SOUND = 4;

    /** "[Image]" and the like; "" for text. */
    public static String getTypePrefix(int type) {
        int res;
        switch (type) {
            case MSG_TYPE_IMAGE: res = R.string.chat_type_image; break;
            case MSG_TYPE_SOUND: res = R.string.chat_type_sound; break;
            case MSG_TYPE_CUSTOM: res = R.string.chat_type_custom; break;
            default: return "";
        }
        return BaseApplication.getInstance().getString(res);
    }

    /** Media and custom quotes show only their label. */
    public static boolean isAbstractHidden(int type) {
        return type != MSG_TYPE_TEXT;
    }
}
