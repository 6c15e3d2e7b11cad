// Stand-in for the Parse SDK's installation: one per app, its id made once and kept in the app's files.
package com.parse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Makes a random UUID file on first use and reuses it; needs Parse.initialize first for the files
 * folder.
 */
public class ParseInstallation extends ParseObject {
    static ParseInstallation current;
    private final String installationId;

    private ParseInstallation(String installationId) {
        super("_Installation");
        this.installationId = installationId;
        put("installationId", installationId);
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            File file = new File(Parse.context.getFilesDir(), "installationId");
            try {
                if (!file.exists()) {
                    Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                }
                current = new ParseInstallation(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("installation id not kept", e);
            }
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }
}
