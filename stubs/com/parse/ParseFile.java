// Stand-in for the Parse SDK's file: saving keeps a copy in the app's files folder, whose address is
// its url.
package com.parse;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * saveInBackground copies the file on the calling thread before calling back; an IO failure gives
 * an OTHER_CAUSE error.
 */
public class ParseFile {
    private final File file;
    private String url;

    public ParseFile(File file) {
        this.file = file;
    }

    public void saveInBackground(SaveCallback callback) {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            File copy = new File(new File(Parse.context.getFilesDir(), "parse-files"), System.nanoTime() + "-" + file.getName());
            copy.getParentFile().mkdirs();
            Files.write(copy.toPath(), data);
            url = Uri.fromFile(copy).toString();
        } catch (IOException e) {
            Log.d("ParseFile", "save failed " + file + ": " + e);
            callback.done(new ParseException(ParseException.OTHER_CAUSE, "cannot read " + file + ": " + e));
            return;
        }
        Log.d("ParseFile", "save " + file + " -> " + url);
        callback.done(null);
    }

    public String getUrl() {
        return url;
    }
}
