/*
 * Shows the forum address from the manifest configuration in a WebView that fills the page.
 */
package com.taldatec.account.usercenter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldatec.common.AppEnvironment;
import com.taldatec.common.Logger;

/**
 * 页面：论坛，在WebView中打开配置中的论坛地址
 */
@SuppressWarnings("deprecation")
public class ForumFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// With a WebViewClient set, followed links load inside this WebView instead of being
		// handed to another app.
		webView.setWebViewClient(new WebViewClient());
		String url = AppEnvironment.getConfig().getForumUrl();
		Logger.d("Forum url=" + url);
		webView.loadUrl(url);
		return webView;
	}
}
