/*
 * Binds the bottom-bar entries into item_main_bar rows, each with an icon, a title and a dot view.
 * A row is selected when its type string equals the number held in selectedType. setSelectedType
 * and setRedDot both rebind every row, so what each row captured at bind time stays current. Taps
 * go to the single registered OnItemClickListener, which decides what a tab change does.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.bean.MainBarList;

import java.util.List;

/**
 * The main screen's bottom bar: one tab per entry, the current one selected, a red dot on the
 * tab of type 8 when asked. A tap on the first tab while it is current asks to scroll its page
 * to the top; a tap on any other tab hands on the click.
 */
public class MainBarAdapter extends RecyclerView.Adapter<MainBarAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onScrollToTop(View view);
    }

    private final Context context;
    private final List<MainBarList> list;
    /**
     * This is compared as text with each entry's type, so 8 selects the entry whose type is "8".
     */
    private int selectedType;
    private boolean redDot;
    private OnItemClickListener listener;

    public MainBarAdapter(int currentTab, Context context, List<MainBarList> list, int templateId,
                          boolean isTVisibility, boolean isIVisibility) {
        this.selectedType = currentTab;
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setRedDot(boolean redDot) {
        this.redDot = redDot;
        notifyDataSetChanged();
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_main_bar, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MainBarList item = list.get(position);
        // The number is turned into a string because entry types are stored as strings.
        boolean selected = String.valueOf(selectedType).equals(item.getType());
        // An icon of 0 means the entry has none, so the shared tab selector drawable is used
        // instead.
        holder.icon.setImageResource(item.getIcon() != 0 ? item.getIcon() : R.drawable.main_tab_selector);
        holder.title.setText(item.getTitle());
        // The dot shows only after setRedDot(true) and only on a row of type "8". Every other row
        // uses GONE, so the dot takes no space there.
        holder.dot.setVisibility(redDot && "8".equals(item.getType()) ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(selected);
        // The listener is read at tap time, so a listener set after binding still receives the
        // tap.
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            // Only a tap on the already selected first row asks for scroll-to-top. A tap on a
            // selected row at any other position is still handed on as an item click.
            if (selected && position == 0) {
                listener.onScrollToTop(v);
            } else {
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final View dot;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.main_bar_iv);
            title = itemView.findViewById(R.id.main_bar_tv);
            dot = itemView.findViewById(R.id.main_bar_dot);
        }
    }
}
