/*
 * Lists saved results from ResultsStore with a check box per row. The user can select all or none,
 * delete the selected results after confirming, or export them to a text file shared through a
 * chooser. ids and results are parallel lists filled by loadResults, so one index means the same
 * row in both. selectedResults holds result texts, not positions, and delete and export find rows
 * by comparing strings. ResultAdapter keeps each row's checked state by position, so the adapter
 * is rebuilt whenever the lists change, and the select-all button's label doubles as the toggle
 * mode.
 */
package bando.tensionmaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.database.ResultsStore;
import bando.tensionmaster.util.StoragePermissionHelper;
import bando.tensionmaster.util.UserInfoDbHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DataShowActivity extends Activity implements View.OnClickListener {
    private ListView listView;
    private Context context;
    private ResultAdapter adapter;

    /**
     * Index-aligned with results: ids.get(i) is the store key of results.get(i).
     */
    private List<String> ids = new ArrayList<>();
    private List<String> results = new ArrayList<>();
    /**
     * Selected result texts, in the order they were checked.
     */
    private List<String> selectedResults = new ArrayList<>();

    private ResultsStore resultDao;
    /**
     * Cleared while a row tap changes its check box, so the check box listener does not change the
     * selection a second time.
     */
    private boolean listenersEnabled = true;

    UserInfoDbHelper database = null;
    Cursor cursor = null;
    private Button deleteButton;
    private Button selectAllButton;
    private Button exportButton;

    private ImageView imageView;

    int screenWidth, screenHeight;
    ViewGroup.LayoutParams layoutParams;

    /**
     * Shows the message in an error dialog with a single dismiss button.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.titleError));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.yes), null);
        builder.show();
    }

    /**
     * Makes sure the export folder exists, then replaces any file at filePath with a new empty
     * one; failures are only printed.
     */
    public void ensureFile(String filePath) {
        File folder = new File("sdcard/tensionmaster");
        boolean isFolder = folder.exists();
        if (isFolder == false) {
            try {
                folder.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        if (file.exists() != true) {

            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends every stored row's Id and Results to ids and results, so it must run once, before
     * ResultAdapter is built. The permission request returns at once, and its answer is not
     * awaited.
     */
    void loadResults() {
        StoragePermissionHelper.requestStoragePermission(this);
        cursor = resultDao.queryResults(database);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("Id"));
            String result = cursor.getString(cursor.getColumnIndex("Results"));

            ids.add(id);
            results.add(result);
        }
        cursor.close();
        resultDao.closeDatabase();
    }

    /**
     * Appends the text to the file; false when it could not be written.
     */
    public boolean appendLine(String text, String filePath) {

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            // true opens the file in append mode, so earlier content is kept.
            fileWriter = new FileWriter(filePath, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            // The text is followed by "\n" and then the platform line separator, so the file ends
            // with two line breaks.
            bufferedWriter.write(text + "\n");
            bufferedWriter.newLine();
            bufferedWriter.flush();
            bufferedWriter.close();
            fileWriter.close();
            return true;
        } catch (IOException e) {

            e.printStackTrace();

            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e1) {
            }
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view: export first, then delete, then select all or none.
        int clickedViewId = v.getId();
        if (clickedViewId != R.id.export) {
            if (clickedViewId != R.id.delete) {
                if (clickedViewId == R.id.selectAll) {
                    CharSequence title = selectAllButton.getText();
                    selectedResults.clear();
                    // The current label says which way to toggle; every row's state is set in
                    // checkedStates and the adapter is re-set, so visible rows redraw from it.
                    if (getText(R.string.selectAll).equals(title)) {
                        for (int i = 0; i < results.size(); i++) {
                            adapter.checkedStates.put(i, true);
                            selectedResults.add(results.get(i));
                            listView.setAdapter(adapter);
                            selectAllButton.setText(getText(R.string.selectnoneAll));
                        }
                    } else if (getText(R.string.selectnoneAll).equals(title)) {
                        selectedResults.clear();
                        for (int i = 0; i < results.size(); i++) {
                            adapter.checkedStates.put(i, false);
                            listView.setAdapter(adapter);
                            selectAllButton.setText(getText(R.string.selectAll));
                        }
                    }
                }
            } else if (selectedResults.size() == 0) {
                showMessage(getString(R.string.deleteZeroError));
            } else {
                // Rows are deleted only after the user confirms in this dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.deleteMessage));
                builder.setTitle(getString(R.string.titleMessage));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Each selected text is matched against the rows by equality; each match
                        // is deleted from the store by its id and removed from both lists at the
                        // same index, keeping them aligned.
                        for (int i = 0; i < selectedResults.size(); i++) {
                            for (int j = 0; j < results.size(); j++) {
                                if (selectedResults.get(i).equals(results.get(j))) {
                                    String id = ids.get(j);
                                    resultDao.deleteResult(database, id);
                                    ids.remove(j);
                                    results.remove(j);
                                }
                            }
                        }
                        selectedResults.clear();
                        selectAllButton.setText(getText(R.string.selectAll));
                        // A new adapter is needed because checkedStates is keyed by the old
                        // positions.
                        adapter = new ResultAdapter(context);
                        listView.setAdapter(adapter);
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (selectedResults.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.titleMessage));
            builder.setMessage(getString(R.string.exportZeroError));
            builder.setPositiveButton(getString(R.string.yes), null);
            builder.show();
        } else {
            // The export file is removed and recreated empty, so each export holds only the
            // current selection.
            File file = new File("sdcard/tensionmaster/Tension Master Data.txt");
            if (file.exists()) {
                file.delete();
            }
            ensureFile("sdcard/tensionmaster/Tension Master Data.txt");
            String text = "";
            // Example: selecting "A" and then "B" builds "A\r\nB\r\n", which appendLine then
            // writes with two more line breaks.
            for (int i = 0; i < selectedResults.size(); i++) {
                for (int j = 0; j < results.size(); j++) {
                    if (selectedResults.get(i).equals(results.get(j))) {
                        text = text + results.get(j) + "\r\n";
                    }
                }
            }
            if (!appendLine(text, "sdcard/tensionmaster/Tension Master Data.txt")) {
                showMessage(getString(R.string.exportError));
                return;
            }
            File file2 = new File("sdcard/tensionmaster/Tension Master Data.txt");
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The text sent alongside the file is the current time in year/month/day
            // hour:minute:second form.
            String strDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
            intent.putExtra(Intent.EXTRA_TEXT, strDate);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Tension Master Data");
            // From Android N, a file URI handed to another app throws, so the file is shared
            // through the FileProvider authority instead; older versions use the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setType("application/octet-stream");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "bando.tensionmaster.activity.provider", file2));
            } else {
                intent.setType("application/octet-stream");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file2));
            }
            startActivity(Intent.createChooser(intent, getString(R.string.exportData)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_data);
        context = this;
        // The store and the helper are created before loadResults, which needs both. loadResults
        // in turn runs before the adapter is built, because the adapter sizes checkedStates from
        // results.
        resultDao = new ResultsStore(this);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        database = new UserInfoDbHelper(context);
        listView = (ListView) findViewById(R.id.lv);
        deleteButton = (Button) findViewById(R.id.delete);
        selectAllButton = (Button) findViewById(R.id.selectAll);
        exportButton = (Button) findViewById(R.id.export);
        imageView = (ImageView) findViewById(R.id.imageView_Menu);

        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        loadResults();
        adapter = new ResultAdapter(context);
        listView.setAdapter(adapter);
        exportButton.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        // The menu image is a twentieth of the screen height, e.g. 96 px on a 1920 px screen.
        layoutParams = imageView.getLayoutParams();
        layoutParams.height = screenHeight / 20;

        imageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle("操作");
    }

    /**
     * Builds a fresh row on every getView call and restores its check box from checkedStates, so
     * no row state depends on a recycled view.
     */
    class ResultAdapter extends BaseAdapter {
        public HashMap<Integer, Integer> positions;
        /**
         * Checked state by row position, all false at construction; the select-all handler writes
         * to it directly.
         */
        public HashMap<Integer, Boolean> checkedStates;
        private LayoutInflater inflater = null;
        private HashMap<Integer, View> viewCache;

        public ResultAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewCache = new HashMap<>();
            positions = new HashMap<>();
            checkedStates = new HashMap<>();
            // Entries exist only for the results present at construction, which is why the adapter
            // is rebuilt when the list changes length.
            for (int i = 0; i < results.size(); i++) {
                checkedStates.put(i, false);
                positions.put(i, 0);
            }
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int i) {
            return results.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are addressed by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            View view = inflater.inflate(R.layout.item, null);
            final TextView textView = (TextView) view.findViewById(R.id.contentTV);
            final CheckBox checkBox = ((CheckBox) view.findViewById(R.id.delete_choice));

            // The text width is the screen width less 70 px, e.g. 1010 px on a 1080 px screen.
            layoutParams = textView.getLayoutParams();
            layoutParams.width = screenWidth - 70;

            textView.setLayoutParams(layoutParams);

            textView.setText(results.get(position));

            // The stored state is applied before the listener is attached, so restoring it does
            // not count as a change.
            checkBox.setChecked(checkedStates.get(position));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The state is recorded even while listeners are off, so a row tap's
                    // setChecked also lands in checkedStates.
                    checkedStates.put(position, isChecked);
                    if (true == listenersEnabled) {
                        // Reached only for a direct tap on the check box: the selection list and
                        // the select-all label follow the new state.
                        if (!checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            selectedResults.remove(results.get(position));
                            if (selectedResults.size() == 0) {
                                selectAllButton.setText(getText(R.string.selectAll));
                            }
                        } else {
                            checkBox.setChecked(true);
                            selectedResults.add(results.get(position));
                            // Once every result is selected, the label flips to select-none; it
                            // returns to select-all when none remain.
                            if (selectedResults.size() == results.size()) {
                                selectAllButton.setText(getText(R.string.selectnoneAll));
                            }
                        }
                    }

                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turned off so that the check box listener fired by setChecked below only
                    // records the state, and the selection changes once, here.
                    listenersEnabled = false;
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        selectedResults.remove(results.get(position));
                        if (selectedResults.size() == 0) {
                            selectAllButton.setText(getText(R.string.selectAll));
                        }
                    } else {
                        checkBox.setChecked(true);
                        selectedResults.add(results.get(position));
                        if (selectedResults.size() == results.size()) {
                            selectAllButton.setText(getText(R.string.selectnoneAll));
                        }
                    }

                    listenersEnabled = true;
                }
            });

            viewCache.put(position, view);
            return view;
        }
    }

}
