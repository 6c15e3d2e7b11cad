// Stand-in for the Parse SDK's sign-up callback.
package com.parse;

public interface SignUpCallback {
    void done(ParseException e);
}
