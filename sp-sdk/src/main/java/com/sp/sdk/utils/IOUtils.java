/*
 * Copies byte streams and extracts a bundled core package from the app's assets or raw resources
 * to a fixed path under the app's files directory. in2out does the copying for every other method
 * and closes both streams it is given, so callers hand it stream ownership. getDestPath names the
 * target that copyCore writes and that SDKManagerUtils reads a version from.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
	public static String CORE_NAME = "spsdk_core";
	
	/**
	 * Read or write failures are printed, not rethrown, so the method returns normally after a
	 * partial copy; both streams are closed in finally either way.
	 */
	public static void in2out(InputStream ins,OutputStream os) {
		try {
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = ins.read(buff)) != -1) {
				// Only len bytes are written because the last read may fill part of the buffer,
				// e.g. 2500 bytes copy as 1024, 1024 and 452.
				os.write(buff, 0, len);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Failures opening the source or target are rethrown; once in2out runs, its own errors are
	 * only printed.
	 */
	public static void writeToFile(String file, String desPath) throws Throwable {
		try {
			InputStream ins = new FileInputStream(file);
			File desFile = new File(desPath);
			File parent = desFile.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream os = new FileOutputStream(desPath);
			IOUtils.in2out(ins, os);
		} catch (Throwable e) {
			throw e;
		} 
	}
	
	public static void copyCore(Activity ctx) {
		InputStream ins = null;
		try {
			// The asset is tried first; if it can't be opened, a raw resource of the same name is
			// used, and if that also fails nothing is written.
			ins = ctx.getAssets().open(CORE_NAME);
		} catch (Throwable t) {
			try {
				int resId = ctx.getResources().getIdentifier(CORE_NAME, "raw", ctx.getPackageName());
				ins = ctx.getResources().openRawResource(resId);
			} catch (Throwable e) {
				e.printStackTrace();
				return;
			}
		}
		try {
			String desPath = getDestPath(ctx);
			File desFile = new File(desPath);
			File parent = desFile.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream os = new FileOutputStream(desPath);
			IOUtils.in2out(ins, os);
		} catch (Throwable e) {
			e.printStackTrace();
		} 
	}
                                                                                                            
	/**
	 * Same flow as copyCore(Activity) with a caller-given name, but it writes to the same
	 * getDestPath target, replacing any earlier copy.
	 */
	public static void copyCore(Context ctx,String name) {
		InputStream ins = null;
		try {
			ins = ctx.getAssets().open(name);
		} catch (Throwable t) {
			try {
				int resId = ctx.getResources().getIdentifier(name, "raw", ctx.getPackageName());
				ins = ctx.getResources().openRawResource(resId);
			} catch (Throwable e) {
				e.printStackTrace();
				return;
			}
		}
		try {
			String desPath = getDestPath(ctx);
			File desFile = new File(desPath);
			File parent = desFile.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream os = new FileOutputStream(desPath);
			IOUtils.in2out(ins, os);
		} catch (Throwable e) {
			e.printStackTrace();
		} 
	}
	
	public static String getTempPath(Context ctx) {
		File file = new File(ctx.getFilesDir().getAbsolutePath()+"/spres/updates/temp");
		// mkdirs is called on the temp path itself, so both spres/updates and a temp directory
		// inside it are created; the returned file name differs from that directory.
		if (!file.getParentFile().exists()) {
			file.mkdirs();
		}
		return ctx.getFilesDir().getAbsolutePath()+"/spres/updates/temp.patch";
	}
	
	public static String getDestPath(Context ctx) {
		File file = new File(ctx.getFilesDir().getAbsolutePath()+"/spres/updates/temp");
		if (!file.getParentFile().exists()) {
			file.mkdirs();
		}
		return ctx.getFilesDir().getAbsolutePath()+"/spres/updates/spsdk.jar";
	}
	
	/**
	 * Any exception from close is ignored.
	 */
	public static void closeCloseable(Closeable closeable){
		if(closeable!=null) {
			try {
				closeable.close();
			} catch (Exception e) {

			}
		}
	}
}
