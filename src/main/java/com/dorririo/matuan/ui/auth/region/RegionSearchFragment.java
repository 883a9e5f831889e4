/*
 * Shows a searchable list of regions and hands the picked region's code back to the hosting
 * activity. The host calls showRegions once the list is loaded and filterRegions as the user
 * types. A query that arrives before the list is kept, lowercased, in pendingQuery and applied
 * when showRegions builds the adapter. The adapter keeps its own displayed copy in items, while
 * the filter always scans the fragment's full regions list, so each query starts from the complete
 * data.
 */
package com.dorririo.matuan.ui.auth.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorririo.matuan.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BasePageFragment;
import unnamed.Region;
import unnamed.RegionViewHolder;

public class RegionSearchFragment extends BasePageFragment {

    /**
     * Both views are set in onViewCreated, so showRegions must run after the view exists or
     * recycler is still null.
     */
    public RecyclerView recycler;
    public TextView noResultView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_prefecture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler = view.findViewById(R.id.recycler);
        noResultView = view.findViewById(R.id.tv_no_result);
    }

    /**
     * Stays null until showRegions runs; filterRegions treats that null as the sign to defer the
     * query.
     */
    public List<Region> regions;
    public String pendingQuery;
    public RegionAdapter adapter;

    public void  showRegions(List<Region> regions) {
        this.regions = regions;
        // Each call builds a fresh adapter that copies the current regions, so a second call
        // replaces every displayed row.
        adapter = new RegionAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                recycler.getContext());
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setAdapter(adapter);
        // The stored query is already lowercase, matching what filterRegions passes once the list
        // exists.
        if (pendingQuery != null) {
            adapter.getFilter().filter(pendingQuery);
        }
    }

    public void filterRegions(String query) {
        if (regions == null) {
            // Only the latest early query survives, because each one overwrites the last.
            pendingQuery = query.toLowerCase();
        }else {
            // An empty query filters with "", which matches every region and restores the full list.
            adapter.getFilter().filter(query.toLowerCase());
        }
    }

    public class RegionAdapter extends RecyclerView.Adapter<RegionViewHolder> implements Filterable {

        public final List<Region> items = new ArrayList<>();

        /**
         * Needs regions to be set first, since addAll on a null list throws a
         * NullPointerException.
         */
        public RegionAdapter() {
            items.clear();
            items.addAll(regions);
        }

        @Override
        public void onBindViewHolder(@NonNull RegionViewHolder holder, int position) {
            Region region = items.get(position);
            holder.nameView.setText(region.name);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RegionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            final RegionViewHolder holder = new RegionViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_region, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be NO_POSITION while the row is being removed or layout is
                    // pending, and indexing items then would fail.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Region region = items.get(position);
                    if (region != null && !TextUtils.isEmpty(region.name)) {
                        // The region code follows the first space of the display name
                        int split = region.name.indexOf(" ");
                        // A name with no space, or one that starts with a space, gives split of -1
                        // or 0, so the tap does nothing.
                        if (split > 0) {
                            Activity activity = getActivity();
                            Intent intent = new Intent();
                            // The value starts after the space, so "A 1" gives "1".
                            intent.putExtra("RegionCode", region.name.substring(split + 1));
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.no_anim, R.anim.slide_bottom_out);
                        }
                    }
                }
            });
            return holder;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call; filter() runs performFiltering on a worker
            // thread and publishResults on the UI thread.
            return new Filter() {

                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    List<Region> items = new ArrayList<>();

                    for (Region region : regions) {
                        // A region matches if its pinyin starts with the query or its name
                        // contains it. For example, "be" matches pinyin "beijing". The pinyin
                        // check is case-sensitive against the lowercased query.
                        if (region.pinyin.startsWith(constraint.toString())
                                || region.name.contains(constraint)) {
                            items.add(region);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.count = items.size();
                    results.values = items;
                    return results;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    // Replacing the contents rather than the list keeps the final items field
                    // valid for onBindViewHolder.
                    List<Region> items = (List) results.values;
                    RegionAdapter.this.items.clear();
                    RegionAdapter.this.items.addAll(items);

                    if (results.count == 0) {
                        // INVISIBLE keeps the message's layout space when hidden, so the screen
                        // does not shift as results come and go.
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        noResultView.setVisibility(View.INVISIBLE);
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }
}
