package melmetia.bvb.altranslator;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recognises the text of a bitmap with the text recognizer and joins its blocks top to bottom.
 */
public class MELMETIA_OCRCapture
{
    private final Context cn;

    private MELMETIA_OCRCapture(Context cn)
    {
        this.cn=cn;
    }

    public static MELMETIA_OCRCapture Builder(Context cn)
    {
        return new MELMETIA_OCRCapture(cn);
    }

    /** The recognised text, one block a line, or "" when there is none. */
    public String getTextFromBitmap(Bitmap bitmap)
    {
        TextRecognizer textRecognizer=new TextRecognizer.Builder(cn).build();
        SparseArray<TextBlock> items=textRecognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
        // A fresh recognizer is built and released on every call.
        textRecognizer.release();

        List<TextBlock> blocks=new ArrayList<>();
        for (int i=0;i<items.size();i++)
        {
            blocks.add(items.valueAt(i));
        }
        // SparseArray order follows its keys, so the blocks are sorted with the comparator before
        // joining.
        Collections.sort(blocks,MELMETIA_Util.TextBlockComparator);

        StringBuilder text=new StringBuilder();
        for (TextBlock block:blocks)
        {
            // A newline goes only between blocks, so there is none at either end and no blocks
            // give "".
            if (text.length()>0)
            {
                text.append("\n");
            }
            text.append(block.getValue());
        }
        return text.toString();
    }
}
