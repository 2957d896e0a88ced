/*
 * Checks the SDK's floating toolbar through the views held by Robolectric's window manager. It
 * covers the preload menu shown before the SDK starts and the backend menu shown after, an empty
 * menu that adds no window, item clicks that need a token and clear red spots, and touch handling
 * on the icon for taps, drags and edge snapping. Helpers find toolbar windows by their float_image
 * view and look views up by resource name through ResourceHelper.
 */
package com.android.suileyoo.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.suileyoo.opensdk.common.ResourceHelper;
import com.android.suileyoo.opensdk.sdk.SdkFacade;
import com.android.suileyoo.opensdk.sdk.activity.SDKActivity;
import com.android.suileyoo.opensdk.storage.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowTest extends SdkTestBase {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showsPreloadUntilBackendConfigArrivesWithRedSpotsAndHides() {
        SdkFacade sdk = new SdkFacade(app, "secret");
        sdk.showToolbar(activity);
        View window = shownWindow();
        // Before startSdk the menu has one preloaded item, and the icon's red spot shows.
        assertEquals(1, menu(window).getChildCount());
        assertEquals("账号", ((TextView) find(item(window, 0), "float_item_text")).getText().toString());
        assertEquals(View.VISIBLE, find(window, "float_red_spot").getVisibility());

        sdk.hideToolbar(activity);
        assertTrue(windows().isEmpty());
        // Once hideToolbar has removed the window and the SDK has started, the menu has two items:
        // the first is named Gifts and has a red spot, and the second has none.
        startSdk();
        sdk.showToolbar(activity);
        window = shownWindow();
        assertEquals(2, menu(window).getChildCount());
        assertEquals("Gifts", ((TextView) find(item(window, 0), "float_item_text")).getText().toString());
        assertEquals(View.VISIBLE, find(item(window, 0), "float_item_red_spot").getVisibility());
        assertEquals(View.GONE, find(item(window, 1), "float_item_red_spot").getVisibility());
    }

    @Test
    public void emptyMenuShowsNoWindowAndHides() {
        // Registered before startSdk, so the empty floatData list is in place when the SDK starts;
        // with no items, no window is added at all.
        backend.answer("/SDK/ConfigApi/index", "{\"code\":200,\"data\":{\"floatIconUrl\":\"file:///android_asset/float_icon.png\",\"floatData\":[]}}");
        SdkFacade sdk = startSdk();
        sdk.showToolbar(activity);
        assertTrue(windows().isEmpty());
        sdk.hideToolbar(activity);
    }

    @Test
    public void itemOpensPluginScreenOrHtmlWhenLoggedInAndClearsItsSpot() {
        startSdk().showToolbar(activity);
        View window = shownWindow();
        item(window, 0).performClick();
        // Without a token, the click only shows a toast and starts nothing.
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With a token set, the same click hides both red spots, stores a positive value under
        // a.Gifts and opens the screen whose class is a.Gifts.
        DeviceInfo.getInstance(app).setToken("tok");
        item(window, 0).performClick();
        assertEquals(View.GONE, find(item(window, 0), "float_item_red_spot").getVisibility());
        assertEquals(View.GONE, find(window, "float_red_spot").getVisibility());
        assertTrue(DeviceInfo.getInstance(app).getLong("a.Gifts") > 0);
        assertEquals("a.Gifts", pluginScreen().getComponent().getClassName());

        // The second item opens HtmlActivity with its address in html_url instead of a plugin
        // screen.
        item(window, 1).performClick();
        Intent html = pluginScreen();
        assertEquals("com.stnts.sdk.plugin.android.hover.activity.HtmlActivity", html.getComponent().getClassName());
        assertEquals("https://help.example/", html.getStringExtra("html_url"));
    }

    /**
     * Takes the proxy intent the activity just started, checks that action_code is 2, builds
     * SDKActivity from it and returns what that proxy started next.
     */
    private Intent pluginScreen() {
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, proxyIntent.getIntExtra("action_code", -1));
        SDKActivity proxy = Robolectric.buildActivity(SDKActivity.class, proxyIntent).setup().get();
        return shadowOf(proxy).getNextStartedActivity();
    }

    @Test
    public void iconTapTogglesMenuAndDragMovesThenSnapsToNearerEdge() throws Exception {
        startSdk().showToolbar(activity);
        View window = shownWindow();
        View icon = find(window, "float_image");
        // A down and an up at the same point make a tap, which opens the menu; a second tap closes
        // it.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, menu(window).getVisibility());
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, menu(window).getVisibility());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int startY = params.y;
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving from (10,10) to (70,40) shifts the window by (60,30); x ending at exactly 60
        // shows that it started at x 0.
        touch(icon, MotionEvent.ACTION_MOVE, 70, 40);
        assertEquals(60, params.x);
        assertEquals(startY + 30, params.y);
        touch(icon, MotionEvent.ACTION_UP, 70, 40);
        // Released at x 60, the window snaps back to the nearer left edge within the 5 s of
        // idling.
        idleFor(5000);
        assertEquals(0, params.x);
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 210, 10);
        touch(icon, MotionEvent.ACTION_UP, 210, 10);
        // A 200 px drag to the right leaves it nearer the right edge, where it snaps to the
        // display width.
        idleFor(5000);
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), params.x);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The toolbar windows, beside the activity's own. */
    private List<View> windows() {
        List<View> windows = new ArrayList<View>();
        // Keeps only the views that hold float_image, which leaves out the activity's own window.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (find(view, "float_image") != null) {
                windows.add(view);
            }
        }
        return windows;
    }

    private View shownWindow() {
        // Fails unless exactly one toolbar window is showing.
        assertEquals(1, windows().size());
        return windows().get(0);
    }

    private ViewGroup menu(View window) {
        return (ViewGroup) find(window, "extend_layout");
    }

    private View item(View window, int index) {
        return menu(window).getChildAt(index);
    }

    private View find(View parent, String id) {
        return parent.findViewById(ResourceHelper.getViewId(app, id));
    }
}
