/*
 * Hands a title and text to the system share chooser as a plain-text send intent; the constructor
 * keeps nothing from its context.
 */
package com.britedex.livemeng;

import android.content.Context;
import android.content.Intent;

/**
 * 用系统的分享面板分享视频
 */
public class ShowShare {
    public ShowShare(Context context) {
    }

    public void setShowShare(Context context, String title, String content, String description, String url, String imageURL) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // A null part appears as the text "null" in the joined body.
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + description + "\n" + url + "\n" + imageURL);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
