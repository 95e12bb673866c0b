package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Play services' SupportMapFragment, for MapGoogleActivity (the <fragment> mapview in
 * layout activity_google_map): a support-v4 Fragment showing a plain View, whose GoogleMap draws
 * no tiles.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	/**
	 * Never null here, unlike the library.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
