/*
 * Plain bean for a member's record, with one private String field and a getter and setter per
 * property. Nothing is validated or converted, so any property that was never set reads back as
 * null.
 */
package com.dranolix.tovility.model;

/**
 * A member's record as stored under "users" and "location". Coordinates are kept as strings; the
 * longitude is stored under the key "Long".
 */
public class UserDAO {
    /**
     * Each field starts null and changes only through its setter; the class declares no
     * constructor, so the implicit no-argument one is the only way to build it.
     */
    private String name, kota, province, polnum, nra, photo, phone, status, statusKendaraan, uid, lat, lng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKota() {
        return kota;
    }

    public void setKota(String kota) {
        this.kota = kota;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPolnum() {
        return polnum;
    }

    public void setPolnum(String polnum) {
        this.polnum = polnum;
    }

    public String getNra() {
        return nra;
    }

    public void setNra(String nra) {
        this.nra = nra;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusKendaraan() {
        return statusKendaraan;
    }

    public void setStatusKendaraan(String statusKendaraan) {
        this.statusKendaraan = statusKendaraan;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * Field lng is reached only through getLong and setLong; there is no getLng, so code that maps
     * properties by accessor names sees this one under the accessors' name, not the field's.
     */
    public String getLong() {
        return lng;
    }

    public void setLong(String lng) {
        this.lng = lng;
    }
}
