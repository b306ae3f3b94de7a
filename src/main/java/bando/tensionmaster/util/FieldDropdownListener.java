/*
 * Click listener that drops a popup list of choices under an EditText and writes the chosen value
 * and key back into the form. The clicked view's id selects the query: a belt-type level, width,
 * or language. The belt-type levels form a cascade: each level's list is filtered by the key
 * TextViews of the earlier levels. A pick clears the later levels, then sets up the width field
 * from the coefficient's "W" flag. On MenuActivity a pick also switches the locale and restarts
 * that screen. When level three has no exact match, a fallback list is used and level four is
 * filled with a placeholder.
 */
package bando.tensionmaster.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.database.LanguageDatabase;
import app.database.TensionDataReader;

import bando.tensionmaster.R;
import bando.tensionmaster.activity.MenuActivity;
import bando.tensionmaster.activity.ValueListAdapter;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * EditText フィールドクリック時のドロップダウンリスト生成クラス
 */
public class FieldDropdownListener implements View.OnClickListener {
    // View item
    private EditText anchorField;       // 編集フィールド
    /**
     * Each row is a map: "value" is shown in the anchor field, and "key" goes to keyField.
     */
    private List<Map<String, String>> items;    // 選択肢リスト
    /**
     * Receives the chosen row's key; later levels read these key fields to filter their queries.
     */
    private TextView keyField;          // キー表示フィールド
    private Activity activity;          // アクティビティ
    /**
     * A new popup is built on every click, and the item listener dismisses it after a pick.
     */
    private PopupWindow popup;          // ポップアップウィンドウ
    // Data access
    private TensionDataReader dataAccess;
    /**
     * Supplies the language choices and stores the language picked on the menu screen.
     */
    private LanguageDatabase languageStore;
    // Flag
    int selectedIndex = -1;             // 選択中のインデックス
    /**
     * Set when the level-three exact search was empty; it then changes how level four and the
     * coefficient are filled.
     */
    boolean fallbackMode = false;       // 代替モードON/OFF
    // etc
    Configuration config;

