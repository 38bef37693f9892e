/*
 * Exercises MYMediaCapture's camera, album, crop, video, recorder, OCR, face-check and PDF calls
 * from Lua, with external intents answered by hand through the host. cap() evaluates a
 * MYMediaCapture call on the pushed page P. Every result comes back through the MLMediaCapture
 * callback as its arguments joined by '|'. answer() consumes those prints in order through the
 * seen counter, so results are read strictly one after another. Files land under
 * AppHost.workPath(), and images are checked by their decoded bounds.
 */
package com.LansaLix.plugins.MLMedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.LansaLix.AppHost;
import com.LansaLix.RowProvider;
import com.LansaLix.PDFViewActivity_;
import com.LansaLix.base.BaseActivityCore;
import com.evtano.ydkj.R;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MYMediaCaptureTest {
	/**
	 * Shared tail of most calls: page P, then six strings; the 's' slot is the one blanked out to
	 * get the empty-sign toast.
	 */
	static final String ARGS = ", P, 'u', 'a', 'v', 'n', 's', 'o')";
	/**
	 * Static because the Media provider reads it at query time; tests point it at a file before
	 * answering a gallery pick.
	 */
	static File media;
	AppHost host;
	/**
	 * Number of Lua prints that answer() has already consumed.
	 */
	int seen;

	/** The gallery's provider: its one row names the file media points to. */
	public static class Media extends RowProvider {
		protected Object[] row(String[] selectionArgs) {
			return new Object[] {media.getPath()};
		}
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.buildContentProvider(Media.class).create("media");
		// The capture callback runs tostring on every argument before joining, so nil arrives as
		// the text nil and empty strings leave adjacent bars. The 'Test' callback compiles
		// 'MYMediaCapture:' plus the given source and runs it.
		host = AppHost.start("MLNative.registerStatic('NavCtrl', function(c, s, p) if c == 1 then P = p end end)\n"
				+ "MLNative.registerStatic('MLMediaCapture', function(...) local t = {...}\n"
				+ " for i = 1, select('#', ...) do t[i] = tostring(t[i]) end print(table.concat(t, '|')) end)\n"
				+ "MLNative.registerStatic('Test', function(c, src) load('MYMediaCapture:' .. src)() end)\n"
				+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)");
	}

	/** Lua calls MYMediaCapture:call on the page P. */
	void cap(String call) {
		BaseActivityCore.getInstance().callbackStatic("Test", 1, new Object[] {call});
		host.run();
	}

	/** The next answer Lua got, waiting for it. */
	String answer() throws Exception {
		// Waits up to 5000 for a print beyond seen, then returns it with its trailing newline
		// trimmed and moves seen on by one.
		host.runUntil(() -> AppHost.luaPrints().size() > seen, 5000);
		return AppHost.luaPrints().get(seen++).trim();
	}

	void noAnswer() {
		// Fails if a print arrived that answer() has not consumed.
		assertEquals(seen, AppHost.luaPrints().size());
	}

	IntentForResult started() {
		// Takes the oldest intent started for a result, and fails if none was started.
		return host.external.remove(0);
	}

	static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap is enough because only the dimensions are checked later.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static File write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	static File file(String dir, String name) {
		return new File(AppHost.workPath(), dir + "/" + name);
	}

	static String size(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		return o.outWidth + "x" + o.outHeight;
	}

	@Test
	public void cameraPhotoIsSqueezedBesideTheCapture() throws Exception {
		cap("takePhoto(0, 'pics', 90" + ARGS);
		// A cancelled camera gives no callback at all.
		host.answer(started(), Activity.RESULT_CANCELED, null);
		noAnswer();
		cap("takePhoto(0, 'pics', 90" + ARGS);
		IntentForResult cam = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The camera intent names the output file, and the picture is written there as the camera
		// would.
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(out.getPath()), jpeg(2000, 1000));
		host.answer(cam, Activity.RESULT_OK, null);
		// Split limit -1 keeps trailing empty fields, so the expected array ends in four empty
		// strings after the name.
		String[] a = answer().split("\\|", -1);
		assertArrayEquals(new String[] {"1", a[1], "", "", "", ""}, a);
		assertTrue(a[1].endsWith("squeeze.jpg"));
		// 2000x1000 comes back as 1000x500, each side halved; the portrait 1000x3000 below
		// likewise becomes 500x1500.
		assertEquals("1000x500", size(file("pics", a[1])));
		cap("takePhoto(0, 'pics', 90" + ARGS);
		cam = started();
		write(new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), jpeg(1000, 3000));
		host.answer(cam, Activity.RESULT_OK, null);
		assertEquals("500x1500", size(file("pics", answer().split("\\|")[1])));
	}

	@Test
	public void ownCameraScreenSavesThePicture() throws Exception {
		// Mode 80 opens the app's own CarmerIDActivity rather than an external camera.
		cap("takePhoto(0, 'own', 80" + ARGS);
		CarmerIDActivity screen = (CarmerIDActivity) host.top();
		screen.findViewById(R.id.take_picture).performClick();
		host.run();
		String[] a = answer().split("\\|", -1);
		assertArrayEquals(new String[] {"1", a[1], "", "", "", ""}, a);
		assertTrue(file("own", a[1]).isFile());
	}

	@Test
	public void linkFaceScansAreRefusedWithoutALicence() throws Exception {
		// With a leading 0, modes 70, 60 and 50 all stop at the same SDK-initialisation toast.
		for (String mode : new String[] {"70", "60", "50"}) {
			cap("takePhoto(0, 'card', " + mode + ARGS);
			assertEquals("算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误", ShadowToast.getTextOfLatestToast());
		}
		cap("takeBankFrontPhoto(0, 'live/', '', ''" + ARGS);
		assertEquals("未知结果", ShadowToast.getTextOfLatestToast());
		// Idles half a second so a delayed answer would have arrived before checking that none
		// did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		noAnswer();
		assertFalse(file("live", "proto_buf_file.proto").exists());
	}

	@Test
	public void ocrScansWriteTheImageAndReportTheFields() throws Exception {
		// A leading 1 routes to the OCR SDK, and a blank sign stops it with a toast before any
		// scan.
		cap("takePhoto(1, 'x', 70, P, 'u', 'a', 'v', 'n', '', 'o')");
		assertEquals("传入参数有误！sign为空", ShadowToast.getTextOfLatestToast());
		cap("takePhoto(1, 'x', 70" + ARGS);
		// With nothing queued in the SDK, the call reports that no camera is available.
		assertEquals("没有可用的摄像头", ShadowToast.getTextOfLatestToast());
		File img = write(new File(AppHost.workPath(), "in.jpg"), jpeg(500, 300));
		EXIDCardResult front = new EXIDCardResult();
		front.type = 1;
		front.name = "李四";
		front.cardNum = "1101";
		front.address = "上海";
		front.sex = "女";
		front.frontFullImageSrc = img.getPath();
		// queueScan gives the next call result code "0" and this id-card result; its name, number,
		// address and sex follow the saved image's name.
		WbCloudOcrSDK.queueScan("0", "", front, null);
		cap("takePhoto(1, 'x', 70" + ARGS);
		String[] a = answer().split("\\|");
		assertEquals("1|" + a[1] + "|李四|1101|上海|女", String.join("|", a));
		// The 500x300 input is saved under SDCard/paizhao as 1284x810.
		assertEquals("1284x810", size(file("SDCard/paizhao", a[1])));
		EXBankCardResult bank = new EXBankCardResult();
		bank.bankcardNo = "6222";
		bank.bankcardValidDate = "12/30";
		bank.bankcardFullPhoto = img.getPath();
		WbCloudOcrSDK.queueScan("0", "", null, bank);
		// Mode 50 reads a bank card: number and valid date, then two empty fields.
		cap("takePhoto(1, 'x', 50" + ARGS);
		a = answer().split("\\|", -1);
		assertEquals("1|" + a[1] + "|6222|12/30||", String.join("|", a));
		EXIDCardResult back = new EXIDCardResult();
		back.type = 2;
		back.validDate = "2030";
		back.backFullImageSrc = img.getPath();
		WbCloudOcrSDK.queueScan("0", "", back, null);
		// Mode 60 with a back-side result (type 2) reports only the valid date, then three empty
		// fields.
		cap("takePhoto(1, 'x', 60" + ARGS);
		a = answer().split("\\|", -1);
		assertEquals("1|" + a[1] + "|2030|||", String.join("|", a));
		// Code "-1" with no results gives the recognition-failure toast.
		WbCloudOcrSDK.queueScan("-1", "", null, null);
		cap("takePhoto(1, 'x', 60" + ARGS);
		assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void faceCheckValidatesTheIdThenReportsTheOutcome() throws Exception {
		// Each case stops at a validation toast: empty name, empty id, an id the check rejects,
		// and one ending in lower-case x that passes and reaches the missing-camera toast.
		String[][] cases = {{"''", "'1'", "用户姓名不能为空"}, {"'王五'", "''", "用户证件号不能为空"},
				{"'王五'", "'110105194912310021'", "用户证件号错误"}, {"'王五'", "'11010519491231002x'", "没有可用的摄像头"}};
		for (String[] c : cases) {
			cap("takeBankFrontPhoto(1, 'f', " + c[0] + ", " + c[1] + ARGS);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		WbCloudFaceVerifySdk.queueResult(new WbFaceVerifyResult(true, "sg", "99", "88", "img", null));
		cap("takeBankFrontPhoto(1, 'f', '王五', '11010519491231002X'" + ARGS);
		// A successful verification reports 9, then 1, a success message, and then the result's
		// sign, the two numbers and the image, in that order.
		assertEquals("9|1|扫描成功|sg|99|88|img", answer());
		WbCloudFaceVerifySdk.queueResult(new WbFaceVerifyResult(false, null, null, null, null, new WbFaceError("d", "1", "", "")));
		cap("takeBankFrontPhoto(1, 'f', '王五', '11010519491231002X'" + ARGS);
		assertEquals("识别失败，返回结果有误！", ShadowToast.getTextOfLatestToast());
		cap("takeBankFrontPhoto(1, 'f', '王五', '11010519491231002X', P, 'u', 'a', 'v', 'n', '', 'o')");
		assertEquals("传入参数有误！sign为空", ShadowToast.getTextOfLatestToast());
		noAnswer();
	}

	@Test
	public void albumCropVideoAndRecorderCopyWhatTheyGet() throws Exception {
		Uri content = Uri.parse("content://media/external/1");
		media = write(new File(AppHost.workPath(), "in/a.jpg"), jpeg(60, 40));
		cap("takePhotoAlbum('alb', 90, P)");
		host.answer(started(), Activity.RESULT_OK, new Intent().setData(content));
		// substring(2) drops the single-digit code and its bar, leaving the saved name.
		String name = answer().substring(2);
		assertEquals("60x40", size(file("alb", name)));
		cap("takePhotoAlbum('alb', 90, P)");
		// A result carrying a bitmap under data is saved at that bitmap's size.
		host.answer(started(), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
		assertEquals("20x10", size(file("alb", answer().substring(2))));
		media.delete();
		// Once the file is deleted and invalid data is disallowed, the pick only shows the
		// image-deleted toast.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		cap("takePhotoAlbum('alb', 90, P)");
		host.answer(started(), Activity.RESULT_OK, new Intent().setData(content));
		assertEquals("此图片已被删除！", ShadowToast.getTextOfLatestToast());
		noAnswer();

		media = write(new File(AppHost.workPath(), "in/v.mp4"), "video".getBytes());
		cap("takeVideoAlbum('vid', P)");
		host.answer(started(), Activity.RESULT_OK, new Intent().setData(content));
		name = answer().substring(2);
		assertEquals("video", new String(Files.readAllBytes(file("vid", name).toPath())));
		cap("takeVideoAlbum('vid', P)");
		// A file URI that names nothing still answers, with code 6 and an empty name.
		host.answer(started(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///none.mp4")));
		assertEquals("6|", answer());

		cap("takePhotoCrop('in/none.jpg', 'crop', 100, 100, P)");
		// A missing source file starts no crop intent.
		assertTrue(host.external.isEmpty());
		// The crop source only has to exist; the bitmap returned in data is what gets saved.
		cap("takePhotoCrop('in/v.mp4', 'crop', 100, 100, P)");
		host.answer(started(), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		name = answer().substring(2);
		assertTrue(name.startsWith("crop_"));
		assertEquals("30x30", size(file("crop", name)));

		cap("takeVideo('vid', P)");
		host.answer(started(), Activity.RESULT_OK, null);
		// The recorded video's name is VIDEO_ plus 14 digits and .mp4.
		assertTrue(answer().matches("3\\|VIDEO_\\d{14}\\.mp4"));

		// The recorder result is read through the content resolver, so the bytes are registered
		// for that URI.
		shadowOf(host.top().getContentResolver()).registerInputStream(content, new ByteArrayInputStream("sound".getBytes()));
		cap("takeSoundRecorder('rec', P)");
		host.answer(started(), Activity.RESULT_OK, new Intent().setData(content));
		name = answer().substring(2);
		assertEquals("sound", new String(Files.readAllBytes(file("rec", name).toPath())));
		cap("takeSoundRecorder('rec', P)");
		// A URI with no registered stream gives no answer.
		host.answer(started(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
		noAnswer();
	}

	/** Scrolls the PDF screen's document to its end: the last page's bottom meets the frame's. */
	static void assertEndScrollsIntoTheFrame(PDFViewActivity_ pdf) {
		FrameLayout frame = pdf.findViewById(R.id.l_pdfView);
		ScrollView doc = (ScrollView) frame.getChildAt(0);
		ViewGroup pages = (ViewGroup) doc.getChildAt(0);
		// Scrolling past the end clamps to the largest scroll, which is the position the next
		// assertions check.
		doc.scrollTo(0, pages.getHeight());
		assertEquals(3, pages.getChildCount());
		assertTrue(pages.getHeight() > frame.getHeight());
		// At full scroll, the third page's bottom sits exactly on the frame's bottom.
		assertEquals(frame.getHeight(), pages.getChildAt(2).getBottom() - doc.getScrollY());
	}

	@Test
	public void pdfScreenAnswersWithItsButtonOrBack() throws Exception {
		// Three pages: two with their own MediaBox, and a third with none beside the parent's
		// MediaBox.
		write(new File(AppHost.workPath(), "d.pdf"), ("%PDF-1.4\n1 0 obj<</Type/Pages/Kids[2 0 R 3 0 R 4 0 R]/Count 3/MediaBox[0 0 595 842]>>endobj\n"
				+ "2 0 obj<</Type/Page/Parent 1 0 R/MediaBox[0 0 300 400]>>endobj\n"
				+ "3 0 obj<</Type/Page/Parent 1 0 R/MediaBox[0 0 500 250]>>endobj\n"
				+ "4 0 obj<</Type/Page/Parent 1 0 R>>endobj\n%%EOF").getBytes());
		cap("openMuPdf('d.pdf', '合同', true, P)");
		PDFViewActivity_ pdf = (PDFViewActivity_) host.top();
		assertEquals("合同", ((TextView) pdf.findViewById(R.id.tv_title)).getText().toString());
		assertEndScrollsIntoTheFrame(pdf);
		pdf.findViewById(R.id.tongyiButton).performClick();
		host.run();
		// The agree button answers 13|1; opened with false, it is hidden and back answers 13|0.
		assertEquals("13|1", answer());
		cap("openMuPdf('d.pdf', '合同', false, P)");
		assertFalse(host.top().findViewById(R.id.tongyiButton).isShown());
		assertEndScrollsIntoTheFrame((PDFViewActivity_) host.top());
		host.top().findViewById(R.id.btn_back).performClick();
		host.run();
		assertEquals("13|0", answer());
	}
}
