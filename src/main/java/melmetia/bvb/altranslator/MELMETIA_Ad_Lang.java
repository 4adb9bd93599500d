/*
 * Binds a list of languages to RecyclerView rows and marks the row whose language code equals
 * code, ignoring case, with accent text and a visible check image. All other rows get black text
 * and a hidden image. A tap on a row sends its position and Language to the callback's OnMyClick1.
 * The list is kept by reference and code is never updated here, so changing the mark needs a new
 * code value or a new adapter followed by a rebind.
 */
package melmetia.bvb.altranslator;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import melmetia.bvb.altranslator.InterfaceFol.MELMETIA_OnMyCommonItem;

/**
 * code must not be null, because every bind calls equalsIgnoreCase on it.
 */
public class MELMETIA_Ad_Lang extends RecyclerView.Adapter<MELMETIA_Ad_Lang.Holder> {

    Context cn;
    String code;
    private List<MELMETIA_TranslateViewModel.Language> alllang =new ArrayList<>();
    MELMETIA_OnMyCommonItem onMyCommonItem;

    public MELMETIA_Ad_Lang(Context cn, String code, List<MELMETIA_TranslateViewModel.Language> alllang, MELMETIA_OnMyCommonItem onMyCommonItem) {
        this.cn = cn;
        this.code = code;
        this.alllang = alllang;
        this.onMyCommonItem = onMyCommonItem;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.melmetia_ad_lang,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Resizes the check image on every bind, before the match decides whether it is shown.
        MELMETIA_MyUtils.setsize(cn,holder.btndone,66,true);
        MELMETIA_TranslateViewModel.Language language=alllang.get(position);

        // Example: code "EN" matches a language whose getCode() is "en", because the compare
        // ignores case.
        if (code.equalsIgnoreCase(language.getCode()))
        {
            holder.btndone.setVisibility(View.VISIBLE);
            holder.setlang.setTextColor(cn.getResources().getColor(R.color.colorAccent));
        }
        else
        {
            holder.setlang.setTextColor(Color.BLACK);
            // INVISIBLE keeps the image's space in the row, so every row has the same layout
            // whether or not it is marked.
            holder.btndone.setVisibility(View.INVISIBLE);
        }

        holder.setlang.setText(language.getDisplayName());

        holder.laymain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the bind-time position, so rows must be rebound whenever the list order
                // changes.
                onMyCommonItem.OnMyClick1(position,alllang.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return alllang.size();
    }

    class Holder extends RecyclerView.ViewHolder
    {
        TextView setlang;
        LinearLayout laymain;
        ImageView btndone;
        public Holder(@NonNull View itemView) {
            super(itemView);

            laymain=itemView.findViewById(R.id.laymain);
            setlang=itemView.findViewById(R.id.setlang);
            btndone=itemView.findViewById(R.id.btndone);
        }
    }
}
