/*
 * Shows recommended tension values for one belt type. onCreate reads the language setting and the
 * "beltType4Id" extra, then fills the header with belt names from BeltDataReader. It maps the
 * incoming type id to a coefficient id, keeps it in beltTypeId, and loads the tension rows for it.
 * beltTypeId chooses both the header column layout in onCreate and the way each row is split in
 * TensionListAdapter, so the id ranges in the two places must stay in step. Each row's "tension"
 * string holds semicolon-separated values that are spread over up to four text columns, and the
 * list view is then made tall enough for every row.
 */
package bando.tensionmaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.database.BeltDataReader;
import ui.views.ResultViews;

import bando.tensionmaster.R;

import java.util.List;
import java.util.Map;

public class TensionRecommendActivity extends Activity {
	Context context = null;

	private BeltDataReader tensionDatabase;
	private ResultViews beltTypeViews;

	private ListView listView;
	private TensionListAdapter adapter;
	private LayoutInflater inflater;
	private RecommendViewHolder holder;

	private List<Map<String, String>> recommendList;

	public Configuration configuration;

	private String beltTypeId;

	/**
	 * Used only when no tension rows exist; the OK button has no listener, so it just closes the
	 * alert.
	 */
	private void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.no_result));
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.ok), null);
		builder.show();
	}

	// measured heights are already in pixels, so the density is not applied
	public int toPixels(Context context, float dp) {
		return (int) dp;
	}

	/**
	 * Adds up each row's natural height plus one divider height. For example, three rows of 60 px
	 * with a 2 px divider give 3 * (60 + 2) = 186. It builds the rows through the adapter field
	 * rather than listAdapter, so that field must already be the list's adapter, and the inflater
	 * must be set because getView inflates rows.
	 */
	public void fitListViewHeight(ListView list) {
		ListAdapter listAdapter = list.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int allItemsHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, list);
			// Both arguments are 0, which is MeasureSpec UNSPECIFIED with size 0, so each row
			// reports its full wrapped height.
			listItem.measure(0, 0);
			int listItemHeight = toPixels(getApplicationContext(), listItem
					.getMeasuredHeight())
					+ list.getDividerHeight();
			allItemsHeight += listItemHeight;
		}

		ViewGroup.LayoutParams params = list.getLayoutParams();
		params.height = allItemsHeight;
		list.setLayoutParams(params);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_tension);

		context = this;
		beltTypeViews = new ResultViews(TensionRecommendActivity.this);

		tensionDatabase = new BeltDataReader(TensionRecommendActivity.this);

		// The "setting" entry of the language row gives the language id used for both the
		// belt-name and the tension queries below.
		String langId = ((String) tensionDatabase.getLangType().get("setting"))
				.toString();

		Bundle extra = getIntent().getExtras();
		// The starting intent must carry a "beltType4Id" string extra; the value is used without
		// null checks.
		String typeId = extra.getString("beltType4Id").toString();

		Map<String, String> beltNames = tensionDatabase.getBeltNames(langId, typeId);

		beltTypeViews.beltType1Text.setText(beltNames.get("beltType1Name"));
		beltTypeViews.beltType2Text.setText(beltNames.get("beltType2Name"));
		beltTypeViews.beltType3Text.setText(beltNames.get("beltType3Name"));
		beltTypeViews.typeNameText.setText(beltNames.get("typeName"));

		// From here on, every range check uses this coefficient id and not the incoming type id.
		// It is parsed with Integer.valueOf each time, so it must be a decimal integer string.
		this.beltTypeId = ((String) tensionDatabase.getCoefficientId(typeId)
				.get("Id")).toString();

		this.recommendList = tensionDatabase.getTensions(langId, this.beltTypeId);

		configuration = getResources().getConfiguration();
		// With no rows, a Thai locale returns quietly and leaves only the header showing, while
		// other locales get the no_data alert. In both cases the list and its adapter are never
		// set up.
		if(this.recommendList.size() == 0){
			if("th".equals(configuration.locale.getLanguage())){
				return;
			}else{
				showMessage(getString(R.string.no_data));
			}						
		}else{
		TextView cava = (TextView) findViewById(R.id.cava_text);
		TextView polylite = (TextView) findViewById(R.id.poly_lite_text);
		TextView poly11 = (TextView) findViewById(R.id.poly11_text);
		TextView poly25 = (TextView) findViewById(R.id.poly25_text);

		// cava and poly lite are shown for ids 22 to 31 and 35 to 62, poly11 only for 73, and
		// poly25 only for 74. Any other id leaves these labels at the visibility set in the
		// layout.
		if ((Integer.valueOf(this.beltTypeId) >= 22)
				&& (Integer.valueOf(this.beltTypeId) <= 31)) {
			cava.setVisibility(View.VISIBLE);
			polylite.setVisibility(View.VISIBLE);
		} else if (((Integer.valueOf(this.beltTypeId)) >= 35)
				&& ((Integer.valueOf(this.beltTypeId)) <= 62)) {
			cava.setVisibility(View.VISIBLE);
			polylite.setVisibility(View.VISIBLE);
		} else if (Integer.valueOf(this.beltTypeId) == 73){
			poly11.setVisibility(View.VISIBLE);
		} else if (Integer.valueOf(this.beltTypeId) == 74){
			poly25.setVisibility(View.VISIBLE);
		}

		TextView firstText = (TextView) findViewById(R.id.first_name_text);
		TextView secondText = (TextView) findViewById(R.id.second_name_text);
		TextView thirdText = (TextView) findViewById(R.id.third_name_text);
		TextView fourthText = (TextView) findViewById(R.id.fourth_name_text);

		View secondLine = findViewById(R.id.second_line);
		View thirdLine = findViewById(R.id.third_line);
		// Ids up to 16, and 20 and 21, get two columns: the second header is widened to 750 px and
		// labelled char_belt, and the third and fourth headers are hidden along with their
		// separator lines. Ids 17 to 19 get the same layout but with the arc band label.
		if (((Integer.valueOf(this.beltTypeId)) <= 16)
				|| (Integer.valueOf(this.beltTypeId) == 20)
				|| (Integer.valueOf(this.beltTypeId) == 21)) {
			ViewGroup.LayoutParams layoutParams = secondText.getLayoutParams();
			layoutParams.width = (750);
			secondText.setLayoutParams(layoutParams);

			secondText.setText(R.string.char_belt);

			thirdText.setVisibility(View.GONE);
			fourthText.setVisibility(View.GONE);
			secondLine.setVisibility(View.GONE);
			thirdLine.setVisibility(View.GONE);
		} else if (((Integer.valueOf(this.beltTypeId)) >= 17)
				&& ((Integer.valueOf(this.beltTypeId)) <= 19)) {
			secondText.setText(R.string.char_arc_band);

			ViewGroup.LayoutParams layoutParams = secondText.getLayoutParams();
			layoutParams.width = (750);
			secondText.setLayoutParams(layoutParams);

			thirdText.setVisibility(View.GONE);
			fourthText.setVisibility(View.GONE);
			secondLine.setVisibility(View.GONE);
			thirdLine.setVisibility(View.GONE);
		} else {
			// This branch covers ids from 22 up. 22 and 27, 60 to 62, 67 to 72 and 76 to 80 get
			// three columns. 53 to 59, 63 to 66 and 73 to 75 get four columns. 81 gets blank
			// labels. 82 to 113 get two columns. Ids such as 23 or 40, and anything above 113,
			// keep the layout's default header texts.
			if ((Integer.valueOf(this.beltTypeId) == 22)
					|| (Integer.valueOf(this.beltTypeId) == 27)) {
				secondText.setText(R.string.char_belt);
				thirdText.setText(R.string.char_lite);
				fourthText.setVisibility(View.GONE);
				thirdLine.setVisibility(View.GONE);
			} else if ((52 < Integer.valueOf(this.beltTypeId))
					&& (Integer.valueOf(this.beltTypeId) < 60)) {
				secondText.setText(R.string.char_cava);
				thirdText.setText(R.string.char_arc_band);
				fourthText.setText(R.string.char_typical_belt);
			} else if ((60 <= Integer.valueOf(this.beltTypeId))
					&& (Integer.valueOf(this.beltTypeId) <= 62)) {
				secondText.setText(R.string.char_arc_band);
				thirdText.setText(R.string.char_typical_belt);
				fourthText.setVisibility(View.GONE);
				thirdLine.setVisibility(View.GONE);
			} else if ((63 <= Integer.valueOf(this.beltTypeId))
					&& (Integer.valueOf(this.beltTypeId) <= 66)) {
				secondText.setText(R.string.char_flexible_program_band);
				thirdText.setText(R.string.char_special_program_band);
				fourthText.setText(R.string.char_belt);
			} else if (((66 < Integer.valueOf(this.beltTypeId)) && (Integer
					.valueOf(this.beltTypeId) < 73))
					|| ((75 < Integer.valueOf(this.beltTypeId)) && (Integer
							.valueOf(this.beltTypeId) < 81))) {
				secondText.setText(R.string.char_special_program_band);
				thirdText.setText(R.string.char_belt);
				fourthText.setVisibility(View.GONE);
				thirdLine.setVisibility(View.GONE);
			} else if ((72 < Integer.valueOf(this.beltTypeId))
					&& (Integer.valueOf(this.beltTypeId) < 76)) {
				secondText.setText(R.string.char_a50);
				thirdText.setText(R.string.char_a50s);
				fourthText.setText(R.string.char_b_poly);
			} else if (Integer.valueOf(this.beltTypeId) == 81) {
				// For id 81 the first two headers are emptied and the other two columns are
				// hidden, which matches the adapter blanking every row for this id.
				firstText.setText("");
				secondText.setText("");
				thirdText.setVisibility(View.GONE);
				fourthText.setVisibility(View.GONE);
				secondLine.setVisibility(View.GONE);
				thirdLine.setVisibility(View.GONE);
			} else if ((82 <= Integer.valueOf(this.beltTypeId))
					&& (Integer.valueOf(this.beltTypeId) <= 113)) {
				ViewGroup.LayoutParams layoutParams = secondText.getLayoutParams();
				layoutParams.width = (750);
				secondText.setLayoutParams(layoutParams);

				secondText.setText(R.string.char_belt);
				thirdText.setVisibility(View.GONE);
				fourthText.setVisibility(View.GONE);
				secondLine.setVisibility(View.GONE);
				thirdLine.setVisibility(View.GONE);
			}
		}

		// Reached only when rows exist. The inflater is assigned before fitListViewHeight because
		// measuring runs getView, and getView inflates new rows through that field.
		LinearLayout recomLayout = (LinearLayout) findViewById(R.id.recommend_layout);
		recomLayout.setBackgroundColor(Color.LTGRAY);
		listView = (ListView) findViewById(R.id.tensions_list_view);
		adapter = new TensionListAdapter(recommendList);
		listView.setAdapter(adapter);

		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		fitListViewHeight(listView);
		}
	}

	/**
	 * Spreads each row's semicolon-separated tension string over the four column texts, following
	 * the same beltTypeId ranges as the header; getItem and getItemId are not used for lookup.
	 */
	private class TensionListAdapter extends BaseAdapter {
		List<Map<String, String>> items;
		Map<String, String> currentItem;

		public TensionListAdapter(List<Map<String, String>> objects) {
			items = objects;

		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row stores its holder both in the activity's holder field and as the view's tag,
		 * so a recycled row gets its own holder back from the tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recommend_tension_row,
						null);

				TensionRecommendActivity.this.holder = new RecommendViewHolder();

				holder.firstText = (TextView) convertView
						.findViewById(R.id.first_name_text);
				holder.secondText = (TextView) convertView
						.findViewById(R.id.second_name_text);
				holder.thirdText = (TextView) convertView
						.findViewById(R.id.third_name_text);
				holder.fourthText = (TextView) convertView
						.findViewById(R.id.fourth_name_text);

				convertView.setTag(holder);
			} else {
				holder = (RecommendViewHolder) convertView.getTag();
			}

			// Only the index equal to position does any work, so each call fills exactly one row;
			// i then also tells whether this is the first row.
			for (int i = 0; i < items.size(); i++) {
				if (position == i) {
					currentItem = items.get(i);

					String tension = (currentItem.get("tension")).toString();
					// split drops trailing empty strings, so "A;B;" gives two values, not three;
					// the branches below index into this array by position.
					String[] value = tension.split(";");

					// Ids up to 21 show two values. A row with fewer than two values shows a blank
					// first column and the no_tension_data text in the second.
					if (Integer.valueOf(beltTypeId) <= 21) {
						ViewGroup.LayoutParams layoutParams = holder.secondText
								.getLayoutParams();
						layoutParams.width = (750);
						holder.secondText.setLayoutParams(layoutParams);

						if(value.length < 2){
							holder.firstText.setText("");
							holder.secondText.setText(R.string.no_tension_data);
						}else{
							holder.firstText.setText(value[0] + "");
							holder.secondText.setText(value[1] + "");
						}
					} else if ((Integer.valueOf(beltTypeId) == 22)
							|| (Integer.valueOf(beltTypeId) == 27)) {
						holder.firstText.setText(value[0] + "");
						holder.secondText.setText(value[1] + "");
						holder.thirdText.setText(value[2] + "");
					} else if ((60 <= Integer.valueOf(beltTypeId))
							&& (Integer.valueOf(beltTypeId) <= 62)) {
						holder.firstText.setText(value[0] + "");
						holder.secondText.setText(value[1] + "");
						holder.thirdText.setText(value[2] + "");
					} else if ((82 <= Integer.valueOf(beltTypeId))
							&& (Integer.valueOf(beltTypeId) <= 108)) {
						ViewGroup.LayoutParams layoutParams = holder.secondText
								.getLayoutParams();
						layoutParams.width = (750);
						holder.secondText.setLayoutParams(layoutParams);

						holder.firstText.setText(value[0] + "");
						holder.secondText.setText(R.string.horizontal);
					} else if ((109 <= Integer.valueOf(beltTypeId))
							&& (Integer.valueOf(beltTypeId) <= 113)) {
						ViewGroup.LayoutParams layoutParams = holder.secondText
								.getLayoutParams();
						layoutParams.width = (750);
						holder.secondText.setLayoutParams(layoutParams);

						holder.firstText.setText(value[0] + "");
						holder.secondText.setText(R.string.vertical);
					} else if ((73 <= Integer.valueOf(beltTypeId))
							&& (Integer.valueOf(beltTypeId) < 76)) {
						if (i == 0) {
							holder.firstText.setText(value[0] + "");
							holder.secondText.setText(value[1] + "");
							holder.thirdText.setText(value[2] + "");
							holder.fourthText.setText(value[3] + "");
						} else {
							if (value.length > 3) {
								holder.firstText.setText("");
								holder.secondText.setText(value[0] + "");
								holder.thirdText.setText(value[1] + "");
								holder.fourthText.setText(value[2] + "");
							} else {
								holder.firstText.setText("");
								holder.secondText.setText("");
								holder.thirdText.setText(value[0] + "");
								holder.fourthText.setText(value[1] + "");
							}
						}
					} else {
						// Id 81 blanks the first two columns and returns early. All remaining ids
						// use four values on the first row and three values, shifted right by one
						// column, on later rows.
						if (Integer.valueOf(beltTypeId) == 81) {
							ViewGroup.LayoutParams layoutParams = holder.secondText
									.getLayoutParams();
							layoutParams.width = (750);
							holder.secondText.setLayoutParams(layoutParams);

							holder.firstText.setText("");
							holder.secondText.setText("");
							return convertView;
						} else {
							if (i == 0) {
								holder.firstText.setText(value[0] + "");
								holder.secondText.setText(value[1] + "");
								holder.thirdText.setText(value[2] + "");
								holder.fourthText.setText(value[3] + "");
							} else {
								holder.firstText.setText("");
								holder.secondText.setText(value[0] + "");
								holder.thirdText.setText(value[1] + "");
								holder.fourthText.setText(value[2] + "");
							}
						}
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the four column text views of one row, so a recycled row can skip its findViewById
	 * lookups.
	 */
	public class RecommendViewHolder {
		TextView firstText;
		TextView secondText;
		TextView thirdText;
		TextView fourthText;
	}
}
