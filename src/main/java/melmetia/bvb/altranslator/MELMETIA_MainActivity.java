/*
 * Home screen whose start button opens the text translation page; it also offers a static
 * dp-to-pixel conversion.
 */
package melmetia.bvb.altranslator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: a home screen whose button opens the text translation page.
 */
public class MELMETIA_MainActivity extends AppCompatActivity
{
    /**
     * Kept so the click listener can name the activity as the Intent's context.
     */
    Context cn=this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melmetia_main);

        findViewById(R.id.btnstart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(cn,MELMETIA_TextTranslatePage.class));
            }
        });
    }

    /** dp times the display density, in pixels. */
    public static float convertDpToPixel(float dp, Context context)
    {
        // For example, 16 dp at density 3 (an xxhdpi screen) gives 48 pixels; the result is a
        // float and is not rounded.
        return dp*context.getResources().getDisplayMetrics().density;
    }
}
