/*
 * Shows a splash screen that, on a background thread, makes sure a local copy of the main database
 * exists and is current, then opens MenuActivity. dataPreparer runs prepareDatabase, which
 * compares the local file with the remote copy. When needed it downloads through downloadDatabase,
 * falling back to the moved-aside older copy or the bundled one. downloadDatabase reports progress
 * by posting message codes to handler, which updates the bar and percentage on the main thread
 * from the shared downloadedBytes and totalBytes fields. Meanwhile onCreate, on the main thread,
 * adds missing tables and settings to the user-info database and may switch resources to the
 * Japanese locale.
 */
package bando.tensionmaster.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.database.DatabaseSetup;
import bando.tensionmaster.util.BaseActivity;
import bando.tensionmaster.util.DatabaseFileManager;
import bando.tensionmaster.util.UserInfoDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class BandoActivity extends BaseActivity {

    /**
     * Read and write storage are requested together by requestStoragePermission, with request code
     * 1.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Context context = null;
    String databaseDir;
    public static String databaseName = "TensionMaster.db";
    UserInfoDbHelper database = null;
    ProgressBar progressBar;
    /**
     * Both counters are written by the download thread and read by handler on the main thread;
     * totalBytes holds the server's content length, or -1 when it sends none.
     */
    int downloadedBytes = 0;
    int totalBytes;
    TextView percentView;
    private DatabaseSetup dbHelper;

    /**
     * Built as a field while the activity is constructed on the main thread, so its messages are
     * handled there. Code 0 sets the bar's maximum and then falls into the progress update, and 1
     * only updates progress. Any other code goes to the default branch, such as 2 after a finished
     * download or 3 after a failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (message.what) {
                    default:
                        super.handleMessage(message);
                        return;
                    case 0:
                        progressBar.setMax(totalBytes);
                        // falls through to update the progress
                    case 1:
                        progressBar.setProgress(downloadedBytes);
                        if (totalBytes > 0) {
                            // Computed only when the length is known and positive, which also
                            // keeps the division from hitting zero; e.g. 512 of 2048 bytes shows
                            // "25%".
                            percentView.setText(downloadedBytes * 100 / totalBytes + "%");
                        }
                        break;
                    case -1:
                        message.getData().getString("error");
                }
            }
            super.handleMessage(message);
        }
    };

    /**
     * Leaves a database file in place. An existing file is replaced only when the remote copy is
     * newer and the download succeeds; with no file, a download is tried and the bundled copy is
     * the fallback. Runs on dataPreparer's thread and depends on onCreate having set databaseDir
     * before that thread starts.
     */
    private void prepareDatabase() {
        DatabaseFileManager fileManager = new DatabaseFileManager(this);
        String remoteUrl = "http://files.example/tension_version/tensionmaster.db";
        if (fileManager.hasMainDatabase()) {
            try {
                if (fileManager.isNewer(fileManager.getRemoteLastModified(remoteUrl),
                        fileManager.getFileLastModified())) {
                    // The current file is moved aside before downloading because downloadDatabase
                    // deletes the target path on any failure; this keeps the old copy recoverable.
                    fileManager.renameMainToLegacy();
                    downloadDatabase(remoteUrl);
                    // No main file after the download means it failed or the server did not answer
                    // 200, so the moved copy is restored, or else the bundled one is copied.
                    if (!fileManager.hasMainDatabase()) {
                        if (fileManager.hasLegacyDatabase()) {
                            fileManager.renameLegacyToMain();
                        } else {
                            fileManager.copyDatabaseFromResources();
                        }
                    } else {
                        // The download succeeded, so the moved-aside copy is no longer needed.
                        fileManager.deleteLegacyDatabase();
                    }
                }
            } catch (IOException e) {
                // An IOException from any file step is rethrown as an unchecked Error, which
                // nothing on this thread catches.
                throw new Error("Error delete database");
            }
            Log.i("tag", "The database is exist.");
            return;
        }
        // No local file yet: the download is tried first, and only its failure leads to the
        // bundled copy.
        downloadDatabase(remoteUrl);
        if (fileManager.hasMainDatabase()) {
            return;
        }
        try {
            fileManager.copyDatabaseFromResources();
        } catch (IOException e) {
            throw new Error("Error copying database");
        }
    }

    /**
     * Posts only the code; the handler reads the byte counts from the fields, not from the
     * message.
     */
    private void notifyHandler(int what) {
        Message message = new Message();
        message.what = what;
        this.handler.sendMessage(message);
    }

    /**
     * Asks only when write access is not yet granted; the answer arrives later and is not awaited
     * here, and any exception is only printed.
     */
    public static void requestStoragePermission(Activity activity) {
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Streams the URL into databaseDir plus databaseName in 1 KB chunks, posting 0 before reading,
     * 1 after each chunk and 2 at the end. On any exception, including a short body, it closes the
     * output, deletes the target file and posts 3, so prepareDatabase can tell success by whether
     * the file then exists. A non-200 response writes nothing and posts nothing.
     */
    public void downloadDatabase(String url) {
        FileOutputStream fileOutputStream = null;
        try {
            String filePath = this.databaseDir + databaseName;
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestMethod("GET");
            // Read before the status check; -1 when the server gives no length, which turns off
            // both the percentage and the completeness check.
            this.totalBytes = httpURLConnection.getContentLength();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                notifyHandler(0);
                InputStream stream = httpURLConnection.getInputStream();
                if (stream != null) {
                    File file = new File(this.databaseDir);
                    if (!file.exists()) {
                        // The folder is created when missing because FileOutputStream does not
                        // create parent folders.
                        file.mkdirs();
                    }
                    // Overwrites any file already at that path.
                    fileOutputStream = new FileOutputStream(filePath);
                    while (true) {
                        byte[] buffer = new byte[1024];
                        int i = stream.read(buffer);
                        if (i == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, i);
                        // Counted per chunk, so each progress message advances the bar by at most
                        // 1024 bytes.
                        this.downloadedBytes += i;
                        notifyHandler(1);
                    }
                    notifyHandler(2);
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    stream.close();
                }
                // A connection that ends early leaves a short file: it is not kept
                if (this.totalBytes >= 0 && this.downloadedBytes != this.totalBytes) {
                    // For example, a declared length of 4096 with only 3072 bytes read throws
                    // here, and the catch below deletes the partial file.
                    throw new IOException("Download incomplete");
                }
            }
            httpURLConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e1) {
            }
            // Deletes whatever is at the target path, even when the failure came before any byte
            // was written.
            new File(this.databaseDir + databaseName).delete();
            notifyHandler(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bando);
        this.context = this;
        requestStoragePermission(this);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        this.percentView = (TextView) findViewById(R.id.percentView);
        // The trailing slash lets downloadDatabase append the file name directly; this must be set
        // before dataPreparer starts, since the download path is built from it.
        this.databaseDir = getDatabasePath(databaseName).getParent() + "/";

        // On versions after Gingerbread, lets the main thread do disk and network work without
        // StrictMode flagging it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).permitAll().build());

        // The data is prepared off the screen's thread; the handler shows the download's progress
        this.dataPreparer.start();

        dbHelper = new DatabaseSetup(this);

        // Opened on the main thread while dataPreparer may still be downloading the main database.
        database = UserInfoDbHelper.getInstance(context);
        this.database.getReadableDatabase();
        // Missing tables and the Language setting are added only when the user-info database
        // exists.
        if (this.database.hasUserInfoDatabase()) {
            boolean checkTableM_Setting = this.dbHelper.tableExists(this.database, "M_Setting");
            boolean checkTableM_Results = this.dbHelper.tableExists(this.database, "M_Results");
            boolean checkM_SettingLanguages = this.dbHelper.hasSetting(this.database, "Language");

            if (!checkTableM_Setting) {
                this.dbHelper.createSettingTable(this.database);
            }
            if (!checkTableM_Results) {
                this.dbHelper.createResultsTable(this.database);
            }
            if (!checkM_SettingLanguages) {
                this.dbHelper.insertDefaultLanguage(this.database);
            }

            // Language code of the device's default locale, e.g. "de" for German; a code in the
            // list below enables the language setting, any other disables it.
            String localLang = Locale.getDefault().getLanguage();

            if (localLang.equals("de") || localLang.equals("da") || localLang.equals("al") ||
                    localLang.equals("ad") || localLang.equals("ar") || localLang.equals("am") ||
                    localLang.equals("at") || localLang.equals("az") || localLang.equals("by") ||
                    localLang.equals("be") || localLang.equals("bo") || localLang.equals("br") ||
                    localLang.equals("bg") || localLang.equals("cm") || localLang.equals("ca") ||
                    localLang.equals("fr") || localLang.equals("cl") || localLang.equals("co") ||
                    localLang.equals("cr") || localLang.equals("cu") || localLang.equals("cy") ||
                    localLang.equals("cs") || localLang.equals("dk") || localLang.equals("ec") ||
                    localLang.equals("ee") || localLang.equals("fi") || localLang.equals("de") ||
                    localLang.equals("ge") || localLang.equals("gr") || localLang.equals("hu") ||
                    localLang.equals("is") || localLang.equals("id") || localLang.equals("it") ||
                    localLang.equals("kz") || localLang.equals("kg") || localLang.equals("lv") ||
                    localLang.equals("lb") || localLang.equals("lt") || localLang.equals("lu") ||
                    localLang.equals("md") || localLang.equals("mn") || localLang.equals("ma") ||
                    localLang.equals("mz") || localLang.equals("na") || localLang.equals("nl") ||
                    localLang.equals("no") || localLang.equals("py") || localLang.equals("pe") ||
                    localLang.equals("pl") || localLang.equals("pt") || localLang.equals("ro") ||
                    localLang.equals("ru") || localLang.equals("sk") || localLang.equals("si") ||
                    localLang.equals("za") || localLang.equals("es") || localLang.equals("ch") ||
                    localLang.equals("se") || localLang.equals("tn") || localLang.equals("tr") ||
                    localLang.equals("ua") || localLang.equals("uy") || localLang.equals("uz") ||
                    localLang.equals("vn") || localLang.equals("ve") ||
                    // the languages of the countries above whose code is not the country's
                    localLang.equals("sv") || localLang.equals("uk") || localLang.equals("vi") ||
                    localLang.equals("el") || localLang.equals("et") || localLang.equals("sl") ||
                    localLang.equals("sq") || localLang.equals("ka") || localLang.equals("kk") ||
                    localLang.equals("ky") || localLang.equals("hy") || localLang.equals("nb")) {

                this.dbHelper.enableLanguage(this.database);

            } else {

                this.dbHelper.disableLanguage(this.database);

            }
        }

        // Runs whether or not the setup above ran; a row whose Setting is "jp" switches this app's
        // resources to the Japanese locale, so resources loaded afterwards use it.
        Cursor cursorLangType = this.dbHelper.queryLangType(this.database);

        while (cursorLangType.moveToNext()) {

            String langType = cursorLangType.getString(cursorLangType.getColumnIndex("Setting"));

            if (langType.equals("jp")) {
                Resources resources = this.getResources();
                Configuration config = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();
                config.locale = Locale.JAPAN;
                resources.updateConfiguration(config, dm);
            }
            this.dbHelper.closeDatabase();
        }
        cursorLangType.close();

        this.database.close();
    }

    /** Prepares the data, then opens the menu 3 s later */
    Thread dataPreparer = new Thread(new Runnable() {
        @Override
        public void run() {
            // Launches the menu 3 s after preparation ends, whether the file was downloaded, kept
            // or copied; postDelayed runs menuLauncher on the main thread through handler.
            prepareDatabase();
            handler.postDelayed(menuLauncher, 3000L);
        }
    });

    Runnable menuLauncher = new Runnable() {
        @Override
        public void run() {
            // This activity is not finished here, so it stays beneath the menu.
            startActivity(new Intent(BandoActivity.this, MenuActivity.class));
        }
    };
}
