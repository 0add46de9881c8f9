package cy.brirovex.mobilestore.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import cy.brirovex.mobilestore.HomeWatcher;
import cy.brirovex.mobilestore.OnHomePressedListener;
import cy.brirovex.mobilestore.R;

/**
 * Detail screen for one branch picked from the Start list, showing its name, address, city and map
 * location.
 */
public class StartDetay extends FragmentActivity {
	
	//Start activity uzerinde secilen item un pozisyonunu tutar
	private int position;
	
	private TextView tvSubeAdi,tvSubeAdres,tvSubeSehir,tvBaskaSube,tvSubeSec;
	
	private GoogleMap googleHarita;// Might be null if Google Play services APK is not available.
	
	private double latitude,longitude;

	private HomeWatcher mHomeWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_detay);
		
		// Defaults to 0 when the extra is missing; Start.branchesList must hold at least
		// position+1 items or every lookup below throws.
		position = getIntent().getIntExtra("position", 0);
		
		initialize();		
	}	
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Pressing home finishes this screen instead of leaving it in the back stack.
		mHomeWatcher = new HomeWatcher(this);        
		mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() { 
            	finish();
            }
            @Override
            public void onHomeLongPressed() 
            {                	             	
            }
		});
		mHomeWatcher.startWatch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHomeWatcher.stopWatch();
	}
	
	private void initialize() {
		
		//sube adi text view gomuz olur
		tvSubeAdi = (TextView)findViewById(R.id.tv_sube_adi);
		tvSubeAdi.setText(Start.branchesList.get(position).getIlce_SubeAdi());
		//sube adres text view gomuz olur
		tvSubeAdres = (TextView)findViewById(R.id.tv_adres);
		tvSubeAdres.setText(Start.branchesList.get(position).getAdres());
		//sube sehir text view gomuz olur
		tvSubeSehir = (TextView)findViewById(R.id.tv_il);
		tvSubeSehir.setText(Start.branchesList.get(position).getSehir());
		//Baska sube sec text i gomuz olur
		tvBaskaSube = (TextView)findViewById(R.id.tv_baska_sube);
		tvBaskaSube.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Bu subeyi sec text i gomuz olur
		tvSubeSec = (TextView)findViewById(R.id.tv_sube_sec);
		tvSubeSec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Restorant nesnesi ara sayfalarda kullanmak icin baslatilir		
				Start.selected_branch = Start.branchesList.get(position);
				
				// Later screens read the chosen branch id and its minimum order price from these
				// static fields.
				Start.subeId = Start.branchesList.get(position).getId();
				Start.siparisTutar = Start.branchesList.get(position).getMinimumOrderPrice();
				
				Intent i = new Intent(StartDetay.this, Main.class);
				// NEW_TASK with CLEAR_TASK empties the current task, so Main becomes its root and
				// back from Main cannot return here.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finish();
				startActivity(i);
			}
		});
		
		// Coordinates are stored as strings; a non-numeric value throws NumberFormatException
		// before the map is set up.
		latitude = Double.parseDouble(Start.branchesList.get(position).getLatitude());
		longitude = Double.parseDouble(Start.branchesList.get(position).getLongitude());
		
		// Das GoogleMap-Objekt holen und ueberpruefen, ob es schon initialisiert wurde.
		if (googleHarita == null) {
			// The cast requires haritafragment1 in start_detay to be a SupportMapFragment.
			googleHarita  = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.haritafragment1)).getMap();
			// Pruefen, ob das Objekt erfolgreich instanziiert wurde.
			if(googleHarita != null){
				// enlem, boylam olusturulur.
				LatLng branchLocation = new LatLng(latitude, longitude);
				// Marker icin ve adini yazmasi icin.
				googleHarita.addMarker(new MarkerOptions().position(branchLocation)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.redmappin))
					.title(Start.branchesList.get(position).getIlce_SubeAdi()));		    
				// Kamerayi enlem-boylam koordinatina (zoom level 14) odaklar
				googleHarita.animateCamera(CameraUpdateFactory.newLatLngZoom(
					branchLocation, 14));
			}
		}
	}
}