    // コンストラクタ
    public FieldDropdownListener(Activity activity, EditText anchorField, TextView keyField, Configuration config) {
        // Only references are stored here; the database readers are opened on each click.
        this.activity = activity;
        this.anchorField = anchorField;
        this.keyField = keyField;
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        // Fresh readers per click, so each list reflects the current database contents.
        dataAccess = new TensionDataReader(activity);
        languageStore = new LanguageDatabase(activity);
        // Cleared on each click, so only a level-three click with an empty exact result can turn
        // it on.
        fallbackMode = false;

        // 言語設定を取得
        String setting = dataAccess.getLangTypeSetting().get("setting").toString();

        // Each branch first checks that the field exists in the current layout, because
        // findViewById returns null for ids that are absent.
        if ((activity.findViewById(R.id.editBeltType1) != null)
                && (v.getId() == ((EditText) activity.findViewById(R.id.editBeltType1)).getId())) {
            // The level-one list depends only on the language; later levels add the keys chosen
            // above them.
            items = dataAccess.getBeltType1List(setting);
        } else if ((activity.findViewById(R.id.editBeltType2) != null)
                && (v.getId() == ((EditText) activity.findViewById(R.id.editBeltType2)).getId())) {
            // ベルトタイプ
            items = dataAccess.getBeltType2List(setting, ((TextView) activity.findViewById(R.id.editKeyBeltType1)).getText().toString());
        } else if ((activity.findViewById(R.id.editBeltType3) != null)
                && (v.getId() == ((EditText) activity.findViewById(R.id.editBeltType3)).getId())) {
            // 完全一致
            items = dataAccess.getBeltType3List(setting,
                    ((TextView) activity.findViewById(R.id.editKeyBeltType1)).getText().toString(),
                    ((TextView) activity.findViewById(R.id.editKeyBeltType2)).getText().toString());
            // The exact level-three search found nothing, so belts are searched by the level-one
            // and level-two keys with "0" in the third slot.
            if (items.size() == 0) {
                // 代替検索
                items = dataAccess.getBeltList(setting,
                        ((TextView) activity.findViewById(R.id.editKeyBeltType1)).getText().toString(),
                        ((TextView) activity.findViewById(R.id.editKeyBeltType2)).getText().toString(),
                        "0");
                fallbackMode = true;
            }
        } else if ((activity.findViewById(R.id.editBeltType4) != null)
                && (v.getId() == ((EditText) activity.findViewById(R.id.editBeltType4)).getId())) {
            if (fallbackMode) {
                // 代替モードの場合は何も表示しない
                items = null;
            } else {
                // The level-four list is filtered by all three earlier keys.
                items = dataAccess.getBeltList(setting,
                        ((TextView) activity.findViewById(R.id.editKeyBeltType1)).getText().toString(),
                        ((TextView) activity.findViewById(R.id.editKeyBeltType2)).getText().toString(),
                        ((TextView) activity.findViewById(R.id.editKeyBeltType3)).getText().toString()
                );
            }
        } else if ((activity.findViewById(R.id.editWidth) != null)
                && (v.getId() == ((EditText) activity.findViewById(R.id.editWidth)).getId())) {
            // Like level one, the width list depends only on the language.
            items = dataAccess.getWidthTypeList(setting);
        } else if ((activity.findViewById(R.id.editLanguage) != null)
                && (v.getId() == ((EditText) activity.findViewById(R.id.editLanguage)).getId())) {
            // 言語設定
            items = languageStore.getLangTypes();
        }
        // 選択肢のViewを生成
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because the PopupWindow supplies the container.
        View mainView = inflater
                .inflate(R.layout.spinner_custom_simple, null);
        ListView mListView = (ListView) mainView.findViewById(R.id.spinner_list_item);
        mListView.setAdapter(new ValueListAdapter(activity, items));

        // Height in dp: an empty list gets 36; otherwise visible rows are capped at six. Example:
        // 4 items give 4*31+6 = 130, and 10 items give 6*31+6 = 192, with the rest scrolling.
        int height = 0;
        if (items.size() == 0) {
            height = DensityUtil.toPx(activity, 36.0F);
        } else {
            // Button height: 31dp, spacer: 6dp
            height = DensityUtil.toPx(activity, (items.size() > 6 ? 6 : items.size()) * 31 + 6);
        }
        // The popup matches the anchor field's width and is focusable, so it takes the touches
        // while shown.
        popup = new PopupWindow(mainView,
                anchorField.getWidth(), height, true);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(
                android.R.drawable.editbox_dropdown_light_frame));
        popup.setFocusable(true);
        // ドロップダウンリストを表示
        popup.showAsDropDown(anchorField);
        // ドロップダウンアイテムのリスナーを登録
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 言語設定からの呼び出しの場合は設定を変更する
                if (activity.getClass().getName().equals("bando.tensionmaster.activity.MenuActivity")) {
                    // LanguageDatabase設定を変更させる
                    switch (position) {
                        // Example: position 3 sets Simplified Chinese and stores "cn".
                        case 0:
                            // Japanese
                            config.locale = Locale.JAPAN;
                            languageStore.updateLangType("jp");
                            break;
                        case 1:
                            config.locale = Locale.UK;
                            languageStore.updateLangType("uk");
                            break;
                        case 2:
                            config.locale = Locale.US;
                            languageStore.updateLangType("us");
                            break;
                        case 3:
                            // Chinese
                            config.locale = Locale.SIMPLIFIED_CHINESE;
                            languageStore.updateLangType("cn");
                            break;
                        case 4:
                            // Taiwanese
                            config.locale = Locale.TRADITIONAL_CHINESE;
                            languageStore.updateLangType("tw");
                            break;
                        case 5:
                            // German
                            config.locale = Locale.GERMANY;
                            languageStore.updateLangType("de");
                            break;
                        case 6:
                            // French
                            config.locale = Locale.FRANCE;
                            languageStore.updateLangType("fr");
                            break;
                        case 7:
                            // Spanish
                            config.locale = new Locale("es", "ES");
                            languageStore.updateLangType("es");
                            break;
                        case 8:
                            // Russian
                            config.locale = new Locale("ru", "RU");
                            languageStore.updateLangType("ru");
                            break;
                        case 9:
                            // Thai
                            config.locale = new Locale("th", "TH");
                            languageStore.updateLangType("th");
                            break;
                        // Positions past 9 use the device default and store no language setting.
                        default:
                            // システムデフォルト
                            config.locale = Locale.getDefault();
                    }
                    // 設定変更を反映、ロケールの更新
                    Resources resources = activity.getResources();
                    // Applies the changed locale to the activity's resources; the same config
                    // object is handed to any width listener created below.
                    resources.updateConfiguration(config,activity.getResources().getDisplayMetrics());

                    // Finishing and restarting MenuActivity redraws it with the new locale; the
                    // code below still runs on the old views.
                    activity.finish();
                    // 再表示
                    Intent intent = new Intent();
                    intent.setClass(activity, MenuActivity.class);
                    activity.startActivity(intent);
                }
                // 選択したアイテムに応じた処理
                anchorField
                        .setText(items.get(position).get("value"));
                // 依存するドロップダウンリスト項目の内容をクリア
                if ((activity.findViewById(R.id.editBeltType1) != null)
                        && (anchorField.getId() == ((EditText) activity.findViewById(R.id.editBeltType1)).getId())) {
                    ((EditText) activity.findViewById(R.id.editBeltType2)).setText("");
                    ((TextView) activity.findViewById(R.id.editKeyBeltType2)).setText("");
                    ((EditText) activity.findViewById(R.id.editBeltType3)).setText("");
                    ((TextView) activity.findViewById(R.id.editKeyBeltType3)).setText("");
                    ((EditText) activity.findViewById(R.id.editBeltType4)).setText("");
                    ((TextView) activity.findViewById(R.id.editKeyBeltType4)).setText("");
                    ((EditText) activity.findViewById(R.id.editWidth)).setText("");
                    ((TextView) activity.findViewById(R.id.editKeyWidth)).setText("");
                } else if ((activity.findViewById(R.id.editBeltType2) != null)
                        && (anchorField.getId() == ((EditText) activity.findViewById(R.id.editBeltType2)).getId())) {
                    ((EditText) activity.findViewById(R.id.editBeltType3)).setText("");
                    ((TextView) activity.findViewById(R.id.editKeyBeltType3)).setText("");
                    ((EditText) activity.findViewById(R.id.editBeltType4)).setText("");
                    ((TextView) activity.findViewById(R.id.editKeyBeltType4)).setText("");
                    ((EditText) activity.findViewById(R.id.editWidth)).setText("");
                    ((TextView) activity.findViewById(R.id.editKeyWidth)).setText("");
                } else if ((activity.findViewById(R.id.editBeltType3) != null)
                        && (anchorField.getId() == ((EditText) activity.findViewById(R.id.editBeltType3)).getId())) {
                    ((EditText) activity.findViewById(R.id.editBeltType4)).setText("");
                    ((TextView) activity.findViewById(R.id.editKeyBeltType4)).setText("");
                    ((EditText) activity.findViewById(R.id.editWidth)).setText("");
                    ((TextView) activity.findViewById(R.id.editKeyWidth)).setText("");
                } else if ((activity.findViewById(R.id.editBeltType4) != null)
                        && (anchorField.getId() == ((EditText) activity.findViewById(R.id.editBeltType4)).getId())) {
                    ((EditText) activity.findViewById(R.id.editWidth)).setText("");
                    ((TextView) activity.findViewById(R.id.editKeyWidth)).setText("");
                }
                // The code above has already written the value and cleared every later level, so
                // no stale downstream key survives. For example, a level-one pick clears levels
                // two to four and the width.
                keyField.setText(items.get(position).get("key"));

