/*
 * Exercises each SettingsActivity action: the cache size and clearing it, the update check, the
 * agreement and about screens, and the feedback conversation. The update test sets a latest
 * version on UmengUpdateAgent and a minimum version in MobclickAgent's config params. The @After
 * method clears both so no later test sees them. Cache files are written under external storage
 * before the screen opens, because the screen reads the size when it starts.
 */
package com.mall.ibbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mall.ibbg.activitys.AboutActivity;
import com.mall.ibbg.activitys.MyConversationActivity;
import com.mall.ibbg.activitys.SettingsActivity;
import com.mall.ibbg.activitys.WebActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Each settings button reaches its result. */
public class SettingsTest extends AppTestBase {

	@After
	public void resetStandIns() {
		// Clears the values set by the update test, so every test starts with no update on offer.
		UmengUpdateAgent.setLatest(null);
		MobclickAgent.setConfigParams(null);
	}

	private static SettingsActivity openSettings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static void write(File file, int bytes) throws Exception {
		// Creates any missing parent folders, then writes the given number of zero bytes.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
	}

	@Test
	public void cacheSizeShownAndCleared() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.mall.ibbg/cache");
		// Together the two files hold 1024000 + 1536000 = 2560000 bytes, one of them in a
		// subfolder, and the screen shows them as 2.5MB, so nested files count.
		write(new File(cache, "a.jpg"), 1024000);
		write(new File(cache, "img/b.jpg"), 1536000);
		SettingsActivity settings = openSettings();
		waitUntil(() -> "当前缓存 2.5MB".equals(text(settings, R.id.tv_size)));

		settings.onClear(null);
		// Clearing asks for confirmation first.
		assertEquals("确定清空缓存?", latestDialogText());
		clickDialogButton(R.id.app_yes);
		waitUntil(() -> "当前缓存 0.0MB".equals(text(settings, R.id.tv_size)));
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
		// The cache folder itself remains but holds nothing, and the nested folder is gone too.
		assertEquals(0, cache.list().length);

		// With the cache already empty, clearing shows no new dialog and only repeats the same
		// toast.
		int dialogs = ShadowDialog.getShownDialogs().size();
		int toasts = ShadowToast.shownToastCount();
		settings.onClear(null);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckAnswersNoneOrdinaryOrForced() throws Exception {
		SettingsActivity settings = openSettings();
		settings.onUpdate(null);
		// With no latest version set, the check reports the app as current.
		waitUntil(() -> "您当前版本已是最新版".equals(ShadowToast.getTextOfLatestToast()));

		int version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionCode;
		// The size of 2097152 bytes is 2 × 1024 × 1024, which the dialog shows as 2.00M.
		UmengUpdateAgent.setLatest(new UpdateResponse("2.0", "2097152", "修复扫码"));
		// A minimum version equal to the installed one leads to an ordinary update dialog.
		MobclickAgent.setConfigParams(Collections.singletonMap("miniVersion", String.valueOf(version)));
		settings.onUpdate(null);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ordinary = ShadowAlertDialog.getLatestAlertDialog();

		// A minimum above the installed version makes the update forced, and the wait ends when a
		// dialog other than the ordinary one appears.
		MobclickAgent.setConfigParams(Collections.singletonMap("miniVersion", String.valueOf(version + 1)));
		settings.onUpdate(null);
		waitUntil(() -> ShadowDialog.getLatestDialog() != ordinary);
		assertEquals("检测到新版本\n最新版本:2.0\n新版本大小:2.00M\n\n\n修复扫码", latestDialogText());
		android.app.Dialog forced = ShadowDialog.getLatestDialog();
		assertEquals("马上升级", ((Button) forced.findViewById(R.id.app_yes)).getText().toString());
		assertEquals("关闭", ((Button) forced.findViewById(R.id.app_no)).getText().toString());
	}

	@Test
	public void agreementAndAboutScreens() {
		SettingsActivity settings = openSettings();
		settings.onPack(null);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("用户协议", text(web, R.id.tv_title));
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page the web view loaded is the url passed in the intent.
		assertTrue(url, url.startsWith("http") && url.equals(intent.getStringExtra("url")));

		settings.onAbout(null);
		intent = shadowOf(settings).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("商户宝", text(about, R.id.tv_name));
		assertEquals("版本 1.0", text(about, R.id.tv_version));
	}

	/** The replies listed in the feedback screen, without the list's header and footer. */
	private static List<String> replies(MyConversationActivity chat) {
		// The adapter also counts the header at position 0 and the footer at the last position.
		// Both have their first child hidden, so only positions 1 to last − 1 are replies, and
		// with no replies the loop adds nothing.
		android.widget.ListView list = chat.findViewById(R.id.umeng_fb_reply_list);
		ListAdapter adapter = list.getAdapter();
		int last = adapter.getCount() - 1;
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(View.GONE, ((ViewGroup) adapter.getView(0, null, list)).getChildAt(0).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) adapter.getView(last, null, list)).getChildAt(0).getVisibility());
		List<String> texts = new ArrayList<>();
		for (int i = 1; i < last; i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.umeng_fb_reply_content2))
					.getText().toString());
		}
		return texts;
	}

	@Test
	public void feedbackRepliesListed() throws Exception {
		loginAs("shop01", "123456");
		SettingsActivity settings = openSettings();
		settings.onBackup(null);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		MyConversationActivity chat = Robolectric.buildActivity(MyConversationActivity.class, intent).setup().get();
		EditText input = chat.findViewById(R.id.umeng_fb_reply_content);
		for (String reply : new String[] {"扫码没有声音", "  能否导出账单  "}) {
			input.setText(reply);
			chat.findViewById(R.id.umeng_fb_send).performClick();
		}
		// Sending clears the input field.
		assertEquals("", input.getText().toString());
		// The second reply's surrounding spaces are trimmed.
		List<String> expected = Arrays.asList("扫码没有声音", "能否导出账单");
		assertEquals(expected, replies(chat));
		// A new conversation screen lists the same replies, so they outlive the screen that sent
		// them.
		assertEquals(expected, replies(Robolectric.buildActivity(MyConversationActivity.class).setup().get()));
	}
}
