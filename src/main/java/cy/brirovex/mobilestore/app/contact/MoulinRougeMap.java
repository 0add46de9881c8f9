/*
 * Places the branch on a map, then adds the user's position, a straight line between the two and
 * the straight-line distance, but only if the device location is known. The map and GPS steps are
 * independent. Without a map, the distance text is still set. Without a location, only the branch
 * marker appears and the location settings prompt opens.
 */
package cy.brirovex.mobilestore.app.contact;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.Main;

import tr.brirovex.extras.GPSTracker;

/**
 * Directions to the branch at TabContact.dlat/dlon: markers for the branch and the user, a line
 * between them and the distance in km.
 */
public class MoulinRougeMap extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moulin_rouge_map);

		LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv_mesafe = (TextView) findViewById(R.id.tv_mesafe);
		LatLng dest = new LatLng(TabContact.dlat, TabContact.dlon);
		GoogleMap googleHarita = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.haritafragment1)).getMap();
		// getMap can return null when the map is not available, so every map call below is guarded
		// by this check.
		if (googleHarita != null) {
			googleHarita.addMarker(new MarkerOptions().position(dest).title(Main.subeAdi));
			googleHarita.animateCamera(CameraUpdateFactory.newLatLngZoom(dest, 12));
		}

		GPSTracker gps = new GPSTracker(this);
		if (gps.canGetLocation()) {
			LatLng myLocation = new LatLng(gps.getLatitude(), gps.getLongitude());
			// distanceBetween writes its result into element 0 of this one-slot array.
			float[] mesafe = new float[1];
			Location.distanceBetween(gps.getLatitude(), gps.getLongitude(), TabContact.dlat, TabContact.dlon, mesafe);
			// distanceBetween gives metres; for example, 2345 m becomes 2.345 here and is then
			// formatted and shown with " km".
			tv_mesafe.setText(Main.formatFigureOnePlaces(mesafe[0] / 1000.0) + " km");
			if (googleHarita != null) {
				googleHarita.addMarker(new MarkerOptions().position(myLocation).title(getResources().getString(R.string.scr_konumunuz)));
				googleHarita.addPolyline(new PolylineOptions().add(myLocation, dest));
			}
		} else {
			gps.showSettingsAlert();
		}
	}
}
