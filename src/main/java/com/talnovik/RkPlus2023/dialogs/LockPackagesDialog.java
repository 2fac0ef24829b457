/*
 * Presents the content packages as a checklist and lets the user mark which ones are locked. The
 * list starts empty and is filled asynchronously from ContentManager. Because the adapter reads
 * the packages field on every call, replacing the field and notifying the adapter is enough to
 * show the results. Locked state lives only in the preferences, as a set of package ids in string
 * form; each row reads it when bound and rewrites it when its checkbox changes. OK calls the
 * listener, which must be set beforehand.
 */
package com.talnovik.RkPlus2023.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.model.Category;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LockPackagesDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private PackageAdapter adapter;
    private List<Category> packages;
    private DismissListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_lock_packages, null);

        recyclerView = view.findViewById(R.id.rv_categories);
        // Starting with an empty list lets the adapter report zero rows until the fetch returns.
        packages = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        adapter = new PackageAdapter();
        recyclerView.setAdapter(adapter);

        ContentManager.getInstance().getPackages(new ContentManager.PackageListCallback() {
            @Override
            public void onSuccess(List<Category> packageList) {

                // The field is replaced by the returned list rather than copied into, and the
                // adapter sees the new list through the field.
                packages = packageList;

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                // The captured view's context is used for the error toast, and the list simply
                // stays as it was.
                Toast.makeText(view.getContext(), R.string.txt_packages_updated_failed, Toast.LENGTH_SHORT).show();
            }
        }, false);


        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(view).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the OK button notifies the listener; closing the dialog any other way does
                // not.
                listener.onDismiss();
            }
        });
        builder.setTitle(R.string.txt_lock_packages);

        return builder.create();
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public interface DismissListener {

        void onDismiss();
    }

    class PackageAdapter extends RecyclerView.Adapter<PackageViewHolder> {

        @Override
        public int getItemCount() {
            return packages.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) LockPackagesDialog.this.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.lock_packages_list_item, parent, false);

            return new PackageViewHolder(view);
        }
    }

    private class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout container;
        private TextView nameView;
        private CheckBox checkBox;
        private int position;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.holder);
            nameView = itemView.findViewById(R.id.txt_package_name);
            checkBox = itemView.findViewById(R.id.cbx_locked);

            // Each toggle saves at once: it reads the whole set, edits it and writes it back.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // work on a copy; the set returned by the preferences must not be changed in place
                    Set<String> locked = new HashSet<>(DeviceUtils.getPreferences(LockPackagesDialog.this.requireContext()).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<>()));

                    if (isChecked) {
                        // Ids are stored in string form; for example, package id 7 is stored as
                        // "7".
                        locked.add("" + packages.get(position).id);
                    } else {
                        locked.remove("" + packages.get(position).id);
                    }

                    DeviceUtils.getPreferences(LockPackagesDialog.this.requireContext()).edit().putStringSet("SP_VAR_LOCKED_PACKAGES_SET", locked).apply();
                }
            });

            container.setOnClickListener(this);
        }

        /**
         * Does a linear scan of the stored set, comparing each entry with the id's string form. An
         * absent set counts as nothing locked.
         */
        private boolean isLocked(int id) {

            Set<String> locked = DeviceUtils.getPreferences(LockPackagesDialog.this.requireContext()).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<>());

            for (String pkg : locked) {

                if (pkg.equals("" + id)) {

                    return true;

                }

            }

            return false;
        }

        public void bind(int position) {

            // position is set first, so any listener call triggered by the setChecked below refers
            // to this row.
            this.position = position;

            // Changing the checkbox here can fire the change listener, which writes back the state
            // it just read, so the stored set ends unchanged.
            checkBox.setChecked(isLocked(packages.get(position).id));

            nameView.setText(packages.get(position).title);

        }

        @Override
        public void onClick(View view) {

            if (view == container) {
                // Tapping anywhere on the row toggles the checkbox, which saves the new state
                // through its listener.
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }
}
