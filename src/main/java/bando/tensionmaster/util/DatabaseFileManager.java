/*
 * Manages the bundled SQLite file and its legacy copy in the app's database directory. It checks
 * whether either file opens, copies the raw resource into place, renames between the two names,
 * and deletes the legacy file. It also reads the local and remote last-modified times so that
 * isNewer can compare them. The directory is a static field set by the constructor, so an instance
 * must be built before any path is used.
 */
package bando.tensionmaster.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import bando.tensionmaster.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DatabaseFileManager {

    /**
     * Public and static, so the file name is known without an instance; the constructor uses it to
     * resolve the directory.
     */
    public static String dbFileName = "TensionMaster.db";
    String legacyDbFileName = "TensionMaster1.db";
    private static String dbDirectory;
    private Context context;

    public DatabaseFileManager(Context context) {
        this.context = context;
        // Overwritten by every construction; the trailing slash lets each method append a bare
        // file name.
        dbDirectory = context.getDatabasePath(dbFileName).getParent() + "/";
    }

    public boolean hasMainDatabase() {
        SQLiteDatabase db = null;
        try {
            // Existence is tested by opening read-only: a missing or unreadable file throws
            // SQLiteException, which leaves db null, so the method returns false.
            db = SQLiteDatabase.openDatabase(dbDirectory + dbFileName, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
        }
        if (db != null) {
            db.close();
        }
        return db != null;
    }

    public boolean hasLegacyDatabase() {
        SQLiteDatabase db = null;
        try {
            // Same open test as hasMainDatabase, applied to the legacy file name.
            db = SQLiteDatabase.openDatabase(dbDirectory + legacyDbFileName, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
        }
        if (db != null) {
            db.close();
        }
        return db != null;
    }

    public void copyDatabaseFromResources() throws IOException {
        String fullPath = dbDirectory + dbFileName;

        File dir = new File(dbDirectory);
        if (!dir.exists()) {
            // mkdir creates only the last path level, and its result is not checked.
            dir.mkdir();
        }

        // Opening the stream truncates any existing main file before the resource is read.
        FileOutputStream out = new FileOutputStream(fullPath);

        InputStream in = context.getResources().openRawResource(R.raw.tensionmaster);
        try {
            byte[] buf = new byte[8192];
            while (true) {
                int len = in.read(buf);
                // read returns -1 at end of stream, so the loop stops on any value of zero or
                // less.
                if (len <= 0) break;
                out.write(buf, 0, len);
                out.flush();
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public void deleteLegacyDatabase() {
        String fullPath = dbDirectory + legacyDbFileName;
        File file = new File(fullPath);
        // The delete result is ignored, so a missing legacy file is not an error.
        file.delete();
    }

    public long getFileLastModified() {
        long date = 0;
        try {
            File file = new File(dbDirectory + dbFileName);
            // lastModified gives 0 for a missing file, the same value the catch leaves, so 0 means
            // "no usable date".
            date = file.lastModified();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public void renameLegacyToMain() {
        String oldPath = dbDirectory + legacyDbFileName;
        String newPath = dbDirectory + dbFileName;
        File newFile = new File(oldPath);
        // The renameTo result is ignored; newFile still holds the old path, so the printed name is
        // the legacy name.
        newFile.renameTo(new File(newPath));
        System.out.println(newFile.getName());
    }

    public long getRemoteLastModified(String url) {
        long date = 0;
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // The header is read only for HTTP 200; any other status or exception returns 0.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { // OK
                // The header date is parsed to milliseconds since the epoch, with 0 when it is
                // absent.
                date = con.getHeaderFieldDate("last-modified", 0);
            }
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    public void renameMainToLegacy() {
        String oldPath = dbDirectory + dbFileName;
        String newPath = dbDirectory + legacyDbFileName;
        File newFile = new File(oldPath);
        newFile.renameTo(new File(newPath));
        System.out.println(newFile.getName());
    }

    public boolean isNewer(long newVersion, long oldVersion) {
        // Strictly greater: equal times are not newer, and a failed remote read of 0 is never
        // newer than a local time of 0 or more.
        return newVersion > oldVersion;
    }
}
