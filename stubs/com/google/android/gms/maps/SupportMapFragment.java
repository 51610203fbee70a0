// Plain stand-in for Google Maps' SupportMapFragment: a support Fragment whose view is a text of
// what the map would draw; getMapAsync hands its GoogleMap over once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(() -> {
            for (OnMapReadyCallback callback : waiting) callback.onMapReady(map);
            waiting.clear();
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null) getView().post(() -> callback.onMapReady(map));
        else waiting.add(callback);
    }
}
