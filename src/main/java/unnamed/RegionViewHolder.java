package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorririo.matuan.R;

/** Row of the region list (layout item_region): the region's display name. */
public class RegionViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;

    public RegionViewHolder(@NonNull View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.region_name);
    }
}
