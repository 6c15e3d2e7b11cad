// Stand-in for the Facebook SDK's game request dialog: starts Facebook's request screen with the
// content; its answer carries the "request" id and the "to" recipients.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookScreen;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends FacebookScreen<GameRequestDialog.Result> {
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        super("com.facebook.share.GAME_REQUEST", 0xfb02);
        this.activity = activity;
    }

    /** The request screen is Facebook's web dialog, which any device can show. */
    public static boolean canShow() {
        return true;
    }

    public void show(GameRequestContent content) {
        start(activity, new Intent().putExtras(content.getFields()));
    }

    @Override
    protected Result result(Intent data) {
        String requestId = data.getStringExtra("request");
        return requestId == null ? null : new Result(requestId, data.getStringArrayListExtra("to"));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
