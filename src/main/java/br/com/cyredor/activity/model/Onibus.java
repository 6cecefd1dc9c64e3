/*
 * Holds the data for one bus reading: car and line numbers, two text fields, velocity, map
 * position and an optional distance, with one getter and setter for each field. carregar receives
 * these from the server, popularMapa turns them into markers and getOnibusProximos sets the
 * distance.
 */
package br.com.cyredor.activity.model;

import com.google.android.gms.maps.model.LatLng;

public class Onibus {

    private String numberCar;
    private String numberLine;
    private String data;
    private String endereco;
    private Double velocity;
    /**
     * Metres from the device, set by getOnibusProximos. popularMapa shows it only when it is not
     * null.
     */
    private Float distance;
    /**
     * Marker position, and the point that calculateDistance measures to.
     */
    private LatLng position;

    public String getNumberCar() {
        return numberCar;
    }

    public void setNumberCar(String numberCar) {
        this.numberCar = numberCar;
    }

    public String getNumberLine() {
        return numberLine;
    }

    public void setNumberLine(String numberLine) {
        this.numberLine = numberLine;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Double getVelocity() {
        return velocity;
    }

    public void setVelocity(Double velocity) {
        this.velocity = velocity;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public String getEndereco() {
        return endereco;

    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }
}
