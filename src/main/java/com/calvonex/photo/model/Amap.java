package com.calvonex.photo.model;

/**
 * The part of an Amap reverse-geocoding (regeo) reply that is read:
 * {"regeocode":{"addressComponent":{"province":…,"city":…,"district":…}}}.
 */
public class Amap {

    private Regeocode regeocode;

    public Regeocode getRegeocode() {
        return regeocode;
    }

    public static class Regeocode {

        private AddressComponent addressComponent;

        public AddressComponent getAddressComponent() {
            return addressComponent;
        }
    }

    /**
     * Amap sends an empty component as [] instead of a string (city is [] for the municipalities),
     * so the fields take any JSON value and the getters give "" for anything but a string.
     */
    public static class AddressComponent {

        private Object province;
        private Object city;
        private Object district;

        public String getProvince() {
            return text(province);
        }

        public String getCity() {
            return text(city);
        }

        public String getDistrict() {
            return text(district);
        }

        private static String text(Object value) {
            return value instanceof String ? (String) value : "";
        }
    }
}
