/*
 * Shows bus positions from a REST service as map markers, loaded in one of three ways: all buses,
 * the buses of a typed line, or the loaded buses within 1000 m of the device's last known network
 * location. carregar queues the request, and its callback keeps only the typed line when tipo is
 * "1". It then stores the result in list and calls success, which draws the markers through
 * popularMapa, or it calls error, which recentres the map on a fixed coordinate and shows a toast.
 * list, tipo, lat and lng are shared between these paths, and getOnibusProximos filters whatever
 * list an earlier load left. Each path ends by closing the progress dialog that its caller opened.
 */
package br.com.cyredor.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.cyredor.activity.callback.OnibusCallback;
import br.com.cyredor.activity.delegate.Delegate;
import br.com.cyredor.activity.model.Onibus;
import br.com.cyredor.activity.util.Util;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends ActionBarActivity implements Delegate, View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener, LocationListener {

    /**
     * Used only for the app-indexing view action, which is started in onStart and ended in onStop.
     */
    private GoogleApiClient client;
    /**
     * Last point the map was centred on for the user. It starts at the fixed fallback coordinate
     * and is overwritten by popularMapa and getOnibusProximos.
     */
    private LatLng location;
    private MapFragment mapFragment;
    private GoogleMap map;
    /**
     * Buses currently drawn. The carregar callback and getOnibusProximos replace the list object,
     * and limpar empties it in place.
     */
    private List<Onibus> list = new ArrayList<>();
    private FloatingActionButton fab_location, fab_refresh;
    private EditText numero;
    private Button btBuscar,btBuscarTudo;
    /**
     * "1" makes carregar keep only the line typed in numero, and "" keeps every bus.
     * buscarPorNumero sets it and only getOnibusProximos clears it, so a refresh after a line
     * search still shows just that line.
     */
    private String tipo = "";
    /**
     * Null until nextToMe reads a last known network location. After that they keep the latest
     * value read.
     */
    private Double lat,lng;
    /**
     * Set by nextToMe and calculateDistance. onDestroy uses it to remove the updates that nextToMe
     * registered.
     */
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btBuscar        = findViewById(R.id.btSearch);
        btBuscar.setOnClickListener(this);
        numero          = findViewById(R.id.busca_onibus);
        fab_location    = findViewById(R.id.fab);
        fab_location.setOnClickListener(this);
        fab_refresh     = findViewById(R.id.fab_refresh);
        fab_refresh.setOnClickListener(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        mapFragment = ((MapFragment) this.getFragmentManager().findFragmentById(R.id.map));
        map = mapFragment.getMap();
        map.setMyLocationEnabled(true);
        map.setOnMyLocationButtonClickListener(this);
        // Fixed fallback centre, also used by error and by popularMapa while no device position is
        // known.
        location = new LatLng(-22.9036366, -43.1797322);

        // Opens the dialog and starts the first load of every bus. The markers appear only when
        // the callback runs.
        buscarTudo();
        // Built here so that client exists when onStart, which runs after onCreate, connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings is consumed with no action. Refresh reloads and then still falls through to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }else if(id == R.id.action_refresh){
            buscarTudo();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void success() {
        popularMapa();
    }

    @Override
    public void error() {
        // Recentres on the fallback point, closes any open dialog and reports no result. The
        // current list is left unchanged.
        centralizarMapa(new LatLng(-22.9036366, -43.1797322));
        Util.dismissProgressDialog();
        Util.showToast(MainActivity.this, getString(R.string.no_result));

    }

    @Override
    public boolean onMyLocationButtonClick() {
        getOnibusProximos();
        // Returning false keeps the map's default move to the user's location after the nearby
        // search has run.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the view is told apart.
        Util.hiddenKeyBoard(MainActivity.this,MainActivity.this,numero);
        switch (v.getId()){
            case R.id.btSearch:
                // The dialog is opened here because buscarPorNumero does not open it. Either its
                // empty-field branch or carregar's callbacks close it.
                Util.showProgressDialog(MainActivity.this,getString(R.string.searching_bus),getString(R.string.wait),false);
                buscarPorNumero();
                break;

            case R.id.fab:
                getOnibusProximos();
                break;

            case R.id.fab_refresh:
                buscarTudo();
                break;

            default:
                break;
        }
    }

    private void centralizarMapa(LatLng latLng){
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng) // Centrar o mapa nesse lat/lng - onibus
                .zoom(15)       // Definir o nivel de zoom
                .build();       // Criar a camera de uma posição definida acima
        // moveCamera jumps straight to the point at zoom 15 without animating.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Builds one title per bus from line, car and velocity, plus distance when it is set. The
     * centring branches read list.get(0), so list needs at least one bus unless lat is set.
     */
    private void popularMapa(){
        Util.setTitleProgressDialog("Posicionando os onibus no mapa...");
        // Removes every earlier marker and circle, so each call redraws only from list.
        map.clear();
        for(int i = 0; i < list.size(); i++){
            String msg = getString(R.string.line) + " " + list.get(i).getNumberLine() + "\n" +
                         getString(R.string.car) + " " + list.get(i).getNumberCar();
                         // Velocity is printed as it is held, and a null prints as the text
                         // "null".
                         msg += "\n" + getString(R.string.velocity) + " " + list.get(i).getVelocity();
            // Distance is filled in by getOnibusProximos. shortValue drops the fraction, so 734.6
            // shows as "734m", and values up to 1000 fit in a short.
            if(list.get(i).getDistance() != null)
                msg += "\n" + getString(R.string.distance) + " " + list.get(i).getDistance().shortValue() + "m";
            MarkerOptions markerOptions = new MarkerOptions().position(list.get(i).getPosition()).title(msg);
            map.addMarker(markerOptions);
        }
        // Installed after the markers so the whole multi-line title shows in one TextView.
        setInfoWindow();

        //MOSTRA MINHA POSIÇÃO
        if(lat != null)
            location = new LatLng(lat,lng);
        else
            location = new LatLng(-22.9036366, -43.1797322);


        // A known position centres on the user when the search field or the list is empty. The
        // other cases centre on the first bus.
        if(lat != null && (numero.getText().toString().equals("") || list.isEmpty())) {
            location = new LatLng(lat, lng);
            centralizarMapa(location);
        }else if(lat == null && numero.getText().toString().equals("")){
            centralizarMapa(list.get(0).getPosition());
        }else if(lat != null && !numero.getText().toString().equals("")){
            centralizarMapa(list.get(0).getPosition());
        }else if(lat == null && !numero.getText().toString().equals("")){
            centralizarMapa(list.get(0).getPosition());
        }
        // This closes the dialog on the success path, including the nearby search.
        Util.dismissProgressDialog();
    }

    private void limpar(){
        list.clear();
    }

    /**
     * tipo is not reset here, so the line filter from an earlier search still applies.
     */
    private void buscarTudo() {
        Util.showProgressDialog(MainActivity.this,getString(R.string.searching_bus),getString(R.string.wait),false);
        carregar();
    }

    /**
     * Asks the server for the positions, under the dialog that the caller opened. While tipo is
     * "1", only the buses of the typed line are kept.
     */
    private void carregar() {
        // A new Retrofit instance and a new service are built on each load.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://dadosabertos.rio.rj.gov.br/apiTransporte/apresentacao/rest/index.cfm/")
                .addConverterFactory(GsonConverterFactory.create())
                // Retrofit only finds the main thread on its own where it detects Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();

        final OnibusCallback service = retrofit.create(OnibusCallback.class);

        Call<List<Onibus>> call = service.listarTodosOsOnibus();
        call.enqueue(new Callback<List<Onibus>>() {
            @Override
            public void onResponse(Call<List<Onibus>> call, Response<List<Onibus>> response) {
                // A non-2xx status or an empty body becomes an empty list, which then ends in
                // error().
                List<Onibus> onibus = response.isSuccessful() && response.body() != null ? response.body() : new ArrayList<Onibus>();
                if (tipo.equals("1")) {
                    List<Onibus> linha = new ArrayList<>();
                    for (Onibus o : onibus) {
                        // This is an exact text match against the typed value. A bus with a null
                        // line number never matches.
                        if (numero.getText().toString().equals(o.getNumberLine())) {
                            linha.add(o);
                        }
                    }
                    onibus = linha;
                }
                if (onibus.isEmpty()) {
                    error();
                } else {
                    // The list is replaced only with a non-empty result, so on error it keeps what
                    // it held before, or stays empty after limpar in a line search.
                    list = onibus;
                    success();
                }
                Util.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<List<Onibus>> call, Throwable t) {
                // Network or conversion failures take the same path as an empty result, and list
                // is not touched.
                error();
                Util.dismissProgressDialog();
            }
        });
    }

    private void buscarPorNumero(){

        // An empty field closes the dialog, warns, and marks the field. Otherwise the list is
        // cleared, tipo becomes "1" and the positions are loaded again.
        if(numero.getText().toString().equals("")){
            Util.dismissProgressDialog();
            Util.showToast(this, getString(R.string.alert_number_empty));
            numero.setBackgroundResource(R.drawable.style_edit_text_empty);
        }else{
            // Emptied first, so a line with no buses leaves list empty, and the nearby search then
            // reports no result.
            limpar();
            tipo = "1";
            carregar();
        }
    }

    private void getOnibusProximos(){

        // Nothing at all happens when Util.gpsIsEnable returns false.
        if(Util.gpsIsEnable(this,this)) {
            // The nearby search only filters buses already loaded. It does not fetch again.
            if (!list.isEmpty()) {
                Util.showProgressDialog(MainActivity.this, getString(R.string.detecting_position), getString(R.string.wait), true);

                // No coordinate: warn, as waiting for one here would block the main thread.
                if (!nextToMe() || lat == null) {
                    Util.dismissProgressDialog();
                    Util.showToast(this, getString(R.string.no_result));
                    return;
                }
                location = new LatLng(lat, lng);

                List<Onibus> proximos = new ArrayList<>();
                for(int i = 0; i < list.size(); i++){
                    Onibus onibus = list.get(i);

                    // The distance is measured from the network provider's last known location,
                    // read afresh, not from lat and lng.
                    float distance = calculateDistance(onibus.getPosition().latitude,onibus.getPosition().longitude);
                    // Keeps buses within 1000 m, the same radius as the circle drawn below. For
                    // example, a bus 850 m away is kept with distance 850, and one 1200 m away is
                    // dropped.
                    if(distance <= 1000 ){
                        // This sets the distance on the shared Onibus objects, so it stays on
                        // them.
                        onibus.setDistance(distance);
                        proximos.add(onibus);
                    }
                }

                // Clearing tipo makes the next refresh load every line again.
                tipo="";
                // Empties the old list object. proximos is a separate list, so it survives.
                limpar();
                list = proximos;

                // Clears the map, draws the nearby buses and closes the dialog. The circle and the
                // blue marker are added afterwards so that clear does not remove them.
                popularMapa();
                if (lat != null) {
                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(location);
                    circleOptions.fillColor(getResources().getColor(R.color.green));
                    circleOptions.radius(1000);
                    circleOptions.strokeColor(Color.BLUE);
                    circleOptions.strokeWidth(2);

                    MarkerOptions markerOptions =
                            new MarkerOptions().position(location).title(getString(R.string.you_are_here));
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                    map.addCircle(circleOptions);
                    map.addMarker(markerOptions);

                    // Replaces the centring that popularMapa chose with the user's own position.
                    centralizarMapa(location);
                } else {
                    centralizarMapa(list.get(0).getPosition());
                }
            } else {
                Util.showToast(this, getString(R.string.no_result));
            }
        }
    }

    private void setInfoWindow(){
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and fills it from getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // The whole title, one line each: line, car, velocity and distance.
                TextView title = new TextView(MainActivity.this);
                title.setText(marker.getTitle());
                return title;
            }
        });
    }

    /**
     * Reads the network provider's last known location into lat and lng and returns true when one
     * exists. It also registers this activity for updates with no minimum time or distance, and
     * their callbacks do nothing. Any exception is logged and gives false.
     */
    public boolean nextToMe(){
        boolean result = false;
        try {

            if(Util.gpsIsEnable(this,this)) {

                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                if ( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without either permission the method returns true but reads no position, so
                    // lat may still be null. getOnibusProximos checks lat as well for this reason.
                    result = true;
                }else {
                    locationManager.requestLocationUpdates(locationManager.NETWORK_PROVIDER, 0, 0, this);
                    if (locationManager.getLastKnownLocation(locationManager.NETWORK_PROVIDER) != null) {

                        lat = locationManager.getLastKnownLocation(locationManager.NETWORK_PROVIDER).getLatitude();
                        lng = locationManager.getLastKnownLocation(locationManager.NETWORK_PROVIDER).getLongitude();
                        Log.i("OnibusRio", "Lat: " + lat + " Lng: " + lng);

                        result = true;
                    } else {
                        Log.i("OnibusRio", "Sem coordenadas.");
                        result = false;
                    }
                }
            }
        }catch (Exception e){
            Log.e("TransitoRio", e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Positions are only ever read through getLastKnownLocation, so these update callbacks are
     * left empty.
     */
    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * The parameters hide the lat and lng fields. The result is the distance in metres from the
     * last known network location to the given point, computed with Location.distanceTo.
     */
    public float calculateDistance(Double lat,Double lng){
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // The provider name "location" only labels this hand-built point.
        Location location = new Location("location");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).distanceTo(location);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects before the view action starts, and onStop ends the action before it
        // disconnects, so the two calls stay paired.
        client.connect();
        Action viewAction = Action.newAction(Action.TYPE_VIEW,"Main Page", Uri.parse("http://host/path"),Uri.parse("android-app://br.com.cyredor.activity/http/host/path"));
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(Action.TYPE_VIEW,"Main Page",Uri.parse("http://host/path"),Uri.parse("android-app://br.com.cyredor.activity/http/host/path"));
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the updates that nextToMe asks for.
        if (locationManager != null) locationManager.removeUpdates(this);
    }
}