                if (selectedIndex != position) {
                    // Records the pick; the guard only skips a redundant assignment.
                    selectedIndex = position;
                }
                // The popup is closed before the width field is set up.
                popup.dismiss();
                // 代替処理に応じた処理
                if ((activity.findViewById(R.id.editKeyBeltType3) != null)
                        && (!"".equals(((TextView) activity.findViewById(R.id.editKeyBeltType3)).getText()))) {
                    // In fallback mode level four is shown as "-" with key "0", so the coefficient
                    // step below still finds a level-four key.
                    if (fallbackMode) {
                        ((EditText) activity.findViewById(R.id.editBeltType4)).setText("-");
                        ((TextView) activity.findViewById(R.id.editKeyBeltType4)).setText("0");
                    }
                }
                // The coefficient's "W" flag sets how width is entered. "0" shows a fixed "W = 1"
                // that cannot be edited, "1" allows free typing, and "2" attaches a new dropdown
                // listener for the width list. Any other value leaves the field unchanged.
                if ((activity.findViewById(R.id.editKeyBeltType4) != null)
                        && (!"".equals(((TextView) activity.findViewById(R.id.editKeyBeltType4)).getText()))) {
                    // 係数を取得
                    Map<String, String> dict;
                    // A level-four key of "0" (fallback mode, or a width picked after it) is only
                    // a placeholder, so the coefficient is looked up by the level-three key.
                    if (fallbackMode || "0".equals(((TextView) activity.findViewById(R.id.editKeyBeltType4)).getText().toString())) {
                        dict = dataAccess.getCoefficient(((TextView) activity.findViewById(R.id.editKeyBeltType3)).getText().toString());
                    } else {
                        dict = dataAccess.getCoefficient(((TextView) activity.findViewById(R.id.editKeyBeltType4)).getText().toString());
                    }
                    // Each width branch first clears or replaces the click listener, so a dropdown
                    // set up by an earlier pick cannot outlive a change of flag.
                    if (dict.get("W").equals("0")) {
                        // 選択不可
                        ((EditText) activity.findViewById(R.id.editWidth)).setOnClickListener(null);
                        ((EditText) activity.findViewById(R.id.editWidth)).setText("W = 1");
                        ((EditText) activity.findViewById(R.id.editWidth)).setFocusable(false);
                        ((EditText) activity.findViewById(R.id.editWidth)).setFocusableInTouchMode(false);
                        ((EditText) activity.findViewById(R.id.editWidth)).setLongClickable(false);
                    } else if (dict.get("W").equals("1")) {
                        // 直接値を入力
                        ((EditText) activity.findViewById(R.id.editWidth)).setOnClickListener(null);
                        ((EditText) activity.findViewById(R.id.editWidth)).setFocusable(true);
                        ((EditText) activity.findViewById(R.id.editWidth)).setFocusableInTouchMode(true);
                        ((EditText) activity.findViewById(R.id.editWidth)).setLongClickable(true);
                        ((EditText) activity.findViewById(R.id.editWidth)).requestFocus();
                        ((EditText) activity.findViewById(R.id.editWidth)).setCursorVisible(true);
                    } else if (dict.get("W").equals("2")) {
                        // リストから選択
                        ((EditText) activity.findViewById(R.id.editWidth)).setOnClickListener(new FieldDropdownListener(activity,
                                (EditText) activity.findViewById(R.id.editWidth),
                                (TextView) activity.findViewById(R.id.editKeyWidth),
                                config));
                        ((EditText) activity.findViewById(R.id.editWidth)).setFocusable(false);
                        ((EditText) activity.findViewById(R.id.editWidth)).setFocusableInTouchMode(false);
                        ((EditText) activity.findViewById(R.id.editWidth)).setLongClickable(false);
                        ((EditText) activity.findViewById(R.id.editWidth)).requestFocus();
                        ((EditText) activity.findViewById(R.id.editWidth)).setCursorVisible(false);
                    }
                } else {
                    // With no level-four key, the width field is reset to empty, editable text
                    // with no dropdown.
                    if ((activity.findViewById(R.id.editKeyBeltType4) != null)) {
                        // 幅フィールドを初期化
                        ((EditText) activity.findViewById(R.id.editWidth)).setOnClickListener(null);
                        ((EditText) activity.findViewById(R.id.editWidth)).setText("");
                        ((TextView) activity.findViewById(R.id.editKeyWidth)).setText("");
                        ((EditText) activity.findViewById(R.id.editWidth)).setFocusable(true);
                        ((EditText) activity.findViewById(R.id.editWidth)).setFocusableInTouchMode(true);
                        ((EditText) activity.findViewById(R.id.editWidth)).setLongClickable(true);
                    }
                }
            }
        });
    }
}
