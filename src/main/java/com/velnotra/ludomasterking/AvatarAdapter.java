package com.velnotra.ludomasterking;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds a list of avatars to RecyclerView rows. An unlocked avatar shows its image with a select
 * label; a locked one shows a lock overlay and a price label. A tap on a row passes the bound
 * avatar to the picker's listener.
 */
public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder> {
    private final List<AvatarRegistry.Avatar> avatars;
    /**
     * Taken from the parent in onCreateViewHolder and used by onBindViewHolder, so binding relies
     * on a holder having been created first.
     */
    private Context context;
    private final AvatarPickerFragment.OnAvatarSelectedListener listener;

    public AvatarAdapter(List<AvatarRegistry.Avatar> avatars, AvatarPickerFragment.OnAvatarSelectedListener listener) {
        this.avatars = avatars;
        this.listener = listener;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(this.context).inflate(R.layout.fragment_avatar_item, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AvatarViewHolder holder, int position) {
        // Recycled holders are rebound here, so item is set on each bind and the click handler
        // reads holder.item at click time instead of capturing the avatar.
        holder.item = this.avatars.get(position);
        holder.image.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), holder.item.imageResId, null));
        if (holder.item.unlocked) {
            // View foreground overlays exist only from API 23, so older devices show locked
            // avatars without the lock icon, with only the price label.
            if (Build.VERSION.SDK_INT >= 23) {
                holder.image.setForeground(null);
            }
            holder.label.setText(this.context.getString(R.string.select));
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                holder.image.setForeground(androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_lock_outline_black_24dp, null));
                holder.image.setForegroundGravity(53);
                holder.image.setForegroundTintList(ColorStateList.valueOf(Color.rgb(80, 80, 80)));
            }
            // The unlock string is formatted with the price and then parsed as HTML, so markup in
            // that resource is rendered.
            Spanned spanned = Html.fromHtml(this.context.getString(R.string.avatar_unlock, Integer.valueOf(holder.item.price)));
            holder.label.setText(spanned);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing.
                if (AvatarAdapter.this.listener != null) {
                    AvatarAdapter.this.listener.onAvatarSelected(holder.item);
                    AvatarAdapter.this.notifyItemChanged(holder.item.id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.avatars.size();
    }

    public class AvatarViewHolder extends RecyclerView.ViewHolder {
        public AvatarRegistry.Avatar item;
        public final TextView label;
        public final View root;
        public final ImageView image;

        public AvatarViewHolder(View view) {
            super(view);
            this.root = view;
            this.image = (ImageView) view.findViewById(R.id.avatar_image);
            this.label = (TextView) view.findViewById(R.id.avatar_content);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + this.label.getText() + "'";
        }
    }
}
