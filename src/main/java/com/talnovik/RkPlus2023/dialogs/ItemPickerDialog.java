/*
 * Shows a searchable list of channels in a dialog and reports the one the user taps. The caller
 * must hand over the list with setItems and a listener with setItemListener before the dialog is
 * shown. The adapter and view holders read the shared items field directly. The search box
 * rewrites items in place from the allItems snapshot taken in setItems, then notifies the adapter.
 * A tap passes the position within the currently filtered list, plus the channel, to the listener
 * and then dismisses the dialog.
 */
package com.talnovik.RkPlus2023.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.content.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerDialog extends DialogFragment {

    private SearchView searchView;
    private RecyclerView recyclerView;
    private ItemSelectedListener itemListener;
    /**
     * items is the caller's own list, which filtering clears and refills. allItems is a separate
     * copy holding the full set, so a filter can always be undone.
     */
    private List<Channel> items, allItems;
    private ItemAdapter adapter;
    private AlertDialog alertDialog;

    public ItemPickerDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_item_picker, null, false);

        searchView = dialogView.findViewById(R.id.search_view);

        // both callbacks filter the shown channels by name
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // A blank or whitespace-only query restores the full list. Otherwise each title is
                // kept on a case-insensitive substring match of trimmed text; for example, the
                // query " NEWS" keeps a channel titled "World News".
                if (newText.trim().length() == 0) {

                    items.clear();
                    items.addAll(allItems);

                } else {

                    items.clear();

                    for (Channel channel : allItems) {
                        if (channel.title.trim().toLowerCase().contains(newText.trim().toLowerCase())) {

                            items.add(channel);

                        }

                    }

                }

                // The whole list is rebound, since any number of rows may have changed.
                adapter.notifyDataSetChanged();

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.trim().length() == 0) {

                    items.clear();
                    items.addAll(allItems);

                } else {

                    items.clear();

                    for (Channel channel : allItems) {
                        if (channel.title.trim().toLowerCase().contains(query.trim().toLowerCase())) {

                            items.add(channel);

                        }

                    }

                }

                adapter.notifyDataSetChanged();

                return true;
            }
        });

        recyclerView = dialogView.findViewById(R.id.rv_items);
        adapter = new ItemAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(dialogView);

        builder.setTitle(R.string.txt_channels_list);

        alertDialog = builder.create();

        return alertDialog;
    }

    /**
     * Must run before the dialog appears, because the adapter reads items as soon as the
     * RecyclerView lays out. The snapshot is a new list, so later filtering of items never shrinks
     * allItems, and an empty list gives an empty picker.
     */
    public void setItems(List<Channel> list) {

        this.items = list;

        allItems = new ArrayList<>();

        this.allItems.addAll(items);
    }

    public void setItemListener(ItemSelectedListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemSelectedListener {

        void onItemSelected(int position, Object item);

    }

    /**
     * Each row remembers the position it was last bound to, so the click handler can look up its
     * channel.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout container;
        private TextView nameView;
        private int position;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.holder);
            nameView = itemView.findViewById(R.id.txt_name);

            container.setOnClickListener(this);
        }

        public void bind(int position) {

            this.position = position;

            nameView.setText(items.get(position).title);
        }

        @Override
        public void onClick(View v) {

            // Covers a tap that arrives after a filter has left the list empty.
            if (items.size() == 0) {
                return;
            }

            // position indexes the filtered list, so after a search it can differ from the
            // channel's place in the full list.
            itemListener.onItemSelected(position, items.get(position));

            alertDialog.dismiss();
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) ItemPickerDialog.this.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_item_item_list_fragment, parent, false);

            return new ItemViewHolder(view);
        }
    }
}
