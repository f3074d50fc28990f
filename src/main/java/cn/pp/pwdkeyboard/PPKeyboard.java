/*
 * Shows a six-digit password keypad in an AlertDialog and reports the encrypted result to an
 * IPwdKeyboard listener. The constructor extracts and loads a native library, takes the keypad
 * layout singleton and wires its callbacks through KeypadListener, then builds the dialog. If
 * extraction fails, activity, the buffers and the dialog stay null, and pwdKeyboardShow throws.
 * While the dialog shows, KeypadListener fills cipherChunks and pwdBuffer, and dismissKeyboard
 * hands the joined chunks to the listener.
 */
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pp.keyboard.KeyboardLayout;
import cn.pp.custom.PwdKeyboardException;

import java.util.Vector;

public class PPKeyboard {
	private Activity activity;
	private AlertDialog dialog;
	InitKeyboard cipher;
	Vector<byte[]> cipherChunks;
	KeyboardLayout keyboardLayout;
	IPwdKeyboard listener;
	byte pwdBuffer[];
	int pwdLength;

	public PPKeyboard(Activity hostActivity) {
		listener = null;
		pwdLength = 5;
		init(hostActivity);
		initKeyboardView(hostActivity);
		setupDialog();
	}

	private void setupDialog() {
		if (activity == null) // init failed: pwdKeyboardShow reports it
			return;
		dialog = (new android.app.AlertDialog.Builder(activity)).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new KeyboardDismissListener(this));
		dialog.setOnShowListener(new KeyboardShowListener(this));
		dialog.setOnKeyListener(new BackKeyListener(this));
	}

	void dismissKeyboard(int reason) {
		// An incomplete password is reported as empty
		if (cipherChunks.size() < 6) {
			listener.onDismiss("", cipherChunks.size(), reason);
		} else
			listener.onDismiss(
					cipher.encryptPassword(concatCipher()),
					cipherChunks.size(), reason);
		dialog.dismiss();
	}

	private void init(Activity hostActivity) {
		cipher = new InitKeyboard();
		// The library is extracted into the app's private files directory before it is loaded.
		String libraryPath = (new StringBuilder("/data/data/"))
				.append(hostActivity.getPackageName()).append("/files/")
				.append("libpp_encrypt.so").toString();

		// A non-zero result shows an error toast and returns, leaving activity null so that
		// setupDialog builds no dialog.
		if (cipher.extractLibrary(libraryPath, hostActivity) != 0) {
			Toast.makeText(hostActivity, "密码键盘初始化错误，请重试！", Toast.LENGTH_LONG).show();
			return;
		}
		InitKeyboard.loadLibrary(hostActivity, libraryPath);
		activity = hostActivity;
		cipherChunks = new Vector<byte[]>();
		pwdBuffer = new byte[6];

	}

	void dismissIfShowing(int reason) {
		if (dialog != null && dialog.isShowing())
			dismissKeyboard(reason);
	}

	private void initKeyboardView(Activity hostActivity) {

		keyboardLayout = KeyboardLayout.getInstance();
		keyboardLayout.setKeypadCallback(new KeypadListener(this));
	}

	final byte[] concatCipher() {
		int i = cipherChunks.size();
		byte joined[] = new byte[i];
		int j = 0;
		while (j < i) {
			System.arraycopy(cipherChunks.get(j),
					0, joined, j,
					cipherChunks.get(j).length);
			j++;
		}
		return joined;
	}

	public String getCreditInfoEncrypt(String s) {
		// Encrypts the bytes of s in the platform default charset through the native cipher; a
		// null s throws NullPointerException.
		return cipher.encryptInfo(s.getBytes());
	}

	public boolean isPwdKeyboardShowing() {
		if (dialog == null)
			return false;
		else
			return dialog.isShowing();
	}

	public void pwdKeyboardDismiss() {
		if (dialog != null && dialog.isShowing())
			dismissKeyboard(4);
	}

	public void pwdKeyboardShow() throws PwdKeyboardException {
		if (dialog == null)
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		// If a keyboard is already showing, it is first closed and reported with reason 4 before
		// the new layout is built.
		dismissIfShowing(4);
		int orientation = activity.getResources().getConfiguration().orientation;
		boolean landscape = false;
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			landscape = true;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			landscape = false;
			break;
		// Undefined or square orientations fall back to the portrait layout.
		default:
			landscape = false;
			break;
		}
		LinearLayout layout = keyboardLayout.createLayout(activity, landscape);
		if (layout == null) {
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}
		dialog.show();
		// setContentView follows show() so the new layout replaces the content the AlertDialog
		// sets up when it is first shown.
		dialog.setContentView(layout);
		// The layout is rebuilt on each show, so dots for chunks already entered have to be drawn
		// again.
		for (int j = 0; j < cipherChunks.size(); j++)
			keyboardLayout.pwdDots[j].setImageDrawable(keyboardLayout
					.getDotDrawable());

		if (cipherChunks.size() < 6)
			keyboardLayout.confirmButton.setEnabled(false);
	}

	public void setOnPwdKeyboardListener(IPwdKeyboard pwdListener) {
		listener = pwdListener;
	}

}
