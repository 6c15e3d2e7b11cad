// Stand-in for the Facebook SDK's share dialog: starts Facebook's share screen with the link; a
// RESULT_OK answer is a post.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookScreen;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookScreen<Sharer.Result> {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        super("com.facebook.share.SHARE", 0xfb01);
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        start(activity, new Intent().setData(content.getContentUrl()));
    }

    @Override
    protected Sharer.Result result(Intent data) {
        return new Sharer.Result();
    }
}
