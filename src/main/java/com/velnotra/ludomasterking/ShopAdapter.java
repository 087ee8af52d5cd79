/*
 * Binds each entry of ShopCatalog.instance.items to a shop row with an icon, a price text and a
 * coin reward. The first row is the video-ad item; when GameController reports that no video ad
 * can be shown, that row reads come-back-later and has no reward text. Price text comes from the
 * item's displayText, which BillingManager fills in once prices load. A tap reports the item to
 * the listener and then rebinds that row.
 */
package com.velnotra.ludomasterking;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

    private final ShopListFragment.OnShopItemSelectedListener listener;
    private Context context;

    public ShopAdapter(ShopListFragment.OnShopItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count is read from the catalog each time, so the catalog must exist before the list
        // is shown.
        return ShopCatalog.instance.items.size();
    }

    @Override
    public void onBindViewHolder(final ShopViewHolder holder, int position) {
        holder.item = ShopCatalog.instance.items.get(position);
        // context is set in onCreateViewHolder, which always runs before a holder it created is
        // bound.
        holder.image.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), holder.item.iconRes, null));

        // Position 0 is the videoAd entry in the catalog's fixed order.
        if (position == 0 && !GameController.getInstance().canShowVideoAd()) {
            holder.priceText.setText(context.getString(R.string.come_back_later));
            holder.rewardText.setText(null);
        }
        else {
            holder.priceText.setText(holder.item.displayText);
            // Coins are formatted into an HTML string resource; for example, the coin_big row
            // shows 50000 formatted.
            holder.rewardText.setText(Html.fromHtml(context.getString(R.string.shop_reward, GameController.getInstance().formatCoins(holder.item.coinAmount))));
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShopItemSelected(holder.item);
                    // Item ids equal list positions (0 to 4), so this refreshes the tapped row,
                    // which for example rechecks whether the video ad is available.
                    notifyItemChanged(holder.item.id);
                }
            }
        });
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_shop_item, parent, false);
        return new ShopViewHolder(view);
    }

    public class ShopViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView image;
        public final TextView priceText;
        public final TextView rewardText;
        public ShopCatalog.ShopItem item;

        public ShopViewHolder(View view) {
            super(view);
            rootView = view;
            this.image = view.findViewById(R.id.image);
            this.priceText = view.findViewById(R.id.price);
            this.rewardText = view.findViewById(R.id.reward);
        }

        @Override
        public String toString() {
            return super.toString() + " 'price: " + priceText.getText() + ", reward: " + rewardText.getText() +
                    "'";
        }
    }
}
