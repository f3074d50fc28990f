/*
 * Builds the password keypad view in code and turns key taps into KeypadCallback calls. One shared
 * instance lays out a title row with a close key, a row of six bordered dot cells and the twelve
 * keys. It stores the dot views and the confirm button in public fields for the caller to update.
 * setKeypadCallback must be called before any key is tapped, since each click listener reads the
 * field at tap time.
 */
package cn.pp.keyboard;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.pwdkeyboard.KeypadCallback;

/**
 * 密码键盘的界面（代码构建）：标题栏与关闭键、六个密码点、数字键盘。
 * 竖屏每行三个键，横屏每行六个键。
 */
public class KeyboardLayout {
    /** 确定、关闭键关闭键盘的原因码（3 为返回键，4 为调用方关闭） */
    private static final int REASON_CONFIRM = 1;
    private static final int REASON_CLOSE = 2;
    private static final String DELETE = "删除";
    private static final String CONFIRM = "确定";
    private static final String CLOSE = "关闭";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", DELETE, "0", CONFIRM};
    /**
     * Every caller gets this one object, so a second createLayout replaces pwdDots and
     * confirmButton with the views of the newer layout.
     */
    private static final KeyboardLayout instance = new KeyboardLayout();

    public Button confirmButton;
    public ImageView[] pwdDots;
    private KeypadCallback keypadCallback;

    public static KeyboardLayout getInstance() {
        return instance;
    }

    public void setKeypadCallback(KeypadCallback callback) {
        keypadCallback = callback;
    }

    public LinearLayout createLayout(Activity activity, boolean landscape) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = addRow(activity, root);
        TextView title = new TextView(activity);
        title.setText("请输入支付密码");
        titleBar.addView(title, cell());
        // The close key is added without cell params, so it keeps its own width and the title,
        // with weight 1, takes the rest of the row.
        titleBar.addView(createKey(activity, CLOSE));

        LinearLayout dotRow = addRow(activity, root);
        pwdDots = new ImageView[6];
        for (int i = 0; i < pwdDots.length; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(1, Color.GRAY);
            pwdDots[i] = new ImageView(activity);
            pwdDots[i].setBackground(border);
            pwdDots[i].setScaleType(ImageView.ScaleType.CENTER);
            // Width 0 with weight 1 splits the row evenly among the six cells; each cell is 40 dp
            // tall.
            dotRow.addView(pwdDots[i], new LinearLayout.LayoutParams(0, dp(40), 1));
        }

        // The twelve keys fill rows of this many: portrait gives four rows of three, landscape two
        // rows of six.
        int columns = landscape ? 6 : 3;
        LinearLayout keyRow = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts at each multiple of columns; with 3 columns, i = 0, 3, 6 and 9 open
            // rows, so key "4" begins the second row.
            if (i % columns == 0) {
                keyRow = addRow(activity, root);
            }
            Button key = createKey(activity, KEYS[i]);
            keyRow.addView(key, cell());
            if (KEYS[i].equals(CONFIRM)) {
                confirmButton = key;
            }
        }
        return root;
    }

    /** The filled dot of an entered digit. */
    public Drawable getDotDrawable() {
        // Each call returns a new drawable, so every dot cell can hold its own instance.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.BLACK);
        dot.setSize(dp(10), dp(10));
        return dot;
    }

    private Button createKey(Activity activity, final String label) {
        Button key = new Button(activity);
        key.setText(label);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete and the two closing keys map to their own calls; any other label is a
                // digit and is passed on as its text.
                switch (label) {
                case DELETE:
                    keypadCallback.onDelete();
                    break;
                case CONFIRM:
                    keypadCallback.onCancel(REASON_CONFIRM);
                    break;
                case CLOSE:
                    keypadCallback.onCancel(REASON_CLOSE);
                    break;
                default:
                    keypadCallback.onDigitInput(label);
                }
            }
        });
        return key;
    }

    private static LinearLayout addRow(Activity activity, LinearLayout root) {
        LinearLayout row = new LinearLayout(activity);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static LinearLayout.LayoutParams cell() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    private static int dp(int value) {
        // Uses the system display density and truncates: 10 dp at density 2.75 gives 27 px.
        return (int) (value * Resources.getSystem().getDisplayMetrics().density);
    }
}
