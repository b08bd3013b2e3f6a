/*
 * Shows the goods of one category, taken from the "homeid" extra, in a pull-to-refresh list whose
 * pages come from get_Goods.ashx through Volley. personal_home builds the URL from the current
 * index. Its response handler appends the parsed rows to data, creating the adapter on the first
 * non-empty page and adding to it afterwards. If the first page is empty, it shows
 * calssification_text instead. Pulling down clears state and reloads from index 0, while pulling
 * up advances index by the last page's row count. Each pull also runs GetDataTask, which ends the
 * refresh spinner after one second whatever the request does. Tapping a row opens DetailsActivity
 * with that row's fields.
 */
package com.example.jack.jxshequ;

import adapter.ClassificationActivityAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.Order_Whole_Bean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class ClassificationActivity extends BaseActivity {
	private PullToRefreshListView pullToRefreshListView;
	private TextView titile,calssification_text;
	/**
	 * index is the value sent as endindex. getconte is the row count of the last page. firstPage stays
	 * true until the first non-empty page is shown.
	 */
	private int index = 0,getconte=0,number=0,commodity;
	private boolean firstPage = true;
	private ArrayList<Order_Whole_Bean> data;
	private ClassificationActivityAdapter wholeadapter;
	private RequestQueue newRequestQueue;

	void bindFind() {
		calssification_text= (TextView) findViewById(R.id.calssification_text);
		titile = (TextView) findViewById(R.id.title);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.order_payment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classificationactivity);
		bindFind();
		// The "homeid" extra becomes the cate parameter; without that extra the request asks for
		// category 0.
		commodity = getIntent().getIntExtra("homeid", 0);
		// The request is queued before intn creates data. This works because Volley delivers
		// responses later on the main thread, after onCreate has returned and data exists.
		personal_home();
		intn();
	}

	@Override
	public void onResume() {
		super.onResume();
        
	}
	private void intn() {
		titile.setText("商品列表");
		data = new ArrayList<Order_Whole_Bean>();
		// BOTH enables pull-down and pull-up, which feed the two callbacks below.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting firstPage to true makes the next response build a new adapter and
						// allows the empty-state text to show again.
						data.clear();
						// wholeadapter stays null until a first non-empty page has been shown, so
						// the notify is skipped before then.
						if (wholeadapter != null)
							wholeadapter.notifyDataSetChanged();
						index = 0;
						getconte = 0;
						firstPage = true;
						personal_home();
						// GetDataTask only closes the refresh indicator after about one second; it
						// does not wait for the Volley response.
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// getconte is the row count of the last response, and 0 means no further
						// request is sent. Example: after a first page of 10 rows, index is 1, so
						// this pull-up sends endindex=11.
						if (getconte > 0) {
							index += getconte;
							personal_home();
						} else {
							showShortToast("数据加载完毕");
						}
						// The task runs in both branches so the pull-up indicator always closes.
						new GetDataTask().execute();
					}
				});
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Gives one pixel of side margin per 360 px of screen width, using integer division: a
		// 1080 px screen gives 3 px, and a screen narrower than 360 px gives 0.
		int mar = metric.widthPixels / 360;
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearParams.setMargins(mar, 0, mar, 0);
		pullToRefreshListView.setLayoutParams(linearParams);
		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long id) {
						Intent intent = new Intent(ClassificationActivity.this, DetailsActivity.class);
						// The code treats position as one past the matching index in data, so
						// position - 1 selects the tapped row. id is sent as a string, while price
						// and pricem are sent as doubles.
						intent.putExtra("titile", data.get(position - 1).getTitle());
						intent.putExtra("id", data.get(position - 1).getId()+"");
						intent.putExtra("subtiele", data.get(position - 1).getSubtitle());
						intent.putExtra("price", data.get(position - 1).getPrice());
						intent.putExtra("pricem",data.get(position-1).getPricem());
						intent.putExtra("number", data.get(position - 1).getNumber());
						intent.putExtra("number", data.get(position - 1).getNumber());
						intent.putExtra("onselling", data.get(position - 1).onselling);
						intent.putExtra("setImageURl", data.get(position - 1).getImageURl());
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue only exists after the first personal_home call, hence the null check; stopping
		// it halts its dispatch threads when the screen is destroyed.
		if (newRequestQueue != null)
			newRequestQueue.stop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, where the list view may be touched.
			pullToRefreshListView.onRefreshComplete();
		}
	}

	private void data_add(ArrayList<Order_Whole_Bean> alist) {
		// The adapter is given the activity's own data list, the same list that pull-down clears
		// before notifying.
		wholeadapter = new ClassificationActivityAdapter(
				this, alist);
		pullToRefreshListView.setAdapter(wholeadapter);
	}

	private void agen_add(ArrayList<Order_Whole_Bean> alist) {
		// Passes the whole data list, not only the rows of the newest page.
		wholeadapter.add(alist);
	}

	private void personal_home() {
		// endindex is the current index, and the value of new Util(...).getId() is appended
		// directly after it with no separator.
		String URL=Util.getUrl(this)+"/api/mall/get_Goods.ashx?ukey=" + Util.getUid(context) + "&cate=" + commodity + "&pid=" + Util.getPid(this) + "&cid=" + Util.getCid(this)+ "&endindex=" +index+new Util(getApplicationContext()).getId();
		if (newRequestQueue == null)
			newRequestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest =new StringRequest(Request.Method.GET,URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String string = response.toString();
						// The pattern removes every whitespace character, including spaces inside
						// JSON string values, before parsing.
						Pattern p = Pattern.compile("\\s*|\t|\r|\n");
						string = p.matcher(string).replaceAll("");
						JSONObject jsonObjecttotal;
						// A body that is empty after stripping is ignored without any message.
						if(string != null && !"".equals(string)) {
							try {
								jsonObjecttotal = new JSONObject(string);

								// A code of 1 means success; any other code shows the server's
								// message as a toast. A missing key throws JSONException, which is
								// only printed.
								if (jsonObjecttotal.getInt("code") == 1) {
									JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
									getconte = jsonArray.length();
									// An empty page returns before the adapter is touched. The
									// empty-state text shows only if nothing has been shown since
									// the last pull-down.
									if (getconte == 0) {
										if (firstPage) {
											calssification_text.setVisibility(View.VISIBLE);
										}
										return;
									}
                                    for(int i = 0; i< jsonArray.length(); i++){
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										Order_Whole_Bean home = new Order_Whole_Bean();
										// optBoolean defaults onselling to false when the key is
										// absent. The other getters throw on a missing key, which
										// skips the adapter update below while the rows already
										// added stay in data.
										home.onselling = jsonObject.optBoolean("onselling", false);
										home.setTitle(jsonObject.getString("title"));
										home.setAddressURl(jsonObject.getString("curl"));
										home.setSubtitle(jsonObject.getString("rmarks"));
										home.setImageURl(jsonObject.getString("img"));
										home.setPrice(jsonObject.getDouble("price"));
										home.setPricem(jsonObject.getDouble("pricem"));
										home.setNumber(jsonObject.getInt("number"));
										home.setId(jsonObject.getInt("id"));
										Log.e("DI===",jsonObject.getInt("id")+"");
										data.add(home);
									}
									// The first non-empty page creates the adapter and sets index
									// to 1, not to the row count; later pages reuse the adapter.
									if (firstPage) {
										data_add(data);
										index = 1;
										firstPage = false;
									} else if (getconte > 0) {
										agen_add(data);
									}
								} else {
									showShortToast(jsonObjecttotal.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}


				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and timeout errors only show the error text; index and getconte
						// keep their values.
						showShortToast(error.toString());
					}
				});
		// Uses a 10 s initial timeout and one retry. Volley adds timeout × multiplier before the
		// retry, so with 1.0 the retry waits up to 20 s.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
		stringRequest.setRetryPolicy(retryPolicy);
		newRequestQueue.add(stringRequest);
	}
}
