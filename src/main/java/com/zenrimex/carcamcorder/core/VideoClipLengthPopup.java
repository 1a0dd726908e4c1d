/*
 * Shows three clip-length rows, labelled by the three_min, five_min and ten_min strings in that
 * order. It reports the tapped row's position to the listener inherited from BasePopup, then
 * closes itself. The listener receives 0, 1 or 2, not a length, so the caller must map positions
 * to durations in this same row order.
 */
package com.zenrimex.carcamcorder.core;

import android.content.Context;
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

public final class VideoClipLengthPopup extends BasePopup {

    public VideoClipLengthPopup(Context context, View parent) {
        super(context, Objects.requireNonNull(parent), LayoutRes.popup_video_clip_length);
        ListView lv = (ListView) contentView.findViewById(IdRes.listview);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // With no listener set, a tap only closes the popup and the choice is lost.
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                popupWindow.dismiss();
            }
        });

        // The order rows are added here defines the positions: three_min is 0, five_min is 1,
        // ten_min is 2.
        List<Map<String, Object>> listItems = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("text", context.getText(StringRes.three_min));
        listItems.add(map);

        map = new HashMap<>();
        map.put("text", context.getText(StringRes.five_min));
        listItems.add(map);

        map = new HashMap<>();
        map.put("text", context.getText(StringRes.ten_min));
        listItems.add(map);

        // Each row binds its "text" value into popup_item inside a popup_listitem layout.
        SimpleAdapter adapter = new SimpleAdapter(context, listItems, LayoutRes.popup_listitem, new String[]{"text"}, new int[]{IdRes.popup_item});

        lv.setAdapter(adapter);
    }

}
