/*
 * Appends one line of text to a named file, first in app-private internal storage and then, if
 * external storage is mounted, to a same-named file in the app's external files directory. Any
 * exception is printed and swallowed, so callers get no failure signal, and an internal-write
 * failure skips the external copy.
 */
package com.talriza.swiftback.driver.maputills;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	public static final void writeToFile(String fileName,String txt,Context context) {
		try {
			String content=txt+"\n";
			// MODE_APPEND keeps earlier content, so each call adds txt plus one newline.
			FileOutputStream fos=context.openFileOutput(fileName, Context.MODE_PRIVATE| Context.MODE_APPEND);
			try {
				fos.write(content.toString().getBytes());
			} finally {
				fos.close();
			}

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File mFile = new File(context.getExternalFilesDir(null),fileName);
				FileOutputStream stream = new FileOutputStream(mFile,true);
				try {
					stream.write(content.toString().getBytes());
				} finally {
					stream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
