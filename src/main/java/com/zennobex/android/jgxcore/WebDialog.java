/*
 * Builds a dialog with no title whose FrameLayout holds a WebView with JavaScript on, under a
 * centred tip text that shows from each page start to its finish.
 */
package com.zennobex.android.jgxcore;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/*
 * Dialog that shows a web page, keeps the links it follows inside itself and shows the tips while a
 * page loads
 */
public class WebDialog extends Dialog
{
	private WebView mWebView = null;
	private TextView mTips = null;
	
	public WebDialog(Context context, String url, String tips)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		FrameLayout layout = new FrameLayout(context);
		
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true after loading the link here keeps every followed link in this
				// same view instead of passing it on.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// mTips is assigned after this client is set but before loadUrl, so it exists by
				// the first page start; loadUrl must stay last.
				mTips.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				mTips.setVisibility(View.GONE);
			}
		});
		layout.addView(mWebView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		mTips = new TextView(context);
		mTips.setText(tips);
		// Added after the WebView, so the frame draws the tip on top of the page.
		layout.addView(mTips, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		setContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mWebView.loadUrl(url);
	}
}
