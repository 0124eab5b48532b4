/*
 * Shows the user's past top-up records in a full-window dialog, fetching them from the pay server
 * one page at a time. onCreate binds the views by tag and starts the first background fetch, and
 * each "load more" click starts another. Every fetch posts to the record endpoint. The first one
 * sends pageIndex "begin" with no cookie and keeps the JSESSIONID the server returns; later ones
 * send that cookie and "next". Each page's records are appended to the shared mOrderInfoBean list
 * on the UI thread, and the list view is refreshed.
 */
package com.taldatec.pay_v1;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.common.AppEnvironment;
import com.taldatec.common.Logger;
import com.taldatec.pay.adapter.ListViewAdapter;
import com.taldatec.pay.bean.OrderInfo;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.utils.ResourceTool;
import com.lk.sdk.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	页面： 历史订单
 */
public class HistoryOrderId_v1 extends Dialog implements View.OnClickListener{

	/**
	 * 充值记录的数据
	 */
	private List<OrderInfo> mOrderInfoBean = new ArrayList<OrderInfo>();
	/**
	 * 列表展示适配器
	 */
	private ListViewAdapter mListViewAdapter;
	/**
	 * Used to look up resources by name, to build the adapter and to create the order token.
	 */
	private Activity mActivity;
	/**
	 * 展示充值笔数
	 */
	private TextView mRecotdAmountTextView;
	/**
	 * recoder list
	 */
	private ListView mListView;

	/**
	 * Back
	 */
	private ImageButton mBackButton;
	/**
	 * 加载更多
	 */
	private TextView mLoadMore;

	/**
	 * 存储 session
	 */
	private String sessionId = "";

	public HistoryOrderId_v1(Activity context) {
		// The full-window style is looked up by resource name, so the style must exist in the host
		// app's resources.
		super(context, ResourceTool.getResId(context, "style", "dialogfullwindowstyle"));
		mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mView = getLayoutInflater().inflate(ResourceTool.getResId(mActivity, "layout", "lksdk_pay_record_view"), null);
		setContentView(mView);
		// The bill title is hidden here because this layout is shared with another page.
		mView.findViewWithTag("lksdk_pay_title_bill").setVisibility(View.GONE);

		mRecotdAmountTextView = (TextView) mView.findViewWithTag("lksdk_history_record_amount");
		mListView = (ListView) mView.findViewWithTag("lksdk_history_payrecord_listview");
		mBackButton = (ImageButton) mView.findViewWithTag("lksdk_pay_title_back_btn_pre");
		mLoadMore = (TextView) mView.findViewWithTag("lksdk_history_charge_record");
		mBackButton.setOnClickListener(this);
		mLoadMore.setOnClickListener(this);
		// Starts the first page fetch; sessionId is still empty at this point, so it requests
		// "begin".
		new RecordPageTask().execute();

	}

