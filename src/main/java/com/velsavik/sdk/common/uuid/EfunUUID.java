/*
 * Keeps one device identifier in a text file under the external storage Android/data directory, so
 * every caller that reads that file gets the same value. getUuid returns a cached static value
 * when there is one, otherwise reads the file through readFile. Only when the file is missing or
 * empty does it create a random UUID and save it through writeFileData. The static field is set
 * only after a read or a successful write, and an empty string is returned when storage is not
 * mounted or the directory cannot be used.
 */
package com.velsavik.sdk.common.uuid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class EfunUUID {

    public static String uuid = "";

    /**
     * Synchronized on the class so two callers cannot both generate and write different ids.
     */
    public static synchronized String getUuid(Context context) {
        // A generated UUID string has 36 characters and passes this check; a file value of 30
        // characters or fewer is still returned below, but it is re-read from disk on each call.
        if (!TextUtils.isEmpty(uuid) && uuid.length() > 30) {
            return uuid;
        }

        if (isExternalStorageExist()) {
            String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator +
                    "Android" +
                    File.separator +
                    "data" +
                    File.separator;
            String dPath = sdDir + "efun" + File.separator;
            String fileName = "efundata-uuid";
            File filedata = new File(dPath);
            // A mkdirs failure is only logged; the exists and isDirectory check below decides
            // whether to go on.
            if (!filedata.exists()) {
                boolean ok = filedata.mkdirs();
                if (!ok) {
                    Log.e("efun", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限?");
                }
            }

            if (filedata.exists() && filedata.isDirectory()) {
                String fullpath = dPath + fileName + ".txt";
                try {
                    // readFile gives "" for a missing file, so a first run falls through to
                    // generation.
                    uuid = readFile(fullpath);
                    if (!TextUtils.isEmpty(uuid)) {
                        return uuid;
                    }
                    String newUUID = UUID.randomUUID().toString();
                    boolean ok = writeFileData(context, fullpath, newUUID);
                    // The new id is cached only once it has been saved, so after a failed write
                    // the cache stays empty and the next call tries again.
                    if (ok) {
                        uuid = newUUID;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return uuid;
            }
        }
        return "";
    }

    /**
     * 检测SD卡是否存在
     *
     * @return true:存在, false:不存在
     */
    private static boolean isExternalStorageExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Joins all lines with their terminators dropped, decoding with the platform default charset;
     * a blank name, a directory or a missing path gives "" instead of an exception.
     */
    public static String readFile(String fileName) throws IOException {
        if(TextUtils.isEmpty(fileName)) {
            return "";
        }
        File file = new File(fileName);
        if (!file.isFile() || !file.exists()) {
            return "";
        }
        FileInputStream fis = new FileInputStream(file);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
        StringBuilder stringBuilder = new StringBuilder();
        String str = null;
        while ((str = bufferedReader.readLine()) != null) {
            stringBuilder.append(str);
        }
        bufferedReader.close();
        fis.close();
        return stringBuilder.toString();
    }

    public static boolean writeFileData(Context context, String fileName, String message) throws IOException {
        File file = new File(fileName);
        return writeFileData(context, file, message);
    }

    /**
     * Creates the file if needed, then replaces its whole content with the message bytes in the
     * default charset. Returns false only when creation fails; errors while opening or writing
     * propagate as IOException.
     */
    public static boolean writeFileData(Context context, File file, String message) throws IOException {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.d("efun", "createNewFile error:" + e.getMessage());
                if (e.getMessage().contains("Permission denied")) {
                    Log.e("efun", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限");
                }
                e.printStackTrace();
                return false;
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] bytes = message.getBytes();
            out.write(bytes);
            out.flush();
        } finally {
            out.close();
        }
        return true;
    }
}
