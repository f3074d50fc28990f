/*
 * Robolectric tests for the floating windows a FloatIconController adds: red-packet popups, the
 * WuKong notice icon and the horse-lamp banner. They also cover the notice showable/active rules
 * and the image cache. Each test scripts StandInServer answers for the popup endpoints, starts a
 * controller on a fresh Activity, then pumps the main looper through idleUntil until the expected
 * windows appear. Windows are read back from the shadow WindowManager and the lamp from the
 * activity's content view. Taps go through touch or performClick, and opened pages are checked on
 * the activity's next started intent.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.notice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.UrlHashUtil;
import com.qihoo.gamecenter.sdk.login.plugin.protocol.PluginLauncher;
import com.qihoo.gamecenter.sdk.suspend.floaticon.FloatIconController;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconSizes;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatIconPrefs;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorseLampView;
import com.qihoo.gamecenter.sdk.support.utils.WuKongHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowsTest {

    private static final String HONGBAO_INFO = "/10/popup/hongbaoinfo";
    private static final String WUKONG = "/10/popup/wukongconfig";
    private static final String ICON_URL = "http://api.games.example/wukong/Icon?Id=A7";
    private static final String LAMP_URL = "http://api.games.example/wukong/lamp";

    private Activity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        // Resetting after start gives each test its own scripted answers and recorded requests, so
        // awaitRequest and requests see only this test's traffic.
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void redPacketShowsOpensRetriesAndIsRemoved() {
        // Red-packet times are Unix seconds; both items began a minute ago and end in an hour, so
        // both are live.
        long now = System.currentTimeMillis() / 1000;
        StandInServer.answer(HONGBAO_INFO, "{\"errno\":0,\"data\":[" + item("a", now - 60, now + 3600) + ","
                + item("b", now - 60, now + 3600) + "]}");
        StandInServer.answer("/10/popup/fetchhongbao", "{\"errno\":0,\"data\":{\"custom_name\":\"金币\",\"value\":\"100\"}}");
        FloatIconController controller = new FloatIconController(activity);
        controller.start();
        // Two windows means the icon (a TextView) plus the popup for the first live item; the
        // prefs check confirms that item "a" came first.
        idleUntil(() -> windows().size() == 2);
        assertTrue(FloatIconPrefs.isHongbaoShown(activity, "a"));

        LinearLayout hongbaoView = (LinearLayout) window(LinearLayout.class);
        // Child 1 of the popup is what fetches the packet, and child 0 is the text that later
        // shows the prize.
        hongbaoView.getChildAt(1).performClick();
        StandInServer.Request request = StandInServer.awaitRequest("/10/popup/fetchhongbao");
        // The fetch request's data parameter is decrypted with the key from its X-Plugin-Key
        // header; it must carry item a's detail, which item() builds as "detail-" plus the id.
        assertTrue(PluginLauncher.decrypt(request.param("data"), request.header("X-Plugin-Key")).contains("paramstr=detail-a"));
        // The expected text holds the fetch answer's value 100 followed by its custom_name.
        Await.until(() -> ((TextView) hongbaoView.getChildAt(0)).getText().toString().equals("恭喜获得100金币"));

        window(TextView.class).performClick(); // 图标：收起，再等下一个红包
        // Clicking the icon leaves one window; idling on then brings up the popup for "b", so the
        // count returns to two.
        assertEquals(1, windows().size());
        idleUntil(() -> FloatIconPrefs.isHongbaoShown(activity, "b"));
        assertEquals(2, windows().size());

        controller.destroy();
        // destroy is expected to take down every window the controller added.
        assertEquals(0, windows().size());
    }

    @Test
    public void redPacketFailureOrNothingShowableIsReported() {
        List<String> heard = new ArrayList<String>();
        // The controller still reports once when no answer is scripted for the list.
        startHearing(heard); // 没有应答
        Await.until(() -> heard.size() == 1);
        long now = System.currentTimeMillis() / 1000;
        // Second round: the only item ran from two hours ago to one hour ago, so nothing is
        // showable; both rounds report "hongbao false" and no window is left.
        StandInServer.answer(HONGBAO_INFO, "{\"errno\":0,\"data\":[" + item("old", now - 7200, now - 3600) + "]}");
        startHearing(heard);
        Await.until(() -> heard.size() == 2);
        assertEquals(Arrays.asList("hongbao false", "hongbao false"), heard);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void wuKongIconDragsClicksAndLampOpensItsUrl() {
        startWuKong();
        View icon = windows().get(0);
        // A drag far past the bottom-left corner ends clamped: x sits at minus half the float size
        // and y at screen height minus the icon size, and a drag opens no page.
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        touch(icon, MotionEvent.ACTION_MOVE, -5000, 5000);
        touch(icon, MotionEvent.ACTION_UP, -5000, 5000);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(-FloatIconSizes.getFloatSize(activity) / 2, params.x);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels - FloatIconSizes.getIconSize(activity), params.y);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A down and up with no movement counts as a click: it opens the icon's page, marks notice
        // 7 clicked, removes the icon and saves its final x and y to prefs.
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        touch(icon, MotionEvent.ACTION_UP, 0, 0);
        assertPageOpened(ICON_URL);
        assertTrue(FloatIconPrefs.isNoticeClicked(activity, 7));
        assertTrue(windows().isEmpty());
        assertEquals(params.x, FloatIconPrefs.getLastX(activity));
        assertEquals(params.y, FloatIconPrefs.getLastY(activity));

        // Child 0 of the lamp opens LAMP_URL, marks notice 8 clicked and removes the lamp from the
        // content view.
        lamp().getChildAt(0).performClick();
        assertPageOpened(LAMP_URL);
        assertTrue(FloatIconPrefs.isNoticeClicked(activity, 8));
        assertNull(lamp());
    }

    @Test
    public void wuKongIconOrLampAloneShowsAndOpens() {
        StandInServer.answer(WUKONG, "{\"errno\":0,\"data\":{\"notice\":[" + notice(7, "wukong://home", -1, 1) + "]}}");
        new FloatIconController(activity).start();
        idleUntil(() -> windows().size() == 1);
        int shown = WuKongHelper.showCount;
        touch(windows().get(0), MotionEvent.ACTION_DOWN, 0, 0);
        touch(windows().get(0), MotionEvent.ACTION_UP, 0, 0);
        assertEquals(shown + 1, WuKongHelper.showCount);

        // A config with only a lamp and a second controller on the same activity still shows the
        // lamp by itself.
        StandInServer.answer(WUKONG, "{\"errno\":0,\"data\":{\"lamp\":[" + notice(8, LAMP_URL, -1, 1) + "]}}");
        new FloatIconController(activity).start();
        idleUntil(() -> lamp() != null);
        lamp().getChildAt(0).performClick();
        assertPageOpened(LAMP_URL);
    }

    @Test
    public void wuKongLampCloseMarksItClicked() {
        startWuKong();
        // Child 1 of the lamp is its close control; it counts as clicked, so the notice is not
        // shown again, yet opens nothing.
        lamp().getChildAt(1).performClick();
        assertTrue(FloatIconPrefs.isNoticeClicked(activity, 8));
        assertNull(lamp());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noticeShowableAndActiveRules() {
        NoticeRequest.NoticeInfo active = info(1, ICON_URL, -1, 1);
        assertTrue(active.isShowable(activity) && active.isActiveNow(activity));
        NoticeRequest.NoticeInfo later = info(2, ICON_URL, 1, 2);
        assertTrue(later.isShowable(activity)); // 定时器等它开始
        assertFalse(later.isActiveNow(activity));
        assertFalse(info(3, ICON_URL, -2, -1).isShowable(activity));
        assertFalse(info(4, ICON_URL, 2, 1).isShowable(activity));
        assertFalse(info(5, "wukong://plugin/page?id=1", -1, 1).isShowable(activity)); // 悟空插件没加载
        assertFalse(info(6, "wukong://nowhere", -1, 1).isShowable(activity));
        FloatIconPrefs.setNoticeClicked(activity, 1, true);
        assertFalse(active.isShowable(activity) || active.isActiveNow(activity));
    }

    @Test
    public void imageIsFetchedOnceIntoTheCache() throws Exception {
        String url = "http://img.games.example/wukong/icon.png";
        // The image is three raw bytes, stored as is in a file named UrlHashUtil.hash(url) plus
        // ".dat".
        StandInServer.answer("/wukong/icon.png", new byte[] {1, 2, 3});
        ImageCache.downloadImage(activity, url);
        Await.until(() -> !ImageCache.findCachedImage(activity, url).isEmpty());
        String path = ImageCache.findCachedImage(activity, url);
        assertTrue(path.endsWith(UrlHashUtil.hash(url) + ".dat"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Paths.get(path)));
        ImageCache.downloadImage(activity, url);
        Thread.sleep(500); // 重复下载会在这段时间里发出请求
        // A second download of an already cached URL must leave exactly one recorded request.
        assertEquals(1, StandInServer.requests("/wukong/icon.png").size());
    }

    private void startHearing(List<String> heard) {
        // The anonymous subclass records each report as "from isShow", for example "hongbao
        // false".
        new FloatIconController(activity) {
            @Override
            public void onRequestFinished(boolean isShow, String from) {
                heard.add(from + " " + isShow);
            }
        }.start();
    }

    private void startWuKong() {
        StandInServer.answer(WUKONG, "{\"errno\":0,\"data\":{\"notice\":[" + notice(7, ICON_URL, -1, 1)
                + "],\"lamp\":[" + notice(8, LAMP_URL, -1, 1) + "]}}");
        new FloatIconController(activity).start();
        idleUntil(() -> windows().size() == 1 && lamp() != null);
    }

    private static String item(String id, long start, long end) {
        // Red-packet JSON uses numeric seconds for stime and etime, and a detail of "detail-" plus
        // the id that the fetch request must echo.
        return "{\"id\":\"" + id + "\",\"stime\":" + start + ",\"etime\":" + end + ",\"detail\":\"detail-" + id + "\"}";
    }

    /** 时间是现在前后的小时数 */
    private static String notice(int id, String url, int startHours, int endHours) {
        // Notice times are formatted strings in the default time zone, unlike the red-packet
        // seconds; startHours -1 gives now minus 3600000 ms, and the long literal keeps the
        // product from overflowing int.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        return "{\"id\":" + id + ",\"img\":\"http://img.games.example/wukong/" + id + ".png\",\"stime\":\""
                + format.format(new Date(now + startHours * 3600000L)) + "\",\"etime\":\""
                + format.format(new Date(now + endHours * 3600000L)) + "\",\"url\":\"" + url + "\",\"msg\":\"消息\"}";
    }

    private NoticeRequest.NoticeInfo info(int id, String url, int startHours, int endHours) {
        // parse is given the whole response body and the array key to read, "notice" here.
        return NoticeRequest.NoticeInfo.parse(activity, "{\"errno\":0,\"data\":{\"notice\":["
                + notice(id, url, startHours, endHours) + "]}}", "notice");
    }

    /** 跑 30 秒的定时器，直到条件成立 */
    private static void idleUntil(BooleanSupplier condition) {
        Await.until(() -> {
            // Each poll advances 30 s of virtual time so that delayed posts such as start timers
            // run before the condition is checked.
            shadowOf(getMainLooper()).idleFor(30, TimeUnit.SECONDS);
            return condition.getAsBoolean();
        });
    }

    /** 除 activity 自己的窗口外，加到 WindowManager 的浮窗 */
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        // The window manager also lists the activity's own decor view, so it is filtered out.
        return windowManager.getViews().stream().filter(v -> v != activity.getWindow().getDecorView())
                .collect(Collectors.toList());
    }

    private View window(Class<?> type) {
        // get() throws when no window of that type exists, which fails the test.
        return windows().stream().filter(type::isInstance).findFirst().get();
    }

    private HorseLampView lamp() {
        // The lamp is a child of the content view rather than a window; null means it has been
        // removed.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof HorseLampView) {
                return (HorseLampView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Both event times are 0; the drag test relies only on the position change between down
        // and move/up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void assertPageOpened(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Pages open through an intent carrying function_code 2049 and the URL in page_url.
        assertEquals(2049, intent.getIntExtra("function_code", 0));
        assertEquals(url, intent.getStringExtra("page_url"));
    }
}
