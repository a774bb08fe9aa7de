package com.pritatec.touch.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Class containing some static utility methods.
 */
public class FileUtils {

	/**
	 * These paths are built once at class load from the external storage directory. Reassigning
	 * appDir or cacheDir later does not update the paths derived from them.
	 */
	public final static String sdcardDir = Environment
			.getExternalStorageDirectory()
			.toString();
	public static String appDir = sdcardDir + "/MiliTouch";
	// 轻触壁纸保存目录
	public static String wallpaperDownloadDir = appDir + "/wallpaper_download";
	public static String themeDir = appDir+"/theme";
	public static String cacheDir = appDir+"/cache";


	
	//缓存文件保存
	public static String imageCacheDir = cacheDir + "/image";
	public static String dataDir = cacheDir + "/data";
	public static String tempDir = cacheDir + "/temp";
	public static String marketDir = cacheDir + "/market";
	public static String marketDownloadDir = marketDir + "/download";
	private static final int hashKeyLength = "kgmp3hash".length() + 32;

	/**
	 * Delete a path; if it is a directory, its children are deleted recursively and then the
	 * directory itself.
	 * 
	 * @param path The path to remove.
	 * @return Return true if the path existed, otherwise false.
	 */
	public static boolean deleteFile(String path) {
		// The result is true whenever the path existed. The delete() results are not checked.
		boolean result = false;
		if (path != null) {
			File file = new File(path);
			if (file != null && file.exists()) {
				if (file.isDirectory()) {
					File[] childs = file.listFiles();
					for (int i = 0; i < childs.length; i++) {
						if (childs[i].isDirectory()) {
							deleteFile(childs[i].getAbsolutePath());
						} else {
							childs[i].delete();
						}
					}
				}
				// Children are removed first because File.delete fails on a non-empty directory.
				file.delete();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Clear all files in a directory; sub-directories are deleted completely, the directory itself
	 * is kept.
	 * 
	 * @param path The path to clear.
	 * @return Return true if the path existed, otherwise false.
	 */
	public static boolean clearDirectory(String path) {
		// This works like deleteFile, but the top directory itself is kept.
		boolean result = false;
		if (path != null) {
			File file = new File(path);
			if (file != null && file.exists()) {
				if (file.isDirectory()) {
					File[] childs = file.listFiles();
					for (int i = 0; i < childs.length; i++) {
						if (childs[i].isDirectory()) {
							deleteFile(childs[i].getAbsolutePath());
						} else {
							childs[i].delete();
						}
					}
				}
				result = true;
			}
		}
		return result;
	}
	
	public static String readFileToString(String file) {
		// The result stays null when the file is missing or reading throws.
		String result = null;
		try {
			File f = new File(file);
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				// Bytes are decoded with the platform default charset.
				result = baos.toString();
				baos.close();
				fis.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return result;
	}
	
	
	/**
	 * 获取主题列表
	 */
	public static LinkedList<String> listThemeNames(){
		// An empty list is returned when storage is not mounted or the theme folder is missing. A
		// subfolder is listed by name only if it holds theme.zip.
		LinkedList<String> res = new LinkedList<String>();
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return res;
		}
		File tDir = new File(themeDir);
		if(!tDir.exists()){
			return res;
		}
		File[] files = tDir.listFiles();
		if(files.length>0){
			for(File f:files){
				File theme = new File(f,"theme.zip");
				if(theme.exists()){
					res.add(f.getName());
				}
			}
		}
		return res;
	}
}
