// Stand-in for the Facebook SDK's game request content: the fields go to the request screen as
// extras.
package com.facebook.share.model;

import android.os.Bundle;

/**
 * Builder setters fill one Bundle; build copies it, so later setter calls leave built content
 * unchanged.
 */
public final class GameRequestContent {
    public enum ActionType { SEND }

    private final Bundle fields;

    private GameRequestContent(Bundle fields) {
        this.fields = fields;
    }

    public Bundle getFields() {
        return fields;
    }

    public static class Builder {
        private final Bundle fields = new Bundle();

        public Builder setTitle(String title) {
            fields.putString("title", title);
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            fields.putString("action_type", actionType.name());
            return this;
        }

        public Builder setObjectId(String objectId) {
            fields.putString("object_id", objectId);
            return this;
        }

        public Builder setMessage(String message) {
            fields.putString("message", message);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(new Bundle(fields));
        }
    }
}
