package com.evleto.android.core.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.NewsInfo;
import com.evleto.android.core.model.UserLocation;
import com.lormevo.android.widgets.fonts.ScreenUtils;

/**
 * The news of an area, shown before its order type opens; continuing hands the order type and
 * location on to the listener.
 */
public class NewsView extends LinearLayout {

    /**
     * Hears that the user read the news and goes on to the order type.
     */
    public interface Listener {
        void onNewsRead(ExpeditionType type, UserLocation location);
    }

    private final TextView title;
    private final TextView message;
    private final Button next;

    public NewsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = ScreenUtils.INSTANCE.dpToPx(20);
        setPadding(padding, padding, padding, padding);

        title = new TextView(context);
        title.setTextSize(20);
        title.setTag("news_title");
        addView(title);

        message = new TextView(context);
        message.setTag("news_message");
        addView(message);

        next = new Button(context);
        next.setText(R.string.news_continue);
        next.setTag("news_continue");
        addView(next);
    }

    public void bind(final ExpeditionType type, final UserLocation location, NewsInfo info, final Listener listener) {
        title.setText(info.getTitle());
        message.setText(info.getMessage());
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNewsRead(type, location);
            }
        });
    }
}
