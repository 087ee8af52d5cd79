/*
 * Defines a fixed list of five shop items and a map from sku to item, and the constructor
 * publishes itself through the static instance that the billing and shop code read. Ids equal list
 * positions. Only the video ad item starts with display text; the paid items start empty until a
 * price query fills them.
 */
package com.velnotra.ludomasterking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCatalog {
    public static ShopCatalog instance;
    public List<ShopItem> items;
    public Map<String, ShopItem> itemsBySku;

    public ShopCatalog() {
        instance = this;

        items = new ArrayList<>();
        items.add(new ShopItem(0, "videoAd", R.drawable.ic_play_btn,  "Watch video ad", 750));
        items.add(new ShopItem(1, "coin_small", R.drawable.ic_coin_1,  "", 5000));
        items.add(new ShopItem(2, "coin_medium", R.drawable.ic_coin_2,  "", 12500));
        items.add(new ShopItem(3, "coin_big", R.drawable.ic_coin_3,  "", 50000));
        items.add(new ShopItem(4, "coin_exclusive", R.drawable.ic_coin_4,  "", 150000));

        // Every item is keyed by its sku, so billing callbacks can find an item from the sku they
        // receive.
        itemsBySku = new HashMap<>();
        itemsBySku.put(items.get(0).sku, items.get(0));
        itemsBySku.put(items.get(1).sku, items.get(1));
        itemsBySku.put(items.get(2).sku, items.get(2));
        itemsBySku.put(items.get(3).sku, items.get(3));
        itemsBySku.put(items.get(4).sku, items.get(4));
    }

    /**
     * id, sku, icon and coin amount are fixed, while displayText and priceLoaded are overwritten
     * when store prices arrive.
     */
    public class ShopItem {
        public final int id;
        public final String sku; // product ID
        public final int iconRes;
        public final int coinAmount;
        public String displayText;
        public boolean priceLoaded;

        public ShopItem(int id, String sku, int iconRes, String displayText, int coinAmount) {

            this.id = id;
            this.sku = sku;
            this.iconRes = iconRes;
            this.displayText = displayText;
            this.coinAmount = coinAmount;
            priceLoaded = false;

        }
    }
}
