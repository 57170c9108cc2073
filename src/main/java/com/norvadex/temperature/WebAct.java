/*
 * Shows the About page in a WebView, and on a link click the Service Terms page, both from bundled
 * HTML assets. The language comes from TemperatureActivity's static language and country: zh with
 * TW or HK gets traditional Chinese, any other zh gets simplified Chinese, and everything else
 * gets English. The header texts are set to match the page. The terms link is set invisible right
 * away; its click loads the legal page in the same language and removes the link from the layout.
 * The back button finishes the activity.
 */
package com.norvadex.temperature;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class WebAct extends Activity {
    WebView webView;
    TextView serviceTermsView;
    TextView titleText;
    Button backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView; Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        serviceTermsView=(TextView)findViewById(R.id.service_content);
        titleText=(TextView)findViewById(R.id.title_content);
        backButton=(Button)findViewById(R.id.title_btn_back);
        webView=(WebView)findViewById(R.id.wv1);
        webView.getSettings().setJavaScriptEnabled(true);
        // The TW/HK test must come before the plain zh test, or those regions would get simplified
        // Chinese.
        if(TemperatureActivity.language.equals("zh") && (TemperatureActivity.country.equals("TW") || TemperatureActivity.country.equals("HK"))){
            serviceTermsView.setText("服務條款");
            titleText.setText("關於");
            backButton.setText("返回");
            webView.loadUrl("file:///android_asset/html/about_hant.html");
            serviceTermsView.setVisibility(View.INVISIBLE);
        }else if(TemperatureActivity.language.equals("zh")){
            serviceTermsView.setText("服务条款");
            titleText.setText("关于");
            backButton.setText("返回");
            webView.loadUrl("file:///android_asset/html/about.html");
            serviceTermsView.setVisibility(View.INVISIBLE);
        }else{
            serviceTermsView.setText("Service Terms");
            titleText.setText("About");
            backButton.setText("return");
            webView.loadUrl("file:///android_asset/html/about_en.html");
            serviceTermsView.setVisibility(View.INVISIBLE);
        }
        
        // Uses the same three-way language choice as the About page, so the legal page always
        // matches the language already shown.
        serviceTermsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TemperatureActivity.language.equals("zh") && (TemperatureActivity.country.equals("TW") || TemperatureActivity.country.equals("HK"))){
                    webView.loadUrl("file:///android_asset/html/legal_hant.html");
                    titleText.setText("服務條款");
                }else if(TemperatureActivity.language.equals("zh")){

                    webView.loadUrl("file:///android_asset/html/legal.html");
                    titleText.setText("服务条款");
                }else{
                    webView.loadUrl("file:///android_asset/html/legal_en.html");
                    titleText.setText("Service Terms");
                }
                // GONE, unlike INVISIBLE, also frees the space the link took in the layout.
                serviceTermsView.setVisibility(View.GONE);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
