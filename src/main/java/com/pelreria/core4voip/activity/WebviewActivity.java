/*
 * Shows one web page in an embedded WebView, with the URL and PageName extras giving the page and
 * the header text. Without a URL, only a notice is shown. The WebViewClient keeps http and https
 * links inside this view and hands tel and mailto links to other apps. It also shows the progress
 * bar from page start to finish, reports load errors through AppState, and stops any page with a
 * certificate error after explaining the reason in a dialog. The back key and the back button both
 * end in finish.
 */
package com.pelreria.core4voip.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lifen.ims.R;

public class WebviewActivity extends Activity implements View.OnClickListener 
{
	private LinearLayout backButtonLayout;
	private TextView     pageNameView;
	ProgressBar progressBar;
	private WebView webView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		// Kept final so the anonymous clients below can use it as the context for the dialog and
		// the notices.
		final Activity activity = this;
		
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this order cannot change.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_webview);

		Bundle extras = getIntent().getExtras();
		
		String URL   = null;
		// This default is kept only when the intent has no extras at all; with extras, the
		// PageName value replaces it even when that key is missing.
		String title = "Acme";
		
		if(extras != null)
		{
			URL   = extras.getString("URL");
			title = extras.getString("PageName");
		}
		
		System.out.println("-------------url----------"+URL);
		
		backButtonLayout   = (LinearLayout)findViewById(R.id.layout_back_button);
		backButtonLayout.setOnClickListener(this);
		pageNameView       = (TextView)findViewById(R.id.textView_page_name);
		pageNameView.setText(title);

		progressBar =  (ProgressBar)findViewById(R.id.progressBar_page_load);
		
		webView = (WebView)findViewById(R.id.webView_page);
        webView.getSettings().setJavaScriptEnabled(true);
		        
        // Exposed to page scripts as "App"; it offers no methods
        webView.addJavascriptInterface(new Object()
        {
        }, "App");
        
        // Hook into page progress
        webView.setWebChromeClient(new WebChromeClient() 
        {
            @Override
            public void onProgressChanged(WebView window, int progress) 
            {
            	// WebChromeClient reports progress from 0 to 100, which is passed straight to the
            	// bar.
            	progressBar.setProgress(progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() 
        {
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
        	{
        		// tel and mailto links go to outside apps through ACTION_DIAL and ACTION_SENDTO,
        		// and this screen stays on the current page.
        		if(url.startsWith("tel:"))
        		{
        			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                    startActivity(intent);
                }
        		else if (url.startsWith("mailto:"))
        		{
        			Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
                    startActivity(intent);
                } 
        		else if (url.startsWith("http:") || url.startsWith("https:")) 
        		{
        			view.loadUrl(url);
                }
                // Returning true means the WebView never follows a link by itself: http and https
                // pages load only through the loadUrl above, and any other scheme, such as ftp:,
                // is dropped.
                return true;
            }
            
        	@Override
            public void onPageStarted(WebView webview, String url, Bitmap bitmap) 
        	{
        		// The bar is shown on every page start and hidden again in onPageFinished, so each
        		// load shows it once.
        		progressBar.setVisibility(View.VISIBLE);
            }

			@Override
            public void onPageFinished(WebView webView, String url)
			{
				progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
            {
            	// The WebView's own error description is shown as a notice, and the screen stays
            	// open.
            	AppState.getInstance().showNotice(activity,description);
            }
          
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) 
            {
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                
                // This generic text stays for any primary error code not listed in the switch.
                String message = "Certificate error.";
                
    			switch(error.getPrimaryError())
    			{
    				case SslError.SSL_NOTYETVALID:
    					message = "The certificate is not yet valid.";
    					break;
    				case SslError.SSL_EXPIRED:
    					message = "The certificate has expired.";
    					break;
    				case SslError.SSL_IDMISMATCH:
    					message = "The certificate Hostname mismatch.";
    					break;
    				case SslError.SSL_UNTRUSTED:
    					message = "The certificate authority is not trusted.";
    					break;
    			}
    			
                // For example, an expired certificate gives the message "The certificate has
                // expired. The page can't be shown."
                message += " The page can't be shown.";

                dialog.setTitle("SSL Certificate Error");
                dialog.setMessage(message);
                
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        // A page whose certificate fails its checks is never loaded.
                        handler.cancel();
                    }
                });
                
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        // Both buttons cancel the load, so either choice only closes the dialog.
                        handler.cancel();
                    }
                });
                
                dialog.show();
            }
        });
        
        // A missing URL leaves the view blank and only shows the notice; the screen stays open
        // until the user goes back.
        if(URL != null)
        {
        	webView.loadUrl(URL);
        }
        else
        {
        	AppState.getInstance().showNotice(this,"Invalid URL!");
        }
	}
	
	@Override
	public void onBackPressed() 
	{
		// The back key takes the same path as the on-screen back button.
		onClick(backButtonLayout);
	}
	
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			case R.id.layout_back_button: finish();
			break;
		}
	}
}
