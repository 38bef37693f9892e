/*
 * Reads, writes, lists, copies, deletes and unpacks files under the app's work directory, and
 * falls back to bundled assets of the same relative path when a file is missing on disk. Methods
 * that take a path relative to the work directory or the external storage root first pass it
 * through resolveInBase. When it returns null because the path leads outside that base, they
 * return null, false, -1 or nothing. Reads return the whole content as UTF-8 text or Base64,
 * writes replace the file, and listings are hand-built JSON strings. appUpdateByZip chains
 * copying, unzipping, deleting and renaming on a worker thread and reports on the activity's UI
 * thread.
 */
package com.LansaLix.plugins.MLFile;

import android.os.Environment;
import android.util.Log;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.base.BaseApplication;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLCryptor.MYBase64;
import com.LansaLix.plugins.MLView.MLImage.MYImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MYFile {
	
	/**app读取表格文件*/
	public static String appLoadTableFromFile(String path) {
		// The stream comes from the work-directory file when it exists, otherwise from the asset
		// of the same name. For an existing directory no stream is opened, is stays null, and
		// is.available() throws into the outer catch, so the method returns null.
		try {
			InputStream is = null;
			try {
				File f = resolveInBase(BaseActivityCore.getInstance().workPath, path);
				if (f == null)
					return null;
				// 判断本地文件是否存在
				if (f.exists()) {
					// localFile names the same location as f, since both are built from workPath +
					// "/" + path.
					File localFile = new File(BaseActivityCore.getInstance().workPath
							+ "/" + path);
					// 判断文件类型
					if (localFile.isFile()) {
						is = new FileInputStream(localFile);
					}
				} else {
					is = BaseApplication.mContext.getAssets().open(path);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// The buffer is sized from available() and filled by a single read, then decoded as
			// UTF-8.
			int size = is.available();
			byte[] t = new byte[size];
			is.read(t);
			is.close();
			return new String(t, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
	/**app读取表格文件*/
	public static String appLoadTableFromFullFile(String path) {
		// Same flow as appLoadTableFromFile, but the disk base is the external storage root; the
		// asset fallback still uses path as an asset name.
		try {
			InputStream is = null;
			try {
				File f = resolveInBase(Environment.getExternalStorageDirectory()
						.getAbsolutePath(), path);
				if (f == null)
					return null;
				// 判断本地文件是否存在
				if (f.exists()) {
					File localFile = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/" + path);
					// 判断文件类型
					if (localFile.isFile()) {
						is = new FileInputStream(localFile);
					}
				} else {
					is = BaseApplication.mContext.getAssets().open(path);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			int size = is.available();
			byte[] t = new byte[size];
			is.read(t);
			is.close();
			return new String(t, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
	/**app保存表格文件*/
	public static Boolean appSaveTableToFile(String path, String info) {
		// Missing parent directories are created, and FileOutputStream truncates the file, so info
		// replaces any previous content. Returns true only when both write and close succeed; a
		// path outside the base, a failed open or an IO error gives false.
		OutputStream os = null;
		try {
			File f = resolveInBase(BaseActivityCore.getInstance().workPath, path);
			if (f == null)
				return false;

			if (!f.getParentFile().isDirectory())
				f.getParentFile().mkdirs();

			if (!f.isFile())
				f.createNewFile();

			os = new FileOutputStream(f);
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (os != null)
			try {
				os.write(info.getBytes("UTF-8"));
				os.close();
				return true;
			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
			}
		return false;
	}
	
	/**app读取文件*/
	public static String appReadFile(String path) {
		// Like appLoadTableFromFile, but returns null directly when no stream was opened; any
		// failure logs under "luaNative" and yields null.
		InputStream is = null;
		try {
			try {
				File f = resolveInBase(BaseActivityCore.getInstance().workPath, path);
				if (f == null)
					return null;
				// 判断本地文件是否存在
				if (f.exists()) {
					// 判断文件类型
					if (f.isFile()) {
						is = new FileInputStream(f);
					}
				} else {
					is = BaseApplication.mContext.getAssets().open(path);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (is == null)
				return null;
			int size = is.available();
			byte[] t = new byte[size];
			is.read(t);
			is.close();
			return new String(t, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("luaNative", "文件编码不正确");
		return null;
	}
	
	/**app写入文件*/
	public static Boolean appWriteFile(String path, String info) {
		// Same contract as appSaveTableToFile: parents are created, old content is replaced, and
		// true comes only after a successful write and close.
		OutputStream os = null;
		try {
			File f = resolveInBase(BaseActivityCore.getInstance().workPath, path);
			if (f == null)
				return false;

			if (!f.getParentFile().isDirectory())
				f.getParentFile().mkdirs();

			if (!f.isFile())
				f.createNewFile();

			os = new FileOutputStream(f);
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (os != null)
			try {
				os.write(info.getBytes("UTF-8"));
				os.close();
				return true;
			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
			}
		return false;
	}
	
	/**app文件是否存在*/
	public static Boolean appFileExists(String path) {
		// For a file missing on disk, existence is tested by opening the asset. AssetManager.open
		// throws when the asset is absent, which is caught and leaves the result false.
		Boolean assetExists = false;
		try {
			File f = resolveInBase(BaseActivityCore.getInstance().workPath, path);
			if (f == null)
				return false;
			if (f.exists())
				return true;
			else {
				InputStream is = BaseApplication.mContext.getAssets()
						.open(path);
				if (is != null)
					assetExists = true;
				is.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return assetExists;
	}
	
	/**是否存在全路径文件*/
	public static Boolean appfullFileExists(String path) {
		// Same test as appFileExists, but the disk check is against the external storage root.
		Boolean assetExists = false;
		try {
			File f = resolveInBase(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), path);
			if (f == null)
				return false;
			if (f.exists())
				return true;
			else {
				InputStream is = BaseApplication.mContext.getAssets()
						.open(path);
				if (is != null)
					assetExists = true;
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return assetExists;
	}
	
	/**重命名文件*/
	public static Boolean appRenameFile(String oldPath,String newPath) {
		// Both paths are checked against workPath before anything is touched; if either leads
		// outside it, the method returns false.
		String oldFilePath=BaseActivityCore.getInstance().workPath +"/"+oldPath;
		String newFilePath=BaseActivityCore.getInstance().workPath +"/"+newPath;
		try {
			if (resolveInBase(BaseActivityCore.getInstance().workPath, oldPath) == null
					|| resolveInBase(BaseActivityCore.getInstance().workPath, newPath) == null)
				return false;
		} catch (IOException e) {
			return false;
		}
		File old=new File(oldFilePath);
		// newFilePath always contains "/" because of workPath + "/", so the target's parent
		// directories are made on every call. For example, newPath "a/b.txt" creates workPath +
		// "/a".
		if(newFilePath.contains("/")){
			String[] pathParts=newFilePath.split("/");
			String newFileName=pathParts[pathParts.length-1];
			String newDirName=newFilePath.substring(0,newFilePath.lastIndexOf('/'));
			File newDirPath=new File(newDirName);
			//路径不存在创建路径
			newDirPath.mkdirs();
		}
		// The result is File.renameTo's, which is false when the source is missing or the rename
		// fails.
		return old.renameTo(new File(newFilePath));
	}
	
	/**app删除文件*/
	public static void appDeleteFile(String path) {
		File fw;
		try {
			fw = resolveInBase(BaseActivityCore.getInstance().workPath, path);
		} catch (IOException e) {
			return;
		}
		if (fw == null)
			return;
		appDeletefile(fw);
		//是否删除图片缓存
		if(path.indexOf(".png")>0||path.indexOf(".jpg")>0){
			MYImage.clearImageOfKey(path);
		}
	}
	
	/**app删除文件*/
	public static void appDeletefile(File f) {
		// Works depth-first: children are deleted before their directory because File.delete
		// removes only empty directories. A path that doesn't exist matches neither branch, and
		// nothing happens.
		if (f.isDirectory()) {
			File[] subF = f.listFiles();
			for (int i = 0; i < subF.length; i++)
				appDeletefile(subF[i]);
			f.delete();
		}
		if (f.isFile()) {
			f.delete();
		}
	}
	
	/**获取文件修改时间*/
	public static String appFileModifyTime(String path) {
		File fw;
		try {
			fw = resolveInBase(BaseActivityCore.getInstance().workPath, path);
		} catch (IOException e) {
			return null;
		}
		// The time is formatted in the default time zone; null means the path is outside workPath
		// or the file is missing.
		if(fw != null && fw.exists()){
			Date time = new Date(fw.lastModified());
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			return df.format(time);
		}
		return null;
	}
	
	// 列出文件夹和文件
	public ArrayList<String> GetFiles(String Path, String Extension) {
		// Recursively collects the paths of files whose name contains Extension anywhere, so
		// ".txt" also matches "a.txt.bak", descending into every subdirectory.
		ArrayList<String> paths =new ArrayList<String>();
		File[] files = new File(Path).listFiles(); // 如果目录可读就执行（一定要加，不然会挂掉）

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				// The first unreadable entry ends the scan at this level and returns what was
				// collected so far; siblings after it are skipped.
				if (!f.canRead())
					return paths;
					if (f.isFile()) {
						if (f.getName().contains(Extension)) {
							// 记录所要的文件的路径
							paths.add(f.getPath());
							} // 否则如果它是一个目录
							} else if (f.isDirectory()) {
								paths.addAll(GetFiles(f.getPath(), Extension));
								}
					}
		}
		return paths;
	}

	/**
	 * An empty asset listing is treated as a file and produces one object with name, size and an
	 * empty files array. Otherwise the result is a JSON array with one object per child, giving
	 * name, index, dir, and size (0 for directories).
	 */
	public static String fileMapAssets(String path,boolean saveFlag) throws IOException {
		String result="[";
		String[] files =BaseApplication.mContext.getAssets().list(path);
		if(files.length==0){
			// An empty listing also occurs for a nonexistent path; open then throws IOException to
			// the caller.
			InputStream is = BaseApplication.mContext.getAssets().open(path);
	    	result="{\"name\":\"" +path + "\",";
	    	result+="\"size\":"+is.available()+",";
	    	is.close();
	    	result+="\"dir\":false,";
	    	result+="\"files\":[";
	    	result+="]}";
	    	
		}else{
			for (int i = 0; i < files.length; i++) {
				String file=files[i];
				String tmp=path+"/"+file;
				String []tmps=BaseApplication.mContext.getAssets().list(tmp);
				result+="{";
		       	result+="\"name\":\"" +file + "\",";
		       	result+="\"index\":" +i + ",";
		    	if(tmps.length==0){
		    		result+="\"dir\":false,";
		    		InputStream is = BaseApplication.mContext.getAssets().open(tmp);
		    		result+="\"size\":"+is.available();
		    		is.close();
		    	}else{
		    		result+="\"dir\":true,";
		    		result+="\"size\":0";
		    	}
		       	// Only the last element is closed without a trailing comma, so two children give
		       	// [{...},{...}].
		       	if(i==files.length-1){
		       		result+="}";
		       	}else{
		       		result+="},";
		       	}
			}
	    	result+="]";
		}
		return result;
	}
	
	/**
	 * Disk counterpart of the asset listing. A file yields one object; a directory yields an array
	 * of name/index/dir entries without sizes; null means the directory couldn't be listed.
	 */
	private static String fileMap(String path, File f,boolean saveFlag) {
		String result="";
		if (!f.isDirectory()) {
			result="{\"name\":\"" +path + "\",";
	    	result+="\"size\":"+f.length()+",";
	    	result+="\"dir\":"+f.isDirectory()+",";
	    	result+="\"files\":[";
	    	result+="]}";
		} else {
			File[] subF = f.listFiles();
			if(subF==null) return null;
	    	result+="[";
	    	int forSize=subF.length;
			for (int i = 0; i < forSize; i++) {
		       	result+="{";
				result+="\"name\":\"" +subF[i].getName() + "\",";
		       	result+="\"index\":" +i + ",";
		       	result+="\"dir\":" +subF[i].isDirectory();
		       	if(i==forSize-1){
		       		result+="}";
		       	}
		       	else{
		       		result+="},";
		       	}
			}
			result+="]";
		}
		return result;
	}
	
	/**
	 * Uses the same lookup as appReadFile, but returns the raw bytes Base64-encoded by MYBase64
	 * instead of decoded text.
	 */
	public static String appBase64File(String path, MLinkBaseActivity activity) {
		InputStream is = null;
		try {
			try {
				File f = resolveInBase(BaseActivityCore.getInstance().workPath, path);
				if (f == null)
					return null;
				// 判断本地文件是否存在
				if (f.exists()) {
					// 判断文件类型
					if (f.isFile()) {
						is = new FileInputStream(f);
					}
				} else {
					is = BaseApplication.mContext.getAssets().open(path);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (is == null)
				return null;
			int size = is.available();
			byte[] t = new byte[size];
			is.read(t);
			is.close();

			return MYBase64.encode(t);
		} catch (Exception e) {

		}
		Log.d("luaNative", "文件编码不正确");
		return null;
	}
	
	/**拷贝目录*/
	public static boolean appCopyDir(File src, File des) {
	    // des must not exist yet, because mkdirs returns false for an existing directory and the
	    // copy then fails. The first failing entry stops the copy with false and leaves what was
	    // already copied. A src that is neither file nor directory returns true.
	    if (src.isDirectory()) {// 判断是文件还是文件夹
	        if (!des.mkdirs())
	            return false;
	        // 循环文件夹下的所有文件和子文件夹
	        for (File f : src.listFiles()) {
	            if (!appCopyDir(f, new File(des, f.getName())))
	                return false;
	        }
	    } else if(src.isFile()){
	    	try {
				appForTransfer(src, des);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
	        return true;
	    }
		return true;
	}

	/**拷贝文件*/
	public static void appForTransfer(File src,File des) throws Exception {
		   // Copies through FileChannel.transferTo in chunks of up to 20971520 bytes. transferTo
		   // with an explicit position doesn't move the channel, so the loop advances it itself.
		   // For example, a 50000000-byte file goes as 20971520, 20971520, then 8056960 bytes, and
		   // the loop ends when position equals size.
		   FileInputStream in = new FileInputStream(src);
		   FileOutputStream out = null;
		   try {
		   out = new FileOutputStream(des);
		   FileChannel inC = in.getChannel();
		   FileChannel outC = out.getChannel();
		   int length = 20971520;
		   while (true) {
		    if (inC.position() == inC.size()) {
		     inC.close();
		     outC.close();
		     return;
		    }
		    
		    if ((inC.size() - inC.position()) < 20971520)
		     length = (int) (inC.size() - inC.position());
		    else
		     length = 20971520;
		    
		    inC.transferTo(inC.position(), length, outC);
		    inC.position(inC.position() + length);
		   }
		   } finally {
		    in.close();
		    if (out != null)
		     out.close();
		   }
	}
	/**拷贝文件，返回耗时（毫秒）*/
	public static long appForImage(File src,File des) throws Exception {
		   // Copies through memory-mapped buffers and returns the elapsed milliseconds. des is
		   // first truncated to zero; mapping READ_WRITE past its end grows it, and each output
		   // region is mapped at the input chunk's offset so the bytes land at matching positions.
		   long time = new Date().getTime();
		   int length = 2097152;

		   FileInputStream in = new FileInputStream(src);
		   RandomAccessFile out = null;
		   try {
		   out = new RandomAccessFile(des, "rw");
		   out.setLength(0);
		   FileChannel inC = in.getChannel();
		   MappedByteBuffer outBuffer = null;
		   byte[] b = new byte[length];
		   while (true) {
		    if (inC.position() == inC.size()) {
		     inC.close();
		     if (outBuffer != null)
		      outBuffer.force();
		     out.close();
		     return new Date().getTime() - time;
		    }
		    // The copy runs in chunks of at most 2097152 bytes.
		    if ((inC.size() - inC.position()) < length)
		     length = (int) (inC.size() - inC.position());
		    else
		     length = 2097152;
		    // A fresh array per chunk fits the last, shorter chunk, since get(b) fills all of b.
		    b = new byte[length];
		    MappedByteBuffer inbuffer =inC.map(FileChannel.MapMode.READ_ONLY, inC.position(),length);
		    inbuffer.load();
		    inbuffer.get(b);

		    outBuffer =out.getChannel().map(FileChannel.MapMode.READ_WRITE, inC.position(),length);

		    // The position moves before put, but outBuffer was already mapped at the old offset,
		    // so the write target is unaffected.
		    inC.position(b.length + inC.position());
		    outBuffer.put(b);
		    outBuffer.force();
	}
		   } finally {
		    in.close();
		    if (out != null)
		     out.close();
		   }
}
	
	/**
	 * Unpacks zipFile over a copy of dir on a background thread; the copy then takes dir's place.
	 * Lua's "MLFile" handler gets (0, dir, true), or false when the zip is missing or can't be
	 * unpacked, in which case dir stays as it was.
	 */
	public static void appUpdateByZip(final String dir,final String zipFile,final MLinkBaseActivity app) {
		final File zip;
		try {
			// The zip and dir must both resolve inside workPath; otherwise the method returns
			// without a callback.
			zip = resolveInBase(BaseActivityCore.getInstance().workPath, zipFile);
			if (resolveInBase(BaseActivityCore.getInstance().workPath, dir) == null || zip == null)
				return;
		} catch (IOException e) {
			return;
		}
		String dirPath=BaseActivityCore.getInstance().workPath + "/"+dir;
		// 临时目录
		String tempPath = dirPath+System.currentTimeMillis();
		final File srcFolder = new File(dirPath);
		final File temp=new File(tempPath);
		// 源文件夹是否存在
		if (srcFolder.exists()) {
			// 复制原始版本
			appCopyDir(srcFolder, temp);
		}else{
			temp.mkdirs();
		}
		new Thread() {
			public void run() {
				// Order matters: the original is deleted and replaced only after the whole zip
				// unpacked, and on any failure the temporary folder is removed.
				boolean ok = appUnZip(zip, temp);
				if (ok) {
					// 新版本替换原目录
					appDeletefile(srcFolder);
					ok = temp.renameTo(srcFolder);
				}
				if (!ok)
					appDeletefile(temp);
				final boolean result = ok;
				app.runOnUiThread(new Runnable() {
					public void run() {
						app.callbackStatic("MLFile", 0, new Object[]{dir, result});
					}
				});
			}
		}.start();
	}

	/**解压zip到目录, 已有文件被覆盖*/
	private static boolean appUnZip(File zip, File dir) {
		try {
			// Entries overwrite existing files of the same name. An entry that resolves outside
			// dir aborts with false and leaves the entries written before it in place.
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			try {
				byte[] buf = new byte[8192];
				for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
					File f = resolveInBase(dir.getPath(), e.getName());
					if (f == null)
						return false;
					if (e.isDirectory()) {
						f.mkdirs();
						continue;
					}
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					// ZipInputStream.read returns -1 at the end of the current entry, which ends
					// the copy for that entry.
					for (int n; (n = in.read(buf)) > 0; )
						out.write(buf, 0, n);
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.d("luaNative", "解压失败: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns the disk file's length, else the asset's available() byte count, or -1 when the path
	 * is outside workPath or found in neither place.
	 */
	public static long appFileSize(String path) {
		File f;
		try {
			f = resolveInBase(BaseActivityCore.getInstance().workPath, path);
		} catch (IOException e) {
			return -1;
		}
		if (f == null)
			return -1;
		// 判断本地文件是否存在
		if (f.exists()) {
			return f.length();
		} else {
			long size = -1;
			try {
				InputStream is = BaseApplication.mContext.getAssets().open(path);
				size=is.available();
				is.close();
			} catch (IOException e) {
			}
			return size;
		}
	}

	/** 解析base下的相对路径，超出base目录时返回null */
	private static File resolveInBase(String base, String path) throws IOException {
		// Canonical paths resolve "..", "." and symbolic links before the comparison. Both sides
		// end with a separator, so a sibling with the same prefix fails: base "/w/work" with path
		// "../work2/a" gives "/w/work2/a/", which doesn't start with "/w/work/", so null is
		// returned. An empty path gives "/w/work/" and resolves to the base itself.
		File f = new File(base + "/" + path);
		String basePath = new File(base + "/").getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		String target = f.getCanonicalPath() + File.separator;
		if (!target.startsWith(basePath))
			return null;
		return f;
	}
}
