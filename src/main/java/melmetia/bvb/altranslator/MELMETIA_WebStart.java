/*
 * Single-field screen: when the keyboard's Done action is pressed with non-empty text, it opens
 * the web translation screen and passes that text unchanged as the "link" extra.
 */
package melmetia.bvb.altranslator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MELMETIA_WebStart extends AppCompatActivity
{
    EditText editText;
    Context cn=this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melmetia_web_start);

        init();
        resize();
        click();

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId== EditorInfo.IME_ACTION_DONE)
                {
                    String link=editText.getText().toString();
                    if (link.length()>0)
                    {
                        startActivity(new Intent(cn,MELMETIA_WebTraslate.class).putExtra("link",link));
                    }
                }
                // Returning false leaves Done to the editor's default handling as well.
                return false;
            }
        });

    }

    /**
     * Empty; the screen's only behaviour is the editor listener set in onCreate.
     */
    private void click()
    {

    }

    private void resize()
    {

    }

    private void init()
    {
        editText=findViewById(R.id.edttext);
    }
}
