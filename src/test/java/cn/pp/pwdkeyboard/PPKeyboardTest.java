package cn.pp.pwdkeyboard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.keyboard.KeyboardLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PPKeyboardTest {
    private final List<String> events = new ArrayList<>();
    private String password;
    private final KeyboardLayout layout = KeyboardLayout.getInstance();
    private PPKeyboard keyboard;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity to resumed, so the keyboard dialog can show over it.
        keyboard = new PPKeyboard(Robolectric.buildActivity(Activity.class).setup().get());
        keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
            @Override
            public void onPwdChange(int oldLength, int newLength) {
                events.add(oldLength + ">" + newLength);
            }

            @Override
            public void onDismiss(String encryptedPwd, int pwdLength, int reason) {
                password = encryptedPwd;
                events.add("dismiss " + pwdLength + " " + reason);
            }
        });
        // Every test starts with the keyboard showing and no digits typed.
        show();
    }

    @Test
    public void sixDigitsAndConfirmGiveTheEncryptedPassword() {
        WindowManager.LayoutParams window = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.width);
        // In portrait, keys 1 and 4 sit in different rows; the landscape test puts 1 to 6 in one
        // row.
        assertNotSame(find("1").getParent(), find("4").getParent());
        press("1", "2", "3", "4", "5");
        // Five digits leave confirm disabled; the sixth enables it.
        assertFalse(layout.confirmButton.isEnabled());
        press("6");
        assertTrue(layout.confirmButton.isEnabled());
        // Index 5 is the sixth dot, filled once the sixth digit is typed.
        assertNotNull(layout.pwdDots[5].getDrawable());
        press("确定");
        assertFalse(keyboard.isPwdKeyboardShowing());
        // Each digit reports old>new length. Confirm dismisses with length 6 and reason 1.
        assertEquals(Arrays.asList("0>1", "1>2", "2>3", "3>4", "4>5", "5>6", "dismiss 6 1"), events);
        // The listener must get an encrypted string that does not hold the typed digits.
        assertFalse(password.isEmpty() || password.contains("123456"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHasSixKeysInARow() {
        assertSame(find("1").getParent(), find("6").getParent());
    }

    @Test
    public void deleteAtNoneOneAndSomeDigitsAndASeventhDigitIgnored() throws Exception {
        // Delete with no digits sends no event, so this gives only 0>1 and then 1>0.
        press("删除", "7", "删除");
        assertNull(layout.pwdDots[0].getDrawable());
        press("1", "2", "3", "9", "删除");
        // Deleting the fourth digit empties dot 3 and leaves dot 2 filled.
        assertNull(layout.pwdDots[3].getDrawable());
        assertNotNull(layout.pwdDots[2].getDrawable());
        // The final 7 would be a seventh digit, so it is ignored and no 6>7 event comes.
        press("4", "5", "6", "7", "确定");
        assertEquals(Arrays.asList("0>1", "1>0", "0>1", "1>2", "2>3", "3>4", "4>3", "3>4", "4>5", "5>6",
                "dismiss 6 1"), events);
        String edited = password;
        show();
        press("1", "2", "3", "4", "5", "6", "确定");
        // The same six digits, typed with or without edits, give the same encrypted string.
        assertEquals(edited, password);
    }

    @Test
    public void closeBackAndCallerReportAnEmptyPasswordWithTheirReason() throws Exception {
        press("1", "关闭");
        show();
        press("2");
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        show();
        press("3");
        keyboard.pwdKeyboardDismiss();
        assertFalse(keyboard.isPwdKeyboardShowing());
        // Close gives reason 2, the back key 3 and pwdKeyboardDismiss 4. Each reports the digits
        // typed.
        assertEquals(Arrays.asList("0>1", "dismiss 1 2", "0>1", "dismiss 1 3", "0>1", "dismiss 1 4"), events);
        // The reported password is empty when the keyboard is not confirmed; only the last
        // dismissal is checked.
        assertEquals("", password);
    }

    private void show() throws PwdKeyboardException {
        shadowOf(getMainLooper()).idle(); // the last dismissal clears the digits
        keyboard.pwdKeyboardShow();
        // Runs the posted show work before find looks up keys.
        shadowOf(getMainLooper()).idle();
    }

    private void press(String... labels) {
        for (String label : labels) {
            find(label).performClick();
        }
    }

    private View find(String label) {
        // Searches the whole view tree that holds the keyboard layout.
        return find(layout.confirmButton.getRootView(), label);
    }

    private static View find(View view, String label) {
        // contentEquals compares the label with the view's CharSequence text. The first match in
        // depth-first order is returned.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // A view that is not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
