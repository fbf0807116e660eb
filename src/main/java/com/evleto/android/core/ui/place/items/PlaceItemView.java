/*
 * Inflates the row layout into a padded vertical layout, keeps its three text views and fills them
 * from a product on each bind.
 */
package com.evleto.android.core.ui.place.items;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.model.CartItem;
import com.evleto.android.core.model.Product;

import java.util.Locale;

/**
 * A menu row: the product's name, description and price, e.g. "24.50 RON".
 */
public class PlaceItemView extends LinearLayout implements PlaceItemBinder {

    private TextView nameView;
    private TextView descriptionView;
    private TextView priceView;

    public PlaceItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.big_margin);
        setPadding(padding, padding, padding, padding);
        // The layout must be inflated before the lookups below, which find the three views by id
        // inside it.
        inflate(context, R.layout.place_item, this);
        nameView = (TextView) findViewById(R.id.pi_name);
        descriptionView = (TextView) findViewById(R.id.pi_description);
        priceView = (TextView) findViewById(R.id.pi_price);
    }

    /**
     * This row does not show what is in the cart, so cartItem is not used.
     */
    @Override
    public void bindProduct(Product product, CartItem cartItem) {
        nameView.setText(product.getName());
        descriptionView.setText(product.getDescription());
        // Locale.US keeps a dot as the decimal separator whatever the device locale. The price is
        // rounded to two places, so 24.5 gives "24.50" and 3.999 gives "4.00".
        priceView.setText(String.format(Locale.US, "%.2f %s", product.getPrice(), product.getCurrency()));
    }
}
