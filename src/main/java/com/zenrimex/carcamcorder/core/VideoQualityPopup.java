/*
 * Lists the name of every quality held by a CamcorderQualities, in index order, and reports the
 * tapped row's position to the inherited listener before closing. Since row i shows getQuality(i),
 * the position handed to the listener is the quality's index, and the caller can pass it straight
 * back to getQuality.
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

public final class VideoQualityPopup extends BasePopup {

    /**
     * Not checked for null; a null selector throws NullPointerException at the getCount call in
     * the constructor.
     */
    private CamcorderQualities profileSelector;

    public VideoQualityPopup(Context context, View parent, CamcorderQualities profileSelector) {
        // Both requireNonNull calls run as super arguments, so a null context or parent fails
        // before BasePopup's constructor runs.
        super(Objects.requireNonNull(context), Objects.requireNonNull(parent), LayoutRes.popup_video_quality);
        this.profileSelector = profileSelector;
        ListView lv = (ListView) contentView.findViewById(IdRes.listview);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                popupWindow.dismiss();
            }
        });

        List<Map<String, Object>> listItems = new ArrayList<>();
        // The count is read once; qualities added to the selector later do not appear in this
        // list. A count of 0 leaves the list empty.
        int count = this.profileSelector.getCount();
        for (int i = 0; i < count; i++) {
            CamcorderQualities.VideoQuality vq = this.profileSelector.getQuality(i);
            Map<String, Object> map = new HashMap<>();
            // getName supplies the row text as is, so the label shown is whatever the quality
            // object returns.
            map.put("text", vq.getName());
            listItems.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(context, listItems, LayoutRes.popup_listitem, new String[]{"text"}, new int[]{IdRes.popup_item});

        lv.setAdapter(adapter);
    }
}
