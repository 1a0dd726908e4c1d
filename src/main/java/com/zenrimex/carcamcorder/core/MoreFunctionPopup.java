/*
 * Builds the overflow menu: a list whose row labels come from StringRes ids, and a click handler
 * that turns the tapped position into an action. Positions 0 to 3 open LibraryActivity, a
 * SettingsPopup, an AboutPopup, or an app store listing, in that order. The order rows are added
 * to listItems must match the case numbers, because the handler sees only the position. After any
 * tap, even an unmatched one, this popup dismisses itself.
 */
package com.zenrimex.carcamcorder.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.carcamcorder.core.ui.BasePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class MoreFunctionPopup extends BasePopup {
    public MoreFunctionPopup(Context context, View parent) {
        // requireNonNull runs while the super call's arguments are evaluated, so a null parent
        // throws NullPointerException before BasePopup's constructor starts.
        super(context, Objects.requireNonNull(parent), LayoutRes.popup_morefunction);
        ListView lv = (ListView) contentView.findViewById(IdRes.listview);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                switch (position) {
                    case 0: {
                        Intent intent = new Intent(getContext(), LibraryActivity.class);
                        getContext().startActivity(intent);
                        break;
                    }
                    case 1: {
                        // The new popup is anchored to the same parent view as this menu, so it
                        // appears in the same place once this one closes.
                        SettingsPopup settingsPopup = new SettingsPopup(getContext(), getParentView());
                        settingsPopup.show();
                        break;
                    }
                    case 2: {
                        AboutPopup aboutPopup = new AboutPopup(getContext(), getParentView());
                        aboutPopup.show();
                        break;
                    }
                    // Only reachable when the clear-ads row exists, i.e. when isProBuild returns
                    // false; a pro build shows three rows. A device without an app store has nothing
                    // to open the listing, and the menu just closes.
                    case 3: {
                        // The market scheme only resolves when an installed store app handles it;
                        // otherwise startActivity throws ActivityNotFoundException, which is
                        // caught below.
                        Uri uri = Uri.parse("market://details?id=com.example.dashcampro");
                        try {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Dismissing comes after the action, so a popup opened above is already showing
                // when this menu closes.
                popupWindow.dismiss();
            }
        });

        List<Map<String, Object>> listItems = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("text", context.getText(StringRes.recorder_library));
        listItems.add(map);
        map = new HashMap<>();
        map.put("text", context.getText(StringRes.settings));
        listItems.add(map);
        map = new HashMap<>();
        map.put("text", context.getText(StringRes.about));
        listItems.add(map);
        map = new HashMap<>();
        // The fourth row is added only for non-pro builds, so position 3 can only be tapped there.
        if (!ProVersionChecker.instance.isProBuild(context)) {
            map.put("text", context.getText(StringRes.clear_ads));
            listItems.add(map);
        }

        // For each map, SimpleAdapter copies the value under "text" into the popup_item view of
        // one inflated popup_listitem row.
        SimpleAdapter adapter = new SimpleAdapter(context, listItems, LayoutRes.popup_listitem, new String[]{"text"}, new int[]{IdRes.popup_item});

        lv.setAdapter(adapter);
    }
}