	/**
	 * 数据解析
	 */
	private List<OrderInfo> jsonAnalysis(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Expects a top-level "result" array; any missing key or wrong type ends in the catch
			// below.
			JSONArray jsonArray = (JSONArray) jsonObject.get("result");
			for (int i = 0; i < jsonArray.length(); i ++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				OrderInfo orderInfoBean = new OrderInfo();
				orderInfoBean.setMoneyAmount(obj.getString("charge_money"));
				// Keeps only the text before the first space, so "a b" is stored as "a".
				orderInfoBean.setOrderTime(obj.getString("charge_time").split(" ")[0]);
				orderInfoBean.setOrderState(obj.getString("deal_state"));
				orderInfoBean.setOrderId(obj.getString("charge_detail_id"));
				// Appends to the field rather than a new list, so each page adds to the rows
				// already loaded.
				mOrderInfoBean.add(orderInfoBean);
			}
			return mOrderInfoBean;
		} catch (JSONException e) {
		}
		// Entries parsed before a JSONException stay in the list even though null is returned.
		return null;

	}

	private void setRecyclerView() {
		// The adapter is built once on the same list object, so later pages only need a change
		// notification.
		if (mListViewAdapter != null) {
			mListViewAdapter.notifyDataSetChanged();
		} else {
			mListViewAdapter = new ListViewAdapter(mActivity ,mOrderInfoBean);
			mListView.setAdapter(mListViewAdapter);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getTag().equals("lksdk_pay_title_back_btn_pre")) {
			this.dismiss();
		} else if (v.getTag().equals("lksdk_history_charge_record")) {
			// Fetches the next page; the request uses "next" only if a session id was captured
			// earlier.
			new RecordPageTask().execute();
		}
	}

	/**
	 * 后台获取充值记录
	 */
	private class RecordPageTask extends AsyncTask<String, String, String> {

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		protected String doInBackground(String... params) {
			String findrecordRes = "";
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try	{
				String url = AppEnvironment.getBasePayUrl() + Constants_v1.PAY_RECORD;
				HttpPost post = new HttpPost(url);
				// The cookie header is sent only after an earlier response supplied a JSESSIONID,
				// which ties the request to the server-side paging state.
				if (!sessionId.equals("")) {
					post.setHeader("Cookie", "JSESSIONID="+ sessionId);
				}
				List<NameValuePair> postparams = new ArrayList<NameValuePair>();
				postparams.add(new BasicNameValuePair("method", "query"));
				postparams.add(new BasicNameValuePair("passportName", TradeInfo.mUserName));
				String gameId = TradeInfo.mGameId;
				postparams.add(new BasicNameValuePair("gameId", gameId));
				// The page marker follows sessionId: "begin" while none is stored and "next" after
				// that, so if no JSESSIONID ever arrives each fetch asks for the first page again.
				if (TextUtils.isEmpty(sessionId)){
					postparams.add(new BasicNameValuePair("pageIndex", "begin"));
				}else {
					postparams.add(new BasicNameValuePair("pageIndex", "next"));
				}
				// The token is derived from the game id and the current time in milliseconds, so
				// it differs on every request.
				byte [] orderToken = Utils.orderToken(mActivity, gameId,String.valueOf(System.currentTimeMillis()));
				//令牌经 Base64 编码后作为 key 参数
	            String key = new String(Base64.encodeBase64(orderToken));
	            postparams.add(new BasicNameValuePair("key", key));
				HttpEntity body = new UrlEncodedFormEntity(postparams, "utf-8");
				post.setEntity(body);
				HttpResponse httpResponse = httpClient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					findrecordRes = EntityUtils.toString(httpResponse.getEntity());
					// The whole body is URL-decoded before it is logged and parsed as JSON.
					findrecordRes = URLDecoder.decode(findrecordRes, "utf-8");
					// The session id is captured only once, from the first successful response.
					if (TextUtils.isEmpty(sessionId)) {
						List<Cookie> listscookie = httpClient.getCookieStore().getCookies();
						for (int i = 0; i < listscookie.size(); i++) {
							if ("JSESSIONID".equals(listscookie.get(i).getName())) {
								sessionId = listscookie.get(i).getValue();
								break;
							}
						}
					}

					Logger.d("find history record back:"+ findrecordRes);
					String []result = findrecordRes.split(":");
					if(result[0].equals("0")){
						return findrecordRes;
					}
				}
			}catch (Exception error) {
				// Any failure yields an empty string, which onPostExecute ignores and leaves the
				// list unchanged.
				findrecordRes = "";
			} finally {
				// Runs on both the success and failure paths, releasing the connections of this
				// per-request client.
				httpClient.getConnectionManager().shutdown();
			}

			return findrecordRes;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {

				jsonAnalysis(result);
				// Shows the total number of records loaded across all pages so far, not the size
				// of the last page.
				mRecotdAmountTextView.setText(mOrderInfoBean.size() + "");
				//初始化或刷新列表
				setRecyclerView();

			}

		}

	}


}
