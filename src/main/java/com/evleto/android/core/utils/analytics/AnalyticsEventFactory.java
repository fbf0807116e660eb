/*
 * Builds analytics events. Each event takes its name from the event type and starts with an empty
 * JSON property object, which is then filled from a source object according to the property source
 * kind. The caller must pass a source whose class matches that kind, because each branch casts it.
 * The tracker calls create and sends the result. A failing property write is logged and leaves the
 * keys written before it in place.
 */
package com.evleto.android.core.utils.analytics;

import android.text.TextUtils;

import com.evleto.android.core.App;
import com.evleto.android.core.logic.menu.MenuUtils;
import com.evleto.android.core.model.CartItem;
import com.evleto.android.core.model.Category;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.ItemOption;
import com.evleto.android.core.data.MenuItem;
import com.evleto.android.core.model.Product;
import com.evleto.android.core.utils.Logger;

import java.io.StringWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEventFactory {

    /**
     * Creation and filling are split so that the name and the empty property object exist before
     * any branch writes into it.
     */
    public static AnalyticsEvent create(EventType eventType, PropertySource param, Object source) {
        AnalyticsEvent event = createEvent(eventType, param);
        addProperties(source, param, event.getProperties());
        return event;
    }

    public static AnalyticsEvent create(EventType eventType, PropertySource param, Object source, int tabIndex) {
        AnalyticsEvent event = createEvent(eventType, param);
        addProperties(source, param, event.getProperties());
        return event;
    }

    /**
     * The properties object is attached to the event before filling, so writes made through
     * getProperties land in the event itself.
     */
    private static AnalyticsEvent createEvent(EventType eventType, PropertySource param) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setName(eventType.getName());
        JSONObject properties = new JSONObject();
        event.setProperties(properties);
        return event;
    }

    /**
     * Picks the branch by comparing the kind, and a kind with no branch leaves the properties
     * empty. Each branch has its own try, so a JSONException ends only that branch.
     */
    private static void addProperties(Object source, PropertySource param, JSONObject properties) {
        if (param == PropertySource.RESTAURANT) {
            // The chain is only cast; the category count comes from the menu in the app state, not
            // from the chain.
            Chain chain = (Chain) source;
            try {
                properties.put("Menu Categories Count", App.getInstance().getAppState().getMenu().getCategories().getCount());
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else if (param == PropertySource.ITEM) {
            Product item = (Product)source;
            try {
                properties.put("Menu Item Name", item.getName());
                // The category name is added only when the product resolves a category; otherwise
                // the key is absent rather than null.
                if (item.getCategory(true) != null) {
                    properties.put("Menu Category Name", item.getCategory(true).getName());
                }
                properties.put("Menu Item Price", item.getPrice());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param == PropertySource.ITEM_CATEGORY) {
            Category category = (Category)source;
            try {
                properties.put("Menu Category Name", category.getName());
                // When the category yields no item list, the count is written as the string "0"
                // instead of a number.
                List<MenuItem> items = MenuUtils.getItems(category);
                if (items != null) {
                    properties.put("Menu Items Count", items.size());
                } else {
                    properties.put("Menu Items Count", "0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param == PropertySource.ORDER_TYPE) {
            ExpeditionType orderType = (ExpeditionType)source;
            try {
                properties.put("Order Type", orderType.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param == PropertySource.ORDER) {
            // Price, quantity and instructions come from the cart line, while the name and
            // category come from its product.
            CartItem item = (CartItem)source;
            try {
                Product product = item.getProduct();
                properties.put("Menu Item Name", product.getName());
                properties.put("Menu Item Price", item.getPrice());
                properties.put("Quantity", item.getQuantity());
                properties.put("Special Instructions", item.getSpecialInstructions());
                // The order type is read from the current cart and left out when there is no cart.
                if (App.getInstance().getAppState().getCart() != null) {
                    properties.put("Order Type", App.getInstance().getAppState().getCart().getExpeditionType().toString());
                }
                // Each option writes itself into a text buffer, and options that produce no text
                // are skipped. The array therefore holds only non-empty descriptions and may end
                // up empty.
                if (item.hasOptions() && item.getOptions() != null && !item.getOptions().isEmpty()) {
                    JSONArray array = new JSONArray();
                    for (ItemOption option : item.getOptions().values()) {
                        StringWriter writer = new StringWriter();
                        option.write(writer, true);
                        if (writer.getBuffer().length() > 0) {
                            array.put(writer.toString());
                        }
                    }
                    properties.put("Options", array);
                }
                if (product.getCategory(true) != null) {
                    properties.put("Menu Category Name", product.getCategory(true).getName());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param == PropertySource.CALL) {
            CallEvent event = (CallEvent)source;
            try {
                properties.put("View", event.getView());
                Product item = event.getItem();
                // The product is optional here; without it only the view name is recorded.
                if (item != null) {
                    properties.put("Menu Item Name", item.getName());
                    if (item.getCategory(true) != null) {
                        properties.put("Menu Category Name", item.getCategory(true).getName());
                    }
                    properties.put("Menu Item Price", item.getPrice());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param == PropertySource.AUTH) {
            AuthSource event = (AuthSource)source;
            try {
                properties.put("Source", event.getSource());
                properties.put("Day of Week", Logger.getDayOfWeek());
                properties.put("Time of Day", Logger.getTimeOfDay());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param == PropertySource.OPEN_DIRECTORY) {
            OpenDirectoryEvent mode = (OpenDirectoryEvent)source;
            try {
                properties.put("Order Type", mode.getOrderType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param == PropertySource.CUSTOM) {
            try {
                // Day, time and timestamp are written first, so any key of the same name in the
                // custom properties replaces them.
                CustomProperties event = (CustomProperties)source;
                properties.put("Day of Week", Logger.getDayOfWeek());
                properties.put("Time of Day", Logger.getTimeOfDay());
                properties.put("$time", AnalyticsTracker.getTimestamp());
                event.applyTo(properties);
            } catch (JSONException e) {
                e.printStackTrace ();
            }
        } else if (param == PropertySource.LIMITATIONS) {
            try {
                LimitationsEvent event = (LimitationsEvent)source;
                // Both keys are optional: an empty restaurant name or a missing screen leaves the
                // key out, and the screen is written as its label.
                if (!TextUtils.isEmpty(event.getRestaurant())) {
                    properties.put("Restaurant", String.valueOf(event.getRestaurant()));
                }
                if (event.getSource() != null) {
                    properties.put("Source", String.valueOf(event.getSource()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
