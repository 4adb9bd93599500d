/*
 * Binds a list of languages to RecyclerView rows, one row per list entry. The row whose display
 * name matches selected, ignoring case, gets the accent text color and a visible check image, and
 * every other row gets black text and a hidden image. A tap on a row passes its position and
 * Language to the callback's OnMyClick1. Nothing in this adapter changes selected, so the
 * highlight moves only when the caller updates the adapter and rebinds.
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
 * Lists languages and marks the one whose display name equals selected; selected must not be null
 * or binding throws.
 */
public class MELMETIA_Ad_AvailLang extends RecyclerView.Adapter<MELMETIA_Ad_AvailLang.Holder> {
    Context cn;
    String selected;
    /**
     * The constructor replaces this empty list with the caller's own list, so any later change to
     * that list shows only after the adapter is notified.
     */
    private List<MELMETIA_TranslateViewModel.Language> alllang =new ArrayList<>();
    MELMETIA_OnMyCommonItem onMyCommonItem;

    public MELMETIA_Ad_AvailLang(Context cn, String selected, List<MELMETIA_TranslateViewModel.Language> alllang, MELMETIA_OnMyCommonItem onMyCommonItem) {
        this.cn = cn;
        this.selected = selected;
        this.alllang = alllang;
        this.onMyCommonItem = onMyCommonItem;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.melmetia_ad_availlang,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MELMETIA_TranslateViewModel.Language language=alllang.get(position);
        holder.setlang.setText(language.getDisplayName());

        MELMETIA_MyUtils.setsize(cn,holder.btndone,46,true);

        // Example: selected "english" matches a language whose display name is "English", because
        // the compare ignores case.
        if (selected.equalsIgnoreCase(language.getDisplayName()))
        {
            holder.setlang.setTextColor(cn.getResources().getColor(R.color.colorAccent));
            holder.btndone.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.setlang.setTextColor(Color.BLACK);
            // INVISIBLE keeps the image's space in the row, so marked and unmarked rows keep the
            // same layout.
            holder.btndone.setVisibility(View.INVISIBLE);
        }


        holder.laymain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position from this bind, so rows must be rebound whenever items are
                // added, removed or moved.
                onMyCommonItem.OnMyClick1(position,alllang.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return alllang.size();
    }


    /**
     * Looks up the three row views once for each inflated row, so rebinding reuses them.
     */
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
