package melmetia.bvb.altranslator;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page behind the "link" extra translated into the text page's target language, through
 * a web page translation address.
 */
public class MELMETIA_WebTraslate extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melmetia_web_traslate);

        String link=getIntent().getStringExtra("link");
        // Reads the text page's static view model. That page must exist and a target language must
        // be chosen, or this throws.
        String code=MELMETIA_TextTranslatePage.translateViewModel.targetLang.getValue().getCode();

        WebView webView=findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The link is percent-encoded, so its own ? and & stay inside the u parameter. sl=auto
        // leaves the source language to the service.
        webView.loadUrl("https://translate.google.com/translate?sl=auto&tl="+code+"&u="+Uri.encode(link));
    }
}
