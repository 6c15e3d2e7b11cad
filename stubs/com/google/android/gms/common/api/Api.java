// Stand-in for a Play services API key.
package com.google.android.gms.common.api;

public final class Api<O> {
}
