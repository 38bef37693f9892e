/*
 * Exercises MYFile from Lua in the running app. Each script keeps the page from the NavCtrl code 1
 * callback as P for the calls that take a page, and a Test callback invoked from Java runs the
 * file calls. The first test prepares files in workPath, external storage and workPath's parent,
 * makes one call, then checks every printed line and the files left. The second unpacks a zip over
 * a folder and reads the outcome from the MLFile callback.
 */
package com.LansaLix.plugins.MLFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.LansaLix.AppHost;
import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.plugins.MLView.MLImage.MYImage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYFileTest {

	@Test
	public void luaWorksWithFilesInWorkPathAndFallsBackToAssets() throws Exception {
		AppHost.start("MLNative.registerStatic('NavCtrl', function(c, s, page) if c == 1 then P = page end end)\n"
				+ "MLNative.registerStatic('Test', function()\n"
				+ " local F, w = MYFile, BaseActivityCore:getInstance().workPath\n"
				+ " local function f(p) return luajava.new(luajava.bindClass('java.io.File'), w .. '/' .. p) end\n"
				+ " print(F:appWriteFile('d/a.txt', 'h\u00e9'), F:appReadFile('d/a.txt'), F:appFileSize('d/a.txt'))\n"
				+ " print(F:appSaveTableToFile('t/x.json', '{1}'), F:appLoadTableFromFile('t/x.json'))\n"
				+ " print(F:appRenameFile('d/a.txt', 'e/f/b.txt'), F:appFileExists('d/a.txt'), F:appReadFile('e/f/b.txt'))\n"
				+ " print(F:appFileModifyTime('t/x.json'), F:appBase64File('bin', P), F:appFileExists('t/x.json'))\n"
				+ " F:appDeleteFile('e') F:appDeleteFile('img/a.png') F:appDeleteFile('src/Application.lua')\n"
				+ " print(F:appFileExists('e'), F:appFileExists('src/Application.lua'), F:appFileSize('src/Application.lua'), F:appFileSize('no'))\n"
				+ " print(F:appReadFile('src/Application.lua') == F:appLoadTableFromFile('src/Application.lua'))\n"
				+ " print(F:fileMapAssets('src', false))\n"
				+ " print(F:fileMapAssets('src/Application.lua', false))\n"
				+ " print(F:appfullFileExists('ext.txt'), F:appLoadTableFromFullFile('ext.txt'))\n"
				+ " print(F:appCopyDir(f('t'), f('t2')), F:appForTransfer(f('big'), f('big3')))\n"
				+ " print(type(F:appForImage(f('big'), f('big2'))), type(F:appForImage(f('empty'), f('bin'))))\n"
				+ " print(F:appReadFile('../o.txt'), F:appWriteFile('../n.txt', 'a'), F:appFileExists('../o.txt'), "
				+ "F:appFileSize('../o.txt'), F:appRenameFile('t/x.json', '../n.txt'), F:appFileModifyTime('../o.txt'), "
				+ "F:appLoadTableFromFullFile('../o.txt'))\n"
				+ " F:appDeleteFile('../o.txt')\n"
				+ "end)\n"
				+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n");
		File w = AppHost.workPath();
		File ext = Environment.getExternalStorageDirectory();
		Files.write(new File(w, "bin").toPath(), new byte[] {0, -1, -128, 'a'});
		Files.write(new File(w, "empty").toPath(), new byte[0]);
		Files.write(new File(ext, "ext.txt").toPath(), "x".getBytes());
		File outside = new File(w.getParentFile(), "o.txt");
		Files.write(outside.toPath(), "o".getBytes());
		// 5 << 20 is 5,242,880 random bytes, repeatable through seed 1, for the copies to big2 and
		// big3.
		byte[] big = new byte[5 << 20];
		new Random(1).nextBytes(big);
		Files.write(new File(w, "big").toPath(), big);
		// A cached bitmap under an image path that has no file, to show that appDeleteFile drops
		// the cache entry.
		MYImage.cache.put("img/a.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

		BaseActivityCore.getInstance().callbackStatic("Test", 1, new Object[0]);

		// The shipped asset's length: once the workPath copy is deleted, size and reads fall back
		// to it.
		long asset = new File("src/main/assets/src/Application.lua").length();
		// appFileModifyTime must print this pattern in local time.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new File(w, "t/x.json").lastModified()));
		// Line by line: "hé" is 3 bytes in UTF-8, and rename makes the missing e/f folders. bin's
		// bytes 00 FF 80 61 give AP+AYQ==. Folder e is deleted with its file, while
		// src/Application.lua still exists and sizes from the assets, and a missing file sizes -1.
		// fileMapAssets lists a folder as an array and a file as one object. Full-file paths sit
		// under external storage, and appForTransfer gives nil. The '..' calls return nil, false
		// or -1.
		assertEquals("[true  h\u00e9  3\n, true  {1}\n, true  false  h\u00e9\n, " + time + "  AP+AYQ==  true\n, false  true  " + asset + "  -1\n, true\n, "
				+ "[{\"name\":\"Application.lua\",\"index\":0,\"dir\":false,\"size\":" + asset + "}]\n, "
				+ "{\"name\":\"src/Application.lua\",\"size\":" + asset + ",\"dir\":false,\"files\":[]}\n, "
				+ "true  x\n, true  nil\n, number  number\n, nil  false  false  -1  false  nil  nil\n]",
				AppHost.luaPrints().toString());
		assertFalse(MYImage.cache.containsKey("img/a.png"));
		assertArrayEquals(big, Files.readAllBytes(new File(w, "big2").toPath()));
		// The later appForImage from empty onto bin leaves bin at 0 bytes, after appBase64File had
		// read its four.
		assertEquals(0, new File(w, "bin").length());
		assertArrayEquals(big, Files.readAllBytes(new File(w, "big3").toPath()));
		assertEquals("{1}", new String(Files.readAllBytes(new File(w, "t2/x.json").toPath())));
		// None of the '..' calls touched workPath's parent or moved t/x.json.
		assertTrue(outside.isFile());
		assertFalse(new File(w.getParentFile(), "n.txt").exists());
		assertTrue(new File(w, "t/x.json").isFile());
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void updateByZipUnpacksOverTheFolderOrLeavesItAsItWas() throws Exception {
		AppHost host = AppHost.start("MLNative.registerStatic('NavCtrl', function(c, s, page) if c == 1 then P = page end end)\n"
				+ "MLNative.registerStatic('MLFile', function(c, dir, ok) print(c, dir, ok) end)\n"
				+ "MLNative.registerStatic('Test', function(c, zip) MYFile:appUpdateByZip('pages', zip, P) end)\n"
				+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n");
		File w = AppHost.workPath();
		File pages = new File(w, "pages");
		pages.mkdirs();
		Files.write(new File(pages, "a.txt").toPath(), "old".getBytes());
		Files.write(new File(pages, "b.txt").toPath(), "kept".getBytes());
		// The zip replaces a.txt and adds sub/c.txt; b.txt exists only in the folder, so it must
		// survive.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(w, "pages.zip")))) {
			zip.putNextEntry(new ZipEntry("a.txt"));
			zip.write("new".getBytes());
			zip.putNextEntry(new ZipEntry("sub/c.txt"));
			zip.write("added".getBytes());
		}
		for (String zip : new String[] {"pages.zip", "none.zip"}) {
			int seen = AppHost.luaPrints().size();
			BaseActivityCore.getInstance().callbackStatic("Test", 1, new Object[] {zip});
			// Waits up to 5000 ms, stepping the app, until the MLFile report adds a print, so the
			// second update starts only after the first has reported.
			host.runUntil(() -> AppHost.luaPrints().size() > seen, 5000);
		}
		// Code 0 with the folder name, then true for the real zip and false for the missing
		// none.zip, whose failure leaves the first update's files in place.
		assertEquals("[0  pages  true\n, 0  pages  false\n]", AppHost.luaPrints().toString());
		assertEquals("new kept added", read(new File(pages, "a.txt")) + " " + read(new File(pages, "b.txt")) + " " + read(new File(pages, "sub/c.txt")));
		// Fails if any workPath entry named pages plus digits, such as pages1, remains after both
		// updates.
		assertEquals(0, w.listFiles((d, n) -> n.matches("pages\\d+")).length);
	}
}
