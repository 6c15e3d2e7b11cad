// Stand-in for the Cocos2d-x web view helper: plain android.webkit.WebViews over the activity.
package org.cocos2dx.lib;

import android.util.SparseArray;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

/**
 * Returns the tag at once; the view is made and stored on the UI thread, where other calls act
 * too.
 */
public class Cocos2dxWebViewHelper {
    private static final SparseArray<WebView> webViews = new SparseArray<WebView>();
    private static int nextTag = 0;

    /** Adds a web view that fills the activity and returns its tag. */
    public static int createWebViewFill() {
        final int tag = nextTag++;
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            WebView webView = new WebView(Cocos2dxHelper.getActivity());
            Cocos2dxHelper.getActivity().addContentView(webView,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            webViews.put(tag, webView);
        });
        return tag;
    }

    public static void setScalesPageToFit(int tag, boolean scalesPageToFit) {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            webViews.get(tag).getSettings().setLoadWithOverviewMode(scalesPageToFit);
            webViews.get(tag).getSettings().setUseWideViewPort(scalesPageToFit);
        });
    }

    public static void loadUrl(int tag, String url) {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> webViews.get(tag).loadUrl(url));
    }
}
